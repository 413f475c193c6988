/*
 * Connects the Tera configuration model to a live matrix switch through a TeraController. It reads
 * device state into the inherited config data, writes local changes back, and moves firmware,
 * EDID, HID and config blocks in fixed-size chunks. It also handles board files and logs,
 * licensing, restarts, resets and connection checks. Many device calls run under one fair
 * reentrant lock and rethrow connection or config failures as ConfigException with code -7. Reload
 * methods share timestamps, so a full configuration reload within the last two seconds makes
 * several narrower reloads return early. After setConnection, a connection listener posts a
 * retrying reload onto the RequestProcessor set through setRequestProcessor, and an optional
 * ConnectivityChecker thread polls the device every ten seconds and updates the connected flag.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.util.UniqueKeyGenerator;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.Resetable;
import de.welberen.draco.tera.datamodel.ServiceModeFeature;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.TeraController;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateIoBoardLogData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.LicenseData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixStatusData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.ExtenderFirmwareStringConverter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

/**
 * Subclasses can supply their own module data through createSwitchModuleData. Several methods test
 * for DemoSwitchDataModel with instanceof and skip device access for it, returning null, an empty
 * result, -1 or a cached value instead.
 */
public class TeraSwitchDataModel extends TeraConfigDataModel implements SwitchDataModel, Resetable, ServiceModeFeature {

    private static final Logger LOG = Logger.getLogger(TeraSwitchDataModel.class.getName());

    /**
     * Fired on this model's change support with the old and new values whenever the controller
     * fires its own "BasicTeraController.ioCapable" property; the constructor installs the relay.
     */
    public static final String PROPERTY_IO_CAPABLE = "SwitchDataModel.ioCapable";

    /**
     * Window in milliseconds for skipping reloads. Example: reloadConfigData finishes at t=0;
     * reloadCpuData at t=1500 sees 0+2000 > 1500 and returns without reading, while at t=2500 it
     * reads again. At exactly t=2000 the strict comparison is false, so it reads.
     */
    private static final int RELOAD_DELAY = 2000;
    /**
     * Minimum spacing in milliseconds between lookups of the other CPU's MAC address in
     * reloadNetworkData, tracked by lastReloadNetworkDataExternal.
     */
    private static final int LARGE_RELOAD_DELAY = 10000;

    /**
     * Created on first call of getSwitchModuleData; the other methods read it through that getter
     * or through this field.
     */
    private SwitchModuleData switchModuleData;
    /**
     * Fair, so waiting threads get the lock in arrival order and the polling thread cannot keep
     * taking it ahead of others. Being reentrant matters: getLicense calls getTime, and locked
     * methods call setFileOpen and other locked helpers, all while holding it.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    /**
     * Bound to this model at construction; getController returns this same instance, and the
     * constructor listens to its ioCapable property.
     */
    private final TeraController controller = new TeraController(this);
    private final ReadWriteableFirmwareData firmwareData;
    /**
     * Used as the connection key in setConnection and closeConnection and returned by
     * getIdentifier.
     */
    private final long uniqueId;
    /**
     * Changed only by setConnected, which also fires "SwitchDataModel.connected".
     */
    private boolean connected = false;
    private boolean onlineConfigModeEnabled = false;
    /**
     * Kept so closeConnection can remove the listener that the last setConnection registered.
     */
    private ConnectionListener connectionListener;
    private final DateTimeFormatter dfWithMillis = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Serial numbers keyed "level1_level2_level3", filled by getSerial. It also stores null
     * results, so a level that gave no serial is not queried again until clearSerialCache.
     */
    private final Map<String, Integer> serialCache = new HashMap<>();
    private final LicenseData licenseData = new LicenseData();
    private final MatrixStatusData matrixStatusData = new MatrixStatusData(getChangeSupport(), getConfigDataManager(), -1, "");
    /**
     * Set true by the send methods after a successful write; cleared by save, shutdown, reset and
     * restart. requiresSave reports it.
     */
    private boolean saveRequired;
    private boolean seqentialUpdateModeEnabled;
    /**
     * Stays null until setRequestProcessor; while null, the connected callback from setConnection
     * does nothing.
     */
    private RequestProcessor rp = null;
    /**
     * These start at 0, so the first call of each reload is never skipped: 0 + RELOAD_DELAY is far
     * below the current time.
     */
    private long lastReloadConfigMetaTimestamp = 0;
    private long lastReloadConfigTimestamp = 0;
    private long lastReloadSystemTimestamp = 0;
    private long lastReloadNetworkDataExternal = 0;
    
