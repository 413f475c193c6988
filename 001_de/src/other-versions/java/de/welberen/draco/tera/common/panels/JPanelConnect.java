/*
 * Logs into a switch and blocks until its configuration has been reloaded, and supplies the config
 * names and file extension used by the connect panel. A demo model with readable demo data
 * succeeds at once. A TeraSwitchDataModel is connected to the host name, logged in with the URL
 * name, then reloaded on the Tera request processor while the calling thread polls a flag set by
 * the task listener. A model that is neither returns false.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;

public class JPanelConnect extends AbstractConnectPanel {

    @Override
    public boolean login(final SwitchDataModel model) throws ConfigException {

        // connected carries the reload outcome out of the task; finished is set by the task
        // listener when the task ends.
        final AtomicBoolean connected = new AtomicBoolean(false);
        final AtomicBoolean finished = new AtomicBoolean(false);

        if (model instanceof DemoSwitchDataModel && ((DemoSwitchDataModel) model).readDemoData() != null) {
            return true;
        }
        if (model instanceof TeraSwitchDataModel) {
            TeraSwitchDataModel tsdm = (TeraSwitchDataModel) TeraSwitchDataModel.class.cast(model);
            try {
                tsdm.setConnection(getHostName());
                tsdm.setLevel(10);
            } catch (ConfigException ce) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.nosocket.message"),
                        NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.nosocket.title"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } catch (BusyException ex) {
                BusyDialog.showDialog();
                return false;
            }
            // A failed login returns before anything is posted to the request processor.
            if (!model.login(getUrlName())) {
                return false;
            }
            final RequestProcessor.Task task = TeraRequestProcessor.getDefault().post(
                    () -> {
                        try {
                            tsdm.reloadConfigData(true);
                            connected.getAndSet(true);
                        } catch (ConfigException ce) {
                            try {
                                SwingUtilities.invokeAndWait(() -> {
                                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                            NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.config.message"),
                                            NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.config.title"), JOptionPane.ERROR_MESSAGE);
                                    connected.getAndSet(true);
                                });
                            } catch (InterruptedException | InvocationTargetException ex) {
                                connected.getAndSet(false);
                            }
                        } catch (BusyException ex) {
                            BusyDialog.showDialog();
                            connected.getAndSet(false);
                        }
                    }
            );
            task.addTaskListener((Task task1) -> {
                        finished.getAndSet(true);
                    }
            );
            // wait until the reload task has finished
            while (!finished.getAndSet(false)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
            }
        }
        return connected.get();
    }

    /**
     * The connect panel uses TeraConstants.CONFIG_NAMES with the .dtc extension; "default" and
     * "config" are returned as the default and active configuration names.
     */
    @Override
    protected Object[] getConfigNames() {
        return TeraConstants.CONFIG_NAMES;
    }

    @Override
    protected String getConfigExtension() {
        return ".dtc";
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
