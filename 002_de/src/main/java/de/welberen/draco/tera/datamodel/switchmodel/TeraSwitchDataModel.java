/*
 * Keeps a local copy of a matrix switch's configuration in step with the device and sends user
 * actions to it, all through one TeraController that lives as long as the model. Most device calls
 * take the shared fair ReentrantLock, so calls from the UI, from background reloads and from the
 * connectivity timer run one at a time. Those calls turn connection or protocol failures into a
 * ConfigException with code -7. Reload methods pull data into the config containers and commit
 * what changed; send methods push containers and set saveRequired. setConnection opens the link,
 * starts a background reload on every connect and, when pinging is on, a timer that keeps the
 * connected flag current. Low-level access to EDID, HID, config blocks, files and logs follows an
 * open, chunked read or write, and close sequence on addressed levels.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.util.UniqueKeyGenerator;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.Resetable;
import de.welberen.draco.tera.datamodel.ServiceModeFeature;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.nio.BasicTeraController;
import de.welberen.draco.tera.datamodel.communication.nio.TeraController;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FeatureData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateIoBoardLogData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessages;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.LicenseData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixStatusData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsSerializer;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.ExtenderFirmwareStringConverter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.openide.util.RequestProcessor;

/**
 * TeraSwitch specific implementation of the {@code SwitchDataModel}.
 */
public class TeraSwitchDataModel extends TeraConfigDataModel implements SwitchDataModel, Resetable, ServiceModeFeature {

    private static final System.Logger LOG = System.getLogger(TeraSwitchDataModel.class.getName());
    /**
     * Base name of the trace log fetched from an IP CPU; rotated copies are read as this name plus
     * ".1.gz", ".2.gz" and so on.
     */
    private static final String DEFAULT_TRACE_FILENAME = "trace";
    /**
     * Base name of the update log fetched from an IP CPU, rotated the same way as the trace log.
     */
    private static final String DEFAULT_UPDATELOG_FILENAME = "update.log";
    /**
     * Name of the property this model fires when the controller's ioCapable property changes, so
     * listeners need only watch the model.
     */
    public static final String PROPERTY_IO_CAPABLE = "SwitchDataModel.ioCapable";
    /**
     * Parses the timestamps rebuilt in getIOBoardLog, for example "2000-01-02 14:30:15.009", with
     * three digits of milliseconds.
     */
    public static final DateTimeFormatter DF_WITH_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Throttle window in milliseconds. A partial reload skips its request when a full config
     * reload finished less than this long ago. For example, with a config reload at t=10000,
     * reloadCpuData at t=11500 returns at once, while at t=12001 it reads from the device.
     */
    private static final int RELOAD_DELAY = 2000;
    /**
     * Minimum gap in milliseconds between MAC reads through an external model in
     * reloadNetworkData; it is also the response timeout passed to getStatus for matrix status.
     */
    private static final int LARGE_RELOAD_DELAY = 10000;
    /**
     * Level1 address used for every file call on the temporary IP CPU connection in readIpCpuLog.
     */
    private static final int IPCPU_LEVEL1 = 0;
    /**
     * Fixed identifier for the temporary IP CPU connection, used for setIdentifier, setConnection
     * and disconnect of that link.
     */
    private static final long IPCPU_CONNECTION_ID = 99999L;

    /**
     * Created on first use by getSwitchModuleData, so read it through that getter and not through
     * this field.
     */
    private SwitchModuleData switchModuleData;
    /**
     * Fair, so waiting threads get the lock in arrival order. It is reentrant, so nested locked
     * calls such as getLicense calling getTime, or saveIpCpuLog calling readIpCpuLog, do not block
     * themselves.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    private final SwitchingEventCommunicatable switchingEventCommunicatable = new SwitchingEventCommunicatable(this);
    /**
     * One controller per model. Every device request of this model goes through it, except the IP
     * CPU log download, which builds its own controller.
     */
    private final TeraController controller = new TeraController(this);
    private final ReadWriteableFirmwareData firmwareData;
    /**
     * Taken from the unique key generator at construction; getIdentifier returns it and
     * setConnection uses it as the controller's connection key.
     */
    private final long uniqueId;
    /**
     * Written only through setConnected, which fires a property change, by the connectivity timer,
     * the disconnect callback, disconnect and checkConnectivity.
     */
    private boolean connected = false;
    private boolean onlineConfigModeEnabled = false;
    /**
     * Holds the listener from the latest setConnection call; closeConnection removes exactly this
     * one.
     */
    private ConnectionListener connectionListener;
    /**
     * Cache of serial-style reads keyed "level1_level2_level3". It also stores null results, so a
     * missing value is not asked for again until clearSerialCache. getSerial and
     * getMindspeedChipCode share it.
     */
    private final Map<String, Integer> serialCache = new HashMap<>();
    /**
     * Protocols of the firmware updates and uploads run through this model; the protocol tables
     * show them and clear them.
     */
    private final FirmwareUpdateMessages<FirmwareUpdateMessageData> firmwareUpdateMessageData = new FirmwareUpdateMessages<>();
    private final FirmwareUpdateMessages<FirmwareUpdateMessageData> extenderFirmwareUpdateMessageData = new FirmwareUpdateMessages<>();
    private final FirmwareUpdateMessages<FirmwareUpdateMessageData> extenderFirmwareUploadMessageData = new FirmwareUpdateMessages<>();
    private final FirmwareUpdateMessages<FirmwareUpdateMessageData> parallelExtenderFirmwareUpdateMessageData = new FirmwareUpdateMessages<>();
    private final FirmwareUpdateMessages<FirmwareUpdateIoBoardLogData> firmwareUpdateIoBoardLogData = new FirmwareUpdateMessages<>();
    private final LicenseData licenseData = new LicenseData();
    /**
     * Built in a field initializer, so it runs after the superclass constructor that supplies the
     * change support and config data manager passed in here.
     */
    private final MatrixStatusData matrixStatusData = new MatrixStatusData(getChangeSupport(), getConfigDataManager(), -1, "");
    /**
     * Set by the send methods after a successful write. Cleared by save, saveConfig, shutdown,
     * reset, and, even after a failed call, by restart, setIODiagnosis and setFastUpdate. Read by
     * requiresSave and postReadingMscConvert.
     */
    private boolean saveRequired;
    /**
     * Only stored and returned here; no method in this class reads it to change its behaviour.
     */
    private boolean seqentialUpdateModeEnabled;
    /**
     * Executor for the reload that runs after each connect; if it is still null when the connect
     * callback fires, no reload happens.
     */
    private RequestProcessor rp = null;
    /**
     * Time of the last successful reloadConfigMetaData; throttles that method alone.
     */
    private long lastReloadConfigMetaTimestamp = 0L;
    /**
     * Time of the last successful full reloadConfigData; most reload methods compare against it to
     * skip redundant reads.
     */
    private long lastReloadConfigTimestamp = 0L;
    /**
     * Time of the last successful reloadSystemData, which throttles that method on top of the
     * config timestamp.
     */
    private long lastReloadSystemTimestamp = 0L;
    /**
     * Time of the last MAC read through an external model, so reloadNetworkData opens a peer
     * connection at most once per LARGE_RELOAD_DELAY.
     */
    private long lastReloadNetworkDataExternal = 0L;
    /**
     * Read only in setConnection; turning it off later does not stop a timer that has already
     * started.
     */
    private boolean pingEnabled = true;
    /**
     * Latest connectivity task; each setConnection with pinging on replaces it with a new one on a
     * new daemon timer.
     */
    private ConnectivityCheckerTimerTask connectivityTimerTask;
    

