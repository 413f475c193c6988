/*
 * Shows a read-only two-column table: column 0 holds localized labels for a fixed list of status
 * rows, and column 1 holds the switch data model's matrix status data. The two key arrays set the
 * row and column counts. The table refreshes whenever the model reports a change to either of two
 * status properties.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import org.openide.util.NbBundle;

public class StatusTableModel extends DefaultCellEnabledTableModel {

    /**
     * Resource bundle keys for the headers, resolved through NbBundle; the array length is the
     * column count.
     */
    private static final String[] COLUMN_NAMES = {
        "StatusTableModel.column.name.text",
        "StatusTableModel.column.status.text",};

    /**
     * Bundle keys for the row labels, kept in row order; the array length is the row count passed
     * to the superclass.
     */
    private static final String[] ROW_NAMES = {
        "StatusTableModel.mindspeed.temp.text",
        "StatusTableModel.power1.text",
        "StatusTableModel.power2.text",
        "StatusTableModel.power3.text",
        "StatusTableModel.power4.text",
        "StatusTableModel.fan1.text",
        "StatusTableModel.fan2.text",
    };

    /**
     * Stays null when the constructor gets null; then no listener is registered and column 1 shows
     * empty strings.
     */
    private TeraSwitchDataModel model;

    public StatusTableModel(TeraSwitchDataModel switchDataModel) {
        super(ROW_NAMES.length, COLUMN_NAMES.length);
        if (switchDataModel != null) {
            this.model = switchDataModel;
            // A change to either status property redraws the whole table, since every value cell
            // reads the same status data.
            switchDataModel.addPropertyChangeListener(Arrays.asList(new String[]{"MatrixStatusData.Status1", "MatrixStatusData.Status2"}),
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            fireTableDataChanged();
                        }
                    });
        }
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(StatusTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        if (0 == columnIDX) {
            return String.class;
        } else {
            return String.class;
        }
    }

    @Override
    public int getRowCount() {
        return ROW_NAMES.length;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return NbBundle.getMessage(StatusTableModel.class, ROW_NAMES[row]);
        } else {
            if (model == null) {
                return "";
            }

            // Every row gets the same status object; the row index is not used here.
            return model.getMatrixStatusData();
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        return false;
    }
}
