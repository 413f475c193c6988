/*
 * Declares the operations for reloading, reading, saving, updating and querying firmware versions,
 * along with a table of every firmware kind the code can recognise. The nested UpdType enum holds
 * one constant per firmware kind. Each constant records a display name, a group id, addresses, a
 * type byte, its update support and the update file names it accepts. UpdType's static helpers map
 * a reported name, or a level1/level2/level3 triple, to one constant, and they check whether a
 * file name belongs to any constant. valueOf resolves matrix-side levels itself and hands extender
 * levels to getExtenderType, where each constant's group id decides which constants are searched.
 * FirmwareInformation is an immutable record of file name, version and date.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.LocalDate;
import org.openide.filesystems.FileUtil;

public interface FirmwareData {

    /**
     * Policy value passed to reloadFirmware, getMVersion and getEVersion; how each policy is
     * honoured is up to the implementing class.
     */
    public enum CacheRule {
        ONLY_CACHE,
        PREFER_CACHE,
        NO_CACHE,
    }

    /**
     * Selects what reloadFirmware reloads; it is the only member here that takes this type.
     */
    public enum ReloadType {
        MATRIX,
        EXTENDER,
        MATRIX_LOCAL,
        EXTENDER_LOCAL,
        MATRIX_AND_EXTENDER
    }
    /**
     * Fields of an interface are implicitly public, static and final, so this constant and the two
     * lists below are shared constants visible to every caller even without the public modifier.
     */
    static final int MAX_EXT_LEVEL_3 = 7;
    /**
     * Arrays.asList returns a fixed-size list, so add and remove on this shared constant throw
     * UnsupportedOperationException.
     */
    static final List<String> EXTMSD_LIST = Arrays.asList("MSD_Boot", "USBPIC", "EXTMSD(MSD_Boot)", "EXTMSD(USBPIC)", "EXTMSD", "EXTIMSD", "EXTDLMSD", "EXTLMSD", "EXTDEMSD", "EXTDZMSD");
    /**
     * Holds all ten EXTMSD_LIST entries in the same order plus four more; the two lists are
     * separate literals, so an entry added to one is not added to the other.
     */
    static final List<String> NO_UPDATE_LIST = Arrays.asList("MSD_Boot", "USBPIC", "EXTMSD(MSD_Boot)", "EXTMSD(USBPIC)", "EXTMSD", "EXTIMSD", "EXTDLMSD", "EXTLMSD", "EXTDEMSD",
            "EXTDZMSD", "ANASER", "ANARS232", "RS422M", "ANARS422");
    /**
     * Read by UpdType.valueOf: with level1 and level2 both 0, a name that exactly equals one of
     * these entries (case-sensitive) resolves to SNMP instead of CPU.
     */
    public static final List<String> SNMP_NAMES = Arrays.asList("MATXSNMP", "MATX21R", "MATX6BP");

    void reloadFirmware(ReloadType reloadType, CacheRule cacheRule) throws BusyException;

    /**
     * The version getters share one addressing scheme: an int id plus two byte levels, with the
     * cache policy as the last argument. The matrix variant and the extender variant are split
     * into two methods.
     */
    String getMVersion(int id, byte level2, byte level3, CacheRule firmwareCacheRule) throws BusyException;

    String getEVersion(int id, byte level2, byte level3, CacheRule firmwareCacheRule) throws BusyException;

    String getIOBoardExtenderFileVersion(int id, String level3Name) throws BusyException;

    Map<String, String> getIoBoardExtenderFileVersions();

    Map<String, String> getMatrixFileVersions();

    Map<String, String> getExtenderFileVersions();

    File getUpdatePath(TeraExtension type);

    void setUpdatePath(File updatePath, TeraExtension type);

    void reset();

    /**
     * updateFirmware and uploadFirmware declare no checked exceptions and report their outcome as
     * a returned UpdateState value, so callers must inspect the result rather than rely on a
     * catch.
     */
    FirmwareUpdateException.UpdateState updateFirmware(int level1, byte level2, byte level3, String fileName);

    FirmwareUpdateException.UpdateState uploadFirmware(int level1, byte level2, byte level3, String fileName);

    /**
     * The stream overload and the file-name overload both report failure through ConfigException.
     */
    void readFirmware(InputStream is) throws ConfigException;

    void readFirmware(String fileName) throws ConfigException;

    /**
     * Unlike the read methods, saving can also fail with BusyException.
     */
    void saveFirmware(String fileName, InfoFeature feature) throws ConfigException, BusyException;

    /**
     * Keyed by UpdType and declared without BusyException, unlike the two information getters that
     * follow.
     */
    public FirmwareInformation getFirmwareInformation(UpdType updType);

    Collection<FirmwareInformation> getFirmwareInformations() throws BusyException;

    FirmwareInformation getIOFirmwareInformation(int destID, String key) throws BusyException;

    /**
     * Every UpdType constant carries one of these. In the table, matrix-side constants with group
     * id 0 use MATRIX, and most extender groups use ALL or MANUAL. Only FAN1, FAN2, PWRCTRL,
     * EXT_ANA_SER, EXT_ANA_RS422 and UNKNOWN use NONE.
     */
    public enum SupportedUpdateType {
        MANUAL,
        MATRIX,
        ALL,
        NONE;
    };

    /**
     * Constructor arguments are, in order: name, display name, group id (defaultId), start
     * address, type byte, timestamp address, update support, and then one or more file names.
     * Lookups match on the display name and group id, so changing either changes which constant a
     * device resolves to.
     */
    public static enum UpdType {

        /**
         * SNMP and CPU share the name and display name "CPU", so display-name matching cannot tell
         * them apart. valueOf picks SNMP only when the reported name is in SNMP_NAMES.
         */
        SNMP("CPU", "CPU", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "MATXSNMP.UPD"),
        FAN1("FAN1", "FAN1", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.NONE, ""),
        FAN2("FAN2", "FAN2", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.NONE, ""),
        PWRCTRL("PWRCTRL", "PWRCTRL", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.NONE, ""),
        PWRC48("PWRC48", "PWRC48", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAPOWER48C.UPD"),
        PWRC64("PWRC64", "PWRC64", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAPOWER64C.UPD"),
        PWRC80("PWRC80", "PWRC80", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAPOWER80C.UPD"),
        PWRE48("PWRE48", "PWRE48", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAPOWER48E.UPD"),
        PWRE80("PWRE80", "PWRE80", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAPOWER80E.UPD"),
        PWRE160("PWRE160", "PWRE160", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAPOWER160E.UPD"),
        PWRE288("PWRE288", "PWRE288", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAPOWER288E.UPD"),
        PWRE576("PWRE576", "PWRE576", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAPOWER576E.UPD"),
        FANC48("FANC48", "FANC48", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAFAN48C.UPD"),
        FANC64("FANC64", "FANC64", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAFAN64C.UPD"),
        FANC80("FANC80", "FANC80", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAFAN80C.UPD"),
        FANE48("FANE48", "FANE48", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAFAN48E.UPD"),
        FANE80("FANE80", "FANE80", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAFAN80E.UPD"),
        FANE160("FANE160", "FANE160", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAFAN160E.UPD"),
        FANE288("FANE288", "FANE288", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAFAN288E.UPD"),
        FANE576("FANE576", "FANE576", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAFAN576E.UPD"),
        DSGNCPU("DSGNCPU", "DSGNCPU", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "DSGNCPU.UPD"),
        DSGNIO8("DSGNIO8", "DSGNIO8", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "DSGNIO8.UPD"),
        /**
         * From here on, several constants list two file names; isValidFileName and
         * isValidFileNameIgnoreExtension accept either of them.
         */
        CPU("CPU", "CPU", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERACPU.UPD", "MATXCPU.UPD"),
        IO8("IO8", "IO8", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAIO8.UPD", "MATXIO8.UPD"),
        CPU_DVI("CPUDVI", "CPUDVI", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERADVI.UPD", "MATXDVI.UPD"),
        CPU_HID("CPUHID", "CPUHID", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAHID.UPD", "MATXHID.UPD"),
        IO8_OSD("IO8OSD", "IO8OSD", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "TERAOSD.UPD", "MATXOSD.UPD"),
        IO8_VOSD("IO8VOSD", "IO8VOSD", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "MATXVOSD.UPD"),
        IO8_OSL("IO8OSL", "IO8OSL", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "MATXOSL.UPD"),
        IO8_VOSL("IO8VOSL", "IO8VOSL", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "MATXVOSL.UPD"),
        IO8_LNK("MATXLNK", "MATXLNK", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.MATRIX, "MATXLNK.UPD"),
        /**
         * Extender constants start here. Their defaultId is the group that getExtenderType
         * searches for a given level3; group 1 is the largest and is searched in declaration
         * order.
         */
        EXT_EXT_CPU("EXTEXTCPU", "EXTCPU", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTCPU.UPD"),
        EXT_EXT_CON("EXTEXTCON", "EXTCON", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTCON.UPD"),
        EXT_EXT_VCPU("EXTEXTVCPU", "EXTVCPU", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTVCPU.UPD"),
        EXT_EXT_VCON("EXTEXTVCON", "EXTVCON", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTVCON.UPD"),
        EXT_EXT_HVCPU("EXTEXTHVCPU", "EXTHVCPU", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTHVCPU.UPD"),
        EXT_EXT_HVCON("EXTEXTHVCON", "EXTHVCON", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTHVCON.UPD"),
        EXT_EXT_HCPU("EXTEXTHCPU", "EXTHCPU", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTHCPU.UPD"),
        EXT_EXT_HCON("EXTEXTHCON", "EXTHCON", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTHCON.UPD"),
        EXT_EXV_DLCPU("EXTEXVDLCPU", "EXVDLCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXVDLCPU.UPD"),
        EXT_EXV_DLCON("EXTEXVDLCON", "EXVDLCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXVDLCON.UPD"),
        EXT_EXT_DLCPU("EXTEXTDLCPU", "EXTDLCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXTDLCPU.UPD"),
        EXT_EXT_DLCON("EXTEXTDLCON", "EXTDLCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXTDLCON.UPD"),
        EXT_EXT_DPCPU("EXTEXTDPCPU", "EXTDPCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXTDPCPU.UPD"),
        EXT_EXT_DPCON("EXTEXTDPCON", "EXTDPCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXTDPCON.UPD"),
        EXT_EXV_DPCPU("EXTEXVDPCPU", "EXVDPCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXVDPCPU.UPD"),
        EXT_EXV_DPCON("EXTEXVDPCON", "EXVDPCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXVDPCON.UPD"),
        EXT_EMT_DLCPU("EXTEMTDLCPU", "EMTDLCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EMTDLCPU.UPD"),
        EXT_EMT_DLCON("EXTEMTDLCON", "EMTDLCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EMTDLCON.UPD"),
        EXT_EST_DLCPU("EXTESTDLCPU", "ESTDLCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "ESTDLCPU.UPD"),
        EXT_EST_DLCON("EXTESTDLCON", "ESTDLCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "ESTDLCON.UPD"),
        EXT_EMV_DLCPU("EXTEMVDLCPU", "EMVDLCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EMVDLCPU.UPD"),
        EXT_EMV_DLCON("EXTEMVDLCON", "EMVDLCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EMVDLCON.UPD"),
        EXT_ESV_DLCPU("EXTESVDLCPU", "ESVDLCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "ESVDLCPU.UPD"),
        EXT_ESV_DLCON("EXTESVDLCON", "ESVDLCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "ESVDLCON.UPD"),
        EXT_ECT_DPCPU("EXTECTDPCPU", "ECTDPCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "ECTDPCPU.UPD"),
        EXT_ECT_DPCON("EXTECTDPCON", "ECTDPCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "ECTDPCON.UPD"),
        EXT_ECV_DPCPU("EXTECVDPCPU", "ECVDPCPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "ECVDPCPU.UPD"),
        EXT_ECV_DPCON("EXTECVDPCON", "ECVDPCON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "ECVDPCON.UPD"),
        EXT_EXT_DECPU("EXTEXTDECPU", "EXTDECPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXTDECPU.UPD"),
        EXT_EXT_DECON("EXTEXTDECON", "EXTDECON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXTDECON.UPD"),
        EXT_EXV_DECPU("EXTEXVDECPU", "EXVDECPU", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXVDECPU.UPD"),
        EXT_EXV_DECON("EXTEXVDECON", "EXVDECON", 1, 0, (byte) 0xa7, 0x3f0000, SupportedUpdateType.ALL, "EXVDECON.UPD"),
        /**
         * These file names end in "UPD_". isValidFileName therefore requires that exact spelling,
         * whereas isValidFileNameIgnoreExtension drops the extension on both sides, so
         * "FZTDLCPU.UPD" is also accepted (both reduce to "FZTDLCPU.").
         */
        EXT_FZT_DLCPU("EXTFZTDLCPU", "FZTDLCPU", 1, 0, (byte) 0xa9, 0x7f0000, SupportedUpdateType.ALL, "FZTDLCPU.UPD_"),
        EXT_FZT_DLCON("EXTFZTDLCON", "FZTDLCON", 1, 0, (byte) 0xa9, 0x7f0000, SupportedUpdateType.ALL, "FZTDLCON.UPD_"),
        EXT_FZV_DLCPU("EXTFZVDLCPU", "FZVDLCPU", 1, 0, (byte) 0xa9, 0x7f0000, SupportedUpdateType.ALL, "FZVDLCPU.UPD_"),
        EXT_FZV_DLCON("EXTFZVDLCON", "FZVDLCON", 1, 0, (byte) 0xa9, 0x7f0000, SupportedUpdateType.ALL, "FZVDLCON.UPD_"),
        EXT_FZT_DPCPU("EXTFZTDPCPU", "FZTDPCPU", 1, 0, (byte) 0xa9, 0x7f0000, SupportedUpdateType.ALL, "FZTDPCPU.UPD_"),
        EXT_FZT_DPCON("EXTFZTDPCON", "FZTDPCON", 1, 0, (byte) 0xa9, 0x7f0000, SupportedUpdateType.ALL, "FZTDPCON.UPD_"),
        EXT_FZV_DPCPU("EXTFZVDPCPU", "FZVDPCPU", 1, 0, (byte) 0xa9, 0x7f0000, SupportedUpdateType.ALL, "FZVDPCPU.UPD_"),
        EXT_FZV_DPCON("EXTFZVDPCON", "FZVDPCON", 1, 0, (byte) 0xa9, 0x7f0000, SupportedUpdateType.ALL, "FZVDPCON.UPD_"),
        EXT_FCV_DECPU("EXTFCVDECPU", "FCVDECPU", 1, 0, (byte) 0xa8, 0xff0000, SupportedUpdateType.ALL, "FCVDECPU.UPD_"),
        EXT_FZV_DECON("EXTFZVDECON", "FZVDECON", 1, 0, (byte) 0xa8, 0xff0000, SupportedUpdateType.ALL, "FZVDECON.UPD_"),
        EXT_EXT_RCPU("EXTEXTRCPU", "EXTRCPU", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTRCPU.UPD"),
        EXT_EXT_RCON("EXTEXTRCON", "EXTRCON", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTRCON.UPD"),
        EXT_EXT_HRCON("EXTEXTHRCON", "EXTHRCON", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTHRCON.UPD"),
        EXT_EXT_HRCPU("EXTEXTHRCPU", "EXTHRCPU", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTHRCPU.UPD"),
        EXT_EXT_ICON("EXTEXTICON", "EXTICON", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTICON.UPD"),
        EXT_EXT_ICPU("EXTEXTICPU", "EXTICPU", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTICPU.UPD"),
        EXT_EXT_I8CPU("EXTEXTI8CPU", "EXTI8CPU", 1, 0, (byte) 0xa5, 0xf0000, SupportedUpdateType.ALL, "EXTI8CPU.UPD"),
        /**
         * These two are the only group-2 constants, so level3 2 can resolve only to them. The case
         * 4/5 search also falls back to them when no group 4 or 5 display name occurs in the
         * reported name.
         */
        EXT_HID_CPU("EXTHIDCPU", "HIDCPU", 0x2, 0x0, (byte) 0x81, 0xffc0, SupportedUpdateType.ALL, "HIDCPU.UPD"),
        EXT_HID_CON("EXTHIDCON", "HIDCON", 0x2, 0x0, (byte) 0x89, 0xffc0, SupportedUpdateType.ALL, "HIDCON.UPD"),
        /**
         * The _4 and _5 variants reuse the file names of EXT_HID_CPU and EXT_HID_CON, so a file
         * name alone does not identify a single constant.
         */
        EXT_HID_CPU_4("EXTHIDCPU_4", "HIDCPU_4", 4, 0, (byte) 0xaa, 65472, SupportedUpdateType.ALL, "HIDCPU.UPD"),
        EXT_HID_CON_4("EXTHIDCON_4", "HIDCON_4", 4, 0, (byte) 0xaa, 65472, SupportedUpdateType.ALL, "HIDCON.UPD"),
        EXT_HID_CPU_5("EXTHIDCPU_5", "HIDCPU_5", 5, 0, (byte) 0xab, 65472, SupportedUpdateType.ALL, "HIDCPU.UPD"),
        EXT_HID_CON_5("EXTHIDCON_5", "HIDCON_5", 5, 0, (byte) 0xab, 65472, SupportedUpdateType.ALL, "HIDCON.UPD"),
        /**
         * The six group-3 constants are the only ones with a nonzero start address.
         * getExtenderType picks among them by exact name equality rather than by substring.
         */
        EXT_EXT_MSD("EXTEXTMSD", "EXTMSD", 3, 6144, (byte) 0xa1, 0x0, SupportedUpdateType.MANUAL, "EXTMSD.UPD"),
        EXT_EXT_IMSD("EXTEXTIMSD", "EXTIMSD", 3, 6144, (byte) 0xa1, 0x0, SupportedUpdateType.MANUAL, "EXTIMSD.UPD"),
        EXT_EXT_DLMSD("EXTEXTDLMSD", "EXTDLMSD", 3, 6144, (byte) 0xa3, 0x0, SupportedUpdateType.MANUAL, "EXTDLMSD.UPD"),
        EXT_EXT_LMSD("EXTEXTLMSD", "EXTLMSD", 3, 6144, (byte) 0xa3, 0x0, SupportedUpdateType.MANUAL, "EXTLMSD.UPD"),
        EXT_EXT_DEMSD("EXTEXTDEMSD", "EXTDEMSD", 3, 6144, (byte) 0xa4, 0x0, SupportedUpdateType.MANUAL, "EXTDEMSD.UPD"),
        EXT_EXT_DZMSD("EXTEXTDZMSD", "EXTDZMSD", 3, 6144, (byte) 0xa2, 0x0, SupportedUpdateType.MANUAL, "EXTDZMSD.UPD"),
        EXT_U20_CON("EXTU20CON", "U20CON", 4, 0, (byte) 0xaa, 0x7ffc0, SupportedUpdateType.MANUAL, "U20CON.UPD"),
        EXT_U20_CPU("EXTU20CPU", "U20CPU", 4, 0, (byte) 0xaa, 0x7ffc0, SupportedUpdateType.MANUAL, "U20CPU.UPD"),
        EXT_UXT_20CPU("EXTUXT20CPU", "UXT20CPU", 1, 0, (byte) 0xab, 0xeeeeee, SupportedUpdateType.ALL, "UXT20CPU.UPD"),
        EXT_UXT_20CON("EXTUXT20CON", "UXT20CON", 1, 0, (byte) 0xab, 0xeeeeee, SupportedUpdateType.ALL, "UXT20CON.UPD"),
        EXT_USB_EHS("EXTUSBEHS", "USBEHS", 5, 0, (byte) 0xab, 0xeeeeee, SupportedUpdateType.MANUAL, "USBEHS.UPD"),
        EXT_USB_EHS_4("EXTUSBEHS_4", "USBEHS_4", 4, 0, (byte) 0xaa, 0xeeeeee, SupportedUpdateType.MANUAL, "USBEHS.UPD"),
        EXT_USB_EHS_5("EXTUSBEHS_5", "USBEHS_5", 5, 0, (byte) 0xab, 0xeeeeee, SupportedUpdateType.MANUAL, "USBEHS.UPD"),
        EXT_USB_EFS("EXTUSBEFS", "USBEFS", 5, 0, (byte) 0x8b, 0x1ff00, SupportedUpdateType.MANUAL, "USBEFS.UPD"),
        EXT_USB_EFS_4("EXTUSBEFS_4", "USBEFS_4", 4, 0, (byte) 0x8b, 0x1ff00, SupportedUpdateType.MANUAL, "USBEFS.UPD"),
        EXT_USB_EFS_5("EXTUSBEFS_5", "USBEFS_5", 5, 0, (byte) 0x8b, 0x1ff00, SupportedUpdateType.MANUAL, "USBEFS.UPD"),
        EXT_ANA_SER("EXTANASER", "ANASER", 4, 0, (byte) 0xaa, 0x0, SupportedUpdateType.NONE, "ANASER.UPD"),
        EXT_DAD_INP("EXTDADINP", "DADINP", 4, 0, (byte) 0xaa, 0x3ff00, SupportedUpdateType.MANUAL, "DADINP.UPD"),
        EXT_DAD_OUT("EXTDADOUT", "DADOUT", 4, 0, (byte) 0xaa, 0x3ff00, SupportedUpdateType.MANUAL, "DADOUT.UPD"),
        EXT_BAL_INP("EXTBALINP", "BALINP", 4, 0, (byte) 0xaa, 0x1fff00, SupportedUpdateType.MANUAL, "BALINP.UPD"),
        EXT_BAL_OUT("EXTBALOUT", "BALOUT", 4, 0, (byte) 0xaa, 0x1fff00, SupportedUpdateType.MANUAL, "BALOUT.UPD"),
        EXT_EIA_422("EXTEIA422", "EIA422", 4, 0, (byte) 0xaa, 0x0, SupportedUpdateType.MANUAL, "EIA422.UPD"),
        EXT_RS_422M("EXTRS422M", "RS422M", 4, 0, (byte) 0xaa, 0x0, SupportedUpdateType.MANUAL, "RS422M.UPD"),
        EXT_ANA_RS422("EXTANARS422", "ANARS422", 4, 0, (byte) 0xaa, 0x0, SupportedUpdateType.NONE, "ANARS422.UPD"),
        /**
         * The only group-6 constant, so case 6 returns it for any name containing "CONVGPU" and
         * UNKNOWN otherwise.
         */
        EXT_CON_VGPU("EXTCONVGPU", "CONVGPU", 6, 0, (byte) 0xa8, 0x100000, SupportedUpdateType.ALL, "CONVGPU.UPD"),
        /**
         * The level3 switch in getExtenderType has no case for group 7 or group 9, so this
         * constant and the U_ constants below are found by display name through
         * getExtenderType(String) rather than by level3.
         */
        EXT_EXT_I8MOD("EXTEXTI8MOD", "EXTI8MOD", 7, 0, (byte) 0xa9, 0x3ff00, SupportedUpdateType.MANUAL, "EXTI8MOD.UPD"),
        U_HID_CON("UHIDCON", "HID-CON", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCON.pfw"),
        U_HID_CPU_1("UHIDCPU_1", "HID-CPU1", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCPU1.pfw"),
        U_HID_CPU_2("UHIDCPU_2", "HID-CPU2", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCPU2.pfw"),
        U_HID_CPU_3("UHIDCPU_3", "HID-CPU3", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCPU3.pfw"),
        U_HID_CPU_4("UHIDCPU_4", "HID-CPU4", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCPU4.pfw"),
        U_HID_CPU_5("UHIDCPU_5", "HID-CPU5", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCPU5.pfw"),
        U_HID_CPU_6("UHIDCPU_6", "HID-CPU6", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCPU6.pfw"),
        U_HID_CPU_7("UHIDCPU_7", "HID-CPU7", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCPU7.pfw"),
        U_HID_CPU_8("UHIDCPU_8", "HID-CPU8", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDCPU8.pfw"),
        U_FPGA_FW("UFPGAFW", "FPGA-FW", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "FPGA-FW.pfw"),
        /**
         * Accepts two .pfw file names; its display name "FW" is short enough to occur inside many
         * reported names, which matters only for substring matching, and group 9 is not
         * substring-matched here.
         */
        U_HID_MINOR("UHIDMINOR", "FW", 9, 0, (byte) 0x0, 0x0, SupportedUpdateType.MANUAL, "HIDminor.pfw", "KMswitch.pfw"),
        /**
         * Fallback returned by every lookup that finds nothing. Its group id 0 keeps
         * getExtenderType(String) from ever matching it.
         */
        UNKNOWN("", "UNKNOWN", 0, 0, (byte) 0x0, 0x0, SupportedUpdateType.NONE, "");

        /**
         * name is the constant's key string and need not equal the Java constant name, for example
         * "EXTEXTCPU" for EXT_EXT_CPU. displayName is the text compared against names reported by
         * devices.
         */
        private final String name;
        private final String displayName;
        private final String[] fileNames;
        /**
         * defaultId is the group key used by the lookups: 0 for matrix-side kinds and UNKNOWN, 1
         * to 9 for extender groups. The addresses and the type byte are only stored and returned
         * here; no code in this file interprets them.
         */
        private final int defaultId;
        private final int startAddress;
        private final byte type;
        private final int tsAddress;
        private final SupportedUpdateType suType;

        /**
         * fileNames is the varargs array, stored as given, so a constant always has at least one
         * file-name entry.
         */
        private UpdType(String name, String displayName, int defaultId, int startAddress, byte type, int tsAddress, SupportedUpdateType suType, String... fileNames) {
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

        public int getTimestampAddress() {
            return tsAddress;
        }

        public SupportedUpdateType getSupportedUpdateType() {
            return suType;
        }

        public String[] getFileNames() {
            return fileNames;
        }

        /**
         * Case-insensitive exact match against every file name of every constant, using
         * Locale.ENGLISH so the result does not depend on the default locale. For example,
         * "matxcpu.upd" matches CPU. A null fileName throws NullPointerException.
         */
        public static boolean isValidFileName(String fileName) {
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
         * Compares names with their extension removed. The reduced form keeps the trailing dot and
         * also drops any "_suffix" in the input's base name. For example, "FZTDLCPU_2.UPD" reduces
         * to "FZTDLCPU." and matches FZTDLCPU.UPD_.
         */
        public static boolean isValidFileNameIgnoreExtension(String fileName) {
            String ext = FileUtil.getExtension(fileName);
            // lastIndexOf(ext) finds where the extension text starts, so the cut keeps everything
            // before it, including the dot: "EXTCPU.UPD" becomes "EXTCPU.".
            String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext));
            // Only an underscore after position 0 starts a removable suffix, so a leading
            // underscore is kept as part of the name.
            int idxSuffix = fileNameWithoutExt.lastIndexOf('_');

            if (idxSuffix > 0) {
                fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.lastIndexOf('_'));
            }
            // This makes the reduced input always end in a dot, matching the shape of the reduced
            // table entries, which keep their dot because they all carry an extension.
            if (!fileNameWithoutExt.endsWith(".")) {
                fileNameWithoutExt += '.';
            }

            for (UpdType value : UpdType.values()) {
                for (String existingFilename : value.getFileNames()) {
                    String ext2 = FileUtil.getExtension(existingFilename);
                    // The table entry is reduced the same way, but without suffix stripping, so an
                    // underscore inside a table name, such as in "FPGA-FW", is never removed.
                    String existingFileNameWithoutExt = existingFilename.substring(0, existingFilename.lastIndexOf(ext2));
                    if (existingFileNameWithoutExt.toLowerCase(Locale.ENGLISH).equals(fileNameWithoutExt.toLowerCase(Locale.ENGLISH))) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Delegates with currentType false; the three-argument form gives the same result for
         * either value of that flag.
         */
        public static UpdType getExtenderType(int level3, String name) {
            return getExtenderType(level3, name, false);
        }

        /**
         * Picks an extender constant from level3 and the reported name. In cases 1, 2 and 6 the
         * first constant in declaration order whose display name occurs in name wins, so
         * reordering constants changes results. In cases 4 and 5 the longest display name that
         * occurs in name wins, ties going to the earlier constant. name must not be null for
         * level3 1 to 6. Any other level3 gives UNKNOWN.
         */
        public static UpdType getExtenderType(int level3, String name, boolean currentType) {
            switch (level3) {
                case 1:
                case 2: {
                    for (UpdType value : UpdType.values()) {
                        if (value.getDefaultId() != level3) {
                            continue;
                        }
                        if (name.contains(value.getDisplayName())) {
                            return value;
                        }
                    }
                    break;
                }
                // Exact equality, tested in this order. Any other name, including one that is not
                // a group-3 display name at all, yields EXT_EXT_MSD, so this case never returns
                // UNKNOWN.
                case 3: {
                    if (name.equals(UpdType.EXT_EXT_IMSD.getDisplayName())) {
                        return UpdType.EXT_EXT_IMSD;
                    }
                    if (name.equals(UpdType.EXT_EXT_DLMSD.getDisplayName())) {
                        return UpdType.EXT_EXT_DLMSD;
                    }
                    if (name.equals(UpdType.EXT_EXT_LMSD.getDisplayName())) {
                        return UpdType.EXT_EXT_LMSD;
                    }
                    return UpdType.EXT_EXT_MSD;
                }
                case 4:
                case 5: {
                    // Both the 4 and the 5 groups are searched, whichever of the two level3 is.
                    // Matching is by substring, and the longest matching display name wins, so
                    // the name "USBEHS_4" returns EXT_USB_EHS_4 rather than EXT_USB_EHS; the same
                    // holds for the USBEFS constants.
                    UpdType best = null;
                    for (UpdType value : UpdType.values()) {
                        if (value.getDefaultId() != 4 && value.getDefaultId() != 5) {
                            continue;
                        }
                        if (name.contains(value.getDisplayName())
                                && (best == null || value.getDisplayName().length() > best.getDisplayName().length())) {
                            best = value;
                        }
                    }
                    if (best != null) {
                        return best;
                    }
                    // Fallback to the group-2 constants. The CPU name is tested first, so a name
                    // containing both "HIDCPU" and "HIDCON" resolves to EXT_HID_CPU.
                    if (name.contains(UpdType.EXT_HID_CPU.getDisplayName())) {
                        return UpdType.EXT_HID_CPU;
                    }
                    if (name.contains(UpdType.EXT_HID_CON.getDisplayName())) {
                        return UpdType.EXT_HID_CON;
                    }
                    break;
                }
                case 6: {
                    for (UpdType value : UpdType.values()) {
                        if (value.getDefaultId() != 6) {
                            continue;
                        }
                        if (name.contains(value.getDisplayName())) {
                            return value;
                        }
                    }
                    break;
                }
            }
            // Reached by any level3 outside 1 to 6, and by cases 1, 2, 4, 5 and 6 when no display
            // name matched.
            return UpdType.UNKNOWN;
        }

        /**
         * Maps the three reported levels and a name to a constant, starting from UNKNOWN. level1 0
         * is handled as matrix-side hardware; any other level1, including negative ones, goes
         * through the else branch. Combinations not covered below stay UNKNOWN, for example level1
         * 1 with level2 9 and level3 3.
         */
        public static UpdType valueOf(int level1, int level2, int level3, String name) {
            // The logger is looked up on every call; only the unknown-name branch below uses it.
            final Logger LOG = Logger.getLogger(UpdType.class.getName());
            UpdType result = UpdType.UNKNOWN;
            if (level1 == 0) {
                // With level2 0, the name decides: an exact SNMP_NAMES entry gives SNMP, exactly
                // "DSGNCPU" gives DSGNCPU, and anything else, including null, gives CPU.
                if (level2 == 0) {
                    if (FirmwareData.SNMP_NAMES.contains(name)) {
                        result = UpdType.SNMP;
                    } else {
                        if (UpdType.DSGNCPU.getDisplayName().equals(name)) {
                            result = UpdType.DSGNCPU;
                        } else {
                            result = UpdType.CPU;
                        }
                    }
                } else if (level2 == 1) {
                    result = UpdType.CPU_DVI;
                } else if (level2 == 2) {
                    result = UpdType.CPU_HID;
                } else if (level2 >= 3) {
                    try {
                        result = UpdType.valueOf(name);
                    } catch (IllegalArgumentException ex) {
                        LOG.log(Level.SEVERE, "Unknown Type: {0}", name);
                    }
                }
            } else {
                // level1 nonzero with level2 0 mirrors the matrix CPU rule: exactly "DSGNIO8"
                // gives DSGNIO8, and anything else gives IO8.
                if (level2 == 0) {
                    if (UpdType.DSGNIO8.getDisplayName().equals(name)) {
                        result = UpdType.DSGNIO8;
                    } else {
                        result = UpdType.IO8;
                    }
                } else if (level2 == 9) {
                    // level2 9 selects by level3 only, ignoring the name. The level3 values 0, 1,
                    // 5, 7 and 8 have constants, and any other level3 leaves UNKNOWN.
                    if (level3 == 0) {
                        result = UpdType.IO8_OSD;
                    } else if (level3 == 1) {
                        result = UpdType.IO8_VOSD;
                    } else if (level3 == 5) {
                        result = UpdType.IO8_OSL;
                    } else if (level3 == 7) {
                        result = UpdType.IO8_VOSL;
                    } else if (level3 == 8) {
                        result = UpdType.IO8_LNK;
                    }
                } else if (level2 > 0
                        && level2 < 9) {
                    result = UpdType.getExtenderType(level3, name);
                }
            }
            return result;
        }

        /**
         * Exact, case-sensitive display-name match, restricted to constants with a group id above
         * 0, so matrix-side names such as "CPU" return UNKNOWN. If two extender constants share a
         * display name, the earlier one in declaration order wins. A null name throws
         * NullPointerException on the first extender constant.
         */
        public static UpdType getExtenderType(String name) {
            for (UpdType value : UpdType.values()) {
                if (value.getDefaultId() <= 0) {
                    continue;
                }
                if (name.equals(value.getDisplayName())) {
                    return value;
                }
            }
            return UpdType.UNKNOWN;
        }
    }

    /**
     * Value object returned by getFirmwareInformation, getFirmwareInformations and
     * getIOFirmwareInformation. All three fields are final and set only by the constructor, which
     * stores them as given, without checks.
     */
    public final static class FirmwareInformation {

        private final String fileName;
        private final String version;
        private final LocalDate date;

        public FirmwareInformation(String fileName, String version, LocalDate date) {
            this.fileName = fileName;
            this.version = version;
            this.date = date;
        }

        public LocalDate getDate() {
            return date;
        }

        public String getVersion() {
            return version;
        }

        public String getFileName() {
            return fileName;
        }

    }

}
