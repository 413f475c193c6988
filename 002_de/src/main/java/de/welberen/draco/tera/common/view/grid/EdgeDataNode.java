/*
 * Builds the property sheet of a NetBeans node for one Edge by hand instead of from bean
 * introspection. The first set shows the edge's active and total line counts as strings. After it
 * comes one set per grid line, named with a running number and the line's two ports, which lists
 * each channel of that line as "source >> destination" extender names.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class EdgeDataNode extends BeanNode<Edge> {

    /**
     * The BeanNode constructor introspects the bean and calls createProperties, so the sheet is
     * filled while this node is being constructed.
     */
    public EdgeDataNode(Edge bean) throws IntrospectionException {
        super(bean);
    }

    /**
     * The BeanInfo argument is ignored; the common set is put into the sheet before the grid-line
     * sets, which fixes their display order.
     */
    @Override
    protected void createProperties(Edge nodeData, BeanInfo info) {
        Sheet sets = getSheet();
        createCommonProperties(sets, nodeData);
        createGridLineProperties(sets, nodeData);
    }

    private void createCommonProperties(Sheet sets, Edge nodeData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        p.add(new DefaultPropertySupport(Bundle.EdgeDataNode_active(), String.valueOf(nodeData.getActiveCount())));
        p.add(new DefaultPropertySupport(Bundle.EdgeDataNode_total(),  String.valueOf(nodeData.getLinesCount())));
        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName(Bundle.EdgeDataNode_common());
        propertySet.setDisplayName(Bundle.EdgeDataNode_common());
        propertySet.setShortDescription(""); // NOI18N
        propertySet.put(property);
        sets.put(propertySet);
    }

    private void createGridLineProperties(Sheet sets, Edge nodeData) {
        // Running number for the set names, starting at 1 for the first grid line returned by
        // getGridLines.
        int i = 1;
        for (GridLineData gridLineData : nodeData.getGridLines()) {
            String blank = "";
            ArrayList<Node.Property> p = new ArrayList<>();
            for (ChannelData channelData : gridLineData.getChannels()) {
                // Adding one more space for each channel keeps the property names within a set
                // distinct, because Sheet.Set.put replaces a property of the same name; two VIDEO
                // channels get the video label plus one space and plus two spaces, so both stay
                // visible.
                blank += " ";
                ExtenderData srcExtenderData = channelData.getSrcExtenderData();
                ExtenderData destExtenderData = channelData.getDestExtenderData();
                final String name;
                // A null type and any type other than VIDEO or HID both fall back to the UNKNOWN
                // constant's name, which is not a bundle text.
                if (null == channelData.getType())
                    name = ChannelData.Type.UNKNOWN.name();
                else switch (channelData.getType()) {
                        case VIDEO:
                            name = Bundle.EdgeDataNode_video();
                            break;
                        case HID:
                            name = Bundle.EdgeDataNode_hid();
                            break;
                        default:
                            name = ChannelData.Type.UNKNOWN.name();
                            break;
                    }
                p.add(new DefaultPropertySupport(name + blank, srcExtenderData.getName() + " >> " + destExtenderData.getName()));
            }
            Node.Property[] property = new Node.Property[p.size()];
            p.toArray(property);
            Sheet.Set propertySet = Sheet.createPropertiesSet();
            // i++ passes the current number and then advances it, so the first set is numbered 1,
            // the second 2, and so on.
            String name = Bundle.EdgeDataNode_name(i++, String.valueOf(gridLineData.getPort1()), String.valueOf(gridLineData.getPort2()));
            propertySet.setName(name);
            propertySet.setDisplayName(name);
            propertySet.setShortDescription(""); // NOI18N
            propertySet.put(property);
            sets.put(propertySet);
        }
    }


}
