/*
 * Login panel for multiviewer switches. A demo model with readable demo data logs in at once. For
 * a multiviewer model, the code sets the connection to the entered host, checks the credentials,
 * then reloads config data on the MultiviewerRequestProcessor. The calling thread polls until that
 * task finishes. Worker and caller share two atomic flags: connected holds the result and finished
 * ends the wait.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.FirmwareUnsupportedListener;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;
import org.openide.util.Task;

public class JPanelConnect extends AbstractConnectPanel {

    @Override
    public LoginResult login(SwitchDataModel model) throws ConfigException {
        // Atomic because the worker task writes these flags and the calling thread reads them.
        final AtomicBoolean connected = new AtomicBoolean(false);
        final AtomicBoolean finished = new AtomicBoolean(false);

        // A demo model whose readDemoData returns null is not accepted here and goes on to the
        // checks below.
        if (model instanceof DemoSwitchDataModel) {
            if (((DemoSwitchDataModel) model).readDemoData() != null) {
                return LoginResult.SUCCESSFUL;
            }
        }

        // Any model that is neither a usable demo model nor a multiviewer model returns
        // NOT_AVAILABLE.
        if (model instanceof MultiviewerSwitchDataModel) {
            final MultiviewerSwitchDataModel tsdm = MultiviewerSwitchDataModel.class.cast(model);

            try {
                // A ConfigException while setting up the connection shows a no-socket error, and a
                // BusyException shows the busy dialog; both end with NOT_AVAILABLE before any
                // login attempt.
                tsdm.setConnection(getHostName());
                tsdm.setLevel(10);
            } catch (final ConfigException ce) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelConnect_error_nosocket_message(), Bundle.JPanelConnect_error_nosocket_title(), JOptionPane.ERROR_MESSAGE);
                return LoginResult.NOT_AVAILABLE;
            } catch (BusyException ex) {
                BusyDialog.showDialog();
                return LoginResult.NOT_AVAILABLE;
            }

            try {
                // A login result of 0 means rejected credentials; any other value goes on to
                // loading the configuration.
                if (0 == model.login(getUserName(), getPwd())) {
                    return LoginResult.INVALID_CREDENTIALS;
                }
            } catch (BusyException ex) {
                BusyDialog.showDialog();
                return LoginResult.NOT_AVAILABLE;
            }

            RequestProcessor.Task task = MultiviewerRequestProcessor.getDefault().post(() -> {
                try {
                    tsdm.addPropertyChangeListener("ConfigDataModel.UnsupportedFirmware", new FirmwareUnsupportedListener(tsdm));
                    tsdm.reloadConfigData(true);
                    connected.getAndSet(true);
                } catch (final ConfigException ce) {
                    try {
                        SwingUtilities.invokeAndWait(() -> {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelConnect_error_config_message(), Bundle.JPanelConnect_error_config_title(), JOptionPane.ERROR_MESSAGE);
                            // After a ConfigException the error dialog is shown on the event
                            // thread and connected is still set true, so login reports SUCCESSFUL
                            // even though the configuration failed to load.
                            connected.getAndSet(true);
                        });
                    } catch (InterruptedException | InvocationTargetException ex) {
                        // connected becomes false only if the dialog call is interrupted or the
                        // dialog code throws.
                        connected.getAndSet(false);
                    }
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                    connected.getAndSet(false);
                }
            });

            task.addTaskListener((Task finishedTask) -> {
                finished.getAndSet(true);
            });

            // getAndSet(false) reads and clears the flag in one step; the loop ends in the first
            // 100 ms poll after the task listener sets it. Interrupts are swallowed, so waiting
            // continues until the task finishes.
            while (!finished.getAndSet(false)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
        return connected.get() ? LoginResult.SUCCESSFUL : LoginResult.NOT_AVAILABLE;
    }

    @Override
    protected Object[] getConfigNames() {
        return MultiviewerConstants.CONFIG_NAMES;
    }

    /**
     * Configuration files use the ".dmc" extension, the default configuration is named "default"
     * and the active one "config".
     */
    @Override
    protected String getConfigExtension() {
        return ".dmc";
    }

    @Override
    protected String getDefaultConfigName() {
        return "default";
    }

    @Override
    protected String getActiveConfigName() {
        return "config";
    }

}
