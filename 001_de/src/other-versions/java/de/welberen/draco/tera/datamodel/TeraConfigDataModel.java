/*
 * Holds one configuration as a ConfigData paired with a ConfigDataManager, and moves it between
 * memory and binary form: from a local file, from a host via FileTransfer, or from any stream, and
 * back again. Every read goes through readData. It fires a loading event and then a loaded or
 * failed event through the shared change support, rebuilds user-group and CPU session and group
 * links, and then commits or rolls back the model. Writes serialize ConfigData through CfgWriter
 * and commit it at Threshold.ALL. Switch macros use their own file layout, read and written
 * directly by readSwitchMacro and writeSwitchMacro.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TeraConfigDataModel extends DefaultCommitRollback implements ConfigDataModel {
    private static final Logger LOG = Logger.getLogger(TeraConfigDataModel.class.toString());
    public static final String PROPERTY_CONFIGDATA_LOADED = "ConfigDataModel.configdata.loading";
    public static final String PROPERTY_CONFIGDATA_LOADING = "ConfigDataModel.configdata.loaded";
    public static final String PROPERTY_CONFIGDATA_FAILED = "ConfigDataModel.configdata.failed";

    /**
     * ConfigData is given this same instance at construction, so one change support serves both;
     * clear() removes its listeners.
     */
    private final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
    private final ConfigDataManager dataManager;
    private final ConfigData configData;
    /**
     * Defaults to true and is copied into ConfigData at the start of each readData, so a change
     * affects only later reads.
     */
    private boolean verbose = true;

    public TeraConfigDataModel() {
        this(0x30006);
    }

    /**
     * Constructs a new ConfigDataModel instance for the submitted configuration version.
     *
     * @param version The configuration version
     */
    public TeraConfigDataModel(final int version) {
        // The manager and the data refer to each other: the manager is built first so ConfigData
        // can take it, then it receives the data back; initCommitRollback runs last, once both
        // final fields are set.
        dataManager = new ConfigDataManager();
        configData = new ConfigData(pcs, dataManager, version);
        dataManager.setConfigData(configData);
        this.initCommitRollback();
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * If set to <code>true</code> the configuration data is read in verbose mode.
     *
     * @param verbose <code>true</code> if debug messages should printed, <code>false</code> otherwise.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    protected final CustomPropertyChangeSupport getChangeSupport() {
        return pcs;
    }

    public final ConfigDataManager getConfigDataManager() {
        return dataManager;
    }


    public final ConfigMetaData getConfigMetaData() {
        return configData.getConfigMetaData();
    }

    @Override
    public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public final synchronized void addPropertyChangeListener(final String[] propertyNames, final PropertyChangeListener listener) {
        // A null array registers nothing; each name goes through the single-name overload, so the
        // listener is registered once per name.
        if (null != propertyNames) {
            for (final String propertyName : propertyNames) {
                this.addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void addPropertyChangeListener(final Collection<String> propertyNames, final PropertyChangeListener listener) {
        // Same as the array form for any collection of names; null is ignored.
        if (null != propertyNames) {
            for (final String propertyName : propertyNames) {
                this.addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public final synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public final synchronized void removePropertyChangeListener(final String[] propertyNames, final PropertyChangeListener listener) {
        // A null array removes nothing; each name is removed through the single-name overload.
        if (null != propertyNames) {
            for (final String propertyName : propertyNames) {
                this.removePropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void removePropertyChangeListener(final Collection<String> propertyNames, final PropertyChangeListener listener) {
        // Same as the array form for a collection; null is ignored.
        if (null != propertyNames) {
            for (final String propertyName : propertyNames) {
                this.removePropertyChangeListener(propertyName, listener);
            }
        }
    }

    @Override
    public final synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public final ConfigData getConfigData() {
        return configData;
    }

    public void initDefaults() {
        configData.initDefaults();
    }

    @Override
    public final void readFile(String fileName) throws ConfigException {
        // A null or empty name fails with code -3 before any file is touched. An IOException while
        // opening or reading becomes code -7 with its cause, and a failing close is only logged.
        if ((null != fileName) && !fileName.isEmpty()) {
            InputStream is = null;
            try {
                is = new FileInputStream(fileName);

                // Local files are read with IOMode.Available.
                this.readData(is, ConfigData.IOMode.Available);
            } catch (final IOException ioe) {
                throw new ConfigException(-7, ioe);
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (final IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    }
                }
            }
        } else {
            throw new ConfigException(-3);
        }
    }

    /**
     * Fetches the whole file into memory with FileTransfer.read and parses it from a byte stream.
     * BusyException maps to code -17 and IOException to code 1, each logged first; a
     * ConfigException from readData passes through unchanged, and a close failure is only logged
     * as a warning.
     */
    private void readServerFile(final String hostname, final String path, final String fileName, final ConfigData.IOMode readMode) throws ConfigException {
        InputStream is = null;
        try {
            final byte[] bytes = FileTransfer.read(hostname, path, fileName);
            is = new ByteArrayInputStream(bytes);
            this.readData(is, readMode);
        } catch (final BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(-17);
        } catch (final IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(1);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final IOException e) {
                LOG.log(Level.WARNING, null, e);
            }
        }
    }

    @Override
    public void readServerFile(final String hostname, final String path, final String file, final boolean readAll) throws ConfigException {
        // readAll true reads with IOMode.Available, false with IOMode.System.
        this.readServerFile(hostname, path, file, readAll ? ConfigData.IOMode.Available : ConfigData.IOMode.System);
    }


    /**
     * Reads the data from configuration source.
     *
     * @param is       Source
     * @param readMode Read mode
     * @throws ConfigException Error reading configuration data.
     */
    public void readData(final InputStream is, final ConfigData.IOMode readMode) throws ConfigException {
        // Becomes true only after parsing and both post-reading steps return, so any exception,
        // including a ConfigException from ConfigData, takes the failure branch in finally while
        // the exception still propagates to the caller.
        boolean success = false;
        try {
            // Listeners get the loading event before parsing starts, and afterwards either the
            // loaded or the failed event, depending on the branch taken in finally.
            pcs.firePropertyChange(PROPERTY_CONFIGDATA_LOADING, null, Boolean.TRUE);
            configData.setVerbose(verbose);
            // Parsing fills configData according to readMode; links between the parsed objects are
            // rebuilt only afterwards, by the two post-reading steps.
            configData.readData(new CfgReader(is, true), readMode);
            postReadingUserManagement();
            postReadingCpuManagement();
            success = true;
        } finally {
            if (success) {
                this.commit(this instanceof SwitchDataModel ? equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL : Threshold.ALL);
                pcs.firePropertyChange(PROPERTY_CONFIGDATA_LOADED, null, Boolean.TRUE);
            } else {

                // If getDataParts contains SYSTEM, the seven wrappers (console, CPU, extender,
                // function key, matrix, port, user) are each rolled back at ALL and the model is
                // then committed at ALL. Otherwise the whole model is rolled back.
                if (!configData.getDataParts().isEmpty() && configData.getDataParts().contains(ConfigData.DataPart.SYSTEM)) {

                    configData.getCrWrapperConsole().rollback(Threshold.ALL);
                    configData.getCrWrapperCpu().rollback(Threshold.ALL);
                    configData.getCrWrapperExtender().rollback(Threshold.ALL);
                    configData.getCrWrapperFunctionKey().rollback(Threshold.ALL);
                    configData.getCrWrapperMatrix().rollback(Threshold.ALL);
                    configData.getCrWrapperPort().rollback(Threshold.ALL);
                    configData.getCrWrapperUser().rollback(Threshold.ALL);

                    commit(Threshold.ALL);

                } else {
                    rollback(Threshold.ALL);
                }

                pcs.firePropertyChange(PROPERTY_CONFIGDATA_FAILED, null, Boolean.TRUE);
            }
        }
    }

    /**
     * Rebuilds group membership after a read: each active user or group that names a group is
     * added as a child of that group.
     */
    protected void postReadingUserManagement() {
        for (final UserData userData : configData.getConfigDataManager().getActiveUsersAndGroups()) {
            if (userData.getGroupData() != null) {
                final UserData groupParentData = userData.getGroupData();
                groupParentData.addGroupChild(userData);
            }
        }
    }

    /**
     * Makes two passes over the freshly read data. First, each active CPU with a switch CPU is
     * added as a session of that CPU. Then each active CPU or CPU group that has a group is added
     * as a child of that group.
     */
    protected void postReadingCpuManagement() {
        // -- fetch Session-Data for Switch-CPU's
        for (final CpuData cpuData : configData.getConfigDataManager().getActiveCpus()) {
            if (cpuData.getSwitchCpuData() != null) {
                final CpuData switchCpuParentCpuData = cpuData.getSwitchCpuData();
                switchCpuParentCpuData.addSession(cpuData);
            }
        }
        // -- fetch Group-Data to Cpu's / Groups
        for (final CpuData cpuData : configData.getConfigDataManager().getActiveCpusAndGroups()) {
            if (cpuData.getGroupData() != null) {
                final CpuData groupParentData = cpuData.getGroupData();
                groupParentData.addGroupChild(cpuData);
            }
        }
    }

    /**
     * Reads a switch macro file: two strings of length 16 (device name, then configuration name),
     * then any number of blocks. Each block is an integer type, an integer count and that many
     * conID/cpuID integer pairs.
     */
    public void readSwitchMacro(final SwitchMacroData switchMacroData) throws ConfigException {
        if ((null != switchMacroData) && (switchMacroData.getFileName() != null) && !switchMacroData.getFileName().isEmpty()) {

            // Fehler werden mit Exceptions signalisiert und müssen angemessen weiterbearbeitet werden
            InputStream ios = null;
            try {
                ios = new FileInputStream(switchMacroData.getFileName());
                final CfgReader reader = new CfgReader(ios);

                // An empty file leaves both names unchanged and skips the block loop.
                if (reader.available() > 0) {
                    switchMacroData.setDeviceName(reader.readString(16));
                    switchMacroData.setConfigName(reader.readString(16));
                }

                // Blocks may come in any order. A type that matches none of the three requests
                // consumes only its type integer, so the next integer is read as a new type.
                while (reader.available() > 0) {
                    final int type = reader.readInteger();
                    if (type == TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK.getByteValue()) {
                        final int size = reader.readInteger();
                        // Each block builds a fresh map, so a repeated conID keeps the last cpuID,
                        // and a second block of the same type replaces the map set by the first.
                        // Example: pairs (3,7),(3,9) give {3=9}.
                        final Map<Integer, Integer> fullAccess = new HashMap<>();
                        for (int i = 0; i < size; i++) {
                            final int conID = reader.readInteger();
                            final int cpuID = reader.readInteger();
                            fullAccess.put(conID, cpuID);
                        }
                        switchMacroData.setFullAccess(fullAccess);
                    } else if (type == TeraControllerConstants.SwitchRequest.SET_CPU.getByteValue()) {
                        final int size = reader.readInteger();
                        final Map<Integer, Integer> videoAccess = new HashMap<>();
                        for (int i = 0; i < size; i++) {
                            final int conID = reader.readInteger();
                            final int cpuID = reader.readInteger();
                            videoAccess.put(conID, cpuID);
                        }
                        switchMacroData.setVideoAccess(videoAccess);
                    } else if (type == TeraControllerConstants.SwitchRequest.SET_CPUCON_EX.getByteValue()) {
                        final int size = reader.readInteger();
                        final Map<Integer, Integer> privateMode = new HashMap<>();
                        for (int i = 0; i < size; i++) {
                            final int conID = reader.readInteger();
                            final int cpuID = reader.readInteger();
                            privateMode.put(conID, cpuID);
                        }
                        switchMacroData.setPrivateMode(privateMode);
                    }
                }
            } catch (final IOException ioe) {

                // An IOException while opening or reading becomes code 1 with its cause; a null
                // macro or a null or empty file name fails earlier with -3.
                throw new ConfigException(1, ioe);
            } finally {
                if (null != ios) {
                    try {
                        ios.close();
                    } catch (final IOException ioe) {
                        LOG.log(Level.SEVERE, ioe.getMessage());
                    }
                }
            }
        } else {
            throw new ConfigException(-3);
        }
    }


    /**
     * Serializes to the caller's stream using the given IOMode, and commits configData at ALL only
     * if writeData returns without throwing.
     */
    public void writeData(final OutputStream os, final ConfigData.IOMode readMode) throws ConfigException {
        configData.writeData(new CfgWriter(os), readMode);
        configData.commit(Threshold.ALL);
    }

    @Override
    public final void writeFile(String fileName) throws ConfigException {
        if ((null != fileName) && !fileName.isEmpty()) {
            ByteArrayOutputStream os = null;
            OutputStream fos = null;

            try {
                // The buffer starts at 10 KiB and grows as needed, so the whole serialized
                // configuration is held in memory before anything reaches the file.
                os = new ByteArrayOutputStream(10 * 1024);
                configData.writeData(new CfgWriter(os), ConfigData.IOMode.Available);
                // The file is opened, and so truncated, only after serialization succeeded; the
                // model is committed once the file is open.
                fos = new FileOutputStream(fileName);
                configData.commit(Threshold.ALL);

                // Bytes verschlüsseln, außer die Systemproperty "ConfigFilesUnencrypted" ist auf true gesetzt
                final String property = System.getProperty("ConfigFilesUnencrypted");
                // Boolean.valueOf is true only for the text "true" in any letter case. For
                // example, -DConfigFilesUnencrypted=TRUE writes plain bytes, while an absent
                // property or "yes" writes the encrypted form.
                if (Boolean.valueOf(property)) {
                    fos.write(os.toByteArray());
                } else {
                    fos.write(CfgWriter.encrypt(os));
                }
            } catch (final IOException ioe) {
                // An IOException from opening or writing the file becomes code -7 with its cause.
                throw new ConfigException(-7, ioe);
            } finally {
                // The file stream is closed before the buffer; close failures are logged, not
                // thrown.
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (final IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    }
                }
                if (null != os) {
                    try {
                        os.close();
                    } catch (final IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    }
                }
            }
        } else {
            throw new ConfigException(-3);
        }
    }

    @Override
    public void writeServerFile(final String hostname, final String path, final String fileName) throws ConfigException {
        // writeData serializes and commits configData before the transfer starts, so configData
        // stays committed even if the upload then fails. DeviceConnectionException or
        // BusyException becomes code -17.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        this.writeData(os, ConfigData.IOMode.Available);

        try {
            FileTransfer.write(os.toByteArray(), hostname, path, fileName);
        } catch (final DeviceConnectionException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(-17);
        }
    }



    /**
     * Writes the layout that readSwitchMacro reads: both names with length 16, then one block per
     * non-empty map, in the fixed order full access, video access, private mode.
     */
    public void writeSwitchMacro(final SwitchMacroData switchMacroData) throws ConfigException {

        if ((null != switchMacroData) && (switchMacroData.getFileName() != null) && !switchMacroData.getFileName().isEmpty()) {

            OutputStream fos = null;
            try {
                fos = new FileOutputStream(switchMacroData.getFileName());
                final CfgWriter writer = new CfgWriter(fos);

                writer.writeString(switchMacroData.getDeviceName(), 16);
                writer.writeString(switchMacroData.getConfigName(), 16);

                // A null or empty map writes no block, so reading the file back leaves that macro
                // property as it was. Pairs follow the map's iteration order, which the reader
                // does not depend on.
                if ((switchMacroData.getFullAccess() != null) && (switchMacroData.getFullAccess().size() > 0)) {
                    writer.writeInteger(TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK.getByteValue());
                    writer.writeInteger(switchMacroData.getFullAccess().size());
                    for (final Map.Entry<Integer, Integer> entry : switchMacroData.getFullAccess().entrySet()) {
                        writer.writeInteger(entry.getKey());
                        writer.writeInteger(entry.getValue());
                    }
                }
                if ((switchMacroData.getVideoAccess() != null) && (switchMacroData.getVideoAccess().size() > 0)) {
                    writer.writeInteger(TeraControllerConstants.SwitchRequest.SET_CPU.getByteValue());
                    writer.writeInteger(switchMacroData.getVideoAccess().size());
                    for (final Map.Entry<Integer, Integer> entry : switchMacroData.getVideoAccess().entrySet()) {
                        writer.writeInteger(entry.getKey());
                        writer.writeInteger(entry.getValue());
                    }
                }
                if ((switchMacroData.getPrivateMode() != null) && (switchMacroData.getPrivateMode().size() > 0)) {
                    writer.writeInteger(TeraControllerConstants.SwitchRequest.SET_CPUCON_EX.getByteValue());
                    writer.writeInteger(switchMacroData.getPrivateMode().size());
                    for (final Map.Entry<Integer, Integer> entry : switchMacroData.getPrivateMode().entrySet()) {
                        writer.writeInteger(entry.getKey());
                        writer.writeInteger(entry.getValue());
                    }
                }
            } catch (final IOException ioe) {
                // An IOException becomes code 1 with its cause; a null macro or a null or empty
                // file name gives -3.
                throw new ConfigException(1, ioe);
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (final IOException ioe) {
                        LOG.log(Level.SEVERE, ioe.getMessage());
                    }
                }
            }
        } else {
            throw new ConfigException(-3);
        }
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        return Collections.singletonList(dataManager);
    }

    /**
     * Returns the 'threshold' for UI relevant changes: Never change the returned threshold if you have no expertise to
     * handle these problems and related implications!
     *
     * @return the threshold for UI relevant changes
     */
    @Override
    public Threshold getUIThreshold() {
        // Returns the shared constant from AbstractData, not a per-instance value.
        return AbstractData.THRESHOLD_UI_LOCAL_CHANGES;
    }

    @Override
    public void clear() {
        // remove all listeners
        if (pcs != null) {
            // Removes each listener that getPropertyChangeListeners reports; the configuration
            // data itself is left unchanged.
            for (PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
                pcs.removePropertyChangeListener(listener);
            }
        }
    }
}
