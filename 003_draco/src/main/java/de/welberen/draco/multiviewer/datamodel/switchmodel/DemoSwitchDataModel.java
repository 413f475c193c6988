/*
 * A switch data model that fills its configuration from local files rather than from a live
 * device. The two-argument readDemoData scans a zip archive twice. The first pass loads the main
 * config entry into the shared config data and hands every other .dmc entry to a background
 * processor, which builds separate models keyed by file name. The second pass reads firmware, part
 * numbers and settings into the maps and data objects that the getters later consult. The reload
 * methods only commit data that is already loaded, the device-control overrides do nothing, and
 * isConnected always reports true.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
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

public final class DemoSwitchDataModel extends MultiviewerSwitchDataModel {

    private final static Logger LOG = Logger.getLogger(DemoSwitchDataModel.class.getName());

    private static final String SETTINGS_FILE = "settings.txt";
    private static final String CONFIG_DMC = "config.dmc";
    /**
     * Background processor for parsing the extra .dmc entries; posted tasks run asynchronously, so
     * ftpConfigurations can still be filling after readDemoData has returned.
     */
    private static final RequestProcessor RP = new RequestProcessor(DemoSwitchDataModel.class);

    /**
     * Keyed by the entry's file name with any directory part removed, e.g. "sub/a.dmc" becomes
     * "a.dmc".
     */
    private final Map<String, MultiviewerConfigDataModel> ftpConfigurations;
    /**
     * Keys have the form "level1_level2_level3", built the same way by readPartNo and getPartNo so
     * that lookups match.
     */
    private final Map<String, String> partNoMap;
    /**
     * Holds every settings key that loadSettings does not route to the serial cache, the MAC
     * address or the device status.
     */
    private final Map<String, String> miscSettingsMap;

    public DemoSwitchDataModel() {
        partNoMap = new HashMap<>();
        miscSettingsMap = new HashMap<>();
        ftpConfigurations = new HashMap<>();
    }

    public Map<String, String> getMiscSettingsMap() {
        // Read-only view of the live map, so entries added by later loadSettings calls show
        // through it.
        return Collections.unmodifiableMap(miscSettingsMap);
    }

    public String getPartNo(final int level1, final int level2, final int level3) throws ConfigException, BusyException {
        // For example, levels (1, 2, 3) give the key "1_2_3", the same form readPartNo stores.
        final String key = MessageFormat.format("{0}_{1}_{2}", level1, level2, level3);
        if (partNoMap.containsKey(key)) {
            return partNoMap.get(key);
        }
        // An unknown level combination yields an empty string, never null.
        return "";
    }

    public void readPartNo(final InputStream is) {
        // Cleared first so that each stream replaces the previous part numbers rather than merging
        // with them.
        partNoMap.clear();

        final CfgReader reader = new CfgReader(is, getConfigDataManager().getCharset());
        // The loop keeps going only while at least 33 bytes remain: three level bytes plus a
        // 30-wide part-number string. A shorter trailing remainder is ignored.
        while (reader.available() >= (3 + 30)) {
            try {
                final int level1 = reader.readByteValue();
                final int level2 = reader.readByteValue();
                final int level3 = reader.readByteValue();
                final String partNo = reader.readString(30, 0);

                final String key = MessageFormat.format("{0}_{1}_{2}", level1, level2, level3);
                // A duplicate level triple overwrites the part number stored earlier.
                partNoMap.put(key, partNo);
            } catch (ConfigException ex) {
                // A record that fails to parse is logged, and the loop carries on with the bytes
                // that follow.
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    public void loadSettings(InputStream is) {
        // load the settings
        try {
            SystemConfigData scd = getConfigData().getSystemConfigData();

            Properties properties = new Properties();
            // Properties.load parses key=value lines. Keys are then visited in the unspecified
            // order of the underlying hashtable.
            properties.load(is);

            final Enumeration keys = properties.keys();
            while (keys.hasMoreElements()) {
                final String key = (String) keys.nextElement();

                // Serial values must be integers. A NumberFormatException here is not caught
                // locally, so the outer catch logs it and the remaining keys are skipped.
                if (key.startsWith("serial")) {
                    String value = (String) properties.get(key);
                    getSerialCache().put(key, Integer.parseInt(value));
                } else if ("mac.address".equals(key)) {
                    String value = (String) properties.get(key);
                    scd.getNetworkDataCurrent1().setMacAddress(value);
                } else if ("device.status1".equals(key)) {
                    String value = (String) properties.get(key);
                    // Unlike serial values, a bad status number is only logged and the remaining
                    // keys are still processed.
                    try {
                        getDeviceStatusData().setStatus1(Integer.parseInt(value));
                    } catch (NumberFormatException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                } else if ("device.status2".equals(key)) {
                    String value = (String) properties.get(key);
                    try {
                        getDeviceStatusData().setStatus2(Integer.parseInt(value));
                    } catch (NumberFormatException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                } else {
                    miscSettingsMap.put(key, (String) properties.get(key));
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the config data only if both a config.dmc entry and a firmware entry were read. It
     * returns null otherwise, and also when opening or walking the archive fails. With
     * onlyBasicData set, the extra .dmc models are not built.
     */
    public ConfigData readDemoData(String statusFileName, boolean onlyBasicData) throws ConfigException {
        try {
            // A failure to set the connection is logged and loading continues regardless.
            setConnection("255.255.255.255:5555");
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        ZipInputStream zis = null;
        FileInputStream fis = null;

        boolean isConfigAvailable = false;
        boolean isFirmwareAvailable = false;

        try {
            ZipEntry entry;

            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    // Checked before the generic ".dmc" branch, so the main configuration never
                    // becomes an extra model.
                    if (entry.getName().endsWith(CONFIG_DMC)) {
                        // The reader consumes the zip stream at the current entry; getNextEntry
                        // later moves past whatever it leaves unread.
                        final CfgReader demoReader = new CfgReader(zis, true, getConfigDataManager().getCharset());
                        getConfigData().setVerbose(true);
                        getConfigData().readData(demoReader, ConfigData.IOMode.Available);
                        getConfigData().commit();
                        isConfigAvailable = true;
                    } else if (entry.getName().endsWith(".dmc") && !onlyBasicData) {
                        final String name = entry.getName();
                        final CfgReader demoReader = new CfgReader(zis, true, getConfigDataManager().getCharset());
                        RP.post(() -> {
                            try {
                                MultiviewerConfigDataModel model = new MultiviewerConfigDataModel();
                                model.getConfigData().readData(demoReader, ConfigData.IOMode.Available);
                                model.getConfigData().commit();
                                // Accepts both backslash and slash separators; with neither, index
                                // stays -1 and the whole name becomes the key.
                                int index = name.lastIndexOf('\\');
                                if (index == -1) {
                                    index = name.lastIndexOf('/');
                                }
                                final String key = name.substring(index + 1);
                                ftpConfigurations.put(key, model);
                            } catch (ConfigException ex) {
                                LOG.log(Level.SEVERE, null, ex);
                            }
                        });
                    }
                } catch (ConfigException ex) {
                    // A failure in a single entry is logged and the scan moves on to the next
                    // entry.
                    LOG.log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }

            //<editor-fold defaultstate="collapsed" desc="open the firmware">
            fis.close();
            zis.close();
            // ZipInputStream reads forward only, so the archive is reopened to scan it from the
            // start. The second pass therefore runs after the main configuration has been loaded.
            fis = new FileInputStream(statusFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            // reset zis to new stream position
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    if (entry.getName().endsWith(MultiviewerExtension.DMF.getExtension())) {
                        getFirmwareData().readFirmware(zis);
                        // Committed so the config data reflects the firmware that was just read.
                        getConfigData().commit();
                        isFirmwareAvailable = true;
                    } else if (entry.getName().endsWith(MultiviewerExtension.DPN.getExtension())) {
                        readPartNo(zis);
                    } else if (entry.getName().endsWith(SETTINGS_FILE)) {
                        loadSettings(zis);
                    }
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            //</editor-fold>
        } catch (Exception e) {
            LOG.log(Level.SEVERE, null, e);
            // Any failure outside the per-entry handlers makes the whole load return null.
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

        // Missing either the configuration or the firmware counts as no usable demo data.
        return (isConfigAvailable && isFirmwareAvailable) ? getConfigData() : null;
    }

    /**
     * Loads firmware from "demo.dtf" and configuration from "demo.dtc" in the working directory.
     * The firmware is read before the config file's readability is checked. The method returns
     * null if the config file is unreadable.
     */
    public ConfigData readDemoData() {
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
            final CfgReader demoReader = new CfgReader(is = new FileInputStream(fd), true, getConfigDataManager().getCharset());
            getConfigData().readData(demoReader, ConfigData.IOMode.Available);
            getConfigData().commit();
        } catch (FileNotFoundException | ConfigException ex) {
            // Both exception types produce null without being logged.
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
     * Sets the connection on the controller while holding the model lock.
     *
     * @param connection connection string
     * @throws ConfigException on errors
     */
    @Override
    public void setConnection(String connection) throws ConfigException {
        // The lock is released in finally, so a failing controller call cannot leave it held.
        getLock().lock();
        try {
            getController().setConnection(getIdentifier(), connection);
        } finally {
            getLock().unlock();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Data reloading method.">
    @Override
    public void reloadNetworkData() throws ConfigException {
        // Commits the system data first. If no MAC address was loaded, a fixed value is filled in,
        // and the network data is then committed so that the value takes effect.
        getConfigData().getSystemConfigData().commit(Threshold.ALL);

        final NetworkData networkData = getConfigData().getSystemConfigData().getNetworkDataCurrent1();
        if (networkData.getMacAddress() == null || networkData.getMacAddress().isEmpty()) {
            networkData.setMacAddress("00:21:5F:02:demo");
        }
        networkData.commit();
    }

    @Override
    public void reloadSystemData() throws ConfigException {
        // No device is queried; the reload only commits the already-loaded config data with
        // Threshold.ALL.
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadConfigData(boolean verbose) throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadInputData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadInputData(Iterable<InputData> requestedDatas) throws ConfigException {
        // The requested subset is ignored and the whole config data is committed.
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadOutputData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadOutputData(Iterable<OutputData> requestedDatas) throws ConfigException {
        // As with inputs, the requested outputs are ignored and everything is committed.
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadUserData() throws ConfigException {
        getConfigData().commit(Threshold.ALL);
    }

    @Override
    public void reloadDeviceStatus() throws ConfigException, BusyException {
    }
    // </editor-fold>

    public MultiviewerConfigDataModel getFtpConfiguration(String name) {
        // Returns null for an unknown name, and also while the background task for that entry has
        // not yet stored its model.
        return this.ftpConfigurations.get(name);
    }

    @Override
    public boolean isConnected() {
        // Always reports a connection, since all data comes from local files.
        return true;
    }

    @Override
    public void setServiceMode(int id, boolean serviceMode) throws ConfigException {
    }

    @Override
    public void reset(int level1, int level2, int level3) throws ConfigException {
    }

    @Override
    public void restart(int module, int value) throws ConfigException {
    }

}
