/*
 * Adapts a map of favourite CPU entries, keyed by integer, into a three-column table for PDF
 * reports. A column index picks a ColumnDescriptor for header text, width and header orientation.
 * A row index picks a key from an array built once in the constructor, and the CpuData stored
 * under that key supplies the cells.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.util.Map;

public class FavoritesPdfTableModel implements PdfTableModel {

    /**
     * Each constant's ordinal is its column index in getColumnName, getWidths and
     * isVerticalHeaderText, so reordering the constants moves those columns but not the matching
     * case in getValueAt.
     */
    public static enum ColumnDescriptor {
        VID(Bundle.FavoritesPdfTableModel_column_key(), 0, false, 20),
        ID(Bundle.FavoritesPdfTableModel_column_id(), 0, false, 20),
        NAME(Bundle.FavoritesPdfTableModel_column_name(), 0, false, 200);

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

    };

    private Map<Integer, CpuData> favorites;
    /**
     * Row i of the table is keys[i], so rows follow the map's key iteration order as it was when
     * the constructor ran.
     */
    private Integer[] keys;
    
    public FavoritesPdfTableModel(Map<Integer, CpuData> favorites) {
        this.favorites = favorites;
        keys = favorites.keySet().toArray(new Integer[favorites.size()]);
    }

    @Override
    public int getRowCount() {
        return favorites.size();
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
        return true;
    }

    @Override
    public int[] getWidths() {
        // Widths come out in enum declaration order, here 20, 20 and 200.
        final int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c: ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        return widths;
    }

    @Override
    public int getAlignment(int column) {
        return VirtualCpuPdfTableModel.ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 shows the key plus one, so a key of 0 prints as 1. Columns 1 and 2 read the
        // CpuData stored under that key, and any other column falls through to an empty string.
        final Integer keyValue = keys[row].intValue();
        final CpuData cpuData = favorites.get(keys[row]);

        switch(column) {
            case 0 :
                return keyValue+1;
            case 1 :
                return cpuData.getId();
            case 2 :
                return cpuData.getName();
        }

        return "";
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return true;
    }

}
