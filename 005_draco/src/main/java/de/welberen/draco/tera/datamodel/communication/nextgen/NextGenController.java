/*
 * Adapts the TeraController interface onto a newer request set by handing each call to one of four
 * sub-controllers (maintenance, system, control, extender), which the constructor builds around
 * this object and the switch data model. Nearly every public operation follows one path: call a
 * sub-controller, receive a Response holding a status and a payload, run it through checkStatus so
 * that a non-success status becomes BusyException, ConfigException or UnexpectedResponseException,
 * then return the payload. The connection is a single WriteController guarded by a fair lock.
 * setConnection creates it from a host:port string and copies the request processor, events map,
 * charset and events flag onto it at that moment. setConnection must run before disconnect,
 * ensureConnection or the connection-listener methods, or those fail with NullPointerException.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.classic.nio.TeraController;
import de.welberen.draco.tera.datamodel.communication.nextgen.TeraControllerConstants.Ihse2StatusCode;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.datacontainer.AuthenticationData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DriveInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.FeatureData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.util.RequestProcessor;

/**
 * Holds one device connection plus the settings applied to it. The protected accessors
 * (getIOController, getLock, getConfigVersion, getIdentifier, getBufferSize) are open to code in
 * this package, such as the sub-controllers that receive this instance in the constructor.
 */
public class NextGenController implements TeraController {
    private static final System.Logger LOG = System.getLogger(NextGenController.class.getName());

    /**
     * In fair mode the lock goes to waiting threads in arrival order, so a run of calls from one
     * thread cannot starve a connect or disconnect from another. Because it is reentrant,
     * disconnect and ensureConnection can hold it while getIOController takes it again.
     */
    private final Lock lock = new ReentrantLock(true); // fair handling

    /**
     * Handed to each WriteController that setConnection creates and read only at that moment, so
     * setting it later does not reach an existing connection.
     */
    private RequestProcessor rp;
    /**
     * Key under which connection listeners are added to and removed from the WriteController; it
     * stays 0 until setIdentifier is called.
     */
    private long identifier;
    /**
     * Count of ongoing IO users; setConnection refuses to replace or drop the controller while it
     * is not zero.
     */
    private final AtomicInteger ioUsages = new AtomicInteger(0);
    /**
     * Fires BasicController.ioCapable when a connection is created or dropped; listeners come in
     * through the synchronized add and remove methods below.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Current connection, null while no address is set; getIOController and isIOCapable read it
     * under the lock.
     */
    private WriteController ioController = null;

    private Charset charset;
    /**
     * Starts enabled and is copied to the WriteController only when setConnection creates it, so
     * later changes are not forwarded by this class.
     */
    private boolean eventsEnabled = true;
    /**
     * Raw config version. Zero means it was never set, and getConfigVersion clears the top bit
     * before returning it.
     */
    private int configVersionInternal;
    /**
     * Defaults to 8 * 1024 = 8192 bytes; setBufferSize replaces it and getBufferSize returns it to
     * package code.
     */
    private int bufferSize = 8 * 1024;
    /**
     * Maps request header keys to the handlers for messages arriving on the connection. The
     * constructor fills two entries, and setConnection passes this same map object to every new
     * WriteController.
     */
    private final Map<BytesKey, Communicatable> eventsMap = new HashMap<>();

    private final MaintenanceController maintenanceController;
    private final SystemController systemController;
    private final ControlController controlController;
    private final ExtenderController extenderController;
    private final TeraSwitchDataModel switchDataModel;

    /**
     * Creates the four sub-controllers, each given this instance so they share its connection,
     * lock and settings; the system and control controllers also receive the switch data model.
     */
    public NextGenController(TeraSwitchDataModel switchDataModel) {
        this.switchDataModel = switchDataModel;

        maintenanceController = new MaintenanceControllerImpl(this);
        systemController = new SystemControllerImpl(this, switchDataModel);
        controlController = new ControlControllerImpl(this, switchDataModel);
        extenderController = new ExtenderControllerImpl(this);

        // Both header keys are bound to the same switching-event Communicatable from the data
        // model, so messages with either header go to one handler. BytesKey wraps the raw header
        // bytes so they can be used as a map key.
        getEventsMap().put(new BytesKey(ControlController.Ihse2OpControl.IHSE2_OP_CONTROL_CPU_CONSOLE_INT_SET.getRequestHeaderKey()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SystemController.Ihse2OpSystem.IHSE2_OP_SYSTEM_CONFIG_ECHO.getRequestHeaderKey()), switchDataModel.getSwitchingEventCommunicatable());
    }

