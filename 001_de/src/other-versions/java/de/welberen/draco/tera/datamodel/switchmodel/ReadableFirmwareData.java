/*
 * Keeps firmware version strings for matrix CPUs, I/O modules, extenders and I/O-board update
 * files, either queried from live devices or parsed from a saved file, and can write them to a
 * file in the same layout. reloadFirmware walks the active matrices, picks the local or a remote
 * model for each matrix and CPU half, and fills the caches through getMVersion and getEVersion,
 * which share one key scheme and one set of cache rules in getVersion. saveFirmware queries the
 * same versions without the cache and writes records of three level bytes followed by a 30-wide
 * version string, with extra fields for extenders. readFirmware parses that layout back into the
 * three maps and into the module and extender data of the local model. Update, upload, reset and
 * path operations throw UnsupportedOperationException, and the firmware-information getters return
 * null.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.ExtenderFirmwareStringConverter;
import de.welberen.draco.tera.datamodel.utils.ExtenderLevel3SupportManager;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Read-only FirmwareData: it can query, cache, load and save version strings, but every operation
 * that would change firmware throws.
 */
public class ReadableFirmwareData implements FirmwareData {

    private static final Logger LOG = Logger.getLogger(ReadableFirmwareData.class.getName());

    /**
     * Suffix that I/O-board update file names must end with (compared after upper-casing) and that
     * is appended to the version name to build I/O-board cache keys.
     */
    private final static String UPD_FILE_SUFFIX = ".UPD";
    /**
     * Marker placed in the level2 byte of a record to flag an I/O-board update file version rather
     * than a matrix or extender version; readFirmware branches on this value.
     */
    private final static byte EXT_IO_BOARD_LEVEL = 100;
    /**
     * Property name constant for change events; the shared PropertyChangeSupport is exposed
     * through getPropertyChangeSupport.
     */
    public static final String DATA_CHANGED = "ReadableFirmwareData.DataChanged"; //NOI18N

    public static final LocalDate MSD_DDC_GHOST_SUPPORT_DATE = LocalDate.of(2016, 1, 28);
    public static final LocalDate FPGA_DDC_GHOST_SUPPORT_DATE = LocalDate.of(2016, 1, 28);
    public static final LocalDate CPU_MSD_CFG_SUPPORT_DATE = LocalDate.of(2016, 1, 28);
    public static final LocalDate CPU_FPGA_CFG_SUPPORT_DATE = LocalDate.of(2016, 1, 28);
    public static final LocalDate CON_MSD_CFG_SUPPORT_DATE = LocalDate.of(2018, 1, 1);
    public static final LocalDate CON_FPGA_CFG_SUPPORT_DATE = LocalDate.of(2018, 1, 1);
    /**
     * Matrix level-10 versions are saved only when the base version's date is strictly after this
     * date, because the check uses isBefore.
     */
    public static final LocalDate MATLOS_SUPPORT_DATE = LocalDate.of(2018, 8, 8);

    /**
     * Local switch model; device comparisons, port and extender lookups, and the choice of remote
     * models all start from it.
     */
    private final TeraSwitchDataModel switchDataModel;

    private final PropertyChangeSupport pcs;

    /**
     * Matrix versions keyed "level1_level2_level3", with "m" or "s" appended for CPU entries
     * (level1 0) of a master or slave CPU, for example "0_1_2m".
     */
    private final ConcurrentHashMap<String, String> matrixVersions = new ConcurrentHashMap<>();
    /**
     * Extender versions keyed "level1_level2_level3" with no suffix, where level2 is the 1-based
     * port on the module and level3 the extender sub-component.
     */
    private final ConcurrentHashMap<String, String> extenderVersions = new ConcurrentHashMap<>();
    /**
     * I/O-board update file versions keyed "level1_NAME.UPD"; unlike the other two maps,
     * reloadFirmware never clears it.
     */
    private final ConcurrentHashMap<String, String> ioBoardExtenderFileVersion = new ConcurrentHashMap<>();

    /**
     * Both arguments are stored as given; the PropertyChangeSupport is shared with the caller
     * rather than created here.
     */
    public ReadableFirmwareData(TeraSwitchDataModel switchDataModel, PropertyChangeSupport pcs) {
        this.switchDataModel = switchDataModel;
        this.pcs = pcs;
    }

