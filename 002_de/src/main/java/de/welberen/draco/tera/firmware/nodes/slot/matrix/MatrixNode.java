/*
 * Shows one MatrixNodeData bean as a tree node whose child set depends on the Mode: slot children
 * for the matrix modes, extender children for the extender modes and IO board children for the IO
 * modes. The bean's BeanInfo properties are shown read-only, with values greyed out through an
 * HTML display value. The node listens to its bean, so any bean change rebuilds the property sheet
 * and fires a display-name change. destroy destroys the child nodes and removes that listener.
 */
package de.welberen.draco.tera.firmware.nodes.slot.matrix;

import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderChildren;
import de.welberen.draco.tera.firmware.nodes.extender.io.UploadIOBoardChildren;
import de.welberen.draco.tera.firmware.nodes.slot.SlotChildren;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class MatrixNode extends BeanNode<MatrixNodeData> implements PropertyChangeListener {

    /**
     * Each area has a status and an update mode; MatrixChildren also uses MATRIX_UPDATE and
     * IO_UPDATE to narrow which matrices are listed.
     */
    public static enum Mode {
        EXTENDER_STATUS,
        EXTENDER_UPDATE,
        MATRIX_STATUS,
        MATRIX_UPDATE,
        IO_STATUS,
        IO_UPDATE

    }
    private static final Logger LOG = Logger.getLogger(MatrixNode.class.getName());

    public MatrixNode(LookupModifiable lm, RefreshNodeService rns, MatrixNodeData bean, Mode mode) throws IntrospectionException {
        // The children are chosen by a static helper because they must exist before the superclass
        // constructor runs; the bean is also the only object in the node's lookup.
        super(bean, getChildren(mode, lm, rns, bean), Lookups.singleton(bean));
        setIconBaseWithExtension("de/welberen/draco/common/resources/matrix16x16.png");
        // An English locale keeps the upper-casing independent of the default locale.
        setDisplayName(bean.getName().toUpperCase(Locale.ENGLISH));
        // Removed again in destroy; without that, the bean would keep a reference to a destroyed
        // node.
        bean.addPropertyChangeListener(this);
    }

    private static Children getChildren(Mode mode, LookupModifiable lm, RefreshNodeService rns, MatrixNodeData bean) {
        switch (mode) {
            case MATRIX_STATUS:
            case MATRIX_UPDATE:
                return new SlotChildren(lm, rns, bean);
            case EXTENDER_STATUS:
            case EXTENDER_UPDATE:
                return new ExtenderChildren(lm, rns, bean, (byte) -1, (byte) -1);
            case IO_STATUS:
            case IO_UPDATE:
                return new UploadIOBoardChildren(lm, rns, bean, mode);
            default:
                return Children.LEAF;
        }
    }

    @Override
    public void destroy() throws IOException {
        // Child nodes are destroyed explicitly before this node detaches from its bean and is
        // destroyed.
        if (getChildren().getNodesCount() > 0) {
            for (Node node : getChildren().getNodes()) {
                node.destroy();
            }
        }
        getBean().removePropertyChangeListener(this);
        super.destroy();
    }

    @Override
    public boolean canRename() {
        return false;
    }

    @Override
    protected void createProperties(MatrixNodeData bean, BeanInfo info) {
        // Replaces the bean property handling with the read-only list built by computeProperties,
        // put into the standard properties set.
        List<Property> properties = computeProperties(bean, info);

        Sheet sets = getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Property[properties.size()]));
        sets.put(pset);
    }

    @SuppressWarnings("unchecked")
    private List<Property> computeProperties(MatrixNodeData bean, BeanInfo info) {
        List<Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            if (p.getPropertyType() != null) {
                // The selected property keeps its write method but reports canWrite false; all
                // other properties get no write method, so every property is shown read-only.
                if ("selected".equals(p.getName())) {
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return false;
                        }
                    };
                    properties.add(refProp);
                }
                else {
                    PropertySupport.Reflection refProp = new PropertySupport.Reflection<>(bean, p.getPropertyType(), p.getReadMethod(), null);
                    try {
                        // show the value greyed out via the HTML display value
                        Object value = refProp.getValue();
                        // The value is read once while the sheet is built, so the greyed text is a
                        // snapshot; propertyChange rebuilds the properties to refresh it, and a
                        // null value shows as empty.
                        refProp.setValue("htmlDisplayValue",
                                "<font color='!nimbusDisabledText'>" + (value != null ? value : ""));
                    }
                    catch (IllegalAccessException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                    catch (IllegalArgumentException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                    catch (InvocationTargetException ex) {
                        LOG.log(Level.WARNING, null, ex);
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
            // Any bean property change rebuilds the whole property list from fresh BeanInfo.
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        }
        catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        // The old and new values of whichever property changed are passed as strings, so null
        // values become the text "null".
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }
}
