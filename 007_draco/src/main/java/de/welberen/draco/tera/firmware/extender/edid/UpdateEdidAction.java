/*
 * Toggles an update mode for the EDID table. Each call either adds an update panel at the south of
 * the container and shows the Boolean "Update" column (model index 8), or removes both. The
 * visible flag records which state is active and flips on every call. When the mode is switched
 * on, every editable Update cell is reset to false before the columns are resized.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class UpdateEdidAction extends AbstractConvenienceAction {

    private final UpdateEdidPanel updateEdidPanel;
    private final JComponent container;
    private boolean visible = false;
    private final ExtTable table;
    private TableColumn tc;

    public UpdateEdidAction(LookupModifiable lm, ExtTable table, EdidDataTableModel edidDataTableModel, JComponent container) {
        super(Bundle.UpdateEdidAction_title());
        this.container = container;
        this.updateEdidPanel = new UpdateEdidPanel(lm, edidDataTableModel);
        this.table = table;
        // Built once and reused, so toggling adds and removes the same column object.
        tc = CommonTableUtility.createColumnBoolean(edidDataTableModel, 8, 100);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (visible) {
            container.remove(updateEdidPanel);
            container.validate();
            // This only removes the column from the view. The model still holds the values of
            // column 8.
            table.getColumnModel().removeColumn(tc);
            table.adjustColumns();
            visible = false;
        } else {
            container.add(updateEdidPanel, BorderLayout.SOUTH);
            container.validate();
            tc.setHeaderValue("Update");
            table.getColumnModel().addColumn(tc);
            clearSelection();
            table.adjustColumns();
            visible = true;        
        }
    }
    
    private void  clearSelection(){
        final TableModel tableModel = table.getModel();
        if (tableModel != null) {
            for (int r = 0; r < tableModel.getRowCount(); r++) {
                // Takes the model's last column as the Update column, but acts only when its name
                // matches UPDATE, ignoring case. For example, with 9 columns lastCol is 8. If rows
                // 0 and 2 are editable and row 1 is not, only rows 0 and 2 are set to false.
                int lastCol = tableModel.getColumnCount() - 1;
                if (EdidDataTableModel.ColumnDescriptor.UPDATE.getName().equalsIgnoreCase(tableModel.getColumnName(lastCol))
                        && tableModel.isCellEditable(r, lastCol)) {
                    tableModel.setValueAt(Boolean.FALSE, r, lastCol);
                }
            }
        }    
    }
}