    /**
     * @return the switchDataModel
     */
    public TeraSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    /**
     * Reloads the firmware versions (CPU + Extender) of all active matrices.
     * The model of a matrix is the local SwitchDataModel if the device matches,
     * otherwise it is determined by the address of the MatrixDefinition.
     *
     * @param reloadType Specify if matrix, extender or both versions should be
     * reloaded.
     * @param cacheRule Specify how cached versions are used.
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    @Override
    public void reloadFirmware(ReloadType reloadType, CacheRule cacheRule) throws BusyException {
        // ONLY_CACHE means callers read straight from the maps, so nothing is cleared or queried.
        if (cacheRule == CacheRule.ONLY_CACHE) {
            return;
        }
        // NO_CACHE clears only the maps named by the reload type; demo models keep their maps
        // because getVersion serves them from the cache alone.
        if (cacheRule == CacheRule.NO_CACHE && !(switchDataModel instanceof DemoSwitchDataModel)) {
            if (reloadType == ReloadType.MATRIX || reloadType == ReloadType.MATRIX_LOCAL || reloadType == ReloadType.MATRIX_AND_EXTENDER) {
                matrixVersions.clear();
            }
            if (reloadType == ReloadType.EXTENDER || reloadType == ReloadType.EXTENDER_LOCAL || reloadType == ReloadType.MATRIX_AND_EXTENDER) {
                extenderVersions.clear();
            }
        }
        // Each active matrix is handled with the model that can reach it: the local model when the
        // device names match, otherwise a remote model fetched by address, which the *_LOCAL
        // reload types skip.
        Collection<MatrixDefinitionData> activeMatrices = Utilities.getActiveMatrices(switchDataModel);
        for (MatrixDefinitionData md : activeMatrices) {
            TeraSwitchDataModel model = null;
            if (md.getDevice().equals(switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                model = switchDataModel;
            } else if (reloadType != ReloadType.MATRIX_LOCAL && reloadType != ReloadType.EXTENDER_LOCAL) {
                try {
                    model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            if (model != null) {
                // The module range is split at 36 between master and slave CPU; for example a
                // matrix with modules 1 to 72 gives the master 1 to 36 and the slave 37 to 72.
                int firstModule = md.getFirstModule();
                int lastModule = md.getLastModule();
                int matrixId = md.getId();

                // On a master CPU, its own half is read first, then the slave half through a model
                // fetched from the address in network data 2, but only when the configuration
                // version is at most 0x30006 or the slave is flagged active.
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    reloadMatrixFirmware(CpuType.MASTER, model, matrixId, firstModule, lastModule - 36, reloadType, cacheRule);
                    // reloadExtenderFirmware always reads port and extender data from the local
                    // switchDataModel; only the module range changes between the two halves.
                    reloadExtenderFirmware(firstModule, lastModule - 36, reloadType, cacheRule);
                    try {
                        if (!(switchDataModel instanceof DemoSwitchDataModel)) {
                            if (model.getConfigMetaData().getVersion() <= 0x30006 || model.getConfigData().getSystemConfigData().isSlaveActive()) {
                                String slaveAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                                model = Utilities.getExternalModel(switchDataModel, slaveAddress, false);
                                if (model != null) {
                                    reloadMatrixFirmware(CpuType.SLAVE, model, matrixId, firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                                    reloadExtenderFirmware(firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                                }
                            }
                        }
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    reloadMatrixFirmware(CpuType.SLAVE, model, matrixId, firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                    reloadExtenderFirmware(firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                    try {
                        if (model.getConfigMetaData().getVersion() <= 0x30006 || model.getConfigData().getSystemConfigData().isMasterActive()) {
                            String masterAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
                            model = Utilities.getExternalModel(switchDataModel, masterAddress, false);
                            if (model != null) {
                                reloadMatrixFirmware(CpuType.MASTER, model, matrixId, firstModule, lastModule - 36, reloadType, cacheRule);
                                reloadExtenderFirmware(firstModule, lastModule - 36, reloadType, cacheRule);
                            }
                        }
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                } else {
                    // A matrix that is neither master nor slave is read as one range, with
                    // SECONDARY or DEFAULT deciding which CPU getExternalRWModel addresses.
                    CpuType cpuType = model.getConfigData().getSystemConfigData().isSecondaryCpu() ? CpuType.SECONDARY : CpuType.DEFAULT;
                    reloadMatrixFirmware(cpuType, model, matrixId, firstModule, lastModule, reloadType, cacheRule);
                    reloadExtenderFirmware(firstModule, lastModule, reloadType, cacheRule);
                }
            }
        }
    }

    /**
     * Queries the matrix-side versions of one CPU half: the CPU itself (OId 0) plus the I/O
     * modules within firstModule..lastModule. Results land in matrixVersions through getMVersion;
     * nothing is returned.
     */
    private void reloadMatrixFirmware(CpuType cpuType, TeraSwitchDataModel model, int matrixId, int firstModule, int lastModule, ReloadType reloadType, CacheRule cacheRule) throws BusyException {
        // In SNMP mode, only the CPU entry is queried and every I/O module is skipped by the
        // filter below.
        boolean isSNMP = switchDataModel.getConfigMetaData().isSnmpVersion();
        if (reloadType == ReloadType.MATRIX || reloadType == ReloadType.MATRIX_AND_EXTENDER || reloadType == ReloadType.MATRIX_LOCAL) {
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                // A module qualifies when it is the CPU (OId 0 or below), or when it is inside the
                // range and not in SNMP mode; its status must also be available, invalid or on
                // hold.
                if (!(isSNMP && moduleData.getOId() > 0) && !(moduleData.getOId() > 0 && (moduleData.getOId() < firstModule || moduleData.getOId() > lastModule)) && (moduleData.isStatusAvailable() || moduleData.isStatusInvalid() || moduleData.isStatusOnHold())) {
                    // get the first matrix version for CPU-Information ???
                    int level3 = moduleData.getOId() == 0 ? matrixId : 0;
                    String version = null;
                    // Demo models are not queried at all here, since getVersion would only return
                    // their cached values.
                    if (!(model instanceof DemoSwitchDataModel)) {
                        version = getMVersion(moduleData.getOId(), (byte) 0, (byte) level3, cpuType, cacheRule);

                        if (moduleData.getOId() == 0) {
                            String name;
                            if (model instanceof DemoSwitchDataModel) {
                                name = moduleData.getVersionName();
                            } else {
                                name = version != null ? ModuleData.getVersionName(version) : null;
                            }
                            // The CPU's version name chooses which sub-versions exist; a name that
                            // is not a TeraVersion constant is logged, and no sub-versions are
                            // fetched.
                            TeraVersion teraVersion = null;
                            try {
                                teraVersion = name != null ? TeraVersion.valueOf(name) : null;
                            } catch (IllegalArgumentException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                            // DVI/HID CPUs have sub-versions at level2 1 and 2, PXP CPUs at level2
                            // 6; each uses the matrix id as level3, so the cache key reads, for
                            // example, "0_1_3m" for matrix 3 on a master.
                            if (teraVersion != null && teraVersion.hasDviHid()) {
                                // get DVI matrix version for CPU-Information ???
                                getMVersion(0, (byte) 1, (byte) matrixId, cpuType, cacheRule);
                                // get HID matrix version for CPU-Information ???
                                getMVersion(0, (byte) 2, (byte) matrixId, cpuType, cacheRule);
                            } else if (teraVersion != null && teraVersion.hasPxp()) {
                                // get PXP matrix version for CPU-Information ???
                                getMVersion(0, (byte) 6, (byte) matrixId, cpuType, cacheRule);
                            }
                        } else if (!moduleData.getVersionName().equals("MATXUNI") && !moduleData.isStatusInvalid() && !moduleData.isStatusOnHold()) {
                            // get pixelATAC version for CPU-Information ???
                            getMVersion(moduleData.getOId(), (byte) 9, (byte) 0, cpuType, cacheRule);
                            // Module versions whose name starts with "MATL" additionally get a
                            // level2 10 version, next to the level2 9 version fetched for every
                            // module other than "MATXUNI".
                            if (moduleData.getVersionName().startsWith("MATL")) {
                                // get overlay version for CPU-Information ???
                                getMVersion(moduleData.getOId(), (byte) 10, (byte) 0, cpuType, cacheRule);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills extenderVersions for every extender that has a port set and is not fixed-port or
     * uni-type, on available modules within the range. A fresh ExtenderLevel3SupportManager per
     * call means support rules learned on one extender carry over to the extenders read after it
     * in the same call.
     */
    private void reloadExtenderFirmware(int firstModule, int lastModule, ReloadType reloadType, CacheRule cacheRule) throws BusyException {
        if (reloadType == ReloadType.EXTENDER || reloadType == ReloadType.MATRIX_AND_EXTENDER
                || reloadType == ReloadType.EXTENDER_LOCAL) {
            ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (moduleData.isStatusAvailable() && moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule) {
                    // get all extender version for CPU-Information ???
                    int portsPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                    byte localPort = 0;
                    // Ports are numbered 0-based across the switch; with 8 ports per I/O module,
                    // module 3 covers ports 16 to 23, and localPort runs 1 to 8 to address them
                    // within the module.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                        localPort++;
                        PortData portData = switchDataModel.getConfigData().getPortData(i);
                        ExtenderData extenderData = portData.getExtenderData();
                        // Only extenders with a set port (getPort not 0) are queried here, whereas
                        // saving also accepts the read port.
                        if (extenderData != null && extenderData.getPort() != 0 && !extenderData.isStatusFixPort() && !extenderData.isUniType()) {
                            int level1 = moduleData.getOId();
                            byte level2 = localPort;
                            // Sub-components 1 to 15 are tried in ascending order, so
                            // sub-component 1 is read first and its version name can update the
                            // support rules before the higher ones are checked.
                            for (byte level3 = 1; level3 <= 0xF; level3++) {
                                if (level3SupportManager.isLevel3Supported(level3)) {
                                    String version = getEVersion(level1, level2, level3, cacheRule);
                                    if (version != null && level3 == 0x01) {
                                        String name = ModuleData.getVersionName(version);
                                        level3SupportManager.updateSupportRules(name);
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
     * CPU entries (level1 0) keep level3, which carries the matrix id; for I/O modules level3 is
     * forced to 0, so getMVersion(5, 9, 2, ...) reads and caches key "5_9_0".
     */
    @Override
    public String getMVersion(int level1, byte level2, byte level3, CpuType cpuType, CacheRule cacheRule) throws BusyException {
        if (level1 == 0) {
            return getVersion(level1, level2, level3, matrixVersions, cpuType, cacheRule);
        } else {
            return getVersion(level1, level2, (byte) 0, matrixVersions, cpuType, cacheRule);
        }
    }

    /**
     * Extender lookups always use CpuType.DEFAULT; the cpu type only affects keys and model choice
     * for level1 0, so extender keys never get an m or s suffix.
     */
    @Override
    public String getEVersion(int level1, byte level2, byte level3, CacheRule cacheRule) throws BusyException {
        return getVersion(level1, level2, level3, extenderVersions, CpuType.DEFAULT, cacheRule);
    }

    /**
     * Shared lookup for the matrix and extender maps: it builds the cache key, applies the cache
     * rule, and on a miss asks the model that getExternalRWModel chooses for these levels, caching
     * only non-null answers. Returns null when a level is negative, when no model is available, or
     * when the query fails.
     */
    private String getVersion(int level1, byte level2, byte level3, ConcurrentHashMap<String, String> versions, CpuType cpuType, CacheRule cacheRule) throws BusyException {
        // The suffix rule below must match readFirmware's key building, or saved and loaded
        // versions would land under different keys.
        StringBuilder sbKey = new StringBuilder().append(level1).append("_").append(level2).append("_").append(level3);
        if (level1 == 0) {
            if (cpuType == CpuType.MASTER) {
                sbKey.append("m");
            } else if (cpuType == CpuType.SLAVE) {
                sbKey.append("s");
            }
        }
        String key = sbKey.toString();

        String version = null;
        // The levels arrive as bytes widened to int, so a value above 127 shows up negative (for
        // example (byte) 200 is -56) and is refused instead of being sent on.
        if (level1 < 0) {
            LOG.log(Level.SEVERE, "getVersion: level1 < 0, byte to integer conversion error");
            return version;
        }
        if (level2 < 0) {
            LOG.log(Level.SEVERE, "getVersion: level2 < 0, byte to integer conversion error");
            return version;
        }
        if (level3 < 0) {
            LOG.log(Level.SEVERE, "getVersion: level3 < 0, byte to integer conversion error");
            return version;
        }

        // Every rule except NO_CACHE looks in the map first; ONLY_CACHE and demo models stop there
        // and may return null without any device access.
        if (cacheRule != CacheRule.NO_CACHE || switchDataModel instanceof DemoSwitchDataModel) {
            version = versions.get(key);
            if (cacheRule == CacheRule.ONLY_CACHE || switchDataModel instanceof DemoSwitchDataModel) {
                return version;
            }
        }

        if (version == null) {
            // Only a cache miss, or NO_CACHE, reaches the device; the model is chosen per address
            // and cpu type, so a master and a slave CPU entry are answered by different models.
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, cpuType, false);
            if (model == null) {
                LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
                return null;
            }
            if (version == null || version.isEmpty()) {
                try {
                    // A ConfigException is logged and leaves version null, so the caller sees the
                    // same result as "no version" and nothing is cached.
                    version = model.getVersion((byte) level1, level2, level3);
                    if (version != null) {
                        versions.put(key, version);
                    }
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, String.format("%d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
                }
            }
        }
        return version;
    }

    /**
     * Cached per module and file name, for example key "4_ABC.UPD"; there is no cache rule here,
     * so once a version is stored it is returned without asking the device again.
     */
    @Override
    public String getIOBoardExtenderFileVersion(int level1, String name) throws BusyException {
        String key = level1 + "_" + name;
        String version = ioBoardExtenderFileVersion.get(key);
        if (version == null || version.isEmpty()) {
            try {
                // A null model or a null answer leaves the map unchanged and returns null; a
                // ConfigException is logged as a warning and also returns null.
                TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, 0, 0, CpuType.DEFAULT, false);
                version = model != null ? model.getIOBoardExtenderFileVersion(level1, name) : null;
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
     * Returns the backing map itself, so callers see later reloads and any changes they make
     * affect this object; the same holds for the two getters below.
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
     * Gives subclasses the PropertyChangeSupport that was handed in at construction.
     */
    protected PropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }

    /**
     * Every firmware-changing or path operation below throws UnsupportedOperationException, so
     * callers must not use this class for updates.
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
    public FirmwareUpdateException.UpdateState updateFirmware(int level1, byte level2, byte level3, byte level4, String name, int options) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public FirmwareUpdateException.UpdateState uploadFirmware(int level1, byte level2, byte level3, byte level4, String name, int mode, boolean forceUpdate) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    /**
     * The information getters return null instead of an empty result; callers need to check for
     * null.
     */
    @Override
    public Map<String, Map<String, String>> getUpdateInformation() {
        return null;
    }

    @Override
    public FirmwareInformation getFirmwareInformation(UpdType updType) {
        return null;
    }

    @Override
    public Collection<FirmwareInformation> getFirmwareInformations() {
        return null;
    }

    @Override
    public FirmwareInformation getIOFirmwareInformation(int level1, String name) throws BusyException {
        return null;
    }

    /**
     * File size calculation is not available in this class and always throws.
     */
    @Override
    public long calculateFileSize(UpdType updType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Opens the file, delegates to the stream variant and closes the stream in the finally block
     * whatever the outcome.
     */
    @Override
    public void readFirmware(String fileName) throws ConfigException {
        InputStream is = null;
        try {
            readFirmware(is = new FileInputStream(fileName));
        } catch (FileNotFoundException ex) {
            // A missing file surfaces as ConfigException with code -3, the same code saveFirmware
            // uses when the file cannot be opened.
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
     * Parses the layout that saveFirmware writes and fills the three maps, registers extenders
     * that are not yet known, and finally sets the local CPU module's version. Module data is
     * reset to defaults first, so modules missing from the file keep their default state. Entries
     * already in the maps are overwritten by key, not cleared first.
     */
    @Override
    public void readFirmware(InputStream is) throws ConfigException {
        // Carries the m or s suffix from the most recent CPU record to the sub-version records
        // that follow it, so the file's record order matters.
        String keySuffix = "";
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            moduleData.initDefaults();
        }
        CfgReader reader = new CfgReader(is);
        // 33 is the size of the three level bytes plus the 30-wide version field; leftover bytes
        // shorter than one record end the loop silently.
        while (reader.available() >= 33) {
            // read baseinfo
            int level1 = reader.readByteValue();
            int level2 = reader.readByteValue();
            int level3 = reader.readByteValue();
            // I/O-board update file record: the file name is not stored, so the key is rebuilt
            // from the version's name plus ".UPD" and must match getIOBoardExtenderFileVersion's
            // "level1_NAME" form.
            if (level2 == EXT_IO_BOARD_LEVEL) {
                String version;
                // A non-zero level3 byte is treated as the first character of the version, and
                // only 29 more characters are read, keeping the record at 33.
                if (level3 != 0) {
                    version = (char) level3 + reader.readString(29, 0);
                } else {
                    version = reader.readString(30, 0);
                }
                version = ExtenderFirmwareStringConverter.convert(version);
                String versionName = ModuleData.getVersionName(version);
                String key = level1 + "_" + versionName + UPD_FILE_SUFFIX;
                ioBoardExtenderFileVersion.put(key, version);
            } else {
                String version = reader.readString(30, 0);
                version = ExtenderFirmwareStringConverter.convert(version);
                // Level fields form the key as in getVersion, for example level1 0, level2 1,
                // level3 2 gives "0_1_2" before any suffix.
                String key = level1 + "_" + level2 + "_" + level3;
                // Any record other than a level1 0 sub-version with a non-empty version re-decides
                // the suffix: a name ending in 576M or 576S (any case) sets "m" or "s", and any
                // other resolvable name resets it to empty.
                if (level1 == 0 && level2 > 0) {
                    // matrix sub-versions use the suffix of the preceding CPU version
                    key = new StringBuilder(key).append(keySuffix).toString();
                } else if (version != null && !version.isEmpty()) {
                    // decide the CPU keysuffix
                    String versionName = ModuleData.getVersionName(version);
                    if (versionName != null) {
                        if (versionName.toLowerCase().endsWith("576m")) {
                            keySuffix = "m";
                            key = new StringBuilder(key).append(keySuffix).toString();
                        } else if (versionName.toLowerCase().endsWith("576s")) {
                            keySuffix = "s";
                            key = new StringBuilder(key).append(keySuffix).toString();
                        } else {
                            keySuffix = "";
                        }
                    }
                }

                // Level1 0 goes to matrixVersions only; a positive level1 with level3 0 is a
                // module version, and with level3 not 0 an extender version. Negative level1
                // values are read but stored nowhere.
                if (level1 == 0) {
                    matrixVersions.put(key, version);
                } else if (level1 > 0) {
                    if (level3 == 0) {
                        // The base module record (level2 0) also writes the version into the
                        // module and marks it with status 1, so the module list reflects the file.
                        if (level2 == 0) {
                            ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(level1);
                            moduleData.setVersion(version);
                            moduleData.setStatus(1);
                        }
                        matrixVersions.put(key, version);
                    } else {
                        // extender section
                        int id = reader.readInteger();
                        int port = reader.readInteger();
                        boolean fixed = reader.readBoolean();
                        String name = reader.readString(16);

                        // An extender id already in the configuration is left as it is; only
                        // unknown ids take a free extender slot and get linked to their port.
                        if (switchDataModel.getConfigDataManager().getExtenderDataById(id) == null) {
                            ExtenderData extenderData = switchDataModel.getConfigDataManager().getFreeExtender();
                            extenderData.setId(id);
                            extenderData.setPort(port);
                            extenderData.setStatusFixPort(fixed);
                            extenderData.setName(name);
                            extenderData.setStatusActive(true);
                            extenderData.commit();
                            // "activate" the extender on its port
                            PortData portData = switchDataModel.getConfigData().getPortData(port - 1);
                            portData.setExtenderData(extenderData);
                            portData.commit();
                        }

                        extenderVersions.put(key, version);
                    }
                }
            }
        }

        // In grid mode, the CPU module takes the version recorded for the local matrix, keyed by
        // "0_0_" plus the matrix OId with the m or s suffix of this CPU, for example "0_0_2m"; the
        // plain "0_0_0" entry is the fallback.
        boolean isGridEnabled = switchDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled() && switchDataModel.getConfigDataManager().getActiveMatrices().size() > 0;
        if (isGridEnabled) {
            String device = switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            for (MatrixData matrixData : switchDataModel.getConfigDataManager().getActiveMatrices()) {
                if (device.equals(matrixData.getDevice())) {
                    StringBuilder key = new StringBuilder().append("0_0_").append(matrixData.getOId());
                    if (switchDataModel.getConfigData().getSystemConfigData().isMasterCpu()) {
                        key.append("m");
                    } else if (switchDataModel.getConfigData().getSystemConfigData().isSlaveCpu()) {
                        key.append("s");
                    }
                    String version = matrixVersions.get(key.toString());
                    if (version == null) {
                        version = matrixVersions.get("0_0_0");
                        LOG.log(Level.SEVERE, "invalid CPU version");
                    }
                    ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(0);
                    moduleData.setVersion(version);
                    moduleData.setStatus(1);
                }
            }
        } else {
            // Without a grid, the CPU version comes from "0_0_0" with the suffix for a master or
            // slave CPU, and module 0 is marked with status 1 even when that lookup returns null.
            String version;
            if (switchDataModel.getConfigData().getSystemConfigData().isMasterCpu()) {
                version = matrixVersions.get("0_0_0m");
            } else if (switchDataModel.getConfigData().getSystemConfigData().isSlaveCpu()) {
                version = matrixVersions.get("0_0_0s");
            } else {
                version = matrixVersions.get("0_0_0");
            }
            ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(0);
            moduleData.setVersion(version);
            moduleData.setStatus(1);
        }
    }

    /**
     * Writes all firmware versions reachable for the local device into the file, in the record
     * layout readFirmware expects. Matrices whose device differs from the local one are skipped
     * here, unlike in reloadFirmware. Each version is queried with NO_CACHE, so the write also
     * refreshes the caches.
     */
    @Override
    public void saveFirmware(String fileName, InfoFeature infoFeature) throws ConfigException, BusyException {
        OutputStream os = null;
        try {
            // The stream is opened in append mode, so saving to an existing file adds records
            // after its current content.
            CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true));
            // iterate all matrices
            Collection<MatrixDefinitionData> activeMatrices = Utilities.getActiveMatrices(switchDataModel);
            for (MatrixDefinitionData md : activeMatrices) {
                int firstModule = md.getFirstModule();
                int lastModule = md.getLastModule();

                // For each half, the matrix versions are written before the extender and I/O-board
                // records of that half, and a master half always precedes the slave half in the
                // file.
                if (md.getDevice().equals(switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                    if (switchDataModel.getConfigData().getSystemConfigData().isMasterCpu()) {
                        // The master covers firstModule to lastModule - 36 and labels its progress
                        // messages with "(M)".
                        int lastModule576M = lastModule - 36;
                        String devicename = md.getDevice() + " (M)";
                        // save matrix for current device - no IP communication necessary
                        saveMatrixFirmware(CpuType.MASTER, switchDataModel, md.getId(), firstModule, lastModule576M, writer);
                        saveExtenderFirmware(firstModule, lastModule576M, writer, devicename, infoFeature);
                        saveIoBoardExtenderFirmware(switchDataModel, firstModule, lastModule576M, writer);
                        // Saving stops after the master half when the configuration version is
                        // above 0x30006 and the slave is not active, which matches the condition
                        // reloadFirmware uses.
                        if (switchDataModel.getConfigMetaData().getVersion() > 0x30006 && !switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                            continue;
                        }
                        // A ConfigException from fetching the remote model is not caught here and
                        // propagates out of saveFirmware after the stream is closed.
                        String slaveAddress = IpUtil.getAddressString(switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                        TeraSwitchDataModel slaveModel = Utilities.getExternalModel(switchDataModel, slaveAddress, false);
                        if (slaveModel != null) {
                            // System data and module list of the remote model are reloaded before
                            // saving, so its module status and OIds are current.
                            slaveModel.reloadSystemData();
                            slaveModel.getSwitchModuleData().reloadModules();
                            int firstModule576S = firstModule + 36;
                            devicename = md.getDevice() + " (S)";
                            saveMatrixFirmware(CpuType.SLAVE, slaveModel, md.getId(), firstModule576S, lastModule, writer);
                            saveExtenderFirmware(firstModule576S, lastModule, writer, devicename, infoFeature);
                            saveIoBoardExtenderFirmware(slaveModel, firstModule576S, lastModule, writer);
                        }
                    } else if (switchDataModel.getConfigData().getSystemConfigData().isSlaveCpu()) {
                        // On a slave CPU, the master half is fetched and written first through
                        // network data 1, then the local slave half, keeping the
                        // master-before-slave order of the file.
                        if (switchDataModel.getConfigMetaData().getVersion() <= 0x30006 || switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                            String slaveAddress = IpUtil.getAddressString(switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
                            TeraSwitchDataModel masterModel = Utilities.getExternalModel(switchDataModel, slaveAddress, false);
                            if (masterModel != null) {
                                masterModel.reloadSystemData();
                                masterModel.getSwitchModuleData().reloadModules();
                                int lastModule576M = lastModule - 36;
                                String devicename = md.getDevice() + " (M)";
                                saveMatrixFirmware(CpuType.MASTER, masterModel, md.getId(), firstModule, lastModule576M, writer);
                                saveExtenderFirmware(firstModule, lastModule576M, writer, devicename, infoFeature);
                                saveIoBoardExtenderFirmware(masterModel, firstModule, lastModule576M, writer);
                            }
                        }
                        int firstModule576S = firstModule + 36;
                        String devicename = md.getDevice() + " (S)";
                        // save matrix for current device - no IP communication necessary
                        saveMatrixFirmware(CpuType.SLAVE, switchDataModel, md.getId(), firstModule576S, lastModule, writer);
                        saveExtenderFirmware(firstModule576S, lastModule, writer, devicename, infoFeature);
                        saveIoBoardExtenderFirmware(switchDataModel, firstModule576S, lastModule, writer);
                    } else {
                        // A standalone or secondary CPU saves the whole module range at once,
                        // labelled with the plain device name.
                        CpuType cpuType = switchDataModel.getConfigData().getSystemConfigData().isSecondaryCpu() ? CpuType.SECONDARY : CpuType.DEFAULT;
                        saveMatrixFirmware(cpuType, switchDataModel, md.getId(), firstModule, lastModule, writer);
                        saveExtenderFirmware(firstModule, lastModule, writer, md.getDevice(), infoFeature);
                        saveIoBoardExtenderFirmware(switchDataModel, firstModule, lastModule, writer);
                    }
                }
            }
        } catch (FileNotFoundException ex) {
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
     * Writes the CPU record and its sub-versions, then each in-range module with its level 9 and
     * optional level 10 records. A null CPU or module version is written as "<INVALID>" so the
     * record still exists, while CPU sub-versions are written only when present.
     */
    private void saveMatrixFirmware(CpuType cpuType, TeraSwitchDataModel model, int matrixId, int firstModule, int lastModule, CfgWriter writer) throws BusyException {
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // Status 0 modules are skipped; OId 0 and below always pass the range check, so the
            // CPU is saved for each half.
            if ((moduleData.getOId() <= 0 || !(moduleData.getOId() < firstModule || moduleData.getOId() > lastModule)) && moduleData.getStatus() != 0) {
                int level2 = 0;
                // CPU records carry the matrix id in level3; readFirmware's grid lookup relies on
                // this for keys like "0_0_2m".
                int level3 = moduleData.getOId() == 0 ? matrixId : 0;
                String baseVersionString = null;
                try {
                    baseVersionString = getMVersion(moduleData.getOId(), (byte) 0, (byte) level3, cpuType, CacheRule.NO_CACHE);
                    writer.writeByte((byte) moduleData.getOId());
                    writer.writeByte((byte) 0);
                    writer.writeByte((byte) level3);
                    writer.writeString(baseVersionString != null ? baseVersionString : "<INVALID>", 30, 0);
                } catch (ConfigException ex) {
                    LOG.severe(MessageFormat.format("read version failed {0}_0_0", moduleData.getOId()));
                }

                // The base record is written before any sub-version so that, on reading, the
                // suffix taken from the CPU's name is already set when the sub-versions arrive.
                if (moduleData.getOId() == 0) {
                    try {
                        // The sub-versions depend on the module's stored version name; a name that
                        // is not a TeraVersion constant throws IllegalArgumentException, which is
                        // logged and skips all CPU sub-versions.
                        TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(moduleData.getVersionName());
                        if (teraVersion != null) {
                            if (teraVersion.hasDviHid()) {
                                //DVI
                                try {
                                    String version = getMVersion(0, (byte) 1, (byte) level3, cpuType, CacheRule.NO_CACHE);
                                    if (version != null) {
                                        writer.writeByte((byte) 0);
                                        writer.writeByte((byte) 1);
                                        writer.writeByte((byte) (moduleData.getOId() == 0 ? matrixId : 0));
                                        writer.writeString(version, 30, 0);
                                    }
                                } catch (ConfigException ex) {
                                    LOG.severe("read version failed 0_1_0");
                                }
                                //HID
                                try {
                                    String version = getMVersion(0, (byte) 2, (byte) level3, cpuType, CacheRule.NO_CACHE);
                                    if (version != null) {
                                        writer.writeByte((byte) 0);
                                        writer.writeByte((byte) 2);
                                        writer.writeByte((byte) (moduleData.getOId() == 0 ? matrixId : 0));
                                        writer.writeString(version, 30, 0);
                                    }
                                } catch (ConfigException ex) {
                                    LOG.severe("read version failed 0_2_0");
                                }
                            } else if (teraVersion.hasPxp()) {
                                //PXP
                                try {
                                    String version = getMVersion(0, (byte) 6, (byte) level3, cpuType, CacheRule.NO_CACHE);
                                    if (version != null) {
                                        writer.writeByte((byte) 0);
                                        writer.writeByte((byte) 6);
                                        writer.writeByte((byte) (moduleData.getOId() == 0 ? matrixId : 0));
                                        writer.writeString(version, 30, 0);
                                    }
                                } catch (ConfigException ex) {
                                    LOG.severe("read version failed 0_6_0");
                                }
                            }
                        }
                        // For V2 CPUs, the level 10 version is saved only when the base version
                        // carries a date later than MATLOS_SUPPORT_DATE.
                        if (teraVersion.isV2()) {
                            LocalDate date = ModuleData.getVersionDate(baseVersionString);
                            if (date != null && MATLOS_SUPPORT_DATE.isBefore(date)) {
                                //MATLOS
                                try {
                                    String versionString = getMVersion(0, (byte) 10, (byte) level3, cpuType, CacheRule.NO_CACHE);
                                    if (versionString != null) {
                                        writer.writeByte((byte) 0);
                                        writer.writeByte((byte) 10);
                                        writer.writeByte((byte) (moduleData.getOId() == 0 ? matrixId : 0));
                                        writer.writeString(versionString, 30, 0);
                                    }
                                } catch (ConfigException ex) {
                                    LOG.severe("read version failed 0_10_0");
                                }
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                } else if (!"MATXUNI".equals(moduleData.getVersionName())) {
                    //pixel ATAC
                    try {
                        // Every module whose name is not "MATXUNI" gets a level 9 record, with
                        // "<INVALID>" written when no version is returned.
                        String version = getMVersion(moduleData.getOId(), (byte) 9, (byte) 0, cpuType, CacheRule.NO_CACHE);
                        writer.writeByte((byte) moduleData.getOId());
                        writer.writeByte((byte) 9);
                        writer.writeByte((byte) 0);
                        writer.writeString(version != null ? version : "<INVALID>", 30, 0);
                    } catch (ConfigException ex) {
                        LOG.severe(MessageFormat.format("read version failed {0}_{1}_0", moduleData.getOId(), cpuType, 9));
                    }

                    // Level 10 records for modules depend on the freshly read base version
                    // starting with "MATL" and on its date being later than MATLOS_SUPPORT_DATE.
                    if (baseVersionString != null && baseVersionString.startsWith("MATL")) {
                        LocalDate date = ModuleData.getVersionDate(baseVersionString);
                        if (MATLOS_SUPPORT_DATE.isBefore(date)) {
                            //MATLOS
                            try {
                                String versionString = getMVersion(moduleData.getOId(), (byte) 10, (byte) 0, cpuType, CacheRule.NO_CACHE);
                                writer.writeByte((byte) moduleData.getOId());
                                writer.writeByte((byte) 10);
                                writer.writeByte((byte) 0);
                                writer.writeString(versionString != null ? versionString : "<INVALID>", 30, 0);
                            } catch (ConfigException ex) {
                                LOG.severe("read version failed 0_6_0");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes one record per supported extender sub-component on available modules within the
     * range, reporting progress through infoFeature as "n of total" for the device. The records
     * use the local model's port data, and each one carries the extender id, port, fixed flag and
     * name, which readFirmware needs to recreate the extender.
     */
    private void saveExtenderFirmware(int firstModule, int lastModule, CfgWriter writer, String devicename, InfoFeature infoFeature) throws BusyException {
        int extenderCount = 0;
        // The total comes from countAvailableExtender, which applies the same port and type
        // filter, so the progress count ends exactly at this total.
        int availableExtender = countAvailableExtender(firstModule, lastModule);
        ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            if (moduleData.isStatusAvailable() && moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule) {
                // get all extender version for CPU-Information ???
                byte localPort = 0;
                int portPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                for (int i = (moduleData.getOId() - 1) * portPerIO; i < moduleData.getOId() * portPerIO; i++) {
                    localPort++;
                    PortData portData = switchDataModel.getConfigData().getPortData(i);
                    ExtenderData extenderData = portData.getExtenderData();
                    // The port written is the set port when it is non-zero, otherwise the read
                    // port; an extender with neither is skipped.
                    int port = 0;
                    if (extenderData != null) {
                        // the set port takes precedence over the read port
                        port = extenderData.getRdPort();
                        if (extenderData.getPort() != 0) {
                            port = extenderData.getPort();
                        }
                    }
                    // Fixed-port extenders are excluded, so the fixed flag written below is always
                    // false for saved records.
                    if (extenderData != null && port != 0 && !extenderData.isStatusFixPort() && !extenderData.isUniType()) {
                        int level1 = moduleData.getOId();
                        byte level2 = localPort;
                        extenderCount++;
                        infoFeature.info(Bundle.ReadableFirmwareData_savefirmware_extender(devicename, extenderCount, availableExtender));
                        // Sub-component 1 is queried first; its version name updates the support
                        // rules that decide which of 2 to 15 are queried for this and later
                        // extenders.
                        for (byte level3 = 1; level3 <= 0x0F; level3++) {
                            if (level3SupportManager.isLevel3Supported(level3)) {
                                try {
                                    String version = getEVersion(level1, level2, level3, CacheRule.NO_CACHE);
                                    if (version != null) {
                                        if (level3 == 0x01) {
                                            String name = ModuleData.getVersionName(version);
                                            level3SupportManager.updateSupportRules(name);
                                        }
                                        // Field order and widths must match readFirmware's
                                        // extender section: three level bytes, 30-wide version,
                                        // id, port, fixed flag, 16-wide name.
                                        writer.writeByte((byte) level1);
                                        writer.writeByte(level2);
                                        writer.writeByte(level3);
                                        writer.writeString(version, 30, 0);
                                        writer.writeInteger(extenderData.getId());
                                        writer.writeInteger(port);
                                        writer.writeBoolean(extenderData.isStatusFixPort());
                                        writer.writeString(extenderData.getName(), 16);
                                    } else {
                                        LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                                    }
                                } catch (ConfigException ex) {
                                    LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // count available Extender only for information in infofeature
    private int countAvailableExtender(int firstModule, int lastModule) {
        // Uses the same module, port range and extender filter as saveExtenderFirmware but queries
        // nothing; the count only feeds the progress messages.
        int extenderCount = 0;
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            if (moduleData.isStatusAvailable() && moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule) {
                int portsPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                    PortData portData = switchDataModel.getConfigData().getPortData(i);
                    ExtenderData extenderData = portData.getExtenderData();
                    int port = 0;
                    if (extenderData != null) {
                        // the set port takes precedence over the read port
                        port = extenderData.getRdPort();
                        if (extenderData.getPort() != 0) {
                            port = extenderData.getPort();
                        }
                    }
                    if (extenderData != null && port != 0 && !extenderData.isStatusFixPort() && !extenderData.isUniType()) {
                        extenderCount++;
                    }
                }
            }
        }
        return extenderCount;
    }

    /**
     * Lists each module's directory on the given model, collects the distinct upper-cased names
     * ending in ".UPD", and writes one record per name with level2 set to EXT_IO_BOARD_LEVEL and
     * level3 0. The file name itself is not written; readFirmware rebuilds the key from the
     * version string. A ConfigException on one file is logged and the loop continues, while any
     * other exception ends the work on that module.
     */
    private void saveIoBoardExtenderFirmware(TeraSwitchDataModel model, int firstModule, int lastModule, CfgWriter writer) {
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // OId 0 and below pass the range check, so the CPU's directory is read for each half,
            // just like the in-range available modules.
            if ((moduleData.getOId() <= 0 || !(moduleData.getOId() < firstModule || moduleData.getOId() > lastModule)) && moduleData.isStatusAvailable()) {
                try {
                    List<String> files = new ArrayList<>();
                    int level1 = moduleData.getOId();
                    Collection<FileData> ioBoardFiles = model.getDirectory(level1);
                    for (FileData fileData : ioBoardFiles) {
                        String name = fileData.getName().toUpperCase();
                        // Names are compared after upper-casing, so "a.upd" and "A.UPD" count as
                        // one file.
                        if (name.endsWith(UPD_FILE_SUFFIX) && !files.contains(name)) {
                            files.add(name);
                        }
                    }
                    for (String updFileName : files) {
                        try {
                            String version = model.getIOBoardExtenderFileVersion(level1, updFileName);
                            writer.writeByte((byte) level1);
                            writer.writeByte(EXT_IO_BOARD_LEVEL);
                            // Level3 is written as 0 so readFirmware reads the full 30-character
                            // version instead of taking the first character from level3.
                            writer.writeByte((byte) 0x00);
                            writer.writeString(version != null ? version : "<INVALID>", 30, 0);
                        } catch (ConfigException ex) {
                            LOG.severe(MessageFormat.format("read version failed {0}_9_0", level1));
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

}
