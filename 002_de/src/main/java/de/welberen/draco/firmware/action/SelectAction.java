/*
 * Swing action that marks rows of an ExtOutlineView as selected when their name matches one of the
 * given types. It first expands the whole tree so nested rows are included. Then, on a later
 * event, it finds the column named name and sets the last column to TRUE for matching editable
 * rows. It only sets cells and never clears a selection.
 */
package de.welberen.draco.firmware.action;

import de.welberen.draco.common.ui.treetable.ExtOutlineView;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.PropertySupport;

public class SelectAction extends AbstractAction {

    private static final System.Logger LOG = System.getLogger(SelectAction.class.getName());

    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_UPDATE = "update";
    private static final String COLUMN_SELECTED = "selected";
    private final ExtOutlineView view;
    private final String[] types;

    public SelectAction(final String title, final ExtOutlineView view, final String... types) {
        super(title);
        this.view = view;
        this.types = types;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        ExplorerManager manager = ExplorerManager.find(view);
        // Without an ExplorerManager for the view, no expansion happens and only the rows already
        // present are scanned.
        if (manager != null) {
            view.expandAll(manager.getRootContext());
        }
        SwingUtilities.invokeLater(() -> {
            // find the name column
            final org.netbeans.swing.outline.Outline outline = view.getOutline();
            final TableModel model = outline.getModel();
            // The first column named name, ignoring case, wins; without one the scan is skipped.
            int columnNameIndex = -1;
            for (int c = 0; c < model.getColumnCount(); c++) {
                if (COLUMN_NAME.equalsIgnoreCase(model.getColumnName(c))) {
                    columnNameIndex = c;
                    break;
                }
            }
            if (columnNameIndex > -1) {
                for (int r = 0; r < model.getRowCount(); r++) {
                    final int lastCol = model.getColumnCount() - 1;
                    // A row is considered only when the last column is named update or selected,
                    // ignoring case.
                    if (COLUMN_UPDATE.equalsIgnoreCase(model.getColumnName(lastCol)) || COLUMN_SELECTED.equalsIgnoreCase(model.getColumnName(lastCol))) {
                        try {
                            if (model.isCellEditable(r, lastCol)) {
                                for (final String type : types) {
                                    final Object obj = model.getValueAt(r, columnNameIndex);
                                    // Property cells match on exact equality of their value with
                                    // the type. Tree nodes match when their text starts with it,
                                    // so type FW selects a node shown as FW-Main.
                                    if (obj instanceof PropertySupport.Reflection) {
                                        if (type.equals(((PropertySupport.Reflection<?>) obj).getValue())) {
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
                            // A failing property read is logged and ends the check for that row
                            // only; later rows are still scanned.
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                        }
                    }
                }
            }
        });
    }
}
