/*
 * Builds the tree node for one slot bean: the constructor picks an icon and a child factory from
 * the bean's type, name and levels. For CPU and IO8 slots it subscribes to progress properties in
 * the switch data model and copies each new value into the bean's progress. The node also listens
 * to its own bean, so any bean change rebuilds the property sheet and fires a display-name change.
 * destroy undoes this: children first, then the model subscriptions, then the bean listener.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.nodes.BaseNode;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;
import de.welberen.draco.tera.firmware.renderer.utils.Utils;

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

    private PropertyChangeListener listener;
    private Collection<String> propertyNames;
    private final LookupModifiable lm;

    public SlotNode(final LookupModifiable lm, final RefreshNodeService rns, final SlotNodeData bean, final MatrixNodeData mnd) throws IntrospectionException {
        // createChildren is static because the children must exist before the superclass
        // constructor runs, when no instance state is available yet.
        super(bean, createChildren(lm, rns, bean, mnd), Lookups.singleton(bean));
        this.lm = lm;

        // Upper-casing with Locale.ENGLISH keeps the display name the same whatever the default
        // locale is.
        setDisplayName(bean.getName() != null ? bean.getName().toUpperCase(Locale.ENGLISH) : "");

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // The CPU icon variant depends only on whether the name starts with the first four
        // characters of the MATLCPU type name.
        if (UpdType.MATXCPU.getName().equals(bean.getType())) {
            if (bean.getName().startsWith(UpdType.MATLCPU.getName().substring(0, 4))) {
                setIconBaseWithExtension("de/welberen/draco/common/resources/cpu2_16x16.png");
            } else {
                setIconBaseWithExtension("de/welberen/draco/common/resources/cpu16x16.png");
            }
            // Two model properties are watched: the shared progress name and a copy suffixed with
            // level4. For example, level4 3 gives "<name>_3".
            propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_CPU_PROGRESS, bean.getLevel4()));
            model.addPropertyChangeListener(propertyNames, listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // The new value goes through toString and Double, so a number or a numeric
                    // string is accepted and then truncated, e.g. "42.7" becomes 42.
                    getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                }
            });
        } else if (null != bean.getType() && bean.getType().startsWith("IO8")) {

            // The branches are tried in order, and any combination not matched falls to the plain
            // sfp icon, including a MATL name containing GRD.
            if (bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.CAT.name())) {
                setIconBaseWithExtension("de/welberen/draco/common/resources/cat2_16x16.png");
            } else if (!bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.CAT.name())) {
                  setIconBaseWithExtension("de/welberen/draco/common/resources/cat16x16.png");
            } else if (!bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.GRD.name())) {
                setIconBaseWithExtension("de/welberen/draco/common/resources/grd16x16.png");
            } else if (bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.SFP.name())) {
                setIconBaseWithExtension("de/welberen/draco/common/resources/sfp2_16x16.png");
            } else {
                setIconBaseWithExtension("de/welberen/draco/common/resources/sfp16x16.png");
            }

            // MATL names watch the LIO8 progress properties and all others watch the IO8 ones,
            // each in three forms: plain, plus level4, plus level1 and level4. For example, level1
            // 2 and level4 5 give "<base>_5" and "<base>_2_5".
            if (bean.getName().startsWith("MATL")) {
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_LIO8_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_LIO8_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_LIO8_PROGRESS, bean.getLevel1(), bean.getLevel4()));
            } else {
                propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_PROGRESS, bean.getLevel1(), bean.getLevel4()));
            }
            model.addPropertyChangeListener(propertyNames, listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                }
            });
        } else {
            // Other types get no model subscription, so propertyNames stays null and destroy skips
            // the model cleanup.
            setIconBaseWithExtension("de/welberen/draco/common/resources/transparent16x16.png");
        }
        bean.addPropertyChangeListener(this);
    }

    /**
     * The node is a leaf when the name contains UNI, or when level1 is 0 and the version supports
     * neither DVI/HID nor PXP. Any other slot gets SlotItemChildren for its level1.
     */
    private static Children createChildren(final LookupModifiable lm, final RefreshNodeService rns, final SlotNodeData bean, final MatrixNodeData mnd) {
        boolean hasDviHid = false;
        boolean hasPxp = false;
        // Only level1 0 is checked against TeraVersion. The upper-cased name must equal an enum
        // constant. A null name counts as unknown.
        if (bean.getLevel1() == 0 && bean.getName() != null) {
            try {
                final TeraConstants.TeraVersion versionName = TeraConstants.TeraVersion.valueOf(bean.getName().toUpperCase(Locale.ENGLISH));
                hasDviHid = versionName.hasDviHid();
                hasPxp = versionName.hasPxp();
            } catch (final IllegalArgumentException ex) {
                // An unknown name is logged and keeps both flags false, so a level1 0 slot with
                // such a name becomes a leaf.
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        return ((bean.getName() != null && bean.getName().contains(Utils.IoBoardTypes.UNI.name())) || (bean.getLevel1() == 0 && !hasDviHid && !hasPxp)) ? Children.LEAF : new SlotItemChildren(lm, rns, bean.getLevel1(), mnd);
    }

    @Override
    public void destroy() throws IOException {
        // Children are destroyed before this node drops its listeners, so they clean up their own
        // subscriptions first.
        if (getChildren().getNodesCount() > 0) {
            for (final Node node : getChildren().getNodes()) {
                node.destroy();
            }
        }

        // The model is looked up again at this point. If it is no longer in the lookup, nothing is
        // unregistered, but the listener reference is still cleared.
        if (null != propertyNames && !propertyNames.isEmpty()) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                for (final String propertyName : propertyNames) {
                    model.removePropertyChangeListener(propertyName, listener);
                }
            }
            listener = null;
        }
        getBean().removePropertyChangeListener(this);
        super.destroy();
    }

    @Override
    public boolean canRename() {
        return false;
    }

    @Override
    protected void createProperties(final SlotNodeData bean, final BeanInfo info) {
        // Sheet.put replaces an existing set with the same name, so each rebuild from
        // propertyChange swaps in a fresh properties set instead of adding another.
        final List<Property> properties = computeProperties(bean, info);

        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Property[properties.size()]));
        sets.put(pset);
    }

    private List<Property> computeProperties(final SlotNodeData bean, final BeanInfo info) {
        final List<Property> properties = new ArrayList<Property>();
        for (final PropertyDescriptor p : info.getPropertyDescriptors()) {
            // Descriptors without a plain type, such as indexed-only properties, are skipped.
            if (p.getPropertyType() == null) {
                continue;
            }

            // "selected" is the only property built with a write method; every other property gets
            // a null setter and is read-only.
            if ("selected".equals(p.getName())) {
                // writable only while the bean is selectable and enabled
                final PropertySupport.Reflection<Boolean> refProp = new PropertySupport.Reflection<Boolean>(bean, (Class<Boolean>) p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                    @Override
                    public boolean canWrite() {
                        return bean.isSelectable() && bean.isEnabled();
                    }
                };
                properties.add(refProp);
            } else {
                final PropertySupport.Reflection<Object> refProp = new PropertySupport.Reflection<Object>(bean, (Class<Object>) p.getPropertyType(), p.getReadMethod(), null);
                try {
                    // The value is read once, when the sheet is built, so the shown text is only
                    // refreshed by the rebuild in propertyChange.
                    Object value = refProp.getValue();

                    // Dates are passed through format, and integer status codes through
                    // ModuleData.TRANSFORMER_STATUS, before being shown.
                    if ("currentDate".equals(p.getName()) || "updateDate".equals(p.getName())) {
                        if (value instanceof Date) {
                            value = format((Date.class.cast(value)));
                        }
                    } else if ("status".equals(p.getName())) {
                        if (value instanceof Integer) {
                            value = ModuleData.TRANSFORMER_STATUS.transform(value);
                        }
                    }

                    // The value is shown as HTML in the disabled-text colour, and a null value
                    // shows as empty text.
                    refProp.setValue("htmlDisplayValue", "<font color='!nimbusDisabledText'>" + (value != null ? value : ""));
                } catch (final IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // If reading fails, the property is still added but has no htmlDisplayValue.
                    LOG.log(Level.WARNING, null, ex);
                }
                properties.add(refProp);
            }
        }

        return properties;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        try {
            final BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        // String.valueOf turns null old or new values into the text "null".
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));

    }

}
