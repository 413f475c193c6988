/*
 * Shuts down the device whose data model is in the lookup, then blocks until its connection drops
 * and a further twenty seconds have passed, before showing an information dialog. The lookup
 * overload puts a busy status-bar item in the lookup for the whole operation, removes it in
 * finally, and first switches service mode off if it is active. The data-model overload only sends
 * the command, waits and shows the dialog, for callers that already hold the model. Without a data
 * model in the lookup, nothing happens.
 */
package de.welberen.draco.multiviewer.common.devicefinder.provider;

import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import javax.swing.JOptionPane;

public final class ShutdownProvider {

    private ShutdownProvider() {
    }

    /**
     * value is passed unchanged to the data model's shutdown; exceptions propagate after the
     * status item is removed.
     */
    public static void shutdown(LookupModifiable lookupModifiable, final int value) throws InterruptedException, ConfigException, BusyException {
        StatusBar.ComponentProvider cp = null;
        final MultiviewerSwitchDataModel dataModel = lookupModifiable.getLookup().lookup(MultiviewerSwitchDataModel.class);

        if (dataModel != null) {
            final String device = Bundle.ShutdownProvider_name();
            try {
                cp = StatusBar.createIndeterminate(Bundle.ShutdownProvider_shutdown_statusbar(device));
                lookupModifiable.replaceLookupItem(cp);
                final ServiceModeFeature smf = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
                if (smf != null && smf.isServiceMode()) {
                    smf.setVerbose(false);
                    smf.setClientUpdateMode(true);
                    smf.setServiceMode(false);
                }

                shutdown(dataModel, value);
            } finally {
                if (cp != null) {
                    lookupModifiable.removeLookupItem(cp);
                }
            }
        }
    }
    
    /**
     * Blocks the calling thread for at least twenty seconds plus the disconnect wait.
     */
    public static void shutdown(final MultiviewerSwitchDataModel dataModel, int value) throws InterruptedException, ConfigException, BusyException {
        dataModel.shutdown(value);

        final String device = Bundle.ShutdownProvider_name();

        // waiting until connection termination...
        while (dataModel.isConnected()) {
            // The loop has no limit: if the device never disconnects, it polls until the thread is
            // interrupted.
            Thread.sleep(1000);
        }

        // waiting until the device has finished its shutdown process
        // TODO find a better way of waiting for the finished shutdown process
        Thread.sleep(20000);

        OptionPane.showMessageDialog(
                WindowManager.getInstance().getMainFrame(),
                Bundle.ShutdownProvider_shutdown_message(device),
                Bundle.ShutdownProvider_shutdown_title(device),
                JOptionPane.INFORMATION_MESSAGE
        );
    }
}