    @Override
    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    /**
     * Used by addConnectionListener and removeConnectionListener as the listener key.
     */
    protected long getIdentifier() {
        return identifier;
    }

    @Override
    public void setRequestProcessor(RequestProcessor rp) {
        this.rp = rp;
    }

    /**
     * The sign bit is masked off, so the result is never negative: 0x80000005 becomes 5 and -1
     * becomes 0x7FFFFFFF (2147483647). A value of zero is logged as an error but still returned as
     * 0; callers get no exception.
     */
    protected int getConfigVersion() {
        if (configVersionInternal == 0) {
            LOG.log(System.Logger.Level.ERROR, "Config version not set");
        }
        return 0x7FFFFFFF & configVersionInternal;
    }

    /**
     * Stored exactly as given; masking happens only when the value is read.
     */
    protected void setConfigVersion(int configVersionInternal) {
        this.configVersionInternal = configVersionInternal;
    }

    @Override
    public Charset getCharset() {
        return charset;
    }

    @Override
    public void setCharset(Charset charset) {
        // Also updates a live connection, so a charset change applies whether it comes before or
        // after setConnection.
        this.charset = charset;
        if (ioController != null) {
            ioController.setCharset(charset);
        }
    }

    protected int getBufferSize() {
        return bufferSize;
    }

    @Override
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Returns the field itself, so callers can add handlers to the same map that setConnection
     * passes to setEventsMap.
     */
    @Override
    public Map<BytesKey, Communicatable> getEventsMap() {
        return eventsMap;
    }

