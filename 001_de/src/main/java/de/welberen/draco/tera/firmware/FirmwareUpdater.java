/*
 * Runs an UpdateFirmwarePanel's firmware update off the event thread. It first collects the update
 * items and performs the update only when collection reports OK, otherwise it stores the
 * collection state on the panel. While it runs, the tab panel's lookup holds a plugin that reports
 * every provider class as disabled. The panel's lookup holds a shutdown listener that refuses
 * shutdown while an UpdateFirmwareFeature sits in the tab panel's lookup. The finally block
 * removes both, along with the aborting status-bar item passed in by the caller.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runnable that performs the firmware update of an UpdateFirmwarePanel.
 *
 */
public final class FirmwareUpdater extends LockingRunnable<TabPanel> {

    private static final Logger LOG = Logger.getLogger(FirmwareUpdater.class.getName());

    public FirmwareUpdater(final UpdateFirmwarePanel panelUpdateFirmware, final StatusBar.ComponentProvider abortingComponentProvider) {
        // The blocking component is the TabPanel found in the update panel's lookup.
        super(panelUpdateFirmware.getLookupModifiable().getLookup().lookup(TabPanel.class), LockingRunnable.DispatchMode.OFF_EDT);
        this.panelUpdateFirmware = panelUpdateFirmware;
        this.abortingComponentProvider = abortingComponentProvider;
        edp = new EnableDisablePlugin();
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }

    @Override
    protected void runImpl() {
        // Added first so that providers are disabled before any update work starts; it is removed
        // in finally.
        getBlockingComponent().replaceLookupItem(edp);
        final ShutdownListener shutdownListener = new ShutdownListener() {
            @Override
            public boolean canShutdown() {
                // Shutdown is allowed only while no UpdateFirmwareFeature is in the tab panel's
                // lookup.
                return (getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null);
            }

            @Override
            public void willShutdown() {
            }
        };
        try {
            panelUpdateFirmware.getLookupModifiable().replaceLookupItem(shutdownListener);

            final FirmwareUpdateException.UpdateState updateState = panelUpdateFirmware.collectUpdateItems();

            if (updateState == FirmwareUpdateException.UpdateState.OK) {
                // The state stored is whatever performUpdate returns, and it can differ from OK.
                panelUpdateFirmware.setUpdateState(panelUpdateFirmware.performUpdate());
            } else {
                panelUpdateFirmware.setUpdateState(updateState);
            }
        } catch (ConfigException ce) {
            LOG.log(Level.SEVERE, null, ce);
            // Both failure kinds end as ERROR; the returns still pass through the finally cleanup.
            panelUpdateFirmware.setUpdateState(FirmwareUpdateException.UpdateState.ERROR);
            return;
        } catch (BusyException ce) {
            LOG.log(Level.WARNING, null, ce);
            panelUpdateFirmware.setUpdateState(FirmwareUpdateException.UpdateState.ERROR);
            return;
        } finally {
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(shutdownListener);
            // The aborting item was supplied by the caller but is removed here, so the caller does
            // not remove it itself.
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(abortingComponentProvider);
            getBlockingComponent().removeLookupItem(edp);
        }
    }

    private final UpdateFirmwarePanel panelUpdateFirmware;
    private final StatusBar.ComponentProvider abortingComponentProvider;
    private final EnableDisablePlugin edp;

    /**
     * Answers false for every provider class, which disables all of them while it is in the
     * lookup.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }
}
