/*
 * Catalogues the firmware update targets. Each constant holds an identifying name, a display name,
 * a numeric default id, a start address, a type byte, one or more timestamp addresses, a
 * supported-update kind, and the update file names. Nothing here is mutable after class loading.
 * The static helpers only read this table in declaration order. Two helpers check whether a file
 * name belongs to any constant. The other lookups turn a device's level ids and reported name into
 * a constant, with valueOf(int, int, int, String) handing extender cases to getExtenderType.
 * Lookups that find nothing return UNKNOWN rather than null.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileUtil;

/**
 * This enum represents the UPD types and their properties. The name properties
 * are used for displaying and identifying the type in the UPD file.
 *
 */
public enum UpdType {
    /**
     * SNMP has the same name and display name, "CPU", as MATXCPU. valueOf(int, int, int, String)
     * selects it only through FirmwareData.SNMP_NAMES. Both have default id 0, so
     * getExtenderType(String) never returns either one.
     */
    SNMP("CPU", "CPU", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "MATXSNMP.UPD"),
    /**
     * These entries have SupportedUpdateType.NONE and an empty file name.
     */
    FAN1("FAN1", "FAN1", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.NONE, ""),
    FAN2("FAN2", "FAN2", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.NONE, ""),
    PWRCTRL("PWRCTRL", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.NONE, ""),
    /**
     * The power and fan variants share the display names "PWRCTRL" and "FAN". Several of them also
     * share a file, as PWRC64 and PWRC80 both do. So a file name does not pick out one constant,
     * and the file-name helpers only report whether a name is known at all.
     */
    PWRC48("PWRC48", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAPOWER48C.UPD"),
    PWRC64("PWRC64", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAPOWER80C.UPD"),
    PWRC80("PWRC80", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAPOWER80C.UPD"),
    PWRE48("PWRE48", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAPOWER80E.UPD"),
    PWRE80("PWRE80", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAPOWER80E.UPD"),
    PWRE160("PWRE160", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAPOWER288E.UPD"),
    PWRE288("PWRE288", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAPOWER288E.UPD"),
    PWRE576("PWRE576", "PWRCTRL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAPOWER576E.UPD"),
    FANC48("FANC48", "FAN", 0, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAFAN48C.UPD"),
    FANC64("FANC64", "FAN", 0, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAFAN80C.UPD"),
    FANC80("FANC80", "FAN", 0, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAFAN80C.UPD"),
    FANE48("FANE48", "FAN", 0, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAFAN80E.UPD"),
    FANE80("FANE80", "FAN}", 0, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAFAN80E.UPD"),
    FANE160("FANE160", "FAN", 0, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAFAN288E.UPD"),
    FANE288("FANE288", "FAN", 0, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAFAN288E.UPD"),
    FANE576("FANE576", "FAN", 0, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAFAN576E.UPD"),
    DSGNCPU("DSGNCPU", "DSGNCPU", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "DSGNCPU.UPD"),
    DSGNIO8("DSGNIO8", "DSGNIO8", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "DSGNIO8.UPD"),
    /**
     * Entries with more than one file name pass them through the varargs parameter.
     * isValidFileName accepts either name, so "matxcpu.upd" is valid here.
     */
    MATXCPU("CPU", "CPU", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERACPU.UPD", "MATXCPU.UPD"),
    MATLCPU("MATL000", "MATL000", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "MATLCPU.UPD"),
    MATXIO8("IO8", "IO8", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAIO8.UPD", "MATXIO8.UPD"),
    MATXDVI("MATXDVI", "MATXDVI", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERADVI.UPD", "MATXDVI.UPD"),
    MATXHID("MATXHID", "MATXHID", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAHID.UPD", "MATXHID.UPD"),
    MATXOSD("MATXOSD", "MATXOSD", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "TERAOSD.UPD", "MATXOSD.UPD"),
    MATXVOSD("MATXVOSD", "MATXVOSD", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "MATXVOSD.UPD"),
    MATXOSL("MATXOSL", "MATXOSL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "MATXOSL.UPD"),
    MATXVOSL("MATXVOSL", "MATXVOSL", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "MATXVOSL.UPD"),
    MATXLNK("MATXLNK", "MATXLNK", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MATRIX, "MATXLNK.UPD"),
    /**
     * For the EXT_ entries, the default id is the level-3 id that getExtenderType(int, String,
     * boolean) compares against. The display name is the text that must occur in the device's
     * reported name.
     */
    EXT_EXT_CPU("EXTEXTCPU", "EXTCPU", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTCPU.UPD"),
    EXT_EXT_CON("EXTEXTCON", "EXTCON", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTCON.UPD"),
    EXT_EXT_VCPU("EXTEXTVCPU", "EXTVCPU", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTVCPU.UPD"),
    EXT_EXT_VCON("EXTEXTVCON", "EXTVCON", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTVCON.UPD"),
    EXT_EXT_HVCPU("EXTEXTHVCPU", "EXTHVCPU", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTHVCPU.UPD"),
    EXT_EXT_HVCON("EXTEXTHVCON", "EXTHVCON", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTHVCON.UPD"),
    EXT_EXT_HCPU("EXTEXTHCPU", "EXTHCPU", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTHCPU.UPD"),
    EXT_EXT_HCON("EXTEXTHCON", "EXTHCON", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTHCON.UPD"),
    EXT_EXV_DLCPU("EXTEXVDLCPU", "EXVDLCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXVDLCPU.UPD"),
    EXT_EXV_DLCON("EXTEXVDLCON", "EXVDLCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXVDLCON.UPD"),
    EXT_EXT_DLCPU("EXTEXTDLCPU", "EXTDLCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTDLCPU.UPD"),
    EXT_EXT_DLCON("EXTEXTDLCON", "EXTDLCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTDLCON.UPD"),
    EXT_EXT_DPCPU("EXTEXTDPCPU", "EXTDPCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTDPCPU.UPD"),
    EXT_EXT_DPCON("EXTEXTDPCON", "EXTDPCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTDPCON.UPD"),
    EXT_EXV_DPCPU("EXTEXVDPCPU", "EXVDPCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXVDPCPU.UPD"),
    EXT_EXV_DPCON("EXTEXVDPCON", "EXVDPCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXVDPCON.UPD"),
    EXT_EMT_DLCPU("EXTEMTDLCPU", "EMTDLCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EMTDLCPU.UPD"),
    EXT_EMT_DLCON("EXTEMTDLCON", "EMTDLCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EMTDLCON.UPD"),
    EXT_EST_DLCPU("EXTESTDLCPU", "ESTDLCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "ESTDLCPU.UPD"),
    EXT_EST_DLCON("EXTESTDLCON", "ESTDLCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "ESTDLCON.UPD"),
    EXT_EMV_DLCPU("EXTEMVDLCPU", "EMVDLCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EMVDLCPU.UPD"),
    EXT_EMV_DLCON("EXTEMVDLCON", "EMVDLCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EMVDLCON.UPD"),
    EXT_ESV_DLCPU("EXTESVDLCPU", "ESVDLCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "ESVDLCPU.UPD"),
    EXT_ESV_DLCON("EXTESVDLCON", "ESVDLCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "ESVDLCON.UPD"),
    EXT_ECT_DPCPU("EXTECTDPCPU", "ECTDPCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "ECTDPCPU.UPD"),
    EXT_ECT_DPCON("EXTECTDPCON", "ECTDPCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "ECTDPCON.UPD"),
    EXT_ECV_DPCPU("EXTECVDPCPU", "ECVDPCPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "ECVDPCPU.UPD"),
    EXT_ECV_DPCON("EXTECVDPCON", "ECVDPCON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "ECVDPCON.UPD"),
    EXT_EXT_DECPU("EXTEXTDECPU", "EXTDECPU", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTDECPU.UPD"),
    EXT_EXT_DECON("EXTEXTDECON", "EXTDECON", 0x01, 0x0, (byte) 0xA7, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTDECON.UPD"),
    EXT_EXV_DECON("EXTEXVDECON", "EXVDECON", 0x01, 0x0, (byte) 0xA8, new int[]{0x3F0000}, FirmwareData.SupportedUpdateType.MANUAL, "EXVDECON.UPD"),
    /**
     * The FZT file names end in "UPD_", and FileUtil.getExtension takes that whole tail as their
     * extension. isValidFileNameIgnoreExtension still reduces each of them to a base such as
     * "FZTDLCPU.".
     */
    EXT_FZT_DLCPU("EXTFZTDLCPU", "FZTDLCPU", 0x01, 0x0, (byte) 0xA9, new int[]{0x7F0000}, FirmwareData.SupportedUpdateType.ALL, "FZTDLCPU.UPD_"),
    EXT_FZT_DLCON("EXTFZTDLCON", "FZTDLCON", 0x01, 0x0, (byte) 0xA9, new int[]{0x7F0000}, FirmwareData.SupportedUpdateType.ALL, "FZTDLCON.UPD_"),
    EXT_FZV_DLCPU("EXTFZVDLCPU", "FZVDLCPU", 0x01, 0x0, (byte) 0xA9, new int[]{0x7F0000}, FirmwareData.SupportedUpdateType.ALL, "FZVDLCPU.UPD"),
    EXT_FZV_DLCON("EXTFZVDLCON", "FZVDLCON", 0x01, 0x0, (byte) 0xA9, new int[]{0x7F0000}, FirmwareData.SupportedUpdateType.ALL, "FZVDLCON.UPD"),
    EXT_FZT_DPCPU("EXTFZTDPCPU", "FZTDPCPU", 0x01, 0x0, (byte) 0xA9, new int[]{0x7F0000}, FirmwareData.SupportedUpdateType.ALL, "FZTDPCPU.UPD_"),
    EXT_FZT_DPCON("EXTFZTDPCON", "FZTDPCON", 0x01, 0x0, (byte) 0xA9, new int[]{0x7F0000}, FirmwareData.SupportedUpdateType.ALL, "FZTDPCON.UPD_"),
    EXT_FZV_DPCPU("EXTFZVDPCPU", "FZVDPCPU", 0x01, 0x0, (byte) 0xA9, new int[]{0x7F0000}, FirmwareData.SupportedUpdateType.ALL, "FZVDPCPU.UPD"),
    EXT_FZV_DPCON("EXTFZVDPCON", "FZVDPCON", 0x01, 0x0, (byte) 0xA9, new int[]{0x7F0000}, FirmwareData.SupportedUpdateType.ALL, "FZVDPCON.UPD"),
    EXT_FCV_DECPU("EXTFCVDECPU", "FCVDECPU", 0x01, 0x0, (byte) 0xA8, new int[]{0xFF0000}, FirmwareData.SupportedUpdateType.ALL, "FCVDECPU.UPD"),
    EXT_FZV_DECPU("EXTFZVDECPU", "FZVDECPU", 0x01, 0x0, (byte) 0xA8, new int[]{0xFF0000}, FirmwareData.SupportedUpdateType.ALL, "FZVDECPU.UPD"),
    EXT_FZV_DECON("EXTFZVDECON", "FZVDECON", 0x01, 0x0, (byte) 0xA8, new int[]{0xFF0000}, FirmwareData.SupportedUpdateType.ALL, "FZVDECON.UPD"),
    EXT_EXT_RCPU("EXTEXTRCPU", "EXTRCPU", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTRCPU.UPD"),
    EXT_EXT_RCON("EXTEXTRCON", "EXTRCON", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTRCON.UPD"),
    EXT_EXT_HRCON("EXTEXTHRCON", "EXTHRCON", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTHRCON.UPD"),
    EXT_EXT_HRCPU("EXTEXTHRCPU", "EXTHRCPU", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTHRCPU.UPD"),
    EXT_EXT_ICON("EXTEXTICON", "EXTICON", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTICON.UPD"),
    EXT_EXT_ICPU("EXTEXTICPU", "EXTICPU", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTICPU.UPD"),
    EXT_EXT_I8CPU("EXTEXTI8CPU", "EXTI8CPU", 0x01, 0x0, (byte) 0xA5, new int[]{0x0F0000}, FirmwareData.SupportedUpdateType.ALL, "EXTI8CPU.UPD"),
    /**
     * EXT_HID_CPU and EXT_HID_CON have id 2, so the id-based lookup returns them for level3 2. It
     * also returns them as the fallback for levels 4 and 5 when no id-4 or id-5 display name
     * matches.
     */
    EXT_HID_CPU("EXTHIDCPU", "HIDCPU", 2, 0x0, (byte) 0x81, new int[]{0x00FFC0}, FirmwareData.SupportedUpdateType.ALL, "HIDCPU.UPD"),
    EXT_HID_CON("EXTHIDCON", "HIDCON", 2, 0x0, (byte) 0x89, new int[]{0x00FFC0}, FirmwareData.SupportedUpdateType.ALL, "HIDCON.UPD"),
    EXT_HID_CPU_4("EXTHIDCPU_4", "HIDCPU_4", 4, 0x0, (byte) 0xAA, new int[]{0x00FFC0}, FirmwareData.SupportedUpdateType.ALL, "HIDCPU.UPD"),
    EXT_HID_CON_4("EXTHIDCON_4", "HIDCON_4", 4, 0x0, (byte) 0xAA, new int[]{0x00FFC0}, FirmwareData.SupportedUpdateType.ALL, "HIDCON.UPD"),
    EXT_HID_CPU_5("EXTHIDCPU_5", "HIDCPU_5", 5, 0x0, (byte) 0xAB, new int[]{0x00FFC0}, FirmwareData.SupportedUpdateType.ALL, "HIDCPU.UPD"),
    EXT_HID_CON_5("EXTHIDCON_5", "HIDCON_5", 5, 0x0, (byte) 0xAB, new int[]{0x00FFC0}, FirmwareData.SupportedUpdateType.ALL, "HIDCON.UPD"),
    EXT_EXT_MSD("EXTEXTMSD", "EXTMSD", 3, 0x001800, (byte) 0xA1, new int[]{0x0}, FirmwareData.SupportedUpdateType.MANUAL, "EXTMSD.UPD"),
    EXT_EXT_IMSD("EXTEXTIMSD", "EXTIMSD", 3, 0x001800, (byte) 0xA1, new int[]{0x0}, FirmwareData.SupportedUpdateType.MANUAL, "EXTIMSD.UPD"),
    EXT_EXT_DLMSD("EXTEXTDLMSD", "EXTDLMSD", 3, 0x001800, (byte) 0xA3, new int[]{0x0}, FirmwareData.SupportedUpdateType.MANUAL, "EXTDLMSD.UPD"),
    EXT_EXT_LMSD("EXTEXTLMSD", "EXTLMSD", 3, 0x001800, (byte) 0xA3, new int[]{0x0}, FirmwareData.SupportedUpdateType.MANUAL, "EXTLMSD.UPD"),
    EXT_EXT_DEMSD("EXTEXTDEMSD", "EXTDEMSD", 3, 0x001800, (byte) 0xA4, new int[]{0x0}, FirmwareData.SupportedUpdateType.MANUAL, "EXTDEMSD.UPD"),
    EXT_EXT_DZMSD("EXTEXTDZMSD", "EXTDZMSD", 3, 0x001800, (byte) 0xA2, new int[]{0x0}, FirmwareData.SupportedUpdateType.MANUAL, "EXTDZMSD.UPD"),
    EXT_U20_CON("EXTU20CON", "U20CON", 4, 0x0, (byte) 0xAA, new int[]{0x07FFC0}, FirmwareData.SupportedUpdateType.MANUAL, "U20CON.UPD"),
    EXT_U20_CPU("EXTU20CPU", "U20CPU", 4, 0x0, (byte) 0xAA, new int[]{0x07FFC0}, FirmwareData.SupportedUpdateType.MANUAL, "U20CPU.UPD"),
    /**
     * UXT20 and EXTS entries use id 1, so they compete in the same first-match loop as the other
     * id-1 extenders.
     */
    EXT_UXT_20CPU("EXTUXT20CPU", "UXT20CPU", 1, 0x0, (byte) 0xAB, new int[]{0xEEEEEE}, FirmwareData.SupportedUpdateType.ALL, "UXT20CPU.UPD"),
    EXT_UXT_20CON("EXTUXT20CON", "UXT20CON", 1, 0x0, (byte) 0xAB, new int[]{0xEEEEEE}, FirmwareData.SupportedUpdateType.ALL, "UXT20CON.UPD"),
    EXT_EXT_SCPU("EXTEXTSCPU", "EXTSCPU", 1, 0x0, (byte) 0xAB, new int[]{0xFEEEEEE}, FirmwareData.SupportedUpdateType.ALL, "EXTSCPU.UPD"),
    EXT_EXT_SCON("EXTEXTSCON", "EXTSCON", 1, 0x0, (byte) 0xAB, new int[]{0xFEEEEEE}, FirmwareData.SupportedUpdateType.ALL, "EXTSCON.UPD"),
    /**
     * EXT_USB_EHS is the only entry with two timestamp addresses. Callers of getTimestampAddress
     * must therefore handle arrays longer than one.
     */
    EXT_USB_EHS("EXTUSBEHS", "USBEHS", 5, 0x0, (byte) 0xAB, new int[]{0x1FFF00, 0xEEEEEE}, FirmwareData.SupportedUpdateType.ALL, "USBEHS.UPD"),
    EXT_USB_EHS_4("EXTUSBEHS_4", "USBEHS_4", 4, 0x0, (byte) 0xAA, new int[]{0xEEEEEE}, FirmwareData.SupportedUpdateType.ALL, "USBEHS.UPD"),
    EXT_USB_EHS_5("EXTUSBEHS_5", "USBEHS_5", 5, 0x0, (byte) 0xAB, new int[]{0xEEEEEE}, FirmwareData.SupportedUpdateType.ALL, "USBEHS.UPD"),
    EXT_USB_EFS("EXTUSBEFS", "USBEFS", 5, 0x0, (byte) 0x8B, new int[]{0x01FF00}, FirmwareData.SupportedUpdateType.MANUAL, "USBEFS.UPD"),
    EXT_USB_EFS_4("EXTUSBEFS_4", "USBEFS_4", 4, 0x0, (byte) 0x8B, new int[]{0x01FF00}, FirmwareData.SupportedUpdateType.MANUAL, "USBEFS.UPD"),
    EXT_USB_EFS_5("EXTUSBEFS_5", "USBEFS_5", 5, 0x0, (byte) 0x8B, new int[]{0x01FF00}, FirmwareData.SupportedUpdateType.MANUAL, "USBEFS.UPD"),
    EXT_ANA_SER("EXTANASER", "ANASER", 4, 0x0, (byte) 0xAA, new int[]{0x0}, FirmwareData.SupportedUpdateType.NONE, "ANASER.UPD"),
    EXT_DAD_INP("EXTDADINP", "DADINP", 4, 0x0, (byte) 0xAA, new int[]{0x03FF00}, FirmwareData.SupportedUpdateType.MANUAL, "DADINP.UPD"),
    EXT_DAD_OUT("EXTDADOUT", "DADOUT", 4, 0x0, (byte) 0xAA, new int[]{0x03FF00}, FirmwareData.SupportedUpdateType.MANUAL, "DADOUT.UPD"),
    EXT_BAL_INP("EXTBALINP", "BALINP", 4, 0x0, (byte) 0xAA, new int[]{0x1FFF00}, FirmwareData.SupportedUpdateType.MANUAL, "BALINP.UPD"),
    EXT_BAL_OUT("EXTBALOUT", "BALOUT", 4, 0x0, (byte) 0xAA, new int[]{0x1FFF00}, FirmwareData.SupportedUpdateType.MANUAL, "BALOUT.UPD"),
    EXT_EIA_422("EXTEIA422", "EIA422", 4, 0x0, (byte) 0xAA, new int[]{0x0}, FirmwareData.SupportedUpdateType.MANUAL, "EIA422.UPD"),
    EXT_RS_422M("EXTRS422M", "RS422M", 4, 0x0, (byte) 0xAA, new int[]{0x0}, FirmwareData.SupportedUpdateType.MANUAL, "RS422M.UPD"),
    EXT_ANA_RS422("EXTANARS422", "ANARS422", 4, 0x0, (byte) 0xAA, new int[]{0x0}, FirmwareData.SupportedUpdateType.NONE, "ANARS422.UPD"),
    /**
     * EXT_CON_VGPU is the only constant with default id 6. The case 0x06 branch can therefore
     * return only it or UNKNOWN.
     */
    EXT_CON_VGPU("EXTCONVGPU", "CONVGPU", 6, 0x0, (byte) 0xA8, new int[]{0x100000}, FirmwareData.SupportedUpdateType.ALL, "CONVGPU.UPD"),
    /**
     * With id 7, this entry is never returned by getExtenderType(int, String, boolean).
     * getExtenderType(String) can return it through an exact display-name match.
     */
    EXT_EXT_I8MOD("EXTEXTI8MOD", "EXTI8MOD", 7, 0x0, (byte) 0xA9, new int[]{0x03FF00}, FirmwareData.SupportedUpdateType.MANUAL, "EXTI8MOD.UPD"),
    /**
     * The U_ entries use id 9 and .pfw file names, and the file-name helpers check them like any
     * other entry. valueOf(int, int, int, String) never reaches them, but getExtenderType(String)
     * does, for example "HID-CPU3" gives U_HID_CPU_3.
     */
    U_HID_CON("UHIDCON", "HID-CON", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCON.pfw"),
    U_HID_CPU_1("UHIDCPU_1", "HID-CPU1", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCPU1.pfw"),
    U_HID_CPU_2("UHIDCPU_2", "HID-CPU2", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCPU2.pfw"),
    U_HID_CPU_3("UHIDCPU_3", "HID-CPU3", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCPU3.pfw"),
    U_HID_CPU_4("UHIDCPU_4", "HID-CPU4", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCPU4.pfw"),
    U_HID_CPU_5("UHIDCPU_5", "HID-CPU5", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCPU5.pfw"),
    U_HID_CPU_6("UHIDCPU_6", "HID-CPU6", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCPU6.pfw"),
    U_HID_CPU_7("UHIDCPU_7", "HID-CPU7", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCPU7.pfw"),
    U_HID_CPU_8("UHIDCPU_8", "HID-CPU8", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDCPU8.pfw"),
    U_FPGA_FW("UFPGAFW", "FPGA-FW", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "FPGA-FW.pfw"),
    U_HID_MINOR("UHIDMINOR", "FW", 9, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.MANUAL, "HIDminor.pfw", "KMswitch.pfw"),
    /**
     * UNKNOWN is the value every lookup returns when nothing matches. Its default id of 0 keeps it
     * out of getExtenderType(String).
     */
    UNKNOWN("", "UNKNOWN", 0, 0x0, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.NONE, ""),;

    /**
     * This field is separate from Enum.name(). For example, MATXCPU.getName() is "CPU" while
     * MATXCPU.name() is "MATXCPU".
     */
    private final String name;
    private final String displayName;
    private final String[] fileNames;
    /**
     * getExtenderType compares this against level3. getExtenderType(String) skips constants whose
     * value is 0.
     */
    private final int defaultId;
    private final int startAddress;
    private final byte type;
    /**
     * Holds one or more addresses per constant. Most constants have exactly one.
     */
    private final int[] tsAddress;
    private final FirmwareData.SupportedUpdateType suType;

    /**
     * fileNames is the trailing varargs, so each constant can list any number of file names after
     * suType. The arrays are stored as given.
     */
    private UpdType(String name, String displayName, int defaultId, int startAddress, byte type, int[] tsAddress, FirmwareData.SupportedUpdateType suType, String... fileNames) {
        this.name = name;
        this.displayName = displayName;
        this.defaultId = defaultId;
        this.startAddress = startAddress;
        this.type = type;
        this.tsAddress = tsAddress;
        this.suType = suType;
        this.fileNames = fileNames;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDefaultId() {
        return defaultId;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns the stored array itself rather than a copy. Writing into it would change the
     * constant for every caller.
     */
    public int[] getTimestampAddress() {
        return tsAddress;
    }

    public FirmwareData.SupportedUpdateType getSupportedUpdateType() {
        return suType;
    }

    /**
     * Returns the stored array itself, which both file-name helpers iterate. Callers must not
     * modify it.
     */
    public String[] getFileNames() {
        return fileNames;
    }

    /**
     * Case-insensitive exact match against every file name of every constant. Returns true at the
     * first hit. Locale.ENGLISH keeps lowercasing independent of the default locale. A null
     * fileName throws NullPointerException at the toLowerCase call.
     */
    static public boolean isValidFileName(final String fileName) {
        for (UpdType value : UpdType.values()) {
            for (String existingFilename : value.getFileNames()) {
                if (existingFilename.toLowerCase(Locale.ENGLISH).equals(fileName.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares base names, ignoring the extension and any suffix from the last underscore on. For
     * example, "FZTDLCPU_v2.UPD" has extension "UPD" and becomes "FZTDLCPU_v2.", then "FZTDLCPU",
     * then "FZTDLCPU.". The known name "FZTDLCPU.UPD_" has extension "UPD_" and becomes
     * "FZTDLCPU.", so the two match.
     */
    static public boolean isValidFileNameIgnoreExtension(final String fileName) {

        final String ext = FileUtil.getExtension(fileName);
        // Cuts at the last occurrence of the extension text. The dot before it stays, so
        // "HIDCPU.UPD" becomes "HIDCPU.".
        String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext));

        // Requiring an index greater than 0 means an underscore at the very start is kept. Any
        // later underscore removes everything after it, including the dot.
        int idxSuffix = fileNameWithoutExt.lastIndexOf('_');
        if (idxSuffix > 0) {
            fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.lastIndexOf('_'));
        }
        // Restores the dot that stripping the suffix removed, so that "USBEHS_4." becomes
        // "USBEHS." and can equal the dot-terminated base of the known "USBEHS.UPD".
        if (!fileNameWithoutExt.endsWith(".")) {
            fileNameWithoutExt = fileNameWithoutExt + '.';
        }

        for (UpdType value : UpdType.values()) {
            for (String existingFilename : value.getFileNames()) {
                // Known names get only the extension cut, with no underscore stripping. Their
                // bases therefore always keep the trailing dot that the candidate was normalised
                // to.
                final String ext2 = FileUtil.getExtension(existingFilename);
                String existingFileNameWithoutExt = existingFilename.substring(0, existingFilename.lastIndexOf(ext2));

                if (existingFileNameWithoutExt.toLowerCase(Locale.ENGLISH).equals(fileNameWithoutExt.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    static public UpdType getExtenderType(int level3, String name) {
        return UpdType.getExtenderType(level3, name, false);

    }

    /**
     * Maps an extender's level-3 id and reported name to a constant by substring: the first
     * constant in declaration order whose display name occurs in name wins, except that for ids 4
     * and 5 the longest such display name wins, e.g. USBEHS_4 is preferred over USBEHS. Ids
     * outside 1 to 6 return UNKNOWN, so entries with default id 7
     * or 9 are never returned here.
     */
    static public UpdType getExtenderType(int level3, String name, boolean currentType) {
        // Only constants whose default id fits the given level take part. The branches differ in
        // how they choose among several substring matches.
        switch (level3) {
            case 0x01:
            case 0x02:
            case 0x03:
                for (UpdType value : UpdType.values()) {
                    // Uses contains rather than equals, so the reported name may carry extra text.
                    // If a name contains two display names, the earlier constant wins; for
                    // example, level3 1 with a name holding both "EXTCPU" and "EXTCON" gives
                    // EXT_EXT_CPU.
                    if (value.getDefaultId() == level3 && name.contains(value.getDisplayName())) {
                        return value;
                    }
                }
                break;
            case 0x04: // fall through ...
            case 0x05:
                // Keeps the longest matching display name seen so far.
                UpdType match = null;
                for (UpdType value : UpdType.values()) {
                    // Ids 4 and 5 are pooled, so level3 4 with the name "USBEHS_5" returns
                    // EXT_USB_EHS_5. The strict greater-than keeps the earlier constant when two
                    // matches are the same length.
                    if ((value.getDefaultId() == 0x04 || value.getDefaultId() == 0x05) && name.contains(value.getDisplayName())
                            && (match == null || value.getDisplayName().length() > match.getDisplayName().length())) {
                        match = value;
                    }
                }
                if (match != null) {
                    return match;
                }
                // Reached when no id-4 or id-5 display name occurs. For example, the name "HIDCPU"
                // matches neither "HIDCPU_4" nor "HIDCPU_5" and falls back to EXT_HID_CPU. CPU is
                // tested before CON.
                if (name.contains(UpdType.EXT_HID_CPU.getDisplayName())) {
                    return UpdType.EXT_HID_CPU;
                }
                if (name.contains(UpdType.EXT_HID_CON.getDisplayName())) {
                    return UpdType.EXT_HID_CON;
                }
                break;
            case 0x06:
                for (UpdType value : UpdType.values()) {
                    if (value.getDefaultId() == 0x06 && name.contains(value.getDisplayName())) {
                        return value;
                    }
                }
                break;
        }
        return UpdType.UNKNOWN;
    }

    /**
     * Decision tree over the three level ids. With level1 0, level2 0 is resolved by name, 1 and 2
     * are fixed, and 3 or more goes by constant identifier. With any other level1, level2 0
     * selects an IO8 type, 9 is resolved by level3, and 1 to 8 go to getExtenderType. All
     * remaining combinations, including negative level2, return UNKNOWN.
     */
    static public UpdType valueOf(int level1, int level2, int level3, String name) {
        // The logger is fetched on every call but used only when the level2 >= 3 lookup fails.
        final Logger LOG = Logger.getLogger(UpdType.class.getName());
        if (level1 == 0) {
            if (level2 == 0) {
                // Tested in this order: SNMP names, then an exact "DSGNCPU", then the MATL prefix
                // test.
                if (FirmwareData.SNMP_NAMES.contains(name)) {
                    return UpdType.SNMP;
                } else if (UpdType.DSGNCPU.getDisplayName().equals(name)) {
                    return UpdType.DSGNCPU;
                } else if (name.length() >= 4 && UpdType.MATLCPU.getDisplayName().contains(name.substring(0, 4))) {
                    return UpdType.MATLCPU;
                } else {
                    // At level 0/0, any other name becomes MATXCPU, never UNKNOWN.
                    return UpdType.MATXCPU;
                }
            } else if (level2 == 1) {
                return UpdType.MATXDVI;
            } else if (level2 == 2) {
                return UpdType.MATXHID;
            } else if (level2 >= 3) {
                try {
                    // Enum.valueOf matches the constant identifier exactly and case-sensitively,
                    // such as "MATXOSD", not the name field. Only IllegalArgumentException is
                    // caught here.
                    return UpdType.valueOf(name);
                } catch (IllegalArgumentException ex) {
                    LOG.log(Level.SEVERE, "Unknown Type: {0}", name);
                }
                return UpdType.UNKNOWN;
            }
        } else {
            if (level2 == 0) {
                // Only an exact "DSGNIO8" selects DSGNIO8. Every other name at level2 0 gives
                // MATXIO8.
                if (UpdType.DSGNIO8.getDisplayName().equals(name)) {
                    return UpdType.DSGNIO8;
                }
                return UpdType.MATXIO8;
            } else if (level2 == 9) {
                // Only level3 values 0, 1, 5, 7 and 8 are mapped. Others, such as 2, drop to the
                // UNKNOWN return at the end.
                if (level3 == 0) {
                    return MATXOSD;
                } else if (level3 == 1) {
                    return MATXVOSD;
                } else if (level3 == 5) {
                    return MATXOSL;
                } else if (level3 == 7) {
                    return MATXVOSL;
                } else if (level3 == 8) {
                    return MATXLNK;
                }
            } else if (level2 > 0 && level2 < 9) {
                // Only level3 and name are passed on. level1 and level2 play no further part in
                // choosing the extender.
                return getExtenderType(level3, name);
            }
        }
        return UpdType.UNKNOWN;
    }

    /**
     * Exact, case-sensitive equality on the display name, first match in declaration order, among
     * constants with a default id above 0. Unlike the id-based overload, it can return id-7 and
     * id-9 entries; for example, "FW" gives U_HID_MINOR.
     */
    static public UpdType getExtenderType(String name) {
        for (UpdType value : UpdType.values()) {
            if (value.getDefaultId() > 0 && name.equals(value.getDisplayName())) {
                return value;
            }
        }
        return UpdType.UNKNOWN;
    }

}
