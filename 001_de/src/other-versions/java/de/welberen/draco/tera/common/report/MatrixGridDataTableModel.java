/*
 * Builds a one-row, label/value system table that reports whether the matrix grid is enabled. The
 * grid data is captured once in the constructor from the system configuration, and labels are read
 * from the message bundle of MatrixGridData.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;

import org.openide.util.NbBundle;

public class MatrixGridDataTableModel extends AbstractSystemTableModel {

    private MatrixGridData matrixGridData;

    public MatrixGridDataTableModel(ConfigData configData) {
        matrixGridData = configData.getSystemConfigData().getMatrixGridData();
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                // Column 0 carries the localized label and any other column carries the state text
                // from the base class's stateToString.
                return col == 0 ? getLabel("ForceBits.Grid") : stateToString(matrixGridData.isMatrixGridEnabled()); // NOI18N
            default:
                return ""; // NOI18N
        }
    }

    @Override
    protected String getLabel(String name) {
        // Keys are prefixed so the name ForceBits.Grid resolves to
        // SystemConfigData.MatrixGridData.ForceBits.Grid.
        return NbBundle.getMessage(MatrixGridData.class, "SystemConfigData.MatrixGridData." + name); // NOI18N
    }

}
