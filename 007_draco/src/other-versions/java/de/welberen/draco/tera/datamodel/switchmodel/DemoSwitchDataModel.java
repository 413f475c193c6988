package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.joda.time.LocalDate;

/**
 * Module data created here is the demo variant, and firmware data is created lazily on first
 * access, so both depend on this instance's change support.
 */
public final class DemoSwitchDataModel extends TeraSwitchDataModel {

    private final static Logger LOG = Logger.getLogger(DemoSwitchDataModel.class.getName());
    private static final String SETTINGS_FILE = "settings.txt";
    private static final String CONFIG_DTC = "config.dtc";

    /**
     * Built on the first getFirmwareData call and reused afterwards; readDemoData relies on that
     * single instance.
     */
    private DemoFirmwareData firmwareData;
    /**
     * Extra configurations from the archive, keyed by entry name without its directory, e.g.
     * "cfg/site2.dtc" is stored as "site2.dtc"; looked up through getFtpConfiguration.
     */
    private Map<String, TeraConfigDataModel> ftpConfigurations = new HashMap<String, TeraConfigDataModel>();
    public static final int GRID_SUPPORT_V1 = 1;
    /**
     * Stays 0 until loadSettings meets a serial key containing an underscore, which switches it to
     * GRID_SUPPORT_V1.
     */
    private int gridSupportVersion = 0;
    /**
     * Part numbers keyed as "level1_level2_level3", filled by readPartNo and read by getPartNo.
     */
    private Map<String, String> partNoMap = new HashMap<String, String>();

    @Override
    protected TeraSwitchModuleData createSwitchModuleData() {
        return new DemoSwitchModuleData(getChangeSupport(), this);
    }

    @Override
    public FirmwareData getFirmwareData() {
        if (firmwareData == null) {
            firmwareData = new DemoFirmwareData(this, getChangeSupport());
        }
        return firmwareData;
    }

    @Override
    public String getPartNo(byte level1, byte level2, byte level3) throws ConfigException, BusyException {
        // get the part no for a given module
        final String key = MessageFormat.format("{0}_{1}_{2}", level1, level2, level3);
        if (partNoMap.containsKey(key)) {
            return partNoMap.get(key);
        }
        return "";
    }


