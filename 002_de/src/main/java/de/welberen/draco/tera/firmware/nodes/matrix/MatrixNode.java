/*
 * Presents one MatrixNodeData as a read-only bean node whose children depend on a Mode: slot lists
 * for the matrix modes, extender lists for the extender modes and IO board uploads for the IO
 * modes. The bean is placed in the node's lookup. The node listens to the bean, so each property
 * change rebuilds the property sheet and fires a display name change. destroy removes that
 * listener after destroying the children.
 */
package de.welberen.draco.tera.firmware.nodes.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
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

import org.openide.nodes.BeanNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class MatrixNode extends BeanNode<MatrixNodeData> implements PropertyChangeListener {

    /**
     * Each status/update pair selects the same children class; only the IO pair passes the mode on
     * to its children.
     */
    public enum Mode {
        EXTENDER_STATUS, EXTENDER_UPDATE, MATRIX_STATUS, MATRIX_UPDATE, IO_STATUS, IO_UPDATE
    }

    private static final System.Logger LOG = System.getLogger(MatrixNode.class.getName());

    public MatrixNode(LookupModifiable lm, RefreshNodeService rns, MatrixNodeData bean, Mode mode) throws IntrospectionException {
        // getChildren is static because the children must exist before the superclass constructor
        // runs.
        super(bean, getChildren(mode, lm, rns, bean), Lookups.singleton(bean));
        setIconBaseWithExtension(ImageIconLoader.getIconString(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/matrix.png",
                "de/welberen/draco/common/ui/resources/darkui/16x16/matrix.png"));
        // The display name is set once here, upper-cased with an English locale so that it does
        // not depend on the platform locale.
        setDisplayName(bean.getName().toUpperCase(Locale.ENGLISH));
        // Paired with the removal in destroy.
        bean.addPropertyChangeListener(this);
    }

    private static Children getChildren(Mode mode, LookupModifiable lm, RefreshNodeService rns, MatrixNodeData bean) {
        switch(mode) {
            case MATRIX_STATUS:
            case MATRIX_UPDATE:
                return new SlotChildren(lm, rns, bean);
            case EXTENDER_STATUS:
            case EXTENDER_UPDATE:
                return new ExtenderChildren(lm, rns, bean, -1, -1);                
            case IO_STATUS:
            case IO_UPDATE:
                return new UploadIOBoardChildren(lm, rns, bean, mode);
            default:
                // Every Mode constant has a case above, so no current mode reaches this leaf
                // branch.
                return Children.LEAF;
        }
    }

    @Override
    public void destroy() throws IOException {
        // Children are destroyed before this node drops its bean listener and calls the
        // superclass.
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
     * BeanNode calls this while constructing, and propertyChange calls it again; each call
     * rebuilds the properties set of the sheet from the current bean values.
     */
    @Override
    protected void createProperties(MatrixNodeData bean, BeanInfo info) {
        final List<Node.Property> properties = computeProperties(bean, info);
        final Sheet sets = getSheet();

        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Node.Property[]::new));
        sets.put(pset);
    }

    private List<Node.Property> computeProperties(MatrixNodeData bean, BeanInfo info) {
        final List<Node.Property> properties = new ArrayList<>();

        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            if (p.getPropertyType() != null) {
                // The selected property keeps its write method but reports canWrite false, so the
                // sheet shows it as read-only.
                if ("selected".equals(p.getName())) {
                    final Property refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return false;
                        }
                    };
                    properties.add(refProp);
                } else {
                    // Other properties get no write method. Their current value is captured once
                    // into an HTML display value in the disabled-text color, which stays as it is
                    // until the next rebuild.
                    final Property refProp = new PropertySupport.Reflection<>(bean, p.getPropertyType(), p.getReadMethod(), null);

                    try {
                        Object value = refProp.getValue();
                        // A null value is shown as empty text.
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
        try {
            // Rebuilding the whole set refreshes every HTML display value, since each one is fixed
            // when it is computed.
            final BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        // Fired for any bean property, using String.valueOf so that a null old or new value
        // becomes the text "null"; the display name itself is not changed here.
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }
}
