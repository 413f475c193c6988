/*
 * Runs a firmware update through the inner update panel, off the event dispatch thread, while
 * LockingRunnable blocks the tab panel. For the whole run the tab panel's lookup holds an enable
 * provider that answers false for every provider class. The panel's lookup holds a shutdown
 * listener that refuses shutdown while the tab panel's lookup contains an UpdateFirmwareFeature.
 * The finally block removes both again, along with the aborting component provider. The outcome
 * reaches the panel through setSuccess: performUpdate's result, or false after a ConfigException
 * or BusyException.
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

/**
 * LockingRunnable for firmware update.
 *
 */
public final class FirmwareUpdater extends LockingRunnable<TabPanel> {

    private static final Logger LOG = Logger.getLogger(FirmwareUpdater.class.getName());
    private final UpdateFirmwarePanel panelUpdateFirmware;
    private final StatusBar.ComponentProvider abortingComponentProvider;
    private final EnableDisablePlugin edp;

    public FirmwareUpdater(final UpdateFirmwarePanel panelUpdateFirmware, final StatusBar.ComponentProvider abortingComponentProvider) {
        // The TabPanel found in the update panel's lookup becomes the blocking component, and
        // OFF_EDT sends runImpl off the Swing event thread.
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
        // The always-false provider goes in before any other step and comes out last in finally,
        // so it covers the whole update, failures included.
        getBlockingComponent().replaceLookupItem(edp);

        final ShutdownListener shutdownListener = new ShutdownListener() {

            @Override
            public boolean canShutdown() {
                // Allows shutdown only when no UpdateFirmwareFeature is in the tab panel's lookup.
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {
            }
        };

        try {
            panelUpdateFirmware.getLookupModifiable().replaceLookupItem(shutdownListener);
            // Update items are collected before performUpdate runs, so the update works on the
            // selection as it stands when the runnable starts.
            panelUpdateFirmware.collectUpdateItems();
            panelUpdateFirmware.setSuccess(panelUpdateFirmware.performUpdate());
        } catch (ConfigException ce) {
            LOG.log(Level.SEVERE, null, ce);
            panelUpdateFirmware.setSuccess(false);
        } catch (BusyException ce) {
            LOG.log(Level.WARNING, null, ce);
            panelUpdateFirmware.setSuccess(false);
        } finally {
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(shutdownListener);
            // The aborting component provider is removed here whatever the result.
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(abortingComponentProvider);
            getBlockingComponent().removeLookupItem(edp);
        }
    }

    /**
     * This plugin will simply return false, always.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }

}
