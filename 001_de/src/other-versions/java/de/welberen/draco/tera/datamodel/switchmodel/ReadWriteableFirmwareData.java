/*
 * Sends firmware files from a local update archive or folder to a matrix switch, its boards,
 * extenders and IP CPUs, and reports progress as property-change events. The outer class looks up
 * the file entry through FirmwareAnalyzer and opens it as a stream. It then picks the controller
 * (local, external model or a direct IP CPU connection), works out option bits and hands the
 * stream to one of two inner writers while holding the model lock. FirmwareUpdater runs an update
 * through update open, write and close calls, and FirmwareUploader copies a file into the device
 * file system through file open, write and close calls. Both scale progress to 0..MAX_VALUE and
 * publish it under names built from the typePropertyMapper entry plus level suffixes, while the
 * negative UPDATE_* codes mark end states.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState;
import de.welberen.draco.tera.datamodel.communication.BasicTeraController;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Adds writing to the read-only firmware data; the owned FirmwareAnalyzer shares this object's
 * PropertyChangeSupport, so analysis events and transfer progress reach the same listeners.
 */
public class ReadWriteableFirmwareData extends ReadableFirmwareData {

    private static final Logger LOG = Logger.getLogger(ReadWriteableFirmwareData.class.toString());
    
    /**
     * Every progress property name starts with this prefix; listeners match on the full string, so
     * changing it or PROPERTY_PROGRESS renames every event built from these constants.
     */
    public static final String PROPERTY_BASE = "ReadWriteableFirmwareData.FirmwareData.";
    public static final String PROPERTY_PROGRESS = "Progress";
    
    /**
     * Example: for a type whose display name is D, the name is the prefix, then D, then
     * "Progress"; the DsgnCpu, DsgnIO8, Fan and Pwr names use fixed text in place of a display
     * name.
     */
    public static final String PROPERTY_CPU_PROGRESS = PROPERTY_BASE + UpdType.MATXCPU.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_PROGRESS = PROPERTY_BASE + UpdType.MATXIO8.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_LIO8_PROGRESS = PROPERTY_BASE + UpdType.MATLIO8.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_DSGNCPU_PROGRESS = PROPERTY_BASE + "DsgnCpu" + PROPERTY_PROGRESS;
    public static final String PROPERTY_DSGNIO8_PROGRESS = PROPERTY_BASE + "DsgnIO8" + PROPERTY_PROGRESS;
    public static final String PROPERTY_FAN_PROGRESS = PROPERTY_BASE + "Fan" + PROPERTY_PROGRESS;
    public static final String PROPERTY_PWR_PROGRESS = PROPERTY_BASE + "Pwr" + PROPERTY_PROGRESS;

    public static final String PROPERTY_CPU_PXP_PROGRESS = PROPERTY_BASE + UpdType.MATLPXP.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_DVI_PROGRESS = PROPERTY_BASE + UpdType.MATXDVI.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_CPU_HID_PROGRESS = PROPERTY_BASE + UpdType.MATXHID.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_OSD_PROGRESS = PROPERTY_BASE + UpdType.MATXOSD.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_VOSD_PROGRESS = PROPERTY_BASE + UpdType.MATXVOSD.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_OSL_PROGRESS = PROPERTY_BASE + UpdType.MATXOSL.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_VOSL_PROGRESS = PROPERTY_BASE + UpdType.MATXVOSL.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_LOSD_PROGRESS = PROPERTY_BASE + UpdType.MATLOSD.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_LVOSD_PROGRESS = PROPERTY_BASE + UpdType.MATLVOSD.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_LNK_PROGRESS = PROPERTY_BASE + UpdType.MATXLNK.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_LVOSC_PROGRESS = PROPERTY_BASE + UpdType.MATLVOSC.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_LBDG_PROGRESS = PROPERTY_BASE + UpdType.MATLBDG.getDisplayName() + PROPERTY_PROGRESS;
    public static final String PROPERTY_IO8_LOS_PROGRESS = PROPERTY_BASE + UpdType.MATLOS.getDisplayName() + PROPERTY_PROGRESS;
    
    /**
     * The EXT and IOEXT prefixes end in an underscore because the extender level numbers and file
     * name are appended directly, giving names such as prefix EXT_3_2_1_0_name.
     */
    public static final String PROPERTY_DSGN_PROGRESS = PROPERTY_BASE + "Dsgn";
    public static final String PROPERTY_EXT_PROGRESS = PROPERTY_BASE + "EXT" + "_";
    public static final String PROPERTY_IOEXT_PROGRESS = PROPERTY_BASE + "IOEXT" + "_";

    public static final String EXT = "EXT";

    /**
     * Negative end-state codes sent as new property values; they never collide with progress
     * values, which run from 0 to MAX_VALUE. UPDATE_DEFAULT is the old value of most events, and
     * since it differs from all of these and from every progress value, PropertyChangeSupport does
     * not drop those events as unchanged.
     */
    public static final int UPDATE_ABORTED = -1;
    public static final int UPDATE_FAILED = -2;
    public static final int UPDATE_COMPLETED = -3;
    public static final int UPDATE_RESET = -4;
    public static final int UPDATE_VERIFY = -5;
    public static final int UPDATE_WAITIOBOARD = -6;
    public static final int UPDATE_DEFAULT = -99;
    /**
     * Full-scale progress value: progress is bytes or characters sent times MAX_VALUE divided by
     * the stream size, so a finished single pass reports about 1000.
     */
    public static final int MAX_VALUE = 1000;
    /** Minimum extender firmware dates from which checksums are supported. */
    private static final LocalDate EXT_FPGA_REF_DATE = LocalDate.of(2011, 9, 27);
    /**
     * Applies to the HID extender types while the date above applies to the extender FPGA types;
     * firmware dated on the reference day itself already qualifies.
     */
    private static final LocalDate EXT_HID_REF_DATE = LocalDate.of(2011, 9, 26);
    /**
     * Main-module firmware dated strictly after this turns on the single-IO option (mask 8) and
     * the per-board progress names that carry level1.
     */
    public static final LocalDate SINGLE_IO_UPDATE_DATE = LocalDate.of(2016, 1, 1);
    /**
     * Main CPU firmware dated before this, or with a version below TIMEOUT_ON_UPDATE_VERSION, lets
     * updateFirmware treat a close timeout as success.
     */
    public static final LocalDate TIMEOUT_ON_UPDATE_DATE = LocalDate.of(2017, 5, 15);
    public static final LocalDate OSD_PORT_SHUTDOWN_DATE = LocalDate.of(2019, 2, 12);
    public static final String IPCPU_SOCKET_SUPPORT_VERSION = "01.02";
    public static final String TIMEOUT_ON_UPDATE_VERSION = "03.04";
    /**
     * Milliseconds: a DeviceConnectionException on update close that arrives after at least this
     * long becomes CLOSE_TIMEOUT_ERROR instead of CLOSE_ERROR.
     */
    private static final int TIMEOUT_ON_UPDATE_TIME = 8000;

    /**
     * Maximum size of the data, which can be transfered to the IPCPU.
     */
    public static final long MAX_IPCPU_SYS_FILE_SIZE = 2500000L;

