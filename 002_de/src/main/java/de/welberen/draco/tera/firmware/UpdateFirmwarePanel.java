/*
 * Base for firmware update panels that show device nodes in two outline views, an overview and an
 * update view. Subclasses supply both views and the work of collecting, performing and reporting
 * the update. The shared helpers map nodes to table rows by walking the visible Outline rows,
 * center rows that need an update, expand parents of selected children and set the enabled flag
 * through the node tree. Matrix nodes act as a grouping level that refresh and enabling step
 * through to reach their children. initAutoScroll hooks the switch model's property changes so the
 * update view follows firmware events named with the EXT_ or IOEXT_ prefixes.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.BaseNodeDataHelper;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.netbeans.swing.outline.Outline;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public abstract class UpdateFirmwarePanel extends AbstractFirmwarePanel {

    /**
     * Read only inside refreshView, where true rebuilds the context menu after each refresh; it
     * starts false, so a subclass must turn it on.
     */
    private boolean genericContextMenuEnabled = false;

    public UpdateFirmwarePanel(LookupModifiable lookupModifiable) {
        super(lookupModifiable);
    }

    public boolean isGenericContextMenuEnabled() {
        return genericContextMenuEnabled;
    }

    public void setGenericContextMenuEnabled(boolean genericContextMenuEnabled) {
        this.genericContextMenuEnabled = genericContextMenuEnabled;
    }

    public abstract FirmwareUpdateException.UpdateState collectUpdateItems();

    public abstract void setUpdateState(FirmwareUpdateException.UpdateState updateState);

    public abstract FirmwareUpdateException.UpdateState performUpdate() throws ConfigException, BusyException;

    /**
     * Outline view that getTreeIndex searches and refreshView scrolls and expands.
     */
    public abstract ExtOutlineView getOverview();

    /**
     * Outline view that initAutoScroll scans and scrolls as firmware events arrive.
     */
    public abstract ExtOutlineView getUpdateview();

    /**
     * Called from refreshView on the Swing event thread, and only while the generic context menu
     * flag is set.
     */
    protected abstract void createContextMenu();

    /**
     * Needs a TeraSwitchDataModel in the lookup, because the lookup result is used without a null
     * check. Each call registers a further listener that is not removed here, so calling it twice
     * makes every event scan the table twice.
     */
    protected void initAutoScroll() {
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        model.addPropertyChangeListener(new PropertyChangeListener() {
            // Name of the last EXT_ event that led to a scroll; a repeat of that name returns at
            // once, so a run of events for one item does not recenter the table each time.
            private String lastValue = "";
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.EXT_") || evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.IOEXT_")) {
                    // Only the EXT_ branch records a name, and no IOEXT_ name can start with the
                    // EXT_ prefix, so this check never stops an IOEXT_ event.
                    if (lastValue.equals(evt.getPropertyName())) {
                        return;
                    }
                    final Outline table = getUpdateview().getOutline();
                    // Rows are scanned top to bottom and the first match is centered; rows under
                    // collapsed parents are not in the table and cannot match.
                    for (int i=0;i<table.getRowCount();i++) {
                        Object object = table.getValueAt(i, 0);
                        Node node = null;
                        // Tree cells of the Outline are TreeNodes, which Visualizer.findNode turns
                        // back into the Node whose lookup holds the firmware data.
                        if (object instanceof TreeNode) {
                            node = Visualizer.findNode(object);
                        }
                        if (node != null){
                            BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                            if (evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.EXT_")) {
                                // For EXT_ events the target is the first row whose data has a
                                // nonzero level 3 value and a progress of zero or more; the event
                                // value itself is not used.
                                if (baseData != null && baseData.getLevel3() != 0 && baseData.getProgress() >= 0) {
                                    ExtTable.scrollToCenter(getUpdateview().getOutline(), i, 0);
                                    lastValue = evt.getPropertyName();
                                    return;
                                }
                            } else {
                                // The new value must be the decimal text of an integer, or
                                // parseInt throws. byteValue keeps the low 8 bits, so 5 matches a
                                // level 1 value of 5 while 200 becomes -56; zero and negative
                                // values never scroll.
                                final Integer value = Integer.parseInt(evt.getNewValue().toString());
                                if (value.intValue() > 0 && baseData != null && baseData.getLevel1() == value.byteValue()) {
                                    ExtTable.scrollToCenter(getUpdateview().getOutline(), i, 0);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks for the node's tree cell in column 0.
     */
    protected int getTreeIndex(Node node) {
        return getTreeIndex(node, 0);
    }

    /**
     * Returns the first overview row whose cell in the given column maps to a node equal to the
     * given one, or -1 when there is none, as for a node not shown as a row.
     */
    protected int getTreeIndex(Node node, int column) {
        Outline table = getOverview().getOutline();
        int returnValue = -1;
        for (int i=0;i<table.getRowCount();i++) {
            Object object = table.getValueAt(i, column);
            Node currentNode = null;
            if (object instanceof TreeNode) {
                currentNode = Visualizer.findNode(object);
            }
            if (currentNode != null && currentNode.equals(node)) {
                returnValue = i;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Runs on the Swing event thread because it scrolls and expands components. A matrix node's
     * children are handled in its place, and the matrix node itself is neither scrolled nor
     * expanded.
     */
    protected void refreshView() {
        SwingUtilities.invokeLater(() -> {
            final Children children = getExplorerManager().getRootContext().getChildren();
            for (final Node node : children.getNodes()) {
                if (node instanceof MatrixNode) {
                    final Children subChildren = node.getChildren();
                    for (final Node subNode : subChildren.getNodes()) {
                        scrollAndExpand(subNode);
                    }
                } else {
                    scrollAndExpand(node);
                }
            }
            if (genericContextMenuEnabled) {
                createContextMenu();
            }
        });
    }

    /**
     * The node and each of its children must carry BaseNodeData, since both lookups are used
     * without a null check.
     */
    private void scrollAndExpand(Node node) {
        boolean first = true;
        BaseNodeData nodeData = node.getLookup().lookup(BaseNodeData.class);

        // A selected node that still needs an update is centered in the overview if it has a row.
        if (first && nodeData.isSelected()) {
            if (BaseNodeDataHelper.needsUpdate(nodeData)) {
                int row = getTreeIndex(node);
                if (row >= 0) {
                    ExtTable.scrollToCenter(getOverview().getOutline(), row, 0);
                    first = false;
                }
            }
        }

        // The parent is expanded once for each selected child. If nothing was centered yet and
        // that child needs an update, the parent's row is centered, not the child's.
        final Children subChildren = node.getChildren();
        for (final Node subNode : subChildren.getNodes()) {
            BaseNodeData baseNodeData = subNode.getLookup().lookup(BaseNodeData.class);
            if (baseNodeData.isSelected()) {
                getOverview().expandNode(node);
                if (first && BaseNodeDataHelper.needsUpdate(baseNodeData)) {
                    int row = getTreeIndex(node);
                    if (row > 0) {
                        ExtTable.scrollToCenter(getOverview().getOutline(), row, 0);
                        first = false;
                    }
                }
            }
        }
    }

    /**
     * Applies the flag to the whole tree below the explorer root.
     */
    protected void setNodesEnabled(boolean enabled) {
        final Children children = getExplorerManager().getRootContext().getChildren();
        setNodesEnabled(children, enabled);
    }

    /**
     * Matrix nodes are passed through unchanged. Other nodes get the flag and hand it to their
     * children, while a node without BaseNodeData stops the descent and leaves its subtree as it
     * is. Null children end the recursion.
     */
    protected void setNodesEnabled(Children children, boolean enabled) {
        if (children != null) {
            for (final Node node : children.getNodes()) {
                if (node instanceof MatrixNode) {
                    setNodesEnabled(node.getChildren(), enabled);
                } else {
                    final BaseNodeData bnd = node.getLookup().lookup(BaseNodeData.class);
                    if (bnd != null) {
                        bnd.setEnabled(enabled);
                        setNodesEnabled(node.getChildren(), enabled);
                    }
                }
            }
        }
    }
}