    /**
     * Field initializers run after super(), so the controller and the lock exist by the time these
     * lines run, while firmwareData needs the change support from the superclass.
     */
    public TeraSwitchDataModel() {
        super();
        uniqueId = UniqueKeyGenerator.getInstance().generateID();
        firmwareData = new ReadWriteableFirmwareData(this, getChangeSupport());
        // Re-fires the controller's ioCapable change under PROPERTY_IO_CAPABLE on the model's own
        // change support, keeping the old and new values.
        controller.addPropertyChangeListener("BasicTeraController.ioCapable", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                getChangeSupport().firePropertyChange(PROPERTY_IO_CAPABLE, pce.getOldValue(), pce.getNewValue());
            }
            
        });
        saveRequired = false;
        // Pushes the charset and the global events setting into the controller, because the
        // controller does not read them from the model by itself.
        controller.setCharset(getCharset());
        controller.setEventsEnabled(Utilities.isEventsEnabled());
    }
    
    /** {@inheritDoc } */
    @Override
    public void setCharset(final Charset charset) {
        // The null check matters if setCharset runs from the superclass constructor, before this
        // class's field initializers have created the controller; later calls keep the
        // controller's charset equal to the model's.
        super.setCharset(charset);
        if (controller != null) {
            controller.setCharset(charset);
        }
    }
    
    /** {@inheritDoc } */
    @Override
    public long getIdentifier() {
        return uniqueId;
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Adds the switch module data to the containers that commit and roll back with the model,
        // so module state follows the same transaction as the config data.
        final Collection<CommitRollback> crs = new ArrayList<>(super.getDependentCommitRollbacks());
        crs.add(switchModuleData);
        
        return crs;
    }
    
    @Override
    public void initDefaults() {
        super.initDefaults();
        // created on first use
        getSwitchModuleData().initDefaults();
    }
    
    /**
     * Passes the flag straight to the controller; it overrides the value set from Utilities at
     * construction.
     */
    public void setEventsEnabled(final boolean eventsEnabled) {
        controller.setEventsEnabled(eventsEnabled);
    }

    public void clearSerialCache() {
        // A demo model cannot refill serials from a device, so its cache is kept.
        if (false == this instanceof DemoSwitchDataModel) {
            serialCache.clear();
        }
    }

    protected Map<String, Integer> getSerialCache() {
        return serialCache;
    }

    public LicenseData getLicenseData() {
        return licenseData;
    }

    public MatrixStatusData getMatrixStatusData() {
        return matrixStatusData;
    }

    /**
     * Must be set before the connection comes up; the connect callback posts its reload here, and
     * the controller gets the same executor.
     */
    public void setRequestProcessor(RequestProcessor rp) {
        this.rp = rp;
        controller.setRequestProcessor(rp);
    }
    
    @Override
    protected void postReadingMscConvert() {
        // Converts consoles whose first MSC word uses the FREE arrangement into the MSC20 form,
        // moves the layout numbers onto the console's first extender, sends both back to the
        // device and saves if any send succeeded.
        List<ConsoleData> changedConsoleDatas = new ArrayList<>();
        List<ExtenderData> changedExtenderDatas = new ArrayList<>();
        for (final ConsoleData consoleData : getConfigData().getConsoleDatas()) {
            // Unpacks the first MSC word nibble by nibble. For 0x34231 this gives arrangement 1,
            // row 3, col 2, height 4 (bits 12 to 15) and width 3 (bits 16 to 19).
            int arrangement = consoleData.getMSC(0) & 0xf;
            int row = (consoleData.getMSC(0) & 0xf0) >> 4;
            int col = (consoleData.getMSC(0) & 0xf00) >> 8;
            int width = (consoleData.getMSC(0) & 0xf0000) >> 16;
            int height = (consoleData.getMSC(0) & 0xf000) >> 12; 
            
                        
            // Only FREE layouts with a nonzero row and column are converted; all other consoles
            // are left as read.
            if (arrangement == TeraConstants.ControlGroup.Arrangement.FREE.getId() && row > 0 && col > 0) {
                int value = 0;
                // The new word carries only the MSC20 arrangement id, so the row, column, width
                // and height nibbles are cleared on the console.
                value |= TeraConstants.ControlGroup.Arrangement.MSC20.getId();
                                
                Threshold oldThreshold = consoleData.getThreshold();
                // The threshold is switched to local changes around the edit so the change is
                // recorded at that level, and the original threshold is put back before commit.
                consoleData.setThreshold(ConsoleData.THRESHOLD_LOCAL_CHANGES);                    
                consoleData.setMSC(0, value);
                consoleData.setThreshold(oldThreshold);                               
                consoleData.commit();
                if (!changedConsoleDatas.contains(consoleData)) {
                    changedConsoleDatas.add(consoleData);
                }                        
                
                // Each decoded value moves to a desktop field of the extender: row to height, col
                // to XMin, width to XMax and height to YMin. A console without an extender at
                // index 0 only has its MSC word changed.
                ExtenderData extenderData = consoleData.getExtenderData(0);
                if (extenderData != null) {  
                    oldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ConsoleData.THRESHOLD_LOCAL_CHANGES);                                                        
                    extenderData.getMscDesktop1().setHeight(row);
                    extenderData.getMscDesktop1().setXMin(col);
                    extenderData.getMscDesktop1().setXMax(width);
                    extenderData.getMscDesktop1().setYMin(height);
                    extenderData.setThreshold(oldThreshold);
                    extenderData.commit();
                    changedExtenderDatas.add(extenderData);
                }
            }
        }
        // Send failures are only logged; the local commits above stay in place.
        if (!changedConsoleDatas.isEmpty()) {            
            try {
                sendConsoleData(changedConsoleDatas);                
            } catch (DeviceConnectionException | BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            }
        }
        if (!changedExtenderDatas.isEmpty()) {            
            try {
                sendExtenderData(changedExtenderDatas);                
            } catch (DeviceConnectionException | BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            }
        }
        
        // Runs only if some send in this pass or an earlier one succeeded and no save has cleared
        // the flag since.
        if (saveRequired) {
            try {
                save();
            } catch (ConfigException | BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            }
        }
    }
    
    @Override
    protected void postUpdateMatrixData() {
        // Only with matrix grid enabled: refreshes the LAN data, then copies each LAN entry's
        // status bits, and its addresses when the matrix is online, onto the first matrix entry
        // with the same device.
        if (getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()) {
            try {
                reloadLanData();
                for (LanData lanData : getConfigData().getLanDatas()) {
                    for (MatrixData matrixData : getConfigData().getMatrixDatas()) {
                        if (matrixData.getDevice().equals(lanData.getDevice())) {
                            final Threshold oldThreshold = matrixData.getThreshold();
                            matrixData.setThreshold(MatrixData.THRESHOLD_LOCAL_CHANGES);
                
                            matrixData.setNetworkBits(lanData.getStatus());
                            // Host addresses are copied only for online matrices; offline entries
                            // keep their previous addresses but still get the new status bits.
                            if (matrixData.isStatusOnline()) {
                                matrixData.setHostAddress(lanData.getAddress1());
                                matrixData.setHostAddress2(lanData.getAddress2());
                            }
                            
                            matrixData.setThreshold(oldThreshold);
                            // Committed at the local-changes threshold right after the edit, and
                            // the inner loop stops at the first matching matrix.
                            matrixData.commit(MatrixData.THRESHOLD_LOCAL_CHANGES);
                            break;
                        }
                    }
                }
            } catch (BusyException | ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Writes the system data block. On success the model is marked as needing a save.
     * ConfigException and UnexpectedResponseException are only logged as warnings, so callers see
     * just connection and busy failures. There is no lock here, unlike most device calls.
     */
    public void sendSystemData() throws DeviceConnectionException, BusyException {
        try {
            getController().setSystemData();
            saveRequired = true;
        } catch (ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Same write-then-mark pattern as sendSystemData, for the given user entries.
     */
    public void sendUserData(final Iterable<UserData> userDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setUserData(userDatas);
            saveRequired = true;
        } catch (ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Same pattern as sendSystemData for extender entries; postReadingMscConvert uses it to send
     * converted extenders.
     */
    public void sendExtenderData(final Iterable<ExtenderData> extenderDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setExtenderData(extenderDatas);
            saveRequired = true;
        } catch (ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Same pattern as sendSystemData for CPU entries.
     */
    public void sendCpuData(final Iterable<CpuData> cpuDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setCpuData(cpuDatas);
            saveRequired = true;
        } catch (ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Same pattern as sendSystemData for console entries; postReadingMscConvert uses it for
     * converted consoles.
     */
    public void sendConsoleData(final Iterable<ConsoleData> consoleDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setConsoleData(consoleDatas);
            saveRequired = true;
        } catch (ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Same pattern as sendSystemData for function key entries.
     */
    public void sendFunctionKeyData(final Iterable<FunctionKeyData> functionKeyDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setFunctionKeyData(functionKeyDatas);
            saveRequired = true;
        } catch (ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Same pattern as sendSystemData for remote entries.
     */
    public void sendRemoteData(final Iterable<RemoteData> remoteDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setRemoteData(remoteDatas);
            saveRequired = true;
        } catch (ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Factory used once by getSwitchModuleData; subclasses can override it to supply different
     * module data.
     */
    protected SwitchModuleData createSwitchModuleData() {
        return new TeraSwitchModuleData(getChangeSupport(), this);
    }

    /**
     * Builds the module data on the first call and returns the same instance afterwards.
     */
    public SwitchModuleData getSwitchModuleData() {
        if (switchModuleData == null) {
            switchModuleData = createSwitchModuleData();
        }
        return switchModuleData;
    }
    
    public ResourceInfoData getResourceInfo(final int level1) throws BusyException, ConfigException, DeviceConnectionException, UnexpectedResponseException {
        // Level1 is narrowed to a byte, so values above 255 wrap. This call takes no lock.
        return getController().getResourceInfo((byte) level1);
    }

    public FirmwareData getFirmwareData() {
        return firmwareData;
    }

    public FirmwareUpdateMessages<FirmwareUpdateMessageData> getFirmwareUpdateMessageData() {
        return firmwareUpdateMessageData;
    }

    public FirmwareUpdateMessages<FirmwareUpdateMessageData> getExtenderFirmwareUpdateMessageData() {
        return extenderFirmwareUpdateMessageData;
    }

    public FirmwareUpdateMessages<FirmwareUpdateMessageData> getExtenderFirmwareUploadMessageData() {
        return extenderFirmwareUploadMessageData;
    }

    public FirmwareUpdateMessages<FirmwareUpdateMessageData> getParallelExtenderFirmwareUpdateMessageData() {
        return parallelExtenderFirmwareUpdateMessageData;
    }

    public FirmwareUpdateMessages<FirmwareUpdateIoBoardLogData> getFirmwareUpdateIoBoardLogData() {
        return firmwareUpdateIoBoardLogData;
    }

    public void addFirmwareUpdateProtocolMessage(final FirmwareUpdateMessageData message) {
        firmwareUpdateMessageData.add(message);
    }

    public void addExtenderFirmwareUpdateProtocolMessage(final FirmwareUpdateMessageData message) {
        extenderFirmwareUpdateMessageData.add(message);
    }

    public void addFirmwareUploadProtocolMessage(final FirmwareUpdateMessageData message) {
        extenderFirmwareUploadMessageData.add(message);
    }
    
    /**
     * Reads the device clock under the lock; any connection, config or protocol failure comes back
     * as ConfigException -7.
     */
    public LocalDateTime getTime() throws ConfigException, BusyException {
        lock.lock();
        try {
            return controller.getTime();
        } catch (DeviceConnectionException|ConfigException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }        
    }
    
    /**
     * Sets the device clock under the lock, with the same error mapping as getTime.
     */
    public void setTime(final LocalDateTime date) throws ConfigException, BusyException {
        lock.lock();
        try {
            controller.setTime(date);
        } catch (DeviceConnectionException|ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }        
    }
    
    /**
     * Refreshes the MAC addresses in the current network data for the CPU role reported by the
     * system data, and may fetch a peer CPU's MACs through an external model, then commits the
     * system config.
     */
    public void reloadNetworkData() throws ConfigException, BusyException {
        lock.lock();
        try {
            // The comparison runs the other way from the reload throttles: system data is read
            // again only when the last full config reload is older than RELOAD_DELAY, because a
            // recent full reload already brought it.
            if (lastReloadConfigTimestamp + RELOAD_DELAY < System.currentTimeMillis()) {
                getController().getSystemData();                
            } 
                        
            final NetworkData networkData1 = getConfigData().getSystemConfigData().getNetworkDataCurrent1();
            // On the master CPU, interface 1 belongs to this device. Interface 2 is read from the
            // slave at its API address, but only for configs up to V0306 or with an active slave,
            // and at most once per LARGE_RELOAD_DELAY.
            if (getConfigData().getSystemConfigData().isMasterCpu()) {
                updateMacAddress(networkData1, this);
                final NetworkData networkData2 = getConfigData().getSystemConfigData().getNetworkDataCurrent2();
                if ((getConfigMetaData().getVersion() <= Version.V0306 || getConfigData().getSystemConfigData().isSlaveActive()) && lastReloadNetworkDataExternal + LARGE_RELOAD_DELAY < System.currentTimeMillis()) {
                    lastReloadNetworkDataExternal = System.currentTimeMillis();
                    final String slaveAddress = Utilities.getApiNetworkAddress(getConfigData().getSystemConfigData(), networkData2);
                    final TeraSwitchDataModel externalModel = Utilities.getExternalModel(this, slaveAddress, false);
                    if (externalModel != null) {
                        updateMacAddress(networkData2, externalModel);
                    }
                }
            } else if (getConfigData().getSystemConfigData().isSlaveCpu() || getConfigData().getSystemConfigData().isSecondaryCpu()) {
                final NetworkData networkData2 = getConfigData().getSystemConfigData().getNetworkDataCurrent2();
                updateMacAddress(networkData2, this);
                if ((getConfigMetaData().getVersion() <= Version.V0306 || getConfigData().getSystemConfigData().isMasterActive()) && getConfigData().getSystemConfigData().isSlaveCpu() 
                        && (lastReloadNetworkDataExternal + LARGE_RELOAD_DELAY < System.currentTimeMillis())) {
                    lastReloadNetworkDataExternal = System.currentTimeMillis();
                    final TeraSwitchDataModel externalModel = Utilities.getExternalModel(this, IpUtil.getAddressString(networkData1.getAddress1()), false);
                    if (externalModel != null) {
                        updateMacAddress(networkData1, externalModel);
                    }
                }
            } else {
                // Any other role has only interface 1, read from this device.
                updateMacAddress(networkData1, this);
            }            
            // Commits at every threshold so the new MAC values reach all listeners.
            getConfigData().getSystemConfigData().commit(Threshold.ALL);
        } catch (DeviceConnectionException|ConfigException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Fills the MAC fields of one network entry from the given model's device. A config or
     * protocol failure sets that MAC to an empty string and logs it; connection and busy failures
     * propagate. MAC 2 is read only for dual-interface entries.
     */
    void updateMacAddress(final NetworkData networkData, final TeraSwitchDataModel model) throws BusyException, DeviceConnectionException {
        try {
            networkData.setMacAddress1(model.getMacAddress());
        } catch (ConfigException | UnexpectedResponseException ex) {
            networkData.setMacAddress1("");
            LOG.log(System.Logger.Level.ERROR, "Invalid MAC Address 1");
        }           
        try {
            if (networkData.isDualInterface()) {
                networkData.setMacAddress2(model.getMacAddress2());
            }
        } catch (ConfigException | UnexpectedResponseException ex) {
            networkData.setMacAddress2("");
            LOG.log(System.Logger.Level.ERROR, "Invalid MAC Address 2");
        }
    }

    /**
     * Plain controller call with no lock; reloadNetworkData calls it while already holding its own
     * lock, or a peer model's getter without that peer's lock.
     */
    String getMacAddress() throws ConfigException, BusyException, DeviceConnectionException, UnexpectedResponseException {
        return getController().getMacAddress();
    }

    String getMacAddress2() throws ConfigException, BusyException, DeviceConnectionException, UnexpectedResponseException {
        return getController().getMacAddress2();
    }

    /**
     * Reads a 256-byte EDID as two 128-byte reads at offsets 0 and 128. Unlike the set methods it
     * opens and closes nothing. Connection, config and IO errors are logged with the level path
     * and rethrown as -7.
     */
    public byte[] getEdid(final int level1, final int level2, final int level3) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
        try {
            final int TRANSFER_SIZE = 128;
            for(int offset = 0; offset < 256; offset += TRANSFER_SIZE) {                
                baos.write(getController().getUpdateRead((byte) level1, (byte) level2, (byte) level3, offset, TRANSFER_SIZE));
            }
        } catch (DeviceConnectionException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (ConfigException | IOException ce) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        }
        return baos.toByteArray();
    }

    /**
     * Opens the level, writes the data in 64-byte slices, then closes it. For example, 200 bytes
     * go out as 64, 64, 64 and 8 bytes at offsets 0, 64, 128 and 192. An error skips the close and
     * becomes ConfigException -7.
     */
    public void setEdid(final int level1, final int level2, final int level3, final byte[] data) throws ConfigException, BusyException {
        try {
            getController().setUpdateOpen((byte)level1, (byte)level2, (byte)level3);
            
            int count = 64;
            for(int offset = 0; offset < data.length; offset += count) {                
                int to = offset + count > data.length ? data.length : offset + count;
                final byte[] subData = Arrays.copyOfRange(data, offset, to);
                getController().setUpdateWrite((byte)level1, (byte)level2, (byte)level3, offset, subData, true);
            }
            
            getController().setUpdateClose((byte)level1, (byte)level2, (byte)level3);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } 
    }

    /**
     * Reads the HID block at level3 10, from offset 0xf000 up to 0xf5ff, in 128-byte pieces:
     * eleven full reads and a final 127-byte read, 1535 bytes in all, which matches the buffer's
     * initial size.
     */
    public byte[] getHid(final int level1, final int level2) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(1535);
        final int level3 = 10;
        final int blockSize = 128;
        final int startOffest = 0xf000;
        final int endOffset = startOffest + 0x5ff;
        try {
            getController().setUpdateOpen((byte)level1, (byte)level2, (byte)level3);
            
            for(int offset = startOffest; offset < endOffset; offset += blockSize) {
                int size = endOffset - offset;
                // Clamps the last read to the bytes left; at offset 0xf580 only 0x7f, 127 bytes,
                // remain.
                size = size < blockSize? size: blockSize;
                baos.write(getController().getUpdateRead((byte)level1, (byte)level2, (byte)level3, offset, size));
            }
            
        } catch (DeviceConnectionException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (ConfigException | IOException ce) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        } finally {
            // Closes the level even after a failed read; connection and protocol errors from this
            // close are dropped so they do not hide the first error.
            try {
                getController().setUpdateClose((byte)level1, (byte)level2, (byte)level3);
            } catch (DeviceConnectionException | UnexpectedResponseException e) {
            }
        }
        return baos.toByteArray();
    }
    
    /**
     * Writes HID data to the same window as getHid in 64-byte slices: 23 full slices and one of 63
     * bytes for 1535 bytes. It stops early when the data runs out; a short array ends with a short
     * slice, and an empty one writes nothing between open and close.
     */
    public void setHid(final int level1, final int level2, final byte[] data) throws ConfigException, BusyException {
        final int level3 = 10;
        final int blockSize = 64;
        final int startOffset = 0xf000;
        final int endOffset = startOffset + 0x5ff;
        int offset = 0xf000;
        int arrayIndex = 0;
        try {
            getController().setUpdateOpen((byte)level1, (byte)level2, (byte)level3);
            
            while(offset < endOffset && arrayIndex < data.length) {
                int size = endOffset - offset;
                size = size < blockSize? size: blockSize;
                
                int to = arrayIndex + size > data.length ? data.length : arrayIndex + size;
                final byte[] subData = Arrays.copyOfRange(data, arrayIndex, to);
                getController().setUpdateWrite((byte)level1, (byte)level2, (byte)level3, offset, subData, true);
                
                offset += size;
                arrayIndex += size;
            }                        
            
            getController().setUpdateClose((byte)level1, (byte)level2, (byte)level3);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } 
    }   
    
    /**
     * Reads the 128-byte config block at level3 11. With the block size equal to the window the
     * loop runs once, reading offset 0. No open or close is sent.
     */
    public byte[] getConfig(final int level1, final int level2) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
        final int level3 = 11;
        final int blockSize = 128;
        final int startOffset = 0;
        final int endOffset = startOffset + 128;
        try {
            for(int offset = startOffset; offset < endOffset; offset += blockSize) {
                int size = endOffset - offset;
                size = size < blockSize? size: blockSize;
                baos.write(getController().getUpdateRead((byte)level1, (byte)level2, (byte)level3, offset, size));
            }
        } catch (DeviceConnectionException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (ConfigException | IOException ce) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        }
        return baos.toByteArray();
    }
    
    /**
     * Writes the 128-byte config block at level3 11 in one write. The close comes only after a
     * successful write.
     */
    public void setConfig(final int level1, final int level2, final byte[] data) throws ConfigException, BusyException {
        final int level3 = 11;
        final int blockSize = 128;
        final int startOffset = 0;
        final int endOffset = startOffset + 128;
        int offset = 0;
        int arrayIndex = 0;
        try {
            getController().setUpdateOpen((byte)level1, (byte)level2, (byte)level3);
            
            while(offset < endOffset && arrayIndex < data.length) {
                int size = endOffset - offset;
                size = size < blockSize? size: blockSize;
                
                int to = arrayIndex + size > data.length ? data.length : arrayIndex + size;
                final byte[] subData;
                // Data shorter than 128 bytes is padded with zeros to 128, so the block is always
                // sent whole. Longer data is cut to its first 128 bytes, and an empty array sends
                // nothing.
                if (to < 128) {
                    subData = Arrays.copyOf(data, 128);
                } else {
                    subData = Arrays.copyOfRange(data, arrayIndex, to);
                }
                getController().setUpdateWrite((byte)level1, (byte)level2, (byte)level3, offset, subData, true);
                offset += size;
                arrayIndex += size;
            }
            
            getController().setUpdateClose((byte)level1, (byte)level2, (byte)level3);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } 
    }   
    
    /**
     * Reads the IP CPU config at level3 13 in 256-byte requests until a reply comes back shorter
     * than 256 bytes. For example, a 600-byte config arrives as 256, 256 and 88 bytes. A config
     * that is an exact multiple of 256 needs one more read that returns fewer bytes.
     */
    public byte[] getIpCpuConfig(final int level1, final int level2) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
        final int level3 = 13;
        final int blockSize = 256;
        final int startOffset = 0;
        int offset = startOffset;
        int size = blockSize;
        try {
            while (size == blockSize) {
                byte[] data = getController().getUpdateRead((byte)level1, (byte)level2, (byte)level3, offset, blockSize);
                baos.write(data);
                size = data.length;
                offset += blockSize;
            }                        
        } catch (DeviceConnectionException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (ConfigException | IOException ce) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        }
        return baos.toByteArray();
    }
    
    /**
     * Writes the IP CPU config at level3 13 in 128-byte slices between open and close. For
     * example, 300 bytes go out as 128, 128 and 44 bytes at offsets 0, 128 and 256.
     */
    public void setIpCpuConfig(final int level1, final int level2, final byte[] data) throws ConfigException, BusyException {
        final int level3 = 13;
        final int blockSize = 128;
        final int startOffset = 0;
        int offset = 0;
        int arrayIndex = 0;
        try {
            getController().setUpdateOpen((byte)level1, (byte)level2, (byte)level3);
            
            while(arrayIndex < data.length) {
                int size = blockSize;
                
                int to = arrayIndex + size > data.length ? data.length : arrayIndex + size;
                final byte[] subData;
                // Only data shorter than one slice is zero-padded to 128 bytes; for longer data
                // the last slice goes out at its real length.
                if (to < blockSize) {
                    subData = Arrays.copyOf(data, blockSize);
                } else {
                    subData = Arrays.copyOfRange(data, arrayIndex, to);
                }
                getController().setUpdateWrite((byte)level1, (byte)level2, (byte)level3, offset, subData, true);
                
                offset += size;
                arrayIndex += size;
            }
            
            getController().setUpdateClose((byte)level1, (byte)level2, (byte)level3);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } 
    }    
    
    /**
     * Reads the IP extender config at level3 14 in one request of up to 1000 bytes, returned as
     * the device delivers it.
     */
    public byte[] getIpExtenderConfig(final int level1, final int level2) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(500);
        final int level3 = 14;
        try {
            baos.write(getController().getUpdateRead((byte)level1, (byte)level2, (byte)level3, 0, 1000));                        
        } catch (DeviceConnectionException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (ConfigException | IOException ce) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        }
        return baos.toByteArray();
    }
    
    /**
     * Sends the whole IP extender config in one write at offset 0 between open and close, with no
     * chunking or padding.
     */
    public void setIpExtenderConfig(final int level1, final int level2, final byte[] data) throws ConfigException, BusyException {
        final int level3 = 14;
        
        try {
            getController().setUpdateOpen((byte)level1, (byte)level2, (byte)level3);
            
            getController().setUpdateWrite((byte)level1, (byte)level2, (byte)level3, 0, data, true);
            
            getController().setUpdateClose((byte)level1, (byte)level2, (byte)level3);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } 
    }    
    

    /**
     * Returns the trimmed version string for a level path, or null for a demo model or a null
     * reply. Extender slots, where level2 is 1 to 8, go through the extender string converter.
     * Every failure becomes ConfigException -7.
     */
    String getFirmwareString(byte level1, byte level2, byte level3) throws ConfigException, BusyException {
        String firmwareString = null;
        if (firmwareString == null && false == this instanceof DemoSwitchDataModel) {
            try {
                lock.lock();
                firmwareString = getController().getVersion(level1, level2, level3);
                if (firmwareString != null) {
                    firmwareString = firmwareString.trim();
                    // Level2 is a signed byte, so only the values 1 to 8 pick the extender format.
                    if (level2 > 0 && level2 < 9) {
                        firmwareString = ExtenderFirmwareStringConverter.convert(firmwareString);
                    }                    
                }
            } catch (DeviceConnectionException | UnexpectedResponseException dce) {
                // Level1 is logged as unsigned, so (byte) 0xFF shows as 255 rather than -1.
                LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", convertByteToInt(level1), level2, level3, dce.getMessage()));
                throw new ConfigException(-7, dce);
            } catch (ConfigException ce) {
                LOG.log(System.Logger.Level.ERROR, "Level: " + convertByteToInt(level1) + "_" + level2 + "_" + level3, ce);
                throw new ConfigException(-7, ce);
            } finally {
                lock.unlock();
            }
        }
        return firmwareString;
    }
    
    /**
     * Probes a file by opening it in mode 0. Linux modules get the directory prefixed with one
     * separating slash, other modules use the bare name. Any connection, busy, config or protocol
     * error counts as not found.
     */
    public boolean fileExists(final int slot, final String path, final String name) {
        try {
            ModuleData moduleData = getSwitchModuleData().getModuleData(slot);
            final StringBuilder absolutePath = new StringBuilder();
            if (moduleData.isLinux()) {            
                absolutePath.append(path);
                if (!path.endsWith("/")) {
                    absolutePath.append("/");
                }                
            }
            absolutePath.append(name);
            getController().setFileOpen((byte)slot, 0, absolutePath.toString());
            return true;  
        } catch (DeviceConnectionException | BusyException | ConfigException | UnexpectedResponseException dce) {
            LOG.log(System.Logger.Level.INFO, "File not exists or cannot be opened {0}.", name);            
            return false;
        }
    } 
    
    /**
     * Opens a file on a slot for read or write and returns false when the slot has no module data.
     * Plain modules use modes 1 and 2 with the bare name; Linux modules use modes 3 and 4 with the
     * path. For example, a Linux read of "x" in "log" opens "log/x" in mode 3.
     */
    private boolean setFileOpen(final int slot, final String name, final String path, final boolean isRead) throws ConfigException, BusyException {
        try {
            ModuleData moduleData = getSwitchModuleData().getModuleData(slot);
            if (moduleData == null) {
                return false;
            }
            int mode = isRead ? 1 : 2;
            final StringBuilder absolutePath = new StringBuilder();
            if (moduleData.isLinux()) {
                mode = isRead ? 3 : 4;
                absolutePath.append(path);
                if (!path.endsWith("/")) {
                    absolutePath.append("/");
                }
            }
            absolutePath.append(name);
            getController().setFileOpen((byte)slot, mode, absolutePath.toString());
            return true;   
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        }
    } 

    /**
     * Opens the file under update/ on a slot, reads its first 35 bytes, closes it and drops the
     * first five characters. A full read returns 30 characters, and a string shorter than five
     * comes back unchanged. A slot without module data gives null.
     */
    public String getIOBoardExtenderFileVersion(final int slot, final String name) throws ConfigException, BusyException {
        lock.lock();
        final int firmwareStringLength = 35;
        try {
            if (!setFileOpen(slot, name, "update/", true)) {
                return null;
            }  
            final String firmwareString = new String(getController().getFileRead((byte)slot, firmwareStringLength));
            
            // close file
            getController().setFileClose((byte)slot);
            
            // Strings of fewer than five characters are returned as read, so substring cannot
            // throw here.
            return firmwareString.length() >= 5 ? firmwareString.substring(5) : firmwareString;  
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    } 
    
    /**
     * Reads a log file under log/ from a slot into memory and returns the bytes, or an empty array
     * when the slot has no module data.
     */
    public byte[] getLinuxBoardLog(final int slot, final String name) throws ConfigException, BusyException {
        lock.lock();
        int byteCount = 0;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream(10 * 1024); 
            
            if (!setFileOpen(slot, name, "log/", true)) {
                return baos != null ? baos.toByteArray() : new byte[0];
            }  
            byte[] bytes = null;
            final int maxByteCount = 2 * 1024 * 1024;
                    
            // Reads 2048 bytes at a time and stops on a short read or at the 2 MiB cap, which is
            // 1024 full reads. A file exactly at the cap is reported as too large.
            do {                
                bytes = getController().getFileRead((byte)slot, 2048);
                
                baos.write(bytes);
                byteCount = baos.size();
            } while ((bytes.length == 2048) && (byteCount < maxByteCount));
            
            if (byteCount >= maxByteCount) {
                // log file is too big
                LOG.log(System.Logger.Level.WARNING, "maximum supported file size reached");
            }
            
            // close file
            getController().setFileClose((byte)slot);
            
        } catch (final OutOfMemoryError ex) {
            try {
                getController().setFileClose((byte)slot);
            } catch (DeviceConnectionException | UnexpectedResponseException ex1) {
                throw new ConfigException(-7, ex1);
            }
            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            LOG.log(System.Logger.Level.INFO, String.format("Slot %s, File: %s, current size: %s", slot, name, byteCount));
            final int MB = 1024 * 1024;
            final Runtime runtime = Runtime.getRuntime();
            long max = runtime.maxMemory() / MB;
            long size = runtime.totalMemory() / MB;
            // Usage in MiB is total minus free, each divided separately, so the figure is rounded
            // per term.
            long used = size - runtime.freeMemory() / MB;
            
            LOG.log(System.Logger.Level.INFO, String.format("Memory Usage (Used/Size/Max): %s MB / %s MB / %s MB", used, size, max));
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } catch (IOException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
        return baos != null? baos.toByteArray(): new byte[0];
    }            
    
    /**
     * Opens FPGA.CONV under update/ on the slot for writing and closes it right away without
     * writing data. A slot without module data is skipped quietly.
     */
    public void setConversionInfo(final int slot) throws ConfigException, BusyException {
        lock.lock();
        try {
            if (setFileOpen(slot, "FPGA.CONV", "update/", false)) {
                getController().setFileClose((byte)slot);
            }
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }  
    
    /**
     * Downloads the trace and update logs of an IP CPU into a zip file and returns whether any
     * base log was saved. It holds the lock for the whole run.
     */
    public boolean saveIpCpuLog(final String name, final String ipAddress, final ExtenderData extenderData) throws ConfigException, BusyException {
        lock.lock();            
        File file = null;
        File zipFile = null;
        FileOutputStream os = null;
        ZipOutputStream zos = null;   
        boolean isValidTrace = false;
        boolean isValidUpdate = false;
        boolean isValid = false;
        BasicTeraController ipController = null;
        try {
            ipController = new BasicTeraController();
            ipController.setCharset(getCharset());
            // The IP CPU is reached on port 8000 of the given address over a separate
            // BasicTeraController, not this model's controller.
            String address = String.format("%s:%d", ipAddress, 8000);
            ipController.setIdentifier(IPCPU_CONNECTION_ID);
            ipController.setConnection(IPCPU_CONNECTION_ID, address);
            ipController.ensureConnection(IPCPU_CONNECTION_ID);
            LOG.log(System.Logger.Level.INFO, String.format("Connected to IPCPU: %s", address));
            
            // Backslashes become slashes so the directory part can be split at the last '/'.
            final String zipFileName = name.replace('\\', '/');
            zipFile = new File(zipFileName); 
            os = new FileOutputStream(zipFileName);
            zos = new ZipOutputStream(new BufferedOutputStream(os)); 
            int lastindex = zipFileName.lastIndexOf('/');
            // The scratch directory is a timestamp next to the zip. For example, "C:\logs\a.zip"
            // becomes "C:/logs/a.zip" with the directory "C:/logs/<millis>/".
            final String directory = zipFileName.substring(0, lastindex + 1) + System.currentTimeMillis() + "/";
           
            file = new File(directory).getAbsoluteFile(); 
            // Logs are collected only when the scratch directory can be created; it is removed
            // again in the finally block.
            if (file.mkdir()) {
                isValidTrace = saveAllLogs(zos, ipController, DEFAULT_TRACE_FILENAME, extenderData.getId(), "log/");
                isValidUpdate =saveAllLogs(zos, ipController, DEFAULT_UPDATELOG_FILENAME, extenderData.getId(), "log/");
                isValid = isValidTrace || isValidUpdate;
                
            } else {
                LOG.log(System.Logger.Level.ERROR, "create temp directory for files in zip failed");
            }
                   
        } catch (FileNotFoundException | DeviceConnectionException ce) {
            LOG.log(System.Logger.Level.ERROR, ce.getMessage(), ce);
        } finally {
            // Cleanup runs in a fixed order: scratch directory, zip stream, file stream, then the
            // zip file itself if nothing was saved, then the IP CPU link, with the unlock last.
            // The zip must be closed before it can be deleted.
            try {            
                if (file != null) {
                    file.delete(); 
                }
                
                try {
                    if (zos != null) {
                        zos.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
                }
                if (!isValid && zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }

                try {
                    if (ipController != null) {
                        ipController.disconnect(IPCPU_CONNECTION_ID);
                    }
                    LOG.log(System.Logger.Level.INFO, "ip cpu socket closed");
                } catch (DeviceConnectionException ex) {
                    LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
                }
            } finally {
                lock.unlock();
            } 
        }
        return isValid;
    }
    
    /**
     * Saves one log and its rotated copies into the zip. It returns true when the base log was
     * non-empty and stored; if that fails, the rotated copies are not tried. Config and busy
     * errors are logged and the result so far is returned.
     */
    private boolean saveAllLogs(final ZipOutputStream zos, final BasicTeraController ipController, final String defaultFilename, final int extenderId, final String logPath) {
        boolean isValid = false;
        try {
            byte[] bytes = readIpCpuLog(ipController, extenderId, logPath + defaultFilename);
            if (bytes.length > 0 && saveLog(zos, defaultFilename, bytes)) {
                isValid = true;
            } else {
                return isValid;
            }
            
            
            // Tries up to ten rotated copies in order, for example "trace.1.gz" then "trace.2.gz",
            // and stops at the first empty or failed one without changing the result.
            for (int i = 1; i <= 10; i++) {
                final String filename = String.format("%s.%d.gz", defaultFilename, i);
                final String customlogPath = String.format("%s%s.%d.gz", logPath, defaultFilename, i);
                bytes = readIpCpuLog(ipController, extenderId, customlogPath);
                if (bytes.length == 0 || !saveLog(zos, filename, bytes)) {
                    break;
                }
            } 
        } catch (ConfigException| BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
        }
        return isValid;
    }
    
    /**
     * Writes the bytes to a file named after the log, relative to the process working directory,
     * then zips and deletes it. IO errors give false.
     */
    private boolean saveLog(final ZipOutputStream zos, final String logFileName, final byte[] bytes) {
        try {        
            try (FileOutputStream os = new FileOutputStream(logFileName)) {
                os.write(bytes);
            }
            zipFile(zos, logFileName);
            return true;
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "Cannot write " + logFileName, ex);
        }
        return false;
    }
    
    /**
     * Adds a file to the zip under its bare name, copying in 4 KiB pieces. The source file is
     * deleted in finally, even after a failed copy.
     */
    private void zipFile(final ZipOutputStream zos, final String fileName) throws FileNotFoundException, IOException {
        LOG.log(System.Logger.Level.INFO, "zipFile: {0}", fileName);
        final File file = new File(fileName);
        try (FileInputStream in = new FileInputStream(file)) {
            
            ZipEntry zipEntry = new ZipEntry(file.getName());
            zos.putNextEntry(zipEntry);        

            byte[] ioBuffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(ioBuffer)) > 0) {
            zos.write(ioBuffer, 0, bytesRead);
            }

            zos.closeEntry();
        } finally {
            file.delete();
        }
    }

    /**
     * Same read loop and 2 MiB cap as getLinuxBoardLog, but on the IP CPU connection at level1 0,
     * with a fixed read mode of 3 and the full path given.
     */
    private byte[] readIpCpuLog(final BasicTeraController ipController, final int extenderId, final String logPath) throws ConfigException, BusyException {
        lock.lock();
        int byteCount = 0;
        ByteArrayOutputStream baos = null;
        try {
            final int maxByteCount = 2 * 1024 * 1024;
            baos = new ByteArrayOutputStream(10 * 1024); 
            
            ipController.setFileOpen((byte)IPCPU_LEVEL1, 3, logPath);
            
            byte[] data;
            do {    
                data = ipController.getFileRead((byte)IPCPU_LEVEL1, 2048);                
                baos.write(data);
                byteCount = baos.size();
            } while ((data.length == 2048) && (byteCount < maxByteCount));
            
            if (byteCount >= maxByteCount) {
                // log file is too big
                LOG.log(System.Logger.Level.WARNING, "maximum supported file size reached");
            }
            
            // close file
            ipController.setFileClose((byte)IPCPU_LEVEL1);
            
        } catch (final OutOfMemoryError ex) {
            try {
                ipController.setFileClose((byte)IPCPU_LEVEL1);
            } catch (DeviceConnectionException | UnexpectedResponseException ex1) {
                throw new ConfigException(-7, ex1);
            }
            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            LOG.log(System.Logger.Level.INFO, String.format("Extender: %s, File: %s, current size: %s", extenderId, logPath, byteCount));
            final int MB = 1024 * 1024;
            final Runtime runtime = Runtime.getRuntime();
            long max = runtime.maxMemory() / MB;
            long size = runtime.totalMemory() / MB;
            long used = size - runtime.freeMemory() / MB;
            
            LOG.log(System.Logger.Level.INFO, String.format("Memory Usage (Used/Size/Max): %s MB / %s MB / %s MB", used, size, max));
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } catch (IOException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
        return baos != null? baos.toByteArray(): new byte[0];
    }
    
    /**
     * Reads the firmware update status log of an IO board and returns one entry per record with a
     * valid timestamp; a slot without module data gives an empty list.
     */
    public Collection<FirmwareUpdateIoBoardLogData> getIOBoardLog(final int slot, final String name) throws ConfigException, BusyException { 
        lock.lock();
        final List<FirmwareUpdateIoBoardLogData> logs = new ArrayList<>();
        try {
            if (setFileOpen(slot, name, "log/", true)) {           
                // The data comes from the IO update status request while the file is open, and the
                // file is closed before parsing, so parse errors leave nothing open.
                byte[] bytes = getController().getIOUpdateStatus((byte)slot);                

                // close file
                getController().setFileClose((byte)slot);

                final InputStream is = new ByteArrayInputStream(bytes);
                final CfgReader reader = new CfgReader(is, true, getCharset());

                // Each record is three integers, type then packed date then packed time, followed
                // by a 64-character message, read until the stream is empty.
                while (reader.available() > 0) {
                    final int type = reader.readInteger();
                    int date = reader.readInteger();
                    int time = reader.readInteger();
                    final String message = reader.readString(64, 0);


                    // Records with a zero date or zero time are skipped.
                    if (date != 0 && time != 0) {
                        // Time packs hours, minutes, seconds and milliseconds one byte each from
                        // high to low. Date packs a 16-bit year, then month and day. For example,
                        // time 0x14301509 gives hours 0x14, minutes 0x30, seconds 0x15 and millis
                        // 0x09.
                        final int rspMillis = 0xff & time;
                        time = time >> 8;
                        final int rspSeconds = 0xff & time;
                        time = time >> 8;
                        final int rspMinutes = 0xff & time;
                        time = time >> 8;
                        final int rspHours = 0xff & time;
                        final int rspDay = 0xff & date;
                        date = date >> 8;
                        final int rspMonth = 0xff & date;
                        date = date >> 8;
                        final int rspYear = 0xffff & date;

                        // Fields are printed in hex, so their hex digits read as decimal, and the
                        // example time becomes "14:30:15.009". Milliseconds come from one byte, so
                        // at most two hex digits are printed.
                        final String sDateTime = String.format("%04X-%02X-%02X %02X:%02X:%02X.%03X", rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds, rspMillis);

                        LocalDateTime dateTime = null;
                        try {
                            dateTime = LocalDateTime.parse(sDateTime, DF_WITH_MILLIS);
                        } catch (IllegalArgumentException | DateTimeParseException ex) {
                            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
                        }
                        
                        // A value that does not form a valid date, such as a field containing hex
                        // letters, fails to parse and that record is skipped.
                        if (dateTime == null) {
                            continue;
                        }
                        logs.add(new FirmwareUpdateIoBoardLogData(slot, dateTime, type, message));
                    }                
                }   
                
                try {
                    is.close();
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
                }  
            } 
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
        return logs;
    }
    
    /**
     * Reads config/ipsys.cfg from a slot through the external model's controller and returns its
     * key=value pairs plus the device name of that model.
     */
    public Map<String, String> readIpModuleConfigData(final int slot, final TeraSwitchDataModel externalModel) throws ConfigException {
        
        final Map<String, String> configMap = new HashMap<>();
        try {
            externalModel.getController().setFileOpen((byte)slot, 3, "config/ipsys.cfg");
            final byte[] bytes = externalModel.getController().getIoModuleConfigData((byte)slot);
            // close file
            getController().setFileClose((byte)slot);
        
            final ByteArrayInputStream is = new ByteArrayInputStream(bytes);   
            // Parses with the platform default charset, skipping blank lines and lines starting
            // with '#'. Only lines that split into exactly two parts are kept. "a=b" gives a to b,
            // while "a=b=c" and "a=" (the trailing empty part is dropped) are skipped.
            new BufferedReader(new InputStreamReader(is))
                .lines().forEach(line -> {
                    if (!line.startsWith("#") && !line.trim().isEmpty()) {
                        final String[] keyValuePair = line.split("=");
                        if (keyValuePair.length == 2) {
                            final String key = keyValuePair[0];
                            final String value = keyValuePair[1];
                            configMap.put(key, value);
                        }
                    }
                });
            
            try {
                is.close();
            } catch (IOException e) {
            }
            
            // Added last, so it replaces any "device" key read from the file.
            configMap.put("device", externalModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
            
            return configMap;
        } catch (ConfigException | BusyException | DeviceConnectionException | UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        }        
    }
    
    /**
     * Fills a bundled template chosen by the map's "version" value and writes the result to
     * update/ipsys.cfg on the slot. The file is read from config/ but written under update/.
     */
    public void writeIpModuleConfigData(final int slot, final Map<String, String> map, final TeraSwitchDataModel externalModel) throws ConfigException {
    
        final String version = map.get("version");
        // Resource name built from the version value; for example, version "2" selects
        // ipsys_2.cfg.
        final String resourcePath = String.format("/de/welberen/draco/tera/datamodel/switchmodel/datacontainer/resources/ipsys_%s.cfg", version);
        
        final List<String> template = new ArrayList<>();
        try (final InputStream is = this.getClass().getResourceAsStream(resourcePath)) {
            new BufferedReader(new InputStreamReader(is))
                .lines()
                .forEach(line -> {
                    template.add(line);
                });
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getLocalizedMessage(), ex);
        }
        
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (String entry : template) {
            // A template line is used as a key with all '=' removed, and the value goes after the
            // whole line. "ip=" becomes "ip=<value>". A missing value leaves the line empty after
            // '='. A line without '=' is kept as-is with a newline.
            String key = entry.replace("=", "");
            String value = map.get(key);
            if (value == null) {
                value = "";
            }
            entry += (value + "\n");
            try {
                // Encoded with the platform default charset.
                baos.write(entry.getBytes());
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        try {
            externalModel.getController().setFileOpen((byte)slot, 4, "update/ipsys.cfg");
            externalModel.getController().setFileWrite((byte)slot, baos.toByteArray());
           
            // close file
            externalModel.getController().setFileClose((byte)slot);
        } catch (ConfigException | BusyException | DeviceConnectionException | UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        }        
    }
    
    /**
     * Refreshes the system data and commits it at every threshold. It is skipped within
     * RELOAD_DELAY of a full config reload or of its own last run, and its timestamp is updated
     * only on success.
     */
    public void reloadSystemData() throws ConfigException, BusyException {
        lock.lock();
        try {
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            if (lastReloadSystemTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            getController().getSystemData();
            getConfigData().getSystemConfigData().commit(Threshold.ALL);
            lastReloadSystemTimestamp = System.currentTimeMillis();
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Refreshes the matrix entries unless a full config reload finished within RELOAD_DELAY; it
     * keeps no timestamp of its own and commits nothing here.
     */
    public void reloadMatrixData() throws ConfigException, BusyException {
        lock.lock();
        try {
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            getController().getMatData(getConfigData().getMatrixDatas());
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keeps only the low 24 bits of the reported version, so 0x01030405 becomes 0x030405; version
     * checks elsewhere compare this masked value.
     */
    @Override
    public int getConfigVersion() throws ConfigException, BusyException {
        lock.lock();
        int version = 0;
        try {
            version = getController().getConfigVersion() & 0xffffff;
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {            
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
        return version;
    }
    
    /**
     * Asks the device whether the GB2312 status flag is set; updateEncoding checks it before the
     * Japanese flag.
     */
    public boolean isGB2312EncodingEnabled() throws ConfigException, BusyException {
        lock.lock();
        try {
            return getController().isEncodingEnabled(TeraConstants.System.Status.GB2312);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {            
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    } 
    
    public boolean isJapaneseEncodingEnabled() throws ConfigException, BusyException {
        lock.lock();
        try {
            return getController().isEncodingEnabled(TeraConstants.System.Status.JAPANESE_ENCODING);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {            
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    } 

    
    /**
     * Requests the matrix status with a LARGE_RELOAD_DELAY timeout, without any throttle.
     */
    public void reloadMatrixStatus() throws ConfigException, BusyException {
        lock.lock();
        try {
            controller.getStatus(LARGE_RELOAD_DELAY);
        } catch (DeviceConnectionException|ConfigException|UnexpectedResponseException dce) {            
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Reads the config version and meta data, and first resizes the controller buffer when the
     * version marks an SNMP PIC. It is throttled by its own timestamp only.
     */
    public void reloadConfigMetaData() throws ConfigException, BusyException {
        lock.lock();
        try {
            if (lastReloadConfigMetaTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            int version = getController().getConfigVersion();
            getConfigMetaData().setVersion(version);
            //check for SNMPPic
            if (getConfigMetaData().isSnmpPicVersion()) {
                setSnmpPicBufferSize();
            }
            getController().getConfigMetaData();
            lastReloadConfigMetaTimestamp = System.currentTimeMillis();
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {            
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public void reloadConfigData() throws ConfigException, BusyException {
        reloadConfigData(false);
    }
    
    /**
     * Full config reload in fixed order: version, PIC buffer size, meta data, config data, then
     * grid data. The meta data must come first because it decides the later steps. The timestamp
     * that throttles the partial reloads is set only on success.
     */
    public void reloadConfigData(boolean verbose) throws ConfigException, BusyException {
        lock.lock();
        try {
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            setVerbose(verbose);
            int version = getController().getConfigVersion();
            getConfigMetaData().setVersion(version);
            if (getConfigMetaData().isSnmpPicVersion()) {
                setSnmpPicBufferSize();
            }
            getController().getConfigMetaData();
            getController().getConfigData();
            // Grid data is read only for non-SNMP configs whose meta data reports a nonzero config
            // data size.
            if (!this.getConfigMetaData().isSnmpVersion() && getConfigMetaData().getConfigDataSize() != 0) {
                getController().getGridData();
            }
            setVerbose(false);
            lastReloadConfigTimestamp = System.currentTimeMillis();
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {            
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Loads the web control layouts when web control is supported, the default layout file exists
     * in config, and slot 0 runs Linux firmware. It returns false only when reading the version or
     * the layouts throws; in every other case, including skipped ones, it returns true.
     */
    public boolean reloadLayoutData() {     
        if (Utilities.isWebCtlSupported(this, false, false) && fileExists(0, "config", LayoutsSerializer.DEFAULT_LAYOUT_NAME)) {
            try {
                String firmwareString = getController().getVersion((byte)0, (byte)0, (byte)0);
                if (firmwareString != null && ModuleData.isLinux(firmwareString)) {
                    LayoutsSerializer.load(getConfigData().getWebControlLayoutsData(), controller);
                    getConfigData().getWebControlLayoutsData().commit(LayoutsData.THRESHOLD_LOCAL_CHANGES);

                    // After the commit at the local-changes threshold, the internal-changes flag
                    // is reset and the layouts are committed again, so loading from the device
                    // does not count as a user edit.
                    getConfigData().getWebControlLayoutsData().resetInternalChangesFlag();
                    getConfigData().getWebControlLayoutsData().commit();
                }
            } catch (DeviceConnectionException | ConfigException | BusyException | UnexpectedResponseException dce) {            
                LOG.log(System.Logger.Level.ERROR, "Cannot read version");
                return false;
            } 
        }   
        return true;
    }
    
    /**
     * Reloads every extender, with the same throttle as the overload.
     */
    public void reloadExtenderData() throws ConfigException, BusyException {
        getConfigData().isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        reloadExtenderData(getConfigData().getExtenderDatas());        
    }

    /**
     * Reads the requested extenders, then commits every changed extender in the config, not just
     * the requested ones. It is skipped within RELOAD_DELAY of a full config reload.
     */
    public void reloadExtenderData(final Iterable<ExtenderData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            
            getController().getExtenderData(requestedDatas);            
            for (final ExtenderData extenderData : getConfigData().getExtenderDatas()) {
                if (extenderData.isChanged()) {
                    extenderData.commit();
                }
            }
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void reloadCpuData() throws ConfigException, BusyException {
        reloadCpuData(getConfigData().getCpuDatas());
    }

    /**
     * Reads the requested CPUs and runs the CPU post-processing before committing changed CPUs, so
     * derived changes are committed in the same pass; it is skipped within RELOAD_DELAY of a full
     * config reload.
     */
    public void reloadCpuData(final Iterable<CpuData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            getController().getCpuData(requestedDatas);
            postReadingCpuManagement();
            for (final CpuData cpuData : getConfigData().getCpuDatas()) {
                if (cpuData.isChanged()) {
                    cpuData.commit();
                }
            }
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void reloadConsoleData() throws ConfigException, BusyException {
        reloadConsoleData(getConfigData().getConsoleDatas());
    }

    /**
     * Same throttle and commit pattern as reloadExtenderData, for consoles.
     */
    public void reloadConsoleData(final Iterable<ConsoleData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            getController().getConsoleData(requestedDatas);
            for (final ConsoleData consoleData : getConfigData().getConsoleDatas()) {
                if (consoleData.isChanged()) {
                    consoleData.commit();
                }
            }
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void reloadFunctionKeyData() throws ConfigException, BusyException {
        reloadFunctionKeyData(getConfigData().getFunctionKeyDatas());
    }

    /**
     * Same throttle and commit pattern as reloadExtenderData, for function keys.
     */
    public void reloadFunctionKeyData(final Iterable<FunctionKeyData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            if (lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            getController().getFunctionKeyData(requestedDatas);           
            for (final FunctionKeyData fkd : getConfigData().getFunctionKeyDatas()) {
                if (fkd.isChanged()) {
                    fkd.commit();
                }
            }          
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads all users with no throttle, runs the user post-processing, then commits the users that
     * changed.
     */
    public void reloadUserData() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getUserData(getConfigData().getUserDatas());
            postReadingUserManagement();
            for (final UserData userData : getConfigData().getUserDatas()) {
                if (userData.isChanged()) {
                    userData.commit();
                }
            }
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads all remote entries with no throttle and commits those that changed.
     */
    public void reloadRemoteData() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getRemoteData(getConfigData().getRemoteDatas());
            for (final RemoteData remoteData : getConfigData().getRemoteDatas()) {
                if (remoteData.isChanged()) {
                    remoteData.commit();
                }
            }
        } catch (DeviceConnectionException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the lock
     */
    @Override
    public Lock getLock() {
        // Exposes the model's lock so callers can hold it across several calls; because it is
        // reentrant, the locked methods still work inside.
        return lock;
    }

    public boolean isPingEnabled() {
        return pingEnabled;
    }

    /**
     * Only affects the next setConnection; a timer that is already running keeps going.
     */
    public void setPingEnabled(final boolean pingEnabled) {
        this.pingEnabled = pingEnabled;
    }

    /**
     * Sets the controller buffer to 8192 bytes for SNMP PIC firmware newer than "02.01" and to
     * 1024 otherwise. Version strings are compared as text, so "02.02" is larger and "02.01"
     * itself stays at 1024. Any failure to read the version keeps 1024.
     */
    private void setSnmpPicBufferSize() {
        int buffersize;
        buffersize = 1024;
        try {
            ModuleFirmwareData mfd = getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
            if (mfd.getVersion().compareTo("02.01") > 0) {
                buffersize = 8192;
            }
        } catch (Exception e) {
            LOG.log(System.Logger.Level.WARNING, "Could not read SNMP PIC version");
        }
        getController().setBufferSize(buffersize);
    }

    /**
     * Binds the controller to the host under uniqueId and ensures the link. It registers a connect
     * listener and stores the resolved address in both network entries. With pinging on, it starts
     * a connectivity check every 10 seconds on a daemon timer. Only a connection failure is turned
     * into ConfigException -7.
     */
    @Override
    public void setConnection(final String hostname) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setConnection(uniqueId, hostname);
            getController().ensureConnection(uniqueId);
            // Each call adds a new listener and overwrites the stored reference, so earlier
            // listeners stay registered with the controller.
            getController().addConnectionListener(connectionListener = new ConnectionListener() {

                @Override
                public void connected() {
                    // The reload runs on the request processor, off the caller's thread; without a
                    // processor a connect triggers nothing.
                    if (rp != null) {
                        rp.post(() -> {
                            boolean busy = false;
                            boolean isValid = true;
                            boolean isPicConnection = false;
                            // Repeats the whole reload every 5 seconds while the device is busy or
                            // a non-PIC reload fails with a config or protocol error.
                            do {
                                try {
                                    isPicConnection = false;
                                    busy = false;

                                    // For a PIC config a status request is tried first. If it
                                    // fails, isValid stays false, so the reload is skipped and the
                                    // loop ends without a retry, since the device may not be
                                    // serving config data.
                                    if (getConfigMetaData().isSnmpPicVersion()) {
                                        isValid = false;
                                        getController().getStatus(LARGE_RELOAD_DELAY);
                                        isValid = true;
                                        isPicConnection = true;
                                        LOG.log(System.Logger.Level.INFO, "setConnection -- pic");
                                    }

                                    // reloadNetworkData failures are only logged so they do not
                                    // force the full reload to repeat; setLevel(0x0c) runs after
                                    // both.
                                    if (isValid) {
                                        reloadConfigData();
                                        try {
                                            reloadNetworkData();
                                        } catch (ConfigException e) {
                                            LOG.log(System.Logger.Level.INFO, "reading network settings failed", e);
                                        }
                                        setLevel(0x0c);
                                    }
                                } catch (ConfigException | UnexpectedResponseException ce) {
                                    if (!isPicConnection) {
                                        LOG.log(System.Logger.Level.INFO, "setConnection", ce);
                                        busy = true;
                                        try {
                                            Thread.sleep(5000);
                                        } catch (final InterruptedException e) {
                                        }
                                    } else {
                                        LOG.log(System.Logger.Level.INFO, "setConnection -- pic, config reload failed, maybe bootloader");
                                    }
                                } catch (BusyException be) {
                                    busy = true;
                                    LOG.log(System.Logger.Level.INFO, "setConnection -- matrix switch is busy");
                                    try {
                                        Thread.sleep(5000);
                                    } catch (final InterruptedException e) {
                                    }
                                } catch (DeviceConnectionException e) {

                                }
                            } while (busy);
                        });
                    }
                }

                @Override
                public void disconnected() {
                    setConnected(false);
                    LOG.log(System.Logger.Level.INFO, "disconnected");
                }
            });
            // A name that cannot be resolved is logged and leaves the host addresses unchanged;
            // the connection itself is already set up by this point.
            try {
                final byte[] hostAddress = InetAddress.getByName(hostname).getAddress();
                getConfigData().getSystemConfigData().getNetworkDataCurrent1().setHostAddress(hostAddress);
                getConfigData().getSystemConfigData().getNetworkDataCurrent2().setHostAddress(hostAddress);
            } catch (final UnknownHostException ex) {
                LOG.log(System.Logger.Level.ERROR, "Host could not resolved: {0}", hostname);
            }
            if (pingEnabled) {
                connectivityTimerTask = new ConnectivityCheckerTimerTask();
                final Timer uploadCheckerTimer = new Timer(true);
                uploadCheckerTimer.scheduleAtFixedRate(connectivityTimerTask, 0, 10000);
            }
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the stored listener and drops the controller's connection for uniqueId by setting
     * its host to null.
     */
    @Override
    public void closeConnection() {
        lock.lock();
        try {
            getController().removeConnectionListener(connectionListener);
            getController().setConnection(uniqueId, null);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Only clears the connected flag and fires the change; the controller connection stays open.
     */
    public void disconnect() {
        setConnected(false);
    }
    
    /**
     * For each active matrix, removes the cached model at that matrix's API address from the
     * shared manager and closes its connection. Matrices with no cached model are skipped.
     */
    @Override
    public void closeExternalConnection() {
        for (final MatrixData matrixData : getConfigData().getMatrixDatas()) {
            if (matrixData.isStatusActive()) {
                TeraSwitchDataModel model = TeraSwitchDataModelManager.getInstance().remove(IpUtil.getAddressString(Utilities.getApiNetworkAddress(getConfigData().getSystemConfigData(), matrixData)));
                if (model != null) {
                    model.closeConnection();
                }
            }
        }
    }

    @Override
    public boolean isIOCapable() {
        return controller.isIOCapable();
    }
    
    public TeraController getController() {
        return controller;
    }
    
    /**
     * Sets level 0x0c before activating the config. Connection and protocol failures return
     * silently, so a caller cannot tell them apart from success.
     */
    @Override
    public void activateConfig(final int configNr) throws ConfigException, BusyException {
        lock.lock();
        try {
            setLevel(0x0c);
            getController().activateConfig(configNr);
        } catch (DeviceConnectionException | UnexpectedResponseException e) {
            return;            
        } finally {
            lock.unlock();
        }
    }

    /**
     * Tells the device to save and clears saveRequired. A connection failure is logged and returns
     * with the flag still set, so requiresSave stays true.
     */
    @Override
    public void save() throws ConfigException, BusyException {
        lock.lock();
        try {            
            getController().setSave();
            saveRequired = false;
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.INFO, "Connection Timout", dce);
            return;
        } catch (ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();            
        }
    }
    
    /**
     * Same as save but for the given slot.
     */
    public void saveConfig(int slot) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().saveConfig(slot);
            saveRequired = false;
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.INFO, "Connection Timout", dce);
            return;
        } catch (ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();            
        }
    }

    /**
     * Requests a shutdown with the given value; on success the pending-save flag is cleared, and a
     * connection failure is only logged.
     */
    @Override
    public void shutdown(final int value) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setShutdown(value);
            saveRequired = false;
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.INFO, "Connection Timout");
            return;
        } catch (ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();            
        }
    }
    
    /**
     * Requests a factory reset of a slot; saveRequired is left unchanged and a connection failure
     * is only logged.
     */
    @Override
    public void factoryReset(final int slot) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setFactoryReset(slot);
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.INFO, "Connection Timout", dce);
            return;
        } catch (ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();            
        }
    }

    /**
     * The finally block clears saveRequired whether the restart succeeded, timed out or threw.
     */
    @Override
    public void restart(final int level1, final int value) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setRestart(level1, value);
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.INFO, "Connection Timout");
            return;
        } catch (ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            saveRequired = false;
            lock.unlock();            
        }
    }

    /**
     * Asks the device to restart web control; a connection failure is only logged and returns.
     */
    public void restartWebCtl() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().restartWebCtl();
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.INFO, "Connection Timout", dce);
            return;
        } catch (ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();            
        }
    }

    /**
     * Switches IO diagnosis for a slot; like restart, the finally block clears saveRequired even
     * on failure.
     */
    public void setIODiagnosis(final int slotId, final boolean diagnosisActivated) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setIODiagnosis(slotId, diagnosisActivated);
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.WARNING, "Connection Timout", dce);
            return;
        } catch (ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            saveRequired = false;
            lock.unlock();            
        }
    }

    /**
     * Same error handling and flag clearing as setIODiagnosis, for the fast update setting.
     */
    public void setFastUpdate(final int slotId, final boolean enable) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setFastUpdate(slotId, enable);
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.WARNING, "Connection Timout", dce);
            return;
        } catch (ConfigException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            saveRequired = false;
            lock.unlock();            
        }
    }
    
    /**
     * Sends an on-screen message with a display time to one console, without the lock. Busy,
     * config and protocol errors all become ConfigException -7, while a connection failure is only
     * logged.
     */
    public void sendMessage(final ConsoleData consoleData, final String message, final int time) throws ConfigException, BusyException {
        try {
            getController().setMessage(consoleData.getId(), message, time);
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.WARNING, "Connection Timout", dce);
            return;
        } catch (ConfigException|BusyException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * Level1 0xFF addresses every unit in one restart call.
     */
    public void restartAll(final int value) throws ConfigException, BusyException {
        final int p1 = 0xFF;
        restart(p1, value);
    }
    
    /**
     * Restarts level1 0 with the value 1.
     */
    public void restartCpuBoard() throws ConfigException, BusyException {
        final int p1 = 0x00;
        final int p2 = 0x01;
        restart(p1, p2);
    }
    
    /**
     * Restarts one IO board with the same value 1 as restartCpuBoard.
     */
    public void restartIOBoard(final int level1) throws ConfigException, BusyException {
        final int p2 = 0x01;
        restart(level1, p2);
    }

    /**
     * A connection or protocol failure is reported as -13 without a cause, while a config failure
     * keeps its cause under -7. Success clears saveRequired.
     */
    @Override
    public void reset(final int level1, final int level2, final int level3) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setReset((byte) level1, (byte) level2, (byte) level3);
            saveRequired = false;
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-13);
        } catch (ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();            
        }
    }

    /**
     * Switches the locate indication of a level pair; connection and protocol failures become -16
     * without a cause, config failures -7.
     */
    public void setLocate(final int level1, final int level2, final boolean enabled) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setLocate((byte) level1, (byte) level2, enabled);
        } catch (final DeviceConnectionException | UnexpectedResponseException dce) {
            throw new ConfigException(-16);
        } catch (ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Starts an OS update on level1 and passes through whether the CPU is redundant; every failure
     * becomes -7.
     */
    public void osUpdate(final int level1, final boolean isRedundantCpu) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setOsUpdate(level1, isRedundantCpu);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }  
    }

    @Override
    public void setServiceMode(final int level1, final boolean serviceMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setServiceMode(level1, serviceMode);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setServiceMode(final int level1, final int level2, final boolean serviceMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setServiceMode(level1, level2, serviceMode);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * After the mode is set, a change is fired for that IO extender's firmware property with old
     * value -99. For id 5 the name is "ReadWriteableFirmwareData.FirmwareData.IOEXT_5_0_0". The
     * old and new values differ unless id is -99, so listeners are notified.
     */
    public void setUpdateMode(final int id, final int type) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setUpdateMode(id, type);
            final String propertyName = MessageFormat.format("{0}{1}_{2}_{3}", "ReadWriteableFirmwareData.FirmwareData.IOEXT_", id, 0, 0);
            getChangeSupport().firePropertyChange(propertyName, -99, id);
        } catch (DeviceConnectionException|ConfigException|UnexpectedResponseException dce) {            
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();            
        }
    }

    /**
     * Sends the level value under the lock; setConnection's reload and activateConfig use 0x0c.
     */
    public void setLevel(final int level) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setLevel(level);
        } catch (DeviceConnectionException | UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Despite the name, issues the controller's retBusy request, here without a slot.
     */
    public void sendUpdateIoFlash() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().retBusy();
        } catch (DeviceConnectionException | UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Slot-specific form of the retBusy request.
     */
    public void sendUpdateIoFlash(final int slot) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().retBusy(slot);
        } catch (DeviceConnectionException | UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the CPU-console assignment table, then commits every changed console and CPU, so both
     * sides of a connection reach listeners together.
     */
    public void reloadCpuConsoleMatrix() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getCpuConsoleMatrix();
            for (final ConsoleData consoleData : getConfigData().getConsoleDatas()) {
                if (consoleData.isChanged()) {
                    consoleData.commit();
                }
            }
            for (final CpuData cpuData : getConfigData().getCpuDatas()) {
                if (cpuData.isChanged()) {
                    cpuData.commit();
                }
            }
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Video-only access is access mode 1 for the current user.
     */
    public void sendVideoAccess(final ConsoleData consoleData, final CpuData cpuData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpuConsoleInt(getCurrentUserId(), cpuData, consoleData, 1);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * HID access uses a separate controller call rather than setCpuConsoleInt.
     */
    public void sendHidAccess(final CpuData cpuData, final ConsoleData consoleData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpu(cpuData, consoleData);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Full access is access mode 0, sent as a single pair rather than through the block request.
     */
    public void sendFullAccess(final CpuData cpuData, final ConsoleData consoleData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpuConsoleInt(getCurrentUserId(), cpuData, consoleData, 0);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Private access is access mode 2.
     */
    public void sendPrivateAccess(final CpuData cpuData, final ConsoleData consoleData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpuConsoleInt(getCurrentUserId(), cpuData, consoleData, 2);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Connects one CPU to one console with full access, the way sendCurrentAccess sends a full
     * access pair. A null CPU disconnects the console.
     */
    public void sendCpuConsole(final CpuData cpuData, final ConsoleData consoleData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpuConsoleBlock(Collections.singletonMap(consoleData, cpuData));
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Older name: sends the current access of all active consoles (see sendCurrentAccess).
     */
    public void sendCpuConsoleBlock() throws ConfigException, BusyException {
        sendCurrentAccess(getConfigDataManager().getActiveConsoles());
    }

    /**
     * Re-sends the current connections of the given consoles. Video-only pairs use mode 1 and
     * private pairs use mode 2, one request each. Every other console, including one without a
     * CPU, goes into a single block request where a null CPU disconnects.
     */
    public void sendCurrentAccess(Collection<ConsoleData> consoles) throws ConfigException, BusyException {
        lock.lock();
        try {
            final Map<ConsoleData, CpuData> map = new HashMap<>();
            for (final ConsoleData consoleData : consoles) {
                final CpuData cpuData = consoleData.getCpuData();
                // Video-only wins over private: a console in both states is sent as video.
                if (cpuData != null && consoleData.isStatusVideoOnly() ) {
                    getController().setCpuConsoleInt(getCurrentUserId(), cpuData, consoleData, 1);
                } else if (cpuData != null && cpuData.isStatusPrivate() && consoleData.isStatusPrivate()) {
                    getController().setCpuConsoleInt(getCurrentUserId(), cpuData, consoleData, 2);
                } else {
                    map.put(consoleData, cpuData);
                }
            }            
            
            // The block request is sent even when the map is empty, for example when every console
            // was video-only or private.
            getController().setCpuConsoleBlock(map);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Sends the full-access block first, then each video pair in mode 1, then each private pair in
     * mode 2; an error stops the sequence where it occurs.
     */
    public void sendCurrentAccess(Map<ConsoleData, CpuData> fullAccess, Map<ConsoleData, CpuData> videoAccess, Map<ConsoleData, CpuData> privateMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpuConsoleBlock(fullAccess);
            for (final Map.Entry<ConsoleData, CpuData> entry : videoAccess.entrySet()) {
                getController().setCpuConsoleInt(getCurrentUserId(), entry.getValue(), entry.getKey(), 1);
            }
            for (final Map.Entry<ConsoleData, CpuData> entry : privateMode.entrySet()) {
                getController().setCpuConsoleInt(getCurrentUserId(), entry.getValue(), entry.getKey(), 2);
            }            
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends a CPU and console pair together with the extender on each side.
     */
    public void sendConsoleExtender(final CpuData cpuData, final ExtenderData cpuExtData, final ConsoleData consoleData, final ExtenderData conExtData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setConExt(cpuData, cpuExtData, consoleData, conExtData);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Disconnects every active console that is not virtual with one block request that maps each
     * to a null CPU. removeAll acts on the collection returned by the config data manager.
     */
    public void sendDisconnectPorts() throws ConfigException, BusyException {
        lock.lock();
        try {
            Collection<ConsoleData> consoleDatas = getConfigData().getConfigDataManager().getActiveConsoles();
            Collection<ConsoleData> virtualConsoleDatas = getConfigData().getConfigDataManager().getConsoles(TeraConstants.Console.Status.VIRTUAL);
            consoleDatas.removeAll(virtualConsoleDatas);
            final Map<ConsoleData, CpuData> map = new HashMap<>();
            for (final ConsoleData consoleData : consoleDatas) {
                map.put(consoleData, null);
            }
            getController().setCpuConsoleBlock(map);
        } catch (DeviceConnectionException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends two blocks, first consoles mapped to null, then CPUs mapped to null; if the first
     * fails, the second is not sent.
     */
    public void sendDisconnectAll(final Collection<ConsoleData> consoleDatas, final Collection<CpuData> cpuDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            final Map<ConsoleData, CpuData> mapConsoles = new HashMap<>();
            for (final ConsoleData consoleData : consoleDatas) {
                mapConsoles.put(consoleData, null);
            }
            getController().setCpuConsoleBlock(mapConsoles);

            final Map<CpuData, ConsoleData> mapCpus = new HashMap<>();
            for (final CpuData cpuData : cpuDatas) {
                mapCpus.put(cpuData, null);
            }
            getController().setCpuBlock(mapCpus);
        } catch (DeviceConnectionException|UnexpectedResponseException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the virtual console assignments and commits each console that changed.
     */
    public void reloadVirtualConsoleAssignment() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getVirtualConsoleBlock();
            for (final ConsoleData consoleData : getConfigData().getConsoleDatas()) {
                if (consoleData.isChanged()) {
                    consoleData.commit();
                }
            }
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Sends the virtual console assignments for the given consoles in one request.
     */
    public void sendVirtualConsoleAssignment(final ConsoleData... consoleDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setVirtualConsoleBlock(consoleDatas);
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Reads the real CPU assignments and commits each CPU that changed.
     */
    public void reloadRealCpuAssignment() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getRealCpuBlock();
            for (final CpuData cpuData : getConfigData().getCpuDatas()) {
                if (cpuData.isChanged()) {
                    cpuData.commit();
                }
            }
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    public void sendRealCpuAssignment(final CpuData... cpuDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setRealCpuBlock();
        } catch (DeviceConnectionException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Rebuilds the control groups from the ports. Each HID console extender that is attached to a
     * console is placed as a display in a four- or eight-screen group, depending on its module's
     * firmware. It takes the lock but throws nothing checked.
     */
    public void reloadControlGroupData() {
        lock.lock();
        try {
            // Fixed reference date: only module firmware dated after it can support eight screens.
            final LocalDate referenceData = LocalDate.of(2017, 7, 18);
            final Map<String, ModuleFirmwareData> firmware = new HashMap<>();
            
            //init control group, set default arrangement
            for (final ControlGroupData cgd : getConfigDataManager().getAvailableControlGroupData()) {
                // Every available group is reset to defaults first, so groups without displays end
                // up empty.
                cgd.initDefaults();
            }
                    
            
            //check firmware version of active modules            
            for (final PortData portData : getConfigDataManager().getAvailablePorts()) {                
                ExtenderData extenderData = portData.getExtenderData();
                if (extenderData != null && extenderData.isHidConType()) {
                    
                    // Extenders not attached to a console are left out of every group.
                    if (extenderData.getConsoleData() == null) {
                        continue;
                    }
                    
                    // Eight ports per module, with modules counted from 1; for example, port 13
                    // belongs to module 2.
                    final int moduleIdx = portData.getOId() / 8 + 1;
                    ControlGroupData.SupportedScreens supportedScreens = ControlGroupData.SupportedScreens.FOUR;                    
                    
                    final ModuleData moduleData = getSwitchModuleData().getModuleData(moduleIdx);
                    if (moduleData != null && moduleData.isStatusAvailable()) {
                        // The eight-screen flag is cleared first and set again only when every
                        // check below passes.
                        moduleData.setEightScreenMscSupport(false);
                        final LocalDate date = moduleData.getFirmwareDate();
                        if (moduleData.getFirmwareVersion().compareTo(Version.getName(Version.V0304)) > 0  && date != null && referenceData.isBefore(date)) {
                            try {
                                ModuleFirmwareData mfd = null;
                                // Firmware for slot 9 of each module is read once per call without
                                // the cache, then reused through this local map; for example,
                                // module 2 uses key "2_9_0".
                                final String key = String.format("%d_9_0", moduleIdx);
                                if (firmware.containsKey(key)) {
                                    mfd = firmware.get(key);
                                } else {
                                    mfd = getFirmwareData().getMFirmware(moduleIdx, 9, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
                                    firmware.put(key, mfd);
                                }
                                if (mfd.isInitialized()) {                    
                                    final String name = mfd.getName();
                                    // Eight screens only when the slot-9 firmware name matches one
                                    // of the five listed update types.
                                    if (UpdType.MATXOSL.getDisplayName().equals(name) ||
                                            UpdType.MATXVOSL.getDisplayName().equals(name) ||
                                            UpdType.MATLOSD.getDisplayName().equals(name) ||
                                            UpdType.MATLVOSD.getDisplayName().equals(name) ||
                                            UpdType.MATLVOSC.getDisplayName().equals(name)                                    
                                            ) {
                                        supportedScreens = ControlGroupData.SupportedScreens.EIGHT;
                                        moduleData.setEightScreenMscSupport(true);
                                    } 
                                } 
                            } catch (BusyException ex) {
                                LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
                            }
                        }
                    } 
                    
                    // With four screens the group index is port/4 and the position is port%4; with
                    // eight it is (port/8)*2 and port%8. Port 13 gives group 3, position 1 with
                    // four screens, or group 2, position 5 with eight.
                    final int cgdIdx = portData.getOId() / supportedScreens.getNumber() * (supportedScreens == ControlGroupData.SupportedScreens.FOUR ? 1 : 2);                    
                    final ControlGroupData cgd = getConfigData().getControlGroupData(cgdIdx);
                    cgd.setSupportedScreens(supportedScreens);
                    final int pos = portData.getOId() % supportedScreens.getNumber();
                    cgd.setDisplay(extenderData, pos);
                }
            }
            if (isChanged()) {
                commit(equals(ControlGroupData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * For config versions V0400 and newer, reads all LAN entries, first marking them to read
     * 8-byte MAC addresses when matrix grid is on. It takes no lock itself, and older versions do
     * nothing.
     */
    public void reloadLanData() throws ConfigException, BusyException {
        if (Version.greaterOrEquals(getConfigMetaData().getVersion(), Version.V0400)) {
            try {
                if (getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()) {
                    for (LanData lanData : getConfigData().getLanDatas()) {
                        lanData.setReading8ByteMacAddress(true);
                    }
                }
                getController().getLanData(getConfigData().getLanDatas());
            } catch (DeviceConnectionException | UnexpectedResponseException dce) {
                throw new ConfigException(-7, dce);
            }
        }
    }

    /**
     * A demo model gets an empty list without asking any device.
     */
    public Collection<FileData> getDirectory(final int level1) throws ConfigException, BusyException {
        lock.lock();
        try {
            if (this instanceof DemoSwitchDataModel) {
                return Collections.emptyList();
            }
            return getController().getDirectory((byte)level1);
        } catch (DeviceConnectionException | ConfigException|UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * A demo model gets null without asking any device.
     */
    public DirInfoData getDirInfo(final int level1) throws BusyException, ConfigException {
        lock.lock();
        try {
            if (this instanceof DemoSwitchDataModel) {
                return null;
            }
            return getController().getDirInfo((byte) level1);
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a cached or freshly read serial for a level path, or -1 when none exists. A positive
     * raw value has its hex digits read as a decimal number. The result is cached even when null,
     * and a demo model never asks the device.
     */
    public int getSerial(final int level1, final int level2, final int level3) throws ConfigException, BusyException {
        lock.lock();
        try {
            final String key = new StringBuilder().append(level1).append("_").append(level2).append("_").append(level3).toString();
            Integer serial = serialCache.get(key);
            if (serial == null && false == this instanceof DemoSwitchDataModel) {
                serial = getController().getSerial((byte) level1, (byte) level2, (byte) level3);
                if (serial != null && serial > 0) {
                    // For example, 0x1234 becomes "1234" and then 1234. A raw value containing hex
                    // letters, such as 0x1A, makes Integer.valueOf throw NumberFormatException.
                    serial = Integer.valueOf(Integer.toHexString(serial));// hex digits read as decimal number
                }
                serialCache.put(key, serial);
            }
            return serial == null ? -1 : serial;            
        } catch (DeviceConnectionException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        } catch (ConfigException ce) {
            LOG.log(System.Logger.Level.ERROR, "Level: "+ level1 + "_" + level2 + "_" + level3, ce);
            throw new ConfigException(-7, ce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Reads the raw chip code from level 0_2_0 and caches it without the hex conversion that
     * getSerial applies; both methods share the key "0_2_0". Connection and protocol failures fall
     * through and return 0, as does a null value.
     */
    public int getMindspeedChipCode() throws ConfigException, BusyException {
        lock.lock();
        try {

            final String key = new StringBuilder().append(0).append("_").append(2).append("_").append(0).toString();
            Integer chipCode = serialCache.get(key);
            if (chipCode == null && false == this instanceof DemoSwitchDataModel) {
                chipCode = getController().getSerial((byte) 0, (byte) 2, (byte) 0);
                serialCache.put(key, chipCode);
            }
            return chipCode == null ? 0 : chipCode;
        } catch (DeviceConnectionException | UnexpectedResponseException dce) {
        } catch (ConfigException ce) {
            LOG.log(System.Logger.Level.ERROR, "Level: 0_0_0", ce);
            throw new ConfigException(-7, ce);
        } finally {
            lock.unlock();
        }
        return 0;
    }
    
    /**
     * Reads the license, then stamps it with the device's current date through getTime, whose
     * nested lock call is allowed because the lock is reentrant.
     */
    public void getLicense() throws ConfigException, BusyException {
        lock.lock();
        try {                    
            getController().getLicense();
            getLicenseData().setReferenceDate(getTime().toLocalDate());
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException dce) {
            LOG.log(System.Logger.Level.ERROR, dce.getMessage(), dce);
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns the controller's status code for the key, or -7 after a connection failure and -16
     * after a config or protocol failure.
     */
    public int sendLicenseKey(final String key) throws BusyException {
        lock.lock();
        try {
            return getController().setLicenseKey(key);
        } catch (DeviceConnectionException dce) {
            LOG.log(System.Logger.Level.ERROR, dce.getMessage(), dce);
            return -7;
        } catch (ConfigException | UnexpectedResponseException ce) {
            LOG.log(System.Logger.Level.ERROR, ce.getMessage(), ce);
            return -16;
        } finally {
            lock.unlock();
        }
    }     
    
    /**
     * The text is encoded with the platform default charset before it is sent as the given OSD
     * block.
     */
    public void sendOsdBlockData(final int block, final String data) throws BusyException, ConfigException {
        lock.lock();
        try {            
            getController().setOsd(block, data.getBytes());
        } catch (DeviceConnectionException | ConfigException |UnexpectedResponseException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }    
    
    /**
     * Reads the part number through the controller's name request for the level path.
     */
    public String getPartNo(final int level1, final int level2, final int level3) throws ConfigException, BusyException {
        lock.lock();
        try {            
            return getController().getName((byte)level1, (byte)level2, (byte)level3);            
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } catch (final ConfigException|UnexpectedResponseException ce) {
            LOG.log(System.Logger.Level.ERROR, "Level: "+ level1 + "_" + level2 + "_" + level3, ce);
            throw new ConfigException(-7, ce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds one data record from a fixed hex string and writes it to level 0_0 of every module
     * that is available or invalid. The returned value is true in every case, even when errors are
     * swallowed.
     */
    @Override
    public boolean resetMatrixFirmwareToFactoryDefaults() {
        lock.lock();
        try {
            final String dummyData = "S32500050000A5A5A5A5060002009D0D8B4E60630C0067B693E9000000000000000014DFE12654";            
            // Hex pairs are read at character positions 2 to 4 for the pair count and 4 to 12 for
            // the write offset.
            final int size = Integer.parseInt(dummyData.substring(2, 4), 16);
            final int localOffset = Integer.parseInt(dummyData.substring(4, 12), 16);
            final int overhead = 5;
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - overhead);
            // Loops over pairs 1 to size and keeps only those after the first five and before the
            // last.
            for (int i = 1; i <= size; i++) {
                final int c = Integer.parseInt(dummyData.substring(i * 2, i * 2 + 2), 16);
                if (i > overhead && i < size) {
                    baos.write(c);
                }                
            }
            
            for (final ModuleData moduleData : getSwitchModuleData().getModuleDatas()) {                
                if (!moduleData.isStatusAvailable() && !moduleData.isStatusInvalid()) {
                    continue;
                }                
                
                getController().setUpdateOpen((byte)moduleData.getOId(), (byte)0, (byte)0);
                
                getController().setUpdateWrite((byte)moduleData.getOId(), (byte)0, (byte)0, localOffset, baos.toByteArray(), true);
                
                // A connection failure on close is logged, and the loop goes on with the next
                // module.
                try {
                    getController().setUpdateClose((byte)moduleData.getOId(), (byte)0, (byte)0);
                } catch (DeviceConnectionException ex) {
                    LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
                }               
            }
            
        } catch (DeviceConnectionException ex) {
            return true;

        } catch (ConfigException dce) {
            return true;
        } catch (Throwable e) {
            return true;
        } finally {
            lock.unlock();            
        }
        return true;
    }

    /**
     * Opens level3 1 of the extender, then sends a reset for the same path; every outcome, errors
     * included, returns true.
     */
    @Override
    public boolean resetExtenderFirmwareToFactoryDefaults(final int level1, final int level2) {
        lock.lock();
        try {            

            getController().setUpdateOpen((byte)level1, (byte)level2, (byte)1);

            getController().setReset((byte) level1, (byte) level2, (byte)1);
        } catch (DeviceConnectionException ex) {
            return true;

        } catch (ConfigException dce) {
            return true;
        } catch (Throwable e) {
            return true;
        } finally {
            lock.unlock();            
        }
        return true;
    }
    
    /**
     * Uses a clock read as a reachability probe; success sets connected and any failure clears it.
     */
    public void checkConnectivity() {
        try {
            getTime();
            this.setConnected(true);            
        } catch (ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.INFO, ex.getMessage(), ex);
            this.setConnected(false);  
        }
    }
    
    /**
     * Fires "SwitchDataModel.connected" with the previous value on each call; what listeners
     * receive depends on the change support's handling of equal values.
     */
    private void setConnected(boolean connected) {
        boolean oldValue = this.connected;
        this.connected = connected;
        getChangeSupport().firePropertyChange("SwitchDataModel.connected", oldValue, connected);
    }
    
    @Override
    public boolean isConnected() {
        return connected;
    }
    
    /**
     * Reloads the config first, with the usual throttle. The admin right of the first active user
     * whose name matches exactly is returned, and an unknown name gives false.
     */
    @Override
    public boolean isAdminUser(final String userName) throws ConfigException, BusyException {
        boolean isAdmin = false;
        reloadConfigData();
        for (UserData userData : getConfigDataManager().getActiveUsers()) {
            if (userName.equals(userData.getName())) {
                isAdmin = userData.hasRightAdmin();
                break;
            }
        }
        
        return isAdmin;
    }
    
    /**
     * Same reload and exact-name search as isAdminUser, returning only whether a match exists.
     */
    @Override
    public boolean userExists(final String userName) throws ConfigException, BusyException {
        boolean userExists = false;
        reloadConfigData();
        for (UserData userData : getConfigDataManager().getActiveUsers()) {
            if (userName.equals(userData.getName())) {
                userExists = true;
                break;
            }
        }
        
        return userExists;  
    }
    
    /** {@inheritDoc } */
    @Override
    public int login(final String userName, final String pwd) throws ConfigException {
        return login(userName, pwd, null);
    }

    /**
     * Login with a token instead of a password.
     */
    public int login(final String userName, final byte[] token) throws ConfigException {
        return login(userName, null, token);
    }

    /**
     * Checks the device version, updates the charset, then requests access rights with a password
     * or a token, whichever was given. Versions before V0304 fail with -14 and a zero first byte
     * with -12. BusyException and IOException become -7.
     */
    private int login(final String userName, final String pwd, final byte[] token) throws ConfigException {
        try {
            if (getConfigVersion() < Version.V0304) {
                throw new ConfigException(-14);
            }
            updateEncoding();
            // From V0403 on, the access request uses the extended size.
            final boolean extendedSize = Version.greaterOrEquals(getConfigVersion(), Version.V0403);
            final byte[] accessRights = null == token ? controller.getAccess(userName, pwd, extendedSize) : controller.getAccess(userName, token, extendedSize);
            if (accessRights[0] == 0) {
                throw new ConfigException(-12);
            }
            // The first byte is read as unsigned, so 0xFF returns 255.
            return (int)accessRights[0] & 0xff;
        } catch (IOException | BusyException ex) {
            throw new ConfigException(-7, ex);
        }
    }
    
    /**
     * Returns whether the device's config version is at least the version of the loaded config.
     * The loaded version is captured before connecting because the post-connect reload sets the
     * meta data version from the device.
     */
    @Override
    public boolean checkConfigVersion(final String hostName, final ConfigDataModel cdm, final MessageVisitor message) throws ConfigException, BusyException  {  
        if (hostName == null || !(cdm instanceof TeraSwitchDataModel)) {
            return false;
        }       
        
        final int fileConfigVersion = getConfigMetaData().getVersion();
        setConnection(hostName);
        final int matrixConfigVersion = getConfigVersion();
        return fileConfigVersion <= matrixConfigVersion;
    }
    
    /**
     * For each module, resets IP module config to defaults when it does not apply. Only modules
     * whose slot-9 firmware is MATLETC or MATLETH have their config read through a read-write
     * external model. Read failures are logged and the loop goes on.
     */
    public void reloadIpIoModuleData() throws BusyException {
        for (final ModuleData moduleData : getSwitchModuleData().getModuleDatas()) {
            // Modules with an id of 0 or less, unavailable modules, and the MATXUNI and MATLUNI
            // types are reset, but only when their status is not already 0, to avoid redundant
            // commits.
            if (moduleData.getId() <= 0 || !moduleData.isStatusAvailable() || "MATXUNI".equals(moduleData.getName()) || "MATLUNI".equals(moduleData.getName())) {
                final IpModuleConfigData ipModuleConfigData = getConfigData().getIpModuleConfigData(moduleData.getId());

                if (ipModuleConfigData.getStatus() != 0) {
                    ipModuleConfigData.initDefaults();
                    ipModuleConfigData.commit(Threshold.ALL);
                }
                continue;
            }
            // Firmware comes from the cache when possible, so repeated reloads do not query the
            // slot every time.
            ModuleFirmwareData mfd = getFirmwareData().getMFirmware(moduleData.getId(), 9, 0, TeraConstants.CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
            if (mfd.isInitialized() && (UpdType.MATLETC.getDisplayName().equals(mfd.getName()) || UpdType.MATLETH.getDisplayName().equals(mfd.getName()))) {
                try {
                    final TeraSwitchDataModel externalModel = Utilities.getExternalRWModel(this, moduleData.getId(), 0, 0, TeraConstants.CpuType.DEFAULT, false);
                    final Map<String, String> configMap = externalModel.readIpModuleConfigData(moduleData.getId(), externalModel);   
                    final IpModuleConfigData ipModuleConfigData = getConfigData().getIpModuleConfigData(moduleData.getId());
                    ipModuleConfigData.read(configMap);
                    ipModuleConfigData.commit(Threshold.ALL);
                } catch (ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, ex.getLocalizedMessage(), ex);
                }
            }
        }
    } 
    
    /**
     * Serializes the IP module config into a map and writes it through a read-write external model
     * for that module id; failures are only logged.
     */
    public void sendIpIoModuleData(final IpModuleConfigData ipModuleConfigData) {
        final Map<String, String> map = new HashMap<>();
        ipModuleConfigData.write(map);
        try {   
            final TeraSwitchDataModel externalModel = Utilities.getExternalRWModel(this, ipModuleConfigData.getId(), 0, 0, TeraConstants.CpuType.DEFAULT, false);
            externalModel.writeIpModuleConfigData(ipModuleConfigData.getId(), map, externalModel);
        } catch (ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getLocalizedMessage(), ex);
        }
    }
    
    public Communicatable getSwitchingEventCommunicatable() {
        return switchingEventCommunicatable;
    }
    
    /**
     * Reads the feature set under the lock; config errors pass through unchanged, connection and
     * protocol errors become -7.
     */
    public FeatureData getFeature() throws BusyException, ConfigException {
        lock.lock();
        FeatureData featureData = null;
        try {                    
            featureData = getController().getFeature();
        } catch (DeviceConnectionException | UnexpectedResponseException  dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }        
        return featureData;
    }
    
    @Override
    public void setOnlineConfigModeEnabled(final boolean enabled) {
        onlineConfigModeEnabled = enabled;
    }
    
    @Override
    public boolean isOnlineConfigModeEnabled() {
        return onlineConfigModeEnabled;
    }
    
    /**
     * UI listeners of this model work at the UI_ALL threshold.
     */
    @Override
    public Threshold getUIThreshold() {
        return Threshold.UI_ALL;
    }
    
    /**
     * True when any config data has changes at the UI local-changes threshold.
     */
    @Override
    public boolean hasLocalChanges() {
        return isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    }
    
    /**
     * True after a successful send until one of the calls that clears saveRequired.
     */
    @Override
    public boolean requiresSave() {
        return saveRequired;
    }   
    
    public void setSequentialUpdateModeEnabled(final boolean enabled) {
        seqentialUpdateModeEnabled = enabled;
    }
    
    public boolean isSeqentialUpdateModeEnabled() {
        return seqentialUpdateModeEnabled;          
    } 
    
    /**
     * Checks a fixed chip generation. It needs the firmware at level 0_0_<grid position> to parse,
     * a config version of V0404 or newer, and a firmware version after either of two fixed
     * strings, and then compares the chip code with two fixed values. Any failure gives false.
     */
    public boolean isMindspeedV2() {
        try {            
            
            final int gridPosition = Utilities.getGridPosition(this, getConfigData().getSystemConfigData().getSystemData().getDevice());
            ModuleFirmwareData mfd = getFirmwareData().getMFirmware(0, 0, gridPosition, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
            if (mfd != null && mfd.getVersion() == null) {
                LOG.log(System.Logger.Level.WARNING, "Invalid Version: {0}", mfd.getFirmwareString());
            }
            // A null version is only logged and then fails this check, so the method returns
            // false.
            if (mfd != null && mfd.getVersion() != null && Version.greaterOrEquals(getConfigMetaData().getVersion(), Version.V0404) && (mfd.getVersion().compareTo("04.04.231212") > 0 || mfd.getVersion().compareTo("05.04.231212") > 0)) {

                try {
                    final int mindSpeedChipCode = getMindspeedChipCode();
                    return mindSpeedChipCode == 0x5B || mindSpeedChipCode == 0x5A;
                } catch (Exception ex) {
                    LOG.log(System.Logger.Level.WARNING, ex);
                    return false;
                }
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, ex);
            return false;
        }        
        return false;
    }
    
    /**
     * Reads a byte as unsigned, so (byte) 0x80 becomes 128.
     */
    private int convertByteToInt(byte b){
        return b & 0xFF;
        
    }
    
    /**
     * Periodic probe scheduled by setConnection. A successful or busy status reply marks the model
     * connected. A controller that cannot do IO marks it disconnected and stops the task for good.
     * Other failures mark it disconnected but keep it scheduled.
     */
    private class ConnectivityCheckerTimerTask extends TimerTask {        
        /**
         * Status timeout in milliseconds, shorter than the 10-second schedule period.
         */
        private final static long RESPONSE_TIMEOUT = 5000;
        
        ConnectivityCheckerTimerTask() {
            // Marks the model connected as soon as the task is created, before the first run.
            TeraSwitchDataModel.this.setConnected(true);
        }
        
        @Override
        public void run() {
            // Takes the model lock, so a probe waits behind long transfers such as log downloads.
            lock.lock();
            try {
                if (getController().isIOCapable()) {                                    
                    try {                    
                        getController().getStatus(RESPONSE_TIMEOUT);
                    } catch (BusyException ex) {
                        // A busy device still counts as connected.
                        LOG.log(System.Logger.Level.INFO, "ConnectivityChecker -- matrix system is busy");
                    }
                    TeraSwitchDataModel.this.setConnected(true);
                } else {                    
                    TeraSwitchDataModel.this.setConnected(false);                    
                    LOG.log(System.Logger.Level.INFO, "setConnected = false");
                    // Cancelled permanently; only a later setConnection starts a new task.
                    cancel();
                }
            } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException ex) {
                TeraSwitchDataModel.this.setConnected(false);
                LOG.log(System.Logger.Level.INFO, "setConnected = false ({0})", ex.getMessage());
            } finally {
                lock.unlock();
            }
        }      
    }

    /**
     * Picks the charset from the device flags in priority order: GB2312, then Japanese, then the
     * default. This needs two device queries, and setCharset also pushes the choice into the
     * controller.
     */
    @Override
    public void updateEncoding() throws ConfigException, BusyException {
        if (isGB2312EncodingEnabled()) {
            setCharset(Charset.forName(de.welberen.draco.datamodel.utils.Utilities.CharSet.SIMPLIFIED_CHINESE.getEncodingName()));
        } else if (isJapaneseEncodingEnabled()) {
            setCharset(Charset.forName(de.welberen.draco.datamodel.utils.Utilities.CharSet.JAPANESE.getEncodingName()));
        } else {
            setCharset(Charset.forName(de.welberen.draco.datamodel.utils.Utilities.CharSet.DEFAULT.getEncodingName()));
        }
    }
}
