/*
 * Swing action that ticks the outline-view rows whose name matches one of the given type strings,
 * by writing true into the table's last column. When invoked, it first expands every node under
 * the explorer root so that nested nodes get rows. It then posts the row scan with invokeLater, so
 * the scan runs in a later turn of the event queue, after the expansion call has returned. A row
 * is only touched when the last column is titled update or selected, ignoring case, and that cell
 * is editable.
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

    private final static Logger LOG = Logger.getLogger(SelectAction.class.getName());
    private final static String COLUMN_NAME = "name";
    private final static String COLUMN_UPDATE = "update";
    private final static String COLUMN_SELECTED = "selected";

    private ExtOutlineView view;
    private String[] types;

    /**
     * types holds the literal values compared with each row's name cell; with no types the action
     * still expands the tree but sets nothing.
     */
    public SelectAction(String title, final ExtOutlineView view, final String... types) {
        super(title);
        this.view = view;
        this.types = types;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ExplorerManager manager = ExplorerManager.find(view);
        // With no ExplorerManager above the view nothing is expanded, and only the rows already
        // present are scanned.
        if (manager!=null) {
            view.expandAll(manager.getRootContext());
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                TableModel model = view.getOutline().getModel();
                int columnNameIndex = -1;
                // Takes the first column titled name, ignoring case; if none is found the index
                // stays -1 and the whole scan is skipped.
                for (int c=0; c < model.getColumnCount(); c++) {                                   
                    if (COLUMN_NAME.equalsIgnoreCase(model.getColumnName(c)))
                    {        
                        columnNameIndex = c;
                        break;
                    }
                }
                if (columnNameIndex > -1){
                    for (int r = 0; r < model.getRowCount(); r++) {
                        // The last column is looked up again for each row, and only its header
                        // decides eligibility; with columns name, version, update the index is 2.
                        final int lastCol = model.getColumnCount()-1;
                        if (COLUMN_UPDATE.equalsIgnoreCase(model.getColumnName(lastCol)) || COLUMN_SELECTED.equalsIgnoreCase(model.getColumnName(lastCol))) {
                            try {
                                if (model.isCellEditable(r, lastCol)) {
                                    for (String type : SelectAction.this.types) {
                                        // The name cell may hold a node property, compared by its
                                        // reflected value, or a tree node, compared by toString;
                                        // any other value never matches.
                                        Object obj = model.getValueAt(r, columnNameIndex);
                                        if (obj instanceof PropertySupport.Reflection) {
                                            if (type.equals(((PropertySupport.Reflection)obj).getValue())) {
                                               // A row that matches more than one type is written
                                               // once for each match.
                                               model.setValueAt(true, r, model.getColumnCount()-1);
                                            } 
                                        } else if (obj instanceof TreeNode){
                                            if (type.equals(((TreeNode)obj).toString())) {
                                               model.setValueAt(true, r, model.getColumnCount()-1);
                                            }      
                                        }
                                    }
                                }
                            } catch (IllegalAccessException ex) {
                                // Reading a property value by reflection can fail; the failure is
                                // logged, the remaining types for this row are skipped, and the
                                // scan goes on with the next row.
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
