/*
 * Builds the property sheet that the property editor shows for one switch port, from the PortData
 * bean given to the node. The BeanNode hook createProperties fills the node's Sheet with up to
 * three sets. The first is port details, using a grid-line variant for a matrix-status port
 * without an extender. The second is device details, added only when an extender is attached, and
 * the third is the connections set, added every time. Each builder collects Node.Property entries
 * in a list, copies them into an array and wraps them in a named Sheet.Set. The connections set
 * reads console and CPU links through the bean's extender and its config data manager.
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
import java.util.List;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

/**
 * Diese Klasse erzeugt die Property-Node für den PropertyEditor.
 */
public class IOPortDataNode extends BeanNode<PortData> {

    /**
     * Konstruktor der Node.
     *
     * @param bean das Datenobjekt für die Node.
     * @throws IntrospectionException
     */
    public IOPortDataNode(PortData bean) throws IntrospectionException {
        super(bean);
    }

    @Override
    protected void createProperties(PortData bean, BeanInfo info) {
        final Sheet sets = getSheet();
        if (bean.getExtenderData() != null) {
            sets.put(createPortProperties(bean));
            sets.put(createDeviceProperties(bean.getExtenderData()));
        } else {
            if (bean.isStatusMatrix()) {
                sets.put(createGridPortProperties(bean));
            } else {
                sets.put(createPortProperties(bean));
            }
        }
        sets.put(createConnectionsProperties(bean));
    }

