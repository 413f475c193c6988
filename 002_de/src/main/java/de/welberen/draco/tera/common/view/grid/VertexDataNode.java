/*
 * Property sheet node for a Vertex, which JPanelGridView shows when a matrix node is selected.
 * Instead of using bean introspection, it builds five text properties by hand: device name,
 * address as a string, port count, port range and module range, all in a single set.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class VertexDataNode extends BeanNode<Vertex> {

    public VertexDataNode(final Vertex bean) throws IntrospectionException {
        super(bean);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void createProperties(final Vertex nodeData, final BeanInfo info) {
        final Sheet sets = getSheet();

        final ArrayList<Node.Property> p = new ArrayList<>();

        p.add(new DefaultPropertySupport(Bundle.VertexDataNode_device(), nodeData.getName()));
        p.add(new DefaultPropertySupport(Bundle.VertexDataNode_address(), IpUtil.getAddressString(nodeData.getAddress())));
        p.add(new DefaultPropertySupport(Bundle.VertexDataNode_type(),
                Bundle.VertexDataNode_portinfo(
                        String.valueOf(nodeData.getMaxPorts()))));
        // Ranges are formatted as first - last; for example, ports 1 and 48 give "1 - 48".
        p.add(new DefaultPropertySupport(Bundle.VertexDataNode_ports(), String.format("%s - %s", nodeData.getFirstPort(), nodeData.getLastPort())));
        p.add(new DefaultPropertySupport(Bundle.VertexDataNode_modules(), String.format("%s - %s", nodeData.getFirstModule(), nodeData.getLastModule())));

        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        // The standard properties set is renamed and given a bundle display name; Sheet.put
        // replaces any set with the same name that is already in the sheet.
        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("Properties");
        propertySet.setDisplayName(Bundle.VertexDataNode_name());
        propertySet.setShortDescription("");
        propertySet.put(property);
        sets.put(propertySet);
    }
}
