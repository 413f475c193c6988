/*
 * Builds a five-column PDF table with one row per matrix in the configuration. The columns are a
 * numbered row label, the active state, the device name, the host address and the port count. The
 * constructor copies the matrix list once, and the row count and every getter work from that copy.
 * getValueAt routes each column index to a private getter; each getter checks the row against the
 * list size and returns a blank or zero past its end.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;

import java.util.ArrayList;
import java.util.List;

public class MatrixPdfTableModel implements PdfTableModel {

    public enum ColumnDescriptor {

        /**
         * The index column has an empty header; its cells carry the numbered matrix label instead.
         */
        IDX("", 0, false, 30),
        ACTIVE(Bundle.MatrixPdfTableModel_column_active(), 0, false, 100),
        DEVICE(Bundle.MatrixPdfTableModel_column_device(), 0, false, 100),
        HOST(Bundle.MatrixPdfTableModel_column_host(), 0, false, 100),
        PORTS(Bundle.MatrixPdfTableModel_column_ports(), 0, false, 100);

        private String name;
        private int alignment;
        private boolean vertical;
        private int width;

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
     * Filled element by element in the constructor, so matrices added to or removed from the
     * config afterwards do not change this table.
     */
    private List<MatrixData> matrixDatas = new ArrayList<MatrixData>();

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
        }

        // Any column index outside 0 to 4 yields an empty cell.
        return "";
    }

    private String getRowName(int row) {
        if (row < matrixDatas.size()) {
            // Pads the 1-based number to two characters: row 0 gives the label, a space and " 1",
            // and row 11 gives the label, a space and "12".
            return String.format("%s %2d", Bundle.MatrixPdfTableModel_matrix(), row + 1);
        }
        return "";
    }

    private String getActiveState(int row) {
        if (row < matrixDatas.size()) {
            return stateToString(matrixDatas.get(row).isStatusActive());
        }
        return " ";
    }

    private String getDevice(int row) {
        if (row < matrixDatas.size()) {
            String device = matrixDatas.get(row).getDevice();
            // A missing device name becomes a single space, the same filler used for out-of-range
            // rows.
            return device == null ? " " : device;
        }
        return " ";
    }

    private String getHost(int row) {
        if (row < matrixDatas.size()) {
            // IpUtil turns the stored host value into text, and a null result is replaced by a
            // space.
            String address = IpUtil.getAddressString(matrixDatas.get(row).getHost());
            return address == null ? " " : address;
        }
        return " ";
    }

    /**
     * Returns an int, so the port cell stays numeric; out-of-range rows report 0.
     */
    private int getPorts(int row) {
        if (row < matrixDatas.size()) {
            return matrixDatas.get(row).getPortCount();
        }
        return 0;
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
        return (column != 0);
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
     * Returns fixed English words rather than bundle text; it is protected, so subclasses may
     * override the wording.
     */
    protected String stateToString(boolean value) {
        return value ? "Enabled" : "Disabled";
    }
}
