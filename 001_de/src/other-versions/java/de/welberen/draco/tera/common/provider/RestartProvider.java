/*
 * Restarts a matrix switch after user confirmation and waits until it and its I/O modules are
 * back. restart picks the model, builds a message from the Type and grid state, asks for
 * confirmation, and records the online module IDs. It then calls restartAll and hands off to
 * awaitInitialization. That method waits for the connection to drop, waits for reconnection within
 * a time limit, and calls waitForIoBoards to poll until the recorded slots report available.
 * Finally, restart compares the online modules with the recorded list to decide on INCOMPLETE.
 * Status bar entries and message panel progress are added to and removed from the shared lookup as
 * the phases advance.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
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
     * SUCCESSFUL needs a successful wait and every recorded slot back online. CANCELED means the
     * user declined, or an update was refused on an active grid. FAILED covers no model, no
     * connection, a busy switch or a failed wait. INCOMPLETE means some recorded slots are still
     * missing.
     */
    public enum RestartResult {
        SUCCESSFUL,
        CANCELED,
        FAILED,
        INCOMPLETE
    }

    /**
     * Selects the confirmation text: CUSTOM uses the caller's message, DEFAULT and UPDATE build
     * one from the grid state, and UPDATE also uses its own dialog title.
     */
    public enum Type {
        DEFAULT,
        UPDATE,
        CUSTOM;
    }

    private static final Logger LOG = Logger.getLogger(RestartProvider.class.getName());
    /**
     * Counts one-second polls during reconnection; awaitInitialization raises it to the firmware's
     * largest updatetime when that is greater.
     */
    private static final int MAX_LOOPS = 600; // 10 minutes

    private RestartProvider() {
    }

    /**
     * The overloads funnel into the private restart, passing null for any model, message or
     * visitor they do not take.
     */
    public static RestartResult restart(final LookupModifiable lm, final Type type) throws InterruptedException, ConfigException {
        return restart(lm, null, null, type, null);
    }
    
    public static RestartResult restart(final LookupModifiable lm, final Type type, RestartVisitor restartVisitor) throws InterruptedException, ConfigException {
        return restart(lm, null, null, type, restartVisitor);
    }
    
    public static RestartResult restart(final LookupModifiable lm, final TeraSwitchDataModel executionModel, final Type type, RestartVisitor restartVisitor) throws InterruptedException, ConfigException {
        return restart(lm, executionModel, null, type, restartVisitor);
    }

    /**
     * Always uses Type.CUSTOM, so the given text is the confirmation message as is.
     */
    public static RestartResult restart(final LookupModifiable lm, final String message) throws InterruptedException, ConfigException {
        return restart(lm, null, message, Type.CUSTOM, null);
    }

    /**
     * Blocks the calling thread through the dialogs, the restart and the full reinitialization
     * wait.
     */
    private static RestartResult restart(final LookupModifiable lm, final TeraSwitchDataModel executionModel, final String customMessage, final Type type, RestartVisitor restartVisitor) throws InterruptedException, ConfigException {
        // Stays FAILED unless a later branch sets another result, so a missing model or a
        // BusyException both report failure.
        RestartResult restartResult = RestartResult.FAILED;
        StatusBar.ComponentProvider provider = null;
        final List<Integer> slotsBeforeRestart = new ArrayList<>();
        // The lookup's model is always the one awaitInitialization watches, even when
        // executionModel overrides the model that is restarted.
        final TeraSwitchDataModel tabModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final TeraSwitchDataModel switchDataModel;
        if (executionModel != null) {
            switchDataModel = executionModel;
        } else {
            switchDataModel = tabModel;
        }
        // With no model at all, no dialog is shown and FAILED is returned.
        if (switchDataModel != null) {
            final String device = switchDataModel.getConfigMetaData().isSnmpVersion() ? Bundle.RestartProvider_snmp() : Bundle.RestartProvider_matrix();
            // These placeholders appear in dialog titles when lm is not a TabPanel.
            String hostname = "<Unknown>";
            String name = "<Unknown>";
            String message = "";

            // For a tab, the host name comes from its "hostname" value and the tab is brought to
            // the front; failures while selecting are only logged.
            if (lm instanceof TabPanel) {
                TabPanel tabPanel = (TabPanel) lm;
                name = Bundle.RestartProvider_matrix();
                hostname = (String) tabPanel.getValue("hostname");
                try {
                    WindowManager.getInstance().selectComponent(tabPanel);
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "", e);
                }
            }

            final MatrixData gridData = switchDataModel.getConfigData().getGridData();
            // For CUSTOM, a null custom message is passed on to the dialog unchanged.
            if (type == Type.CUSTOM) {
                message = customMessage;
            } else if (type == Type.DEFAULT) {
                if (gridData.isStatusActive()) {
                    name = Bundle.RestartProvider_grid();
                    if (gridData.isStatusMaster()) {
                        message = Bundle.RestartProvider_default_restart_message(Bundle.RestartProvider_grid());
                    } else {
                        message = Bundle.RestartProvider_default_restart_slave();
                    }
                } else {
                    message = Bundle.RestartProvider_default_restart_message(device);
                }
            } else {
                // An update is not offered on an active grid: an information dialog is shown and
                // the method returns CANCELED without restarting.
                if (gridData.isStatusActive()) {
                    name = Bundle.RestartProvider_grid();
                    message = Bundle.RestartProvider_update_restart_grid_message();
                    showRestartMessageDialog(name, hostname, message, type);
                    return RestartResult.CANCELED;
                }
                message = Bundle.RestartProvider_update_restart_message(device);
            }

            // Any answer other than OK, including closing the dialog, leads to CANCELED.
            final int state = showRestartConfirmDialog(name, hostname, message, type);
            if (state == JOptionPane.OK_OPTION) {
                try {
                    lm.replaceLookupItem(provider = StatusBar.createIndeterminate(Bundle.RestartProvider_restart_statusbar(device)));

                    // Service mode is left before restarting, in the same way as a factory reset
                    // does it.
                    final ServiceModeFeature serviceModeFeature = lm.getLookup().lookup(ServiceModeFeature.class);
                    if (serviceModeFeature != null && serviceModeFeature.isServiceMode()) {
                        serviceModeFeature.setVerbose(false);
                        serviceModeFeature.setClientUpdateMode(true);
                        serviceModeFeature.setServiceMode(false);
                    }
                    switchDataModel.setLevel(10);
                    // Connectivity is rechecked right before the restart, so a stale connected
                    // flag does not trigger restartAll on a dead link.
                    switchDataModel.checkConnectivity();
                    if (switchDataModel.isConnected()) {
                        int restartType = 0;
                        // Only modules that are available, online and have a positive ID are
                        // recorded for the later check.
                        for (final ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                            if (moduleData.isStatusAvailable() && moduleData.isStatusOnline() && moduleData.getId() > 0) {
                                slotsBeforeRestart.add(moduleData.getId());
                            }
                        }
                        // The visitor hears startingRestart just before restartAll and later hears
                        // restartfinished from awaitInitialization.
                        if (restartVisitor != null) {
                            restartVisitor.startingRestart();
                        }
                        switchDataModel.restartAll(restartType);
                        // The outcome of the wait decides between SUCCESSFUL and FAILED; the slot
                        // comparison below may still downgrade it to INCOMPLETE.
                        restartResult = awaitInitialization(lm, provider, tabModel, restartVisitor, slotsBeforeRestart) ? RestartResult.SUCCESSFUL : RestartResult.FAILED;
                        final List<Integer> slotAfterRestart = new ArrayList<>();
                        for (final ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                            if (moduleData.isStatusAvailable() && moduleData.isStatusOnline() && moduleData.getId() > 0) {
                                slotAfterRestart.add(moduleData.getId());
                            }
                        }
                        // What is left are slots that were online before but not after; for
                        // example, before [1, 2, 3] and after [1, 3] leaves [2], which gives
                        // INCOMPLETE.
                        slotsBeforeRestart.removeAll(slotAfterRestart);
                        if (slotsBeforeRestart.size() > 0) {
                            restartResult = RestartResult.INCOMPLETE;
                            // Joins the IDs with ", ", so [2, 5] becomes "2, 5" in the error
                            // message.
                            final StringBuilder sb = new StringBuilder();
                            for (final Integer id : slotsBeforeRestart) {
                                if (sb.length() > 0) {
                                    sb.append(", ");
                                }
                                sb.append(id);
                            }
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.RestartProvider_missing_modules_message(sb.toString()), Bundle.RestartProvider_restart_failed_title(), JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.RestartProvider_restart_noconnection_message(device), Bundle.RestartProvider_restart_failed_title(), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (final BusyException ex) {
                    BusyDialog.showDialog();
                } finally {
                    // Runs on every exit from the confirmed branch, so the restart status bar
                    // entry never outlives the call.
                    if (provider != null) {
                        lm.removeLookupItem(provider);
                    }
                }
            } else {
                restartResult = RestartResult.CANCELED;
            }
        }
        return restartResult;
    }

    /**
     * Discards the boolean outcome and passes no visitor.
     */
    public static void awaitInitialization(final LookupModifiable lm, final StatusBar.ComponentProvider provider, final ConnectionModel model, final Collection<Integer> slots) throws InterruptedException {
        awaitInitialization(lm, provider, model, null, slots);
    }

    /**
     * Runs three phases: wait for the disconnect, wait up to maxLoops seconds for reconnection,
     * then wait for the given slots. Returns false when the disconnect listener stopped the
     * waiting or when reconnection timed out.
     */
    public static boolean awaitInitialization(final LookupModifiable lm, StatusBar.ComponentProvider provider, final ConnectionModel model, RestartVisitor restartVisitor, final Collection<Integer> slots) throws InterruptedException {
        boolean successful = false;
        // The message panel is optional; progress is reported only when the lookup holds one.
        final MessagePanel messagePanel = lm.getLookup().lookup(MessagePanel.class);
        if (messagePanel != null) {
            messagePanel.startProgress(Bundle.RestartProvider_initializing());
        }
        StatusBar.ComponentProvider countUpProvider = null;
        // Atomic because the lookup listener sets it from the lookup's notification while this
        // thread reads it between sleeps.
        final AtomicBoolean stoppedWaiting = new AtomicBoolean(false);
        final Lookup.Result<DisconnectFeature> lookupResult = lm.getLookup().lookupResult(DisconnectFeature.class);
        // Only for a TabPanel, the removal of DisconnectFeature from the lookup sets the flag,
        // which ends whichever wait loop is running.
        final LookupListener disconnectListener = new LookupListener() {
            @Override
            public void resultChanged(final LookupEvent le) {
                if (lm instanceof TabPanel) {
                    if (lm.getLookup().lookup(DisconnectFeature.class) == null) {
                        stoppedWaiting.set(true);
                    }
                }
            }
        };
        try {
            // Adds a count-up status bar entry that stays for the whole wait and is removed in the
            // finally block.
            countUpProvider = StatusBar.createCountUp(lm, -1);
            lm.addLookupItem(countUpProvider);
            lookupResult.addLookupListener(disconnectListener);
            
            // Phase one has no time limit; it polls once per second until the model reports a
            // disconnect or the flag is set.
            while (model.isConnected() && !stoppedWaiting.get()) {
                Thread.sleep(1000l);
            }
            LOG.log(Level.INFO, "disconnected");

            int loopCounter = 0;
            if (restartVisitor != null) {
                restartVisitor.startWaitingForReconnect();
            }
            // Takes the larger of MAX_LOOPS and the firmware update time; for example, updatetime
            // 900 gives 900 loops and 300 keeps 600.
            int maxLoops = MAX_LOOPS;
            if (model instanceof TeraSwitchDataModel) {
                final int loops = getUpdateTime((TeraSwitchDataModel) model);
                maxLoops = maxLoops < loops ? loops : maxLoops;
            }
            // Phase two polls once per second, and loopCounter reaches maxLoops only when the
            // limit runs out.
            while (!model.isConnected() && loopCounter < maxLoops && !stoppedWaiting.get()) {
                Thread.sleep(1000l);
                loopCounter++;
                LOG.log(Level.INFO, "waiting for reconnect ...");
            }
            LOG.log(Level.INFO, "reconnected");
            
            // The restart status bar entry is swapped for the extender one before the module wait.
            if (provider != null) {
                lm.removeLookupItem(provider);
                lm.replaceLookupItem(provider = StatusBar.createIndeterminate(Bundle.RestartProvider_extender_statusbar()));
            }
            
            if (!stoppedWaiting.get()) {
                // A counter equal to maxLoops means the reconnection timed out, so the tab is
                // selected and the error is shown both in the panel and in a dialog.
                if (loopCounter == maxLoops) {
                    if (lm instanceof TabPanel) {
                        WindowManager.getInstance().selectComponent((TabPanel) lm);
                    }
                    if (messagePanel != null) {
                        messagePanel.stopProgress(Bundle.RestartProvider_restart_failed_message(), Constants.Severity.ERROR);
                    }
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.RestartProvider_restart_failed_message(), Bundle.RestartProvider_restart_failed_title(), JOptionPane.ERROR_MESSAGE);
                } else {
                    // The module wait only runs after a reconnection within the limit.
                    waitForIoBoards(lm, provider, model, slots);
                }
            }
            // For example, a reconnection after 40 of 600 loops without the flag gives true, while
            // 600 of 600 or a set flag gives false.
            successful = !stoppedWaiting.get() && loopCounter < maxLoops;
        } finally {
            // Cleanup runs even on an interrupt: the listener is detached, both status bar entries
            // are removed, the visitor is told it has finished, and the panel progress is stopped.
            lookupResult.removeLookupListener(disconnectListener);
            if (provider != null) {
                lm.removeLookupItem(provider);
                provider = null;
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
     * Does nothing unless the model is a TeraSwitchDataModel, and it always returns, at the latest
     * after twelve polls in a row without progress.
     */
    public static void waitForIoBoards(final LookupModifiable lm, StatusBar.ComponentProvider provider, final ConnectionModel model, final Collection<Integer> slots) {
        if (model instanceof TeraSwitchDataModel) {
            // Works on a copy, so the caller's slot collection is never changed.
            final List<Integer> slotForWaiting = new ArrayList<>(slots);
            int loopCount = 0;
            int lastSlotId = 0;
            do {
                boolean removed = false;
                try {
                    // An interrupt during the ten second sleep is swallowed and the poll runs at
                    // once.
                    Thread.sleep(10000);
                } catch (final InterruptedException ex) {
                }
                try {
                    ((TeraSwitchDataModel) model).getSwitchModuleData().reloadModules();
                    for (ModuleData moduleData : ((TeraSwitchDataModel) model).getSwitchModuleData().getModuleDatas()) {
                        // Each available module whose ID is still awaited is removed from the
                        // list, and any removal resets the no-progress counter.
                        if (moduleData.isStatusAvailable()) {
                            for (Iterator<Integer> iter = slotForWaiting.iterator(); iter.hasNext();) {
                                if (iter.next() == moduleData.getId()) {
                                    lastSlotId = moduleData.getId();
                                    iter.remove();
                                    removed = true;
                                    loopCount = 0;
                                }
                            }
                        }
                    }
                    // The status bar shows the last slot seen available; it stays unchanged until
                    // the first match, while lastSlotId is 0.
                    if (provider != null && lastSlotId != 0) {
                        lm.removeLookupItem(provider);
                        lm.replaceLookupItem(provider = StatusBar.createPermanent(Bundle.RestartProvider_initmodules_statusbar(lastSlotId)));
                    }
                    // Only a poll with no newly available slot counts toward the twelve-poll
                    // limit.
                    if (!removed) {
                        loopCount++;
                    }
                } catch (final ConfigException | BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                    loopCount++;
                }
                LOG.log(Level.INFO, String.format("Missing boards: %d (Loops: %d)", slotForWaiting.size(), loopCount));
            } while (slotForWaiting.size() > 0 && loopCount < 12);
            if (provider != null) {
                lm.removeLookupItem(provider);
            }
        }
    }

    /**
     * Returns the largest numeric "updatetime" across all firmware update entries, or 0 when none
     * has one; for example, "300" and "900" give 900. A non-numeric value throws
     * NumberFormatException.
     */
    public static int getUpdateTime(final TeraSwitchDataModel model) {
        int updateTime = 0;
        final Map<String, Map<String, String>> updateInfo = model.getFirmwareData().getUpdateInformation();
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
     * UPDATE gets the update title, while DEFAULT and CUSTOM share the default restart title; the
     * result is the chosen JOptionPane option.
     */
    private static int showRestartConfirmDialog(final String name, final String hostname, final String message, final Type type) {
        return OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, type == Type.UPDATE ? Bundle.RestartProvider_update_restart_title(name, hostname) : Bundle.RestartProvider_default_restart_title(name, hostname), javax.swing.JOptionPane.YES_NO_OPTION);
    }

    /**
     * The title logic is the reverse of the confirm dialog: only DEFAULT gets the default title,
     * and every other type gets the update title.
     */
    private static void showRestartMessageDialog(final String name, final String hostname, final String message, final Type type) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, type == Type.DEFAULT ? Bundle.RestartProvider_default_restart_title(name, hostname) : Bundle.RestartProvider_update_restart_title(name, hostname), javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }
}
