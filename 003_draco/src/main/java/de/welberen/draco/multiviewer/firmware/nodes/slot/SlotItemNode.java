/*
 * A leaf tree node for one firmware update item inside a slot, backed by a SlotItemNodeData bean.
 * The constructor maps the bean's three levels to an UpdType, which gives the display name and the
 * model progress properties to follow. One listener on MultiviewerSwitchDataModel copies each
 * progress value into the bean. The node also listens to its own bean: every bean change rebuilds
 * the property sheet and fires a display name change. A change of "selected" on either pxp type is
 * also re-fired through the firmware analyzer's shared PropertyChangeSupport. destroy() removes
 * both listeners again.
 */
package de.welberen.draco.multiviewer.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.UpdType;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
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
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class SlotItemNode extends BaseNode<SlotItemNodeData> implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(SlotItemNode.class.getName());
    public static final String PROPERTY_BASE = "SlotItemNode.";
    /**
     * Event name fired on the analyzer's shared support when a DPSWPXP or DPSWPXP2 item's
     * "selected" flag changes.
     */
    public static final String PROPERTY_PXP_ENABLED = PROPERTY_BASE + "PxpEnabled";

    private final LookupModifiable lm;
    /**
     * Shared support taken from the firmware analyzer. It stays null when the lookup holds no
     * model, and propertyChange then skips the pxp re-fire.
     */
    private PropertyChangeSupport pcs;
    /**
     * The single model listener registered under every entry of propertyNames, kept so destroy can
     * remove it under each name.
     */
    private PropertyChangeListener listener;
    /**
     * Progress property names followed by listener. Stays null when the bean is null, the model is
     * missing, or the type matches no branch below.
     */
    private Collection<String> propertyNames;

    public SlotItemNode(LookupModifiable lm, SlotItemNodeData bean) throws IntrospectionException {
        super(bean, Children.LEAF, Lookups.singleton(bean));
        this.lm = lm;

        final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
        if (model != null) {
            // The firmware data is cast to ReadWriteableFirmwareData to reach its analyzer's
            // PropertyChangeSupport. propertyChange later fires PROPERTY_PXP_ENABLED on it.
            pcs = ((ReadWriteableFirmwareData) model.getFirmwareData()).getFirmwareAnalyzer().getPcs();
        }

        if (bean != null) {
            // Yields null when the level triple matches no known type; the bean's own name is then
            // shown and a warning logged.
            final UpdType updType = UpdType.valueOf(bean.getLevel1(), bean.getLevel2(), bean.getLevel3());
            if (updType != null) {
                setDisplayName(updType.getName());
            } else {
                setDisplayName(bean.getName());
                LOG.log(Level.WARNING, "UpdType not supported: {0}", bean.getName());
            }

            // Transparent icon, given as a pair of paths for the default and the dark UI theme.
            setIconBaseWithExtension(ImageIconLoader
                    .getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png",
                            "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));

            if (model != null) {
                // Each supported type is mapped to the progress properties it follows. DPSWPXP and
                // DPSWPXP2 both follow the CPU PXP progress.
                if (UpdType.DPSWPXP.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_PXP_PROGRESS);
                } else if (UpdType.DPSWPXP2.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_PXP_PROGRESS);
                } else if (UpdType.DPSWOS.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_LOS_PROGRESS);
                } else if (UpdType.DP2HDMI1.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI1_PROGRESS);
                } else if (UpdType.DP2HDMI2.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI2_PROGRESS);
                } else if (UpdType.DP2HDMI3.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI3_PROGRESS);
                } else if (UpdType.DP2HDMI4.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI4_PROGRESS);
                } else if (UpdType.DP2HDMI5.equals(updType)) {
                    // DP2HDMI5 to DP2HDMI8 depend on the config version. Above V0105 each also
                    // follows the progress of its partner four lower (5 with 1, 6 with 2, 7 with
                    // 3, 8 with 4), so an event on either name moves this item's bar. At V0105 or
                    // below, only its own property is followed.
                    if (model.getConfigMetaData().getVersion() > Version.V0105) {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI5_PROGRESS,
                                ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI1_PROGRESS);
                    } else {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI5_PROGRESS);
                    }
                } else if (UpdType.DP2HDMI6.equals(updType)) {
                    if (model.getConfigMetaData().getVersion() > Version.V0105) {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI6_PROGRESS,
                                ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI2_PROGRESS);
                    } else {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI6_PROGRESS);
                    }
                } else if (UpdType.DP2HDMI7.equals(updType)) {
                    if (model.getConfigMetaData().getVersion() > Version.V0105) {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI7_PROGRESS,
                                ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI3_PROGRESS);
                    } else {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI7_PROGRESS);
                    }
                } else if (UpdType.DP2HDMI8.equals(updType)) {
                    if (model.getConfigMetaData().getVersion() > Version.V0105) {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI8_PROGRESS,
                                ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI4_PROGRESS);
                    } else {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DP2HDMI8_PROGRESS);
                    }
                } else if (UpdType.HDMI2DP1.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2DP1_PROGRESS);
                } else if (UpdType.HDMI2DP2.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2DP2_PROGRESS);
                } else if (UpdType.HDMI2DP3.equals(updType)) {
                    // HDMI2DP3 and HDMI2DP4 always also follow HDMI2DP1 and HDMI2DP2 progress,
                    // with no version check. HDMI2VO3 and HDMI2VO4 below do the same with VO1 and
                    // VO2.
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2DP3_PROGRESS,
                            ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2DP1_PROGRESS);
                } else if (UpdType.HDMI2DP4.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2DP4_PROGRESS,
                            ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2DP2_PROGRESS);
                } else if (UpdType.HDMI2VO1.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2VO1_PROGRESS);
                } else if (UpdType.HDMI2VO2.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2VO2_PROGRESS);
                } else if (UpdType.HDMI2VO3.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2VO3_PROGRESS,
                            ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2VO1_PROGRESS);
                } else if (UpdType.HDMI2VO4.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2VO4_PROGRESS,
                            ReadWriteableFirmwareData.PROPERTY_CPU_HDMI2VO2_PROGRESS);
                } else if (UpdType.HIDCON.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_HUSWITCH_HIDCON_PROGRESS);
                } else if (UpdType.HUSWMSD.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_HUSWITCH_HUSWMSD_PROGRESS);
                } else if (UpdType.HIDCPU1.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_HUSWITCH_HIDCPU1_PROGRESS);
                } else if (UpdType.HIDCPU2.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_HUSWITCH_HIDCPU2_PROGRESS);
                } else if (UpdType.HIDCPU3.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_HUSWITCH_HIDCPU3_PROGRESS);
                } else if (UpdType.HIDCPU4.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_HUSWITCH_HIDCPU4_PROGRESS);
                } else if (UpdType.MODGPIO.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_HUSWITCH_MODGPIO_PROGRESS);
                } else if (UpdType.WEBAPP.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_WEBAPP_PROGRESS);
                }

                // A type with no branch leaves propertyNames null, so nothing is registered and
                // destroy skips the model removal.
                if (propertyNames != null && !propertyNames.isEmpty()) {
                    model.addPropertyChangeListener(propertyNames, listener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // The new value goes through its string form, is parsed as a double
                            // and truncated to int, so 42.7 becomes progress 42.
                            getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                        }
                    });
                }
            } else {
                // Without a model no progress is tracked, but the bean listener below is still
                // added.
                LOG.severe("Model is null");
            }

            // Bean changes come back through propertyChange, which rebuilds the sheet.
            bean.addPropertyChangeListener(this);
        } else {
            // With a null bean, no listener is registered and propertyNames stays null.
            setDisplayName(UpdType.UNKNOWN.getName());
        }
    }

    @Override
    public void destroy() throws IOException {
        if (propertyNames != null) {
            final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);

            if (model != null) {
                for (String propertyName : propertyNames) {
                    model.removePropertyChangeListener(propertyName, listener);
                }
            }

            // The listener is dropped so the node no longer holds the anonymous instance.
            listener = null;
        }

        getBean().removePropertyChangeListener(this);
        super.destroy();
    }

    @Override
    public boolean canRename() {
        // The display name comes from the UpdType or the bean name, so renaming is not offered.
        return false;
    }

    @Override
    protected void createProperties(final SlotItemNodeData bean, final BeanInfo info) {
        final List<Property> properties = computeProperties(bean, info);
        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Property[properties.size()]));
        sets.put(pset);
    }

    /**
     * Builds one Property per bean descriptor. Only "selected" gets a write method. Every other
     * property is read-only, and its current value is copied into an htmlDisplayValue string.
     */
    private List<Property> computeProperties(final SlotItemNodeData bean, final BeanInfo info) {
        final List<Property> properties = new ArrayList<>();

        for (final PropertyDescriptor p : info.getPropertyDescriptors()) {
            // Descriptors without a property type, such as indexed-only ones, cannot back a
            // Reflection property and are skipped.
            if (p.getPropertyType() == null) {
                continue;
            }

            if ("selected".equals(p.getName())) {
                final PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(),
                        p.getReadMethod(), p.getWriteMethod()) {

                    @Override
                    public boolean canWrite() {
                        // Evaluated on each query, so write access follows the bean's current
                        // selectable and enabled flags.
                        return bean.isSelectable() && bean.isEnabled();
                    }
                };
                properties.add(refProp);
            } else {
                // A null write method makes the property read-only.
                final PropertySupport.Reflection refProp = new PropertySupport.Reflection<>(bean, p.getPropertyType(),
                        p.getReadMethod(), null);

                try {
                    // The value is read once here. The HTML text shows this snapshot until the
                    // next bean change rebuilds the sheet.
                    Object value = refProp.getValue();

                    if (("currentDate".equals(p.getName())
                            || "updateDate".equals(p.getName()))
                            && (value instanceof Date)) {

                        // Only these two names have a Date value passed through format. Other Date
                        // values are shown via their string form.
                        value = format(Date.class.cast(value));
                    }

                    // A null value shows as empty text. The font tag draws every read-only value
                    // in the UI colour named Table.disabledText.
                    refProp.setValue("htmlDisplayValue", "<font color='!Table.disabledText'>" + (value != null ? value : ""));
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // A failed read is logged, and the property is still added, just without the
                    // HTML display value.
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

            // The type is derived again from the bean levels on each event rather than kept from
            // the constructor.
            final UpdType updType = UpdType.valueOf(getBean().getLevel1(), getBean().getLevel2(), getBean().getLevel3());

            // The re-fire happens only for the two pxp types, only for "selected" with a Boolean
            // new value, and only when shared support exists.
            if ((UpdType.DPSWPXP.equals(updType) || UpdType.DPSWPXP2.equals(updType))
                    && evt.getPropertyName().equals("selected")
                    && evt.getNewValue() instanceof Boolean
                    && pcs != null) {
                pcs.firePropertyChange(PROPERTY_PXP_ENABLED, evt.getOldValue(), evt.getNewValue());
            }
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        // Old and new values of whatever property changed are passed as strings, a null giving
        // "null". For example, selected false to true fires "false", "true", which makes views
        // repaint the node.
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }

}
