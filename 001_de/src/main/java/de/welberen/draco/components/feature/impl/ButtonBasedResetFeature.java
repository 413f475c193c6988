/*
 * Adapts a Swing button into a ResetFeature whose availability mirrors the button's enabled state.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.feature.ResetFeature;
import de.welberen.draco.common.lookup.LookupModifiable;

import javax.swing.AbstractButton;

public class ButtonBasedResetFeature extends AbstractButtonBasedFeature implements ResetFeature {

    public ButtonBasedResetFeature(final LookupModifiable lookupModifiable, final AbstractButton reloadButton) {
        super(lookupModifiable, reloadButton);
    }

    @Override
    public boolean canReset() {
        return getButton().isEnabled();
    }

    @Override
    public void reset() {
        // doClick fires the button's registered action listeners, so a reset runs the same code as
        // a manual click.
        getButton().doClick();
    }

}
