/*
 * A Swing action that opens a panel for the object in the selected table cell, passing it to
 * ObjectToPanelProvider under the "DEFINITION_EXTENDER" key. It is enabled only when a cell is
 * selected and holds a non-null value, and the separately referenced object has no changes at the
 * local-changes threshold.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

public final class OpenViewAction<T extends DataObject & CommitRollback> extends AbstractAction {
    
    /**
     * Stored as the action command so that listeners can tell this action apart from others
     * sharing a handler.
     */
    private static final String ID = "action.openview";
    
    private final JTable table;
    /**
     * The object whose change state gates the action; it is not necessarily the object shown in
     * the selected cell.
     */
    private final ObjectReference<T> objectReference;
    
    public OpenViewAction(String name, JTable table, ObjectReference<T> objectReference) {
        super(name);
        this.putValue(Action.ACTION_COMMAND_KEY, ID);
        this.table = table;
        this.objectReference = objectReference;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Precondition: a cell must be selected, because with no selection both getSelectedRow and
        // getSelectedColumn return -1.
        T object = (T) table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
        ObjectToPanelProvider.showPanel("DEFINITION_EXTENDER", object);
    }

    @Override
    public boolean isEnabled() {
        // enable only if an object is selected and the referenced object has no local changes
        if (table.getSelectedRow() < 0 || table.getSelectedColumn() < 0) {
            return false;
        }
        T object = (T) table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
        // The change check is made on objectReference's object, not on the cell value.
        return  object != null
                && ! objectReference.getObject().isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES);
    }
}
