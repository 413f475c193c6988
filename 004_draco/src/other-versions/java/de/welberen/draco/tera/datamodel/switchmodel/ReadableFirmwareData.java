/*
 * Collects the firmware version strings of a switch's matrix modules, its extenders and the update
 * files on its IO boards, caches them, and writes them to or reads them from a binary file.
 * reloadFirmware walks the active matrices and splits each matrix's module range between master
 * and slave CPU. It then fills the caches through getMVersion and getEVersion, which share
 * getVersion: a cache lookup, then a query to a model from Utilities.getExternalRWModel.
 * saveFirmware writes fixed-layout records through CfgWriter, and readFirmware parses the same
 * layout back into the three ConcurrentHashMap caches, the extender and port data, and module 0's
 * version. Operations that would change firmware throw UnsupportedOperationException.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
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
import java.time.Month;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Read-only implementation of FirmwareData. It can only read and cache versions. Update, upload
 * and path methods throw UnsupportedOperationException, and the firmware-information getters
 * return null.
 */
public class ReadableFirmwareData implements FirmwareData {

    private static final Logger LOG = Logger.getLogger(ReadableFirmwareData.class.getName());
    /**
     * Suffix used in two places: to filter IO-board directory entries after they are upper-cased,
     * and as the end of cache keys such as "4_NAME.UPD" built in readFirmware.
     */
    private static final String UPD_FILE_SUFFIX = ".UPD";
    /**
     * Marker in the level2 byte of a file record for an IO-board update file version.
     * saveIoBoardExtenderFirmware writes it, and readFirmware branches on it to store the record
     * in ioBoardExtenderFileVersion instead of the matrix or extender caches.
     */
    private static final byte EXT_IO_BOARD_LEVEL = 100;
    public static final String DATA_CHANGED = "ReadableFirmwareData.DataChanged";

    /**
     * Datum, ab dem die Ghosting-Funktionalität in den DDC Boards der MSDs unterstuetzt wird.
     */
    public static final LocalDate MSD_DDC_GHOST_SUPPORT_DATE = LocalDate.of(2016, Month.JANUARY,28);

    /**
     * Datum, ab dem die Ghosting-Funktionalität in den DDC Boards der FPGAs unterstuetzt wird.
     */
    public static final LocalDate FPGA_DDC_GHOST_SUPPORT_DATE = LocalDate.of(2016, Month.JANUARY,28);

    /**
     * Datum, ab dem die FPGA-Konfiguration ueber CPU_FPGA_CFG Firmware erfolgt
     */
    public static final LocalDate CPU_FPGA_CFG_SUPPORT_DATE = LocalDate.of(2016, Month.JANUARY,28);

    /**
     * Datum, ab dem die MSD Konfiguration ueber MSD_CFG Firmware erfolgt
     */
    public static final LocalDate MSD_CFG_SUPPORT_DATE = LocalDate.of(2018, Month.JANUARY,1);

    /**
     * Datum, ab dem der MATLOS Update-Typ unterstuetzt wird
     */
    public static final LocalDate MATLOS_SUPPORT_DATE = LocalDate.of(2018, Month.AUGUST,8);

    /**
     * Datum, ab dem die IOs des MSDs gesetzt werden können
     */
    public static final LocalDate MSD_GPIO_SUPPORT_DATE = LocalDate.of(2019, Month.MAY,1);

    public static final LocalDate HUSWITCH_MSD_GPIO_SUPPORT_DATE = LocalDate.of(2020, Month.JUNE,30);
    public static final LocalDate HUSWITCH_GPIO_SUPPORT_DATE = LocalDate.of(2020, Month.JUNE,30);

    /**
     * Keyed by the type name that ModuleData.getVersionName extracts from a version string.
     * Wrapping the map in Collections.unmodifiableMap makes any put or remove on the public field
     * throw UnsupportedOperationException.
     */
    public static final Map<String, LocalDate> CON_FPGA_CFG_SUPPORTDATE_MAP;

    static {
        // Filled in a private HashMap once, during class initialisation, and only then published
        // through the unmodifiable wrapper. Any type name that is missing yields null from get.
        Map<String, LocalDate> conFpgaCfgSupportedDateMap = new HashMap<>();
        conFpgaCfgSupportedDateMap.put("ECTDPCON", LocalDate.of(2017, Month.NOVEMBER,14));
        conFpgaCfgSupportedDateMap.put("ECVDPCON", LocalDate.of(2019, Month.MAY,30));
        conFpgaCfgSupportedDateMap.put("EXTCON", LocalDate.of(2017, Month.DECEMBER,17));
        conFpgaCfgSupportedDateMap.put("EXTDLCON", LocalDate.of(2017, Month.DECEMBER,19));
        conFpgaCfgSupportedDateMap.put("EXTDPCON", LocalDate.of(2017, Month.NOVEMBER,12));
        conFpgaCfgSupportedDateMap.put("EXTHRCON", LocalDate.of(2017, Month.NOVEMBER,14));
        conFpgaCfgSupportedDateMap.put("EXTHVCON", LocalDate.of(2018, Month.APRIL,25));
        conFpgaCfgSupportedDateMap.put("EXTICON", LocalDate.of(2017, Month.DECEMBER,17));
        conFpgaCfgSupportedDateMap.put("EXTRCON", LocalDate.of(2017, Month.DECEMBER,20));
        conFpgaCfgSupportedDateMap.put("EXTSCON", LocalDate.of(2018, Month.OCTOBER,12));
        conFpgaCfgSupportedDateMap.put("EXTVCON", LocalDate.of(2018, Month.APRIL,29));
        conFpgaCfgSupportedDateMap.put("EXVDLCON", LocalDate.of(2017, Month.OCTOBER,26));
        conFpgaCfgSupportedDateMap.put("EXVDPCON", LocalDate.of(2019, Month.MAY,23));
        conFpgaCfgSupportedDateMap.put("EZTDPCON", LocalDate.of(2017, Month.NOVEMBER,26));
        conFpgaCfgSupportedDateMap.put("FCTDLCON", LocalDate.of(2018, Month.OCTOBER,29));
        conFpgaCfgSupportedDateMap.put("FCTDPCON", LocalDate.of(2018, Month.MAY,31));
        conFpgaCfgSupportedDateMap.put("FCVDLCON", LocalDate.of(2018, Month.OCTOBER,23));
        conFpgaCfgSupportedDateMap.put("FCVDPCON", LocalDate.of(2018, Month.OCTOBER,23));
        conFpgaCfgSupportedDateMap.put("FXTDLCON", LocalDate.of(2018, Month.JUNE,4));
        conFpgaCfgSupportedDateMap.put("FXTDPCON", LocalDate.of(2018, Month.MAY,31));
        conFpgaCfgSupportedDateMap.put("FZSDECON", LocalDate.of(2018, Month.JUNE,11));
        conFpgaCfgSupportedDateMap.put("FZSHRCON", LocalDate.of(2018, Month.AUGUST,16));
        conFpgaCfgSupportedDateMap.put("FZVHRCON", LocalDate.of(2018, Month.NOVEMBER,1)); 
        conFpgaCfgSupportedDateMap.put("FZTDLCON", LocalDate.of(2018, Month.JUNE,26));
        conFpgaCfgSupportedDateMap.put("FZTDPCON", LocalDate.of(2018, Month.SEPTEMBER,2));
        conFpgaCfgSupportedDateMap.put("FZVDECON", LocalDate.of(2017, Month.DECEMBER,21));
        conFpgaCfgSupportedDateMap.put("FZVDLCON", LocalDate.of(2018, Month.JUNE,17));
        conFpgaCfgSupportedDateMap.put("FZVDPCON", LocalDate.of(2018, Month.JUNE,17));
        conFpgaCfgSupportedDateMap.put("FZVMPCON", LocalDate.of(2018, Month.JULY,18));
        CON_FPGA_CFG_SUPPORTDATE_MAP = Collections.unmodifiableMap(conFpgaCfgSupportedDateMap);
    }

