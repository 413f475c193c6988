/*
 * Removes the parts-list row whose remove cell was clicked, picking the panel's removal method
 * from the row's id: chassis fan, redundant PSU, rack-mount item, or otherwise a slotted module.
 */
package de.welberen.draco.vario.extender.client.handler;

import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellClickEvent;
import com.smartgwt.client.widgets.grid.events.CellClickHandler;

import de.welberen.draco.vario.extender.client.MainPanel;

/**
 * Handler for {@code de.welberen.draco.vario.extender.client.PartsList} indicating
 * that user wants to remove orders.
 */
public final class DeletePartsListItemClickHandler implements CellClickHandler {

    private final MainPanel panel;

    public DeletePartsListItemClickHandler(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onCellClick(CellClickEvent event) {
        // Column numbers are zero-based, so 3 is the fourth column.
        if (event.getColNum() != 3) { // not "remove" column
            return;
        }

        final ListGridRecord record = panel.getPartsList().getSelectedRecord();
        final String id = record.getAttribute("id");

        // The ids are tested in this order, so an id containing both "PSU" and "RMK" is removed as
        // a PSU.
        if (id.equals("474-6FAN")) {
            panel.setChassisFanManuallyAdded(false);
            panel.removeChassisFan(record);
            panel.updateInfoPanel();
        } else if (id.contains("PSU")) {
            panel.removeRedundantPSU(record);
        } else if (id.contains("RMK") || id.contains("BRACKET") || id.contains("VSNAP") || id.contains("VPLATE")) {
            panel.removeRackMount(record);
        } else {
            // The slot attribute is one-based while removeModule takes a zero-based index, so slot
            // "2" becomes index 1. A non-numeric slot throws NumberFormatException.
            final int index = Integer.parseInt(record.getAttribute("slot")) - 1;
            panel.removeModule(index);
        }

    }

}
