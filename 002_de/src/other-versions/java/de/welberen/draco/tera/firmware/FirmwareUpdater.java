/*
 * Runs a firmware update while holding a lock on the TabPanel found in the update panel's lookup.
 * For the length of the run it puts a plugin into that panel's lookup and a shutdown listener into
 * the update panel's lookup. It then has the update panel collect its items and perform the
 * update, and records success or failure. Afterwards it removes those items and the aborting
 * component provider, whatever the outcome.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class FirmwareUpdater extends LockingRunnable<TabPanel> {

    private static final Logger LOG = Logger.getLogger(FirmwareUpdater.class.getName());
    private final UpdateFirmwarePanel panelUpdateFirmware;
    private final StatusBar.ComponentProvider abortingComponentProvider;
    private EnableDisablePlugin edp;

    public FirmwareUpdater(final UpdateFirmwarePanel panelUpdateFirmware, final StatusBar.ComponentProvider abortingComponentProvider) {
        // The TabPanel from the update panel's lookup becomes the blocking component, and the work
        // is dispatched in OFF_EDT mode.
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
        // Replaces any earlier enable/disable provider in the blocking component's lookup with one
        // that answers false for every provider class.
        getBlockingComponent().replaceLookupItem(edp);
        final ShutdownListener shutdownListener = new ShutdownListener() {
            @Override
            public boolean canShutdown() {
                // Shutdown is allowed only while no UpdateFirmwareFeature is present in the
                // blocking component's lookup.
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }
            @Override
            public void willShutdown() {

            }
        };
        try {
            panelUpdateFirmware.getLookupModifiable().replaceLookupItem(shutdownListener);
            panelUpdateFirmware.collectUpdateItems();
            // The result of performUpdate becomes the success flag. Each caught exception sets it
            // to false: ConfigException is logged as severe and BusyException as a warning.
            panelUpdateFirmware.setSuccess(panelUpdateFirmware.performUpdate());
        } catch (ConfigException ce) {
            LOG.log(Level.SEVERE, null, ce);
            panelUpdateFirmware.setSuccess(false);
        } catch (BusyException ce) {
            LOG.log(Level.WARNING, null, ce);
            panelUpdateFirmware.setSuccess(false);
        } finally {
            // Runs on success and on any exception, so the listener, the aborting provider and the
            // plugin do not stay in the lookups.
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(shutdownListener);
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(abortingComponentProvider);
            getBlockingComponent().removeLookupItem(edp);
        }
    }

    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {
        @Override
        public boolean isEnabled(final Class providerClass) {
            return false;
        }
    }
}
