/*
 * Shows a matrix in a property sheet by building the sheet by hand instead of from bean
 * introspection. It adds one set with device name and IP address, titled by the grid name. It then
 * adds one set of console ports and one of CPU ports, each only when such a port exists. Each port
 * becomes a property named by its port number, whose value is the extender id, followed by the
 * extender's name when the matrix has a switch data model.
 */
package de.welberen.draco.tera.supergrid;

import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.supergrid.data.MatrixData;
import de.welberen.draco.tera.supergrid.data.PortData;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.NbBundle;

public class MatrixDataNode extends BeanNode<MatrixData> {

    /**
     * BeanNode introspection can throw IntrospectionException, which callers must handle.
     */
    public MatrixDataNode(MatrixData bean) throws IntrospectionException {
        super(bean);
    }

    @Override
    protected void createProperties(MatrixData matrixData, BeanInfo info) {
        Sheet sets = getSheet();
        sets.put(createGridProperties(matrixData));
        TeraSwitchDataModel model = matrixData.getModel();
        for (PortData portData : matrixData.getPorts()) {
            if (!portData.isCpu()) {
                sets.put(createPortProperties(Bundle.MatrixDataNode_con_ports(), model, matrixData.getPorts(), false));
            }
        }
        for (PortData portData : matrixData.getPorts()) {
            if (portData.isCpu()) {
                sets.put(createPortProperties(Bundle.MatrixDataNode_cpu_ports(), model, matrixData.getPorts(), true));
            }
        }
    }

    /**
     * The display name fills in the grid name, so a grid named North shows as "Matrix: North",
     * while the set name stays the fixed "Properties".
     */
    @NbBundle.Messages({
        "MatrixDataNode.device=Device",
        "MatrixDataNode.address=IP Address",
        "MatrixDataNode.name=Matrix: {0}",
        "MatrixDataNode.con_ports=Console Ports",
        "MatrixDataNode.cpu_ports=CPU Ports"
    })
    private Sheet.Set createGridProperties(MatrixData matrixData) {
        final ArrayList<Node.Property> p = new ArrayList<>();

        p.add(new DefaultPropertySupport(Bundle.MatrixDataNode_device(), matrixData.getDeviceName()));
        p.add(new DefaultPropertySupport(Bundle.MatrixDataNode_address(), matrixData.getIpAddress()));

        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("Properties");
        propertySet.setDisplayName(Bundle.MatrixDataNode_name(matrixData.getGridName()));
        propertySet.setShortDescription("");
        propertySet.put(property);

        return propertySet;
    }

    /**
     * Keeps only ports whose CPU flag equals isCpu, in list order. With a model, port 4 on
     * extender 1002 named Desk gives property "4" with the value "1002   Desk"; without a model
     * the value is just "1002". Appending title to the set name keeps the console and CPU sets
     * from replacing each other.
     */
    private Sheet.Set createPortProperties(String title, TeraSwitchDataModel model, List<PortData> ports, boolean isCpu) {
        final ArrayList<Node.Property> p = new ArrayList<>();

        for (PortData portData : ports) {
            if (isCpu == portData.isCpu()) {
                String value;
                if (model != null) {
                    ExtenderData extenderData = model.getConfigDataManager().getExtenderDataById(portData.getExtenderId());
                    value = String.format("%s   %s", portData.getExtenderId(), extenderData.getName());
                } else {
                    value = String.format("%s", portData.getExtenderId());
                }
                p.add(new DefaultPropertySupport(String.valueOf(portData.getPort()), value));
            }
        }

        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("Properties" + title);
        propertySet.setDisplayName(title);
        propertySet.setShortDescription("");
        propertySet.put(property);

        return propertySet;
    }
}
