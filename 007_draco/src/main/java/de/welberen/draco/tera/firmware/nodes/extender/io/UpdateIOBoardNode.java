/*
 * Represents one IO-board entry in the firmware-update tree, built from a BaseNodeData bean. Beans
 * named MATXUNI or IO8UNI get no children; all others get an UpdateIOBoardItemChildren listing the
 * update files of the bean's slot. For types starting with "IO8" the node picks an icon by name
 * and copies the model's IO8Progress property into the bean's progress. The node listens to its
 * bean: a "selected" change is pushed down to selectable children, and every bean change rebuilds
 * the property sheet and fires a display-name change. destroy tears down children and listeners in
 * turn.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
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
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class UpdateIOBoardNode extends BaseNode<BaseNodeData> implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(UpdateIOBoardNode.class.getName());
    /**
     * listener and propertyName are set only in the IO8 branch; destroy uses propertyName being
     * non-null to decide whether to unregister.
     */
    private PropertyChangeListener listener;
    private String propertyName;
    /**
     * Kept so destroy can find the model again.
     */
    private LookupModifiable lm;

    public UpdateIOBoardNode(final LookupModifiable lm, RefreshNodeService rns, MatrixNodeData mnd, final BaseNodeData bean) throws IntrospectionException {
        // The child list is chosen before the superclass is built, because it is passed to the
        // superclass constructor.
        super(bean, !"MATXUNI".equals(bean.getName()) && !"IO8UNI".equals(bean.getName()) ? new UpdateIOBoardItemChildren(lm, rns, mnd, bean.getLevel1()) : Children.LEAF, Lookups.singleton(bean));
        this.lm = lm;

        setDisplayName(bean.getName().toUpperCase(Locale.ENGLISH));
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && bean.getType() != null &&
                bean.getType().startsWith("IO8")) {       //bei IOB8
            if ("IO8CAT".equals(bean.getName()) || "MATXCAT".equals(bean.getName())) {
                setIconBaseWithExtension("de/welberen/draco/common/resources/cat16x16.png");
            } else {
                setIconBaseWithExtension("de/welberen/draco/common/resources/sfp16x16.png");
            }
            propertyName = "ReadWriteableFirmwareData.FirmwareData.IO8Progress";
            model.addPropertyChangeListener(propertyName, listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // The new value is parsed through its string form as a double and truncated,
                    // so "42.7" gives progress 42.
                    bean.setProgress((int)(Double.valueOf(evt.getNewValue().toString()).doubleValue()));
                }
            });
        } else {
            setIconBaseWithExtension("de/welberen/draco/common/resources/transparent16x16.png");
        }
        // From here on every bean property change reaches propertyChange, which rebuilds the
        // sheet.
        bean.addPropertyChangeListener(this);
    }

    @Override
    public void destroy() throws IOException {
        // Order of teardown: children first, then the model listener, then the bean listener, then
        // the superclass.
        if (getChildren().getNodesCount() > 0) {
            for (Node node : getChildren().getNodes()) {
                node.destroy();
            }
        }
        if (propertyName != null) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(propertyName, listener);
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
    protected void createProperties(final BaseNodeData bean, final BeanInfo info) {
        final List<Property> properties = computeProperties(bean, info);

        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Property[properties.size()]));
        sets.put(pset);
    }

    private List<Property> computeProperties(final BaseNodeData bean, final BeanInfo info) {
        final List<Property> properties = new ArrayList<>();
        PropertyDescriptor[] props = info.getPropertyDescriptors();
        for (PropertyDescriptor p : props) {
            // Descriptors with no plain type, such as indexed-only properties, are skipped.
            if (p.getPropertyType() == null) {
                continue;
            }
            // "selected" is the only writable property, and it can be edited only while the bean
            // is selectable.
            if ("selected".equals(p.getName())) {
                PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {

                    @Override
                    public boolean canWrite() {
                        return bean.isSelectable();
                    }
                };
                properties.add(refProp);
            } else {
                // Other properties get no write method. Their value is read once and stored as a
                // grey htmlDisplayValue, with dates passed through format and null shown as empty
                // text, so the displayed text stays a snapshot until the sheet is rebuilt.
                PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                // TODO use i18n for version, date, type, name
                try {
                    Object value = refProp.getValue();
                    if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName())) && value instanceof Date) {
                        value = format(Date.class.cast(value));
                    }
                    refProp.setValue("htmlDisplayValue", "<font color='!nimbusDisabledText'>" + (value != null ? value : ""));
                } catch (IllegalAccessException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (IllegalArgumentException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (InvocationTargetException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
                properties.add(refProp);
            }
        }
        return properties;
    }

    /**
     * The bean is selectable if asked to be or if any child is selectable; false with one
     * selectable child still gives true.
     */
    public void setSelectable(boolean selectable) {
        boolean childSelected = false;
        for (Node node : getChildren().getNodes()) {
            BaseNodeData ioBoardNodeData = node.getLookup().lookup(BaseNodeData.class);
            if (ioBoardNodeData.isSelectable()) {
                childSelected = true;
                break;
            }
        }
        getBean().setSelectable(selectable || childSelected);
    }

    /**
     * Nothing happens when the value is unchanged; otherwise the bean becomes selected if asked to
     * or if any child is already selected.
     */
    public void setSelected(boolean selected) {
        boolean oldValue = getBean().isSelected();
        if (oldValue != selected) {
            boolean childSelected = false;
            for (Node node : getChildren().getNodes()) {
                BaseNodeData ioBoardNodeData = node.getLookup().lookup(BaseNodeData.class);
                if (ioBoardNodeData.isSelected()) {
                    childSelected = true;
                    break;
                }
            }
            // Unhooking around the setter keeps this node's propertyChange from pushing the value
            // down to the children and rebuilding the sheet.
            getBean().removePropertyChangeListener(this);
            getBean().setSelected(selected || childSelected);
            getBean().addPropertyChangeListener(this);
        } else {
            return;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The parent's new value is pushed to each selectable child; children that are not
        // selectable are left as they are.
        if ("selected".equals(evt.getPropertyName())) {
            for (final Node node : getChildren().getNodes()) {
                final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                if (baseData.isSelectable()) {
                    baseData.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
                }
            }
        }
        try {
            final BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        // Uses the old and new values of whichever property changed, turned into strings, with
        // null becoming "null".
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }
}
