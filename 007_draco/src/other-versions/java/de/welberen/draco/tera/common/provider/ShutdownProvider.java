/*
 * Shuts the switch down and waits until it has gone offline before telling the user. The
 * lookup-based shutdown shows a busy status item, leaves service mode if it is on, and hands off
 * to the model-based shutdown. That overload sends the command, polls the connection once per
 * second, sleeps 20 s and then shows a notice under the DialogQueue lock. The status item is
 * removed in a finally block, so exceptions from the model still clear it.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

public final class ShutdownProvider {
    
    private ShutdownProvider() {
    }
    
    /**
     * Executes a shutdown of the connected switch.
     */
    public static void shutdown(final LookupModifiable lookupModifiable, final int value) throws InterruptedException, ConfigException, BusyException {
        StatusBar.ComponentProvider provider = null;
        final TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        if (switchDataModel != null) {
            // Uses the RestartProvider snmp and matrix labels as the device name; the model-based
            // overload makes the same choice again.
            final String device = switchDataModel.getConfigMetaData().isSnmpVersion()
                    ? Bundle.RestartProvider_snmp()
                    : Bundle.RestartProvider_matrix();
            try {
                // step 1: set status bar to indeterminate reader
                provider = StatusBar.createIndeterminate(Bundle.ShutdownProvider_shutdown_statusbar(device));
                lookupModifiable.replaceLookupItem(provider);
                // step 2: leave service mode
                final ServiceModeFeature serviceModeFeature = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
                if (serviceModeFeature != null) {
                    if (serviceModeFeature.isServiceMode()) {
                        serviceModeFeature.setVerbose(false);
                        serviceModeFeature.setClientUpdateMode(true); // do not listen any more to any events from matrix
                        serviceModeFeature.setServiceMode(false); // leave the service mode immediately
                    }
                }
                // step 3: execute shutdown
                shutdown(switchDataModel, value);
            } finally {
                if (provider != null) {
                    lookupModifiable.removeLookupItem(provider);
                }
            }
        }
    }

    /**
     * Can be called directly without a lookup. In that case no status item is shown and service
     * mode is left as it is.
     */
    public static void shutdown(final TeraSwitchDataModel switchDataModel, final int value) throws InterruptedException, ConfigException, BusyException {
        switchDataModel.shutdown(value);
        final String device = switchDataModel.getConfigMetaData().isSnmpVersion()
                ? Bundle.RestartProvider_snmp()
                : Bundle.RestartProvider_matrix();
        // step 4: wait until the switch has disconnected
        while (switchDataModel.isConnected()) {
            Thread.sleep(1000L);
        }
        // step 5: wait before notifying
        Thread.sleep(20000L);
        // step 6: finish notification
        final Lock lock = DialogQueue.getInstance().getLock();
        // lock() waits until other users of the DialogQueue lock release it, so the notice is
        // shown only after any dialog already holding the lock has finished.
        lock.lock();
        try {
            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.ShutdownProvider_shutdown_message(device),
                    Bundle.ShutdownProvider_shutdown_title(device),
                    JOptionPane.INFORMATION_MESSAGE);
        } finally {
            lock.unlock();
        }
    }
    
}
