/*
 * Read-only, single-column table model whose rows are the ChassisUIData.Type constants themselves,
 * in declaration order.
 */
package de.welberen.draco.tera.common.view.control.editor.chassis;

import de.welberen.draco.tera.common.view.control.data.ChassisUIData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

final class ChassisTableModel extends DefaultTableModel  {

    /**
     * Field initialisers run after the superclass constructor, so this is still null while
     * DefaultTableModel's constructor runs; getRowCount guards against that.
     */
    private List<ChassisUIData.Type> rows = Collections.emptyList();

    @NbBundle.Messages({
         "ChassisTableModel.column.type.text=Type"
    })
    private static final String[] COLUMN_NAMES = {
         Bundle.ChassisTableModel_column_type_text()
    };

    ChassisTableModel() {
        // The base table is created empty, and the following call fills rows from the enum.
        super(0, COLUMN_NAMES.length);
        fireTableDataChanged();
    }

    public void destroy() {
        // rows is a fixed-size list, so it is replaced instead of cleared
        rows = Collections.emptyList();
    }

    @Override
    public void fireTableDataChanged() {
        // Reloads every Type on each refresh, so a call after destroy restores the rows.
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
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public void setValueAt(Object value, int rowIDX, int columnIDX) {
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // The column index is ignored because there is only one column; the cell value is the Type
        // constant.
        return rows.get(rowIDX);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

}
