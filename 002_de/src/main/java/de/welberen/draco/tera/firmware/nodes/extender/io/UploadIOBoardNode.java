/*
 * Tree node for one I/O board entry in the upload view. Boards whose name contains UNI are leaves,
 * and all others get UploadIOBoardItemChildren listing files for the bean's level1. The icon is
 * chosen from the bean's type and name. The node listens to its bean: a "selected" change is
 * pushed to the selectable children, and any change rebuilds the read-only property sheet.
 * setSelectable and setSelected combine the requested value with the children's state.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class UploadIOBoardNode extends BaseNode<BaseNodeData> implements PropertyChangeListener {

    private static final System.Logger LOG = System.getLogger(UploadIOBoardNode.class.getName());

    public UploadIOBoardNode(final LookupModifiable lm, final RefreshNodeService rns, final MatrixNodeData mnd, BaseNodeData bean, final MatrixNode.Mode mode) throws IntrospectionException {
        // The children object is chosen once here; a UNI board never gets file rows.
        super(bean, !bean.getName().contains(Utils.IoBoardTypes.UNI.name()) ? new UploadIOBoardItemChildren(lm, rns, mnd, bean.getLevel1(), mode) : Children.LEAF, Lookups.singleton(bean));
        // The English locale keeps upper-casing independent of the default locale.
        setDisplayName(bean.getName().toUpperCase(Locale.ENGLISH));
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (null != model) {
            // Only IO8 types get a board icon: MATL with CAT gives cat2, other CAT gives cat,
            // non-MATL GRD gives grid, MATL with SFP gives sfp2, and anything else, including MATL
            // GRD, gives sfp. Other types get a transparent icon.
            if (bean.getType() != null && bean.getType().startsWith("IO8")) {
                if (bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.CAT.name())) {
                    setIconBaseWithExtension(ImageIconLoader.getIconString(
                        "de/welberen/draco/common/ui/resources/defaultui/16x16/cat2.png",
                        "de/welberen/draco/common/ui/resources/darkui/16x16/cat2.png"));
                } else if (!bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.CAT.name())) {
                    setIconBaseWithExtension(ImageIconLoader.getIconString(
                        "de/welberen/draco/common/ui/resources/defaultui/16x16/cat.png",
                        "de/welberen/draco/common/ui/resources/darkui/16x16/cat.png"));
                } else if (!bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.GRD.name())) {
                    setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/grid.png",
                            "de/welberen/draco/common/ui/resources/darkui/16x16/grid.png"));
                } else if (bean.getName().startsWith("MATL") && bean.getName().contains(Utils.IoBoardTypes.SFP.name())) {
                    setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/sfp2.png",
                            "de/welberen/draco/common/ui/resources/darkui/16x16/sfp2.png"));
                } else {
                    setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/sfp.png",
                            "de/welberen/draco/common/ui/resources/darkui/16x16/sfp.png"));
                }
            } else {
                setIconBaseWithExtension(
                        ImageIconLoader.getIconString("de/welberen/draco/common/ui/resources/defaultui/16x16/transparent.png",
                                "de/welberen/draco/common/ui/resources/darkui/16x16/transparent.png"));
            }
        } else {
            // Without a model no icon is set; only the error is logged.
            LOG.log(System.Logger.Level.ERROR, "Model is null");
        }
        // Removed again in destroy.
        bean.addPropertyChangeListener(this);
    }

    @Override
    public void destroy() throws IOException {
        // Children are destroyed before the bean listener is removed and the node itself is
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
    protected void createProperties(BaseNodeData bean, BeanInfo info) {
        // Sheet.put replaces an existing set with the same name, so repeated calls refresh the
        // properties rather than stacking sets.
        final List<Node.Property> properties = computeProperties(bean, info);
        Sheet sets = getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Node.Property[]::new));
        sets.put(pset);
    }

    private List<Node.Property> computeProperties(BaseNodeData bean, final BeanInfo info) {
        final List<Node.Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            // Descriptors that report no property type are skipped.
            if (p.getPropertyType() != null) {
                // "selected" is the only writable property, and canWrite checks the bean's
                // selectable flag at each call.
                if ("selected".equals(p.getName())) {
                    final PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                        @Override
                        public boolean canWrite() {
                            return bean.isSelectable();
                        }
                    };
                    properties.add(refProp);
                } else {
                    // Read-only because the write method is null. The value is read once here, so
                    // the grey HTML display text is a snapshot until the sheet is rebuilt; dates
                    // pass through format, and null shows as empty.
                    final PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), null);
                    try {
                        Object value = refProp.getValue();
                        if (("currentDate".equals(p.getName()) || "updateDate".equals(p.getName())) && value instanceof Date) {
                            value = format(Date.class.cast(value));
                        }
                        refProp.setValue("htmlDisplayValue", "<font color='!Table.disabledText'>" + (value != null ? value : ""));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    properties.add(refProp);
                }
            }
        }
        return properties;
    }

    /**
     * The parent stays selectable when any child is selectable, even if false is passed.
     */
    public void setSelectable(final boolean selectable) {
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
     * Does nothing when the value is unchanged; otherwise the bean becomes selected if the
     * argument is true or any child is selected.
     */
    public void setSelected(final boolean selected) {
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
            // The listener is detached during the set so propertyChange does not push this value
            // down to the children.
            getBean().removePropertyChangeListener(this);
            getBean().setSelected(selected || childSelected);
            getBean().addPropertyChangeListener(this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // True and false are both pushed down, but only to children that are selectable.
        if ("selected".equals(evt.getPropertyName())) {
            final Children children = getChildren();
            for (Node node : children.getNodes()) {
                BaseNodeData baseNodeData = node.getLookup().lookup(BaseNodeData.class);
                if (baseNodeData.isSelectable()) {
                    baseNodeData.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
                }
            }
        }
        // The sheet is rebuilt on every bean property change so the snapshotted display values
        // stay current.
        try {
            BeanInfo beanInfo = Utilities.getBeanInfo(getBean().getClass());
            createProperties(getBean(), beanInfo);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        // The display-name event carries the old and new values of whichever property changed.
        fireDisplayNameChange(String.valueOf(evt.getOldValue()), String.valueOf(evt.getNewValue()));
    }

}
