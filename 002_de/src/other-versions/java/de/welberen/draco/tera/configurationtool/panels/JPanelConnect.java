/*
 * Supplies the Tera config names, file extension and default and active config names to the shared
 * connect panel, and reads the configuration from a switch. readSerial loads demo data for a demo
 * model. For a Tera model it checks user rights, opens a connection to the panel's host name and
 * reloads the configuration. Connection and busy failures show a dialog and report false. Error
 * dialogs are shown while holding the shared DialogQueue lock.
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

    /**
     * Returns true as soon as demo data is read; a demo model whose readDemoData returns null
     * falls through to the Tera check, and a model that is not a Tera model then yields false.
     */
    @Override
    public boolean readSerial(SwitchDataModel model) throws ConfigException {
        boolean connected = false;
        if (model instanceof DemoSwitchDataModel) {
            final DemoSwitchDataModel dsdm = DemoSwitchDataModel.class.cast(model);
            // load demo data
            if (dsdm.readDemoData() != null) {
                return true;
            }
        }
        if (model instanceof TeraSwitchDataModel) {
            final TeraSwitchDataModel tsdm = TeraSwitchDataModel.class.cast(model);
            // check user rights
            if (!checkUserRights(model)) {
                return false;
            }
            // Reached only when the rights check passes; the host name comes from the inherited
            // connect panel.
            try {
                // open connection
                tsdm.setConnection(getHostName());
            } catch (ConfigException ce) {
                // The error dialog is shown while holding the DialogQueue lock, and the finally
                // block releases it even if the dialog throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    // Dialog mit Hinweis auf fehlgeschlagene Verbindung
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.nosocket.message"),
                            NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.nosocket.title"),
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    lock.unlock();
                }
                return false;
            } catch (BusyException ex) {
                // A busy switch gets the shared busy dialog instead of an error message.
                BusyDialog.showDialog();
                return false;
            }

            try {
                // fetch configuration
                tsdm.reloadConfigData(true);
                // Runs only after a successful connection and reload; a version of 65540 or higher
                // sets the level to 10, while lower versions keep their level.
                if (tsdm.getConfigDataManager().getVersion() >= 65540) {
                    tsdm.setLevel(10);
                }
                connected = true;
            } catch (ConfigException ce) {
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    // Dialog to inform about failed configuration load
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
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
        return connected;
    }
}
