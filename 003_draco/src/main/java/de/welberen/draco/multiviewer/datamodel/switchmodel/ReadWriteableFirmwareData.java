/*
 * Installs firmware on a multiviewer switch from update files that a FirmwareAnalyzer has located,
 * deciding per update type whether an update is needed and allowed, and sending the data through
 * the switch data model's controller. The bulk entry points sort the found types by id. Each type
 * goes either to a line-wise CPU/IO update (FirmwareUpdater) or to a file upload
 * (FirmwareUploader), and one UpdateStateInfo per outcome is collected in a shared list. Progress
 * is published on the shared PropertyChangeSupport as integers scaled to 0..1000, with negative
 * codes for terminal states. Every device transfer holds the data model's lock, and uploads also
 * switch service mode on and back off around the transfer.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.utils.StreamReader;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.communication.nio.BasicController;
import de.welberen.draco.multiviewer.datamodel.utils.VersionString;

import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implementierung des Interfaces FirmwareData für den MultiViewer.
 */
public class ReadWriteableFirmwareData extends ReadableFirmwareData {

    /**
     * The logger name comes from Class.toString, so it carries the "class " prefix in front of the
     * qualified class name, which matters when configuring this logger by name.
     */
    private static final Logger LOG = Logger.getLogger(ReadWriteableFirmwareData.class.toString());

    // Firmware Property
    public static final String PROPERTY_BASE = "ReadWriteableFirmwareData.FirmwareData.";
    public static final String PROPERTY_PROGRESS = "Progress";


    /**
     * Each of these 28 progress names is registered in typePropertyMapper by the constructor and
     * reset together in reset(). Listeners receive progress values from 0 to MAX_VALUE, or one of
     * the negative UPDATE_ codes, on them.
     */
    public static final String PROPERTY_CPU_PROGRESS = PROPERTY_BASE + UpdType.DPSWITCH.getName() + PROPERTY_PROGRESS;   // CPU Update
    public static final String PROPERTY_CPU_PXP_PROGRESS = PROPERTY_BASE + UpdType.DPSWPXP.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_LOS_PROGRESS = PROPERTY_BASE + UpdType.DPSWOS.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DP2HDMI1_PROGRESS = PROPERTY_BASE + UpdType.DP2HDMI1.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DP2HDMI2_PROGRESS = PROPERTY_BASE + UpdType.DP2HDMI2.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DP2HDMI3_PROGRESS = PROPERTY_BASE + UpdType.DP2HDMI3.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DP2HDMI4_PROGRESS = PROPERTY_BASE + UpdType.DP2HDMI4.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DP2HDMI5_PROGRESS = PROPERTY_BASE + UpdType.DP2HDMI5.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DP2HDMI6_PROGRESS = PROPERTY_BASE + UpdType.DP2HDMI6.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DP2HDMI7_PROGRESS = PROPERTY_BASE + UpdType.DP2HDMI7.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DP2HDMI8_PROGRESS = PROPERTY_BASE + UpdType.DP2HDMI8.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HDMI2DP1_PROGRESS = PROPERTY_BASE + UpdType.HDMI2DP1.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HDMI2DP2_PROGRESS = PROPERTY_BASE + UpdType.HDMI2DP2.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HDMI2DP3_PROGRESS = PROPERTY_BASE + UpdType.HDMI2DP3.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HDMI2DP4_PROGRESS = PROPERTY_BASE + UpdType.HDMI2DP4.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HDMI2VO1_PROGRESS = PROPERTY_BASE + UpdType.HDMI2VO1.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HDMI2VO2_PROGRESS = PROPERTY_BASE + UpdType.HDMI2VO2.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HDMI2VO3_PROGRESS = PROPERTY_BASE + UpdType.HDMI2VO3.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HDMI2VO4_PROGRESS = PROPERTY_BASE + UpdType.HDMI2VO4.getName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_HUSWITCH_PROGRESS = PROPERTY_BASE + UpdType.HUSWITCH.getName() + PROPERTY_PROGRESS; // HUSWITCH Update
    public static final String PROPERTY_HUSWITCH_HIDCON_PROGRESS = PROPERTY_BASE + UpdType.HIDCON.getName() + PROPERTY_PROGRESS; // HUSWITCH HID Controller Update
    public static final String PROPERTY_HUSWITCH_HUSWMSD_PROGRESS = PROPERTY_BASE + UpdType.HUSWMSD.getName() + PROPERTY_PROGRESS; // HUSWITCH Msd Update
    public static final String PROPERTY_HUSWITCH_HIDCPU1_PROGRESS = PROPERTY_BASE + UpdType.HIDCPU1.getName() + PROPERTY_PROGRESS; // HID-CPU module 1 Update
    public static final String PROPERTY_HUSWITCH_HIDCPU2_PROGRESS = PROPERTY_BASE + UpdType.HIDCPU2.getName() + PROPERTY_PROGRESS; // HID-CPU module 2 Update
    public static final String PROPERTY_HUSWITCH_HIDCPU3_PROGRESS = PROPERTY_BASE + UpdType.HIDCPU3.getName() + PROPERTY_PROGRESS; // HID-CPU module 3 Update
    public static final String PROPERTY_HUSWITCH_HIDCPU4_PROGRESS = PROPERTY_BASE + UpdType.HIDCPU4.getName() + PROPERTY_PROGRESS; // HID-CPU module 4 Update
    public static final String PROPERTY_HUSWITCH_MODGPIO_PROGRESS = PROPERTY_BASE + UpdType.MODGPIO.getName() + PROPERTY_PROGRESS; // MODGPIO Update
    public static final String PROPERTY_WEBAPP_PROGRESS = PROPERTY_BASE + UpdType.WEBAPP.getName() + PROPERTY_PROGRESS;

    /**
     * Used only in FirmwareUpdater.close: a connection failure that arrives at least this many
     * milliseconds after the close request is reported as CLOSE_TIMEOUT_ERROR rather than
     * CLOSE_ERROR.
     */
    private static final int TIMEOUT_ON_UPDATE_TIME = 8000;   // Zeit, bis ein Timeout stattfindet bei der Durchführung eines Updates

    /**
     * This name has no type name and no "Progress" suffix, and it is not in typePropertyMapper, so
     * reset() does not fire it.
     */
    public static final String PROPERTY_DSGN_PROGRESS = PROPERTY_BASE + "Dsgn";

    // Dateiextension
    public static final String EXT = "EXT";

    // Updatestates
    public static final int UPDATE_ABORTED = -1;
    /**
     * The terminal codes are negative, so they never collide with progress values in 0..MAX_VALUE.
     * UPDATE_DEFAULT is used as the old value in these events and differs from every code and
     * progress value, so PropertyChangeSupport never drops an event as unchanged.
     */
    public static final int UPDATE_FAILED = -2;
    public static final int UPDATE_COMPLETED = -3;
    public static final int UPDATE_RESET = -4;
    public static final int UPDATE_VERIFY = -5;
    public static final int UPDATE_WAITIOBOARD = -6;
    public static final int UPDATE_NOTSUPPORTED = -7;
    public static final int UPDATE_DEFAULT = -99;

    // Maximumvalues
    public static final int MAX_VALUE = 1000;

