/*
 * Runs firmware transfers to a switch and its modules, and reports their progress as
 * property-change events. A FirmwareAnalyzer holds the selected files. getInputStream opens the
 * matching bytes from a directory, a zip archive or a zip nested inside a TFB bundle.
 * updateFirmware passes that stream to the inner FirmwareUpdater, which drives the controller's
 * update open/write/close calls with Intel HEX, S-record or raw blocks; uploadFirmware uses
 * FirmwareUploader to store the file through the controller's file open/write/close calls, in one
 * or two passes. Both hold the data model's lock for the whole transfer and publish values on a
 * 0..MAX_VALUE scale, with negative UPDATE_ codes for end states, under names built from
 * typePropertyMapper plus level numbers.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.utils.StreamReader;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.nio.BasicTeraController;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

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
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Adds the write side to the readable firmware view. The PropertyChangeSupport given to the
 * constructor goes both to the base class and to the FirmwareAnalyzer, and every progress and
 * state event in this class is fired through it.
 */
public class ReadWriteableFirmwareData extends ReadableFirmwareData {

    private static final System.Logger LOG = System.getLogger(ReadWriteableFirmwareData.class.toString());

    /**
     * Prefix of every progress name defined here. Most names append the type's display name and
     * then PROPERTY_PROGRESS, so each type gets its own fixed base.
     */
    public static final String PROPERTY_BASE = "ReadWriteableFirmwareData.FirmwareData."; //NOI18N
    
    /**
     * Suffix that ends most base names. The DSGNCPU, DSGNIO8, FAN and PWR names below put it into
     * their literal text instead of building it from a display name.
     */
    public static final String PROPERTY_PROGRESS = "Progress"; //NOI18N
    
    /**
     * These constants are only bases. At fire time the update code appends _level4, _level1_level4
     * or, for fans, _level2_level4, so a listener for module 3 at level4 0 sees this text followed
     * by _3_0.
     */
    public static final String PROPERTY_CPU_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXCPU.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXIO8.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_LIO8_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLIO8.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    /**
     * Fixed text rather than a display name, so renaming the matching types does not change these
     * property names.
     */
    public static final String PROPERTY_DSGNCPU_PROGRESS = PROPERTY_BASE.concat("DsgnCpuProgress"); //NOI18N
    public static final String PROPERTY_DSGNIO8_PROGRESS = PROPERTY_BASE.concat("DsgnIO8Progress"); //NOI18N
    public static final String PROPERTY_FAN_PROGRESS = PROPERTY_BASE.concat("FanProgress"); //NOI18N
    public static final String PROPERTY_PWR_PROGRESS = PROPERTY_BASE.concat("PwrProgress"); //NOI18N
    
