/*
 * Marks each editable row of an outline view's selection column as selected. On action it can
 * first expand the whole tree from the explorer root, then queues a pass over the table model that
 * writes true into the last column of each row whose cell is editable, provided that column's name
 * matches the configured one.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.treetable.ExtOutlineView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.openide.explorer.ExplorerManager;

public final class SelectAllAction extends AbstractAction {

    private ExtOutlineView view;
    private String selectionColumnName;
    private boolean doExpand;

    public SelectAllAction(ExtOutlineView view) {
        super(Bundle.SelectAllAction_selectAll());
        this.view = view;
        // Defaults: the last column must be named "update" (compared ignoring case), and the tree
        // is expanded before the pass.
        this.selectionColumnName = "update";
        this.doExpand = true;
    }

    public SelectAllAction(ExtOutlineView view, String selectionColumnName, boolean doExpand) {
        super(Bundle.SelectAllAction_selectAll());
        this.view = view;
        this.selectionColumnName = selectionColumnName;
        this.doExpand = doExpand;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        final ExplorerManager manager = ExplorerManager.find(view);
        if (manager != null && doExpand) {
            view.expandAll(manager.getRootContext());
        }

        // Queued with invokeLater so it runs after event-thread work already pending, which can
        // include model updates caused by the expansion above.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final TableModel model = view.getOutline().getModel();
                for (int r = 0; r < model.getRowCount(); ++r) {
                    int lastCol = model.getColumnCount() - 1;
                    // Only the last column is ever checked; if its name differs, no row is touched
                    // at all.
                    if (selectionColumnName.equalsIgnoreCase(model.getColumnName(lastCol))) {
                        if (model.isCellEditable(r, lastCol)) {
                            model.setValueAt(true, r, model.getColumnCount() - 1);
                        }
                    }
                }
            }
        });
    }
}
