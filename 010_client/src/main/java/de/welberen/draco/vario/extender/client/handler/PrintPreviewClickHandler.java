/*
 * Opens a print preview on each button click by building a new PrintPreview from the panel's
 * current description, parts list and slot items.
 */
package de.welberen.draco.vario.extender.client.handler;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import de.welberen.draco.vario.extender.client.MainPanel;
import de.welberen.draco.vario.extender.client.PrintPreview;

/**
 * Handler for {@code de.welberen.draco.vario.extender.client.MainPanel} indicating
 * that user wants to watch the print preview version.
 */
public final class PrintPreviewClickHandler implements ClickHandler {

    private final MainPanel panel;

    public PrintPreviewClickHandler(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(ClickEvent event) {
        // The new instance is not stored, so each click builds a fresh one.
        new PrintPreview(panel.getDescription(), panel.getPartsList(), panel.getSlotItems());
    }

}
