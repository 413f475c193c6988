/*
 * Caches firmware version strings for matrix modules, extenders and IO board update files in three
 * concurrent maps. The caches are filled either by querying switch models (reloadFirmware,
 * getMVersion, getEVersion, getIOBoardExtenderFileVersion) or by parsing a saved firmware file
 * (readFirmware). saveFirmware walks the same module and port layout as reloadFirmware and writes
 * each version as a fixed-layout record, which readFirmware reads back. Matrix module ranges come
 * from getActiveMatrices: either the active grid matrices or one local entry spanning all modules.
 * Path, update and upload operations throw UnsupportedOperationException, and the firmware
 * information getters return null.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.ExtenderFirmwareStringConverter;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains the firmware version of all Modules, Extender and OOB-UPDATEs.
 */
public class ReadableFirmwareData implements FirmwareData {

    private static final Logger LOG = Logger.getLogger(ReadWriteableFirmwareData.class.getName());
    // --- CONSTANTS -----------------------------------------------------------
    private static final String UPD_FILE_SUFFIX = ".UPD";
    /**
     * Kind byte that marks IO board update-file records in the saved file. readFirmware files
     * these under a group plus file-name key instead of a group_kind_sub key.
     */
    private static final byte EXT_IO_BOARD_LEVEL = 100;

    // --- PROPERTYNAMES -------------------------------------------------------
    public static final String DATA_CHANGED = "ReadableFirmwareData.DataChanged";

    // --- VARS ----------------------------------------------------------------
    private final TeraSwitchDataModel switchDataModel;
    /**
     * Held only to be handed to subclasses through getPropertyChangeSupport; no method shown here
     * fires events on it.
     */
    private final PropertyChangeSupport pcs;

    /**
     * Matrix and IO module versions, keyed "group_kind_sub"; for example the DVI/HID part of
     * matrix 2 is stored under "0_1_2".
     */
    private final ConcurrentHashMap<String, String> matrixVersions = new ConcurrentHashMap<>();
    /**
     * Extender versions keyed the same way, where kind is the port position within its IO module
     * (1-based) and sub is 1 to 7.
     */
    private final ConcurrentHashMap<String, String> extenderVersions = new ConcurrentHashMap<>();
    /**
     * IO board update-file versions keyed by group, underscore, then the update file name, e.g.
     * "3_" followed by a name ending in .UPD.
     */
    private final ConcurrentHashMap<String, String> ioBoardExtenderFileVersion = new ConcurrentHashMap<>();

    /**
     * Both references are only stored here; the caches start empty until a reload or readFirmware
     * fills them.
     */
    public ReadableFirmwareData(TeraSwitchDataModel switchDataModel, PropertyChangeSupport pcs) {
        this.switchDataModel = switchDataModel;
        this.pcs = pcs;
    }

