/*
 * Simulates a switch data model from a recorded zip status archive instead of a live device.
 * readDemoData scans the archive three times. The first pass reads the main configuration and
 * queues other configurations for background parsing. The second feeds per-extender EDID, HID and
 * config entries into extender data found in that configuration. The third loads firmware, part
 * numbers, memory usage, port status, license and settings. The later passes depend on the first,
 * because extender lookup and port updates use the configuration read there. Reload methods only
 * commit data already loaded, and the send, reset and restart overrides do nothing.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigParser;
import de.welberen.draco.tera.datamodel.communication.extender.EdidParser;
import de.welberen.draco.tera.datamodel.communication.extender.HidParser;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigParser;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.openide.util.RequestProcessor;

public final class DemoSwitchDataModel extends TeraSwitchDataModel {

    private static final Logger LOG = Logger.getLogger(DemoSwitchDataModel.class.getName());
    /**
     * Picks out the properties entry in the third pass and keeps it out of the extender text
     * entries in the second pass.
     */
    private static final String SETTINGS_FILE = "settings.txt";
    /**
     * Entries ending with this name hold the main configuration, and any other entry ending in
     * .dtc is treated as a secondary configuration.
     */
    private static final String CONFIG_DTC = "config.dtc";
    /**
     * Background processor on which secondary configurations are parsed, so their results can
     * appear in ftpConfigurations after readDemoData has already returned.
     */
    private static final RequestProcessor RP = new RequestProcessor(DemoSwitchDataModel.class);
    /**
     * Stored into gridSupportVersion as soon as loadSettings meets a serial key containing an
     * underscore.
     */
    public static final int GRID_SUPPORT_V1 = 1;
    /**
     * Created lazily by getFirmwareData and then reused.
     */
    private DemoFirmwareData firmwareData;
    /**
     * Secondary configurations keyed by the entry's file name without its directory, filled by
     * tasks posted to RP.
     */
    private final Map<String, TeraConfigDataModel> ftpConfigurations = new HashMap<>();
    /**
     * Stays 0 unless loadSettings sees a serial key with an underscore.
     */
    private int gridSupportVersion = 0;

    /**
     * Part numbers keyed as id_level_instance, replaced wholesale on each readPartNo call.
     */
    private final Map<String,String> partNoMap = new HashMap<>();
    /**
     * Directory usage per integer id, replaced wholesale on each readMemoryUsage call.
     */
    private final Map<Integer,DirInfoData> memoryUsageMap = new HashMap<>();
    /**
     * Raw string values of every settings key that loadSettings does not handle itself.
     */
    private final Map<String,String> miscSettingsMap = new HashMap<>();

    @Override
    protected TeraSwitchModuleData createSwitchModuleData() {
        return new DemoSwitchModuleData(getChangeSupport(), this);
    }

    @Override
    public FirmwareData getFirmwareData() {
        // Lazy creation ties the firmware data to this model and its change support on first use.
        if (firmwareData == null) {
            firmwareData = new DemoFirmwareData(this, getChangeSupport());
        }
        return firmwareData;
    }
    
    public Map<String, String> getMiscSettingsMap() {
        // Read-only view: callers see later changes made by loadSettings but cannot modify the
        // map.
        return Collections.unmodifiableMap(miscSettingsMap);
    }

    @Override
    public String getPartNo(byte id, byte level, byte instance) throws ConfigException, BusyException {
        // The key must be built exactly as in readPartNo, so byte id 3, level 1, instance 0 looks
        // up "3_1_0".
        final String key = MessageFormat.format("{0}_{1}_{2}", id, level, instance);
        if(partNoMap.containsKey(key)) {
            return partNoMap.get(key);
        }
        // An unknown key yields an empty string, not null.
        return "";
    }
    
    public void readPartNo(final InputStream is) {
        
        // Clearing first means a new part number entry fully replaces the old table.
        partNoMap.clear();
        final CfgReader reader = new CfgReader(is);
        // Each record is 33 bytes: three single-byte values plus a 30-character string padded with
        // '\0'. A trailing fragment shorter than 33 bytes is ignored.
        while (reader.available() >= 33) {
            try {
                final int id = reader.readByteValue();
                final int level= reader.readByteValue();
                final int instance = reader.readByteValue();
                final String partNo = reader.readString(30, '\0');
                
                final String key = MessageFormat.format("{0}_{1}_{2}", id, level, instance);
                partNoMap.put(key, partNo);
                
            } catch (ConfigException ex) {
                // A record that fails to parse is only logged, and the loop goes on with the bytes
                // that remain.
                LOG.log(Level.SEVERE,null,ex);
            } 
        }
    }

    @Override
    public DirInfoData getDirInfo(int id) throws BusyException, ConfigException {
        return memoryUsageMap.get(id);
    }

    private void readMemoryUsage(final InputStream is) {
        
        memoryUsageMap.clear();
        CfgReader reader = new CfgReader(is);
        // Each record is 20 bytes: a 4-byte id followed by two 8-byte values for total and used. A
        // shorter remainder is skipped.
        while (reader.available() >= 20) {
            try {
                final int id = reader.readInteger();
                final long total = reader.readLong();
                final long used = reader.readLong();
                // Free is derived rather than stored; total 1000 and used 400 give free 600.
                final long free = total - used;
                
                DirInfoData dirInfoData = new DirInfoData();
                dirInfoData.setTotal(total);
                dirInfoData.setUsed(used);
                dirInfoData.setFree(free);
                // A repeated id overwrites the earlier record.
                memoryUsageMap.put(id, dirInfoData);
                
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE,null, ex);
            }
        }
        
    }


    public int getGridSupportVersion() {
        return gridSupportVersion;
    }

    /**
     * Routes each property by key. Serial keys fill the serial cache, the mac and matrix status
     * keys set system values, and master flags matching devices. All remaining keys go to
     * miscSettingsMap. Key order from Properties is unspecified. Any exception outside the status
     * parsing stops the remaining keys and is only logged.
     */
    public void loadSettings(final InputStream is) {
        try {
            final SystemConfigData scd = getConfigData().getSystemConfigData();
            final Properties properties = new Properties();
            properties.load(is);
            for (Enumeration keys = properties.keys(); keys.hasMoreElements();) {
                final String key = (String) keys.nextElement();
                // For keys without an underscore, the whole text after the last dot is the module
                // id, and slave CPU and grid ids default to "0".
                if (key.startsWith("serial")) {
                    final String value = (String) properties.get(key);
                    int lastIndex = key.length();
                    String gridId = "0";
                    String slaveCpuId = "0";
                    if (key.contains("_")) {
                        // With one underscore, the part after it is the grid id. With two, the
                        // part between them is the slave CPU id, and lastIndex moves back to the
                        // first underscore so the module id ends there.
                        int firstIndex = key.indexOf("_");
                        lastIndex = key.lastIndexOf("_");
                        gridId = key.substring(lastIndex + 1);
                        if (firstIndex != lastIndex) {
                            slaveCpuId = key.substring(firstIndex + 1, lastIndex);
                            lastIndex = firstIndex;
                        }
                        // Any underscore form marks the settings as grid-aware.
                        gridSupportVersion = GRID_SUPPORT_V1;
                    }
                    // Backplane serials ignore module and slave parts and are cached under "0_1_"
                    // plus the grid id. The literal FFFFFFFF, in any case, is stored as 0. Any
                    // other value must parse as a decimal int, or the exception ends the whole
                    // load.
                    if (key.contains("backplane")) {
                        if (value.toUpperCase().equals("FFFFFFFF")) {
                            getSerialCache().put("0_1_" + gridId, 0);
                        } else {
                            getSerialCache().put("0_1_" + gridId, Integer.parseInt(value));
                        }
                    } else {
                        // Worked cases: "serial.5" gives "5_0_0", "serial.5_2" gives "5_0_2", and
                        // "serial.5_3_2" gives grid "2", slave "3" and module "5", so "5_3_2".
                        int dotIndex = key.lastIndexOf('.') + 1;
                        String moduleId = key.substring(dotIndex, lastIndex);
                        String newKey = String.format("%s_%s_%s", moduleId, slaveCpuId, gridId);
                        getSerialCache().put(newKey, Integer.parseInt(value));
                    }
                } else if ("mac.address".equals(key)) {
                    final String value = (String) properties.get(key);
                    scd.getNetworkDataCurrent1().setMacAddress(value);
                } else if ("mac.address2".equals(key)) {
                    final String value = (String) properties.get(key);
                    scd.getNetworkDataCurrent2().setMacAddress(value);
                } else if ("matrix.status1".equals(key)) {
                    final String value = (String) properties.get(key);
                    try {
                        // A non-numeric status value is only logged, and the other keys still
                        // load.
                        getMatrixStatusData().setStatus1(Integer.parseInt(value));
                    } catch (NumberFormatException ex) {
                        LOG.log(Level.WARNING,null,ex);
                    }
                } else if ("matrix.status2".equals(key)) {
                    final String value = (String) properties.get(key);
                    try {
                        getMatrixStatusData().setStatus2(Integer.parseInt(value));
                    } catch (NumberFormatException ex) {
                        LOG.log(Level.WARNING,null,ex);
                    }
                } else if ("master".equals(key)) {
                    final String deviceName = (String) properties.get(key);
                    // The value is a device name. Every active matrix with that device is flagged
                    // master, and so is the grid when it is this system's own device. Flags are
                    // only ever set here, never cleared.
                    for (MatrixData matrixData : getConfigData().getMatrixDatas()) {
                        if (matrixData.isStatusActive() && matrixData.getDevice().equals(deviceName)) {
                            matrixData.setStatusMaster(true);
                        }
                    }
                    if (scd.getSystemData().getDevice().equals(deviceName)) {
                        getConfigData().getGridData().setStatusMaster(true);
                    }
                } else {
                    // Unrecognised keys keep their raw string value for getMiscSettingsMap.
                    miscSettingsMap.put(key, (String) properties.get(key));
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lädt die Teradaten aus einem Statusfile.
     * onlyBasicData bewirkt, dass die FTP Konfigurationen nicht geladen werden.
     * Dadurch wird der Ladevorgang schneller.
     */
    public final ConfigData readDemoData(String statusFileName, boolean onlyBasicData) throws ConfigException {
        // Registers a fixed connection with the controller before reading. A failure is logged and
        // loading continues regardless.
        try {
            setConnection("255.255.255.255:5555");
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE,null,ex);
        }
        FileInputStream fis = null;
        ZipInputStream zis = null;
        // The result is non-null only when both the main configuration and a firmware entry were
        // read. Port status only decides whether ports are derived afterwards.
        boolean isConfigAvailable = false;
        boolean isFirmwareAvailable = false;
        boolean isPortStatusAvailable = false;
        try {
            ZipEntry entry;
            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            // First pass: the main configuration must be loaded before the second pass looks up
            // extenders and before ports are derived at the end.
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    if (entry.getName().endsWith(CONFIG_DTC)) {
                        // Reads straight from the zip stream, which yields only the current
                        // entry's bytes.
                        final CfgReader demoReader = new CfgReader(zis, true);
                        getConfigData().setVerbose(true);
                        getConfigData().readData(demoReader, ConfigData.IOMode.Available);
                        // Order matters: user and CPU management are post-processed after reading
                        // and before the commit.
                        postReadingUserManagement();
                        postReadingCpuManagement();
                        getConfigData().commit();
                        isConfigAvailable = true;
                    } else if (entry.getName().endsWith(".dtc")) {
                        // With onlyBasicData set, secondary configurations are skipped entirely,
                        // which makes loading faster.
                        if (!onlyBasicData) { //Nur wenn komplette Daten angefordert werden
                            final String name = entry.getName();
                            // The entry is copied into memory first, because the zip stream moves
                            // on to the next entry before the posted task runs.
                            final CfgReader demoReader = new CfgReader(new ByteArrayInputStream(writeToArray(zis)), true);
                            RP.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TeraConfigDataModel model = new TeraConfigDataModel();
                                        model.getConfigData().readData(demoReader, ConfigData.IOMode.Available);
                                        model.getConfigData().commit();
                                        // Strips the directory using either separator, so
                                        // "ftp\\a.dtc" or "ftp/a.dtc" both become the key "a.dtc".
                                        int index = name.lastIndexOf('\\');
                                        if (index == -1) {
                                            index = name.lastIndexOf('/');
                                        }
                                        String key = name.substring(index + 1);
                                        ftpConfigurations.put(key, model);
                                    } catch (ConfigException ex) {
                                        LOG.log(Level.SEVERE,null,ex);
                                    }
                                }
                            });
                        }
                    }
                } catch (ConfigException ex) {
                    // Errors are caught per entry, so one bad entry is logged and the scan
                    // continues with the next.
                    LOG.log(Level.SEVERE,null,ex);
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE,null,ex);
                }
            }

            // ZipInputStream only reads forward, so each further pass reopens the file from the
            // start.
            fis.close();
            zis.close();

            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            // Second pass: extender entries, each mapped to an extender through the id in its
            // name. Entries whose extender is not in the loaded configuration are skipped.
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    if (entry.getName().endsWith(TeraExtension.BIN.getExtension())) {
                        ExtenderData extenderData = getExtenderData(entry);
                        if (extenderData != null) {
                            // Names containing ".2." carry the second EDID set. All others fill
                            // the first.
                            if (entry.getName().contains(".2.")) {
                                EdidParser.parse(writeToArray(zis), extenderData.getEdidData2());
                            } else {
                                EdidParser.parse(writeToArray(zis), extenderData.getEdidData1());
                            }
                        }
                    } else if (entry.getName().endsWith(TeraExtension.DHG.getExtension())) {
                        ExtenderData extenderData = getExtenderData(entry);
                        if (extenderData != null) {
                            HidParser.parse(writeToArray(zis), extenderData.getHidData());
                        }
                    } else if (entry.getName().endsWith(TeraExtension.TXT.getExtension()) && !entry.getName().endsWith(SETTINGS_FILE)) {
                        ExtenderData extenderData = getExtenderData(entry);
                        if (extenderData != null) {
                            ConfigParser.parse(writeToArray(zis), extenderData);
                        }
                    } else if (entry.getName().endsWith(TeraExtension.CFG.getExtension()) && entry.getName().startsWith("IPCPU_")) {
                        ExtenderData extenderData = getExtenderData(entry);
                        if (extenderData != null) {
                            IpCpuConfigParser.parse(writeToArray(zis), extenderData);
                        }
                    }
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE,null,ex);
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE,null,ex);
                }
            }
            fis.close();
            zis.close();

            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            // Third pass: settings are applied only here, after the configuration exists, because
            // loadSettings updates matrix, grid and network data inside it.
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    if (entry.getName().endsWith(TeraExtension.DTF.getExtension())) {
                        getFirmwareData().readFirmware(zis);
                        // A commit follows the firmware read.
                        getConfigData().commit();
                        isFirmwareAvailable = true;
                    } else if (entry.getName().endsWith(TeraExtension.DPN.getExtension())) {
                        readPartNo(zis);
                    } else if (entry.getName().endsWith(TeraExtension.DIM.getExtension())) {
                        readMemoryUsage(zis);
                    } else if (entry.getName().endsWith(TeraExtension.TPS.getExtension())) {
                        final CfgReader portStatusReader = new CfgReader(zis, true);
                        // The port status entry holds consecutive records in the order of
                        // getPortDatas, and each record is read and committed in turn.
                        for (PortData portData : getConfigData().getPortDatas()) {
                            portData.readData(portStatusReader);
                            portData.commit();
                        }
                        isPortStatusAvailable = true;
                    } else if (entry.getName().endsWith(TeraExtension.TLI.getExtension())) {
                        final CfgReader licenseReader = new CfgReader(zis, true);
                        // Fills license data from the entry. getLicense later only sets the
                        // reference date.
                        getLicenseData().read(licenseReader);
                    } else if (entry.getName().endsWith(SETTINGS_FILE)) {
                        loadSettings(zis);
                    }
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE,null,ex);
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE,null,ex);
                }
            }

            // Without a port status entry, port states are derived from module and extender data
            // instead.
            if (!isPortStatusAvailable) {
                updatePortData();
            }

        } catch (Exception e) {
            LOG.log(Level.SEVERE, null, e);
            // Failing to open or read the archive itself yields null. The finally block still
            // closes both streams.
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ioe) {
                    LOG.log(Level.WARNING,null,ioe);
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception ioe) {
                    LOG.log(Level.WARNING,null,ioe);
                }
            }
        }

        // A configuration without a firmware entry, or firmware without a configuration, returns
        // null even though the data stays loaded in this model.
        return isConfigAvailable && isFirmwareAvailable ? getConfigData() : null;
    }

    /**
     * Extender id is the text before the first dot, taken after the first underscore when one
     * exists past position 0. "IPCPU_12.cfg" gives 12 and "7.2.bin" gives 7. A name without a dot
     * or with a non-numeric id throws, which the caller logs per entry.
     */
    private ExtenderData getExtenderData(ZipEntry entry) throws Exception {
        String idString = entry.getName().substring(0, entry.getName().indexOf('.'));
        final int index = idString.indexOf('_');
        if (index > 0) {
            idString = idString.substring(index + 1);
        }
        int extenderId = Integer.parseInt(idString);
        ExtenderData extenderData = getConfigDataManager().getExtenderDataById(extenderId);
        return extenderData;
    }

    /**
     * Copies the rest of the current zip entry. ZipInputStream.available returns 0 only once the
     * entry's end has been reached, and the -1 check drops that final end-of-entry read.
     */
    private byte[] writeToArray(ZipInputStream zis) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (zis.available() > 0) {
            int c = zis.read();
            if (c != -1) {
                baos.write(c);
            }
        }
        return baos.toByteArray();
    }

    /**
     * Loads fixed demo.dtf and demo.dtc files from the working directory. It needs only the
     * configuration to return data, and it always derives ports afterwards.
     */
    public ConfigData readDemoData() {
        try {
            setConnection("255.255.255.255:5555");
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE,null,ex);
        }
        InputStream is = null;
        try {
            // Firmware is read before the configuration file is checked, so it is loaded even when
            // null is returned.
            getFirmwareData().readFirmware("demo.dtf");
            final File fd = new File("demo.dtc");
            if (!fd.canRead()) {
                return null;
            }
            is = new FileInputStream(fd);
            final CfgReader demoReader = new CfgReader(is, true);
            getConfigData().readData(demoReader, ConfigData.IOMode.Available);
            getConfigData().commit();
            updatePortData();

        } catch (FileNotFoundException | ConfigException ex) {
            // A missing file or bad configuration yields null. Other runtime exceptions propagate
            // to the caller.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    LOG.log(Level.WARNING,null,ex);
                }
            }
        }

        return getConfigData();
    }

    /**
     * Derives port states when no recorded port status exists. Module ports are marked first, then
     * ports with an assigned extender are overwritten.
     */
    private void updatePortData() {
        for (ModuleData moduleData : getSwitchModuleData().getModuleDatas()) {
            // Modules that are not available, or that have id 0, are skipped.
            if (moduleData.isStatusAvailable() && moduleData.getOId() != 0) {
                for (int i = 0; i < 8; i++) { // Module sind immer 8 Ports breit
                    // Each module spans 8 ports from a 1-based module id, so module 3 marks ports
                    // 16 to 23 with status 0x01.
                    getConfigData().getPortData(((moduleData.getOId() - 1) * 8) + i).setStatus(0x01);
                }
            }
        }

        for (ExtenderData extenderData : getConfigData().getConfigDataManager().getActiveExtenders()) {
            final int port = extenderData.getPort();
            // Extenders with port 0 are skipped.
            if (port != 0) {
                for (PortData portData : getConfigData().getPortDatas()) {
                    // Extender port numbers are 1-based against 0-based port ids, so extender port
                    // 5 matches port id 4. That port gets a fixed status plus the extender and its
                    // type.
                    if (port == portData.getOId() + 1) {
                        portData.setStatus(72 + 567);
                        portData.setExtenderData(extenderData);
                        portData.setType(extenderData.getType());
                    }
                }
            }
        }
    }

    @Override
    public void setConnection(String connection) throws ConfigException {
        // The lock serialises connection changes on the shared controller.
        getLock().lock();
        try {
            getController().setConnection(getIdentifier(), connection);
        } finally {
            getLock().unlock();
        }
    }

    @Override
    public boolean isConnected() {
        // Reports connected regardless of state, so callers treat the recorded data as a live
        // device.
        return true;
    }

    /**
     * Service mode, reset and restart do nothing here, because there is no device to act on.
     */
    @Override
    public void setServiceMode(final int grid, final boolean activate) throws ConfigException {
    }

    @Override
    public void reset(byte group, byte type, byte oid) throws ConfigException {
    }

    @Override
    public void restart(int usn, int what) throws ConfigException {
    }

    @Override
    public void reloadNetworkData() throws ConfigException {
        // Commits the loaded system configuration instead of reading network data from a device.
        getConfigData().getSystemConfigData().commit(Threshold.ALL);

        NetworkData networkData = getConfigData().getSystemConfigData().getNetworkDataCurrent1();
        // An empty or missing MAC address gets a placeholder before the commit, and the second
        // interface is handled the same way.
        if (networkData.getMacAddress()==null || networkData.getMacAddress().isEmpty()) {
            networkData.setMacAddress("00:21:5F:02:demo");
        }
        networkData.commit();
        NetworkData networkData2 = getConfigData().getSystemConfigData().getNetworkDataCurrent2();
        if (networkData2.getMacAddress()==null || networkData2.getMacAddress().isEmpty()) {
            networkData2.setMacAddress("00:21:5F:02:demo2");
        }
        networkData2.commit();
    }

    /**
     * Every reload variant only commits the data already loaded with Threshold.ALL. The requested
     * subsets are ignored.
     */
    @Override
    public void reloadSystemData() throws ConfigException {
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
    public void reloadExtenderData(Iterable<ExtenderData> requestedDatas) throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadCpuData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadCpuData(Iterable<CpuData> requestedDatas) throws ConfigException {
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

    @Override
    public void sendConsole(ConsoleData consoleData, CpuData cpuData) throws ConfigException {
        // NOP - sieht aktuelle Demo-Daten noch nicht vor
    }

    /**
     * Assignments are not sent anywhere and are not recorded by these overrides.
     */
    @Override
    public void sendCpuConsole(CpuData cpuData, ConsoleData consoleData) throws ConfigException {
    }

    @Override
    public void sendCpuConsoleBlock(Collection<ConsoleData> consoles) throws ConfigException {
    }

    @Override
    public void sendVirtualConsoleAssignment(ConsoleData... consoleDatas) throws ConfigException {
    }

    @Override
    public void sendRealCpuAssignment(CpuData... cpuDatas) throws ConfigException {
    }

    /**
     * Returns null for unknown names, when onlyBasicData was set, or while the background parse
     * for that entry has not yet finished.
     */
    public TeraConfigDataModel getFtpConfiguration(String name) {
        return ftpConfigurations.get(name);
    }

    @Override
    public void getLicense() throws ConfigException {
        // Only stamps today's date as the reference date. The license content itself comes from
        // the archive's license entry.
        getLicenseData().setReferenceDate(LocalDate.now());
    }
}
