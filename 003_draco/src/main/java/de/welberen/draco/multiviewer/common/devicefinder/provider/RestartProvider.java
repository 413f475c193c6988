/*
 * Restarts a device after the user confirms, then waits for it to go offline, come back and report
 * its LAN API active. Progress shows in the status bar, in the lookup's message panel and through
 * an optional RestartVisitor. The public restart overloads all call the private one, which picks
 * the dialog text by Type, leaves service mode, sets the model level, checks connectivity and
 * sends the restart. awaitInitialization is public so callers that reboot a device another way can
 * reuse the waiting phases. All waiting polls with Thread.sleep on the calling thread and ends
 * early when a TabPanel's lookup loses its DisconnectFeature.
 */
package de.welberen.draco.multiviewer.common.devicefinder.provider;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.datacontainer.MultiviewerStatusData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class RestartProvider {

    /**
     * CUSTOM uses the caller's message; UPDATE uses the update message and title; DEFAULT uses the
     * default ones.
     */
    public enum Type {
        DEFAULT,
        UPDATE,
        CUSTOM,
    };
    
    /**
     * The restart methods here return SUCCESSFUL, CANCELED or FAILED.
     */
    public enum RestartResult {
        SUCCESSFUL,
        CANCELED,
        FAILED,
        INCOMPLETE,
    }
    
    private static final Logger LOG = Logger.getLogger(RestartProvider.class.getName());
    
    /**
     * Reconnect polls sleep one second each, so 600 allows ten minutes. That limit is raised to
     * the device's largest update time when that is higher. LAN API polls sleep 10 ms, so
     * MAX_LOOPS2 allows about 0.6 seconds.
     */
    private final static int MAX_LOOPS = 600;
    private final static int MAX_LOOPS2 = 60;

    private RestartProvider() {
    }
    
    public static RestartResult restart(LookupModifiable lm, Type type) throws InterruptedException, ConfigException {
        return restart(lm, null, type, null);
    }
    
    public static RestartResult restart(LookupModifiable lm, Type type, RestartVisitor restartVisitor) throws InterruptedException, ConfigException {
        return restart(lm, null, type, restartVisitor);
    }
    
    /**
     * Uses CUSTOM, so the dialog title is the default-restart title, since only UPDATE selects
     * another.
     */
    public static RestartResult restart(LookupModifiable lm, String message) throws InterruptedException, ConfigException {
        return restart(lm, message, Type.CUSTOM, null);
    }
    
    /**
     * Returns FAILED when no data model is found, when the device is not connected after the
     * check, on BusyException, or when the wait fails. Any answer other than yes, including
     * closing the dialog, gives CANCELED. Declared exceptions propagate after the status item is
     * removed.
     */
    private static RestartResult restart(LookupModifiable lm, String customMessage, Type type, RestartVisitor restartVisitor) throws InterruptedException, ConfigException {
        RestartResult restartResult = RestartResult.FAILED;

        StatusBar.ComponentProvider cp = null;
        final MultiviewerSwitchDataModel dataModel = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
        if (dataModel != null) {
            // These placeholders stay in the dialog texts when lm is not a TabPanel. The panel's
            // "hostname" value is cast to String, so a value of another type throws.
            String hostname = "<Unknown>";
            String name = "<Unknown>";
            String message = "";
            if (lm instanceof TabPanel) {
                final TabPanel tabPanel = (TabPanel)lm;
                name = Bundle.RestartProvider_name();
                hostname = (String)tabPanel.getValue("hostname");
                try {
                    // A failure to select the tab is only logged, and the restart continues.
                    WindowManager.getInstance().selectComponent(tabPanel);
                } catch (final Exception ex) {
                    LOG.log(Level.SEVERE, "", ex);
                }
            }

            if (type == Type.CUSTOM) {
                message = customMessage;
            } else if(type == Type.DEFAULT) {
                message = Bundle.RestartProvider_default_restart_message(name);
            } else { // type == Type.UPDATE
                message = Bundle.RestartProvider_update_restart_message(name);
            }
            final int state = showRestartConfirmDialog(name, hostname, message, type);
            if (state == JOptionPane.YES_OPTION) {
                try {
                    cp = StatusBar.createIndeterminate(Bundle.RestartProvider_restart_statusbar(name));
                    lm.replaceLookupItem(cp);
                    // Service mode is left before the restart, the same way as in the
                    // factory-reset and shutdown providers.
                    final ServiceModeFeature smf = lm.getLookup().lookup(ServiceModeFeature.class);
                    if (smf != null && smf.isServiceMode()) {
                        smf.setVerbose(false);
                        smf.setClientUpdateMode(true);
                        smf.setServiceMode(false);
                    }
                    dataModel.setLevel(10);
                    dataModel.checkConnectivity();

                    // If the device is not connected after the check, the user sees a
                    // no-connection error and the result stays FAILED, with no restart sent.
                    if (dataModel.isConnected()) {
                        if (restartVisitor != null) {
                            // The visitor is told before the restart command goes out.
                            restartVisitor.startingRestart();
                        }
                        dataModel.restart();

                        // cp is passed so the wait can remove the busy item when waiting ends; the
                        // finally block below removes it again.
                        restartResult = awaitInitialization(lm, cp, dataModel, restartVisitor) ? RestartResult.SUCCESSFUL : RestartResult.FAILED;
                    } else {
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.RestartProvider_restart_noconnection_message(name), Bundle.RestartProvider_restart_failed_title(), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (final BusyException ex) {
                    // The busy dialog is shown and the result stays FAILED.
                    BusyDialog.showDialog();
                } finally {
                    if (cp != null) {
                        lm.removeLookupItem(cp);
                    }
                }
            } else {
                restartResult = RestartResult.CANCELED;
            }
        }

        return restartResult;
    }
    
    /**
     * Overload without a visitor that discards the boolean result.
     */
    public static void awaitInitialization(LookupModifiable lm, StatusBar.ComponentProvider cp, ConnectionModel dataModel) throws InterruptedException {
        awaitInitialization(lm, cp, dataModel, null);
    }

    /**
     * Waits through three phases: disconnect, reconnect, then the LAN API. Returns false when
     * waiting was stopped because the disconnect feature left the lookup, or when the reconnect
     * timed out. The status and count-up items, the listener and the progress text are always
     * cleaned up in the finally block.
     */
    public static boolean awaitInitialization(LookupModifiable lm, StatusBar.ComponentProvider cp, ConnectionModel dataModel, RestartVisitor restartVisitor) throws InterruptedException {
        boolean successful = false;
        // The message panel is optional; progress text starts and stops only when one is present.
        MessagePanel messagePanel = lm.getLookup().lookup(MessagePanel.class);
        if (messagePanel != null) {
            messagePanel.startProgress(Bundle.RestartProvider_initializing());
        }

        StatusBar.ComponentProvider countUpProvider = null;
        // Set by the lookup listener, which can run on another thread, and polled by every wait
        // loop; AtomicBoolean makes the change visible.
        final AtomicBoolean stoppedWaiting = new AtomicBoolean(false);
        final Lookup.Result<DisconnectFeature> lookupResult = lm.getLookup().lookupResult(DisconnectFeature.class);
        final LookupListener disconnectListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // Only TabPanel lookups can stop the wait early; for other LookupModifiable types
                // the wait ends by connection state or timeout.
                if (lm instanceof TabPanel && lm.getLookup().lookup(DisconnectFeature.class) == null) {
                    stoppedWaiting.set(true);
                }
            }
        };
        
        try {
            countUpProvider = StatusBar.createCountUp(lm, -1);
            lm.addLookupItem(countUpProvider);
            // stop waiting once the disconnect feature is removed from the lookup
            lookupResult.addLookupListener(disconnectListener);
            
            //wait for disconnect
            while (dataModel.isConnected() && !stoppedWaiting.get()) {
                // The disconnect wait has no limit: it polls until the connection drops, the flag
                // is set, or the thread is interrupted.
                Thread.sleep(1000);
            }
            LOG.log(Level.INFO, "disconnected");
            
            //wait for reconnect
            int loopCounter = 0;
            if (restartVisitor != null) {
                restartVisitor.startWaitingForReconnect();
            }

            int maxLoops = MAX_LOOPS;
            if (dataModel instanceof MultiviewerSwitchDataModel) {
                // The largest advertised update time replaces the default when it is higher: 900
                // gives 900 polls, while 300 keeps 600.
                final int loops = getUpdateTime((MultiviewerSwitchDataModel)dataModel);
                maxLoops = maxLoops < loops ? loops : maxLoops;
            }
            // loopCounter reaches maxLoops only on timeout. That value later decides both the
            // error dialog and the false result.
            while (!dataModel.isConnected() && loopCounter < maxLoops && !stoppedWaiting.get()) {
                Thread.sleep(1000);
                ++loopCounter;
                LOG.log(Level.INFO, "waiting for reconnect ...");
            }
            LOG.log(Level.INFO, "reconnected");
            
            // wait for lanApiActive
            int loopCounter2 = 0;
            // The LAN API phase runs only after a timely reconnect without a stop, and only for
            // MultiviewerSwitchDataModel.
            if (!stoppedWaiting.get() && loopCounter < maxLoops) {
                if (dataModel instanceof MultiviewerSwitchDataModel) {
                    final MultiviewerSwitchDataModel switchDataModel = (MultiviewerSwitchDataModel)dataModel;
                    final MultiviewerStatusData status = switchDataModel.getDeviceStatusData();
                    // The status object is fetched once before the loop and then polled.
                    while (!status.isLanApiActive() && loopCounter2 < MAX_LOOPS2 && !stoppedWaiting.get()) {
                        Thread.sleep(10);
                        ++loopCounter2;
                    }
                }
            }

            // The busy item is removed before any error dialog; the finally block repeats the
            // removal.
            if (cp != null) {
                lm.removeLookupItem(cp);
            }
            
            // A stop from the lookup listener shows no error. A LAN API timeout alone shows the
            // error, yet the method still returns true, because success is judged only by the
            // reconnect counter.
            if (!stoppedWaiting.get() && (loopCounter == maxLoops || loopCounter2 == MAX_LOOPS2)) {
                if (lm instanceof TabPanel) {
                    WindowManager.getInstance().selectComponent((TabPanel)lm);
                }

                if (messagePanel != null) {
                    messagePanel.stopProgress(Bundle.RestartProvider_restart_failed_message(), Constants.Severity.ERROR);
                }
                OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(), 
                    Bundle.RestartProvider_restart_failed_message(), 
                    Bundle.RestartProvider_restart_failed_title(), 
                    JOptionPane.ERROR_MESSAGE
                );
            }
            
            successful = !stoppedWaiting.get() && loopCounter < maxLoops;
        } finally {
            // Cleanup runs on every exit, including exceptions. The listener is removed first, and
            // the visitor's restartfinished always runs. stopProgress with INFO runs last, so it
            // replaces any ERROR text set above.
            lookupResult.removeLookupListener(disconnectListener);
            if (cp != null) {
                lm.removeLookupItem(cp);
                cp = null;
            }

            if (countUpProvider != null) {
                lm.removeLookupItem(countUpProvider);
            }
            
            if (restartVisitor != null) {
                restartVisitor.restartfinished();
            }

            if (messagePanel != null) {
                messagePanel.stopProgress(Bundle.RestartProvider_initializing_finished(), Constants.Severity.INFO);
            }
        }

        return successful;
    }
    
    /**
     * Scans the firmware update information for "updatetime" entries and returns the largest, or 0
     * when there are none; "120" and "450" give 450. A non-numeric value throws
     * NumberFormatException.
     */
    public static int getUpdateTime(final MultiviewerSwitchDataModel dataModel) {
        int updateTime = 0;
        final Map<String, Map<String, String>> updateInfo = dataModel.getFirmwareData().getUpdateInformation();
        for (final Map<String, String> entry : updateInfo.values()) {
            if (entry.containsKey("updatetime")) {
                final String value = entry.get("updatetime");
                final int i = Integer.parseInt(value);
                if (i > updateTime) {
                    updateTime = i;
                }
            }
        }
        return updateTime;
    }
    
    /**
     * UPDATE gets the update title, and DEFAULT and CUSTOM get the default title. The result is a
     * JOptionPane option value.
     */
    private static int showRestartConfirmDialog(final String name, final String hostname, String message, Type type) {
        return OptionPane.showConfirmDialog(
            WindowManager.getInstance().getMainFrame(), 
            message, 
            type == Type.UPDATE ? Bundle.RestartProvider_update_restart_title(name, hostname):Bundle.RestartProvider_default_restart_title(name, hostname), 
            JOptionPane.YES_NO_OPTION
        );
    }
}
