/*
 * Hover text for the data transfer column: maps the record's dataTransfer attribute, not the
 * hovered value, to a readable label, e.g. "catxsinglemode" gives "Cat X to Fiber"; unknown or
 * missing values give an empty string.
 */
package de.welberen.draco.vario.extender.client;

import com.smartgwt.client.widgets.grid.HoverCustomizer;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class DataTransferHoverCustomizer implements HoverCustomizer {

    public String hoverHTML(Object value, ListGridRecord record, int rowNum, int colNum) {
        if ("catx".equals(record.getAttribute(Constants.DATATRANSFER))) {
            return "Cat X";
        } else if ("singlemode".equals(record.getAttribute(Constants.DATATRANSFER))) {
            return "Single Mode";
        } else if ("xv".equals(record.getAttribute(Constants.DATATRANSFER))) {
            return "Fiber XV";
        } else if ("catxsinglemode".equals(record.getAttribute(Constants.DATATRANSFER))) {
            return "Cat X to Fiber";
        } else {
            return "";
        }
    }
}
