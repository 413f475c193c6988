package de.welberen.draco.common.report.pdf;

/**
 * Model for a PDF table.
 */
public interface PdfTableModel {
    int getRowCount();
    int getColumnCount();
    String getColumnName(int col);
    boolean isEnabled(int row, int col);
    /**
     * Gives one relative width per column, so the length must equal getColumnCount().
     */
    int[] getWidths();
    int getAlignment(int col);
    Object getValueAt(int row, int col);
    boolean isVerticalHeaderText(int col);
    /**
     * True if the first column of the model is its own row header: PdfUtils then adds no "#"
     * column and gives the first column the header colour.
     */
    boolean hasCustomRowHeader();
}
