/*
 * Shows an error dialog naming the configured port when a server reports that it has finished
 * initializing but is not running. After showing the dialog, the listener unregisters itself.
 * Events with other property names, or arriving while the server runs, are ignored, and the
 * listener stays registered.
 */
package de.welberen.draco.tera.common.devicefinder;

import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class InitListener implements PropertyChangeListener {

    private final Server server;

    public InitListener(Server server) {
        this.server = server;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("AbstractBroadcastServer.initialzed".equals(evt.getPropertyName()) && !server.isRunning()) {
            // message type 0 = error message
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.Initlistener_connect_message(String.valueOf(server.getConfig().getPort())), Bundle.Initlistener_connect_title(), OptionPane.ERROR_MESSAGE);
            // Removal happens only after the dialog call returns, so the same server reaching this
            // state again does not raise a second dialog.
            server.removePropertyChangeListener(this);
        }
    }
}
