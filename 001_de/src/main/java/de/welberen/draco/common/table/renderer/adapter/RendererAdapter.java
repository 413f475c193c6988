package de.welberen.draco.common.table.renderer.adapter;

/**
 *  An Adapter to change the displayed value of a table cell renderer.
 */
public interface RendererAdapter {

    /**
     * method to change the view value.
     *
     * @param value the cell value
     * @return the text to display
     */
    public String formatValue(Object value);
}
