/*
 * Builds the property sheet a NetBeans node shows for one matrix port, using the bean's PortData.
 * createProperties chooses the sets: port and device sets when an extender is attached, a
 * grid-line set for status-matrix ports without one, otherwise the port set alone, and always a
 * connections set last. Each builder collects DefaultPropertySupport entries in a list, copies
 * them to an array and wraps them in a Sheet.Set with a fixed name and a Bundle display name.
 * Grid-line status also reads the switch model from the window manager's current component, so it
 * depends on which component is current when the sheet is built.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.propertysupport.DefaultPropertySupport;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class IOPortDataNode extends BeanNode<PortData> {

  public IOPortDataNode(PortData bean) throws IntrospectionException {
    super(bean);
  }

  /**
   * The extender test comes first, so a status-matrix port that has an extender attached gets the
   * port and device sets, not the grid-line set.
   */
  @Override
  protected void createProperties(PortData portData, BeanInfo bi) {
    Sheet sets = getSheet();

    if (portData.getExtenderData() != null) {
      sets.put(createPortProperties(portData));
      sets.put(createDeviceProperties(portData.getExtenderData()));
    } else if (portData.isStatusMatrix()) {
      sets.put(createGridPortProperties(portData));
    } else {
      sets.put(createPortProperties(portData));
    }

    sets.put(createConnectionsProperties(portData));
  }

  private Sheet.Set createPortProperties(PortData portData) {
    ExtenderData extenderData = portData.getExtenderData();

    ArrayList<Node.Property> p = new ArrayList<>();

    // extenderData is null when reached from the no-extender branch, so the name falls back to the
    // "not attached" text.
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderName(), null == extenderData ? Bundle.IOPortDataNode_extenderName_notattached() : extenderData.getName()));
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderType(), ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString()));
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portId(), createPortInformation(portData)));
    // Integer division puts eight consecutive OIds in one module, numbered from 1: OId 17 gives 17
    // / 8 = 2, shown as 3.
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_globalmoduleId(), String.valueOf((portData.getOId() / 8) + 1)));

    Node.Property[] property = new Node.Property[p.size()];
    p.toArray(property);

    Sheet.Set propertySet = Sheet.createPropertiesSet();
    // Sheet.put replaces a set with the same name, so this name, shared with the grid-line set,
    // works only because createProperties adds one of the two.
    propertySet.setName("PortProperties");
    propertySet.setDisplayName(Bundle.IOPortDataNode_portproperties_name());
    propertySet.setShortDescription(Bundle.IOPortDataNode_portproperties_name());
    propertySet.put(property);

    return propertySet;
  }

  private Sheet.Set createGridPortProperties(PortData portData) {
    ArrayList<Node.Property> p = new ArrayList<>();

    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portType(), Bundle.IOPortDataNode_gridline()));
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portId(), createPortInformation(portData)));
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_globalmoduleId(), String.valueOf((portData.getOId() / 8) + 1)));
    // Shows the raw type value, which createGridLineStatus uses, minus one, as the index of the
    // peer port; 0 means no peer.
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_connectedTo(), String.valueOf(portData.getType())));
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gridline_status(), createGridLineStatus(portData)));

    Node.Property[] property = new Node.Property[p.size()];
    p.toArray(property);

    Sheet.Set propertySet = Sheet.createPropertiesSet();
    propertySet.setName("PortProperties");
    propertySet.setDisplayName(Bundle.IOPortDataNode_portproperties_name());
    propertySet.setShortDescription(Bundle.IOPortDataNode_portproperties_name());
    propertySet.put(property);

    return propertySet;
  }

  /**
   * A null extender yields an empty device set. Console assignment is tested before CPU
   * assignment, and an extender with neither gets only its name.
   */
  private Sheet.Set createDeviceProperties(ExtenderData extenderData) {
    ArrayList<Node.Property> p = new ArrayList<>();

    if (extenderData != null) {
      if (Utilities.isAssignedToConDevice(extenderData)) {
        createConsoleDeviceProperties(extenderData.getConsoleData(), p);
      } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
        createCpuDeviceProperties(extenderData.getCpuData(), p);
      } else {
        createExtenderDeviceProperties(extenderData, p);
      }
    }

    Node.Property[] property = new Node.Property[p.size()];
    p.toArray(property);

    Sheet.Set propertySet = Sheet.createPropertiesSet();
    propertySet.setName("DeviceProperties");
    propertySet.setDisplayName(Bundle.IOPortDataNode_deviceProperties_name());
    propertySet.setShortDescription(Bundle.IOPortDataNode_deviceProperties_name());
    propertySet.put(property);

    return propertySet;
  }

  private void createConsoleDeviceProperties(ConsoleData consoleData, ArrayList<Node.Property> p) {
    if (consoleData == null) {
      return;
    }

    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_deviceID(), String.valueOf(consoleData.getId())));
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_deviceName(), consoleData.getName()));

    ExtenderData extenderData;
    // Scans slots 0 to 7, skipping empty ones; labels are numbered from 1 and values read like
    // "Name [3/4]" through getPorts.
    for (int i = 0; i < 8; i++) {
      extenderData = consoleData.getExtenderData(i);

      if (extenderData != null) {
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
      }
    }
  }

  /**
   * Same layout as the console variant: ID, name, then each filled extender slot among the eight.
   */
  private void createCpuDeviceProperties(CpuData cpuData, ArrayList<Node.Property> p) {
    if (cpuData == null) {
      return;
    }

    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_deviceID(), String.valueOf(cpuData.getId())));
    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_deviceName(), cpuData.getName()));

    ExtenderData extenderData;
    for (int i = 0; i < 8; i++) {
      extenderData = cpuData.getExtenderData(i);

      if (extenderData != null) {
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
      }
    }
  }

  private void createExtenderDeviceProperties(ExtenderData extenderData, ArrayList<Node.Property> p) {
    if (extenderData == null) {
      return;
    }

    p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderDeviceProperties_deviceName(), extenderData.getName()));
  }

  /**
   * Lists who can reach the device behind this port, with each entry named after the other device
   * and valued with an access level. Ports without an extender, or whose extender is assigned to
   * neither a console nor a CPU, get an empty set.
   */
  private Sheet.Set createConnectionsProperties(PortData portData) {
    ArrayList<Node.Property> p = new ArrayList<>();

    ExtenderData extenderData = portData.getExtenderData();

    if (extenderData != null) {
      if (Utilities.isAssignedToConDevice(extenderData)) {
        ConsoleData consoleData = extenderData.getConsoleData();

        if (consoleData != null) {
          CpuData cpuData = consoleData.getCpuData();

          // A virtual CPU is swapped for its real CPU so the comparison below uses the physical
          // device; if that lookup returns null, no entry is added.
          if (cpuData != null && cpuData.isVirtual()) {
            cpuData = cpuData.getRealCpuData();
          }

          if (cpuData != null) {
            // The console owns the CPU when the CPU's own console is this console, giving private
            // or full access; any other console is shown as shared, or video-only when its status
            // says so.
            if (consoleData.equals(cpuData.getConsoleData())) {
              if (consoleData.isStatusPrivate()) {
                p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.IOPortDataNode_privateAccess()));
              } else {
                p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.IOPortDataNode_fullAccess()));
              }
            } else {
              if (!consoleData.isStatusVideoOnly()) {
                p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.IOPortDataNode_sharedAccess()));
              } else {
                p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.IOPortDataNode_videoAccess()));
              }
            }
          }
        }
      } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
        CpuData realCpuData = extenderData.getCpuData();

        if (realCpuData != null) {
          // Every active console whose CPU, resolved from virtual to real, is this CPU gets a
          // video or shared entry.
          for (ConsoleData consoleData : portData.getConfigDataManager().getActiveConsoles()) {
            CpuData cpuData = consoleData.getCpuData();

            if (cpuData != null) {
              if (cpuData.isVirtual()) {
                cpuData = cpuData.getRealCpuData();
              }

              if (cpuData != null && cpuData.equals(realCpuData)) {
                if (consoleData.isStatusVideoOnly()) {
                  p.add(new DefaultPropertySupport(consoleData.getName(), Bundle.IOPortDataNode_videoAccess()));
                } else {
                  p.add(new DefaultPropertySupport(consoleData.getName(), Bundle.IOPortDataNode_sharedAccess()));
                }
              }
            }
          }

          // The console assigned directly to the CPU is added after the scan, with private or full
          // access taken from the CPU's status.
          if (realCpuData.getConsoleData() != null) {
            if (realCpuData.isStatusPrivate()) {
              p.add(new DefaultPropertySupport(realCpuData.getConsoleData().getName(), Bundle.IOPortDataNode_privateAccess()));
            } else {
              p.add(new DefaultPropertySupport(realCpuData.getConsoleData().getName(), Bundle.IOPortDataNode_fullAccess()));
            }
          }
        }
      }
    }

    Node.Property[] property = new Node.Property[p.size()];
    p.toArray(property);

    Sheet.Set propertySet = Sheet.createPropertiesSet();
    propertySet.setName("ConnectionsProperties");
    propertySet.setDisplayName(Bundle.IOPortDataNode_connectionsProperties_name());
    propertySet.setShortDescription(Bundle.IOPortDataNode_connectionsProperties_name());
    propertySet.put(property);

    return propertySet;
  }

  private String createPortInformation(PortData portData) {
    // Shows the 1-based port number with the output in brackets: OId 16 with output 5 gives "17
    // (5)".
    return String.format("%d (%d)", portData.getOId() + 1, portData.getOutput());
  }

  /**
   * Returns the port number, or "port/redundant port" such as "3/4" when the extender is
   * redundant.
   */
  private String getPorts(ExtenderData extenderData) {
    StringBuilder sb = new StringBuilder();

    sb.append(extenderData.getPort());

    if (extenderData.isStatusRedundant()) {
      sb.append("/");
      sb.append(extenderData.getRdPort());
    }

    return sb.toString();
  }

  /**
   * A grid line counts as used when this port's output is above 0, or else when its peer's output
   * is. The peer is read from the model of the current TabPanel at index type - 1, e.g. type 5
   * reads port index 4. With no TabPanel, no model, type 0 or a non-matrix port, only this port's
   * own output decides.
   */
  private String createGridLineStatus(PortData portData) {
    boolean inUse = false;

    if (portData.isStatusMatrix()) {
      if (portData.getOutput() > 0) {
        inUse = true;
      }

      if (!inUse) {
        Component component = WindowManager.getInstance().getCurrentComponent();
        if (component instanceof TabPanel) {
          TabPanel tabPanel = (TabPanel) component;
          TeraSwitchDataModel model = tabPanel.getLookup().lookup(TeraSwitchDataModel.class);

          if (model != null) {
            if (portData.getType() > 0) {
              PortData gridPortData = model.getConfigData().getPortData(portData.getType() - 1);
              if (gridPortData.getOutput() > 0) {
                inUse = true;
              }
            }
          }
        }
      }
    }

    return inUse ? Bundle.IOPortDataNode_gridline_used() : Bundle.IOPortDataNode_gridline_notused();
  }
}
