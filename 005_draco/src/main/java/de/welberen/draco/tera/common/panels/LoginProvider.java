/*
 * Performs the switch login for the connect panel. A demo model with data succeeds at once;
 * otherwise a TeraSwitchDataModel opens the connection and authenticates with either a password or
 * a token. The configuration is then reloaded on the TeraRequestProcessor while the calling thread
 * polls until that task ends. Two AtomicBooleans are shared between the caller and the background
 * task: one carries the outcome and the other signals completion. Events raised during the reload
 * are answered by dialogs, including a one-shot listener that reports reduced functionality and
 * then detaches itself.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.FirmwareUnsupportedListener;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/** Kapselt alle Login-Vorgänge zum Switch */
public final class LoginProvider {

    private LoginProvider() {
    }

    /**
     * Versuchen einen Login inklusive Verbindungsaufbau, Rechteabfrage, Konfigurationsdownload zum
     * Switch durchzuführen und liefert das Ergebnis des Logins.
     * @param model Das derzeitige Datenmodell welches versucht zu laden.
     * @param hostname Hostname des Verbindungspartners (Switch)
     * @param user User wird verwendet um die Verbindung zum Switch aufzubauen
     * @param pwd Passwort verwendet um die Verbindung zum Switch aufzubauen
     * @return Liefert <code>SUCCESSFUL</code> wenn alles erfolgreich war.
     * @throws ConfigException bei Fehlern während des Logins
     */
    public static AbstractConnectPanel.LoginResult login(SwitchDataModel model, String hostname, String user, final char[] pwd) throws ConfigException {
        // Password path: the token is passed as null, so the private overload checks the password.
        return login(model, hostname, user, pwd, null);
    }
    
    public static AbstractConnectPanel.LoginResult login(SwitchDataModel model, String hostname, String user, final byte[] token) throws ConfigException {
        // Token path: the password is null, so the private overload reaches the token branch.
        return login(model, hostname, user, null, token);
    }
    
