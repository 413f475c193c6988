/*
 * Accumulates an HTML table string for tooltips. The constructor opens the HTML, a table and a
 * first top-aligned cell; title, data, column and sub-table calls append markup in call order;
 * build appends the closing tags.
 */
package de.welberen.draco.tera.common.matrix.ports;

public class ToolTipTableBuilder {

    private StringBuilder sb = new StringBuilder();

    public ToolTipTableBuilder() {
        sb.append("<html><table><tr><td valign='top'>");
    }

    /**
     * Adds a label cell and a text cell, then closes the row and opens the next one, leaving an
     * open row for build to close.
     */
    public void data(final String label, final String text) {
        sb.append("<td>");
        sb.append(label);
        sb.append("</td><td>");
        sb.append(text);
        sb.append("</td>");
        sb.append("</tr><tr>");
    }

    /**
     * Ends the current outer cell and opens a new top-aligned one, so later rows appear in a
     * column beside the earlier ones.
     */
    public void newColumn() {
        sb.append("</td><td valign='top'>");
    }

    public void title(final String title) {
        sb.append("<b>");
        sb.append(title);
        sb.append("</b>");
    }

    public void startSub() {
        sb.append("<table><tr>");
    }

    public void endSub() {
        sb.append("</tr></table>");
    }
    
    /**
     * Builds the table into a string.
     *
     * @return string representation of the table
     */
    public String build() {
        // Appends the closing tags to the shared buffer and returns its full contents.
        sb.append("<td></tr></table>");
        return sb.toString();
    }
    
}
