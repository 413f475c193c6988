/*
 * Exposes a matrix port's data as a NetBeans bean node with a custom property sheet.
 * createProperties chooses the sets. A port with an attached extender gets a port set and a device
 * set, a matrix-status port without an extender gets a grid-line set, and any other port gets only
 * the port set. Every port also gets a connections set. The device set describes the console or
 * CPU the extender is assigned to, with that device's extenders and their ports. The connections
 * set pairs consoles and CPUs with an access mode. The grid-line status may read the switch model
 * of the window's current TabPanel.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;
import de.welberen.draco.common.ui.window.WindowManager;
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
import java.util.List;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class IOPortDataNode extends BeanNode<PortData> {

    public IOPortDataNode(final PortData portData) throws IntrospectionException {
        super(portData);
    }

    @Override
    protected void createProperties(final PortData portData, BeanInfo beanInfo) {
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

    /**
     * creates a set of properties for the ports tab
     * @param portData
     * @return
     */
    private Sheet.Set createPortProperties(final PortData portData) {
        final ExtenderData extenderData = portData.getExtenderData();
        final ArrayList<Node.Property> p = new ArrayList<>();
        // A port without an extender shows the not-attached text in place of an extender name.
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderName(), (null == extenderData) ? Bundle.IOPortDataNode_extenderName_notattached() : extenderData.getName()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderType(), ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portId(), createPortInformation(portData)));
        // Ports are grouped eight to a module, counted from one: OId 0 to 7 give module 1, OId 8
        // gives 2 and OId 17 gives 3.
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_globalmoduleId(), String.valueOf(portData.getOId() / 8 + 1)));
        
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
     * creates a set of properties for the ports tab
     * @param portData
     * @return
     */
    private Sheet.Set createGridPortProperties(final PortData portData) {
        final ArrayList<Node.Property> p = new ArrayList<>();
        // The port type is always shown as a grid line here, because only matrix-status ports
        // without an extender reach this method.
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portType(), Bundle.IOPortDataNode_gridline()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portId(), createPortInformation(portData)));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_globalmoduleId(), String.valueOf(portData.getOId() / 8 + 1)));
        // Shows the raw type value, which createGridLineStatus treats as the one-based number of
        // the linked port.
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
     * creates a set of properties for the device part
     * @param extenderData
     * @return
     */
    private Sheet.Set createDeviceProperties(final ExtenderData extenderData) {
        final ArrayList<Node.Property> p = new ArrayList<>();
        // A null extender yields an empty device set. Otherwise console assignment is tested
        // before CPU assignment, and an extender with neither gets the not-assigned entry.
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

    /**
     * creates a set of console deviceProperties for the ports ext-tab
     * @param consoleData
     * @param p a list in which the deviceProperties will be added
     */
    private void createConsoleDeviceProperties(final ConsoleData consoleData, ArrayList<Node.Property> p) {
        // A console-assigned extender whose console is missing adds no device entries.
        if (consoleData == null) {
            return;
        }
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_deviceID(), String.valueOf(consoleData.getId())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_deviceName(), consoleData.getName()));
        // Checks extender slots 0 to 7 and labels them 1 to 8, skipping empty slots. Each value is
        // the name plus ports, such as "Ext [3/7]".
        for (int i = 0; i < 8; i++) {
            final ExtenderData extenderData = consoleData.getExtenderData(i);
            if (extenderData != null) {
                p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
            }
        }
    }
    
    private void createCpuDeviceProperties(final CpuData cpuData, ArrayList<Node.Property> p) {
        // A CPU-assigned extender whose CPU is missing adds no device entries.
        if (cpuData == null) {
            return;
        }
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_deviceID(), String.valueOf(cpuData.getId())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_deviceName(), cpuData.getName()));
        // Uses the same slot scan and labeling as the console case.
        for (int i = 0; i < 8; i++) {
            final ExtenderData extenderData = cpuData.getExtenderData(i);
            if (extenderData != null) {
                p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
            }
        }
    }
    
    private void createExtenderDeviceProperties(final ExtenderData extenderData, ArrayList<Node.Property> p) {
        // An unassigned extender gets a single entry whose value is the not-assigned text.
        if (extenderData == null) {
            return;
        }
        p.add(new DefaultPropertySupport(
                Bundle.IOPortDataNode_extenderDeviceProperties_deviceName(),
                Bundle.IOPortDataNode_extenderDeviceProperties_notassigend()));
    }

    /**
     * creates a set of properties for the connections properties
     * @param portData
     * @return
     */
    private Sheet.Set createConnectionsProperties(final PortData portData) {
        final ArrayList<Node.Property> p = new ArrayList<>();
        final ExtenderData extenderData = portData.getExtenderData();
        if (extenderData != null) {
            if (Utilities.isAssignedToConDevice(extenderData)) {
                final ConsoleData consoleData = extenderData.getConsoleData();
                if (consoleData != null) {
                    // The console's own CPU is preferred and its redundant CPU is the fallback. A
                    // virtual CPU is replaced by its real CPU before the comparison.
                    CpuData cpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
                    if (cpuData != null && cpuData.isVirtual()) {
                        cpuData = cpuData.getRealCpuData();
                    }
                    if (cpuData != null) {
                        // If the CPU names this console as its own, the entry reads private or
                        // full access. Otherwise it reads video access for a video-only console
                        // and shared access for any other.
                        if (consoleData.equals(cpuData.getConsoleData())) {
                            if (consoleData.isStatusPrivate()) {
                                p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.IOPortDataNode_privateAccess()));
                            } else {
                                p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.IOPortDataNode_fullAccess()));
                            }
                        } else if (!consoleData.isStatusVideoOnly()) {
                            p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.IOPortDataNode_sharedAccess()));
                        } else {
                            p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.IOPortDataNode_videoAccess()));
                        }
                    }
                }
            } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                final CpuData realCpuData = extenderData.getCpuData();
                if (realCpuData != null) {
                    final List<CpuData> possibleConnectedCpuDatas = new ArrayList<>();
                    // A remote CPU is matched through its session CPUs, and a local CPU is matched
                    // as itself.
                    if (realCpuData.isRemote()) {
                        possibleConnectedCpuDatas.addAll(realCpuData.getSessionDatas());
                    } else {
                        possibleConnectedCpuDatas.add(realCpuData);
                    }
                    // Lists each active console whose own CPU, or redundant CPU, after resolving
                    // virtual CPUs, equals a candidate, as video or shared access.
                    for (ConsoleData consoleData : portData.getConfigDataManager().getActiveConsoles()) {
                        CpuData cpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
                        if (cpuData != null) {
                            if (cpuData.isVirtual()) {
                                cpuData = cpuData.getRealCpuData();
                            }
                            for (CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
                                if (cpuData != null && cpuData.equals(possibleConnectedCpuData)) {
                                    if (consoleData.isStatusVideoOnly()) {
                                        p.add(new DefaultPropertySupport(consoleData.getName(), Bundle.IOPortDataNode_videoAccess()));
                                    } else {
                                        p.add(new DefaultPropertySupport(consoleData.getName(), Bundle.IOPortDataNode_sharedAccess()));
                                    }
                                }
                            }
                        }
                    }
                    // Then lists each console that a candidate CPU names as its own, as private or
                    // full access.
                    for (CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
                        if (possibleConnectedCpuData.getConsoleData() != null) {
                            if (possibleConnectedCpuData.isStatusPrivate()) {
                                p.add(new DefaultPropertySupport(possibleConnectedCpuData.getConsoleData().getName(), Bundle.IOPortDataNode_privateAccess()));
                            } else {
                                p.add(new DefaultPropertySupport(possibleConnectedCpuData.getConsoleData().getName(), Bundle.IOPortDataNode_fullAccess()));
                            }
                        }
                    }
                }
            }
        }

        // When no connection is found, an empty connections set is still returned.
        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ConnectionsProperties");
        propertySet.setDisplayName(Bundle.IOPortDataNode_connectionsProperties_name());
        propertySet.setShortDescription(Bundle.IOPortDataNode_connectionsProperties_name());
        propertySet.put(property);
        return propertySet;
    }

    /**
     * creates string out of the portdata to show in the ports tab
     *
     * @param portData
     * @return string in format port(output)
     */
    private String createPortInformation(final PortData portData) {
        // The OId is shown one-based and the output raw: OId 4 with output 12 gives "5 (12)".
        return String.format("%d (%d)", portData.getOId() + 1, portData.getOutput());
    }

    /**
     * Gives the port alone, or "port/rdPort" for a redundant extender: port 3 with redundant port
     * 7 gives "3/7".
     */
    private String getPorts(final ExtenderData extenderData) {
        StringBuilder sb = new StringBuilder();
        sb.append(extenderData.getPort());
        if (extenderData.isStatusRedundant()) {
            sb.append("/");
            sb.append(extenderData.getRdPort());
        }
        return sb.toString();
    }

    private String createGridLineStatus(PortData portData) {
        boolean inUse = false;
        if (portData.isStatusMatrix()) {
            // A positive output on this port marks the grid line as used without any further
            // lookup.
            if (portData.getOutput() > 0) {
                inUse = true;
            }
            if (!inUse) {
                final Component component = WindowManager.getInstance().getCurrentComponent();
                if (component instanceof TabPanel) {
                    final TabPanel tabPanel = ((TabPanel) component);
                    final TeraSwitchDataModel model = tabPanel.getLookup().lookup(TeraSwitchDataModel.class);
                    // The type is read as a one-based port number in 1 to portCount - 1, so type 5
                    // checks the output of port data index 4. Without a TabPanel, a model or a
                    // type in range, the line counts as not used.
                    if (model != null && portData.getType() > 0 && portData.getType() < model.getConfigMetaData().getPortCount()) {
                        final PortData gridPortData = model.getConfigData().getPortData(portData.getType() - 1);
                        if (gridPortData.getOutput() > 0) {
                            inUse = true;
                        }
                    }
                }
            }
            
        }
        return inUse ? Bundle.IOPortDataNode_gridline_used() : Bundle.IOPortDataNode_gridline_notused();
    }
}
