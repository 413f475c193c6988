/*
 * Builds a PDF table with one row per matrix in a ConfigData. Each row shows the matrix's status
 * flags, device name, two host addresses with their grid, API and SSL flags, and the port count.
 * The constructor copies the matrices into a private list once, and getValueAt sends each column
 * index to a per-column helper that reads that list. Flag columns print "X" or a space. The
 * helpers also guard against a row index beyond the list and return a blank or zero then. Header,
 * width, alignment and vertical-text data come from ColumnDescriptor in declaration order.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.NbBundle;

public class MatrixPdfTableModel implements PdfTableModel {

    /**
     * getValueAt maps indexes 0 to 12 onto these constants in declaration order, so adding or
     * moving a constant needs the matching case and helper moved too.
     */
    public enum ColumnDescriptor {
        /**
         * The row-label column has an empty header because getRowName already names each row.
         */
        IDX("", 0, false, 30),
        ACTIVE(NbBundle.getMessage(MatrixData.class, "MatrixData.Status.Active"), 1, false, 30),
        ONLINE(NbBundle.getMessage(MatrixData.class, "MatrixData.Status.Online"), 1, false, 30),
        DEVICE(NbBundle.getMessage(MatrixData.class, "MatrixData.Device"), 0, false, 100),
        HOST1(NbBundle.getMessage(MatrixData.class, "MatrixData.HostAddress"), 0, false, 50),
        GRID1(NbBundle.getMessage(MatrixData.class, "MatrixData.Grid"), 1, false, 30),
        API1(NbBundle.getMessage(MatrixData.class, "MatrixData.Api"), 1, false, 30),
        SSL1(NbBundle.getMessage(MatrixData.class, "MatrixData.Ssl"), 1, false, 30),
        HOST2(NbBundle.getMessage(MatrixData.class, "MatrixData.HostAddress2"), 0, false, 50),
        GRID2(NbBundle.getMessage(MatrixData.class, "MatrixData.Grid2"), 1, false, 30),
        API2(NbBundle.getMessage(MatrixData.class, "MatrixData.Api2"), 1, false, 30),
        SSL2(NbBundle.getMessage(MatrixData.class, "MatrixData.Ssl2"), 1, false, 30),
        PORTS(NbBundle.getMessage(MatrixData.class, "MatrixData.PortCount"), 0, false, 50);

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
    };

    private final List<MatrixData> matrixDatas = new ArrayList<>();

    /**
     * Takes a snapshot: matrices added to the ConfigData later are not shown, and the row count
     * stays the number iterated here.
     */
    public MatrixPdfTableModel(ConfigData configData) {
        for ( final MatrixData matrixData : configData.getMatrixDatas() ) {
            matrixDatas.add(matrixData);
        }
    }

    @Override
    public int getRowCount() {
        return matrixDatas.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Each case calls a helper for the same row, and any index from 13 up gives an empty
        // string.
        switch ( col ) {
            case 0:
                return getRowName(row);
            case 1:
                return getActiveState(row);
            case 2:
                return getOnlineState(row);
            case 3:
                return getDevice(row);
            case 4:
                return getHost1(row);
            case 5:
                return getGrid1(row);
            case 6:
                return getApi1(row);
            case 7:
                return getSsl1(row);
            case 8:
                return getHost2(row);
            case 9:
                return getGrid2(row);
            case 10:
                return getApi2(row);
            case 11:
                return getSsl2(row);
            case 12:
                return getPorts(row);
            default:
                return "";
        }
    }

    /**
     * Example: row 0 formats as the matrix label, a space and " 1", since %2d pads to two
     * characters. Row 11 gives the label followed by 12.
     */
    private String getRowName(int row) {
        if ( row < matrixDatas.size() )
            return String.format("%s %2d", Bundle.MatrixPdfTableModel_matrix(), row + 1);
        else
            return "";
    }

    /**
     * The bounds check makes an out-of-range row print a blank rather than throw. In range, an
     * active matrix prints X.
     */
    private String getActiveState(int row) {
        if ( row < matrixDatas.size() )
            return stateToStringShort(matrixDatas.get(row).isStatusActive());
        else
            return " ";
    }

    private String getOnlineState(int row) {
        if ( row < matrixDatas.size() )
            return stateToStringShort(matrixDatas.get(row).isStatusOnline());
        else
            return " ";
    }

    /**
     * A matrix without a device name prints a single space, keeping the cell non-empty.
     */
    private String getDevice(int row) {
        if ( row < matrixDatas.size() ) {
            final String device = matrixDatas.get(row).getDevice();
            return device == null ? " " : device;
        } else
            return " ";
    }

    /**
     * A null result from IpUtil.getAddressString is also replaced by a space, and the second host
     * column follows the same rule.
     */
    private String getHost1(int row) {
        if ( row < matrixDatas.size() ) {
            final String address = IpUtil.getAddressString(matrixDatas.get(row).getHostAddress());
            return address == null ? " " : address;
        } else
            return " ";
    }

    private String getHost2(int row) {
        if ( row < matrixDatas.size() ) {
            final String address = IpUtil.getAddressString(matrixDatas.get(row).getHostAddress2());
            return address == null ? " " : address;
        } else
            return " ";
    }

    private String getGrid1(int row) {
        if ( row < matrixDatas.size() )
            return stateToStringShort(matrixDatas.get(row).isGrid());
        else
            return " ";
    }

    private String getGrid2(int row) {
        if ( row < matrixDatas.size() )
            return stateToStringShort(matrixDatas.get(row).isGrid2());
        else
            return " ";
    }

    private String getApi1(int row) {
        if ( row < matrixDatas.size() )
            return stateToStringShort(matrixDatas.get(row).isApi());
        else
            return " ";
    }

    private String getApi2(int row) {
        if ( row < matrixDatas.size() )
            return stateToStringShort(matrixDatas.get(row).isApi2());
        else
            return " ";
    }

    private String getSsl1(int row) {
        if ( row < matrixDatas.size() )
            return stateToStringShort(matrixDatas.get(row).isSsl());
        else
            return " ";
    }

    private String getSsl2(int row) {
        if ( row < matrixDatas.size() )
            return stateToStringShort(matrixDatas.get(row).isSsl2());
        else
            return " ";
    }

    /**
     * Unlike the text helpers, the port column returns an int, so an out-of-range row prints 0.
     */
    private int getPorts(int row) {
        if ( row < matrixDatas.size() ) {
            return matrixDatas.get(row).getPortCount();
        } else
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
        // Column 0 holds the row label and is reported as not enabled, while all data columns are
        // enabled.
        return column != 0;
    }

    @Override
    public int[] getWidths() {
        int widths[] = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values())
            widths[i++] = c.getWidth();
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
     * Maps a flag to the bundle's enabled or disabled label.
     */
    protected String stateToString(boolean state) {
        return state ? Bundle.AbstractSystemTableModel_enabled() : Bundle.AbstractSystemTableModel_disabled();
    }

    /**
     * Short flag form used by every boolean column: true gives "X" and false a single space.
     */
    protected String stateToStringShort(boolean state) {
        return state ? "X" : " ";
    }

}