    /**
     * Refreshes the caches by walking every active matrix and its module range. ReloadType selects
     * whether module versions, extender versions or both are read, and whether remote matrices are
     * included. CacheRule decides whether entries are cleared first or reused through readVersion.
     */
    @Override
    public void reloadFirmware(ReloadType reloadType, CacheRule cacheRule) throws BusyException {
        // ONLY_CACHE means the caller wants cached data only, so nothing is cleared or queried.
        if (cacheRule == CacheRule.ONLY_CACHE) {
            return;
        }
        // Clearing up front matters because readVersion never stores a failed (null) read, so
        // without it an old value would survive a failed refresh. Demo models keep their cache.
        if (cacheRule == CacheRule.NO_CACHE && !(switchDataModel instanceof DemoSwitchDataModel)) {
            if (reloadType == ReloadType.MATRIX || reloadType == ReloadType.MATRIX_LOCAL || reloadType == ReloadType.MATRIX_AND_EXTENDER) {
                matrixVersions.clear();
            }
            if (reloadType == ReloadType.EXTENDER || reloadType == ReloadType.EXTENDER_LOCAL || reloadType == ReloadType.MATRIX_AND_EXTENDER) {
                extenderVersions.clear();
            }
        }
        Collection<MData> activeMatrices = getActiveMatrices();
        for (MData md : activeMatrices) {
            TeraSwitchDataModel model = null;
            // The matrix whose device equals the local system device is served by this model
            // directly.
            if (md.getDevice().equals(switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                model = switchDataModel;
            } else if (reloadType == ReloadType.MATRIX_LOCAL || reloadType == ReloadType.EXTENDER_LOCAL || switchDataModel instanceof DemoSwitchDataModel) {
                continue;
            } else {
                try {
                    // On failure the model stays null and the matrix is skipped by the null check
                    // below.
                    model = Utilities.getExternalModel(switchDataModel, md.getDevice(), md.getHost());

                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            if (model == null) {
                continue;
            }
            boolean isSNMP = switchDataModel.getConfigMetaData().isSnmpVersion();
            if (reloadType == ReloadType.MATRIX || reloadType == ReloadType.MATRIX_AND_EXTENDER || reloadType == ReloadType.MATRIX_LOCAL) {
                for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                    // Because && binds tighter than ||, this reads as (SNMP and OId > 0) or (OId >
                    // 0 and outside first..last). Module 0 therefore always passes, and with SNMP
                    // it is the only one that does. Example: first 9, last 16, OId 3 is skipped.
                    if ((isSNMP && (moduleData.getOId() > 0)) || (moduleData.getOId() > 0) && ((moduleData.getOId() < md.getFirst()) || (moduleData.getOId() > md.getLast()))) {
                        continue;
                    }
                    try {
                        if (moduleData.isStatusAvailable() || moduleData.isStatusInvalid() || moduleData.isStatusOnHold()) {
                            // For module 0 the sub selects the matrix CPU by matrix id, so matrix
                            // 2 is cached as "0_0_2". IO modules use sub 0.
                            final int sub = (moduleData.getOId() == 0) ? md.getId() : 0;
                            String version = null;
                            // With a demo model no read happens; the version stays null and the
                            // name is taken from the module data below.
                            if (!(model instanceof DemoSwitchDataModel)) {
                                version = readVersion(model, moduleData.getOId(), (byte) 0, (byte) sub, matrixVersions, cacheRule);
                            }
                            if (moduleData.getOId() == 0) {
                                String name;
                                if (model instanceof DemoSwitchDataModel) {
                                    name = moduleData.getVersionName();
                                } else {
                                    name = ModuleData.getVersionName(version);
                                }
                                TeraConstants.TeraVersion teraVersion = null;
                                // An unknown name makes valueOf throw IllegalArgumentException.
                                // That is logged and leaves teraVersion null, which skips the
                                // extra kind 1 and 2 reads.
                                try {
                                    teraVersion = name != null ? TeraConstants.TeraVersion.valueOf(name) : null;
                                } catch (IllegalArgumentException ex) {
                                    LOG.log(Level.WARNING, null, ex);
                                }
                                if (teraVersion != null && teraVersion.hasDviHid()) {
                                    // Kinds 1 and 2 are read only for versions that report
                                    // DVI/HID, keyed with the matrix id as sub.
                                    readVersion(model, 0, (byte) 1, (byte) md.getId(), matrixVersions, cacheRule);
                                    readVersion(model, 0, (byte) 2, (byte) md.getId(), matrixVersions, cacheRule);
                                }
                            } else {
                                // The kind 9 read is done only for modules that are available and
                                // not named MATXUNI; invalid and on-hold modules get no kind 9
                                // entry.
                                if (!moduleData.getVersionName().equals("MATXUNI") && !moduleData.isStatusInvalid() && !moduleData.isStatusOnHold()) {
                                    readVersion(model, moduleData.getOId(), (byte) 9, (byte) 0, matrixVersions, cacheRule);
                                }
                            }
                        }
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }

            if (reloadType == ReloadType.EXTENDER || reloadType == ReloadType.MATRIX_AND_EXTENDER || reloadType == ReloadType.EXTENDER_LOCAL) {
                for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                    if (moduleData.isStatusAvailable()) {
                        if ((moduleData.getOId() >= md.getFirst()) && (moduleData.getOId() <= md.getLast())) {

                            // The module and port lists come from switchDataModel, while the
                            // versions are read through the resolved model.
                            final int portsPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                            byte localPort = 0;
                            // Module n owns port indexes (n-1)*portsPerIO up to n*portsPerIO-1,
                            // and localPort counts 1..portsPerIO. Example: portsPerIO 8 and OId 2
                            // cover ports 8..15 as kinds 1..8.
                            for (int i = ((moduleData.getOId() - 1) * portsPerIO); i < (moduleData.getOId() * portsPerIO); i++) {
                                ++localPort;
                                final PortData portData = switchDataModel.getConfigData().getPortData(i);
                                final ExtenderData extenderData = portData.getExtenderData();
                                // Only ports with an extender, a non-zero port, no fixed-port
                                // status and no uni type are queried.
                                if ((extenderData != null) && (extenderData.getPort() != 0) && !extenderData.isStatusFixPort() && !extenderData.isUniType()) {
                                    int group = moduleData.getOId();
                                    byte kind = (byte) localPort;
                                    boolean hasModuleId6 = false;
                                    boolean hasModuleId7 = false;
                                    // Subs 1 to 5 are always read. Sub 6 and sub 7 are read only
                                    // when sub 1 was identified as EXT_EXT_ICPU or EXT_EXT_I8CPU
                                    // respectively, so sub 1 must come first. A failed read of one
                                    // sub is logged, and the loop continues with the next.
                                    for (byte sub = 1; sub <= 7; sub++) {
                                        if ((sub == 6) && !hasModuleId6) {
                                            continue;
                                        }
                                        if ((sub == 7) && !hasModuleId7) {
                                            continue;
                                        }
                                        try {
                                            final String version = readVersion(model, group, kind, sub, extenderVersions, cacheRule);
                                            if (version != null) {
                                                final String name = ModuleData.getVersionName(version);
                                                if (sub == 1) {
                                                    hasModuleId6 = UpdType.EXT_EXT_ICPU.getDisplayName().equals(name);
                                                    hasModuleId7 = UpdType.EXT_EXT_I8CPU.getDisplayName().equals(name);
                                                }
                                            }
                                        } catch (ConfigException ex) {
                                            LOG.log(Level.SEVERE, null, ex);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the "group_kind_sub" key, for example group 3, kind 2, sub 1 gives "3_2_1". Only
     * PREFER_CACHE consults the map first; every other rule queries the model. A ConfigException
     * from the model goes to the caller, and a null result is logged but not cached. The group is
     * narrowed to a byte for the query, so values above 127 wrap to negative while the key keeps
     * the int.
     */
    private String readVersion(TeraSwitchDataModel model, int group, byte kind, byte sub, ConcurrentHashMap<String, String> versions, CacheRule cacheRule) throws ConfigException, BusyException {
        final String key = String.format("%s_%s_%s", group, kind, sub);
        String version = null;
        if (cacheRule == CacheRule.PREFER_CACHE) {
            version = versions.get(key);
        }
        if (version == null) {
            version = model.getVersion((byte) group, kind, sub);
        }
        if (version != null) {
            versions.put(key, version);
        } else {
            LOG.severe(MessageFormat.format("read version failed {0}", key));
        }
        return version;
    }

    /**
     * Reads through the matrix cache; see getVersion for how the model and cache rule are applied.
     */
    @Override
    public String getMVersion(int group, byte kind, byte sub, CacheRule cacheRule) throws BusyException {
        return getVersion(group, kind, sub, matrixVersions, cacheRule);
    }

    /**
     * Same lookup as getMVersion, but against the extender cache.
     */
    @Override
    public String getEVersion(int group, byte kind, byte sub, CacheRule cacheRule) throws BusyException {
        return getVersion(group, kind, sub, extenderVersions, cacheRule);
    }

    /**
     * Resolves which model owns the group, applies the cache rule, then falls back to module data
     * for kind 0 and to a device query last. ConfigException is logged rather than thrown, so
     * callers see a null or empty string on failure.
     */
    private String getVersion(int group, byte kind, byte sub, ConcurrentHashMap<String, String> versions, CacheRule cacheRule) throws BusyException {
        TeraSwitchDataModel model = switchDataModel;
        final ConfigData configData = switchDataModel.getConfigData();
        final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
        // With a grid enabled and config version at least 0x030000, a group inside a remote
        // matrix's module range is redirected to that matrix's external model. A lookup failure is
        // logged and leaves the previous model in place.
        if ((switchDataModel.getConfigMetaData().getVersion() >= 0x030000) && isGridEnabled) {
            for (MatrixData md : switchDataModel.getConfigDataManager().getActiveMatrices()) {
                if ((group >= md.getFirstModule()) && (group <= md.getLastModule())) {
                    if (md.getDevice().equals(configData.getSystemConfigData().getSystemData().getDevice())) {
                        // local module - nothing to do
                        break;
                    }

                    try {
                        model = Utilities.getExternalModel(switchDataModel, md.getDevice(), IpUtil.getAddressString(md.getHost()));
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, ex.getMessage());
                    }
                }
            }
        }
        if (model == null) {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", group, kind, sub));
            return null;
        }
        final String key = group + "_" + kind + "_" + sub;
        String version = null;
        // Any rule other than NO_CACHE reads the cache, and demo models always do. ONLY_CACHE and
        // demo models return that value (possibly null) without querying.
        if ((cacheRule != CacheRule.NO_CACHE) || (model instanceof DemoSwitchDataModel)) {
            version = versions.get(key);
            if ((cacheRule == CacheRule.ONLY_CACHE) || (model instanceof DemoSwitchDataModel)) {
                return version;
            }
        }
        // Kind 0 is taken from the owning model's module data before any device query, even under
        // NO_CACHE, and is cached at once.
        if (kind == 0 && version == null) {
            ModuleData moduleData = model.getSwitchModuleData().getModuleData(group);
            version = moduleData.getVersion();
            versions.put(key, version);
        }
        // An empty string counts as missing and triggers a device query. Only a non-null answer
        // replaces the cache entry.
        if (version == null || version.isEmpty()) {
            try {
                version = model.getVersion((byte) group, kind, sub);
                if (version != null) {
                    versions.put(key, version);
                }
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, String.format("%d_%d_%d: %s", group, kind, sub, ex.getMessage()));
            }
        }
        return version;
    }

    /**
     * Cached per group and file name; a missing or empty entry triggers a query of the local
     * model. A ConfigException is logged and the old value is returned, while BusyException
     * propagates.
     */
    @Override
    public String getIOBoardExtenderFileVersion(int group, String name) throws
            BusyException {
        final String key = group + "_" + name;
        String version = ioBoardExtenderFileVersion.get(key);
        if (version == null || version.isEmpty()) {
            try {
                version = switchDataModel.getIOBoardExtenderFileVersion((byte) group, name);
                if (version != null) {
                    ioBoardExtenderFileVersion.put(key, version);
                }
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, ex.getMessage());
            }
        }
        return version;
    }

    /**
     * The live cache map is returned; callers see later changes, and writes through it alter the
     * cache.
     */
    @Override
    public Map<String, String> getIoBoardExtenderFileVersions() {
        return ioBoardExtenderFileVersion;
    }

    @Override
    public Map<String, String> getMatrixFileVersions() {
        return matrixVersions;
    }

    @Override
    public Map<String, String> getExtenderFileVersions() {
        return extenderVersions;
    }

    /**
     * Lets subclasses reach the shared property change support given to the constructor.
     */
    protected PropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }

    /**
     * The readable variant rejects path handling and firmware transfer: this and the following
     * four methods only throw UnsupportedOperationException.
     */
    @Override
    public File getUpdatePath(TeraExtension extension) {
        throw new UnsupportedOperationException("Not supported in readable mode.");
    }

    @Override
    public void setUpdatePath(File directory, TeraExtension extension) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public FirmwareUpdateException.UpdateState updateFirmware(int oId, byte code, byte slotUsbId, String filename) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public FirmwareUpdateException.UpdateState uploadFirmware(int oId, byte code, byte slotUsbId, String filename) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    /**
     * No firmware information is held in readable mode, so this and the two following getters
     * return null and callers must handle that.
     */
    @Override
    public FirmwareInformation getFirmwareInformation(UpdType updType) {
        return null;
    }

    @Override
    public Collection<FirmwareInformation> getFirmwareInformations() {
        return null;
    }

    @Override
    public FirmwareInformation getIOFirmwareInformation(int oId, String filename) throws BusyException {
        return null;
    }

    /**
     * Opens the file, delegates to the stream overload and closes the stream in finally. A missing
     * file becomes ConfigException(-3), and a failing close is only logged.
     */
    @Override
    public void readFirmware(String fileName) throws ConfigException {
        InputStream is = null;
        try {
            readFirmware(is = new FileInputStream(fileName));
        } catch (FileNotFoundException ex) {
            throw new ConfigException(-3);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }
    }

    /**
     * Parses records written by saveFirmware. Each record starts with group, kind and sub bytes,
     * followed by a version string of length 30. Extender records add id, port, fixed flag and a
     * 16-length name. Module defaults are reset first, so modules absent from the file are left at
     * their defaults.
     */
    @Override
    public void readFirmware(InputStream is) throws ConfigException {
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            moduleData.initDefaults();
        }
        final CfgReader reader = new CfgReader(is);
        // 33 is the three header bytes plus the 30-length version. Fewer remaining bytes end the
        // parse without an error.
        while (reader.available() >= 33) {
            final int group = reader.readByteValue();
            final int kind = reader.readByteValue();
            final int sub = reader.readByteValue();
            if (kind == EXT_IO_BOARD_LEVEL) {
                String version;
                // For IO board records a non-zero sub byte becomes the first character of the
                // version, and only 29 more are read to keep the field length at 30.
                if (sub != 0) {
                    version = (char) sub + reader.readString(29, 0);
                } else {
                    version = reader.readString(30, 0);
                }
                version = ExtenderFirmwareStringConverter.convert(version);
                final String versionName = ModuleData.getVersionName(version);
                // The key pairs the group with the version name plus ".UPD", so each IO module
                // keeps one entry per update type.
                final String key = group + "_" + versionName + UPD_FILE_SUFFIX;
                ioBoardExtenderFileVersion.put(key, version);
            } else {
                String version = reader.readString(30, 0);
                version = ExtenderFirmwareStringConverter.convert(version);
                final String key = group + "_" + kind + "_" + sub;
                // Group 0 is matrix CPU data. Positive groups with sub 0 are module-level
                // versions, and kind 0 also marks the module available (status 1). Any other sub
                // is an extender record with trailing fields.
                if (group == 0) {
                    matrixVersions.put(key, version);
                } else if (group > 0) {
                    if (sub == 0) {
                        if (kind == 0) {
                            ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(group);
                            moduleData.setVersion(version);
                            moduleData.setStatus(1);
                        }
                        matrixVersions.put(key, version);
                    } else {
                        final int id = reader.readInteger();
                        final int port = reader.readInteger();
                        final boolean fixed = reader.readBoolean();
                        final String name = reader.readString(16);
                        // An extender id not yet known is registered on a free extender slot and
                        // bound to port index port minus one, so the versions read can be tied to
                        // ports. Known ids are left untouched.
                        if (switchDataModel.getConfigDataManager().getExtenderDataById(id) == null) {
                            final ExtenderData extenderData = switchDataModel.getConfigDataManager().getFreeExtender();
                            extenderData.setId(id);
                            extenderData.setPort(port);
                            extenderData.setStatusFixPort(fixed);
                            extenderData.setName(name);
                            extenderData.setStatusActive(true);
                            extenderData.commit();
                            final PortData portData = switchDataModel.getConfigData().getPortData(port - 1);
                            portData.setExtenderData(extenderData);
                            portData.commit();
                        }
                        extenderVersions.put(key, version);
                    }
                }
            }
        }
        // Module 0 gets the CPU version last, after all records are cached. With a grid, the key
        // uses the local matrix id, e.g. "0_0_2", and falls back to "0_0_0" with a log entry if
        // missing. Without a grid, "0_0_0" is used directly.
        final boolean isGridEnabled = switchDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        if ((switchDataModel.getConfigMetaData().getVersion() >= 0x030000) && isGridEnabled) {
            final String device = switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            for (MatrixData matrixData : switchDataModel.getConfigData().getMatrixDatas()) {
                if (device.equals(matrixData.getDevice())) {
                    final String key = "0_0_" + matrixData.getOId();
                    String version = matrixVersions.get(key); // angepasste CPU Version
                    if (version == null) {
                        version = matrixVersions.get("0_0_0");
                        LOG.log(Level.SEVERE, "invalid CPU version");
                    }
                    final ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(0);
                    moduleData.setVersion(version);
                    moduleData.setStatus(1);
                }
            }
        } else {
            final String version = matrixVersions.get("0_0_0");
            final ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(0);
            moduleData.setVersion(version);
            moduleData.setStatus(1);
        }
    }

    /**
     * Appends firmware records to the file in three passes per matrix: module versions, extender
     * versions with their port data, then IO board update-file versions. All reads use NO_CACHE,
     * so values come from module data (kind 0) or fresh device queries. The infoFeature receives
     * progress messages for extenders.
     */
    @Override
    public void saveFirmware(String fileName, InfoFeature infoFeature) throws ConfigException, BusyException {
        OutputStream os = null;
        try {
            // The stream opens in append mode, so records are added after any existing file
            // content.
            final CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true));
            Collection<MData> activeMatrices = getActiveMatrices(); // enthaelt Device
            for (MData md : activeMatrices) {
                // The model is only set for the local device, so remote matrices are skipped and
                // only local records are written.
                TeraSwitchDataModel model = null;
                if (md.getDevice().equals(switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                    model = switchDataModel;
                }
                if ((model == null) || !md.getDevice().equals(model.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                    continue;
                }
                for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                    // Modules outside this matrix's range, and modules with status 0, produce no
                    // records. Module 0 is never range-filtered.
                    if (((moduleData.getOId() > 0) && ((moduleData.getOId() < md.getFirst()) || (moduleData.getOId() > md.getLast())))
                            || (moduleData.getStatus() == 0)) {
                        continue;
                    }

                    TeraConstants.TeraVersion teraVersion = null;
                    try {
                        // A null version is written as "<INVALID>" so the record keeps its fixed
                        // layout. Module 0 records carry the matrix id as sub.
                        final String version = getMVersion(moduleData.getOId(), (byte) 0, (byte) 0, CacheRule.NO_CACHE);
                        writer.writeByte((byte) moduleData.getOId());
                        writer.writeByte((byte) 0);
                        writer.writeByte((byte) ((moduleData.getOId() == 0) ? md.getId() : 0));
                        writer.writeString((version != null) ? version : "<INVALID>", 30, 0);
                    } catch (ConfigException ex) {
                        LOG.severe(MessageFormat.format("read version failed {0}_0_0", moduleData.getOId()));
                    }

                    if (moduleData.getOId() == 0) {
                        try {
                            // An unknown version name throws IllegalArgumentException, which skips
                            // the kind 1 and 2 records for this module.
                            teraVersion = TeraConstants.TeraVersion.valueOf(moduleData.getVersionName());

                            if ((teraVersion != null) && teraVersion.hasDviHid()) {
                                try {
                                    // These are read with sub 0 but written with the matrix id as
                                    // sub. A null version produces no record here.
                                    final String version = getMVersion(0, (byte) 1, (byte) 0, CacheRule.NO_CACHE);
                                    if (version != null) {
                                        writer.writeByte((byte) 0);
                                        writer.writeByte((byte) 1);
                                        writer.writeByte((byte) ((moduleData.getOId() == 0) ? md.getId() : 0));
                                        writer.writeString(version, 30, 0);
                                    }
                                } catch (ConfigException ex) {
                                    LOG.severe("read version failed 0_1_0");
                                }

                                try {
                                    final String version = getMVersion(0, (byte) 2, (byte) 0, CacheRule.NO_CACHE);
                                    if (version != null) {
                                        writer.writeByte((byte) 0);
                                        writer.writeByte((byte) 2);
                                        writer.writeByte((byte) ((moduleData.getOId() == 0) ? md.getId() : 0));
                                        writer.writeString(version, 30, 0);
                                    }
                                } catch (ConfigException ex) {
                                    LOG.severe("read version failed 0_2_0");
                                }
                            }
                        } catch (IllegalArgumentException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // IO modules other than MATXUNI get a kind 9 record, with "<INVALID>"
                        // standing in for a null version.
                        if (!"MATXUNI".equals(moduleData.getVersionName())) {
                            try {
                                final String version = getMVersion(moduleData.getOId(), (byte) 9, (byte) 0, CacheRule.NO_CACHE);
                                writer.writeByte((byte) moduleData.getOId());
                                writer.writeByte((byte) 9);
                                writer.writeByte((byte) 0);
                                writer.writeString((version != null) ? version : "<INVALID>", 30, 0);
                            } catch (ConfigException ex) {
                                LOG.severe(MessageFormat.format("read version failed {0}_9_0", moduleData.getOId()));
                            }
                        }
                    }
                }

                int extenderCount = 0;
                // Total for the progress message; extenderCount climbs toward it, e.g. "2 of 12",
                // as each eligible port is reached.
                final int availableExtender = countAvailableExtender(model, md.getFirst(), md.getLast());

                for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                    if (moduleData.isStatusAvailable()) {
                        if (((moduleData.getOId() > 0) && ((moduleData.getOId() >= md.getFirst()) && (moduleData.getOId() <= md.getLast())))) {
                            if (model instanceof TeraSwitchDataModel) {
                                byte localPort = 0;
                                final int PORTS_PER_IO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                                for (int i = (moduleData.getOId() - 1) * PORTS_PER_IO; i < moduleData.getOId() * PORTS_PER_IO; i++) {
                                    ++localPort;
                                    final PortData portData = model.getConfigData().getPortData(i);
                                    final ExtenderData extenderData = portData.getExtenderData();
                                    // The port number prefers getPort and falls back to getRdPort
                                    // when the former is 0.
                                    int port = 0;
                                    if (extenderData != null) {
                                        port = extenderData.getRdPort();
                                        if (extenderData.getPort() != 0) {
                                            port = extenderData.getPort();
                                        }
                                    }

                                    // Same eligibility test as countAvailableExtender, so the
                                    // progress count and the total agree.
                                    if ((extenderData != null) && (port != 0) && !extenderData.isStatusFixPort() && !extenderData.isUniType()) {

                                        byte group = (byte) moduleData.getOId();
                                        byte kind = (byte) localPort;
                                        boolean hasModuleId6 = false;
                                        boolean hasModuleId7 = false;
                                        extenderCount++;
                                        infoFeature.info(Bundle.ReadableFirmwareData_savefirmware_extender(md.getDevice(), extenderCount, availableExtender));
                                        // Same sub 1 to 7 rule as in reloadFirmware: subs 6 and 7
                                        // only follow a matching sub 1 name.
                                        for (byte sub = 1; sub <= 7; sub++) {
                                            if ((sub == 6) && !hasModuleId6) {
                                                continue;
                                            }
                                            if ((sub == 7) && !hasModuleId7) {
                                                continue;
                                            }
                                            try {
                                                final String version = getEVersion(group, kind, sub, CacheRule.NO_CACHE);
                                                if (version != null) {
                                                    final String name = ModuleData.getVersionName(version);
                                                    if (sub == 1) {
                                                        hasModuleId6 = UpdType.EXT_EXT_ICPU.getDisplayName().equals(name);
                                                        hasModuleId7 = UpdType.EXT_EXT_I8CPU.getDisplayName().equals(name);
                                                    }
                                                    // Layout matches readFirmware's extender branch:
                                                    // header, version, id, port, fixed flag and a name
                                                    // of length 16.
                                                    writer.writeByte(group);
                                                    writer.writeByte(kind);
                                                    writer.writeByte(sub);
                                                    writer.writeString(version, 30, 0);
                                                    writer.writeInteger(extenderData.getId());
                                                    writer.writeInteger(port);
                                                    writer.writeBoolean(extenderData.isStatusFixPort());
                                                    writer.writeString(extenderData.getName(), 16);
                                                } else {
                                                    LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", group, kind, sub));
                                                }
                                            } catch (ConfigException ex) {
                                                LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", group, kind, sub));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Third pass: each available module in range lists its directory. Distinct names
                // ending in .UPD (compared in upper case) each get a version record.
                for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                    if (((moduleData.getOId() > 0) && ((moduleData.getOId() < md.getFirst()) || (moduleData.getOId() > md.getLast())))
                            || !moduleData.isStatusAvailable()) {
                        continue;
                    }

                    try {
                        final List<String> files = new ArrayList<>();
                        final byte code = (byte) moduleData.getOId();
                        final Collection<FileData> ioBoardFiles = model.getDirectory(code);
                        for (FileData fileData : ioBoardFiles) {
                            final String name = fileData.getName().toUpperCase();
                            if ((name.endsWith(UPD_FILE_SUFFIX)) && !files.contains(name)) {
                                files.add(name);
                            }
                        }

                        for (String updFileName : files) {
                            try {
                                final String version = model.getIOBoardExtenderFileVersion(code, updFileName);
                                writer.writeByte((byte) moduleData.getOId());
                                // Sub 0 makes readFirmware read a full 30-length version for this
                                // record.
                                writer.writeByte((byte) EXT_IO_BOARD_LEVEL);
                                writer.writeByte((byte) 0);
                                writer.writeString((version != null) ? version : "<INVALID>", 30, 0);
                            } catch (ConfigException ex) {
                                LOG.severe(MessageFormat.format("read version failed {0}_9_0", moduleData.getOId()));
                            }
                        }

                    } catch (Exception ex) {
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            // A file that cannot be opened becomes ConfigException(-3), as in readFirmware.
            throw new ConfigException(-3);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }
    }

    /**
     * Counts the ports in the module range whose extender passes the same filter that saveFirmware
     * uses. The counting reads switchDataModel's module and port data.
     */
    private int countAvailableExtender(TeraSwitchDataModel model, final int firstModule, final int lastModule) {
        int extenderCount = 0;
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            if (moduleData.isStatusAvailable()) {
                if (((moduleData.getOId() >= firstModule) && (moduleData.getOId() <= lastModule))) {
                    final int PORTS_PER_IO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                    // Port index range per module is the same as in reloadFirmware:
                    // (OId-1)*portsPerIO up to OId*portsPerIO-1.
                    for (int i = (moduleData.getOId() - 1) * PORTS_PER_IO; i < moduleData.getOId() * PORTS_PER_IO; i++) {
                        final PortData portData = switchDataModel.getConfigData().getPortData(i);
                        final ExtenderData extenderData = portData.getExtenderData();
                        int port = 0;
                        if (extenderData != null) {
                            port = extenderData.getRdPort();
                            if (extenderData.getPort() != 0) {
                                port = extenderData.getPort();
                            }
                        }

                        if ((extenderData != null) && (port != 0) && !extenderData.isStatusFixPort() && !extenderData.isUniType()) {
                            ++extenderCount;
                        }
                    }
                }
            }
        }
        return extenderCount;
    }

    /**
     * Returns the active grid matrices when a grid is enabled and the config version is at least
     * 0x030000. Otherwise, or when none is active, it returns one entry for the local device.
     */
    private Collection<MData> getActiveMatrices() {
        final boolean isGridEnabled = switchDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        final List<MData> activeMatrices = new ArrayList<>(); // enthaelt Device
        if ((switchDataModel.getConfigMetaData().getVersion() >= 0x030000) && isGridEnabled) {
            for (MatrixData matrixData : switchDataModel.getConfigData().getMatrixDatas()) {
                if (matrixData.isStatusActive()) {
                    activeMatrices.add(new MData(matrixData.getOId(), matrixData.getDevice(), matrixData.getHost(),
                            matrixData.getFirstModule(), matrixData.getLastModule()));
                }
            }
        }
        if (activeMatrices.isEmpty()) {
            final String device = switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            final byte[] host = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress();
            // The fallback entry has id 0, the current local address and modules 1..moduleCount;
            // for example, a module count of 16 gives range 1 to 16.
            activeMatrices.add(new MData(0, device, host, 1, switchDataModel.getConfigMetaData().getModuleCount()));
        }
        return activeMatrices;
    }

    /**
     * Snapshot of one matrix: id, device, host address string and its first and last module
     * numbers. It bounds module loops and selects the local or external model.
     */
    private static final class MData {

        private int id;
        private String device;
        private String host;
        private int first;
        private int last;

        public MData(int id, String device, byte[] host, int first, int last) {
            this.id = id;
            this.device = device;
            // The address bytes are converted to a string once, here, because getExternalModel is
            // passed the host as a string.
            this.host = IpUtil.getAddressString(host);
            this.first = first;
            this.last = last;
        }

        public int getId() {
            return id;
        }

        public String getDevice() {
            return device;
        }

        public String getHost() {
            return host;
        }

        public int getFirst() {
            return first;
        }

        public int getLast() {
            return last;
        }
    }

}
