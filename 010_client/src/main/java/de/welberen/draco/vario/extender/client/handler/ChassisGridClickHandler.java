/*
 * Builds an EnclosureRecord from the enclosure row selected in the chassis grid and hands it to
 * the panel as the chosen chassis. Unlike the other grid handlers, it does not check slot items
 * first.
 */
package de.welberen.draco.vario.extender.client.handler;

import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellClickEvent;
import com.smartgwt.client.widgets.grid.events.CellClickHandler;

import de.welberen.draco.vario.extender.client.EnclosureRecord;
import de.welberen.draco.vario.extender.client.MainPanel;

/**
 * Handler for {@code de.welberen.draco.vario.extender.client.listgrid.ChassisGrid}
 * indicating that user wants to choose an enclosure.
 */
public class ChassisGridClickHandler implements CellClickHandler {

    private final MainPanel panel;
    private final ListGrid listGrid;

    public ChassisGridClickHandler(MainPanel panel, ListGrid listGrid) {
        this.panel = panel;
        this.listGrid = listGrid;
    }

    @Override
    public void onCellClick(CellClickEvent event) {
        ListGridRecord record = listGrid.getSelectedRecord();
        final String id = record.getAttribute("id");
        final String partNo = record.getAttribute("partNo");
        final String product = record.getAttribute("product");
        // Each Integer.valueOf throws NumberFormatException when its attribute is absent or not a
        // decimal integer, and the handler then stops before addChassis.
        final int maxConsumption = Integer.valueOf(record.getAttribute("maxCurrentConsumption"));
        final int recConsumption = Integer.valueOf(record.getAttribute("recommendedCurrentConsumption"));
        // Efficiency is held as a whole percentage. Utilities.calculateHeatDissipation divides it
        // by 100, so 85 becomes 0.85.
        final int efficiency = Integer.valueOf(record.getAttribute("efficiency"));
        final int powerConsumptionRedBoard = Integer.valueOf(record.getAttribute("powerConsumptionRedBoard"));
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        final boolean internalPSU = Boolean.valueOf(record.getAttribute("internalPSU"));
        final boolean supportRedPSU = Boolean.valueOf(record.getAttribute("supportRedundantPSU"));
        // The arguments are positional, so their order must match the EnclosureRecord
        // constructor's parameters.
        final EnclosureRecord enclosureRecord = new EnclosureRecord(
                id, partNo, product, maxConsumption, recConsumption, efficiency,
                powerConsumptionRedBoard, internalPSU, supportRedPSU);
        panel.addChassis(enclosureRecord);
    }

}
