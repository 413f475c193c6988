/*
 * Shows one IO board entry as a leaf node in a firmware upload tree, backed by a SlotItemNodeData
 * bean. When the switch model offers read-writeable firmware data, the constructor resolves an
 * upload property name for the entry's UpdType and listens on three variants of it, turning their
 * values into the bean's progress. A node listener passes the bean's selectable and selected flags
 * up to an UploadIOBoardNode parent. The node also listens to its own bean and rebuilds the
 * property sheet on every bean change. destroy removes the model and bean listeners that the
 * constructor added.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeAdapter;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class IOBoardItemNode extends BaseNode<SlotItemNodeData> implements PropertyChangeListener {

    private static final System.Logger LOG = System.getLogger(SlotItemNode.class.getName());

    /**
     * Progress listener kept so destroy can remove the same instance from the model; it stays null
     * when no property name was resolved.
     */
    private PropertyChangeListener listener;

    /**
     * Base upload property name from the firmware data; the other two names extend it with the
     * entry's levels and name, the broadcast one with 0xFF as level 1.
     */
    private String propertyName;
    private String newPropertyName;
    private String broadcastPropertyName;

    /**
     * Last parent seen by the node listener, so a repeated parentNode event for an unchanged
     * parent does nothing.
     */
    private Node parentNode = null;

    private LookupModifiable lm;

    public IOBoardItemNode(LookupModifiable lm, SlotItemNodeData bean) throws IntrospectionException {
        super(bean, Children.LEAF, Lookups.singleton(bean));
        this.lm = lm;

        setDisplayName(bean.getName());
        setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png", "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));
        
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            boolean isSNMP = model.getConfigMetaData().isSnmpVersion();
            // On SNMP configurations level 1 is forced to 1 for the type lookup, while the
            // property names below still use the bean's own level 1.
            UpdType updType = UpdType.valueOf(isSNMP ? 1 : bean.getLevel1(), bean.getLevel2(), bean.getLevel3(), bean.getName());
            if (model.getFirmwareData() instanceof ReadWriteableFirmwareData) {
                ReadWriteableFirmwareData rwfData = (ReadWriteableFirmwareData) model.getFirmwareData();
                propertyName = rwfData.getPropertyNameForType(updType);
                if (propertyName != null) {
                    // For base name P, levels 3, 0, 0 and name N this yields "P3_0_0_N";
                    // MessageFormat formats numbers with locale grouping, so a level of 1000 would
                    // appear as "1,000".
                    newPropertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}", propertyName, bean.getLevel1(), bean.getLevel2(), bean.getLevel3(), bean.getName());
                    // level 1 value 0xFF addresses all modules at once
                    broadcastPropertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}", propertyName, 0xFF, bean.getLevel2(), bean.getLevel3(), bean.getName());
                    // The same listener receives events for all three names, so per-module and
                    // broadcast progress both reach this entry.
                    model.addPropertyChangeListener(Arrays.asList(propertyName, newPropertyName, broadcastPropertyName), 
                            listener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // The new value is parsed as text into a double and truncated, so
                            // "42.7" sets progress 42.
                            getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                        }
                    });
                } else {
                    assert propertyName != null;
                }
            }
        }

        // Reacts only to parentNode changes; the parent is read again from the node, not from the
        // event.
        addNodeListener(new NodeAdapter() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("parentNode".equals(evt.getPropertyName())) {
                    Node oldValue = parentNode;
                    parentNode = getParentNode();
                    // Only a first or different parent is updated, so moving the node under a new
                    // UploadIOBoardNode marks that parent too.
                    if (oldValue == null || !oldValue.equals(parentNode)) {
                        if (parentNode instanceof UploadIOBoardNode
                                && bean.isSelectable()) {
                            ((UploadIOBoardNode) parentNode).setSelectable(true);
                        }
                        if (parentNode instanceof UploadIOBoardNode
                                && bean.isSelected()) {
                            ((UploadIOBoardNode) parentNode).setSelected(true);
                        }
                    }
                }
            }
        });
        // Bean changes go to this class's propertyChange, which rebuilds the sheet.
        bean.addPropertyChangeListener(this);
    }

    @Override
    public void destroy() throws IOException {
        // The model listener was only added when a property name was found, so removal is skipped
        // otherwise.
        if (propertyName != null) {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList(propertyName, newPropertyName, broadcastPropertyName), listener);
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
    protected void createProperties(final SlotItemNodeData bean, final BeanInfo info) {
        // A Sheet holds one set per name, so putting a new properties set replaces the one built
        // before.
        final List<Property> properties = computeProperties(bean, info);
        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Property[]::new));
        sets.put(pset);
    }

    private List<Property> computeProperties(final SlotItemNodeData bean, final BeanInfo info) {
        final List<Property> properties = new ArrayList<>();
        for (final PropertyDescriptor p : info.getPropertyDescriptors()) {
            if (p.getPropertyType() != null) {
                if ("selected".equals(p.getName())) {
                    // Only "selected" stays writable, and only while the bean is selectable;
                    // canWrite is checked on each query, so the rule follows later changes.
                    final PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean,
                                                              p.getPropertyType(),
                                                              p.getReadMethod(),
                                                              p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return bean.isSelectable();
                        }
                    };
                    properties.add(refProp);
                } else {
                    // Every other property is read-only. Its value is read once here and shown as
                    // HTML in the disabled text colour, so it stays fixed until the sheet is
                    // rebuilt.
                    final PropertySupport.Reflection refProp = new PropertySupport.Reflection<>(bean,
                                                                p.getPropertyType(),
                                                                p.getReadMethod(),
                                                                null);
                    try {
                        Object value = refProp.getValue();
                        // The two date properties are passed through format before display; other
                        // values appear as their string form.
                        if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName())) && value instanceof Date) {
                            value = format(Date.class.cast(value));
                        }
                        // A null value shows as an empty string after the font tag.
                        refProp.setValue("htmlDisplayValue", "<font color='!Table.disabledText'>" + (value != null ? value : ""));
                    } catch (IllegalAccessException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    } catch (IllegalArgumentException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    } catch (InvocationTargetException ex) {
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
        // Only changes of "selected" are passed to an UploadIOBoardNode parent; any other parent
        // type is ignored.
        if ("selected".equals(evt.getPropertyName())) {
            Node parentNode = getParentNode();
            if (parentNode instanceof UploadIOBoardNode) {
                ((UploadIOBoardNode) parentNode).setSelected(Boolean.TRUE.equals(evt.getNewValue()));
                if (Boolean.TRUE.equals(evt.getNewValue())) {
                    ((UploadIOBoardNode) parentNode).setSelected(false);
                }
            }
        }
        try {
            // Any bean change rebuilds the whole property set, so the cached read-only display
            // values pick up the new data.
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        // Old and new values are passed as strings, so a null value becomes "null".
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }
}
