/*
 * Asks the user to confirm a restart of the switch held in a lookup, sends the restart, then
 * follows the device through disconnect and reconnect while status-bar items show progress.
 * restart picks the dialog text from the Type and from the grid state of the configuration. Only
 * an OK answer leads to the restart command and to awaitInitialization. awaitInitialization polls
 * the connection once per second and gives up after MAX_LOOPS seconds of waiting for a reconnect,
 * or as soon as a tab loses its DisconnectFeature. Dialogs coordinate through the DialogQueue
 * lock, but the confirm and message dialogs still appear when that lock cannot be taken.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class RestartProvider {

    /**
     * DEFAULT and UPDATE select the built-in texts, and CUSTOM uses the caller's message. The
     * confirm dialog gets the update title only for UPDATE and the default title in every other
     * case.
     */
    public enum Type {
        DEFAULT, UPDATE, CUSTOM
    }

    private static final Logger LOG = Logger.getLogger(RestartProvider.class.getName());

    /**
     * Upper bound for the reconnect loop in awaitInitialization. Each loop sleeps 1000 ms, so 600
     * loops means at least ten minutes of waiting before the restart is reported as failed.
     */
    private static final int MAX_LOOPS = 600;

    private RestartProvider() {
    }

    public static boolean restart(final LookupModifiable lm, final Type type) throws InterruptedException, ConfigException {
        // customMessage is null here, so only DEFAULT and UPDATE lead to a built-in message text.
        return restart(lm, null, type);
    }
    
    public static boolean restart(final LookupModifiable lm, final String customMessage) throws InterruptedException, ConfigException {
        return restart(lm, customMessage, Type.CUSTOM);
    }

    /**
     * Returns true once the user has confirmed, the model was connected, the restart command was
     * sent and awaitInitialization has returned, whether or not the device came back. It stays
     * false for a missing model, a declined dialog, no connection, a BusyException, or an active
     * grid refusing an update.
     */
    private static boolean restart(final LookupModifiable lm, final String customMessage, final Type type) throws InterruptedException, ConfigException {
        boolean restart = false;
        StatusBar.ComponentProvider provider = null;
        int state = -1;
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (switchDataModel != null) {
            final String device = switchDataModel.getConfigMetaData().isSnmpVersion()
                    ? Bundle.RestartProvider_snmp()
                    : Bundle.RestartProvider_matrix();
            // Fallback title text when the lookup is not a TabPanel. A TabPanel replaces it with
            // its hostname value, and the grid branches replace it with the grid label.
            String name = "<Unknown>";
            String message = "";
            if (lm instanceof TabPanel) {
                final TabPanel tabPanel = (TabPanel) lm;
                name = (String) tabPanel.getValue("hostname");
                // first, select the tab so the user sees the current context
                try {
                    WindowManager.getInstance().selectComponent(tabPanel);
                } catch (final Exception e) {
                    LOG.log(Level.SEVERE, "", e);
                }
            }
            final MatrixData gridData = switchDataModel.getConfigData().getGridData();
            // The cases work out as follows. DEFAULT on an active grid master titles the dialog
            // with the grid label and names the grid in the message. DEFAULT on an active
            // non-master uses the slave text. DEFAULT or UPDATE without an active grid names the
            // device label. UPDATE on an active grid only informs the user and returns false
            // without asking.
            if (type == Type.CUSTOM) {
                message = customMessage;
            } else if (type == Type.DEFAULT) {
                // in an active grid, the master restarts the whole grid
                if (gridData.isStatusActive()) {
                    if (gridData.isStatusMaster()) {
                        name = Bundle.RestartProvider_grid();
                        message = Bundle.RestartProvider_default_restart_message(Bundle.RestartProvider_grid());
                    } else {
                        message = Bundle.RestartProvider_default_restart_slave();
                    }
                } else {
                    message = Bundle.RestartProvider_default_restart_message(device);
                }
            } else {
                // in case of firmware update, the user shall not be able to start the update when connected to a grid
                if (gridData.isStatusActive()) {
                    name = Bundle.RestartProvider_grid();
                    message = Bundle.RestartProvider_update_restart_grid_message();
                    // Only UPDATE reaches this point, so showRestartMessageDialog picks the update
                    // title for this notice.
                    showRestartMessageDialog(name, message, type);
                    return false;
                } else {
                    message = Bundle.RestartProvider_update_restart_message(device);
                }
            }
            state = showRestartConfirmDialog(name, message, type);
            // YES_OPTION and OK_OPTION are both 0 in JOptionPane, so a Yes answer in the YES_NO
            // dialog passes this check. No gives 1, and closing the window gives -1.
            if (state == JOptionPane.OK_OPTION) {
                try {
                    // step 1: set status bar to indeterminate reader
                    provider = StatusBar.createIndeterminate(Bundle.RestartProvider_restart_statusbar(device));
                    // The finally block below removes this busy indicator again, however the try
                    // block is left.
                    lm.replaceLookupItem(provider);
                    // step 2: disable service mode
                    final ServiceModeFeature serviceModeFeature = lm.getLookup().lookup(ServiceModeFeature.class);
                    if (serviceModeFeature != null) {
                        if (serviceModeFeature.isServiceMode()) {
                            serviceModeFeature.setVerbose(false);
                            serviceModeFeature.setClientUpdateMode(true); // do not listen any more to any events from matrix
                            serviceModeFeature.setServiceMode(false); // leave the service mode immediately
                        }
                    }
                    // The connection is checked only after service mode has been left, so service
                    // mode is left even when the restart then cannot be sent.
                    if (switchDataModel.isConnected()) {
                        // step 3: execute restart
                        final int restartType = 0;
                        switchDataModel.restart(restartType);
                        // step 4: wait until the switch has disconnected and reconnected
                        awaitInitialization(lm, provider, switchDataModel);
                        restart = true;
                    } else {
                        // not connected: the restart cannot be executed
                        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.RestartProvider_restart_noconnection_message(device),
                                Bundle.RestartProvider_restart_failed_title(),
                                JOptionPane.ERROR_MESSAGE);
                    }
                } catch (final BusyException ex) {
                    // A busy model leaves restart false and only shows the busy dialog.
                    // ConfigException and InterruptedException are not caught here; they leave the
                    // method after the finally block.
                    BusyDialog.showDialog();
                } finally {
                    if (provider != null) {
                        // awaitInitialization swaps in its own status item but cannot reassign
                        // this variable. This removal therefore targets the first item, which
                        // awaitInitialization has already taken out of the lookup when it ran.
                        lm.removeLookupItem(provider);
                    }
                }
            }
        }
        return restart;
    }

    /**
     * Waits in two phases on the model's connection state: first until it reports disconnected,
     * then until it reports connected again or MAX_LOOPS one-second sleeps have passed. If a
     * provider is passed in, it is replaced by an extender status item once waiting ends. The
     * count-up item, that replacement and the lookup listener are all removed in finally. A
     * timeout shows an error dialog and a reconnect adds a 20 s sleep. When the wait was stopped,
     * neither happens.
     */
    public static void awaitInitialization(final LookupModifiable lookupModifiable, StatusBar.ComponentProvider provider,
            final ConnectionModel model) throws InterruptedException {
        // stop immediately if disconnect feature is removed during stop process
        final AtomicBoolean stoppedWaiting = new AtomicBoolean(false);
        final Lookup.Result<DisconnectFeature> lookupResult = lookupModifiable.getLookup().lookupResult(DisconnectFeature.class);
        final LookupListener disconnectListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // if connected to tab, ensure that it has not been closed
                if (lookupModifiable instanceof TabPanel && lookupModifiable.getLookup().lookup(DisconnectFeature.class) == null) {
                    stoppedWaiting.set(true);
                }
            }
        };
        StatusBar.ComponentProvider countUpProvider = null;
        try {
            // add the count up
            countUpProvider = StatusBar.createCountUp(lookupModifiable, -1);
            lookupModifiable.addLookupItem(countUpProvider);
            // The listener is registered before polling starts, so a DisconnectFeature removed
            // during the disconnect phase already ends the wait.
            lookupResult.addLookupListener(disconnectListener);
            // step 4: wait until the switch has disconnected
            while (model.isConnected()) {
                if (stoppedWaiting.get()) {
                    break;
                }
                Thread.sleep(1000L);
            }
            LOG.log(Level.INFO, "disconnected");
            // step 5: wait for reconnect, at most MAX_LOOPS seconds.
            // after that, we'll show an error message
            int loopCounter = 0;
            while (!model.isConnected()) {
                // For example, loopCounter reaches 600 after 600 sleeps of 1000 ms. If the model
                // is still disconnected at the next check, the loop breaks here, and the equality
                // test below reports the timeout.
                if (loopCounter >= MAX_LOOPS || stoppedWaiting.get()) {
                    break;
                }
                Thread.sleep(1000L);
                loopCounter++;
                LOG.log(Level.INFO, "waiting for reconnect ...");
            }
            LOG.log(Level.INFO, "reconnected");
            // step 6: restart done, switch the status bar message
            if (provider != null) {
                lookupModifiable.removeLookupItem(provider);
                provider = StatusBar.createIndeterminate(Bundle.RestartProvider_extender_statusbar());
                lookupModifiable.replaceLookupItem(provider);
            }
            // When the wait was stopped, neither the error dialog nor the 20 s sleep happens, and
            // the method goes straight to cleanup.
            if (!stoppedWaiting.get()) {
                if (loopCounter == MAX_LOOPS) {
                    // reconnect timed out: show an error message
                    final Lock lock = DialogQueue.getInstance().getLock();
                    // Unlike the tryLock in the confirm dialogs, this is a blocking lock(), so the
                    // error waits behind any dialog already holding the queue lock. The tab is
                    // selected first so the user sees which connection failed.
                    lock.lock();
                    try {
                        if (lookupModifiable instanceof TabPanel) {
                            WindowManager.getInstance().selectComponent((TabPanel) lookupModifiable);
                        }
                        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.RestartProvider_restart_failed_message(),
                                Bundle.RestartProvider_restart_failed_title(),
                                JOptionPane.ERROR_MESSAGE);
                    } finally {
                        lock.unlock();
                    }
                } else {
                    // step 7: give the switch 20 seconds to become ready before finishing
                    Thread.sleep(20000L);
                }
            }
        } finally {
            lookupResult.removeLookupListener(disconnectListener);
            if (provider != null) {
                // remove status bar reader
                lookupModifiable.removeLookupItem(provider);
                provider = null;
            }
            if (countUpProvider != null) {
                lookupModifiable.removeLookupItem(countUpProvider);
            }
        }
    }

    /**
     * tryLock does not wait. When it fails, the dialog is shown anyway without the lock; when it
     * succeeds, the lock is held only while this dialog is open. Returns the JOptionPane answer
     * code.
     */
    private static int showRestartConfirmDialog(final String name, final String message, final Type type) {
        final Lock lock = DialogQueue.getInstance().getLock();
        if (lock.tryLock()) {
            try {
                return JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, type == Type.UPDATE
                        ? Bundle.RestartProvider_update_restart_title(name) : Bundle.RestartProvider_default_restart_title(name), JOptionPane.YES_NO_OPTION);
            } finally {
                lock.unlock();
            }
        } else {
            return JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, type == Type.UPDATE
                    ? Bundle.RestartProvider_update_restart_title(name) : Bundle.RestartProvider_default_restart_title(name), JOptionPane.YES_NO_OPTION);
        }
    }

    /**
     * Handles the lock the same way as showRestartConfirmDialog, but the title choice is reversed:
     * DEFAULT gets the default title, and any other type, UPDATE included, gets the update title.
     */
    private static void showRestartMessageDialog(String name, String message, Type type) {
        final Lock lock = DialogQueue.getInstance().getLock();
        if (lock.tryLock()) {
            try {
                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, type == Type.DEFAULT
                        ? Bundle.RestartProvider_default_restart_title(name) : Bundle.RestartProvider_update_restart_title(name), JOptionPane.INFORMATION_MESSAGE);
            } finally {
                lock.unlock();
            }
        } else {
            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, type == Type.DEFAULT
                        ? Bundle.RestartProvider_default_restart_title(name) : Bundle.RestartProvider_update_restart_title(name), JOptionPane.INFORMATION_MESSAGE);
        }
    }

}