    /**
     * The ID is taken before the firmware data is built. The relay listener is added before any
     * connection exists, so no ioCapable change is missed.
     */
    public TeraSwitchDataModel() {
        super();

        uniqueId = UniqueKeyGenerator.getInstance().generateID();

        firmwareData = new ReadWriteableFirmwareData(this, getChangeSupport());

        // Re-fires the controller's ioCapable change under PROPERTY_IO_CAPABLE, so listeners of
        // this model do not need the controller.
        controller.addPropertyChangeListener("BasicTeraController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                getChangeSupport().firePropertyChange(PROPERTY_IO_CAPABLE, pce.getOldValue(), pce.getNewValue());
            }
        });

        saveRequired = false;
    }

    @Override
    public long getIdentifier() {
        return this.uniqueId;
    }

    /**
     * Copies the parent's dependents into a new list and adds the module data, so commit and
     * rollback on this model also reach it.
     */
    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        final Collection<CommitRollback> crs = new ArrayList<>(super.getDependentCommitRollbacks());
        crs.add(switchModuleData);

        return crs;
    }

    /**
     * Applies the parent's defaults first, then resets the module data.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();

        switchModuleData.initDefaults();
    }

    /**
     * A DemoSwitchDataModel keeps its entries. getSerial never asks the controller for such a
     * model, so the cache is its only source of serials.
     */
    public void clearSerialCache() {
        if (!(this instanceof DemoSwitchDataModel)) {
            serialCache.clear();
        }
    }

    /**
     * Lets subclasses read and fill the same map that getSerial uses.
     */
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
     * Must be set before a connection comes up, because the connected callback posts its reload
     * loop only onto this processor.
     */
    public void setRequestProcessor(final RequestProcessor rp) {
        this.rp = rp;
    }

    /**
     * Writes the system data through the controller. saveRequired is set only when that write
     * returns normally. A ConfigException is logged and swallowed, leaving the flag unchanged,
     * while DeviceConnectionException and BusyException reach the caller. The other send methods
     * below follow the same pattern for their own data type.
     */
    public void sendSystemData() throws DeviceConnectionException, BusyException {
        try {
            getController().setSystemData();
            // Placed after the write so a failed write does not make requiresSave report changes
            // that never reached the device.
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Same pattern as sendSystemData for the given matrix entries. If the controller returns
     * normally for an empty iterable, saveRequired is still set.
     */
    public void sendMatrixData(Iterable<MatrixData> matrixDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setMatData(matrixDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Same write-then-flag pattern for user entries.
     */
    public void sendUserData(Iterable<UserData> userDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setUserData(userDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Same write-then-flag pattern for extender entries.
     */
    public void sendExtenderData(Iterable<ExtenderData> extenderDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setExtenderData(extenderDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Same write-then-flag pattern for CPU entries.
     */
    public void sendCpuData(Iterable<CpuData> cpuDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setCpuData(cpuDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Same write-then-flag pattern for console entries.
     */
    public void sendConsoleData(Iterable<ConsoleData> consoleDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setConsoleData(consoleDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Same write-then-flag pattern for function key entries.
     */
    public void sendFunctionKeyData(Iterable<FunctionKeyData> functionKeyDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setFunctionKeyData(functionKeyDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Same write-then-flag pattern for remote entries.
     */
    public void sendRemoteData(Iterable<RemoteData> remoteDatas) throws DeviceConnectionException, BusyException {
        try {
            getController().setRemoteData(remoteDatas);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Same write-then-flag pattern for port entries.
     */
    public void sendPortData(Iterable<PortData> portData) throws DeviceConnectionException, BusyException {
        try {
            getController().setPortData(portData);
            saveRequired = true;
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Factory hook that getSwitchModuleData calls once, on first use; override it to supply
     * different module data.
     */
    protected SwitchModuleData createSwitchModuleData() {
        return new TeraSwitchModuleData(getChangeSupport(), this);
    }

    /**
     * Creates the module data lazily; every later call returns the same instance.
     */
    public SwitchModuleData getSwitchModuleData() {
        if (switchModuleData == null) {
            switchModuleData = createSwitchModuleData();
        }
        return switchModuleData;
    }

    public FirmwareData getFirmwareData() {
        return firmwareData;
    }

    /**
     * Reads the device clock under the lock. Both failure types come back as ConfigException -7.
     * checkConnectivity and getLicense use this as their probe.
     */
    public LocalDateTime getTime() throws ConfigException, BusyException {
        lock.lock();
        try {
            return controller.getTime();
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the device clock under the lock, with the same -7 wrapping as getTime.
     */
    public void setTime(LocalDateTime date) throws ConfigException, BusyException {
        lock.lock();
        try {
            controller.setTime(date);
        } catch (DeviceConnectionException | ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refreshes the MAC addresses in the current network data and then commits the system config
     * data. Which interface gets its MAC from this connection, and which from the other CPU's
     * model, depends on the config version and on this CPU's master, slave or secondary role.
     */
    public void reloadNetworkData() throws ConfigException, BusyException {
        lock.lock();
        try {

            // System data is fetched only when no full config reload happened within RELOAD_DELAY;
            // otherwise the values from that reload are used as they are.
            if (lastReloadConfigTimestamp + RELOAD_DELAY < System.currentTimeMillis()) {
                getController().getSystemData();
            }
            
            final NetworkData networkData1 = getConfigData().getSystemConfigData().getNetworkDataCurrent1();
            
            // Below config version 196610 there is no role handling, and network 1 always takes
            // this connection's MAC (see the final else).
            if (getConfigMetaData().getVersion() >= 196610) {
                // On a master CPU, network 1 is this controller's own interface.
                if (getConfigData().getSystemConfigData().isMasterCpu()) {
                    networkData1.setMacAddress(getController().getMacAddress());

                    // mac address of eth2 of master cpu is maybe from slave cpu
                    final NetworkData networkData2 = getConfigData().getSystemConfigData().getNetworkDataCurrent2();
                    // The other CPU is asked only when the config version is at most 196614 or the
                    // slave is active, and at most once per LARGE_RELOAD_DELAY. Example: a lookup
                    // at t=0 blocks further lookups until t passes 10000. The timestamp is set
                    // before the lookup, so a failed lookup also waits the full delay.
                    if ((getConfigMetaData().getVersion() <= 196614 || getConfigData().getSystemConfigData().isSlaveActive()) && lastReloadNetworkDataExternal + LARGE_RELOAD_DELAY < System.currentTimeMillis()) {
                        lastReloadNetworkDataExternal = System.currentTimeMillis();
                        // Looks up a model for network 2's address. When none comes back, network
                        // 2 keeps its previous MAC.
                        final TeraSwitchDataModel externalModel = Utilities.getExternalModel(this, IpUtil.getAddressString(networkData2.getAddress()), false);
                        if (externalModel != null) {
                            networkData2.setMacAddress(externalModel.getMacAddress());
                        }
                    }
                } else if (getConfigData().getSystemConfigData().isSlaveCpu() || getConfigData().getSystemConfigData().isSecondaryCpu()) {
                    // mac address of eth2 on slave or secondary cpu
                    final NetworkData networkData2 = getConfigData().getSystemConfigData().getNetworkDataCurrent2();
                    // On a slave or secondary CPU, network 2 is this controller's own interface.
                    networkData2.setMacAddress(getController().getMacAddress());

                    // mac address of eth1 of slave cpu is maybe from master cpu
                    if ((getConfigMetaData().getVersion() <= 196614 || getConfigData().getSystemConfigData().isMasterActive()) 
                            && getConfigData().getSystemConfigData().isSlaveCpu()
                            && lastReloadNetworkDataExternal + LARGE_RELOAD_DELAY < System.currentTimeMillis()) {
                        lastReloadNetworkDataExternal = System.currentTimeMillis();
                        final TeraSwitchDataModel externalModel = Utilities.getExternalModel(this, IpUtil.getAddressString(networkData1.getAddress()), false);
                        if (externalModel != null) {
                            networkData1.setMacAddress(externalModel.getMacAddress());
                        }
                    }
                } else {
                    // A CPU that is neither master, slave nor secondary takes only network 1 from
                    // its own controller.
                    networkData1.setMacAddress(getController().getMacAddress());
                }
            } else {
                networkData1.setMacAddress(getController().getMacAddress());
            }

            // Commits all system config changes, including the new MAC values, so they are no
            // longer pending.
            getConfigData().getSystemConfigData().commit(Threshold.ALL);
        } catch (DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Package-private and without locking. reloadNetworkData calls it on the other CPU's model to
     * read that device's MAC.
     */
    String getMacAddress() throws ConfigException, BusyException, DeviceConnectionException {
        return getController().getMacAddress();
    }

    /**
     * Reads 256 bytes in two 128-byte reads at offsets 0 and 128, with no open or close call
     * around them. Both failure kinds are logged with the level triple and rethrown as
     * ConfigException -7.
     */
    public byte[] getEdid(final byte level1, final byte level2, final byte level3) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
        try {
            for (int offset = 0, size = 128; offset < 256; offset += size) {
                baos.write(getController().getUpdateRead(level1, level2, level3, offset, size));
            }
        } catch (final DeviceConnectionException ex) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (final ConfigException | IOException ce) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        }
        return baos.toByteArray();
    }

    /**
     * Opens the update target, writes the data in 64-byte chunks at matching offsets, then closes
     * it. Example: 256 bytes give writes at 0, 64, 128 and 192; 100 bytes give 64 bytes at 0 and
     * 36 at 64. Empty data gives an open and a close with no write.
     */
    public void setEdid(final byte level1, final byte level2, final byte level3, final byte[] data) throws ConfigException, BusyException {
        try {
            getController().setUpdateOpen(level1, level2, level3);
            for (int offset = 0, count = 64; offset < data.length; offset += count) {
                // Clamps the last chunk to the end of the array so copyOfRange never pads it.
                final int to = offset + count > data.length ? data.length : offset + count;
                final byte[] subData = Arrays.copyOfRange(data, offset, to);
                getController().setUpdateWrite(level1, level2, level3, offset, subData, true);
            }
            getController().setUpdateClose(level1, level2, level3);
        } catch (final DeviceConnectionException | ConfigException ex) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * Reads the fixed range 0xF000 up to 0xF5FF on level3 10, which is 1535 bytes, the initial
     * buffer size. The close runs in finally even after a failed read, and a connection failure
     * during the close is only printed.
     */
    public byte[] getHid(byte level1, byte level2) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(1535);

        final byte level3 = 10;
        final int blockSize = 128;
        final int startOffest = 0xF000, endOffset = 0xF5FF;
        try {
            getController().setUpdateOpen(level1, level2, level3);
            // Each step reads min(128, remaining) bytes. Example: 1535 = 11*128 + 127, so eleven
            // full reads are followed by one read of 127 bytes at 0xF580.
            for (int offset=startOffest, size; offset<endOffset; offset+=size) {
                size = endOffset - offset;
                size = size < blockSize? size : blockSize;
                baos.write(getController().getUpdateRead(level1, level2, level3, offset, size));
            }
        } catch (final DeviceConnectionException ex) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (final ConfigException | IOException ce) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        } finally {
            try {
                getController().setUpdateClose(level1, level2, level3);
            } catch (DeviceConnectionException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return baos.toByteArray();
    }

    /**
     * Writes into the same 0xF000 to 0xF5FF range on level3 10 in 64-byte chunks, stopping at the
     * end of the range or of the data, whichever comes first. Example: 100 bytes give 64 at 0xF000
     * and 36 at 0xF040. Bytes past the first 1535 are not sent.
     */
    public void setHid(byte level1, byte level2, byte[] data) throws ConfigException, BusyException {
        final byte level3 = 10;
        final int blockSize = 64;
        final int startOffset = 0xF000, endOffset = 0xF5FF;
        try {
            getController().setUpdateOpen(level1, level2, level3);
            // Device offset and array index advance together, so array byte k always goes to
            // address 0xF000 + k.
            for (int offset=startOffset, arrayIndex=0, size; offset<endOffset && arrayIndex < data.length; offset+=size, arrayIndex+=size) {
                size = endOffset - offset;
                size = size < blockSize? size : blockSize;
                final int to = arrayIndex + size > data.length ? data.length : arrayIndex + size;
                final byte[] subData = Arrays.copyOfRange(data, arrayIndex, to);
                getController().setUpdateWrite(level1, level2, level3, offset, subData, true);
            }
            getController().setUpdateClose(level1, level2, level3);
        } catch (final DeviceConnectionException | ConfigException ex) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * Reads the 128-byte block on level3 11 at offset 0. With one block of exactly blockSize, the
     * loop runs once.
     */
    public byte[] getConfig(byte level1, byte level2) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(128);

        final byte level3 = 11;
        final int blockSize = 128;
        final int startOffset = 0, endOffset = 0x80;
        try {
            for (int offset=startOffset, size; offset<endOffset; offset+=blockSize) {
                size = endOffset - offset;
                size = size < blockSize? size : blockSize;
                baos.write(getController().getUpdateRead(level1, level2, level3, offset, size));
            }
        } catch (final DeviceConnectionException ex) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (final ConfigException | IOException ce) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        }
        return baos.toByteArray();
    }

    /**
     * Writes at most 128 bytes to level3 11 at offset 0, inside an open and close pair. Shorter
     * data is padded to the full block.
     */
    public void setConfig(byte level1, byte level2, byte[] data) throws ConfigException, BusyException {
        final byte level3 = 11;
        final int blockSize = 128;
        final int startOffset = 0, endOffset = 0x80;
        try {
            getController().setUpdateOpen(level1, level2, level3);
            for (int offset=startOffset, arrayIndex=0, size; offset<endOffset && arrayIndex < data.length; offset+=size, arrayIndex+=size) {
                size = endOffset - offset;
                size = size < blockSize? size : blockSize;
                final int to = arrayIndex + size > data.length ? data.length : arrayIndex + size;
                final byte[] subData;
                // When the data ends before one full block, Arrays.copyOf pads with zero bytes up
                // to 128. Example: 100 bytes become 100 data bytes followed by 28 zeros. Data
                // longer than 128 bytes is cut at 128 by the range check.
                if (to < blockSize) {
                    subData = Arrays.copyOf(data, blockSize);
                } else {
                    subData = Arrays.copyOfRange(data, arrayIndex, to);
                }
                
                getController().setUpdateWrite(level1, level2, level3, offset, subData, true);
            }
            getController().setUpdateClose(level1, level2, level3);
        } catch (final DeviceConnectionException | ConfigException ex) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * Reads level3 13 in 256-byte blocks until a read returns fewer bytes than asked for. Example:
     * replies of 256, 256 and 40 bytes give 552 bytes in three reads. If the data ends exactly on
     * a block boundary, one further read is made, and the loop ends when that read is short.
     */
    public byte[] getIpCpuConfig(byte level1, byte level2) throws ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(128);

        final byte level3 = 13;
        final int blockSize = 256;
        final int startOffset = 0;
        try {
            // The loop runs while the last reply was a full block, so size starts at blockSize to
            // force the first read.
            for (int offset=startOffset, size=blockSize; size==blockSize; offset+=blockSize) {
                byte[] data = getController().getUpdateRead(level1, level2, level3, offset, blockSize);
                baos.write(data);
                size = data.length;
            }
        } catch (final DeviceConnectionException ex) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        } catch (final ConfigException | IOException ce) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ce.getMessage()));
            throw new ConfigException(-7, ce);
        }
        return baos.toByteArray();
    }

    /**
     * Writes all of the data to level3 13 in 128-byte blocks inside an open and close pair, with
     * no upper offset limit.
     */
    public void setIpCpuConfig(byte level1, byte level2, byte[] data) throws ConfigException, BusyException {
        final byte level3 = 13;
        final int blockSize = 128;
        final int startOffset = 0;
        try {
            getController().setUpdateOpen(level1, level2, level3);
            for (int offset=startOffset, arrayIndex=0; arrayIndex < data.length; offset+=blockSize, arrayIndex+=blockSize) {
                final int to = arrayIndex + blockSize > data.length ? data.length : arrayIndex + blockSize;
                final byte[] subData;
                // Only data shorter than one block is padded with zeros to 128 bytes. A short
                // final block of longer data is sent as it is. Example: 300 bytes go out as 128,
                // 128 and 44 bytes at offsets 0, 128 and 256.
                if (to < blockSize) {
                    subData = Arrays.copyOf(data, blockSize);
                } else {
                    subData = Arrays.copyOfRange(data, arrayIndex, to);
                }
                getController().setUpdateWrite(level1, level2, level3, offset, subData, true);
            }
            getController().setUpdateClose(level1, level2, level3);
        } catch (final DeviceConnectionException | ConfigException ex) {
            LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * A DemoSwitchDataModel gets null without any device call. Otherwise the controller's answer
     * is trimmed, and for level2 from 1 to 8 it is passed through ExtenderFirmwareStringConverter.
     * A null answer is returned as null.
     */
    String getVersion(final byte level1, final byte level2, final byte level3) throws ConfigException, BusyException {
        String version = null;
        if (version == null && !(this instanceof DemoSwitchDataModel)) {
            try {
                lock.lock();
                version = getController().getVersion(level1, level2, level3);
                if (version != null) {
                    version = version.trim();
                    // convert string format for firmware format of extenders and hid devices
                    if (level2 > 0 && level2 < 9) {
                        version = ExtenderFirmwareStringConverter.convert(version);
                    }
                }
            } catch (final DeviceConnectionException dce) {
                LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, dce.getMessage()));
                throw new ConfigException(-7, dce);
            } catch (final ConfigException ce) {
                LOG.log(Level.SEVERE, "Level: " + level1 + "_" + level2 + "_" + level3, ce);
                throw new ConfigException(-7, ce);
            } finally {
                lock.unlock();
            }
        }
        return version;
    }

    /**
     * Opens a file on the module in the given slot and returns false when that slot has no module
     * data. Linux modules use mode 3 and the path prefix; other modules use mode 1 and the bare
     * name, so the prefix is ignored for them.
     */
    private boolean setFileOpen(final int slot, final String name, final String path) throws ConfigException, BusyException {
        try {
            final ModuleData moduleData = getSwitchModuleData().getModuleData(slot);
            if (moduleData == null) {
                return false;
            } else {
                int mode = 1;
                final StringBuilder absolutePath = new StringBuilder();
                if (moduleData.isLinux()) {
                    mode = 3;
                    absolutePath.append(path);
                }
                absolutePath.append(name);
                getController().setFileOpen((byte) slot, mode, absolutePath.toString());
                return true;
            }
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        }
    }

    /**
     * Returns null when no module sits in the slot. Otherwise it reads the first 35 bytes of the
     * file from the "update/" folder, decodes them with the platform charset, closes the file and
     * drops the first five characters. A string shorter than five characters is returned
     * unchanged.
     */
    public String getIOBoardExtenderFileVersion(final int slot, final String name) throws ConfigException, BusyException {
        lock.lock();
        final int versionStringLength = 35;
        try {
            if (!setFileOpen(slot, name, "update/")) {
                return null;
            }

            final String version = new String(getController().getFileRead((byte) slot, versionStringLength));
            getController().setFileClose((byte) slot);
            return version.length() >= 5 ? version.substring(5) : version;
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads a file from the "log/" folder in 2048-byte reads until a read comes back shorter.
     * Example: a 5000-byte file gives reads of 2048, 2048 and 904 bytes. An empty slot gives an
     * empty array, not null.
     */
    public byte[] getLinuxBoardLog(final int slot, final String name) throws ConfigException, BusyException {
        lock.lock();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        try {
            if (!setFileOpen(slot, name, "log/")) {
                return baos.toByteArray();
            }

            byte[] bytes;
            do {
                bytes = getController().getFileRead((byte) slot, 2048);
                baos.write(bytes);
            } while (bytes.length == 2048);
            getController().setFileClose((byte) slot);
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } catch (IOException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
        return baos.toByteArray();
    }

    /**
     * Opens the named log so the controller can return the IO update status bytes, closes the
     * file, then parses fixed records: three integers (type, date, time) and a 64-character
     * message. An empty slot gives an empty list.
     */
    public Collection<FirmwareUpdateIoBoardLogData> getIOBoardLog(final int slot, final String name) throws ConfigException, BusyException {
        lock.lock();
        final List<FirmwareUpdateIoBoardLogData> logs = new ArrayList<>();
        try {
            if (!setFileOpen(slot, name, "log/")) {
                return logs;
            }

            final byte[] bytes = getController().getIOUpdateStatus((byte) slot);
            getController().setFileClose((byte) slot);

            final InputStream is = new ByteArrayInputStream(bytes);
            final CfgReader reader = new CfgReader(is, true);

            while(reader.available() > 0) {
                final int type = reader.readInteger();
                int date = reader.readInteger();
                int time = reader.readInteger();
                final String message = reader.readString(64, 0);

                // skip empty lines
                if (date == 0 || time == 0) {
                    continue;
                }

                // Time is packed as hours, minutes, seconds and millis, one byte each from the top
                // down; date holds the year in the upper 16 bits, then month and day bytes.
                final int rspMillis = 0xFF & time;
                time >>= 8;
                final int rspSeconds = 0xFF & time;
                time >>= 8;
                final int rspMinutes = 0xFF & time;
                time >>= 8;
                final int rspHours = 0xFF & time;

                final int rspDay = 0xFF & date;
                date >>= 8;
                final int rspMonth = 0xFF & date;
                date >>= 8;
                final int rspYear = 0xFFFF & date;

                // %X prints each field's hex digits, so the bytes are taken as decimal digit
                // pairs. Example: time 0x12345699 yields "12:34:56.099".
                final String sDateTime = String.format("%04X-%02X-%02X %02X:%02X:%02X.%03X",
                                                          rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds, rspMillis);
                LocalDateTime dateTime = null;
                try {
                    dateTime = LocalDateTime.parse(sDateTime, dfWithMillis);
                } catch (IllegalArgumentException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }

                // Entries left without a parsed date-time are left out of the result.
                if (dateTime == null) {
                    continue;
                }

                logs.add(new FirmwareUpdateIoBoardLogData(slot, dateTime, type, message));
            }

            try {
                is.close();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }

        return logs;
    }

    /**
     * Skipped when a full config reload or this method itself ran within RELOAD_DELAY. Otherwise
     * it reads system data, commits it, and records the time only after success, so a failed call
     * does not block the next one.
     */
    public void reloadSystemData() throws ConfigException, BusyException {
        lock.lock();
        try {
            // if reloadConfigData is called recently, this is not needed
            if (this.lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            // if this method has been called recently, skip this call
            if (this.lastReloadSystemTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            getController().getSystemData();
            getConfigData().getSystemConfigData().commit(Threshold.ALL);

            this.lastReloadSystemTimestamp = System.currentTimeMillis();
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Skipped only by a recent full config reload; it has no timestamp of its own and commits
     * nothing itself.
     */
    public void reloadMatrixData() throws ConfigException, BusyException {
        lock.lock();
        try {
            // if reloadConfigData is called recently, this is not needed
            if (this.lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            getController().getMatData(getConfigData().getMatrixDatas());
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keeps the low 24 bits of the controller's value. Example: 0x7F000123 becomes 0x000123.
     */
    @Override
    public int getConfigVersion() throws ConfigException, BusyException {
        lock.lock();
        int version = 0;
        try {
            version = getController().getConfigVersion() & 0xFFFFFF;
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
        return version;
    }

    /**
     * Reads the matrix status under the lock with no throttling, so every call reaches the device.
     */
    public void reloadMatrixStatus() throws ConfigException, BusyException {
        lock.lock();
        try {
            controller.getStatus();
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The device version is stored in the meta data before the meta data itself is read. The
     * timestamp is set only after both succeed, so a failure lets the next call try again at once.
     */
    public void reloadConfigMetaData() throws ConfigException, BusyException {
        lock.lock();
        try {
            // if this method has been called recently, skip this call
            if (this.lastReloadConfigMetaTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            int version = getController().getConfigVersion();
            getConfigMetaData().setVersion(version);
            getController().getConfigMetaData();

            this.lastReloadConfigMetaTimestamp = System.currentTimeMillis();
        } catch (final DeviceConnectionException dce) {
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
     * The full reload. It reads the config version into the meta data, then the config data, and
     * the grid data only when the meta data is not an SNMP version. The timestamp written at the
     * end is what makes the narrower reloads skip for RELOAD_DELAY.
     */
    public void reloadConfigData(boolean verbose) throws ConfigException, BusyException {
        lock.lock();
        try {
            // if reloadConfigData recently called, than skip this call
            if (this.lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            // Verbose mode applies only to this reload; it is switched off again after the reads.
            setVerbose(verbose);
            int version = getController().getConfigVersion();
            getConfigMetaData().setVersion(version);
            getController().getConfigData();
            if (!getConfigMetaData().isSnmpVersion()) {
                getController().getGridData();
            }
            
            setVerbose(false);

            // Set only after every read succeeded, so a failed reload does not suppress the
            // partial reloads that follow.
            this.lastReloadConfigTimestamp = System.currentTimeMillis();
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reloads every extender the config data holds.
     */
    public void reloadExtenderData() throws ConfigException, BusyException {
        getConfigData().isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        reloadExtenderData(getConfigData().getExtenderDatas());
    }

    /**
     * Skipped after a recent full reload. Only the requested extenders are read, but every changed
     * extender in the config data is committed, including ones outside the request.
     */
    public void reloadExtenderData(Iterable<ExtenderData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            // if reloadConfigData recently called, than skip this call
            if (this.lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            getController().getExtenderData(requestedDatas);
            for (final ExtenderData extenderData : getConfigData().getExtenderDatas()) {
                if (extenderData.isChanged()) {
                    extenderData.commit();
                }
            }
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reloads every CPU the config data holds.
     */
    public void reloadCpuData() throws ConfigException, BusyException {
        reloadCpuData(getConfigData().getCpuDatas());
    }

    /**
     * Skipped after a recent full reload. postReadingCpuManagement runs on the freshly read data
     * before the commit loop, so any changes it makes are committed along with the read values.
     */
    public void reloadCpuData(Iterable<CpuData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            // if reloadConfigData recently called, than skip this call
            if (this.lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            getController().getCpuData(requestedDatas);
            postReadingCpuManagement();
            for (final CpuData cpuData : getConfigData().getCpuDatas()) {
                if (cpuData.isChanged()) {
                    cpuData.commit();
                }
            }
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reloads every console the config data holds.
     */
    public void reloadConsoleData() throws ConfigException, BusyException {
        reloadConsoleData(getConfigData().getConsoleDatas());
    }

    /**
     * Skipped after a recent full reload. It then reads the requested consoles and commits every
     * changed console.
     */
    public void reloadConsoleData(Iterable<ConsoleData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            // if reloadConfigData recently called, than skip this call
            if (this.lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            getController().getConsoleData(requestedDatas);
            for (final ConsoleData consoleData : getConfigData().getConsoleDatas()) {
                if (consoleData.isChanged()) {
                    consoleData.commit();
                }
            }
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reloads every function key entry the config data holds.
     */
    public void reloadFunctionKeyData() throws ConfigException, BusyException {
        reloadFunctionKeyData(getConfigData().getFunctionKeyDatas());
    }

    /**
     * Skipped after a recent full reload. It then reads the requested entries and commits every
     * changed function key entry.
     */
    public void reloadFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            // if reloadConfigData recently called, than skip this call
            if (this.lastReloadConfigTimestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }

            getController().getFunctionKeyData(requestedDatas);
            for (FunctionKeyData fkd : getConfigData().getFunctionKeyDatas()) {
                if (fkd.isChanged()) {
                    fkd.commit();
                }
            }
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Not throttled: it always reads all users, applies postReadingUserManagement, then commits
     * every changed user.
     */
    public void reloadUserData() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getUserData(getConfigData().getUserDatas());
            postReadingUserManagement();
            for (UserData userData : getConfigData().getUserDatas()) {
                if (userData.isChanged()) {
                    userData.commit();
                }
            }
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Not throttled: it always reads all remote entries and commits the changed ones.
     */
    public void reloadRemoteData() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getRemoteData(getConfigData().getRemoteDatas());
            for (RemoteData remoteData : getConfigData().getRemoteDatas()) {
                if (remoteData.isChanged()) {
                    remoteData.commit();
                }
            }
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Callers can hold this lock to group several calls. Because it is reentrant, the locked
     * methods of this class still work while they hold it.
     */
    @Override
    public Lock getLock() {
        return this.lock;
    }

    /**
     * Same as the two-argument form with the connectivity thread enabled.
     */
    @Override
    public void setConnection(final String hostname) throws ConfigException, BusyException {
        setConnection(hostname, true);
    }

    /**
     * Binds the controller to the host under uniqueId and makes sure the link is up before
     * registering the listener. Each call registers a new listener and, with enablePing, starts
     * another checker thread.
     */
    @Override
    public void setConnection(final String hostname, boolean enablePing) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setConnection(uniqueId, hostname);
            getController().ensureConnection(uniqueId);
            getController().addConnectionListener(connectionListener = new ConnectionListener() {

                @Override
                public void connected() {

                    // With no RequestProcessor set, the connected event triggers no reload.
                    if (rp != null) {
                        rp.post(new Runnable() {

                            @Override
                            public void run() {
                                boolean busy = true;
                                // Retries until reloadConfigData, reloadNetworkData and
                                // setLevel(10) all succeed in one pass, waiting 5 s after any
                                // ConfigException or BusyException. The 5 s wait is longer than
                                // RELOAD_DELAY, so each retry really reads the config again. An
                                // interrupt during the wait is printed and the loop keeps going.
                                while (busy) {
                                    try {
                                        busy = false;
                                        reloadConfigData();
                                        reloadNetworkData();
                                        setLevel(10);
                                    } catch (ConfigException ce) {
                                        LOG.log(Level.INFO, "setConnection", ce);
                                        try {
                                            busy = true;
                                            Thread.sleep(5000);
                                        } catch (InterruptedException ex) {
                                            Exceptions.printStackTrace(ex);
                                        }
                                    } catch (BusyException be) {
                                        LOG.log(Level.INFO, "setConnection -- matrix switch is busy");
                                        try {
                                            busy = true;
                                            Thread.sleep(5000);
                                        } catch (InterruptedException ex) {
                                            Exceptions.printStackTrace(ex);
                                        }
                                    }

                                }
                            }
                        });
                    }

                }

            });
            // The checker thread polls until the controller stops reporting IO capability.
            if (enablePing) {
                final Thread th = new Thread(new ConnectivityChecker());
                th.start();
            }
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Removes the listener registered by the last setConnection, then unbinds this model's key
     * from the controller by passing a null host.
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
     * Runs without this model's lock. For each matrix entry with active status, it removes the
     * model registered under that host address from the manager and closes its connection;
     * addresses with no registered model are skipped.
     */
    @Override
    public void closeExternalConnection() {

        for (MatrixData matrixData : getConfigData().getMatrixDatas()) {
            if (matrixData.isStatusActive()) {
                TeraSwitchDataModel model = TeraSwitchDataModelManager.getInstance().remove(IpUtil.getAddressString(matrixData.getHostAddress()));
                if (model != null) {
                    model.closeConnection();
                }
            }
        }
    }

    /**
     * Check whether the connected Switch Matrix support IO communication.
     * Basically it may send commands to an IO device within the Matrix or a
     * connected Extender.
     *
     * @return true if the connected system support IO communication. else
     * false.
     */
    @Override
    public boolean isIOCapable() {
        return controller.isIOCapable();
    }

    /**
     * Package-private access to the single controller, used by methods here and by the
     * ConnectivityChecker.
     */
    TeraController getController() {
        return controller;
    }

    /**
     * Sets level 10 on the controller before asking it to activate the configuration number.
     */
    @Override
    public void activateConfig(int configNr) throws ConfigException, BusyException {
        lock.lock();
        try {
            setLevel(10);
            getController().activateConfig(configNr);
        } catch (final DeviceConnectionException dce) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * saveRequired is cleared only after setSave returns. A connection failure is logged at INFO
     * and leaves the flag set, while a ConfigException is rethrown as -7.
     */
    @Override
    public void save() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setSave();
            this.saveRequired = false;
        } catch (final DeviceConnectionException dce) {
            LOG.log(Level.INFO, "Connection Timout", dce);
        } catch (final ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same handling as save: the flag is cleared only after the controller call succeeds.
     */
    @Override
    public void shutdown(int value) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setShutdown(value);
            this.saveRequired = false;
        } catch (final DeviceConnectionException dce) {
            LOG.log(Level.INFO, "Connection Timout", dce);
        } catch (final ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Connection failures are only logged; saveRequired is not touched.
     */
    @Override
    public void factoryReset(int slot) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setFactoryReset(slot);
        } catch (final DeviceConnectionException dce) {
            LOG.log(Level.INFO, "Connection Timout", dce);
        } catch (final ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * saveRequired is cleared in finally, so it is cleared even when the restart fails or throws.
     */
    @Override
    public void restart(int module, int value) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setRestart(module, value);
        } catch (final DeviceConnectionException dce) {
            LOG.log(Level.WARNING, "Connection Timout", dce);
        } catch (final ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            this.saveRequired = false;
            lock.unlock();
        }        
    }

    /**
     * Picks the module argument from the config version: 0 below 196611, otherwise 255.
     */
    public void restartAll(int value) throws ConfigException, BusyException {
        int p1 = getConfigMetaData().getVersion() < 196611 ? 0 : 255;
        restart(p1, value);
    }

    /**
     * Module 0 with value 1.
     */
    public void restartCpuBoard() throws ConfigException, BusyException {
        restart(0, 1);
    }
    
    /**
     * The given module with value 1.
     */
    public void restartIOBoard(int module) throws ConfigException, BusyException {
        restart(module, 1);
    }
    
    /**
     * A connection failure becomes ConfigException -13 with no cause attached. Other config errors
     * become -7, and saveRequired is cleared only on success.
     */
    @Override
    public void reset(final byte level1, final byte level2, final byte level3) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setReset(level1, level2, level3);
            this.saveRequired = false;
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-13);
        } catch (final ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends an OSD update request for level1 under the lock.
     */
    public void osdUpdate(final int level1) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setOsdUpdate(level1);
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Both failure types are rethrown as ConfigException -7.
     */
    @Override
    public void setServiceMode(final int id, final boolean serviceMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setServiceMode(id, serviceMode);
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } catch (final ConfigException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Port-level form of the service mode switch, with the same -7 wrapping.
     */
    @Override
    public void setServiceMode(final int moduleId, final int portId, final boolean serviceMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setServiceMode(moduleId, portId, serviceMode);
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * After switching the update mode, fires a property named from id with ends "_0_0". The old
     * value -99 differs from any id other than -99, so listeners that ignore equal old and new
     * values still get the event.
     */
    public void setUpdateMode(final int id, final int type) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setUpdateMode(id, type);
            String propertyName = MessageFormat.format("{0}{1}_{2}_{3}", "ReadWriteableFirmwareData.FirmwareData.IOEXT_", id, 0, 0);
            getChangeSupport().firePropertyChange(propertyName, -99, id);
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the controller level under the lock; setConnection's reload loop and activateConfig
     * both use level 10.
     */
    public void setLevel(final int level) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setLevel(level);
        } catch (DeviceConnectionException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs the controller's retBusy under the lock; the slot overload below passes a slot number.
     */
    public void sendUpdateIoFlash() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().retBusy();
        } catch (DeviceConnectionException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    public void sendUpdateIoFlash(int slot) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().retBusy(slot);
        } catch (DeviceConnectionException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the CPU-to-console matrix once, then commits the changed consoles and after them the
     * changed CPUs.
     */
    public void reloadCpuConsoleMatrix() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getCpuConsoleMatrix();
            for (ConsoleData consoleData : getConfigData().getConsoleDatas()) {
                if (consoleData.isChanged()) {
                    consoleData.commit();
                }
            }
            for (CpuData cpuData : getConfigData().getCpuDatas()) {
                if (cpuData.isChanged()) {
                    cpuData.commit();
                }
            }
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the controller's all-off command under the lock.
     */
    public void sendDisconnectAll() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setAllOff();
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void sendConsole(final ConsoleData consoleData, final CpuData cpuData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setConsole(consoleData, cpuData);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void sendCpu(final CpuData cpuData, final ConsoleData consoleData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpu(cpuData, consoleData);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void sendCpuConsole(final CpuData cpuData, final ConsoleData consoleData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpuConsole(cpuData, consoleData);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same as sendCpuConsole but with mode 2, the mode that sendCpuConsoleBlock uses when CPU and
     * console are both private.
     */
    public void sendCpuConsolePrivate(final CpuData cpuData, final ConsoleData consoleData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpuConsole(cpuData, consoleData, 2);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sorts each console into one of three routes. Video-only consoles with a CPU get an
     * individual mode 1 call. Consoles where both sides are private get an individual mode 2 call.
     * All others, including consoles with no CPU, go to one block call. The block call is sent
     * after all individual calls, even when the map is empty.
     */
    public void sendCpuConsoleBlock(final Collection<ConsoleData> consoles) throws ConfigException, BusyException {
        lock.lock();
        try {
            final Map<ConsoleData, CpuData> map = new HashMap<>();
            for (final ConsoleData consoleData : consoles) {
                final CpuData cpuData = consoleData.getCpuData();
                if (cpuData != null && consoleData.isStatusVideoOnly()) {
                    getController().setCpuConsole(cpuData, consoleData, 1);
                } else
                if (cpuData != null && cpuData.isStatusPrivate() && consoleData.isStatusPrivate()) {
                    getController().setCpuConsole(cpuData, consoleData, 2);
                } else {
                    map.put(consoleData, cpuData);
                }
            }
            getController().setCpuConsoleBlock(map);
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same as the three-map form with no private entries.
     */
    public void sendCpuConsoleBlock(final Map<ConsoleData, CpuData> fullAccess, final Map<ConsoleData, CpuData> videoAccess) throws ConfigException, BusyException {
        sendCpuConsoleBlock(fullAccess, videoAccess, Collections.emptyMap());
    }

    /**
     * Sends the full-access map as one block first, then one mode 1 call per video-access entry
     * and one mode 2 call per private entry. A failure stops the remaining calls.
     */
    public void sendCpuConsoleBlock(final Map<ConsoleData, CpuData> fullAccess, final Map<ConsoleData, CpuData> videoAccess, final Map<ConsoleData, CpuData> privateMode) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setCpuConsoleBlock(fullAccess);
            for (final Map.Entry<ConsoleData, CpuData> entry : videoAccess.entrySet()) {
                getController().setCpuConsole(entry.getValue(), entry.getKey(), 1);
            }
            for (final Map.Entry<ConsoleData, CpuData> entry : privateMode.entrySet()) {
                getController().setCpuConsole(entry.getValue(), entry.getKey(), 2);
            }
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the CPU, its extender, the console and its extender in one controller call.
     */
    public void sendConsoleExtender(final CpuData cpuData, final ExtenderData cpuExtData, final ConsoleData consoleData, final ExtenderData conExtData) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setConExt(cpuData, cpuExtData, consoleData, conExtData);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Maps every active console, except those returned by getConsoles(65536), to no CPU and sends
     * that map as one block call.
     */
    public void sendDisconnectPorts() throws ConfigException, BusyException {
        lock.lock();
        try {
            Collection<ConsoleData> consoleDatas = getConfigData().getConfigDataManager().getActiveConsoles();
            Collection<ConsoleData> virtualConsoleDatas = getConfigData().getConfigDataManager().getConsoles(65536);

            consoleDatas.removeAll(virtualConsoleDatas);

            Map<ConsoleData, CpuData> map = new HashMap<>();
            for (ConsoleData consoleData : consoleDatas) {
                map.put(consoleData, null);
            }
            getController().setCpuConsoleBlock(map);
        } catch (final DeviceConnectionException ex) {
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the assignment block for consoles, then commits the changed consoles.
     */
    public void reloadVirtualConsoleAssignment() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getVirtualConsoleBlock();
            for (ConsoleData consoleData : getConfigData().getConsoleDatas()) {
                if (consoleData.isChanged()) {
                    consoleData.commit();
                }
            }
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the given consoles in one block call; an empty varargs call still reaches the
     * controller.
     */
    public void sendVirtualConsoleAssignment(ConsoleData... consoleDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setVirtualConsoleBlock(consoleDatas);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Reads the CPU assignment block, then commits the changed CPUs.
     */
    public void reloadRealCpuAssignment() throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().getRealCpuBlock();
            for (CpuData cpuData : getConfigData().getCpuDatas()) {
                if (cpuData.isChanged()) {
                    cpuData.commit();
                }
            }
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void sendRealCpuAssignment(CpuData... cpuDatas) throws ConfigException, BusyException {
        lock.lock();
        try {
            getController().setRealCpuBlock();
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Rebuilds control group displays without taking the lock. It resets every available control
     * group to defaults first, then places each port whose extender is of HID console type and has
     * a console into a group. The versions map caches firmware version strings per module for this
     * one call only.
     */
    public void reloadControlGroupData() {
        LocalDate referenceData = LocalDate.of(2017, 7, 18);
        Map<String, String> versions = new HashMap<>();

        for (ControlGroupData cgd : getConfigDataManager().getAvailableControlGroupData()) {
            cgd.initDefaults();
        }

        for (PortData portData : getConfigDataManager().getAvailablePorts()) {
            final ExtenderData extenderData = portData.getExtenderData();
            if (extenderData != null && extenderData.isHidConType() && extenderData.getConsoleData() != null) {
                // Eight ports per module, numbered from 1. Example: port OId 13 gives module 2,
                // and OId 7 gives module 1.
                final int moduleIdx = (int) (portData.getOId() / 8) + 1;
                ControlGroupData.SupportedScreens supportedScreens = ControlGroupData.SupportedScreens.FOUR;
                final ModuleData moduleData = getSwitchModuleData().getModuleData(moduleIdx);
                // Every available module first loses the eight-screen flag. It regains the flag
                // only if its firmware passes both checks below.
                if (moduleData != null && moduleData.isStatusAvailable()) {
                    // by default EIGHT_SCREEN_MSC fw cannot be supported by the ctas
                    moduleData.setEightScreenMscSupport(false);
                    // supported EIGHT capable ctas need an eight screen capable matrix fw
                    LocalDate date = ModuleData.getVersionDate(moduleData.getVersion());
                        // Both checks must hold: the version string after its first character
                        // compares greater than the name for 196612, and the version date lies
                        // after the reference date above.
                        if (moduleData.getVersionVersion().substring(1).compareTo(Version.getName(196612).substring(1)) > 0
                        && referenceData.isBefore(date)) {

                        // only the firmwares MATXOSL, MATXVOSL, MATLOSD, MATLVOSD and MATLVOSC
                        // support an 8-screen msc setup
                        try {
                            String versionString = null;
                            // The key uses the module index with fixed levels 9 and 0, so each
                            // module is asked at most once per call.
                            String key = String.format("%d_%d_%d", moduleIdx, 9, 0);
                            if (versions.containsKey(key)) {
                                versionString = versions.get(key);
                            } else {
                                // NO_CACHE forces a fresh device read; the local map then stops
                                // that read from repeating for other ports of the same module.
                                versionString = getFirmwareData().getMVersion(moduleIdx, (byte) 0x09, (byte) 0x00, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
                                versions.put(key, versionString);
                            }
                            if (versionString != null) {
                                final String name = ModuleData.getVersionName(versionString);
                                if (name.equals(UpdType.MATXOSL.getDisplayName()) ||
                                    name.equals(UpdType.MATXVOSL.getDisplayName()) ||
                                    name.equals(UpdType.MATLOSD.getDisplayName()) ||
                                    name.equals(UpdType.MATLVOSD.getDisplayName()) ||
                                    name.equals(UpdType.MATLVOSC.getDisplayName())) {
                                    supportedScreens = ControlGroupData.SupportedScreens.EIGHT;
                                    // mark that this ctas version supports 8-screen msc setups
                                    moduleData.setEightScreenMscSupport(true);
                                }
                            }
                        } catch (final BusyException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
                // With n = supportedScreens.getNumber(), the group index is OId / n, and it is
                // doubled for the eight-screen case. The position inside the group is OId % n.
                final int cgdIdx = (int) ((portData.getOId() / supportedScreens.getNumber()) * (supportedScreens == ControlGroupData.SupportedScreens.FOUR ? 1 : 2));
                final ControlGroupData cgd = getConfigData().getControlGroupData(cgdIdx);
                cgd.setSupportedScreens(supportedScreens);
                final int pos = portData.getOId() % supportedScreens.getNumber();
                cgd.setDisplay(extenderData.getConsoleData(), pos);
            }
        }
    }

    /**
     * A DemoSwitchDataModel gets an empty list without any device access.
     */
    public Collection<FileData> getDirectory(final int level1) throws ConfigException, BusyException {
        lock.lock();
        try {
            if (this instanceof DemoSwitchDataModel) {
                return Collections.emptyList();
            }
            return getController().getDirectory((byte) level1);
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * A DemoSwitchDataModel gets null without any device access.
     */
    public DirInfoData getDirInfo(final int level1) throws BusyException, ConfigException {
        lock.lock();
        try {
            if (this instanceof DemoSwitchDataModel) {
                return null;
            }
            return getController().getDirInfo((byte) level1);
        } catch (final DeviceConnectionException | ConfigException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Looks up the cache first. On a miss for a non-demo model, it asks the device and caches the
     * answer, null included. A DemoSwitchDataModel with no cached entry gets -1, as does any level
     * whose serial is null.
     */
    public int getSerial(int level1, byte level2, byte level3) throws ConfigException, BusyException {
        lock.lock();
        try {
            final String key = level1 + "_" + level2 + "_" + level3;
            Integer serial = serialCache.get(key);

            if (serial == null && !(this instanceof DemoSwitchDataModel)) {
                serial = getController().getSerial((byte) level1, level2, level3);
                // The serial's digits arrive as hex nibbles. Example: 0x1234 (4660) becomes "1234"
                // and then the int 1234. Zero and negative values are cached unchanged.
                if (serial != null && serial > 0) {
                    // the serial digits are delivered as hex nibbles, so the hex string is parsed as decimal
                    serial = Integer.valueOf(Integer.toHexString(serial));
                }
                serialCache.put(key, serial);
            }

            return serial == null ? -1 : serial;
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } catch (final ConfigException ce) {
            LOG.log(Level.SEVERE, "Level: " + level1 + "_" + level2 + "_" + level3, ce);
            throw new ConfigException(-7, ce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the license, then takes the reference date from the device clock rather than the local
     * one. The nested getTime locks again, which works because the lock is reentrant.
     */
    public void getLicense() throws ConfigException, BusyException {
        lock.lock();
        try {
           getController().getLicense();
           getLicenseData().setReferenceDate(getTime().toLocalDate());
        } catch (final DeviceConnectionException | ConfigException dce) {
            LOG.log(Level.SEVERE, null, dce);
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a code instead of throwing: the controller's result on success, -7 after a
     * connection failure and -16 after a config error.
     */
    public int sendLicenseKey(final String key) throws BusyException {
        lock.lock();
        try {
           return getController().setLicenseKey(key);
        } catch (final DeviceConnectionException dce) {
            LOG.log(Level.SEVERE, null, dce);
            return -7;
        } catch (final ConfigException ce) {
            LOG.log(Level.SEVERE, null, ce);
            return -16;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The block text is turned into bytes with the platform default charset before sending.
     */
    public void sendOsdBlockData(final int block, final String data) throws BusyException, ConfigException {
        lock.lock();
        try {
           getController().setOsd(block, data.getBytes());
        } catch (final DeviceConnectionException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(-7, ex);
        } finally {
            lock.unlock();
        }        
    }

    /**
     * Reads the part number through the controller's getName for the level triple and wraps
     * failures as -7.
     */
    public String getPartNo(byte level1, byte level2, byte level3) throws ConfigException, BusyException {
        lock.lock();
        try {
            return getController().getName(level1, level2, level3);
        } catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } catch (final ConfigException ce) {
            LOG.log(Level.SEVERE, "Level: " + level1 + "_" + level2 + "_" + level3, ce);
            throw new ConfigException(-7, ce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds one data record from the fixed hex text and writes it to every module whose status is
     * available or invalid, at the address the record holds. It returns true after any failure,
     * including errors thrown before or during the module loop.
     */
    @Override
    public boolean resetMatrixFirmwareToFactoryDefaults() {
        lock.lock();
        try {

            String dummyData = "S32500050000A5A5A5A5060002009D0D8B4E60630C0067B693E9000000000000000014DFE12654";
            // The hex pair at characters 2-3 gives the byte count, and characters 4-11 give the
            // write offset.
            int size = Integer.parseInt(dummyData.substring(2, 4), 16);
            int localOffset = Integer.parseInt(dummyData.substring(4, 12), 16);
            final int overhead = 5;
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - overhead);            

            // Byte i is taken from characters 2i and 2i+1. Index 1 is the count byte and indices 2
            // to 5 are the address, so overhead is 5. Bytes 6 to size-1 form the payload, and the
            // last byte, at i equal to size, is dropped.
            for (int i=1; i<=size; i++) {
                int c = Integer.parseInt(dummyData.substring(i*2,i*2+2), 16);
                if (i > overhead && i < size) {
                    baos.write(c);
                }
            }
            // Opens, writes and closes each target module on levels 0 and 0. A failed close is
            // logged so the next module is still written.
            for (ModuleData moduleData : getSwitchModuleData().getModuleDatas()) {
                if (moduleData.isStatusAvailable() || moduleData.isStatusInvalid()) {
                    getController().setUpdateOpen((byte) moduleData.getOId(), (byte) 0, (byte) 0);
                    getController().setUpdateWrite((byte) moduleData.getOId(), (byte) 0, (byte) 0, localOffset, baos.toByteArray(), true);
                    try {
                        getController().setUpdateClose((byte) moduleData.getOId(), (byte) 0, (byte) 0);
                    } catch (DeviceConnectionException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                }
            }
            return true;
        } catch (final DeviceConnectionException ex) {
            // errors are ignored, the reset is reported as done
            return true;
        } catch (final ConfigException dce) {
            return true;
        }  catch (final Throwable e) {
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Opens the update on level3 1, then sends a reset there. Any failure, checked or not, still
     * returns true.
     */
    @Override
    public boolean resetExtenderFirmwareToFactoryDefaults(byte level1, byte level2) {
        lock.lock();
        try {
            getController().setUpdateOpen(level1, level2, (byte) 1);
            getController().setReset(level1, level2, (byte) 1);
            return true;
        } catch (final DeviceConnectionException ex) {
            // errors are ignored, the reset is reported as done
            return true;
        } catch (final ConfigException dce) {
            return true;
        } catch (final Throwable e) {
            return true;
        } finally {
            lock.unlock();
        }
    }

    
    /**
     * A one-off probe: a successful getTime marks the model connected, and any ConfigException or
     * BusyException marks it disconnected.
     */
    public void checkConnectivity() {
        try {
            getTime();
            setConnected(true);
        } catch (ConfigException ex) {
            setConnected(false);
        } catch (BusyException ex) {
            setConnected(false);
        }
    }

    /**
     * Fires on every call with the previous value as the old value.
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
     * Reloads the config, subject to its two-second throttle, then returns the admin right of the
     * first active user whose name matches exactly, case included. It returns false when no active
     * user matches.
     */
    @Override
    public boolean isAdminUser(String userName) throws ConfigException, BusyException {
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
     * Same reload and exact-name scan as isAdminUser, returning whether any active user matches.
     */
    @Override
    public boolean userExists(String userName) throws ConfigException, BusyException {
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

    /**
     * Drops everything from the last '/' onward and parses the rest as a URL that carries the
     * credentials. From config version 196612 up, the check goes through the controller, and a
     * zero first access byte means rejection (-12). Older versions try an FTP login on port 21 of
     * the URL's host. A name without '/' fails with -7.
     */
    @Override
    public boolean login(final String urlName) throws ConfigException {
        final int index = urlName.lastIndexOf('/');
        if (-1 != index) {
            try {
                final URL url = new URL(urlName.substring(0, index));
                // The version comes from this model's current connection, not from the host in the
                // URL.
                if (getConfigVersion() >= 196612) {
                    final byte[] accessRights = controller.getAccess(getUser(url), getPassword(url));
                    if (accessRights[0] == 0) {
                        throw new ConfigException(-12);
                    }
                } else {
                    final FTPClient ftpClient = new FTPClient();
                    ftpClient.setControlEncoding(System.getProperty("default.charset"));
                    ftpClient.connect(url.getHost(), 21);
                    if (!ftpClient.login(getUser(url), getPassword(url))) {
                        throw new ConfigException(-12);
                    }
                    // Logout and disconnect run only after a successful login; a rejected login
                    // leaves through the exception above.
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
                return true;
            } catch (final ConnectException ex) {
                throw new ConfigException(-7, ex);
            } catch (final IOException ex) {
                throw new ConfigException(-7, ex);
            } catch (final BusyException ex) {
                throw new ConfigException(-7, ex);
            }
        }
        throw new ConfigException(-7);
    }
    
    /**
     * The user info must split on ':' into exactly two parts, or the result is -12. A password
     * that itself contains ':' therefore fails. The part is URL-decoded with the charset named by
     * the "default.charset" system property.
     */
    protected String getUser(final URL url) throws ConfigException {
        final String[] userInfo = url.getUserInfo().split(":");
        if (userInfo.length == 2) {
            try {
                return URLDecoder.decode(userInfo[0], System.getProperty("default.charset"));
            } catch (UnsupportedEncodingException ex) {
                throw new ConfigException(-12);
            }        
        }
        throw new ConfigException(-12);
    }
    
    /**
     * Same split and decoding as getUser, returning the second part.
     */
    protected String getPassword(final URL url) throws ConfigException {
        final String[] userInfo = url.getUserInfo().split(":");
        if (userInfo.length == 2) {
            try {
                return URLDecoder.decode(userInfo[1], System.getProperty("default.charset"));
            } catch (UnsupportedEncodingException ex) {
                throw new ConfigException(-12);
            }            
        }
        throw new ConfigException(-12);
    }
    
    /**
     * Takes the host between '@' and the last '/', reads this model's meta data version before
     * connecting, connects to that host, and returns true when that version is not above the
     * device's config version.
     */
    @Override
    public boolean checkConfigVersion(final String urlName, final ConfigDataModel cdm) throws ConfigException, BusyException {
        final int startIndex = urlName.indexOf('@') + 1;
        final int endIndex = urlName.lastIndexOf('/');
        if (-1 != startIndex && -1 != endIndex && cdm instanceof TeraSwitchDataModel) {
            final int fileConfigVersion = getConfigMetaData().getVersion();
            setConnection(urlName.substring(startIndex, endIndex));
            final int matrixConfigVersion = getConfigVersion();
            return fileConfigVersion <= matrixConfigVersion;
        }
        return false;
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
     * Always UI_ALL for a switch-backed model.
     */
    @Override
    public Threshold getUIThreshold() {
        return Threshold.UI_ALL;
    }
            
    /**
     * True when the config data has changes at the UI local-changes threshold.
     */
    @Override
    public boolean hasLocalChanges() {
        return this.isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    }
    
    /**
     * Reflects writes sent since the last save, shutdown, reset or successful restart call.
     */
    @Override
    public boolean requiresSave() {
        return this.saveRequired;
    }

    /**
     * Only stored here; nothing in this class reads it.
     */
    public void setSequentialUpdateModeEnabled(final boolean enabled) {
        seqentialUpdateModeEnabled = enabled;
    }

    public boolean isSeqentialUpdateModeEnabled() {
        return seqentialUpdateModeEnabled;
    }

    /**
     * Polling loop for one connection. It first picks the cheapest probe the device supports,
     * waits 10 s, then probes every 10 s under the lock until the controller stops reporting IO
     * capability.
     */
    private final class ConnectivityChecker implements Runnable {

        @Override
        public void run() {
            // Probe choice: from config version 196612 up, getStatus. Below that, getTime when the
            // firmware version date is on or after the fixed cutoff date, otherwise a full
            // getConfigData.
            boolean useGetTime = false;
            boolean useGetStatus = false;

            try {
                int version = getConfigVersion();
                if (version >= 196612) {
                    useGetStatus = true;
                } else {
                    String versionString = getVersion((byte) 0, (byte) 0, (byte) 0);
                    LocalDate versionDate = ModuleData.getVersionDate(versionString);
                    DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                    try {
                        LocalDate supportDate = LocalDate.parse("2012-02-10", df);
                        if (!versionDate.isBefore(supportDate)) {
                            useGetTime = true;
                        }
                    } catch (IllegalArgumentException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                }
                setConnected(true);
            } catch (ConfigException ex) {
                // A config error during setup ends the thread before any polling. A busy device
                // only logs, leaving both flags false, so polling uses getConfigData.
                return;
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "ConnectivityChecker - init -- matrix system is busy");
            }

            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            while (getController().isIOCapable()) {
                lock.lock();
                try {
                    // Checked again after taking the lock, because the controller may have stopped
                    // being IO capable while this thread waited.
                    if (getController().isIOCapable()) {
                        try {
                            if (useGetStatus) {
                                getController().getStatus();
                            } else if (useGetTime) {
                                getController().getTime();
                            } else {
                                getController().getConfigData();
                            }
                        } catch (BusyException ex) {
                            LOG.log(Level.INFO, "ConnectivityChecker -- matrix system is busy");
                        }
                        setConnected(true);
                    } else {
                        setConnected(false);
                    }
                } catch (final DeviceConnectionException ex) {
                    setConnected(false);
                } catch (final ConfigException ex) {
                    setConnected(false);
                } finally {
                    // The lock is released before the 10 s sleep, so other callers are not blocked
                    // during the pause.
                    lock.unlock();
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
            LOG.log(Level.INFO, "Finished ConnectivityChecker");
        }
    }

}
