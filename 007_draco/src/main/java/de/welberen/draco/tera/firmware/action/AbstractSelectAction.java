/*
 * Action that ticks the update cell of each matching row in a tree-table view. It first expands
 * all nodes from the root context, if an ExplorerManager is found, and then, on the event thread,
 * finds the "name" column. For every row whose last column is named "update" and is editable, and
 * whose name value equals the given type, it sets that cell to true.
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

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.PropertySupport;

public class AbstractSelectAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(AbstractSelectAction.class.getName());
    private static final String COLUMN_NAME ="name";
    private static final String COLUMN_UPDATE = "update";

    private ExtOutlineView view;
    private String type;
    
    public AbstractSelectAction(String title, ExtOutlineView view, String type) {
        super(title);
        this.view = view;
        this.type = type;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        ExplorerManager manager = ExplorerManager.find(view);
        if (manager != null) {
            view.expandAll(manager.getRootContext());
        }

        // Queued on the event dispatch thread, so the scan runs after events already pending
        // there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                TableModel model = view.getOutline().getModel();
                // Stays -1 when no column is named "name", ignoring case; then no row is changed.
                int columnNameIndex = -1;
                for (int c = 0; c < model.getColumnCount(); c++) {
                    if (COLUMN_NAME.equalsIgnoreCase(model.getColumnName(c))) {
                        columnNameIndex = c;
                        break;
                    }
                }
                if (columnNameIndex > -1) {
                    for (int r = 0; r < model.getRowCount(); r++) {
                        int lastCol = model.getColumnCount() - 1;
                        if (COLUMN_UPDATE.equalsIgnoreCase(model.getColumnName(lastCol))) {
                            try {
                                // The name cell is cast to PropertySupport.Reflection, whose
                                // getValue can throw the reflective exceptions caught below; the
                                // match is case-sensitive, so "EXTCON" does not match "extcon".
                                if (model.isCellEditable(r, lastCol) && type.equals(((PropertySupport.Reflection)model.getValueAt(r, columnNameIndex)).getValue())) {
                                    model.setValueAt(Boolean.TRUE, r, model.getColumnCount() - 1);
                                }
                            } catch (IllegalAccessException ex) {
                                // A failure on one row is logged and the loop continues with the
                                // next row.
                                LOG.log(Level.WARNING, null, ex);
                            } catch (IllegalArgumentException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            } catch (InvocationTargetException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                        }
                    }
                }
            }
        });
    }
}