    // Baselevels
    public static final int LEVEL1_COMMON_LOWER_BOARD = 0;
    /**
     * Level1 value 0 (the lower-board constant above) decides routing in updateFirmware(UpdType,
     * UpdateRule). In FirmwareUploader, it and 255 select the property name without the level
     * suffix.
     */
    public static final int LEVEL1_COMMON_UPPER_BOARD = 2;
    public static final int LEVEL3_DP2HDMI = 20;
    public static final int LEVEL3_HDMI2DP = 19;
    public static final int LEVEL3_HDMI2VO = 17;

    // Informationstyp
    private static final String UPDATEINFO_DPSWOS = "DPSWOS";
    /**
     * UPDATEINFO_DPSWOS is the outer key into getUpdateInformation(), and this one is the inner
     * key whose value, for example "02.03.07", gives the minimum current OS version an OS update
     * requires.
     */
    private static final String UPDATEINFO_UPDATEDEPENDENCY = "updatedependency";

    // Min Version HUSWSUB/MSD neues GPIO Feature
    public static final LocalDate HUSWITCH_MSD_GPIO_SUPPORT_DATE = LocalDate.of(2020, 6, 30);
    // Min Version HUSWITCH neues GPIO Feature
    public static final LocalDate HUSWITCH_GPIO_SUPPORT_DATE = LocalDate.of(2020, 6, 30);
    /**
     * Mapper für den Typ auf das dazugehörige Property
     *
     */
    private final Map<UpdType, String> typePropertyMapper = new EnumMap<>(UpdType.class);

    /**
     * Analyzer für die Firmwaredateien.
     */
    private final FirmwareAnalyzer firmwareAnalyzer;

    /**
     * Collection for UpdateStateInfo
     */
    private final List<UpdateStateInfo> updateStateInfo = new ArrayList<>();

    /**
     * Types not put into typePropertyMapper here, such as UNKNOWN, map to null, so progress events
     * for them are fired under a null or "null" property name.
     */
    public ReadWriteableFirmwareData(MultiviewerSwitchDataModel switchDataModel, PropertyChangeSupport pcs) {
        super(switchDataModel, pcs);

        // The analyzer gets the same PropertyChangeSupport, so its events reach the same listeners
        // as the progress events fired here.
        firmwareAnalyzer = new FirmwareAnalyzer(pcs);

        // Typemapper initialisieren
        typePropertyMapper.put(UpdType.DPSWITCH, PROPERTY_CPU_PROGRESS);
        typePropertyMapper.put(UpdType.DPSWPXP, PROPERTY_CPU_PXP_PROGRESS);
        typePropertyMapper.put(UpdType.DPSWOS, PROPERTY_CPU_LOS_PROGRESS);
        typePropertyMapper.put(UpdType.DP2HDMI1, PROPERTY_CPU_DP2HDMI1_PROGRESS);
        typePropertyMapper.put(UpdType.DP2HDMI2, PROPERTY_CPU_DP2HDMI2_PROGRESS);
        typePropertyMapper.put(UpdType.DP2HDMI3, PROPERTY_CPU_DP2HDMI3_PROGRESS);
        typePropertyMapper.put(UpdType.DP2HDMI4, PROPERTY_CPU_DP2HDMI4_PROGRESS);
        typePropertyMapper.put(UpdType.DP2HDMI5, PROPERTY_CPU_DP2HDMI5_PROGRESS);
        typePropertyMapper.put(UpdType.DP2HDMI6, PROPERTY_CPU_DP2HDMI6_PROGRESS);
        typePropertyMapper.put(UpdType.DP2HDMI7, PROPERTY_CPU_DP2HDMI7_PROGRESS);
        typePropertyMapper.put(UpdType.DP2HDMI8, PROPERTY_CPU_DP2HDMI8_PROGRESS);
        typePropertyMapper.put(UpdType.HDMI2DP1, PROPERTY_CPU_HDMI2DP1_PROGRESS);
        typePropertyMapper.put(UpdType.HDMI2DP2, PROPERTY_CPU_HDMI2DP2_PROGRESS);
        typePropertyMapper.put(UpdType.HDMI2DP3, PROPERTY_CPU_HDMI2DP3_PROGRESS);
        typePropertyMapper.put(UpdType.HDMI2DP4, PROPERTY_CPU_HDMI2DP4_PROGRESS);
        typePropertyMapper.put(UpdType.HDMI2VO1, PROPERTY_CPU_HDMI2VO1_PROGRESS);
        typePropertyMapper.put(UpdType.HDMI2VO2, PROPERTY_CPU_HDMI2VO2_PROGRESS);
        typePropertyMapper.put(UpdType.HDMI2VO3, PROPERTY_CPU_HDMI2VO3_PROGRESS);
        typePropertyMapper.put(UpdType.HDMI2VO4, PROPERTY_CPU_HDMI2VO4_PROGRESS);
        typePropertyMapper.put(UpdType.HUSWITCH, PROPERTY_HUSWITCH_PROGRESS);
        typePropertyMapper.put(UpdType.HUSWMSD, PROPERTY_HUSWITCH_HUSWMSD_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCON, PROPERTY_HUSWITCH_HIDCON_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCPU1, PROPERTY_HUSWITCH_HIDCPU1_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCPU2, PROPERTY_HUSWITCH_HIDCPU2_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCPU3, PROPERTY_HUSWITCH_HIDCPU3_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCPU4, PROPERTY_HUSWITCH_HIDCPU4_PROGRESS);
        typePropertyMapper.put(UpdType.MODGPIO, PROPERTY_HUSWITCH_MODGPIO_PROGRESS);
        typePropertyMapper.put(UpdType.WEBAPP, PROPERTY_WEBAPP_PROGRESS);
    }

    /**
     * Liefert den Firmwareanalyser.
     *
     * @return der Firmwareanalyser.
     */
    public FirmwareAnalyzer getFirmwareAnalyzer() {
        return firmwareAnalyzer;
    }

