/*
 * A tree node for one slot, backed by a SlotNodeData bean, whose children are slot items built
 * from the bean's level1. A DPSWITCH or HUSWITCH slot registers a model listener that copies the
 * switch-wide progress into the bean. Every other slot only gets a transparent icon. The node
 * listens to its own bean to rebuild the property sheet and fire display name changes. destroy()
 * tears down children first, then its own listeners.
 */
package de.welberen.draco.multiviewer.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.UpdType;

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
     * The model listener kept so destroy can remove it under each registered name.
     */
    private PropertyChangeListener listener;
    /**
     * Stays null for slots other than DPSWITCH and HUSWITCH, which makes destroy skip the model
     * removal.
     */
    private Collection<String> propertyNames;
    private final LookupModifiable lm;

    public SlotNode(LookupModifiable lm, RefreshNodeService rns, SlotNodeData bean) throws IntrospectionException {
        // Children come from a static helper because nothing may run before the super call. The
        // helper hands lm and rns straight to the children.
        super(bean, createChildren(lm, rns, bean), Lookups.singleton(bean));
        this.lm = lm;

        // Upper-cased with a fixed English locale so the result does not depend on the default
        // locale. A null name shows as empty.
        setDisplayName(bean.getName() != null ? bean.getName().toUpperCase(Locale.ENGLISH) : "");

        final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);

        // Exact match of the bean name with the type name picks the slot kind; the icon and
        // progress property follow from it.
        if (UpdType.DPSWITCH.getName().equals(bean.getName())) {
            if (bean.getName().startsWith(UpdType.DPSWITCH.getName().substring(0, 4))) {
                setIconBaseWithExtension(ImageIconLoader
                        .getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cpu.png",
                                "de/welberen/draco/common/ui/resources/darkui/16x16/cpu.png"));
            }

            propertyNames = Arrays.asList(
                    ReadWriteableFirmwareData.PROPERTY_CPU_PROGRESS,
                    ReadWriteableFirmwareData.PROPERTY_CPU_PROGRESS);

            model.addPropertyChangeListener(propertyNames, listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Same conversion as in SlotItemNode: the value's string form is parsed as a
                    // double and truncated, so 99.9 becomes 99.
                    getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                }
            });
        } else if (UpdType.HUSWITCH.getName().equals(bean.getName())) {
            if (bean.getName().startsWith(UpdType.HUSWITCH.getName().substring(0, 4))) {
                setIconBaseWithExtension(ImageIconLoader
                        .getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png",
                                "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));
            }

            propertyNames = Arrays.asList(
                    ReadWriteableFirmwareData.PROPERTY_HUSWITCH_PROGRESS,
                    ReadWriteableFirmwareData.PROPERTY_HUSWITCH_PROGRESS);

            model.addPropertyChangeListener(propertyNames, listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                }
            });
        } else {
            // Other slots follow no progress, so listener and propertyNames stay null.
            setIconBaseWithExtension(ImageIconLoader
                    .getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png",
                            "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));
        }

        // Bean changes arrive in propertyChange below.
        bean.addPropertyChangeListener(this);
    }

    private static Children createChildren(final LookupModifiable lm, final RefreshNodeService rns,
            final SlotNodeData bean) {
        return new SlotItemChildren(lm, rns, bean.getLevel1());
    }

    @Override
    public void destroy() throws IOException {
        // Children are destroyed first so each item removes its own model and bean listeners.
        if (getChildren().getNodesCount() > 0) {
            for (Node node : getChildren().getNodes()) {
                node.destroy();
            }
        }

        // The model is looked up again through lm, and removal is skipped when it is missing.
        if (propertyNames != null && !propertyNames.isEmpty()) {
            final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);

            if (model != null) {
                for (String propertyName : propertyNames) {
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
        final List<Property> properties = computeProperties(bean, info);
        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Property[properties.size()]));
        sets.put(pset);
    }

    /**
     * Only "selected" is writable, and only while the bean is selectable and enabled. Other
     * values, serial included, are shown as greyed HTML snapshots.
     */
    private List<Property> computeProperties(final SlotNodeData bean, final BeanInfo info) {
        final List<Property> properties = new ArrayList<>();

        for (final PropertyDescriptor p : info.getPropertyDescriptors()) {
            if (p.getPropertyType() == null) {
                continue;
            }

            if ("selected".equals(p.getName())) {
                final PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(),
                        p.getReadMethod(), p.getWriteMethod()) {

                    @Override
                    public boolean canWrite() {
                        return bean.isSelectable() && bean.isEnabled();
                    }
                };
                properties.add(refProp);
            } else {
                final PropertySupport.Reflection refProp = new PropertySupport.Reflection<>(bean, p.getPropertyType(),
                        p.getReadMethod(), null);

                try {
                    Object value = refProp.getValue();

                    if (("currentDate".equals(p.getName())
                            || "updateDate".equals(p.getName()))
                            && (value instanceof Date)) {

                        // Only currentDate and updateDate values of type Date go through format.
                        value = format(Date.class.cast(value));
                    }

                    refProp.setValue("htmlDisplayValue", "<font color='!Table.disabledText'>" + (value != null ? value : ""));
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // The property is still added after a failed read, without its display value.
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
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }

}
