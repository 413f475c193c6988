/*
 * Declares the firmware contract that implementations of this interface fulfil, on top of
 * UpdateInfo, and gives no method bodies of its own. Callers fetch ModuleFirmwareData by numeric
 * codes and a CacheRule, trigger reloads, run updates and uploads addressed by four levels, and
 * read or save firmware through files and streams. Shared constants sit alongside: level 2 codes,
 * name groups tested by exact equality, and bit flags for update options. FirmwareInformation is
 * the immutable result of the information queries, and the bundle methods expose an index-based
 * cursor over a firmware bundle.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.File;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface FirmwareData extends UpdateInfo {

    /**
     * Held as a LocalDate, so comparisons against it go through isBefore, isAfter or equals rather
     * than ==.
     */
    static final LocalDate REDUNDANT_CPU_FIRMWARE_SUPPORT = LocalDate.of(2021, 6, 24);

    static final int MINDSPEED_CHIPCODE_LEVEL_2 = 2;

    // Matrix Level 2
    static final int BACKPLANE_SERIAL_LEVEL_2    = 0x01;
    /**
     * Some level 2 codes share a value: BACKPLANE_SERIAL_LEVEL_2 and MATXDVI_LEVEL_2 are both
     * 0x01, and CPU2_SERIAL_LEVEL_2 and MATLCPU2_LEVEL_2 are both 0x14. A code alone cannot tell
     * these pairs apart, and a switch over them cannot list both as case labels.
     */
    static final int CPU_SERIAL_LEVEL_2     = 0x00;
    static final int CPU2_SERIAL_LEVEL_2    = 0x14;
    static final int MATXDVI_LEVEL_2        = 0x01;
    static final int MATXHID_LEVEL_2        = 0x02;
    static final int MATXFAN1_LEVEL_2       = 0x03;
    static final int MATXFAN2_LEVEL_2       = 0x04;
    static final int MATXPWR_LEVEL_2        = 0x05;
    static final int MATLPXP_LEVEL_2        = 0x06;
    static final int MATLPXP_SAT_LEVEL_2    = 0x07;
    static final int MATXOSD_LEVEL_2        = 0x09;
    static final int MATLOS_LEVEL_2         = 0x0A;
    static final int WEBCTL_LEVEL_2         = 0x5B;  // 91
    static final int MATLCPU2_LEVEL_2       = 0x14;  // 20
    static final int MATLPXP2_LEVEL_2       = 0x1A;  // 26
    static final int MATLOS2_LEVEL_2        = 0x1E; // 30

    // Matrix Level 3
    static final int MAX_EXT_LEVEL_3   = 132;

    /**
     * Arrays.asList gives a fixed-size list, so set works but add and remove throw
     * UnsupportedOperationException. Membership uses String.equals, so "EXTMSD" and
     * "EXTMSD(USBPIC)" are separate entries and case must match.
     */
    final static List<String> EXTMSD_LIST = Arrays.asList("MSD_Boot", "USBPIC", "EXTMSD(MSD_Boot)", "EXTMSD(USBPIC)", "EXTMSD", "EXTIMSD", "EXTDLMSD", "EXTLMSD", "EXTDEMSD", "EXTDZMSD");

    /**
     * The five SNMP name groups hold disjoint names, so a name found by contains falls into at
     * most one group.
     */
    final static List<String> SNMP_NAMES = Arrays.asList("MATXSNMP", "MATX21R", "MATX6BP");

    final static List<String> SNMP_LINUX_NAMES = Arrays.asList("SNMPAPP", "MATL6BP", "MATL21R", "MATL21E");

    final static List<String> SNMP_PIC_NAMES = Arrays.asList("MATPSNMP", "MATP2BP", "MATP6BP", "MATP6BPM", "MATP21RM", "MATP21EM");

    final static List<String> SNMP_PIC2_NAMES = Arrays.asList("MATCSNMP", "MATC2BP", "MATC6BP");

    final static List<String> SNMP_PIC3_NAMES = Arrays.asList("MATHSNMP", "MATH2BP", "MATH6BP");

    /**
     * Ordinals follow declaration order, NONE 0 up to MATRIX 4, so reordering the constants
     * changes ordinal() and compareTo results.
     */
    enum SupportedUpdateType {

        NONE,
        EXTENDER_MANUAL,
        EXTENDER_SEQUENTIAL,
        EXTENDER_ALL,
        MATRIX
    }

    /**
     * Taken by reloadFirmware and by the three module firmware lookups that accept a cache rule.
     */
    enum CacheRule {

        ONLY_CACHE,
        PREFER_CACHE,
        NO_CACHE
    }

    /**
     * Selects the scope for reloadFirmware; MATRIX_AND_EXTENDER is a constant of its own, not a
     * combination of the MATRIX and EXTENDER values.
     */
    enum ReloadType {

        MATRIX,
        EXTENDER,
        MATRIX_LOCAL,
        EXTENDER_LOCAL,
        MATRIX_AND_EXTENDER
    }

    void reloadFirmware(ReloadType type, CacheRule cacheRule) throws BusyException;

    /**
     * Only getMFirmware also takes a CPU type; getEFirmware uses the same three codes without it,
     * and the IO board lookup takes a name in place of uType and fileNum.
     */
    ModuleFirmwareData getMFirmware(final int uType, final int chipCode, final int fileNum, TeraConstants.CpuType cpuType, CacheRule cacheRule) throws BusyException;

    ModuleFirmwareData getEFirmware(final int uType, final int chipCode, final int fileNum, CacheRule cacheRule) throws BusyException;

    ModuleFirmwareData getIOBoardExtenderFileFirmware(final int chipCode, final String name, CacheRule cacheRule) throws BusyException;

    /**
     * These three maps are keyed by String and, unlike the lookups above, declare no
     * BusyException.
     */
    Map<String, ModuleFirmwareData> getIoBoardExtenderFileFirmware();

    Map<String, ModuleFirmwareData> getMatrixFileFirmware();

    Map<String, ModuleFirmwareData> getExtenderFileFirmware();

    File getUpdatePath(TeraExtension type);

    void setUpdatePath(File p, TeraExtension type);

    void reset();

    FirmwareUpdateException.UpdateState updateFirmware(final int level1, final int level2, final int level3, final int level4, String name, final int options);

    /**
     * Unlike updateFirmware, this takes an int mode and a separate forceUpdate flag instead of an
     * options mask.
     */
    FirmwareUpdateException.UpdateState uploadFirmware(final int level1, final int level2, final int level3, final int level4, String name, final int mode, final boolean forceUpdate);

    /**
     * Firmware can be read from a stream or from a file name; both overloads report failures as
     * ConfigException.
     */
    void readFirmware(InputStream in) throws ConfigException;

    void readFirmware(String file) throws ConfigException;

    void saveFirmware(final String file, final InfoFeature info) throws ConfigException, BusyException;

    FirmwareInformation getFirmwareInformation(UpdType type);

    /**
     * Only this collection query and the IO lookup below may throw BusyException; the single-type
     * query and the bundle query do not.
     */
    Collection<FirmwareInformation> getFirmwareInformations() throws BusyException;

    FirmwareInformation getIOFirmwareInformation(final int level1, final String name) throws BusyException;

    Collection<FirmwareInformation> getBundleFirmwareInformations();

    /**
     * With the four methods below this forms a cursor: reset the index, read it, fetch the item at
     * it and advance, using this size as the item count.
     */
    int firmwareTypeBundleSize();

    FirmwareInformation getFirmwareTypeBundleItem(int index);

    void incrementFirmwareTypeBundleIndex();

    void resetFirmwareTypeBundleIndex();

    int getFirmwareTypeBundleIndex();

    /**
     * Returned as long, so sizes beyond Integer.MAX_VALUE fit.
     */
    long calculateFileSize(UpdType type);

    /**
     * Each flag is a distinct power of two (1, 2, 4, 8, 16), so flags combine with | and are
     * tested with &. FORCE | CHECKSUM_ENABLED gives 5, and 5 & UPDATE_OVER_IP is 0.
     */
    public static final int UPDATE_OPTIONS_FORCE = 1;
    public static final int UPDATE_OPTIONS_UPDATE_OVER_IP = 1 << 1;
    public static final int UPDATE_OPTIONS_CHECKSUM_ENABLED = 1 << 2;
    public static final int UPDATE_OPTIONS_SINGLE_IO_UPDATE = 1 << 3;
    public static final int UPDATE_OPTIONS_UPDATE_NOT_SUPPORTED = 1 << 4;

    /**
     * Every field is final and set only in the constructor, so an instance never changes. No
     * argument is checked, so any reference field may hold null.
     */
    public static class FirmwareInformation {

        private final String fileName;
        private final String path;
        private final String itemPath;
        private final String versionPrefix;
        private final String version;
        private final LocalDate date;
        private final long size;

        /**
         * Delegates with itemPath set to null, so getItemPath returns null for objects built this
         * way.
         */
        public FirmwareInformation(String fileName, String path, String versionPrefix, String version, LocalDate date, long size) {
            this(fileName, path, null, versionPrefix, version, date, size);
        }

        public FirmwareInformation(String fileName, String path, String itemPath, String versionPrefix, String version, LocalDate date, long size) {
            this.fileName = fileName;
            this.path = path;
            this.itemPath = itemPath;
            this.versionPrefix = versionPrefix;
            this.version = version;
            this.date = date;
            this.size = size;
        }

        public LocalDate getDate() {
            return date;
        }

        public String getVersionPrefix() {
            return versionPrefix;
        }

        public String getVersion() {
            return version;
        }

        public String getFileName() {
            return fileName;
        }

        public String getPath() {
            return path;
        }

        public String getItemPath() {
            return itemPath;
        }

        public long getSize() {
            return size;
        }
    }
}