    /**
     * Holds a single entry. A lookup for any other type name returns null.
     */
    public static final Map<String, LocalDate> CON_EXT_FRAMERATE_SUPPORTDATE_MAP;

    static {
        Map<String, LocalDate> framerateSupportedDateMap = new HashMap<>();
        framerateSupportedDateMap.put("FZVHRCON", LocalDate.of(2019, Month.AUGUST,18));
        CON_EXT_FRAMERATE_SUPPORTDATE_MAP = Collections.unmodifiableMap(framerateSupportedDateMap);
    }

    /**
     * CON and CPU variants of the same series are separate keys, so each board type is looked up
     * by its own exact name.
     */
    public static final Map<String, LocalDate> PARAMX_SUPPORTDATE_MAP;

    static {
        Map<String, LocalDate> paramxSupportedDateMap = new HashMap<>();
        paramxSupportedDateMap.put("EXTDLCON", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("EXTDLCPU", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("EXTDPCON", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("EXTDPCPU", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("ECTDPCON", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("ECTDPCPU", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("EXTHRCON", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("EXTHRCPU", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("EXTRCON", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("EXTRCPU", LocalDate.of(2019, Month.NOVEMBER,21));
        paramxSupportedDateMap.put("ECTHRCON", LocalDate.of(2020, Month.OCTOBER,19));
        paramxSupportedDateMap.put("ECTHRCPU", LocalDate.of(2020, Month.OCTOBER,19));
        PARAMX_SUPPORTDATE_MAP = Collections.unmodifiableMap(paramxSupportedDateMap);
    }

    /**
     * Same key set as PARAMX_SUPPORTDATE_MAP, but some CON and CPU entries of one series carry
     * different dates, so the two variants must not be treated as interchangeable.
     */
    public static final Map<String, LocalDate> PARAMY_SUPPORTDATE_MAP;

    static {
        Map<String, LocalDate> paramySupportedDateMap = new HashMap<>();
        paramySupportedDateMap.put("EXTRCON", LocalDate.of(2020, Month.MARCH,18));
        paramySupportedDateMap.put("EXTRCPU", LocalDate.of(2020, Month.MARCH,18));
        paramySupportedDateMap.put("EXTDLCON", LocalDate.of(2020, Month.MARCH,22));
        paramySupportedDateMap.put("EXTDLCPU", LocalDate.of(2020, Month.MARCH,22));
        paramySupportedDateMap.put("ECTDPCON", LocalDate.of(2020, Month.MARCH,23));
        paramySupportedDateMap.put("ECTDPCPU", LocalDate.of(2020, Month.MARCH,23));
        paramySupportedDateMap.put("EXTDPCON", LocalDate.of(2020, Month.MARCH,23));
        paramySupportedDateMap.put("EXTDPCPU", LocalDate.of(2020, Month.MARCH,23));
        paramySupportedDateMap.put("EXTHRCON", LocalDate.of(2020, Month.APRIL,29));
        paramySupportedDateMap.put("EXTHRCPU", LocalDate.of(2020, Month.APRIL,26));
        paramySupportedDateMap.put("ECTHRCON", LocalDate.of(2020, Month.OCTOBER,19));
        paramySupportedDateMap.put("ECTHRCPU", LocalDate.of(2020, Month.OCTOBER,19));
        PARAMY_SUPPORTDATE_MAP = Collections.unmodifiableMap(paramySupportedDateMap);
    }

    /**
     * Keys here end in MSD, unlike the FPGA map below, whose keys end in CON.
     */
    public static final Map<String, LocalDate> MSD_ENAREDFRAME_SUPPORTDATE_MAP;

    static {
        Map<String, LocalDate> msdEnaRedFrameSupportedDateMap = new HashMap<>();
        msdEnaRedFrameSupportedDateMap.put("EXTDLMSD", LocalDate.of(2020, Month.APRIL,20));
        msdEnaRedFrameSupportedDateMap.put("EXTMSD", LocalDate.of(2020, Month.APRIL,20));
        msdEnaRedFrameSupportedDateMap.put("EZTDLMSD", LocalDate.of(2020, Month.APRIL,20));
        MSD_ENAREDFRAME_SUPPORTDATE_MAP = Collections.unmodifiableMap(msdEnaRedFrameSupportedDateMap);
    }

    /**
     * Keys are CON board type names. Together with MSD_ENAREDFRAME_SUPPORTDATE_MAP, this covers
     * both board kinds for the same feature.
     */
    public static final Map<String, LocalDate> FPGA_ENAREDFRAME_SUPPORTDATE_MAP;

    static {
        Map<String, LocalDate> fpgaEnaRedFrameSupportedDateMap = new HashMap<>();
        fpgaEnaRedFrameSupportedDateMap.put("ECTDLCON", LocalDate.of(2020, Month.APRIL,21));
        fpgaEnaRedFrameSupportedDateMap.put("ECTDPCON", LocalDate.of(2020, Month.APRIL,20));
        fpgaEnaRedFrameSupportedDateMap.put("EXTDLCON", LocalDate.of(2020, Month.APRIL,21));
        fpgaEnaRedFrameSupportedDateMap.put("EXTDPCON", LocalDate.of(2020, Month.APRIL,20));
        fpgaEnaRedFrameSupportedDateMap.put("EXTHRCON", LocalDate.of(2020, Month.APRIL,28));
        fpgaEnaRedFrameSupportedDateMap.put("EXTRCON", LocalDate.of(2020, Month.APRIL,21));
        fpgaEnaRedFrameSupportedDateMap.put("ECTHRCON", LocalDate.of(2020, Month.OCTOBER,19));
        FPGA_ENAREDFRAME_SUPPORTDATE_MAP = Collections.unmodifiableMap(fpgaEnaRedFrameSupportedDateMap);
    }

    /**
     * The model this object belongs to. Remote CPUs and matrices are reached only through
     * Utilities, starting from this model. Its DemoSwitchDataModel type switches off all device
     * queries and cache clearing.
     */
    private final TeraSwitchDataModel switchDataModel;

    /**
     * Supplied by the owner and handed to subclasses through getPropertyChangeSupport.
     */
    private final PropertyChangeSupport pcs;
    // MatrixVersions, Key = level1_level2_level3 (ggf. mit Suffix m/s), V = version
    private final ConcurrentHashMap<String, String> matrixVersions = new ConcurrentHashMap<>();
    // ExtenderVersions, Key = level1_level2_level3, V = version
    private final ConcurrentHashMap<String, String> extenderVersions = new ConcurrentHashMap<>();
    // IO-Board Dateiversionen, Key = level1_dateiname, V = version
    private final ConcurrentHashMap<String, String> ioBoardExtenderFileVersion = new ConcurrentHashMap<>();

    /**
     * Only stores the references. The caches stay empty until reloadFirmware, readFirmware or an
     * individual version getter fills them.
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
     * For NO_CACHE, first clears the matching cache so that the getVersion calls below query the
     * device again. For other rules, only missing entries are fetched. Each active matrix is
     * served either by the local model or by a remote model looked up by address. Worked example
     * with firstModule 1 and lastModule 72: a master CPU reads modules 1..36 and the slave reads
     * 37..72.
     */
    @Override
    public void reloadFirmware(final ReloadType reloadType, final CacheRule cacheRule) throws BusyException {
        // Nur aus dem Cache lesen: nichts neu laden
        if (cacheRule == CacheRule.ONLY_CACHE) {
            return;
        }

        // A demo model is never cleared, because getVersion only ever returns cached values for
        // it; clearing would lose the demo versions for good.
        if (cacheRule == CacheRule.NO_CACHE && !(switchDataModel instanceof DemoSwitchDataModel)) {
            if (reloadType == ReloadType.MATRIX || reloadType == ReloadType.MATRIX_LOCAL || reloadType == ReloadType.MATRIX_AND_EXTENDER) {
                matrixVersions.clear();
            }
            if (reloadType == ReloadType.EXTENDER || reloadType == ReloadType.EXTENDER_LOCAL || reloadType == ReloadType.MATRIX_AND_EXTENDER) {
                extenderVersions.clear();
            }
        }

        // Every active matrix definition is visited, including those of other devices in a grid.
        // MATRIX_LOCAL and EXTENDER_LOCAL skip the remote ones.
        Collection<MatrixDefinitionData> activeMatrices = Utilities.getActiveMatrices(switchDataModel);

        for (MatrixDefinitionData md : activeMatrices) {
            TeraSwitchDataModel model = null;
            // The device name of the matrix definition is compared with the local system's device
            // to decide whether the local model already describes this matrix.
            if (md.getDevice().equals(switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                model = switchDataModel;
            } else {
                // Local reload types never contact another matrix. The continue moves straight on
                // to the next definition.
                if (reloadType == ReloadType.MATRIX_LOCAL || reloadType == ReloadType.EXTENDER_LOCAL) {
                    continue;
                }
                // If the remote lookup fails, the failure is only logged. model stays null, so the
                // null check below skips this matrix without aborting the loop.
                try {
                    model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    model = null;
                }
            }

            if (model != null) {
                final int  firstModule = md.getFirstModule();
                final int  lastModule = md.getLastModule();
                final int  matrixId = md.getId();

                // On a master CPU the master half is read first, then the slave half through the
                // slave's own model. Both halves use the same matrixId, and the cache keys tell
                // them apart by the m/s suffix.
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    reloadMatrixFirmware(CpuType.MASTER, model, matrixId,  firstModule, lastModule - 36, reloadType, cacheRule);
                    // reloadExtenderFirmware always walks the local switchDataModel's modules and
                    // ports. Only the module range passed in differs between the two halves.
                    reloadExtenderFirmware(firstModule, lastModule - 36, reloadType, cacheRule);

                    try {
                        // In demo mode the partner CPU is never contacted. continue ends the work
                        // for this matrix.
                        if (switchDataModel instanceof DemoSwitchDataModel) {
                            continue;
                        }

                        // For config versions above 196614, the slave is read only when the system
                        // data reports it active. At or below that version it is always attempted.
                        if (model.getConfigMetaData().getVersion() > 196614 && !model.getConfigData().getSystemConfigData().isSlaveActive()) {
                            continue;
                        }

                        // The partner's address comes from the second current network data set.
                        // The slave branch below uses the first set to find the master.
                        String slaveAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress1());
                        // model is reused for the slave. A ConfigException from this lookup falls
                        // to the catch below and only skips the slave half.
                        model = Utilities.getExternalModel(switchDataModel, slaveAddress, false);
                        if (model != null) {
                            // The slave half runs from firstModule + 36 to the definition's last
                            // module. For firstModule 1 and last 72, that is modules 37..72.
                            reloadMatrixFirmware(CpuType.SLAVE, model,matrixId,firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                            reloadExtenderFirmware(firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                        }

                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    // A slave CPU reads its own half first, then reaches the master with the same
                    // activity and config-version rule as the master branch.
                    reloadMatrixFirmware(CpuType.SLAVE, model, matrixId,  firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                    reloadExtenderFirmware(firstModule + 36, md.getLastModule(), reloadType, cacheRule);

                    try {
                        if (model.getConfigMetaData().getVersion() > 196614 && !model.getConfigData().getSystemConfigData().isMasterActive()) {
                            continue;
                        }

                        String masterAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress1());
                        model = Utilities.getExternalModel(switchDataModel, masterAddress, false);
                        if (model != null) {
                            reloadMatrixFirmware(CpuType.MASTER, model, matrixId, firstModule, lastModule -36, reloadType, cacheRule);
                            reloadExtenderFirmware(firstModule, lastModule - 36, reloadType, cacheRule);
                        }
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                } else {
                        // A CPU that is neither master nor slave covers the whole range in one
                        // pass. Its CpuType, SECONDARY or DEFAULT, adds no suffix to the cache
                        // keys.
                        CpuType cpuType = model.getConfigData().getSystemConfigData().isSecondaryCpu() ? CpuType.SECONDARY : CpuType.DEFAULT;
                        reloadMatrixFirmware(cpuType, model, matrixId, firstModule, lastModule, reloadType, cacheRule);
                        reloadExtenderFirmware(firstModule, lastModule, reloadType, cacheRule);
                }
            }
        }
    }

    /**
     * The versions fetched here only fill matrixVersions as a side effect. The sub-version results
     * are discarded. For each module in range with an available, invalid or on-hold status, the
     * base version (level2 0) is read. The CPU module (OId 0) then gets DviHid sub-versions 1 and
     * 2, or Pxp sub-version 6. IO modules get sub-version 9, plus 10 when the name starts with
     * "MATL".
     */
    private void reloadMatrixFirmware(final CpuType cpuType, final TeraSwitchDataModel model, final int matrixId, final int firstModule, final int lastModule, ReloadType reloadType, CacheRule cacheRule) throws BusyException {
        // The SNMP flag is taken from the local model's meta data, even when model is a remote
        // one.
        final boolean isSNMP = switchDataModel.getConfigMetaData().isSnmpVersion();

        if (reloadType == ReloadType.MATRIX || reloadType == ReloadType.MATRIX_AND_EXTENDER || reloadType == ReloadType.MATRIX_LOCAL) {
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {

                // Under SNMP only the CPU module (OId 0) is read. Otherwise OId 0 always passes,
                // and other modules must lie within firstModule..lastModule. With range 37..72,
                // module 5 is skipped but module 0 is kept.
                if ((isSNMP && moduleData.getOId() > 0)
                        || (moduleData.getOId() > 0 && (moduleData.getOId() < firstModule || moduleData.getOId() > lastModule))) {
                    continue;
                }
                if (moduleData.isStatusAvailable() || moduleData.isStatusInvalid() || moduleData.isStatusOnHold()) {
                    // Only the CPU module carries the matrix id as level3. getMVersion would zero
                    // level3 for any other module anyway.
                    int level3 = moduleData.getOId() == 0 ? matrixId : 0;

                    String version = null;
                    // For a demo model no device version is read, so version stays null and no
                    // sub-versions follow.
                    if (!(model instanceof DemoSwitchDataModel)) {
                        version = getMVersion(moduleData.getOId(), 0, level3, cpuType, cacheRule);
                    }

                    if (moduleData.getOId() == 0) {
                        if (!(model instanceof DemoSwitchDataModel)) {
                            String name;
                            if (model instanceof DemoSwitchDataModel) {
                                name = moduleData.getVersionName();
                            } else {
                                // The type name is extracted from the version just read. A name
                                // that matches no TeraVersion constant throws
                                // IllegalArgumentException, which is logged as a warning;
                                // teraVersion then stays null and no sub-versions are read.
                                name = ModuleData.getVersionName(version);
                            }
                            TeraVersion teraVersion = null;
                            try {
                                teraVersion = name != null ? TeraVersion.valueOf(name) : null;
                            } catch (IllegalArgumentException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                            // DviHid is checked first, so a version that reports both features
                            // reads only sub-versions 1 and 2, never 6.
                            if (teraVersion != null && teraVersion.hasDviHid()) {
                                getMVersion(0, 1, matrixId, cpuType, cacheRule);
                                getMVersion(0, 2, matrixId, cpuType, cacheRule);
                            } else if (teraVersion != null && teraVersion.hasPxp()) {
                                getMVersion(0, 6, matrixId, cpuType, cacheRule);
                            }
                        }
                    } else {
                        if (!(model instanceof DemoSwitchDataModel)) {
                            // MATXUNI modules, and modules whose status is invalid or on hold, get
                            // only the base version read above, not the sub-versions.
                            if (!"MATXUNI".equals(moduleData.getVersionName())
                                    && !moduleData.isStatusInvalid()
                                    && !moduleData.isStatusOnHold()) {
                                getMVersion(moduleData.getOId(), 9, 0/*level3*/, cpuType, cacheRule);

                                if (moduleData.getVersionName().startsWith("MATL")) {
                                    getMVersion(moduleData.getOId(), 10, 0, cpuType, cacheRule);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads all extender versions reachable through the local model's IO modules within
     * firstModule..lastModule. level1 is the module OId, level2 is the 1-based port on that
     * module, and level3 walks the sub-types that the support manager allows.
     */
    private void reloadExtenderFirmware(final int firstModule, final int lastModule, final ReloadType reloadType, final CacheRule cacheRule) throws BusyException {
        if (reloadType == ReloadType.EXTENDER || reloadType == ReloadType.MATRIX_AND_EXTENDER || reloadType == ReloadType.EXTENDER_LOCAL) {
            // One manager serves every extender visited in this call. Its rules change whenever a
            // level3 1 read returns a version.
            final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                    final int portsPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                    byte localPort = 0;
                    // Module n owns port indices (n-1)*portsPerIO up to n*portsPerIO-1. With
                    // portsPerIO 8, module 3 covers indices 16..23, and localPort counts 1..8
                    // alongside. The byte counter is safe while portsPerIO stays below 128.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                        localPort++;
                        final PortData portData = switchDataModel.getConfigData().getPortData(i);
                        final ExtenderData extenderData = portData.getExtenderData();
                        if (extenderData != null) {
                            // Ports without an assigned port number, fixed-port extenders and
                            // uni-type extenders are skipped, so their versions are never
                            // requested here.
                            if (extenderData.getPort() == 0 || extenderData.isStatusFixPort() || extenderData.isUniType()) {
                                continue;
                            }
                            int level1 = moduleData.getOId();
                            int level2 = localPort;
                            // Up to 0x84 (132) sub-types are tried in ascending order. Because
                            // level3 1 comes first, the rules it sets apply to all following
                            // sub-types of the same extender.
                            for (int level3 = 1; level3 <= 0x84; level3++) {
                                if (level3SupportManager.isLevel3Supported(level3)) {
                                    String version = getEVersion(level1, level2, level3, cacheRule);
                                    // Only a successful level3 1 read updates the rules. If it
                                    // returns null, the rules already in force stay in place for
                                    // this extender.
                                    if (version != null && level3 == 1) {
                                        // Der SubType "1" liest den Typ des Extenders aus, z.B. EXT(D)CON.
                                        // Jetzt wollen wir ermitteln, ob wir die restlichen Typen des Extenders auslesen, oder nicht.
                                        String name = ModuleData.getVersionName(version);
                                        // Jetzt nochmal beruecksichtigen, dass es Extenderserie und Unterversion gibt, die nicht alle Level3 Endpunkte unterstuetzen!!!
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
     * Zeroes level3 for every module except the CPU (level1 0). For example, getMVersion(5, 9, 3,
     * ...) uses key "5_9_0", while getMVersion(0, 0, 3, MASTER, ...) uses "0_0_3m".
     */
    @Override
    public String getMVersion(int level1, int level2, int level3, CpuType cpuType, CacheRule cacheRule) throws BusyException {
        return getVersion(level1, level2, ((level1 == 0) ? level3 : 0), matrixVersions, cpuType, cacheRule);
    }

    /**
     * Extender lookups always pass CpuType.DEFAULT, so their keys never get an m/s suffix, and
     * level3 is kept as given.
     */
    @Override
    public String getEVersion(int level1, int level2, int level3, CacheRule cacheRule) throws BusyException {
        return getVersion(level1, level2, level3, extenderVersions, CpuType.DEFAULT, cacheRule);
    }

    /**
     * Builds the key "level1_level2_level3", adding "m" or "s" only when level1 is 0 and the CPU
     * is MASTER or SLAVE. Negative levels return null. ONLY_CACHE and demo models return the
     * cached value, even when it is null. NO_CACHE skips the cache, and other rules query only on
     * a miss. Non-blank results are cached; blank results are returned but not cached, so they are
     * queried again next time. A ConfigException is logged and yields null, while BusyException
     * propagates.
     */
    private String getVersion(int level1, int level2, int level3, ConcurrentHashMap<String, String> versions, final CpuType cpuType, CacheRule cacheRule) throws BusyException {
        final StringBuilder sbKey = new StringBuilder();
        sbKey.append(level1).append("_").append(level2).append("_").append(level3);

        // The suffix separates the master and slave CPU entries of the same matrix. (0, 0, 2,
        // SLAVE) becomes "0_0_2s", while (0, 1, 2, DEFAULT) stays "0_1_2".
        if (level1 == 0) {
            if (cpuType == CpuType.MASTER) {
                sbKey.append("m");
            } else if (cpuType == CpuType.SLAVE) {
                sbKey.append("s");
            }
        }
        final String key = sbKey.toString();
        String version = null;

        // A negative level points to a byte read as a signed value. No lookup or query is made,
        // and the key is discarded.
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

        // With NO_CACHE on a real device, this block is skipped, version stays null, and the
        // device is always queried.
        if (cacheRule != CacheRule.NO_CACHE || switchDataModel instanceof DemoSwitchDataModel) {
            version = versions.get(key);

            if (cacheRule == CacheRule.ONLY_CACHE || switchDataModel instanceof DemoSwitchDataModel) {
                return version;
            }
        }

        if (version == null) {
            // The model is chosen from the address and CPU type, which covers both remote matrices
            // and the partner CPU. If no model is found, a warning is logged and null is returned
            // without touching the cache.
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, cpuType, false);

            if (model == null) {
                LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
                return null;
            }
            if ((version == null) || version.isEmpty()) {
                try {
                    // The casts keep only the low 8 bits, so the callee receives the same bit
                    // pattern. For example, level3 0x84 (132) arrives as byte -124.
                    version = model.getVersion((byte) level1, (byte) level2, (byte) level3);
                    // Only a non-blank version is cached. A whitespace-only answer is still
                    // returned to the caller.
                    if (version != null && !version.trim().isEmpty()) {
                        versions.put(key, version);
                    }
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    LOG.log(Level.SEVERE, String.format("%d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
                }
            }
        }

        return version;
    }

    /**
     * The cache key is "level1_name". A demo model always gets the cached value. For a real
     * device, any rule other than ONLY_CACHE queries the IO board. ONLY_CACHE queries only when no
     * cached value exists or the cached value is empty. A null answer is not stored. On a
     * ConfigException, the value cached before the query is returned.
     */
    @Override
    public String getIOBoardExtenderFileVersion(final int level1, final String name, CacheRule cacheRule) throws BusyException {
        final String key = level1 + "_" + name;
        String version = ioBoardExtenderFileVersion.get(key);		// lookup versions already seen

        // The cacheRule == NO_CACHE term is already implied by cacheRule != ONLY_CACHE. The only
        // case that skips the query is ONLY_CACHE with a non-empty cached version.
        if (!(switchDataModel instanceof DemoSwitchDataModel) && (cacheRule != CacheRule.ONLY_CACHE || cacheRule == CacheRule.NO_CACHE || version == null || (version != null && version.isEmpty()))) {
            try {
                TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, 0, 0, CpuType.DEFAULT, false);
                // The IO board is addressed with level1 only, with level2, level3 and CPU type
                // fixed, so the name alone identifies the file on that board.
                version = model.getIOBoardExtenderFileVersion(level1, name);
                if (version != null) {
                    ioBoardExtenderFileVersion.put(key, version);
                }
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, ex.getMessage());
            }
        }

        return version;
    }

    @Override
    public Map<String, String> getIoBoardExtenderFileVersions() {
        // Returns the live cache map itself, so callers see later updates, and any change they
        // make alters this cache.
        return ioBoardExtenderFileVersion;
    }

    @Override
    public Map<String, String> getMatrixFileVersions() {
        // Same live map that getMVersion and readFirmware write to, including the m/s-suffixed CPU
        // keys.
        return matrixVersions;
    }

    @Override
    public Map<String, String> getExtenderFileVersions() {
        // Live extender cache, keyed "level1_level2_level3" without a suffix.
        return extenderVersions;
    }

    protected PropertyChangeSupport getPropertyChangeSupport() {
        // Gives subclasses the listener support that the owner passed to the constructor.
        return pcs;
    }

    /* unsupported methods */
    @Override
    public File getUpdatePath(final TeraExtension extension) {
        // No update directory exists in readable mode. This method and the other write-side
        // operations throw instead of doing nothing.
        throw new UnsupportedOperationException("Not supported in readable mode.");
    }

    @Override
    public void setUpdatePath(final File directory, final TeraExtension extension) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public FirmwareUpdateException.UpdateState updateFirmware(int level1, int level2, int level3, int level4, String name, int options) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public FirmwareUpdateException.UpdateState uploadFirmware(int level1, int level2, int level3, int level4, String name, int mode, boolean forceUpdate) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public Map<String, Map<String, String>> getUpdateInformation() {
        // These information getters return null rather than throwing, so any caller of this
        // implementation receives null.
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

    @Override
    public long calculateFileSize(UpdType updType) {
        // Throws like the write operations above, though the message differs.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /* unsupported methods */

    @Override
    public void readFirmware(String fileName) throws ConfigException {
        // Opens the named file and delegates to the stream overload. A missing file becomes
        // ConfigException(-3). The stream is closed in finally, whether or not parsing succeeds,
        // and a failed close is only logged.
        InputStream is = null;
        try {
            // The assignment inside the call keeps a reference to the stream, so the finally block
            // can close it even when readFirmware throws.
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
     * Every record starts with three bytes, level1, level2 and level3, followed by a 30-character
     * version. Extender records (level1 > 0, level3 > 0) add an integer id, an integer port, a
     * boolean fixed flag and a 16-character name. The loop needs at least 33 bytes, which is 3
     * address bytes plus the 30-character version. After the loop, module 0's version is set from
     * the CPU entry that matches the grid and master/slave role.
     */
    @Override
    public void readFirmware(InputStream is) throws ConfigException {
        // Carries the m/s suffix from the last suffix-deciding record to the CPU sub-records that
        // follow it. For example, record 0_0_1 with a name ending in "576M" gets key "0_0_1m", and
        // the next record 0_1_1 becomes "0_1_1m".
        String keySuffix = "";

        // Every module is reset first, so modules with no record in the file end up with their
        // default version and status.
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            moduleData.initDefaults();
        }

        final CfgReader reader = new CfgReader(is);
        while (reader.available() >= 33) {
            int level1 = reader.readByteValue();
            int level2 = reader.readByteValue();
            int level3 = reader.readByteValue();

            // IO-board records are stored only in ioBoardExtenderFileVersion. They never touch
            // module or extender data.
            if (level2 == EXT_IO_BOARD_LEVEL) {
                String version;
                // A non-zero level3 byte is treated as the first character of the version, and
                // only 29 more characters are read. The record keeps its 33-byte length either
                // way.
                if (level3 != 0) {
                    version = (char) level3 + reader.readString(29, 0);
                } else {
                    version = reader.readString(30, 0);
                }
                
                version = ExtenderFirmwareStringConverter.convert(version);

                String versionName = ModuleData.getVersionName(version);
                // The key uses the extracted type name, not the file name. Level1 4 with name X
                // gives "4_X.UPD".
                String key = level1 + "_" + versionName + UPD_FILE_SUFFIX;

                if (version != null) {
                    ioBoardExtenderFileVersion.put(key, version);
                }
            } else {
                String version = reader.readString(30, 0);
                
                version = ExtenderFirmwareStringConverter.convert(version);
                
                String key = level1 + "_" + level2 + "_" + level3;

                // CPU sub-records (level1 0, level2 > 0) only inherit the suffix. Every other
                // record with a non-empty version decides it again from its name. Names ending in
                // "576m" or "576s" (any case) set the suffix on their own key too, and any other
                // name clears it.
                if ((level1 == 0) && (level2 > 0)) {
                    key += keySuffix;
                } else if ((version != null) && (!version.isEmpty())) {
                    String versionName = ModuleData.getVersionName(version);
                    if (versionName != null) {
                        if (versionName.toLowerCase().endsWith("576m")) {
                            keySuffix = "m";
                            key += keySuffix;
                        } else if (versionName.toLowerCase().endsWith("576s")) {
                            keySuffix = "s";
                            key += keySuffix;
                        } else {
                            keySuffix = "";
                        }
                    }
                }

                // CPU records go straight into matrixVersions. The stored key already includes any
                // suffix decided above.
                if (level1 == 0) {
                    matrixVersions.put(key, version);
                } else if (level1 > 0) {
                    // A module base record (level2 0, level3 0) also sets that module's version
                    // and status 1 on the switch model. Module sub-records with level3 0 are only
                    // cached.
                    if (level3 == 0) {
                        if (level2 == 0) {
                            ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(level1);

                            moduleData.setVersion(version);
                            moduleData.setStatus(1);

                        }
                        if (version != null) {
                            matrixVersions.put(key, version);
                        }
                    } else {
                        // These four fields exist only in extender records. Reading them here
                        // keeps the reader aligned with the layout written by
                        // saveExtenderFirmware.
                        int id = reader.readInteger();
                        int port = reader.readInteger();
                        boolean fixed = reader.readBoolean();
                        String name = reader.readString(16);

                        // den lokalen cache aufbauen
                        if (switchDataModel.getConfigDataManager().getExtenderDataById(id) == null) {
                            ExtenderData extenderData = switchDataModel.getConfigDataManager().getFreeExtender();
                            extenderData.setId(id);
                            extenderData.setPort(port);
                            extenderData.setStatusFixPort(fixed);
                            extenderData.setName(name);
                            extenderData.setStatusActive(true);
                            extenderData.commit();

                            PortData portData = switchDataModel.getConfigData().getPortData(port - 1);
                            portData.setExtenderData(extenderData);
                            portData.commit();
                        }

                        // Extender versions go to extenderVersions under "level1_level2_level3"
                        // without a suffix, which matches the keys that getEVersion uses.
                        if (version != null) {
                            extenderVersions.put(key, version);
                        }
                    }
                }
            }
        }

        // CpuVersions ermitteln bei aktiver MatrixGridSwitch
        boolean isGridEnabled = switchDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        // A grid counts as enabled only when at least one active matrix exists. Otherwise the
        // single-matrix lookup below is used.
        isGridEnabled = isGridEnabled && (switchDataModel.getConfigDataManager().getActiveMatrices().size() > 0);

        if (isGridEnabled) {
            final String device = switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            // Only matrices of this device are considered. If several match, each one overwrites
            // module 0, so the last match wins.
            for (MatrixData matrixData : switchDataModel.getConfigDataManager().getActiveMatrices()) {
                if (device.equals(matrixData.getDevice())) {
                    String version;
                    StringBuilder key = new StringBuilder();
                    // Builds the CPU key with the matrix OId as level3. Matrix 2 on a master CPU
                    // gives "0_0_2m".
                    key.append("0_0_").append(matrixData.getOId());
                    if (switchDataModel.getConfigData().getSystemConfigData().isMasterCpu()) {
                        key.append("m");
                    } else if (switchDataModel.getConfigData().getSystemConfigData().isSlaveCpu()) {
                        key.append("s");
                    }
                    version = matrixVersions.get(key.toString());

                    if (version == null) {      // invalid CPU version
                        // If the grid key is missing, the unsuffixed key "0_0_0" is used as a
                        // fallback, and the miss is logged as severe.
                        version = matrixVersions.get("0_0_0");
                        LOG.log(Level.SEVERE, "invalid CPU version");
                    }

                    final ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(0);
                    moduleData.setVersion(version);
                    moduleData.setStatus(1);
                }
            }
        } else {
            String version;

            // Without a grid, the CPU entry at level3 0 is chosen by CPU role: "0_0_0m", "0_0_0s"
            // or "0_0_0".
            if (switchDataModel.getConfigData().getSystemConfigData().isMasterCpu()) {
                version = matrixVersions.get("0_0_0m");
            } else if (switchDataModel.getConfigData().getSystemConfigData().isSlaveCpu()) {
                version = matrixVersions.get("0_0_0s");
            } else {
                version = matrixVersions.get("0_0_0");
            }

            final ModuleData moduleData = switchDataModel.getSwitchModuleData().getModuleData(0);

            moduleData.setVersion(version);
            moduleData.setStatus(1);
        }
    }

    /**
     * Writes only matrices of the local device. For each one it writes matrix records, then
     * extender records, then IO-board file records, with the master half before the slave half.
     * Every version is read fresh with NO_CACHE. A missing file becomes ConfigException(-3), and
     * any other exception is logged and rethrown as ConfigException(-666). The stream is closed in
     * finally.
     */
    @Override
    public void saveFirmware(final String fileName, final InfoFeature infoFeature) throws ConfigException, BusyException {
        OutputStream os = null;
        try {
            CfgWriter writer = null;
            
            // Append mode keeps whatever the file already contains and adds these records after
            // it.
            writer = new CfgWriter(os = new FileOutputStream(fileName, true));        // mit IOBoard Firmware append!
            Collection<MatrixDefinitionData> activeMatrices = Utilities.getActiveMatrices(switchDataModel);

            for (MatrixDefinitionData md : activeMatrices) {

                final int firstModule = md.getFirstModule();
                final int lastModule = md.getLastModule();
                String devicename = "";

                // Matrices of other devices in a grid produce no records, because there is no else
                // branch.
                if (md.getDevice().equals(switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                    if (switchDataModel.getConfigData().getSystemConfigData().isMasterCpu()) {
                        final int  lastModule576M = lastModule - 36;

                        devicename = md.getDevice() + " (M)";
                        saveMatrixFirmware(CpuType.MASTER, switchDataModel, md.getId(), firstModule, lastModule576M, writer, devicename, infoFeature);
                        saveExtenderFirmware(firstModule, lastModule576M, writer, devicename, infoFeature);
                        saveIoBoardExtenderFirmware(switchDataModel, firstModule, lastModule576M, writer);

                        // The same rule as in reloadFirmware decides whether the slave half is
                        // written: always for config versions up to 196614, and only for an active
                        // slave above that.
                        if (switchDataModel.getConfigMetaData().getVersion() > 196614 && !switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                            continue;
                        }

                        String slaveAddress = IpUtil.getAddressString(switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress1());
                        TeraSwitchDataModel slaveModel = Utilities.getExternalModel(switchDataModel, slaveAddress, false);
                        if (slaveModel != null) {
                            // System data and modules of the partner model are reloaded before
                            // saving, so the module statuses and ranges used below are current.
                            slaveModel.reloadSystemData();
                            slaveModel.getSwitchModuleData().reloadModules();

                            final int firstModule576S = firstModule + 36;

                            devicename = md.getDevice() + " (S)";
                            saveMatrixFirmware(CpuType.SLAVE, slaveModel, md.getId(), firstModule576S, lastModule, writer, devicename, infoFeature);
                            saveExtenderFirmware(firstModule576S, lastModule, writer, devicename, infoFeature);
                            saveIoBoardExtenderFirmware(slaveModel, firstModule576S, lastModule, writer);
                        }
                    } else if (switchDataModel.getConfigData().getSystemConfigData().isSlaveCpu()) {
                        // A slave CPU writes the master half first when allowed, and then its own
                        // half. The file order therefore matches the master branch.
                        if (switchDataModel.getConfigMetaData().getVersion() <= 196614 || switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                            String slaveAddress = IpUtil.getAddressString(switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress1());
                            TeraSwitchDataModel masterModel = Utilities.getExternalModel(switchDataModel, slaveAddress, false);
                            if (masterModel != null) {
                                masterModel.reloadSystemData();
                                masterModel.getSwitchModuleData().reloadModules();

                                // For firstModule 1 and lastModule 72, the master half written
                                // here covers modules 1..36.
                                final int  lastModule576M = lastModule - 36;
                                devicename = md.getDevice() + " (M)";
                                saveMatrixFirmware(CpuType.MASTER, masterModel, md.getId(), firstModule, lastModule576M, writer, devicename, infoFeature);
                                saveExtenderFirmware(firstModule, lastModule576M, writer, devicename, infoFeature);
                                saveIoBoardExtenderFirmware(masterModel, firstModule, lastModule576M, writer);
                            }
                        }

                        final int  firstModule576S = firstModule + 36;
                        devicename = md.getDevice() + " (S)";
                        saveMatrixFirmware(CpuType.SLAVE, switchDataModel, md.getId(), firstModule576S, lastModule, writer, devicename, infoFeature);
                        saveExtenderFirmware(firstModule576S, lastModule, writer, devicename, infoFeature);
                        saveIoBoardExtenderFirmware(switchDataModel, firstModule576S, lastModule, writer);

                    } else {
                            // A single CPU writes the whole range under the plain device name,
                            // with no (M) or (S) marker.
                            CpuType cpuType = switchDataModel.getConfigData().getSystemConfigData().isSecondaryCpu() ? CpuType.SECONDARY : CpuType.DEFAULT;
                            saveMatrixFirmware(cpuType, switchDataModel, md.getId(), firstModule, lastModule, writer, md.getDevice(), infoFeature);
                            saveExtenderFirmware(firstModule, lastModule, writer, md.getDevice(), infoFeature);
                            saveIoBoardExtenderFirmware(switchDataModel, firstModule, lastModule, writer);
                    }
                }
            }

        } catch (FileNotFoundException ex) {
            throw new ConfigException(-3);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(-666);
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

    private void writeMatrixUpdType(CfgWriter writer, int level1, int level2, int level3, CpuType cpuType) throws BusyException {
        try {
            // The version is read with NO_CACHE. A null result is written as "<INVALID>", so every
            // matrix record keeps its 33-byte length and readFirmware stays aligned.
            String versionString = getMVersion(level1, level2, level3, cpuType, CacheRule.NO_CACHE);
            
            // The same low-8-bit truncation applies as in getVersion. level3 is written as given,
            // while the key used for lookup zeroes it for modules other than the CPU.
            writer.writeByte((byte) level1);
            writer.writeByte((byte) level2);
            writer.writeByte((byte) level3);
            writer.writeString((versionString != null) ? versionString : "<INVALID>", 30, 0); // Unterbinde Nullpointer
        } catch (ConfigException ex) {
            // A ConfigException is only logged, so the save goes on with the next record.
            LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
        }
    }
    /**
     * Speichert die Firmwareversionen der Matrix-Module.
     *
     * @param cpuType CPU Typ
     * @param model CS Daten
     * @param matrixId MatrixId
     * @param firstModule Erstes Modul
     * @param lastModule Letztes Modul
     * @param writer CfgWriter
     * @param deviceName Geraetename fuer die Statusmeldung
     * @param infoFeature Statusausgabe
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    private void saveMatrixFirmware(final CpuType cpuType, final TeraSwitchDataModel model, final int matrixId, final int firstModule, final int lastModule, final CfgWriter writer, final String deviceName, final InfoFeature infoFeature) throws BusyException {
        // One progress message per device and half is sent before any of its records.
        infoFeature.info(Bundle.ReadableFirmwareData_savefirmware_matrix(deviceName));
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // Module ausserhalb des Bereichs oder ohne Status ueberspringen
            if  ((moduleData.getOId() > 0 && (moduleData.getOId() < firstModule || moduleData.getOId() > lastModule)) || moduleData.getStatus() == 0)
                continue;

            // Each module first gets its base record at level2 0. Only the CPU module carries the
            // matrix id in level3.
            final int level2 = 0;
            final int level3 = moduleData.getOId() == 0 ? matrixId : 0;
            // The base version is read once here for the date checks below. writeMatrixUpdType
            // then reads it again for the record, so the device is queried twice.
            String baseVersionString = getMVersion(moduleData.getOId(), level2, level3, cpuType, CacheRule.NO_CACHE);

            writeMatrixUpdType(writer, moduleData.getOId(), level2, level3, cpuType);

            if (moduleData.getOId() == 0) {
                try {
                    // The TeraVersion comes from the module's stored version name, not from
                    // baseVersionString. An unknown name is logged, and only the base record
                    // remains for that module.
                    TeraVersion teraVersion = TeraVersion.valueOf(moduleData.getVersionName());
                    if (teraVersion != null) {
                        if (teraVersion.hasDviHid()) {
                            writeMatrixUpdType(writer, 0, 1, level3, cpuType);
                            writeMatrixUpdType(writer, 0, 2, level3, cpuType);
                        } else if (teraVersion.hasPxp()) {
                            writeMatrixUpdType(writer, 0, 6, level3, cpuType);
                        }
                        // Backplane fan records 3, 4 and 5 are written only when the system
                        // property "default.backplaneFanFirmware" is "true" (Boolean.valueOf,
                        // case-insensitive, false when absent), the version is not MATX008C, and
                        // the model is not SNMP.
                        if (Boolean.valueOf(System.getProperty("default.backplaneFanFirmware")) && !TeraVersion.MATX008C.equals(teraVersion) && !model.getConfigMetaData().isSnmpVersion()) {
                            writeMatrixUpdType(writer, 0, 3, level3, cpuType);
                            writeMatrixUpdType(writer, 0, 4, level3, cpuType);
                            writeMatrixUpdType(writer, 0, 5, level3, cpuType);
                        }
                        if (teraVersion.isV2()) {
                            final LocalDate date = ModuleData.getVersionDate(baseVersionString);

                            // isBefore is strict, so firmware dated exactly on MATLOS_SUPPORT_DATE
                            // gets no record 10. Only later dates and parsable versions qualify.
                            if (date != null && MATLOS_SUPPORT_DATE.isBefore(date)) {
                                writeMatrixUpdType(writer, 0, 10, level3, cpuType);
                            }
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            } else {
                // IO modules other than MATXUNI get a level2 9 record. For the base version,
                // MATXUNI modules still get a record.
                if (!"MATXUNI".equals(moduleData.getVersionName())) {
                    writeMatrixUpdType(writer, moduleData.getOId(), 9, 0, cpuType);

                    // MATL-Module mit Firmware nach dem MATLOS_SUPPORT_DATE haben zusaetzlich den UpdTyp 10
                    if (baseVersionString != null && baseVersionString.startsWith("MATL")) {
                        LocalDate date = ModuleData.getVersionDate(baseVersionString);
                        if (date != null && MATLOS_SUPPORT_DATE.isBefore(date)){
                            // 0xa is level2 10. The prefix test uses the freshly read base version
                            // rather than the module's stored name.
                            writeMatrixUpdType(writer, moduleData.getOId(), 0xa, 0, cpuType);
                        }
                    }
                }
            }
        }
    }
    /**
     * Speichert die Firmwareversionen der Extender.
     *
     * @param firstModule Erstes Modul
     * @param lastModule Letzes Modul
     * @param writer CfgWriter
     * @param devicename Geraetename fuer die Statusmeldung
     * @param infoFeature Statusausgabe
     */
    private void saveExtenderFirmware(final int firstModule, final int lastModule, final CfgWriter writer, final String devicename, final InfoFeature infoFeature) throws BusyException {
        // extenderCount numbers the extenders as they are written, and availableExtender applies
        // the same filter up front, so progress reads as "n of total".
        int extenderCount = 0;
        final int availableExtender = countAvailableExtender(firstModule, lastModule);

        // One manager is shared by all extenders saved in this call. Each extender's level3 1 read
        // reconfigures it before the higher sub-types are tried.
        final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                byte localPort = 0;
                int portPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                // Uses the same port index scheme as reloadExtenderFirmware. Module 3 with 8 ports
                // per IO covers indices 16..23, written as level2 1..8.
                for (int i = (moduleData.getOId() - 1) * portPerIO; i < moduleData.getOId() * portPerIO; i++) {
                    localPort++;
                    PortData portData = switchDataModel.getConfigData().getPortData(i);
                    final ExtenderData extenderData = portData.getExtenderData();
                    int port = 0;
                    if (extenderData != null) {
                        // The port number falls back to getRdPort when getPort is 0. An extender
                        // with getPort 0 and getRdPort 12 is still saved, with port 12.
                        port = extenderData.getRdPort();
                        if (extenderData.getPort() != 0) {
                            port = extenderData.getPort();
                        }
                    }

                    // Skips ports without an extender, without any port number, with a fixed port,
                    // or of uni type.
                    if (extenderData == null || port == 0 || extenderData.isStatusFixPort() || extenderData.isUniType()) {
                        continue;
                    }

                    int level1 = moduleData.getOId();
                    int level2 = localPort;

                    extenderCount++;
                    infoFeature.info(Bundle.ReadableFirmwareData_savefirmware_extender(devicename, extenderCount, availableExtender));
                    for (int level3 = 1; level3 <= 0x84; level3++) {
                        if (level3SupportManager.isLevel3Supported(level3)) {
                            try {
                                // NO_CACHE makes every saved extender version a fresh device read,
                                // which also refreshes extenderVersions.
                                String version = getEVersion(level1, level2, level3, CacheRule.NO_CACHE);

                                // A null version produces no record at all, unlike matrix records,
                                // which get "<INVALID>". The miss is logged at info level only.
                                if (version != null) {
                                        // modifiziere die Map der Supportrules für die SubTypes eines Extenders.
                                        if (level3 == 1) {
                                            // Der SubType "1" liest den Typ des Extenders aus, z.B. EXT(D)CON.
                                            // Jetzt wollen wir ermitteln, ob wir die restlichen Typen des Extenders auslesen, oder nicht.
                                            String name = ModuleData.getVersionName(version);

                                            // Jetzt nochmal beruecksichtigen, dass es Extenderserie und Unterversion gibt, die nicht alle Level3 Endpunkte unterstuetzen!!!
                                            level3SupportManager.updateSupportRules(name);
                                        }

                                        // This record layout matches readFirmware's extender
                                        // branch. level3 here is never 0, so the reader always
                                        // expects the id, port, fixed flag and name that follow.
                                        writer.writeByte((byte) level1);
                                        writer.writeByte((byte) level2);
                                        writer.writeByte((byte) level3);
                                        writer.writeString(version, 30, 0);
                                        writer.writeInteger(extenderData.getId());
                                        writer.writeInteger(port);
                                        writer.writeBoolean(extenderData.isStatusFixPort());
                                        writer.writeString(extenderData.getName(), 16);
                                    } else {
                                        LOG.info(MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                                    }
                            } catch (ConfigException ex) {
                                // A failed read is logged, and the loop goes on with the next
                                // sub-type.
                                LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finde die Anzahl der pyhsisch anschliessbaren Extender im Bereich.
     */
    private int countAvailableExtender(int firstModule, int lastModule) {
        // Applies exactly the same port filter as saveExtenderFirmware, so the total matches the
        // number of extenders announced there.
        int extenderCount = 0;

        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                int portsPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                    PortData portData = switchDataModel.getConfigData().getPortData(i);
                    final ExtenderData extenderData = portData.getExtenderData();
                    int port = 0;
                    if (extenderData != null) {
                        port = extenderData.getRdPort();
                        if (extenderData.getPort() != 0) {
                            port = extenderData.getPort();
                        }
                    }

                    if (extenderData == null || port == 0 || extenderData.isStatusFixPort() || extenderData.isUniType()) {
                        continue;
                    }

                    extenderCount++;
                }
            }
        }
        return extenderCount;
    }

    /**
     * Speichert die IO Boards vom Verzeichnis.
     */
    private void saveIoBoardExtenderFirmware(final TeraSwitchDataModel model, final int firstModule, final int lastModule, final CfgWriter writer) {
        // In SNMP mode no IO-board records are written. The flag is read from the local model,
        // even when model is a partner CPU.
        if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
            return;
        }

        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // The CPU module (OId 0) always passes the range test, but only modules with an
            // available status are visited.
            if ((moduleData.getOId() > 0 && (moduleData.getOId() < firstModule || moduleData.getOId() > lastModule))
                    || !moduleData.isStatusAvailable()) {
                continue;
            }
            try {
                // Upper-cased names are collected without duplicates, so "a.upd" and "A.UPD"
                // produce one record.
                List<String> files = new ArrayList<>();

                int level1 = moduleData.getOId();
                // The directory is read per module OId, from the model passed in, which may be the
                // partner CPU's.
                Collection<FileData> ioBoardFiles = model.getDirectory(level1);

                for (FileData fileData : ioBoardFiles) {
                    final String name = fileData.getName().toUpperCase();
                    if (name.endsWith(UPD_FILE_SUFFIX) && !files.contains(name)) {
                        files.add(name);
                    }
                }

                for (String updFileName : files) {
                    try {
                        // The version is read directly from the model and bypasses
                        // ioBoardExtenderFileVersion, so this save does not update that cache.
                        String version = model.getIOBoardExtenderFileVersion(level1, updFileName);

                        // level2 100 and level3 0 send readFirmware down its 30-character IO-board
                        // branch, which stores the value under "level1_<type name>.UPD".
                        writer.writeByte((byte) level1);
                        writer.writeByte(EXT_IO_BOARD_LEVEL);
                        writer.writeByte((byte) 0); // level3
                        // A null version becomes "<INVALID>", keeping the record at 33 bytes.
                        writer.writeString((version != null) ? version : "<INVALID>", 30, 0);
                    } catch (ConfigException ex) {
                        LOG.severe(MessageFormat.format("read version failed {0}_9_0", level1));
                    }
                }
            } catch (Exception ex) {
                // Fehler eines IO-Boards nur protokollieren, nicht weiterwerfen
                LOG.log(Level.SEVERE, null, ex);
            }

        }
    }
}