    /**
     * Returns null for any UpdType not registered in the constructor.
     */
    public String getPropertyNameForType(UpdType updType) {
        return typePropertyMapper.get(updType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getUpdatePath(MultiviewerExtension extension) {
        // The analyzer owns the update paths and the FirmwareInformation map that every transfer
        // method here reads from.
        return firmwareAnalyzer.getUpdatePath(extension);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUpdatePath(final File file, final MultiviewerExtension extension) {
        firmwareAnalyzer.setUpdatePath(file, extension, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Fires UPDATE_RESET on each of the 28 progress properties in the mapper, always with
        // UPDATE_DEFAULT as the old value, so each listener sees the event. The analyzer's
        // firmware information is left as it is.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_PXP_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_LOS_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DP2HDMI1_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DP2HDMI2_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DP2HDMI3_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DP2HDMI4_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DP2HDMI5_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DP2HDMI6_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DP2HDMI7_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DP2HDMI8_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HDMI2DP1_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HDMI2DP2_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HDMI2DP3_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HDMI2DP4_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HDMI2VO1_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HDMI2VO2_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HDMI2VO3_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HDMI2VO4_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HUSWMSD_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCON_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCPU1_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCPU2_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCPU3_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCPU4_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_MODGPIO_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_WEBAPP_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        // updateFirmware(UpdateRule) returns this same list object, so clearing it also empties
        // any collection a caller got from an earlier bulk update.
        updateStateInfo.clear();
        LOG.log(Level.INFO, "Reset all");
    }

    /**
     * Liefert einen Inputstream, egal ob in einem Zip oder als File direkt.
     *
     * @param updType der Update-Typ.
     * @return der InputStream.
     */
    private InputStreamData getInputStream(UpdType updType) throws IOException {
        // The returned wrapper is never null. When no file can be found, its stream is null and
        // its size may still be nonzero, and both transfer methods treat a null stream or size 0
        // as CONFIG_FILE_ERROR.
        InputStream is = null;
        long size = 0;
        // Without firmware information the result is a null stream with size 0, after the missing
        // type is logged.
        FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);
        if (null != firmwareInformation) {
            // The size is the one recorded in the FirmwareInformation, not measured here; the
            // readers treat it as the total length of the data.
            size = firmwareInformation.getSize();
            Path path = Paths.get(firmwareInformation.getPath());
            // A path that is not a directory is read as a zip archive that holds the firmware file
            // as an entry.
            if (!Files.isDirectory(path)) {
                FileInputStream fis = new FileInputStream(firmwareInformation.getPath()); // NB: will be closed
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis)); // NB: will be closed

                // When an entry name equals the recorded file name, the ZipInputStream itself, now
                // positioned at the start of that entry's data, becomes the result. The caller
                // closes it, which also closes the underlying FileInputStream.
                for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
                    if (firmwareInformation.getFileName().equals(entry.getName())) {
                        is = zis;
                        break;
                    }
                }
                // If no entry matches, the archive is closed here and the null stream is returned.
                if (null == is) {
                    zis.close();
                }
            } else {
                // For a directory the file is resolved inside it; an unreadable or absent file is
                // only logged and yields a null stream.
                Path file = path.resolve(firmwareInformation.getFileName());
                if (Files.isReadable(file)) {
                    is = Files.newInputStream(file); // NB: will be closed
                } else {
                    LOG.log(Level.SEVERE, String.format("UPD file ist not available: %s, %s", firmwareInformation.getFileName(), firmwareInformation.getPath()));
                }
            }
        } else {
            LOG.log(Level.SEVERE, String.format("FirmwareInformation not available: %s", updType.getName()));
        }
        return new InputStreamData(is, size);
    }

    /**
     * Applies the same MODGPIO, DPSWOS and IFNEWER checks as updateFirmware(UpdType, UpdateRule)
     * without transferring anything, and counts the types that would be sent. A BusyException
     * while reading a version makes that type uncounted. The validation helpers still append
     * refusals to updateStateInfo, so counting adds entries to the shared result list, which this
     * method does not clear.
     */
    public int countUpdates(FirmwareData.UpdateRule updateRule) {
        int count = 0;

        // Entries are ordered by ascending UpdType id, matching the order in which
        // updateFirmware(UpdateRule) processes them.
        SortedSet<Map.Entry<UpdType, FirmwareInformation>> sortedEntries = new TreeSet<>(new Comparator<Map.Entry<UpdType, FirmwareInformation>>() {
            @Override
            public int compare(Map.Entry<UpdType, FirmwareInformation> u1, Map.Entry<UpdType, FirmwareInformation> u2) {
                return u1.getKey().getId() - u2.getKey().getId();
            }
        });

        sortedEntries.addAll(firmwareAnalyzer.getFirmwareInformations().entrySet());
        for (Map.Entry<UpdType, FirmwareInformation> entry : sortedEntries) {
            UpdType updType = entry.getKey();
            Map<UpdType, FirmwareInformation> map = firmwareAnalyzer.getFirmwareInformations();
            if (map.containsKey(updType)) {
                try {
                    FirmwareInformation fi = map.get(updType);
                    String updateVersion = fi.getVersion();
                    updateVersion = normalizeVersion(updateVersion);
                    // The current device version is read with PREFER_CACHE, and VersionString then
                    // extracts the version part before both sides are normalised the same way.
                    String currentVersionString = getVersion(updType, CacheRule.PREFER_CACHE);
                    String currentVersion = VersionString.getVersion(currentVersionString);
                    currentVersion = normalizeVersion(currentVersion);
                    // MODGPIO is counted only if the MSD and HUSWITCH GPIO checks pass, DPSWOS
                    // only if the OS compatibility check passes, and any other type goes straight
                    // to the version rule.
                    if (updType == UpdType.MODGPIO ? !validateHuswitchMsdGpioModule() : updType == UpdType.DPSWOS && !validateOsUpdateCompatibility(currentVersion, updateVersion)) {
                        continue;
                    }
                    // Versions are compared as strings, which orders zero-padded versions
                    // correctly: "01.10".compareTo("01.09") is positive, so the update counts,
                    // while an equal or lower update version is skipped under IFNEWER.
                    if (updateRule == UpdateRule.IFNEWER && updateVersion.compareTo(currentVersion) <= 0) {
                        LOG.log(Level.INFO, "Update not necessary");
                        continue;
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, "Update not possible, device busy");
                    continue;
                }
                count++;
            }
        }

        return count;
    }

    /**
     * Starts with an empty result list and runs every type the analyzer found, in id order,
     * through the per-type update. It returns the live shared list, which a later reset() or bulk
     * update will clear.
     */
    public Collection<UpdateStateInfo> updateFirmware(UpdateRule updateRule) {
        updateStateInfo.clear();

        // The same id ordering as in countUpdates.
        SortedSet<Map.Entry<UpdType, FirmwareInformation>> sortedEntries = new TreeSet<>(new Comparator<Map.Entry<UpdType, FirmwareInformation>>() {
            @Override
            public int compare(Map.Entry<UpdType, FirmwareInformation> u1, Map.Entry<UpdType, FirmwareInformation> u2) {
                return u1.getKey().getId() - u2.getKey().getId();
            }
        });

        sortedEntries.addAll(firmwareAnalyzer.getFirmwareInformations().entrySet());
        for (Map.Entry<UpdType, FirmwareInformation> entry : sortedEntries) {
            UpdType updType = entry.getKey();
            // Each call may append its outcome to updateStateInfo, including refusals recorded by
            // the validation helpers.
            updateFirmware(updType, updateRule);
        }
        return updateStateInfo;
    }

