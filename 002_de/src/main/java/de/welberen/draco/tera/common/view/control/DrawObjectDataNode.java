/*
 * Property sheet node for a drawn object in the control view, showing the device behind it and its
 * current connections. createProperties picks the data by bean type. A Cpu or ScreenPanel yields a
 * device set with its extender list plus a connections set. An Extender yields its own extender
 * set, followed by the device and connections sets of the console it serves, or else of its CPU.
 * The two connection builders work from opposite ends: one starts at a console and finds the CPU
 * it reaches, the other starts at a CPU and scans all active consoles for those reaching it.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;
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
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class DrawObjectDataNode extends BeanNode<DrawObject> {
    
    public DrawObjectDataNode(DrawObject bean) throws IntrospectionException {
        super(bean);
    }
    
    @Override
    protected void createProperties(final DrawObject bean, final BeanInfo info) {
        Sheet sets = getSheet();
        if(bean instanceof Cpu) {
            sets.put(createDeviceProperties(((Cpu)bean).getCpuData(), true));
            sets.put(createConnectionsProperties(((Cpu)bean).getCpuData()));
        } else if(bean instanceof ScreenPanel) {
            sets.put(createDeviceProperties(((ScreenPanel)bean).getConsoleData(), true));
            sets.put(createConnectionsProperties(((ScreenPanel)bean).getConsoleData()));
        } else if(bean instanceof Extender) {
            // The extender set comes first, and the device set that follows omits the extender
            // list. A console takes precedence over a CPU when both are set.
            ExtenderData extenderData = ((Extender)bean).getExtenderData();
            sets.put(createExtenderProperties(extenderData));
            if(extenderData.getConsoleData() != null) {
                sets.put(createDeviceProperties(extenderData.getConsoleData(), false));
                sets.put(createConnectionsProperties(extenderData.getConsoleData()));
            } else if(extenderData.getCpuData() != null) {
                sets.put(createDeviceProperties(extenderData.getCpuData(), false));
                sets.put(createConnectionsProperties(extenderData.getCpuData()));
            }
        }
    }

    /**
     * A null data object, or a type other than CpuData and ConsoleData, gives an empty set that is
     * still added to the sheet.
     */
    private Sheet.Set createDeviceProperties(final AbstractData data, boolean showExtenderInfo) {
        ArrayList<Node.Property> p = new ArrayList<>();
        if(data != null) {
            if(data instanceof CpuData) {
                createCpuDeviceProperties((CpuData) data, p, showExtenderInfo);
            } else if(data instanceof ConsoleData) {
                createConsoleDeviceProperties((ConsoleData) data, p, showExtenderInfo);
            }
        }
        // The list becomes an array because the set is filled through put(Property[]). An empty
        // array gives a set with no rows.
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        // The name is the set's key in the sheet, while the display name and the short description
        // share one localised title.
        propertySet.setName("DeviceProperties");
        propertySet.setDisplayName(Bundle.DrawObjectDataNode_deviceProperties_title());
        propertySet.setShortDescription(Bundle.DrawObjectDataNode_deviceProperties_title());
        propertySet.put(property);
        return propertySet;
    }
    
    private void createConsoleDeviceProperties(final ConsoleData consoleData, ArrayList<Node.Property> p, boolean showExtenderInfo) {
        if(consoleData == null) {
            return;
        }
        p.add(new DefaultPropertySupport(
                    Bundle.DrawObjectDataNode_properties_id(),
                    String.valueOf(consoleData.getId())));
        p.add(new DefaultPropertySupport(
                    Bundle.DrawObjectDataNode_properties_name(),
                    consoleData.getName()));

            if(showExtenderInfo) {
                // Extender slots 0 to 7 are probed and labelled 1-based, so slot 0 appears as
                // extender 1. Empty slots are skipped.
                for(int i = 0; i < 8; i++) {
                    ExtenderData extenderData = consoleData.getExtenderData(i);
                    if(extenderData != null) {
                        p.add(new DefaultPropertySupport(
                                    Bundle.DrawObjectDataNode_deviceProperties_extender(String.valueOf(i+1)),
                                    extenderData.getName() + " [" + getPorts(extenderData) + "]"));
                    }
                }
            }
    }
    
    private void createCpuDeviceProperties(final CpuData cpuData, ArrayList<Node.Property> p, boolean showExtenderInfo) {
        if(cpuData == null) {
            return;
        }
        p.add(new DefaultPropertySupport(
                    Bundle.DrawObjectDataNode_properties_id(),
                    String.valueOf(cpuData.getId())));
        p.add(new DefaultPropertySupport(
                    Bundle.DrawObjectDataNode_properties_name(),
                    cpuData.getName()));

        if(showExtenderInfo) {
            // Same slot scan as for consoles. Each row value reads like "name [5 / 6]" when the
            // extender is redundant.
            for(int i = 0; i < 8; i++) {
                ExtenderData extenderData = cpuData.getExtenderData(i);
                if(extenderData != null) {
                    p.add(new DefaultPropertySupport(
                                Bundle.DrawObjectDataNode_deviceProperties_extender(String.valueOf(i+1)),
                                extenderData.getName() + " [" + getPorts(extenderData) + "]"));
                }
            }
        }
    }
    
    /**
     * Expects a non-null extender. The type shown is the transformer's result turned into a
     * string.
     */
    private Sheet.Set createExtenderProperties(final ExtenderData extenderData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        p.add(new DefaultPropertySupport(
                Bundle.DrawObjectDataNode_properties_id(),
                String.valueOf(extenderData.getId())));
        p.add(new DefaultPropertySupport(
                Bundle.DrawObjectDataNode_properties_name(),
                extenderData.getName()));
        p.add(new DefaultPropertySupport(
                Bundle.DrawObjectDataNode_extenderProperties_type(),
                ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString()));
        // A redundant extender's ports are listed under the port2 label, otherwise under port1. In
        // both cases the value comes from getPorts.
        if(extenderData.isStatusRedundant()) {
            p.add(new DefaultPropertySupport(
                    Bundle.DrawObjectDataNode_extenderProperties_port2(),
                    getPorts(extenderData)));
        } else {
            p.add(new DefaultPropertySupport(
                    Bundle.DrawObjectDataNode_extenderProperties_port1(),
                    getPorts(extenderData)));
        }
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ExtenderProperties");
        propertySet.setDisplayName(Bundle.DrawObjectDataNode_extenderProperties_title());
        propertySet.setShortDescription(Bundle.DrawObjectDataNode_extenderProperties_title());

        propertySet.put(property);
        return propertySet;
    }
    
    /**
     * Produces at most one row, named after the CPU the console reaches.
     */
    private Sheet.Set createConnectionsProperties(final ConsoleData consoleData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        if(consoleData != null) {
            // Uses the primary CPU, or the redundant one when no primary is set. A virtual CPU is
            // mapped to its real CPU, so ownership is checked on that device.
            CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            if(cpuData != null && cpuData.isVirtual()) {
                cpuData = cpuData.getRealCpuData();
            }
            if(cpuData != null) {
                // If the CPU's owning console is this one, the row shows private or full access
                // depending on the console's private status. Otherwise the console only shares the
                // CPU, and its video-only status decides between shared and video access.
                if(consoleData.equals(cpuData.getConsoleData())) {
                    if(consoleData.isStatusPrivate()) {
                        p.add(new DefaultPropertySupport(
                                cpuData.getName(),
                                Bundle.DrawObjectDataNode_connections_privateAccess()));
                    } else {
                        p.add(new DefaultPropertySupport(
                                cpuData.getName(),
                                Bundle.DrawObjectDataNode_connections_fullAccess()));
                    }
                } else {
                    if(!consoleData.isStatusVideoOnly()) {
                        p.add(new DefaultPropertySupport(
                                cpuData.getName(),
                                Bundle.DrawObjectDataNode_connections_sharedAccess()));
                    } else {
                        p.add(new DefaultPropertySupport(
                                cpuData.getName(),
                                Bundle.DrawObjectDataNode_connections_videoAccess()));
                    }
                }
            }
        }
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ConnectionsProperties");
        propertySet.setDisplayName(Bundle.DrawObjectDataNode_connections_title());
        propertySet.setShortDescription(Bundle.DrawObjectDataNode_connections_title());

        propertySet.put(property);
        return propertySet;
    }
    
    /**
     * Overload resolution picks this version for CpuData arguments. Its rows are named after
     * consoles rather than after the CPU.
     */
    private Sheet.Set createConnectionsProperties(final CpuData realCpuData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        if(realCpuData != null) {
            List<CpuData> possibleConnectedCpuDatas = new ArrayList<>();
            if(realCpuData.isRemote()) {
                // use the session cpus of a remote cpu
                possibleConnectedCpuDatas.addAll(realCpuData.getSessionDatas());
            } else {
                // add the real cpu
                possibleConnectedCpuDatas.add(realCpuData);
            }
            
            // Each active console whose resolved CPU equals one of the candidates gets a video or
            // shared row. With a remote CPU, each console is compared against every session CPU.
            for(ConsoleData consoleData: realCpuData.getConfigDataManager().getActiveConsoles()) {
                CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
                if(cpuData != null) {
                // Virtual CPUs are resolved to their real CPU before matching. The null check
                // below covers a virtual CPU whose real CPU is null.
                if(cpuData.isVirtual()) {
                    cpuData = cpuData.getRealCpuData();
                }
                    for(CpuData possibleConnectedCpuData: possibleConnectedCpuDatas){
                        if(cpuData != null && cpuData.equals(possibleConnectedCpuData)) {
                            if (consoleData.isStatusVideoOnly()) {
                                p.add(new DefaultPropertySupport(
                                    consoleData.getName(),
                                    Bundle.DrawObjectDataNode_connections_videoAccess()));
                            } else {
                                p.add(new DefaultPropertySupport(
                                    consoleData.getName(),
                                    Bundle.DrawObjectDataNode_connections_sharedAccess()));
                            }
                        }
                    }
                }
            }
            
            // After the shared rows, each candidate that has an owning console adds a row for that
            // console. The row shows private or full access depending on the candidate's private
            // status.
            for(CpuData possibleConnectedCpuData: possibleConnectedCpuDatas){
                if(possibleConnectedCpuData.getConsoleData() != null) {
                    if(possibleConnectedCpuData.isStatusPrivate()) {
                        p.add(new DefaultPropertySupport(
                                possibleConnectedCpuData.getConsoleData().getName(),
                                Bundle.DrawObjectDataNode_connections_privateAccess()));
                    } else {
                        p.add(new DefaultPropertySupport(
                                possibleConnectedCpuData.getConsoleData().getName(),
                                Bundle.DrawObjectDataNode_connections_fullAccess()));
                    }
                }
            }
        }
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ConnectionsProperties");
        propertySet.setDisplayName(Bundle.DrawObjectDataNode_connections_title());
        propertySet.setShortDescription(Bundle.DrawObjectDataNode_connections_title());

        propertySet.put(property);
        return propertySet;
    }
    
    /**
     * Formats the primary port, and for redundant extenders appends the redundant port after " /
     * ". For example, port 5 with redundant port 6 gives "5 / 6".
     */
    private String getPorts(final ExtenderData extenderData) {
        final StringBuilder sb = new StringBuilder();
        sb.append(extenderData.getPort());
        if(extenderData.isStatusRedundant()) {
            sb.append(" / ");
            sb.append(extenderData.getRdPort());
        }
        return sb.toString();
    }
    
}
