/*
 * Toggles an EDID reset view under a table: one call adds the reset panel to the bottom of the
 * container and a boolean "Reset" column to the table, and the next call removes both again. The
 * visible flag records which of the two states is current, so successive calls alternate between
 * them.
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

public class ResetEdidAction extends AbstractConvenienceAction {

    private final JComponent container;
    private final ResetEdidPanel resetEdidPanel;
    private boolean visible = false;
    private final ExtTable table;
    private TableColumn tc;

    public ResetEdidAction(LookupModifiable lm, ExtTable table, EdidDataTableModel edidDataTableModel, JComponent container) {
        super(Bundle.ResetEdidAction_title());
        this.container = container;
        this.resetEdidPanel = new ResetEdidPanel(lm, edidDataTableModel);
        this.table = table;
        // The column is created once and reused, so every toggle adds and removes the same
        // TableColumn instance rather than building a new one.
        this.tc = CommonTableUtility.createColumnBoolean(edidDataTableModel, 8, 100);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (visible) {
            // Validating after each add or remove makes the container lay out again, so the panel
            // appears or disappears at once.
            container.remove(resetEdidPanel);
            container.validate();
            table.getColumnModel().removeColumn(tc);
            table.adjustColumns();
            visible = false;
        } else {
            container.add(resetEdidPanel, BorderLayout.SOUTH);
            container.validate();
            tc.setHeaderValue("Reset");
            table.getColumnModel().addColumn(tc);
            // Clearing runs while showing, before the columns are adjusted, so the reset view
            // always opens with no row marked.
            clearSelection();
            table.adjustColumns();
            visible = true;
        }
    }

    /**
     * Writes FALSE into each editable cell of the model's last column, but only when that column's
     * name matches the UPDATE descriptor, ignoring case. A null model or a model with zero rows
     * leaves everything unchanged.
     */
    private void clearSelection() {
        TableModel tableModel = table.getModel();
        if (tableModel == null) return;
        for (int r = 0; r < tableModel.getRowCount(); r++) {
            int lastCol = tableModel.getColumnCount()-1;
            if (EdidDataTableModel.ColumnDescriptor.UPDATE.getName().equalsIgnoreCase(tableModel.getColumnName(lastCol)) && tableModel.isCellEditable(r, lastCol)) {
                tableModel.setValueAt(Boolean.FALSE, r, lastCol);
            }
        }
    }
}
