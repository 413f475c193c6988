/*
 * Swing action that opens the module matrix status panel for the extender shown in the selected
 * table row. actionPerformed and isEnabled resolve the row the same way: the first cell holding a
 * TreeNode is turned into its Node through Visualizer, and the node's lookup must hold
 * ExtenderNodeData. isEnabled returns false while any ServiceModeFeature in the given lookup is in
 * service mode or while no row is selected.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public final class OpenMatrixViewAction<T extends DataObject & BaseObject> extends AbstractAction {

    /**
     * Set as the action command, so events from components bound to this action carry this string.
     */
    private static final String ID = "OpenMatrixViewAction.name";

    private LookupModifiable lookupModifiable;

    private JTable           table;

    public OpenMatrixViewAction(LookupModifiable lookupModifiable, JTable table) {
        super(Bundle.OpenMatrixViewAction_action_text());
        putValue(ACTION_COMMAND_KEY, ID);
        this.lookupModifiable = lookupModifiable;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Node node = null;
        // The first cell that is a TreeNode decides the node; when no column holds one, node stays
        // null and no panel opens.
        for (int col = 0; col < table.getColumnCount(); col++) {
            Object object = table.getValueAt(table.getSelectedRow(), col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }
        if (node != null) {
            ExtenderNodeData extenderNodeData = node.getLookup().lookup(ExtenderNodeData.class);
            if (extenderNodeData != null) {
                ObjectToPanelProvider.showPanel("STATUS_MODULE_MATRIX_VIEW", extenderNodeData.getExtenderData());
            }
        }
    }

    @Override
    public boolean isEnabled() {

        // All registered features are checked, and a single one in service mode disables the
        // action.
        Collection<? extends ServiceModeFeature> serviceModeFeature = lookupModifiable.getLookup().lookupAll(ServiceModeFeature.class);
        for (ServiceModeFeature feature : serviceModeFeature) {
            if (feature.isServiceMode()) {
                return false;
            }
        }

        // With no selection getSelectedRow gives -1, which must not reach getValueAt in the scan
        // below.
        if (table.getSelectedRow() < 0) {
            return false;
        }

        Node node = null;
        for (int col = 0; col < table.getColumnCount(); col++) {
            Object object = table.getValueAt(table.getSelectedRow(), col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }
        if (node != null) {
            ExtenderNodeData extenderNodeData = node.getLookup().lookup(ExtenderNodeData.class);
            if (extenderNodeData != null) {
                return true;
            }
        }
        return false;
    }

}
