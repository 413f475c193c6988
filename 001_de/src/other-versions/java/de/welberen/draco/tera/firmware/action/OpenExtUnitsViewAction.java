/*
 * Opens the extender definition panel for the extender behind the selected table row. Both
 * actionPerformed and isEnabled scan that row's cells from left to right and stop at the first
 * cell that is either a tree node or a FirmwareTableData; a tree node is mapped back to its Node,
 * which must carry ExtenderNodeData in its lookup. isEnabled also turns the action off while any
 * ServiceModeFeature in the supplied lookup reports service mode, or when no row is selected.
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

public final class OpenExtUnitsViewAction<T extends DataObject & BaseObject> extends AbstractAction {

    private static final String ID = "OpenExtUnitsViewAction.name";
    private LookupModifiable lookupModifiable;
    private JTable table;

    public OpenExtUnitsViewAction(final LookupModifiable lookupModifiable, final JTable table) {
        super(Bundle.OpenExtUnitsViewAction_action_text());
        putValue(ACTION_COMMAND_KEY, ID);
        this.lookupModifiable = lookupModifiable;
        this.table = table;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        Node node = null;
        ExtenderData extenderData = null;
        // Because the scan stops at the first match, a row whose column 0 holds a tree node
        // without ExtenderNodeData yields nothing, even if a later column holds FirmwareTableData.
        for (int c = 0; c < table.getColumnCount(); c++) {
            Object object = table.getValueAt(table.getSelectedRow(), c);
            if (object instanceof TreeNode) {
                // Visualizer.findNode turns the tree node the outline shows back into its explorer
                // Node.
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
            // With no extender data from either source, no panel is opened.
            ObjectToPanelProvider.showPanel("DEFINITION_EXTENDER", extenderData);
        }
    }

    @Override
    public boolean isEnabled() {
        // A single feature in service mode is enough to disable the action.
        final Collection<? extends ServiceModeFeature> serviceModeFeature = lookupModifiable.getLookup().lookupAll(ServiceModeFeature.class);
        for (final ServiceModeFeature feature : serviceModeFeature) {
            if (feature.isServiceMode()) {
                return false;
            }
        }
        
        // getSelectedRow returns -1 when nothing is selected; returning here keeps -1 from
        // reaching getValueAt in the scan below.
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
