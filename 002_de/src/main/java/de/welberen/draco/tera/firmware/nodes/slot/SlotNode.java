/*
 * Builds the tree node for one slot of the switch firmware view around its SlotNodeData bean. The
 * constructor picks an icon and a set of progress event names from the slot's type and name. It
 * then subscribes to those names on the TeraSwitchDataModel so that progress events update the
 * bean, and also listens to the bean itself so that any bean change rebuilds the property sheet.
 * createChildren decides before construction whether the slot is a leaf or gets SlotItemChildren,
 * and destroy removes the children and both subscriptions. In the sheet only "selected" can be
 * written; every other property is read-only and shown greyed, with dates formatted and status
 * transformed.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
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

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class SlotNode extends BaseNode<SlotNodeData> implements PropertyChangeListener {

    private static final System.Logger LOG = System.getLogger(SlotNode.class.getName());
    /**
     * The lambda registered with the model, kept so destroy can remove that same instance.
     */
    private PropertyChangeListener listener;
    /**
     * Progress event names subscribed on the model; null when the slot matched none of the
     * progress branches.
     */
    private Collection<String> propertyNames;
    private final LookupModifiable lm;

    public SlotNode(LookupModifiable lm, final RefreshNodeService rns, SlotNodeData bean, final MatrixNodeData mnd) throws IntrospectionException {
        super(bean, createChildren(lm, rns, bean, mnd), Lookups.singleton(bean));
        this.lm = lm;
        // Only the SNMP branches use updType; the CPU and IO8 branches test the bean's type
        // string.
        UpdType updType = UpdType.valueOf(bean.getLevel1(), bean.getLevel2(), bean.getLevel3(), bean.getName());

        // English locale so upper-casing does not follow the default locale's case rules; a null
        // display name becomes an empty string.
        setDisplayName(bean.getDisplayName() != null ? bean.getDisplayName().toUpperCase(Locale.ENGLISH) : "");
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        // CPU slots whose name starts with "MATL" get the cpu2 icon, all other CPU slots the cpu
        // icon.
        if (UpdType.MATXCPU.getName().equals(bean.getType())) {
            if (bean.getName().startsWith("MATL")) {
                setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cpu2.png", "de/welberen/draco/common/ui/resources/darkui/16x16/cpu2.png"));
            } else {
                setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cpu.png", "de/welberen/draco/common/ui/resources/darkui/16x16/cpu.png"));
            }
            // The base progress name plus one suffixed with level4; for example, level4 2 adds
            // PROPERTY_CPU_PROGRESS followed by "_2".
            propertyNames = Arrays.asList(new String[]{
                ReadWriteableFirmwareData.PROPERTY_CPU_PROGRESS,
                String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_CPU_PROGRESS, bean.getLevel4())
            });
        } else if (bean.getType() != null && bean.getType().startsWith("IO8")) {
            //replace default icon
            if (bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.CAT.name())) {
                // The first matching test wins: the MATL prefix and the board-type text in the
                // name choose the icon, and IPG is recognised only with MATL, GRD only without it;
                // anything else falls back to the sfp icon.
                setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cat2.png", "de/welberen/draco/common/ui/resources/darkui/16x16/cat2.png"));
            } else if (!bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.CAT.name())) {
                setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cat.png", "de/welberen/draco/common/ui/resources/darkui/16x16/cat.png"));
            } else if (!bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.GRD.name())) {
                setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/grid.png", "de/welberen/draco/common/ui/resources/darkui/16x16/grid.png"));
            } else if (bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.SFP.name())) {
                setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/sfp2.png", "de/welberen/draco/common/ui/resources/darkui/16x16/sfp2.png"));
            } else if (bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.IPG.name())) {
                setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/grid.png", "de/welberen/draco/common/ui/resources/darkui/16x16/grid.png"));
            } else {
                setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/sfp.png", "de/welberen/draco/common/ui/resources/darkui/16x16/sfp.png"));
            }
            if (bean.getName().startsWith("MATL")) {
                // Three names: the base name, the base name with "_level4", and the base name with
                // "_level1_level4"; for example, level1 3 and level4 1 give "_1" and "_3_1".
                propertyNames = Arrays.asList(new String[]{
                    ReadWriteableFirmwareData.PROPERTY_LIO8_PROGRESS,
                    String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_LIO8_PROGRESS, bean.getLevel4()),
                    String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_LIO8_PROGRESS, bean.getLevel1(), bean.getLevel4())
                });
            } else {
                propertyNames = Arrays.asList(new String[]{
                    ReadWriteableFirmwareData.PROPERTY_IO8_PROGRESS,
                    String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_IO8_PROGRESS, bean.getLevel4()),
                    String.format("%s_%d_%d", ReadWriteableFirmwareData.PROPERTY_IO8_PROGRESS, bean.getLevel1(), bean.getLevel4())
                });
            }
        } else if (UpdType.SNMPAPP.equals(updType)) {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cpu.png", "de/welberen/draco/common/ui/resources/darkui/16x16/cpu.png"));
            propertyNames = Arrays.asList(new String[]{
                ReadWriteableFirmwareData.PROPERTY_SNMP_APP_PROGRESS,
                String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_APP_PROGRESS, bean.getLevel4())
            });
        } else if (UpdType.SNMPPIC.equals(updType)) {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cpu.png", "de/welberen/draco/common/ui/resources/darkui/16x16/cpu.png"));
            propertyNames = Arrays.asList(new String[]{
                ReadWriteableFirmwareData.PROPERTY_SNMP_PIC_PROGRESS,
                String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC_PROGRESS, bean.getLevel4())
            });
        } else if (UpdType.SNMPPIC2.equals(updType)) {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cpu.png", "de/welberen/draco/common/ui/resources/darkui/16x16/cpu.png"));
            propertyNames = Arrays.asList(new String[]{
                ReadWriteableFirmwareData.PROPERTY_SNMP_PIC2_PROGRESS,
                String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC2_PROGRESS, bean.getLevel4())
            });
        } else if (UpdType.SNMPPIC3.equals(updType)) {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/cpu.png", "de/welberen/draco/common/ui/resources/darkui/16x16/cpu.png"));
            propertyNames = Arrays.asList(new String[]{
                ReadWriteableFirmwareData.PROPERTY_SNMP_PIC3_PROGRESS,
                String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC3_PROGRESS, bean.getLevel4())
            });
        } else {
            // Other slot types get a transparent icon and no progress subscription.
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png", "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));
        }

        if (propertyNames != null && !propertyNames.isEmpty()) {
            model.addPropertyChangeListener(propertyNames, listener = evt -> {
                // The new value's text is parsed as a double and truncated, so "42.7" sets
                // progress 42; a non-numeric text throws NumberFormatException.
                getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
            });
        }
        // Registered without a property name, so every bean change reaches propertyChange and
        // rebuilds the sheet.
        bean.addPropertyChangeListener(this);
    }

    /**
     * Static because it runs inside the super constructor call, before any instance field is set.
     */
    private static Children createChildren(final LookupModifiable lm, final RefreshNodeService rns, final SlotNodeData bean,
        final MatrixNodeData mnd) {
        boolean hasDviHid = false;
        boolean hasPxp = false;
        // Only CPU slots are looked up as a TeraVersion; an unknown name logs the exception and
        // leaves both flags false, which makes the CPU slot a leaf.
        if (bean.getLevel1() == 0) {
            try {
                TeraConstants.TeraVersion versionName = TeraConstants.TeraVersion.valueOf(bean.getName().toUpperCase(Locale.ENGLISH));
                hasDviHid = versionName.hasDviHid();
                hasPxp = versionName.hasPxp();
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        // A leaf when the name contains UNI and ModuleData.isLinux rejects it, or when a CPU slot
        // has neither DVI/HID nor PXP; otherwise children are built from level1 and level2.
        return (bean.getName().contains(Utils.IoBoardTypes.UNI.name()) && !ModuleData.isLinux(bean.getName())) || (bean.getLevel1() == 0 && (!hasDviHid && !hasPxp)) ? Children.LEAF : new SlotItemChildren(lm, rns, bean.getLevel1(), bean.getLevel2(), mnd);
    }

    @Override
    public void destroy() throws IOException {
        // Children are destroyed before this node removes its own listeners.
        if (getChildren().getNodesCount() > 0) {
            for (Node node : getChildren().getNodes()) {
                node.destroy();
            }
        }
        if (propertyNames != null && !propertyNames.isEmpty()) {
            // The model is looked up again here; if it is gone, the model listener is not removed,
            // but the reference is still cleared.
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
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
        List<Property> properties = computeProperties(bean, info);
        // Sheet.put replaces an existing set with the same name, so rebuilding the sheet does not
        // add duplicate sets.
        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Property[]::new));
        sets.put(pset);
    }

    private List<Property> computeProperties(final SlotNodeData bean, final BeanInfo info) {
        List<Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            // Descriptors with no plain property type are skipped.
            if (p.getPropertyType() != null) {
                if ("selected".equals(p.getName())) {
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(
                        bean,
                        p.getPropertyType(),
                        p.getReadMethod(),
                        p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            // Writable only while the bean is both selectable and enabled, so
                            // setAllEnabled(false) locks every checkbox.
                            return bean.isSelectable() && bean.isEnabled();
                        }
                    };
                    properties.add(refProp);
                } else {
                    // A null write method makes this property read-only.
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(
                        bean,
                        p.getPropertyType(),
                        p.getReadMethod(),
                        null);

                    try {
                        // The value is read once, when the sheet is built; propertyChange rebuilds
                        // the sheet to refresh it.
                        Object value = refProp.getValue();
                        if ("currentDate".equals(p.getName()) || "updateDate".equals(p.getName())) {
                            if (value instanceof Date) {
                                // Only Date values are formatted; dates of other types keep their
                                // own text.
                                value = format(Date.class.cast(value));
                            }
                        } else if ("status".equals(p.getName()) && value instanceof Integer) {
                            value = ModuleData.TRANSFORMER_STATUS.transform(value);
                        }
                        // The "!" prefix names a UI colour key, so the value is drawn in the
                        // disabled table text colour; null shows as empty text.
                        refProp.setValue("htmlDisplayValue", "<font color='!Table.disabledText'>" + (value != null ? value : ""));

                    } catch (IllegalAccessException |
                        IllegalArgumentException |
                        InvocationTargetException ex) {
                        // A failed read logs a warning, and the property is still added without an
                        // HTML display value.
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    properties.add(refProp);
                }
            }
        }
        return properties;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        BeanInfo beanInfo;
        try {
            // Bean info is fetched again and the whole sheet is rebuilt on every bean change.
            beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        // Uses the changed property's old and new values as strings, with null shown as "null".
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }

}
