/*
 * Shows one slot item as a leaf node in a property-sheet tree and keeps its progress value in step
 * with firmware-update progress reported by the switch model. The constructor gets the update type
 * from the bean's three levels and name. It then picks the model property names that carry
 * progress for that type and registers one shared listener for all of them. destroy must later
 * unregister that same listener under each name. Changes to the bean itself arrive through
 * propertyChange, which rebuilds the property sheet and fires a display-name change.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.BaseNode;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class SlotItemNode extends BaseNode<SlotItemNodeData> implements PropertyChangeListener {
    
    private static final Logger LOG = Logger.getLogger(SlotItemNode.class.getName());
    /**
     * Progress listener registered with the model under every name in propertyNames; it is kept so
     * destroy can remove the same instance.
     */
    private PropertyChangeListener listener;
    private final LookupModifiable lm;
    /**
     * Model property names whose events carry this item's progress. It stays null when the update
     * type matches no branch or the model is absent, and then no progress listener is registered.
     */
    private Collection<String> propertyNames;
    
    public SlotItemNode(final LookupModifiable lm, final SlotItemNodeData bean) throws IntrospectionException {
        super(bean, Children.LEAF, Lookups.singleton(bean));
        this.lm = lm;
        
        setDisplayName(bean.getName());
        setIconBaseWithExtension("de/welberen/draco/common/resources/transparent16x16.png");
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // The update type comes from all three levels plus the name, so items with equal names at
        // different levels can map to different types.
        final UpdType updType = UpdType.valueOf(bean.getLevel1(), bean.getLevel2(), bean.getLevel3(), bean.getName());
        if (model != null) {
            if (UpdType.CPU_DVI.equals(updType)) {
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DVI_PROGRESS);
            }
            else if (UpdType.CPU_HID.equals(updType)) {
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HID_PROGRESS);
            }
            else if (UpdType.PWRC48.equals(updType) || UpdType.PWRC64.equals(updType) || UpdType.PWRC80.equals(updType)
                    || UpdType.PWRE48.equals(updType) || UpdType.PWRE80.equals(updType) || UpdType.PWRE160.equals(updType)
                    || UpdType.PWRE288.equals(updType) || UpdType.PWRE576.equals(updType)) {
                // All PWRC and PWRE variants share one progress name, with no per-slot suffix.
                propertyNames = Arrays.asList("ReadWriteableFirmwareData.FirmwareData.PwrProgress");
            }
            else if (UpdType.FANC48.equals(updType) || UpdType.FANC64.equals(updType) || UpdType.FANC80.equals(updType)
                    || UpdType.FANE48.equals(updType) || UpdType.FANE80.equals(updType) || UpdType.FANE160.equals(updType)
                    || UpdType.FANE288.equals(updType) || UpdType.FANE576.equals(updType)) {
                // Fan types listen to the shared FanProgress name and to a copy suffixed with
                // level2; for example, level2 3 adds the FanProgress name followed by _3.
                propertyNames = Arrays.asList("ReadWriteableFirmwareData.FirmwareData.FanProgress", String.format("%s_%d", "ReadWriteableFirmwareData.FirmwareData.FanProgress", bean.getLevel2()));
            }
            else if (UpdType.IO8_OSD.equals(updType)) {
                // Each IO8 type listens to its common name and to a copy suffixed with level1, so
                // a level1 of 7 adds the name ending in _7. The IO8 branches below follow the same
                // pattern.
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_OSD_PROGRESS,
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_OSD_PROGRESS, bean.getLevel1()));
            }
            else if (UpdType.IO8_VOSD.equals(updType)) {
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_VOSD_PROGRESS,
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_VOSD_PROGRESS, bean.getLevel1()));
            }
            else if (UpdType.IO8_OSL.equals(updType)) {
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_OSL_PROGRESS,
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_OSL_PROGRESS, bean.getLevel1()));
            }
            else if (UpdType.IO8_VOSL.equals(updType)) {
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_VOSL_PROGRESS,
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_VOSL_PROGRESS, bean.getLevel1()));
            }
            else if (UpdType.IO8_LNK.equals(updType)) {
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LNK_PROGRESS, 
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LNK_PROGRESS, bean.getLevel1()));
            }
            
            if (propertyNames != null && !propertyNames.isEmpty()) {
                // One listener instance covers every name, which lets destroy remove it name by
                // name.
                model.addPropertyChangeListener(propertyNames, listener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The event value is parsed through its string form and truncated, so a
                        // new value of 42.7 sets progress 42.
                        getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                    }
                });
            }
        }
        else {
            // Without a model no progress listener is registered, but the bean listener below is
            // still added.
            LOG.severe("Model is null");
        }
        // Any change on the bean, whatever its property, leads to propertyChange below; destroy
        // detaches this again.
        bean.addPropertyChangeListener(this);
    }

    @Override
    public void destroy() throws IOException {
        // A null propertyNames means no listener was ever registered with the model, so there is
        // nothing to remove.
        if (propertyNames != null) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                for (String propertyName : propertyNames) {
                    model.removePropertyChangeListener(propertyName, listener);
                }
            }
            listener = null;
        }
        // Detaches from the bean before the superclass tears the node down, so later bean changes
        // no longer reach propertyChange.
        getBean().removePropertyChangeListener(this);
        super.destroy();
    }
    
    @Override
    public boolean canRename() {
        return false;
    }

    @Override
    protected void createProperties(final SlotItemNodeData bean, final BeanInfo info) {
        // Builds a fresh property set on each call. Putting it into the sheet replaces the earlier
        // set of the same name, which is how propertyChange refreshes the shown values.
        final List<Node.Property> properties = computeProperties(bean, info);
        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Node.Property[properties.size()]));
        sets.put(pset);
    }

    private List<Node.Property> computeProperties(final SlotItemNodeData bean, final BeanInfo info) {
        final List<Node.Property> properties = new ArrayList<Node.Property>();
        for (final PropertyDescriptor p : info.getPropertyDescriptors()) {
            
            // Descriptors without a plain type, such as indexed-only properties, are skipped.
            if (p.getPropertyType() != null) {
                
                if ("selected".equals(p.getName())) {
                    // Only the selected property gets a setter, and it is writable only while the
                    // bean reports itself selectable. This lets the selection manager's
                    // setAllEnabled lock it in the sheet.
                    final Property refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return bean.isSelectable();
                        }
                    }; 
                        
                    properties.add(refProp);
                } 
                else {
                    // Every other property is read-only, because null is passed as the write
                    // method.
                    final Property refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                    try {
                        // The value is read once here and fixed into the HTML display string, so
                        // it stays as read until the sheet is rebuilt.
                        Object value = refProp.getValue();
                        if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName()))  
                                && value instanceof Date) {
                            // Both date properties are passed through the inherited format before
                            // display.
                            value = format(Date.class.cast(value));
                        }
                        // The font tag with the nimbusDisabledText colour makes read-only values
                        // render like disabled text; a null value shows as empty.
                        refProp.setValue(
                                "htmlDisplayValue",
                                "<font color='!nimbusDisabledText'>" + (value != null ? value : ""));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        // A failed read is logged, and the property is still added, only without
                        // the HTML display value.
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
            // Every bean change re-introspects the bean class and rebuilds the whole sheet.
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        // Old and new values are turned into strings, so a null becomes the text null in the
        // event.
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }
}
