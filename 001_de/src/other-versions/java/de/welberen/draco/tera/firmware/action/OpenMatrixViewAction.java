/*
 * Resolves the extender behind the selected row and hands it to ObjectToPanelProvider under the
 * "STATUS_MODULE_MATRIX_VIEW" key. Both actionPerformed and isEnabled walk the row's cells from
 * left to right and stop at the first tree node or FirmwareTableData; a tree node counts only if
 * its Node's lookup holds ExtenderNodeData. isEnabled additionally returns false while any
 * ServiceModeFeature in the given lookup is in service mode, or when no row is selected.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

/**
 * Action to open the matrix view for the extender of the selected table row.
 *
 */
public final class OpenMatrixViewAction<T extends DataObject & BaseObject> extends AbstractAction {

    private static final String ID = "OpenMatrixViewAction.name";
    private LookupModifiable lookupModifiable;
    private JTable table;

    public OpenMatrixViewAction(final LookupModifiable lookupModifiable, final JTable table) {
        super(Bundle.OpenMatrixViewAction_action_text());
        putValue(ACTION_COMMAND_KEY, ID);
        this.lookupModifiable = lookupModifiable;
        this.table = table;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        Node node = null;
        ExtenderData extenderData = null;
        // First match wins: if column 0 is a tree node whose Node lacks ExtenderNodeData, a
        // FirmwareTableData in column 2 is never reached and nothing opens.
        for (int c = 0; c < table.getColumnCount(); c++) {
            Object object = table.getValueAt(table.getSelectedRow(), c);
            if (object instanceof TreeNode) {
                // Maps the outline's visualizer tree node back to the underlying explorer Node so
                // its lookup can be queried.
                node = Visualizer.findNode(object);
                break;
            }
            if (object instanceof FirmwareTableData) {
                extenderData = ((FirmwareTableData)object).getExtenderData();
                break;
            }
        }
        
        if (node != null) {
            ExtenderNodeData extenderNodeData = node.getLookup().lookup(ExtenderNodeData.class);
            if (extenderNodeData != null) {
                extenderData = extenderNodeData.getExtenderData();
            }
        }
        
        if (extenderData != null) {
            // Nothing happens when neither the table data nor the node lookup supplied an
            // extender.
            ObjectToPanelProvider.showPanel("STATUS_MODULE_MATRIX_VIEW", extenderData);
        }
    }

    @Override
    public boolean isEnabled() {
        // All registered service-mode features are checked; one reporting service mode disables
        // the action.
        final Collection<? extends ServiceModeFeature> serviceModeFeature = lookupModifiable.getLookup().lookupAll(ServiceModeFeature.class);
        for (final ServiceModeFeature feature : serviceModeFeature) {
            if (feature.isServiceMode()) {
                return false;
            }
        }
        
        // Without a selection getSelectedRow is -1, so the method returns before using it as a row
        // index.
        if (table.getSelectedRow() < 0) {
            return false;
        }
        Node node = null;
        for (int c = 0; c < table.getColumnCount(); c++) {
            Object object = table.getValueAt(table.getSelectedRow(), c);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
            // A FirmwareTableData cell enables the action at once, without checking its extender
            // data, so actionPerformed may still open nothing.
            if (object instanceof FirmwareTableData) {
                return true;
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
