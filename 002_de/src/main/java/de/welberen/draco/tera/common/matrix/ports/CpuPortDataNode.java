/*
 * Builds the NetBeans property-sheet node for a CPU port panel. It wraps the panel as a bean and
 * replaces the introspected properties with one set that holds the panel's network strings and,
 * for a passive port, a standby status row.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class CpuPortDataNode extends BeanNode<CpuPortPanel> {

    public CpuPortDataNode(CpuPortPanel bean) throws IntrospectionException {
        super(bean);
    }
    
    /**
     * Only the custom set is added, so the bean getters found by introspection are not shown as
     * properties.
     */
    @Override
    protected void createProperties(CpuPortPanel cpuPortPanel, BeanInfo bi) {
        Sheet sets = getSheet();
        sets.put(createCpuProperties(cpuPortPanel));
    }

    private Sheet.Set createCpuProperties(CpuPortPanel cpuPortPanel) {
        ArrayList<Node.Property> p = new ArrayList<>();
        // The address rows are left out only when the port is passive and also uses DHCP; a panel
        // whose network data has not loaded reports isDhcp false, so its rows appear with empty
        // strings.
        if (!cpuPortPanel.isPassive() || !cpuPortPanel.isDhcp()) {
            p.add(new DefaultPropertySupport(Bundle.CpuPortDataNode_address(), cpuPortPanel.getIpAddressString()));
            p.add(new DefaultPropertySupport(Bundle.CpuPortDataNode_subnet(), cpuPortPanel.getSubnetString()));
            p.add(new DefaultPropertySupport(Bundle.CpuPortDataNode_gateway(), cpuPortPanel.getGatewayString()));
            p.add(new DefaultPropertySupport(Bundle.CpuPortDataNode_macaddress(), cpuPortPanel.getMacAddressString()));
        }
        if (cpuPortPanel.isPassive()){
            p.add(new DefaultPropertySupport(Bundle.CpuPortDataNode_status(), Bundle.CpuPortDataNode_status_standby()));
        }

        // Sheet.Set.put takes an array, so the list is copied into one of exactly its size.
        Property[] property = new Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("CpuProperties");
        propertySet.setDisplayName(Bundle.CpuPortDataNode_name());
        propertySet.setShortDescription(Bundle.CpuPortDataNode_name());
        propertySet.put(property);
        return propertySet;
    }
}
