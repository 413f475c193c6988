package de.welberen.draco.common.ui.table.renderer;

import java.awt.Font;

import javax.swing.table.TableCellRenderer;

/**
 * Renderer for the cells of a row header (see {@code DefaultRowHeader}).
 */
public interface RowHeaderRenderer extends TableCellRenderer {

    /**
     * Sets whether the rows selected in the main table are shown selected in the row header too.
     *
     * @param rowHeaderSelectionMode {@code true} to show the selection
     */
    void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode);

    /**
     * Sets the font of the rendered cells; the row header passes its own font on.
     *
     * @param font the font
     */
    void setFont(Font font);
}
