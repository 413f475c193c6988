/*
 * Presents one grid line as a leaf node whose property sheet is built from a grid data model found
 * in the node's lookup. When the model yields a connection start for this line, the sheet shows
 * the traced route, its start and end points and the console and CPU names at the ends; otherwise
 * it shows a single availability status. Without a model in the lookup the single property set
 * stays empty.
 */
package de.welberen.draco.tera.supergrid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;
import de.welberen.draco.tera.supergrid.data.GridLineData;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;
import de.welberen.draco.tera.supergrid.gridswitch.ConsoleCpuWrapper;
import de.welberen.draco.tera.supergrid.gridswitch.SuperGridSwitchUtilities;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class GridLineDataNode extends BeanNode<GridLineData> {
    
    
    public GridLineDataNode(LookupModifiable lm, GridLineData bean) throws IntrospectionException {
        // Passing null children makes this a leaf node, and the lookup given here is the one
        // createProperties later searches for the data model.
        super(bean, null, lm.getLookup());
    }
    
    @Override
    protected void createProperties(GridLineData nodeData, BeanInfo info) {
        Sheet sets = getSheet();
        ArrayList<Node.Property> p = new ArrayList<>();

        SuperGridDataModel model = getLookup().lookup(SuperGridDataModel.class);
        if (model != null) {
            // A null start means no connection was found for this line, which is reported as the
            // available status in the else branch.
            ConsoleCpuWrapper ccw = SuperGridSwitchUtilities.findStart(model, nodeData);
            if (ccw != null) {
                List<GridLineData> route = new ArrayList<>();
                // The route list is passed in empty and only read afterwards by routeToString, so
                // this call is what fills it, starting from the found console side.
                SuperGridSwitchUtilities.traceRoute(model, route, ccw, ccw.getGridSourceName(), ccw.getConsoleData());
                
                p.add(new DefaultPropertySupport(Bundle.GridLineDataNode_route(), SuperGridSwitchUtilities.routeToString(route)));
                p.add(new DefaultPropertySupport(Bundle.GridLineDataNode_start_point(), ccw.getGridSourceName()));
                // Missing console or CPU data shows as an empty string instead of a name, so the
                // property value is never null.
                p.add(new DefaultPropertySupport(Bundle.GridLineDataNode_start_con(), (ccw.getConsoleData() != null) ? ccw.getConsoleData().getName() : ""));
                p.add(new DefaultPropertySupport(Bundle.GridLineDataNode_end_point(), ccw.getGridTargetName()));
                p.add(new DefaultPropertySupport(Bundle.GridLineDataNode_end_cpu(), (ccw.getCpuData() != null) ? ccw.getCpuData().getName() : ""));
            } else {
                p.add(new DefaultPropertySupport(Bundle.GridLineDataNode_status(), Bundle.GridLineDataNode_status_available()));
            }
        }

        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("Properties");
        propertySet.setDisplayName(Bundle.GridLineDataNode_name());
        propertySet.setShortDescription("");
        propertySet.put(property);

        sets.put(propertySet);
    }
}
