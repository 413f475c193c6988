/*
 * Reads firmware version strings from a switch, its I/O modules and its extenders, keeps them in
 * three in-memory caches, and writes or restores them as a binary record file. reloadFirmware
 * walks every active matrix, picks a local or remote data model for each CPU half, and drives
 * reloadMatrixFirmware and reloadExtenderFirmware. Those two fill the caches through getMFirmware
 * and getEFirmware, both of which go through getVersion. Cache keys are "level1_level2_level3"
 * strings, and CPU-level matrix entries of master and slave halves carry an extra m or s.
 * saveFirmware writes one fixed-layout record per version with CfgWriter, and readFirmware parses
 * the same layout back with CfgReader, filling the caches and updating module, extender and port
 * data of the switch model.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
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
import java.lang.System.Logger.Level;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements FirmwareData for reading only. Version lookup, caching, saving and restoring work
 * here, while updateFirmware, uploadFirmware, the update-path methods, reset, calculateFileSize
 * and the bundle methods each throw UnsupportedOperationException, and the firmware-information
 * getters return null.
 */
public class ReadableFirmwareData implements FirmwareData {

    private static final System.Logger LOG = System.getLogger(ReadableFirmwareData.class.getName());
    /**
     * Used in two places: appended to version names to build ioBoardExtenderFileFirmware keys in
     * readFirmware, and matched in saveIoBoardExtenderFirmware to pick files from a module
     * directory. That match runs on upper-cased names, so a file named "x.upd" is picked as
     * "X.UPD".
     */
    private static final String UPD_FILE_SUFFIX = ".UPD";
    /**
     * Level2 value that marks an I/O-board file record in the saved file.
     * saveIoBoardExtenderFirmware writes it, and readFirmware checks for it before any other
     * record handling. Any other record written with this level2 would therefore be parsed as an
     * I/O-board record.
     */
    private static final byte EXT_IO_BOARD_LEVEL = 100;
    public static final String DATA_CHANGED = "ReadableFirmwareData.DataChanged";
    public static final LocalDate MSD_DDC_GHOST_SUPPORT_DATE = LocalDate.of(2016, 1, 28);
    public static final LocalDate FPGA_DDC_GHOST_SUPPORT_DATE = LocalDate.of(2016, 1, 28);
    public static final LocalDate CPU_FPGA_CFG_SUPPORT_DATE = LocalDate.of(2016, 1, 28);
    public static final LocalDate MSD_CFG_SUPPORT_DATE = LocalDate.of(2018, 1, 1);
    /**
     * Read by saveMatrixFirmware through MATLOS_SUPPORT_DATE.isBefore(firmwareDate), so the extra
     * level-10 record is written only for firmware dated strictly after this day. A firmware dated
     * on the day itself gets no such record.
     */
    public static final LocalDate MATLOS_SUPPORT_DATE = LocalDate.of(2018, 8, 8);
    /**
     * min support date of MSD_GPIO_BOARD
     */
    public static final LocalDate MSD_GPIO_SUPPORT_DATE = LocalDate.of(2019, 5, 1);
    public static final LocalDate HUSWITCH_MSD_GPIO_SUPPORT_DATE = LocalDate.of(2020, 6, 30);
    public static final LocalDate HUSWITCH_GPIO_SUPPORT_DATE = LocalDate.of(2020, 6, 30);

    /**
     * Built once in the static block and wrapped with Collections.unmodifiableMap, so any put or
     * remove on it throws UnsupportedOperationException. The same holds for the two maps below.
     */
    public static final Map<String, LocalDate> CON_FPGA_CFG_SUPPORTDATE_MAP;

    public static final Map<String, LocalDate> MSD_ENAREDFRAME_SUPPORTDATE_MAP;
    public static final Map<String, LocalDate> FPGA_ENAREDFRAME_SUPPORTDATE_MAP;

    private final TeraSwitchDataModel switchDataModel;

    private final PropertyChangeSupport pcs;
    /**
     * Matrix-side versions. CPU entries have level1 0 and may carry an m or s suffix, and
     * I/O-module entries are keyed by module number with level3 0. The cache is filled by
     * getMFirmware and readFirmware, and getMatrixFileFirmware returns this same map.
     */
    private final ConcurrentHashMap<String, ModuleFirmwareData> matrixFirmware = new ConcurrentHashMap<>();
    /**
     * Extender versions keyed "level1_level2_level3". level3 is one of the sub-levels from 1 to
     * 132 that ExtenderLevel3SupportManager allows. The cache is filled by getEFirmware during
     * reload and save, and by extender records in readFirmware.
     */
    private final ConcurrentHashMap<String, ModuleFirmwareData> extenderFirmware = new ConcurrentHashMap<>();
    /**
     * I/O-board file versions keyed "level1_NAME". reloadFirmware never clears this map, so an
     * entry stays until a later read overwrites it.
     */
    private final ConcurrentHashMap<String, ModuleFirmwareData> ioBoardExtenderFileFirmware = new ConcurrentHashMap<>();
    /**
     * When false, reloadFirmware keeps the matrix and extender caches, e.g. for versions read from
     * a status file, which no device can refetch.
     */
    private volatile boolean cacheClearable = true;

