/*
 * Runs a firmware update while a tab panel is blocked, either as a single pass or as a confirmed
 * series over every entry of a firmware bundle. For the whole run the tab panel's lookup holds a
 * provider that reports every provider class as disabled. The update panel's lookup holds a
 * shutdown listener that refuses shutdown while the tab panel still has an UpdateFirmwareFeature.
 * Each pass collects update items, performs the update only when collection returned OK, and
 * records the resulting state on the update panel. The finally block clears the registered items
 * on every exit.
 */
package de.welberen.draco.firmware;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.ShutdownListener;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public final class FirmwareUpdater extends LockingRunnable<TabPanel> {

    private static final Logger LOG = Logger.getLogger(FirmwareUpdater.class.getName());

    private final UpdateFirmware panelUpdateFirmware;
    private final StatusBar.ComponentProvider abortingComponentProvider;
    private final FirmwareUpdater.EnableDisablePlugin edp;

    public FirmwareUpdater(final UpdateFirmware panelUpdateFirmware, final StatusBar.ComponentProvider abortingComponentProvider) {
        // The blocking component is the TabPanel found in the update panel's own lookup; runImpl
        // adds the disabling provider to it and removes it again.
        super((TabPanel) panelUpdateFirmware.getLookupModifiable().getLookup().lookup(TabPanel.class), DispatchMode.OFF_EDT);
        this.panelUpdateFirmware = panelUpdateFirmware;
        this.abortingComponentProvider = abortingComponentProvider;
        this.edp = new FirmwareUpdater.EnableDisablePlugin();
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }

    @Override
    protected void runImpl() {
        // Adding edp before any work means provider checks on the tab panel see isEnabled false
        // until the finally block removes it, even when the update throws.
        getBlockingComponent().replaceLookupItem(edp);
        ShutdownListener shutdownListener = new ShutdownListener() {
            @Override
            public boolean canShutdown() {
                // Shutdown is allowed only when no UpdateFirmwareFeature is left in the tab
                // panel's lookup. The listener only takes part while it is registered in the
                // update panel's lookup below.
                return getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {
            }
        };
        try {
            if (panelUpdateFirmware.isFirmwareTypeBundle()) {
                // A bundle needs an explicit YES_OPTION; any other answer leads to the information
                // message, and no entry is updated.
                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.FirmwarerUpdater_bundleupdate_message(),
                        Bundle.FirmwarerUpdater_bundleupdate_title(),
                        JOptionPane.YES_NO_OPTION);
                if (state == JOptionPane.YES_OPTION) {
                    // The bundle index is reset before the first pass and advances only after a
                    // pass ends OK or SKIPPED, so the panel stays in step with the loop counter.
                    panelUpdateFirmware.resetFirmwareTypeBundleIndex();
                    // The bound is read again on each pass. Example: with three entries where the
                    // second returns ERROR, the first is updated, the second shows the failure
                    // dialog and returns, and the third is never tried.
                    for (int i = 0; i < panelUpdateFirmware.firmwareTypeBundleSize(); i++) {
                        panelUpdateFirmware.getLookupModifiable().replaceLookupItem(shutdownListener);
                        // Each bundle pass refreshes the nodes before collecting; the
                        // single-update path below collects without calling updateNodes.
                        panelUpdateFirmware.updateNodes();
                        FirmwareUpdateException.UpdateState updateState = panelUpdateFirmware.collectUpdateItems();
                        // performUpdate is reached only when collection returned OK; otherwise the
                        // collection state itself is what gets recorded.
                        if (updateState == FirmwareUpdateException.UpdateState.OK) {
                            updateState = panelUpdateFirmware.performUpdate();
                            panelUpdateFirmware.setUpdateState(updateState);
                        } else {
                            panelUpdateFirmware.setUpdateState(updateState);
                        }
                        // SKIPPED counts as success for the bundle, so the loop moves on. Any
                        // other non-OK state stops the whole series after the error dialog, and
                        // the finally block still runs.
                        if (updateState != FirmwareUpdateException.UpdateState.OK && updateState != FirmwareUpdateException.UpdateState.SKIPPED) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.FirmwarerUpdater_bundleupdate_failed_message(),
                                    Bundle.FirmwarerUpdater_bundleupdate_failed_title(),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        panelUpdateFirmware.incrementFirmwareTypeBundleIndex();
                    }
                } else {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            Bundle.FirmwarerUpdater_bundleupdate_notexecuted_message(),
                            Bundle.FirmwarerUpdater_bundleupdate_notexecuted_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                }

            } else {
                // A single update is one pass with no dialog on failure; the state set on the
                // panel is its only result.
                panelUpdateFirmware.getLookupModifiable().replaceLookupItem(shutdownListener);
                FirmwareUpdateException.UpdateState updateState = panelUpdateFirmware.collectUpdateItems();
                if (updateState == FirmwareUpdateException.UpdateState.OK) {
                    updateState = panelUpdateFirmware.performUpdate();
                    panelUpdateFirmware.setUpdateState(updateState);
                } else {
                    panelUpdateFirmware.setUpdateState(updateState);
                }
            }
        } catch (final ConfigException ce) {
            // Both ConfigException and BusyException end the run with state ERROR; they differ
            // only in log level, SEVERE here and WARNING for BusyException.
            LOG.log(Level.SEVERE, null, ce);
            panelUpdateFirmware.setUpdateState(FirmwareUpdateException.UpdateState.ERROR);
            return;
        } catch (final BusyException ce) {
            LOG.log(Level.WARNING, null, ce);
            panelUpdateFirmware.setUpdateState(FirmwareUpdateException.UpdateState.ERROR);
            return;
        } finally {
            // Runs on every exit, including the early returns, so the shutdown listener, the
            // aborting component provider and edp do not outlast the run. The aborting provider is
            // removed here although this class never adds it.
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(shutdownListener);
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(abortingComponentProvider);
            getBlockingComponent().removeLookupItem(edp);
        }
    }

    /**
     * Marker kept in the tab panel's lookup during an update; isEnabled answers false for any
     * provider class passed in.
     */
    private final static class EnableDisablePlugin implements EnableDisableProviderFeature {

        public EnableDisablePlugin() {
        }

        @Override
        public boolean isEnabled(final Class provider) {
            return false;
        }
    }

}
