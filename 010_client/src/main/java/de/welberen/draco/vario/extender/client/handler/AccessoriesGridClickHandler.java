/*
 * Adds the accessory selected in the accessories grid to the configuration as a module, but only
 * when slot items exist and the panel accepts the record. The click event itself is not inspected;
 * the grid's selected record supplies every value.
 */
package de.welberen.draco.vario.extender.client.handler;

import com.google.gwt.core.client.GWT;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellClickEvent;
import com.smartgwt.client.widgets.grid.events.CellClickHandler;

import de.welberen.draco.vario.extender.client.MainPanel;
import de.welberen.draco.vario.extender.client.resources.Bundle;

/**
 * Handler for
 * {@code de.welberen.draco.vario.extender.client.listgrid.AccessoriesGrid}
 * indicating that user wants to add accessories to enclosure.
 */
public final class AccessoriesGridClickHandler implements CellClickHandler {

    private final MainPanel panel;
    private final ListGrid listGrid;
    private final Bundle bundle;

    public AccessoriesGridClickHandler(MainPanel panel, ListGrid listGrid) {
        this.panel = panel;
        this.listGrid = listGrid;
        // GWT.create binds the Bundle interface to its generated implementation, so the dialog
        // title and message come from the localized resources.
        this.bundle = GWT.create(Bundle.class);
    }

    @Override
    public void onCellClick(CellClickEvent event) {
        if (panel.getSlotItems().isEmpty()) { // no enclosure added
            SC.say(bundle.error(), bundle.errNoEnclosure());
            return;
        }
        ListGridRecord record = listGrid.getSelectedRecord();

        String id = record.getAttribute("id");
        String partNo = record.getAttribute("partNo");
        String product = record.getAttribute("product");
        String currentConsumption = record.getAttribute("currentConsumption");

        // If the panel rejects the record, the click ends here with no message. Integer.valueOf
        // throws NumberFormatException when currentConsumption is absent or not a decimal integer.
        if (panel.isValidChassisAccessory(record)) {
            panel.insertModule(id, partNo, product, true, false, Integer.valueOf(currentConsumption));
        }
    }

}
