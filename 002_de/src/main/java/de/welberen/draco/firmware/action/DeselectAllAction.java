/*
 * Swing action that sets Boolean selection cells to FALSE in a plain ExtTable or in the outline of
 * an ExtOutlineView, touching only editable cells. The target column is either a fixed index or,
 * when a column name is given, the last column if its name matches.
 */
package de.welberen.draco.firmware.action;

import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.table.TableModel;

public final class DeselectAllAction extends AbstractAction {

    private ExtOutlineView view;
    private ExtTable table;
    private String selectionColumnName;
    private int columnId;

    public DeselectAllAction(final ExtOutlineView view) {
        // Defaults to the column named update, matched ignoring case.
        this(null, 0, view, "update");
    }

    public DeselectAllAction(final ExtOutlineView view, final String selectionColumnName) {
        this(null, 0, view, selectionColumnName);
    }

    public DeselectAllAction(final ExtTable table, final String selectionColumnName) {
        this(table, 0, null, selectionColumnName);
    }

    public DeselectAllAction(final ExtTable table, final int columnId) {
        // A null column name selects the index mode in actionPerformed.
        this(table, columnId, null, null);
    }

    private DeselectAllAction(final ExtTable table, final int columnId, final ExtOutlineView view, final String selectionColumnName) {
        super(Bundle.DeselectAllAction_deselectAll());
        this.table = table;
        this.view = view;
        this.selectionColumnName = selectionColumnName;
        this.columnId = columnId;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        TableModel model = null;
        // A table takes precedence over a view; with neither, the action does nothing.
        if (table != null) {
            model = table.getModel();
        } else if (view != null) {
            model = view.getOutline().getModel();
        }
        if (model != null) {
            for (int r = 0; r < model.getRowCount(); r++) {
                if (selectionColumnName == null) {
                    if (model.isCellEditable(r, columnId)) {
                        model.setValueAt(Boolean.FALSE, r, columnId);
                    }
                } else {
                    // Only the last column is considered. With columns name, version and Update
                    // and the name update, column 2 matches and each editable row is set to FALSE;
                    // if the last column has another name, no row changes.
                    final int lastCol = model.getColumnCount() - 1;
                    if (selectionColumnName.equalsIgnoreCase(model.getColumnName(lastCol)) && model.isCellEditable(r, lastCol)) {
                        model.setValueAt(Boolean.FALSE, r, lastCol);
                    }
                }
            }
        }
    }
}
