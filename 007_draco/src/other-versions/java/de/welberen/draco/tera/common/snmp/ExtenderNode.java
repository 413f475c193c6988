/*
 * Shows an extender descriptor as a node whose property sheet has a basic set and, only when the
 * descriptor has an upgrade product number, an upgrade set. Values come from the descriptor and
 * its extender data, with the type shown as the string form of ExtenderTypeTransformer's result.
 * All labels and set titles come from the package's Bundle.
 */
package de.welberen.draco.tera.common.snmp;

import de.welberen.draco.common.propertysupport.DefaultPropertySupport;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class ExtenderNode extends BeanNode<ExtenderLookup.Descriptor> {

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    public ExtenderNode(final ExtenderLookup.Descriptor bean) throws IntrospectionException {
        super(bean);
    }
// </editor-fold>

    @Override
    protected void createProperties(final ExtenderLookup.Descriptor desc, final BeanInfo info) {
        // The BeanInfo argument is ignored, so the sheet holds only the sets built here and no
        // properties found by introspection.
        final Sheet sets = getSheet();

        sets.put(createBasicProperties(desc));
        if (desc.getUpgradeProductNo() != null) {
            // Each set has its own name, BasicProperties or UpgradeProperties, so putting the
            // second does not replace the first in the sheet.
            sets.put(createUpgradeProperties(desc));
        }
    }

    /**
     * Builds four read-only rows in a fixed order: product number, type, data transfer and the
     * numeric id shown as text.
     */
    private Sheet.Set createBasicProperties(final ExtenderLookup.Descriptor desc) {
        final ArrayList<Node.Property> p = new ArrayList<>();
        p.add(new DefaultPropertySupport(Bundle.ExtenderNode_name(), desc.getBasicProductNo()));
        p.add(new DefaultPropertySupport(Bundle.ExtenderNode_type(), ExtenderTypeTransformer.INSTANCE.transform(desc.getExtenderData()).toString()));
        p.add(new DefaultPropertySupport(Bundle.ExtenderNode_datatransfer(), desc.getBasicDataTransfer()));
        p.add(new DefaultPropertySupport(Bundle.ExtenderNode_id(), String.valueOf(desc.getExtenderData().getId())));
        
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("BasicProperties");
        propertySet.setDisplayName(Bundle.ExtenderNode_basic());
        propertySet.setShortDescription(Bundle.ExtenderNode_basic());
        propertySet.put(property);
        return propertySet;
    }

    private Sheet.Set createUpgradeProperties(final ExtenderLookup.Descriptor desc) {
        final ArrayList<Node.Property> p = new ArrayList<>();
        p.add(new DefaultPropertySupport(Bundle.ExtenderNode_name(), desc.getUpgradeProductNo()));
        p.add(new DefaultPropertySupport(Bundle.ExtenderNode_type(), ExtenderTypeTransformer.INSTANCE.transform(desc.getExtenderData()).toString()));
        // The data transfer row is left out when the upgrade value is null or empty, so this set
        // has two or three rows, while the basic set always has four.
        if (desc.getUpgradeDataTransfer() != null && !desc.getUpgradeDataTransfer().isEmpty()) {
            p.add(new DefaultPropertySupport(Bundle.ExtenderNode_datatransfer(), desc.getUpgradeDataTransfer()));
        }

        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("UpgradeProperties");
        propertySet.setDisplayName(Bundle.ExtenderNode_upgrade());
        propertySet.setShortDescription(Bundle.ExtenderNode_upgrade());
        propertySet.put(property);
        return propertySet;
    }
}
