/*
 * Supplies shared defaults for two-column PDF tables of label/value pairs: fixed widths, empty
 * column names, every cell enabled, alignment 0, no vertical header text and no custom row header.
 * Subclasses give row count, cell values and label lookup, and may use helpers that turn a boolean
 * into Enabled or Disabled and an IPv4 byte array into an address string.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.report.pdf.PdfTableModel;

public abstract class AbstractSystemTableModel implements PdfTableModel {
    @Override
    public int getColumnCount() {
        return 2;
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
        return new int[] {100, 500};
    }

    @Override
    public int getAlignment(int row) {
        return 0;
    }

    @Override
    public boolean isVerticalHeaderText(int col) {
        return false;
    }
    
    protected abstract String getLabel(String name);
    
    protected String stateToString(boolean b) {
        return b ? "Enabled" : "Disabled";
    }
    
    protected String ip4toString(byte[] b) {
        return IpUtil.getAddressString(b);
    }

    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }
}
