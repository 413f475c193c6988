/*
 * Asks for confirmation in a dialog and calls reset(0) on the panel only after a positive answer.
 */
package de.welberen.draco.vario.extender.client.handler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;

import de.welberen.draco.vario.extender.client.MainPanel;
import de.welberen.draco.vario.extender.client.resources.Bundle;

/**
 * Handler for {@code de.welberen.draco.vario.extender.client.MainPanel} indicating
 * that user wants to reset every order.
 */
public final class ResetClickHandler implements ClickHandler {

    private final MainPanel panel;
    private final Bundle bundle; // for internationalization

    public ResetClickHandler(MainPanel panel) {
        this.panel = panel;
        this.bundle = GWT.create(Bundle.class); // instantiation
    }

    @Override
    public void onClick(ClickEvent event) {
        // SC.confirm returns at once; the reset runs later inside the callback, once the user
        // answers.
        SC.confirm(bundle.resetMessage(), new BooleanCallback() {
            @Override
            public void execute(Boolean value) {
                // The null check must come first because unboxing a null Boolean throws
                // NullPointerException. Only an explicit true triggers the reset.
                if (value != null && value) {
                    panel.reset(0);
                }
            }
        });
    }

}