    /**
     * The necessary ID for sending the update to the IPCPU.
     */
    private static final long IPCPU_CONNECTION_ID = 1;

    
    /**
     * Maps each update type to its progress base name and is filled in an instance initializer.
     * Several types share one name (all fans, all power supplies, both CPU types and SNMP), so
     * listeners tell them apart only by the level suffixes added later; a type absent from the map
     * gives null from get.
     */
    protected final Map<UpdType, String> typePropertyMapper;{
        typePropertyMapper = new EnumMap<UpdType, String>(UpdType.class);
        typePropertyMapper.put(UpdType.SNMP, PROPERTY_CPU_PROGRESS);

        typePropertyMapper.put(UpdType.PWRC48, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRC64, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRC80, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE48, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE80, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE160, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE288, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE576, PROPERTY_PWR_PROGRESS);

        typePropertyMapper.put(UpdType.FANC48, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANC64, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANC80, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE48, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE80, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE160, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE288, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE576, PROPERTY_FAN_PROGRESS);

        typePropertyMapper.put(UpdType.DSGNCPU, PROPERTY_DSGNCPU_PROGRESS);
        typePropertyMapper.put(UpdType.DSGNIO8, PROPERTY_DSGNIO8_PROGRESS);
        typePropertyMapper.put(UpdType.MATXCPU, PROPERTY_CPU_PROGRESS);
        
        typePropertyMapper.put(UpdType.MATXHID, PROPERTY_CPU_HID_PROGRESS);
        typePropertyMapper.put(UpdType.MATXDVI, PROPERTY_CPU_DVI_PROGRESS);
        typePropertyMapper.put(UpdType.MATLCPU, PROPERTY_CPU_PROGRESS);
        
        typePropertyMapper.put(UpdType.MATLPXP, PROPERTY_CPU_PXP_PROGRESS);
        typePropertyMapper.put(UpdType.MATXIO8, PROPERTY_IO8_PROGRESS);
        typePropertyMapper.put(UpdType.MATLIO8, PROPERTY_LIO8_PROGRESS);
        typePropertyMapper.put(UpdType.MATXOSD, PROPERTY_IO8_OSD_PROGRESS);
        typePropertyMapper.put(UpdType.MATXVOSD, PROPERTY_IO8_VOSD_PROGRESS);
        typePropertyMapper.put(UpdType.MATXOSL, PROPERTY_IO8_OSL_PROGRESS);
        typePropertyMapper.put(UpdType.MATXVOSL, PROPERTY_IO8_VOSL_PROGRESS);
        typePropertyMapper.put(UpdType.MATLOSD, PROPERTY_IO8_LOSD_PROGRESS);
        typePropertyMapper.put(UpdType.MATLVOSD, PROPERTY_IO8_LVOSD_PROGRESS);
        typePropertyMapper.put(UpdType.MATXLNK, PROPERTY_IO8_LNK_PROGRESS);
        typePropertyMapper.put(UpdType.MATLVOSC, PROPERTY_IO8_LVOSC_PROGRESS);
        typePropertyMapper.put(UpdType.MATLBDG, PROPERTY_IO8_LBDG_PROGRESS);
        typePropertyMapper.put(UpdType.MATLOS, PROPERTY_IO8_LOS_PROGRESS);
        
        // Runs after the explicit entries, so every type whose name begins with EXT ends up on the
        // shared extender prefix, replacing any earlier entry.
        for (UpdType updType : UpdType.values()) {
            if (updType.getName().startsWith(EXT)) {
                typePropertyMapper.put(updType, PROPERTY_EXT_PROGRESS);
            }
        }
    }

    /**
     * Holds the selected update path and the parsed FirmwareInformation per type; every transfer
     * and size method looks its file up through it.
     */
    private final FirmwareAnalyzer firmwareAnalyzer;

    public ReadWriteableFirmwareData(final TeraSwitchDataModel switchDataModel, final PropertyChangeSupport pcs) {
        super(switchDataModel, pcs);
        // The analyzer gets the same PropertyChangeSupport, so its events and the transfer events
        // go to one listener set.
        this.firmwareAnalyzer = new FirmwareAnalyzer(pcs);
    }

    public FirmwareAnalyzer getFirmwareAnalyzer() {
        return firmwareAnalyzer;
    }

    /**
     * Returns the base name only; the level suffixes used in real events are added by
     * firePropertyChanged and the writers.
     */
    public String getPropertyNameForType(final UpdType updType) {
        return typePropertyMapper.get(updType);
    }
    
    @Override
    public File getUpdatePath(TeraExtension extension) {
        return firmwareAnalyzer.getUpdatePath(extension);
    }

    @Override
    public void setUpdatePath(File file, TeraExtension extension) {
        firmwareAnalyzer.setUpdatePath(file, extension, false);
    }
    
    @Override
    public void reset() {
        // Sends UPDATE_RESET under the bare base names; a listener registered for an exact
        // suffixed name such as base_1_0 gets no event from this method, since
        // PropertyChangeSupport delivers named events only to listeners of that exact name.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_FAN_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_PWR_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_PXP_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HID_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DVI_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_LIO8_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_OSD_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_OSL_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_VOSD_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_VOSL_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LOSD_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LVOSD_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LNK_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LVOSC_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LBDG_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        // The LOS name is reset both bare and with the _0 suffix, the form progress events take
        // for level4 0 when level1 is 255.
        getPropertyChangeSupport().firePropertyChange(String.format("%s_0", PROPERTY_IO8_LOS_PROGRESS), UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LOS_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);

        getPropertyChangeSupport().firePropertyChange(PROPERTY_EXT_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IOEXT_PROGRESS, UPDATE_DEFAULT, UPDATE_RESET);
        LOG.log(Level.INFO, "Reset all");

    }

    @Override
    public long calculateFileSize(UpdType updType) {
        // check valid firmware information
        FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);
        // Without parsed firmware information there is no file name to look for, so the size is
        // reported as 0.
        if (firmwareInformation == null) {
            LOG.log(Level.SEVERE, String.format("FirmwareInformation not available: %s", updType.getDisplayName()));
            return 0;
        }

        InputStream is = null;
        int fileSize = 0;

