/*
 * Connect panel for Tera switches: readSerial opens a connection to the host entered in the panel,
 * reloads the configuration and reports whether the connect went ahead, while the config-name
 * methods tell the base panel which names and extension to use. A demo model that has demo data is
 * accepted without any connection. Failures reach the user as modal error dialogs shown under the
 * shared dialog queue lock, or as the busy dialog when the model reports it is busy.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

public class JPanelConnect extends AbstractConnectPanel {

    @Override
    public boolean readSerial(final SwitchDataModel model) throws ConfigException {
        // do not do anything in a demo datamodel
        boolean connected = false;
        // readDemoData is called as part of the check; a null result falls through to the Tera
        // type check below.
        if (model instanceof DemoSwitchDataModel && ((DemoSwitchDataModel) model).readDemoData() != null) {
            return true;
        }
        // process only if model is a teramodel type
        if (model instanceof TeraSwitchDataModel) {
            final TeraSwitchDataModel tsdm = TeraSwitchDataModel.class.cast(model);
            // A user without rights stops the connect before any connection is set.
            if (!checkUserRights(model)) {
                return false;
            }

            try {
                // The host name comes from the base panel; a ConfigException here is reported with
                // the no-socket error texts and ends the attempt.
                tsdm.setConnection(getHostName());
            } catch (ConfigException ce) {
                DialogQueue dq = DialogQueue.getInstance();
                Lock lock = dq.getLock();
                // The dialog queue lock is held while the modal message is shown, so it runs in
                // turn with other holders of that lock; finally releases it even if showing fails.
                lock.lock();

                try {
                    JOptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.nosocket.message"),
                            NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.nosocket.title"),
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    lock.unlock();
                }

                return false;
            } catch (BusyException ex) {
                BusyDialog.showDialog();
                return false;
            }

            try {
                // Reloads the configuration over the connection just set.
                tsdm.reloadConfigData(true);
                // devices from this config version on support the access level
                if (tsdm.getConfigMetaData().getVersion() >= 65540) {
                    // Only config versions at or above 65540 get setLevel, so older devices keep
                    // their level.
                    tsdm.setLevel(10);
                }
                connected = true;
            } catch (ConfigException ce) {
                DialogQueue dq = DialogQueue.getInstance();
                Lock lock = dq.getLock();
                lock.lock();

                try {
                    JOptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.config.message"),
                            NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.config.title"),
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    lock.unlock();
                }
            } catch (BusyException ex) {
                BusyDialog.showDialog();
                return false;
            }
            return true;
        }

        // Reached only for models that are neither a demo model with data nor a Tera model, so the
        // result is false.
        return connected;
    }

    @Override
    protected Object[] getConfigNames() {
        // The base panel offers these Tera config names, with .dtc as the file extension and
        // default and config as the default and active names.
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
