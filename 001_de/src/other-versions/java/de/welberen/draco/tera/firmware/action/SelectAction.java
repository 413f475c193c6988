/*
 * Selects outline rows whose name matches one of the given type strings. On action it expands the
 * whole tree from the explorer root, then queues a pass over the table model: it locates the first
 * column named "name", and for each row whose last column is named "update" or "selected" and is
 * editable, writes true there when the name cell matches any type. Rows are only ever set, never
 * cleared.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.treetable.ExtOutlineView;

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
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_UPDATE = "update";
    private static final String COLUMN_SELECTED = "selected"; //Selected updates
    private final ExtOutlineView view;
    /**
     * Type strings passed as varargs; with none given, no row is changed.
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
            view.expandAll(manager.getRootContext());
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                TableModel model = view.getOutline().getModel();
                // Stays -1 when no column is named "name" ignoring case, which skips the whole
                // pass.
                int columnNameIndex = -1;
                for (int i = 0; i < model.getColumnCount(); ++i) {
                    if (COLUMN_NAME.equalsIgnoreCase(model.getColumnName(i))) {
                        columnNameIndex = i;
                        break;
                    }
                }

                if (columnNameIndex > -1) {
                    for (int r = 0; r < model.getRowCount(); ++r) {
                        int lastCol = model.getColumnCount() - 1;
                        if (COLUMN_UPDATE.equalsIgnoreCase(model.getColumnName(lastCol))
                                || COLUMN_SELECTED.equalsIgnoreCase(model.getColumnName(lastCol))) {
                            try {
                                if (model.isCellEditable(r, lastCol)) {
                                    for (String type : types) {
                                        Object obj = model.getValueAt(r, columnNameIndex);
                                        // Property cells must equal the type exactly, while tree
                                        // nodes match by prefix of their text: type "AB" matches a
                                        // node shown as "ABC 1" but not a property whose value is
                                        // "ABC".
                                        if (obj instanceof PropertySupport.Reflection) {
                                            if (type.equals(((PropertySupport.Reflection) obj).getValue())) {
                                                model.setValueAt(true, r, model.getColumnCount() - 1);
                                            }
                                        } else if (obj instanceof TreeNode) {
                                            if (((TreeNode) obj).toString().startsWith(type)) {
                                                model.setValueAt(true, r, model.getColumnCount() - 1);
                                            }
                                        }
                                    }
                                }
                            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                                // The catch wraps the loop over types, so when reading a property
                                // value throws, the remaining types for that row are skipped and
                                // the pass goes on with the next row.
                                LOG.log(Level.WARNING, null, ex);
                            }
                        }
                    }
                }
            }
        });
    }
}