        try {
            // The update path is either a zip archive or a folder. For an archive the entries are
            // scanned in order, and the ZipInputStream itself, positioned at the matching entry,
            // becomes the data stream; closing it in finally also closes the archive.
            if (firmwareAnalyzer.getUpdatePath().isDirectory() == false) {
                FileInputStream fis = new FileInputStream(firmwareAnalyzer.getUpdatePath());
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry entry;

                while ((entry = zis.getNextEntry()) != null) {
                    if (firmwareInformation.getFileName().equals(entry.getName())) {
                        is = zis;
                        break;
                    }
                }

                // No entry carries the firmware's file name: the archive is closed here because is
                // is still null and finally would skip it.
                if (is == null) {
                    zis.close();
                    return 0;
                }
            } else {
                // In folder mode the file name is resolved against the update path, and an
                // unreadable file yields 0 instead of an exception.
                final File file = new File(getUpdatePath(null), firmwareInformation.getFileName());

                if (file.canRead() == false) {
                    return 0;
                }

                is = new FileInputStream(file);
            }
            
            // The reader wraps the entry or file stream; its available() count drives the counting
            // loop below.
            CfgReader reader = new CfgReader(is);
            
            try {
                // Reads the 35-byte header: three level bytes, a two-byte block size and 30
                // further bytes. It is rebuilt into bos only to measure it, so fileSize starts at
                // 35 for any file with a full header.
                byte fileLevel1 = (byte) reader.readByteValue();
                byte fileLevel2 = (byte) reader.readByteValue();
                byte fileLevel3 = (byte) reader.readByteValue();
                int blockSize = reader.read2ByteValue();
                
                // The writer is built only for calculateBlockSize; no write call is made on it in
                // this method.
                OsdExtenderFirmwareWriter osdExtenderFirmwareWriter = new OsdExtenderFirmwareWriter(fileLevel1, fileLevel2, fileLevel3, blockSize, getSwitchDataModel().getController());

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(fileLevel1);
                bos.write(fileLevel2);
                bos.write(fileLevel3);
                // Block size goes out low byte first, e.g. 0x0400 is written as 0x00 then 0x04.
                bos.write(blockSize & 0xFF);
                bos.write((blockSize >> 8) & 0xFF);
                bos.write(reader.readByteArray(30));
                fileSize = bos.toByteArray().length;

                // Counts the body as the device would receive it: extender types on config version
                // 196612 or later, and the listed MATL types on 196613 or later, are read in lines
                // of up to 1024 bytes and counted through calculateBlockSize; everything else is
                // counted in raw chunks of up to 2048 bytes.
                while (reader.available() > 0) {
                    if ((updType.getName().startsWith(EXT) && getSwitchDataModel().getConfigMetaData().getVersion() >= 196612)
                            || ((updType == UpdType.MATLPXP || updType == UpdType.MATLOSD || updType == UpdType.MATLVOSD || updType == UpdType.MATLVOSC || updType == UpdType.MATLBDG) && getSwitchDataModel().getConfigMetaData().getVersion() >= 196613)) {
                        String line = reader.readLine(reader.available() < 1024 ? reader.available() : 1024);
                        fileSize += osdExtenderFirmwareWriter.calculateBlockSize(line);
                    } else {
                        final int length = reader.available() < 2048 ? reader.available() : 2048;
                        final byte[] bytes = reader.readByteArray(length);
                        fileSize += bytes.length;
                    }
                }
            } catch (ConfigException | DeviceConnectionException | FirmwareUpdateException ex) {
                // A header, writer or device error stops counting, and the total reached so far is
                // returned.
                LOG.log(Level.SEVERE, ex.getMessage());
            }
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, ex.getMessage());
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, ex.getMessage());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
        }

        // The int total is widened to long; 0 means missing information, a missing entry or an
        // unreadable file.
        return fileSize;
    }

    @Override
    public UpdateState updateFirmware(final int level1, final byte level2, final byte level3, final byte level4, final String name, final int initialOptions) {
        // The type is resolved from three levels and the name. UNKNOWN passes only with the
        // developerAccess system property and a FirmwareInformation stored under UNKNOWN whose
        // file name starts with the requested name; otherwise INIT_ERROR.
        UpdType updType = UpdType.valueOf(level1, level2, level3, name);
        int options = initialOptions;

        // check supported types first:
        if (updType == UpdType.UNKNOWN) {
            // if the developerAccess-flag is set, allow unknown updTypes (user
            // can load an appropriate firmware)
            // but only, if a FirmwareInformation with appropriate name is
            // available
            boolean valid = false;
            if (System.getProperty("developerAccess") != null) {
                FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);
                if (firmwareInformation != null && firmwareInformation.getFileName().startsWith(name)) {
                    valid = true;
                }
            }
            if (!valid) {
                LOG.log(Level.SEVERE, String.format("Unknown updType: %d_%d_%d (%s)", level1, level2, level3, name));
                return UpdateState.INIT_ERROR;
            }
        } else {
            // Interruption is checked only for known types; an interrupted thread returns ABORTED
            // before any file is opened, after sending UPDATE_ABORTED.
            if (Thread.currentThread().isInterrupted()) {
                LOG.log(Level.INFO, String.format("Update aborted: %d_%d_%d (%s)", level1, level2, level3, name));
                firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_ABORTED);
                return UpdateState.ABORTED;
            }
        }


        // check valid firmware information
        FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);

        if (firmwareInformation == null) {
            LOG.log(Level.SEVERE, String.format("FirmwareInformation not available: %d_%d_%d (%s)", level1, level2, level3, name));
            return UpdateState.INIT_ERROR;
        }

        InputStream is = null;

        // The local controller is the default target. With level4 equal to 1 an external model is
        // fetched for the address from getNetworkDataCurrent2; if that lookup throws, the error is
        // only logged and the local controller is kept.
        Lock lock = getSwitchDataModel().getLock();
        boolean timeOutOnUpdate = false;
        boolean validIpCpu = false;
        BasicTeraController controller = getSwitchDataModel().getController();

        TeraSwitchDataModel externalModel = getSwitchDataModel();
        
        try {
            if (level4 == 1) {
                String address = IpUtil.getAddressString(getSwitchDataModel().getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                externalModel = Utilities.getExternalModel(getSwitchDataModel(), address, false);
            }
            
            controller = externalModel.getController();
        } catch (BusyException|ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        // lock() sits inside the try, so the unlock in finally also runs on the early returns
        // below (CONFIG_FILE_ERROR, FILE_SIZE, NOT_REACHEABLE).
        try {
            // hold the model lock for the whole update
            lock.lock();

            if (firmwareAnalyzer.getUpdatePath().isDirectory() == false) {
                FileInputStream fis = new FileInputStream(firmwareAnalyzer.getUpdatePath());
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry entry;

                while ((entry = zis.getNextEntry()) != null) {
                    if (firmwareInformation.getFileName().equals(entry.getName())) {
                        is = zis;
                        break;
                    }
                }
                // If the archive has no matching entry it is closed here and is stays null.
                if (is == null) {
                    zis.close();
                }
            } else {
                final File file = new File(getUpdatePath(null), firmwareInformation.getFileName());

                if (file.canRead() == false) {
                    LOG.log(Level.SEVERE, String.format("UPD file ist not available: %s, %s", firmwareInformation.getFileName(), file.getAbsolutePath()));
                    return UpdateState.CONFIG_FILE_ERROR;
                }

                is = new FileInputStream(file);
            }


            // Checksum support is derived from the target model's firmware and stored under option
            // mask 4, which FirmwareUpdater reads back as checksumEnabled; a failed version query
            // surfaces through the catch blocks below.
            boolean checksumSupported = isChecksumSupported(externalModel, updType, level1, level2);

            options = Utilities.setBits(options, checksumSupported, 4);

            // IP CPU images larger than MAX_IPCPU_SYS_FILE_SIZE are refused unless option mask 2
            // requests transfer over IP. With that mask the port's extender is looked up and a
            // direct controller to its IP CPU address on port 8000 replaces the target; if the
            // port, extender or IP CPU config is missing, NOT_REACHEABLE is returned.
            if (updType.toString().startsWith("EXT")) {
                if (updType.equals(UpdType.EXT_IPCPU_SYS) || updType.equals(UpdType.EXT_IPCPU_APP)) {
                    if (firmwareInformation.getSize() > MAX_IPCPU_SYS_FILE_SIZE && !Utilities.areBitsSet(options, 2)) {
                        return UpdateState.FILE_SIZE;
                    } else if (Utilities.areBitsSet(options, 2)) {

                        // Example: level1 2 and level2 3 give port 11, and getPortData receives
                        // index 10, the port number minus one.
                        final PortData portData = getSwitchDataModel().getConfigDataManager().getPortData(levelToPort(level1, level2) - 1);

                        if (portData != null) {
                            final ExtenderData extenderData = portData.getExtenderData();
                            if (extenderData != null) {
                                final IpCpuConfigData ipCpuConfigData = extenderData.getIpCpuConfigData();
                                if (ipCpuConfigData != null) {
                                    final BasicTeraController ipController = new BasicTeraController();
                                    final String address = String.format("%s:%d", IpUtil.getAddressString(ipCpuConfigData.getIpAddress()), 8000);
                                    ipController.setIdentifier(IPCPU_CONNECTION_ID);
                                    ipController.setConnection(IPCPU_CONNECTION_ID, address);
                                    controller = ipController;
                                    LOG.log(Level.INFO, String.format("Connected to IPCPU: %s", address));
                                    validIpCpu = true;
                                }
                            }
                        }
                        if (!validIpCpu) {
                            return UpdateState.NOT_REACHEABLE;
                        }
                    }
                }
            } else {
                // Only the main CPU type checks whether its firmware may drop the connection on
                // close; the single-IO bit (mask 8) is set for all non-extender types.
                if (updType.equals(UpdType.MATXCPU)) {
                    timeOutOnUpdate = hasTimeOutOnUpdate();
                }
                options = Utilities.setBits(options, isSingleIoUpdateSupported(), 8);
            }

            LOG.log(Level.INFO, String.format("Update: %d_%d_%d, checksumSupported=%s", level1, level2, level3, checksumSupported ? "y" : "n"));
            byte modifiedLevel3 = level3;

            // Option mask 1 forces level3 to 1 for the updater, while the caller's level3 still
            // goes into the event names.
            if (Utilities.areBitsSet(options, 1)) {
                modifiedLevel3 = 1;
            }

            // This constructor reads the file header for its block size but replaces the header's
            // levels with these arguments.
            UpdateState updateState = new FirmwareUpdater(updType, controller, is, level1, level2, modifiedLevel3, level4, options).write();

            firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_COMPLETED);
            return updateState;
        } catch (FirmwareUpdateException ce) {
            // A close timeout counts as success for CPU firmware known to drop the connection on
            // close; that path returns OK without sending UPDATE_COMPLETED or UPDATE_FAILED.
            if (timeOutOnUpdate && ce.getState().equals(UpdateState.CLOSE_TIMEOUT_ERROR)) {
                return UpdateState.OK;
            }
            LOG.log(Level.SEVERE, "", ce);
            firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_FAILED);
            LOG.log(Level.SEVERE, "", ce);
            return ce.getState();
        } catch (IOException ioe) {
            LOG.log(Level.SEVERE, "", ioe);
            firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_FAILED);
            return UpdateState.CONFIG_FILE_ERROR;
        } catch (BusyException ioe) {
            // A busy matrix returns BUSY_ERROR without a failure event.
            LOG.log(Level.WARNING, "Matrix is busy", ioe);
             return UpdateState.BUSY_ERROR;
        } finally {
            // The IP CPU controller exists only for this update, so its connection is dropped with
            // the id it was opened with; then the stream is closed and the lock released.
            if (validIpCpu) {
                try {
                    controller.disconnect(IPCPU_CONNECTION_ID);
                } catch (DeviceConnectionException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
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

    @Override
    public UpdateState uploadFirmware(final int level1, final byte level2, final byte level3, final byte level4, final String name, final int mode, final boolean forceUpdate) {
        // On SNMP configurations level1 becomes 1 for the type lookup only; the caller's level1
        // still goes to the uploader and the event names.
        final boolean isSNMP = getSwitchDataModel().getConfigMetaData().isSnmpVersion();
        final UpdType updType = UpdType.valueOf(isSNMP ? 1 : level1, level2, level3, name);
        final StringBuilder absolutePath = new StringBuilder();
        // Builds the device-side file name: mode 4 puts it under update/, and the MATL CPU and IO8
        // types use their enum name instead of the caller's name. With mode 4 and name ABC the
        // uploader opens update/ABC.UPD.
        if (mode == 4) {
            absolutePath.append("update/");
        }
        if (updType == UpdType.MATLCPU || updType == UpdType.MATLIO8) {
            absolutePath.append(updType.toString());
        } else {
            absolutePath.append(name);
        }

        // check supported types first:
        if (updType == UpdType.UNKNOWN) {
            // Unlike updateFirmware there is no developer-access exception here; an unknown type
            // returns INIT_ERROR without any event.
            return UpdateState.INIT_ERROR;
        }

        if (Thread.currentThread().isInterrupted()) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_ABORTED);
            return UpdateState.ABORTED;
        }

        // check valid firmware information
        FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);

        if (firmwareInformation == null) {
            return UpdateState.INIT_ERROR;
        }

        InputStream is = null;

        Lock lock = getSwitchDataModel().getLock();

        try {
            // hold the model lock for the whole upload
            lock.lock();

            if (firmwareAnalyzer.getUpdatePath().isDirectory() == false) {
                FileInputStream fis = new FileInputStream(firmwareAnalyzer.getUpdatePath());
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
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

                if (file.canRead() == false) {
                    return UpdateState.CONFIG_FILE_ERROR;
                }

                is = new FileInputStream(file);
            }

            // Controller choice follows updateFirmware: level4 equal to 1 targets the external
            // model, and a failed lookup leaves the local controller.
            BasicTeraController controller = getSwitchDataModel().getController();

            try {

                TeraSwitchDataModel externalModel = getSwitchDataModel();

                if (level4 == 1) {
                    String address = IpUtil.getAddressString(getSwitchDataModel().getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                    externalModel = Utilities.getExternalModel(getSwitchDataModel(), address, false);
                }

                controller = externalModel.getController();
            } catch (BusyException|ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }

            final UpdateState updateState;
            // A forced upload in mode 4 writes the file twice, to the update and bin folders;
            // otherwise one FirmwareUploader pass is made. Only the returned state decides between
            // the completed and failed events.
            if (forceUpdate && mode == 4) {
                updateState = doLinuxForceUpdate(updType, level1, level2, level4, absolutePath.toString(), controller, name, is, mode);
            } else {
                updateState = new FirmwareUploader(updType, level1, level2, level3, level4, absolutePath.toString(), controller, is, mode).write();
            }
                
            if (updateState == UpdateState.OK) {
                firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_COMPLETED);
            } else {
                firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_FAILED);
            }
            return updateState;
        } catch (FirmwareUpdateException ce) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_FAILED);
            return ce.getState();
        } catch (IOException  | BusyException ioe) {
            // Stream read errors and a busy matrix are both reported as CONFIG_FILE_ERROR.
            firePropertyChanged(updType, level1, level2, level3, level4, name, UPDATE_FAILED);
            return UpdateState.CONFIG_FILE_ERROR;
        } finally {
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
     * Copies the whole stream into memory because it can be read once and is sent twice. Each pass
     * is a FirmwareUploader with level3 0 in two-step mode, which halves the progress factor; the
     * first pass starts at 0, the second at 500. For a 4000-byte file the factor is 1000 / 8000 =
     * 0.125, so each pass adds 500 and the bar runs 0..1000. The bin copy runs only after the
     * first pass returns OK.
     */
    private UpdateState doLinuxForceUpdate(final UpdType updType, final int level1, final byte level2, final byte level4, final String path,  final BasicTeraController controller, final String name, final InputStream is, final int mode) throws IOException, BusyException, FirmwareUpdateException {
        // buffer the stream, the data is written twice (update path and bin path)
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) > -1) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
        InputStream is2 = new ByteArrayInputStream(baos.toByteArray());

        FirmwareUploader uploader = new FirmwareUploader(updType, level1, level2, (byte) 0, level4, path, controller, is1, mode);
        uploader.set2StepUpdateEnabled(true, 0);
        UpdateState updateState = uploader.write();

        if (updateState == UpdateState.OK) {
            final StringBuilder binPath = new StringBuilder();
            // Only mode 4 reaches this method from uploadFirmware, so the second name is bin/ plus
            // the same file part as the first.
            if (mode == 4) {
                binPath.append("bin/");
            }
            if (updType == UpdType.MATLCPU || updType == UpdType.MATLIO8) {
                binPath.append(updType.toString());
            } else {
                binPath.append(name);
            }
            uploader = new FirmwareUploader(updType, level1, level2, (byte) 0, level4, binPath.toString(), controller, is2, mode);
            uploader.set2StepUpdateEnabled(true, 500);
            updateState = uploader.write();
        }
        return updateState;
    }

    /**
     * verify, if the specified updType support checksum.
     */
    private boolean isChecksumSupported(final TeraSwitchDataModel model, final UpdType updType, final int level1, final byte level2) throws BusyException, FirmwareUpdateException {
        boolean checksumSupported = false;

        // Extender HID and FPGA types depend on the date of the firmware read at level3 1 of the
        // target model, while the remaining extender types count as supported. Among other types
        // only the fan, power and listed OSD and link cases return true; all others stay false.
        if (updType.toString().startsWith(EXT)) {
            switch (updType) {
                case EXT_HID_CON:
                case EXT_HID_CPU:
                    checksumSupported = isChecksumSupported(model, EXT_HID_REF_DATE, level1, level2, (byte) 1);
                    break;
                case EXT_EXT_CON:
                case EXT_EXT_CPU:
                case EXT_EXT_VCON:
                case EXT_EXT_VCPU:
                    checksumSupported = isChecksumSupported(model, EXT_FPGA_REF_DATE, level1, level2, (byte) 1);
                    break;
                default:
                    // all other extender updates always support checksum
                    checksumSupported = true;
                    break;
            }
        } else {
            switch (updType) {
                case MATXVOSL:
                case MATXOSL:
                case MATXLNK:
                case FANC48:
                case FANC64:
                case FANC80:
                case FANE48:
                case FANE80:
                case FANE160:
                case FANE288:
                case FANE576:

                case PWRC48:
                case PWRC64:
                case PWRC80:
                case PWRE80:
                case PWRE160:
                case PWRE288:
                case PWRE576:
                    // these types always support checksum
                    checksumSupported = true;
                    break;
                default:
                    break;
            }
        }
        return checksumSupported;
    }

    /**
     * Reads the version string for the given levels and accepts it when its date is on or after
     * refDate; an unparsed date gives false, a null refDate gives false, and a ConfigException
     * becomes CONNECTION_ERROR.
     */
    private boolean isChecksumSupported(final TeraSwitchDataModel model, final LocalDate refDate, final int level1, final byte level2, byte level3) throws FirmwareUpdateException, BusyException {
        if (refDate != null) {
            try {
                final String version = model.getVersion((byte)level1, level2, level3);
                final LocalDate versionDate = ModuleData.getVersionDate(version);
                return versionDate != null && (versionDate.isAfter(refDate) || versionDate.isEqual(refDate));
            } catch (ConfigException ex) {
                throw new FirmwareUpdateException(UpdateState.CONNECTION_ERROR);
            }
        }
        return false;
    }

    /**
     * Asks the main module (levels 0, 0, 0) for its firmware version and returns true only for a
     * date strictly after SINGLE_IO_UPDATE_DATE; a ConfigException becomes VERSION_CHECK. Each
     * call queries the device again, and firePropertyChanged makes this call for IO8 and OSD-type
     * events.
     */
    private boolean isSingleIoUpdateSupported() throws FirmwareUpdateException, BusyException {
        try {
            final String version = getSwitchDataModel().getVersion((byte)0, (byte)0, (byte)0);

            final LocalDate versionDate = ModuleData.getVersionDate(version);
            return versionDate.isAfter(SINGLE_IO_UPDATE_DATE);
        } catch (ConfigException ex) {
            throw new FirmwareUpdateException(UpdateState.VERSION_CHECK);
        }
    }

    /**
     * True when the main firmware's version, with its first character dropped, sorts below 03.04
     * as a string, or its date is before TIMEOUT_ON_UPDATE_DATE; a missing date or version gives
     * false. The comparison is lexicographic, so 03.02 is below and 03.10 is not.
     */
    private boolean hasTimeOutOnUpdate() throws FirmwareUpdateException, BusyException {
        try {
            final String version = getSwitchDataModel().getVersion((byte)0, (byte)0, (byte)0);

            final LocalDate versionDate = ModuleData.getVersionDate(version);
            String versionVersion = ModuleData.getVersionVersion(version);
            if (versionDate == null || versionVersion == null) {
                return false;
            } else {
                versionVersion = versionVersion.substring(1);
                return versionVersion.compareTo(ReadWriteableFirmwareData.TIMEOUT_ON_UPDATE_VERSION) < 0 || versionDate.isBefore(ReadWriteableFirmwareData.TIMEOUT_ON_UPDATE_DATE);
            }
        } catch (ConfigException ex) {
            throw new FirmwareUpdateException(UpdateState.CHECKSUM_ERROR);
        }
    }

    /**
     * Sends an end state under a name built from the type's base name. Extender example: the EXT
     * prefix with levels 3, 2, 1, 0 and name X gives prefix EXT_3_2_1_0_X. Other types use
     * base_level4, or base_level1_level4 for IO8 and OSD-type boards when single-IO update is
     * supported and level1 is not 255, or base_level2_level4 for fans.
     */
    protected void firePropertyChanged(final UpdType updType, final int level1, final byte level2, final byte level3, final byte level4, String name, int value) {
        if (updType.toString().startsWith(EXT)) {
            final String propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}_{5}", typePropertyMapper.get(updType), level1, level2, level3, level4, name);
            LOG.log(Level.INFO, MessageFormat.format("{0}, {1}", propertyName, value));
            getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
        } else {
            String propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4);
            // A failed version query is only logged, and the name falls back to base_level4.
            try {
                if ((updType.equals(UpdType.MATXIO8) || updType.equals(UpdType.MATLIO8)) && isSingleIoUpdateSupported() && level1 != 255) {
                    propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4);
                } else if ((updType.equals(UpdType.MATXOSD) || updType.equals(UpdType.MATXOSL) || updType.equals(UpdType.MATXVOSD) || updType.equals(UpdType.MATXVOSL) || updType.equals(UpdType.MATLOSD) || updType.equals(UpdType.MATLVOSD) || updType.equals(UpdType.MATXLNK) || updType.equals(UpdType.MATLVOSC) || updType.equals(UpdType.MATLBDG) || updType.equals(UpdType.MATLOS)) && isSingleIoUpdateSupported() && level1 != 255) {
                    propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4);
                } else if (updType.getDisplayName().startsWith("FAN")) {
                    propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level2, level4);
                }
            } catch (BusyException|FirmwareUpdateException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            LOG.log(Level.INFO, MessageFormat.format("{0}, {1}", propertyName, value));
            getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
        }
    }
  
    @Override
    public Map<String, Map<String, String>> getUpdateInformation() {
        return firmwareAnalyzer.getUpdateInformation();
    }
    
    @Override
    public FirmwareInformation getFirmwareInformation(final UpdType updType) {
        return firmwareAnalyzer.getFirmwareInformations().get(updType);
    }

    @Override
    public Collection<FirmwareInformation> getFirmwareInformations() {
        return firmwareAnalyzer.getFirmwareInformations().values();
    }
    
    @Override
    public FirmwareData.FirmwareInformation getIOFirmwareInformation(final int level1, final String name) throws BusyException {
        // Returns null for a null name or a blank version string; otherwise splits the string from
        // getIOBoardExtenderFileVersion into version and date, with size -1.
        FirmwareData.FirmwareInformation information = null;
        if (name == null) {
            return information;
        }
        final String versionString = getIOBoardExtenderFileVersion(level1, name);
        if (versionString != null && !versionString.trim().isEmpty()) {
            final String version = ModuleData.getVersionVersion(versionString);

            final LocalDate date = ModuleData.getVersionDate(versionString);
            information = new FirmwareData.FirmwareInformation(name, version, date, -1);
        }

        return information;
    }

    /**
     * Each level1 step spans eight ports: level1 3 and level2 5 give (3 - 1) * 8 + 5 = 21.
     */
    private static int levelToPort(final int level1, final int level2) {
        return (level1 - 1) * 8 + level2;
    }

    /**
     * Copies a firmware file into the device file system as name plus .UPD through setFileOpen,
     * setFileWrite and setFileClose on level1, sending progress after every write. write() divides
     * factor in place, so each instance serves one call of write().
     */
    private final class FirmwareUploader {

        private UpdType updType;
        private BasicTeraController controller;
        private int level1;
        private byte level2;
        private byte level3;
        private byte level4;
        private String name;
        private int mode;
        private CfgReader reader;
        /**
         * Starts at MAX_VALUE and becomes progress per byte once write() divides it by the stream
         * size.
         */
        private BigDecimal factor = new BigDecimal(MAX_VALUE);
        /**
         * Offset added to every progress value; doLinuxForceUpdate sets 500 for its second pass.
         */
        private int startValue = 0;
        private int dataLength = 0;
        private OsdExtenderFirmwareWriter osdExtenderFirmwareWriter;
        private boolean is2StepUpdate = false;

        public FirmwareUploader(final UpdType updType, final int level1, final byte level2, final byte level3, final byte level4, final String name, final BasicTeraController controller, final InputStream is, final int mode) throws FirmwareUpdateException, BusyException {
            this.updType = updType;
            this.controller = controller;
            reader = new CfgReader(is);
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
            this.level4 = level4;
            this.name = name;
            this.mode = mode;
        }
        
        /**
         * Must be called before write(): two-step mode doubles the divisor so one pass covers half
         * of the range.
         */
        public void set2StepUpdateEnabled(final boolean enabled, final int startValue) {
            is2StepUpdate = enabled;
            this.startValue = startValue;
        }

        public UpdateState write() {
            try {
                // Any open error returns OPEN_ERROR before any data is read.
                controller.setFileOpen((byte) level1, mode, name + ".UPD");
            } catch (DeviceConnectionException|ConfigException|BusyException ex) {
                LOG.log(Level.WARNING, String.format("write -- setFileOpen: %s.UPD, %d_%d_%d_%d", name, level1, level2, level3, level4), ex);
                return UpdateState.OPEN_ERROR;
            }
            try {
                // Example: a 2000-byte stream gives 1000 / 2000 = 0.5 per byte, or 0.25 in
                // two-step mode; rounding up at 20 places keeps the final product at or just above
                // the target, so the int cast still reaches it.
                factor = factor.divide(new BigDecimal(reader.size() * (is2StepUpdate ? 2 : 1)), 20, RoundingMode.UP);

                // For MATLOS the 35-byte header is skipped when more than 35 bytes remain, so only
                // the body is uploaded.
                if (updType == UpdType.MATLOS) {
                    if (reader.available()>35) {
                        try {
                            reader.readByteValue();
                            reader.readByteValue();
                            reader.readByteValue();
                            reader.read2ByteValue();
                            reader.readString(30, 0);

                        } catch (ConfigException ex) {
                            throw new FirmwareUpdateException(UpdateState.INIT_ERROR);
                        }
                    }
                } else if ((updType.getName().startsWith(EXT) && getSwitchDataModel().getConfigMetaData().getVersion() >= 196612)
                        || ((updType == UpdType.MATLPXP || updType == UpdType.MATLOSD || updType == UpdType.MATLVOSD || updType == UpdType.MATLVOSC || updType == UpdType.MATLBDG) && getSwitchDataModel().getConfigMetaData().getVersion() >= 196613)) {
                    // For extender and listed MATL types on newer configurations, the 35-byte
                    // header is rebuilt and sent as a first write of its own, and a block writer
                    // is set up with the caller's levels rather than the header's for the body
                    // lines.
                    byte fileLevel1 = (byte) reader.readByteValue();
                    byte fileLevel2 = (byte) reader.readByteValue();
                    byte fileLevel3 = (byte) reader.readByteValue();
                    int blockSize = reader.read2ByteValue();
                    osdExtenderFirmwareWriter = new OsdExtenderFirmwareWriter(level1, level2, level3, blockSize, controller);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bos.write(fileLevel1);
                    bos.write(fileLevel2);
                    bos.write(fileLevel3);
                    bos.write(blockSize & 0xFF);
                    bos.write((blockSize >> 8) & 0xFF);
                    bos.write(reader.readByteArray(30));
                    controller.setFileWrite((byte) level1, bos.toByteArray());

                }

                // Lines of up to 1024 bytes go through the block writer in UPLOAD mode for
                // extender types other than MATLOS and the IP CPU types, and for the listed MATL
                // types; all other data is copied in raw chunks of up to 2048 bytes. dataLength
                // counts characters or bytes read.
                while (reader.available() > 0) {
                    if (updType != UpdType.MATLOS && updType != UpdType.EXT_IPCPU_SYS && updType != UpdType.EXT_IPCPU_APP && updType.getName().startsWith(EXT) && getSwitchDataModel().getConfigMetaData().getVersion() >= 196612
                            || ((updType == UpdType.MATLPXP || updType == UpdType.MATLOSD || updType == UpdType.MATLVOSD || updType == UpdType.MATLVOSC || updType == UpdType.MATLBDG) && getSwitchDataModel().getConfigMetaData().getVersion() >= 196613)) {
                        String line = reader.readLine(reader.available() < 1024 ? reader.available() : 1024);
                        osdExtenderFirmwareWriter.writeBlock(line, false, reader.available() == 0, OsdExtenderFirmwareWriter.Mode.UPLOAD);
                        dataLength += line.length();
                    } else {
                        final int length = reader.available() < 2048 ? reader.available() : 2048;
                        final byte[] bytes = reader.readByteArray(length);
                        controller.setFileWrite((byte) level1, bytes);
                        dataLength += length;
                    }
                    // Example: factor 0.5, dataLength 1024 and startValue 0 give progress 512; an
                    // event is sent after every line or chunk, with UPDATE_DEFAULT as old value.
                    int value = startValue + (int) (dataLength * factor.doubleValue());
                    String propertyName;
                    // Extender names use the EXT prefix with all four levels and the name field,
                    // which here is the device path such as update/ABC; MATLOS uses base_level4
                    // for level1 255 and base_level1_level4 otherwise; other types add level1 only
                    // when it is neither 0 nor 255.
                    if (updType.toString().startsWith(EXT)) {
                        propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}_{5}", PROPERTY_EXT_PROGRESS, level1, level2, level3, level4, name);
                    } else if (updType == UpdType.MATLOS) {
                            if (level1 == 255) {
                                propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4);
                            } else {
                                propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4);
                            }
                    } else if (level1 != 0 && level1 != 255) {
                        propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4);
                    } else {
                        propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4);
                    }
                    getPropertyChangeSupport().firePropertyChange(propertyName, UPDATE_DEFAULT, value);
                }
            } catch (DeviceConnectionException ex) {
                // Any transfer error returns WRITE_ERROR without reaching setFileClose.
                LOG.log(Level.WARNING, String.format("write: %s.UPD, %d_%d_%d_%d", name, level1, level2, level3, level4), ex);
                return UpdateState.WRITE_ERROR;
            } catch (ConfigException|FirmwareUpdateException|IOException|BusyException ex) {
                LOG.log(Level.WARNING, String.format("write: %s.UPD, %d_%d_%d_%d", name, level1, level2, level3, level4), ex);
                return UpdateState.WRITE_ERROR;
            }
            // A close error returns CLOSE_ERROR; only a completed close yields OK.
            try {
                controller.setFileClose((byte) level1);
            } catch (DeviceConnectionException|ConfigException|BusyException ex) {
                LOG.log(Level.WARNING, String.format("write -- setFileClose: %s.UPD, %d_%d_%d_%d", name, level1, level2, level3, level4), ex);
                return UpdateState.CLOSE_ERROR;
            }
            return UpdateState.OK;
        }

    }

    /**
     * Runs one firmware update on the levels it holds. The constructor reads the file header;
     * write() opens the update, streams the body either as raw blocks through setUpdateWrite (IP
     * CPU types) or line by line through the OSD/extender or CPU/IO writer, and then closes it.
     * Progress events are sent only when the value passes another 1/200 of MAX_VALUE.
     */
    private final class FirmwareUpdater {

        private int level1;
        private byte level2;
        private byte level3;
        private byte level4;
        private int blockSize;
        /**
         * Progress step count in units of MAX_VALUE / 200 = 5, so 0..200; an event is sent only
         * when the step count grows.
         */
        private int lastPercent;
        private CfgReader reader;
        private BasicTeraController controller;
        private UpdType updType;
        private BigDecimal factor = new BigDecimal(MAX_VALUE);
        /**
         * Decoded from the option masks 4, 8 and 2 that updateFirmware sets.
         */
        private boolean checksumEnabled = false;
        private boolean singleIoUpdateEnabled = false;
        private boolean updateOverIp = false;
        private int dataLength = 0;
        private FirmwareWriter cpuIoFirmwareWriter;
        private FirmwareWriter osdExtenderFirmwareWriter;

        /**
         * Base constructor: reads the option bits, then the header through init(). The other
         * constructors chain to it, so the header is consumed before the writers are built with
         * the final levels.
         */
        public FirmwareUpdater(final UpdType updType, final BasicTeraController controller, final InputStream is, final int options) throws FirmwareUpdateException {
            this.controller = controller;
            reader = new CfgReader(is);
            this.updType = updType;
            checksumEnabled = Utilities.areBitsSet(options, 4);
            singleIoUpdateEnabled = Utilities.areBitsSet(options, 8);
            updateOverIp = Utilities.areBitsSet(options, 2);
            init();
        }

        /**
         * Keeps level1 and level2 from the header, takes level3 from the caller and sets level4 to
         * 0 before the writers are built, because the CPU/IO writer receives level4.
         */
        public FirmwareUpdater(final UpdType updType, final BasicTeraController controller, final InputStream is, byte level3, final int options) throws FirmwareUpdateException {
            this(updType, controller, is, options);
            this.level3 = level3;
            level4 = 0;
            initUpdateWriter(level1, level2, level3);
        }

        /**
         * The caller's levels overwrite those read from the header, so the header contributes only
         * blockSize.
         */
        public FirmwareUpdater(final UpdType updType, final BasicTeraController controller, final InputStream is, final int level1, final byte level2, final byte level3, final byte level4, final int options) throws FirmwareUpdateException {
            this(updType, controller, is, options);
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
            this.level4 = level4;
            initUpdateWriter(level1, level2, level3);
        }

        private void init() throws FirmwareUpdateException {
            try {
                // The factor uses the whole stream size, header included, taken before reading;
                // 4035 bytes give about 0.2478 progress per byte.
                factor = factor.divide(new BigDecimal(reader.size()), 20, RoundingMode.UP);
                level1 = (byte) reader.readByteValue();
                level2 = (byte) reader.readByteValue();
                level3 = (byte) reader.readByteValue();
                level4 = 0;
                blockSize = reader.read2ByteValue();
                reader.readString(30, 0); // skip data
            } catch (ConfigException ex) {
                throw new FirmwareUpdateException(UpdateState.INIT_ERROR);
            }
        }

        private void initUpdateWriter(final int level1, final byte level2,final byte level3) {
            // The CPU/IO writer receives level4 where the OSD/extender writer receives level3;
            // both share blockSize and the controller.
            cpuIoFirmwareWriter = new CpuIoFirmwareWriter(level1, level2, level4, blockSize, controller);
            osdExtenderFirmwareWriter = new OsdExtenderFirmwareWriter(level1, level2, level3, blockSize, controller);
        }

        /**
         * Opens the update on the controller; any failure is logged and thrown as OPEN_ERROR.
         */
        private void open() throws FirmwareUpdateException {
            boolean valid = false;
            int loops = 3;

            while (!valid && loops > 0) {
                try {
                    controller.setUpdateOpen((byte) level1, level2, level3);
                    valid = true;
                    LOG.log(Level.INFO, MessageFormat.format("Update Open: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
                } catch (ConfigException|DeviceConnectionException|BusyException ex) {
                    LOG.log(Level.WARNING, MessageFormat.format("Update Open FAILED: {0}_{1}_{2}_{3}", level1, level2, level3, level4), ex);
                    throw new FirmwareUpdateException(UpdateState.OPEN_ERROR);
                }
            }
        }

        public UpdateState write() throws FirmwareUpdateException {
            UpdateState updateState = UpdateState.OK;
            open();

            // Counters and both writers are reset after open, so progress and writer state start
            // fresh for this transfer.
            dataLength = 0;
            lastPercent = 0;
            cpuIoFirmwareWriter.reset();
            osdExtenderFirmwareWriter.reset();

            // IP CPU images are copied raw by offset; all other types are sent as text lines.
            if (updType == UpdType.EXT_IPCPU_SYS || updType == UpdType.EXT_IPCPU_APP) {
                copyFile();
            } else {
                boolean updateSupported = true;
                // UNKNOWN types are written only with developerAccess and then always with
                // checksums; without it, open and close still run but no data is sent.
                if (updType == UpdType.UNKNOWN) {
                    if (System.getProperty("developerAccess") != null) {
                        // with developer access, enable checksum for unknown firmware files
                        checksumEnabled = true;
                    } else {
                        updateSupported = false;
                    }
                }
                if (updateSupported) {
                    LOG.log(Level.INFO, MessageFormat.format("Update Write: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
                    try {
                        while (reader.available() > 0) {
                            String line = reader.readLine(reader.available() < 1024 ? reader.available() : 1024);
                            // Lines starting with a colon go through the OSD/extender writer, all
                            // others through the CPU/IO writer; an ABORTED result is remembered
                            // and returned, but the loop keeps going and close still runs.
                            if (line.startsWith(":")) {
                                if (writeOSD(line, reader.available() == 0) == UpdateState.ABORTED) {
                                    updateState = UpdateState.ABORTED;
                                }
                            } else {
                                writeIOCPU(line, reader.available() == 0);
                            }
                        }
                    } catch (ConfigException ex) {
                        // A read error ends the write with WRITE_ERROR, and close() is not reached
                        // on that path.
                        LOG.log(Level.WARNING, MessageFormat.format("Update Write FAILED: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
                        throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
                    }
                }
            }
            // Reached only after every line was written without exception; a timeout thrown here
            // is judged by updateFirmware.
            close();
            return updateState;
        }

        private void copyFile() throws FirmwareUpdateException {
            LOG.log(Level.INFO, MessageFormat.format("Update Write: {0}_{1}_{2}_{3}", level1, level2, level3, level4));

            try {
                // Over IP the header's block size is used, otherwise 256-byte blocks; each block
                // is written at its running offset, so the third 256-byte block goes to offset
                // 512.
                int localBlockSize = blockSize;
                if (updateOverIp == false) {
                    localBlockSize = 256;
                }
                int offset = 0;
                while (reader.available() > 0) {
                    final byte[] subData = reader.readByteArray(localBlockSize);
                    controller.setUpdateWrite((byte) level1, level2, level3, offset, subData, true);
                    dataLength += localBlockSize;
                    // value / 5 gives the step count: value 512 is step 102, and an event is sent
                    // only when the step exceeds lastPercent.
                    int value = (int) (dataLength * factor.doubleValue());
                    int currentPercent = value / (MAX_VALUE / 200);
                    if (currentPercent > lastPercent) {
                        // The type's display name is passed as the event name part, so IP CPU
                        // types get the EXT prefix with all four levels and that display name.
                        firePropertyChanged(updType, level1, level2, level3, level4, updType.getDisplayName(), value);
                        lastPercent = currentPercent;
                    }
                    offset += localBlockSize;
                }
            } catch (DeviceConnectionException|BusyException|ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write FAILED: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            }
            
        }

        /**
         * Timing separates a slow close from a quick failure: a DeviceConnectionException after
         * 9000 ms becomes CLOSE_TIMEOUT_ERROR, while one after 2000 ms stays CLOSE_ERROR; config
         * and busy errors map to CLOSE_ERROR and BUSY_ERROR.
         */
        private void close() throws FirmwareUpdateException {
            long start = System.currentTimeMillis();
            try {
                controller.setUpdateClose((byte) level1, level2, level3);
                LOG.log(Level.INFO, MessageFormat.format("Update Close: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
                throw new FirmwareUpdateException(UpdateState.CLOSE_ERROR);
            } catch (DeviceConnectionException ex) {
                long duration = System.currentTimeMillis() - start;
                if (duration < TIMEOUT_ON_UPDATE_TIME) {
                    LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
                    throw new FirmwareUpdateException(UpdateState.CLOSE_ERROR);
                } else {
                    throw new FirmwareUpdateException(UpdateState.CLOSE_TIMEOUT_ERROR);
                }
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
                throw new FirmwareUpdateException(UpdateState.BUSY_ERROR);
            }
        }

        /**
         * Sends one line through the OSD/extender writer with the checksum and last-line flags,
         * then updates progress; the event's old value is lastPercent for non-extender types and
         * UPDATE_DEFAULT for extenders.
         */
        private UpdateState writeOSD(String line, boolean isLastLine) throws FirmwareUpdateException {
            UpdateState updateState = UpdateState.OK;
            try {
                updateState = osdExtenderFirmwareWriter.writeBlock(line, checksumEnabled, isLastLine);
                dataLength += line.length();
                int value = (int) (dataLength * factor.doubleValue());
                int currentPercent = value / (MAX_VALUE / 200);
                if (currentPercent > lastPercent) {
                    String propertyName;
                    if (updType.toString().startsWith(EXT)) {
                        // Extender names use the EXT prefix with four levels and the display name;
                        // IO8 and the listed OSD and link types add level1 when single-IO is
                        // enabled and level1 is not 255; fans add level2; others add only level4.
                        propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}_{5}", typePropertyMapper.get(updType), level1, level2, level3, level4, updType.getDisplayName());
                    } else if ((updType.equals(UpdType.MATXIO8) && singleIoUpdateEnabled && level1 != 255)) {
                        propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4);
                    } else if ((updType.equals(UpdType.MATXOSD) || updType.equals(UpdType.MATXOSL) || updType.equals(UpdType.MATXVOSD) || updType.equals(UpdType.MATXVOSL) || updType.equals(UpdType.MATXLNK)) && singleIoUpdateEnabled && level1 != 255) {
                        propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4);
                    } else if (updType.getDisplayName().startsWith("FAN")) {
                        propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level2, level4);
                    } else {
                        propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4);
                    }
                    getPropertyChangeSupport().firePropertyChange(propertyName, updType.toString().startsWith(EXT) ? UPDATE_DEFAULT : lastPercent, value);
                    lastPercent = currentPercent;
                }
            } catch (DeviceConnectionException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3} {4}", level1, level2, level3, level4, ex.getMessage()));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}  {4}", level1, level2, level3, level4, ex.getMessage()));
                // Checksum failures are told apart from other config errors only by the word
                // Checksum in the exception message, so that text must stay in the message thrown
                // by the writer.
                if (ex.getMessage().contains("Checksum")) {
                    throw new FirmwareUpdateException(UpdateState.CHECKSUM_ERROR);
                } else {
                    throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
                }
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}", level1, level2, level3, level4));
                throw new FirmwareUpdateException(UpdateState.BUSY_ERROR);
            } catch (Exception ex) {
                // Any other exception, runtime ones included, becomes WRITE_ERROR, so failures
                // inside the writer reach the caller as FirmwareUpdateException.
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}  {4}", level1, level2, level3, level4, ex.getMessage()));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            }
            return updateState;
        }

        private void writeIOCPU(String line, boolean isLastLine) throws FirmwareUpdateException {

            try {
                // Config version 196611 or later uses block writes that know the last line; older
                // configurations send each line on its own.
                if (getSwitchDataModel().getConfigMetaData().getVersion() >= 196611) {
                    cpuIoFirmwareWriter.writeBlock(line, checksumEnabled, isLastLine);
                } else {
                    cpuIoFirmwareWriter.writeLine(line, checksumEnabled);
                }

                dataLength += line.length();
                int value = (int) (dataLength * factor.doubleValue());
                int currentPercent = value / (MAX_VALUE / 200);
                // Names here add level1 only for IO8 with single-IO enabled and level1 not 255;
                // the old value is lastPercent.
                if (currentPercent > lastPercent) {
                    String propertyName;
                    if ((updType.equals(UpdType.MATXIO8) && singleIoUpdateEnabled && level1 != 255)) {
                        propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4);
                    } else {
                        propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4);
                    }
                    getPropertyChangeSupport().firePropertyChange(propertyName, lastPercent, value);
                    lastPercent = currentPercent;
                }
            } catch (DeviceConnectionException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3} - DeviceConnectionException", level1, level2, level3, level4));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3} - ConfigException", level1, level2, level3, level4));
                throw new FirmwareUpdateException(UpdateState.WRITE_ERROR);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3} - BusyException", level1, level2, level3, level4));
                throw new FirmwareUpdateException(UpdateState.BUSY_ERROR);
            }
            
        }
    }

}
