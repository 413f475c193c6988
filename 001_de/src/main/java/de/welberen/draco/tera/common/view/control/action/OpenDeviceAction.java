/*
 * Opens the console definition panel for one ConsoleData. Enabling is computed by overriding
 * isEnabled rather than calling setEnabled, so the action is enabled exactly when consoleData is
 * non-null.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenDeviceAction extends AbstractAction {

    private final ConsoleData consoleData;

    public OpenDeviceAction(final ConsoleData consoleData) {
        super(Bundle.OpenDeviceAction_name());
        this.consoleData = consoleData;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (consoleData != null) {
            // ObjectToPanelProvider picks the panel by the key DEFINITION_CONSOLE and receives the
            // console data.
            ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", consoleData);
        }
    }

    @Override
    public boolean isEnabled() {
        return consoleData != null;
    }

}
