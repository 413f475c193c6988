/*
 * Provides the connect panel for this package. Each createConnectPanel call returns a new
 * JPanelConnect.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectPanelProvider;

public class DefaultConnectPanelProvider implements ConnectPanelProvider {

    @Override
    public AbstractConnectPanel createConnectPanel() {
        return new JPanelConnect();
    }

}
