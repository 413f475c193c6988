/*
 * Presents one firmware update slot as a leaf node in a NetBeans node tree and keeps its update
 * progress current. The constructor derives an update type from the bean's level numbers and name,
 * builds the matching list of progress property names on the switch data model, and registers one
 * shared listener that copies each reported progress into the bean. The node also listens to its
 * own bean and, on each change, rebuilds its property sheet so the read-only values shown are
 * refreshed. destroy undoes both registrations using the stored listener and name list, looking
 * the model up again through the same lookup the constructor used.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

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

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

/**
 * Implements PropertyChangeListener so the node can register itself on its own bean; the model
 * progress listener is a separate lambda.
 */
public class SlotItemNode extends BaseNode<SlotItemNodeData> implements PropertyChangeListener {

    private static final System.Logger LOG = System.getLogger(SlotItemNode.class.getName());

    /**
     * The single lambda registered on the model under every name in propertyNames; kept so destroy
     * can remove exactly that instance, and set to null afterwards.
     */
    private PropertyChangeListener listener;
    /**
     * Source of the TeraSwitchDataModel, queried both at construction and again in destroy.
     */
    private final LookupModifiable lm;
    /**
     * Progress property names watched on the model; stays null when the bean is null, the model is
     * missing or no update type below matches, and destroy then skips model cleanup.
     */
    private Collection<String> propertyNames;