    /**
     * Returns true when the versions are equal or the update is newer and the installed OS meets
     * the update's recorded dependency. Every false result except none appends a
     * DOWNGRADE_NOT_SUPPORTED entry, so callers only need to stop.
     */
    private boolean validateOsUpdateCompatibility(String currentVersion, String updateVersion) {
        // check if the OS update is no downgrade and its update dependency is fulfilled
        if (!updateVersion.equals(currentVersion)) {
            // A lower update version is refused outright: current "01.10" with update "01.05"
            // records DOWNGRADE_NOT_SUPPORTED for DPSWOS with no dependency named.
            if (updateVersion.compareTo(currentVersion) < 0) {
                updateStateInfo.add(new UpdateStateInfo(FirmwareUpdateException.UpdateState.DOWNGRADE_NOT_SUPPORTED, UpdType.DPSWOS.getName(), currentVersion, updateVersion, "", ""));
                return false;
            } else {
                Map<String, Map<String, String>> updateInfo = getUpdateInformation();
                Map<String, String> entry = updateInfo.get(UPDATEINFO_DPSWOS);
                // When there is no DPSWOS update information or no dependency value, the update is
                // refused and "01.00" is recorded as the required version.
                if (entry == null) {
                    osDependencyInfo(currentVersion, updateVersion);
                    return false;
                }
                String updatedependency = entry.get(UPDATEINFO_UPDATEDEPENDENCY);
                if (updatedependency == null) {
                    osDependencyInfo(currentVersion, updateVersion);
                    return false;
                }
                // Keeps only the first two dot-separated parts of the dependency: in "02.03.07"
                // the second dot is at index 5, leaving "02.03". A value with fewer than two dots
                // stays unchanged.
                int index = updatedependency.indexOf('.', updatedependency.indexOf('.') + 1);
                if (index > 0) {
                    updatedependency = updatedependency.substring(0, index);
                }
                // If either version lacks a dot, the dependency cannot be compared and the update
                // is allowed.
                if (updatedependency.contains(".") && currentVersion.contains(".")) {
                    int majorDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[0]);
                    int minorDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[1]);
                    int majorCurrentVersion = Integer.parseInt(currentVersion.split("\\.")[0]);
                    int minorCurrentVersion = Integer.parseInt(currentVersion.split("\\.")[1]);
                    // Compares major first and minor second: with dependency "02.03", current
                    // "01.12" (major 1 below 2) and current "02.01" (same major, minor 1 below 3)
                    // are refused, while "02.03" or "03.00" pass.
                    if (majorCurrentVersion < majorDependencyVersion
                            || (majorCurrentVersion == majorDependencyVersion && minorCurrentVersion < minorDependencyVersion)) {
                        // The required version is reported zero-padded, so parts 2 and 3 become
                        // "02.03".
                        String dependencyVersion = String.format("%02d.%02d", majorDependencyVersion, minorDependencyVersion);
                        updateStateInfo.add(new UpdateStateInfo(FirmwareUpdateException.UpdateState.DOWNGRADE_NOT_SUPPORTED, UpdType.DPSWOS.getName(), currentVersion, updateVersion, UpdType.DPSWOS.getName(), dependencyVersion));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Records a refused OS update whose dependency is unknown, naming DPSWOS "01.00" as the
     * prerequisite.
     */
    private void osDependencyInfo(String currentVersion, String updateVersion) {
        updateStateInfo.add(
                new UpdateStateInfo(FirmwareUpdateException.UpdateState.DOWNGRADE_NOT_SUPPORTED,
                        UpdType.DPSWOS.getName(),
                        currentVersion,
                        updateVersion,
                        UpdType.DPSWOS.getName(),
                        "01.00")
        );
    }

    /**
     * MODGPIO is allowed only when the installed HUSWMSD date is strictly after
     * HUSWITCH_MSD_GPIO_SUPPORT_DATE and the HUSWITCH date passes the same kind of check. Each
     * refusal appends NOT_SUPPORTED naming the component to update first (HUSWMSD is checked
     * before HUSWITCH). A BusyException refuses silently, with only a log entry.
     */
    private boolean validateHuswitchMsdGpioModule() {
        try {
            String currentMsdVersionString = getVersion(UpdType.HUSWMSD, CacheRule.PREFER_CACHE);
            LocalDate msdCurrentDate = VersionString.getDate(currentMsdVersionString);
            // An unparseable version gives a null date and is treated as too old. isBefore is
            // strict, so an MSD dated exactly 2020-06-30 still fails while 2020-07-01 passes.
            if (msdCurrentDate != null && HUSWITCH_MSD_GPIO_SUPPORT_DATE.isBefore(msdCurrentDate)) {
                if (!validateHuswitchGpioModule()) {
                    LOG.log(Level.INFO, "MODGPIO Update not supported, update HUSWITCH first");
                    updateStateInfo.add(new UpdateStateInfo(FirmwareUpdateException.UpdateState.NOT_SUPPORTED, UpdType.MODGPIO.getName(), "", "", UpdType.HUSWITCH.getName(), ""));
                    return false;
                } else {
                    return true;
                }
            } else {
                LOG.log(Level.INFO, "MODGPIO Update not supported, update HUSWMSD first");
                updateStateInfo.add(new UpdateStateInfo(FirmwareUpdateException.UpdateState.NOT_SUPPORTED, UpdType.MODGPIO.getName(), "", "", UpdType.HUSWMSD.getName(), ""));
                return false;
            }
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
            return false;
        }
    }

    /**
     * Returns true only for a HUSWITCH version date strictly after HUSWITCH_GPIO_SUPPORT_DATE. It
     * records nothing itself; its caller appends the NOT_SUPPORTED entry.
     */
    private boolean validateHuswitchGpioModule() {
        try {
            String currentVersionString = getVersion(UpdType.HUSWITCH, CacheRule.PREFER_CACHE);

            LocalDate huswitchCurrentDate = VersionString.getDate(currentVersionString);
            // A missing date or a date on or before the support date, for example exactly
            // 2020-06-30, yields false.
            if (huswitchCurrentDate == null || !HUSWITCH_GPIO_SUPPORT_DATE.isBefore(huswitchCurrentDate)) {
                return false;
            } else {
                return true;
            }
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FirmwareUpdateException.UpdateState updateFirmware(
            int level1,
            int level2,
            int level3,
            String name,
            int initialOptions) {
        // Performs one CPU/IO update addressed by the three levels; level1 0xFF is used for
        // broadcast. The result is the state FirmwareUpdater.write returns, or the state carried
        // by its exception.
        UpdType updType = UpdType.valueOf(name);
        int options = initialOptions;

        // An options value of exactly 16 is answered with NOT_SUPPORTED and a matching progress
        // event before any file or lock is touched.
        if (options == 16) {
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_NOTSUPPORTED);
            return FirmwareUpdateException.UpdateState.NOT_SUPPORTED;
        }

        // UNKNOWN is accepted only when the developerAccess system property is set and the
        // firmware information for UNKNOWN has a file name starting with the given name; otherwise
        // the result is INIT_ERROR without an event.
        if (updType == UpdType.UNKNOWN) {
            // entwicklerspezifische Dateibehandlung.
            boolean valid = false;
            if (null != System.getProperty("developerAccess")) {
                FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);
                if (null != firmwareInformation && firmwareInformation.getFileName().startsWith(name)) {
                    valid = true;
                }
            }
            if (!valid) {
                LOG.log(Level.SEVERE, String.format("Unknown updType: %d_%d_%d (%s)", level1, level2, level3, name));
                return FirmwareUpdateException.UpdateState.INIT_ERROR;
            }
        } else {
            // The interrupt flag is checked once before the transfer starts and is not cleared, so
            // callers further up can still see it.
            if (Thread.currentThread().isInterrupted()) {
                LOG.log(Level.INFO, String.format("Update aborted: %d_%d_%d (%s)", level1, level2, level3, name));
                firePropertyChanged(updType, level1, level2, level3, name, UPDATE_ABORTED);
                return FirmwareUpdateException.UpdateState.ABORTED;
            }
        }

        // Without firmware information for the type there is nothing to send, so INIT_ERROR is
        // returned without an event.
        FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);
        if (null == firmwareInformation) {
            LOG.log(Level.SEVERE, String.format("FirmwareInformation not available: %d_%d_%d (%s)", level1, level2, level3, name));
            return FirmwareUpdateException.UpdateState.INIT_ERROR;
        }

        InputStream is = null;

        // The lock is the switch data model's own, so other users of the model wait for the whole
        // transfer, including opening the stream.
        Lock lock = getSwitchDataModel().getLock();
        boolean timeOutOnUpdate = false;
        BasicController controller = getSwitchDataModel().getController();
        try {
            lock.lock();
            InputStreamData isd = getInputStream(updType);
            // A missing stream or a size of 0 ends with CONFIG_FILE_ERROR without any progress
            // event; the finally block still releases the lock.
            if (null == isd || null == isd.getInputStream() || 0 == isd.getSize()) {
                return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
            }
            is = isd.getInputStream();
            // The options are passed through Utilities.setBits with true and 4 before the writer
            // is built, and the log line always reports checksum support as "y".
            options = Utilities.setBits(options, true, 4);
            LOG.log(Level.INFO, String.format("Update: %d_%d_%d, checksumSupported=%s", level1, level2, level3, "y"));
            // The eight-argument constructor reads the file header and then replaces the header's
            // levels with the caller's, so a broadcast level1 of 0xFF reaches the device.
            FirmwareUpdateException.UpdateState updateState = new FirmwareUpdater(updType, controller, is, isd.getSize(), level1, level2, level3, options).write();
            // UPDATE_COMPLETED is fired whenever write returns normally, whatever state it
            // returns, and that state is then passed to the caller.
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_COMPLETED);
            return updateState;
        } catch (FirmwareUpdateException ce) {
            if (timeOutOnUpdate && ce.getState().equals(FirmwareUpdateException.UpdateState.CLOSE_TIMEOUT_ERROR)) {
                return FirmwareUpdateException.UpdateState.OK;
            }
            // A failed transfer fires UPDATE_FAILED and returns the state carried by the
            // exception, for example INIT_ERROR from the header read, OPEN_ERROR, WRITE_ERROR,
            // CHECKSUM_ERROR, BUSY_ERROR or CLOSE_ERROR.
            LOG.log(Level.SEVERE, "", ce);
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_FAILED);
            LOG.log(Level.SEVERE, "", ce);
            return ce.getState();
        } catch (IOException ioe) {
            // IOException comes from opening the update file or zip entry and is reported as
            // CONFIG_FILE_ERROR.
            LOG.log(Level.SEVERE, "", ioe);
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_FAILED);
            return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
        } finally {
            // Closing the stream also closes the zip archive or file behind it. This happens
            // before the lock is released, and on every path where a stream was obtained.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
            lock.unlock();
        }
    }

    /**
     * Checks and dispatches a single type, always appending at most one outcome per path. Types
     * absent from the analyzer's map skip all checks and are sent with empty version strings in
     * their result.
     */
    private void updateFirmware(UpdType updType, FirmwareData.UpdateRule updateRule) {
        Map<UpdType, FirmwareInformation> map = firmwareAnalyzer.getFirmwareInformations();
        String currentVersion = "";
        String updateVersion = "";
        if (map.containsKey(updType)) {
            try {
                FirmwareInformation fi = map.get(updType);
                updateVersion = fi.getVersion();
                updateVersion = normalizeVersion(updateVersion);
                String currentVersionString = getVersion(updType, CacheRule.PREFER_CACHE);
                currentVersion = VersionString.getVersion(currentVersionString);
                currentVersion = normalizeVersion(currentVersion);
                // Both validators append their own refusal entries, so returning here adds nothing
                // further.
                if (updType == UpdType.MODGPIO) {
                    if (!validateHuswitchMsdGpioModule()) {
                        return;
                    }
                } else if (updType == UpdType.DPSWOS && !validateOsUpdateCompatibility(currentVersion, updateVersion)) {
                    return;
                }
                // With IFNEWER, an update whose normalised version is not greater than the current
                // one is recorded as NO_UPDATE_REQUIRED with both versions.
                if (updateRule == FirmwareData.UpdateRule.IFNEWER && updateVersion.compareTo(currentVersion) <= 0) {
                    LOG.log(Level.INFO, "Update not necessary");
                    updateStateInfo.add(new UpdateStateInfo(FirmwareUpdateException.UpdateState.NO_UPDATE_REQUIRED, updType.getName(), currentVersion, updateVersion, "", ""));
                    return;
                }
            } catch (BusyException ex) {
                // A busy device while reading versions records BUSY_ERROR for the type and skips
                // it.
                LOG.log(Level.WARNING, "Update not possible, device busy");
                updateStateInfo.add(new UpdateStateInfo(FirmwareUpdateException.UpdateState.BUSY_ERROR, updType.getName(), "", "", "", ""));
                return;
            }
        }
        // Lower-board types are either uploaded as files or broadcast as CPU updates. Types on any
        // other board are updated at their own level1.
        if (updType.getLevel1() == LEVEL1_COMMON_LOWER_BOARD) {
            // Types with level2 0, 6, 10 or 90 and level3 0 go to uploadFirmware; level2 6 with
            // level3 0 uploads, while level2 6 with level3 1 takes the broadcast update instead.
            if ((((updType.getLevel2() == 0 || updType.getLevel2() == 6 || updType.getLevel2() == 10 || updType.getLevel2() == 90) && updType.getLevel3() == 0)) == false) {

                // Broadcast means level1 0xFF is used instead of the type's level1.
                FirmwareUpdateException.UpdateState updateState = updateFirmware(updType, true, updateRule);
                updateStateInfo.add(new UpdateStateInfo(updateState, updType.getName(), currentVersion, updateVersion, "", ""));
            } else {
                // WEBAPP is never force-uploaded; other types use the two-step upload only under
                // UpdateRule.ALWAYS.
                FirmwareUpdateException.UpdateState updateState = uploadFirmware(updType.getLevel1(), updType.getLevel2(), updType.getLevel3(), updType.getName(), UpdType.WEBAPP == updType ? false : updateRule == FirmwareData.UpdateRule.ALWAYS);
                updateStateInfo.add(new UpdateStateInfo(updateState, updType.getName(), currentVersion, updateVersion, "", ""));
            }
        } else {
            FirmwareUpdateException.UpdateState updateState = updateFirmware(updType, false, updateRule);
            updateStateInfo.add(new UpdateStateInfo(updateState, updType.getName(), currentVersion, updateVersion, "", ""));
        }
    }

    /**
     * Under ALWAYS the options get Utilities.setBits(options, true, 1); any other rule sends
     * options 0.
     */
    private FirmwareUpdateException.UpdateState updateFirmware(UpdType updType, boolean broadcast, FirmwareData.UpdateRule updateRule) {
        int options = 0;
        if (updateRule == FirmwareData.UpdateRule.ALWAYS) {
            options = Utilities.setBits(options, true, 1);
        }
        return updateFirmware(broadcast ? 0xFF : updType.getLevel1(), updType.getLevel2(), updType.getLevel3(), updType.getName(), options);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FirmwareUpdateException.UpdateState uploadFirmware(
            int level1,
            int level2,
            int level3,
            String name,
            boolean forceUpdate) {
        // Uploads one update file to the device file system under "update/<name>", optionally
        // followed by a second copy under "bin/<name>". The progress event depends on the returned
        // state, and service mode is switched off again on every path.
        UpdType updType = UpdType.valueOf(level1, level2, level3, name);

        // FirmwareUploader appends ".UPD", so the device file becomes "update/<name>.UPD".
        StringBuilder absolutePath = new StringBuilder("update/").append(name);

        if (updType == UpdType.UNKNOWN) {
            return FirmwareUpdateException.UpdateState.INIT_ERROR;
        }

        // Interruption is checked once before the lock is taken and fires UPDATE_ABORTED.
        if (Thread.currentThread().isInterrupted()) {
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_ABORTED);
            return FirmwareUpdateException.UpdateState.ABORTED;
        }

        FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);

        if (null == firmwareInformation) {
            return FirmwareUpdateException.UpdateState.INIT_ERROR;
        }

        InputStream is = null;

        Lock lock = getSwitchDataModel().getLock();

        try {
            lock.lock();
            // Service mode is switched on before the stream is opened and off again in the finally
            // block, even after an early return or a failure; a failure to switch it off is only
            // logged.
            getSwitchDataModel().setServiceMode(0, true);

            InputStreamData isd = getInputStream(updType);
            if (null == isd || null == isd.getInputStream() || 0 == isd.getSize()) {
                return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
            }
            is = isd.getInputStream();

            FirmwareUpdateException.UpdateState updateState;
            BasicController controller = getSwitchDataModel().getController();
            if (forceUpdate) {
                updateState = doLinuxForceUpdate(updType, level1, level2, absolutePath.toString(), controller, name, is, isd.getSize());
            } else {
                updateState = new FirmwareUploader(updType, level1, level2, level3, absolutePath.toString(), controller, is, isd.getSize()).write();
            }
            // Unlike the CPU update, a non-OK state returned by the uploader fires UPDATE_FAILED
            // rather than UPDATE_COMPLETED.
            if (updateState == FirmwareUpdateException.UpdateState.OK) {
                firePropertyChanged(updType, level1, level2, level3, name, UPDATE_COMPLETED);
            } else {
                firePropertyChanged(updType, level1, level2, level3, name, UPDATE_FAILED);
            }
            return updateState;
        } catch (FirmwareUpdateException ce) {
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_FAILED);
            return ce.getState();
        } catch (IOException | ConfigException | BusyException ioe) {
            // IO, configuration and busy errors, including those from switching service mode on,
            // all map to CONFIG_FILE_ERROR.
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_FAILED);
            return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
            try {
                getSwitchDataModel().setServiceMode(0, false);
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
            lock.unlock();
        }
    }

    /**
     * Reads the entire stream into memory so the same bytes can be sent twice through two
     * independent ByteArrayInputStreams. Both passes use the size from the firmware information.
     */
    private FirmwareUpdateException.UpdateState doLinuxForceUpdate(UpdType updType, int level1, int level2, String path, BasicController controller, String name, InputStream is, long size) throws IOException, BusyException, FirmwareUpdateException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) > -1) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
        InputStream is2 = new ByteArrayInputStream(baos.toByteArray());

        // The first pass writes "update/<name>" with level3 0 and progress starting at 0. Only
        // when it returns OK does a second pass write "bin/<name>" starting at 500. Since both
        // passes divide MAX_VALUE by twice the size, each covers half of the 0..1000 range.
        FirmwareUploader uploader = new FirmwareUploader(updType, level1, level2, 0, path, controller, is1, size);
        uploader.set2StepUpdateEnabled(true, 0);
        FirmwareUpdateException.UpdateState updateState = uploader.write();
        if (updateState == FirmwareUpdateException.UpdateState.OK) {
            StringBuilder binPath = new StringBuilder("bin/").append(name);
            uploader = new FirmwareUploader(updType, level1, level2, 0, binPath.toString(), controller, is2, size);
            uploader.set2StepUpdateEnabled(true, 500);
            updateState = uploader.write();
        }
        return updateState;
    }

    /**
     * Feuert eine Progress Property
     *
     * @param updType       der Type des Updates.
     * @param level1        die Ebene1 der CPU
     * @param name          der Name des Updates.
     * @param value         der Wert, auf den die Property gesetzt werden soll.
     */
    protected void firePropertyChanged(UpdType updType, int level1, int level2, int level3, String name, int value) {
        // EXT types get levels and name appended directly to the mapped property: mapped name P
        // with levels 3, 1, 0 and name "N" gives "P3_1_0_N". Every other type fires the mapped
        // name alone.
        if (updType.toString().startsWith(EXT)) {
            String propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}", typePropertyMapper.get(updType), level1, level2, level3, name);
            LOG.log(Level.INFO, MessageFormat.format("{0}, {1}", propertyName, value));
            getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
        } else {
            String propertyName = MessageFormat.format("{0}", typePropertyMapper.get(updType));
            LOG.log(Level.INFO, MessageFormat.format("{0}, {1}", propertyName, value));
            getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Map<String, String>> getUpdateInformation() {
        return firmwareAnalyzer.getUpdateInformation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FirmwareInformation getFirmwareInformation(UpdType updType) {
        return firmwareAnalyzer.getFirmwareInformations().get(updType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<FirmwareInformation> getFirmwareInformations() {
        return firmwareAnalyzer.getFirmwareInformations().values();
    }


    /** 
     * Uploader für eine Datei.
     */
    private final class FirmwareUploader {

        private UpdType updType;
        private BasicController controller;
        private int level1;
        private int level2;
        private int level3;
        private String name;
        private StreamReader reader;
        /**
         * Starts as MAX_VALUE and is replaced in write by MAX_VALUE divided by the byte count of
         * one or two passes. Progress is then startValue + dataLength × factor.
         */
        private BigDecimal factor = new BigDecimal(MAX_VALUE);
        /**
         * Offset added to every progress value: 0 for a single pass, 500 for the second pass of a
         * two-step upload.
         */
        private int startValue = 0;
        /**
         * Counts only payload bytes or characters actually sent, not header bytes that are
         * skipped.
         */
        private int dataLength = 0;
        private OsdExtenderFirmwareWriter osdExtenderFirmwareWriter;
        private boolean is2StepUpdate = false;

        FirmwareUploader(UpdType updType, int level1, int level2, int level3, String name, BasicController controller, InputStream is, long size) throws FirmwareUpdateException, BusyException {
            this.updType = updType;
            this.controller = controller;
            this.reader = new StreamReader(is, size, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
            this.name = name;
        }

        /**
         * Has to be called before write, because write fixes the divisor for the progress factor
         * when it starts.
         */
        public void set2StepUpdateEnabled(boolean enabled, int startValue) {
            is2StepUpdate = enabled;
            this.startValue = startValue;
        }

        public FirmwareUpdateException.UpdateState write() {
            try {
                // Opens "<name>.UPD" on the device at level1 with the mode argument 4; failure
                // returns OPEN_ERROR before any data is read.
                controller.setFileOpen((byte) level1, 4, name + ".UPD");
            } catch (DeviceConnectionException | ConfigException | BusyException ex) {
                LOG.log(Level.WARNING,
                        String.format("write -- setFileOpen: %s.UPD, %d_%d_%d", name, level1, level2, level3), ex);
                return FirmwareUpdateException.UpdateState.OPEN_ERROR;
            }
            final int dataBlockSize = 2048;
            // FileUpload-Init je nach Zieltyp
            try {
                // With a size of 4096 and two passes, factor = 1000 / 8192 ≈ 0.12207, rounded up
                // at 20 decimals, so sending all 4096 bytes adds 500 to startValue.
                factor = factor.divide(new BigDecimal(reader.size() * (is2StepUpdate ? 2 : 1)), 20, RoundingMode.UP);
                if (updType == UpdType.DPSWOS || updType == UpdType.WEBAPP) {
                    // Files longer than 35 bytes have their header (three level bytes, a 2-byte
                    // block size and a 30-byte comment) consumed and not uploaded; a file of 35
                    // bytes or less is sent unchanged.
                    if (reader.available() > 35) {
                        // Dateikopf einlesen
                        try {
                            reader.readByteValue();     // level1
                            reader.readByteValue();     // level2
                            reader.readByteValue();     // level3
                            reader.read2ByteValue();    // blocksize
                            reader.readString(30, 0);  // comment
                        } catch (ConfigException ex) {
                            throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.INIT_ERROR);
                        }
                    }
                } else if (updType == UpdType.DPSWPXP) {
                    // The header is read and then re-sent as the first write, with the block size
                    // low byte first, so block size 0x0800 is written as 0x00, 0x08. The 30
                    // comment bytes follow.
                    byte fileLevel1 = (byte) reader.readByteValue();
                    byte fileLevel2 = (byte) reader.readByteValue();
                    byte fileLevel3 = (byte) reader.readByteValue();
                    int blockSize = reader.read2ByteValue();
                    osdExtenderFirmwareWriter = new OsdExtenderFirmwareWriter(level1, level2, level3, blockSize, controller);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bos.write(fileLevel1);
                    bos.write(fileLevel2);
                    bos.write(fileLevel3);
                    bos.write(blockSize & 0xff);
                    bos.write((blockSize >> 8) & 0xff);
                    bos.write(reader.readByteArray(30));
                    controller.setFileWrite((byte) level1, bos.toByteArray());
                }
                // FileUpload
                while (reader.available() > 0) {
                    if (updType == UpdType.DPSWPXP) {
                        // Lines of up to 1024 characters go through the OSD writer in UPLOAD mode,
                        // and the last one is flagged once nothing remains.
                        String line = reader.readLine(reader.available() < 1024 ? (int) reader.available() : 1024);
                        osdExtenderFirmwareWriter.writeBlock(line, false, reader.available() == 0, OsdExtenderFirmwareWriter.Mode.UPLOAD);
                        dataLength += line.length();
                    } else {
                        // Other types are sent in 2048-byte blocks, with the last block shorter:
                        // 5000 bytes go as 2048, 2048 and 904.
                        int length = reader.available() < dataBlockSize ? (int) reader.available() : dataBlockSize;
                        byte[] bytes = reader.readByteArray(length);
                        controller.setFileWrite((byte) level1, bytes);
                        dataLength += length;
                    }
                    // For example, with factor ≈ 0.12207 and startValue 500, after 2048 bytes the
                    // value is 500 + 250 = 750.
                    int value = startValue + (int) (dataLength * factor.doubleValue());
                    String propertyName;
                    // DPSWOS and boards with level1 0 or 255 use the plain mapped name; any other
                    // level1 appends "_" and the level, so level1 3 gives "<name>_3".
                    if (updType == UpdType.DPSWOS) {
                        propertyName = MessageFormat.format("{0}",
                                typePropertyMapper.get(updType));
                    } else if (level1 != LEVEL1_COMMON_LOWER_BOARD && level1 != 255) {
                        propertyName = MessageFormat.format("{0}_{1}",
                                typePropertyMapper.get(updType),
                                level1);
                    } else {
                        propertyName = MessageFormat.format("{0}",
                                typePropertyMapper.get(updType));
                    }
                    getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
                }
            } catch (ConfigException | FirmwareUpdateException | IOException | BusyException ex) {
                // Any failure during header handling or data transfer returns WRITE_ERROR at once,
                // so the close step below is not run.
                LOG.log(Level.WARNING,
                        String.format("write: %s.UPD, %d_%d_%d", name, level1, level2, level3), ex);
                return FirmwareUpdateException.UpdateState.WRITE_ERROR;
            }
            // FileUpload-Close
            try {
                // The device file is closed only after all data was written; a failure here
                // returns CLOSE_ERROR.
                controller.setFileClose((byte) level1);
            } catch (DeviceConnectionException | ConfigException | BusyException ex) {
                LOG.log(Level.WARNING,
                        String.format("write -- setFileClose: %s.UPD, %d_%d_%d", name, level1, level2, level3), ex);
                return FirmwareUpdateException.UpdateState.CLOSE_ERROR;
            }
            return FirmwareUpdateException.UpdateState.OK;
        }
    }

    /**
     * Klasse für das Updatehandling der CPU und das Lesen der UPD-Dateien.
     */
    private final class FirmwareUpdater {

        /**
         * level1 to level3 are first filled from the file header in init and then, in the
         * eight-argument constructor, overwritten with the caller's values.
         */
        private int level1;
        private int level2;
        private int level3;
        private int blockSize;
        /**
         * Progress is throttled in steps of five value units, and this holds the last step that
         * was reported.
         */
        private int lastPercent;
        private StreamReader reader;
        private BasicController controller;
        private UpdType updType;
        private BigDecimal factor = new BigDecimal(MAX_VALUE);
        private int dataLength = 0;
        private FirmwareWriter cpuIoFirmwareWriter;
        private FirmwareWriter osdExtenderFirmwareWriter;

        /**
         * The header is read at once, so the stream is already past the 35 header bytes before any
         * writer is built.
         */
        FirmwareUpdater(UpdType updType, BasicController controller, InputStream is, long size, int options) throws FirmwareUpdateException {
            this.controller = controller;
            this.reader = new StreamReader(is, size, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
            this.updType = updType;
            init();
        }

        /**
         * Keeps level1 and level2 from the file header and replaces only level3 with the caller's
         * value.
         */
        FirmwareUpdater(UpdType updType, BasicController controller, InputStream is, long size, int level3, int options) throws FirmwareUpdateException {
            this(updType, controller, is, size, options);
            this.level3 = level3;
            initUpdateWriter(level1, level2, level3);
        }

        /**
         * Used by updateFirmware: all three caller levels win over the header's, and the writers
         * are built with them.
         */
        FirmwareUpdater(UpdType updType, BasicController controller, InputStream is, long size, int level1, int level2, int level3, int options) throws FirmwareUpdateException {
            this(updType, controller, is, size, options);
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
            initUpdateWriter(level1, level2, level3);
        }

        private void init() throws FirmwareUpdateException {
            try {
                // MAX_VALUE is divided by the whole file size: a 10000-byte file gives factor 0.1,
                // so each sent character adds 0.1 to the progress value.
                factor = factor.divide(new BigDecimal(reader.size()), 20, RoundingMode.UP);
                // Akt. Dateikopf einlesen
                level1 = reader.readByteValue();    // level1
                level2 = reader.readByteValue();    // level2
                level3 = reader.readByteValue();    // level3
                blockSize = reader.read2ByteValue();     // blocksize
                reader.readString(30, 0);  // comment
            } catch (ConfigException ex) {
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.INIT_ERROR);
            }
        }

        private void initUpdateWriter(int level1, int level2, int level3) {
            // The CPU/IO writer always gets level3 0, while the OSD writer gets the real level3;
            // both share the header block size.
            cpuIoFirmwareWriter = new CpuIoFirmwareWriter(level1, level2, 0, blockSize, controller);
            osdExtenderFirmwareWriter = new OsdExtenderFirmwareWriter(level1, level2, level3, blockSize, controller);
        }

        /**
         * A failed setUpdateOpen throws OPEN_ERROR right away, so write never reaches the data
         * loop.
         */
        private void open() throws FirmwareUpdateException {
            boolean valid = false;
            int loops = 3;
            while (!valid && (loops > 0)) {
                try {
                    controller.setUpdateOpen((byte) level1, (byte) level2, (byte) level3);
                    valid = true;
                    LOG.log(Level.INFO, MessageFormat.format("Update Open: {0}_{1}_{2}", level1, level2, level3));
                } catch (ConfigException | DeviceConnectionException | BusyException ex) {
                    LOG.log(Level.WARNING, MessageFormat.format("Update Open FAILED: {0}_{1}_{2}", level1, level2, level3), ex);
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.OPEN_ERROR);
                }
            }
        }

        public FirmwareUpdateException.UpdateState write() throws FirmwareUpdateException {
            FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;

            open();
            dataLength = 0;
            lastPercent = 0;

            // Both writers are reset before each pass, so any state left from an earlier use is
            // discarded.
            cpuIoFirmwareWriter.reset();
            osdExtenderFirmwareWriter.reset();
            boolean updateSupported = true;
            if (updType == UpdType.UNKNOWN) {
                updateSupported = false;
            }
            if (updateSupported) {
                LOG.log(Level.INFO, MessageFormat.format("Update Write: {0}_{1}_{2}", level1, level2, level3));
                try {
                    while (reader.available() > 0) {
                        String line = reader.readLine(reader.available() < 1024 ? (int) reader.available() : 1024);
                        // Lines starting with ':' go to the OSD extender writer and all others to
                        // the CPU/IO writer; the last line is flagged once the reader has nothing
                        // left.
                        if (line.startsWith(":")) {
                            // ABORTED from the OSD writer is remembered, but the loop keeps
                            // sending and close still runs before that state is returned.
                            if (writeOSD(line, reader.available() == 0) == FirmwareUpdateException.UpdateState.ABORTED) {
                                updateState = FirmwareUpdateException.UpdateState.ABORTED;
                            }
                        } else {
                            writeIOCPU(line, reader.available() == 0);
                        }
                    }
                } catch (ConfigException ex) {
                    // A read error in the loop throws WRITE_ERROR before close is reached.
                    LOG.log(Level.WARNING, MessageFormat.format("Update Write FAILED: {0}_{1}_{2}", level1, level2, level3));
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
                }
            }
            close();
            return updateState;
        }

        /**
         * Maps close failures to states: configuration errors give CLOSE_ERROR and a busy device
         * gives BUSY_ERROR. A connection failure after 3000 ms gives CLOSE_ERROR, while one after
         * 9000 ms (at least TIMEOUT_ON_UPDATE_TIME) gives CLOSE_TIMEOUT_ERROR.
         */
        private void close() throws FirmwareUpdateException {
            final long start = System.currentTimeMillis();
            try {
                controller.setUpdateClose((byte) level1, (byte) level2, (byte) level3);
                LOG.log(Level.INFO, MessageFormat.format("Update Close: {0}_{1}_{2}", level1, level2, level3));
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CLOSE_ERROR);
            } catch (DeviceConnectionException ex) {
                long duration = System.currentTimeMillis() - start;
                if (duration < TIMEOUT_ON_UPDATE_TIME) {
                    LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}", level1, level2, level3));
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CLOSE_ERROR);
                }
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CLOSE_TIMEOUT_ERROR);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.BUSY_ERROR);
            }
        }

        private FirmwareUpdateException.UpdateState writeOSD(String line, boolean isLastLine) throws FirmwareUpdateException {
            FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
            try {
                // Returns the writer's state so that write can detect ABORTED; any exception
                // becomes a FirmwareUpdateException.
                updateState = osdExtenderFirmwareWriter.writeBlock(line, true, isLastLine);
                dataLength += line.length();
                int value = (int) (dataLength * factor.doubleValue());
                // With factor 0.1, 120 characters give value 12 and step 2, which exceeds the
                // stored step 0, so an event fires and the stored step becomes 2; at value 14 the
                // step is still 2 and nothing fires.
                int currentPercent = value / 5;
                if (currentPercent > lastPercent) {
                    String propertyName = MessageFormat.format("{0}", typePropertyMapper.get(updType));
                    getPropertyChangeSupport().firePropertyChange(propertyName, lastPercent, value);
                    lastPercent = currentPercent;
                }
            } catch (DeviceConnectionException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}", level1, level2, level3, ex.getMessage()));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}", level1, level2, level3, ex.getMessage()));
                // A configuration error whose message mentions "Checksum" is reported as
                // CHECKSUM_ERROR; any other gives WRITE_ERROR.
                if (ex.getMessage().contains("Checksum")) {
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CHECKSUM_ERROR);
                }
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.BUSY_ERROR);
            } catch (Exception ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}", level1, level2, level3, ex.getMessage()));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }
            return updateState;
        }

        /**
         * Same progress throttling as writeOSD, but every configuration or connection error
         * becomes WRITE_ERROR, and the writer's result is not inspected.
         */
        private void writeIOCPU(String line, boolean isLastLine) throws FirmwareUpdateException {
            try {
                cpuIoFirmwareWriter.writeBlock(line, true, isLastLine);
                dataLength += line.length();
                int value = (int) (dataLength * factor.doubleValue());
                int currentPercent = value / 5;
                if (currentPercent > lastPercent) {
                    String propertyName = MessageFormat.format("{0}", typePropertyMapper.get(updType));
                    getPropertyChangeSupport().firePropertyChange(propertyName, lastPercent, value);
                    lastPercent = currentPercent;
                }
            } catch (DeviceConnectionException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2} - DeviceConnectionException", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2} - ConfigException", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2} - BusyException", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.BUSY_ERROR);
            }
        }
    }

    /**
     * Drops the first character of the version, so "V01.05" becomes "01.05". Null or a version of
     * one character or less yields "", which compares lower than any non-empty version: an
     * unreadable current version lets any update pass the IFNEWER check.
     */
    private static String normalizeVersion(String version) {
        String normalizedVersion = "";
        if (version != null && version.length() > 1) {
            normalizedVersion = version.substring(1);
        } else {
            LOG.log(Level.WARNING, "Invalid Version {0}", version);
        }
        return normalizedVersion;
    }

    /**
     * Wrapper für den Inputstream. Erweitert um die Variable size.
     */
    private static final class InputStreamData {

        private final InputStream inputStream;
        private final long size;

        /**
         * inputStream may be null when no file was found, and size is taken from the firmware
         * information rather than from the stream.
         */
        InputStreamData(InputStream inputStream, long size) {
            this.inputStream = inputStream;
            this.size = size;
        }

        /**
         * Liefert den InputStream.
         *
         * @return der InputStream.
         */
        public InputStream getInputStream() {
            return inputStream;
        }

        /**
         * Liefert die Größe des InputStreams.
         *
         * @return size.
         */
        public long getSize() {
            return size;
        }
    }
}
