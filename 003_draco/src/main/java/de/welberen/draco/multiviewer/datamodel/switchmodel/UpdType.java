/*
 * Enumerates the firmware modules the switch can report. Each constant has a unique id, a display
 * name, a short type name, a three-level address, the kind of update it supports and the update
 * file names it accepts. ReadableFirmwareData uses the address levels for its cache keys and file
 * records, and valueOf(level1, level2, level3) turns levels back into a constant. Several
 * constants share one update file, such as the four HIDCPU modules. The static helpers check
 * update file names against all constants, and both lookups replace the deprecated HID4CON with
 * HIDCON.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileUtil;

/**
 * Only HID4CON and HIDCON share a three-level address; every other triple is unique.
 */
public enum UpdType {
    // DPSWITCH
    DPSWITCH(1, "DPSWITCH", "CPU", 0, 0, 0, FirmwareData.SupportedUpdateType.MATRIX, "DPSWITCH.UPD"),
    DPSWPXP(2, "DPSWPXP", "PXP", 0, 6, 0, FirmwareData.SupportedUpdateType.MATRIX, "DPSWPXP.UPD"),
    DPSWPXP2(3, "DPSWPXP2", "PXP", 2, 6, 0, FirmwareData.SupportedUpdateType.MATRIX, "DPSWPXP.UPD"),
    DPSWOS(4, "DPSWOS", "SYS", 0, 10, 0, FirmwareData.SupportedUpdateType.MATRIX, "DPSWOS.UPD"),
    // DP2HDMI
    DP2HDMI1(5, "DP2HDMI1", "BDG", 0, 1, 20, FirmwareData.SupportedUpdateType.ALL,"DP2HDMI.UPD"),
    DP2HDMI2(6, "DP2HDMI2", "BDG", 0, 2, 20, FirmwareData.SupportedUpdateType.ALL,"DP2HDMI.UPD"),
    DP2HDMI3(7, "DP2HDMI3", "BDG", 0, 3, 20, FirmwareData.SupportedUpdateType.ALL,"DP2HDMI.UPD"),
    DP2HDMI4(8, "DP2HDMI4", "BDG", 0, 4, 20, FirmwareData.SupportedUpdateType.ALL,"DP2HDMI.UPD"),
    DP2HDMI5(9, "DP2HDMI5", "BDG", 2, 1, 20, FirmwareData.SupportedUpdateType.ALL,"DP2HDMI.UPD"),
    DP2HDMI6(10, "DP2HDMI6", "BDG", 2, 2, 20, FirmwareData.SupportedUpdateType.ALL,"DP2HDMI.UPD"),
    DP2HDMI7(11, "DP2HDMI7", "BDG", 2, 3, 20, FirmwareData.SupportedUpdateType.ALL,"DP2HDMI.UPD"),
    DP2HDMI8(12, "DP2HDMI8", "BDG", 2, 4, 20, FirmwareData.SupportedUpdateType.ALL,"DP2HDMI.UPD"),
    /**
     * MODGPIO is the only constant that accepts two file names, which is why the file name checks
     * loop over each name of each constant.
     */
    MODGPIO(13, "MODGPIO", "MODGPIO", 1, 0, 4, FirmwareData.SupportedUpdateType.ALL,"MODGPIO.UPD", "MODGPI.UPD"),
    // HDMI DP
    HDMI2DP1(22, "HDMI2DP1", "BDG", 0, 5, 19, FirmwareData.SupportedUpdateType.ALL,"HDMI2DP.UPD"),
    HDMI2DP2(23, "HDMI2DP2", "BDG", 0, 6, 19, FirmwareData.SupportedUpdateType.ALL,"HDMI2DP.UPD"),
    HDMI2DP3(24, "HDMI2DP3", "BDG", 2, 5, 19, FirmwareData.SupportedUpdateType.ALL,"HDMI2DP.UPD"),
    HDMI2DP4(25, "HDMI2DP4", "BDG", 2, 6, 19, FirmwareData.SupportedUpdateType.ALL,"HDMI2DP.UPD"),
    HDMI2VO1(26, "HDMI2VO1", "BDG", 0, 3, 17, FirmwareData.SupportedUpdateType.ALL,"HDMI2VO.UPD"),
    HDMI2VO2(27, "HDMI2VO2", "BDG", 0, 4, 17, FirmwareData.SupportedUpdateType.ALL,"HDMI2VO.UPD"),
    HDMI2VO3(28, "HDMI2VO3", "BDG", 2, 3, 17, FirmwareData.SupportedUpdateType.ALL,"HDMI2VO.UPD"),
    HDMI2VO4(29, "HDMI2VO4", "BDG", 2, 4, 17, FirmwareData.SupportedUpdateType.ALL,"HDMI2VO.UPD"),
    // HUSWITCH
    HUSWITCH(14, "HUSWITCH", "USB", 1, 0, 1, FirmwareData.SupportedUpdateType.ALL,"HUSWITCH.UPD"),
    /**
     * Has HIDCON's levels and no update support; both valueOf methods return HIDCON in its place.
     */
    HID4CON(15, "HID4CON", "HID", 1, 0, 2, FirmwareData.SupportedUpdateType.NONE,"HID4CON.UPD"), // Deprecated
    HIDCON(16, "HIDCON", "HID", 1, 0, 2, FirmwareData.SupportedUpdateType.ALL,"HIDCON.UPD"),
    HUSWMSD(17, "HUSWMSD", "MSD", 1, 0, 3, FirmwareData.SupportedUpdateType.NONE,"HUSWMSD.UPD"),
    HIDCPU1(18, "HIDCPU1", "HID", 1, 0, 129, FirmwareData.SupportedUpdateType.ALL,"HIDCPU.UPD"),
    HIDCPU2(19, "HIDCPU2", "HID", 1, 0, 130, FirmwareData.SupportedUpdateType.ALL,"HIDCPU.UPD"),
    HIDCPU3(20, "HIDCPU3", "HID", 1, 0, 131, FirmwareData.SupportedUpdateType.ALL,"HIDCPU.UPD"),
    HIDCPU4(21, "HIDCPU4", "HID", 1, 0, 132, FirmwareData.SupportedUpdateType.ALL,"HIDCPU.UPD"),
    