    public void readPartNo(InputStream is) {
        // Clearing first makes a new list replace the old one instead of merging with it.
        partNoMap.clear();
        final CfgReader reader = new CfgReader(is);
        // A record is three level values plus a 30-character part number, hence the 33 threshold;
        // a trailing record shorter than that is ignored.
        while (reader.available() >= 33) {
            try {
                final int level1 = reader.readByteValue();
                final int level2 = reader.readByteValue();
                final int level3 = reader.readByteValue();
                final String partNo = reader.readString(30, 0);
                final String key = MessageFormat.format("{0}_{1}_{2}", level1, level2, level3);
                partNoMap.put(key, partNo);
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    public int getGridSupportVersion() {
        return gridSupportVersion;
    }

    public void loadSettings(final InputStream is) {
        try {
            final SystemConfigData scd = getConfigData().getSystemConfigData();
            final Properties properties = new Properties();
            // Properties enumerates keys in hash order, not file order, so the keys handled before
            // a failure are not predictable.
            properties.load(is);
            final Enumeration keys = properties.keys();
            String gridId;
            while (keys.hasMoreElements()) {
                final String key = (String) keys.nextElement();
                // Serial keys feed the serial cache. For "serial.io3_2": endIndex points at the
                // underscore, gridId is "2", and the text after the last dot gives "io3", so the
                // key becomes "io3_0_2". Without an underscore, gridId is "0", giving "io3_0_0".
                if (key.startsWith("serial")) {
                    final String value = (String) properties.get(key);
                    gridId = "0";
                    int endIndex = key.length();
                    if (key.contains("_")) {
                        // new format:
                        // serial [ "." moduleString ] "_" gridID
                        endIndex = key.lastIndexOf("_");
                        gridId = key.substring(endIndex + 1);
                        gridSupportVersion = GRID_SUPPORT_V1;
                    }
                    if (key.contains("backplane")) {
                        // The all-F value maps to 0. Any other value is parsed as a decimal
                        // integer; a value that cannot be parsed throws, and the outer catch ends
                        // the whole loop.
                        if (value.toUpperCase().equals("FFFFFFFF")) {
                            getSerialCache().put("0_1_" + gridId, 0);
                        } else {
                            getSerialCache().put("0_1_" + gridId, Integer.valueOf(value));
                        }
                    } else {
                        final int dotIndex = key.lastIndexOf('.') + 1;
                        final String newKey = String.format("%s_0_" + gridId, key.substring(dotIndex, endIndex));
                        getSerialCache().put(newKey, Integer.valueOf(value));
                    }
                } else if ("mac.address".equals(key)) {
                    final String value = (String) properties.get(key);
                    scd.getNetworkDataCurrent().setMacAddress(value);
                } else if ("master".equals(key)) {
                    final String deviceName = (String) properties.get(key);
                    for (MatrixData matrixData : getConfigData().getMatrixDatas()) {
                        if (matrixData.isStatusActive() && matrixData.getDevice().equals(deviceName)) {
                            matrixData.setStatusMaster(true);
                        }
                    }
                    if (scd.getSystemData().getDevice().equals(deviceName)) {
                        getConfigData().getGridData().setStatusMaster(true);
                    }
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);

        }
    }

    /**
     * Returns the configuration only when both the config.dtc entry and a firmware entry were
     * read. It returns null when either is missing or when opening or walking the archive fails.
     * Errors in a single entry are logged and skipped.
     */
    public final ConfigData readDemoData(final String statusFileName) throws ConfigException {

        /* Set a placeholder connection for the demo model. */
        try {
            // A failure to set the placeholder connection is only logged; reading goes on.
            setConnection("255.255.255.255:5555");
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        ZipInputStream zis = null;
        FileInputStream fis = null;
        ZipEntry entry;

        boolean isConfigAvailable = false;
        boolean isFirmwareAvailable = false;
        boolean isPortStatusAvailable = false;

        // FTP configuration
        try {
            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            while ((entry = zis.getNextEntry()) != null) {
                try {
                    // Any entry whose name ends in config.dtc becomes the main configuration;
                    // every other .dtc entry becomes a separate model.
                    if (entry.getName().endsWith(CONFIG_DTC)) {
                        // The reader consumes the zip stream only up to the end of the current
                        // entry.
                        final CfgReader demoReader = new CfgReader(zis, true);
                        getConfigData().readData(demoReader, ConfigData.IOMode.Available);
                        getConfigData().commit();
                        isConfigAvailable = true;
                    } else if (entry.getName().endsWith(".dtc")) {
                        final TeraConfigDataModel model = new TeraConfigDataModel();
                        final CfgReader demoReader = new CfgReader(zis, true);
                        model.getConfigData().readData(demoReader, ConfigData.IOMode.Available);
                        model.getConfigData().commit();

                        // The directory part is stripped for either separator, e.g. "a\\b.dtc" and
                        // "a/b.dtc" both give "b.dtc".
                        int index = entry.getName().lastIndexOf('\\');
                        if (index == -1) {
                            index = entry.getName().lastIndexOf('/');
                        }
                        final String key = entry.getName().substring(index + 1);
                        ftpConfigurations.put(key, model);
                    }
                }
                catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }

            // A ZipInputStream cannot rewind, so the file is closed and opened again for the
            // second pass.
            fis.close();
            zis.close();

            // Switch and matrix data
            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            while ((entry = zis.getNextEntry()) != null) {
                try {
                    if (entry.getName().endsWith(TeraExtension.DTF.getExtension())) {
                        getFirmwareData().readFirmware(zis);
                        getConfigData().commit();
                        isFirmwareAvailable = true;
                    } else if (entry.getName().endsWith(TeraExtension.DPN.getExtension())) {
                        readPartNo(zis);
                    } else if (entry.getName().endsWith(TeraExtension.TPS.getExtension())) {
                        final CfgReader portStatusReader = new CfgReader(zis, true);
                         // The port status entry is read sequentially, one record per port in
                         // port-list order.
                         for (PortData portData : getConfigData().getPortDatas()) {
                            portData.readData(portStatusReader);
                            portData.commit();
                        }
                        isPortStatusAvailable = true;
                    } else if (entry.getName().endsWith(TeraExtension.TLI.getExtension())) {
                        final CfgReader licenseReader = new CfgReader(zis, true);
                        getLicenseData().read(licenseReader);
                    } else if (entry.getName().endsWith(SETTINGS_FILE)) {
                        loadSettings(zis);
                    }
                }
                catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            // check if we need to update port data
            if (!isPortStatusAvailable) {
                updatePortData();
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, null, e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }


        return isConfigAvailable && isFirmwareAvailable ? getConfigData() : null;
    }

    /**
     * Loads demo.dtf and demo.dtc from the working directory. Firmware is read before the
     * configuration file is checked. Null is returned when demo.dtc is unreadable, missing or
     * invalid; otherwise port data is derived and the configuration is returned.
     */
    public ConfigData readDemoData() {
        /* Set a placeholder connection for the demo model. */
        try {
            setConnection("255.255.255.255:5555");
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        InputStream is = null;

        try {
            getFirmwareData().readFirmware("demo.dtf");

            final File fd = new File("demo.dtc");
            if (!fd.canRead()) {
                return null;
            }
            final CfgReader demoReader = new CfgReader((is = new FileInputStream(fd)), true);
            getConfigData().readData(demoReader, ConfigData.IOMode.Available);
            getConfigData().commit();

            updatePortData();
        } catch (FileNotFoundException ex) {
            return null;
        } catch (ConfigException ex) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }
        return getConfigData();
    }

    /**
     * Only the derived fallback is produced here; it does not reset ports that are not matched.
     */
    private void updatePortData() {
        // enable all available ports on all cards
        for (ModuleData moduleData : getSwitchModuleData().getModuleDatas()) {
            // Module OId n covers ports (n-1)*8 to (n-1)*8+7, e.g. OId 3 enables ports 16 to 23;
            // OId 0 is skipped, which also keeps the index from going negative.
            if (moduleData.isStatusAvailable() && moduleData.getOId() != 0) {
                for (int i = 0; i < 8; i++) {
                    getConfigData().getPortData(((moduleData.getOId() - 1) * 8) + i).setStatus(1);
                }
            }
        }

        // enable the ports of all active extenders and assign the extenders to them
        for (ExtenderData extenderData : getConfigData().getConfigDataManager().getActiveExtenders()) {
            // The extender's port number is one-based, so port 5 matches the PortData with OId 4;
            // 0 means no port.
            final int port = extenderData.getPort();
            if (port != 0) {
                for (PortData portData : getConfigData().getPortDatas()) {
                    if (port == portData.getOId() + 1) {
                        // The port receives status 639 plus the extender and its type.
                        portData.setStatus(639);
                        portData.setExtenderData(extenderData);
                        portData.setType(extenderData.getType());
                    }
                }
            }
        }
    }

    @Override
    public void setConnection(final String connection) throws ConfigException {
        // The lock serializes connection changes on the controller; unlock sits in finally so that
        // a thrown ConfigException does not leave it held.
        getLock().lock();
        try {
            getController().setConnection(getIdentifier(), connection);
        } finally {
            getLock().unlock();
        }
    }

    @Override
    public NetworkData getCurrentNetworkData() throws ConfigException {
        // The system configuration is committed before its current network data is read and
        // patched.
        getConfigData().getSystemConfigData().commit(Threshold.ALL);
        final NetworkData networkData = getConfigData().getSystemConfigData().getNetworkDataCurrent();

        // A placeholder MAC is filled in only when none was loaded, e.g. from settings.
        if (networkData.getMacAddress() == null || networkData.getMacAddress().isEmpty()) {
            networkData.setMacAddress("00:21:5F:02:demo");
        }

        networkData.commit();
        return networkData;
    }

    @Override
    public void reloadSystemData() throws ConfigException {
        // Nothing is fetched; each reload only commits the in-memory configuration at
        // Threshold.ALL.
        getConfigData().commit(Threshold.ALL);
    }

    /**
     * The verbose flag has no effect here.
     */
    @Override
    public void reloadConfigData(boolean verbose) throws ConfigException { // NOPMD
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadExtenderData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    /**
     * The requested subset is ignored, and the whole configuration is committed.
     */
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
    public void reloadConsoleData(final Iterable<ConsoleData> requestedDatas) throws ConfigException {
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
     * Device actions such as resets and send operations have nothing to act on in this model and
     * return without effect.
     */
    @Override
    public void reset(final byte level1, final byte level2, final byte level3) throws ConfigException {
        // do nothing
    }

    @Override
    public void restartIOCard(int module) throws ConfigException {
        // do nothing
    }

    @Override
    public void sendConsole(ConsoleData consoleData, CpuData cpuData) throws ConfigException {
        // do nothing
    }

    @Override
    public void sendCpuConsole(CpuData cpuData, ConsoleData consoleData) throws ConfigException {
        // do nothing
    }

    @Override
    public void sendCpuConsoleBlock() throws ConfigException {
        // do nothing
    }

    @Override
    public void sendVirtualConsoleAssignment(ConsoleData... consoleDatas) throws ConfigException {
        // do nothing
    }

    @Override
    public void sendRealCpuAssignment(CpuData... cpuDatas) throws ConfigException {
        // do nothing
    }

    /**
     * Returns null when the archive had no .dtc entry with that file name.
     */
    public TeraConfigDataModel getFtpConfiguration(final String name) {
        return ftpConfigurations.get(name);
    }

    @Override
    public void getLicense() throws ConfigException {
        // The license reference date is set to the current local date instead of being read from a
        // device.
        getLicenseData().setReferenceDate(new LocalDate());
    }

    @Override
    public boolean isConnected() {
        // The model reports itself as connected no matter what connection was set.
        return true;
    }

    /**
     * Service mode changes are accepted and ignored.
     */
    @Override
    public void setServiceMode(final int id, final boolean serviceMode) throws ConfigException {
    }

}
