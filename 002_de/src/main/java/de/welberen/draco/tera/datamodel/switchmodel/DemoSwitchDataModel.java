/*
 * Builds a switch data model from a saved zip archive instead of a live device. readDemoData makes
 * three passes over the archive. The first pass reads the main configuration, any other
 * configuration entries (parsed in the background) and the module logs. The second resolves
 * extender ids against that loaded configuration to attach EDID, HID and extender config files.
 * The third reads firmware, part numbers, memory usage, port status, license, settings, super grid
 * and web control layouts, and then applies the extended configuration kept from the first pass.
 * The maps filled while loading answer the later queries, reload methods only commit the current
 * data, and the device commands do nothing.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigParser;
import de.welberen.draco.tera.datamodel.communication.extender.EdidParser;
import de.welberen.draco.tera.datamodel.communication.extender.HidParser;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigParser;
import de.welberen.draco.tera.datamodel.communication.extender.IpExtenderConfigParser;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateIoBoardLogData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsSerializer;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.openide.util.RequestProcessor;

/**
 * Reports itself as connected and IO-capable without a device behind it, so every value it serves
 * comes from what readDemoData or the no-argument readDemoData loaded.
 */
public final class DemoSwitchDataModel extends TeraSwitchDataModel {

    private static final System.Logger LOG = System.getLogger(DemoSwitchDataModel.class.getName());

    private static final String SETTINGS_FILE = "settings.txt";
    private static final String CONFIG_DTC = "config.dtc";
    private static final String EXTCONFIG_DTC = "extendedconfig.dtc";

    /**
     * Background processor for secondary configuration entries, so their results reach
     * ftpConfigurations only once each posted task has run, which may be after readDemoData
     * returns.
     */
    private static final RequestProcessor RP = new RequestProcessor(DemoSwitchDataModel.class);
    /**
     * Backups whose "tool.verion" setting compares at or below this version have their LAN records
     * read with 8-byte MAC addresses.
     */
    private static final String TOOL_VERSION_5200 = "5.2.0.0";

    /**
     * Grid data version 1.
     */
    public static final int GRID_SUPPORT_V1 = 1;

    /**
     * Created lazily by getFirmwareData, so callers must go through that getter rather than the
     * field.
     */
    private DemoFirmwareData firmwareData;

    // demo data related maps
    private final Map<String, TeraConfigDataModel> ftpConfigurations = new HashMap<>();
    /**
     * Stays 0 unless loadSettings meets a serial key containing an underscore, which switches it
     * to GRID_SUPPORT_V1.
     */
    private int gridSupportVersion = 0;
    /**
     * Keys have the form "level1_level2_level3"; readPartNo and getPartNo build them with the same
     * MessageFormat pattern, so the two always agree.
     */
    private final Map<String, String> partNoMap = new HashMap<>();
    /**
     * Keyed by the first level value of each memory usage record; getDirInfo returns null for
     * levels not present here.
     */
    private final Map<Integer, DirInfoData> memoryUsageMap = new HashMap<>();
    /**
     * Holds every settings key that loadSettings does not route to a specific target, as raw
     * strings.
     */
    private final Map<String, String> miscSettingsMap = new HashMap<>();
    /**
     * Keyed by the module slot number that readLogs parses out of the entry name.
     */
    private final Map<Integer, List<FirmwareUpdateIoBoardLogData>> moduleUpdateLogsMap = new HashMap<>();
    private final Map<Integer, List<FirmwareUpdateIoBoardLogData>> moduleTraceLogsMap = new HashMap<>();
    /**
     * Filled only from the extended configuration, one entry per attached IO module, keyed by
     * module id.
     */
    private final Map<Integer, ResourceInfoData> moduleResourceInfoMap = new HashMap<>();
    // this pattern is used to search config files
    private static final Pattern PATTERN = Pattern.compile("^\\d*.txt");
    /**
     * Matches whole names such as "module3_update.log", from which readLogs takes slot 3.
     */
    private static final Pattern UPDATE_LOG_PATTERN = Pattern.compile("^module\\d*_update.log");
    /**
     * matches() must cover the whole name, so only names ending exactly in "_trace" qualify, for
     * example "module3_trace".
     */
    private static final Pattern TRACE_LOG_PATTERN = Pattern.compile("^module\\d*_trace");

    /**
     * Empty until a super grid entry is loaded; the getter hands out this array itself.
     */
    private byte[] superGridData = new byte[0];

