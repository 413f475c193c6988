/*
 * Supplies the connect panel for this tool; each call to createConnectPanel builds a new
 * JPanelConnect instance.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectPanelProvider;
import de.welberen.draco.tera.common.panels.JPanelConnect;

public class DefaultConnectPanelProvider implements ConnectPanelProvider {

    @Override
    public AbstractConnectPanel createConnectPanel() {
        return new JPanelConnect();
    }

}