    private static AbstractConnectPanel.LoginResult login(SwitchDataModel model, String hostname, String user, final char[] pwd, final byte[] token) throws ConfigException {
        // Set to true by the background reload. Its final value picks SUCCESSFUL or NOT_AVAILABLE,
        // so a model that is neither a demo model with data nor a Tera model ends as
        // NOT_AVAILABLE.
        final AtomicBoolean connected = new AtomicBoolean(false);
        // Set by the task listener once the reload task ends, and consumed by the polling loop
        // below.
        final AtomicBoolean finished  = new AtomicBoolean(false);
        if (model instanceof DemoSwitchDataModel) {
            final DemoSwitchDataModel demoModel = (DemoSwitchDataModel) model;
            // A demo model with readable data counts as logged in without any connection. If
            // readDemoData yields null, the code continues to the Tera check.
            if (demoModel.readDemoData() != null) {
                return AbstractConnectPanel.LoginResult.SUCCESSFUL;
            }
        }
        if (model instanceof TeraSwitchDataModel) {
            final TeraSwitchDataModel tsdm = TeraSwitchDataModel.class.cast(model);
            try {
                // A ConfigException while opening the connection or setting the level shows the
                // no-socket error, and a BusyException shows the busy dialog. Both return
                // NOT_AVAILABLE before any credentials are sent.
                tsdm.setConnection(hostname);
                tsdm.setLevel(12);
            } catch (ConfigException ce) {
                // Socket not available
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    NbBundle.getMessage(JPanelConnect.class, "LoginProvider.error.nosocket.message"),
                    NbBundle.getMessage(JPanelConnect.class, "LoginProvider.error.nosocket.title"),
                    OptionPane.ERROR_MESSAGE);
                return AbstractConnectPanel.LoginResult.NOT_AVAILABLE;
            } catch (BusyException ex) {
                BusyDialog.showDialog();
                return AbstractConnectPanel.LoginResult.NOT_AVAILABLE;
            }
            // The password takes precedence over the token, and a login result of 1 or less is
            // treated as rejected credentials. With neither a password nor a token, the login is
            // refused without contacting the switch.
            if (pwd != null) {
                int ret = tsdm.login(user, new String(pwd));
                if (ret <= 1) {
                    return AbstractConnectPanel.LoginResult.INVALID_CREDENTIALS;
                }
            } else if (token != null) {
                int ret = tsdm.login(user, token);
                if (ret <= 1) {
                    return AbstractConnectPanel.LoginResult.INVALID_CREDENTIALS;
                }
            } else {
                return AbstractConnectPanel.LoginResult.INVALID_CREDENTIALS;
            }
            // The listeners are registered before reloadConfigData so that events raised during
            // the reload reach them.
            RequestProcessor.Task task = TeraRequestProcessor.getDefault().post(() -> {
                try {
                    tsdm.addPropertyChangeListener("ConfigDataModel.UnsupportedFirmware", new FirmwareUnsupportedListener(tsdm));
                    tsdm.addPropertyChangeListener("ConfigData.576SubReducedFunctionality", new LoginProvider.M576SubReducedFunctionalityListener(tsdm));
                    tsdm.reloadConfigData(true);
                    connected.getAndSet(true);
                } catch (ConfigException ce) {
                    // A ConfigException with error code -15 skips the dialog and leaves connected
                    // false. Other codes show the config error on the Swing event thread, and
                    // invokeAndWait holds the task until the dialog is closed.
                    if (ce.getError() != -15) {
                        try {
                            SwingUtilities.invokeAndWait(() -> {
                                OptionPane.showMessageDialog(
                                    WindowManager.getInstance().getMainFrame(),
                                    NbBundle.getMessage(JPanelConnect.class, "LoginProvider.error.config.message"),
                                    NbBundle.getMessage(JPanelConnect.class, "LoginProvider.error.config.title"),
                                    OptionPane.ERROR_MESSAGE);
                                connected.getAndSet(true);
                            });
                        } catch (InterruptedException | InvocationTargetException ex) {
                            connected.getAndSet(false);
                        }
                    }
                } catch (BusyException ex) {
                    // The busy case yields NOT_AVAILABLE because connected ends false.
                    BusyDialog.showDialog();
                    connected.getAndSet(false);
                }
            });
            task.addTaskListener((task1) -> {
                // Runs once the posted task has finished, which releases the polling loop below.
                finished.getAndSet(true);
            });
            // busy-wait until the background task has finished
            while (!finished.getAndSet(false)) {
                try {
                    // Polls every 100 ms. getAndSet(false) both reads the completion flag and
                    // resets it, and an interrupt only restarts the wait.
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            }
        }
        // For a Tera model this reflects the reload outcome, read only after the polling loop has
        // ended.
        return connected.get() ? AbstractConnectPanel.LoginResult.SUCCESSFUL : AbstractConnectPanel.LoginResult.NOT_AVAILABLE;
    }
    
    
     /** 
     * Der Listener entfernt sich wieder von dem aktuellen Modell sobald der Dialog angezeigt wurde.
     */
    private static final class M576SubReducedFunctionalityListener implements PropertyChangeListener {

        /**
         * Cleared after the first event so the listener no longer refers to the model once its
         * notice has been shown.
         */
        private ConfigDataModel model;

        M576SubReducedFunctionalityListener(ConfigDataModel model) {
            this.model = model;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Shows the reduced-functionality notice, then calls removePropertyChangeListener on
            // the model and drops its reference.
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                NbBundle.getMessage(JPanelConnect.class, "LoginProvider.sub576.info"),
                NbBundle.getMessage(JPanelConnect.class, "LoginProvider.sub576.title"),
                OptionPane.INFORMATION_MESSAGE);
            model.removePropertyChangeListener(this);
            model = null;
        }
    }

}