    @Override
    protected TeraSwitchModuleData createSwitchModuleData() {
        // Supplies the demo variant of the module data, bound to this model and its change
        // support.
        return new DemoSwitchModuleData(getChangeSupport(), this);
    }

    @Override
    public boolean isIOCapable() {
        return true;
    }

    @Override
    public FirmwareData getFirmwareData() {
        if (firmwareData == null) {
            firmwareData = new DemoFirmwareData(this, getChangeSupport());
        }
        return firmwareData;
    }

    public Map<String, String> getMiscSettingsMap() {
        return Collections.unmodifiableMap(miscSettingsMap);
    }

    public Map<Integer, List<FirmwareUpdateIoBoardLogData>> getModuleUpdateLogsMap() {
        return Collections.unmodifiableMap(moduleUpdateLogsMap);
    }

    public Map<Integer, List<FirmwareUpdateIoBoardLogData>> getModuleTraceLogsMap() {
        return Collections.unmodifiableMap(moduleTraceLogsMap);
    }

    /**
     * Returns the part no for the given 3 levels.
     *
     * @param level1 first level
     * @param level2 second level
     * @param level3 third level
     * @return part no or an empty string
     * @throws ConfigException configuration exception
     * @throws BusyException device busy exception
     */
    @Override
    public String getPartNo(final int level1, final int level2, final int level3) throws ConfigException, BusyException {
        String key = MessageFormat.format("{0}_{1}_{2}", level1, level2, level3);
        if (partNoMap.containsKey(key)) {
            // Unknown level combinations yield an empty string rather than null.
            return partNoMap.get(key);
        } else {
            return "";
        }
    }

