/*
 * Inserts the upgrade selected in the upgrade grid into the configuration, provided slot items
 * exist; otherwise only an error dialog is shown.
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
 * {@code de.welberen.draco.vario.extender.client.listgrid.UpgradeGrid} indicating
 * that user wants to add upgrades to enclosure.
 */
public final class UpgradeGridClickHandler implements CellClickHandler {

    private final MainPanel panel;
    private final ListGrid listGrid;
    private final Bundle bundle;

    public UpgradeGridClickHandler(MainPanel panel, ListGrid listGrid) {
        this.panel = panel;
        this.listGrid = listGrid;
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

        // This is the only grid handler that passes false as insertModule's fourth argument. The
        // fifth, named upgradeable in BasicGridClickHandler, is false too. A missing or
        // non-integer currentConsumption makes Integer.valueOf throw NumberFormatException.
        panel.insertModule(id, partNo, product, false, false, Integer.valueOf(currentConsumption));
    }

}