    WEBAPP(90, "WEBAPP","WEB",0,90,0, FirmwareData.SupportedUpdateType.ALL,"WEBAPP.UPD"),
    /**
     * Fallback result of failed lookups. Its -1 levels make ReadableFirmwareData.getVersion reject
     * it, and its empty file name lets isValidFileName accept an empty name.
     */
    UNKNOWN(-1, "UNKNOWN", "UNK", -1, -1, -1, FirmwareData.SupportedUpdateType.NONE,"");
    private static final Logger LOG = Logger.getLogger(UpdType.class.getName());

    private final int id;
    private final String name;
    private final String typeName;
    private final String[] fileNames;
    private final int level1;
    private final int level2;
    private final int level3;
    private final FirmwareData.SupportedUpdateType suType;

    /**
     * fileNames is the varargs array as passed, and getFileNames returns that same array.
     */
    UpdType(int id, String name, String typeName, int level1, int level2, int level3, FirmwareData.SupportedUpdateType suType, String... fileNames) {
        this.id = id;
        this.name = name;
        this.typeName = typeName;
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.suType = suType;
        this.fileNames = fileNames;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getLevel1() {
        return level1;
    }

    public int getLevel2() {
        return level2;
    }

    public int getLevel3() {
        return level3;
    }

    public FirmwareData.SupportedUpdateType getSupportedUpdateType() {
        return suType;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    /**
     * Exact match, ignoring case, against every accepted name; for example, "dpswos.upd" matches
     * DPSWOS, but a name with another extension or an added suffix does not.
     */
    public static boolean isValidFileName(final String fileName) {
        for (UpdType value : values()) {
            for (String existingFilename : value.getFileNames()) {
                if (existingFilename.toLowerCase(Locale.ENGLISH).equals(fileName.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares only the part before the extension, after dropping one trailing _suffix, so any
     * extension is accepted.
     */
    public static boolean isValidFileNameIgnoreExtension(final String fileName) {        
        //get filename without extension
        final String ext = FileUtil.getExtension(fileName);
        // Example: for "HIDCPU_v2.UPD" the extension is "UPD", which leaves "HIDCPU_v2."; the
        // suffix step leaves "HIDCPU", and re-adding the dot gives "HIDCPU.", equal to the stem of
        // "HIDCPU.UPD".
        String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext));
        
        //strip a trailing _suffix
        int idxSuffix = fileNameWithoutExt.lastIndexOf('_');
        // Only the text after the last underscore is removed, and an underscore at index 0 is not
        // treated as a separator.
        if (idxSuffix > 0) {
            fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.lastIndexOf('_'));
        }        
        // Restores the dot that the suffix strip removed, so both sides end in "." before they are
        // compared.
        if (!fileNameWithoutExt.endsWith(".")) {
            fileNameWithoutExt = fileNameWithoutExt + '.';
        }
        
        //match filename        
        for (UpdType value : values()) {                        
            for (String existingFilename : value.getFileNames()) {
                
                // Stored names get the same treatment without the suffix step; for example,
                // "MODGPI.UPD" gives "MODGPI.".
                final String ext2 = FileUtil.getExtension(existingFilename);
                final String existingFileNameWithoutExt = existingFilename.substring(0, existingFilename.lastIndexOf(ext2));
                
                if (existingFileNameWithoutExt.toLowerCase(Locale.ENGLISH).equals(fileNameWithoutExt.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves by constant name, and the levels appear only in log messages. A null or unknown
     * name yields UNKNOWN.
     */
    public static UpdType valueOf(int level1, int level2, int level3, String name) {
        if (name == null) {
            LOG.log(Level.SEVERE, String.format("Name is null (UpdType.UNKNOWN): %d %d %d", level1, level2, level3));
            return UNKNOWN;
        }
        UpdType updType = UNKNOWN;
        try {
            updType = valueOf(name);
        } catch (final IllegalArgumentException ex) {
            LOG.log(Level.SEVERE, String.format("Name is unknown: %d %d %d %s", level1, level2, level3, name));
        }

        if (updType.equals(HID4CON)) {
            updType = HIDCON;
        }
        return updType;
    }

    /**
     * Linear scan where the last match wins, so levels 1, 0, 2 reach HIDCON after HID4CON.
     * Unmatched levels, and -1, -1, -1, give UNKNOWN.
     */
    public static UpdType valueOf(int level1, int level2, int level3) {
        UpdType updType = UNKNOWN;
        for (UpdType updItem : values()) {
            if (level1 == updItem.getLevel1()
                    && level2 == updItem.getLevel2()
                    && level3 == updItem.getLevel3()) {
                updType = updItem;
            }
        }
        if (updType.equals(HID4CON)) {
            updType = HIDCON;
        }
        return updType;
    }

}
