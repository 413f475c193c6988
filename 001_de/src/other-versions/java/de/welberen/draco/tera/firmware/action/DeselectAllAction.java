/*
 * Clears the selection flag of a table or outline view by writing false into the last column of
 * each row whose cell is editable, when that column's name matches the configured name ignoring
 * case. It neither expands the tree nor defers the work, so only rows the model reports at the
 * moment of the call are cleared.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.treetable.ExtOutlineView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.table.TableModel;

public final class DeselectAllAction extends AbstractAction {

    private ExtOutlineView view;
    private ExtTable table;
    private String selectionColumnName;

    public DeselectAllAction(ExtOutlineView view) {
        super(Bundle.DeselectAllAction_deselectAll());
        this.view = view;
        this.selectionColumnName = "update";
    }

    public DeselectAllAction(ExtOutlineView view, String selectionColumnName) {
        super(Bundle.DeselectAllAction_deselectAll());
        this.view = view;
        this.selectionColumnName = selectionColumnName;
    }

    public DeselectAllAction(ExtTable table, String columnName) {
        super(Bundle.DeselectAllAction_deselectAll());
        this.table = table;
        this.selectionColumnName = columnName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        TableModel model = null;
        // A table passed to the third constructor takes precedence over a view; with neither set,
        // the action does nothing.
        if (table != null) {
            model = table.getModel();
        } else {
            if (view != null) {
                model = view.getOutline().getModel();
            }
        }

        if (model != null) {
            for (int r = 0; r < model.getRowCount(); ++r) {
                int lastCol = model.getColumnCount() - 1;
                if (selectionColumnName.equalsIgnoreCase(model.getColumnName(lastCol)) 
                        && model.isCellEditable(r, lastCol)) {
                    model.setValueAt(false, r, lastCol);
                }
            }
        }
    }
}
