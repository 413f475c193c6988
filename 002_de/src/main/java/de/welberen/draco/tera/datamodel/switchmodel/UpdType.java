/*
 * Maps firmware modules to the update data the program keeps for them. Each constant holds a
 * reported module name, a display name, a level3 code, a PFW start address, a type byte, one or
 * two timestamp addresses, a SupportedUpdateType and the update file names it accepts. Device
 * identifiers flow into valueOf, which decides by level1 and level2 and then either returns a
 * fixed constant or hands over to getExtenderType or getType. File names are checked separately by
 * isValidFileName and isValidFileNameIgnoreExtension. All state is the per-constant table, and
 * lookups fall back to UNKNOWN rather than returning null.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import java.util.Arrays;
import java.util.Locale;

import org.openide.filesystems.FileUtil;

import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.SupportedUpdateType;

/**
 * Each constant is one row of a fixed table. Declaration order matters: getExtenderType and
 * getType return the first row that matches, so moving a row can change which of two rows sharing
 * a display name is found.
 */
public enum UpdType {

    /** Matrix modul types */
    SNMP("CPU", "CPU", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATXSNMP.UPD"),
    /**
     * valueOf returns SNMPPIC, SNMPPIC2 and SNMPPIC3 when the reported name is in the matching
     * FirmwareData set; their own name fields play no part in that choice.
     */
    SNMPPIC("MATP000", "MATP000", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATPSNMP.UPD"),
    SNMPPIC2("MATC000", "MATC000", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATCSNMP.UPD"),
    SNMPPIC3("MATH000", "MATH000", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATHSNMP.UPD"),
    /**
     * FAN1, FAN2 and PWRCTRL have update type NONE, and their file list is a single empty entry.
     */
    FAN1("FAN1", "FAN1", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, ""),
    FAN2("FAN2", "FAN2", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, ""),
    PWRCTRL("PWRCTRL", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, ""),

    /**
     * Every PWR row from here shares the display name "PWRCTRL", which the PWRCTRL row above
     * already holds. A display-name search in getExtenderType therefore returns PWRCTRL and never
     * reaches these rows. getType skips them because their level3 is zero.
     */
    PWRC048("PWRC048", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRC048.UPD"),
    PWRC064("PWRC064", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRC080.UPD"), // PWRC064 shares the PWRC080 update file
    PWRC080("PWRC080", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRC080.UPD"),
    PWRD576("PWRD576", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRD576.UPD"),
    PWRE048("PWRE048", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRE080.UPD"), // PWRE048 shares the PWRE080 update file
    PWRE080("PWRE080", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRE080.UPD"),
    PWRE160("PWRE160", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRE288.UPD"), // PWRE160 shares the PWRE288 update file
    PWRE288("PWRE288", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRE288.UPD"),
    PWRE576("PWRE576", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRE576.UPD"),
    PWRF040("PWRF040", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRF040.UPD"),
    PWRF080("PWRF080", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRF080.UPD"),
    PWRF160("PWRF160", "PWRCTRL", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "PWRF160.UPD"),

    /**
     * The FAN rows share the display name "FAN", and FANC048 is the first row holding it, so
     * getExtenderType with "FAN" returns FANC048. These rows are also skipped by getType because
     * level3 is zero.
     */
    FANC048("FANC048", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANC048.UPD"),
    FANC064("FANC064", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANC080.UPD"), // FANC064 shares the FANC080 update file
    FANC080("FANC080", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANC080.UPD"),
    FANE048("FANE048", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANE080.UPD"), // FANE048 shares the FANE080 update file
    FANE080("FANE080", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANE080.UPD"),
    FANE160("FANE160", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANE288.UPD"), // FANE160 shares the FANE288 update file
    FANE288("FANE288", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANE288.UPD"),
    FANE576("FANE576", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANE576.UPD"),
    FANF040("FANF040", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANF040.UPD"),
    FANF080("FANF080", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANF080.UPD"),
    FANF160("FANF160", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FANF160.UPD"),

    FAN6BPD("FAN6BPD", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FAN6BPD.UPD"),
    FAN21BP("FAN21BP", "FAN", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "FAN21BP.UPD"),

    /**
     * valueOf picks DSGNCPU and DSGNIO8 by exact display-name equality. DSGNIO8's display name
     * also serves as a prefix test in the level1 != 0 branch.
     */
    DSGNCPU("DSGNCPU", "DSGNCPU", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "DSGNCPU.UPD"),
    DSGNIO8("DSGNIO8", "DSGNIO8", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "DSGNIO8.UPD"),

    /**
     * MATXCPU is valueOf's fallback for level1 0 with level2 0 or 0x14. Both of its file names
     * pass isValidFileName.
     */
    MATXCPU("CPU", "CPU", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "TERACPU.UPD", "MATXCPU.UPD"),
    /**
     * The name "MATL000" is the source of valueOf's prefix test. A reported name whose first four
     * characters begin this string maps to MATLCPU at level2 0, or to MATLPXP at level2 1; for
     * example, "MATL123" gives "MATL", which is a prefix of "MATL000".
     */
    MATLCPU("MATL000", "MATL000", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLCPU.UPD"),
    MATLX64("MATLX64", "MATLX64", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLX64.UPD"),

    MATXIO8("MATXIO8", "MATXIO8", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "TERAIO8.UPD", "MATXIO8.UPD"),
    /**
     * Each language variant is matched exactly by isValidFileName. isValidFileNameIgnoreExtension
     * reduces an input such as "MATLIO8_FR.UPD" to "MATLIO8." and matches it through
     * "MATLIO8.UPD".
     */
    MATLIO8("MATLIO8", "MATLIO8", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLIO8.UPD", "MATLIO8_FR.UPD", "MATLIO8_ZH.UPD", "MATLIO8_JA.UPD"),
    MATLPXP("MATLPXP", "MATLPXP", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLPXP.UPD"),

    /**
     * valueOf falls back to MATXDVI for level2 0x01 and returns MATXHID for level2 0x02. It
     * returns MATXOSD for level2 0x09 with level3 0x00.
     */
    MATXDVI("MATXDVI", "MATXDVI", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "TERADVI.UPD", "MATXDVI.UPD"),
    MATXHID("MATXHID", "MATXHID", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "TERAHID.UPD", "MATXHID.UPD"),
    MATXOSD("MATXOSD", "MATXOSD", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "TERAOSD.UPD", "MATXOSD.UPD"),

    /**
     * The level3 codes from MATLUNI down to MATLETC are the same values as the cases in valueOf's
     * level2 0x09 switch, so changing a code here requires the same change there. A level3 above
     * zero also lets getType find these rows by display name.
     */
    MATLUNI("MATLUNI", "MATLUNI", 0x11, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLUNI.UPD"),
    MATXVOSD("MATXVOSD", "MATXVOSD", 0x01, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATXVOSD.UPD"),
    MATXOSL("MATXOSL", "MATXOSL", 0x05, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATXOSL.UPD"),
    MATXVOSL("MATXVOSL", "MATXVOSL", 0x07, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATXVOSL.UPD"),
    MATXLNK("MATXLNK", "MATXLNK", 0x08, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATXLNK.UPD"),
    MATLOSD("MATLOSD", "MATLOSD", 0x09, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLOSD.UPD", "MATLOSD_ZH.UPD", "MATLOSD_JA.UPD"),
    MATLVOSD("MATLVOSD", "MATLVOSD", 0x0A, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLVOSD.UPD", "MATLVOSD_ZH.UPD", "MATLVOSD_JA.UPD"),
    /**
     * This row and the next five are marked NONE yet still list file names, so both file-name
     * checks still accept those files.
     */
    MATLVOSC("MATLVOSC", "MATLVOSC", 0x0B, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, "MATLVOSC.UPD", "MATLVOSC_ZH.UPD", "MATLVOSC_JA.UPD"),
    MATLBDG("MATLBDG", "MATLBDG", 0x0C, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, "MATLBDG.UPD"),
    MATLLNK("MATLLNK", "MATLLNK", 0x0D, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, "MATLLNK.UPD"),
    MATLLNC("MATLLNC", "MATLLNC", 0x0E, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, "MATLLNC.UPD"),
    MATLETH("MATLETH", "MATLETH", 0x0F, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, "MATLETH.UPD"),
    MATLETC("MATLETC", "MATLETC", 0x10, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, "MATLETC.UPD"),

    /**
     * MATLOSCPU and MATLOSIO share name, display name and "MATLOS.UPD". valueOf separates them by
     * level1 with level2 0x0A: level1 0 gives CPU and level1 above 0 gives IO. getType matches
     * them by file name instead, and since MATLOSCPU comes first, "MATLOS.UPD" always resolves to
     * it.
     */
    MATLOSCPU("MATLOS", "MATLOS", 0x00, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLOS_CPU.UPD", "MATLOS.UPD"),
    MATLOSIO("MATLOS", "MATLOS", 0x00, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "MATLOS_IO.UPD", "MATLOS.UPD"),

    /**
     * valueOf returns SNMPAPP when the name is in FirmwareData.SNMP_LINUX_NAMES. SNMPSYS and
     * SNMPPXP can come out of valueOf's level2 >= 0x03 branch, where the reported name must equal
     * the constant identifier.
     */
    SNMPAPP("SNMPAPP", "SNMPAPP", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "SNMPAPP.UPD"),
    SNMPSYS("SNMPSYS", "SNMPSYS", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "SNMPSYS.UPD"),
    SNMPPXP("SNMPPXP", "SNMPPXP", 0, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "SNMPPXP.UPD"),

    /**
     * WEBCTL's level3 0x5B equals the level2 value valueOf tests for it in the level1 != 0 branch.
     * Because level3 is above zero, getType also finds it by "WEBCTL".
     */
    WEBCTL("WEBCTL", "WEBCTL", 0x5B, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.MATRIX, "WEBCTL.UPD"),
    /** END of matrix module types */

    /** Extender module files */
    EXT_EXT_CPU("EXTEXTCPU", "EXTCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTCPU.UPD"),
    EXT_EXT_CON("EXTEXTCON", "EXTCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTCON.UPD"),
    EXT_EXT_VCPU("EXTEXTVCPU", "EXTVCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTVCPU.UPD"),
    EXT_EXT_VCON("EXTEXTVCON", "EXTVCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTVCON.UPD"),
    EXT_EXT_HVCPU("EXTEXTHVCPU", "EXTHVCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTHVCPU.UPD"),
    EXT_EXT_HVCON("EXTEXTHVCON", "EXTHVCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTHVCON.UPD"),
    EXT_EXT_HCPU("EXTEXTHCPU", "EXTHCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTHCPU.UPD"),
    EXT_EXT_HCON("EXTEXTHCON", "EXTHCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTHCON.UPD"),

    EXT_EXV_DLCPU("EXTEXVDLCPU", "EXVDLCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXVDLCPU.UPD"),
    EXT_EXV_DLCON("EXTEXVDLCON", "EXVDLCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXVDLCON.UPD", "EXVDLCON_ZH.UPD"),
    EXT_EXT_DDCON("EXTEXTDDCON", "EXTDDCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDDCON.UPD"),
    EXT_EXT_DDCPU("EXTEXTDDCPU", "EXTDDCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDDCPU.UPD"),
    EXT_EXT_DLCPU("EXTEXTDLCPU", "EXTDLCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDLCPU.UPD"),
    EXT_EXT_DLCON("EXTEXTDLCON", "EXTDLCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDLCON.UPD", "EXTDLCON_ZH.UPD"),
    EXT_EXT_DPCPU("EXTEXTDPCPU", "EXTDPCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDPCPU.UPD"),
    EXT_EXT_DPCON("EXTEXTDPCON", "EXTDPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDPCON.UPD", "EXTDPCON_ZH.UPD"),
    EXT_EXV_DPCPU("EXTEXVDPCPU", "EXVDPCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXVDPCPU.UPD"),
    EXT_EXV_DPCON("EXTEXVDPCON", "EXVDPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXVDPCON.UPD", "EXVDPCON_ZH.UPD"),
    EXT_ECT_DPCPU("EXTECTDPCPU", "ECTDPCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTDPCPU.UPD"),
    EXT_ECT_DPCON("EXTECTDPCON", "ECTDPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTDPCON.UPD", "ECTDPCON_ZH.UPD"),
    EXT_ECT_DLCPU("EXTECTDLCPU", "ECTDLCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTDLCPU.UPD"),
    EXT_ECT_DLCON("EXTECTDLCON", "ECTDLCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTDLCON.UPD", "ECTDLCON_ZH.UPD"),
    EXT_ECT_HRCPU("EXTECTHRCPU", "ECTHRCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTHRCPU.UPD"),
    EXT_ECT_HRCON("EXTECTHRCON", "ECTHRCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTHRCON.UPD"),
    EXT_ECT_IDCPU("EXTECTIDCPU", "ECTIDCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTIDCPU.UPD"),
    EXT_ECV_DPCPU("EXTECVDPCPU", "ECVDPCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECVDPCPU.UPD"),
    EXT_ECV_DPCON("EXTECVDPCON", "ECVDPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECVDPCON.UPD", "ECVDPCON_ZH.UPD"),

    /**
     * EXTENDER_MANUAL differs from EXTENDER_ALL only in the stored SupportedUpdateType; nothing in
     * this enum branches on it.
     */
    EXT_EXV_DECON("EXTEXVDECON", "EXVDECON", 0x01, 0, (byte) 0xA8, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_MANUAL, "EXVDECON.UPD"),

    EXT_EXT_RCPU("EXTEXTRCPU", "EXTRCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTRCPU.UPD"),
    EXT_EXT_RCON("EXTEXTRCON", "EXTRCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTRCON.UPD"),

    EXT_EXT_HRCON("EXTEXTHRCON", "EXTHRCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTHRCON.UPD"),
    EXT_EXT_HRCPU("EXTEXTHRCPU", "EXTHRCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTHRCPU.UPD"),

    EXT_EZT_HRCON("EXTEZTHRCON", "EZTHRCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EZTHRCON.UPD"),
    EXT_EZT_HRCPU("EXTEZTHRCPU", "EZTHRCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EZTHRCPU.UPD"),

    EXT_EXT_ICON("EXTEXTICON", "EXTICON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTICON.UPD"),
    EXT_EXT_ICPU("EXTEXTICPU", "EXTICPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTICPU.UPD"),

    /**
     * The CON and CPU rows of a pair need not share data: IPCON has type 0xA7 with timestamp
     * 0x003F_0000, while IPCPU has 0xA5 with 0x000F_0000.
     */
    EXT_EXT_IPCON("EXTEXTIPCON", "EXTIPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTIPCON.UPD"),
    EXT_EXT_IPCPU("EXTEXTIPCPU", "EXTIPCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTIPCPU.UPD"),

    EXT_ECT_OPCON("EXTECTOPCON", "ECTOPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTOPCON.UPD"),

    EXT_EXT_I8CPU("EXTEXTI8CPU", "EXTI8CPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTI8CPU.UPD"),
    EXT_EXV_I8CPU("EXTEXVI8CPU", "EXVI8CPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXVI8CPU.UPD"),

    EXT_ECT_CON("EXTECTCON", "ECTCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTCON.UPD"),
    EXT_ECT_CPU("EXTECTCPU", "ECTCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTCPU.UPD"),

    EXT_ECT_DHCON("EXTECTDHCON", "ECTDHCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTDHCON.UPD", "ECTDHCON_ZH.UPD", "ECTDHCON_JA.UPD"),
    EXT_ECT_DHCPU("EXTECTDHCPU", "ECTDHCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTDHCPU.UPD"),
    EXT_ECV_DHCON("EXTECVDHCON", "ECVDHCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECVDHCON.UPD", "ECVDHCON_ZH.UPD"),
    EXT_ECV_DHCPU("EXTECVDHCPU", "ECVDHCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECVDHCPU.UPD"),

    EXT_ECT_HSCON("EXTECTHSCON", "ECTHSCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTHSCON.UPD", "ECTHSCON_ZH.UPD"),
    EXT_ECT_HSCPU("EXTECTHSCPU", "ECTHSCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTHSCPU.UPD"),

    EXT_ECT_HVCON("EXTECTHVCON", "ECTHVCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTHVCON.UPD"),
    EXT_ECT_HVCPU("EXTECTHVCPU", "ECTHVCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTHVCPU.UPD"),

    EXT_ECT_UBCPU("EXTECTUBCPU", "ECTUBCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "ECTUBCPU.UPD"),

    /**
     * These ECV HS and UB rows are NONE, while the matching ECT rows above are EXTENDER_ALL.
     */
    EXT_ECV_HSCON("EXTECVHSCON", "ECVHSCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "ECVHSCON.UPD", "ECVHSCON_ZH.UPD"),
    EXT_ECV_HSCPU("EXTECVHSCPU", "ECVHSCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "ECVHSCPU.UPD"),

    EXT_ECV_UBCPU("EXTECVUBCPU", "ECVUBCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "ECVUBCPU.UPD"),

    EXT_EXT_DNCON("EXTEXTDNCON", "EXTDNCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDNCON.UPD"),
    EXT_EXV_DNCON("EXTEXVDNCON", "EXVDNCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "EXVDNCON.UPD"),

    EXT_EXT_HDCPU("EXTEXTHDCPU", "EXTHDCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTHDCPU.UPD"),
    EXT_EXT_HDCON("EXTEXTHDCON", "EXTHDCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTHDCON.UPD"),

    EXT_EXT_DRCPU("EXTEXTDRCPU", "EXTDRCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDRCPU.UPD"),
    EXT_EXT_DRCON("EXTEXTDRCON", "EXTDRCON", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDRCON.UPD"),

    EXT_EXT_DHCON("EXTEXTDHCON", "EXTDHCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDHCON.UPD"),
    EXT_EXT_DHCPU("EXTEXTDHCPU", "EXTDHCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTDHCPU.UPD"),

    EXT_EXT_IRCPU("EXTEXTIRCPU", "EXTIRCPU", 0x01, 0, (byte) 0x05, new int[]{0x00F0_0000}, SupportedUpdateType.EXTENDER_ALL, "EXTIRCPU.UPD"),

    EXT_FZT_DLCPU("EXTFZTDLCPU", "FZTDLCPU", 0x01, 0, (byte) 0xA9, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "FZTDLCPU.UPD"),
    EXT_FZT_DLCON("EXTFZTDLCON", "FZTDLCON", 0x01, 0, (byte) 0xA9, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "FZTDLCON.UPD", "FZTDLCON_ZH.UPD"),
    EXT_FZV_DLCPU("EXTFZVDLCPU", "FZVDLCPU", 0x01, 0, (byte) 0xA9, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVDLCPU.UPD"),
    EXT_FZV_DLCON("EXTFZVDLCON", "FZVDLCON", 0x01, 0, (byte) 0xA9, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVDLCON.UPD", "FZVDLCON_ZH.UPD"),

    EXT_FZT_DPCPU("EXTFZTDPCPU", "FZTDPCPU", 0x01, 0, (byte) 0xA9, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "FZTDPCPU.UPD"),
    EXT_FZT_DPCON("EXTFZTDPCON", "FZTDPCON", 0x01, 0, (byte) 0xA9, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "FZTDPCON.UPD", "FZTDPCON_ZH.UPD"),
    EXT_FZV_DPCPU("EXTFZVDPCPU", "FZVDPCPU", 0x01, 0, (byte) 0xA9, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVDPCPU.UPD"),
    EXT_FZV_DPCON("EXTFZVDPCON", "FZVDPCON", 0x01, 0, (byte) 0xA9, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVDPCON.UPD", "FZVDPCON_ZH.UPD"),

    EXT_FCV_DECPU("EXTFCVDECPU", "FCVDECPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FCVDECPU.UPD"),

    EXT_FCV_DLCON("EXTFCVDLCON", "FCVDLCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCVDLCON.UPD", "FCVDLCON_ZH.UPD"),
    EXT_FCV_DLCPU("EXTFCVDLCPU", "FCVDLCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCVDLCPU.UPD"),

    EXT_FCV_DPCON("EXTFCVDPCON", "FCVDPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCVDPCON.UPD", "FCVDPCON_ZH.UPD"),
    EXT_FCV_DPCPU("EXTFCVDPCPU", "FCVDPCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCVDPCPU.UPD"),

    EXT_FZV_DECPU("EXTFZVDECPU", "FZVDECPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVDECPU.UPD"),
    EXT_FZV_DECON("EXTFZVDECON", "FZVDECON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVDECON.UPD", "FZVDECON_ZH.UPD"),

    EXT_FZV_MECPU("EXTFZVMECPU", "FZVMECPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVMECPU.UPD"),
    EXT_FZV_MECON("EXTFZVMECON", "FZVMECON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVMECON.UPD"),

    EXT_FZV_MXCPU("EXTFZVMXCPU", "FZVMXCPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVMXCPU.UPD"),
    EXT_FZV_MXCON("EXTFZVMXCON", "FZVMXCON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVMXCON.UPD"),

    EXT_FZV_HPCPU("EXTFZVHPCPU", "FZVHPCPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVHPCPU.UPD"),
    EXT_FZV_HPCON("EXTFZVHPCON", "FZVHPCON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVHPCON.UPD", "FZVHPCON_ZH.UPD"),

    EXT_FZV_HRCPU("EXTFZVHRCPU", "FZVHRCPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVHRCPU.UPD"),
    EXT_FZV_HRCON("EXTFZVHRCON", "FZVHRCON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVHRCON.UPD", "FZVHRCON_ZH.UPD"),

    /**
     * The FZS rows also list FZV file names, and FZVHRCPU.UPD and FZVHRCON.UPD also belong to the
     * FZV_HR rows above. One file name can therefore be valid for two rows, and the validity
     * checks only answer yes or no without naming a row.
     */
    EXT_FZS_HRCPU("EXTFZSHRCPU", "FZSHRCPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZSHRCPU.UPD", "FZVHRCPU.UPD"),
    EXT_FZS_HRCON("EXTFZSHRCON", "FZSHRCON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZSHRCON.UPD", "FZVHRCON.UPD", "FZSHRCON_ZH.UPD", "FZVHRCON_ZH.UPD"),

    EXT_FZV_OECON("EXTFZVOECON", "FZVOECON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVOECON.UPD"),

    EXT_FCT_HRCPU("EXTFCTHRCPU", "FCTHRCPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTHRCPU.UPD"),
    EXT_FCT_ICPU("EXTFCTICPU", "FCTICPU", 0x01, 0, (byte) 0xA5, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTICPU.UPD"),

    EXT_FCT_DLCPU("EXTFCTDLCPU", "FCTDLCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTDLCPU.UPD"),
    EXT_FCT_DLCON("EXTFCTDLCON", "FCTDLCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTDLCON.UPD", "FCTDLCON_ZH.UPD"),

    EXT_FCT_DPCPU("EXTFCTDPCPU", "FCTDPCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTDPCPU.UPD"),
    EXT_FCT_DPCON("EXTFCTDPCON", "FCTDPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTDPCON.UPD", "FCTDPCON_ZH.UPD"),

    EXT_FXT_DPCPU("EXTFXTDPCPU", "FXTDPCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FXTDPCPU.UPD"),
    EXT_FXT_DPCON("EXTFXTDPCON", "FXTDPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FXTDPCON.UPD", "FXTDPCON_ZH.UPD"),
    EXT_FXT_DLCPU("EXTFXTDLCPU", "FXTDLCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FXTDLCPU.UPD"),
    EXT_FXT_DLCON("EXTFXTDLCON", "FXTDLCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FXTDLCON.UPD", "FXTDLCON_ZH.UPD"),

    /**
     * FZVDXCPU.UPD and FZVDXCON.UPD also belong to the FZV_DX rows that follow.
     */
    EXT_FZS_DECPU("EXTFZSDECPU", "FZSDECPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZSDECPU.UPD", "FZVDXCPU.UPD"),
    EXT_FZS_DECON("EXTFZSDECON", "FZSDECON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZSDECON.UPD", "FZVDXCON.UPD", "FZSDECON_ZH.UPD"),
    EXT_FZV_DXCPU("EXTFZVDXCPU", "FZVDXCPU", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVDXCPU.UPD"),
    EXT_FZV_DXCON("EXTFZVDXCON", "FZVDXCON", 0x01, 0, (byte) 0xA8, new int[]{0x00FF_0000}, SupportedUpdateType.EXTENDER_ALL, "FZVDXCON.UPD", "FZVDXCON_ZH.UPD"),

    EXT_FCT_DHCPU("EXTFCTDHCPU", "FCTDHCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTDHCPU.UPD"),
    EXT_FCT_DHCON("EXTFCTDHCON", "FCTDHCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTDHCON.UPD", "FCTDHCON_ZH.UPD"),

    EXT_FCV_DHCPU("EXTFCVDHCPU", "FCVDHCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCVDHCPU.UPD"),
    EXT_FCV_DHCON("EXTFCVDHCON", "FCVDHCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCVDHCON.UPD", "FCVDHCON_ZH.UPD"),

    EXT_FCT_HSCON("EXTFCTHSCON", "FCTHSCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTHSCON.UPD", "FCTHSCON_ZH.UPD"),
    EXT_FCT_HSCPU("EXTFCTHSCPU", "FCTHSCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTHSCPU.UPD"),

    EXT_FCT_UBCPU("EXTFCTUBCPU", "FCTUBCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "FCTUBCPU.UPD"),

    EXT_FCV_HSCON("EXTFCVHSCON", "FCVHSCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "FCVHSCON.UPD", "FCVHSCON_ZH.UPD"),
    EXT_FCV_HSCPU("EXTFCVHSCPU", "FCVHSCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "FCVHSCPU.UPD"),

    EXT_FCV_UBCPU("EXTFCVUBCPU", "FCVUBCPU", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "FCVUBCPU.UPD"),

    EXT_FCT_DNCON("EXTFCTDNCON", "FCTDNCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "FCTDNCON.UPD"),
    EXT_FCV_DNCON("EXTFCVDNCON", "FCVDNCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "FCVDNCON.UPD"),

    EXT_FCT_IPCON("EXTFCTIPCON", "FCTIPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_ALL, "FCTIPCON.UPD"),
    EXT_FCV_IPCON("EXTFCVIPCON", "FCVIPCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.NONE, "FCVIPCON.UPD"),

    /**
     * The two NCT rows are the only ones using EXTENDER_SEQUENTIAL.
     */
    EXT_NCT_DHCON("EXTNCTDHCON", "NCTDHCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_SEQUENTIAL, "NCTDHCON.UPD"),
    EXT_NCT_HSCON("EXTNCTHSCON", "NCTHSCON", 0x01, 0, (byte) 0xA7, new int[]{0x003F_0000}, SupportedUpdateType.EXTENDER_SEQUENTIAL, "NCTHSCON.UPD"),

    /**
     * This row is NONE, and its file list is a single empty entry.
     */
    EXT_NAT_DHCON("EXTNATDHCON", "NATDHCON", 0x01, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, ""),

    /**
     * The HID rows use level3 0x02, which getExtenderType accepts as case 2. The ECPU and ECON
     * rows are NONE.
     */
    EXT_HID_CPU("EXTHIDCPU", "HIDCPU", 0x02, 0, (byte) 0x81, new int[]{0x0000_FFC0}, SupportedUpdateType.EXTENDER_ALL, "HIDCPU.UPD"),
    EXT_HID_CON("EXTHIDCON", "HIDCON", 0x02, 0, (byte) 0x89, new int[]{0x0000_FFC0}, SupportedUpdateType.EXTENDER_ALL, "HIDCON.UPD"),
    EXT_HID_ECPU("EXTHIDECPU", "HIDECPU", 0x02, 0, (byte) 0x81, new int[]{0x0003_FFC0}, SupportedUpdateType.NONE, "HIDECPU.UPD"),
    EXT_HID_ECON("EXTHIDECON", "HIDECON", 0x02, 0, (byte) 0x89, new int[]{0x0003_FFC0}, SupportedUpdateType.NONE, "HIDECON.UPD"),
    /**
     * HIDRCON and HIDRCPU are the HID rows with a nonzero PFW start address, 0x8000.
     */
    EXT_HID_RCON("EXTHIDRCON", "HIDRCON", 0x02, 0x8000, (byte) 0x91, new int[]{0x000F_FFC0}, SupportedUpdateType.EXTENDER_ALL, "HIDRCON.UPD"),
    EXT_HID_RCPU("EXTHIDRCPU", "HIDRCPU", 0x02, 0x8000, (byte) 0x91, new int[]{0x000F_FFC0}, SupportedUpdateType.EXTENDER_ALL, "HIDRCPU.UPD"),

    /**
     * The MSD rows use level3 0x03 and a start address of 0x1800 here, or 0x1C00 for the EZT and
     * ECT rows. Their timestamp array holds a single 0x00 entry.
     */
    EXT_EXT_MSD("EXTEXTMSD", "EXTMSD", 0x03, 0x1800, (byte) 0xA1, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "EXTMSD.UPD"),
    EXT_EXT_IMSD("EXTEXTIMSD", "EXTIMSD", 0x03, 0x1800, (byte) 0xA1, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "EXTIMSD.UPD"),

    EXT_EXT_DLMSD("EXTEXTDLMSD", "EXTDLMSD", 0x03, 0x1800, (byte) 0xA3, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "EXTDLMSD.UPD"),
    EXT_EXT_LMSD("EXTEXTLMSD", "EXTLMSD", 0x03, 0x1800, (byte) 0xA3, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "EXTLMSD.UPD"),

    EXT_EXT_DEMSD("EXTEXTDEMSD", "EXTDEMSD", 0x03, 0x1800, (byte) 0xA4, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "EXTDEMSD.UPD"),

    EXT_EXT_DZMSD("EXTEXTDZMSD", "EXTDZMSD", 0x03, 0x1800, (byte) 0xA2, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "EXTDZMSD.UPD"),

    EXT_EZT_MSD("EXTEZTMSD", "EZTMSD", 0x03, 0x1C00, (byte) 0xA6, new int[]{0x00}, SupportedUpdateType.NONE, "EZTMSD.UPD"),
    EXT_EZT_IMSD("EXTEZTIMSD", "EZTIMSD", 0x03, 0x1C00, (byte) 0xA6, new int[]{0x00}, SupportedUpdateType.NONE, "EZTIMSD.UPD"),

    EXT_EZT_DLMSD("EXTEZTDLMSD", "EZTDLMSD", 0x03, 0x1C00, (byte) 0xA6, new int[]{0x00}, SupportedUpdateType.NONE, "EZTDLMSD.UPD"),
    EXT_EZT_DDMSD("EXTEZTDDMSD", "EZTDDMSD", 0x03, 0x1C00, (byte) 0xA6, new int[]{0x00}, SupportedUpdateType.NONE, "EZTDDMSD.UPD"),
    EXT_EZT_DEMSD("EXTEZTDEMSD", "EZTDEMSD", 0x03, 0x1C00, (byte) 0xA6, new int[]{0x00}, SupportedUpdateType.NONE, "EZTDEMSD.UPD"),
    EXT_EZT_DZMSD("EXTEZTDZMSD", "EZTDZMSD", 0x03, 0x1C00, (byte) 0xA6, new int[]{0x00}, SupportedUpdateType.NONE, "EZTDZMSD.UPD"),

    EXT_ECT_MSD("EXTECTMSD", "ECTMSD", 0x03, 0x1C00, (byte) 0xAC, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "ECTMSD.UPD"),
    EXT_ECT_IMSD("EXTECTIMSD", "ECTIMSD", 0x03, 0x1C00, (byte) 0xAC, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "ECTIMSD.UPD"),
    EXT_ECT_DLMSD("EXTECTDLMSD", "ECTDLMSD", 0x03, 0x1C00, (byte) 0xAC, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "ECTDLMSD.UPD"),
    EXT_ECT_DDMSD("EXTECTDDMSD", "ECTDDMSD", 0x03, 0x1C00, (byte) 0xAC, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "ECTDDMSD.UPD"),
    EXT_ECT_DEMSD("EXTECTDEMSD", "ECTDEMSD", 0x03, 0x1C00, (byte) 0xAC, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "ECTDEMSD.UPD"),
    EXT_ECT_DZMSD("EXTECTDZMSD", "ECTDZMSD", 0x03, 0x1C00, (byte) 0xAC, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "ECTDZMSD.UPD"),
    EXT_ECT_LMSD("EXTECTLMSD", "ECTLMSD", 0x03, 0x1C00, (byte) 0xAC, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "ECTLMSD.UPD"),

    EXT_EXT_SCPU("EXTEXTSCPU", "EXTSCPU", 0x01, 0x0000, (byte) 0xAB, new int[]{0x0FEE_EEEE}, SupportedUpdateType.EXTENDER_ALL, "EXTSCPU.UPD"),
    EXT_EXT_SCON("EXTEXTSCON", "EXTSCON", 0x01, 0x0000, (byte) 0xAB, new int[]{0x0FEE_EEEE}, SupportedUpdateType.EXTENDER_ALL, "EXTSCON.UPD"),

    EXT_FCT_SCPU("EXTFCTSCPU", "FCTSCPU", 0x01, 0x0000, (byte) 0xAB, new int[]{0x0FEE_EEEE}, SupportedUpdateType.EXTENDER_ALL, "FCTSCPU.UPD"),
    EXT_FCT_SCON("EXTFCTSCON", "FCTSCON", 0x01, 0x0000, (byte) 0xAB, new int[]{0x0FEE_EEEE}, SupportedUpdateType.EXTENDER_ALL, "FCTSCON.UPD"),

    EXT_U20_CON("EXTU20CON", "U20CON", 0x04, 0x0000, (byte) 0xAA, new int[]{0x0007_FFC0}, SupportedUpdateType.EXTENDER_MANUAL, "U20CON.UPD"),
    EXT_U20_CPU("EXTU20CPU", "U20CPU", 0x04, 0x0000, (byte) 0xAA, new int[]{0x0007_FFC0}, SupportedUpdateType.EXTENDER_MANUAL, "U20CPU.UPD"),

    EXT_UXT_20CPU("EXTUXT20CPU", "UXT20CPU", 0x01, 0x0000, (byte) 0xAB, new int[]{0x00EE_EEEE}, SupportedUpdateType.EXTENDER_ALL, "UXT20CPU.UPD"),
    EXT_UXT_20CON("EXTUXT20CON", "UXT20CON", 0x01, 0x0000, (byte) 0xAB, new int[]{0x00EE_EEEE}, SupportedUpdateType.EXTENDER_ALL, "UXT20CON.UPD"),

    /**
     * This row has two timestamp addresses, as do USBEHS2 and USBEHS3, so users of
     * getPfwTimestampAddress must walk the array rather than read only index 0.
     */
    EXT_USB_EHS("EXTUSBEHS", "USBEHS", 0x05, 0x0000, (byte) 0xAA, new int[]{0x001F_FF00, 0x00EE_EEEE}, SupportedUpdateType.EXTENDER_ALL, "USBEHS.UPD"),
    EXT_USB_EHS2("EXTUSBEHS2", "USBEHS2", 0x04, 0x0000, (byte) 0xAB, new int[]{0x003F_F000, 0x007F_F000}, SupportedUpdateType.EXTENDER_ALL, "USBEHS2.UPD"),
    EXT_USB_EHS3("EXTUSBEHS3", "USBEHS3", 0x04, 0x0000, (byte) 0xAB, new int[]{0x003F_F000, 0x007F_F000}, SupportedUpdateType.EXTENDER_ALL, "USBEHS3.UPD"),
    EXT_USB_EFS("EXTUSBEFS", "USBEFS", 0x04, 0x0000, (byte) 0x8B, new int[]{0x0001_FF00}, SupportedUpdateType.EXTENDER_MANUAL, "USBEFS.UPD"),
    /**
     * Several level3 0x04 rows, such as this one and the EIA/RS rows below, are NONE but still
     * list a file.
     */
    EXT_ANA_SER("EXTANASER", "ANASER", 0x04, 0x0000, (byte) 0xAA, new int[]{0x00}, SupportedUpdateType.NONE, "ANASER.UPD"),

    EXT_DAD_INP("EXTDADINP", "DADINP", 0x04, 0x0000, (byte) 0xAA, new int[]{0x0003_FF00}, SupportedUpdateType.EXTENDER_MANUAL, "DADINP.UPD"),
    EXT_DAD_OUT("EXTDADOUT", "DADOUT", 0x04, 0x0000, (byte) 0xAA, new int[]{0x0003_FF00}, SupportedUpdateType.EXTENDER_MANUAL, "DADOUT.UPD"),

    EXT_BAL_INP("EXTBALINP", "BALINP", 0x04, 0x0000, (byte) 0xAA, new int[]{0x001F_FF00}, SupportedUpdateType.EXTENDER_ALL, "BALINP.UPD"),
    EXT_BAL_OUT("EXTBALOUT", "BALOUT", 0x04, 0x0000, (byte) 0xAA, new int[]{0x001F_FF00}, SupportedUpdateType.EXTENDER_ALL, "BALOUT.UPD"),

    EXT_EIA_422("EXTEIA422", "EIA422", 0x04, 0x0000, (byte) 0xAA, new int[]{0x00}, SupportedUpdateType.NONE, "EIA422.UPD"),
    EXT_RS_422M("EXTRS422M", "RS422M", 0x04, 0x0000, (byte) 0xAA, new int[]{0x00}, SupportedUpdateType.NONE, "RS422M.UPD"),

    EXT_ANA_RS422("EXTANARS422", "ANARS422", 0x04, 0x0000, (byte) 0xAA, new int[]{0x00}, SupportedUpdateType.NONE, "ANARS422.UPD"),
    EXT_ANA_RS232("EXTANARS232", "ANARS232", 0x04, 0x0000, (byte) 0xAA, new int[]{0x00}, SupportedUpdateType.NONE, "ANARS232.UPD"),

    EXT_CON_VGPU("EXTCONVGPU", "CONVGPU", 0x06, 0x0000, (byte) 0xA8, new int[]{0x0010_0000}, SupportedUpdateType.EXTENDER_ALL, "CONVGPU.UPD"),
    EXT_CON_VRGPU("EXTCONVRGPU", "CONVRGPU", 0x06, 0x0000, (byte) 0xA8, new int[]{0x0010_0000}, SupportedUpdateType.EXTENDER_ALL, "CONVRGPU.UPD"),

    EXT_EXT_I8MOD("EXTEXTI8MOD", "EXTI8MOD", 0x07, 0x0000, (byte) 0xA9, new int[]{0x0003_FF00}, SupportedUpdateType.EXTENDER_MANUAL, "EXTI8MOD.UPD"),

    /**
     * Level3 0x0E and 0x0F match getExtenderType's cases 14 and 15, and valueOf sends them there
     * through its level3 <= 0x0F route.
     */
    EXT_IPCPU_SYS("EXTIPCPUSYS", "IPCPUSYS", 0x0E, 0x0000, (byte) 0x00, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "IPCPUSYS.UPD"),
    EXT_IPCPU_APP("EXTIPCPUAPP", "IPCPUAPP", 0x0F, 0x0000, (byte) 0x00, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "IPCPUAPP.UPD"),

    EXT_IDCPU_SYS("EXTIDCPUSYS", "IDCPUSYS", 0x0E, 0x0000, (byte) 0x00, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "IDCPUSYS.UPD"),
    EXT_IDCPU_APP("EXTIDCPUAPP", "IDCPUAPP", 0x0F, 0x0000, (byte) 0x00, new int[]{0x000F_0000}, SupportedUpdateType.EXTENDER_ALL, "IDCPUAPP.UPD"),

    EXT_MOD_FAN("EXTMODFAN", "MODFAN", 0x03, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, "MODFAN.UPD"),
    /**
     * Three names are accepted here, including a .pfw file. The extension-blind check reduces an
     * input "MODGPIO_4.pfw" to "MODGPIO.", which matches "MODGPIO.UPD".
     */
    EXT_MOD_GPIO("EXTMODGPIO", "MODGPIO", 0x04, 0x0400, (byte) 0xAA, new int[]{0x0000_5FC0}, SupportedUpdateType.EXTENDER_ALL, "MODGPIO.UPD", "MODGPI.UPD", "MODGPIO_4.pfw"),
    EXT_MOR_GPIO("EXTMORGPIO", "MORGPIO", 0x04, 0x0400, (byte) 0xAA, new int[]{0x0000_5FC0}, SupportedUpdateType.EXTENDER_ALL, "MORGPIO.UPD", "MORGPIO_4.pfw"),

    /**
     * The U_HID rows use level3 0x09, which is not among getExtenderType's cases, so valueOf's
     * extender route (level2 below 0x09, level3 <= 0x0F) yields UNKNOWN for them. getType can
     * still find them by display names such as "HID-CON", because their level3 is above zero.
     */
    U_HID_CON("UHIDCON", "HID-CON", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCON.pfw"),
    U_HID_CPU_1("UHIDCPU_1", "HID-CPU1", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU1.pfw"),
    U_HID_CPU_2("UHIDCPU_2", "HID-CPU2", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU2.pfw"),
    U_HID_CPU_3("UHIDCPU_3", "HID-CPU3", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU3.pfw"),
    U_HID_CPU_4("UHIDCPU_4", "HID-CPU4", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU4.pfw"),
    U_HID_CPU_5("UHIDCPU_5", "HID-CPU5", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU5.pfw"),
    U_HID_CPU_6("UHIDCPU_6", "HID-CPU6", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU6.pfw"),
    U_HID_CPU_7("UHIDCPU_7", "HID-CPU7", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU7.pfw"),
    U_HID_CPU_8("UHIDCPU_8", "HID-CPU8", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU8.pfw"),
    U_FPGA_FW("UFPGAFW", "FPGA-FW", 0x09, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "FPGA-FW.pfw"),
    /**
     * This row has the display name "FW" and accepts two .pfw files.
     */
    U_HID_MINOR("UHIDMINOR", "FW", 0x09, 0X0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HIDminor.pfw", "KMswitch.pfw"),

    /**
     * HUSWMSD carries the same level3, start address, type byte and update type as EXT_EXT_MSD;
     * only its names and file differ.
     */
    HUSWMSD("HUSWMSD", "HUSWMSD", 0x03, 0x1800, (byte) 0xA1, new int[]{0x00}, SupportedUpdateType.EXTENDER_MANUAL, "HUSWMSD.pfw"),
    /**
     * HUSWITCH has the largest PFW start address in the table, 0x0040_0000, which still fits an
     * int.
     */
    HUSWITCH("HUSWITCH", "HUSWITCH", 0x01, 0x0040_0000, (byte) 0xA7, new int[]{0x007F_0000}, SupportedUpdateType.EXTENDER_ALL, "HUSWITCH.UPD", "HUSWITCH.pfw"),
    /**
     * HID4CON's level3 0x02 lets getExtenderType reach it through case 2.
     */
    HID4CON("HID4CON", "HID4CON", 0x02, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_ALL, "HID4CON.UPD", "HID4CON.pfw"),
    /**
     * HIDCPU1 to HIDCPU4 have level3 0x81 to 0x84, matching getExtenderType's cases 129 to 132.
     * valueOf uses HIDCPU1's level3 as the threshold for sending a level3 to getType: level3 0x83
     * with name "HIDCPU3" gives HIDCPU3. A level3 from 0x10 to 0x80 takes neither route.
     */
    HIDCPU1("HIDCPU1", "HIDCPU1", 0x81, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_ALL, "HIDCPU1.UPD", "HIDCPU1.pfw"),
    HIDCPU2("HIDCPU2", "HIDCPU2", 0x82, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_ALL, "HIDCPU2.UPD", "HIDCPU2.pfw"),
    HIDCPU3("HIDCPU3", "HIDCPU3", 0x83, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_ALL, "HIDCPU3.UPD", "HIDCPU3.pfw"),
    HIDCPU4("HIDCPU4", "HIDCPU4", 0x84, 0x0000, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.EXTENDER_ALL, "HIDCPU4.UPD", "HIDCPU4.pfw"),

    /** END of extender module files */

    UNKNOWN("", "UNKNOWN", 0x00, 0, (byte) 0x00, new int[]{0x00}, SupportedUpdateType.NONE, "");

    /**
     * The module name as reported, used by valueOf's prefix tests. It differs from Enum.name(),
     * which returns the identifier: SNMP.getName() is "CPU", while SNMP.name() is "SNMP".
     */
    private final String name;
    /**
     * Search key for getExtenderType and getType. It is not unique across rows, so lookups return
     * the first row in declaration order.
     */
    private final String displayName;
    /**
     * Update files this row accepts, compared without regard to case by the validity checks; some
     * rows hold only an empty entry.
     */
    private final String[] fileNames;
    /**
     * Code compared against the level3 that valueOf receives; getType considers only rows where it
     * is above zero.
     */
    private final int level3;
    /**
     * PFW start address, zero for most rows; it is only stored and returned here.
     */
    private final int pfwStartAddress;
    /**
     * Type byte, kept as a signed Java byte, so values such as 0xA5 read back as negative numbers.
     */
    private final byte type;
    /**
     * One or two timestamp addresses per row.
     */
    private final int[] pfwTimeStampAddress;
    /**
     * Update mode stored per row; no method in this enum branches on it.
     */
    private final SupportedUpdateType suType;

    /**
     * The varargs fileNames parameter comes last so each row can list any number of files. Both
     * arrays are stored as given, without copying.
     */
    UpdType(final String name, final String displayName, final int level3, final int pfwStartAddress, final byte type, final int[] pfwTimeStampAddress, final SupportedUpdateType suType, final String... fileNames) {
        this.name = name;
        this.displayName = displayName;
        this.level3 = level3;
        this.pfwStartAddress = pfwStartAddress;
        this.type = type;
        this.pfwTimeStampAddress = pfwTimeStampAddress;
        this.suType = suType;
        this.fileNames = fileNames;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getLevel3() {
        return level3;
    }

    public int getPfwStartAddress() {
        return pfwStartAddress;
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes the constant for
     * every other user.
     */
    public int[] getPfwTimestampAddress() {
        return pfwTimeStampAddress;
    }

    public SupportedUpdateType getSupportedUpdateType() {
        return suType;
    }

    /**
     * Returns the stored array itself, so changing an element changes what both validity checks
     * accept.
     */
    public String[] getFileNames() {
        return fileNames;
    }

    /**
     * Exact file-name match ignoring case, across every row; for example, "matxcpu.upd" matches
     * MATXCPU. fileName must not be null, because it is dereferenced on the first comparison.
     */
    public static boolean isValidFileName(String fileName) {
        for (UpdType value : UpdType.values()) {
            for (String existingFilename : value.getFileNames()) {
                // Locale.ENGLISH keeps the case folding the same whatever the default locale of
                // the JVM.
                if (existingFilename.toLowerCase(Locale.ENGLISH).equals(fileName.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches a file name on its base only, ignoring the extension and one trailing underscore
     * suffix. For example, "MATLIO8_FR.UPD" has extension "UPD", leaving "MATLIO8_FR."; the part
     * from the last underscore is cut, giving "MATLIO8"; a dot is appended, giving "MATLIO8."; and
     * this equals the base of "MATLIO8.UPD". As a result, "matlio8_xx.bin" is accepted as well.
     */
    public static boolean isValidFileNameIgnoreExtension(String fileName) {
        // FileUtil.getExtension gives the text after the last dot, without the dot. For a name
        // with no extension, lastIndexOf of the empty extension returns the full length, so
        // nothing is cut.
        final String ext = FileUtil.getExtension(fileName);
        String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext));
        // The test is > 0 rather than >= 0, so an underscore at the very start is kept instead of
        // emptying the name.
        int idxSuffix = fileNameWithoutExt.lastIndexOf('_');
        if (idxSuffix > 0) {
            // Cutting at the underscore also drops the trailing dot left by the step above, which
            // is why the dot is appended again afterwards.
            fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.lastIndexOf('_'));
        }
        // The input is made to end with "." so it lines up with the table side, whose bases keep
        // their dot. An input "MATXCPU" with no extension becomes "MATXCPU." and matches
        // "MATXCPU.UPD".
        if (! fileNameWithoutExt.endsWith(".")) {
            fileNameWithoutExt = fileNameWithoutExt + ".";
        }    
                
        for (UpdType value : UpdType.values()) {
            for (String existingFilename : value.getFileNames()) {
                // Table names keep their own underscores, so "MATLOS_CPU.UPD" is compared as
                // "MATLOS_CPU.". An input "MATLOS_CPU.UPD" reduces to "MATLOS." and is accepted
                // through "MATLOS.UPD" instead.
                final String existingExt = FileUtil.getExtension(existingFilename);
                String existingFileNameWithoutExt = existingFilename.substring(0, existingFilename.lastIndexOf(existingExt));                
                if (existingFileNameWithoutExt.toLowerCase(Locale.ENGLISH).equals(fileNameWithoutExt.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves an extender by display name, but only for a level3 in the listed set: 1 to 6, 14,
     * 15 and 129 to 132. Any other level3, such as 0, 7 to 13 or 0x09, returns UNKNOWN without
     * searching.
     */
    public static UpdType getExtenderType(int level3, String name) {
        switch (level3) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 14:
            case 15:
            case 129:
            case 130:
            case 131:
            case 132:
                // The search ignores each row's own level3. Level3 1 with "HIDCON" returns
                // EXT_HID_CON, whose level3 is 2, and "CPU" returns SNMP because SNMP is declared
                // first. A null name matches nothing and ends in UNKNOWN.
                for (UpdType value : UpdType.values()) {
                    if (value.getDisplayName().equals(name)) {
                        return value;
                    }
                }
                break;
            default:
                break;
        }

        return UNKNOWN;
    }

    /**
     * Chooses a row from device identifiers. level1 0 selects the matrix branch; any other level1
     * selects the branch that handles IO, OSD, extender and web rows. This overloads Enum's
     * valueOf(String), which is called by identifier further down. Paths that find nothing end at
     * UNKNOWN.
     */
    public static UpdType valueOf(final int level1, final int level2, final int level3, final String name) {
        // A logger is fetched on every call; it is used only for the null-name and
        // unknown-identifier messages.
        System.Logger log = System.getLogger(UpdType.class.getName());

        // A null name is logged with the three levels and returns UNKNOWN before any string test
        // can dereference it.
        if (name == null) {
            log.log(System.Logger.Level.ERROR, String.format("Name is null (UpdType.UNKNOWN): %d %d %d", level1, level2, level3));
            return UNKNOWN;
        }

        if (level1 == 0x00) {
            if (level2 == 0x00 || level2 == 0x14) {
                // The FirmwareData sets are checked in this order, so a name held by more than one
                // set resolves to the earliest one listed.
                if (FirmwareData.SNMP_NAMES.contains(name)) {
                    return SNMP;
                }
                if (FirmwareData.SNMP_LINUX_NAMES.contains(name)) {
                    return SNMPAPP;
                }
                if (FirmwareData.SNMP_PIC_NAMES.contains(name)) {
                    return SNMPPIC;
                }
                if (FirmwareData.SNMP_PIC2_NAMES.contains(name)) {
                    return SNMPPIC2;
                }
                if (FirmwareData.SNMP_PIC3_NAMES.contains(name)) {
                    return SNMPPIC3;
                }

                if (DSGNCPU.getDisplayName().equals(name)) {
                    return DSGNCPU;
                }
                // This test must stay ahead of the prefix test below, because "MATLX64" also
                // begins with "MATL" and would otherwise come out as MATLCPU.
                if (MATLX64.getDisplayName().equals(name)) {
                    return MATLX64;
                }
                // substring(0, 4) needs at least four characters, hence the length guard. A name
                // such as "MATL123" gives "MATL", a prefix of "MATL000", and yields MATLCPU; "CPU"
                // skips this test and falls to MATXCPU unless a FirmwareData set already claimed
                // it.
                if (name.length() >= 4 && MATLCPU.getName().startsWith(name.substring(0, 4))) {
                    return MATLCPU;
                }
                // Any other name under level2 0 or 0x14 becomes MATXCPU.
                return MATXCPU;
            } else if (level2 == 0x01) {
                // Same "MATL" prefix rule as above, but at level2 0x01 a match yields MATLPXP and
                // anything else yields MATXDVI.
                if (name.length() >= 4 && MATLCPU.getName().startsWith(name.substring(0, 4))) {
                    return MATLPXP;
                }
                return MATXDVI;
            } else if (level2 == 0x02) {
                return MATXHID;
            } else if (level2 == 0x0A) {
                // level2 0x0A in the level1 0 branch always yields MATLOSCPU, whatever the name.
                return MATLOSCPU;
            } else if (level2 >= 0x03) {
                try {
                    // Enum lookup by constant identifier, which is case sensitive. "MATXOSD" gives
                    // MATXOSD, but "matxosd" or a display name such as "HID-CON" throws and is
                    // logged.
                    return UpdType.valueOf(name);
                } catch (IllegalArgumentException ex) {
                    // After logging, control falls through to the final UNKNOWN. A negative level2
                    // in this branch also ends there.
                    log.log(System.Logger.Level.ERROR, "Unknown Type: {0}", name);
                }
            }
        } else {
            // level2 0 with a name starting "MATL", "MATX" or "DSGNIO8" selects an IO row. Other
            // names at level2 0 skip this and fall into the extender route below.
            if (level2 == 0x00 && (name.startsWith("MATL") || name.startsWith("MATX") || name.startsWith(DSGNIO8.getDisplayName()))) {
                if (DSGNIO8.getDisplayName().equals(name)) {
                    return DSGNIO8;
                }
                // "MATLIO8" starts with the first four characters only when the name begins with
                // "MATL". A "MATX..." name, or a "DSGNIO8" name longer than the exact display
                // name, ends as MATXIO8.
                if (name.length() >= 4 && MATLIO8.getName().startsWith(name.substring(0, 4))) {
                    return MATLIO8;
                }
                return MATXIO8;
            } else if (level2 == 0x09) {
                // Each case returns the row whose level3 equals it. A level3 without a case, such
                // as 0x02 or 0x06, exits the switch and reaches the final UNKNOWN.
                switch (level3) {
                    case 0x00:
                        return MATXOSD;
                    case 0x01:
                        return MATXVOSD;
                    case 0x05:
                        return MATXOSL;
                    case 0x07:
                        return MATXVOSL;
                    case 0x08:
                        return MATXLNK;
                    case 0x09:
                        return MATLOSD;
                    case 0x0A:
                        return MATLVOSD;
                    case 0x0B:
                        return MATLVOSC;
                    case 0x0C:
                        return MATLBDG;
                    case 0x0D:
                        return MATLLNK;
                    case 0x0E:
                        return MATLLNC;
                    case 0x0F:
                        return MATLETH;
                    case 0x10:
                        return MATLETC;
                    case 0x11:
                        return MATLUNI;
                }
            } else if (level2 >= 0x00 && level2 < 0x09) {
                if (level3 <= 0x0F) {
                    return UpdType.getExtenderType(level3, name);
                } else if (level3 >= HIDCPU1.getLevel3()) {
                    return UpdType.getType(name);
                }
            } else if (level1 > 0x00 && level2 == 0x0A) {
                return MATLOSIO;
            } else if (level2 == 0x5B) {
                return WEBCTL;
            }
        }

        // Shared exit for every combination that no branch above matched.
        return UNKNOWN;
    }

    /**
     * Finds a row by name, scanning in declaration order. The two MATLOS rows match on their file
     * names; every other row needs level3 above zero and a case-sensitive display-name match.
     * getType("HIDCPU2") gives HIDCPU2, while getType("FAN1") gives UNKNOWN because FAN1's level3
     * is zero. A null name throws once a row with level3 above zero is reached.
     */
    public static UpdType getType(final String name) {
        for (UpdType updType : UpdType.values()) {
            // The MATLOS rows share their display name, so a display-name match could not tell
            // them apart. Matching on file names lets "MATLOS_IO.UPD" select MATLOSIO, while the
            // shared "MATLOS.UPD" stops at MATLOSCPU.
            if (updType == UpdType.MATLOSCPU || updType == UpdType.MATLOSIO) {
                // toUpperCase() here uses the JVM default locale, unlike the Locale.ENGLISH
                // folding in the file-name checks. A lower-case "matlos_cpu.upd" is upper-cased
                // and still matches.
                if (Arrays.asList(updType.getFileNames()).contains(name.toUpperCase())) {
                    return updType;
                }
            } else if (updType.getLevel3() > 0x00) {
                if (name.equals(updType.getDisplayName())) {
                    return updType;
                }
            }
        }

        return UNKNOWN;
    }
}
