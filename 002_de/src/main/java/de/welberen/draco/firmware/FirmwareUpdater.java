/*
 * Runs a firmware update as a LockingRunnable whose blocking component is the TabPanel taken from
 * the update panel's lookup. runImpl drives the UpdateFirmware panel through collectUpdateItems,
 * performUpdate and setUpdateState. For a plain update this happens once; for a firmware type
 * bundle it happens once per bundle member, after the user confirms. While it runs, a plugin that
 * disables every provider sits in the TabPanel's lookup and a shutdown listener sits in the
 * panel's lookup, and the finally block removes both plus the aborting component provider.
 */
package de.welberen.draco.firmware;

import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

import javax.swing.JOptionPane;

public final class FirmwareUpdater extends LockingRunnable<TabPanel> {

    private static final System.Logger LOG = System.getLogger(FirmwareUpdater.class.getName());

    private final UpdateFirmware panelUpdateFirmware;
    private final StatusBar.ComponentProvider abortingComponentProvider;
    private final EnableDisablePlugin edp;

    public FirmwareUpdater(final UpdateFirmware panelUpdateFirmware, final StatusBar.ComponentProvider abortingComponentProvider) {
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
        getBlockingComponent().replaceLookupItem(edp);
        ShutdownListener shutdownListener = new ShutdownListener() {
            @Override
            public boolean canShutdown() {
                // Allows shutdown only while the TabPanel's lookup holds no UpdateFirmwareFeature.
                return FirmwareUpdater.this.getBlockingComponent().getLookup().lookup(UpdateFirmwareFeature.class) == null;
            }

            @Override
            public void willShutdown() {
            }
        };
        try {
            if (panelUpdateFirmware.isFirmwareTypeBundle()) {
                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.FirmwarerUpdater_bundleupdate_message(), Bundle.FirmwarerUpdater_bundleupdate_title(), JOptionPane.YES_NO_OPTION);
                if (state == JOptionPane.YES_OPTION) {
                    // Starts from the first bundle member; the loop bound is re-read from
                    // firmwareTypeBundleSize on each pass.
                    panelUpdateFirmware.resetFirmwareTypeBundleIndex();
                    for (int i = 0; i < panelUpdateFirmware.firmwareTypeBundleSize(); i++) {
                        panelUpdateFirmware.getLookupModifiable().replaceLookupItem(shutdownListener);
                        panelUpdateFirmware.updateNodes();
                        // Only an OK collection result leads to performUpdate; any other result is
                        // stored as the final state for this member.
                        FirmwareUpdateException.UpdateState updateState = panelUpdateFirmware.collectUpdateItems();
                        if (updateState == FirmwareUpdateException.UpdateState.OK) {
                            updateState = panelUpdateFirmware.performUpdate();
                            panelUpdateFirmware.setUpdateState(updateState);
                        } else {
                            panelUpdateFirmware.setUpdateState(updateState);
                        }
                        // OK and SKIPPED both advance the index. Any other state shows the failure
                        // dialog and leaves the loop, so later members are not tried: in a bundle
                        // of 3 where the second returns ERROR, the index ends at 1 and the third
                        // is never collected.
                        if (updateState == FirmwareUpdateException.UpdateState.OK || updateState == FirmwareUpdateException.UpdateState.SKIPPED) {
                            panelUpdateFirmware.incrementFirmwareTypeBundleIndex();
                        } else {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.FirmwarerUpdater_bundleupdate_failed_message(), Bundle.FirmwarerUpdater_bundleupdate_failed_title(), JOptionPane.ERROR_MESSAGE);
                            break;
                        }
                    }
                } else {
                    // Declining the confirm dialog updates nothing and only informs the user.
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.FirmwarerUpdater_bundleupdate_notexecuted_message(), Bundle.FirmwarerUpdater_bundleupdate_notexecuted_title(), JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                // Single firmware type: one collect and, only if that is OK, one update.
                panelUpdateFirmware.getLookupModifiable().replaceLookupItem(shutdownListener);
                FirmwareUpdateException.UpdateState updateState = panelUpdateFirmware.collectUpdateItems();
                if (updateState == FirmwareUpdateException.UpdateState.OK) {
                    panelUpdateFirmware.setUpdateState(panelUpdateFirmware.performUpdate());
                } else {
                    panelUpdateFirmware.setUpdateState(updateState);
                }
            }
        } catch (ConfigException ce) {
            // Both checked failures end the run with state ERROR after logging; other exceptions
            // propagate, but the finally block still runs.
            LOG.log(System.Logger.Level.ERROR, "", ce);
            panelUpdateFirmware.setUpdateState(FirmwareUpdateException.UpdateState.ERROR);
        } catch (BusyException ce) {
            LOG.log(System.Logger.Level.ERROR, "", ce);
            panelUpdateFirmware.setUpdateState(FirmwareUpdateException.UpdateState.ERROR);
        } finally {
            // The listener and the aborting component provider leave the panel's lookup, and the
            // plugin leaves the TabPanel's lookup, on every exit path.
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(shutdownListener);
            panelUpdateFirmware.getLookupModifiable().removeLookupItem(abortingComponentProvider);
            getBlockingComponent().removeLookupItem(edp);
        }
    }

    /**
     * Answers false for any provider class; it has effect only while held in the TabPanel's lookup
     * during runImpl.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(final Class providerClass) {
            return false;
        }
    }

}
