/*
 * Connects the multiviewer configuration model to a live device through a MultiviewerController
 * and gives the rest of the program its device operations: login, reloading config, system,
 * network, input, output and user data, sending changes, restart, reset, time, serial and version
 * queries, and log download. Most device calls take the shared fair lock, turn a
 * DeviceConnectionException into a ConfigException with code -7, and release the lock in finally.
 * setConnection must run first: it binds the hostname and registers a listener whose connected
 * callback reloads data on the RequestProcessor. When pinging is enabled, it also starts a timer
 * task that polls status and keeps the connected flag current. Most reloads are skipped within
 * RELOAD_DELAY of the last config reload, and the send methods raise saveRequired until save,
 * shutdown, restart or reset clears it.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.util.UniqueKeyGenerator;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.communication.nio.MultiviewerController;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.MultiviewerStatusData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.VideoData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

public class MultiviewerSwitchDataModel extends MultiviewerConfigDataModel implements SwitchDataModel, ServiceModeFeature {

    private static final Logger LOG = Logger.getLogger(MultiviewerSwitchDataModel.class.getName());

    /**
     * Milliseconds, compared against System.currentTimeMillis: after a config reload finishes at
     * 50000 ms, throttled reloads return early until 52000 ms.
     */
    private static final int RELOAD_DELAY = 2000;

    /**
     * Fair reentrant lock that serialises device traffic; reentrancy is needed because
     * activateConfig calls setLevel while already holding it, and setLevel locks again on the same
     * thread.
     */
    private final ReentrantLock lock = new ReentrantLock(true);

    /**
     * Built with this model as its owner and reached through getController by every device method
     * and by the polling task.
     */
    private final MultiviewerController controller = new MultiviewerController(this);

    private final ReadWriteableFirmwareData firmwareData;
    private boolean connected = false;
    private boolean onlineConfigModeEnabled = false;
    /**
     * Serials keyed as "level1_level2_level3", filled by getSerial; getSerialCache hands out this
     * same map, not a copy.
     */
    private final Map<String, Integer> serialCache = new HashMap<>();
    /**
     * Keeps the listener registered by setConnection so closeConnection can remove that same
     * instance.
     */
    private ConnectionListener connectionListener;

    private final long uniqueId;
    private final MultiviewerStatusData multiviewerStatusData = new MultiviewerStatusData(getChangeSupport(), getConfigDataManager(), -1, "");
    private final VideoData videoData = new VideoData(getChangeSupport(), getConfigDataManager(), -1, "");
    /**
     * Raised by the send methods after a successful upload and reported by requiresSave; save and
     * shutdown clear it on success, reset clears it only when the controller call succeeds, and
     * restart clears it even when that call fails.
     */
    private boolean saveRequired;
    /**
     * While this is null the connected callback posts nothing, so no automatic reload follows a
     * connection.
     */
    private RequestProcessor rp = null;
    /**
     * Set only after a successful config reload; it throttles reloadConfigData, reloadSystemData,
     * reloadInputData and reloadOutputData, and reloadNetworkData reads it in the opposite sense.
     */
    private long lastReloadConfigTimestamp = 0;
    private long lastReloadSystemTimestamp = 0;
    /**
     * Read only inside setConnection, so it must be set before connecting to affect whether
     * polling starts.
     */
    private boolean pingEnabled = true;

    private MultiviewerSwitchDataModel.ConnectivityCheckerTimerTask connectivityTimerTask;

    public MultiviewerSwitchDataModel() {
        uniqueId = UniqueKeyGenerator.getInstance().generateID();
        firmwareData = new ReadWriteableFirmwareData(this, getChangeSupport());
        // Re-fires the controller's ioCapable change on this model's change support under the name
        // BasicController.ioCapable, keeping the old and new values, so model listeners see
        // transport state without a reference to the controller.
        getController().addPropertyChangeListener("BasicNioController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                getChangeSupport().firePropertyChange("BasicController.ioCapable", pce.getOldValue(), pce.getNewValue());
            }
        });
        saveRequired = false;
        // The charset is copied from the config data manager once, at construction.
        controller.setCharset(getConfigDataManager().getCharset());
    }

    @Override
    public long getIdentifier() {
        return uniqueId;
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Returns a fresh list filled from the parent's dependents, so a caller adding to it
        // leaves the parent's collection untouched.
        return new ArrayList<>(super.getDependentCommitRollbacks());
    }

    public void clearSerialCache() {
        // A DemoSwitchDataModel keeps its entries, because getSerial never queries the device for
        // a demo model and a cleared key would then always yield -1.
        if (!(this instanceof DemoSwitchDataModel)) {
            serialCache.clear();
        }
    }

    public Map<String, Integer> getSerialCache() {
        return serialCache;
    }

    public MultiviewerStatusData getDeviceStatusData() {
        return multiviewerStatusData;
    }

    public VideoData getVideoData() {
        return videoData;
    }

    public void setRequestProcessor(final RequestProcessor rp) {
        this.rp = rp;
    }

    /**
     * Returns true, if and only <code>isIOCapable</code> at
     * {@link BasicNioController} is true.
     *
     * @return true, if and only <code>isIOCapable</code> at
     * {@link BasicNioController} is true
     */
    @Override
    public boolean isIOCapable() {
        return getController().isIOCapable();
    }

    MultiviewerController getController() {
        return controller;
    }

    @Override
    public Lock getLock() {
        return lock;
    }

    @Override
    public void restart(int module, int value) throws ConfigException, BusyException {
        // saveRequired is cleared in finally, so it drops even when the restart fails; a
        // DeviceConnectionException is logged at WARNING and swallowed, so the caller sees a
        // normal return.
        lock.lock();

        try {
            getController().setRestart(module, value, 3000);
        } catch (DeviceConnectionException dce) {
            LOG.log(Level.WARNING, "Connection Timout", dce);
        } catch (ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            saveRequired = false;
            lock.unlock();
        }
    }

    public void restart() throws ConfigException, BusyException {
        restart(255, 1);
    }

    public void factoryReset() throws ConfigException, BusyException {
        factoryReset(255);
    }

    @Override
    public void factoryReset(int slot) throws ConfigException, BusyException {
        // Unlike restart, this leaves saveRequired as it was; a connection failure is logged at
        // INFO and swallowed.
        lock.lock();

        try {
            getController().setFactoryReset(slot, 3000);
        } catch (DeviceConnectionException dce) {
            LOG.log(Level.INFO, "Connection Timout", dce);
        } catch (ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    public void shutdown() throws ConfigException, BusyException {
        shutdown(0);
    }

    @Override
    public void shutdown(int value) throws ConfigException, BusyException {
        lock.lock();

        try {
            // The value argument is not passed to the controller; saveRequired is cleared only if
            // setShutdown returns normally.
            getController().setShutdown(3000);
            saveRequired = false;
        } catch (DeviceConnectionException dce) {
            LOG.log(Level.INFO, "Connection Timout", dce);
        } catch (ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setOnlineConfigModeEnabled(boolean enabled) {
        this.onlineConfigModeEnabled = enabled;
    }

    @Override
    public boolean isOnlineConfigModeEnabled() {
        return onlineConfigModeEnabled;
    }

    @Override
    public Threshold getUIThreshold() {
        return Threshold.UI_ALL;
    }

    @Override
    public boolean hasLocalChanges() {
        // Delegates to the parent's change tracking at the local-changes UI threshold rather than
        // keeping its own flag.
        return isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    }

    @Override
    public boolean requiresSave() {
        return saveRequired;
    }

    @Override
    public void save() throws ConfigException, BusyException {
        lock.lock();

        try {
            // A connection failure is logged and swallowed before saveRequired is cleared, so
            // requiresSave still reports the pending save afterwards.
            getController().setSave();
            saveRequired = false;
        } catch (DeviceConnectionException dce) {
            LOG.log(Level.INFO, "Connection Timout", dce);
        } catch (ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int login(String user, String pwd) throws ConfigException {
        byte[] accessRights;
        try {
            // This call takes no model lock; IOException and BusyException from getAccess are both
            // wrapped with code -7.
            accessRights = getController().getAccess(user, pwd);
            // A zero first byte means no access rights, reported as code -12. Otherwise the
            // access rights are returned as an unsigned byte.
            if (accessRights[0] == 0) {
                throw new ConfigException(-12, "No access rights");
            } else {
                // Masking turns the signed byte into 0..255, e.g. a first byte of -56 is returned
                // as 200.
                return (int) accessRights[0] & 0xff;
            }
        } catch (IOException | BusyException ex) {
            throw new ConfigException(-7, ex);
        }
    }

    public boolean isPingEnabled() {
        return pingEnabled;
    }

    public void setPingEnabled(boolean pingEnabled) {
        this.pingEnabled = pingEnabled;
    }

    @Override
    public void setConnection(String hostname) throws ConfigException, BusyException {
        lock.lock();
        try {
            // The hostname is bound to this model's unique id, then ensureConnection opens it; if
            // either throws DeviceConnectionException, it becomes code -7 and no listener or timer
            // is set up.
            getController().setConnection(uniqueId, hostname);
            getController().ensureConnection(uniqueId);

            getController().addConnectionListener(connectionListener = new ConnectionListener() {
                @Override
                public void connected() {
                    if (rp != null) {
                        // Runs off the connecting thread and repeats the whole sequence, starting
                        // again with reloadConfigData, every 5 seconds while any step throws
                        // ConfigException or BusyException; an interrupt during the sleep is
                        // ignored and the loop goes on.
                        rp.post(() -> {
                            boolean busy = true;
                            while (busy) {
                                try {
                                    busy = false;
                                    LOG.log(Level.INFO, "connected");
                                    reloadConfigData();
                                    reloadNetworkData();
                                    setLevel(10);
                                } catch (ConfigException ce) {
                                    LOG.log(Level.INFO, "setConnection", ce);
                                    try {
                                        busy = true;
                                        Thread.sleep(5000L);
                                    } catch (InterruptedException ie) {
                                    }
                                } catch (BusyException be) {
                                    LOG.log(Level.INFO, "setConnection -- device switch is busy");
                                    try {
                                        busy = true;
                                        Thread.sleep(5000L);
                                    } catch (InterruptedException ie) {
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void disconnected() {
                    // Only clears the connected flag, which fires SwitchDataModel.connected; no
                    // reload and no cleanup are done here.
                    setConnected(false);
                    LOG.log(Level.INFO, "disconnected");
                }
            });
            if (pingEnabled) {
                connectivityTimerTask = new ConnectivityCheckerTimerTask();
                // Daemon timer, so polling does not keep the JVM alive; the task runs at once and
                // then every 10000 ms until it cancels itself, which happens only when the
                // controller reports it is not IO capable.
                Timer uploadCheckerTimer = new Timer(true);
                uploadCheckerTimer.scheduleAtFixedRate(connectivityTimerTask, 0, 10000);
            }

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
            // Removes the listener before the hostname binding is cleared with null; the polling
            // task is not cancelled here.
            getController().removeConnectionListener(connectionListener);
            getController().setConnection(uniqueId, null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void closeExternalConnection() {
        // do nothing
    }

    @Override
    public void activateConfig(int configNo) throws ConfigException, BusyException {
        lock.lock();
        try {
            // setLevel runs first under the lock already held; any DeviceConnectionException from
            // it or from activateConfig is swallowed silently, while ConfigException and
            // BusyException still reach the caller.
            setLevel(10);
            getController().activateConfig(configNo);
        } catch (final DeviceConnectionException e) {
            // connection problems are ignored here
        } finally {
            lock.unlock();
        }
    }

    public void reloadDeviceStatus() throws ConfigException, BusyException {
        lock.lock();

        try {
            // Unlike the other reloads, this is never throttled.
            getController().getStatus(10000);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void reloadConfigData() throws ConfigException, BusyException {
        reloadConfigData(false);
    }

    public void reloadConfigData(boolean verbose) throws ConfigException, BusyException {
        lock.lock();

        try {
            // Returns without error when the last successful reload was under RELOAD_DELAY ago,
            // e.g. last at 50000 ms and now at 51500 ms gives 52000 > 51500, so the device is not
            // asked.
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            setVerbose(verbose);
            int version = getController().getConfigVersion();
            // Stores the controller's full version value, whereas getConfigVersion returns only
            // its low 24 bits.
            getConfigMetaData().setVersion(version);
            getController().getConfigData(); // fetch updated config data from device
            // Resetting verbose and stamping the time happen only on success, so after a failure
            // the verbose flag stays as set and the next call is not throttled.
            setVerbose(false);
            lastReloadConfigTimestamp = System.currentTimeMillis();
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void reloadSystemData() throws ConfigException, BusyException {
        lock.lock();

        try {
            // Skipped when either a config reload or a system reload finished within RELOAD_DELAY;
            // on a fetch the system config data is then committed at Threshold.ALL.
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            if (lastReloadSystemTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            getController().getSystemData();
            getConfigData().getSystemConfigData().commit(Threshold.ALL);
            lastReloadSystemTimestamp = System.currentTimeMillis();
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The send methods take no lock themselves; a ConfigException is logged and swallowed, which
     * leaves saveRequired unchanged, while DeviceConnectionException and BusyException reach the
     * caller.
     */
    public void sendSystemData() throws DeviceConnectionException, BusyException {
        try {
            getController().setSystemData();
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    public void sendOutputData(final Iterable<OutputData> outputDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setOutputData(outputDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    public void sendInputData(final Iterable<InputData> inputDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setInputData(inputDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    public void sendUserData(final Iterable<UserData> userDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setUserData(userDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * These live commands hold the lock for one controller call each and do not touch
     * saveRequired.
     */
    public void sendFullScreen(InputData inputData, OutputData outputData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setFullScreen(inputData, outputData);
        } catch (DeviceConnectionException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    public void sendSwitchSource(InputData inputData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setSwitchSource(inputData);
        } catch (DeviceConnectionException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    public void sendDisplayMode(MultiviewerConstants.DisplayMode displayMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setDisplayMode(displayMode);
        } catch (DeviceConnectionException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    private void setConnected(boolean connected) {
        boolean oldValue = this.connected;
        this.connected = connected;
        getChangeSupport().firePropertyChange("SwitchDataModel.connected", oldValue, connected);
    }

    @Override
    public boolean isAdminUser(String userName) throws ConfigException, BusyException {
        boolean isAdmin = false;

        // reloadConfigData may return early under throttling, in which case the check runs on the
        // users already loaded; the first active user whose name matches decides, and an unknown
        // name gives false.
        reloadConfigData();
        for (UserData userData : getConfigDataManager().getActiveUsers()) {
            if (userName.equals(userData.getName())) {
                isAdmin = userData.hasRightAdmin();
                break;
            }
        }
        return isAdmin;
    }

    @Override
    public boolean userExists(String userName) throws ConfigException, BusyException {
        boolean userExists = false;

        // Same reload and matching as isAdminUser, but only checks that an active user with this
        // exact name exists.
        reloadConfigData();
        for (UserData userData : getConfigDataManager().getActiveUsers()) {
            if (userName.equals(userData.getName())) {
                userExists = true;
                break;
            }
        }
        return userExists;
    }

    @Override
    public boolean checkConfigVersion(String urlName, ConfigDataModel cdm, MessageVisitor message) throws ConfigException, BusyException {
        // The host is the text between the first '@' and the last '/', e.g. "user@host/cfg" gives
        // "host"; with no '@' the start index is 0.
        int startIndex = urlName.indexOf('@') + 1;
        int endIndex = urlName.lastIndexOf('/');
        if (-1 == startIndex || -1 == endIndex || !(cdm instanceof MultiviewerSwitchDataModel)) {
            return false;
        }
        // The file's version is read from this model's meta data before connecting; cdm is only
        // type-checked. File version 5 against device version 7 gives true, while 8 against 7
        // gives false.
        int fileConfigVersion = getConfigMetaData().getVersion();
        setConnection(urlName.substring(startIndex, endIndex));
        int deviceConfigVersion = getConfigVersion();
        return (fileConfigVersion <= deviceConfigVersion);
    }

    @Override
    public int getConfigVersion() throws ConfigException, BusyException {
        lock.lock();
        int version = 0;

        try {
            // Keeps the low 24 bits, e.g. 0x01020304 becomes 0x020304.
            version = getController().getConfigVersion() & 0x00FFFFFF;
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
        return version;
    }

    String getVersion(UpdType updType) throws ConfigException, BusyException {
        // The casts keep the low 8 bits, so a level of 200 is sent and logged as -56.
        final byte level1 = (byte) updType.getLevel1();
        final byte level2 = (byte) updType.getLevel2();
        final byte level3 = (byte) updType.getLevel3();

        String version = null;
        // Demo models skip the device and get null; otherwise the reply is trimmed, and both error
        // types are logged with the three levels, then rethrown with code -7.
        if (version == null && !(this instanceof DemoSwitchDataModel)) {
            try {
                lock.lock();

                version = getController().getVersion(level1, level2, level3);
                if (version != null) {
                    version = version.trim();
                }
                return version;
            } catch (DeviceConnectionException dce) {
                LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, dce.getMessage()));
                throw new ConfigException(-7, dce);
            } catch (ConfigException ce) {
                LOG.log(Level.SEVERE, "Level: " + level1 + "_" + level2 + "_" + level3, ce);
                throw new ConfigException(-7, ce);
            } finally {
                lock.unlock();
            }
        }
        return version;
    }

    private boolean setFileOpen(int slot, String name, String path) throws ConfigException, BusyException {
        try {
            int mode = 0x03;
            // Joins path and name with no separator added, e.g. "log/" and "boot.txt" give
            // "log/boot.txt"; the method either returns true or throws, never false.
            String absolutePath = new StringBuilder(path).append(name).toString();
            getController().setFileOpen((byte) slot, mode, absolutePath);
            return true;
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        }
    }

    public byte[] getLinuxBoardLog(int slot, String name) throws ConfigException, BusyException {
        lock.lock();

        int byteCount = 0;
        // 10240 is only the initial capacity; the stream grows as chunks arrive.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        try {
            if (setFileOpen(slot, name, "log/")) {
                byte[] bytes;
                // Reads 2048-byte chunks until one comes back shorter: a 5000-byte file takes
                // reads of 2048, 2048 and 904, while a 4096-byte file needs a third, empty read to
                // end.
                do {
                    bytes = getController().getFileRead((byte) slot, 2048);
                    // it makes sense to check, if we exceed the free heap space at this point
                    baos.write(bytes);
                    // Tracked only so the out-of-memory branch can log how much had been read.
                    byteCount = baos.size();
                } while (bytes.length == 2048);
                getController().setFileClose((byte) slot);
            }
        } catch (OutOfMemoryError ex) {
            try {
                // The file is closed first, then the size read so far and the memory in MB are
                // logged, and the method returns the bytes gathered before the error; used is
                // total minus free, e.g. 512 MB total and 200 MB free gives 312.
                getController().setFileClose((byte) slot);
            } catch (DeviceConnectionException dce) {
                throw new ConfigException(-7, dce);
            }
            LOG.log(Level.SEVERE, null, ex);
            LOG.log(Level.INFO, String.format("Slot %s, File: %s, current size: %s", slot, name, byteCount));
            int mb = 1024 * 1024;
            Runtime runtime = Runtime.getRuntime();
            long max = runtime.maxMemory() / mb;
            long size = runtime.totalMemory() / mb;
            long used = size - (runtime.freeMemory() / mb);
            LOG.log(Level.INFO, String.format("Memory Usage (Used/Size/Max): %s MB / %s MB / %s MB", used, size, max));
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } catch (IOException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
        return baos.toByteArray();
    }

    @Override
    public void setServiceMode(int id, boolean serviceMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            // Both overloads hold the lock for one controller call and wrap either error type with
            // code -7.
            getController().setServiceMode(id, serviceMode);
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setServiceMode(int moduleId, int portId, boolean serviceMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setServiceMode(moduleId, portId, serviceMode);
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void setLevel(int level) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setLevel(level);
        } catch (DeviceConnectionException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    public LocalDateTime getTime() throws ConfigException, BusyException {
        lock.lock();

        try {
            // A demo model returns null without contacting a device.
            return !(this instanceof DemoSwitchDataModel) ? getController().getTime() : null;
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void setTime(LocalDateTime date) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setTime(date);
        } catch (DeviceConnectionException | ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses a time query as a round trip: success marks the model connected, and a ConfigException
     * or BusyException marks it disconnected; for a demo model getTime makes no device call, so
     * the flag turns true.
     */
    public void checkConnectivity() {
        try {
            getTime();
            setConnected(true);
        } catch (ConfigException | BusyException ex) {
            setConnected(false);
        }
    }

    public void reloadNetworkData() throws ConfigException, BusyException {
        lock.lock();

        try {
            // reload SystemData from multiviewer device, unless the config data was reloaded just now
            if (lastReloadConfigTimestamp + RELOAD_DELAY < System.currentTimeMillis()) {
                getController().getSystemData();
            }

            NetworkData networkData = getConfigData().getSystemConfigData().getNetworkDataCurrent1();

            // The MAC is fetched only when the current network data has none; a failure there is
            // logged and does not stop the commit below.
            if (networkData.getMacAddress() == null) {
                try {
                    networkData.setMacAddress(getController().getMacAddress());
                }
                catch (DeviceConnectionException | ConfigException ex) {
                    LOG.log(Level.SEVERE, "mac address: {0}", ex.getMessage());
                }
            }
            getConfigData().getSystemConfigData().commit(Threshold.ALL);
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public FirmwareData getFirmwareData() {
        return firmwareData;
    }

    public int getSerial(int level1, int level2, int level3) throws ConfigException, BusyException {
        lock.lock();
        try {
            final String key = level1 + "_" + level2 + "_" + level3;
            // A stored null looks the same as a missing key to get, so when the device answered
            // null it is asked again on the next call.
            Integer serial = serialCache.get(key);
            if (serial == null && !(this instanceof DemoSwitchDataModel)) {
                serial = getController().getSerial((byte) level1, (byte) level2, (byte) level3);
                if (serial != null && serial > 0) {
                    // The hex digits of the device value are read back as a decimal number, e.g.
                    // 291 (0x123) becomes 123; zero and negative values are cached unchanged.
                    serial = Integer.valueOf(Integer.toHexString(serial));
                }
                serialCache.put(key, serial);
            }
            // Values absent from the cache, as for a demo model, are reported as -1.
            return serial == null ? -1 : serial;
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } catch (ConfigException ce) {
            LOG.log(Level.SEVERE, "Level: " + level1 + "_" + level2 + "_" + level3, ce);
            throw new ConfigException(-7, ce);
        } finally {
            lock.unlock();
        }
    }
    
    public void reset(int level1, int level2, int level3) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setReset((byte) level1, (byte) level2, (byte) level3);
            saveRequired = false;
        } catch (DeviceConnectionException dce) {
            // A connection failure becomes code -13 with no cause attached, unlike the -7 wrapping
            // used elsewhere.
            throw new ConfigException(-13);
        } catch (ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }
    
    public void osUpdate(int level1) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setOsUpdate(level1);
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void reloadInputData() throws ConfigException, BusyException {
        // Requests every input data entry held in the config data.
        reloadInputData(getConfigData().getInputDatas());
    }

    public void reloadInputData(Iterable<InputData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();

        try {
            // Throttled by the config reload time only; the system reload time is not checked
            // here.
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            getController().getInputData(requestedDatas);

            // Commits every changed input in the config data, not only the requested ones.
            for (InputData inputData : getConfigData().getInputDatas()) {
                if (inputData.isChanged()) {
                    inputData.commit();
                }
            }
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void reloadOutputData() throws ConfigException, BusyException {
        // Requests every output data entry held in the config data.
        reloadOutputData(getConfigData().getOutputDatas());
    }

    public void reloadOutputData(Iterable<OutputData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();

        try {
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            getController().getOutputData(requestedDatas);
            
            // As with inputs, every changed output is committed, whether or not it was requested.
            for (OutputData outputData : getConfigData().getOutputDatas()) {
                if (outputData.isChanged()) {
                    outputData.commit();
                }
            }
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void reloadUserData() throws ConfigException, BusyException {
        lock.lock();

        try {
            // Never throttled: user data is always fetched from the device, then only the entries
            // marked changed are committed.
            getController().getUserData(getConfigData().getUserDatas());

            for (UserData userData : getConfigData().getUserDatas()) {
                if (userData.isChanged()) {
                    userData.commit();
                }
            }
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void updateEncoding() throws ConfigException, BusyException {

    }

    /**
     * Polling task scheduled by setConnection; each run holds the model lock, so a poll waits for
     * other device calls and blocks them while it runs.
     */
    private class ConnectivityCheckerTimerTask extends TimerTask {

        private static final long RESPONSE_TIMEOUT = 2000;

        ConnectivityCheckerTimerTask() {
            // Creating the task already marks the model connected, before the first poll.
            setConnected(true);
        }

        @Override
        public void run() {
            lock.lock();
            try {
                if (getController().isIOCapable()) {
                    try {
                        getController().getStatus(5000);
                        // Video data is polled only when the stored config version is at least
                        // V0108.
                        if (getConfigMetaData().getVersion() >= Version.V0108)
                            getController().getVideoData(5000);
                    } catch (BusyException ex) {
                        // A busy device still answered, so the model is still marked connected
                        // below.
                        LOG.log(Level.INFO, "ConnectivityChecker -- device system is busy");
                    }
                    setConnected(true);
                } else {
                    setConnected(false);
                    LOG.info("setConnected = false");
                    // Cancelling stops this task for good; polling resumes only when a later
                    // setConnection creates a new task.
                    cancel(); // cancel polling
                }
            } catch (DeviceConnectionException | ConfigException ex) {
                // A device or config error marks the model disconnected but keeps the task
                // scheduled, unlike the not-IO-capable branch.
                setConnected(false);
                LOG.log(Level.INFO, "setConnected = false ({0})", ex.getMessage());
            } finally {
                lock.unlock();
            }
        }
    }
}
