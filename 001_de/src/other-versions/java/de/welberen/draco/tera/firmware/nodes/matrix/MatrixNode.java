/*
 * Tree node wrapping one MatrixNodeData as a bean: its children are chosen by mode, its lookup
 * holds the bean, and its display name is the bean name in upper case. The node listens to the
 * bean and, on every change, rebuilds its read-only property sheet and fires a display name
 * change. destroy tears down the child nodes and removes the bean listener, so the bean stops
 * calling back into a destroyed node.
 */
package de.welberen.draco.tera.firmware.nodes.matrix;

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

public class MatrixNode
        extends BeanNode<MatrixNodeData>
        implements PropertyChangeListener {

    /**
     * Picks the child type in getChildren; the status and update variants of one area share a
     * child class, and IO modes pass the mode on to their children.
     */
    public static enum Mode {

        EXTENDER_STATUS,
        EXTENDER_UPDATE,
        MATRIX_STATUS,
        MATRIX_UPDATE,
        IO_STATUS,
        IO_UPDATE
    };

    private static final Logger LOG = Logger.getLogger(MatrixNode.class.getName());

    public MatrixNode(final LookupModifiable lm, final RefreshNodeService rns, final MatrixNodeData bean, final Mode mode) throws IntrospectionException {
        // The children are computed before the superclass constructor runs, which is why
        // getChildren is static.
        super(bean, getChildren(mode, lm, rns, bean), Lookups.singleton(bean));
        setIconBaseWithExtension("de/welberen/draco/common/resources/matrix16x16.png");
        // An English locale keeps the upper-casing independent of the default locale.
        setDisplayName(bean.getName().toUpperCase(Locale.ENGLISH));
        bean.addPropertyChangeListener(this);
    }

    private static Children getChildren(Mode mode, final LookupModifiable lm, final RefreshNodeService rns, final MatrixNodeData bean) {
        switch (mode) {
            case MATRIX_STATUS:
            case MATRIX_UPDATE:
                return new SlotChildren(lm, rns, bean);
            case EXTENDER_STATUS:
            case EXTENDER_UPDATE:
                return new ExtenderChildren(lm, rns, bean, -1, (byte) -1);
            case IO_STATUS:
            case IO_UPDATE:
                return new UploadIOBoardChildren(lm, rns, bean, mode);
            default:
                return Children.LEAF;
        }
    }

    @Override
    public void destroy() throws IOException {
        // Child nodes are destroyed first so they release their own listeners before this node
        // goes.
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

    /**
     * Puts every typed bean property into the default properties set, replacing the set of the
     * same name added on an earlier build.
     */
    @Override
    protected void createProperties(final MatrixNodeData bean, final BeanInfo info) {
        final List<Property> properties = computeProperties(bean, info);
        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(new Node.Property[properties.size()]));
        sets.put(pset);
    }

    private List<Property> computeProperties(final MatrixNodeData bean, final BeanInfo info) {
        final List<Node.Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            if (p.getPropertyType() == null) {
                continue;
            }
            // The "selected" property keeps its write method but reports itself as not writable,
            // so the sheet shows it read-only.
            if ("selected".equals(p.getName())) {
                PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {

                    @Override
                    public boolean canWrite() {
                        return false;
                    }

                };
                properties.add(refProp);
            } else {
                // Other properties get no write method; their current value is copied into
                // htmlDisplayValue in the disabled-text colour, so the shown text is a snapshot
                // that propertyChange refreshes.
                PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                try {
                    Object value = refProp.getValue();
                    refProp.setValue("htmlDisplayValue", "<font color='!nimbusDisabledText'>" + (value != null ? value : ""));
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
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
            // Rebuilds the sheet from fresh BeanInfo so the copied display values match the bean
            // again.
            final BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        // Passes the changed property's old and new values as text, whichever property changed;
        // null becomes "null".
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }

}
