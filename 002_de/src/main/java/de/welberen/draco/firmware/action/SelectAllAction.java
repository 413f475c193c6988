/*
 * Swing action that sets Boolean selection cells to TRUE. With an ExtTable it marks every editable
 * cell of a fixed column at once. With an ExtOutlineView it optionally expands the tree and then,
 * on a later event, marks the last column of each editable row if that column's name matches.
 */
package de.welberen.draco.firmware.action;

import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.openide.explorer.ExplorerManager;

public final class SelectAllAction extends AbstractAction {

    private final ExtOutlineView view;
    private final String selectionColumnName;
    private final int selectionColumnId;
    private final ExtTable table;
    private final boolean doExpand;

    public SelectAllAction(final ExtOutlineView view) {
        // Defaults to the column named update and expands the tree first.
        this(null, 0, view, "update", true);
    }

    public SelectAllAction(final ExtOutlineView view, final String selectionColumnName, final boolean doExpand) {
        this(null, 0, view, selectionColumnName, doExpand);
    }

    public SelectAllAction(final ExtTable table, final int selectionColumnId) {
        // Table mode: no column name and no expansion, and the column is addressed by index.
        this(table, selectionColumnId, null, null, false);
    }

    private SelectAllAction(final ExtTable table, final int selectionColumnId, final ExtOutlineView view, final String selectionColumnName, final boolean doExpand) {
        super(Bundle.SelectAllAction_selectAll());
        this.view = view;
        this.selectionColumnName = selectionColumnName;
        this.doExpand = doExpand;
        this.selectionColumnId = selectionColumnId;
        this.table = table;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // A non-null table chooses the immediate index-based pass; the view is used only when no
        // table was given.
        if (table != null) {
            TableModel model = null;
            if (table != null) {
                model = table.getModel();
            } else if (view != null) {
                model = view.getOutline().getModel();
            }
            if (model != null) {
                for (int r = 0; r < model.getRowCount(); r++) {
                    if (model.isCellEditable(r, selectionColumnId)) {
                        model.setValueAt(Boolean.TRUE, r, selectionColumnId);
                    }
                }
            }
        } else {
            ExplorerManager manager = ExplorerManager.find(view);
            // Expansion needs both doExpand and an ExplorerManager found for the view; otherwise
            // only rows already present are marked.
            if (manager != null && doExpand) {
                view.expandAll(manager.getRootContext());
            }
            // Deferred with invokeLater so the scan follows the expansion request. Rows whose last
            // column name differs from selectionColumnName, ignoring case, are left unchanged.
            SwingUtilities.invokeLater(() -> {
                final org.netbeans.swing.outline.Outline outline = view.getOutline();
                final TableModel model = outline.getModel();
                for (int r = 0; r < model.getRowCount(); r++) {
                    final int lastCol = model.getColumnCount() - 1;
                    if (selectionColumnName.equalsIgnoreCase(model.getColumnName(lastCol)) && model.isCellEditable(r, lastCol)) {
                        model.setValueAt(Boolean.TRUE, r, model.getColumnCount() - 1);
                    }
                }
            });
        }
    }
}
