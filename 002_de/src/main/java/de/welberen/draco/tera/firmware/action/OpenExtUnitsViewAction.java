/*
 * Swing action that opens the extender definition panel for the extender behind the selected table
 * row. Both actionPerformed and isEnabled take the first cell in the selected row whose value is a
 * TreeNode, map it back to its Node through Visualizer, and look up ExtenderNodeData on that node.
 * isEnabled also returns false while any ServiceModeFeature in the supplied lookup reports service
 * mode, or while no row is selected.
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

public final class OpenExtUnitsViewAction<T extends DataObject & BaseObject> extends AbstractAction {

    /**
     * Stored under ACTION_COMMAND_KEY, so buttons bound to this action put this string into their
     * ActionEvent as the command.
     */
    private static final String ID = "OpenExtUnitsViewAction.name";

    private LookupModifiable lookupModifiable;

    private JTable table;

    public OpenExtUnitsViewAction(LookupModifiable lookupModifiable, JTable table) {
        super(Bundle.OpenExtUnitsViewAction_action_text());
        putValue(ACTION_COMMAND_KEY, ID);
        this.lookupModifiable = lookupModifiable;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Node node = null;
        // Columns are scanned from left to right and the first TreeNode cell wins; a row with no
        // TreeNode cell leaves node null, and nothing is opened.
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
                ObjectToPanelProvider.showPanel("DEFINITION_EXTENDER", extenderNodeData.getExtenderData());
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // One feature in service mode is enough to disable the action, whatever the selection.
        Collection<? extends ServiceModeFeature> serviceModeFeature = lookupModifiable.getLookup().lookupAll(ServiceModeFeature.class);
        for (ServiceModeFeature feature : serviceModeFeature) {
            if (feature.isServiceMode()) {
                return false;
            }
        }

        // getSelectedRow returns -1 when nothing is selected, and that index would make the
        // getValueAt calls below fail.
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
