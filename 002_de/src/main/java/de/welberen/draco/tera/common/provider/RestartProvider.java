/*
 * Restarts a matrix or SNMP device after asking the user, then waits until it can be reached
 * again. The private restart method picks the title and message from the restart type and grid
 * state, leaves service mode, records the available module slots, calls restartAll and passes
 * those slots to awaitInitialization. awaitInitialization polls once a second until the connection
 * drops and then until it returns, and then hands the slots to waitForIoBoards. waitForIoBoards
 * reloads module data every ten seconds until each slot reports back. Status bar items, the
 * message panel and an optional RestartVisitor are updated along the way and cleaned up in finally
 * blocks.
 */
package de.welberen.draco.tera.common.provider;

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
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class RestartProvider {

    /**
     * INCOMPLETE is used when modules seen before the restart are missing afterwards. CANCELED
     * also covers an update restart on a grid that is only announced and never run.
     */
    public enum RestartResult {

        SUCCESSFUL,
        CANCELED,
        FAILED,
        INCOMPLETE
    }

    /**
     * DEFAULT and UPDATE pick built-in messages, while CUSTOM shows the message passed to
     * restart(lm, message).
     */
    public enum Type {

        DEFAULT,
        UPDATE,
        CUSTOM;
    }

    private static final System.Logger LOG = System.getLogger(RestartProvider.class.getName());
    /**
     * This is the number of one-second rounds the reconnect phase waits; getUpdateTime can only
     * raise it.
     */
    private static final int MAX_LOOPS = 10 * 60; // ~10 min -> 600 seconds

    private RestartProvider() {
    }

    /**
     * All public overloads delegate to the private restart. Unless they pass their own values,
     * verbose is true, so the confirm dialog is shown, and forceSingleMatrixRestart is false.
     */
    public static RestartResult restart(LookupModifiable lm, final RestartProvider.Type type) throws InterruptedException, ConfigException {
        return restart(lm, null, null, type, null, true, false);
    }

    public static RestartResult restart(LookupModifiable lm, final RestartProvider.Type type, final boolean verbose, final boolean forceSingleMatrixRestart) throws InterruptedException, ConfigException {
        return restart(lm, null, null, type, null, verbose, forceSingleMatrixRestart);
    }

    public static RestartResult restart(LookupModifiable lm, final RestartProvider.Type type, RestartVisitor restartVisitor) throws InterruptedException, ConfigException {
        return restart(lm, null, null, type, restartVisitor, true, false);
    }

    /**
     * executionModel is the model the restart command is sent to; reconnection is still watched on
     * the model found in lm's lookup.
     */
    public static RestartResult restart(LookupModifiable lm, TeraSwitchDataModel executionModel, final RestartProvider.Type type, RestartVisitor restartVisitor) throws InterruptedException, ConfigException {
        return restart(lm, executionModel, null, type, restartVisitor, true, false);
    }

    public static RestartResult restart(LookupModifiable lm, final String message) throws InterruptedException, ConfigException {
        return restart(lm, null, message, Type.CUSTOM, null, true, false);
    }

    /**
     * Returns FAILED without any dialog when neither executionModel nor lm's lookup gives a model.
     */
    private static RestartResult restart(LookupModifiable lm, TeraSwitchDataModel executionModel, final String customMessage, final RestartProvider.Type type, RestartVisitor restartVisitor, boolean verbose, boolean forceSingleMatrixRestart) throws InterruptedException, ConfigException {
        RestartResult restartResult = RestartResult.FAILED;
        StatusBar.ComponentProvider provider = null;
        int state;
        final List<Integer> slotsBeforeRestart = new ArrayList<>();
        // tabModel is always the model that awaitInitialization polls, even when an executionModel
        // is given.
        final TeraSwitchDataModel tabModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final TeraSwitchDataModel switchDataModel = executionModel != null ? executionModel : tabModel;

        if (switchDataModel != null) {
            // device names the target in dialogs and in the status bar, depending on whether the
            // configuration is an SNMP version.
            String device = (switchDataModel.getConfigMetaData().isSnmpVersion()) ? Bundle.RestartProvider_snmp() : Bundle.RestartProvider_matrix();
            String hostname = "<Unknown>";
            String title = "<Unknown>";
            String message = null;
            final MatrixData gridData = switchDataModel.getConfigData().getGridData();

            // The title and hostname come only from a TabPanel; for any other LookupModifiable
            // they stay <Unknown>. Selecting the tab brings it to the front before the dialog, and
            // a failure there is only logged.
            if (lm instanceof TabPanel) {
                final TabPanel tabPanel = (TabPanel) lm;
                title = (switchDataModel.getConfigMetaData().isSnmpVersion()) ? Bundle.RestartProvider_snmp_title() : Bundle.RestartProvider_matrix_title();
                hostname = (String) tabPanel.getValue("hostname");

                try {
                    WindowManager.getInstance().selectComponent(tabPanel);
                } catch (Exception e) {
                    LOG.log(System.Logger.Level.ERROR, "", e);
                }
            }

            // For CUSTOM the title stays as set above. DEFAULT on an active grid uses the grid
            // title; the master gets the grid restart message and any other member gets the slave
            // message.
            if (type == RestartProvider.Type.CUSTOM) {
                message = customMessage;
            } else if (type == RestartProvider.Type.DEFAULT) {
                if (gridData.isStatusActive()) {
                    title = Bundle.RestartProvider_grid_title();

                    if (gridData.isStatusMaster()) {
                        // ---ActiveGrid
                        message = Bundle.RestartProvider_default_restart_message(Bundle.RestartProvider_grid());
                    } else {
                        message = Bundle.RestartProvider_default_restart_slave();
                    }
                } else {
                    // ---ActiveSingle
                    message = Bundle.RestartProvider_default_restart_message(device);
                }
            } else {
                // Any other type, in practice UPDATE, lands here. An active grid without
                // forceSingleMatrixRestart only shows an information dialog and returns CANCELED
                // without restarting.
                if (gridData.isStatusActive()) {
                    title = Bundle.RestartProvider_grid_title();
                    message = Bundle.RestartProvider_update_restart_grid_message();
                    
                    if(!forceSingleMatrixRestart) {
                        showRestartMessageDialog(title, hostname, message, type);
                        return RestartResult.CANCELED;
                    }
                } else {
                    message = Bundle.RestartProvider_update_restart_message(device);
                }
            }

            // With verbose false no question is asked, and the restart goes ahead as if Yes had
            // been chosen.
            state = OptionPane.YES_OPTION;

            if (verbose) {
                state = showRestartConfirmDialog(title, hostname, message, type);
            }

            if (state == OptionPane.YES_OPTION) {
                try {

                    // restart the device
                    lm.replaceLookupItem(provider = StatusBar.createIndeterminate(Bundle.RestartProvider_restart_statusbar(device)));
                    
                    final ServiceModeFeature serviceModeFeature = lm.getLookup().lookup(ServiceModeFeature.class);

                    // Service mode is switched off before the restart, quietly and with client
                    // update mode set.
                    if (serviceModeFeature != null && serviceModeFeature.isServiceMode()) {
                        serviceModeFeature.setVerbose(false);
                        serviceModeFeature.setClientUpdateMode(true);
                        serviceModeFeature.setServiceMode(false);
                    }
                    
                    switchDataModel.setLevel(12);
                    
                    // Connectivity is checked first, so an unreachable device gets an error dialog
                    // instead of a restart command.
                    switchDataModel.checkConnectivity();
                    
                    if (switchDataModel.isConnected()) {
                        int restartType = forceSingleMatrixRestart ? 1 : 0;
                        // SNMP devices skip the slot snapshot and the visitor's startingRestart.
                        // An empty slot list reaches awaitInitialization, and waitForIoBoards does
                        // not poll SNMP models.
                        if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
                            switchDataModel.restartAll(restartType);

                            //model to check for reconnection status
                            restartResult = awaitInitialization(lm, provider, tabModel, restartVisitor, slotsBeforeRestart) ? RestartResult.SUCCESSFUL : RestartResult.FAILED;
                        } else {
                            // Records each available module whose ID is above 0. The list is both
                            // the set that awaitInitialization waits for and the baseline for the
                            // check after the restart.
                            for (final ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                                if (moduleData.isStatusAvailable() && moduleData.getId() > 0) {
                                    slotsBeforeRestart.add(moduleData.getId());
                                }
                            }

                            if (restartVisitor != null)
                                restartVisitor.startingRestart();

                            switchDataModel.restartAll(restartType);
                            // waitForIoBoards works on a copy, so slotsBeforeRestart still holds
                            // the full snapshot here.
                            restartResult = awaitInitialization(lm, provider, tabModel, restartVisitor, slotsBeforeRestart) ? RestartResult.SUCCESSFUL : RestartResult.FAILED;

                            final List<Integer> slotAfterRestart = new ArrayList<>();
                            for (final ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                                if (moduleData.isStatusAvailable() && moduleData.getId() > 0) {
                                    slotAfterRestart.add(moduleData.getId());
                                }
                            }
                            // Leaves only the slots that were available before but not after. For
                            // example, [1, 2, 3] before and [1, 3] after leaves [2], which turns
                            // the result into INCOMPLETE and is listed as "2" in the error dialog.
                            slotsBeforeRestart.removeAll(slotAfterRestart);
                            if (!slotsBeforeRestart.isEmpty()) {
                                restartResult = RestartResult.INCOMPLETE;
                                
                                String slots = slotsBeforeRestart.stream().map(String::valueOf).collect(Collectors.joining(", "));

                                OptionPane.showMessageDialog(
                                        WindowManager.getInstance().getMainFrame(),
                                        Bundle.RestartProvider_missing_modules_message(slots),
                                        Bundle.RestartProvider_restart_failed_title(),
                                        OptionPane.ERROR_MESSAGE);

                            }
                        }
                    } else {
                        OptionPane.showMessageDialog(
                                WindowManager.getInstance().getMainFrame(),
                                Bundle.RestartProvider_restart_noconnection_message(device),
                                Bundle.RestartProvider_restart_failed_title(),
                                OptionPane.ERROR_MESSAGE);
                    }

                } catch (BusyException ex) {
                    // A busy device shows the busy dialog and leaves the result at FAILED.
                    BusyDialog.showDialog();
                } finally {
                    if (provider != null) {
                        lm.removeLookupItem(provider);
                    }
                }
            } else {
                // Any answer other than Yes counts as cancelled.
                restartResult = RestartResult.CANCELED;
            }

        }
        
        return restartResult;
    }

    /**
     * Warte auf die Wiederherstellung der Verbindung zum KVM Switch nach einem
     * Restart.
     *
     * @param lm
     * @param provider
     * @param model
     * @param slots Slot numbers that must be initialized
     * @throws InterruptedException
     */
    public static void awaitInitialization(LookupModifiable lm, StatusBar.ComponentProvider provider, ConnectionModel model, Collection<Integer> slots) throws InterruptedException {
        // Works like the overload below, but the success flag is dropped.
        awaitInitialization(lm, provider, model, null, slots);
    }

    /**
     * Warte auf die Wiederherstellung der Verbindung zum KVM Switch nach einem
     * Restart.
     *
     * @param lm
     * @param provider
     * @param model
     * @param slots Slot numbers that must be initialized
     */
    public static boolean awaitInitialization(LookupModifiable lm, StatusBar.ComponentProvider provider, ConnectionModel model, RestartVisitor restartVisitor, Collection<Integer> slots) throws InterruptedException {
        // Uses 25 IO board polling rounds of ten seconds each.
        return awaitInitialization(lm, provider, model, restartVisitor, slots, 25);
    }

    /**
     * Warte auf die Wiederherstellung der Verbindung zum KVM Switch nach einem
     * Restart.
     *
     * @param lm
     * @param provider
     * @param model
     * @param slots Slot numbers that must be initialized
     * @param maxWait Max number of polling rounds to wait for modules
     */
    public static boolean awaitInitialization(LookupModifiable lm, StatusBar.ComponentProvider provider, ConnectionModel model, RestartVisitor restartVisitor, Collection<Integer> slots, int maxWait) throws InterruptedException {
        // Waits in three phases: until the connection drops, until it returns, then for the IO
        // boards. Returns false when waiting was stopped through the disconnect listener or when
        // a reconnect timeout showed an error.
        boolean successful = false;
        // The message panel is optional; without one no progress is shown.
        final MessagePanel messagePanel = lm.getLookup().lookup(MessagePanel.class);

        if (messagePanel != null) {
            messagePanel.startProgress(Bundle.RestartProvider_initializing());
        }

        StatusBar.ComponentProvider countUpProvider = null;
        // It is set by the lookup listener, which may fire on another thread, and read by the
        // polling loops, hence the atomic flag.
        final AtomicBoolean stoppedWaiting = new AtomicBoolean(false);

        final Lookup.Result<DisconnectFeature> lookupResult = lm.getLookup().lookupResult(DisconnectFeature.class);
        // This applies only to a TabPanel. When no DisconnectFeature is left in its lookup, all
        // waiting stops and the method reports failure.
        final LookupListener disconnectListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                if (lm instanceof TabPanel) {
                    if (lm.getLookup().lookup(DisconnectFeature.class) == null) {
                        stoppedWaiting.set(true);
                    }
                }
            }
        };

        try {
            int loopCounter;

            countUpProvider = StatusBar.createCountUp(lm, -1);
            lm.addLookupItem(countUpProvider);

            // The listener is registered before the first loop so that a disconnect is noticed in
            // any phase; the finally block removes it.
            lookupResult.addLookupListener(disconnectListener);

            // For an SNMP PIC version the model disconnects itself, so phase one does not wait for
            // the device to drop the link.
            if (model instanceof TeraSwitchDataModel && ((TeraSwitchDataModel) model).getConfigMetaData().isSnmpPicVersion()) {
                ((TeraSwitchDataModel) model).disconnect();
            }
            
            // Phase one has no round limit; it ends only when the model reports disconnected or
            // waiting is stopped.
            while (model.isConnected() && !stoppedWaiting.get()) {
                Thread.sleep(1000L);
            }
            LOG.log(System.Logger.Level.INFO, "disconnected");

            loopCounter = 0;

            if (restartVisitor != null)
                restartVisitor.startWaitingForReconnect();

            // The reconnect limit is the larger of 600 rounds and the longest firmware update
            // time. For example, an update time of 900 gives 900 rounds, and one of 300 keeps 600.
            int maxLoops = MAX_LOOPS;
            if (model instanceof TeraSwitchDataModel) {
                final int loops = getUpdateTime((TeraSwitchDataModel) model);
                maxLoops = maxLoops < loops ? loops : maxLoops;
            }

            while (!model.isConnected() && loopCounter < maxLoops && !stoppedWaiting.get()) {
                Thread.sleep(1000L);
                loopCounter++;
                LOG.log(System.Logger.Level.INFO, "waiting for reconnect ...");

            }
            LOG.log(System.Logger.Level.INFO, "reconnected");

            // The caller's status item is replaced by an extender status item. The local reference
            // now points to the new item, which the finally block below removes.
            if (provider != null) {
                lm.removeLookupItem(provider);
                provider = StatusBar.createIndeterminate(Bundle.RestartProvider_extender_statusbar());
                lm.replaceLookupItem(provider);
            }

            if (!stoppedWaiting.get()) {
                // Reaching maxLoops means the reconnect timed out, so the tab is selected and an
                // error is shown instead of waiting for IO boards.
                if (loopCounter == maxLoops) {
                    if (lm instanceof TabPanel) {
                        WindowManager.getInstance().selectComponent((TabPanel) lm);
                    }

                    if (messagePanel != null) {
                        messagePanel.stopProgress(Bundle.RestartProvider_restart_failed_message(), Constants.Severity.ERROR);
                    }

                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            Bundle.RestartProvider_restart_failed_message(),
                            Bundle.RestartProvider_restart_failed_title(),
                            OptionPane.ERROR_MESSAGE);

                } else {
                    // The slots still missing are not used here; successful depends only on
                    // stoppedWaiting and the reconnect.
                    waitForIoBoards(lm, provider, model, slots, maxWait);

                }
            }

            // This is true only when waiting was not stopped and the reconnect came before the
            // limit. For example, a reconnect after 40 of 600 rounds gives true even if some IO
            // boards never answered.
            successful = !stoppedWaiting.get() && loopCounter < maxLoops;

        } finally {
            // Cleanup also runs on InterruptedException: it removes the listener and both status
            // items, notifies the visitor and stops the progress display.
            lookupResult.removeLookupListener(disconnectListener);

            if (provider != null) {
                lm.removeLookupItem(provider);
                provider = null;
            }

            if (countUpProvider != null) {
                lm.removeLookupItem(countUpProvider);
            }

            if (restartVisitor != null)
                restartVisitor.restartfinished();

            if (messagePanel != null) {
                messagePanel.stopProgress(Bundle.RestartProvider_initializing_finished(), Constants.Severity.INFO);
            }
        }

        return successful;
    }

    /**
     * Warte auf die Wiederherstellung der Verbindung zu den KVM Switch Boards
     * nach einem Restart.
     *
     * @param lm
     * @param provider
     * @param model
     * @param slots Slot numbers that must be initialized
     */
    public static Collection<Integer> waitForIoBoards(LookupModifiable lm, StatusBar.ComponentProvider provider, ConnectionModel model, Collection<Integer> slots) {
        // Uses 25 polling rounds.
        return waitForIoBoards(lm, provider, model, slots, 25);
    }

    /**
     * Warte auf die Wiederherstellung der Verbindung zu den KVM Switch Boards
     * nach einem Restart.
     *
     * @param lm
     * @param provider
     * @param model
     * @param slots Slot numbers that must be initialized
     * @param maxWait Max number of polling rounds to wait for modules
     */
    public static Collection<Integer> waitForIoBoards(LookupModifiable lm, StatusBar.ComponentProvider provider, ConnectionModel model, Collection<Integer> slots, int maxWait) {
        // Works on a copy so the caller's collection stays untouched; the returned list holds the
        // slots that are still missing.
        final List<Integer> slotForWaiting = new ArrayList<>(slots);

        // ---- wait for IO boards
        if (model instanceof TeraSwitchDataModel && !((TeraSwitchDataModel) model).getConfigMetaData().isSnmpVersion()) {
            int loopCount = 0;
            int lastSlotId = 0;
            // Each round first sleeps ten seconds, so 25 rounds take at least about 250 seconds
            // while slots stay missing. An empty slot list still waits one round.
            do {
                try {
                    // An interrupt only cuts this sleep short; the loop goes on.
                    Thread.sleep(10000);
                } catch (InterruptedException ex) {
                }

                try {
                    ((TeraSwitchDataModel) model).getSwitchModuleData().reloadModules();

                    for (ModuleData moduleData : ((TeraSwitchDataModel) model).getSwitchModuleData().getModuleDatas()) {
                        // A module counts as back when it is available or invalid, and every
                        // matching entry for its slot is removed.
                        if (moduleData.isStatusAvailable() || moduleData.isStatusInvalid()) {
                            final Iterator<Integer> iter = slotForWaiting.iterator();

                            while (iter.hasNext()) {
                                if (iter.next() == moduleData.getId()) {
                                    // lastSlotId keeps the most recent slot found across all
                                    // rounds. It stays 0 until a first slot is found, and until
                                    // then the status bar is left unchanged.
                                    lastSlotId = moduleData.getId();
                                    iter.remove();
                                }
                            }
                        }
                    }

                    if (provider != null && lastSlotId != 0) {
                        lm.removeLookupItem(provider);
                        provider = StatusBar.createPermanent(Bundle.RestartProvider_initmodules_statusbar(lastSlotId));
                        lm.replaceLookupItem(provider);
                    }

                    loopCount++;
                } catch (ConfigException | BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                    loopCount++;
                }

                LOG.log(System.Logger.Level.INFO, String.format("Missing boards: %d (Loops: %d)", slotForWaiting.size(), loopCount));
            } while (!slotForWaiting.isEmpty() && loopCount < maxWait);

            if (provider != null) {
                lm.removeLookupItem(provider);
            }
        }
        
        // Returns a read-only view of the copy.
        return Collections.unmodifiableList(slotForWaiting);
    }

    /**
     * Returns the largest updatetime value over all firmware update entries, or 0 when none has
     * one; for example, values 120 and 480 give 480. A non-numeric value makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static int getUpdateTime(TeraSwitchDataModel model) {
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
     * UPDATE gets the update title, and every other type gets the default restart title.
     */
    private static int showRestartConfirmDialog(String titleName, String hostname, String message, Type type) {
        return OptionPane.showConfirmDialog(
                WindowManager.getInstance().getMainFrame(),
                message,
                (type == RestartProvider.Type.UPDATE) ? Bundle.RestartProvider_update_restart_title(titleName, hostname) : Bundle.RestartProvider_default_restart_title(titleName, hostname),
                OptionPane.YES_NO_OPTION);
    }

    /**
     * Only DEFAULT gets the default title. This dialog is only called for an UPDATE-type restart
     * on a grid, which therefore gets the update title.
     */
    private static void showRestartMessageDialog(String titleName, String hostname, String message, Type type) {
        OptionPane.showMessageDialog(
                WindowManager.getInstance().getMainFrame(),
                message,
                (type == RestartProvider.Type.DEFAULT) ? Bundle.RestartProvider_default_restart_title(titleName, hostname) : Bundle.RestartProvider_update_restart_title(titleName, hostname),
                OptionPane.INFORMATION_MESSAGE);
    }

}
