/*
 * Renders the configuration's matrices as a thirteen-column PDF table with one row per MatrixData.
 * The constructor copies the entries into a local list, so the row count and the row contents come
 * from that list. getValueAt sends each column index to its own private getter. Flag columns
 * become "X" or a space through stateToStringShort, and host addresses are formatted by IpUtil.
 * The interface columns come in two sets: host, grid, API and SSL, then the same four read from
 * the "2" getters.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;

import java.util.ArrayList;
import java.util.List;

public class MatrixPdfTableModel implements PdfTableModel {

    /**
     * Constant k here must match case k in getValueAt, for example PORTS at 12. Flag columns use
     * alignment 1 and text columns use 0. IDX has an empty title.
     */
    public enum ColumnDescriptor {
        IDX("", 0, false, 30),
        ACTIVE(Bundle.MatrixPdfTableModel_column_active(), 1, false, 30),
        ONLINE(Bundle.MatrixPdfTableModel_column_online(), 1, false, 30),
        DEVICE(Bundle.MatrixPdfTableModel_column_device(), 0, false, 100),
        HOST1(Bundle.MatrixPdfTableModel_column_host1(), 0, false, 50), 
        GRID1(Bundle.MatrixPdfTableModel_column_grid1(), 1, false, 30), 
        API1(Bundle.MatrixPdfTableModel_column_api1(), 1, false, 30),
        SSL1(Bundle.MatrixPdfTableModel_column_ssl1(), 1, false, 30),
        HOST2(Bundle.MatrixPdfTableModel_column_host2(), 0, false, 50), 
        GRID2(Bundle.MatrixPdfTableModel_column_grid2(), 1, false, 30), 
        API2(Bundle.MatrixPdfTableModel_column_api2(), 1, false, 30),
        SSL2(Bundle.MatrixPdfTableModel_column_ssl2(), 1, false, 30),
        PORTS(Bundle.MatrixPdfTableModel_column_ports(), 0, false, 50);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        private ColumnDescriptor(final String name, final int alignment, final boolean vertical, final int width) {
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
     * Filled once in the constructor with the same MatrixData objects the config returns, in its
     * iteration order. Later changes to the config's collection do not reach this list.
     */
    private final List<MatrixData> matrixDatas = new ArrayList<>();

    public MatrixPdfTableModel(final ConfigData configData) {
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
        // Each case hands off to the getter for that column. A new column needs both an enum
        // constant and a case here.
        switch (col) {
            case 0:
                return(getRowName(row));
            case 1:
                return(getActiveState(row));
            case 2:
                return(getOnlineState(row));
            case 3:
                return(getDevice(row));
            case 4:
                return(getHost1(row));
            case 5:
                return(getGrid1(row));
            case 6:
                return(getApi1(row));
            case 7:
                return(getSsl1(row));
            case 8:
                return(getHost2(row));
            case 9:
                return(getGrid2(row));
            case 10:
                return(getApi2(row));
            case 11:
                return(getSsl2(row));
            case 12:
                return(getPorts(row));
            default:
                // Columns past 12 render as an empty string.
                return "";
        }
    }

    private String getRowName(int row) {
        if(row <= matrixDatas.size()) {
            // %2d pads the one-based number to two characters: row 0 prints as the matrix label
            // plus " 1" (two spaces before the 1), and row 11 prints as the label plus " 12" (one
            // space).
            return(String.format("%s %2d", Bundle.MatrixPdfTableModel_matrix(), row+1));
        }
        return("");
    }
    
    private String getActiveState(int row) {
        if(row <= matrixDatas.size()) {
            return stateToStringShort(matrixDatas.get(row).isStatusActive());
        }
        return " ";
    }
    
    private String getOnlineState(int row) {
        if(row <= matrixDatas.size()) {
            return stateToStringShort(matrixDatas.get(row).isStatusOnline());
        }
        return " ";
    }
    
    private String getDevice(int row) {
        if(row <= matrixDatas.size()) {
            final String device = matrixDatas.get(row).getDevice();
            // A missing device name prints as a single space.
            return device == null ? " " : device;
        }
        return " ";
    }
    
    private String getHost1(int row) {
        if(row <= matrixDatas.size()) {
            // If IpUtil returns null, the cell shows a single space instead.
            final String address = IpUtil.getAddressString(matrixDatas.get(row).getHostAddress());
            return address == null ? " " : address;
        }
        return " ";
    }
    
    private String getHost2(int row) {
        if(row <= matrixDatas.size()) {
            // Same as getHost1 but reads the second host address.
            final String address = IpUtil.getAddressString(matrixDatas.get(row).getHostAddress2());
            return address == null ? " " : address;
        }
        return " ";
    }
    
    private String getGrid1(int row) {
        if(row <= matrixDatas.size()) {
            // Marked "X" when the first interface's grid flag is set.
            return stateToStringShort(matrixDatas.get(row).isGrid());
        }
        return " ";
    }
    private String getGrid2(int row) {
        if(row <= matrixDatas.size()) {
            // The second-interface grid flag, shown in column 9.
            return stateToStringShort(matrixDatas.get(row).isGrid2());
        }
        return " ";
    }
    
    private String getApi1(int row) {
        if(row <= matrixDatas.size()) {
            return stateToStringShort(matrixDatas.get(row).isApi());
        }
        return " ";
    }
    private String getApi2(int row) {
        if(row <= matrixDatas.size()) {
            // The second-interface API flag, shown in column 10.
            return stateToStringShort(matrixDatas.get(row).isApi2());
        }
        return " ";
    }
    
    private String getSsl1(int row) {
        if(row <= matrixDatas.size()) {
            return stateToStringShort(matrixDatas.get(row).isSsl());
        }
        return " ";
    }
    private String getSsl2(int row) {
        if(row <= matrixDatas.size()) {
            // The second-interface SSL flag, shown in column 11.
            return stateToStringShort(matrixDatas.get(row).isSsl2());
        }
        return " ";
    }
    
    /**
     * Returns the raw int port count, not a string, so the PORTS cell holds a number.
     */
    private int getPorts(int row) {
        if(row <= matrixDatas.size()) {
            return(matrixDatas.get(row).getPortCount());
        }
        return(0);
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
        // The row-name column is reported disabled; all other columns are enabled.
        return !(0 == column);
    }

    @Override
    public int[] getWidths() {
        // Widths are filled in enum order, so widths[k] belongs to column k.
        final int[] widths = new int[ColumnDescriptor.values().length];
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
    
    protected String stateToString(final boolean state) {
        // Maps a flag to the localized enabled or disabled text through the
        // AbstractSystemTableModel bundle keys.
        return state ? Bundle.AbstractSystemTableModel_enabled() : Bundle.AbstractSystemTableModel_disabled();
    }   
    
    protected String stateToStringShort(final boolean state) {
        // True renders as "X" and false as a single space, so an unset flag looks blank.
        return state ? "X" : " ";
    }   
}
