/*
 * Restarts a connected switch after asking the user, then blocks the calling thread until the
 * connection has dropped and come back. The private restart method reads the TeraSwitchDataModel
 * from the given lookup and picks a dialog title and message from the restart Type and the grid
 * status. Only after OK does it put an indeterminate status bar item into the lookup and call the
 * model's restart. awaitInitialization then polls the ConnectionModel once per second, first for
 * the disconnect and then for the reconnect, while a lookup listener can end the wait early.
 * Dialogs take the shared DialogQueue lock where they can, and the status bar items added are
 * removed again in finally blocks.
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
     * Selects where the dialog text comes from: DEFAULT and UPDATE build it from bundle strings
     * and the grid status, while CUSTOM shows the caller's message under the default restart
     * title.
     */
    public enum Type {
        DEFAULT, UPDATE, CUSTOM
    };

    private static final Logger LOG = Logger.getLogger(RestartProvider.class.getName());
    /**
     * Upper bound on one-second polls while waiting for the reconnect, so the wait lasts about 600
     * × 1000 ms = 600 s before the failure dialog is shown.
     */
    private static final int MAX_LOOPS = 600;

    private RestartProvider() {
    }

    /**
     * Passes a null custom message, which the DEFAULT and UPDATE branches never read.
     */
    public static boolean restart(final LookupModifiable lookupModifiable, final Type type) throws InterruptedException, ConfigException {
        return restart(lookupModifiable, null, type);
    }
    
    public static boolean restart(final LookupModifiable lookupModifiable, final String message) throws InterruptedException, ConfigException {
        return restart(lookupModifiable, message, Type.CUSTOM);
    }
    
    /**
     * Returns true only when the user confirmed, the model was connected, the restart call went
     * out and awaitInitialization returned. A missing model, a No answer, a blocked UPDATE, a lost
     * connection or a BusyException all leave it false, and an InterruptedException from the wait
     * propagates to the caller.
     */
    private static boolean restart(final LookupModifiable lookupModifiable, final String customMessage, final Type type) throws InterruptedException, ConfigException {

        boolean restart = false;
        StatusBar.ComponentProvider provider = null;
        int state = -1;

        final TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        
        if (null != switchDataModel) {

            // The device label used in the messages and in the status bar text depends on whether
            // the configuration meta data reports the SNMP variant.
            final String device = (switchDataModel.getConfigMetaData().isSnmpVersion() ? Bundle.RestartProvider_snmp() : Bundle.RestartProvider_matrix());
            String name = "<Unknown>";
            String message = "";
            // Only a TabPanel supplies a host name for the title, and it is brought to the front
            // first; a failure while selecting it is logged so that the dialog still appears.
            if (lookupModifiable instanceof TabPanel) {
                final TabPanel tabPanel = (TabPanel) lookupModifiable;
                name = (String) tabPanel.getValue("hostname");
                try {
                    WindowManager.getInstance().selectComponent(tabPanel);
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "", e);
                }
            }

            final MatrixData gridData = switchDataModel.getConfigData().getGridData();
            if (type == Type.CUSTOM) {
                message = customMessage;
            } else if (type == Type.DEFAULT) {
                // With an active grid, the master restarts the whole grid, so both the title and
                // the message name the grid, while a non-master only gets the slave notice;
                // without a grid, the device label is used.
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
                // An update restart is not offered while a grid is active: an information dialog
                // is shown and false is returned without asking.
                if (gridData.isStatusActive()) {
                    name = Bundle.RestartProvider_grid();
                    message = Bundle.RestartProvider_update_restart_grid_message();
                    showRestartMessageDialog(name, message, type);
                    return false;
                } else {
                    message = Bundle.RestartProvider_update_restart_message(device);
                }
            }

            state = showRestartConfirmDialog(name, message, type);

            // Any other answer, including closing the dialog, skips the restart and returns false.
            if (state == JOptionPane.OK_OPTION) {
                try {
                    provider = StatusBar.createIndeterminate(Bundle.RestartProvider_restart_statusbar(device));
                    // Shows the indeterminate restart item in the tab's lookup; the finally block
                    // below removes it on every exit path.
                    lookupModifiable.replaceLookupItem(provider);

                    final ServiceModeFeature serviceModeFeature = lookupModifiable.getLookup().lookup(ServiceModeFeature.class);
                    // If service mode is on, it is left before the restart in this order: verbose
                    // output off, client update mode on, then service mode off.
                    if (serviceModeFeature != null && serviceModeFeature.isServiceMode()) {
                        serviceModeFeature.setVerbose(false);
                        serviceModeFeature.setClientUpdateMode(true);
                        serviceModeFeature.setServiceMode(false);
                    }

                    // The restart is only sent while connected; otherwise an error dialog names
                    // the device and restart stays false.
                    if (switchDataModel.isConnected()) {
                        final int restartType = 0;
                        switchDataModel.restart(restartType);
                        // Blocks until the device has dropped and regained the connection or the
                        // wait is abandoned; restart is set to true even when the reconnect timed
                        // out.
                        awaitInitialization(lookupModifiable, provider, switchDataModel);
                        restart = true;
                    } else {
                        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.RestartProvider_restart_noconnection_message(device),
                                Bundle.RestartProvider_restart_failed_title(),
                                JOptionPane.ERROR_MESSAGE);
                    }
                } catch (BusyException ex) {
                    // A busy model aborts the restart with the shared busy dialog, and restart
                    // stays false.
                    BusyDialog.showDialog();
                } finally {
                    // Removes the first indeterminate item. awaitInitialization only reassigns its
                    // own parameter, so the replacement item it creates is removed inside that
                    // method.
                    if (provider != null) {
                        lookupModifiable.removeLookupItem(provider);
                    }
                }
            }
        }
        return restart;
    }

    /**
     * Wartet bis der Vorgang zum neuladen abgeschlossen ist. Es wird so lange
     * gewartet bis die Verbindung zum Extender zunächst geschlossen ist und im
     * Anschluss wird gewartet bis die Verbindung wieder steht. Nach dem
     * Verbindungsaufbau wird der Indeterminate-Dialog versteckt und ein
     * weiterer Indeterminate-Dialog angezeigt.
     * <p>
     * Sollte keine Verbindung innerhalb von MAX_LOOPS-Sekunden zustande kommen,
     * so wird ein Fallback-Dialog erzeugt, der den Benutzer auf ein mögliches
     * Problem hinweist.
     *
     * @param lookupModifiable
     * @param provider der StatusBar-Provider, der gezeigt/versteckt wird
     * @param model das Model, welches überwacht wird
     */
    public static void awaitInitialization(final LookupModifiable lookupModifiable, StatusBar.ComponentProvider provider, final ConnectionModel model) throws InterruptedException {

        // Set by the listener once the tab's lookup no longer holds a DisconnectFeature. This ends
        // both polling loops and also skips the failure dialog and the extra wait.
        final AtomicBoolean stoppedWaiting = new AtomicBoolean(false);
        // The listener is registered on the window manager's lookup, but it tests the tab's own
        // lookup, and only when the tab is a TabPanel.
        final Lookup.Result<DisconnectFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        final LookupListener disconnectListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                if (lookupModifiable instanceof TabPanel && lookupModifiable.getLookup().lookup(DisconnectFeature.class) == null) {
                    stoppedWaiting.set(true);
                }
            }
        };

        StatusBar.ComponentProvider countUpProvider = null;
        try {
            // A count-up status bar item is shown for the whole wait and removed in the finally
            // block.
            countUpProvider = StatusBar.createCountUp(lookupModifiable, -1);
            lookupModifiable.addLookupItem(countUpProvider);
            
            lookupResult.addLookupListener(disconnectListener);
            
            // First phase, with no time limit: waits for the connection to drop after the restart
            // command.
            while (model.isConnected() && !stoppedWaiting.get()) {
                Thread.sleep(1000);
            }

            LOG.log(Level.INFO, "disconnected");

            int loopCounter = 0;
            // Second phase, limited to MAX_LOOPS polls; loopCounter records how many polls ran so
            // that a timeout can be told apart from a reconnect.
            while (!model.isConnected() && loopCounter < MAX_LOOPS && !stoppedWaiting.get()) {
                Thread.sleep(1000);
                loopCounter++;
                LOG.log(Level.INFO, "waiting for reconnect ...");
            }

            // Also logged after a timeout or an early stop, so this line alone does not prove a
            // reconnect.
            LOG.log(Level.INFO, "reconnected");

            // Swaps the restart text for the extender text. The new item is held only in the local
            // parameter and is removed by the finally block below.
            if (provider != null) {
                lookupModifiable.removeLookupItem(provider);
                lookupModifiable.replaceLookupItem(provider = StatusBar.createIndeterminate(Bundle.RestartProvider_extender_statusbar()));
            }
            if (!stoppedWaiting.get()) {
                // loopCounter reaches MAX_LOOPS only when the second phase ran out, for example
                // after 600 polls with no connection. The error dialog then waits for the
                // DialogQueue lock if another dialog holds it.
                if (loopCounter == MAX_LOOPS) {
                    final Lock lock = DialogQueue.getInstance().getLock();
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
                    // extra Wartezeit nach dem Verbindungsaufbau
                    Thread.sleep(20000);
                }
            }
        } finally {
            // Also runs when a sleep is interrupted, so the listener and both status bar items are
            // removed in that case too.
            lookupResult.removeLookupListener(disconnectListener);
            if (provider != null) {
                lookupModifiable.removeLookupItem(provider);
                provider = null;
            }
            if (countUpProvider != null) {
                lookupModifiable.removeLookupItem(countUpProvider);
            }
        }
    }
    
    /**
     * Returns the JOptionPane result. If the DialogQueue lock is free it is held while the dialog
     * is open; otherwise the dialog is shown without the lock rather than waiting for it. Only
     * UPDATE gets the update title, while DEFAULT and CUSTOM share the default title.
     */
    private static int showRestartConfirmDialog(String name, String message, Type type) {
        final Lock lock = DialogQueue.getInstance().getLock();
        if (lock.tryLock()) {            
            try {
                return JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), 
                                                     message, 
                                                     (type == Type.UPDATE) ? Bundle.RestartProvider_update_restart_title(name) : Bundle.RestartProvider_default_restart_title(name), 
                                                     JOptionPane.YES_NO_OPTION);
            } finally {
                lock.unlock();
            }
        } else {
            return JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), 
                                                 message, 
                                                 (type == Type.UPDATE) ? Bundle.RestartProvider_update_restart_title(name) : Bundle.RestartProvider_default_restart_title(name), 
                                                 JOptionPane.YES_NO_OPTION);
        }
    }
    
    /**
     * Uses the same lock handling as the confirm dialog; it is only called for UPDATE, so the
     * update title is the one shown.
     */
    private static void showRestartMessageDialog(String name, String message, Type type) {
        final Lock lock = DialogQueue.getInstance().getLock();
        if (lock.tryLock()) {            
            try {
                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), 
                                              message, 
                                              (type == Type.DEFAULT ? Bundle.RestartProvider_default_restart_title(name) : Bundle.RestartProvider_update_restart_title(name)), 
                                              JOptionPane.INFORMATION_MESSAGE);
            } finally {
                lock.unlock();
            }
        } else {
            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), 
                                          message, 
                                          (type == Type.DEFAULT ? Bundle.RestartProvider_default_restart_title(name) : Bundle.RestartProvider_update_restart_title(name)), 
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