    public SlotItemNode(LookupModifiable lm, SlotItemNodeData bean) throws IntrospectionException {
        // The node has no children and its lookup exposes only the bean.
        super(bean, Children.LEAF, Lookups.singleton(bean));
        this.lm = lm;
        if (bean != null) {
            // The update type picks which progress property family is watched below; level4, and
            // for some types level1 or level2, are then appended to address this particular slot.
            UpdType updType = UpdType.valueOf(bean.getLevel1(), bean.getLevel2(), bean.getLevel3(), bean.getName());
            setDisplayName(bean.getDisplayName());
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png",
                    "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));
            // Without a model no progress names are built or listened to, and only an error is
            // logged.
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                if (UpdType.MATXDVI.equals(updType)) {
                    // Watches the base name plus a per-slot variant suffixed with level4, e.g.
                    // level4 = 3 gives the base followed by "_3".
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_DVI_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_CPU_DVI_PROGRESS, bean.getLevel4()));
                } else if (UpdType.MATXHID.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_HID_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_CPU_HID_PROGRESS, bean.getLevel4()));
                } else if (UpdType.MATLPXP.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_PXP_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_CPU_PXP_PROGRESS, bean.getLevel4()));
                } else if (UpdType.PWRC048.equals(updType)
                        || UpdType.PWRC064.equals(updType)
                        || UpdType.PWRC080.equals(updType)
                        || UpdType.PWRD576.equals(updType)
                        || UpdType.PWRE048.equals(updType)
                        || UpdType.PWRE080.equals(updType)
                        || UpdType.PWRE160.equals(updType)
                        || UpdType.PWRE288.equals(updType)
                        || UpdType.PWRE576.equals(updType)
                        || UpdType.PWRF040.equals(updType)
                        || UpdType.PWRF080.equals(updType)
                        || UpdType.PWRF160.equals(updType)) {
                    // Every power supply variant above shares one literal base name, so all of
                    // them watch the same two-name shape.
                    propertyNames = Arrays.asList("ReadWriteableFirmwareData.FirmwareData.PwrProgress", String.format("%s_%d", "ReadWriteableFirmwareData.FirmwareData.PwrProgress", bean.getLevel4()));
                } else if (UpdType.FANC048.equals(updType)
                        || UpdType.FANC064.equals(updType)
                        || UpdType.FANC080.equals(updType)
                        || UpdType.FANE048.equals(updType)
                        || UpdType.FANE080.equals(updType)
                        || UpdType.FANE160.equals(updType)
                        || UpdType.FANE288.equals(updType)
                        || UpdType.FANE576.equals(updType)
                        || UpdType.FANF040.equals(updType)
                        || UpdType.FANF080.equals(updType)
                        || UpdType.FANF160.equals(updType)
                        || UpdType.FAN6BPD.equals(updType)
                        || UpdType.FAN21BP.equals(updType)) {
                    // Fan names add a third variant keyed by level2 rather than level1: with
                    // level2 = 3 and level4 = 1 the list is the base, base_1 and base_3_1.
                    propertyNames = Arrays.asList("ReadWriteableFirmwareData.FirmwareData.FanProgress", String.format("%s_%d", "ReadWriteableFirmwareData.FirmwareData.FanProgress", bean.getLevel4()), String.format("%s_%d_%d", "ReadWriteableFirmwareData.FirmwareData.FanProgress", bean.getLevel2(), bean.getLevel4()));
                } else if (UpdType.MATXOSD.equals(updType)) {
                    // IO8 types watch three names: the base, base_level4 and base_level1_level4,
                    // e.g. level1 = 2 and level4 = 5 add "_5" and "_2_5".
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_OSD_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_OSD_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_OSD_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATXVOSD.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_VOSD_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_VOSD_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_VOSD_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATXOSL.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_OSL_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_OSL_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_OSL_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATXVOSL.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_VOSL_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_VOSL_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_VOSL_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLOSD.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LOSD_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LOSD_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LOSD_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLVOSD.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LVOSD_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LVOSD_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LVOSD_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATXLNK.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LNK_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LNK_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LNK_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLVOSC.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LVOSC_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LVOSC_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LVOSC_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLBDG.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LBDG_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LBDG_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LBDG_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLLNK.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LLNK_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LLNK_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LLNK_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLLNC.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LLNC_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LLNC_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LLNC_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLETH.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LETH_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LETH_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LETH_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLETC.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LETC_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LETC_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LETC_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLUNI.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LUNI_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LUNI_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LUNI_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                } else if (UpdType.MATLOSCPU.equals(updType)) {
                    propertyNames = Arrays.asList();
                    if (bean.getLevel1() == 0) {
                        // With level1 = 0 the level4-only name is left out, so only the base and
                        // base_0_level4 are watched.
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_LOS_PROGRESS, String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_CPU_LOS_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                    } else {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_CPU_LOS_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_CPU_LOS_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_CPU_LOS_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                    }
                } else if (UpdType.MATLOSIO.equals(updType)) {
                    propertyNames = Arrays.asList();
                    if (bean.getLevel1() == 0) {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LOS_PROGRESS, String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LOS_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                    } else {
                        propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_IO8_LOS_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LOS_PROGRESS, bean.getLevel4()), String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_LOS_PROGRESS, bean.getLevel1(), bean.getLevel4()));
                    }
                } else if (UpdType.WEBCTL.equals(updType)) {
                    // Web control and SNMP types use the two-name form with level4 only.
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_WEBCTL_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_WEBCTL_PROGRESS, bean.getLevel4()));
                } else if (UpdType.SNMPPXP.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_SNMP_PXP_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PXP_PROGRESS, bean.getLevel4()));
                } else if (UpdType.SNMPSYS.equals(updType)) {
                    propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_SNMP_SYS_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_SYS_PROGRESS, bean.getLevel4()));
                }
                // Registers only when a type matched; an unmatched type leaves propertyNames null
                // and the node never tracks progress.
                if (propertyNames != null && !propertyNames.isEmpty()) {
                    // One lambda serves all names; the assignment to the field happens here so
                    // destroy can later remove the same instance.
                    model.addPropertyChangeListener(propertyNames, listener = (final PropertyChangeEvent evt) -> {
                        // The new value is parsed through its string form and truncated, so 42.7
                        // or "42.7" both set progress 42.
                        getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                    });
                }
            } else {
                LOG.log(System.Logger.Level.ERROR, "Model is null");
            }
            // Registered whether or not the model was found, so sheet refreshes still happen
            // without progress tracking.
            bean.addPropertyChangeListener(this);
        } else {
            // A null bean gets the unknown-type display name and no listeners at all.
            setDisplayName(UpdType.UNKNOWN.getDisplayName());
        }
    }

    @Override
    public void destroy() throws IOException {
        // propertyNames is only non-null when a name list was built, so nodes that never
        // registered on the model skip this cleanup.
        if (propertyNames != null) {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                for (String propertyName : propertyNames) {
                    // Removes the shared listener from each name it was added under.
                    model.removePropertyChangeListener(propertyName, listener);
                }
            }
            listener = null;
        }
        // Runs for every node, after the model listeners are gone and before the base teardown.
        getBean().removePropertyChangeListener(this);
        super.destroy();
    }

    @Override
    public boolean canRename() {
        // Slot nodes keep the display name taken from the bean; renaming is disabled.
        return false;
    }

    @Override
    protected void createProperties(final SlotItemNodeData bean, final BeanInfo info) {
        // Builds the full property list first so the sheet is touched in one put below.
        List<Node.Property> properties = computeProperties(bean, info);
        Sheet sets = getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        // Sheet.put replaces an existing set with the same name, so the repeated calls from
        // propertyChange swap in the fresh properties set instead of adding another.
        pset.put(properties.toArray(Node.Property[]::new));
        sets.put(pset);
    }

    private List<Node.Property> computeProperties(final SlotItemNodeData bean, final BeanInfo info) {
        List<Node.Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            // Descriptors with no plain type, such as indexed-only properties, are skipped.
            if (p.getPropertyType() != null) {
                if ("selected".equals(p.getName())) {
                    // Only selected is writable, and only while the bean is both selectable and
                    // enabled; canWrite is evaluated at each check, so it follows later state
                    // changes.
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return bean.isSelectable() && bean.isEnabled();
                        }
                    };
                    properties.add(refProp);
                } else {
                    // All other properties get no write method and so are read-only.
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                    try {
                        // The value is read once here, so the display string is a snapshot;
                        // propertyChange rebuilds the sheet to refresh it.
                        Object value = refProp.getValue();
                        if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName()))
                                && value instanceof Date) {
                            // currentDate and updateDate are turned into text by the inherited
                            // format helper before display; other Date properties are shown as
                            // they are.
                            value = format(Date.class.cast(value));
                        }
                        // The display value is HTML in the table's disabled text colour; a null
                        // value shows as empty text.
                        refProp.setValue("htmlDisplayValue", "<font color='!Table.disabledText'>" + (value != null ? value : ""));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        // A failed read is logged and the property is still added, just without a
                        // display value.
                        LOG.log(System.Logger.Level.WARNING, "", ex);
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
            // Bean info is fetched again for the bean's runtime class and the whole sheet rebuilt
            // on any bean change, whichever property fired.
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            // If introspection fails the old sheet stays in place, but the display name change
            // below is still fired.
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        // The event's old and new values, not its property name, are passed as strings; a null
        // value becomes the text "null".
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }

}
