/*
 * Implements ConnectionModel by forwarding each call to one TeraSwitchDataModel created together
 * with this object. checkConfigVersion adds a check that a loaded configuration matches the kind
 * of the connected controller. On a mismatch it shows a dialog and returns false; otherwise it may
 * raise the switch model's level before returning true.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

/**
 * Connection model backed by a TeraSwitchDataModel.
 */
public class TeraConnectionModel implements ConnectionModel {

    /**
     * Created once in the constructor and never replaced, so connection state lives entirely in
     * this switch model.
     */
    private final TeraSwitchDataModel model;

    public TeraConnectionModel() {
        model = new TeraSwitchDataModel();
    }

    @Override
    public void setConnection(String hostname) throws ConfigException, BusyException {
        model.setConnection(hostname);
    }

    @Override
    public void closeExternalConnection() {
        model.closeExternalConnection();
    }

    @Override
    public void closeConnection() {
        model.closeConnection();
    }

    @Override
    public void activateConfig(int id) throws ConfigException, BusyException {
        model.activateConfig(id);
    }

    @Override
    public void reloadConfigData() throws ConfigException, BusyException {
        model.reloadConfigData(false);
    }

    @Override
    public boolean isConnected() {
        return model.isConnected();
    }

    @Override
    public boolean isAdminUser(final String userName) throws ConfigException, BusyException {
        return model.isAdminUser(userName);
    }

    @Override
    public boolean userExists(final String userName) throws ConfigException, BusyException {
        return model.userExists(userName);
    }

    @Override
    public boolean checkUserRights(final String urlName) throws ConfigException {
        return model.checkUserRights(urlName);
    }

    @Override
    public boolean checkConfigVersion(String url, ConfigDataModel configDataModel) throws ConfigException, BusyException {
        // Models of any other type skip the compatibility check and go straight to the version
        // check below.
        if (configDataModel instanceof TeraConfigDataModel) {
            // check cpu or snmp compatibility first
            // in case of incompatibility, return immediate with false as return value
            boolean isSourceSnmp = ((TeraConfigDataModel) configDataModel).getConfigData().getConfigMetaData().isSnmpVersion();
            int destinationVersion = model.getConfigVersion();
            // One flag bit of the controller's config version tells whether the destination is an
            // SNMP controller.
            boolean isDestinationSnmp = Utilities.areBitsSet(destinationVersion, 16777216);
            if (isSourceSnmp != isDestinationSnmp) {
                // The DialogQueue lock is held for the whole modal dialog, so this dialog cannot
                // overlap any other dialog shown under the same lock.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    // The message depends on the source: the SNMP text when the file is SNMP, the
                    // CPU text otherwise.
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), isSourceSnmp ? Bundle.TeraConnectionModel_file_conflict_snmp_message() : Bundle.TeraConnectionModel_file_conflict_cpu_message(), Bundle.TeraConnectionModel_file_conflict_title(), JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    lock.unlock();
                }
                return false;
            }
        }

        // config versions from 65540 on switch the model to level 10
        if (model.getConfigVersion() >= 65540) {
            model.setLevel(10);
        }
        return true;
    }

    @Override
    public int getConfigVersion() throws ConfigException, BusyException {
        return model.getConfigVersion();
    }

    /**
     * Returns the address bytes of the current network settings held in the switch model's
     * configuration data.
     */
    public byte[] getCurrentAddress() {
        return model.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress();
    }

}
