/*
 * Wraps one `ExtenderNodeData` bean as a tree node whose children are built from the bean's
 * level1, level2 and level4 values and the matrix data. The node listens to its own bean. When
 * "selected" changes, it pushes the new value to every selectable child. On any property change it
 * rebuilds the property sheet and fires a display-name change so table views refresh.
 * `setSelectable` and `setSelected` make the parent true when either its own argument or any
 * child's flag is true. `destroy` tears down the children before detaching from the bean.
 */
package de.welberen.draco.tera.firmware.nodes.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class ExtenderNode extends BaseNode<ExtenderNodeData> implements PropertyChangeListener {

    private static final System.Logger LOG = System.getLogger(ExtenderNode.class.getName());

    public ExtenderNode(LookupModifiable lookupModifiable, RefreshNodeService rns, ExtenderNodeData bean, MatrixNodeData mnd) throws IntrospectionException {
        // The display name is the extender id, or -1 when the bean has no extender data yet.
        super(bean, new ExtenderItemChildren(lookupModifiable, rns, mnd, bean.getLevel1(), bean.getLevel2(), bean.getLevel4()), Lookups.singleton(bean));
        setDisplayName(String.valueOf(bean.getId()));
        setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png", "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));
        getBean().addPropertyChangeListener(this);
    }

    @Override
    public void destroy() throws IOException {
        // Children are destroyed first. The listener is then removed so later bean changes no
        // longer rebuild this sheet, and the extender data is dropped so the bean's `getId` and
        // `getPort` fall back to -1.
        if (getChildren().getNodesCount() > 0) {
            for (Node node : getChildren().getNodes()) {
                node.destroy();
            }
        }
        getBean().removePropertyChangeListener(this);
        getBean().setExtenderData(null);
        super.destroy();
    }

    @Override
    public boolean canRename() {
        return false;
    }

    @Override
    protected void createProperties(ExtenderNodeData bean, BeanInfo info) {
        List<Node.Property> properties = computeProperties(bean, info);
        Sheet sets = getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Node.Property[]::new));
        sets.put(pset);
    }

    /**
     * Each bean property becomes a reflection property. Only "selected" is writable, and only
     * while the bean is selectable. All others are read-only and show their value as HTML in the
     * table's disabled-text colour, with `Date` values for currentDate and updateDate formatted
     * first.
     */
    private List<Node.Property> computeProperties(ExtenderNodeData bean, BeanInfo info) {
        List<Node.Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            if (p.getPropertyType() != null) {
                if ("selected".equals(p.getName())) {
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return bean.isSelectable();
                        }
                    };
                    properties.add(refProp);
                } else {
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                    try {
                        Object value = refProp.getValue();
                        if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName())) && value instanceof Date) {
                            value = format((Date) value);
                        }
                        // A null value is shown as an empty string.
                        refProp.setValue("htmlDisplayValue", "<font color='!Table.disabledText'>" + (value != null ? value : "")); // NOI18N
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        // If the value cannot be read, the property is still added, just without
                        // the HTML display value.
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    properties.add(refProp);
                }
            }
        }
        return properties;
    }

    public void setState(BaseNodeData.State state) {
        getBean().setState(state);
    }

    /**
     * Example: with `selectable` false but one child selectable, the bean is set selectable true.
     */
    public void setSelectable(boolean selectable) {
        // set enable property: a target ID node  is selectable if itself or at least one of its children is selectable
        boolean childSelected = false;
        for (Node node : getChildren().getNodes()) {
            ExtenderNodeData extenderNodeData = node.getLookup().lookup(ExtenderNodeData.class);
            if (extenderNodeData.isSelectable()) {
                childSelected = true;
                break;
            }
        }
        getBean().setSelectable(selectable || childSelected);
    }

    /**
     * Returns early when the bean already holds the requested value. If `selected` is false but a
     * child is selected, the bean stays true.
     */
    public void setSelected(boolean selected) {
        // set selected property: a target ID node  is selected if itself or at least one of its children is selected
        boolean oldValue = getBean().isSelected();
        if (oldValue == selected) {
            return;
        }
        boolean childSelected = false;
        for (Node node : getChildren().getNodes()) {
            ExtenderNodeData extenderNodeData = node.getLookup().lookup(ExtenderNodeData.class);
            if (extenderNodeData.isSelected()) {
                childSelected = true;
                break;
            }
        }
        // The listener is detached around the set so this update does not reach `propertyChange`,
        // which would push the value down to all selectable children and override their own
        // choices.
        getBean().removePropertyChangeListener(this);
        getBean().setSelected(selected || childSelected);
        getBean().addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("selected".equals(evt.getPropertyName())) {
            for (Node node : getChildren().getNodes()) {
                ExtenderNodeData extenderNodeData = node.getLookup().lookup(ExtenderNodeData.class);
                if (extenderNodeData.isSelectable()) {
                    extenderNodeData.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
                }
            }
        }
        try {
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        // The changed property's old and new values are passed as the display-name change to force
        // a table repaint.
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue())); // notify change in table view
    }

}
