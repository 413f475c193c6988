/*
 * Lays out a list of CPU records across a grid of fixed row and column counts, filling row by row,
 * with no headers and equal column widths. Each cell shows a zero-padded id and a name; cells past
 * the end of the list hold a single space.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.util.List;

final class MultiColumnPdfTableModel<T extends IDable & Nameable> implements PdfTableModel {
    
    private int rows;
    private int cols;
    
    /**
     * Read in row-major order by getValueAt; the row and column counts do not have to match its
     * size.
     */
    private List<CpuData> list;

    public MultiColumnPdfTableModel(List<CpuData>list, int rows, int cols) {
        this.list = list;
        this.rows = rows;
        this.cols = cols;
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return cols;
    }

    @Override
    public String getColumnName(int col) {
        return ""; // NOI18N
    }

    @Override
    public boolean isEnabled(int row, int col) {
        return true;
    }

    @Override
    public int[] getWidths() {
        // Every column gets width 100.
        int[] widths = new int[getColumnCount()];
        for (int i = 0; i < getColumnCount(); i++) {
            widths[i] = 100;
        }
        return widths;
    }

    @Override
    public int getAlignment(int col) {
        return 0;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Row-major index: with 4 columns, row 1 column 2 maps to list entry 6.
        int index = row * getColumnCount() + col;
        if(list.size() <= index) {
            // Cells past the end of the list, such as a partly filled last row, show a single
            // space.
            return " "; // NOI18N
        }
        // The id is zero-padded to five digits, so id 42 becomes "00042" followed by five spaces
        // and the name.
        return String.format("%05d     %s", list.get(index).getId(), list.get(index).getName());
    }

    @Override
    public boolean isVerticalHeaderText(int col) {
        return false;
    }

    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }
}