    /**
     * Reads the part numbers from the given stream.
     *
     * @param is input stream
     */
    public void readPartNo(InputStream is) {
        // Cleared first so that each call replaces the previous table instead of merging into it.
        partNoMap.clear();
        CfgReader reader = new CfgReader(is, getCharset());
        // Requires at least 33 bytes per record, matching three level values plus a 30-length part
        // number string, so a shorter trailing remainder is left unread.
        while (reader.available() >= 33) {
            try {
                int level1 = reader.readByteValue();
                int level2 = reader.readByteValue();
                int level3 = reader.readByteValue();
                String partNo = reader.readString(30, 0);
                String key = MessageFormat.format("{0}_{1}_{2}", level1, level2, level3);
                partNoMap.put(key, partNo);
            } catch (ConfigException ex) {
                // A record that fails to parse is logged and the loop goes on with the bytes that
                // remain.
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
    }

    /**
     * Returns the total memory and the free memory in bytes.
     *
     * @param level1 int
     * @return dir info data
     * @throws BusyException device busy exception
     * @throws ConfigException configuration exception
     */
    @Override
    public DirInfoData getDirInfo(int level1) throws BusyException, ConfigException {
        // Returns null for any level that had no memory usage record in the archive.
        return memoryUsageMap.get(level1);
    }

    private void readMemoryUsage(InputStream is) {
        // Cleared so that a new archive fully replaces the old memory figures.
        memoryUsageMap.clear();
        CfgReader reader = new CfgReader(is, getCharset());
        // Each record needs 20 bytes, the size of one int and two longs; free space is derived, so
        // total 1000 and used 400 give free 600.
        while (reader.available() >= 20) {
            try {
                int level1 = reader.readInteger();
                long total = reader.readLong();
                long used = reader.readLong();
                long free = total - used;
                DirInfoData dirInfoData = new DirInfoData();
                dirInfoData.setTotal(total);
                dirInfoData.setUsed(used);
                dirInfoData.setFree(free);
                memoryUsageMap.put(level1, dirInfoData);
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
    }

    public int getGridSupportVersion() {
        return gridSupportVersion;
    }

    public byte[] getSuperGridData() {
        return superGridData;
    }

    /**
     * Routes each property to serial numbers, network data, matrix status or master flags, and
     * keeps the rest in miscSettingsMap. Properties enumerates keys in hash order, not file order.
     */
    public void loadSettings(final InputStream is) {
        try {
            SystemConfigData scd = getConfigData().getSystemConfigData();
            final Properties properties = new Properties();
            properties.load(is);
            final Enumeration keys = properties.keys();
            while (keys.hasMoreElements()) {
                final String key = (String) keys.nextElement();

                // Example traces of the key parsing: "serial.3_2_1" gives grid "1", slave CPU "2"
                // and module "3", stored as "3_2_1". "serial.3_1" gives "3_0_1". "serial.3" has no
                // underscore and gives "3_0_0".
                if (key.startsWith("serial")) {
                    String value = (String) properties.get(key);
                    String gridId = "0", slaveCpuId = "0";
                    int lastIndex = key.length();
                    if (key.contains("_")) {
                        int firstIndex = key.indexOf("_");
                        lastIndex = key.lastIndexOf("_");
                        gridId = key.substring(lastIndex + 1);
                        // With two or more underscores, the text between the first and last is the
                        // slave CPU id, and the module id is then cut at the first underscore.
                        if (firstIndex != lastIndex) {
                            slaveCpuId = key.substring(firstIndex + 1, lastIndex);
                            lastIndex = firstIndex;
                        }
                        gridSupportVersion = GRID_SUPPORT_V1;
                    }
                    // Backplane serials are stored under "0_1_<grid>". The value "FFFFFFFF", in
                    // any letter case, is stored as 0, and any other value is parsed as decimal.
                    if (key.contains("backplane")) {
                        if (value.toUpperCase().equals("FFFFFFFF")) {
                            getSerialCache().put("0_1_" + gridId, 0);
                        } else {
                            getSerialCache().put("0_1_" + gridId, Integer.parseInt(value));
                        }
                        continue;
                    }

                    // The module id is the text after the last dot and before the underscore cut
                    // point, or before the end of the key when there is no underscore.
                    int dotIndex = key.lastIndexOf('.') + 1;
                    String moduleId = key.substring(dotIndex, lastIndex);
                    String newKey = String.format("%s_%s_%s", moduleId, slaveCpuId, gridId);
                    // A non-numeric serial value throws here; the outer catch then stops
                    // processing of all keys not yet visited.
                    getSerialCache().put(newKey, Integer.parseInt(value));
                } else if ("mac.address".equals(key)) {
                    // "mac.address" and "mac.address12" set the two MAC addresses of the first
                    // network; "mac.address2" and "mac.address22" set those of the second network.
                    String value = (String) properties.get(key);
                    scd.getNetworkDataCurrent1().setMacAddress1(value);
                } else if ("mac.address12".equals(key)) {
                    String value = (String) properties.get(key);
                    scd.getNetworkDataCurrent1().setMacAddress2(value);
                } else if ("mac.address2".equals(key)) {
                    String value = (String) properties.get(key);
                    scd.getNetworkDataCurrent2().setMacAddress1(value);
                } else if ("mac.address22".equals(key)) {
                    String value = (String) properties.get(key);
                    scd.getNetworkDataCurrent2().setMacAddress2(value);
                } else if ("host.address".equals(key)) {
                    String value = (String) properties.get(key);
                    // One host address is applied to both network configurations.
                    byte[] hostAddress = IpUtil.getAddressByte(value);
                    scd.getNetworkDataCurrent1().setHostAddress(hostAddress);
                    scd.getNetworkDataCurrent2().setHostAddress(hostAddress);
                } else if ("matrix.status1".equals(key)) {
                    String value = (String) properties.get(key);
                    // Unlike serial values, a bad matrix status number is logged and only that key
                    // is skipped.
                    try {
                        getMatrixStatusData().setStatus1(Integer.parseInt(value));
                    } catch (final NumberFormatException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                } else if ("matrix.status2".equals(key)) {
                    String value = (String) properties.get(key);
                    try {
                        getMatrixStatusData().setStatus2(Integer.parseInt(value));
                    } catch (final NumberFormatException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                } else if ("master".equals(key)) {
                    String deviceName = (String) properties.get(key);
                    // Marks as master only the active matrix entries whose device name equals the
                    // value. This relies on the configuration having been loaded before the
                    // settings.
                    for (MatrixData matrixData : getConfigData().getMatrixDatas()) {
                        if (matrixData.isStatusActive() && matrixData.getDevice().equals(deviceName)) {
                            matrixData.setStatusMaster(true);
                        }
                    }
                    // The grid itself is flagged master when the local system device carries the
                    // same name.
                    if (scd.getSystemData().getDevice().equals(deviceName)) {
                        getConfigData().getGridData().setStatusMaster(true);
                    }
                } else {
                    // Kept as raw text; readExtConfigData later looks up "tool.verion" here.
                    miscSettingsMap.put(key, (String) properties.get(key));
                }
            }

        } catch (Exception ex) {
            // Any failure leaves the values that were already applied in place and skips the
            // remaining keys.
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    private void loadSuperGrid(final InputStream is) {
        try {
            // Reads only up to the end of the current zip entry, since the zip stream reports end
            // of data there.
            superGridData = is.readAllBytes();

        } catch (final IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "loadSuperGrid", ex);
        }
    }

    private void loadWebControl(final InputStream is) {
        // Parses JSON layouts into the web control layouts data. The reader is created without a
        // charset, so it uses the platform default.
        LayoutsSerializer.jsonToLayouts(getConfigData().getWebControlLayoutsData(), new InputStreamReader(is));
    }

    /**
     * Returns a map holding a single slot-to-lines entry, or an empty map when an IO or number
     * error occurs. Lines are expected as "<timestamp> <SEVERITY> <message>", split at the first
     * two spaces.
     */
    public Map<Integer, List<FirmwareUpdateIoBoardLogData>> readLogs(final String logName, final InputStream is, boolean isTraceLogs) {
        Map<Integer, List<FirmwareUpdateIoBoardLogData>> map = new HashMap<>();
        try {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                List<FirmwareUpdateIoBoardLogData> logs = new ArrayList<>();
                // "module" has six characters, so the slot is the text between it and the first
                // underscore; "module12_update.log" gives 12.
                String slot = logName.substring(6, logName.indexOf("_"));
                String log;
                while ((log = br.readLine()) != null) {
                    int first = log.indexOf(" ");
                    int second = log.indexOf(" ", first + 1);
                    // For trace logs the last character of the timestamp token is dropped before
                    // parsing; a "T" separator is turned into a space to fit DF_WITH_MILLIS.
                    int gapSubstringTrace = isTraceLogs ? 1 : 0;
                    // A timestamp that fails to parse throws DateTimeParseException, which the
                    // catch below does not cover, so it reaches the caller's per-entry handler.
                    logs.add(new FirmwareUpdateIoBoardLogData(Integer.parseInt(slot), LocalDateTime.parse(log.substring(0, first - gapSubstringTrace).replace("T", " "), DF_WITH_MILLIS),
                            getSeverity(log.substring(first + 1, second)), log.substring(second + 1)));
                }
                // Stored only after all lines are read, so any error thrown mid-file leaves the
                // map empty.
                map.put(Integer.valueOf(slot), logs);
            }
        } catch (IOException | NumberFormatException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        return map;
    }

    private int getSeverity(String type) {
        // Maps DEBUG through ERROR onto 0 to 4. Any other label is treated like INFO (1).
        switch (type) {
            case "DEBUG":
                return 0;
            case "INFO":
                return 1;
            case "NOTICE":
                return 2;
            case "WARNING":
                return 3;
            case "ERROR":
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Reads the the demo data by using the given file name.
     *
     * @param statusFileName status file name
     * @param onlyBasicData only basic data
     * @return config data or null
     * @throws de.welberen.draco.datamodel.exception.ConfigException configuration exception
     */
    public ConfigData readDemoData(final String statusFileName, boolean onlyBasicData) throws ConfigException {
        // Returns the loaded configuration only when both the main configuration and the firmware
        // entry were found. Otherwise it returns null, even though partial data has already been
        // applied to this model.
        ZipInputStream zis = null;
        FileInputStream fis = null;
        boolean isConfigAvailable = false;
        boolean isFirmwareAvailable = false;
        boolean isPortStatusAvailable = false;
        byte[] extConfigData = new byte[0];

        try {
            ZipEntry entry;

            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            // First pass: main configuration, other configuration entries and module logs.
            // Extended configuration bytes are only kept here and applied at the very end.
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    final byte[] config;
                    // Tested before CONFIG_DTC because "extendedconfig.dtc" also ends with
                    // "config.dtc" and would otherwise be parsed as the main configuration.
                    if (entry.getName().endsWith(EXTCONFIG_DTC)) {
                        extConfigData = zis.readAllBytes();
                        continue;
                    } else if (entry.getName().endsWith(CONFIG_DTC)) {
                        config = readAll(zis);

                        // device configuration
                        getConfigData().setVerbose(true);
                        // read config
                        readConfig(this, config);

                        //after finishing reading, postRead the user and cpu Management
                        postReadingUserManagement();
                        postReadingCpuManagement();

                        // The MSC conversion only applies to configurations at version V0308 or
                        // later.
                        if (Version.greaterOrEquals(getConfigMetaData().getVersion(), Version.V0308)) {
                            postReadingMscConvert();
                        }

                        getConfigData().commit();
                        isConfigAvailable = true;
                        continue;
                    } else if (entry.getName().endsWith(".dtc") && !onlyBasicData) {
                        final String name = entry.getName();
                        config = readAll(zis);
                        RP.post(() -> {
                            try {
                                TeraConfigDataModel model = new TeraConfigDataModel();
                                readConfig(model, config);
                                model.getConfigData().commit();

                                // Either separator is accepted, so "backup\\a.dtc" and
                                // "backup/a.dtc" both store the model under "a.dtc".
                                int index = name.lastIndexOf('\\');
                                if (index == -1) {
                                    index = name.lastIndexOf('/');
                                }
                                String key = name.substring(index + 1);
                                ftpConfigurations.put(key, model);

                            } catch (final ConfigException ex) {
                                LOG.log(System.Logger.Level.ERROR, "", ex);
                            }
                        });
                        continue;

                    } else if (UPDATE_LOG_PATTERN.matcher(entry.getName()).matches()) {
                        byte[] logData = readAll(zis);
                        moduleUpdateLogsMap.putAll(readLogs(entry.getName(), new ByteArrayInputStream(logData), false));
                        continue;

                    } else if (TRACE_LOG_PATTERN.matcher(entry.getName()).matches()) {
                        byte[] logData = readAll(zis);
                        moduleTraceLogsMap.putAll(readLogs(entry.getName(), new ByteArrayInputStream(logData), true));
                    }

                } catch (final ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (final Exception ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }

            // Matrix post-processing runs once all configuration entries are in, for version V0400
            // and later, and only when the configuration did not come via SNMP.
            if (Version.greaterOrEquals(getConfigMetaData().getVersion(), Version.V0400) && !getConfigMetaData().isSnmpVersion()) {
                postUpdateMatrixData();
            }

            fis.close();
            zis.close();

            // A zip stream cannot rewind, so the archive is reopened. This pass needs the extender
            // data that the configuration created in the first pass.
            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    if (entry.getName().endsWith(TeraExtension.BIN.getExtension())) {
                        ExtenderData extenderData = getExtenderData(entry);
                        if (extenderData != null) {
                            // Names containing ".2." fill the second EDID slot of the extender;
                            // all other EDID files fill the first.
                            if (entry.getName().contains(".2.")) {
                                EdidParser.parse(writeToArray(zis), extenderData.getEdidData2());
                            } else {
                                EdidParser.parse(writeToArray(zis), extenderData.getEdidData1());
                            }
                        }
                        continue;
                    } else if (entry.getName().endsWith(TeraExtension.DHG.getExtension())) {
                        ExtenderData extenderData = getExtenderData(entry);
                        if (extenderData != null) {
                            HidParser.parse(writeToArray(zis), extenderData.getHidData());
                        }
                        continue;
                    } else if (entry.getName().endsWith(TeraExtension.TXT.getExtension())) {
                        final Matcher matcher = PATTERN.matcher(entry.getName());
                        // Text entries whose name does not match PATTERN are ignored.
                        if (matcher.matches()) {
                            ExtenderData extenderData = getExtenderData(entry);
                            if (extenderData != null) {
                                ConfigParser.parse(writeToArray(zis), extenderData);
                            }
                        }
                        continue;
                    } else if (entry.getName().endsWith(TeraExtension.CFG.getExtension()) && entry.getName().startsWith("IPCPU_")) {
                        ExtenderData extenderData = getExtenderData(entry);
                        if (extenderData != null) {
                            IpCpuConfigParser.parse(writeToArray(zis), extenderData);
                        }
                        continue;
                    } else if (entry.getName().endsWith(TeraExtension.CFG.getExtension()) && entry.getName().startsWith("IPEXTCON_")) {
                        ExtenderData extenderData = getExtenderData(entry);
                        if (extenderData != null) {
                            IpExtenderConfigParser.parse(writeToArray(zis), extenderData);
                        }
                    }
                } catch (final ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (final Exception ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }

            fis.close();
            zis.close();

            // Third pass: its entries depend on the configuration and extender data loaded above,
            // for example the port list and the master lookups in loadSettings.
            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    if (entry.getName().endsWith(TeraExtension.DTF.getExtension())) {
                        // Firmware presence is the second condition for a non-null result.
                        getFirmwareData().readFirmware(zis);
                        getConfigData().commit();
                        isFirmwareAvailable = true;
                        continue;
                    } else if (entry.getName().endsWith(TeraExtension.DPN.getExtension())) {
                        readPartNo(zis);
                        continue;
                    } else if (entry.getName().endsWith(TeraExtension.DIM.getExtension())) {
                        readMemoryUsage(zis);
                        continue;
                    } else if (entry.getName().endsWith(TeraExtension.TPS.getExtension())) {
                        CfgReader portStatusReader = new CfgReader(zis, true, getCharset());
                        // The port status stream is consumed as one record per port, in the order
                        // of getPortDatas.
                        for (PortData portData : getConfigData().getPortDatas()) {
                            portData.readData(portStatusReader);
                            portData.commit();
                        }
                        isPortStatusAvailable = true;
                        continue;
                    } else if (entry.getName().endsWith(TeraExtension.TLI.getExtension())) {
                        final CfgReader licenseReader = new CfgReader(zis, true, getCharset());
                        getLicenseData().read(licenseReader);
                        continue;
                    } else if (entry.getName().endsWith(SETTINGS_FILE)) {
                        loadSettings(zis);
                    } else if (entry.getName().endsWith(TeraExtension.DTS.getExtension())) {
                        loadSuperGrid(zis);
                    } else if (entry.getName().endsWith(TeraExtension.WCL.getExtension())) {
                        loadWebControl(zis);
                    }
                } catch (final ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (final Exception ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }

            // Without a port status entry, port states are derived from the modules and extenders
            // instead.
            if (!isPortStatusAvailable) {
                updatePortData();
            }
            // Applied last because it needs the "tool.verion" setting that loadSettings has just
            // stored.
            readExtConfigData(extConfigData);
        } catch (final Exception e) {
            // Failures outside the per-entry handlers, such as an unreadable archive, make the
            // whole call return null.
            LOG.log(System.Logger.Level.ERROR, "", e);
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (final Exception ioe) {
                LOG.log(System.Logger.Level.WARNING, "", ioe);
            }
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (final Exception ioe) {
                LOG.log(System.Logger.Level.WARNING, "", ioe);
            }
        }

        return isConfigAvailable && isFirmwareAvailable ? getConfigData() : null;
    }

    /**
     * Reads until the stream reports end of data; on a zip stream this is the end of the current
     * entry. A read error is logged and the bytes read so far are returned.
     */
    private static byte[] readAll(final InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        byte[] buffer = new byte[10240];
        try {
            int read;
            do {
                read = is.read(buffer);
                if (read > 0) {
                    baos.write(buffer, 0, read);
                }
            } while (read >= 0);
        } catch (IOException ioe) {
            System.getLogger(CfgReader.class.toString()).log(System.Logger.Level.ERROR, ioe.getMessage(), ioe);
        }
        return baos.toByteArray();
    }

    /**
     * Reads the data once in System mode to learn the encoding flags, then reads it again fully in
     * Available mode. The charset of this model is switched to Chinese or Japanese when the flags
     * call for it and it is not already set, even when model is another instance.
     */
    private void readConfig(TeraConfigDataModel model, byte[] config) throws ConfigException {
        Charset oldCharset = getCharset();
        CfgReader demoReader = new CfgReader(new ByteArrayInputStream(config), true, getCharset());
        model.getConfigData().readData(demoReader, ConfigData.IOMode.System);

        Charset zhCharset = Charset.forName(Utilities.CharSet.SIMPLIFIED_CHINESE.getEncodingName());
        Charset jpCharset = Charset.forName(Utilities.CharSet.JAPANESE.getEncodingName());
        if (!oldCharset.equals(zhCharset) && model.getConfigData().getSystemConfigData().isGB2312()) {
            setCharset(zhCharset);
            demoReader = new CfgReader(new ByteArrayInputStream(config), true, getCharset());
            model.getConfigData().setVerbose(true);
            model.getConfigData().readData(demoReader, ConfigData.IOMode.Available);

        } else if (!oldCharset.equals(jpCharset) && model.getConfigData().getSystemConfigData().isJapaneseEncoding()) {
            setCharset(jpCharset);
            demoReader = new CfgReader(new ByteArrayInputStream(config), true, getCharset());
            model.getConfigData().setVerbose(true);
            model.getConfigData().readData(demoReader, ConfigData.IOMode.Available);

        } else {
            demoReader = new CfgReader(new ByteArrayInputStream(config), true, getCharset());
            model.getConfigData().setVerbose(true);
            model.getConfigData().readData(demoReader, ConfigData.IOMode.Available);
        }
    }

    /**
     * The blob holds an int version, a byte sub-version, then LAN, IP module and resource blocks.
     * The reader is sequential, so each block is read only when its version applies and
     * sub-version is 0, and always in this order.
     */
    private void readExtConfigData(byte[] extendedConfigData) {
        if (extendedConfigData.length == 0) {
            return;
        }
        try {
            InputStream is = new ByteArrayInputStream(extendedConfigData);
            CfgReader demoReader = new CfgReader(is, true, getCharset());

            int version = demoReader.readInteger();
            int subVersion = demoReader.readByteValue();
            String toolVersion = getMiscSettingsMap().get("tool.verion");

            // LanData
            if (Version.greaterOrEquals(version, Version.V0400) && subVersion == 0x00) {
                for (LanData lanData : getConfigData().getLanDatas()) {
                    // For old backup file, we need set a flag Reading8ByteMacAddress
                    if (toolVersion != null && Version.compareToolVersions(toolVersion, TOOL_VERSION_5200) <= 0 ) {
                        lanData.setReading8ByteMacAddress(true);
                    }
                    lanData.readData(demoReader);
                    lanData.commit();
                }
            }

            // IpModuleConfigData
            if (Version.greaterOrEquals(version, Version.V0401) && subVersion == 0x00) {
                for (IpModuleConfigData ipModuleConfigData : getConfigData().getIpModuleConfigDatas()) {
                    ipModuleConfigData.readData(demoReader);
                    ipModuleConfigData.commit();
                }
            }

            // Module Resource Information
            if (Version.greaterOrEquals(version, Version.V0402) && subVersion == 0x00) {
                for (ModuleData moduleData : getSwitchModuleData().getModuleDatas()) {
                    // Only modules with a positive id and a non-zero status consume a record, so
                    // the module order must match the order in which the records were written.
                    if (moduleData.getId() > 0 && moduleData.getStatus() != 0) { //IO extender module attached
                        ResourceInfoData rid = new ResourceInfoData();
                        rid.readData(demoReader);
                        moduleResourceInfoMap.put(moduleData.getId(), rid);
                    }
                }
            }
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Takes the name up to the first dot, then the part after the first underscore when there is
     * one. "IPCPU_12.cfg" and "12.2.bin" both give id 12, while a non-numeric part throws. Returns
     * whatever the manager holds for that id, which the callers check for null.
     */
    private ExtenderData getExtenderData(final ZipEntry entry) throws Exception {
        String idString = entry.getName().substring(0, entry.getName().indexOf('.'));
        int index = idString.indexOf('_');
        if (index > 0) {
            idString = idString.substring(index + 1);
        }
        int extenderId = Integer.parseInt(idString);

        return getConfigDataManager().getExtenderDataById(extenderId);
    }

    /**
     * Copies byte by byte while the zip stream reports data left, so it stops at the end of the
     * current entry.
     */
    private byte[] writeToArray(final ZipInputStream zis) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (zis.available() > 0) {
            final int c = zis.read();
            if (c != -1) {
                baos.write(c);
            }
        }

        return baos.toByteArray();
    }

    /**
     * Reads the content of demo files.
     *
     * @return config data or null
     */
    public ConfigData readDemoData() {
        try {
            setConnection("255.255.255.255:5555");
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }

        InputStream is = null;

        // read firmware
        try {
            getFirmwareData().readFirmware("demo.dtf");

            File fd = new File("demo.dtc");
            if (!fd.canRead()) {
                return null;
            }
            // The stream is assigned inline so that the finally block can close it.
            CfgReader demoReader = new CfgReader(is = new FileInputStream(fd), true, getCharset());
            getConfigData().readData(demoReader, ConfigData.IOMode.Available);
            getConfigData().commit();
            updatePortData();
        } catch (final FileNotFoundException | ConfigException ex) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
        }

        return getConfigData();
    }

    /**
     * Marks the 8 ports of each available module as available, so module OId 3 covers ports 16 to
     * 23. Each active extender with a port is then linked to the port whose OId plus one equals
     * that port, so extender port 5 maps to OId 4.
     */
    private void updatePortData() {
        // update port data
        for (ModuleData moduleData : getSwitchModuleData().getModuleDatas()) {
            if (moduleData.isStatusAvailable() && moduleData.getOId() != 0) {
                for (int i = 0; i < 8; i++) {
                    getConfigData().getPortData((moduleData.getOId() - 1) * 8 + i).setStatus(TeraConstants.Port.Status.AVAILABLE);
                }
            }
        }
        for (ExtenderData extenderData : getConfigData().getConfigDataManager().getActiveExtenders()) {
            int port = extenderData.getPort();
            if (port != 0) {
                for (PortData portData : getConfigData().getPortDatas()) {
                    if (port == portData.getOId() + 1) {
                        portData.setStatus(639);
                        portData.setExtenderData(extenderData);
                        portData.setType(extenderData.getType());
                    }
                }
            }
        }
    }

    /**
     * Sets the connection.
     *
     * @param connection connection
     * @throws ConfigException configuration exception
     */
    @Override
    public void setConnection(final String connection) throws ConfigException {
        // Taken so that the controller sees connection changes one at a time.
        getLock().lock();
        try {
            getController().setConnection(getIdentifier(), connection);
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Reloads the network data.
     *
     * @throws ConfigException configuration exception
     */
    @Override
    public void reloadNetworkData() throws ConfigException {
        // Commits all pending system changes, then fills any missing or empty MAC address of both
        // networks with the localized "unknown" text before committing each network.
        getConfigData().getSystemConfigData().commit(Threshold.ALL);
        NetworkData networkData = getConfigData().getSystemConfigData().getNetworkDataCurrent1();
        if (networkData.getMacAddress1() == null || networkData.getMacAddress1().isEmpty()) {
            networkData.setMacAddress1(Bundle.DemoSwitchDataModel_mac_unknown());
        }
        if (networkData.getMacAddress2() == null || networkData.getMacAddress2().isEmpty()) {
            networkData.setMacAddress2(Bundle.DemoSwitchDataModel_mac_unknown());
        }
        networkData.commit();
        NetworkData networkData2 = getConfigData().getSystemConfigData().getNetworkDataCurrent2();
        if (networkData2.getMacAddress1() == null || networkData2.getMacAddress1().isEmpty()) {
            networkData2.setMacAddress1(Bundle.DemoSwitchDataModel_mac_unknown());
        }
        if (networkData2.getMacAddress2() == null || networkData2.getMacAddress2().isEmpty()) {
            networkData2.setMacAddress2(Bundle.DemoSwitchDataModel_mac_unknown());
        }
        networkData2.commit();
    }

    @Override
    public void reloadSystemData() throws ConfigException {
        // With no device to query, every reload simply commits the current configuration data.
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadConfigData(boolean verbose) throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadExtenderData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadExtenderData(final Iterable<ExtenderData> requestedDatas) throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadCpuData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadCpuData(final Iterable<CpuData> requestedDatas) throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadConsoleData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadConsoleData(Iterable<ConsoleData> requestedDatas) throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadFunctionKeyData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadUserData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadCpuConsoleMatrix() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadVirtualConsoleAssignment() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadRealCpuAssignment() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    /**
     * LAN and IP module reloads leave the loaded data unchanged.
     */
    @Override
    public void reloadLanData() throws ConfigException {
    }

    @Override
    public void reloadIpIoModuleData() throws BusyException {
    }

    public TeraConfigDataModel getFtpConfiguration(final String name) {
        // Returns null until the background task for that entry has stored its model, or when no
        // entry had that name.
        return ftpConfigurations.get(name);
    }

    /**
     * Sets the license reference date to today.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException configuration exception
     */
    @Override
    public void getLicense() throws ConfigException {
        // Only moves the license reference date to today; nothing is read from a device.
        getLicenseData().setReferenceDate(LocalDate.now());
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public ResourceInfoData getResourceInfo(final int level1) throws BusyException, ConfigException, DeviceConnectionException {
        // Returns null for modules that had no record in the extended configuration.
        return moduleResourceInfoMap.get(level1);
    }

    @Override
    public void setServiceMode(final int id, final boolean serviceMode) throws ConfigException {
    }

    @Override
    public void reset(final int level1, final int level2, final int level3) throws ConfigException {
    }

    @Override
    public void restart(final int module, final int value) throws ConfigException {
    }

    @Override
    public void sendVideoAccess(ConsoleData consoleData, CpuData cpuData) throws ConfigException {
    }

    @Override
    public void sendFullAccess(CpuData cpuData, ConsoleData consoleData) throws ConfigException {
    }

    @Override
    public void sendCurrentAccess(Collection<ConsoleData> consoles) throws ConfigException {
    }

    @Override
    public void sendVirtualConsoleAssignment(ConsoleData... consoleDatas) throws ConfigException {
    }

    @Override
    public void sendRealCpuAssignment(CpuData... cpuDatas) throws ConfigException {
    }
}