    @Override
    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    /**
     * Throws NullPointerException with a message instead of returning null when there is no
     * connection, so callers fail at once rather than later. Taking the reentrant lock again is
     * harmless for callers such as disconnect that already hold it.
     */
    protected final WriteController getIOController() {
        lock.lock();
        try {
            if (null == ioController) {
                throw new NullPointerException("There's no connection set!");
            }
            return ioController;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Exposes the same fair lock the connection methods use, so package code can hold it across
     * several steps.
     */
    protected final Lock getLock() {
        return lock;
    }

    /**
     * True from a setConnection call with an address until setConnection with a null address
     * clears the connection.
     */
    @Override
    public final boolean isIOCapable() {
        lock.lock();
        try {
            return null != ioController;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void setConnection(long key, String address) {
        lock.lock();
        try {
            // Blocks a swap while the controller is in use; the check runs under the lock, so it
            // cannot race with another setConnection.
            if (0 != ioUsages.get()) {
                throw new IllegalStateException("Cannot change portName! IOController is still in use!");
            }

            // cleanup
            if (null == address) {
                // Dropping when there is no connection does nothing and fires no event.
                if (ioController != null) {
                    ioController.disconnect(key);
                    ioController = null;
                    pcs.firePropertyChange("BasicController.ioCapable", null, false);
                }
            } else {

                // Splits at the last colon, so "myhost:5555" gives host "myhost" and port 5555,
                // and a host that contains colons keeps all but the last one. pndel must be above
                // zero, so ":5555" and an address with no colon are rejected, while a port such as
                // "myhost:abc" makes parseInt throw NumberFormatException.
                final int pndel = address.lastIndexOf(':');
                if (pndel > 0) {
                    final String ip = address.substring(0, pndel);
                    final int ipport = Integer.parseInt(address.substring(pndel + 1));
                    ioController = TeraIOController.createIP(ip, ipport);
                } else {
                    throw new UnsupportedOperationException("port required");
                }

                // These settings are copied once here; later calls to setRequestProcessor or
                // setEventsEnabled change only this object's fields.
                ioController.setRequestProcessor(rp);
                ioController.setEventsMap(eventsMap);
                ioController.setCharset(getCharset());
                ioController.setEventsEnabled(eventsEnabled);
                // With an old value of null, PropertyChangeSupport always fires, and the new value
                // is true because ioController was just assigned.
                pcs.firePropertyChange("BasicController.ioCapable", null, isIOCapable());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void disconnect(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().disconnect(key);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void ensureConnection(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().connect(key);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public MaintenanceController getMaintenanceController() {
        return maintenanceController;
    }

    public SystemController getSystemController() {
        return systemController;
    }

    public ControlController getControlController() {
        return controlController;
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        // Registers under getIdentifier(), so setIdentifier must run first or the key 0 is used;
        // throws NullPointerException when there is no connection.
        getIOController().addConnectionListener(getIdentifier(), listener);
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        getIOController().removeConnectionListener(getIdentifier(), listener);
    }

    @Override
    public void setLevel(int level) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setLevel(level);

        checkStatus(response);
    }

    @Override
    public int reloadConfigVersion() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Integer> response = getSystemController().getConfigVersion();

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public String getVersion(int level1, int level2, int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<String> response = getMaintenanceController().getFirmware(level1, level2, level3);

        // NOT_FOUND is treated as "no version" and yields an empty string. The check must come
        // before checkStatus, which would otherwise throw UnexpectedResponseException for this
        // status.
        if (response.getStatus() == Ihse2StatusCode.IHSE2_STATUS_NOT_FOUND) {
            return "";
        }

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public int setFileOpen(int module, int port, int component, int mode, String fileName) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Integer> response = getMaintenanceController().fileOpen(module, port, component, mode, fileName);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public byte[] getFileRead(int module, int port, int component, int fileDescriptor, int offset, int count) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<byte[]> response = getMaintenanceController().fileRead(module, port, component, fileDescriptor, offset, count);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void setFileWrite(int module, int port, int component, int fileDescriptor, int offset, byte[] data) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().fileWrite(module, port, component, fileDescriptor, offset, data);

        checkStatus(response);
    }

    @Override
    public void setFileClose(int module, int port, int component, int fileDescriptor) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().fileClose(module, port, component, fileDescriptor);

        checkStatus(response);
    }

    @Override
    public int setUpdateOpen(int module, int port, int component, int mode, String fileName) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Integer> response = getMaintenanceController().fileOpen(module, port, component, mode, fileName);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void setUpdateWrite(int module, int port, int component, int fileDescriptor, int offset, byte[] data, boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().fileWrite(module, port, component, fileDescriptor, offset, data);

        checkStatus(response);
    }

    @Override
    public byte[] updateWriteRequestBuilder(int level1, int level2, int level3, int offset, byte[] data) {
        return getMaintenanceController().updateWriteRequestBuilder(level1, level2, level3, offset, data);
    }

    @Override
    public byte[] getUpdateRead(int module, int port, int component, int fileDescriptor, int offset, int count) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<byte[]> response = getMaintenanceController().fileRead(module, port, component, fileDescriptor, offset, count);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void setUpdateClose(int module, int port, int component, int fileDescriptor) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().fileClose(module, port, component, fileDescriptor);

        checkStatus(response);
    }

    @Override
    public void getConfigData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetConfigData();

        checkStatus(response);
    }

    @Override
    public void getConfigMetaData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetConfigMetaData();

        checkStatus(response);
    }

    @Override
    public void getSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetBasicData();

        checkStatus(response);
    }

    @Override
    public void setSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setBasicData(switchDataModel.getConfigData().getSystemConfigData());

        checkStatus(response);
    }

    @Override
    public void getPortData(Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetPortData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void getCpuData(Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetCpuData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void setCpuData(Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setCpuData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void getConsoleData(Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetConsoleData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void setConsoleData(Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setConsoleData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void getExtenderData(Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetExtenderData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void setExtenderData(Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setExtenderData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void getUserData(Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetUserData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void setUserData(Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setUserData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void getRemoteData(Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetRemoteData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void setRemoteData(Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setRemoteData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void getModuleData(Iterable<ModuleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetModuleData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public LocalDateTime getTime() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<LocalDateTime> response = getSystemController().getTime();

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void setTime(LocalDateTime date) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setTime(date);

        checkStatus(response);
    }

    @Override
    public void activateConfig(int configNr) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().activateConfig(configNr);

        checkStatus(response);
    }

    @Override
    public void saveConfig(int configNr) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().saveConfig(configNr);

        checkStatus(response);
    }

    @Override
    public void getMatData(Iterable<MatrixData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetMatrixData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void getGridData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetGridData();

        checkStatus(response);
    }

    @Override
    public ResourceInfoData getResourceInfo(int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<ResourceInfoData> response = getSystemController().getLanguageSupport(level1);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public boolean isEncodingEnabled(int statusEncodingBit) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Boolean> response = getSystemController().isEncodingEnabled(statusEncodingBit);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void getFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetMacroData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void setFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().setMacroData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public void getLicense() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetLicense();

        checkStatus(response);
    }

    @Override
    public Integer setLicenseKey(String key) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Integer> response = getSystemController().setLicense(key);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public AuthenticationData getAccess(String user, byte[] pwd, boolean extendedSize) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<AuthenticationData> response = getSystemController().authenticate(user, pwd, extendedSize);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void getLanData(Iterable<LanData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getSystemController().fetchAndSetLanData(requestedDatas);

        checkStatus(response);
    }

    @Override
    public FeatureData getFeature() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<FeatureData> response = getSystemController().getFeature();

        checkStatus(response);

        return response.getPayload();
    }

    public SystemInfoData getSystemInfo() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<SystemInfoData> response = getSystemController().getSystemInfo();

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void retBusy(int slot) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
    }

    @Override
    public void setSave() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response response = getMaintenanceController().save();

        checkStatus(response);
    }

    @Override
    public void setShutdown(int value) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().shutdown(value);

        checkStatus(response);
    }

    @Override
    public void setFactoryReset(int slot) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().factoryReset(slot);

        checkStatus(response);
    }

    @Override
    public void setRestart(int module, int value) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().restart(module, value);

        checkStatus(response);
    }

    @Override
    public void setIODiagnosis(int slotId, boolean diagnosisActivated) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        getMaintenanceController().setIODiagnosis(slotId, diagnosisActivated);

        // no response by IO module
    }

    @Override
    public void setFastUpdate(int slotId, boolean enabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {

    }

    @Override
    public void setOsUpdate(int level1, boolean isRedundantCpu) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().setOsUpdate(level1, isRedundantCpu);

        checkStatus(response);
    }

    @Override
    public void setServiceMode(int id, boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().setServiceMode(id, 0, serviceMode);

        checkStatus(response);
    }

    @Override
    public void setServiceMode(int level1, int level2, boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().setServiceMode(level1, level2, serviceMode);

        checkStatus(response);
    }

    @Override
    public void restartWebCtl() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().restartWebCtl();

        checkStatus(response);
    }

    @Override
    public void setUpdateMode(int id, int type) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().setUpdateMode(id, type);

        checkStatus(response);
    }

    @Override
    public Collection<FileData> getDirectory(int level1, String pathname) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Collection<FileData>> response = getMaintenanceController().getDirectory(level1, pathname);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public Integer getSerial(int level1, int level2, int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Integer> response = getMaintenanceController().getSerial(level1, level2, level3);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public byte[] getIOUpdateStatus(int level1, int fileDescriptor) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<byte[]> response = getMaintenanceController().getIOUpdateStatus(level1, fileDescriptor);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public byte[] getIoModuleConfigData(int level1, int fileDescriptor) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<byte[]> response = getMaintenanceController().getIOModuleConfigData(level1, fileDescriptor);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void setReset(int level1, int level2, int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().restart(level1, level2, level3);

        checkStatus(response);
    }

    @Override
    public void setUserConsoleLogin(ConsoleData consoleData, UserData userData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().setUserConsoleLogin(consoleData, userData);

        checkStatus(response);
    }

    @Override
    public void setLocate(int level1, int level2, boolean enabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().setLocate(level1, level2, enabled);

        checkStatus(response);
    }

    @Override
    public DriveInfoData getDriveInfo(int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<DriveInfoData> response = getMaintenanceController().getDriveInfo(level1);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public ExtenderInfoData getExtenderInfo(int level1, int level2, int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Uses the extender controller field directly, since this class has no getter for it.
        Response<ExtenderInfoData> response = extenderController.fetchAndSetExtenderInfo(level1, level2, level3);

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public String getMacAddress() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<String> response = getMaintenanceController().getMacAddress();

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public String getMacAddress2() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<String> response = getMaintenanceController().getMacAddress2();

        checkStatus(response);

        return response.getPayload();
    }

    @Override
    public void setOsd(int block, byte[] data) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getMaintenanceController().setOsdScheme(block, data);

        checkStatus(response);
    }

    @Override
    public void setCpuBlock(Map<CpuData, ConsoleData> map) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().setCpuBlock(map);

        checkStatus(response);
    }

    @Override
    public void setCpuConsoleBlock(Map<ConsoleData, CpuData> map) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().setCpuConsoleBlock(map);

        checkStatus(response);
    }

    @Override
    public void getCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().fetchAndSetCpuConsoleMatrix();

        checkStatus(response);
    }

