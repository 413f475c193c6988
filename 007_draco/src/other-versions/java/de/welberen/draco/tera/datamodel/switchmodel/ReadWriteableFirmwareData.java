/*
 * Sends firmware files to modules of the matrix and publishes the progress of each transfer
 * through the shared PropertyChangeSupport. updateFirmware finds the update type and its
 * FirmwareInformation, then opens the file either from a zip archive or from a directory. While
 * holding the switch model's lock, it hands the stream to FirmwareUpdater, which sends Intel-Hex
 * and S-Record lines between an update-open and an update-close call. uploadFirmware instead sends
 * the raw file in 2048-byte blocks through FirmwareUploader, using file open, write and close
 * calls. Progress runs on a 0 to 1000 scale under names from typePropertyMapper, and extender
 * names are extended with the module address; negative UPDATE_ constants mark states such as
 * abort, failure, completion and reset. Firmware dates read through the switch model decide
 * whether checksums are used and whether IO progress is split per board.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState;
import de.welberen.draco.tera.datamodel.communication.TeraController;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.FirmwareInformation;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.joda.time.LocalDate;

/**
 * Writes firmware update files to the matrix and reports the progress of the
 * update via property change events.
 */
public class ReadWriteableFirmwareData extends ReadableFirmwareData {

    private final static Logger LOG = Logger.getLogger(ReadWriteableFirmwareData.class.toString());

    /**
     * Every property name fired by this class starts with this prefix; the per-type progress names
     * append the type's display name and then PROPERTY_PROGRESS.
     */
    public final static String PROPERTY_BASE = "ReadWriteableFirmwareData.FirmwareData.";
    public final static String PROPERTY_PROGRESS = "Progress";
    /**
     * Built from UpdType display names when the class initialises, so listeners must use these
     * constants rather than literal strings, because a changed display name changes the event
     * name.
     */
    public final static String PROPERTY_CPU_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.CPU.getDisplayName() + PROPERTY_PROGRESS;
    public final static String PROPERTY_IO8_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.IO8.getDisplayName() + PROPERTY_PROGRESS;
    /**
     * The DSGN, FAN and PWR names are fixed strings and do not depend on display names.
     */
    public final static String PROPERTY_DSGNCPU_PROGRESS = PROPERTY_BASE + "DsgnCpuProgress";
    public final static String PROPERTY_DSGNIO8_PROGRESS = PROPERTY_BASE + "DsgnIO8Progress";
    public final static String PROPERTY_FAN_PROGRESS = PROPERTY_BASE + "FanProgress";
    public final static String PROPERTY_PWR_PROGRESS = PROPERTY_BASE + "PwrProgress";

    public final static String PROPERTY_CPU_DVI_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.CPU_DVI.getDisplayName() + PROPERTY_PROGRESS;

    public final static String PROPERTY_CPU_HID_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.CPU_HID.getDisplayName() + PROPERTY_PROGRESS;

    public final static String PROPERTY_IO8_OSD_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.IO8_OSD.getDisplayName() + PROPERTY_PROGRESS;
    public final static String PROPERTY_IO8_VOSD_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.IO8_VOSD.getDisplayName() + PROPERTY_PROGRESS;
    public final static String PROPERTY_IO8_OSL_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.IO8_OSL.getDisplayName() + PROPERTY_PROGRESS;
    public final static String PROPERTY_IO8_VOSL_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.IO8_VOSL.getDisplayName() + PROPERTY_PROGRESS;
    public final static String PROPERTY_IO8_LNK_PROGRESS = PROPERTY_BASE + FirmwareData.UpdType.IO8_LNK.getDisplayName() + PROPERTY_PROGRESS;

    /**
     * Not put into typePropertyMapper and not fired by reset, so no method shown here emits it.
     */
    public final static String PROPERTY_DSGN_PROGRESS = PROPERTY_BASE + "Dsgn";

    /**
     * Prefix for extender progress; firePropertyChanged and the helper classes append the module
     * address, and sometimes the name, separated by underscores.
     */
    public final static String PROPERTY_EXT_PROGRESS = PROPERTY_BASE + "EXT_";
    /**
     * Only fired by reset, as a bare prefix.
     */
    public final static String PROPERTY_IOEXT_PROGRESS = PROPERTY_BASE + "IOEXT_";
    /**
     * Compared with updType.toString() to route extender types to the extender paths.
     */
    public final static String EXT = "EXT";

    /**
     * Supplies the lock that serialises transfers, the controller that talks to the device, and
     * module version strings.
     */
    private final TeraSwitchDataModel switchDataModel;

    /**
     * EnumMap from update type to progress property name; many types share one name, and types
     * never put here, such as UNKNOWN, map to null.
     */
    protected final Map<FirmwareData.UpdType, String> typePropertyMapper = new EnumMap<FirmwareData.UpdType, String>(FirmwareData.UpdType.class);
    /**
     * Holds the update path and the FirmwareInformation per type; it receives the same
     * PropertyChangeSupport as this class.
     */
    private final FirmwareAnalyzer firmwareAnalyzer;

    /**
     * The UPDATE_ values are negative so listeners can tell them apart from progress values, which
     * run from 0 to MAX_VALUE.
     */
    public static final int UPDATE_ABORTED = -1;
    public static final int UPDATE_FAILED = -2;
    public static final int UPDATE_COMPLETED = -3;
    public static final int UPDATE_RESET = -4;
    public static final int UPDATE_VERIFY = -5;
    public static final int UPDATE_WAITIOBOARD = -6;
    /**
     * Used only as the old value of events and never sent as a new value, so old and new always
     * differ and PropertyChangeSupport never drops an event as unchanged.
     */
    public static final int UPDATE_DEFAULT = -99;

