/*
 * Builds the NetBeans property sheet for a diagram object, choosing which property sets to show
 * from the object's runtime type. createProperties inspects the bean, pulls its data container and
 * passes it to builders. Each builder fills a list of DefaultPropertySupport rows and copies it
 * into a named Sheet.Set. Device sets list id, name and optionally the device's extenders.
 * Extender sets list type and ports. Connection sets pair a CPU with the consoles that reach it,
 * or a console with the CPU it reaches, labelled by access mode. getPorts is the shared formatter
 * for port text.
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

/**
 * Because createProperties is overridden without calling super, the introspected bean properties
 * are never added and the sheet holds only the sets built here.
 */
public class DrawObjectDataNode extends BeanNode<DrawObject> {

    
    /**
     * Introspection of the bean happens in the BeanNode constructor, which is where the
     * IntrospectionException can come from.
     */
    public DrawObjectDataNode(DrawObject bean) throws IntrospectionException {
        super(bean);
    }
    
    @Override
    protected void createProperties(DrawObject bean, BeanInfo info) {
        // Sets are put straight into the node's own sheet; a DrawObject matching none of the three
        // branches below ends up with no sets from this method.
        Sheet sets = getSheet();
        
        if (bean instanceof Cpu) {
            // Passing true lists the extenders attached to this CPU, since the node represents the
            // device itself.
            sets.put(createDeviceProperties(((Cpu)bean).getCpuData(), true));
            sets.put(createConnectionsProperties(((Cpu)bean).getCpuData()));
        } else if (bean instanceof ScreenPanel) {
            
            sets.put(createDeviceProperties(((ScreenPanel)bean).getConsoleData(), true));
            sets.put(createConnectionsProperties(((ScreenPanel)bean).getConsoleData()));
        } else if (bean instanceof Extender) {
            // For an extender the extender set comes first, followed by the sets of the device it
            // is attached to.
            final ExtenderData extenderData = ((Extender)bean).getExtenderData();
            sets.put(createExtenderProperties(extenderData));
            // The console is checked before the CPU, so an extender holding both shows the
            // console; with neither, only the extender set is shown.
            if (extenderData.getConsoleData() != null) {
                // False suppresses the extender rows because the extender set above already
                // describes this extender.
                sets.put(createDeviceProperties(extenderData.getConsoleData(), false));
                sets.put(createConnectionsProperties(extenderData.getConsoleData()));
            } else if (extenderData.getCpuData() != null) {
                sets.put(createDeviceProperties(extenderData.getCpuData(), false));
                sets.put(createConnectionsProperties(extenderData.getCpuData()));
            }
        }
        
        
    }
    
    /**
     * Null data, or data that is neither CpuData nor ConsoleData, still yields a
     * "DeviceProperties" set, just with no rows, rather than null.
     */
    private Sheet.Set createDeviceProperties(AbstractData data, boolean showExtenderInfo) {
        final ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        
        if (data != null) {
            if (data instanceof CpuData) {
                createCpuDeviceProperties((CpuData)data, p, showExtenderInfo);
                
            } else if (data instanceof ConsoleData) {
                createConsoleDeviceProperties((ConsoleData)data, p, showExtenderInfo);
                
            }
        }
        
        // The list is copied into an exactly sized array because Sheet.Set.put takes an array of
        // properties.
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("DeviceProperties");
        propertySet.setDisplayName(Bundle.DrawObjectDataNode_deviceProperties_title());
        propertySet.setShortDescription(Bundle.DrawObjectDataNode_deviceProperties_title());
        propertySet.put(property);
        
        return propertySet;
    }
    