    @Override
    public void getVirtualConsoleBlock(ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().fetchAndSetVirtualConsoleBlock(consoleDatas);

        checkStatus(response);
    }

    @Override
    public void setVirtualConsoleBlock(ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().setVirtualConsoleBlock(consoleDatas);

        checkStatus(response);
    }

    @Override
    public void getRealCpuBlock(CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().fetchAndSetRealCpuBlock(cpuDatas);

        checkStatus(response);
    }

    @Override
    public void setRealCpuBlock(CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().setRealCpuBlock(cpuDatas);

        checkStatus(response);
    }

    @Override
    public void setCpuConsoleInt(int userId, CpuData cpuData, ConsoleData consoleData, int mode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().setCpuConsoleInt(userId, cpuData, consoleData, mode);

        checkStatus(response);
    }

    @Override
    public void getStatus(long responseTimeout) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<byte[]> response = getMaintenanceController().getStatus(responseTimeout);

        checkStatus(response);

        // The payload bytes are parsed with the current charset into the matrix status data of the
        // switch data model, so getCharset should be set beforehand.
        switchDataModel.getMatrixStatusData().read(new CfgReader(new ByteArrayInputStream(response.getPayload()), false, getCharset()));
    }

    @Override
    public void setMessage(int conId, String message, int time) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        Response<Void> response = getControlController().setOsdMessage(conId, message, time);

        checkStatus(response);
    }

    @Override
    public void setRedundancyReset() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {

    }

    /**
     * Maps a response status to the exceptions the TeraController methods declare. WAIT becomes
     * BusyException, and ACCESS_DENIED is logged at INFO and becomes ConfigException. ACCEPTED and
     * SUCCESS both pass silently. Any other status, NOT_FOUND included, throws
     * UnexpectedResponseException with its numeric code, which is why getVersion tests NOT_FOUND
     * first.
     */
    private void checkStatus(Response response) throws BusyException, UnexpectedResponseException, ConfigException {
        Ihse2StatusCode status = response.getStatus();
        if (status == Ihse2StatusCode.IHSE2_STATUS_WAIT) {
            throw new BusyException();
        } else if (status == Ihse2StatusCode.IHSE2_STATUS_ACCESS_DENIED) {
            LOG.log(System.Logger.Level.INFO, "Access denied");
            throw new ConfigException(-12); // ACCESS_DENIED
        } else if ((status != Ihse2StatusCode.IHSE2_STATUS_ACCEPTED) && (status != Ihse2StatusCode.IHSE2_STATUS_SUCCESS)) {
            throw new UnexpectedResponseException(response.getStatus().getCode());
        }
    }

}
