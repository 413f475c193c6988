/*
 * Presents one extender descriptor as a node. Its property sheet always holds a basic set and adds
 * an upgrade set when the descriptor carries an upgrade product number. Each set's rows are read
 * from the descriptor and labelled with bundle texts, and the product number row appears only in
 * developer mode.
 */
package de.welberen.draco.tera.common.snmp;

import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class ExtenderNode extends BeanNode<ExtenderLookup.Descriptor> {

	public ExtenderNode(final ExtenderLookup.Descriptor bean) throws IntrospectionException {
		super(bean);
	}

	@Override
	protected void createProperties(final ExtenderLookup.Descriptor desc, final BeanInfo info) {
		final Sheet sets = getSheet();

		sets.put(createBasicProperties(desc));
		
		// ask for the existence of a upgrade panel
		if (desc.getUpgradeProductNo() != null) {
			sets.put(createUpgradeProperties(desc));
		}
	}
	
	private Sheet.Set createBasicProperties(final ExtenderLookup.Descriptor desc) {
		final ArrayList<Node.Property> p = new ArrayList<>();
		
		// Boolean.getBoolean reads a JVM system property and is true only when it is set to
		// "true", ignoring case; otherwise the product number row is left out.
		if (Boolean.getBoolean("developerAccess")) {
			p.add(new DefaultPropertySupport(Bundle.ExtenderNode_name(), desc.getBasicProductNo()));
		}
	
		// The type and id rows come from the descriptor's extender data, so that data must be
		// non-null; the data transfer row is added even when its value is null.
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
		
		if (Boolean.getBoolean("developerAccess")) {
			p.add(new DefaultPropertySupport(Bundle.ExtenderNode_name(),desc.getUpgradeProductNo()));
		}
		p.add(new DefaultPropertySupport(Bundle.ExtenderNode_type(), ExtenderTypeTransformer.INSTANCE.transform(desc.getExtenderData()).toString()));
		// Unlike the basic set, this skips the data transfer row when the upgrade value is null or
		// empty, so "" leaves only the type row, plus the name row in developer mode.
		if (desc.getUpgradeDataTransfer() != null && !desc.getUpgradeDataTransfer().isEmpty()) {
			p.add(new DefaultPropertySupport(Bundle.ExtenderNode_datatransfer(), desc.getUpgradeDataTransfer()));
		}
		final Node.Property[] property = new Node.Property[p.size()];
		p.toArray(property);
		final Sheet.Set propertySet = Sheet.createPropertiesSet();
		// The two sets need different names to sit on one sheet, because Sheet.put replaces an
		// existing set of the same name.
		propertySet.setName("UpgradeProperties");
		propertySet.setDisplayName(Bundle.ExtenderNode_upgrade());
		propertySet.setShortDescription(Bundle.ExtenderNode_upgrade());
		propertySet.put(property);
		return propertySet;
	}
	
}
