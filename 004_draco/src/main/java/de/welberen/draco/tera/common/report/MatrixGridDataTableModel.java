/*
 * Shows the matrix grid setting of a configuration as a one-row label/value table for the system
 * report. The constructor fetches the grid data once. getValueAt then returns a localized caption
 * in column 0 and the enabled/disabled text of the grid flag in any other column.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;

import org.openide.util.NbBundle;

public class MatrixGridDataTableModel extends AbstractSystemTableModel {
    
    private final MatrixGridData matrixGridData;

    public MatrixGridDataTableModel(final ConfigData configData) {
        // The field keeps the MatrixGridData reference obtained here. If the configuration later
        // holds a different object, this model does not see it.
        this.matrixGridData = configData.getSystemConfigData().getMatrixGridData();
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                return (col == 0) ? getLabel("ForceBits.Grid") : stateToString(matrixGridData.isMatrixGridEnabled());
            default:
                // Any row other than 0 renders as an empty string.
                return "";
        }
    }

    @Override
    protected String getLabel(final String name) {
        // The bundle next to MatrixGridData resolves the key after the
        // "SystemConfigData.MatrixGridData." prefix is added, so "ForceBits.Grid" is looked up as
        // "SystemConfigData.MatrixGridData.ForceBits.Grid".
        return NbBundle.getMessage(MatrixGridData.class, "SystemConfigData.MatrixGridData." + name);
    }
    
}
