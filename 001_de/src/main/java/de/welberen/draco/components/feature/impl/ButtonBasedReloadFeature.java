/*
 * Adapts a Swing button into a ReloadFeature whose availability mirrors the button's enabled
 * state.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.lookup.LookupModifiable;

import javax.swing.AbstractButton;

public class ButtonBasedReloadFeature extends AbstractButtonBasedFeature implements ReloadFeature {

    public ButtonBasedReloadFeature(final LookupModifiable lookupModifiable, final AbstractButton reloadButton) {
        super(lookupModifiable, reloadButton);
    }

    @Override
    public boolean canReload() {
        return getButton().isEnabled();
    }

    @Override
    public void reload() {
        // doClick fires the button's own action listeners, so reloading runs exactly what a user's
        // click would.
        getButton().doClick();
    }

}
