/*
 * Base for firmware panels shown as outline trees whose nodes carry BaseNodeData with selected and
 * enabled flags. Subclasses supply the overview and update views and the update steps. The shared
 * code maps nodes to table rows, expands and scrolls to nodes that are selected and need an
 * update, and enables or disables whole node subtrees. refreshView does its work on the Swing
 * event thread and rebuilds the context menu afterwards only when the generic context menu is
 * enabled.
 */
package de.welberen.draco.multiviewer.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.BaseNodeDataHelper;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.netbeans.swing.outline.Outline;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public abstract class UpdateFirmwarePanel extends AbstractFirmwarePanel {
    /**
     * Off by default; when true, refreshView calls createContextMenu after expanding the nodes.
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
    public abstract void setUpdateState(FirmwareUpdateException.UpdateState state);
    public abstract FirmwareUpdateException.UpdateState performUpdate() throws ConfigException, BusyException;
    public abstract ExtOutlineView getOverview();
    public abstract ExtOutlineView getUpdateview();
    
    protected abstract void createContextMenu();
    
    /**
     * This method calculates the current vertical tree row for the given node.
     * Note that there can be more than one match for the given node on the
     * overview table, so use with care.
     */
    protected int getTreeIndex(final Node node) {
        return getTreeIndex(node, 0);
    }

    /**
     * This method calculates the current vertical tree row for the given node.
     * Note that there can be more than one match for the given node on the
     * overview table, so use with care.
     */
    protected int getTreeIndex(final Node node, int column) {
        // Linear scan over the rows the outline currently holds. Only cells holding a TreeNode are
        // mapped back to their Node, so cells of other types never match. Returns the first
        // matching row, or -1 when the node is not in the table.
        Outline table = getOverview().getOutline();
        for (int row=0; row<table.getRowCount(); row++) {
            Object object = table.getValueAt(row, column);
            Node currentNode = null;
            if (object instanceof TreeNode) {
                currentNode = Visualizer.findNode(object);
            }
            if (currentNode != null && currentNode.equals(node)) {
                return row;
            }
        }
        return -1;
    }

    protected void refreshView() {
        // Each top-level node is handled separately, so several nodes may scroll in turn, and the
        // last scroll decides the final position.
        SwingUtilities.invokeLater(() -> {
            Children children = getExplorerManager().getRootContext().getChildren();
            for (Node node : children.getNodes()) {
                scrollAndExpand(node);
            }
            
            if (genericContextMenuEnabled) {
                createContextMenu();
            }
        });
    }
    
    private void scrollAndExpand(final Node node) {
        // This flag is local, so it limits scrolling to once per top-level node, not once per
        // refresh.
        boolean first = true;
        BaseNodeData nodeData = node.getLookup().lookup(BaseNodeData.class);
        
        // A selected top-level node that needs an update is centred in the overview; a row of 0 is
        // accepted here.
        if (first && nodeData.isSelected() && BaseNodeDataHelper.needsUpdate(nodeData)) {
            int row = getTreeIndex(node);
            if (row >= 0) {
                ExtTable.scrollToCenter(getOverview().getOutline(), row, 0);
                first = false;                
            }

        }
        
        Children subChildren = node.getChildren();
        for (Node subNode : subChildren.getNodes()) {
            BaseNodeData baseNodeData = subNode.getLookup().lookup(BaseNodeData.class);
            if (baseNodeData.isSelected()) {
                // Any selected child makes its parent expand, whether or not that child needs an
                // update.
                getOverview().expandNode(node);

                 // A child that needs an update scrolls to its parent's row, not its own, and only
                 // when that row is greater than 0; this is skipped if the parent was already
                 // centred.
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
     * Enables or disables all nodes below the root context.
     */
    protected void setNodesEnabled(final boolean enabled) {
        Children children = getExplorerManager().getRootContext().getChildren();
        setNodesEnabled(children, enabled);
    }

    /**
     * Enables or disables the given nodes and, recursively, their subnodes.
     */
    protected void setNodesEnabled(final Children children, final boolean enabled) {
        // Null children end the recursion; a node without BaseNodeData is skipped together with
        // its whole subtree.
        if (children != null) {
            for (Node node : children.getNodes()) {
                BaseNodeData bnd = node.getLookup().lookup(BaseNodeData.class);
                if (bnd != null) {
                    bnd.setEnabled(enabled);
                    setNodesEnabled(node.getChildren(), enabled);
                }
            }
        }
    }

}