    static {
        Map<String, LocalDate> conFpgaCfgSupportedDateMap = new HashMap<>();
        conFpgaCfgSupportedDateMap.put("ECTDPCON", LocalDate.of(2017, 11, 14));
        conFpgaCfgSupportedDateMap.put("ECVDPCON", LocalDate.of(2019, 5, 30));
        conFpgaCfgSupportedDateMap.put("EXTCON", LocalDate.of(2017, 12, 17));
        conFpgaCfgSupportedDateMap.put("EXTDLCON", LocalDate.of(2017, 12, 19));
        conFpgaCfgSupportedDateMap.put("EXTDPCON", LocalDate.of(2017, 11, 12));
        conFpgaCfgSupportedDateMap.put("EXTHRCON", LocalDate.of(2017, 11, 14));
        conFpgaCfgSupportedDateMap.put("EXTHVCON", LocalDate.of(2018, 4, 25));
        conFpgaCfgSupportedDateMap.put("EXTICON", LocalDate.of(2017, 12, 17));
        conFpgaCfgSupportedDateMap.put("EXTRCON", LocalDate.of(2017, 12, 20));
        conFpgaCfgSupportedDateMap.put("EXTSCON", LocalDate.of(2018, 10, 12));
        conFpgaCfgSupportedDateMap.put("EXTVCON", LocalDate.of(2018, 4, 29));
        conFpgaCfgSupportedDateMap.put("EXVDLCON", LocalDate.of(2017, 10, 26));
        conFpgaCfgSupportedDateMap.put("EXVDPCON", LocalDate.of(2019, 5, 23));
        conFpgaCfgSupportedDateMap.put("EZTDPCON", LocalDate.of(2017, 11, 26));
        conFpgaCfgSupportedDateMap.put("FCTDLCON", LocalDate.of(2018, 10, 29));
        conFpgaCfgSupportedDateMap.put("FCTDPCON", LocalDate.of(2018, 5, 31));
        conFpgaCfgSupportedDateMap.put("FCVDLCON", LocalDate.of(2018, 10, 23));
        conFpgaCfgSupportedDateMap.put("FCVDPCON", LocalDate.of(2018, 10, 23));
        conFpgaCfgSupportedDateMap.put("FXTDLCON", LocalDate.of(2018, 6, 4));
        conFpgaCfgSupportedDateMap.put("FXTDPCON", LocalDate.of(2018, 5, 31));
        conFpgaCfgSupportedDateMap.put("FZSDECON", LocalDate.of(2018, 6, 11));
        conFpgaCfgSupportedDateMap.put("FZSHRCON", LocalDate.of(2018, 8, 16));
        conFpgaCfgSupportedDateMap.put("FZVHRCON", LocalDate.of(2018, 11, 1));
        conFpgaCfgSupportedDateMap.put("FZTDLCON", LocalDate.of(2018, 6, 26));
        conFpgaCfgSupportedDateMap.put("FZTDPCON", LocalDate.of(2018, 9, 2));
        conFpgaCfgSupportedDateMap.put("FZVDECON", LocalDate.of(2017, 12, 21));
        conFpgaCfgSupportedDateMap.put("FZVDLCON", LocalDate.of(2018, 6, 17));
        conFpgaCfgSupportedDateMap.put("FZVDPCON", LocalDate.of(2018, 6, 17));
        conFpgaCfgSupportedDateMap.put("FZVMPCON", LocalDate.of(2018, 7, 18));
        CON_FPGA_CFG_SUPPORTDATE_MAP = Collections.unmodifiableMap(conFpgaCfgSupportedDateMap);

        Map<String, LocalDate> msdEnaRedFrameSupportedDateMap = new HashMap<>();
        msdEnaRedFrameSupportedDateMap.put("EXTDEMSD", LocalDate.of(2021, 11, 22));
        msdEnaRedFrameSupportedDateMap.put("EXTDLMSD", LocalDate.of(2020, 4, 20));
        msdEnaRedFrameSupportedDateMap.put("EXTMSD", LocalDate.of(2020, 4, 20));
        msdEnaRedFrameSupportedDateMap.put("EZTDDMSD", LocalDate.of(2022, 10, 19));
        msdEnaRedFrameSupportedDateMap.put("EZTDEMSD", LocalDate.of(2022, 10, 19));
        msdEnaRedFrameSupportedDateMap.put("EZTDLMSD", LocalDate.of(2022, 3, 30));
        msdEnaRedFrameSupportedDateMap.put("EZTDZMSD", LocalDate.of(2021, 11, 22));
        msdEnaRedFrameSupportedDateMap.put("EZTMSD", LocalDate.of(2022, 9, 15));
        msdEnaRedFrameSupportedDateMap.put("ECTDDMSD", LocalDate.of(2022, 11, 3));
        msdEnaRedFrameSupportedDateMap.put("ECTDEMSD", LocalDate.of(2022, 11, 3));
        msdEnaRedFrameSupportedDateMap.put("ECTDLMSD", LocalDate.of(2022, 11, 3));
        msdEnaRedFrameSupportedDateMap.put("ECTDZMSD", LocalDate.of(2022, 11, 3));
        msdEnaRedFrameSupportedDateMap.put("ECTIMSD", LocalDate.of(2022, 11, 14));
        msdEnaRedFrameSupportedDateMap.put("ECTMSD", LocalDate.of(2022, 11, 3));

        MSD_ENAREDFRAME_SUPPORTDATE_MAP = Collections.unmodifiableMap(msdEnaRedFrameSupportedDateMap);

        Map<String, LocalDate> fpgaEnaRedFrameSupportedDateMap = new HashMap<>();
        fpgaEnaRedFrameSupportedDateMap.put("ECTDLCON", LocalDate.of(2020, 4, 21));
        fpgaEnaRedFrameSupportedDateMap.put("ECTDPCON", LocalDate.of(2020, 4, 20));
        fpgaEnaRedFrameSupportedDateMap.put("EXTDLCON", LocalDate.of(2020, 4, 21));
        fpgaEnaRedFrameSupportedDateMap.put("EXTDNCON", LocalDate.of(2022, 4, 6));
        fpgaEnaRedFrameSupportedDateMap.put("EXTDPCON", LocalDate.of(2020, 4, 20));
        fpgaEnaRedFrameSupportedDateMap.put("EXTDRCON", LocalDate.of(2022, 5, 12));
        fpgaEnaRedFrameSupportedDateMap.put("EXTHRCON", LocalDate.of(2020, 4, 28));
        fpgaEnaRedFrameSupportedDateMap.put("EXTRCON", LocalDate.of(2020, 4, 21));
        fpgaEnaRedFrameSupportedDateMap.put("EXTICON", LocalDate.of(2020, 4, 21));
        fpgaEnaRedFrameSupportedDateMap.put("ECTHRCON", LocalDate.of(2020, 10, 19));
        fpgaEnaRedFrameSupportedDateMap.put("ECTDHCON", LocalDate.of(2021, 9, 30));
        fpgaEnaRedFrameSupportedDateMap.put("FCTDHCON", LocalDate.of(2021, 9, 30));
        fpgaEnaRedFrameSupportedDateMap.put("FZVHPCON", LocalDate.of(2021, 11, 22));

        // Every entry from here to the end of the block maps to one and the same date.
        fpgaEnaRedFrameSupportedDateMap.put("ECTDHCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("ECTDLCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("ECTDPCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("ECTOPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("ECVDHCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("ECVDHCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("ECVDPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("ECVDPCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTDHCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTHCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTHVCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTHXCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTIPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTOPS", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTSCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXTVCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXVDLCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXVDLCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXVDPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EXVDPCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("EZTDPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCTDHCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCTDLCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCTDLCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCTDPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCTDPCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCTIPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCVDHCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCVDHCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCVDLCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCVDLCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCVDPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FCVDPCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FMVDLCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FSVDLCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FXTDLCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FXTDPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZSDECON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZSHRCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZTDLCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZTDPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVDECON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVDECON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVDLCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVDPCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVDXCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVDXCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVHPCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVHRCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVHRCON_zh", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVMECON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVMXCON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVOECON", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZVOPS21", LocalDate.of(2050, 1, 1));
        fpgaEnaRedFrameSupportedDateMap.put("FZXDECON", LocalDate.of(2050, 1, 1));

        FPGA_ENAREDFRAME_SUPPORTDATE_MAP = Collections.unmodifiableMap(fpgaEnaRedFrameSupportedDateMap);
    }

    /**
     * Keeps both references as given. The PropertyChangeSupport is shared with the caller and is
     * only handed out again by getPropertyChangeSupport.
     */
    public ReadableFirmwareData(final TeraSwitchDataModel switchDataModel,
            final PropertyChangeSupport pcs) {
        this.switchDataModel = switchDataModel;
        this.pcs = pcs;
    }

    public TeraSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    public boolean isCacheClearable() {
        return cacheClearable;
    }

    public void setCacheClearable(final boolean cacheClearable) {
        this.cacheClearable = cacheClearable;
    }

    @Override
    public void reloadFirmware(final ReloadType reloadType, final CacheRule cacheRule) throws BusyException {
        // With ONLY_CACHE nothing is cleared and no device is queried, so the caches stay exactly
        // as they are.
        if (cacheRule == CacheRule.ONLY_CACHE) {
            // do nothing
            return;
        }
        // Whole maps are cleared only for NO_CACHE, only while cacheClearable is true, and never
        // for the demo model. In every other case old entries stay, and getVersion later replaces
        // or removes them one key at a time. The reload type decides which of the two maps is
        // cleared; MATRIX_AND_EXTENDER clears both.
        if (cacheRule == CacheRule.NO_CACHE && cacheClearable && !(switchDataModel instanceof DemoSwitchDataModel)) {
            if (reloadType == ReloadType.MATRIX
                    || reloadType == ReloadType.MATRIX_LOCAL
                    || reloadType == ReloadType.MATRIX_AND_EXTENDER) {
                matrixFirmware.clear();
            }
            if (reloadType == ReloadType.EXTENDER
                    || reloadType == ReloadType.EXTENDER_LOCAL
                    || reloadType == ReloadType.MATRIX_AND_EXTENDER) {
                extenderFirmware.clear();
            }
        }

        // Each active matrix is handled in turn. A BusyException from the helpers is not caught
        // here, so it leaves this method and the remaining matrices are skipped.
        final Collection<MatrixDefinitionData> activeMatrices = Utilities.getActiveMatrices(switchDataModel);
        for (MatrixDefinitionData md : activeMatrices) {
            TeraSwitchDataModel model = null;
            // The matrix on this switch's own device uses the local model. Other matrices are
            // fetched as external models, except for the two *_LOCAL reload types, which leave
            // model null and so skip remote matrices.
            if (md.getDevice().equals(switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                model = switchDataModel;
            } else if (reloadType != ReloadType.MATRIX_LOCAL
                    && reloadType != ReloadType.EXTENDER_LOCAL) {
                // A ConfigException while reaching a remote matrix is logged, and that matrix is
                // skipped.
                try {
                    model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                } catch (ConfigException cex) {
                    LOG.log(Level.ERROR, "", cex);
                    model = null;
                }
            }
            if (model != null) {
                final int firstModule = md.getFirstModule();
                final int lastModule = md.getLastModule();
                final int matrixId = md.getId();

                // The module range of a master or slave is split at a fixed offset of 36. For
                // example, firstModule 1 and lastModule 72 give the master modules 1 to 36 and the
                // slave modules 37 to 72.
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    final CpuType cpuType = CpuType.MASTER;
                    // Matrix versions are read through the resolved model. Extender versions, in
                    // contrast, always come from the local switchDataModel's ports within the same
                    // range.
                    reloadMatrixFirmware(cpuType, model, matrixId, firstModule, lastModule - 36, reloadType, cacheRule);
                    reloadExtenderFirmware(firstModule, lastModule - 36, reloadType, cacheRule);
                    try {
                        // The slave half is queried only outside demo mode, and only when the
                        // config version is at most V0306 or the system config reports an active
                        // slave. A ConfigException from this lookup is logged, and the master
                        // half's results are kept.
                        if (!(switchDataModel instanceof DemoSwitchDataModel)
                                && (model.getConfigMetaData().getVersion() <= Version.V0306
                                || model.getConfigData().getSystemConfigData().isSlaveActive())) {
                            // Slave ip
                            final SystemConfigData systemConfigData = getSwitchDataModel().getConfigData().getSystemConfigData();
                            // The slave address is taken from the local switchDataModel's second
                            // network data, not from the matrix model resolved above.
                            final String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                            model = Utilities.getExternalModel(switchDataModel, slaveAddress, false);
                            if (null != model) {
                                reloadMatrixFirmware(CpuType.SLAVE, model, matrixId, firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                                reloadExtenderFirmware(firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                            }
                        }
                    } catch (ConfigException cex) {
                        LOG.log(Level.ERROR, "", cex);
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    final CpuType cpuType = CpuType.SLAVE;
                    //<editor-fold defaultstate="collapsed" desc="M23 procedure">
                    reloadMatrixFirmware(cpuType, model, matrixId, firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                    reloadExtenderFirmware(firstModule + 36, md.getLastModule(), reloadType, cacheRule);
                    try {
                        if (model.getConfigMetaData().getVersion() > Version.V0306
                                && !model.getConfigData().getSystemConfigData().isMasterActive()) {
                            // do nothing
                        } else {
                            // The master address here is the first address of the model's first
                            // network data, formatted by IpUtil. saveFirmware derives the master
                            // address through Utilities.getApiNetworkAddress instead.
                            final String masterAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress1());
                            model = Utilities.getExternalModel(switchDataModel, masterAddress, false);
                            if (model != null) {
                                reloadMatrixFirmware(CpuType.MASTER, model, matrixId, firstModule, lastModule - 36, reloadType, cacheRule);
                                reloadExtenderFirmware(firstModule, lastModule - 36, reloadType, cacheRule);
                            }
                        }
                    } catch (ConfigException cex) {
                        LOG.log(Level.ERROR, "", cex);
                    }
                    //</editor-fold>
                } else {
                    //<editor-fold defaultstate="collapsed" desc="M23 procedure">
                    final CpuType cpuType = model.getConfigData().getSystemConfigData().isSecondaryCpu() ? CpuType.SECONDARY : CpuType.DEFAULT;
                    // A single-CPU matrix covers its whole range. A secondary CPU is tagged
                    // SECONDARY, which, like DEFAULT, adds no suffix to cache keys.
                    reloadMatrixFirmware(cpuType, model, matrixId, firstModule, lastModule, reloadType, cacheRule);
                    reloadExtenderFirmware(firstModule, lastModule, reloadType, cacheRule);
                    //</editor-fold>
                }
            }
        }
    }

    /**
     * Only fills matrixFirmware as a side effect of getMFirmware; the returned versions are used
     * just to decide which extra sub-levels to read. It does nothing unless the reload type covers
     * the matrix.
     */
    private void reloadMatrixFirmware(final CpuType cpuType, final TeraSwitchDataModel model, final int matrixId, final int firstModule, final int lastModule, final ReloadType reloadType, final CacheRule cacheRule) throws BusyException {
        // SNMP mode is taken from the local switchDataModel, even when the modules come from a
        // remote model.
        final boolean isSNMP = getSwitchDataModel().getConfigMetaData().isSnmpVersion();
        if (reloadType == ReloadType.MATRIX
                || reloadType == ReloadType.MATRIX_AND_EXTENDER
                || reloadType == ReloadType.MATRIX_LOCAL) {
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                // A module is skipped in three cases: in SNMP mode it is any module but the CPU
                // (OId 0); it is an I/O module outside firstModule..lastModule; or its status is
                // none of available, invalid and on hold. The CPU module never fails the range
                // test, so it is read for every half. For example, with range 37..72, module 5 is
                // skipped and module 0 is kept.
                if ((isSNMP && moduleData.getOId() > 0)
                        || (moduleData.getOId() > 0
                        && (moduleData.getOId() < firstModule || moduleData.getOId() > lastModule))
                        || (!moduleData.isStatusAvailable() && !moduleData.isStatusInvalid() && !moduleData.isStatusOnHold())) {
                    continue;
                }

                // Only the CPU module uses the matrix id as level3; I/O modules use 0.
                int level3 = moduleData.getOId() == 0 ? matrixId : 0;

                if (!(model instanceof DemoSwitchDataModel)) {
                    // For the CPU this reads key "0_0_<matrixId>" plus m or s. For an I/O module,
                    // getMFirmware forces level3 to 0, so the key is "<OId>_0_0".
                    ModuleFirmwareData mfd = getMFirmware(moduleData.getOId(), 0, level3, cpuType, cacheRule);
                    if (moduleData.getOId() == 0) {
                        String name;
                        if (model instanceof DemoSwitchDataModel) {
                            name = moduleData.getFirmwareName();
                        } else {
                            name = mfd.getName();
                        }
                        TeraVersion teraVersion = null;
                        try {
                            // The CPU firmware name must match a TeraVersion constant. A null name
                            // yields no version, and an unknown name throws
                            // IllegalArgumentException, which is logged as a warning; in both
                            // cases no sub-levels are read.
                            teraVersion = name != null ? TeraVersion.valueOf(name) : null;
                        } catch (IllegalArgumentException ex) {
                            LOG.log(Level.WARNING, "", ex);
                        }
                        // DVI-HID matrices also cache level2 1 and 2. PXP matrices cache level2 6,
                        // and level2 91 only when Utilities.isWebCtlSupported approves the model.
                        if (teraVersion != null && teraVersion.hasDviHid()) {
                            getMFirmware(0, 1, matrixId, cpuType, cacheRule);
                            getMFirmware(0, 2, matrixId, cpuType, cacheRule);
                        } else if (teraVersion != null && teraVersion.hasPxp()) {
                            getMFirmware(0, 6, matrixId, cpuType, cacheRule);
                            if (Utilities.isWebCtlSupported(model, false, true)) {
                                getMFirmware(0, 91, matrixId, cpuType, cacheRule);
                            }
                        }
                    } else if (!"MATXUNI".equals(moduleData.getFirmwareName())
                            && !moduleData.isStatusInvalid()
                            && !moduleData.isStatusOnHold()) {
                        // I/O modules other than MATXUNI that are neither invalid nor on hold also
                        // cache level2 9, and level2 10 when the module reports Linux.
                        getMFirmware(moduleData.getOId(), 9, 0, cpuType, cacheRule);
                        if (moduleData.isLinux()) {
                            getMFirmware(moduleData.getOId(), 10, 0, cpuType, cacheRule);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills extenderFirmware for every qualifying extender attached to I/O modules of the local
     * switchDataModel within firstModule..lastModule. It does nothing unless the reload type
     * covers extenders.
     */
    private void reloadExtenderFirmware(final int firstModule, final int lastModule, final ReloadType reloadType, final CacheRule cacheRule) throws BusyException {
        if (reloadType == ReloadType.EXTENDER
                || reloadType == ReloadType.MATRIX_AND_EXTENDER
                || reloadType == ReloadType.EXTENDER_LOCAL) {

            // A fresh manager per call, because the supported sub-levels are narrowed by the
            // level-1 names read below. That state carries over from one extender to the next
            // within this call.
            final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                    final int portsPerIO = getSwitchDataModel().getConfigData().getConfigMetaData().getPortsPerIO();
                    // Port indexes are zero-based and grouped per I/O module. For example, module
                    // OId 3 with 8 ports per I/O covers indexes 16 through 23.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO;
                            i < moduleData.getOId() * portsPerIO;
                            i++) {
                        PortData portData = getSwitchDataModel().getConfigData().getPortData(i);
                        ExtenderData extenderData = portData.getExtenderData();
                        // An extender is read only if it exists, has a non-zero port, is not a
                        // transparent fixed port and is not a uni type. Outside SNMP mode, its
                        // port data must also report a connection.
                        if (extenderData != null
                                && extenderData.getPort() != 0
                                && !extenderData.isStatusTransparentFixPort()
                                && !extenderData.isUniType()
                                && (getSwitchDataModel().getConfigMetaData().isSnmpVersion()
                                || (extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected()))) {
                            int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                            int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                            // level3 must run upward from 1. The level-1 answer updates the
                            // support rules before higher sub-levels are checked, so reordering
                            // the loop would change which sub-levels are queried.
                            for (int level3 = 1; level3 <= 132; level3++) {
                                if (level3SupportManager.isLevel3Supported(level3)) {
                                    ModuleFirmwareData mfd = getEFirmware(level1, level2, level3, cacheRule);
                                    // Only an initialized level-1 result narrows the rules. If
                                    // level 1 fails, the manager keeps its earlier state for the
                                    // remaining sub-levels.
                                    if (mfd.isInitialized() && level3 == 1) {
                                        level3SupportManager.updateSupportRules(mfd.getName());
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
     * Matrix lookup into matrixFirmware. level3 only counts for CPU entries (level1 0); for any
     * I/O module it is replaced by 0. For example, level1 4, level2 9, level3 7 reads key "4_9_0".
     */
    @Override
    public ModuleFirmwareData getMFirmware(final int level1, final int level2, int level3, final CpuType cpuType, final CacheRule cacheRule)
            throws BusyException {
        return getVersion(level1, level2, level1 == 0 ? level3 : 0, matrixFirmware, cpuType, cacheRule);
    }

    /**
     * Extender lookup into extenderFirmware. It always passes CpuType.DEFAULT, and since extender
     * level1 is non-zero, no m or s suffix is added.
     */
    @Override
    public ModuleFirmwareData getEFirmware(final int level1, final int level2, int level3, final CacheRule cacheRule)
            throws BusyException {
        return getVersion(level1, level2, level3, extenderFirmware, CpuType.DEFAULT, cacheRule);
    }

    /**
     * Shared lookup for both caches. It never returns null: on bad input, missing model, empty
     * answer or ConfigException it returns a new ModuleFirmwareData that is not stored. A
     * BusyException from the model lookup or the read is passed on to the caller.
     */
    private ModuleFirmwareData getVersion(final int level1, final int level2, final int level3, final ConcurrentHashMap<String, ModuleFirmwareData> moduleFirmwareDatas, final CpuType cpuType, final CacheRule cacheRule)
            throws BusyException {
        // The key joins the three levels with underscores. Only CPU-level entries (level1 0) read
        // as MASTER or SLAVE get "m" or "s". For example, level1 0, level2 6, level3 2 as MASTER
        // gives "0_6_2m".
        final StringBuilder sbKey = new StringBuilder()
                .append(level1)
                .append("_")
                .append(level2)
                .append("_")
                .append(level3);
        if (level1 == 0) {
            if (cpuType == CpuType.MASTER) {
                sbKey.append("m");
            } else if (cpuType == CpuType.SLAVE) {
                sbKey.append("s");
            }
        }
        final String key = sbKey.toString();

        // Default result, replaced below by a cached or freshly read entry.
        ModuleFirmwareData moduleFirmwareData = new ModuleFirmwareData();

        // Negative levels come from signed byte values. They are rejected before touching the
        // cache or a device, so the key built above is never used for them.
        if (level1 < 0) {
            LOG.log(Level.ERROR, "getVersion: level1 < 0, byte to integer conversion error");
            return moduleFirmwareData;
        }
        if (level2 < 0) {
            LOG.log(Level.ERROR, "getVersion: level2 < 0, byte to integer conversion error");
            return moduleFirmwareData;
        }
        if (level3 < 0) {
            LOG.log(Level.ERROR, "getVersion: level3 < 0, byte to integer conversion error");
            return moduleFirmwareData;
        }

        // Every rule except NO_CACHE, and the demo model with any rule, starts from the cached
        // entry or an empty one. ONLY_CACHE and demo return that right away. Other rules go on to
        // the device only when the cached entry is not initialized. NO_CACHE skips the lookup, so
        // the fresh instance from above is checked and read from the device.
        if (cacheRule != CacheRule.NO_CACHE || getSwitchDataModel() instanceof DemoSwitchDataModel) {
            moduleFirmwareData = moduleFirmwareDatas.get(key);
            if (moduleFirmwareData == null) {
                moduleFirmwareData = new ModuleFirmwareData();
            }
            if (cacheRule == CacheRule.ONLY_CACHE || getSwitchDataModel() instanceof DemoSwitchDataModel) {
                return moduleFirmwareData;
            }
        }

        if (!moduleFirmwareData.isInitialized()) {
            // The model to query is resolved from the levels and CPU type, so the same call can
            // reach the local switch, a remote matrix or a master or slave CPU.
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, cpuType, false);

            // Without a model the cache is left untouched, and an empty result is returned.
            if (model == null) {
                LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
                return new ModuleFirmwareData();
            }
            try {
                final String firmwareString = model.getFirmwareString((byte) level1, (byte) level2, (byte) level3);
                // Only a non-blank string is stored; blank means whitespace only. The newly stored
                // object is also the return value.
                if (firmwareString != null
                        && !firmwareString.trim().isEmpty()) {
                    moduleFirmwareDatas.put(key, moduleFirmwareData = new ModuleFirmwareData(firmwareString));
                } else if (moduleFirmwareDatas.keySet().contains(key)) {
                    moduleFirmwareDatas.remove(key);
                }
            } catch (ConfigException cex) {
                // A failed read is logged twice, once with the stack trace and once with the three
                // levels, and also drops any stale cache entry.
                LOG.log(Level.ERROR, "", cex);
                LOG.log(Level.ERROR, String.format("%d_%d_%d: %s", level1, level2, level3, cex.getMessage()));
                if (moduleFirmwareDatas.keySet().contains(key)) {
                    moduleFirmwareDatas.remove(key);
                }
            }
        }
        return moduleFirmwareData;
    }

    /**
     * Looks up the version of one named file on I/O board level1, keyed "level1_name". The name is
     * used as given, so callers must pass the same spelling that readFirmware stores, such as
     * "NAME.UPD".
     */
    @Override
    public ModuleFirmwareData getIOBoardExtenderFileFirmware(final int level1, final String name, final CacheRule cacheRule)
            throws BusyException {
        final String key = new StringBuilder().append(level1).append("_").append(name).toString();
        ModuleFirmwareData mfd = ioBoardExtenderFileFirmware.get(key);

        // The device is queried with any rule except ONLY_CACHE. ONLY_CACHE still queries it when
        // nothing is cached yet. The demo model never queries and only returns what is cached.
        if (!(getSwitchDataModel() instanceof DemoSwitchDataModel)
                && (cacheRule != CacheRule.ONLY_CACHE
                || cacheRule == CacheRule.NO_CACHE
                || mfd == null)) {
            try {
                TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, 0, 0, TeraConstants.CpuType.DEFAULT, false);
                if (model != null) {
                    final String firmwareString = model.getIOBoardExtenderFileVersion(level1, name);
                    // Only a non-empty answer replaces the cached entry. An empty answer or a
                    // ConfigException keeps whatever was cached before and returns that.
                    if (firmwareString != null && !firmwareString.isEmpty()) {
                        ioBoardExtenderFileFirmware.put(key, mfd = new ModuleFirmwareData(firmwareString));
                    }
                }
            } catch (ConfigException e) {
                LOG.log(Level.WARNING, e.getMessage());
            }
        }
        // Returns an empty instance rather than null when neither the cache nor the device had a
        // value.
        if (mfd == null) {
            mfd = new ModuleFirmwareData();
        }
        return mfd;
    }

    /**
     * Returns the live ConcurrentHashMap rather than a copy. Changes made by callers go straight
     * into this cache, and later reloads show up in maps already handed out. The same holds for
     * the two getters below.
     */
    @Override
    public Map<String, ModuleFirmwareData> getIoBoardExtenderFileFirmware() {
        return ioBoardExtenderFileFirmware;
    }

    @Override
    public Map<String, ModuleFirmwareData> getMatrixFileFirmware() {
        return matrixFirmware;
    }

    @Override
    public Map<String, ModuleFirmwareData> getExtenderFileFirmware() {
        return extenderFirmware;
    }

    /**
     * The same PropertyChangeSupport instance that was passed to the constructor.
     */
    protected PropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }

    /**
     * The path, reset, update and upload operations all throw UnsupportedOperationException, so
     * callers must not reach them with this implementation.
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
    public FirmwareUpdateException.UpdateState updateFirmware(int level1, int level2, int level3, int level4, String name, int options) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public FirmwareUpdateException.UpdateState uploadFirmware(int level1, int level2, int level3, int level4, String name, int mode, boolean forceUpdate) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    /**
     * These information getters return null rather than empty values, so callers must check for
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
     * calculateFileSize and the bundle methods at the end also throw
     * UnsupportedOperationException.
     */
    @Override
    public long calculateFileSize(UpdType updType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Opens the file and delegates to readFirmware(InputStream), closing the stream in finally. A
     * failure on close is only logged.
     */
    @Override
    public void readFirmware(final String fileName)
            throws ConfigException {
        InputStream is = null;
        try {
            readFirmware(is = new FileInputStream(fileName));
        } catch (FileNotFoundException ex) {
            // A missing file becomes ConfigException(-3). Other ConfigExceptions from parsing pass
            // through unchanged.
            throw new ConfigException(-3);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, "", ioe);
                }
            }
        }
    }

    /**
     * Parses records until fewer than 33 bytes remain. Each record has three level bytes and a
     * 30-character version string. Extender records also carry an id, a port, a fixed flag and a
     * 16-character name. Results go into the three caches and into the module, extender and port
     * data of the switch model. Records are read in file order, and that order matters for the m/s
     * key suffix.
     */
    @Override
    public void readFirmware(final InputStream is)
            throws ConfigException {
        // Carried from record to record. A CPU-level record whose firmware name ends in 576m or
        // 576s sets it, and the CPU sub-level records that follow inherit it.
        String keySuffix = "";
        // All modules are reset to defaults first, so a module without a record in the file is
        // left in its default state.
        for (ModuleData moduleData : getSwitchDataModel().getSwitchModuleData().getModuleDatas()) {
            moduleData.initDefaults();
        }

        // Uses the fixed default charset from the common Utilities, not the switch model's
        // charset, although saveFirmware writes with getSwitchDataModel().getCharset().
        final CfgReader reader = new CfgReader(is, Charset.forName(de.welberen.draco.datamodel.utils.Utilities.CharSet.DEFAULT.getEncodingName()));
        while (reader.available() >= 33) { // 33 == 3 x Byte + 30 x String
            int level1 = reader.readByteValue();
            int level2 = reader.readByteValue();
            int level3 = reader.readByteValue();
            // I/O-board file records are stored in ioBoardExtenderFileFirmware and never reach the
            // matrix or extender caches. A record with a non-zero level3 gets that byte as its
            // first character.
            if (level2 == EXT_IO_BOARD_LEVEL) {
                String firmwareString;
                if (level3 != 0) {
                    // empirisch ermittelte Korrektur: String fängt ein Byte zu früh an und geht ein Zeichen zu lang
                    firmwareString = (char) level3 + reader.readString(29, 0);
                } else {
                    firmwareString = reader.readString(30, 0);
                }
                // Normalized by ExtenderFirmwareStringConverter before the name is taken. For
                // example, a version named "FOO" on board 3 is stored as "3_FOO.UPD".
                firmwareString = ExtenderFirmwareStringConverter.convert(firmwareString);
                final String versionName = ModuleData.getFirmwareName(firmwareString);
                String key = new StringBuilder().append(level1).append("_").append(versionName).append(UPD_FILE_SUFFIX).toString();
                if (firmwareString != null && !firmwareString.isEmpty()) {
                    ioBoardExtenderFileFirmware.put(key, new ModuleFirmwareData(firmwareString));
                }
                // End processing here if the extension board has been found
                continue;
            }
            // Every other record carries a 30-character version string, which is converted the
            // same way. An empty result leaves mfd null, and no cache entry is made.
            String firmwareString = reader.readString(30, 0);
            firmwareString = ExtenderFirmwareStringConverter.convert(firmwareString);

            ModuleFirmwareData mfd = null;
            if (firmwareString != null && !firmwareString.isEmpty()) {
                mfd = new ModuleFirmwareData(firmwareString);
            }
            String key = new StringBuilder().append(level1).append("_").append(level2).append("_").append(level3).toString();
            // CPU sub-level records (level1 0, level2 above 0) just append the current suffix. All
            // other records with a name set the suffix: a name ending in 576m (case ignored) turns
            // "0_0_1" into "0_0_1m", and a following "0_6_1" becomes "0_6_1m". An I/O-module
            // record with an ordinary name resets the suffix to empty. The file carries no m/s
            // marker itself; this is the only place it is rebuilt.
            if (level1 == 0
                    && level2 > 0) {
                key = new StringBuilder(key).append(keySuffix).toString();
            } else if (mfd != null) {
                String firmwareName = mfd.getName();
                if (firmwareName != null) {
                    if (firmwareName.toLowerCase().endsWith("576m")) {
                        keySuffix = "m";
                        key = new StringBuilder(key).append(keySuffix).toString();
                    } else if (firmwareName.toLowerCase().endsWith("576s")) {
                        keySuffix = "s";
                        key = new StringBuilder(key).append(keySuffix).toString();
                    } else {
                        keySuffix = "";
                    }
                }
            }
            // CPU records go to matrixFirmware. Records with level1 above 0 and level3 0 are
            // I/O-module records, and the rest are extender records. Negative level1 values match
            // neither case and are dropped.
            if (level1 == 0) {
                if (mfd != null) {
                    matrixFirmware.put(key, mfd);
                }
            } else if (level1 > 0) {
                if (level3 == 0) {
                    if (level2 == 0) {
                        // The base record of an I/O module (level2 0) also updates that module. It
                        // is marked available and given the string, even when the string is empty.
                        final ModuleData moduleData = getSwitchDataModel().getSwitchModuleData().getModuleData(level1);
                        moduleData.setFirmwareString(firmwareString);
                        moduleData.setStatus(TeraConstants.Module.Status.AVAILABLE);
                    }
                    if (mfd != null) {
                        matrixFirmware.put(key, mfd);
                    }
                } else {
                    // Extender records carry a trailer after the version string that must be read
                    // in this order, whether or not the extender is already known. Otherwise the
                    // reader loses its place in the stream.
                    final int id = reader.readInteger();
                    final int port = reader.readInteger();
                    final boolean fixed = reader.readBoolean();
                    final String name = reader.readString(16);

                    // Only an extender id that is not yet known takes a free extender slot. Known
                    // ids keep their data, and only their version is cached.
                    if (getSwitchDataModel().getConfigDataManager().getExtenderDataById(id) == null) {
                        final ExtenderData extenderData = getSwitchDataModel().getConfigDataManager().getFreeExtender();
                        extenderData.setId(id);
                        extenderData.setPort(port);
                        extenderData.setStatusTransparentFixPort(fixed);
                        extenderData.setName(name);
                        extenderData.setStatusActive(true);
                        extenderData.commit();

                        // The saved port is 1-based, while port data is indexed from 0. For
                        // example, port 5 links to getPortData(4).
                        final PortData portData = getSwitchDataModel().getConfigData().getPortData(port - 1);
                        portData.setExtenderData(extenderData);
                        portData.commit();
                    }
                    if (mfd != null) {
                        extenderFirmware.put(key, mfd);
                    }
                }
            }
        }
        // In grid mode the CPU module takes the version of the local device's active matrix.
        // Without a grid it takes the single "0_0_0" entry, with m or s for a master or slave CPU.
        final boolean isGridEnabled = getSwitchDataModel().getConfigData().getSystemConfigData().isMatrixGridEnabled() && getSwitchDataModel().getConfigDataManager().getActiveMatrices().size() > 0;
        if (isGridEnabled) {
            final String device = getSwitchDataModel().getConfigData().getSystemConfigData().getSystemData().getDevice();
            for (MatrixData matrixData : getSwitchDataModel().getConfigDataManager().getActiveMatrices()) {
                if (device.equals(matrixData.getDevice())) {
                    // For example, a local matrix with OId 2 on a master CPU looks up "0_0_2m".
                    final StringBuilder key = new StringBuilder().append("0_0_").append(matrixData.getOId());
                    if (getSwitchDataModel().getConfigData().getSystemConfigData().isMasterCpu()) {
                        key.append("m");
                    } else if (getSwitchDataModel().getConfigData().getSystemConfigData().isSlaveCpu()) {
                        key.append("s");
                    }
                    ModuleFirmwareData mfd = matrixFirmware.get(key.toString());
                    // Falls back to the plain "0_0_0" entry and logs an error when no CPU-specific
                    // entry was read. If that key is also missing, module 0 keeps its defaults.
                    if (mfd == null) {
                        mfd = matrixFirmware.get("0_0_0");
                        LOG.log(Level.ERROR, "invalid CPU version");
                    }
                    if (mfd != null) {
                        final ModuleData moduleData = getSwitchDataModel().getSwitchModuleData().getModuleData(0);
                        moduleData.setFirmwareString(mfd.getFirmwareString());
                        moduleData.setStatus(TeraConstants.Module.Status.AVAILABLE);
                    }
                }
            }
        } else {
            ModuleFirmwareData mfd;
            if (getSwitchDataModel().getConfigData().getSystemConfigData().isMasterCpu()) {
                mfd = matrixFirmware.get("0_0_0m");
            } else if (getSwitchDataModel().getConfigData().getSystemConfigData().isSlaveCpu()) {
                mfd = matrixFirmware.get("0_0_0s");
            } else {
                mfd = matrixFirmware.get("0_0_0");
            }
            if (mfd != null) {
                final ModuleData moduleData = getSwitchDataModel().getSwitchModuleData().getModuleData(0);
                moduleData.setFirmwareString(mfd.getFirmwareString());
                moduleData.setStatus(TeraConstants.Module.Status.AVAILABLE);
            }
        }
    }

    /**
     * Appends firmware records for the matrix on this switch's own device, in the layout that
     * readFirmware expects. Master and slave halves are both written, local half first on a master
     * and remote master half first on a slave. Each version is read fresh from the device with
     * NO_CACHE, so the caches are refreshed along the way.
     */
    @Override
    public void saveFirmware(final String fileName, InfoFeature infoFeature)
            throws ConfigException, BusyException {
        OutputStream os = null;
        boolean isIncomplete = false;
        try {
            // The stream is opened in append mode, so an existing file keeps its content and the
            // records are added at its end.
            final CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true),
                    getSwitchDataModel().getCharset());
            final Collection<MatrixDefinitionData> activeMatrices = Utilities.getActiveMatrices(switchDataModel);
            for (MatrixDefinitionData md : activeMatrices) {
                final int firstModule = md.getFirstModule();
                final int lastModule = md.getLastModule();
                // save firmware only for local matrix
                if (md.getDevice().equals(switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                    // A master writes its own half up to lastModule minus 36, tagging progress
                    // messages with " (M)". It then writes the slave half from firstModule plus 36
                    // through a remote model.
                    if (getSwitchDataModel().getConfigData().getSystemConfigData().isMasterCpu()) {
                        //<editor-fold defaultstate="collapsed" desc="M23 procedure">
                        final int lastModule576M = lastModule - 36;
                        String devicename = md.getDevice() + " (M)";
                        saveMatrixFirmware(CpuType.MASTER, getSwitchDataModel(), md.getId(), firstModule, lastModule576M, writer, devicename, infoFeature);
                        saveExtenderFirmware(firstModule, lastModule576M, writer, devicename, infoFeature);
                        saveIoBoardExtenderFirmware(getSwitchDataModel(),
                                firstModule,
                                lastModule576M,
                                writer);
                        // The slave half is skipped only when the config version is above V0306
                        // and no active slave is reported, which matches the condition in
                        // reloadFirmware.
                        if (switchDataModel.getConfigMetaData().getVersion() > Version.V0306
                                && !switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                            // do nothing
                        } else {
                            // Slave ip
                            final SystemConfigData systemConfigData = getSwitchDataModel().getConfigData().getSystemConfigData();
                            final String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                            try {
                                TeraSwitchDataModel slaveModel = Utilities.getExternalModel(switchDataModel, slaveAddress, false);
                                if (slaveModel != null) {
                                    // System and module data of the remote model are reloaded
                                    // before its records are written, so the module list and
                                    // statuses are current.
                                    slaveModel.reloadSystemData();
                                    slaveModel.getSwitchModuleData().reloadModules();
                                    final int firstModule576S = firstModule + 36;
                                    devicename = md.getDevice() + " (S)";
                                    saveMatrixFirmware(CpuType.SLAVE, slaveModel, md.getId(), firstModule576S, lastModule, writer, devicename, infoFeature);
                                    saveExtenderFirmware(firstModule576S, lastModule, writer, devicename, infoFeature);
                                    saveIoBoardExtenderFirmware(slaveModel,
                                            firstModule576S,
                                            lastModule,
                                            writer);
                                }
                            } catch (ConfigException | BusyException cex) {
                                LOG.log(Level.ERROR, "", cex);
                                // A failure on the remote half does not stop the local records. It
                                // is remembered, and the whole save ends in a ConfigException
                                // after all matrices are written.
                                isIncomplete = true;
                            }
                        }
                        //</editor-fold>
                    } else if (getSwitchDataModel().getConfigData().getSystemConfigData().isSlaveCpu()) {
                        // A slave first writes the master half, when the config version is at most
                        // V0306 or an active master is reported. It then always writes its own
                        // half, so the file keeps master records ahead of slave records.
                        if (getSwitchDataModel().getConfigMetaData().getVersion() <= Version.V0306
                                || getSwitchDataModel().getConfigData().getSystemConfigData().isMasterActive()) {
                            // IP-address of master
                            final SystemConfigData systemConfigData = getSwitchDataModel().getConfigData().getSystemConfigData();
                            // Unlike reloadFirmware, the master address here comes from
                            // Utilities.getApiNetworkAddress on the first network data.
                            final String masterAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
                            try {
                                // model from master
                                TeraSwitchDataModel masterModel = Utilities.getExternalModel(switchDataModel, masterAddress, false);
                                if (masterModel != null) {
                                    // As on the master side, the remote model is refreshed before
                                    // writing.
                                    masterModel.reloadSystemData();
                                    masterModel.getSwitchModuleData().reloadModules();
                                    final int lastModule576M = lastModule - 36;
                                    final String devicename = md.getDevice() + " (M)";
                                    saveMatrixFirmware(CpuType.MASTER, masterModel, md.getId(), firstModule, lastModule576M, writer, devicename, infoFeature);
                                    saveExtenderFirmware(firstModule, lastModule576M, writer, devicename, infoFeature);
                                    saveIoBoardExtenderFirmware(masterModel,
                                            firstModule,
                                            lastModule576M,
                                            writer);
                                }
                            } catch (ConfigException | BusyException cex) {
                                LOG.log(Level.ERROR, "", cex);
                                isIncomplete = true;
                            }
                        }
                        //<editor-fold defaultstate="collapsed" desc="M23 procedure">
                        final int firstModule576S = firstModule + 36;
                        // The local slave half runs even when the master half failed; that failure
                        // only sets isIncomplete.
                        final String devicename = md.getDevice() + " (S)";
                        saveMatrixFirmware(CpuType.SLAVE, getSwitchDataModel(), md.getId(), firstModule576S, lastModule, writer, devicename, infoFeature);
                        saveExtenderFirmware(firstModule576S, lastModule, writer, devicename, infoFeature);
                        saveIoBoardExtenderFirmware(getSwitchDataModel(),
                                firstModule576S,
                                lastModule,
                                writer);
                        //</editor-fold>
                    } else {
                        //<editor-fold defaultstate="collapsed" desc="M23 procedure">
                        final CpuType cpuType = getSwitchDataModel().getConfigData().getSystemConfigData().isSecondaryCpu() ? CpuType.SECONDARY : CpuType.DEFAULT;
                        // A single-CPU switch writes its whole range once, under the plain device
                        // name.
                        saveMatrixFirmware(cpuType, getSwitchDataModel(), md.getId(), firstModule, lastModule, writer, md.getDevice(), infoFeature);
                        saveExtenderFirmware(firstModule, lastModule, writer, md.getDevice(), infoFeature);
                        saveIoBoardExtenderFirmware(getSwitchDataModel(),
                                firstModule,
                                lastModule,
                                writer);
                        //</editor-fold>
                    }
                }
            }
            // This ConfigException is caught by the generic handler below, which logs it and
            // throws a new ConfigException(-666). Every failure other than a missing file ends the
            // same way.
            if (isIncomplete) {
                throw new ConfigException(-666);
            }
        } catch (FileNotFoundException ex) {
            throw new ConfigException(-3);
        } catch (Exception ex) {
            // Any other exception, including BusyException and runtime errors from the helpers, is
            // logged and turned into ConfigException(-666).
            LOG.log(Level.ERROR, "", ex);
            throw new ConfigException(-666);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, "", ioe);
                }
            }
        }
    }

    /**
     * Writes one matrix record: three level bytes, then the version string in a 30-character
     * field. The version is read fresh with NO_CACHE, which also refreshes matrixFirmware. A null
     * or empty version is written as "<INVALID>", so the record is still emitted.
     */
    private void writeMatrixUpdType(CfgWriter writer, int level1, int level2, int level3, CpuType cpuType) throws BusyException {
        try {
            ModuleFirmwareData mfd = getMFirmware(level1, level2, level3, cpuType, CacheRule.NO_CACHE);
            writer.writeByte((byte) level1);
            writer.writeByte((byte) level2);
            writer.writeByte((byte) level3);
            // readFirmware converts this text like any other string. Because "<INVALID>" is not
            // empty, it is cached as a version on read.
            writer.writeString(mfd.getFirmwareString() != null && !mfd.getFirmwareString().isEmpty() ? mfd.getFirmwareString() : "<INVALID>", 30, 0);
        } catch (ConfigException cex) {
            LOG.log(Level.ERROR, MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
        }
    }

    /**
     * SNMP variant: writes the version already stored in the module data instead of querying the
     * device. It always uses level2 and level3 0.
     */
    private void writeSnmpUpdType(CfgWriter writer, ModuleData moduleData) throws BusyException {
        try {
            String firmwareString = moduleData.getFirmwareString();
            // Uses the module id, not the OId used elsewhere, as level1, cast to a byte.
            writer.writeByte((byte) moduleData.getId());
            writer.writeByte((byte) 0);
            writer.writeByte((byte) 0);
            writer.writeString(firmwareString != null ? firmwareString : "<INVALID>", 30, 0);
        } catch (ConfigException cex) {
            LOG.log(Level.ERROR, MessageFormat.format("read version failed {0}_{1}_{2}", moduleData.getId(), 0, 0));
        }
    }

    /**
     * Writes the matrix records for one CPU half. For every module in range, it writes the base
     * record first, then CPU or I/O-module sub-levels in the order that readFirmware's suffix
     * handling relies on. Progress is reported once per call through infoFeature.
     */
    private void saveMatrixFirmware(final CpuType cpuType, TeraSwitchDataModel model, int matrixId, int firstModule, int lastModule, CfgWriter writer, String deviceName, InfoFeature infoFeature)
            throws BusyException {
        infoFeature.info(Bundle.ReadableFirmwareData_savefirmware_matrix(deviceName));
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // I/O modules outside the range and modules with status 0 are skipped. The CPU module
            // (OId 0) is never skipped by the range test.
            if ((moduleData.getOId() > 0 && (moduleData.getOId() < firstModule || moduleData.getOId() > lastModule)) || moduleData.getStatus() == 0) {
                continue;
            }
            int level2 = 0;
            // Same level rule as reloadMatrixFirmware: the CPU record carries the matrix id, and
            // module records use 0.
            int level3 = moduleData.getOId() == 0 ? matrixId : 0;

            // SNMP models write the module's stored string; others read it from the device.
            if (model.getConfigMetaData().isSnmpVersion()) {
                //<editor-fold defaultstate="collapsed" desc="snmp version procedure">
                writeSnmpUpdType(writer, moduleData);
                //</editor-fold>
            } else {
                //<editor-fold defaultstate="collapsed" desc="m23 version procedure">
                writeMatrixUpdType(writer, moduleData.getOId(), level2, level3, cpuType);
                //</editor-fold>
            }
            if (moduleData.getOId() == 0) {
                //<editor-fold defaultstate="collapsed" desc="moduleData.getOId() == 0">
                if (model.getConfigData().getSystemConfigData().isRedactive()) {
                    //<editor-fold defaultstate="collapsed" desc="model.getConfigData().getSystemConfigData().isRedactive()">
                    //RED
                    writeMatrixUpdType(writer, moduleData.getOId(), 20, level3, cpuType);
                    //FRM
                    writeMatrixUpdType(writer, 0, 26, level3, cpuType);
                    //CLK
                    writeMatrixUpdType(writer, 0, 30, level3, cpuType);
                    //</editor-fold>
                }
                // The CPU sub-levels depend on the TeraVersion named by the module's firmware
                // name. An unknown name throws IllegalArgumentException, which is logged; the
                // records already written stay, and no further CPU sub-levels are added.
                try {
                    TeraVersion teraVersion = null;
                    teraVersion = TeraVersion.valueOf(moduleData.getFirmwareName());

                    if (teraVersion != null) {
                        //<editor-fold defaultstate="collapsed" desc="teraVersion != null">
                        if (teraVersion.hasDviHid()) {
                            writeMatrixUpdType(writer, 0, 1, level3, cpuType);
                            writeMatrixUpdType(writer, 0, 2, level3, cpuType);
                        } else if (teraVersion.hasPxp()) {
                            writeMatrixUpdType(writer, 0, 6, level3, cpuType);
                            if (teraVersion == TeraVersion.MATL576) {
                                writeMatrixUpdType(writer, 0, 7, level3, cpuType);
                            }
                        }
                        // The backplane fan records are gated by the system property
                        // default.backplaneFanFirmware, which Boolean.valueOf turns true only for
                        // "true" in any case. An absent property turns them off. Four listed
                        // versions and slave halves never get them, and SNMP models only get them
                        // for MATL21E or SNMP-PIC versions.
                        if (Boolean.valueOf(System.getProperty("default.backplaneFanFirmware"))
                                && !TeraVersion.MATX008C.equals(teraVersion)
                                && !TeraVersion.MATP2BP.equals(teraVersion)
                                && !TeraVersion.MATC2BP.equals(teraVersion)
                                && !TeraVersion.MATH2BP.equals(teraVersion)
                                && (!model.getConfigMetaData().isSnmpVersion()
                                || TeraVersion.MATL21E.equals(teraVersion)
                                || model.getConfigMetaData().isSnmpPicVersion())
                                && cpuType != CpuType.SLAVE) {
                            //<editor-fold defaultstate="collapsed" desc="backplane fan procedure">
                            if (!TeraVersion.MATL21E.equals(teraVersion) && !model.getConfigMetaData().isSnmpPicVersion()) {
                                // backfan 1
                                writeMatrixUpdType(writer, 0, 3, level3, cpuType);
                                // backfan 2
                                writeMatrixUpdType(writer, 0, 4, level3, cpuType);
                                // backfan 3
                                writeMatrixUpdType(writer, 0, 5, level3, cpuType);
                            } else {
                                // MATL21E and SNMP-PIC models get one fan record at level2 3
                                // instead of the three records 3, 4 and 5.
                                writeMatrixUpdType(writer, 0, 3, level3, cpuType);
                            }
                            //</editor-fold>
                        }
                        // V2 matrices re-read the CPU base version to check its date. Level2 10 is
                        // added only for firmware dated strictly after MATLOS_SUPPORT_DATE, and
                        // level2 91 only when web control is supported.
                        if (teraVersion.isV2()) {
                            //<editor-fold defaultstate="collapsed" desc="teraVersion.isV2()">
                            ModuleFirmwareData mfd = getMFirmware(moduleData.getOId(), 0, level3, cpuType, CacheRule.NO_CACHE);
                            if (mfd.getDate() != null && MATLOS_SUPPORT_DATE.isBefore(mfd.getDate())) {
                                writeMatrixUpdType(writer, 0, 10, level3, cpuType);
                            }
                            if (Utilities.isWebCtlSupported(model, false, true)) {
                                writeMatrixUpdType(writer, 0, 91, level3, cpuType);
                            }
                            //</editor-fold>
                        }
                        //</editor-fold>
                    }
                } catch (IllegalArgumentException iae) {
                    LOG.log(Level.ERROR, "", iae);
                }
                //</editor-fold>
            } else if (!model.getConfigMetaData().isSnmpVersion()
                    && !"MATXUNI".equals(moduleData.getFirmwareName())) {
                //<editor-fold defaultstate="collapsed" desc="!model.getConfigMetaData().isSnmpVersion()">
                ModuleFirmwareData mfd = getMFirmware(moduleData.getOId(), 0, level3, cpuType, CacheRule.NO_CACHE);
                // Non-SNMP I/O modules other than MATXUNI always get level2 9. They get level2 10
                // only when the freshly read base version is Linux and is dated strictly after
                // MATLOS_SUPPORT_DATE. For example, an undated Linux module gets only level2 9.
                writeMatrixUpdType(writer, moduleData.getOId(), 9, 0, cpuType);
                if (ModuleData.isLinux(mfd.getFirmwareString())
                        && mfd.getDate() != null
                        && MATLOS_SUPPORT_DATE.isBefore(mfd.getDate())) {
                    writeMatrixUpdType(writer, moduleData.getOId(), 10, 0, cpuType);
                }
                //</editor-fold>
            }
        }
    }

    /**
     * Writes the extender records, and with them the progress messages, for all qualifying
     * extenders of the local switchDataModel within the module range. Each record carries the
     * extender trailer that readFirmware reads back.
     */
    private void saveExtenderFirmware(int firstModule, int lastModule, CfgWriter writer, String devicename, InfoFeature infoFeature)
            throws BusyException {
        int extenderCount = 0;
        // The total is counted up front with the same filter as the loop below, so progress
        // messages read 1 of N through N of N.
        final int availableExtender = countAvailableExtender(firstModule, lastModule);
        ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                int portPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                for (int i = (moduleData.getOId() - 1) * portPerIO;
                        i < moduleData.getOId() * portPerIO;
                        i++) {
                    PortData portData = switchDataModel.getConfigData().getPortData(i);
                    ExtenderData extenderData = portData.getExtenderData();
                    // The stored port wins. When it is 0, the rd port is used instead. For
                    // example, port 0 and rd port 12 give 12, while port 7 wins over any rd port.
                    int port = 0;
                    if (extenderData != null) {
                        port = extenderData.getRdPort();
                        if (extenderData.getPort() != 0) {
                            port = extenderData.getPort();
                        }
                    }
                    // Same filter as reloadExtenderFirmware, except that the port checked is the
                    // one chosen above, so an extender known only by its rd port is still saved.
                    if (extenderData != null
                            && port != 0
                            && !extenderData.isStatusTransparentFixPort()
                            && !extenderData.isUniType()
                            && (switchDataModel.getConfigMetaData().isSnmpVersion()
                            || (extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected()))) {
                        int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                        int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                        extenderCount++;
                        infoFeature.info(Bundle.ReadableFirmwareData_savefirmware_extender(devicename, extenderCount, availableExtender));
                        // As in reloadExtenderFirmware, the level-1 name narrows the sub-levels
                        // checked after it, so sub-level 1 must come first.
                        for (int level3 = 1; level3 <= 132; level3++) {
                            if (level3SupportManager.isLevel3Supported(level3)) {
                                try {
                                    ModuleFirmwareData mfd = getEFirmware(level1, level2, level3, CacheRule.NO_CACHE);
                                    // Only initialized versions are written. Uninitialized
                                    // sub-levels produce no record, and only those up to 3 are
                                    // logged, at INFO level.
                                    if (mfd.isInitialized()) {
                                        if (level3 == 1) {
                                            level3SupportManager.updateSupportRules(mfd.getName());
                                        }
                                        writer.writeByte((byte) level1);
                                        writer.writeByte((byte) level2);
                                        writer.writeByte((byte) level3);
                                        writer.writeString(mfd.getFirmwareString(), 30, 0);
                                        // The trailer must match readFirmware's read order: id,
                                        // port, fixed flag, then a 16-character name.
                                        writer.writeInteger(extenderData.getId());
                                        writer.writeInteger(port);
                                        // The fixed flag is always written as false; transparent
                                        // fixed ports are excluded by the filter above.
                                        writer.writeBoolean(false);
                                        writer.writeString(extenderData.getName(), 16);
                                    } else if (level3 <= 3) {
                                        LOG.log(Level.INFO, MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                                    }
                                } catch (ConfigException cex) {
                                    LOG.log(Level.ERROR, MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts the extenders that saveExtenderFirmware will write for the same range. It uses the
     * same module range, port choice and filter, so the count matches the records it reports as
     * progress.
     */
    private int countAvailableExtender(int firstModule, int lastModule) {
        int extenderCount = 0;
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                final int portsPerIO = switchDataModel.getConfigData().getConfigMetaData().getPortsPerIO();
                for (int i = (moduleData.getOId() - 1) * portsPerIO;
                        i < moduleData.getOId() * portsPerIO;
                        i++) {
                    PortData portData = switchDataModel.getConfigData().getPortData(i);
                    ExtenderData extenderData = portData.getExtenderData();
                    int port = 0;
                    if (extenderData != null) {
                        port = extenderData.getRdPort();
                        if (extenderData.getPort() != 0) {
                            port = extenderData.getPort();
                        }
                    }
                    if (extenderData != null
                            && port != 0
                            && !extenderData.isStatusTransparentFixPort()
                            && !extenderData.isUniType()
                            && (switchDataModel.getConfigMetaData().isSnmpVersion()
                            || (extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected()))) {
                        extenderCount++;
                    }
                }
            }
        }
        return extenderCount;
    }

    /**
     * Writes one record for each distinct .UPD file found on available I/O modules of the given
     * model within the range. The record uses EXT_IO_BOARD_LEVEL and level3 0, so readFirmware
     * reads its string as a full 30-character field.
     */
    private void saveIoBoardExtenderFirmware(TeraSwitchDataModel model,
            int firstModule,
            int lastModule,
            CfgWriter writer) {
        // The SNMP check uses the local switchDataModel, not the model passed in, so SNMP switches
        // write no I/O-board records for either half.
        if (getSwitchDataModel().getConfigMetaData().isSnmpVersion()) {
            return;
        }
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            if (moduleData.getOId() != 0
                    && moduleData.getOId() >= firstModule
                    && moduleData.getOId() <= lastModule
                    && moduleData.isStatusAvailable()) {
                try {
                    final List<String> files = new ArrayList<>();
                    int level1 = moduleData.getOId();
                    // A failed directory read, or any other exception for this module, is logged
                    // with the module number, and the loop goes on to the next module.
                    Collection<FileData> ioBoardFiles = model.getDirectory(level1);
                    for (FileData fileData : ioBoardFiles) {
                        String name = fileData.getName().toUpperCase();
                        // Names are upper-cased before both the suffix test and the duplicate
                        // test, so "a.upd" and "A.UPD" produce one record.
                        if (name.endsWith(UPD_FILE_SUFFIX) && !files.contains(name)) {
                            files.add(name);
                        }
                    }
                    for (String updFileName : files) {
                        try {
                            String firmwareString = model.getIOBoardExtenderFileVersion(level1, updFileName);
                            writer.writeByte((byte) level1);
                            writer.writeByte(EXT_IO_BOARD_LEVEL);
                            writer.writeByte((byte) 0);
                            // A null version is written as "<INVALID>". A ConfigException for one
                            // file is logged, and the remaining files are still written.
                            writer.writeString(firmwareString != null ? firmwareString : "<INVALID>", 30, 0);
                        } catch (ConfigException cex) {
                            LOG.log(Level.ERROR, MessageFormat.format("read version failed {0}_9_0", level1));
                        }
                    }
                } catch (Exception ex) {
                    LOG.log(Level.ERROR, "Level: " + moduleData.getOId(), ex);
                }
            }
        }
    }

    /**
     * Bundle support is absent here: every bundle method from this one to the end of the class
     * throws UnsupportedOperationException.
     */
    @Override
    public Collection<FirmwareInformation> getBundleFirmwareInformations() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int firmwareTypeBundleSize() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void incrementFirmwareTypeBundleIndex() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void resetFirmwareTypeBundleIndex() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getFirmwareTypeBundleIndex() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FirmwareInformation getFirmwareTypeBundleItem(int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
