package de.welberen.draco.major.configurationtool.panels;

import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectPanelProvider;

/**
 * Erzeugt ein ConnectPanel für den Transfer von Konfigurationsdateien eines
 * Ziels zum Programm.
 *
 */
public class DefaultConnectPanelProvider implements ConnectPanelProvider {
    
    @Override
    public AbstractConnectPanel createConnectPanel() {
        // Each call returns a new panel, so callers never share connect panel state.
        return new JPanelConnect();
    }
    
}
