/*
 * Leaf node that shows one ExtenderNodeData in the firmware tree as a property sheet that is
 * read-only except for "selected", which can be written while the bean is selectable. The
 * constructor subscribes to model progress properties derived from the bean's update type and
 * writes their values into the bean's progress. It also copies the bean's selectable, selected and
 * non-OK state to a parent ExtenderNode, both when the node is attached and whenever those bean
 * properties change. destroy undoes these subscriptions and detaches the extender data, and any
 * bean property change rebuilds the sheet and fires a display-name change.
 */
package de.welberen.draco.tera.firmware.nodes.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.firmware.nodes.BaseNodeData;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeAdapter;
import org.openide.nodes.NodeListener;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class ExtenderItemNode extends BaseNode<ExtenderNodeData> implements PropertyChangeListener {

    private static final System.Logger LOG = System.getLogger(ExtenderItemNode.class.getName());

    /**
     * Progress property names: the base name for the update type, then that base with the levels
     * appended, and with the levels and the bean name appended, e.g. base "P", levels 1,2,3,4 and
     * name "X" give "P1_2_3_4" and "P1_2_3_4_X".
     */
    private String propertyName;
    private String newPropertyName;
    private String newPropertyName2;
    private final LookupModifiable lm;
    private PropertyChangeListener listener;
    private NodeListener nodeListener;
    private Node parentNode = null;

    public ExtenderItemNode(LookupModifiable lm, ExtenderNodeData bean) throws IntrospectionException {
        // Children.LEAF means this node never has children; its lookup holds only the bean.
        super(bean, Children.LEAF, Lookups.singleton(bean));
        this.lm = lm;
        setDisplayName(bean.getName());
        setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png", "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));

        UpdType updType = UpdType.valueOf(bean.getLevel1(), bean.getLevel2(), bean.getLevel3(), bean.getName());
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Progress tracking is set up only when the model's firmware data is a
        // ReadWriteableFirmwareData.
        if (model != null && model.getFirmwareData() instanceof ReadWriteableFirmwareData) {
            ReadWriteableFirmwareData rwfData = (ReadWriteableFirmwareData) model.getFirmwareData();
            propertyName = rwfData.getPropertyNameForType(updType);
            if (propertyName != null) {
                newPropertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}", propertyName, bean.getLevel1(), bean.getLevel2(), bean.getLevel3(), bean.getLevel4());
                newPropertyName2 = MessageFormat.format("{0}{1}_{2}_{3}_{4}_{5}", propertyName, bean.getLevel1(), bean.getLevel2(), bean.getLevel3(), bean.getLevel4(), bean.getName());
                model.addPropertyChangeListener(Arrays.asList(propertyName, newPropertyName, newPropertyName2), listener = new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // The new value goes through its string form to a double, which is
                        // truncated, e.g. "42.7" gives progress 42; a non-numeric value throws
                        // NumberFormatException.
                        getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                    }

                });
            } else {
                assert propertyName != null;
            }
        }

        // When the parent changes to a different node, the bean's current flags are pushed to the
        // new ExtenderNode parent. Only true values and non-OK states are pushed here, so
        // attaching never clears a flag on the parent.
        addNodeListener(nodeListener = new NodeAdapter() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("parentNode".equals(evt.getPropertyName())) {
                    Node oldValue = parentNode;
                    parentNode = getParentNode();
                    if (oldValue == null || !oldValue.equals(parentNode)) {
                        if (parentNode instanceof ExtenderNode && bean.isSelectable()) {
                            ((ExtenderNode) parentNode).setSelectable(true);
                        }
                        if (parentNode instanceof ExtenderNode && bean.isSelected()) {
                            ((ExtenderNode) parentNode).setSelected(true);
                        }
                        if (parentNode instanceof ExtenderNode && bean.getState() != BaseNodeData.State.OK) {
                            ((ExtenderNode) parentNode).setState(bean.getState());
                        }
                    }
                }
            }
        });

        // Bean changes reach propertyChange below; destroy removes this registration.
        bean.addPropertyChangeListener(this);
    }

    @Override
    public void destroy() throws IOException {
        // Removal uses the same three names and the same listener that the constructor registered.
        if (propertyName != null) {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList(propertyName, newPropertyName, newPropertyName2), listener);
            }
            listener = null;
        }

        if (nodeListener != null) {
            removeNodeListener(nodeListener);
            nodeListener = null;
        }

        getBean().removePropertyChangeListener(this);
        // The bean releases its extender data when the node goes away.
        getBean().setExtenderData(null);

        super.destroy();
    }

    @Override
    public boolean canRename() {
        return false;
    }

    @Override
    protected void createProperties(ExtenderNodeData bean, BeanInfo info) {
        // Sheet.put replaces any earlier properties set with the same name, so the repeated calls
        // from propertyChange rebuild the set rather than add another.
        List<Node.Property> properties = computeProperties(bean, info);

        Sheet sets = getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Node.Property[]::new));
        sets.put(pset);
    }

    private List<Node.Property> computeProperties(ExtenderNodeData bean, BeanInfo info) {
        List<Node.Property> properties = new ArrayList<>();
        // Descriptors without a plain property type, such as indexed-only properties, are skipped.
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            if (p.getPropertyType() != null) {
                if ("selected".equals(p.getName())) {
                    // "selected" keeps its setter, but canWrite follows the bean's selectable flag
                    // at the time of each check.
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return bean.isSelectable();
                        }
                    };
                    properties.add(refProp);
                } else {
                    // Every other property is read-only because no setter is given; its value is
                    // read once here, dates are formatted, null shows as empty, and the value is
                    // wrapped as HTML in the disabled-text colour.
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                    // Html Properties
                    try {
                        Object value = refProp.getValue();
                        if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName())) && value instanceof Date) {
                            value = format(Date.class.cast(value));
                        }
                        refProp.setValue("htmlDisplayValue", "<font color='!Table.disabledText'>" + ((value != null) ? value : ""));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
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
        // selectable and selected are forwarded as plain booleans, while state is forwarded only
        // when it is not OK, so a child never resets the parent to OK.
        if ("selectable".equals(evt.getPropertyName())) {
            Node parentNode = getParentNode();
            if (parentNode instanceof ExtenderNode) {
                ((ExtenderNode) parentNode).setSelectable(Boolean.TRUE.equals(evt.getNewValue()));
            }
        } else if ("selected".equals(evt.getPropertyName())) {
            Node parentNode = getParentNode();
            if (parentNode instanceof ExtenderNode) {
                ((ExtenderNode) parentNode).setSelected(Boolean.TRUE.equals(evt.getNewValue()));
            }
        } else if ("state".equals(evt.getPropertyName())) {
            Node parentNode = getParentNode();
            if (parentNode instanceof ExtenderNode && evt.getNewValue() instanceof BaseNodeData.State && (BaseNodeData.State)evt.getNewValue() != BaseNodeData.State.OK) {
                ((ExtenderNode) parentNode).setState((BaseNodeData.State) evt.getNewValue());
            }
        }
        // The display values are snapshots taken in computeProperties, so the sheet is rebuilt on
        // every bean change to show current values.
        try {
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }

        // The display-name event carries the old and new values of whichever bean property
        // changed, as strings.
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }
}
