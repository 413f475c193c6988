/*
 * Connects the major switch's configuration model to the device. It owns the SimpleController, the
 * SwitchMatrixData and the FirmwareData, which share its change support and its one fair lock.
 * Connection, restart and config activation take that lock and turn DeviceConnectionException into
 * ConfigException code -7. User checks read the user table of the loaded configuration;
 * isAdminUser and userExists reload it over FTP first, but login does not. Several SwitchDataModel
 * operations throw UnsupportedOperationException or do nothing for this switch.
 */
package de.welberen.draco.major.datamodel;

import de.welberen.draco.common.util.UniqueKeyGenerator;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.communication.SimpleController;
import de.welberen.draco.major.datamodel.datacontainer.AbstractData;
import de.welberen.draco.major.datamodel.datacontainer.SysUserData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class MajorSwitchDataModel extends MajorConfigDataModel implements SwitchDataModel {

    public static final String PROPERTY_BASE = "SwitchDataModel.";
    private final SimpleController controller;
    private final SwitchMatrixData switchMatrixData;
    /**
     * Fair lock shared with SwitchMatrixData, whose methods lock it again. It must stay reentrant
     * because resetMatrix holds it while downloadMatrix locks it, and downloadMatrix casts
     * getLock() to ReentrantLock.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    private final FirmwareData firmwareData;
    /**
     * Generated once per model and passed as the connection key to the controller and to the file
     * IO controllers of SwitchMatrixData.
     */
    private final long key = UniqueKeyGenerator.getInstance().generateID();

    public MajorSwitchDataModel() {
        controller = new SimpleController(this);
        switchMatrixData = new SwitchMatrixData(this, getChangeSupport());
        firmwareData = new FirmwareData(this, getChangeSupport());
        // Re-fires the controller's io-capable change through this model's change support, so
        // listeners on the model see connection state changes without registering on the
        // controller.
        controller.addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                getChangeSupport().firePropertyChange(pce);
            }
        });
    }

    @Override
    public long getIdentifier() {
        return key;
    }

    //------------------- SERVICE ---------------------------------------------
    public FirmwareData getFirmwareData() {
        return firmwareData;
    }

    public SwitchMatrixData getSwitchMatrixData() {
        return switchMatrixData;
    }

    @Override
    public Lock getLock() {
        return lock;
    }

    /**
     * Only the non-polling form is handled; polling set to true throws
     * UnsupportedOperationException.
     */
    public void setConnection(String hostname, boolean polling) throws ConfigException {
        if (!polling) {
            setConnection(hostname);
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    @Override
    public void setConnection(String hostname) throws ConfigException {
        lock.lock();
        try {
            // The port is appended as text, so hostname "switch1" becomes "switch1:5555".
            // ensureConnection then runs at once, and a DeviceConnectionException from either call
            // becomes ConfigException -7.
            getController().setConnection(key, hostname + ":" + MajorConstants.CFG_PORT);
            getController().ensureConnection(key);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void closeConnection() {
        lock.lock();
        try {
            // A null connection detaches the controller. The matrix is then invalidated so it
            // shows no crosspoints from the closed device.
            getController().setConnection(key, null);
            getSwitchMatrixData().invalidate();
        } finally {
            lock.unlock();
        }
    }

    public void restart() throws ConfigException {
        lock.lock();
        try {
            getController().restartSwitch();
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The major switch restarts as a whole, so restartType and restartSystem are not used.
     */
    @Override
    public void restart(int restartType, int restartSystem) throws ConfigException {
        restart();
    }

    /**
     * The major switch has no shutdown command.
     */
    @Override
    public void shutdown(int shutdownType) throws ConfigException, BusyException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void activateConfig(int configNr) throws ConfigException {
        lock.lock();
        try {
            controller.setActiveConfig(configNr);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isIOCapable() {
        return controller.isIOCapable();
    }

    SimpleController getController() {
        return controller;
    }

    @Override
    public boolean isConnected() {
        // Reports the same controller state as isIOCapable.
        return controller.isIOCapable();
    }

    public boolean isTraceSupported() {
        return false;
    }

    @Override
    public void reloadConfigData() throws ConfigException {
        // Without a configuration URL there is nothing to reload, and the call returns quietly.
        if (getConfigUrl() != null) {
            readFTP(getConfigUrl());
        }
    }

    @Override
    public boolean isAdminUser(String userName) throws ConfigException {
        // userData is fetched before reloadConfigData runs, and a null name returns false without
        // reloading.
        SysUserData userData = getConfigData().getSysConfigData().getSysUserData();
        if (userName != null) {
            reloadConfigData();

            for (int i = 0; i < MajorConstants.SYS_USERS; i++) {
                // Scans all SYS_USERS slots. A name match counts only if that slot also has the
                // admin right, so a non-admin entry of the same name in an earlier slot does not
                // end the search.
                if (userName.equals(userData.getName(i)) && userData.hasRightAdmin(i)) {
                    return true;
                }
            }
        }

        return false;

    }

    @Override
    public boolean userExists(String userName) throws ConfigException {
        SysUserData userData = getConfigData().getSysConfigData().getSysUserData();
        if (userName != null) {
            reloadConfigData();

            for (int i = 0; i < MajorConstants.SYS_USERS; i++) {
                // Any slot with an equal name counts, whatever its rights.
                if (userName.equals(userData.getName(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isOnlineConfigModeEnabled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean checkConfigVersion(String version, ConfigDataModel cdm) throws ConfigException {
        // Accepts every version and configuration: it always returns true.
        return true;
    }

    @Override
    public boolean checkConfigVersion(String version, ConfigDataModel cdm, MessageVisitor visitor) throws ConfigException {
        return checkConfigVersion(version, cdm);
    }

    /**
     * The configuration version of the major switch is its file version, given as its ordinal.
     */
    @Override
    public int getConfigVersion() {
        // SYS_31 gives 0 and SYS_37 gives 5.
        return getConfigData().getFileVersion().ordinal();
    }

    /**
     * Checks the name and password against the user table of the loaded configuration.
     *
     * @return the rights of the user as a word of SysUserData FB_ bits
     * @throws ConfigException -12 if no user has this name and password
     */
    @Override
    public int login(String userName, String password) throws ConfigException {
        final SysUserData userData = getConfigData().getSysConfigData().getSysUserData();
        for (int i = 0; i < MajorConstants.SYS_USERS; i++) {
            // Empty slots are skipped first, so an empty user name with an empty password never
            // matches an unused slot. Unlike isAdminUser, no reload happens here, so the check
            // runs against the configuration as last loaded.
            if (!userData.getName(i).isEmpty() && userData.getName(i).equals(userName) && userData.getPassword(i).equals(password)) {
                return userData.getRights(i);
            }
        }
        throw new ConfigException(-12);
    }

    /**
     * The major switch is reached over one connection only, so there is no external connection to
     * close.
     */
    @Override
    public void closeExternalConnection() {
    }

    /**
     * Texts of the major switch are always ISO-8859-1, so there is nothing to update.
     */
    @Override
    public void updateEncoding() {
    }

    @Override
    public boolean hasLocalChanges() {
        // Reports changes only at the AbstractData.THRESHOLD_LOCAL_CHANGES level.
        return isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES);
    }

    /**
     * Configurations are written to the switch as whole files, so nothing waits to be saved.
     */
    @Override
    public boolean requiresSave() {
        return false;
    }

    /**
     * Nothing waits to be saved, see requiresSave.
     */
    @Override
    public void save() {
    }

    @Override
    public void setOnlineConfigModeEnabled(boolean enabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void factoryReset(int slot) throws ConfigException, BusyException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
