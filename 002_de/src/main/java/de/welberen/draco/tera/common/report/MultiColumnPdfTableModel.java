package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.report.pdf.PdfTableModel;

import java.util.List;

/**
 * This is a PdfTableModel that lays out a list of items over multiple columns.
 *
 * @param <T> the element type
 */
final class MultiColumnPdfTableModel<T extends IDable & Nameable> implements PdfTableModel {

    /**
     * The caller fixes the grid size, so items at index rows * cols or beyond never appear.
     */
    private final int rows;
    private final int cols;
    private final List<T> list;

    /**
     * Creates a model that spreads the list row by row over the given columns.
     *
     * @param list the list
     * @param rows the rows
     * @param cols the cols
     */
    MultiColumnPdfTableModel(List<T> list, int rows, int cols) {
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
        return "";
    }

    @Override
    public boolean isEnabled(int row, int col) {
        return true;
    }

    @Override
    public int[] getWidths() {
        final int[] widths = new int[getColumnCount()];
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
        // Items are laid out row by row. With 3 columns, row 1 col 2 reads item 5.
        final int index = row * getColumnCount() + col;
        if (list.size() <= index) {
            // Cells past the end of the list show a single space.
            return " ";
        }
        // The id is zero-padded to five digits, so id 42 with name "A" prints "00042     A".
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