    /**
     * Adds rows to the caller's list rather than returning a set; a null console leaves the list
     * unchanged.
     */
    private void createConsoleDeviceProperties(ConsoleData consoleData, ArrayList<Node.Property> p, boolean showExtenderInfo) {
        if (consoleData == null) {
            return;
        }
        
        p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_id(), String.valueOf(consoleData.getId())));
        p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_name(), consoleData.getName()));
        
        if (showExtenderInfo) {
            // Extender slots 0 to 7 are probed and empty slots skipped; labels are one-based, so
            // slot 2 is shown as extender "3" with a value like "name [5 / 6]".
            for (int i = 0; i < 8; i++) {
                final ExtenderData extenderData = consoleData.getExtenderData(i);
                if (extenderData != null) {
                    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_deviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
                }
            }
        }    
    }
        
    /**
     * Same row layout as the console variant, reading the CPU's id, name and extender slots.
     */
    private void createCpuDeviceProperties(CpuData cpuData, ArrayList<Node.Property> p, boolean showExtenderInfo) {
        if (cpuData == null) {
            return;
        }
        
        p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_id(), String.valueOf(cpuData.getId())));
        p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_name(), cpuData.getName()));
        
        if (showExtenderInfo) {
            for (int i = 0; i < 8; i++) {
                final ExtenderData extenderData = cpuData.getExtenderData(i);
                if (extenderData != null) {
                    p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_deviceProperties_extender(String.valueOf(i + 1)), extenderData.getName() + " [" + getPorts(extenderData) + "]"));
                }
            }
        }    
    }
        
    /**
     * extenderData must be non-null here, since it is dereferenced without a check.
     */
    private Sheet.Set createExtenderProperties(ExtenderData extenderData) {
        final ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        
        p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_id(), String.valueOf(extenderData.getId())));
        p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_properties_name(), extenderData.getName()));
        p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_extenderProperties_type(), ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString()));
        // A redundant extender gets the port2 label and both ports from getPorts; otherwise the
        // port1 label and a single port.
        if (extenderData.isStatusRedundant()) {
            p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_extenderProperties_port2(), getPorts(extenderData)));
        } else {
            p.add(new DefaultPropertySupport(Bundle.DrawObjectDataNode_extenderProperties_port1(), getPorts(extenderData)));
            
        }
         
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ExtenderProperties");
        propertySet.setDisplayName(Bundle.DrawObjectDataNode_extenderProperties_title());
        propertySet.setShortDescription(Bundle.DrawObjectDataNode_extenderProperties_title());
        propertySet.put(property);
        
        return propertySet;
        
    }
    
    /**
     * Produces at most one row, keyed by the CPU's name, describing how this console reaches its
     * CPU.
     */
    private Sheet.Set createConnectionsProperties(ConsoleData consoleData) {
        final ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        if (consoleData != null) {
            // The primary CPU is preferred, and the redundant CPU is used only when no primary is
            // set.
            CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            // A virtual CPU is swapped for its real CPU so the ownership test below compares
            // against the real device; a null result leaves the set empty.
            if (cpuData != null && cpuData.isVirtual()) {
                cpuData = cpuData.getRealCpuData();
            }
            
            if (cpuData != null) {
                // When the CPU's own console is this console, the link is the owning one and shows
                // private or full access; any other console shows video or shared access.
                if (consoleData.equals(cpuData.getConsoleData())) {
                    if (consoleData.isStatusPrivate()) {
                        p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.DrawObjectDataNode_connections_privateAccess()));
                    } else {
                        p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.DrawObjectDataNode_connections_fullAccess()));
                    }
                } else {
                    if (!consoleData.isStatusVideoOnly()) {
                        p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.DrawObjectDataNode_connections_sharedAccess()));
                    } else {
                        p.add(new DefaultPropertySupport(cpuData.getName(), Bundle.DrawObjectDataNode_connections_videoAccess()));
                    }
                    
                }
            }
        }
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ConnectionsProperties");
        propertySet.setDisplayName(Bundle.DrawObjectDataNode_connections_title());
        propertySet.setShortDescription(Bundle.DrawObjectDataNode_connections_title());
        propertySet.put(property);
        
        return propertySet;
        
    }
    
    /**
     * Lists every console connected to this CPU: first consoles reaching it through the
     * active-console list, then each candidate's own console.
     */
    private Sheet.Set createConnectionsProperties(CpuData realCpuData) {
        final ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        if (realCpuData != null) {
            final List<CpuData> possibleConnectedCpuDatas = new ArrayList<CpuData>();
            
            // A remote CPU is matched through its session entries instead of itself; a local CPU
            // is its own single candidate.
            if (realCpuData.isRemote()) {
                possibleConnectedCpuDatas.addAll(realCpuData.getSessionDatas());
            } else {
                possibleConnectedCpuDatas.add(realCpuData);
            }
            
            // Each active console is resolved to a real CPU the same way as in the console
            // variant, primary before redundant, virtual to real.
            for (ConsoleData consoleData : realCpuData.getConfigDataManager().getActiveConsoles()) {
                CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
                if (cpuData == null) {
                    continue;
                }
                if (cpuData.isVirtual()) {
                    cpuData = cpuData.getRealCpuData();
                }
                
                for (CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
                    // The null check sits here because getRealCpuData may return null after the
                    // virtual resolution above.
                    if (cpuData == null || !cpuData.equals(possibleConnectedCpuData)) {
                        continue;
                    }
                    
                    // Matches from the active-console scan are labelled only video or shared,
                    // never private or full.
                    if (consoleData.isStatusVideoOnly()) {
                        p.add(new DefaultPropertySupport(consoleData.getName(), Bundle.DrawObjectDataNode_connections_videoAccess()));
                    } else {
                        p.add(new DefaultPropertySupport(consoleData.getName(), Bundle.DrawObjectDataNode_connections_sharedAccess()));
                    }
                }
            }
            // Second pass adds the owning console of each candidate, labelled private or full from
            // the candidate CPU's own status flag.
            for (CpuData possibleConnectedCpuData : possibleConnectedCpuDatas) {
                if (possibleConnectedCpuData.getConsoleData() == null) {
                    continue;
                }

                if (possibleConnectedCpuData.isStatusPrivate()) {
                    p.add(new DefaultPropertySupport(possibleConnectedCpuData.getConsoleData().getName(), Bundle.DrawObjectDataNode_connections_privateAccess()));
                } else {
                    p.add(new DefaultPropertySupport(possibleConnectedCpuData.getConsoleData().getName(), Bundle.DrawObjectDataNode_connections_fullAccess()));
                }
            }
        }
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ConnectionsProperties");
        propertySet.setDisplayName(Bundle.DrawObjectDataNode_connections_title());
        propertySet.setShortDescription(Bundle.DrawObjectDataNode_connections_title());
        propertySet.put(property);
        
        return propertySet;
        
    }
            
    /**
     * Formats the extender's port, appending the redundant port when the extender is redundant:
     * port 5 with redundant port 6 gives "5 / 6", and a non-redundant port 5 gives "5".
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