    private Sheet.Set createPortProperties(PortData bean) {
        ExtenderData eData = bean.getExtenderData();
        ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        // With no extender attached, the not-attached text is shown in place of a name.
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderName(), null == eData ? Bundle.IOPortDataNode_extenderName_notattached() : eData.getName()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderType(), ExtenderTypeTransformer.INSTANCE.transform(eData).toString()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portId(), createPortInformation(bean)));
        // Ports are grouped eight per module, so the shown module number is the OId divided by
        // eight, plus one; for OId 17, 17 / 8 = 2 and the module shown is 3.
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_globalmoduleId(), String.valueOf((bean.getOId() / 8) + 1)));

        // toArray fills the pre-sized array in list order, so properties appear in the order they
        // were added.
        Node.Property[] property = new Node.Property[p.size()];
        property = p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        // Both port builders use the name PortProperties; Sheet keeps one set per name, so a later
        // put with this name would replace the earlier set.
        propertySet.setName("PortProperties");
        propertySet.setDisplayName(Bundle.IOPortDataNode_portproperties_name());
        propertySet.setShortDescription(Bundle.IOPortDataNode_portproperties_name());
        propertySet.put(property);

        return propertySet;
    }

    /**
     * Variant for a matrix-status port without an extender. In place of extender name and type it
     * shows a fixed grid-line label, the raw type value as the connected port, and whether the
     * grid line is in use.
     */
    private Sheet.Set createGridPortProperties(PortData bean) {
        ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portType(), Bundle.IOPortDataNode_gridline()));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_portId(), createPortInformation(bean)));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_globalmoduleId(), String.valueOf((bean.getOId() / 8) + 1)));
        // getType is shown unchanged here, while createGridLineStatus reads the same value as a
        // 1-based port number.
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_connectedTo(), String.valueOf(bean.getType())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_gridline_status(), createGridLineStatus(bean)));

        Node.Property[] property = new Node.Property[p.size()];
        property = p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("PortProperties");
        propertySet.setDisplayName(Bundle.IOPortDataNode_portproperties_name());
        propertySet.setShortDescription(Bundle.IOPortDataNode_portproperties_name());
        propertySet.put(property);

        return propertySet;
    }

    /**
     * Console assignment is tested before CPU assignment, so an extender that counts as both lists
     * only console details. An extender with neither lists just its own name, and a null extender
     * yields an empty set.
     */
    private Sheet.Set createDeviceProperties(ExtenderData eData) {
        ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        if (eData != null) {
            if (Utilities.isAssignedToConDevice(eData)) {
                createConsoleDeviceProperties(eData.getConsoleData(), p);
            } else if (Utilities.isAssignedToCpuDevice(eData)) {
                createCpuDeviceProperties(eData.getCpuData(), p);
            } else {
                createExtenderDeviceProperties(eData, p);
            }
        }

        Node.Property[] property = new Node.Property[p.size()];
        property = p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("DeviceProperties");
        propertySet.setDisplayName(Bundle.IOPortDataNode_deviceProperties_name());
        propertySet.setShortDescription(Bundle.IOPortDataNode_deviceProperties_name());
        propertySet.put(property);

        return propertySet;
    }

    private void createConsoleDeviceProperties(ConsoleData cData, ArrayList<Node.Property> p) {
        if (cData == null) {
            return;
        }

        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_deviceID(), String.valueOf(cData.getId())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_deviceName(), cData.getName()));

        // Walks the fixed eight extender slots of the console, skipping empty ones, and labels
        // each by its 1-based slot; slot index 2 holding extender EXT on port 5 gives label 3 and
        // value EXT [5].
        for (int i = 0; i < 8; i++) {
            final ExtenderData eData = cData.getExtenderData(i);
            if (eData != null) {
                p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_consoleDeviceProperties_extender(String.valueOf(i + 1)), eData.getName() + " [" + getPorts(eData) + "]"));
            }
        }
    }

    private void createCpuDeviceProperties(CpuData cData, ArrayList<Node.Property> p) {
        if (cData == null) {
            return;
        }

        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_deviceID(), String.valueOf(cData.getId())));
        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_deviceName(), cData.getName()));

        // Same eight-slot walk as for consoles, using the CPU's extender slots.
        for (int i = 0; i < 8; i++) {
            final ExtenderData eData = cData.getExtenderData(i);
            if (eData != null) {
                p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_cpuDeviceProperties_extender(String.valueOf(i + 1)), eData.getName() + " [" + getPorts(eData) + "]"));
            }
        }
    }

    private void createExtenderDeviceProperties(ExtenderData eData, ArrayList<Node.Property> p) {
        if (eData == null) {
            return;
        }

        p.add(new DefaultPropertySupport(Bundle.IOPortDataNode_extenderDeviceProperties_deviceName(), eData.getName()));
    }

    /**
     * Lists who can reach the device behind this port, one property per partner named after it,
     * with the access kind as value. Ports without an extender, or whose extender is assigned to
     * neither a console nor a CPU, get an empty set.
     */
    private Sheet.Set createConnectionsProperties(PortData bean) {
        ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        final ExtenderData extenderData = bean.getExtenderData();
        if (extenderData != null) {
            if (Utilities.isAssignedToConDevice(extenderData)) {
                ConsoleData con = extenderData.getConsoleData();
                if (con != null) {
                    // The console's own CPU wins, and the Rd CPU is used only when none is set. A
                    // virtual CPU is replaced by its real CPU before the comparisons below.
                    CpuData cpu = con.getCpuData() != null ? con.getCpuData() : con.getRdCpuData();
                    if (cpu != null && cpu.isVirtual()) {
                        cpu = cpu.getRealCpuData();
                    }
                    if (cpu != null) {
                        // When the CPU's console is this very console, the link is shown as
                        // private or full access. Any other console on that CPU is shown as shared
                        // access, or as video access when it is video-only.
                        if (con.equals(cpu.getConsoleData())) {
                            if (con.isStatusPrivate()) {
                                p.add(new DefaultPropertySupport(cpu.getName(), Bundle.IOPortDataNode_privateAccess()));
                            } else {
                                p.add(new DefaultPropertySupport(cpu.getName(), Bundle.IOPortDataNode_fullAccess()));
                            }
                        } else {
                            if (!con.isStatusVideoOnly()) {
                                p.add(new DefaultPropertySupport(cpu.getName(), Bundle.IOPortDataNode_sharedAccess()));
                            } else {
                                p.add(new DefaultPropertySupport(cpu.getName(), Bundle.IOPortDataNode_videoAccess()));
                            }
                        }
                    }
                }
            } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                CpuData cpu = extenderData.getCpuData();
                if (cpu != null) {
                    final List<CpuData> possibleConnectedCpuDatas = new ArrayList<CpuData>();
                    // A remote CPU stands for its session CPUs, so all of them are matched; a
                    // local CPU is matched as itself.
                    if (cpu.isRemote()) {
                        possibleConnectedCpuDatas.addAll(cpu.getSessionDatas());
                    } else {
                        possibleConnectedCpuDatas.add(cpu);
                    }

                    // First pass: every active console whose real CPU equals a candidate is listed
                    // as shared or video access. The real CPU is found with the same fallback and
                    // virtual-to-real step as above. A console matching several candidates is
                    // added once per match.
                    for (final ConsoleData connectedConDev : bean.getConfigDataManager().getActiveConsoles()) {
                        CpuData connectedCpuDev = connectedConDev.getCpuData() != null ? connectedConDev.getCpuData() : connectedConDev.getRdCpuData();
                        if (connectedCpuDev != null) {
                            if (connectedCpuDev.isVirtual()) {
                                connectedCpuDev = connectedCpuDev.getRealCpuData();
                            }
                            for (final CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
                                if (connectedCpuDev != null && connectedCpuDev.equals(possibleConnectedCpuData)) {
                                    if (connectedConDev.isStatusVideoOnly()) {
                                        p.add(new DefaultPropertySupport(connectedConDev.getName(), Bundle.IOPortDataNode_videoAccess()));
                                    } else {
                                        p.add(new DefaultPropertySupport(connectedConDev.getName(), Bundle.IOPortDataNode_sharedAccess()));
                                    }
                                }
                            }
                        }
                    }
                    // Second pass: each candidate's own console is listed as private or full
                    // access, after the consoles found in the first pass.
                    for (final CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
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
        property = p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ConnectionsProperties");
        propertySet.setDisplayName(Bundle.IOPortDataNode_connectionsProperties_name());
        propertySet.setShortDescription(Bundle.IOPortDataNode_connectionsProperties_name());
        propertySet.put(property);

        return propertySet;
    }

    private String createPortInformation(final PortData bean) {
        // Shows the 1-based port number followed by the output in brackets; OId 5 with output 12
        // gives 6 (12).
        return String.format("%d (%d)", bean.getOId() + 1, bean.getOutput());
    }

    /**
     * Returns the extender's port, or port/Rd port when it is redundant, for example 5/9.
     */
    private String getPorts(final ExtenderData con) {
        final StringBuilder sb = new StringBuilder();
        sb.append(con.getPort());
        if (con.isStatusRedundant()) {
            sb.append("/");
            sb.append(con.getRdPort());
        }
        return sb.toString();
    }

    /**
     * A grid line counts as used when this port has an output, or else when the port its type
     * value points to has an output. The second check looks up the switch model of the tab panel
     * that is the current window component, so the result depends on which window is current. With
     * no such panel or model, the line reports not used.
     */
    private String createGridLineStatus(final PortData bean) {
        boolean used = false;
        if (bean.isStatusMatrix()) {
            if (bean.getOutput() > 0) {
                used = true;
            }
            if (!used) {
                final Component component = WindowManager.getInstance().getCurrentComponent();
                if (component instanceof TabPanel) {
                    final TabPanel tp = (TabPanel) component;
                    final TeraSwitchDataModel model = tp.getLookup().lookup(TeraSwitchDataModel.class);
                    if (model != null) {
                        // Type 0 means no target port. The value is 1-based, so type 4 reads port
                        // index 3 of the config data, and values at or beyond the port count are
                        // skipped.
                        if (bean.getType() > 0 && bean.getType() < model.getConfigMetaData().getPortCount()) {
                            PortData connectedPortData = model.getConfigData().getPortData(bean.getType() - 1);
                            if (connectedPortData.getOutput() > 0) {
                                used = true;
                            }
                        }
                    }
                }
            }
        }
        return used ? Bundle.IOPortDataNode_gridline_used() : Bundle.IOPortDataNode_gridline_notused();
    }
}
