/*
 * Handles the server's "BroadcastServer.initialzed" event: if the server is not running by then,
 * it shows an error dialog naming the configured port and unregisters itself, so later events
 * don't repeat the dialog. Other events, and a running server, leave it registered.
 */
package de.welberen.draco.multiviewer.common.devicefinder;

import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

public final class InitListener implements PropertyChangeListener {

    private final Server server;

    public InitListener(Server server) {
        this.server = server;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("BroadcastServer.initialzed".equals(evt.getPropertyName())) {
            if (!server.isRunning()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.Initlistener_connect_message(String.valueOf(server.getConfig().getPort())),
                        Bundle.Initlistener_connect_title(),
                        JOptionPane.ERROR_MESSAGE);

                server.removePropertyChangeListener(this);
            }
        }
    }

}
