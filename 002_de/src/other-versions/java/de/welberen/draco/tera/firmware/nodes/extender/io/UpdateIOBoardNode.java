/*
 * Tree node for one IO board in the firmware update view, wrapping a BaseNodeData bean. It gets
 * UpdateIOBoardItemChildren for the bean's level1 unless the bean is named MATXSDI or IO8SDI or
 * has level1 0, which makes it a leaf. For IO8-type beans it picks an icon and copies model
 * IO8Progress events into the bean's progress. The node listens to its own bean: a "selected"
 * change is pushed down to selectable children, the property sheet is rebuilt and a display-name
 * change is fired. setSelectable and setSelected merge the requested value with the children's
 * state, and destroy tears down the children and both listeners.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.FirmwareDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.firmware.nodes.BaseNode;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;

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
    // properties
    private FirmwareDataModel model;
    private PropertyChangeListener listener;
    /**
     * Set only for IO8 beans; destroy deregisters the progress listener only when it is non-null.
     */
    private String propertyName;

    public UpdateIOBoardNode(final LookupModifiable lm, final BaseNodeData bean, final FirmwareDataModel model) throws IntrospectionException {
        super(bean, "MATXSDI".equals(bean.getName()) || "IO8SDI".equals(bean.getName()) || (bean.getLevel1() == 0) ? Children.LEAF : new UpdateIOBoardItemChildren(lm, bean.getLevel1(), model), Lookups.singleton(bean)); // NOBUNDLE

        setDisplayName(bean.getName().toUpperCase(Locale.ENGLISH));
        this.model = model;

        // The type is matched by prefix against the IO8 update type name; CAT variants get the cat
        // icon and all other IO8 boards get the sfp icon.
        if ((bean.getType() != null) && (bean.getType().startsWith(FirmwareData.UpdType.IO8.getName()))) {
            if ("IO8CAT".equals(bean.getName()) || "MATXCAT".equals(bean.getName())) {
                setIconBaseWithExtension("de/welberen/draco/common/resources/cat16x16.png"); // NOBUNDLE
            }
            else {
                setIconBaseWithExtension("de/welberen/draco/common/resources/sfp16x16.png"); // NOBUNDLE
            }

            propertyName = "ReadWriteableFirmwareData.FirmwareData.IO8Progress";
            model.addPropertyChangeListener("ReadWriteableFirmwareData.FirmwareData.IO8Progress", listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // The value is parsed through its string form and truncated, so "42.7" sets a
                    // progress of 42.
                    getBean().setProgress(Double.valueOf(evt.getNewValue().toString()).intValue());
                }

            });
        }
        else {
            setIconBaseWithExtension("de/welberen/draco/common/resources/transparent16x16.png"); // NOBUNDLE
        }
        bean.addPropertyChangeListener(this);
    }

    @Override
    public void destroy() throws IOException {
        super.destroy();
        // Children are destroyed after super.destroy, and the node's own listeners are removed
        // after that.
        if (getChildren().getNodesCount() > 0) {
            for (final Node node : getChildren().getNodes()) {
                node.destroy();
            }
        }
        if (propertyName != null) {
            model.removePropertyChangeListener(propertyName, listener);
            listener = null;
        }
        getBean().removePropertyChangeListener(this);
    }

    @Override
    public boolean canRename() {
        return (false);
    }

    /**
     * Rebuilds a single default properties set and puts it in the sheet, where it replaces any
     * earlier set with the same name.
     */
    @Override
    protected void createProperties(final BaseNodeData bean, final BeanInfo info) {
        final List<Property> properties = computeProperties(bean, info);

        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Property[properties.size()]));
        sets.put(pset);
    }

    private List<Property> computeProperties(final BaseNodeData bean, final BeanInfo info) {
        final List<Property> properties = new ArrayList<Property>();
        for (final PropertyDescriptor p : info.getPropertyDescriptors()) {
            if (p.getPropertyType() == null) {
                continue;
            }
            // "selected" is the only writable property, and only while the bean is selectable at
            // the time of the write.
            if ("selected".equals(p.getName())) { // NOBUNDLE
                final PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {

                    @Override
                    public boolean canWrite() {
                        return bean.isSelectable();
                    }
                };
                properties.add(refProp);
            }
            else {
                // Every other property is read-only; its value is captured once into a greyed
                // htmlDisplayValue, so it goes stale until the sheet is rebuilt.
                final PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                try {
                    Object value = refProp.getValue();
                    // Date values for currentDate and updateDate are passed through the inherited
                    // format method before display.
                    if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName())) && value instanceof Date) { // NOBUNDLE // NOBUNDLE
                        value = format(Date.class.cast(value));
                    }
                    refProp.setValue("htmlDisplayValue", "<font color='!nimbusDisabledText'>" + (value != null ? value : "")); // NOBUNDLE
                }
                catch (final IllegalAccessException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
                catch (final IllegalArgumentException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
                catch (final InvocationTargetException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
                properties.add(refProp);
            }
        }
        return properties;
    }

    /**
     * The bean stays selectable if any child is selectable; for example, a request of false with
     * one selectable child still yields true.
     */
    public void setSelectable(final boolean selectable) {
        boolean childSelected = false;
        for (final Node node : getChildren().getNodes()) {
            final BaseNodeData ioBoardNodeData = (BaseNodeData) node.getLookup().lookup(BaseNodeData.class);
            if (ioBoardNodeData.isSelectable()) {
                childSelected = true;
                break;
            }
        }
        getBean().setSelectable(selectable || childSelected);
    }

    public void setSelected(final boolean selected) {
        final boolean oldValue = getBean().isSelected();
        // Unchanged values are ignored; a parent with any selected child stays selected even when
        // false is requested.
        if (oldValue != selected) {
            boolean childSelected = false;
            for (final Node node : getChildren().getNodes()) {
                final BaseNodeData ioBoardNodeData = (BaseNodeData) node.getLookup().lookup(BaseNodeData.class);
                if (ioBoardNodeData.isSelected()) {
                    childSelected = true;
                    break;
                }
            }
            // Detaching first keeps propertyChange from pushing this value down and overwriting
            // the children's selection.
            getBean().removePropertyChangeListener(this);
            getBean().setSelected(selected || childSelected);
            getBean().addPropertyChangeListener(this);
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // A new "selected" value is copied only to children whose data is selectable.
        if ("selected".equals(evt.getPropertyName())) { // NOBUNDLE
            for (final Node node : getChildren().getNodes()) {
                final BaseNodeData baseNodeData = (BaseNodeData) node.getLookup().lookup(BaseNodeData.class);
                if (baseNodeData.isSelectable()) {
                    baseNodeData.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
                }
            }
        }
        // The sheet is rebuilt for every bean property change, which refreshes the captured
        // display values.
        try {
            final BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        }
        catch (final IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        // The changed property's old and new values are used as strings for the display-name
        // change event, whatever that property is.
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }

}
