/*
 * Builds the property sheet for one IO port's PortData. createProperties chooses a port set: the
 * grid-line variant when no extender is attached and the port is in matrix status, otherwise the
 * normal set. It adds a device set only when an extender is attached, and it always adds a
 * connections set. Two IP-module gateway sets follow when the configuration is not an SNMP version
 * and the owning module reports status available. Each helper collects Node.Property rows in a
 * list, copies them into an array and wraps them in a named Sheet.Set.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.propertysupport.DefaultPropertyEditor;
import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

/**
 * Baut die Knoten für die IO-Ports auf.
 *
 */
public class IOPortDataNode extends BeanNode<PortData> {

    /**
     * Erzeugt den Knoten für den IO-Port.
     *
     * @param bean Der IO-Port.
     * @throws IntrospectionException
     */
    public IOPortDataNode(PortData bean) throws IntrospectionException {
        // Bean introspection can fail here, which is why the constructor declares
        // IntrospectionException.
        super(bean);
    }

    /**
     * Overrides BeanNode's property creation without calling super, so the sheet holds only the
     * hand-built sets below instead of introspected bean properties.
     */
    @Override
    protected void createProperties(PortData portData, BeanInfo info) {
        // Sheet.put replaces an existing set with the same name, so each set added here carries
        // its own name.
        Sheet sets = this.getSheet();
        // With an extender attached, the port set is followed by a device set for the console or
        // CPU that the extender belongs to.
        if (portData.getExtenderData() != null) {
            sets.put(createPortProperties(portData));
            sets.put(createDeviceProperties(portData.getExtenderData()));
        } else {
            // Without an extender, a port in matrix status is treated as a grid line and gets the
            // grid-line rows instead of the normal port rows.
            if (portData.isStatusMatrix()) {
                sets.put(createGridPortProperties(portData));
            } else {
                sets.put(createPortProperties(portData));
            }
        }
        sets.put(createConnectionsProperties(portData));

        ConfigDataManager configDataManager = portData.getConfigDataManager();
        ConfigMetaData configMetaData = configDataManager.getConfigMetaData();
        if (!configMetaData.isSnmpVersion()) {
            // Module numbers are 1-based. With 8 ports per IO and OId 19: 19 / 8 = 2, plus 1 gives
            // module 3.
            int moduleIndex = (portData.getOId() / configMetaData.getPortsPerIO()) + 1;
            IpModuleConfigData ipModuleConfigData = configDataManager.getIpModuleConfigData(moduleIndex);
            // Gateway data is shown only when the module reports its status as available;
            // otherwise the sheet ends with the connections set.
            if (ipModuleConfigData.isStatusAvailable()) {
                sets.put(createGatewayProperties(ipModuleConfigData));
                // The channel inside the module is OId modulo ports per IO; in the example above,
                // 19 % 8 = 3.
                sets.put(createGatewayChannelProperties(ipModuleConfigData, portData.getOId() % configMetaData.getPortsPerIO()));
            }
        }
    }

    
    /**
     * Rows are extender name, extender type, port id and global module id. When no extender is
     * attached, the name row shows the not-attached text.
     */
    private Sheet.Set createPortProperties(PortData portData) {
       
        ExtenderData extenderData = portData.getExtenderData();
        
        ArrayList<Node.Property> p = new ArrayList<>();
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderName(),
                null == extenderData ? Bundle.IOPortDataNode_extenderName_notattached() : extenderData.getName()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderType(), ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portId(), createPortInformation(portData)));
        // The global module id divides by a fixed 8, not by getPortsPerIO(). OId 19 gives 19 / 8 +
        // 1 = 3.
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_globalmoduleId(), String.valueOf((portData.getOId() / 8) + 1)));
                
        // Boolean.getBoolean reads a JVM system property and is true only when developerAccess is
        // set to the text "true", ignoring case.
        if (Boolean.getBoolean("developerAccess")) {
            String portStatus = Integer.toHexString(portData.getStatus()).toUpperCase();
            // Zero-pads the hex text to eight digits. Status 0x1A gives "1A", then
            // "000000001A".substring(2) = "0000001A", and the row shows "0x0000001A".
            portStatus = "0x" + ("00000000" + portStatus).substring(portStatus.length());
            // The anonymous subclass supplies a DevPropertyEditor, so the status value can be
            // opened in a custom text-field editor.
            p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portStatus(), portStatus) {

                @Override
                public PropertyEditor getPropertyEditor() {
                    return new DevPropertyEditor();
                }

            });
            // The extender status row exists only when an extender is attached; it uses the same
            // eight-digit hex padding as the port status.
            if (extenderData != null) {
                String extenderStatus = Integer.toHexString(extenderData.getStatus()).toUpperCase();
                extenderStatus = "0x" + ("00000000" + extenderStatus).substring(extenderStatus.length());
                p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderStatus(), extenderStatus) {

                    @Override
                    public PropertyEditor getPropertyEditor() {
                        return new DevPropertyEditor();
                    }

                });
            }
        }
        // The list is copied into an array of exactly its size, because Sheet.Set.put takes an
        // array.
        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        // The grid-line variant uses the same set name, and createProperties puts only one of the
        // two.
        propertySet.setName("PortProperties");
        propertySet.setDisplayName(Bundle.IOPortDataNode_portproperties_name());
        propertySet.setShortDescription(Bundle.IOPortDataNode_portproperties_name());
        propertySet.put(property);
        return propertySet;
    }

    /**
     * Rows for a port used as a grid line. The connectedTo row shows getType() as a plain number;
     * createGridLineStatus treats that value as the 1-based number of the port at the other end.
     */
    private Sheet.Set createGridPortProperties(PortData portData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portType(), Bundle.IOPortDataNode_gridline() ));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portId(), createPortInformation(portData)));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_globalmoduleId(), String.valueOf((portData.getOId() / 8) + 1)));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_connectedTo(), String.valueOf(portData.getType())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gridline_status(), createGridLineStatus(portData) ));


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
     * An empty set results when extenderData is null. Console assignment is tested before CPU
     * assignment, so the console view wins if both tests hold. An extender assigned to neither
     * gets a single not-assigned row.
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

    /**
     * Adds the console id and name, then one row per occupied extender slot. Slots are indexed 0
     * to 7 and labelled 1 to 8, and each value reads "name [port]" or, when redundant, "name
     * [port/rdPort]". A null console adds nothing.
     */
    private void createConsoleDeviceProperties(ConsoleData consoleData, ArrayList<Node.Property> p) {
        if (consoleData == null) {
            return;
        }
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_deviceID(), String.valueOf(consoleData.getId())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_deviceName(), consoleData.getName()));
        // The slot count is fixed at 8, and empty slots are skipped without leaving a gap in the
        // labels.
        for (int i = 0; i < 8; i++) {
            ExtenderData extenderData = consoleData.getExtenderData(i);
            if (extenderData != null) {
                p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
            }
        }
    }

    /**
     * Same layout as the console rows but with CPU labels: id, name, then up to 8 extender slots
     * labelled 1 to 8.
     */
    private void createCpuDeviceProperties(CpuData cpuData, ArrayList<Node.Property> p) {
        if (cpuData == null) {
            return;
        }
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_deviceID(), String.valueOf(cpuData.getId())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_deviceName(), cpuData.getName()));
        for (int i = 0; i < 8; i++) {
            ExtenderData extenderData = cpuData.getExtenderData(i);
            if (extenderData != null) {
                p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
            }
        }
    }

    /**
     * A null extender adds no row, so the device set stays empty.
     */
    private void createExtenderDeviceProperties(ExtenderData extenderData, ArrayList<Node.Property> p) {
        if (extenderData == null) {
            return;
        }
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderDeviceProperties_deviceName(), Bundle.IOPortDataNode_extenderDeviceProperties_notassigend()));
    }

    /**
     * Lists who this port's extender is connected with. For a console extender, it shows one row
     * for the CPU that the console views. For a CPU extender, it shows the consoles viewing any
     * candidate CPU, then each candidate's own console. Each row uses the peer's name as the label
     * and an access-mode text as the value.
     */
    private Sheet.Set createConnectionsProperties(PortData portData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        ExtenderData extenderData = portData.getExtenderData();
        if (extenderData != null) {
            if (Utilities.isAssignedToConDevice(extenderData)) {
                ConsoleData consoleData = extenderData.getConsoleData();
                if (consoleData != null) {
                    // The console's CPU is preferred; when it is null, the getRdCpuData value is
                    // used instead.
                    CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
                    // A virtual CPU is replaced by the CPU returned from getRealCpuData, so both
                    // the name and the ownership test below refer to that CPU.
                    if (cpuData != null && cpuData.isVirtual()) {
                        cpuData = cpuData.getRealCpuData();
                    }
                    if (cpuData != null) {
                        // When the CPU points back to this console, the console owns the
                        // connection and is shown with full or private access, depending on the
                        // console's private status.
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
                CpuData realCpuData = extenderData.getCpuData();
                if (realCpuData != null) {
                    List<CpuData> possibleConnectedCpuDatas = new ArrayList<>();
                    // A remote CPU contributes all of its session CPUs as candidates; a local CPU
                    // is the only candidate.
                    if (realCpuData.isRemote()) {
                        possibleConnectedCpuDatas.addAll(realCpuData.getSessionDatas());
                    } else {
                        possibleConnectedCpuDatas.add(realCpuData);
                    }
                    // Every active console whose CPU, resolved from virtual to real, equals a
                    // candidate gets a video or shared row. A row is added per matching candidate.
                    for (ConsoleData consoleData : portData.getConfigDataManager().getActiveConsoles()) {
                        CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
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
                    // Each candidate that has its own console then adds that console with private
                    // or full access, depending on the candidate's private status.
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
     * Address, netmask and gateway are always read from the module's first port, index 0, and
     * formatted by IpUtil.getAddressString.
     */
    private Sheet.Set createGatewayProperties(IpModuleConfigData ipModuleConfigData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        IpModulePortData ipModulePortData = (IpModulePortData) ipModuleConfigData.getPorts().get(0);
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gatewayProperties_address(), IpUtil.getAddressString(ipModulePortData.getAddress())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gatewayProperties_netmask(), IpUtil.getAddressString(ipModulePortData.getNetmask())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gatewayProperties_gateway(), IpUtil.getAddressString(ipModulePortData.getGateway())));
        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("GatewayProperties");
        propertySet.setDisplayName(Bundle.IOPortDataNode_gatewayProperties_name());
        propertySet.setShortDescription(Bundle.IOPortDataNode_gatewayProperties_name());
        propertySet.put(property);
        return propertySet;
    }

    private Sheet.Set createGatewayChannelProperties(IpModuleConfigData ipModuleConfigData, int portId) {
        ArrayList<Node.Property> p = new ArrayList<>();
        IpModulePortData ipModulePortData = (IpModulePortData) ipModuleConfigData.getPorts().get(0);
        // The channel is picked from the first port's channel list by the in-module index that
        // createProperties passes in, namely OId modulo ports per IO.
        IpModuleChannelData ipModuleChannelData = (IpModuleChannelData) ipModulePortData.getChannel().get(portId);
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gatewayProperties_channel_type(), ipModuleChannelData.getType().getName()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gatewayProperties_channel_address(), IpUtil.getAddressString(ipModuleChannelData.getAddress())));
        // The "%s" format renders the port through String.valueOf-style conversion.
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gatewayProperties_channel_port(), String.format("%s", ipModuleChannelData.getPort())));

        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("GatewayChannelProperties");
        propertySet.setDisplayName(Bundle.IOPortDataNode_gatewayProperties_channel_name());
        propertySet.setShortDescription(Bundle.IOPortDataNode_gatewayProperties_channel_name());
        propertySet.put(property);
        return propertySet;
    }

    /**
     * The shown number is the 1-based port followed by the output in brackets. OId 19 with output
     * 5 gives "20 (5)".
     */
    private String createPortInformation(PortData portData) {
        return String.format("%d (%d)", portData.getOId() + 1, portData.getOutput());
    }

    /**
     * Gives "port", or "port/rdPort" for a redundant extender, for example "12/13".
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
     * A grid line counts as used when its own output is above 0. Otherwise it counts as used when
     * the port it references (getType() as a 1-based number) has an output above 0. Not-used is
     * returned for ports not in matrix status, when the current component is not a TabPanel, when
     * its lookup has no TeraSwitchDataModel, or when the type is out of range.
     */
    private String createGridLineStatus(PortData portData) {
        boolean inUse = false;
        if (portData.isStatusMatrix()) {
            if (portData.getOutput() > 0) {
                inUse = true;
            }
            if (!inUse) {
                // now check if referenced gridline is currently in use
                Component component = WindowManager.getInstance().getCurrentComponent();
                if (component instanceof TabPanel) {
                    TabPanel tabPanel = (TabPanel) component;
                    TeraSwitchDataModel model = tabPanel.getLookup().lookup(TeraSwitchDataModel.class);
                    // The range check keeps the index valid: a type t with 0 < t < port count
                    // reads port index t - 1, so type 5 reads index 4.
                    if (model != null && portData.getType() > 0 && portData.getType() < model.getConfigMetaData().getPortCount()) {
                        PortData gridPortData = model.getConfigData().getPortData(portData.getType() - 1);
                        if (gridPortData.getOutput() > 0) {
                            inUse = true;
                        }
                    }
                }
            }
        }
        return inUse ? Bundle.IOPortDataNode_gridline_used() : Bundle.IOPortDataNode_gridline_notused();
    }

    /**
     * Custom editor for the developer status rows. It shows the current text value in a text field
     * with a preferred size of 200 by 30 pixels.
     */
    private static final class DevPropertyEditor extends DefaultPropertyEditor {

        @Override
        public Component getCustomEditor() {
            JTextField tf = new JTextField(getAsText());
            tf.setPreferredSize(new Dimension(200, 30));
            return tf;
        }

        @Override
        public boolean supportsCustomEditor() {
            return true;
        }
    }

}