    /**
     * Top of the progress scale; the helpers reach it by multiplying bytes or characters processed
     * by 1000 divided by the reader size.
     */
    public static final int MAX_VALUE = 1000;
    /**
     * Extender firmware dated on or after these days gets checksummed writes; see
     * isChecksumSupported.
     */
    private static final LocalDate EXT_FPGA_REF_DATE = new LocalDate(2011, 9, 27);
    private static final LocalDate EXT_HID_REF_DATE = new LocalDate(2011, 9, 26);
    /**
     * Per-board IO progress needs a firmware date strictly after this day, so a date of exactly
     * 2016-01-01 does not qualify.
     */
    public static final LocalDate SINGLE_IO_UPDATE_DATE = new LocalDate(2016, 01, 01);

    /**
     * Builds the analyzer on the same PropertyChangeSupport, then fills typePropertyMapper once;
     * the map is not changed anywhere else in this class.
     */
    public ReadWriteableFirmwareData(final TeraSwitchDataModel switchDataModel, PropertyChangeSupport pcs) {
        super(switchDataModel, pcs);
        this.switchDataModel = switchDataModel;
        firmwareAnalyzer = new FirmwareAnalyzer(pcs);
        // SNMP progress is reported under the CPU progress name.
        typePropertyMapper.put(FirmwareData.UpdType.SNMP, PROPERTY_CPU_PROGRESS);
        // All power and fan variants below share one name each; firePropertyChanged adds a level2
        // suffix only for types whose display name starts with FAN.
        typePropertyMapper.put(FirmwareData.UpdType.PWRC48, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.PWRC64, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.PWRC80, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.PWRE48, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.PWRE80, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.PWRE160, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.PWRE288, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.PWRE576, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.FANC48, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.FANC64, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.FANC80, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.FANE48, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.FANE80, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.FANE160, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.FANE288, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.FANE576, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.DSGNCPU, PROPERTY_DSGNCPU_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.DSGNIO8, PROPERTY_DSGNIO8_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.CPU, PROPERTY_CPU_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.CPU_HID, PROPERTY_CPU_HID_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.CPU_DVI, PROPERTY_CPU_DVI_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.IO8, PROPERTY_IO8_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.IO8_OSD, PROPERTY_IO8_OSD_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.IO8_VOSD, PROPERTY_IO8_VOSD_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.IO8_OSL, PROPERTY_IO8_OSL_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.IO8_VOSL, PROPERTY_IO8_VOSL_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.IO8_LNK, PROPERTY_IO8_LNK_PROGRESS);
        // All extender variants share the EXT prefix; the full event name is completed per module
        // when the event is fired.
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_CON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_CPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_VCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_VCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_HCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_HCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_HVCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_HVCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_DLCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_DLCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXV_DLCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXV_DLCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_DPCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXV_DPCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXV_DPCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_DPCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EMT_DLCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EMT_DLCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EST_DLCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EST_DLCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EMV_DLCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EMV_DLCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_ESV_DLCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_ESV_DLCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_ECT_DPCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_ECT_DPCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZT_DLCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZT_DLCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZV_DLCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZV_DLCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZT_DPCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZT_DPCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZV_DPCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZV_DPCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FZV_DECON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_FCV_DECPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_RCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_RCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_HRCON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_HRCPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_ICON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_ICPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_I8CPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_CON_VGPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_I8MOD, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_HID_CON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_HID_CPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_IMSD, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_DLMSD, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EXT_MSD, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_U20_CON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_U20_CPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_UXT_20CON, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_UXT_20CPU, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_USB_EHS, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_USB_EFS, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_ANA_SER, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_DAD_INP, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_DAD_OUT, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_BAL_INP, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_BAL_OUT, PROPERTY_EXT_PROGRESS);
        typePropertyMapper.put(FirmwareData.UpdType.EXT_EIA_422, PROPERTY_EXT_PROGRESS);
    }

    public FirmwareAnalyzer getFirmwareAnalyzer() {
        return firmwareAnalyzer;
    }

    /**
     * Returns null for any type not put in the constructor.
     */
    public String getPropertyNameForType(final FirmwareData.UpdType updType) {
        return typePropertyMapper.get(updType);
    }

    @Override
    public File getUpdatePath(final TeraExtension extension) {
        // updateFirmware calls this with null when it resolves a file inside a directory.
        return firmwareAnalyzer.getUpdatePath(extension);
    }

    @Override
    public void setUpdatePath(final File file, final TeraExtension extension) {
        firmwareAnalyzer.setUpdatePath(file, extension);
    }

    /**
     * fires the reset event to notify the ui components to reset the partial
     * update progress bars
     */
    @Override
    public void reset() {
        // notify the ui components about the reset
        getPropertyChangeSupport().firePropertyChange(PROPERTY_FAN_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        // Each reset event goes from UPDATE_DEFAULT to UPDATE_RESET. Only unsuffixed names are
        // fired, so per-module extender names, per-board IO names and per-fan names built in
        // firePropertyChanged receive no reset event.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_PWR_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HID_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DVI_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_OSD_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_OSL_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_VOSD_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_VOSL_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LNK_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        // The extender prefixes are fired bare, without module address or name.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_EXT_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IOEXT_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        LOG.log(Level.INFO, "Reset all");
    }

    /**
     * writes the update file of the given module to the matrix
     *
     * @param level1 first address level of the module
     * @param level2 second address level of the module
     * @param level3 third address level of the module
     * @param name firmware identifier inside of the device
     * @return the resulting state of the update
     */
    @Override
    public FirmwareUpdateException.UpdateState updateFirmware(final int level1, final byte level2, final byte level3, final String name) {
        // Set to either a zip entry stream or a plain file stream below, and closed in finally.
        InputStream is = null;
        // The same lock object is returned for every transfer, so only one transfer at a time
        // reaches the controller through this model.
        final Lock lock = switchDataModel.getLock();
        // The type comes from the three address levels plus the name; UNKNOWN and an interrupted
        // thread are rejected before the lock is taken.
        final UpdType updType = UpdType.valueOf(level1, level2, level3, name);
        if (updType == UpdType.UNKNOWN) {
            LOG.log(Level.SEVERE,
                    String.format("Unknown updType: %d_%d_%d (%s)", level1, level2, level3, name));
            return UpdateState.INIT_ERROR;
        } else if (Thread.currentThread().isInterrupted()) {
            LOG.log(Level.INFO,
                    String.format("Update aborted: %d_%d_%d (%s)", level1, level2, level3, name));
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_ABORTED);
            return UpdateState.ABORTED;
        }

        // The FirmwareInformation supplies the file name that is looked up in the archive or
        // directory.
        final FirmwareData.FirmwareInformation firmwareInformation = (FirmwareData.FirmwareInformation) firmwareAnalyzer.getFirmwareInformations().get(updType);
        if (null == firmwareInformation) {
            LOG.log(Level.SEVERE,
                    String.format("FirmwareInformation not available: %d_%d_%d (%s)", level1, level2, level3, name));
            return UpdateState.INIT_ERROR;
        }
        try {
            // Because the lock is taken inside try, finally unlocks on every exit, including the
            // early CONFIG_FILE_ERROR return and any exception thrown while the file is opened or
            // written.
            lock.lock();
            // An update path that is not a directory is read as a zip archive.
            if (!firmwareAnalyzer.getUpdatePath().isDirectory()) {
                final java.io.FileInputStream fis = new java.io.FileInputStream(firmwareAnalyzer.getUpdatePath());
                final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry entry;
                // Entries are scanned in order until the name matches exactly; a ZipInputStream
                // positioned on that entry then reads only that entry's bytes.
                while ((entry = zis.getNextEntry()) != null) {
                    if (firmwareInformation.getFileName().equals(entry.getName())) {
                        is = zis;
                        break;
                    }
                }
                // If no entry matches, the archive is closed and is stays null.
                if (is == null) {
                    zis.close();
                }
            } else {
                // Inside a directory the file name is resolved against the analyzer's update path.
                final File file = new File(getUpdatePath(null), firmwareInformation.getFileName());
                if (!file.canRead()) {
                    LOG.log(Level.SEVERE,
                            String.format("UPD file ist not available: %s, %s", firmwareInformation.getFileName(), file.getAbsolutePath()));
                    // This return fires no progress event; finally still releases the lock.
                    return UpdateState.CONFIG_FILE_ERROR;
                }
                is = new java.io.FileInputStream(file);
            }

            final UpdateState updateState;
            // Extender types are recognised by the EXT prefix of the enum constant name, not by
            // the display name.
            if (updType.toString().startsWith(EXT)) {
                boolean checksumSupported = false;
                switch (updType) {
                    case EXT_HID_CON:
                    case EXT_HID_CPU:
                        // HID extenders are checked against the HID reference date with level3
                        // fixed at 1, whatever level3 was passed in.
                        checksumSupported = isChecksumSupported(EXT_HID_REF_DATE, level1, level2, (byte) 1);
                        break;
                    case EXT_EXT_CON:
                    case EXT_EXT_CPU:
                    case EXT_EXT_VCON:
                    case EXT_EXT_VCPU:
                        // These four FPGA variants use the FPGA reference date; a ConfigException
                        // while reading the version becomes CHECKSUM_ERROR via the catch below.
                        checksumSupported = isChecksumSupported(EXT_FPGA_REF_DATE, level1, level2, (byte) 1);
                        break;
                    default:
                        // Every other extender type always gets checksummed writes.
                        checksumSupported = true;
                        break;

                }
                LOG.log(Level.INFO,
                        String.format("Update Extender : %d_%d_%d, checksumSupported=%s", level1, level2, level3,
                        checksumSupported ? "y" : "n"));
                // The cast wraps level1 values above 127, for example 200 becomes -56, and that
                // value is what the updater stores and uses in its progress names. The 8-argument
                // constructor overwrites the address read from the file header with the caller's
                // levels.
                updateState = new FirmwareUpdater(updType, switchDataModel.getController(), is, (byte) level1, level2, level3, checksumSupported, false).write();
            } else {
                // For board types checksums are on only for the three OSL/LNK cases; the OSD cases
                // and the default both leave the value false.
                boolean checksumSupported = false;
                switch (updType) {
                    case IO8_VOSL:
                    case IO8_OSL:
                    case IO8_LNK:
                        checksumSupported = true;
                        break;
                    case IO8_VOSD:
                    case IO8_OSD:
                        checksumSupported = false;
                        break;
                    default:
                        break;
                }
                LOG.log(Level.INFO,
                        String.format("Update board : %d_%d_%d, checksumSupported=%s", level1, level2, level3,
                        checksumSupported ? "y" : "n"));
                // isSingleIoUpdateSupported queries the module at 0/0/0; its VERSION_CHECK
                // exception lands in the FirmwareUpdateException catch.
                updateState = new FirmwareUpdater(updType, switchDataModel.getController(), is, level1, level2, level3, checksumSupported, isSingleIoUpdateSupported()).write();
            }

            // COMPLETED is fired for any state that write returns, including ABORTED; failures
            // arrive only as exceptions.
            firePropertyChanged(updType, level1, level2, level3,
                    name, UPDATE_COMPLETED);
            return updateState;
        } catch (FirmwareUpdateException ce) {
            LOG.log(Level.SEVERE, null, ce);
            firePropertyChanged(updType, level1, level2, level3,
                    name, UPDATE_FAILED);
            LOG.log(Level.SEVERE, null, ce);
            return ce.getState();
        } catch (IOException ioe) {
            LOG.log(Level.SEVERE, null, ioe);
            firePropertyChanged(updType, level1, level2, level3,
                    name, UPDATE_FAILED);
            return UpdateState.CONFIG_FILE_ERROR;
        } catch (BusyException ioe) {
            LOG.log(Level.WARNING, "Matrix is busy", ioe);
            return UpdateState.BUSY_ERROR;
        } finally {
            // Closing a ZipInputStream also closes the FileInputStream beneath it, so this single
            // close releases the archive.
            if (null != is) {
                try {
                    is.close();
                } catch (final IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
            lock.unlock();
        }
    }

    /**
     * Sends the update file unchanged through file open, write and close calls, instead of
     * interpreting its records. On an SNMP configuration, level1 is replaced by 1 only for the
     * type lookup; the uploader and the events use the caller's level1. Unlike updateFirmware, the
     * early rejections here do not log. BusyException is not caught here because the uploader
     * turns it into a state.
     */
    @Override
    public FirmwareUpdateException.UpdateState uploadFirmware(int level1, byte level2, byte level3, String name) {
        InputStream is = null;
        final Lock lock = switchDataModel.getLock();
        final boolean isSNMP = switchDataModel.getConfigMetaData().isSnmpVersion();
        final UpdType updType = UpdType.valueOf(isSNMP ? 1 : level1, level2, level3, name);
        if (updType == UpdType.UNKNOWN) {
            return UpdateState.INIT_ERROR;
        } else if (Thread.currentThread().isInterrupted()) {
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_ABORTED);
            return UpdateState.ABORTED;
        }

        final FirmwareInformation firmwareInformation = (FirmwareInformation) firmwareAnalyzer.getFirmwareInformations().get(updType);
        if (null == firmwareInformation) {
            return UpdateState.INIT_ERROR;
        }

        try {
            lock.lock();
            // The file is resolved exactly as in updateFirmware: an entry of the zip archive, or a
            // file in the directory.
            if (!firmwareAnalyzer.getUpdatePath().isDirectory()) {
                final java.io.FileInputStream fis = new java.io.FileInputStream(firmwareAnalyzer.getUpdatePath());
                final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    if (firmwareInformation.getFileName().equals(entry.getName())) {
                        is = zis;
                        break;
                    }
                }
                if (is == null) {
                    zis.close();
                }
            } else {
                final File file = new File(getUpdatePath(null), firmwareInformation.getFileName());
                if (!file.canRead()) {
                    return UpdateState.CONFIG_FILE_ERROR;
                }
                is = new java.io.FileInputStream(file);
            }
            // The uploader reports per-block progress itself; this method adds only the final
            // event.
            FirmwareUploader firmwareUploader = new FirmwareUploader(level1, level2, level3, name, switchDataModel.getController(), is);
            UpdateState state = firmwareUploader.write();
            // Any state other than OK, for example OPEN_ERROR or WRITE_ERROR, fires FAILED.
            if (state == UpdateState.OK) {
                firePropertyChanged(updType, level1, level2, level3, name, UPDATE_COMPLETED);
            } else {
                firePropertyChanged(updType, level1, level2, level3, name, UPDATE_FAILED);
            }
            return state;
        } catch (FirmwareUpdateException ce) {
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_FAILED);
            return ce.getState();
        } catch (IOException ioe) {
            firePropertyChanged(updType, level1, level2, level3, name, UPDATE_FAILED);
            return UpdateState.CONFIG_FILE_ERROR;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (final IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
            lock.unlock();
        }
    }

    /**
     * Returns true only when the module's firmware date is on or after refDate. For example, with
     * a reference of 2011-09-27, a module dated 2011-09-27 or 2011-10-01 yields true and one dated
     * 2011-09-26 yields false. An unparseable date, where getVersionDate returns null, also yields
     * false, as does a null refDate.
     */
    private boolean isChecksumSupported(LocalDate refDate, int level1, byte level2, byte level3) throws FirmwareUpdateException, BusyException {
        if (null != refDate) {
            try {
                String version = switchDataModel.getVersion((byte) level1, level2, level3);
                LocalDate versionDate = ModuleData.getVersionDate(version);
                return versionDate != null && (versionDate.isAfter(refDate) || versionDate.isEqual(refDate));
            } catch (ConfigException ex) {
                // A failed version read is reported as CHECKSUM_ERROR.
                throw new FirmwareUpdateException(UpdateState.CHECKSUM_ERROR);
            }
        }
        return false;
    }

    /**
     * Reads the version of the module at address 0/0/0 from the device. It is called once per
     * updateFirmware board call and again for every IO event fired through firePropertyChanged.
     */
    private boolean isSingleIoUpdateSupported() throws FirmwareUpdateException, BusyException {
        try {
            String version = switchDataModel.getVersion((byte) 0, (byte) 0, (byte) 0);
            LocalDate versionDate = ModuleData.getVersionDate(version);
            return versionDate.isAfter(SINGLE_IO_UPDATE_DATE);
        } catch (ConfigException ex) {
            // A failed version read becomes VERSION_CHECK.
            throw new FirmwareUpdateException(UpdateState.VERSION_CHECK);
        }
    }

    /**
     * fires an event for the corresponding progress bar with the actual
     * progress value
     *
     * @param updType Type of the update
     * @param value progress value
     */
    protected void firePropertyChanged(final UpdType updType, final int level1, final byte level2, final byte level3, final String name, final int value) {
        // Extender events get the module address and name appended, for example the prefix
        // followed by 3_1_0_A for level1 3, level2 1, level3 0 and name A. MessageFormat formats
        // the numbers for the current locale, so values of 1000 or more would carry grouping
        // separators.
        String propertyName;

        if (updType.toString().startsWith(EXT)) {
            propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}", typePropertyMapper.get(updType), level1, level2, level3, name);
            LOG.log(Level.INFO, MessageFormat.format("{0}, {1}", propertyName, value));
            getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
        } else {
            propertyName = typePropertyMapper.get(updType);
            try {
                // IO progress is split per board by a _level1 suffix only when the device supports
                // it and level1 is not 255. The IO test is evaluated first, so the device is
                // queried only for IO types.
                if (updType.getDisplayName().startsWith("IO") && isSingleIoUpdateSupported() && level1 != 255) {
                    propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level1);
                } else if(updType.getDisplayName().startsWith("FAN")) {
                    propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level2);
                }
            } catch (BusyException | FirmwareUpdateException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            LOG.log(Level.INFO, MessageFormat.format("{0}, {1}", propertyName, value));
            getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
        }
    }

    /**
     * Returns null when the analyzer has no information for the type.
     */
    @Override
    public FirmwareInformation getFirmwareInformation(FirmwareData.UpdType updType) {
        return (FirmwareInformation) firmwareAnalyzer.getFirmwareInformations().get(updType);
    }

    @Override
    public Collection<FirmwareInformation> getFirmwareInformations() {
        return firmwareAnalyzer.getFirmwareInformations().values();
    }

    /**
     * Builds the information from the version string that the inherited
     * getIOBoardExtenderFileVersion returns. A null name, or a null or blank version string,
     * yields null; otherwise the version and date are parsed from the same string.
     */
    @Override
    public FirmwareInformation getIOFirmwareInformation(int level1, String name) throws BusyException {
        FirmwareInformation information = null;
        if (name == null) {
            return null;
        }
        String versionString = getIOBoardExtenderFileVersion(level1, name);
        if (versionString != null && !versionString.trim().isEmpty()) {
            String version = ModuleData.getVersionVersion(versionString);
            LocalDate date = ModuleData.getVersionDate(versionString);
            information = new FirmwareData.FirmwareInformation(name, version, date);
        }

        return information;
    }

    /**
     * Streams a file to the device with setFileOpen, repeated setFileWrite and setFileClose,
     * firing extender-style progress after each block. Every failure is returned as an UpdateState
     * rather than thrown.
     */
    private final class FirmwareUploader {

        private TeraController controller;
        private int level1;
        private byte level2;
        private byte level3;
        private String name;
        private CfgReader reader;
        /**
         * Replaced in write by 1000 divided by reader.size(), so that bytes sent times factor
         * gives per-mille progress.
         */
        private BigDecimal factor = new BigDecimal(1000);
        /**
         * Running count of bytes sent, which drives the progress value.
         */
        private int dataLength = 0;

        /**
         * Only stores its arguments and wraps the stream in a CfgReader; nothing is sent until
         * write.
         */
        public FirmwareUploader(final int level1, final byte level2, final byte level3, final String name, final TeraController controller, final InputStream is) throws FirmwareUpdateException {
            this.controller = controller;
            this.reader = new CfgReader(is);
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
            this.name = name;
        }

        public UpdateState write() {
            // Opens the target file on the device under the module name with .UPD appended; an
            // open failure of any kind returns OPEN_ERROR before any data is read.
            try {
                // opening file write mode
                controller.setFileOpen((byte) level1, 2, name + ".UPD");
            } catch (DeviceConnectionException ex) {
                LOG.log(Level.WARNING, "write -- setFileOpen: " + name + ".UPD, " + level1, ex);
                return UpdateState.OPEN_ERROR;
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, "write -- setFileOpen: " + name + ".UPD, " + level1, ex);
                return UpdateState.OPEN_ERROR;
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "write -- matrix system is busy on setFileOpen: " + name + ".UPD, " + level1, ex);
                return UpdateState.OPEN_ERROR;
            }

            try {
                // Example: a reader size of 5000 gives factor 0.2, so blocks of 2048, 2048 and 904
                // bytes produce events of 409, 819 and 1000. A size of 0 makes divide throw
                // ArithmeticException, which none of these catches handle.
                factor = factor.divide(new BigDecimal(reader.size()), 20, BigDecimal.ROUND_UP);
                final int blockSize = 2048;
                while (reader.available() > 0) {
                    // Full 2048-byte blocks are sent until the last, shorter block takes whatever
                    // remains.
                    final int length = (reader.available() < blockSize) ? reader.available() : blockSize;
                    final byte[] bytes = reader.readByteArray(length);
                    controller.setFileWrite((byte) level1, bytes);
                    dataLength += length;
                    final int value = (int) (dataLength * factor.doubleValue());
                    // Always uses the extender prefix plus address and name, whatever the update
                    // type; the old value is UPDATE_DEFAULT, so every block fires an event.
                    final String propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}", PROPERTY_EXT_PROGRESS, level1, level2, level3, name);
                    getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
                }
            } catch (DeviceConnectionException ex) {
                LOG.log(Level.WARNING, "write: " + name + ".UPD, " + level1, ex);
                return UpdateState.WRITE_ERROR;
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, "write: " + name + ".UPD, " + level1, ex);
                return UpdateState.WRITE_ERROR;
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "write -- matrix system is busy on setFileWrite: " + name + ".UPD, " + level1, ex);
                return UpdateState.WRITE_ERROR;
            }

            try {
                // The device file is closed only after all blocks were written.
                controller.setFileClose((byte) level1);
            } catch (DeviceConnectionException ex) {
                LOG.log(Level.WARNING, "write -- setFileClose");
                return UpdateState.CLOSE_ERROR;
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, "write -- setFileClose");
                return UpdateState.CLOSE_ERROR;
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "write -- matrix system is busy on setFileClose");
                return UpdateState.CLOSE_ERROR;
            }

            return UpdateState.OK;
        }
    }

    /**
     * writes an update file line per line to the matrix; OSD data lines are
     * sent as Intel-Hex, all other lines as Motorola S-Record
     */
    private final class FirmwareUpdater {

        /**
         * These levels are first read from the file header in init and then overwritten by the
         * constructor that received them.
         */
        private int level1;
        private byte level2;
        private byte level3;
        /**
         * Buffer size, read from the file header, at which buffered OSD data is sent.
         */
        private int blockSize;
        /**
         * Last progress step that was reported, counted in units of 5 per mille.
         */
        private int lastPercent;

        private CfgReader reader;
        /**
         * Absolute target address of the current Intel-Hex record, built from type-4 and data
         * records by convertIhexToBin.
         */
        private int offset;
        private TeraController controller;
        private UpdType updType;
        private BigDecimal factor = new BigDecimal(1000);
        /**
         * Start address of the block being collected in baos.
         */
        private int targetOffset = 0;
        /**
         * A complete block waiting to be sent; null when nothing is pending.
         */
        private byte[] sendableData = null;
        /**
         * Collects the bytes of contiguous Intel-Hex data records; it is null again after a full
         * block has been sent.
         */
        private ByteArrayOutputStream baos = null;
        private boolean checksumEnabled = false;
        private boolean singleIoUpdateEnabled = false;
        /**
         * Count of characters processed so far, which drives the progress value.
         */
        private int dataLength = 0;

        /**
         * Every constructor runs init, so the header is read before any address levels passed in
         * are applied.
         */
        public FirmwareUpdater(final UpdType updType, final TeraController controller, final InputStream is, final boolean checksumEnabled, final boolean singleIoUpdateEnabled) throws FirmwareUpdateException {
            this.controller = controller;
            this.reader = new CfgReader(is);
            this.updType = updType;
            this.checksumEnabled = checksumEnabled;
            this.singleIoUpdateEnabled = singleIoUpdateEnabled;
            init();
        }

        /**
         * Keeps level1 and level2 from the file header and replaces only level3.
         */
        public FirmwareUpdater(final UpdType updType, final TeraController controller, final InputStream is, final byte level3, final boolean checksumEnabled, final boolean singleIoUpdateEnabled) throws FirmwareUpdateException {
            this(updType, controller, is, checksumEnabled, singleIoUpdateEnabled);
            this.level3 = level3;
        }

        public FirmwareUpdater(final UpdType updType, final TeraController controller, final InputStream is, final int level1, final byte level2, final byte level3, final boolean checksumEnabled, final boolean singleIoUpdateEnabled) throws FirmwareUpdateException {
            this(updType, controller, is, checksumEnabled, singleIoUpdateEnabled);
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
        }

        /**
         * Header layout: three single-byte address levels, a two-byte block size and a
         * 30-character identifier that is skipped. A ConfigException here becomes INIT_ERROR,
         * while a reader size of 0 makes the divide throw ArithmeticException out of the
         * constructor.
         */
        private void init() throws FirmwareUpdateException {
            try {
                factor = factor.divide(new BigDecimal(reader.size()), 20, BigDecimal.ROUND_UP);
                level1 = (byte) reader.readByteValue();
                level2 = (byte) reader.readByteValue();
                level3 = (byte) reader.readByteValue();
                blockSize = reader.read2ByteValue();
                reader.readString(30, 0); // skip identifier
            } catch (final ConfigException ex) {
                throw new FirmwareUpdateException(UpdateState.INIT_ERROR);
            }
        }

        /**
         * Tries setUpdateOpen at most three times, pausing 500 ms after a config or connection
         * failure and 1000 ms after a busy reply, including after the last attempt. Three config
         * failures therefore take about 1.5 s before OPEN_ERROR. An interrupt during a pause is
         * swallowed, and Thread.sleep has already cleared the interrupt flag.
         */
        private void open() throws FirmwareUpdateException {
            final int pause = 500;
            boolean valid = false;
            int loops = 3;
            while (!valid && loops > 0) {
                try {
                    controller.setUpdateOpen((byte) level1, level2, level3);
                    valid = true;
                } catch (final ConfigException | DeviceConnectionException ex) {
                    loops--;
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException ie) {
                        // nothing to do here
                    }
                } catch (BusyException ex) {
                    loops--;
                    try {
                        Thread.sleep(pause * 2);
                    } catch (InterruptedException ex1) {
                        // nothing to do here
                    }
                }
            }

            if (valid) {
                LOG.log(Level.INFO, MessageFormat.format("Update Open: {0}_{1}_{2}", level1, level2, level3));
            } else {
                LOG.log(Level.WARNING, MessageFormat.format("Update Open FAILED: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(UpdateState.OPEN_ERROR);
            }
        }

        /**
         * Opens the update, sends every line of the file, then closes the update. The order
         * matters: the device must be opened before any setUpdateWrite call. Per-run state is
         * reset after open so that progress starts from zero.
         */
        public UpdateState write() throws FirmwareUpdateException {
            UpdateState updateState = UpdateState.OK;
            open();
            dataLength = 0;
            lastPercent = 0;
            targetOffset = 0;
            sendableData = null;
            baos = null;

            // Callers in this class reject UNKNOWN before building an updater, so from them the
            // loop always runs.
            if (updType != UpdType.UNKNOWN) {
                LOG.log(Level.INFO, MessageFormat.format("Update Write: {0}_{1}_{2}", level1, level2, level3));
                try {
                    while (reader.available() > 0) {
                        // Each read is capped at 1024 characters, or at what remains when that is
                        // less.
                        final int blockSize = 1024;
                        final String line = reader.readLine((reader.available() < blockSize) ? reader.available() : blockSize);
                        // Lines that start with a colon are Intel-Hex and are buffered into
                        // blocks; all other lines are written one S-Record at a time.
                        if (line.startsWith(":")) {
                            // ABORTED is remembered, but the loop goes on to the end of the file.
                            if (writeOSD(line) == UpdateState.ABORTED) {
                                updateState = UpdateState.ABORTED;
                            }
                        } else {
                            writeIOCPU(line);
                        }
                    }
                } catch (final ConfigException ex) {
                    LOG.log(Level.WARNING, MessageFormat.format("Update Write FAILED: {0}_{1}_{2}", level1, level2, level3));
                    throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
                }
            }
            // OSD data still buffered here is not sent; the Intel-Hex EOF record, whose data is
            // empty, is what flushes the last block.
            close();
            return updateState;
        }

        private void close() throws FirmwareUpdateException {
            try {
                controller.setUpdateClose((byte) level1, level2, level3);
                LOG.log(Level.INFO, MessageFormat.format("Update Close: {0}_{1}_{2}", level1, level2, level3));
            } catch (final ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(UpdateState.CLOSE_ERROR);
            } catch (final DeviceConnectionException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(UpdateState.CLOSE_ERROR);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}", level1, level2, level3));
                // A busy device on close is reported as BUSY_ERROR rather than CLOSE_ERROR.
                throw new FirmwareUpdateException(UpdateState.BUSY_ERROR);
            }
        }

        /**
         * writes the OSDs from the *.cfg file into the OSD flash of an
         * IO-Board.
         */
        private UpdateState writeOSD(final String line) throws FirmwareUpdateException {
            UpdateState updateState = UpdateState.OK;
            try {
                // Besides returning the data bytes, this updates the offset field to the record's
                // absolute address.
                byte[] data = convertIhexToBin(line);
                if (baos == null) {
                    baos = new ByteArrayOutputStream();
                }
                if (data.length > 0) {
                    // targetOffset is taken from the first record of each block. An address gap
                    // closes the buffered block and the record after it starts a new one.
                    if (baos.size() == 0) {
                        targetOffset = offset;
                    } else if (offset != targetOffset + baos.size()) {
                        // Example: with 32 bytes buffered from 0x0000, a record at 0x0100 does not
                        // match 0x0000 + 32, so those 32 bytes become the pending block and a new
                        // buffer is started for this record.
                        sendableData = baos.toByteArray();
                        baos = new ByteArrayOutputStream();
                    }
                    try {
                        baos.write(data);
                    } catch (IOException ex) {
                        LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                        throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
                    }
                    // A full buffer is sent only if no gap flush is pending. Because the check
                    // comes after the write, a block can exceed blockSize by up to one record's
                    // length: with a blockSize of 64 and 16-byte records, the fourth record makes
                    // 64 bytes, which are sent at targetOffset.
                    if (sendableData == null && baos.size() >= blockSize) {
                        sendableData = baos.toByteArray();
                        baos = null;
                    }
                } else if (data.length == 0 && baos.size() > 0) {
                    sendableData = baos.toByteArray();
                    baos = null;
                }
                if (sendableData != null && sendableData.length > 0) {
                    // The checksum flag chosen in updateFirmware is passed on with every block.
                    controller.setUpdateWrite((byte) level1, level2, level3, targetOffset, sendableData, checksumEnabled);
                    // short pause after each block when level2 is 9
                    if (level2 == 9) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ex) {
                            // The interrupt ends the pause early and turns the result into
                            // ABORTED; the flag is cleared by Thread.sleep.
                            updateState = UpdateState.ABORTED;
                        }
                    }
                    sendableData = null;
                    // After a gap flush, the new buffer holds the record just parsed, so its
                    // address becomes the new block start.
                    if (baos != null && baos.size() > 0) {
                        targetOffset = offset;
                    }
                }

                dataLength += line.length();
                // Example: with a reader size of 20000, factor is 0.05, so after 2000 characters
                // the value is 100 and currentPercent is 20.
                final int value = (int) (dataLength * factor.doubleValue());
                int currentPercent = value / 5; // fire an update every 5 per mille
                if (currentPercent > lastPercent) {
                    if (updType.toString().startsWith(EXT)) {
                        // Extender progress here carries only the address, without the trailing
                        // name that firePropertyChanged appends.
                        final String propertyName = MessageFormat.format("{0}{1}_{2}_{3}", typePropertyMapper.get(updType), level1, level2, level3);
                        getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
                    } else {
                        String propertyName = typePropertyMapper.get(updType);
                        if (updType.getDisplayName().startsWith("IO") && singleIoUpdateEnabled && level1 != 255) {
                            propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level1);
                        } else if(updType.getDisplayName().startsWith("FAN")) {
                            propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level2);
                        }
                        // The old value is in 5-per-mille steps while the new value is in per
                        // mille. value is at least 5 × currentPercent, and currentPercent exceeds
                        // lastPercent, so the two always differ and the event is never dropped.
                        getPropertyChangeSupport().firePropertyChange(propertyName, lastPercent, value);
                    }
                    lastPercent = currentPercent;
                }
            } catch (final ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}  {3}", level1, level2, level3, ex.getMessage()));
                // Only a ConfigException whose message contains Checksum, as convertIhexToBin
                // throws for a bad sum, becomes CHECKSUM_ERROR; every other ConfigException
                // becomes WRITE_ERROR.
                if (ex.getMessage().contains("Checksum")) {
                    throw new FirmwareUpdateException(UpdateState.CHECKSUM_ERROR);
                } else {
                    throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
                }
            } catch (final BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(UpdateState.BUSY_ERROR);
            } catch (final DeviceConnectionException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}  {3}", level1, level2, level3, ex.getMessage()));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            } catch (final Exception ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}  {3}", level1, level2, level3, ex.getMessage()));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            }
            return updateState;
        }

        /**
         * writes a Motorola S-Record line from the *.cfg file and reports the
         * progress.
         */
        private void writeIOCPU(final String line) throws FirmwareUpdateException {
            // Each S-Record line is written to the device as it is read, and progress follows the
            // same 5-per-mille stepping as writeOSD.
            try {
                convertSrecToBin(line);
                dataLength += line.length();
                final int value = (int) (dataLength * factor.doubleValue());
                int currentPercent = value / 5; // fire an update every 5 per mille
                if (currentPercent > lastPercent) {
                    // Unlike writeOSD, this path adds no extender address and no fan suffix; only
                    // IO names get the per-board suffix.
                    String propertyName = typePropertyMapper.get(updType);
                    if (updType.getDisplayName().startsWith("IO") && singleIoUpdateEnabled && level1 != 255) {
                        propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level1);
                    }
                    getPropertyChangeSupport().firePropertyChange(propertyName, lastPercent, value);
                    lastPercent = currentPercent;
                }
            } catch (final DeviceConnectionException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2} - DeviceConnectionException", level1, level2, level3));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            } catch (final ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2} - ConfigException", level1, level2, level3));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            } catch (final BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2} - BusyException", level1, level2, level3));
                throw new FirmwareUpdateException(UpdateState.BUSY_ERROR);
            }
        }

        /**
         * converts an Intel-Hex line into its data bytes; records other than
         * data records return an empty array.
         */
        private byte[] convertIhexToBin(final String line) throws ConfigException, DeviceConnectionException {
            // Parses a line laid out as colon, a count byte, a 16-bit address, a type byte, the
            // data bytes and a checksum byte, all as hex pairs.
            if (line.charAt(0) != ':') {
                throw new ConfigException(1); // OSDLoad: stringbuffer does not start with ':'
            }
            // A count byte of 00 is read as 256, not as zero data bytes.
            int size = Integer.parseInt(line.substring(1, 3), 16);
            if (size == 0) {
                size = 256;
            }
            int localOffset = Integer.parseInt(line.substring(3, 7), 16);
            final int rectyp = Integer.parseInt(line.substring(7, 9), 16);
            switch (rectyp) {
                case 0: // Daten
                    // Keeps the upper 16 bits set by the last type-4 record and replaces the lower
                    // 16 with this record's address. After a type-4 record of 0801, an address of
                    // 0030 gives 0x08010030.
                    offset = (offset & ~0xffff) + localOffset;
                    byte checksum = 0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                    // Every byte pair after the colon, the checksum byte included, is summed
                    // modulo 256 and must total zero. Only pairs from character 9 onward are kept,
                    // up to size bytes, so the checksum byte is excluded. Example: for
                    // :0300300002337A1E the bytes 03+00+30+00+02+33+7A make 0xE2, plus 1E gives
                    // 0x100, so the sum is 0 and the data is 02 33 7A.
                    for (int i = 1; i <= (line.length() - 1); i += 2) {
                        final int c = Integer.parseInt(line.substring(i, i + 2), 16);
                        checksum += (byte) c;
                        if (i >= 9 && baos.size() < size) {
                            baos.write(c);
                        }
                    }
                    if (checksum != 0) {
                        throw new ConfigException(1, "Intel-HEX Checksum Error");
                    }
                    return baos.toByteArray();
                case 1: // EOF
                    return new byte[0];
                // Type 2 records return no data and leave offset unchanged.
                case 2:
                    return new byte[0];
                case 3:
                    return new byte[0];
                case 4:
                    // Offset setzen
                    localOffset = Integer.parseInt(line.substring(9, 13), 16);
                    offset = (localOffset << 16);
                    return new byte[0];
                case 5:
                    return new byte[0];
                default:
                    // This message does not contain Checksum, so writeOSD reports it as
                    // WRITE_ERROR.
                    throw new ConfigException(1, "Error scanning Intel-HEX file");
            }
        }

        /**
         * writes the Motorola-S-Records from the *.cfg file into the flash of the Switch.
         */
        private void convertSrecToBin(final String line) throws ConfigException, DeviceConnectionException, BusyException {
            // The count byte of a record covers the address, data and checksum bytes; overhead is
            // the count byte plus the address bytes, so data starts at pair overhead + 1.
            int size = 0;
            int localOffset = 0;
            int overhead = 0;

            if (line.charAt(0) != 'S') {
                throw new ConfigException(1); // OSDLoad: stringbuffer does not start with 'S'
            }
            // Else: "S-Recorded begins with 'S0'"
            //       (nothing)
            //       "S-Recorded begins with 'S1'"
            //       here it is 2 bytes into the stringbuffer
            try {
                // S0 header lines return at once without a checksum check.
                switch (line.charAt(1)) {
                    case '0':
                        return;
                    case '1':
                        // An S1 address has at most four hex digits, so it is never 0x50000 or
                        // more, and every S1 record fails the offset check below.
                        size = Integer.parseInt(line.substring(2, 4), 16);
                        localOffset = Integer.parseInt(line.substring(4, 8), 16);
                        overhead = 3;
                        break;
                    case '2':
                        size = Integer.parseInt(line.substring(2, 4), 16);
                        localOffset = Integer.parseInt(line.substring(4, 10), 16);
                        overhead = 4;
                        break;
                    case '3':
                        size = Integer.parseInt(line.substring(2, 4), 16);
                        // Integer.parseInt rejects eight-digit addresses of 0x80000000 or more;
                        // the NumberFormatException becomes ConfigException below.
                        localOffset = Integer.parseInt(line.substring(4, 12), 16);
                        overhead = 5;
                        break;
                    default:
                        return; // ignore lines that have neither S1/S2/S3 nor S0
                }
            } catch (NumberFormatException ex) {
                throw new ConfigException(1);
            }

            // This local baos shadows the buffering field and holds only the data of this record.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(size - overhead);
            byte checksum = 0;
            // size++ includes the count byte in the loop. Example: S205050000AB4A has count 5,
            // address 0x050000 and overhead 4; pairs 1 to 6 read 05 05 00 00 AB 4A, only pair 5
            // (AB) is data, and the sum 0xFF plus one gives 0.
            size++;
            int i;
            for (i = 1; i <= size; i++) {
                int c = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
                checksum += (byte) c;
                if (i > overhead && i < size) {
                    baos.write(c);
                }
            }
            // the S-Record checksum is the ones' complement of the byte sum
            checksum++;
            if (checksum != 0) {
                throw new ConfigException(1, "SREC: Checksum Error");
            }
            // The address check comes after the checksum check, so a record with both faults
            // reports the checksum. writeIOCPU maps both errors to WRITE_ERROR.
            if (localOffset < 0x0050000) {
                // addresses below 0x50000 must not be written
                throw new ConfigException(1, "Offset is less than 0x50000");
            }
            // Each S-Record is written with its own controller call at its own address; blockSize
            // and targetOffset apply only to the Intel-Hex path.
            controller.setUpdateWrite((byte) level1, level2, level3, localOffset, baos.toByteArray(), checksumEnabled);
        }
    }
}
