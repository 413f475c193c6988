/*
 * Routes a click in the chassis-accessories grid to one of three panel actions by the selected id.
 * The exact id "474-6FAN" adds a chassis fan, any id containing "PSU" adds a redundant PSU, and
 * every other id is added as a rack mount. As in the other add handlers, only an error dialog
 * appears while slot items are empty.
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
 * {@code de.welberen.draco.vario.extender.client.listgrid.ChassisAccessoriesGrid}
 * indicating that user wants to add an accessory (fan, redundant PSU or rack
 * mount kit) to the enclosure.
 */
public final class ChassisAccessoriesGridClickHandler implements CellClickHandler {

    private final MainPanel panel;
    private final ListGrid listGrid;
    private final Bundle bundle;

    public ChassisAccessoriesGridClickHandler(MainPanel panel, ListGrid listGrid) {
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
        String product = record.getAttribute("product");

        // The exact fan match is tested first, so the fan id never reaches the "PSU" or rack-mount
        // branches.
        if (id.equals("474-6FAN")) {

            // A second fan is refused with a dialog titled by the product name.
            if (panel.hasChassisFanAdded()) {
                SC.say(product, bundle.fanExists());
            } else {
                // The manual-fan flag and the info panel are updated only when addChassisFan
                // reports success.
                if (panel.addChassisFan(record)) {
                    panel.setChassisFanManuallyAdded(true);
                    panel.updateInfoPanel();
                }

            }
        } else if (id.contains("PSU")) {
            panel.addRedundantPSU(record);
        } else {
            panel.addRackMount(record);
        }

    }

}
