/*
 * Produces a five-column PDF table with one row per matrix in the configuration: a numbered row
 * name, active state, device, host address and port count. The constructor copies the
 * configuration's matrix entries into a local list, so later rows reflect the data as it stood at
 * construction. getValueAt dispatches on column to one private getter per column, each of which
 * reads the matrix at the given row. Column metadata comes from ColumnDescriptor in declaration
 * order.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;

import java.util.ArrayList;
import java.util.List;

public class MatrixPdfTableModel implements PdfTableModel {

    public static enum ColumnDescriptor {

        /**
         * The index column has an empty header, since the row name itself identifies the matrix.
         */
        IDX("", 0, false, 30), // NOI18N
        ACTIVE(Bundle.MatrixPdfTableModel_column_active(), 0, false, 100),
        DEVICE(Bundle.MatrixPdfTableModel_column_device(), 0, false, 100),
        HOST(Bundle.MatrixPdfTableModel_column_host(), 0, false, 100),
        PORTS(Bundle.MatrixPdfTableModel_column_ports(), 0, false, 100);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        private ColumnDescriptor(String name, int alignment, boolean vertical, int width) {
            this.name = name;
            this.alignment = alignment;
            this.vertical = vertical;
            this.width = width;
        }

        public String getName() {
            return name;
        }

        public int getAlignment() {
            return alignment;
        }

        public boolean isVertical() {
            return vertical;
        }

        public int getWidth() {
            return width;
        }

    }
    /**
     * Filled once in the constructor; its size is the row count.
     */
    private final List<MatrixData> matrixDatas = new ArrayList<>();

    public MatrixPdfTableModel(ConfigData configData) {
        for (MatrixData matrixData : configData.getMatrixDatas()) {
            matrixDatas.add(matrixData);
        }
    }

    @Override
    public int getRowCount() {
        return matrixDatas.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Column numbers must match the ColumnDescriptor ordinals; unknown columns give an empty
        // string.
        switch (col) {
            case 0:
                return getRowName(row);
            case 1:
                return getActiveState(row);
            case 2:
                return getDevice(row);
            case 3:
                return getHost(row);
            case 4:
                return getPorts(row);
            default:
                return ""; // NOI18N
        }
    }

    private String getRowName(int row) {
        if (row <= matrixDatas.size()) {
            // Row 0 becomes the localized matrix word followed by " 1", with the number padded to
            // two characters.
            return String.format("%s %2d", Bundle.MatrixPdfTableModel_matrix(), row + 1);
        }

        return ""; // NOI18N
    }

    private String getActiveState(int row) {
        if (row <= matrixDatas.size()) {
            return stateToString(matrixDatas.get(row).isStatusActive());
        }

        return " "; // NOI18N
    }

    private String getDevice(int row) {
        if (row <= matrixDatas.size()) {
            String device = matrixDatas.get(row).getDevice();
            // A null device name is shown as a single space so the cell is not empty.
            return device == null ? " " : device; // NOI18N
        }
        return " "; // NOI18N
    }

    private String getHost(int row) {
        if (row <= matrixDatas.size()) {
            // The host address is formatted by IpUtil; a null result is replaced by a single
            // space.
            String address = IpUtil.getAddressString(matrixDatas.get(row).getHostAddress());
            return address == null ? " " : address; // NOI18N
        }
        return " "; // NOI18N
    }

    /**
     * Returns a number rather than text, so the port column holds an int.
     */
    private int getPorts(int row) {
        if (row <= matrixDatas.size()) {
            return matrixDatas.get(row).getPortCount();
        }

        return 0; // NOI18N
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        // Only the index column is reported as not enabled.
        return column != 0;
    }

    @Override
    public int[] getWidths() {
        int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }

        return widths;
    }

    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return true;
    }

    /**
     * Produces fixed English words rather than bundle text.
     */
    protected String stateToString(boolean state) {
        return state ? "Enabled" : "Disabled"; // NOI18N
    }

}
