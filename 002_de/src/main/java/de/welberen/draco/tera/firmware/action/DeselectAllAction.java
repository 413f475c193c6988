/*
 * Swing action that unticks the selection checkbox in every editable row of an outline view's
 * table. It acts only when the model's last column has the expected selection column name,
 * compared ignoring case.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.treetable.ExtOutlineView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.table.TableModel;

public final class DeselectAllAction extends AbstractAction {
    private ExtOutlineView             view;
    /**
     * Header the last column must carry for the action to act; the one-argument constructor sets
     * it to "update".
     */
    private String selectionColumnName;
    
    public DeselectAllAction(ExtOutlineView view) {
        super(Bundle.DeselectAllAction_deselectAll());
        this.view = view;
        this.selectionColumnName = "update";
    }

    public DeselectAllAction(ExtOutlineView view, 
            String   selectionColumnName) {
        super(Bundle.DeselectAllAction_deselectAll());
        this.view = view;
        this.selectionColumnName = selectionColumnName;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        final TableModel tm = view.getOutline().getModel();
        
        for (int r = 0; r < tm.getRowCount(); r++) {
            int lastCol = tm.getColumnCount() - 1;
            // The name test does not depend on the row, so a mismatch leaves every row unchanged.
            if (selectionColumnName.equalsIgnoreCase(tm.getColumnName(lastCol))) {
                if (tm.isCellEditable(r, lastCol)) {
                    tm.setValueAt(Boolean.FALSE, r, tm.getColumnCount()-1);
                }
            }
        }
    }
}
