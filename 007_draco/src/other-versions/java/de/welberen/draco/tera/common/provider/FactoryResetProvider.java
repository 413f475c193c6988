/*
 * Performs a factory reset on the switch data model found in a lookup, then blocks the calling
 * thread until the device has dropped its connection and a fixed settling time has passed, and
 * finally tells the user the reset is done. A busy status-bar item stays in the lookup for the
 * whole run and is removed in a finally block, so it also goes away when the reset command or a
 * sleep throws. Since the method sleeps for more than a minute, calling it on the Swing event
 * thread would freeze the interface.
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

public final class FactoryResetProvider {
    
    private FactoryResetProvider() {
    }
    
    /**
     * Executes a factory reset of the connected switch.
     */
    public static boolean reset(final LookupModifiable lookupModifiable) throws InterruptedException, ConfigException, BusyException {
        // Stays false when the lookup holds no TeraSwitchDataModel. If any step throws, the
        // exception propagates and no value is returned.
        boolean reset = false;
        StatusBar.ComponentProvider provider = null;
        final TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        if (switchDataModel != null) {
            try {
                // step 1: set status bar to indeterminate reader
                provider = StatusBar.createIndeterminate(Bundle.FactoryResetProvider_reset_statusbar());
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
                // step 3: execute reset
                switchDataModel.factoryReset(0);
                // step 4: wait until the switch has disconnected
                while (switchDataModel.isConnected()) {
                    Thread.sleep(1000L);
                }
                // step 5: give the switch time to reinitialize
                Thread.sleep(60000L);
                // step 6: finish notification
                final Lock lock = DialogQueue.getInstance().getLock();
                // lock() waits until any other holder of the DialogQueue lock releases it, so this
                // notice queues behind other dialogs that take the same lock.
                lock.lock();
                try {

                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.FactoryResetProvider_reset_message(),
                            Bundle.FactoryResetProvider_reset_title(), JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    lock.unlock();
                }
                reset = true;
            } finally {
                if (provider != null) {
                    lookupModifiable.removeLookupItem(provider);
                }
            }
        }
        return reset;
    }
    
}
