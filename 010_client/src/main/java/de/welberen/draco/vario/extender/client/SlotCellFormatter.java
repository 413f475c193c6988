/*
 * Formats the slot column of the printable parts list: for a PartRecord it shows the slot number
 * and leaves slot 0 blank, and for any other record it returns an empty string, ignoring the cell
 * value.
 */
package de.welberen.draco.vario.extender.client;

import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class SlotCellFormatter implements CellFormatter {

    public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
        if (record instanceof PartRecord) {
            int slot = ((PartRecord) record).getSlot();
            return slot != 0 ? String.valueOf(slot) : "";
        } else {
            return "";
        }
    }
}
