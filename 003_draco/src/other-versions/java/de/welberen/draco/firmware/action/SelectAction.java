/*
 * Marks outline rows for update. The action first expands the whole explorer tree, then on a later
 * event-thread turn sets the last column to TRUE for each editable row whose name cell matches one
 * of the given type strings. The row scan is queued with invokeLater so that it reads the
 * outline's model after the expansion request. Rows are only ever set to TRUE and never cleared.
 */
package de.welberen.draco.firmware.action;

import de.welberen.draco.common.ui.treetable.ExtOutlineView;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.PropertySupport;

public class SelectAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(SelectAction.class.getName());
    /**
     * Column names are matched ignoring case; the first column called name supplies the value
     * tested against the types.
     */
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_UPDATE = "update";
    private static final String COLUMN_SELECTED = "selected";

    private final ExtOutlineView view;
    /**
     * Type strings matched against each row; an empty array selects nothing.
     */
    private final String[] types;

    public SelectAction(final String title, final ExtOutlineView view, final String... types) {
        super(title);
        this.view = view;
        this.types = types;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ExplorerManager manager = ExplorerManager.find(view);
        if (manager != null) {
            // Without an ExplorerManager for the view nothing is expanded, and only the rows
            // already in the model are scanned.
            view.expandAll(manager.getRootContext());
        }

        SwingUtilities.invokeLater(() -> {
            final TableModel model = view.getOutline().getModel();
            int columnNameIndex = -1;
            for (int c = 0; c < model.getColumnCount(); c++) {
                if (COLUMN_NAME.equalsIgnoreCase(model.getColumnName(c))) {
                    columnNameIndex = c;
                    break;
                }
            }

            // Without a name column the action changes nothing.
            if (columnNameIndex > -1) {
                for (int r = 0; r < model.getRowCount(); r++) {
                    final int lastCol = model.getColumnCount() - 1;
                    // Only a last column named update or selected is written; otherwise every row
                    // is skipped.
                    if (!COLUMN_UPDATE.equalsIgnoreCase(model.getColumnName(lastCol))
                            && !COLUMN_SELECTED.equalsIgnoreCase(model.getColumnName(lastCol))) {
                        continue;
                    }
                    try {
                        if (model.isCellEditable(r, lastCol)) {
                            for (final String type : types) {
                                final Object obj = model.getValueAt(r, columnNameIndex);
                                if (obj instanceof PropertySupport.Reflection) {
                                    // Property cells must equal the type exactly, while tree nodes
                                    // match by a prefix of their text. For example, type AB
                                    // matches node text ABC but not a property value ABC.
                                    if (type.equals(((PropertySupport.Reflection) obj).getValue())) {
                                        model.setValueAt(Boolean.TRUE, r, model.getColumnCount() - 1);
                                    }
                                } else if (obj instanceof TreeNode) {
                                    if (((TreeNode) obj).toString().startsWith(type)) {
                                        model.setValueAt(Boolean.TRUE, r, model.getColumnCount() - 1);
                                    }
                                }
                            }
                        }
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        // A failed property read is logged and ends only the current row's checks;
                        // the scan goes on with the next row.
                        LOG.log(Level.WARNING, null, ex);
                    }
                }
            }
        });
    }
}
