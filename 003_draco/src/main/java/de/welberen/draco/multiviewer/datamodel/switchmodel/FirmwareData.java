/*
 * Declares the firmware contract for a multiviewer device on top of UpdateInfo: loading and
 * querying installed firmware under a cache policy, keeping one update path per
 * MultiviewerExtension, sending firmware to a unit addressed by three level numbers, and reading
 * or saving firmware files. Update and upload report their outcome as an UpdateState value, while
 * several load and query methods signal a busy device with BusyException. FirmwareInformation
 * carries the file metadata returned by the information queries.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

import java.io.File;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;

/**
 * Beschreibt ein Multiviewer-spezifisches Firmware-Updatable.
 */
public interface FirmwareData extends UpdateInfo {

    /**
     * Bit flags for the updateOptions argument of updateFirmware. Each constant has its own bit,
     * so they combine with OR and are tested with AND. For example, 0x01 | 0x04 = 0x05 asks for a
     * forced update with checksums, and (0x05 & 0x10) == 0 shows the not-supported bit is clear.
     */
    public static final int UPDATE_OPTIONS_FORCE = 0x01;
    public static final int UPDATE_OPTIONS_CHECKSUM_ENABLED = 0x04;
    public static final int UPDATE_OPTIONS_UPDATE_NOT_SUPPORTED = 0x10;
    
    public static enum UpdateRule {
        ALWAYS,
        IFNEWER;
    }
    
    /**
     * Cache policy passed to reloadFirmware and getVersion; the implementation decides how each of
     * the three values is honoured.
     */
    public static enum CacheRule {
        ONLY_CACHE,
        PREFER_CACHE,
        NO_CACHE;
    }
    
    public void reloadFirmware(final CacheRule rule) throws BusyException;
    
    /**
     * Gets the version of an installed firmware-type.
     *
     * @param type
     * @param rule
     * @return
     */
    public String getVersion(final UpdType type, final CacheRule rule) throws BusyException;
    
    /**
     * Gets the versions of every known FirmwareFile.
     * @return 
     */
    public Map<String, String> getFileVersions();

    /**
     * Gets the current update-path of the specified FirmwareType
     *
     * @param ext
     * @return
     */
    public File getUpdatePath(final MultiviewerExtension ext);

    /**
     * Sets the current update-path of the specified FirmwareType
     *
     * @param path
     * @param ext
     */
    public void setUpdatePath(final File path, final MultiviewerExtension ext);
    
    public void reset();
    
    /**
     * Führt ein Update durch. Es muss vorher reloadFirmware aufgerufen worden sein, um zu wissen,
     * welche Firmware-Datei genutzt werden soll.
     */
    public FirmwareUpdateException.UpdateState updateFirmware(int level1, int level2, int level3, String filename, int updateOptions);

    /**
     * Uses the same level1/level2/level3 addressing as updateFirmware, but the checksum choice is
     * a plain boolean rather than the UPDATE_OPTIONS_CHECKSUM_ENABLED bit.
     */
    public FirmwareUpdateException.UpdateState uploadFirmware(int level1, int level2, int level3, String filepath, boolean checksumEnabled);

    public void readFirmware(InputStream stream) throws ConfigException;

    public void readFirmware(String filepath) throws ConfigException;

    public void saveFirmware(String filepath, InfoFeature persistenceFeature) throws ConfigException, BusyException;

    /**
     * Looks up a single firmware type and, unlike the collection variant below, declares no
     * BusyException.
     */
    public FirmwareInformation getFirmwareInformation(UpdType firmware);

    public Collection<FirmwareInformation> getFirmwareInformations() throws BusyException;

    /**
     * Immutable record of one firmware file: all six fields are final, set only in a constructor
     * and exposed through getters.
     */
    public static class FirmwareInformation {
        private final String fileName;
        private final String path;
        private final String itemPath;
        private final String version;
        private final LocalDate date;
        private final long size;

        public FirmwareInformation(String fileName, String path, String version, LocalDate date, long size) {
            // Delegates with itemPath set to null, so getItemPath returns null for objects built
            // this way.
            this(fileName, path, null, version, date, size);
        }
        public FirmwareInformation(String fileName, String path, String itemPath, String version, LocalDate date, long size) {
            this.fileName = fileName;
            this.path = path;
            this.itemPath = itemPath;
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
    
    public static enum SupportedUpdateType {
        NONE,
        MANUAL,
        MATRIX,
        ALL
    }
    
}
