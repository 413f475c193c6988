/*
 * Read-only one-column table whose rows are the ChassisUIData.Type constants. fireTableDataChanged
 * reloads the rows from Type.values() before notifying listeners, so the constructor's call fills
 * the table. destroy empties it until the next fire. getValueAt hands out the Type itself, which
 * ChassisTransferHandler reads from column 0.
 */
package de.welberen.draco.tera.common.view.control.editor.chassis;

import de.welberen.draco.tera.common.view.control.data.ChassisUIData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

final class ChassisTableModel extends DefaultTableModel {

    private List<ChassisUIData.Type> rows = Collections.emptyList();
    private static final String[] COLUMN_NAMES = new String[] {
        Bundle.ChassisTableModel_column_type_text()
    };

    public ChassisTableModel() {
        // The row count passed here is unused, since getRowCount is overridden to read rows.
        super(0, COLUMN_NAMES.length);
        fireTableDataChanged();
    }

    public void destroy() {
        rows = Collections.emptyList();
    }

    @Override
    public void fireTableDataChanged() {
        rows = Arrays.asList(ChassisUIData.Type.values());
        super.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public void setValueAt(final Object value, final int rowIDX, final int columnIDX) {
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        // Returns the enum constant regardless of column; a row index out of range throws from
        // List.get.
        return rows.get(rowIDX);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }

}
