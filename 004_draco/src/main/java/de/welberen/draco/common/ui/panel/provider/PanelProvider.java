package de.welberen.draco.common.ui.panel.provider;

import de.welberen.draco.common.lookup.LookupModifiable;

import javax.swing.JPanel;

public interface PanelProvider {

    /**
     * Implement this interface for a position provider
     */
    public interface Default {
        int getDefaultPosition();
    }

    /**
     * Builds the panel this provider contributes, given the caller's modifiable lookup.
     */
    JPanel createPanel(LookupModifiable lookup);
}
