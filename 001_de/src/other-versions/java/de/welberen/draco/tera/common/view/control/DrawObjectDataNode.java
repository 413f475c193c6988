/*
 * Shows a drawn CPU, screen or extender object as a NetBeans node whose property sheet lists
 * device data and current connections. Construction hands the bean to BeanNode, whose
 * introspection calls the overridden createProperties. That method picks the sets by the bean's
 * type and fills them from the object's CPU, console or extender data. Each set is built the same
 * way: DefaultPropertySupport entries are collected in a list, copied to an array, and put into a
 * named set with a localized title from Bundle. Both connection builders use the set name
 * ConnectionsProperties.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.propertysupport.DefaultPropertySupport;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.common.view.control.editor.cpu.Cpu;
import de.welberen.draco.tera.common.view.control.editor.extender.Extender;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Sheet;

public class DrawObjectDataNode extends BeanNode<DrawObject> {

  /**
   * BeanNode introspects the bean and calls createProperties while this constructor runs. An
   * IntrospectionException from the bean's class therefore reaches the caller.
   */
  public DrawObjectDataNode(DrawObject bean) throws IntrospectionException {
    super(bean);
  }

  /**
   * Replaces BeanNode's default bean properties and ignores info. A bean of any type other than
   * the three checked gets no sets. An extender bound to neither a console nor a CPU gets only its
   * extender set.
   */
  @Override
  protected void createProperties(DrawObject bean, BeanInfo info) {
    final Sheet sets = getSheet();

    if (bean instanceof Cpu) {
      sets.put(createDeviceProperties(((Cpu) bean).getCpuData(), true));
      sets.put(createConnectionsProperties(((Cpu) bean).getCpuData()));
    }
    else if (bean instanceof ScreenPanel) {
      sets.put(createDeviceProperties(((ScreenPanel) bean).getConsoleData(), true));
      sets.put(createConnectionsProperties(((ScreenPanel) bean).getConsoleData()));
    }
    else if (bean instanceof Extender) {
      final ExtenderData extenderData = ((Extender) bean).getExtenderData();

      sets.put(createExtenderProperties(extenderData));
      // A console link takes precedence over a CPU link. The device set for the attached device is
      // built with false, so it leaves out the extender slot list.
      if (extenderData.getConsoleData() != null) {
        sets.put(createDeviceProperties(extenderData.getConsoleData(), false));
        sets.put(createConnectionsProperties(extenderData.getConsoleData()));
      }
      else if (extenderData.getCpuData() != null) {
        sets.put(createDeviceProperties(extenderData.getCpuData(), false));
        sets.put(createConnectionsProperties(extenderData.getCpuData()));
      }
    }
  }

  /**
   * A null data object, or one that is neither CpuData nor ConsoleData, still yields a named but
   * empty DeviceProperties set rather than null.
   */
  private Sheet.Set createDeviceProperties(AbstractData data, boolean showExtenderInfo) {
    final ArrayList<Property> p = new ArrayList<Property>();

    if (data != null) {
      if (data instanceof CpuData) {
        createCpuDeviceProperties((CpuData) data, p, showExtenderInfo);
      }
      else if (data instanceof ConsoleData) {
        createConsoleDeviceProperties((ConsoleData) data, p, showExtenderInfo);
      }
    }

    final Property[] property = new Property[p.size()];
    p.toArray(property);
    final Sheet.Set propertySet = Sheet.createPropertiesSet();
    propertySet.setName("DeviceProperties");
    propertySet.setDisplayName(Bundle.DrawObjectDataNode_deviceProperties_title());
    propertySet.setShortDescription(Bundle.DrawObjectDataNode_deviceProperties_title());
    propertySet.put(property);

    return propertySet;
  }

  private void createConsoleDeviceProperties(ConsoleData consoleData, ArrayList<Property> p, boolean showExtenderInfo) {
    if (consoleData == null)
      return;

    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_id(), String.valueOf(consoleData.getId())));
    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_name(), consoleData.getName()));

    if (showExtenderInfo) {
      // Scans extender slots 0 to 7 and labels them one-based. Example: a redundant extender X in
      // slot index 2 with ports 5 and 9 adds the label for "3" with the value "X [5 / 9]". Empty
      // slots add nothing.
      for (int i = 0; i < 8; i++) {
        final ExtenderData extenderData = consoleData.getExtenderData(i);
        if (extenderData != null) {
          p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_deviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
        }
      }
    }
  }

  private void createCpuDeviceProperties(CpuData cpuData, ArrayList<Property> p, boolean showExtenderInfo) {
    if (cpuData == null)
      return;

    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_id(), String.valueOf(cpuData.getId())));
    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_name(), cpuData.getName()));

    if (showExtenderInfo) {
      // Same slot scan as for consoles, run against the CPU's extenders.
      for (int i = 0; i < 8; i++) {
        final ExtenderData extenderData = cpuData.getExtenderData(i);
        if (extenderData != null) {
          p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_deviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
        }
      }
    }
  }

  /**
   * extenderData must be non-null, because it is dereferenced directly. The type text is whatever
   * ExtenderTypeTransformer returns, turned into a string.
   */
  private Sheet.Set createExtenderProperties(ExtenderData extenderData) {
    final ArrayList<Property> p = new ArrayList<Property>();

    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_id(), String.valueOf(extenderData.getId())));
    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_name(), extenderData.getName()));
    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_extenderProperties_type(), ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString()));
    // A redundant extender gets the port2 label and shows both ports, for example "5 / 9".
    // Otherwise the port1 label shows the single port.
    if (extenderData.isStatusRedundant())
      p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_extenderProperties_port2(), getPorts(extenderData)));
    else
      p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_extenderProperties_port1(), getPorts(extenderData)));

    final Property[] property = new Property[p.size()];
    p.toArray(property);
    final Sheet.Set propertySet = Sheet.createPropertiesSet();
    propertySet.setName("ExtenderProperties");
    propertySet.setDisplayName(Bundle.DrawObjectDataNode_extenderProperties_title());
    propertySet.setShortDescription(Bundle.DrawObjectDataNode_extenderProperties_title());
    propertySet.put(property);

    return propertySet;
  }

  /**
   * Yields at most one entry, named after the connected CPU. The value is private or full access
   * when that CPU's console is this console; otherwise it is video or shared access, depending on
   * this console's video-only state.
   */
  private Sheet.Set createConnectionsProperties(ConsoleData consoleData) {
    final ArrayList<Property> p = new ArrayList<Property>();

    if (consoleData != null) {
      CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
      // A virtual CPU is shown by its real CPU. If the real CPU is null, no entry is added.
      if (cpuData != null && cpuData.isVirtual())
        cpuData = cpuData.getRealCpuData();
      if (cpuData != null) {
        if (consoleData.equals(cpuData.getConsoleData())) {
          if (consoleData.isStatusPrivate()) {
            p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.DrawObjectDataNode_connections_privateAccess()));
          } else {
            p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.DrawObjectDataNode_connections_fullAccess()));
          }
        } else if (consoleData.isStatusVideoOnly()) {
          p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.DrawObjectDataNode_connections_videoAccess()));
        } else {
          p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.DrawObjectDataNode_connections_sharedAccess()));
        }
      }
    }

    final Property[] property = new Property[p.size()];
    p.toArray(property);
    final Sheet.Set propertySet = Sheet.createPropertiesSet();
    propertySet.setName("ConnectionsProperties");
    propertySet.setDisplayName(Bundle.DrawObjectDataNode_connections_title());
    propertySet.setShortDescription(Bundle.DrawObjectDataNode_connections_title());
    propertySet.put(property);

    return propertySet;
  }

  /**
   * Lists each console that reaches this CPU. For a remote CPU the targets are its session CPUs;
   * otherwise the target is the CPU itself. Each active console whose resolved CPU equals a target
   * adds a video or shared entry. Then each target that has a console adds that console as private
   * or full access.
   */
  private Sheet.Set createConnectionsProperties(CpuData realCpuData) {
    final ArrayList<Property> p = new ArrayList<Property>();

    if (realCpuData != null) {
      List<CpuData> possibleConnectedCpuDatas = new ArrayList<CpuData>();
      if (realCpuData.isRemote())
        possibleConnectedCpuDatas.addAll(realCpuData.getSessionDatas());
      else
        possibleConnectedCpuDatas.add(realCpuData);

      for (ConsoleData consoleData : realCpuData.getConfigDataManager().getActiveConsoles()) {
        // Resolved as in the console case: the regular CPU first, then getRdCpuData, with a
        // virtual CPU replaced by its real one.
        CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
        if (cpuData != null) {
          if (cpuData.isVirtual())
            cpuData = cpuData.getRealCpuData();
          for (CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
            if (cpuData != null && cpuData.equals(possibleConnectedCpuData)) {
              if (consoleData.isStatusVideoOnly()) {
                p.add(new DefaultPropertySupport(consoleData.getName(), Bundle.DrawObjectDataNode_connections_videoAccess()));
              } else {
                p.add(new DefaultPropertySupport(consoleData.getName(), Bundle.DrawObjectDataNode_connections_sharedAccess()));
              }
            }
          }
        }
      }

      // Here the private state is read from the CPU, whereas the console variant reads it from the
      // console.
      for (CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
        if (possibleConnectedCpuData.getConsoleData() != null) {
          if (possibleConnectedCpuData.isStatusPrivate())
            p.add(new DefaultPropertySupport(possibleConnectedCpuData.getConsoleData().getName(), Bundle.DrawObjectDataNode_connections_privateAccess()));
          else
            p.add(new DefaultPropertySupport(possibleConnectedCpuData.getConsoleData().getName(), Bundle.DrawObjectDataNode_connections_fullAccess()));
        }
      }
    }

    final Property[] property = new Property[p.size()];
    p.toArray(property);
    final Sheet.Set propertySet = Sheet.createPropertiesSet();
    propertySet.setName("ConnectionsProperties");
    propertySet.setDisplayName(Bundle.DrawObjectDataNode_connections_title());
    propertySet.setShortDescription(Bundle.DrawObjectDataNode_connections_title());
    propertySet.put(property);

    return propertySet;
  }

  /**
   * Builds the port alone or, for a redundant extender, "port / rdPort". Example: port 5 gives
   * "5", and with rdPort 9 it gives "5 / 9".
   */
  private String getPorts(ExtenderData extenderData) {
    final StringBuilder sb = new StringBuilder();
    sb.append(extenderData.getPort());
    if (extenderData.isStatusRedundant()) {
      sb.append(" / ");
      sb.append(extenderData.getRdPort());
    }
    return sb.toString();
  }
}