    public static final String PROPERTY_CPU_PXP_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLPXP.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_CPU_DVI_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXDVI.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_CPU_HID_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXHID.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_OSD_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXOSD.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_VOSD_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXVOSD.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_OSL_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXOSL.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_VOSL_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXVOSL.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LOSD_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLOSD.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LVOSD_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLVOSD.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LNK_PROGRESS = PROPERTY_BASE.concat(UpdType.MATXLNK.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LVOSC_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLVOSC.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LBDG_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLBDG.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_CPU_LOS_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLOSCPU.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LOS_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLOSIO.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    
    public static final String PROPERTY_IO8_LLNK_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLLNK.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LLNC_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLLNC.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LETH_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLETH.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LETC_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLETC.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_IO8_LUNI_PROGRESS = PROPERTY_BASE.concat(UpdType.MATLUNI.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    
    /**
     * Built like the other names. SNMPAPP and SNMPSYS later take the raw copy path in
     * FirmwareUpdater, while the three PIC types are left out of the single-IO option in
     * updateFirmware.
     */
    public static final String PROPERTY_SNMP_APP_PROGRESS = PROPERTY_BASE.concat(UpdType.SNMPAPP.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_SNMP_PXP_PROGRESS = PROPERTY_BASE.concat(UpdType.SNMPPXP.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_SNMP_SYS_PROGRESS = PROPERTY_BASE.concat(UpdType.SNMPSYS.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_SNMP_PIC_PROGRESS = PROPERTY_BASE.concat(UpdType.SNMPPIC.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_SNMP_PIC2_PROGRESS = PROPERTY_BASE.concat(UpdType.SNMPPIC2.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_SNMP_PIC3_PROGRESS = PROPERTY_BASE.concat(UpdType.SNMPPIC3.getDisplayName()).concat(PROPERTY_PROGRESS);

    /**
     * Built from getName, unlike its neighbours, which use getDisplayName, so its text follows the
     * type's internal name.
     */
    public static final String PROPERTY_WEBCTL_PROGRESS = PROPERTY_BASE.concat(UpdType.WEBCTL.getName()).concat(PROPERTY_PROGRESS); //NOI18N
    
    public static final String PROPERTY_DSGN_PROGRESS = PROPERTY_BASE.concat("Dsgn"); //NOI18N
    
    /**
     * Ends in an underscore so that firePropertyChanged and FirmwareUploader.write can append
     * level numbers directly: levels 3, 2, 1, 0 and name N give this prefix followed by 3_2_1_0_N.
     * Every type whose name starts with EXT maps to it.
     */
    public static final String PROPERTY_EXT_PROGRESS = PROPERTY_BASE.concat("EXT_"); //NOI18N
    public static final String PROPERTY_IOEXT_PROGRESS = PROPERTY_BASE.concat("IOEXT_"); //NOI18N

    /**
     * HUSWITCH and the HID types use the EXT-style naming in firePropertyChanged and
     * writeIHexToBin. Level1 is appended right after this name, which ends in Progress with no
     * underscore.
     */
    public static final String PROPERTY_HUSWITCH_PROGRESS = PROPERTY_BASE.concat(UpdType.HUSWITCH.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_HUSWITCH_HID4CON_PROGRESS = PROPERTY_BASE.concat(UpdType.HID4CON.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_HUSWITCH_HIDCPU1_PROGRESS = PROPERTY_BASE.concat(UpdType.HIDCPU1.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_HUSWITCH_HIDCPU2_PROGRESS = PROPERTY_BASE.concat(UpdType.HIDCPU2.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_HUSWITCH_HIDCPU3_PROGRESS = PROPERTY_BASE.concat(UpdType.HIDCPU3.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N
    public static final String PROPERTY_HUSWITCH_HIDCPU4_PROGRESS = PROPERTY_BASE.concat(UpdType.HIDCPU4.getDisplayName()).concat(PROPERTY_PROGRESS); //NOI18N

    
    /**
     * End-state codes sent as the new value of a progress event. They are negative so they can
     * never be confused with progress values, which run from 0 up to MAX_VALUE.
     */
    public static final int UPDATE_ABORTED = -1;
    public static final int UPDATE_FAILED = -2;
    public static final int UPDATE_COMPLETED = -3;
    public static final int UPDATE_RESET = -4;
    public static final int UPDATE_VERIFY = -5;
    public static final int UPDATE_WAITIOBOARD = -6;
    public static final int UPDATE_NOTSUPPORTED = -7;
    /**
     * The old value of most events fired here; the non-EXT branches of writeIHexToBin and
     * writeSRecToBin pass lastPercent instead. PropertyChangeSupport drops an event whose old and
     * new values are equal, and -99 never equals a progress value or another code, so these events
     * are always delivered.
     */
    public static final int UPDATE_DEFAULT = -99;
    /**
     * Maximaler prozentualer fortschritt.
     */
    public static final int MAX_VALUE = 1000;

    /** Referenzdatum für die Fpga-Firmware. */
    private static final LocalDate EXT_FPGA_REF_DATE = LocalDate.of(2011, 9, 27);
    /** Referenzdatum für die HID-Firmware. */
    private static final LocalDate EXT_HID_REF_DATE = LocalDate.of(2011, 9, 26);
    /** If the switch firmware date is less than the ref date, the I/O-Modules will be updated in one single step. */
    public static final LocalDate SINGLE_IO_UPDATE_DATE = LocalDate.of(2016, 1, 1);
    /** Switch firmware dated before this may time out when the update is closed. */
    public static final LocalDate TIMEOUT_ON_UPDATE_DATE = LocalDate.of(2017, 5, 15);
    public static final LocalDate OSD_PORT_SHUTDOWN_DATE = LocalDate.of(2019, 2, 12);
    public static final String IPCPU_SOCKET_SUPPORT_VERSION = "01.02";
    /**
     * Compared as a string in hasTimeOutOnUpdate, so the order is lexicographic. "03.03" sorts
     * before this value and "03.10" sorts after it.
     */
    public static final String TIMEOUT_ON_UPDATE_VERSION = "03.04";

    /**
     * Milliseconds. In FirmwareUpdater.close, a connection or response failure that arrives after
     * at least this long becomes CLOSE_TIMEOUT_ERROR rather than CLOSE_ERROR.
     */
    private static final int TIMEOUT_ON_UPDATE_TIME = 8000;

    /**
     * Byte limit for EXT_IPCPU and EXT_IDCPU files. A larger file is refused with FILE_SIZE unless
     * the update-over-IP option bit is set.
     */
    public static final long MAX_IPCPU_SYS_FILE_SIZE = 2500000;

    
    /**
     * Maps each type to the base of its progress name. Several types share one base: all PWR
     * types, all FAN types, and SNMP, MATXCPU, MATLCPU and MATLX64 on the CPU name. Only the
     * appended levels keep their events apart. EnumMap.get returns null for a type that was never
     * put.
     */
    protected final Map<UpdType, String> typePropertyMapper = new EnumMap<>(UpdType.class);

    /**
     * Holds the selected update paths and the firmware information per type and per bundle item.
     * The read accessors below delegate to it, and getInputStream resolves files through it.
     */
    private final FirmwareAnalyzer firmwareAnalyzer;
    
    /**
     * Handed to each FirmwareUploader when it is created, so a visitor set later affects only
     * uploads that start after the call.
     */
    private HeaderDataRebuildVisitor headerDataRebuildVisitor = null;

    public ReadWriteableFirmwareData(final TeraSwitchDataModel switchDataModel, final PropertyChangeSupport pcs) {
        super(switchDataModel, pcs);

        firmwareAnalyzer = new FirmwareAnalyzer(pcs);
        
        // SNMP reports under the CPU name, the same base as MATXCPU, MATLCPU and MATLX64.
        typePropertyMapper.put(UpdType.SNMP, PROPERTY_CPU_PROGRESS);
        // All power-supply variants share PROPERTY_PWR_PROGRESS. firePropertyChanged appends only
        // level4 for them, so two power updates with the same level4 report under the same name.
        typePropertyMapper.put(UpdType.PWRC048, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRC064, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRC080, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRD576, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE048, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE080, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE160, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE288, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRE576, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRF040, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRF080, PROPERTY_PWR_PROGRESS);
        typePropertyMapper.put(UpdType.PWRF160, PROPERTY_PWR_PROGRESS);
        // Fan variants share one base. Unlike power, firePropertyChanged and writeIHexToBin append
        // level2 for any type whose display name starts with FAN, so fans at different positions
        // report separately.
        typePropertyMapper.put(UpdType.FANC048, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANC064, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANC080, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE048, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE080, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE160, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE288, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANE576, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANF040, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANF080, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FANF160, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FAN6BPD, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.FAN21BP, PROPERTY_FAN_PROGRESS);
        typePropertyMapper.put(UpdType.DSGNCPU, PROPERTY_DSGNCPU_PROGRESS);
        typePropertyMapper.put(UpdType.DSGNIO8, PROPERTY_DSGNIO8_PROGRESS);
        typePropertyMapper.put(UpdType.MATXCPU, PROPERTY_CPU_PROGRESS);
        typePropertyMapper.put(UpdType.MATXHID, PROPERTY_CPU_HID_PROGRESS);
        typePropertyMapper.put(UpdType.MATXDVI, PROPERTY_CPU_DVI_PROGRESS);
        typePropertyMapper.put(UpdType.MATLCPU, PROPERTY_CPU_PROGRESS);
        typePropertyMapper.put(UpdType.MATLX64, PROPERTY_CPU_PROGRESS);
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
        typePropertyMapper.put(UpdType.MATLOSCPU, PROPERTY_CPU_LOS_PROGRESS);
        typePropertyMapper.put(UpdType.MATLOSIO, PROPERTY_IO8_LOS_PROGRESS);
        typePropertyMapper.put(UpdType.MATLLNK, PROPERTY_IO8_LLNK_PROGRESS);
        typePropertyMapper.put(UpdType.MATLLNC, PROPERTY_IO8_LLNC_PROGRESS);
        typePropertyMapper.put(UpdType.MATLETH, PROPERTY_IO8_LETH_PROGRESS);
        typePropertyMapper.put(UpdType.MATLETC, PROPERTY_IO8_LETC_PROGRESS);
        typePropertyMapper.put(UpdType.MATLUNI, PROPERTY_IO8_LUNI_PROGRESS);
        typePropertyMapper.put(UpdType.WEBCTL, PROPERTY_WEBCTL_PROGRESS);
        typePropertyMapper.put(UpdType.SNMPAPP, PROPERTY_SNMP_APP_PROGRESS);
        typePropertyMapper.put(UpdType.SNMPPXP, PROPERTY_SNMP_PXP_PROGRESS);
        typePropertyMapper.put(UpdType.SNMPSYS, PROPERTY_SNMP_SYS_PROGRESS);
        typePropertyMapper.put(UpdType.SNMPPIC, PROPERTY_SNMP_PIC_PROGRESS);
        typePropertyMapper.put(UpdType.SNMPPIC2, PROPERTY_SNMP_PIC2_PROGRESS);
        typePropertyMapper.put(UpdType.SNMPPIC3, PROPERTY_SNMP_PIC3_PROGRESS);
        
        typePropertyMapper.put(UpdType.HUSWITCH, PROPERTY_HUSWITCH_PROGRESS);
        typePropertyMapper.put(UpdType.HID4CON, PROPERTY_HUSWITCH_HID4CON_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCPU1, PROPERTY_HUSWITCH_HIDCPU1_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCPU2, PROPERTY_HUSWITCH_HIDCPU2_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCPU3, PROPERTY_HUSWITCH_HIDCPU3_PROGRESS);
        typePropertyMapper.put(UpdType.HIDCPU4, PROPERTY_HUSWITCH_HIDCPU4_PROGRESS);

        // Maps every type whose getName starts with EXT to the shared EXT_ prefix; the levels and
        // name appended later tell them apart. This loop runs after the explicit puts, so it would
        // overwrite any of those entries whose name also starts with EXT.
        for (final UpdType updType : UpdType.values()) {
            if (updType.getName().startsWith("EXT")) { //NOI18N
                typePropertyMapper.put(updType, PROPERTY_EXT_PROGRESS);
            }
        }
    }

    public FirmwareAnalyzer getFirmwareAnalyzer() {
        return firmwareAnalyzer;
    }
    
    /**
     * Returns only the base name, without level suffixes, or null for a type that is not in the
     * map.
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
        firmwareAnalyzer.setUpdatePath(file, extension, true);
    }

    @Override
    public void reset() {
        // Only fires events and logs; it clears no state. The names are the bare bases, plus one
        // suffixed name, not the level-suffixed names that transfers fire, so a listener must
        // match these bases to see the reset.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_FAN_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_PWR_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_PXP_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_HID_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_CPU_DVI_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_LIO8_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_OSD_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_OSL_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_VOSD_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_VOSL_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);        
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LOSD_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LVOSD_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LNK_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LVOSC_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LBDG_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        // Matches the name FirmwareUploader.write uses for MATLOSIO when level1 is 255 and level4
        // is 0.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LOS_PROGRESS + "_0", ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IO8_LOS_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_WEBCTL_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        
        getPropertyChangeSupport().firePropertyChange(PROPERTY_EXT_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_IOEXT_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        
        getPropertyChangeSupport().firePropertyChange(PROPERTY_SNMP_APP_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_SNMP_PXP_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_SNMP_SYS_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_SNMP_PIC_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_SNMP_PIC2_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_SNMP_PIC3_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HID4CON_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCPU1_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCPU2_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCPU3_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_HUSWITCH_HIDCPU4_PROGRESS, ReadWriteableFirmwareData.UPDATE_DEFAULT, ReadWriteableFirmwareData.UPDATE_RESET);

        
        LOG.log(System.Logger.Level.INFO, "Reset all"); //NOI18N
    }
    
    public void setHeaderDataRebuildVisitor(HeaderDataRebuildVisitor visitor) {
        headerDataRebuildVisitor = visitor;
    }

    /**
     * Opens the firmware bytes for a type and pairs them with a size. When a lookup fails it logs
     * and returns a wrapper holding a null stream, and the size may still be nonzero, so callers
     * must test the stream. The caller must close the stream it receives.
     */
    private InputStreamData getInputStream(final UpdType updType) throws IOException {
        InputStream is = null;
        long size = 0;
        // The analyzer's per-type map decides everything below. A missing entry leads to the
        // logged error at the end and a null stream with size 0.
        final FirmwareData.FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);
        if (firmwareInformation != null) {
            size = firmwareInformation.getSize();
            final Path path = Paths.get(firmwareInformation.getPath());
            // A path that is not a directory is read as an archive. A directory path holds the
            // update file directly, under its file name.
            if (!Files.isDirectory(path)) {
                // For a TFB bundle, the file actually opened is the analyzer's selected bundle
                // item, not this type's path. The size is replaced by that item's size once its
                // entry is found.
                if (firmwareInformation.getPath().endsWith(TeraExtension.TFB.getExtension())) {
                    final FirmwareData.FirmwareInformation bundleItemFirmwareInformation = firmwareAnalyzer.getSelectedBundleItemFirmwareInformation();
                    final FileInputStream fis = new FileInputStream(bundleItemFirmwareInformation.getPath());
                    final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                    ZipEntry entry;
                    // Walks the outer archive to the entry named by the item path, then reads that
                    // entry as a nested zip and walks it to the file name. zis2 wraps zis, so
                    // returning zis2 keeps the outer stream positioned inside that entry.
                    while ((entry = zis.getNextEntry()) != null) {
                        if (entry.getName().equals(bundleItemFirmwareInformation.getItemPath())) {
                            final ZipInputStream zis2 = new ZipInputStream(zis);
                            ZipEntry entry2; 
                            while ((entry2 = zis2.getNextEntry()) != null) {
                                if (bundleItemFirmwareInformation.getFileName().equals(entry2.getName())) {
                                    is = zis2;
                                    size = bundleItemFirmwareInformation.getSize();
                                    break;
                                }
                            }
                            // Stops the outer walk once the inner file is found. Otherwise the
                            // walk continues through any later outer entries.
                            if (is != null) {
                                break;
                            }
                        }

                    }
                    // Nothing matched. Closing the zip stream also closes the file stream beneath
                    // it, and is stays null, so the result carries no stream.
                    if (is == null) { 
                        zis.close(); 
                    }
                } else {
                    // Plain archive: the returned stream is the zip stream itself, positioned at
                    // the entry named by the file name. Its reads end at the end of that entry.
                    final FileInputStream fis = new FileInputStream(firmwareInformation.getPath());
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
                }
            } else {
                // Directory case: the file is read straight from disk. A missing or unreadable
                // file is only logged and leaves the stream null.
                final Path file = path.resolve(firmwareInformation.getFileName());
                if (Files.isReadable(file)) {
                    is = Files.newInputStream(file);
                } else {
                    LOG.log(System.Logger.Level.ERROR, String.format("UPD file ist not available: %s, %s", firmwareInformation.getFileName(), firmwareInformation.getPath())); //NOI18N
                }
            }
        } else {
            LOG.log(System.Logger.Level.ERROR, String.format("FirmwareInformation not available: %s", updType.getDisplayName())); //NOI18N
        }

        return new InputStreamData(is, size);
    }
    
    /**
     * && binds tighter than ||, so every EXT type qualifies unconditionally, while the listed MATL
     * types qualify only when the configuration version is at least V0305. Callers use the result
     * to choose between line-wise Intel HEX conversion and raw byte chunks, and they call it again
     * for each line or chunk.
     */
    private boolean updTypeSupportsIHexToBin(UpdType updType) {
        return updType.getName().startsWith("EXT") //NOI18N
                        || (updType == UpdType.MATLPXP || updType == UpdType.MATLOSD
                                || updType == UpdType.MATLVOSD || updType == UpdType.MATLVOSC || updType == UpdType.MATLBDG
                                || updType == UpdType.MATLLNK || updType == UpdType.MATLLNC || updType == UpdType.MATLETH
                                || updType == UpdType.MATLETC || updType == UpdType.MATLUNI) 
                        && Version.greaterOrEquals(getSwitchDataModel().getConfigMetaData().getVersion(), Version.V0305); 
    }

    /**
     * Calculate the filesize for a given <code>UpdType</code>.
     * 
     * @param updType the type.
     * 
     * @return The size in bytes.
     */
    @Override
    public long calculateFileSize(UpdType updType) {
        InputStream is = null;
        // An int accumulator returned as long. If an exception is thrown mid-read, the count
        // reached so far is returned.
        int fileSize = 0;
        try {
            final InputStreamData isd = getInputStream(updType);
            // No stream, or a size of zero, gives 0.
            if (isd == null || isd.getInputStream() == null || isd.getSize() == 0) {
                return 0;
            } else {
                is = isd.getInputStream();
            }
            final StreamReader reader = new StreamReader(is, isd.getSize(), Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
            try {
                // Reads the header: three level bytes, a two-byte block size and 30 more bytes.
                // Here the converter is built from the file's own levels, unlike in the upload
                // path, which uses the caller's levels.
                byte fileLevel1 = (byte) reader.readByteValue();
                byte fileLevel2 = (byte) reader.readByteValue();
                byte fileLevel3 = (byte) reader.readByteValue();
                int blockSize = reader.read2ByteValue();
                final IHexToBinFirmwareWriter iHexToBinFirmwareWriter = new IHexToBinFirmwareWriter(
                        fileLevel1,
                        fileLevel2,
                        fileLevel3,
                        blockSize,
                        getSwitchDataModel().getController());
                // Rebuilds the header in a buffer only to measure it: 3 + 2 + the bytes
                // readByteArray(30) returns, which is 35 for a complete header. The block size is
                // written low byte first, so 0x0400 becomes 0x00 and then 0x04.
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(fileLevel1);
                bos.write(fileLevel2);
                bos.write(fileLevel3);
                bos.write((byte) (blockSize & 0xFF));
                bos.write((byte) ((blockSize >> 8) & 0xFF));
                bos.write(reader.readByteArray(30));
                fileSize = bos.toByteArray().length;
                
                // For the body, convertible types add the binary size that each text line of up to
                // 1024 characters converts to. Other types add raw bytes in chunks of 2048, so a
                // 5035-byte file gives 35 + 2048 + 2048 + 904 = 5035.
                while (reader.available() > 0) {
                    if (updTypeSupportsIHexToBin(updType)) {
                        final String line = reader.readLine(reader.available() < 1024 ? (int) reader.available() : 1024);
                        fileSize += iHexToBinFirmwareWriter.calculateBlockSize(line);
                    } else {
                        final int length = reader.available() < 2048 ? (int) reader.available() : 2048;
                        final byte[] bytes = reader.readByteArray(length);
                        fileSize += bytes.length;
                    }
                }
            } catch (ConfigException | DeviceConnectionException | FirmwareUpdateException ex) {
                // Reader and conversion errors are only logged, and the size counted so far is
                // still returned.
                LOG.log(System.Logger.Level.ERROR, ex.getMessage());
            }
        } catch (FileNotFoundException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getMessage());
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getMessage());
        } finally {
            // Closing the outermost stream also closes the archive or file beneath it.
            if (null != is) {
                try {
                    is.close();
                } catch (final IOException ioe) {
                    LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                }
            }
        }
        return fileSize;
    }
    
    /**
     * Sends one firmware file into a module through the update protocol and returns the final
     * state. It rejects option value 16 and unknown types, then picks the controller (a slave
     * CPU's external model, or a direct IPCPU socket), folds the checksum, over-IP and single-IO
     * bits into options, and runs FirmwareUpdater under the model lock. No event is fired for
     * INIT_ERROR, for CONFIG_FILE_ERROR from a missing stream, for FILE_SIZE, NOT_REACHEABLE or
     * BUSY_ERROR, or for a timeout that is accepted as OK.
     */
    @Override
    public FirmwareUpdateException.UpdateState updateFirmware(int level1, int level2, int level3, int level4, final String name, int options) {
        // The type comes from the three levels plus the name. Level4 plays no part in the lookup.
        final UpdType updType = UpdType.valueOf(level1, level2, level3, name);
        // The whole options value is compared with 16, not a single bit. It returns before any
        // file or device access.
        if (options == 16) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_NOTSUPPORTED);
            return FirmwareUpdateException.UpdateState.NOT_SUPPORTED;
        }
        // An unknown type passes only when the developerAccess system property is set and the
        // analyzer holds information for UNKNOWN whose file name starts with the requested name.
        if (updType == UpdType.UNKNOWN) {
            boolean valid = false;
            if (System.getProperty("developerAccess") != null) { //NOI18N
                FirmwareData.FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(updType);
                valid = firmwareInformation != null ? firmwareInformation.getFileName().startsWith(name) : false;
            }
            if (!valid) {
                LOG.log(System.Logger.Level.ERROR, String.format("Unknown updType: %d_%d_%d (%s)", level1, level2, level3, name)); //NOI18N
                return FirmwareUpdateException.UpdateState.INIT_ERROR;
            }
        } else if (Thread.currentThread().isInterrupted()) {
            // Interruption is checked only for known types. An unknown type that was accepted
            // skips this check.
            LOG.log(System.Logger.Level.INFO, String.format("Update aborted: %d_%d_%d (%s)", level1, level2, level3, name)); //NOI18N
            firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_ABORTED);
            return FirmwareUpdateException.UpdateState.ABORTED;
        }
        // Set only for MATXCPU. When true, a close that timed out counts as success.
        boolean timeOutOnUpdate = false;
        boolean validIpCpu = false;
        // Defaults to this model's controller. It stays so if resolving the slave's external model
        // fails below, because that failure is only logged.
        BasicTeraController controller = getSwitchDataModel().getController();
        TeraSwitchDataModel externalModel = getSwitchDataModel();
        try {
            // For a slave CPU, the update goes through the model reached at the API address built
            // from the system config's getNetworkDataCurrent2.
            if (level4 == TeraConstants.CpuType.SLAVE.getValue()) {
                final SystemConfigData systemConfigData = getSwitchDataModel().getConfigData().getSystemConfigData();
                final String address = de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalModel(getSwitchDataModel(), address, false);
            }
            controller = externalModel.getController();
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        
        // The lock is held from opening the stream until the device close, so updateFirmware and
        // uploadFirmware on the same model do not overlap.
        final Lock lock = getSwitchDataModel().getLock();
        InputStream is = null;
        try {
            lock.lock();
            final InputStreamData isd = getInputStream(updType);
            if (isd == null || isd.getInputStream() == null || isd.getSize() == 0) {
                return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
            } else {
                is = isd.getInputStream();
            }
            // Checking checksum support may read the module's firmware date from the device. A
            // failure there becomes a FirmwareUpdateException or BusyException, which the catches
            // below handle.
            final boolean checksumSupported = isChecksumSupported(externalModel, updType, level1, level2);
            options = Utilities.setBits(options, checksumSupported, FirmwareUpdater.OPTIONS_CHECKSUM_ENABLED);
            
            // EXT IPCPU and IDCPU files above MAX_IPCPU_SYS_FILE_SIZE are allowed only over IP.
            // With the over-IP bit set, a separate controller is opened to the extender's
            // configured IP address.
            if (updType.toString().startsWith("EXT")) { //NOI18N
                if (updType == UpdType.EXT_IPCPU_SYS || updType == UpdType.EXT_IPCPU_APP || updType == UpdType.EXT_IDCPU_SYS || updType == UpdType.EXT_IDCPU_APP) {
                    if (isd.getSize() > MAX_IPCPU_SYS_FILE_SIZE && !Utilities.areBitsSet(FirmwareUpdater.OPTIONS_UPDATE_OVER_IP_ENABLED, options)) {
                        return FirmwareUpdateException.UpdateState.FILE_SIZE;
                    }
                    LOG.log(System.Logger.Level.INFO, "Options: {0}", options); //NOI18N
                    if (Utilities.areBitsSet(FirmwareUpdater.OPTIONS_UPDATE_OVER_IP_ENABLED, options)) {
                        // levelToPort yields a 1-based port number, so one is subtracted to get
                        // the port data index. Level1 2 and level2 3 give port 11 and index 10.
                        final PortData portData = getSwitchDataModel().getConfigDataManager().getPortData(levelToPort(level1, level2) - 1);
                        if (portData != null) {
                            final ExtenderData extenderData = portData.getExtenderData();
                            if (extenderData != null) {
                                final IpCpuConfigData ipCpuConfigData = extenderData.getIpCpuConfigData();
                                if (ipCpuConfigData != null) {
                                    // A fresh controller with identifier and connection key 99999
                                    // replaces the switch controller for this transfer. The
                                    // finally block disconnects the same key.
                                    final BasicTeraController ipController = new BasicTeraController();
                                    ipController.setCharset(getSwitchDataModel().getCharset());
                                    final String address = String.format("%s:%d", IpUtil.getAddressString(ipCpuConfigData.getIpAddress()), 8000);
                                    ipController.setIdentifier(99999);
                                    ipController.setConnection(99999, address);
                                    ipController.ensureConnection(99999);
                                    controller = ipController;
                                    LOG.log(System.Logger.Level.INFO, String.format("Connected to IPCPU: %s", address)); //NOI18N
                                    validIpCpu = true;
                                }
                            }
                        }
                        // A missing port, extender or IPCPU config ends the update here, without
                        // an event.
                        if (!validIpCpu) {
                            return FirmwareUpdateException.UpdateState.NOT_REACHEABLE;
                        }
                    }
                }
            } else {
                // SNMPAPP and SNMPSYS always run with the over-IP bit, which makes copyFile use
                // the file's block size instead of 256.
                if (updType == UpdType.SNMPAPP || updType == UpdType.SNMPSYS) {
                    options = Utilities.setBits(options, true, FirmwareUpdater.OPTIONS_UPDATE_OVER_IP_ENABLED);
                } else {
                    if (updType == UpdType.MATXCPU) {
                        // Reads the switch firmware string before the transfer starts; see
                        // hasTimeOutOnUpdate.
                        timeOutOnUpdate = hasTimeOutOnUpdate();
                    }
                    // The PIC types keep whatever single-IO bit the caller passed. Every other
                    // non-EXT type gets the bit from the switch firmware date.
                    if (updType == UpdType.SNMPPIC || updType == UpdType.SNMPPIC2 || updType == UpdType.SNMPPIC3) {
                        // Do nothing!
                    } else {
                        options = Utilities.setBits(options, isSingleIoUpdateSupported(), FirmwareUpdater.OPTIONS_SINGLE_IO_ENABLED);
                    }
                }
            }
            
            LOG.log(System.Logger.Level.INFO, String.format("Update: %d_%d_%d, checksumSupported=%s", level1, level2, level3, checksumSupported ? "y" : "n")); //NOI18N
            
            // With the test-update bit, the module receives level3 1, but the completion and
            // failure events fired here still carry the caller's level3.
            int modifiedLevel3 = level3;
            if (Utilities.areBitsSet(options, FirmwareUpdater.OPTIONS_TEST_UPDATE)) {
                modifiedLevel3 = 0x1;
            }
            // The updater reads the 35-byte file header while it is being built, then replaces the
            // header's levels with the ones given here. Only the block size is kept from the file.
            final FirmwareUpdater firmware = new FirmwareUpdater(updType, controller, is, isd.getSize(), level1, level2, modifiedLevel3, level4, options);
            final FirmwareUpdateException.UpdateState updateState = firmware.write();
            // Fired after write returns, whatever state it returns, including ABORTED. The state
            // itself is passed on to the caller.
            firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_COMPLETED);
            return updateState;
        } catch (FirmwareUpdateException ce) {
            // For MATXCPU on affected switch firmware, a close that failed only after
            // TIMEOUT_ON_UPDATE_TIME is reported as OK, with no completion or failure event.
            if (timeOutOnUpdate && ce.getState().equals(FirmwareUpdateException.UpdateState.CLOSE_TIMEOUT_ERROR)) {
                return FirmwareUpdateException.UpdateState.OK;
            }
            LOG.log(System.Logger.Level.ERROR, "", ce); //NOI18N
            firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_FAILED);
            return ce.getState();
        } catch (IOException ioe) {
            LOG.log(System.Logger.Level.ERROR, "", ioe); // NOI18N
            firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_FAILED);
            return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
        } catch (BusyException ioe) {
            // Busy becomes BUSY_ERROR and, unlike the other failures, fires no event.
            LOG.log(System.Logger.Level.WARNING, "Matrix is busy", ioe); // NOI18N
            return FirmwareUpdateException.UpdateState.BUSY_ERROR;
        } finally {
            // Only the dedicated IPCPU connection is disconnected. The model's own controller
            // stays connected.
            if (validIpCpu) {
                try {
                    controller.disconnect(99999);
                    LOG.log(System.Logger.Level.INFO, "ip cpu socket closed"); //NOI18N
                } catch (DeviceConnectionException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex); //NOI18N
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (final IOException ioe) {
                    LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                }
            }
            // Released last, after the stream is closed.
            lock.unlock();
        }
    }

    /**
     * Stores a firmware file on the device through the file protocol, in one pass or, for a forced
     * update in mode 4 or 5, in two. The target is update/ (modes 4 and 5 only) followed by the
     * type's toString for the six listed types, or by the caller's name otherwise. Mode 4 with
     * WEBCTL gives update/ plus WEBCTL's toString, and the uploader adds .UPD when it opens the
     * file.
     */
    @Override
    public FirmwareUpdateException.UpdateState uploadFirmware(int level1, int level2, int level3, int level4, final String name, int mode, boolean forceUpdate) {
        final UpdType updType = UpdType.valueOf(level1, level2, level3, name);
        final StringBuilder absolutePath = new StringBuilder();
        if (mode == 4 || mode == 5) {
            absolutePath.append("update/");
        }
        if (updType == UpdType.MATLX64 || updType == UpdType.MATLCPU || updType == UpdType.MATLIO8 || updType == UpdType.WEBCTL || updType == UpdType.SNMPAPP || updType == UpdType.SNMPSYS) {
            absolutePath.append(updType.toString());
        } else {
            absolutePath.append(name);
        }
        
        // The path is built before this check, but an unknown type returns INIT_ERROR without an
        // event.
        if (updType == UpdType.UNKNOWN) {
            return FirmwareUpdateException.UpdateState.INIT_ERROR;
        }
        
        // Unlike updateFirmware, this checks interruption for every known type.
        if (Thread.currentThread().isInterrupted()) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_ABORTED);
            return FirmwareUpdateException.UpdateState.ABORTED;
        }
        
        InputStream is = null;
        final Lock lock = getSwitchDataModel().getLock();
        try {
            lock.lock();
            final InputStreamData isd = getInputStream(updType);
            if (isd == null || isd.getInputStream() == null || isd.getSize() == 0) {
                return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
            } else {
                is = isd.getInputStream();
            }
            // Controller selection works as in updateFirmware: a slave CPU goes through its
            // external model, and a failed lookup leaves the model's own controller in place. Here
            // the lookup happens while the lock is held.
            BasicTeraController controller = getSwitchDataModel().getController();
            try {
                TeraSwitchDataModel externalModel = getSwitchDataModel();
                if (level4 == TeraConstants.CpuType.SLAVE.getValue()) { // für den Slave gesondert, die empfangen cpu-network daten nehmen
                    final SystemConfigData systemConfigData = getSwitchDataModel().getConfigData().getSystemConfigData();
                    final String address = de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                    externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalModel(getSwitchDataModel(), address, false);
                }
                controller = externalModel.getController();
            } catch (BusyException | ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
            final FirmwareUpdateException.UpdateState updateState;
            // forceUpdate has an effect only in modes 4 and 5. In any other mode a single upload
            // runs.
            if (forceUpdate && (mode == 4 || mode == 5)) {
                updateState = doLinuxForceUpdate(updType, level1, level2, level4, absolutePath.toString(), controller, name, is, isd.getSize(), mode);
            } else {
                final FirmwareUploader uploader = new FirmwareUploader(updType, level1, level2, level3, level4, absolutePath.toString(), controller, is, isd.getSize(), mode);
                uploader.setHeaderDataRebuildVisitor(headerDataRebuildVisitor);
                updateState = uploader.write();
            }
            // Only OK counts as completed. Every other returned state fires UPDATE_FAILED.
            if (updateState == FirmwareUpdateException.UpdateState.OK) {
                firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_COMPLETED);
            } else {
                firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_FAILED);
            }
            return updateState;
        } catch (FirmwareUpdateException ce) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_FAILED);
            return ce.getState();
        } catch (IOException | BusyException ioe) {
            // IO and busy failures both become CONFIG_FILE_ERROR here, whereas updateFirmware
            // reports busy as BUSY_ERROR.
            firePropertyChanged(updType, level1, level2, level3, level4, name, ReadWriteableFirmwareData.UPDATE_FAILED);
            return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                }
            }
            lock.unlock();
        }
    }

    /**
     * Uploads the same data twice, first to the given update/ path and then under bin/, and splits
     * the scale so the first pass reports 0..500 and the second 500..1000 of MAX_VALUE. The second
     * pass runs only when the first returns OK, and its result is what is returned.
     */
    private FirmwareUpdateException.UpdateState doLinuxForceUpdate(final UpdType updType, final int level1, final int level2, final int level4, final String path, final BasicTeraController controller, final String name, final InputStream is, final long size, final int mode)
            throws IOException, BusyException, FirmwareUpdateException {
        // The whole file is buffered in memory so it can be read twice. The source stream is
        // drained here and closed by the caller.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) > -1) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
        InputStream is2 = new ByteArrayInputStream(baos.toByteArray());

        // Level3 is set to 0 for both passes. In two-step mode the factor is MAX_VALUE / (2 ×
        // size), so 10000 bytes give 0.05 per byte and the first pass ends at 500.
        FirmwareUploader uploader = new FirmwareUploader(updType, level1, level2, 0, level4, path, controller, is1, size, mode);
        uploader.set2StepUpdateEnabled(true, 0);
        uploader.setHeaderDataRebuildVisitor(headerDataRebuildVisitor);
        FirmwareUpdateException.UpdateState updateState = uploader.write();
        if (updateState == FirmwareUpdateException.UpdateState.OK) {
            // The bin/ name uses toString only for MATLX64, MATLCPU and MATLIO8. WEBCTL, SNMPAPP
            // and SNMPSYS used toString for the update/ path, but use the caller's name here.
            final StringBuilder binPath = new StringBuilder();
            if (mode == 4 || mode == 5) {
                binPath.append("bin/");
            }
            if (updType == UpdType.MATLX64 || updType == UpdType.MATLCPU || updType == UpdType.MATLIO8) {
                binPath.append(updType.toString());
            } else {
                binPath.append(name);
            }
            // A start value of 500 offsets the second pass, so it reports 500 plus its own half of
            // the scale.
            uploader = new FirmwareUploader(updType, level1, level2, 0, level4, binPath.toString(), controller, is2, size, mode);
            uploader.set2StepUpdateEnabled(true, 500);
            updateState = uploader.write();
        }
        return updateState;
    }

    /**
     * Decides whether update blocks are sent with checksum checking. EXT HID and EXT FPGA types
     * depend on the module's firmware date at level3 1 compared with their reference dates, and
     * any other EXT type gets true. Among non-EXT types only the listed link, OSL, fan, power and
     * HID types get true; all others get false.
     */
    private boolean isChecksumSupported(final TeraSwitchDataModel model, final UpdType updType, int level1, int level2) throws BusyException, FirmwareUpdateException {
        boolean checksumSupported = false;
        if (updType.toString().startsWith("EXT")) { //NOI18N
            switch (updType) {
                case EXT_HID_CON:
                case EXT_HID_CPU:
                    checksumSupported = isChecksumSupported(model, EXT_HID_REF_DATE, level1, level2, 1);
                    break;
                case EXT_EXT_CON:
                case EXT_EXT_CPU:
                case EXT_EXT_VCON:
                case EXT_EXT_VCPU:
                    checksumSupported = isChecksumSupported(model, EXT_FPGA_REF_DATE, level1, level2, 1);
                    break;
                default:
                    checksumSupported = true;
                    break;
            }
        } else {
            switch (updType) {
                case MATXVOSL:
                case MATXOSL:
                case MATXLNK:
                case FANC048:
                case FANC064:
                case FANC080:
                case FANE048:
                case FANE080:
                case FANE160:
                case FANE288:
                case FANE576:
                case FANF040:
                case FANF080:
                case FANF160:
                case FAN6BPD:
                case FAN21BP:
                case PWRC048:
                case PWRC064:
                case PWRC080:
                case PWRD576:
                case PWRE080:
                case PWRE160:
                case PWRE288:
                case PWRE576:
                case PWRF040:
                case PWRF080:
                case PWRF160:
                case HUSWITCH:
                case HID4CON:
                case HIDCPU1:
                case HIDCPU2:
                case HIDCPU3:
                case HIDCPU4:
                    checksumSupported = true;
                    break;
                default:
                    break;
            }
        }
        return checksumSupported;
    }

    /**
     * Reads the firmware string of the module at the given levels and accepts it when its date is
     * on or after refDate. A date that cannot be parsed gives false, and a config failure becomes
     * CONNECTION_ERROR. A null refDate returns false without device access.
     */
    private boolean isChecksumSupported(final TeraSwitchDataModel model, final LocalDate refDate, final int level1, final int level2, final int level3) throws FirmwareUpdateException, BusyException {
        if (refDate != null) {
            try {
                final String firmwareString = model.getFirmwareString((byte) level1, (byte) level2, (byte) level3);
                final LocalDate date = ModuleData.getFirmwareDate(firmwareString);
                return date != null && (date.isAfter(refDate) || date.isEqual(refDate));
            } catch (ConfigException ex) {
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CONNECTION_ERROR);
            }
        }
        return false;
    }
    
    /**
     * Needs the switch's own firmware (levels 0, 0, 0) to be dated strictly after
     * SINGLE_IO_UPDATE_DATE; a date equal to it gives false. Config failures become VERSION_CHECK.
     * It reads from the device on every call, including the calls firePropertyChanged makes for
     * the IO types.
     */
    private boolean isSingleIoUpdateSupported() throws FirmwareUpdateException, BusyException {
        try {
            final String firmwareString = getSwitchDataModel().getFirmwareString((byte) 0, (byte) 0, (byte) 0);
            final LocalDate date = ModuleData.getFirmwareDate(firmwareString);
            return date != null && date.isAfter(ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE);
        } catch (ConfigException ex) {
            throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.VERSION_CHECK);
        }
    }
    
    /**
     * True when the switch firmware's version string sorts before TIMEOUT_ON_UPDATE_VERSION or its
     * date is before TIMEOUT_ON_UPDATE_DATE, so version "03.03" is enough on its own. A missing
     * date or version gives false, and config failures become CHECKSUM_ERROR.
     */
    private boolean hasTimeOutOnUpdate() throws FirmwareUpdateException, BusyException {
        try {
            final String firmwareString = getSwitchDataModel().getFirmwareString((byte) 0, (byte) 0, (byte) 0);
            final LocalDate date = ModuleData.getFirmwareDate(firmwareString);
            final String version = ModuleData.getFirmwareVersion(firmwareString);
            if (date == null || version == null) {
                return false;
            }
            return version.compareTo(TIMEOUT_ON_UPDATE_VERSION) < 0 || date.isBefore(TIMEOUT_ON_UPDATE_DATE);
        } catch (ConfigException ex) {
            throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CHECKSUM_ERROR);
        }
    }
    
    /**
     * Publishes one state or progress value under a name built from the type's base. EXT, HUSWITCH
     * and HID types get all four levels and the name appended. Other types get _level4, which
     * widens to _level1_level4 for the IO8, OSD, link and WEBCTL types when single-IO is supported
     * and level1 is not 255, or to _level2_level4 for fans. If the single-IO query fails, the
     * plain _level4 name is used.
     */
    protected void firePropertyChanged(final UpdType updType, final int level1, final int level2, final int level3, final int level4, final String name, final int value) {
        if (updType.toString().startsWith("EXT") || updType == UpdType.HUSWITCH || updType == UpdType.HID4CON //NOI18N
                || updType == UpdType.HIDCPU1 || updType == UpdType.HIDCPU2 || updType == UpdType.HIDCPU3 || updType == UpdType.HIDCPU4) {
            // An EXT type with levels 3, 2, 1, 0 and name N gives PROPERTY_EXT_PROGRESS followed
            // by 3_2_1_0_N.
            final String propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}_{5}", typePropertyMapper.get(updType), level1, level2, level3, level4, name); //NOI18N
            LOG.log(System.Logger.Level.INFO, MessageFormat.format("{0}, {1}", propertyName, value)); //NOI18N
            getPropertyChangeSupport().firePropertyChange(propertyName, ReadWriteableFirmwareData.UPDATE_DEFAULT, value);
        } else {
            // Default name: the base, an underscore and level4, such as PROPERTY_PWR_PROGRESS
            // followed by _0.
            String propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4); //NOI18N
            try {
                // Because && short-circuits, the device query runs here only for MATXIO8 and
                // MATLIO8 with level1 other than 255 having been tested after it.
                if ((updType == UpdType.MATXIO8 || updType == UpdType.MATLIO8) && isSingleIoUpdateSupported() && level1 != 255) {
                    propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4); //NOI18N
                } else {
                    if ((updType == UpdType.MATXOSD || updType == UpdType.MATXOSL // Anmerkung: sind unterschiedliche Firmware Dateien. !!!
                            || updType == UpdType.MATXVOSD || updType == UpdType.MATXVOSL
                            || updType == UpdType.MATLOSD || updType == UpdType.MATLVOSD
                            || updType == UpdType.MATXLNK || updType == UpdType.MATLVOSC
                            || updType == UpdType.MATLBDG || updType == UpdType.MATLOSCPU || updType == UpdType.MATLOSIO
                            || updType == UpdType.MATLLNK || updType == UpdType.MATLLNC
                            || updType == UpdType.MATLETH || updType == UpdType.MATLETC || updType == UpdType.MATLUNI
                            || updType == UpdType.WEBCTL) && isSingleIoUpdateSupported() && level1 != 255) {
                        propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4); //NOI18N
                    } else {
                        // Fans use level2 rather than level1, so fan controllers at different
                        // positions report under different names.
                        if (updType.getDisplayName().startsWith("FAN")) { //NOI18N
                            propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level2, level4); //NOI18N
                        }
                    }
                }
            } catch (BusyException | FirmwareUpdateException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
            LOG.log(System.Logger.Level.INFO, MessageFormat.format("{0}, {1}", propertyName, value)); //NOI18N
            getPropertyChangeSupport().firePropertyChange(propertyName, ReadWriteableFirmwareData.UPDATE_DEFAULT, value);
        }
    }

    @Override
    public Map<String, Map<String, String>> getUpdateInformation() {
        return firmwareAnalyzer.getUpdateInformation();
    }

    @Override
    public FirmwareData.FirmwareInformation getFirmwareInformation(UpdType updType) {
        // The same lookup that getInputStream uses. Returns null when the analyzer has nothing for
        // the type.
        return firmwareAnalyzer.getFirmwareInformations().get(updType);
    }

    @Override
    public Collection<FirmwareData.FirmwareInformation> getFirmwareInformations() {
        return firmwareAnalyzer.getFirmwareInformations().values();
    }

    @Override
    public Collection<FirmwareData.FirmwareInformation> getBundleFirmwareInformations() {
        return firmwareAnalyzer.getBundleFirmwareInformations();
    }

    @Override
    public int firmwareTypeBundleSize() {
        return firmwareAnalyzer.getBundleFirmwareInformations().size();
    }

    @Override
    public FirmwareData.FirmwareInformation getFirmwareTypeBundleItem(int index) {
        // An index at or past the bundle size returns null instead of throwing.
        if (index < firmwareAnalyzer.getBundleFirmwareInformations().size()) {
            return firmwareAnalyzer.getBundleFirmwareInformations().get(index);
        }
        return null;
    }

    @Override
    public void incrementFirmwareTypeBundleIndex() {
        firmwareAnalyzer.incrementBundleIndex();
    }

    @Override
    public void resetFirmwareTypeBundleIndex() {
        firmwareAnalyzer.resetBundleIndex();
    }

    @Override
    public int getFirmwareTypeBundleIndex() {
        return firmwareAnalyzer.getBundleIndex();
    }

    @Override
    public FirmwareData.FirmwareInformation getIOFirmwareInformation(final int level1, final String name) throws BusyException {
        // A null name returns null before any device access.
        if (name == null) {
            return null;
        }
        FirmwareData.FirmwareInformation information = null;
        // PREFER_CACHE lets the module data come from cached values. A result is built only when
        // that data is initialized, with a null path and size -1; otherwise null is returned.
        final ModuleFirmwareData mfd = getIOBoardExtenderFileFirmware(level1, name, FirmwareData.CacheRule.PREFER_CACHE);
        if (mfd.isInitialized()) {
            information = new FirmwareData.FirmwareInformation(name, null, mfd.getVersionPrefix(), mfd.getVersion(), mfd.getDate(), -1);
        }
        return information;
    }
    
    /**
     * Port numbers are 1-based, with eight ports per step of level1: level1 1 and level2 1 give
     * port 1, and level1 2 and level2 3 give port 11.
     */
    private static int levelToPort(final int level1, final int level2) {
        return (level1 - 1) * 8 + level2;
    }
    
    /**
     * Lets callers replace the 35-byte header that FirmwareUploader writes first for Intel HEX
     * convertible types. It receives the file's level bytes, block size and 30-byte header, and
     * its return value is sent unchanged.
     */
    public interface HeaderDataRebuildVisitor {
        byte[] rebuildHeaderData(byte level1, byte level2, byte level3, int blockSize, byte[] firmwareHeader) throws IOException;
    }
    
    /**
     * This class wraps around a bit like a DTO.
     * <P>
     * To make a uniform interface for the <code>getInputStream</code> return the
     * bin file from a file system or maybe from the jar file (form tfb) to upload or update.
     */
    private static final class InputStreamData {

        /**
         * Null when the lookup failed. Callers turn that into CONFIG_FILE_ERROR or a size of 0.
         */
        private final InputStream inputStream;
        /**
         * Taken from the firmware information, not counted from the stream. For bundle items it is
         * the item's size.
         */
        private final long size;

        InputStreamData(final InputStream inputStream, final long size) {
            this.inputStream = inputStream;
            this.size = size;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public long getSize() {
            return size;
        }
    }

    /** 
     * Helper Class to upload Firmware to the controller.
     * <p>
     * No update or verification of the uploaded Firmware is done.
     */
    private final class FirmwareUploader {
        
        /** The UpdType oj the File. */
        private UpdType updType;
        /** Controller who support and handle the specific Extender or IO-Modul on the TERA. */
        private BasicTeraController controller;
        /** Level 1: Modul, Level 2: Position, Level 3: File Type (bin, vosd). */
        private int level1;
        /** Level 1: Modul, Level 2: Position, Level 3: File Type (bin, vosd). */
        private int level2;
        /** Level 1: Modul, Level 2: Position, Level 3: File Type (bin, vosd). */
        private int level3;
        /**
         * Appears only in property names and log text. The file protocol calls use level1 alone.
         */
        private int level4;
        /** Uplod Zielverzeichnis. */
        private String name;
        /** Uplod Mode. */
        private int mode;
        /**
         * Wraps the stream given to the constructor. Its size, passed in, fixes the progress
         * factor.
         */
        private StreamReader reader;
        /**
         * Starts at MAX_VALUE and becomes MAX_VALUE per byte in write, halved in two-step mode. A
         * 1000-byte single pass gives 1.0.
         */
        private BigDecimal factor = new BigDecimal(ReadWriteableFirmwareData.MAX_VALUE);
        
        /**
         * Added to every progress value. It is 500 for the second pass of a forced update.
         */
        private int startValue = 0;
        /**
         * Counts characters of converted lines, or bytes of raw chunks. Header bytes are not
         * counted.
         */
        private int dataLength = 0;
        /**
         * Created in write only for Intel HEX convertible types, and the body loop uses it only
         * under the same test.
         */
        private IHexToBinFirmwareWriter iHexToBinFirmwareWriter;
        /**
         * Doubles the divisor of factor, so a single pass fills half of the scale.
         */
        private boolean is2StepUpdate = false;
        
        private HeaderDataRebuildVisitor headerDataRebuildVisitor = null;

        /**
         * Only stores its arguments and wraps the stream. Nothing is sent to the device until
         * write is called.
         */
        FirmwareUploader(
                final UpdType updType,
                final int level1,
                final int level2,
                final int level3,
                final int level4,
                final String name,
                final BasicTeraController controller,
                final InputStream is,
                final long size,
                int mode) throws FirmwareUpdateException, BusyException {
            this.updType = updType;
            this.controller = controller;
            this.reader = new StreamReader(is, size, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
            this.level4 = level4;
            this.name = name;
            this.mode = mode;
        }
        
        /**
         * Must be called before write, because write fixes factor from this flag.
         */
        public void set2StepUpdateEnabled(boolean enabled, int startValue) {
            this.is2StepUpdate = enabled;
            this.startValue = startValue;
        }
        
        public void setHeaderDataRebuildVisitor(final HeaderDataRebuildVisitor headerDataRebuildVisitor) {
            this.headerDataRebuildVisitor = headerDataRebuildVisitor;
        }
        
        /**
         * Opens name + .UPD in the given mode on the module named by level1, streams the body,
         * then closes the file, returning OPEN_ERROR, WRITE_ERROR or CLOSE_ERROR at the step that
         * fails. A failure while streaming returns at once, before setFileClose. Progress is fired
         * after every chunk.
         */
        public FirmwareUpdateException.UpdateState write() {
            try {
                controller.setFileOpen((byte) level1, mode, name + ".UPD");
            } catch (final DeviceConnectionException | ConfigException | BusyException | UnexpectedResponseException ex) {
                LOG.log(System.Logger.Level.WARNING, //NOI18N
                String.format("write -- setFileOpen: %s.UPD, %d_%d_%d_%d", name, level1, level2, level3, level4), //NOI18N
                ex); //NOI18N
                return FirmwareUpdateException.UpdateState.OPEN_ERROR;
            }
            try {
                // Uses 20 decimal places, rounded up. 4000 bytes in two-step mode give 1000 / 8000
                // = 0.125 per byte.
                factor = factor.divide(new BigDecimal(reader.size() * (is2StepUpdate ? 2 : 1)), 20, RoundingMode.UP);
                // For these three types a complete 35-byte header is read and dropped, so it is
                // not uploaded. A file of 35 bytes or less is sent whole as raw data.
                if (updType == UpdType.MATLOSCPU || updType == UpdType.MATLOSIO || updType == UpdType.WEBCTL) {
                    if (reader.available() > 35) {
                        try {
                            reader.readByteValue();
                            reader.readByteValue();
                            reader.readByteValue();
                            reader.read2ByteValue();
                            reader.readString(30, 0);
                        } catch (final ConfigException ex) {
                            throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.INIT_ERROR);
                        }
                    }
                } else {
                    // For convertible types the file's header is sent again as the first write,
                    // through the visitor if one is set. The converter uses this uploader's
                    // levels, not the file's.
                    if (updTypeSupportsIHexToBin(updType)) {
                        final byte fileLevel1 = (byte) reader.readByteValue();
                        final byte fileLevel2 = (byte) reader.readByteValue();
                        final byte fileLevel3 = (byte) reader.readByteValue();
                        final int blockSize = reader.read2ByteValue();
                        iHexToBinFirmwareWriter = new IHexToBinFirmwareWriter(
                                this.level1, 
                                this.level2, 
                                this.level3, 
                                blockSize, 
                                controller);
                        final byte[] headerData = rebuildHeaderData(fileLevel1, fileLevel2, fileLevel3, blockSize, reader.readByteArray(30));
                        controller.setFileWrite((byte) level1, headerData);
                    }
                }
                // Converted lines are read up to 1024 characters and marked last when nothing
                // remains; raw data goes in 2048-byte chunks. Unlike FirmwareUpdater, this loop
                // does not throttle its events.
                while (reader.available() > 0) {
                    if (updTypeSupportsIHexToBin(updType)) {
                        final String line = reader.readLine(reader.available() < 1024 ? (int) reader.available() : 1024);
                        iHexToBinFirmwareWriter.writeBlock(
                                line, 
                                false, 
                                reader.available() == 0, 
                                IHexToBinFirmwareWriter.Mode.UPLOAD);
                        // Counts the characters of the line, not the converted bytes, so progress
                        // follows the size of the text.
                        dataLength += line.length();
                    } else {
                        final int length = reader.available() < 2048 ? (int) reader.available() : 2048;
                        final byte[] bytes = reader.readByteArray(length);
                        controller.setFileWrite((byte) level1, bytes);
                        dataLength += length;
                    }
                    // apply start value
                    final int value = startValue + (int) (dataLength * factor.doubleValue());
                    // The value is startValue plus dataLength times factor: 2048 bytes at 0.125
                    // after a start of 500 give 756.
                    final String propertyName;
                    // EXT names take the EXT_ prefix with all four levels and the target name.
                    // MATLOS types drop level1 from the name only when it is 255; other types drop
                    // it when it is 0 or 255.
                    if (updType.toString().startsWith("EXT")) { //NOI18N
                        propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}_{5}", PROPERTY_EXT_PROGRESS, level1, level2, level3, level4, name); //NOI18N
                    } else if (updType == UpdType.MATLOSCPU || updType == UpdType.MATLOSIO) {
                        if (level1 == 255) {
                            propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4); //NOI18N
                        } else {
                            propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4); //NOI18N                            
                        }
                    } else {
                        if (level1 == 0 || level1 == 255) {
                            propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4); //NOI18N
                        } else {
                            propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4); //NOI18N
                        }
                    }
                    getPropertyChangeSupport().firePropertyChange(propertyName, ReadWriteableFirmwareData.UPDATE_DEFAULT, value);
                }
                
            } catch (final DeviceConnectionException ex) {
                LOG.log(System.Logger.Level.WARNING, //NOI18N
                String.format("write: %s.UPD, %d_%d_%d_%d", name, level1, level2, level3, level4), //NOI18N
                        ex); //NOI18N
                return FirmwareUpdateException.UpdateState.WRITE_ERROR;
            } catch (ConfigException | FirmwareUpdateException | IOException | BusyException ex) {
                LOG.log(System.Logger.Level.WARNING,//NOI18N 
                    String.format("write: %s.UPD, %d_%d_%d_%d", name, level1, level2, level3, level4), //NOI18N
                    ex); //NOI18N
                return FirmwareUpdateException.UpdateState.WRITE_ERROR;
            }
            try {
                // Reached only when every chunk was written.
                controller.setFileClose((byte) level1);
            } catch (final DeviceConnectionException | ConfigException | BusyException | UnexpectedResponseException ex) {
                LOG.log(System.Logger.Level.WARNING,//NOI18N 
                    String.format("write -- setFileClose: %s.UPD, %d_%d_%d_%d", name, level1, level2, level3, level4), //NOI18N
                    ex); //NOI18N
                return FirmwareUpdateException.UpdateState.CLOSE_ERROR;
            }
            return FirmwareUpdateException.UpdateState.OK;
        }
        
        /**
         * Without a visitor, the header is rebuilt in the file's own layout: three level bytes,
         * the block size low byte then high byte, then the 30 header bytes. Block size 0x0200
         * yields 0x00 and then 0x02.
         */
        private byte[] rebuildHeaderData(byte level1, byte level2, byte level3, int blockSize, byte[] firmwareHeader) throws IOException {
            if (headerDataRebuildVisitor != null) {
                return headerDataRebuildVisitor.rebuildHeaderData(level1, level2, level3, blockSize, firmwareHeader);
            } else {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(level1);
                baos.write(level2);
                baos.write(level3);
                baos.write((byte) (blockSize & 0xFF));
                baos.write((byte) ((blockSize >> 8) & 0xFF));
                baos.write(firmwareHeader);
                return baos.toByteArray();
            }
        }
    }
    
    /**
     * Feeds one firmware file into a module through the controller's update open, write and close
     * calls. The file header is read when the object is built. write then either copies raw blocks
     * (SNMP and IPCPU/IDCPU system and application types) or converts each text line, sending
     * lines that start with ':' to the Intel HEX writer and all others to the S-record writer.
     * Progress events are throttled to one per five units of the 0..MAX_VALUE scale.
     */
    private final class FirmwareUpdater {

        /** Bit flags of the update options. */
        private static final int OPTIONS_TEST_UPDATE = 0x01;
        /**
         * Selects copyFile's block size, and is required for IPCPU files larger than
         * MAX_IPCPU_SYS_FILE_SIZE.
         */
        private static final int OPTIONS_UPDATE_OVER_IP_ENABLED = 0x02;
        /**
         * Makes the line writers verify checksums. It is forced on for UNKNOWN updates under
         * developer access.
         */
        private static final int OPTIONS_CHECKSUM_ENABLED = 0x04;
        /**
         * Adds level1 to the progress names in writeIHexToBin and writeSRecToBin.
         */
        private static final int OPTIONS_SINGLE_IO_ENABLED = 0x08;

        /**
         * Set from the file header in init; the longer constructors may overwrite them.
         */
        private int level1;
        private int level2;
        private int level3;
        private int level4;
        /**
         * Taken from the file header. Both writers receive it, and copyFile uses it only when
         * updating over IP.
         */
        private int blockSize;
        
        /**
         * The last throttle step reported. A new event goes out only when value / 5 exceeds it.
         */
        private int lastPercent;
        private StreamReader reader;
        private BasicTeraController controller;
        private UpdType updType;
        /**
         * Becomes MAX_VALUE per byte of the file in init.
         */
        private BigDecimal factor = new BigDecimal(ReadWriteableFirmwareData.MAX_VALUE);

        private boolean checksumEnabled = false;
        private boolean singleIoUpdateEnabled = false;
        private boolean updateOverIp = false;
        
        /**
         * Line characters, or block sizes for copies, sent so far. write resets it to zero.
         */
        private int dataLength = 0;
        private FirmwareWriter sRecToBinFirmwareWriter;
        private FirmwareWriter iHexToBinFirmwareWriter;
        
        /**
         * Reads the header at once but does not create the writers that write needs, so it is only
         * used through the two longer constructors.
         */
        FirmwareUpdater(final UpdType updType, final BasicTeraController controller, final InputStream is, final long size,
                final int options) throws FirmwareUpdateException {
            this.controller = controller;
            this.reader = new StreamReader(is, size, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
            this.updType = updType;
            
            checksumEnabled = Utilities.areBitsSet(options, FirmwareUpdater.OPTIONS_CHECKSUM_ENABLED);
            singleIoUpdateEnabled = Utilities.areBitsSet(options, FirmwareUpdater.OPTIONS_SINGLE_IO_ENABLED);
            updateOverIp = Utilities.areBitsSet(options, FirmwareUpdater.OPTIONS_UPDATE_OVER_IP_ENABLED);

            init();
        }

        /**
         * Keeps level1 and level2 from the file header, replaces level3, and sets level4 to 0.
         */
        FirmwareUpdater(final UpdType updType, final BasicTeraController controller, final InputStream is, final long size, final int level3,
                final int options) throws FirmwareUpdateException {
            this(updType, controller, is, size, options);
            
            this.level3 = level3;
            this.level4 = 0;
            
            initUpdateWriter(this.level1, this.level2, this.level3);
        }
        
        /**
         * All four levels replace the header's. Only blockSize survives from the file.
         */
        FirmwareUpdater(final UpdType updType, final BasicTeraController controller, final InputStream is, final long size, final int level1, final int level2, final int level3, final int level4,
                final int options) throws FirmwareUpdateException {
            this(updType, controller, is, size, options);
            
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
            this.level4 = level4;
            
            initUpdateWriter(this.level1, this.level2, this.level3);

        }
        
        /**
         * The byte casts sign-extend, so a header value of 200 becomes level -56. The 30-byte rest
         * of the header is read and dropped, and a ConfigException from the reader becomes
         * INIT_ERROR.
         */
        private void init() throws FirmwareUpdateException {
            try {
                // A 2000-byte file gives a factor of 0.5, so 20 characters sent give a value of
                // 10.
                factor = factor.divide(new BigDecimal(reader.size()), 20, RoundingMode.UP);
                level1 = (byte) reader.readByteValue();
                level2 = (byte) reader.readByteValue();
                level3 = (byte) reader.readByteValue();
                level4 = 0;
                blockSize = reader.read2ByteValue();
                reader.readString(30, 0);
            } catch (final ConfigException ex) {
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.INIT_ERROR);
            }
        }

        /**
         * The S-record writer always gets level3 0; the Intel HEX writer gets the given level3.
         */
        private void initUpdateWriter(final int level1, final int level2, final int level3) {
            sRecToBinFirmwareWriter = new SRecToBinFirmwareWriter(
                    level1, 
                    level2, 
                    0, 
                    blockSize, 
                    controller);
            iHexToBinFirmwareWriter = new IHexToBinFirmwareWriter(
                    level1, 
                    level2, 
                    level3, 
                    blockSize, 
                    controller);
        }
        
        /**
         * A failure is thrown as OPEN_ERROR, so no data is written.
         */
        private void open() throws FirmwareUpdateException {
            try {
                controller.setUpdateOpen((byte) level1, (byte) level2, (byte) level3);
                LOG.log(System.Logger.Level.INFO, MessageFormat.format("Update Open: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
            } catch (ConfigException | DeviceConnectionException | BusyException | UnexpectedResponseException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Open FAILED: {0}_{1}_{2}_{3}", level1, level2, level3, level4), ex); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.OPEN_ERROR);
            }
        }
        
        /**
         * Open comes first and close last, and an exception in any step skips close. Counters and
         * both writers are reset, so each call starts from zero. An ABORTED line is remembered,
         * but the remaining lines are still sent.
         */
        public FirmwareUpdateException.UpdateState write() throws FirmwareUpdateException {
            FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;

            open();
            dataLength = 0;
            lastPercent = 0;
            sRecToBinFirmwareWriter.reset();
            iHexToBinFirmwareWriter.reset();

            if (updType == UpdType.SNMPAPP 
                    || updType == UpdType.SNMPSYS 
                    || updType == UpdType.EXT_IPCPU_SYS 
                    || updType == UpdType.EXT_IPCPU_APP
                    || updType == UpdType.EXT_IDCPU_SYS 
                    || updType == UpdType.EXT_IDCPU_APP) {
                copyFile();
            } else {
                boolean updateSupported = true;
                // An UNKNOWN type is sent only when developerAccess is set, and then always with
                // checksums. Otherwise the update is opened and closed with no data, and write
                // returns OK.
                if (updType == UpdType.UNKNOWN) {
                    if (System.getProperty("developerAccess") != null) {
                        checksumEnabled = true;
                    } else {
                        updateSupported = false;
                    }
                }
                if (updateSupported) {
                    LOG.log(System.Logger.Level.INFO, MessageFormat.format("Update Write: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
                    try {
                        while (reader.available() > 0) {
                            // Lines are read up to 1024 characters, and the format is chosen for
                            // each line by its first character.
                            final String line = reader.readLine(reader.available() < 1024 ? (int) reader.available() : 1024);
                            if (line.startsWith(":")) { //NOI18N
                                if (writeIHexToBin(line, reader.available() == 0) == FirmwareUpdateException.UpdateState.ABORTED) {
                                    updateState = FirmwareUpdateException.UpdateState.ABORTED;
                                }
                            } else {
                                writeSRecToBin(line, reader.available() == 0);
                            }
                        }
                    } catch (ConfigException ex) {
                        LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write FAILED: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
                        throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
                    }
                }
            }
            close();
            return updateState;
        }

        private void copyFile() throws FirmwareUpdateException {
            LOG.log(System.Logger.Level.INFO, MessageFormat.format("Update Write: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
            try {
                // Blocks are 256 bytes unless the update goes over IP, where the header's block
                // size is used. Offset and dataLength grow by the full block size at every step.
                final int localBlockSize = updateOverIp ? blockSize : 256;
                int offset = 0;
                while (reader.available() > 0) {
                    final byte[] subData = reader.readByteArray(localBlockSize);
                    // The last argument is always true. The offset gives each block's byte
                    // position in the file.
                    controller.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, offset, subData, true);
                    dataLength += localBlockSize;
                    final int value = (int) (dataLength * factor.doubleValue());
                    // An event fires only when value enters a new step of 5: starting from
                    // lastPercent 0, values 3 and 4 stay silent and 5 fires.
                    final int currentPercent = value / 5;
                    if (currentPercent > lastPercent) {
                        firePropertyChanged(updType, level1, level2, level3, level4, updType.getDisplayName(), value);
                        lastPercent = currentPercent;
                    }
                    offset += localBlockSize;
                }
            } catch (DeviceConnectionException | BusyException | ConfigException | UnexpectedResponseException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write FAILED: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }
        }

        /**
         * Measures how long the close call took. A connection or response failure after at least
         * TIMEOUT_ON_UPDATE_TIME ms becomes CLOSE_TIMEOUT_ERROR, which updateFirmware may accept
         * as success. Earlier failures and a ConfigException become CLOSE_ERROR, and busy becomes
         * BUSY_ERROR.
         */
        private void close() throws FirmwareUpdateException {
            final long start = System.currentTimeMillis();
            try {
                controller.setUpdateClose((byte) level1, (byte) level2, (byte) level3);
                LOG.log(System.Logger.Level.INFO, MessageFormat.format("Update Close: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CLOSE_ERROR);
            } catch (DeviceConnectionException | UnexpectedResponseException ex) {
                long duration = System.currentTimeMillis() - start;
                if (duration < ReadWriteableFirmwareData.TIMEOUT_ON_UPDATE_TIME) {
                    LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CLOSE_ERROR);
                } else {
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CLOSE_TIMEOUT_ERROR);
                }
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Close Failed: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.BUSY_ERROR);
            }
        }

        /**
         * Sends one line through the Intel HEX writer and fires throttled progress. Connection
         * errors become WRITE_ERROR, a ConfigException whose message mentions Checksum becomes
         * CHECKSUM_ERROR, busy becomes BUSY_ERROR, and any other exception, including a
         * FirmwareUpdateException from the writer, becomes WRITE_ERROR.
         */
        private FirmwareUpdateException.UpdateState writeIHexToBin(String line, boolean isLastLine) throws FirmwareUpdateException {
            FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
            try {
                updateState = iHexToBinFirmwareWriter.writeBlock(line, checksumEnabled, isLastLine);
                dataLength += line.length();
                
                final int value = (int) (dataLength * factor.doubleValue());
                final int currentPercent = value / 5;
                if (currentPercent > lastPercent) {
                    final String propertyName;
                    if (updType.toString().startsWith("EXT") || updType == UpdType.HUSWITCH || updType == UpdType.HID4CON //NOI18N
                            || updType == UpdType.HIDCPU1 || updType == UpdType.HIDCPU2 || updType == UpdType.HIDCPU3 || updType == UpdType.HIDCPU4) {
                        // No name is appended here, unlike firePropertyChanged, so these
                        // in-progress names end after level4.
                        propertyName = MessageFormat.format("{0}{1}_{2}_{3}_{4}", typePropertyMapper.get(updType), level1, level2, level3, level4); //NOI18N
                        getPropertyChangeSupport().firePropertyChange(propertyName, ReadWriteableFirmwareData.UPDATE_DEFAULT, value);
                    } else {
                        // Uses the option bit captured at construction instead of querying the
                        // device, and among the IO8 types only MATXIO8 is widened.
                        if (updType == UpdType.MATXIO8 && singleIoUpdateEnabled && level1 != 255) {
                            propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4); //NOI18N
                        } else {
                            if ((updType == UpdType.MATXOSD || updType == UpdType.MATXOSL // Anmerkung: sind unterschiedliche Firmware Dateien. !!!
                                    || updType == UpdType.MATXVOSD || updType == UpdType.MATXVOSL
                                    || updType == UpdType.MATXLNK) && singleIoUpdateEnabled && level1 != 255) {
                                propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4); //NOI18N
                            } else if (updType.getDisplayName().startsWith("FAN")) { // Sonderbehandlung für mehrere FanCtrl //NOI18N
                                propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level2, level4); //NOI18N
                            } else {
                                propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4); //NOI18N
                            }
                        }
                        // lastPercent as the old value never equals value, which is at least five
                        // times the new step, so this event is always delivered.
                        getPropertyChangeSupport().firePropertyChange(propertyName, lastPercent, value);
                    }
                    lastPercent = currentPercent;
                }
                return updateState;
            } catch (DeviceConnectionException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3} {4}", level1, level2, level3, level4, ex.getMessage())); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}  {4}", level1, level2, level3, level4, ex.getMessage())); //NOI18N
                // CHECKSUM_ERROR is detected only by the word Checksum appearing in the message
                // text.
                if (ex.getMessage().contains("Checksum")) {
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.CHECKSUM_ERROR);
                } else {
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
                }
            } catch (final BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}", level1, level2, level3, level4)); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.BUSY_ERROR);
            } catch (final Exception ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3}  {4}", level1, level2, level3, level4, ex.getMessage())); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }
        }

        /**
         * Uses the same throttling as the Intel HEX path, but simpler names: only MATXIO8 with
         * single-IO and level1 other than 255 adds level1, and fans get no level2 here. Each error
         * type maps to one state, and nothing is caught beyond the three listed exceptions.
         */
        private void writeSRecToBin(String line, boolean isLastLine) throws FirmwareUpdateException {
            try {
                sRecToBinFirmwareWriter.writeBlock(line, checksumEnabled, isLastLine);

                dataLength += line.length();
                final int value = (int) (dataLength * factor.doubleValue());
                final int currentPercent = value / 5;
                if (currentPercent > lastPercent) {
                    String propertyName;
                    if (updType == UpdType.MATXIO8 && singleIoUpdateEnabled && level1 != 255) {
                        propertyName = MessageFormat.format("{0}_{1}_{2}", typePropertyMapper.get(updType), level1, level4); //NOI18N
                    } else {
                        propertyName = MessageFormat.format("{0}_{1}", typePropertyMapper.get(updType), level4); //NOI18N                        
                    }
                    getPropertyChangeSupport().firePropertyChange(propertyName, lastPercent, value);
                    lastPercent = currentPercent;
                }
            } catch (DeviceConnectionException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3} - DeviceConnectionException", level1, level2, level3, level4)); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3} - ConfigException", level1, level2, level3, level4)); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            } catch (final BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}_{3} - BusyException", level1, level2, level3, level4)); //NOI18N
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.BUSY_ERROR);
            }
        }
    }
}
