/*
 * Shows one switch slot as a tree node. Its icon, its progress source and whether it has item
 * children all follow from the bean's type, name and level1. CPU slots and IO8-family slots
 * subscribe one listener to the model's progress names. destroy first destroys every child node
 * and then unregisters that listener. As in the item node, any change on the bean rebuilds the
 * read-only property sheet, with selected editable only while the bean is selectable, and fires a
 * display-name change.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.BaseNode;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.slot.matrix.MatrixNodeData;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class SlotNode extends BaseNode<SlotNodeData> implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(SlotNode.class.getName());
    /**
     * Progress listener shared by every name in propertyNames; it remains null for slots without
     * progress.
     */
    private PropertyChangeListener listener;
    /**
     * Null for slots that are neither CPU nor IO8, which lets destroy skip unsubscribing.
     */
    private Collection<String> propertyNames;
    private final LookupModifiable lm;
    
    public SlotNode(final LookupModifiable lm, RefreshNodeService rns, final SlotNodeData bean, MatrixNodeData mnd, byte matrixId) throws IntrospectionException {
        // Children are built in a static method because they must exist before the superclass
        // constructor runs.
        super(bean, createChildren(lm, rns, bean, matrixId), Lookups.singleton(bean));
        this.lm = lm;
        
        // Names are upper-cased with the English locale, so the result does not depend on the
        // default locale; a null name shows as empty.
        setDisplayName(bean.getName() != null ? bean.getName().toUpperCase(Locale.ENGLISH) : "");
        
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // The test uses the bean's type string rather than its name; a CPU slot listens to a
        // single progress name.
        if (UpdType.CPU.getName().equals(bean.getType())) {
            setIconBaseWithExtension("de/welberen/draco/common/resources/cpu16x16.png");
            propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_PROGRESS);
            model.addPropertyChangeListener(propertyNames, listener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The progress string is parsed and truncated, so 99.9 becomes 99.
                        getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                    }
                });
        }
        else if (bean.getType() != null  && bean.getType().startsWith(UpdType.IO8.getName())) {
            if ("IO8CAT".equals(bean.getName()) || "MATXCAT".equals(bean.getName())) {
                setIconBaseWithExtension("de/welberen/draco/common/resources/cat16x16.png");
            }
            else {
                setIconBaseWithExtension("de/welberen/draco/common/resources/sfp16x16.png");
            }
            // IO8 slots listen to the shared progress name and to a copy suffixed with level1; for
            // example, level1 4 adds the name ending in _4.
            propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_PROGRESS, bean.getLevel1()));
            model.addPropertyChangeListener(propertyNames, listener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                    }
            });
        }
        else {
            // Other types get a transparent icon and no progress subscription.
            setIconBaseWithExtension("de/welberen/draco/common/resources/transparent16x16.png");
        }
        bean.addPropertyChangeListener(this);
    }
    
    private static Children createChildren(LookupModifiable lm, RefreshNodeService rns, SlotNodeData bean, byte matrixId) {
        boolean hasDviHid = false;
        // Only level1 0 slots are checked against TeraVersion, and the name must match a constant
        // after upper-casing.
        if (bean.getLevel1() == 0 && bean.getName() != null) {
            try {
                TeraConstants.TeraVersion versionName = TeraConstants.TeraVersion.valueOf(bean.getName().toUpperCase(Locale.ENGLISH));
                hasDviHid = versionName.hasDviHid();
            }
            catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        // Example: a level1 0 slot whose version lacks DVI/HID becomes a leaf, and so does any
        // slot named MATXUNI or IO8UNI. A level1 2 slot named IO8CAT gets SlotItemChildren.
        return ("MATXUNI".equals(bean.getName()) || "IO8UNI".equals(bean.getName())) || (bean.getLevel1() == 0 && !hasDviHid) ? Children.LEAF : new SlotItemChildren(lm, rns, bean.getLevel1(), matrixId);
    }

    @Override
    public void destroy() throws IOException {
        // Children are destroyed before this node, so their own model and bean listeners are
        // removed first.
        if (getChildren().getNodesCount() > 0) {
            for (Node node : getChildren().getNodes()) {
                node.destroy();
            }
        }
        if (propertyNames != null && !propertyNames.isEmpty()) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                for (String propertyName : propertyNames) {
                    model.removePropertyChangeListener(propertyName, listener);
                }
            }
            listener = null;
        }
        // Detaches from the bean last, after the model listeners are gone.
        getBean().removePropertyChangeListener(this);
        super.destroy();
    }
    
    @Override
    public boolean canRename() {
        return false;
    }
    
    @Override
    protected void createProperties(final SlotNodeData bean, final BeanInfo info) {
        // A fresh property set replaces the earlier set of the same name in the sheet on each
        // call.
        final List<Node.Property> properties = computeProperties(bean, info);
        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Node.Property[properties.size()]));
        sets.put(pset);
    }

    private List<Node.Property> computeProperties(final SlotNodeData bean, final BeanInfo info) {
        final List<Node.Property> properties = new ArrayList<Node.Property>();
        for (final PropertyDescriptor p : info.getPropertyDescriptors()) {
            
            if (p.getPropertyType() != null) {
                
                if ("selected".equals(p.getName())) {
                    // selected stays writable only while the bean is selectable; every other
                    // property gets no setter.
                    final Property refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return bean.isSelectable();
                        }
                    }; 
                        
                    properties.add(refProp);
                } 
                else {
                    final Property refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                    try {
                        // Values are read once into the HTML display string, with dates passed
                        // through format. A failed read is logged and the property is still added.
                        Object value = refProp.getValue();
                        if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName()))  
                                && value instanceof Date) {
                            value = format(Date.class.cast(value));
                        }
                        refProp.setValue(
                                "htmlDisplayValue",
                                "<font color='!nimbusDisabledText'>" + (value != null ? value : ""));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                    properties.add(refProp);
                }
            }
        }
        return properties;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        try {
            // Any bean change rebuilds the whole sheet, because the display values fixed in
            // computeProperties would otherwise stay as they were.
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        // Old and new values are turned into strings, so a null becomes the text null.
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }
}
