/*
 * Inserts the module selected in the basic grid into the configuration, marking it upgradeable
 * unless its id contains "481-BHX". The click event is not inspected; the grid's selected record
 * is used, and while slot items are empty only an error dialog is shown.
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
 * Handler for {@code de.welberen.draco.vario.extender.client.listgrid.BasicGrid}
 * indicating that user wants to add a module to the enclosure.
 */
public final class BasicGridClickHandler implements CellClickHandler {

    private final MainPanel panel;
    private final ListGrid listGrid;
    private final Bundle bundle;

    public BasicGridClickHandler(MainPanel panel, ListGrid listGrid) {
        this.panel = panel;
        this.listGrid = listGrid;
        this.bundle = GWT.create(Bundle.class);
    }

    @Override
    public void onCellClick(CellClickEvent event) {
        if (panel.getSlotItems().isEmpty()) { // no enclosure added
            SC.say("error", bundle.errNoEnclosure());
            return;
        }

        ListGridRecord record = listGrid.getSelectedRecord();
        String id = record.getAttribute("id");
        String partNo = record.getAttribute("partNo");
        // The product text comes from the "description" attribute here, whereas the other module
        // grids read "product".
        String product = record.getAttribute("description");
        String currentConsumption = record.getAttribute("currentConsumption");

        final boolean upgradeable;

        // This tests containment, not equality: any id holding "481-BHX" anywhere yields false,
        // and every other id yields true.
        if (id.contains("481-BHX")) {
            upgradeable = false;
        } else {
            upgradeable = true;
        }

        // Integer.valueOf throws NumberFormatException when currentConsumption is missing or not a
        // decimal integer, and the insert is then skipped.
        panel.insertModule(id, partNo, product, true, upgradeable, Integer.valueOf(currentConsumption));
    }

}
