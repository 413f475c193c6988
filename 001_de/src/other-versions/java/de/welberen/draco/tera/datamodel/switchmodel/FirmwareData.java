/*
 * Declares the firmware side of a switch model: reloading module firmware versions under a cache
 * rule, reading, saving and choosing update files, starting updates or uploads that report an
 * UpdateState, and looking up FirmwareInformation per type. It also fixes shared level-2 codes,
 * name lists and update option bits, and holds the immutable FirmwareInformation record that
 * FirmwareAnalyzer fills.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.TeraConstants;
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
     * Passed to reloadFirmware to choose which group of modules is reloaded.
     */
    enum ReloadType {
        MATRIX, EXTENDER, MATRIX_LOCAL, EXTENDER_LOCAL, MATRIX_AND_EXTENDER
    }

    /**
     * Passed to reloadFirmware, getMVersion and getEVersion.
     */
    enum CacheRule {
        ONLY_CACHE, PREFER_CACHE, NO_CACHE
    }

    enum SupportedUpdateType {
        NONE, MANUAL, MATRIX, ALL
    }

    /**
     * Level-2 codes, one per named module; 0x07 and 0x08 have no constant here.
     */
    int MATXDVI_LEVEL_2 = 0x01;
    int MATXHID_LEVEL_2 = 0x02;
    int MATXFAN1_LEVEL_2 = 0x03;
    int MATXFAN2_LEVEL_2 = 0x04;
    int MATXPWR_LEVEL_2 = 0x05;
    int MATLPXP_LEVEL_2 = 0x06;
    int MATXOSD_LEVEL_2 = 0x09;
    int MATLOS_LEVEL_2 = 0x0a;
    int MAX_EXT_LEVEL_3 = 0x0f;

    List<String> EXTMSD_LIST = Arrays.asList("MSD_Boot", "USBPIC", "EXTMSD(MSD_Boot)", "EXTMSD(USBPIC)", "EXTMSD", "EXTIMSD", "EXTDLMSD", "EXTLMSD", "EXTDEMSD", "EXTDZMSD");
    List<String> SNMP_NAMES = Arrays.asList("MATXSNMP", "MATX21R", "MATX6BP");

    /**
     * Bit flags combined with OR into an int options value; for example FORCE with
     * CHECKSUM_ENABLED gives 0x01 | 0x04 = 0x05.
     */
    int UPDATE_OPTIONS_FORCE = 0x01;
    int UPDATE_OPTIONS_UPDATE_OVER_IP = 0x02;
    int UPDATE_OPTIONS_CHECKSUM_ENABLED = 0x04;
    int UPDATE_OPTIONS_SINGLE_IO_UPDATE = 0x08;

    void reloadFirmware(final ReloadType reloadType, final CacheRule cacheRule) throws BusyException;
    
    String getMVersion(int id, byte level2, byte level3, TeraConstants.CpuType cpuType, CacheRule cacheRule) throws BusyException;

    String getEVersion(int id, byte level2, byte level3, CacheRule cacheRule) throws BusyException;
    
    String getIOBoardExtenderFileVersion(int id, String versionName) throws BusyException;
    
    Map<String, String> getIoBoardExtenderFileVersions();
    
    Map<String, String> getMatrixFileVersions();
    
    Map<String, String> getExtenderFileVersions();

    File getUpdatePath(final TeraExtension extension);

    void setUpdatePath(final File file, final TeraExtension extension);

    void reset();

    /**
     * Reports the outcome as an UpdateState and declares no checked exceptions; uploadFirmware
     * takes the same arguments plus the one-time programming-mode flag.
     */
    FirmwareUpdateException.UpdateState updateFirmware(final int level1, final byte level2, final byte level3, final byte level4, final String letter, final int options);

    FirmwareUpdateException.UpdateState uploadFirmware(final int level1, final byte level2, final byte level3, final byte level4, final String letter, final int options, final boolean oneTimeCfgProgMode);

    void readFirmware(final InputStream is) throws ConfigException;

    void readFirmware(final String filename) throws ConfigException;

    void saveFirmware(final String filename, final InfoFeature info) throws ConfigException, BusyException;

    /**
     * Single lookup by type; getFirmwareInformations returns all known entries and, unlike this
     * one, may throw BusyException.
     */
    FirmwareInformation getFirmwareInformation(UpdType updType);

    Collection<FirmwareInformation> getFirmwareInformations() throws BusyException;
    
    FirmwareInformation getIOFirmwareInformation(int level1, String type) throws BusyException;
    
    long calculateFileSize(UpdType type);

    /**
     * Immutable record of one firmware file: name, version, date and size, all fixed at
     * construction. FirmwareAnalyzer builds it from the header's version string plus the file
     * length, or the zip entry size, which can be -1.
     */
    static final class FirmwareInformation {
        private final String fileName;
        private final String version;
        private final LocalDate date;
        private final long size;

        public FirmwareInformation(String fileName, String version, LocalDate date, long size) {
            this.fileName = fileName;
            this.version = version;
            this.date = date;
            this.size = size;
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

        public long getSize() {
            return size;
        }
    }

}
