/*
 * Runs a firmware update as a LockingRunnable tied to the TabPanel found in the panel's lookup,
 * using the OFF_EDT dispatch mode. While the update runs, a ShutdownListener placed in the lookup
 * vetoes shutdown, shows the aborting status component and interrupts the updating thread. The
 * outcome is reported to the panel through setSuccess, and both lookup items are removed
 * afterwards.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.util.logging.Level;
import java.util.logging.Logger;

final class FirmwareUpdater extends LockingRunnable<TabPanel> {

    private static final Logger LOG = Logger.getLogger(FirmwareUpdater.class.getName());
    private final JPanelUpdateFirmware panelUpdateFirmware;
    private final StatusBar.ComponentProvider abortingComponentProvider;

    public FirmwareUpdater(final JPanelUpdateFirmware panelUpdateFirmware, StatusBar.ComponentProvider abortingComponentProvider) {
        super(panelUpdateFirmware.getLookupModifiable().getLookup().lookup(TabPanel.class), LockingRunnable.DispatchMode.OFF_EDT);
        this.panelUpdateFirmware = panelUpdateFirmware;
        this.abortingComponentProvider = abortingComponentProvider;
    }

    @Override
    protected void runImpl() {
        // The updating thread is captured here so the shutdown listener, which may be called on
        // another thread, can interrupt it.
        final Thread thread = Thread.currentThread();
        final ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                // show the aborting state and interrupt the running update
                panelUpdateFirmware.getLookupModifiable().replaceLookupItem(abortingComponentProvider);
                thread.interrupt();
                // Returning false keeps the application from shutting down while the update is
                // being interrupted.
                return false;
            }

            @Override
            public void willShutdown() {
            }
        };
        try {
            panelUpdateFirmware.getLookupModifiable().replaceLookupItem(shutdownListener);
            panelUpdateFirmware.getUpdateModel().performUpdate();
            panelUpdateFirmware.setSuccess(true);
        } catch (final ConfigException ce) {
            LOG.log(Level.ALL, null, ce);
            // A ConfigException from the update is logged and marks the update as failed.
            panelUpdateFirmware.setSuccess(false);

        } finally {
            // Both items are removed in finally, so neither the shutdown veto nor the aborting
            // indicator outlives the update, even when an unexpected exception ends it.
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(shutdownListener);
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(abortingComponentProvider);
        }
    }
}
