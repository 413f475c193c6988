/*
 * Catalogs each updatable module type as an enum constant that carries a stored name, a display
 * name, a default ID, a start address, a type byte, timestamp addresses, a SupportedUpdateType and
 * its update file names, and provides static lookups over this catalog. File names are checked
 * case-insensitively against the catalog, either exactly or after the extension and any underscore
 * suffix are removed. valueOf(level1, level2, level3, name) maps a three-level numeric code plus a
 * reported name onto a constant through hard-coded branches. For level2 from 1 to 8 it hands off
 * to getExtenderType, which matches display names. All searches walk values() in declaration
 * order, so when display names repeat, the first declared constant wins. The type lookups return
 * UNKNOWN, not null, when nothing fits.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.SupportedUpdateType;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileUtil;

/**
 * Each constant is built as (name, displayName, defaultId, startAddress, type, tsAddress, suType,
 * fileNames...). The stored name field is separate from the Java identifier: EXT_EXT_CPU stores
 * "EXTEXTCPU", but Enum.valueOf(String) accepts only "EXT_EXT_CPU".
 */
public enum UpdType {

    /**
     * SNMP and MATXCPU both use "CPU" as name and display name. A display-name search therefore
     * stops at SNMP, which is declared first. valueOf(int, int, int, String) reaches SNMP only
     * through the FirmwareData.SNMP_NAMES check.
     */
    SNMP("CPU", "CPU", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATXSNMP.UPD"),
    FAN1("FAN1", "FAN1", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.NONE, ""),
    FAN2("FAN2", "FAN2", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.NONE, ""), 
    PWRCTRL("PWRCTRL", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.NONE, ""),
    /**
     * All power entries share the display name "PWRCTRL" with PWRCTRL itself, so a search for that
     * name returns PWRCTRL. Several entries also share a file, e.g. PWRC64 and PWRC80 both list
     * "TERAPOWER80C.UPD". All of them have defaultId 0, so getExtenderType(String) never returns
     * them.
     */
    PWRC48("PWRC48", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAPOWER48C.UPD"),
    PWRC64("PWRC64", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAPOWER80C.UPD"),
    PWRC80("PWRC80", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAPOWER80C.UPD"),
    PWRE48("PWRE48", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAPOWER80E.UPD"),
    PWRE80("PWRE80", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAPOWER80E.UPD"),
    PWRE160("PWRE160", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAPOWER288E.UPD"),
    PWRE288("PWRE288", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAPOWER288E.UPD"),
    PWRE576("PWRE576", "PWRCTRL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAPOWER576E.UPD"),
    /**
     * The first constant with display name "FAN" is FANC48, so getExtenderType(int, String) given
     * "FAN" returns it. None of the FAN entries can come from getExtenderType(String) because
     * their defaultId is 0.
     */
    FANC48("FANC48", "FAN", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAFAN48C.UPD"),
    FANC64("FANC64", "FAN", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAFAN80C.UPD"),
    FANC80("FANC80", "FAN", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAFAN80C.UPD"),
    FANE48("FANE48", "FAN", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAFAN80E.UPD"),
    FANE80("FANE80", "FAN", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAFAN80E.UPD"),
    FANE160("FANE160", "FAN", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAFAN288E.UPD"),
    FANE288("FANE288", "FAN", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAFAN288E.UPD"),
    FANE576("FANE576", "FAN", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAFAN576E.UPD"),
    DSGNCPU("DSGNCPU", "DSGNCPU", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "DSGNCPU.UPD"),
    DSGNIO8("DSGNIO8", "DSGNIO8", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "DSGNIO8.UPD"),
    /**
     * MATXCPU lists two file names, and both checks accept either one. valueOf(int, int, int,
     * String) returns it as the fallback when level1 and level2 are both 0.
     */
    MATXCPU("CPU", "CPU", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERACPU.UPD", "MATXCPU.UPD"),
    /**
     * The first four characters of the stored name, "MATL", drive the prefix tests in valueOf(int,
     * int, int, String). A reported name starting with "MATL" selects MATLCPU, MATLPXP or MATLIO8,
     * depending on the level.
     */
    MATLCPU("MATL000", "MATL000", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATLCPU.UPD"),
    MATXIO8("MATXIO8", "MATXIO8", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAIO8.UPD", "MATXIO8.UPD"),
    MATLIO8("MATLIO8", "MATLIO8", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATLIO8.UPD"),
    MATLPXP("MATLPXP", "MATLPXP", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATLPXP.UPD"),
    MATXDVI("MATXDVI", "MATXDVI", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERADVI.UPD", "MATXDVI.UPD"),
    MATXHID("MATXHID", "MATXHID", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAHID.UPD", "MATXHID.UPD"),
    MATXOSD("MATXOSD", "MATXOSD", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "TERAOSD.UPD", "MATXOSD.UPD"),
    MATXVOSD("MATXVOSD", "MATXVOSD", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATXVOSD.UPD"),
    MATXOSL("MATXOSL", "MATXOSL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATXOSL.UPD"),
    MATXVOSL("MATXVOSL", "MATXVOSL", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATXVOSL.UPD"),
    MATLOSD("MATLOSD", "MATLOSD", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATLOSD.UPD"),
    MATLVOSD("MATLVOSD", "MATLVOSD", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATLVOSD.UPD"),
    MATXLNK("MATXLNK", "MATXLNK", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATXLNK.UPD"),
    /**
     * MATLVOSC and MATLBDG carry SupportedUpdateType.NONE but still have non-empty file names, so
     * both file-name checks accept those names.
     */
    MATLVOSC("MATLVOSC", "MATLVOSC", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.NONE, "MATLVOSC.UPD"),
    MATLBDG("MATLBDG", "MATLBDG", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.NONE, "MATLBDG.UPD"),
    MATLOS("MATLOS", "MATLOS", 0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MATRIX, "MATLOS.UPD"),
    /**
     * Every constant from here through U_HID_MINOR has a defaultId above 0. This makes them all
     * visible to getExtenderType(String), which matches them by display name, e.g. "EXTCPU"
     * resolves here.
     */
    EXT_EXT_CPU("EXTEXTCPU", "EXTCPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTCPU.UPD"),
    EXT_EXT_CON("EXTEXTCON", "EXTCON", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTCON.UPD"),
    EXT_EXT_VCPU("EXTEXTVCPU", "EXTVCPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTVCPU.UPD"),
    EXT_EXT_VCON("EXTEXTVCON", "EXTVCON", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTVCON.UPD"),
    EXT_EXT_HVCPU("EXTEXTHVCPU", "EXTHVCPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTHVCPU.UPD"),
    EXT_EXT_HVCON("EXTEXTHVCON", "EXTHVCON", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTHVCON.UPD"),
    EXT_EXT_HCPU("EXTEXTHCPU", "EXTHCPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTHCPU.UPD"),
    EXT_EXT_HCON("EXTEXTHCON", "EXTHCON", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTHCON.UPD"),
    EXT_EXV_DLCPU("EXTEXVDLCPU", "EXVDLCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXVDLCPU.UPD"),
    EXT_EXV_DLCON("EXTEXVDLCON", "EXVDLCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXVDLCON.UPD"),
    EXT_EXT_DLCPU("EXTEXTDLCPU", "EXTDLCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXTDLCPU.UPD"),
    EXT_EXT_DLCON("EXTEXTDLCON", "EXTDLCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXTDLCON.UPD"),
    EXT_EXT_DPCPU("EXTEXTDPCPU", "EXTDPCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXTDPCPU.UPD"),
    EXT_EXT_DPCON("EXTEXTDPCON", "EXTDPCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXTDPCON.UPD"),
    EXT_EXV_DPCPU("EXTEXVDPCPU", "EXVDPCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXVDPCPU.UPD"),
    EXT_EXV_DPCON("EXTEXVDPCON", "EXVDPCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXVDPCON.UPD"),
    EXT_EMT_DLCPU("EXTEMTDLCPU", "EMTDLCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EMTDLCPU.UPD"),
    EXT_EMT_DLCON("EXTEMTDLCON", "EMTDLCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EMTDLCON.UPD"),
    EXT_EST_DLCPU("EXTESTDLCPU", "ESTDLCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "ESTDLCPU.UPD"),
    EXT_EST_DLCON("EXTESTDLCON", "ESTDLCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "ESTDLCON.UPD"),
    EXT_EMV_DLCPU("EXTEMVDLCPU", "EMVDLCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EMVDLCPU.UPD"),
    EXT_EMV_DLCON("EXTEMVDLCON", "EMVDLCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EMVDLCON.UPD"),
    EXT_ESV_DLCPU("EXTESVDLCPU", "ESVDLCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "ESVDLCPU.UPD"),
    EXT_ESV_DLCON("EXTESVDLCON", "ESVDLCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "ESVDLCON.UPD"),
    EXT_ECT_DPCPU("EXTECTDPCPU", "ECTDPCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "ECTDPCPU.UPD"),
    EXT_ECT_DPCON("EXTECTDPCON", "ECTDPCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "ECTDPCON.UPD"),
    EXT_ECV_DPCPU("EXTECVDPCPU", "ECVDPCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "ECVDPCPU.UPD"),
    EXT_ECV_DPCON("EXTECVDPCON", "ECVDPCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "ECVDPCON.UPD"),
    EXT_EXT_DECPU("EXTEXTDECPU", "EXTDECPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXTDECPU.UPD"),
    EXT_EXT_DECON("EXTEXTDECON", "EXTDECON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "EXTDECON.UPD"),
    EXT_EXV_DECON("EXTEXVDECON", "EXVDECON", 1, 0x00000000, (byte) 0xA8, new int[]{0x003F0000}, SupportedUpdateType.MANUAL, "EXVDECON.UPD"),
    /**
     * These two file names end in "UPD_". isValidFileName needs that exact ending.
     * isValidFileNameIgnoreExtension instead treats the text after the last dot as the extension
     * and drops it, leaving "FZTDLCPU.".
     */
    EXT_FZT_DLCPU("EXTFZTDLCPU", "FZTDLCPU", 1, 0x00000000, (byte) 0xA9, new int[]{0x007F0000}, SupportedUpdateType.ALL, "FZTDLCPU.UPD_"),
    EXT_FZT_DLCON("EXTFZTDLCON", "FZTDLCON", 1, 0x00000000, (byte) 0xA9, new int[]{0x007F0000}, SupportedUpdateType.ALL, "FZTDLCON.UPD_"),
    EXT_FZV_DLCPU("EXTFZVDLCPU", "FZVDLCPU", 1, 0x00000000, (byte) 0xA9, new int[]{0x007F0000}, SupportedUpdateType.ALL, "FZVDLCPU.UPD"),
    EXT_FZV_DLCON("EXTFZVDLCON", "FZVDLCON", 1, 0x00000000, (byte) 0xA9, new int[]{0x007F0000}, SupportedUpdateType.ALL, "FZVDLCON.UPD"),
    EXT_FZT_DPCPU("EXTFZTDPCPU", "FZTDPCPU", 1, 0x00000000, (byte) 0xA9, new int[]{0x007F0000}, SupportedUpdateType.ALL, "FZTDPCPU.UPD"),
    EXT_FZT_DPCON("EXTFZTDPCON", "FZTDPCON", 1, 0x00000000, (byte) 0xA9, new int[]{0x007F0000}, SupportedUpdateType.ALL, "FZTDPCON.UPD"),
    EXT_FZV_DPCPU("EXTFZVDPCPU", "FZVDPCPU", 1, 0x00000000, (byte) 0xA9, new int[]{0x007F0000}, SupportedUpdateType.ALL, "FZVDPCPU.UPD"),
    EXT_FZV_DPCON("EXTFZVDPCON", "FZVDPCON", 1, 0x00000000, (byte) 0xA9, new int[]{0x007F0000}, SupportedUpdateType.ALL, "FZVDPCON.UPD"),
    EXT_FCV_DECPU("EXTFCVDECPU", "FCVDECPU", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FCVDECPU.UPD"),
    EXT_FZV_DECPU("EXTFZVDECPU", "FZVDECPU", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZVDECPU.UPD"),
    EXT_FZV_DECON("EXTFZVDECON", "FZVDECON", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZVDECON.UPD"),
    EXT_FZV_HRCPU("EXTFZVHRCPU", "FZVHRCPU", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZVHRCPU.UPD"),
    EXT_FZV_HRCON("EXTFZVHRCON", "FZVHRCON", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZVHRCON.UPD"),
    EXT_FZS_HRCPU("EXTFZSHRCPU", "FZSHRCPU", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZSHRCPU.UPD"),
    EXT_FZS_HRCON("EXTFZSHRCON", "FZSHRCON", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZSHRCON.UPD"),
    EXT_FZV_OECON("EXTFZVOECON", "FZVOECON", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZVOECON.UPD"),
    EXT_EXT_RCPU("EXTEXTRCPU", "EXTRCPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTRCPU.UPD"),
    EXT_EXT_RCON("EXTEXTRCON", "EXTRCON", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTRCON.UPD"),
    EXT_EXT_HRCON("EXTEXTHRCON", "EXTHRCON", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTHRCON.UPD"),
    EXT_EXT_HRCPU("EXTEXTHRCPU", "EXTHRCPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTHRCPU.UPD"),
    EXT_EXT_ICON("EXTEXTICON", "EXTICON", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTICON.UPD"),
    EXT_EXT_ICPU("EXTEXTICPU", "EXTICPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTICPU.UPD"),
    EXT_EXT_IPCPU("EXTEXTIPCPU", "EXTIPCPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTIPCPU.UPD"),
    EXT_FCT_HRCPU("EXTFCTHRCPU", "FCTHRCPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "FCTHRCPU.UPD"),
    EXT_FCT_ICPU("EXTFCTICPU", "FCTICPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "FCTICPU.UPD"),
    EXT_FCT_DPCPU("EXTFCTDPCPU", "FCTDPCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.MANUAL, "FCTDPCPU.UPD"),
    EXT_FCT_DPCON("EXTFCTDPCON", "FCTDPCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "FCTDPCON.UPD"),
    EXT_FXT_DPCPU("EXTFXTDPCPU", "FXTDPCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "FXTDPCPU.UPD"),
    EXT_FXT_DPCON("EXTFXTDPCON", "FXTDPCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "FXTDPCON.UPD"),
    EXT_FXT_DLCPU("EXTFXTDLCPU", "FXTDLCPU", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "FXTDLCPU.UPD"),
    EXT_FXT_DLCON("EXTFXTDLCON", "FXTDLCON", 1, 0x00000000, (byte) 0xA7, new int[]{0x003F0000}, SupportedUpdateType.ALL, "FXTDLCON.UPD"),
    EXT_FZS_DECPU("EXTFZSDECPU", "FZSDECPU", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZSDECPU.UPD"),
    EXT_FZS_DECON("EXTFZSDECON", "FZSDECON", 1, 0x00000000, (byte) 0xA8, new int[]{0x00FF0000}, SupportedUpdateType.ALL, "FZSDECON.UPD"),
    EXT_EXT_I8CPU("EXTEXTI8CPU", "EXTI8CPU", 1, 0x00000000, (byte) 0xA5, new int[]{0x000F0000}, SupportedUpdateType.ALL, "EXTI8CPU.UPD"),
    EXT_HID_CPU("EXTHIDCPU", "HIDCPU", 2, 0x00000000, (byte) 0x81, new int[]{0x0000FFC0}, SupportedUpdateType.ALL, "HIDCPU.UPD"),
    EXT_HID_CON("EXTHIDCON", "HIDCON", 2, 0x00000000, (byte) 0x89, new int[]{0x0000FFC0}, SupportedUpdateType.ALL, "HIDCON.UPD"),
    EXT_EXT_MSD("EXTEXTMSD", "EXTMSD", 3, 0x00001800, (byte) 0xA1, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "EXTMSD.UPD"),
    EXT_EXT_IMSD("EXTEXTIMSD", "EXTIMSD", 3, 0x00001800, (byte) 0xA1, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "EXTIMSD.UPD"),
    EXT_EXT_DLMSD("EXTEXTDLMSD", "EXTDLMSD", 3, 0x00001800, (byte) 0xA3, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "EXTDLMSD.UPD"),
    EXT_EXT_LMSD("EXTEXTLMSD", "EXTLMSD", 3, 0x00001800, (byte) 0xA3, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "EXTLMSD.UPD"),
    EXT_EXT_DEMSD("EXTEXTDEMSD", "EXTDEMSD", 3, 0x00001800, (byte) 0xA4, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "EXTDEMSD.UPD"),
    EXT_EXT_DZMSD("EXTEXTDZMSD", "EXTDZMSD", 3, 0x00001800, (byte) 0xA2, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "EXTDZMSD.UPD"),
    /**
     * The EZT entries list a second ".FLASH" name. Both names pass the exact check, and once the
     * extension is stripped both reduce to the same stem, e.g. "EZTMSD.".
     */
    EXT_EZT_MSD("EXTEZTMSD", "EZTMSD", 3, 0x00001C00, (byte) 0xA6, new int[]{0x00000000}, SupportedUpdateType.ALL, "EZTMSD.UPD", "EZTMSD.FLASH"),
    EXT_EZT_IMSD("EXTEZTIMSD", "EZTIMSD", 3, 0x00001C00, (byte) 0xA6, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "EZTIMSD.UPD", "EZTIMSD.FLASH"),
    EXT_EZT_DLMSD("EXTEZTDLMSD", "EZTDLMSD", 3, 0x00001C00, (byte) 0xA6, new int[]{0x00000000}, SupportedUpdateType.ALL, "EZTDLMSD.UPD", "EZTDLMSD.FLASH"),
    EXT_EZT_DEMSD("EXTEZTDEMSD", "EZTDEMSD", 3, 0x00001C00, (byte) 0xA6, new int[]{0x00000000}, SupportedUpdateType.ALL, "EZTDEMSD.UPD", "EZTDEMSD.FLASH"),
    EXT_EZT_DZMSD("EXTEZTDZMSD", "EZTDZMSD", 3, 0x00001C00, (byte) 0xA6, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "EZTDZMSD.UPD", "EZTDZMSD.FLASH"),
    EXT_U20_CON("EXTU20CON", "U20CON", 4, 0x00000000, (byte) 0xAA, new int[]{0x0007FFC0}, SupportedUpdateType.MANUAL, "U20CON.UPD"),
    EXT_U20_CPU("EXTU20CPU", "U20CPU", 4, 0x00000000, (byte) 0xAA, new int[]{0x0007FFC0}, SupportedUpdateType.MANUAL, "U20CPU.UPD"),
    EXT_UXT_20CPU("EXTUXT20CPU", "UXT20CPU", 1, 0x00000000, (byte) 0xAB, new int[]{0x00EEEEEE}, SupportedUpdateType.ALL, "UXT20CPU.UPD"),
    EXT_UXT_20CON("EXTUXT20CON", "UXT20CON", 1, 0x00000000, (byte) 0xAB, new int[]{0x00EEEEEE}, SupportedUpdateType.ALL, "UXT20CON.UPD"),
    EXT_EXT_SCPU("EXTEXTSCPU", "EXTSCPU", 1, 0x00000000, (byte) 0xAB, new int[]{0x0FEEEEEE}, SupportedUpdateType.ALL, "EXTSCPU.UPD"),
    EXT_EXT_SCON("EXTEXTSCON", "EXTSCON", 1, 0x00000000, (byte) 0xAB, new int[]{0x0FEEEEEE}, SupportedUpdateType.ALL, "EXTSCON.UPD"),
    EXT_FCT_SCPU("EXTFCTSCPU", "FCTSCPU", 1, 0x00000000, (byte) 0xAB, new int[]{0x0FEEEEEE}, SupportedUpdateType.ALL, "FCTSCPU.UPD"),
    EXT_FCT_SCON("EXTFCTSCON", "FCTSCON", 1, 0x00000000, (byte) 0xAB, new int[]{0x0FEEEEEE}, SupportedUpdateType.ALL, "FCTSCON.UPD"),
    /**
     * EXT_USB_EHS is the only constant whose timestamp-address array holds two entries, so callers
     * of getTimestampAddress cannot assume a single element.
     */
    EXT_USB_EHS("EXTUSBEHS", "USBEHS", 4, 0x00000000, (byte) 0xAA, new int[]{0x001FFF00, 0x00EEEEEE}, SupportedUpdateType.ALL, "USBEHS.UPD"),
    EXT_USB_EFS("EXTUSBEFS", "USBEFS", 4, 0x00000000, (byte) 0x8B, new int[]{0x0001FF00}, SupportedUpdateType.MANUAL, "USBEFS.UPD"),
    EXT_ANA_SER("EXTANASER", "ANASER", 4, 0x00000000, (byte) 0xAA, new int[]{0x00000000}, SupportedUpdateType.NONE, "ANASER.UPD"),
    EXT_DAD_INP("EXTDADINP", "DADINP", 4, 0x00000000, (byte) 0xAA, new int[]{0x0003FF00}, SupportedUpdateType.MANUAL, "DADINP.UPD"),
    EXT_DAD_OUT("EXTDADOUT", "DADOUT", 4, 0x00000000, (byte) 0xAA, new int[]{0x0003FF00}, SupportedUpdateType.MANUAL, "DADOUT.UPD"),
    EXT_BAL_INP("EXTBALINP", "BALINP", 4, 0x00000000, (byte) 0xAA, new int[]{0x001FFF00}, SupportedUpdateType.MANUAL, "BALINP.UPD"),
    EXT_BAL_OUT("EXTBALOUT", "BALOUT", 4, 0x00000000, (byte) 0xAA, new int[]{0x001FFF00}, SupportedUpdateType.MANUAL, "BALOUT.UPD"),
    EXT_EIA_422("EXTEIA422", "EIA422", 4, 0x00000000, (byte) 0xAA, new int[]{0x00000000}, SupportedUpdateType.NONE, "EIA422.UPD"),
    EXT_RS_422M("EXTRS422M", "RS422M", 4, 0x00000000, (byte) 0xAA, new int[]{0x00000000}, SupportedUpdateType.NONE, "RS422M.UPD"),
    EXT_ANA_RS422("EXTANARS422", "ANARS422", 4, 0x00000000, (byte) 0xAA, new int[]{0x00000000}, SupportedUpdateType.NONE, "ANARS422.UPD"),
    EXT_ANA_RS232("EXTANARS232", "ANARS232", 4, 0x00000000, (byte) 0xAA, new int[]{0x00000000}, SupportedUpdateType.NONE, "ANARS232.UPD"),
    EXT_CON_VGPU("EXTCONVGPU", "CONVGPU", 6, 0x00000000, (byte) 0xA8, new int[]{0x00100000}, SupportedUpdateType.ALL, "CONVGPU.UPD"),
    EXT_EXT_I8MOD("EXTEXTI8MOD", "EXTI8MOD", 7, 0x00000000, (byte) 0xA9, new int[]{0x0003FF00}, SupportedUpdateType.MANUAL, "EXTI8MOD.UPD"),
    /**
     * The default IDs 0xE and 0xF here are among the level3 values that getExtenderType(int,
     * String) accepts in its switch.
     */
    EXT_IPCPU_SYS("EXTIPCPUSYS", "IPCPUSYS", 0xE, 0x00000000, (byte) 0x00, new int[]{0x000F0000}, SupportedUpdateType.MATRIX, "IPCPUSYS.UPD"),
    EXT_IPCPU_APP("EXTIPCPUAPP", "IPCPUAPP", 0xF, 0x00000000, (byte) 0x00, new int[]{0x000F0000}, SupportedUpdateType.MATRIX, "IPCPUAPP.UPD"),
    EXT_MOD_FAN("EXTMODFAN", "MODFAN", 0x3, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.NONE, "MODFAN.UPD"),
    EXT_MOD_GPIO("EXTMODGPIO", "MODGPIO", 0x4, 0x00000400, (byte) 0xAA, new int[]{0x00005FC0}, SupportedUpdateType.ALL, "MODGPIO.UPD", "MODGPI.UPD"),
    /**
     * The U_HID display names contain a hyphen, e.g. "HID-CON". A reported "HIDCON" therefore
     * resolves to EXT_HID_CON, not to these entries.
     */
    U_HID_CON("UHIDCON", "HID-CON", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCON.pfw"),
    U_HID_CPU_1("UHIDCPU_1", "HID-CPU1", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCPU1.pfw"),
    U_HID_CPU_2("UHIDCPU_2", "HID-CPU2", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCPU2.pfw"),
    U_HID_CPU_3("UHIDCPU_3", "HID-CPU3", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCPU3.pfw"),
    U_HID_CPU_4("UHIDCPU_4", "HID-CPU4", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCPU4.pfw"),
    U_HID_CPU_5("UHIDCPU_5", "HID-CPU5", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCPU5.pfw"),
    U_HID_CPU_6("UHIDCPU_6", "HID-CPU6", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCPU6.pfw"),
    U_HID_CPU_7("UHIDCPU_7", "HID-CPU7", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCPU7.pfw"),
    U_HID_CPU_8("UHIDCPU_8", "HID-CPU8", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDCPU8.pfw"),
    U_FPGA_FW("UFPGAFW", "FPGA-FW", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "FPGA-FW.pfw"),
    U_HID_MINOR("UHIDMINOR", "FW", 0x9, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.MANUAL, "HIDminor.pfw", "KMswitch.pfw"),
    /**
     * UNKNOWN is the fallback result of each type lookup. Its defaultId of 0 keeps
     * getExtenderType(String) from ever matching it.
     */
    UNKNOWN("", "UNKNOWN", 0x0, 0x00000000, (byte) 0x00, new int[]{0x00000000}, SupportedUpdateType.NONE, "");

    /**
     * Stored name, read by the "MATL" prefix tests in valueOf(int, int, int, String). It is not
     * what Enum.valueOf(String) compares against.
     */
    private final String name;
    /**
     * Key for both getExtenderType overloads and for the DSGNCPU and DSGNIO8 checks in
     * valueOf(int, int, int, String). It is not unique across constants.
     */
    private final String displayName;
    /**
     * One or more file names per constant, scanned by both file-name checks.
     */
    private final String[] fileNames;
    /**
     * Default ID. getExtenderType(String) considers only constants where it is greater than 0.
     */
    private final int defaultId;
    private final int startAddress;
    private final byte type;
    private final int[] tsAddress;
    private final SupportedUpdateType suType;

    /**
     * The varargs file names and the timestamp array are stored as given, without copying.
     */
    UpdType(final String name, final String displayName, final int defaultId, final int startAddress, final byte type, final int[] tsAddress, final SupportedUpdateType suType, String... fileNames) {
        this.name = name;
        this.displayName = displayName;
        this.defaultId = defaultId;
        this.startAddress = startAddress;
        this.type = type;
        this.tsAddress = tsAddress;
        this.suType = suType;
        this.fileNames = fileNames;
    }

    /**
     * Funktion: Get the name of the enum
     * @return name (String)
     */
    public String getName() {
        return this.name;
    }

     /**
     * Funktion: Get the displayName of the enum
     * @return displayName (String)
     */
    public String getDisplayName() {
        return this.displayName;
    }

     /**
     * Funktion: Get the defaultId of the enum
     * @return defaultId (int)
     */
    public int getDefaultId() {
        return this.defaultId;
    }

     /**
     * Funktion: Get the startAddress of the enum
     * @return startAddress (int)
     */
    public int getStartAddress() {
        return this.startAddress;
    }

    /**
     * Funktion: Get the type of the enum
     * @return type (byte)
     */
    public byte getType() {
        return type;
    }

    /**
     * Funktion: Get the timestamp address of the enum
     * @return tsAddress (int[])
     */
    public int[] getTimestampAddress() {
        // Returns the stored array itself, not a copy. A write into it changes this constant for
        // every later caller.
        return tsAddress;
    }

    /**
     * Funktion: Get the suType of the enum
     * @return type (SupportedUpdateType)
     */
    public SupportedUpdateType getSupportedUpdateType() {
        return suType;
    }

    /**
     * Funktion: Get the fileNames
     * @return type (String[])
     */
    public String[] getFileNames() {
        // Returns the stored array itself, not a copy. A write into it changes what both file-name
        // checks accept for every later caller.
        return fileNames;
    }

     /**
     * Funktion: Checks if the filename is a valid filename
     * @param fileName (String)
     * @return result (boolean)
     */
    public static boolean isValidFileName(final String fileName) {
        // Compares the whole name, extension included, against every file name of every constant.
        // For example, "teracpu.upd" matches MATXCPU. A null fileName throws NullPointerException
        // at the first comparison.
        for (UpdType value : UpdType.values()) {
            for (String existingFilename : value.getFileNames()) {
                // Both sides are lowercased with Locale.ENGLISH, so the result never depends on
                // the JVM default locale's case rules.
                if (existingFilename.toLowerCase(Locale.ENGLISH).equals(fileName.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks a name by its stem and ignores the extension. For example, "EXTCPU_2.BIN" becomes
     * "EXTCPU." and matches EXT_EXT_CPU's "EXTCPU.UPD".
     */
    public static boolean isValidFileNameIgnoreExtension(final String fileName) {
        // For "EXTCPU_2.BIN", ext is "BIN".
        final String ext = FileUtil.getExtension(fileName);
        // Cutting at the last occurrence of ext keeps the dot, giving "EXTCPU_2.". If ext is
        // empty, lastIndexOf("") equals the length, so the whole name is kept.
        String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext));
        // Everything from the last underscore onward is dropped: "EXTCPU_2." becomes "EXTCPU". The
        // test is > 0, so an underscore at index 0 is left in place.
        int idxSuffix = fileNameWithoutExt.lastIndexOf('_');
        if (idxSuffix > 0) {
            fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.lastIndexOf('_'));
        }
        // Appends a dot so the candidate has the same "stem." shape as the stored names after
        // stripping. This also lets a name without any extension, like "EXTCPU", match as
        // "EXTCPU.".
        if (!fileNameWithoutExt.endsWith(".")) {
            fileNameWithoutExt = fileNameWithoutExt + '.';
        }

        for (UpdType value : UpdType.values()) {
            for (String existingFilename : value.getFileNames()) {
                // Stored names are stripped the same way, keeping their dot, so "EXTCPU.UPD"
                // becomes "EXTCPU.". Stored names are not cut at underscores.
                final String ext2 = FileUtil.getExtension(existingFilename);
                final String existingFileNameWithoutExt = existingFilename.substring(0, existingFilename.lastIndexOf(ext2));

                // Case-insensitive comparison of the two stems. The candidate always ends in a
                // dot, so it can only equal stored names that contain one.
                if (existingFileNameWithoutExt.toLowerCase(Locale.ENGLISH).equals(fileNameWithoutExt.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves an extender type only for the level3 values listed. Any other level3 skips the
     * search and yields UNKNOWN. Unlike the one-argument overload, it does not filter on
     * defaultId, so defaultId-0 constants can match, e.g. "CPU" returns SNMP. A null name throws
     * NullPointerException once a listed level3 is given.
     */
    public static UpdType getExtenderType(final int level3, final String name) {
        switch (level3) {
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x0E:
            case 0x0F:
                // Returns the first constant in declaration order whose display name equals name
                // exactly, with case significant. If the loop finds nothing, control falls out of
                // the switch to UNKNOWN.
                for (UpdType value : values()) {
                    if (name.equals(value.getDisplayName())) {
                        return value;
                    }
                }
        }
        return UpdType.UNKNOWN;
    }

    /**
     * Overloads the generated valueOf(String) to decode a level code. level1 chooses between two
     * branch sets, level2 picks a family, and level3 or name refine the choice. Any combination
     * not handled falls through to UNKNOWN.
     */
    public static UpdType valueOf(final int level1, final int level2, final int level3, final String name) {
        final Logger LOG = Logger.getLogger(UpdType.class.getName());
        // The null guard must come first, because every later branch calls equals, length or
        // substring on name.
        if (name == null) {
            LOG.log(Level.SEVERE, String.format("Name is null (UpdType.UNKNOWN): %d %d %d", level1, level2, level3));
            return UpdType.UNKNOWN;
        }
        // Order matters within level1 0 / level2 0. The SNMP_NAMES membership is checked first,
        // then an exact DSGNCPU match, then the "MATL" prefix, and anything else defaults to
        // MATXCPU.
        if (level1 == 0) {
            if (level2 == 0 ) {
                if (FirmwareData.SNMP_NAMES.contains(name)) {
                    return UpdType.SNMP;
                } else if (UpdType.DSGNCPU.getDisplayName().equals(name)) {
                    return UpdType.DSGNCPU;
                } else if (name.length() >= 4 && UpdType.MATLCPU.getName().startsWith(name.substring(0, 4))) {
                    return UpdType.MATLCPU;
                } else {
                    return UpdType.MATXCPU;
                }
            }
            // For level2 1, the same "MATL" prefix test picks MATLPXP; otherwise the result is
            // MATXDVI.
            if (level2 == 1) {
                if (name.length() >= 4 && UpdType.MATLCPU.getName().startsWith(name.substring(0, 4))) {
                    return UpdType.MATLPXP;
                } else {
                    return UpdType.MATXDVI;
                }
            }
            if (level2 == 2) {
                return UpdType.MATXHID;
            }
            // Level2 of 3 or more is resolved by Enum.valueOf on the constant identifier. "PWRC48"
            // resolves, but "EXTEXTCPU" throws; the exception is logged and the call returns
            // UNKNOWN. A negative level2 skips every branch and also returns UNKNOWN.
            if (level2 >= 3 ) {
                try {
                    return UpdType.valueOf(name);
                } catch (IllegalArgumentException e) {
                    LOG.log(Level.SEVERE, "Unknown Type: {0}", name);
                }
            }
        }else {
            // With level1 non-zero and level2 0, an exact DSGNIO8 match comes first, then the
            // "MATL" prefix gives MATLIO8, and everything else gives MATXIO8.
            if (level2 == 0 ) {
                if (UpdType.DSGNIO8.getDisplayName().equals(name)) {
                    return UpdType.DSGNIO8;
                } else if (name.length() >= 4 && UpdType.MATLIO8.getName().startsWith(name.substring(0, 4))) {
                        return UpdType.MATLIO8;
                } else {
                    return UpdType.MATXIO8;
                }
            }
            // Maps level3 to an OSD-family type. The literals 01, 05 and 07 are octal but equal
            // the decimal 1, 5 and 7. level3 values without a case, such as 2, 3, 4 or 6, leave
            // the switch and return UNKNOWN.
            if (level2 == 9) {
                switch (level3) {
                    case 0:
                        return UpdType.MATXOSD;
                    case 01:
                        return UpdType.MATXVOSD;
                    case 05:
                        return UpdType.MATXOSL;
                    case 07:
                        return UpdType.MATXVOSL;
                    case 8:
                        return UpdType.MATXLNK;
                    case 9:
                        return UpdType.MATLOSD;
                    case 10:
                        return UpdType.MATLVOSD;
                    case 11:
                        return UpdType.MATLVOSC;
                    case 12:
                        return UpdType.MATLBDG;
                }
            } else if (level2 > 0 && level2 < 9) {
                return getExtenderType(level3, name);
            } else if( level2 == 10) {
                return UpdType.MATLOS;
            }
        }
        // Reached for unhandled combinations, such as level1 non-zero with level2 above 10 or
        // below 0.
        return UpdType.UNKNOWN;
    }

    /**
     * Looks up a type by its display name, considering only types with a default ID greater than 0.
     *
     * @param name display name
     * @return matching type or UNKNOWN
     */
    public static UpdType getExtenderType(final String name) {
        // Only constants with a defaultId above 0 are searched. "CPU" therefore gives UNKNOWN
        // here, while getExtenderType(int, String) returns SNMP. The first match in declaration
        // order wins. A null name throws NullPointerException.
        for (UpdType value : values()) {
            if (value.getDefaultId() > 0) {
                if (name.equals(value.getDisplayName())) {
                    return value;
                }
            }
        }
        return UpdType.UNKNOWN;
    }
}
