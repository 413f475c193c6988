/*
 * Holds a cache of module firmware version strings for a multiviewer switch, keyed by each
 * module's three address levels, and fills it either from the live switch data model or from a
 * saved firmware file. reloadFirmware picks which modules to query from the configuration version
 * and the device status, then calls getVersion for each; getVersion reads the cache or asks the
 * model according to the CacheRule. readFirmware and saveFirmware use the same 33-byte record
 * layout, so a saved file can be loaded back into the cache. The versions map is also handed out
 * directly and regrouped by module type in getFirmwareVersions. Path, reset, update and upload
 * operations throw UnsupportedOperationException.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.MultiviewerStatusData;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReadableFirmwareData implements FirmwareData {

    private static final Logger LOG = Logger.getLogger(ReadableFirmwareData.class.getName());

    public static final String DATA_CHANGED = "ReadableFirmwareData.DataChanged";

    private final MultiviewerSwitchDataModel switchDataModel;
    private final PropertyChangeSupport pcs;

    /**
     * Both collaborators are stored as given. switchDataModel supplies the configuration version,
     * the device status and the live version strings. It is also tested with instanceof to detect
     * demo mode.
     */
    public ReadableFirmwareData(final MultiviewerSwitchDataModel switchDataModel, final PropertyChangeSupport pcs) {
        this.switchDataModel = switchDataModel;
        this.pcs = pcs;
    }

    public MultiviewerSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    @Override
    public void reloadFirmware(CacheRule cacheRule) throws BusyException {
        // Under ONLY_CACHE every getVersion call would be a pure cache read, so there is nothing
        // to refresh.
        if (cacheRule == CacheRule.ONLY_CACHE) {
            return;
        }

        // NO_CACHE starts from an empty cache, so modules that are no longer queried lose their
        // old entry. A demo model keeps its entries, because getVersion answers a demo model from
        // the cache alone and could not refill them.
        if (cacheRule == CacheRule.NO_CACHE && !(switchDataModel instanceof DemoSwitchDataModel)) {
            versions.clear();
        }

        final int      currentVersion = switchDataModel.getConfigMetaData().getVersion();
        final MultiviewerStatusData status = switchDataModel.getDeviceStatusData();
        getVersion(UpdType.DPSWITCH, cacheRule);
        getVersion(UpdType.DPSWPXP, cacheRule);
        // Configurations newer than V0104 add the second PXP module (level1 2 in UpdType), which
        // is queried only when the status reports dual mode.
        if (currentVersion > Version.V0104) {
            if (status.isDualActive()) {
                getVersion(UpdType.DPSWPXP2, cacheRule);
            }
        }

        getVersion(UpdType.DPSWOS, cacheRule);

        // The four first-half DP2HDMI modules need DP1 active; modules 5 to 8, at level1 2, also
        // need dual mode.
        if (currentVersion > Version.V0104) {
            if (status.isDp1Active()) {
                getVersion(UpdType.DP2HDMI1, cacheRule);
                getVersion(UpdType.DP2HDMI2, cacheRule);
                getVersion(UpdType.DP2HDMI3, cacheRule);
                getVersion(UpdType.DP2HDMI4, cacheRule);
                if (status.isDualActive()) {
                    getVersion(UpdType.DP2HDMI5, cacheRule);
                    getVersion(UpdType.DP2HDMI6, cacheRule);
                    getVersion(UpdType.DP2HDMI7, cacheRule);
                    getVersion(UpdType.DP2HDMI8, cacheRule);
                }
            }
        }
        
        // HDMI2DP, HDMI2VO and WEBAPP exist only for configurations newer than V0106. HDMI2VO does
        // not depend on DP1, but its third and fourth modules still need dual mode.
        if (currentVersion > Version.V0106) {
       
            // HDMIDP Modul
            if (status.isDp1Active()) {
                getVersion(UpdType.HDMI2DP1, cacheRule);
                getVersion(UpdType.HDMI2DP2, cacheRule);
                if (status.isDualActive()) {
                    getVersion(UpdType.HDMI2DP3, cacheRule);
                    getVersion(UpdType.HDMI2DP4, cacheRule);
                }
            }
            
            // HDMI Video Option Modul
            getVersion(UpdType.HDMI2VO1, cacheRule);
            getVersion(UpdType.HDMI2VO2, cacheRule);
            if (status.isDualActive()) {
                getVersion(UpdType.HDMI2VO3, cacheRule);
                getVersion(UpdType.HDMI2VO4, cacheRule);
            }
        
            // Web Applikation Datei
            getVersion(UpdType.WEBAPP, cacheRule);
        }
        
        // These modules are queried for every configuration version. HID4CON is not queried
        // separately because it shares its levels with HIDCON.
        getVersion(UpdType.HUSWITCH, cacheRule);
        getVersion(UpdType.HIDCON, cacheRule);
        getVersion(UpdType.HUSWMSD, cacheRule);
        getVersion(UpdType.HIDCPU1, cacheRule);
        getVersion(UpdType.HIDCPU2, cacheRule);
        getVersion(UpdType.HIDCPU3, cacheRule);
        getVersion(UpdType.HIDCPU4, cacheRule);
        
        if (currentVersion > Version.V0104) {
            getVersion(UpdType.MODGPIO, cacheRule);
        }
    }

    @Override
    public String getVersion(final UpdType updType, CacheRule cacheRule) throws BusyException {
        final int level1 = updType.getLevel1();
        final int level2 = updType.getLevel2();
        final int level3 = updType.getLevel3();

        // The key joins the levels with underscores; for example, DP2HDMI1 (0, 1, 20) gives
        // "0_1_20". readFirmware builds the same format and getFirmwareVersions parses it.
        final String key = Integer.toString(level1) + "_" + Integer.toString(level2) + "_" + Integer.toString(level3);
        String version = null;

        // UNKNOWN has all three levels at -1, so it is rejected here and never looked up or
        // cached.
        if (0 > level1) {
            LOG.log(Level.SEVERE, "getVersion: level1 < 0, byte to integer conversion error");
            return version;
        }
        if (0 > level2) {
            LOG.log(Level.SEVERE, "getVersion: level2 < 0, byte to integer conversion error");
            return version;
        }
        if (0 > level3) {
            LOG.log(Level.SEVERE, "getVersion: level3 < 0, byte to integer conversion error");
            return version;
        }

        // How each rule uses the cache. NO_CACHE skips the cache read and always asks the model.
        // ONLY_CACHE, and any demo model, return the cached value or null without asking the
        // model. Any other rule returns a cache hit and asks the model only on a miss. An empty
        // string loaded by readFirmware is not null, so it counts as a hit.
        if (cacheRule != CacheRule.NO_CACHE || switchDataModel instanceof DemoSwitchDataModel) {
            version = versions.get(key);
            if (cacheRule == CacheRule.ONLY_CACHE || switchDataModel instanceof DemoSwitchDataModel) {
                return version;
            }
        }

        if (version == null) {
            final MultiviewerSwitchDataModel model = switchDataModel;
            if (null == model) {
                LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
                return null;
            }
            try {
                version = model.getVersion(updType);
                // Null or blank answers are returned but not cached, so a later call asks the
                // model again.
                if (null != version && !version.trim().isEmpty()) {
                    versions.put(key, version);
                }
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, String.format("%d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
            }
        }
        return version;
    }

    /**
     * Concurrent map from "level1_level2_level3" to version string, filled by getVersion and
     * readFirmware. Only reloadFirmware with NO_CACHE clears it.
     */
    private final ConcurrentHashMap<String, String> versions = new ConcurrentHashMap<>();

    @Override
    public Map<String, String> getFileVersions() {
        return versions;
    }

    public SortedSet<Map.Entry<UpdType, String>> getFirmwareVersions() {
        final Map<UpdType, String> map = new HashMap<>();
        for (final Map.Entry<String, String> entry : versions.entrySet()) {
            final String fullVersionString = entry.getValue();
            // Empty strings, which readFirmware can store, are left out.
            if (fullVersionString != null && !fullVersionString.isEmpty()) {
                final String[] key = entry.getKey().split("_");

                // Keys of any other shape are skipped. Levels that match no constant become
                // UNKNOWN, and several such keys collapse into one UNKNOWN entry with whichever
                // value the HashMap received last.
                if (3 == key.length) {
                    final int level1 = Integer.parseInt(key[0]);
                    final int level2 = Integer.parseInt(key[1]);
                    final int level3 = Integer.parseInt(key[2]);
                    // Levels 1_0_2 resolve to HIDCON, never HID4CON, because valueOf replaces the
                    // deprecated type.
                    final UpdType updType = UpdType.valueOf(level1, level2, level3);

                    map.put(updType, fullVersionString);
                }
            }
        }
        // The TreeSet sees entries with equal ids as duplicates; this cannot drop anything here,
        // since each constant has its own id and the map holds one entry per constant.
        final SortedSet<Map.Entry<UpdType, String>> sortedKeys = new TreeSet<>(new Comparator<Map.Entry<UpdType, String>>() {
            @Override
            public int compare(final Map.Entry<UpdType, String> u1, final Map.Entry<UpdType, String> u2) {
                // Ids lie between -1 and 90, so the subtraction cannot overflow.
                return u1.getKey().getId() - u2.getKey().getId();
            }
        });

        sortedKeys.addAll(map.entrySet());
        return sortedKeys;
    }

    protected PropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }

    @Override
    public File getUpdatePath(MultiviewerExtension extension) {
        throw new UnsupportedOperationException("Not supported in readable mode.");
    }

    @Override
    public void setUpdatePath(File directory, MultiviewerExtension extension) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public FirmwareUpdateException.UpdateState updateFirmware(int level1, int level2, int level3, String name, int options) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

    @Override
    public FirmwareUpdateException.UpdateState uploadFirmware(int level1, int level2, int level3, String name, boolean forceUpdate) {
        throw new UnsupportedOperationException("Not supported  readable mode.");
    }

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

    /**
     * Each record is 33 bytes: three level bytes and a 30-byte version string. A trailing partial
     * record is ignored. A later record with the same levels overwrites an earlier one.
     */
    @Override
    public void readFirmware(final InputStream is) throws ConfigException {
        // The charset here is the fixed default, while saveFirmware takes its charset from the
        // config data manager.
        final CfgReader reader = new CfgReader(is, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
        // Example: a 70-byte stream yields two records (66 bytes) and leaves 4 bytes unread.
        while (reader.available() >= 33) {
            final int          level1 = reader.readByteValue();
            final int          level2 = reader.readByteValue();
            final int          level3 = reader.readByteValue();
            final String       version = reader.readString(30, 0);
            // Entries are merged into the existing cache rather than replacing it. The key format
            // matches getVersion, so loaded versions answer later cached lookups.
            final String       key = level1 + "_" + level2 + "_" + level3;
            versions.put(key, version);
        }
    }

    @Override
    public void readFirmware(final String fileName) throws ConfigException {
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
     * Writes one record for the module, read live from the model rather than from the cache.
     */
    private void writeUpdType(final CfgWriter writer, final UpdType updType) throws BusyException {
        final int level1 = updType.getLevel1();
        final int level2 = updType.getLevel2();
        final int level3 = updType.getLevel3();

        try {
            // The model is queried before anything is written, so a ConfigException skips the
            // whole record and the file stays aligned on 33-byte records.
            String versionString = switchDataModel.getVersion(updType);

            // Levels above 127, such as HIDCPU1's 129, keep their low 8 bits when cast to byte.
            writer.writeByte((byte) level1);
            writer.writeByte((byte) level2);
            writer.writeByte((byte) level3);
            // A null version is written as the placeholder "<INVALID>" so the record is still
            // complete; readFirmware later caches that placeholder as the version.
            writer.writeString((versionString != null) ? versionString : "<INVALID>", 30, 0);

        } catch (ConfigException ex) {
            LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
        }
    }

    /**
     * Saves the versions of the modules selected by the same version and status rules as
     * reloadFirmware. An existing file is overwritten, so it holds only the latest snapshot.
     */
    @Override
    public void saveFirmware(final String fileName, final InfoFeature infoFeature) throws ConfigException, BusyException {
        OutputStream os = null;
        // Metadata and status are read once, so every gate below uses the same snapshot.
        final int      currentVersion = switchDataModel.getConfigMetaData().getVersion();
        final MultiviewerStatusData currentStatus = switchDataModel.getDeviceStatusData();

        try {
            // os is assigned inside the constructor call so that the finally block can close it
            // even if creating the writer or a later write fails.
            final CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, false), getSwitchDataModel().getConfigDataManager().getCharset());
            writeUpdType(writer, UpdType.DPSWITCH);
            writeUpdType(writer, UpdType.DPSWPXP);
            if (currentVersion > Version.V0104) {
                if (currentStatus.isDualActive()) {
                    writeUpdType(writer, UpdType.DPSWPXP2);
                }
            }
            writeUpdType(writer, UpdType.DPSWOS);
            if (currentVersion > Version.V0104) {
                if (currentStatus.isDp1Active()) {
                    writeUpdType(writer, UpdType.DP2HDMI1);
                    writeUpdType(writer, UpdType.DP2HDMI2);
                    writeUpdType(writer, UpdType.DP2HDMI3);
                    writeUpdType(writer, UpdType.DP2HDMI4);
                    if (currentStatus.isDualActive()) {
                        writeUpdType(writer, UpdType.DP2HDMI5);
                        writeUpdType(writer, UpdType.DP2HDMI6);
                        writeUpdType(writer, UpdType.DP2HDMI7);
                        writeUpdType(writer, UpdType.DP2HDMI8);
                    }
                }
            }
            if (currentVersion > Version.V0106) {
                // HDMI DP Modul
                if (currentStatus.isDp1Active()) {
                    writeUpdType(writer, UpdType.HDMI2DP1);
                    writeUpdType(writer, UpdType.HDMI2DP2);
                    if (currentStatus.isDualActive()) {
                        writeUpdType(writer, UpdType.HDMI2DP3);
                        writeUpdType(writer, UpdType.HDMI2DP4);
                    }
                }

                // HDMI Video Optionen Modul
                writeUpdType(writer, UpdType.HDMI2VO1);
                writeUpdType(writer, UpdType.HDMI2VO2);
                if (currentStatus.isDualActive()) {
                    writeUpdType(writer, UpdType.HDMI2VO3);
                    writeUpdType(writer, UpdType.HDMI2VO4);
                }

                // Web Applikation Datei
                writeUpdType(writer, UpdType.WEBAPP);
            }
            // MODGPIO is written before the HIDCPU modules here, unlike in reloadFirmware;
            // readFirmware keys records by levels, so record order does not matter on load. A
            // BusyException from the model ends the save, and the file keeps the records written
            // so far.
            writeUpdType(writer, UpdType.HUSWITCH);
            writeUpdType(writer, UpdType.HIDCON);
            writeUpdType(writer, UpdType.HUSWMSD);
            if (currentVersion > Version.V0104) {
                writeUpdType(writer, UpdType.MODGPIO);
            }
            writeUpdType(writer, UpdType.HIDCPU1);
            writeUpdType(writer, UpdType.HIDCPU2);
            writeUpdType(writer, UpdType.HIDCPU3);
            writeUpdType(writer, UpdType.HIDCPU4);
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

}
