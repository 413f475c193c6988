/*
 * Maps numeric Tera config version codes to display names, and to per-version tables of sizes and
 * counts for the data container classes. A version code keeps the main and part version in its low
 * bits and can carry flag bits above them. The SNMP and SNMP2 variants of a version share the same
 * inner table object as its plain code. getSize and getCount fill their table on the first call
 * that finds it empty, and return 0 for any version or class with no entry. getName folds each
 * flagged variant onto the same name and returns Unknown for any other code.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * Static class to hold information on various Tera versions.
 */
public final class Version {

    /**
     * Display names returned by getName. The 02.xx names belong to the private V0001 to V0005
     * codes, which have no size or count tables.
     */
    private static final String VN0206                  = "V02.06";
    private static final String VN0207                  = "V02.07";
    private static final String VN0208                  = "V02.08";
    private static final String VN0209                  = "V02.09";
    private static final String VN0211                  = "V02.11";

    private static final String VN0300                  = "V03.00";
    private static final String VN0301                  = "V03.01";
    private static final String VN0302                  = "V03.02";
    private static final String VN0303                  = "V03.03";
    private static final String VN0304                  = "V03.04";
    private static final String VN0305                  = "V03.05";
    private static final String VN0306                  = "V03.06";
    private static final String VN0307                  = "V03.07";
    private static final String VN0308                  = "V03.08";
    private static final String VN0400                  = "V04.00";

    /**
     * Fallback name for any code without a case in getName, such as V0400 with the SNMP flag or
     * any code carrying LOCKED_FOR_UPLOAD_FLAG.
     */
    private static final String UNKNOWN               = "Unknown";

// <editor-fold defaultstate="collapsed" desc="Version Codes">
    private static final int V0001 = 0x00010001;//02.06
    /**
     * These older codes, like V0001 above, only appear in getName, so getSize and getCount return
     * 0 for them.
     */
    private static final int V0002 = 0x00010002;//02.07
    private static final int V0003 = 0x00010003;//02.08
    private static final int V0004 = 0x00010004;//02.09
    private static final int V0005 = 0x00010005;//02.11
    // 0x00IIPP
    // II is the main version number.
    // PP is the part version number.

    public static final int V0300 = 0x00030000;// Tera 3.00
    /**
     * Main version sits in bits 16 and up and part version in the low bits; for example,
     * 0x00030001 holds 3 and 1, which getName turns into V03.01.
     */
    public static final int V0301 = 0x00030001;// Tera 3.01
    public static final int V0302 = 0x00030002;// Tera 3.02
    public static final int V0303 = 0x00030003;// Tera 3.03
    public static final int V0304 = 0x00030004;// Tera 3.04
    public static final int V0305 = 0x00030005;// Tera 3.05
    public static final int V0306 = 0x00030006;// Tera 3.06
    public static final int V0307 = 0x00030007;// Tera 3.07
    public static final int V0308 = 0x00030008; // Tera 3.08
    public static final int V0400 = 0x00040000; // Tera 4.00
    /**
     * Referring to SNMP_FLAG through the Version class name lets Java accept it before its
     * declaration, and as a constant its value is already fixed; V0300_SNMP is 0x00030000 |
     * 0x01000000 = 0x01030000.
     */
    public static final int V0300_SNMP = V0300 | Version.SNMP_FLAG;  // Tera 3.0
    public static final int V0301_SNMP = V0301 | Version.SNMP_FLAG;  // Tera 3.01
    public static final int V0302_SNMP = V0302 | Version.SNMP_FLAG;  // Tera 3.02
    public static final int V0303_SNMP = V0303 | Version.SNMP_FLAG;  // Tera 3.03
    public static final int V0304_SNMP = V0304 | Version.SNMP_FLAG;  // Tera 3.04
    public static final int V0305_SNMP = V0305 | Version.SNMP_FLAG;  // Tera 3.05
    public static final int V0306_SNMP = V0306 | Version.SNMP_FLAG;  // Tera 3.06
    public static final int V0307_SNMP = V0307 | Version.SNMP_FLAG;  // Tera 3.07
    public static final int V0308_SNMP = V0308 | Version.SNMP_FLAG;  // Tera 3.08
    /**
     * Only 3.08 has an SNMP2 variant: 0x00030008 | 0x02000000 = 0x02030008, which shares V0308's
     * name and tables.
     */
    public static final int V0308_SNMP2 = V0308 | Version.SNMP2_FLAG;  // Tera 3.08
    /**
     * Aliases for the newest code of each line; 4.00 has no SNMP variant.
     */
    public static final int LATEST_V4 = V0400;
    public static final int LATEST_V3 = V0308;
    public static final int LATEST_V3_SNMP = V0308_SNMP;
    public static final int LATEST_V3_SNMP2 = V0308_SNMP2;

    /**
     * Keyed first by the full version code, flags included, then by data class; filled by initSize
     * on first use.
     */
    private static final Map<Integer,Map<Class,Integer>> VERSION_SIZE = new HashMap<>();
    /**
     * Same shape as VERSION_SIZE and filled by initCount, but with other classes: ControlGroupData
     * and LanData appear only here, and SystemData only in VERSION_SIZE.
     */
    private static final Map<Integer,Map<Class,Integer>> VERSION_COUNT = new HashMap<>();

    /**
     * Flag bits sit above the version bits, so OR-ing one in keeps main and part readable. The
     * tables hold only the plain, SNMP and SNMP2 codes below, so a code with
     * LOCKED_FOR_UPLOAD_FLAG set finds no entry.
     */
    public static final int SNMP_FLAG = 0x01000000; // with SNMP network
    public static final int SNMP2_FLAG = 0x02000000; //  3.08 with SNMP2.0 network
    public static final int LOCKED_FOR_UPLOAD_FLAG = 0x80000000; // locked for upload

    /**
     * Private constructor: the class is used only through its static members.
     */
    private Version() {
    }

    /**
     * Puts each inner map under the plain code and under its flagged variants, so V0303 and
     * V0303_SNMP return the same sizes. getSize calls it only while VERSION_SIZE is empty.
     */
    private static void initSize() {
        // v0300
        final Map<Class,Integer> v0300 = new HashMap<>();
        v0300.put(SystemData.class, 372);//372
        v0300.put(CpuData.class, 104);
        v0300.put(ConsoleData.class, 304);
        v0300.put(ExtenderData.class, 96);//96
        v0300.put(UserData.class, 240);//240
        v0300.put(FunctionKeyData.class, 8);
        v0300.put(MatrixData.class, 60);// 60
        v0300.put(PortData.class, 20);
        VERSION_SIZE.put(V0300, v0300);
        VERSION_SIZE.put(V0300_SNMP, v0300);

        // v0301
        final Map<Class,Integer> v0301 = new HashMap<>();
        // 3.01 raises SystemData from 372 to 540 and UserData from 240 to 276; other sizes match
        // 3.00.
        v0301.put(SystemData.class, 540);//540
        v0301.put(CpuData.class, 104);
        v0301.put(ConsoleData.class, 304);
        v0301.put(ExtenderData.class, 96);//96
        v0301.put(UserData.class, 276);//276
        v0301.put(FunctionKeyData.class, 8);
        v0301.put(MatrixData.class, 60);// 60
        v0301.put(PortData.class, 20);
        VERSION_SIZE.put(V0301, v0301);
        VERSION_SIZE.put(V0301_SNMP, v0301);

        // v0302
        final Map<Class,Integer> v0302 = new HashMap<>();
        // 3.02 changes only SystemData, from 540 to 644.
        v0302.put(SystemData.class, 644);//644
        v0302.put(CpuData.class, 104);
        v0302.put(ConsoleData.class, 304);
        v0302.put(ExtenderData.class, 96);//96
        v0302.put(UserData.class, 276);//276
        v0302.put(FunctionKeyData.class, 8);
        v0302.put(MatrixData.class, 60);// 60
        v0302.put(PortData.class, 20);
        VERSION_SIZE.put(V0302, v0302);
        VERSION_SIZE.put(V0302_SNMP, v0302);

        // v0303
        final Map<Class,Integer> v0303 = new HashMap<>();
        // From 3.03 through 3.08, SystemData stays at 660.
        v0303.put(SystemData.class, 660);
        v0303.put(CpuData.class, 104);
        v0303.put(ConsoleData.class, 304);
        v0303.put(ExtenderData.class, 96);//96
        v0303.put(UserData.class, 276);//276
        v0303.put(FunctionKeyData.class, 8);
        v0303.put(MatrixData.class, 60);// 60
        v0303.put(PortData.class, 20);
        VERSION_SIZE.put(V0303, v0303);
        VERSION_SIZE.put(V0303_SNMP, v0303);

        // v0304
        final Map<Class,Integer> v0304 = new HashMap<>();
        v0304.put(SystemData.class, 660);
        v0304.put(CpuData.class, 104);
        v0304.put(ConsoleData.class, 304);
        v0304.put(ExtenderData.class, 96);//96
        v0304.put(UserData.class, 276);//276
        v0304.put(FunctionKeyData.class, 8);
        v0304.put(MatrixData.class, 60);// 60
        v0304.put(PortData.class, 20);
        VERSION_SIZE.put(V0304, v0304);
        VERSION_SIZE.put(V0304_SNMP, v0304);

        // v0305
        final Map<Class,Integer> v0305 = new HashMap<>();
        v0305.put(SystemData.class, 660);
        v0305.put(CpuData.class, 104);
        v0305.put(ConsoleData.class, 304);
        v0305.put(ExtenderData.class, 96);//96
        // 3.05 raises UserData from 276 to 308.
        v0305.put(UserData.class, 308);
        v0305.put(FunctionKeyData.class, 8);
        v0305.put(MatrixData.class, 60);// 60
        v0305.put(PortData.class, 20);
        VERSION_SIZE.put(V0305, v0305);
        VERSION_SIZE.put(V0305_SNMP, v0305);

        // v0306
        final Map<Class,Integer> v0306 = new HashMap<>();
        v0306.put(SystemData.class, 660);
        v0306.put(CpuData.class, 104);
        v0306.put(ConsoleData.class, 304);
        v0306.put(ExtenderData.class, 96);//96
        v0306.put(UserData.class, 308);
        v0306.put(FunctionKeyData.class, 8);
        v0306.put(MatrixData.class, 60);// 60
        v0306.put(PortData.class, 20);
        // RemoteData first gets a size in 3.06; for earlier versions getSize with RemoteData.class
        // returns 0.
        v0306.put(RemoteData.class, 144);
        VERSION_SIZE.put(V0306, v0306);
        VERSION_SIZE.put(V0306_SNMP, v0306);

        // v0307
        final Map<Class,Integer> v0307 = new HashMap<>();
        v0307.put(SystemData.class, 660);
        v0307.put(CpuData.class, 104);
        // 3.07 raises ConsoleData to 368, UserData to 340 and RemoteData to 312.
        v0307.put(ConsoleData.class, 368);
        v0307.put(ExtenderData.class, 96);//96
        v0307.put(UserData.class, 340);
        v0307.put(FunctionKeyData.class, 8);
        v0307.put(MatrixData.class, 60);// 60
        v0307.put(PortData.class, 20);
        v0307.put(RemoteData.class, 312);
        VERSION_SIZE.put(V0307, v0307);
        VERSION_SIZE.put(V0307_SNMP, v0307);

        // v0308
        final Map<Class,Integer> v0308 = new HashMap<>();
        v0308.put(SystemData.class, 660);
        v0308.put(CpuData.class, 104);
        // 3.08 raises ConsoleData to 496, ExtenderData to 144 and UserData to 468.
        v0308.put(ConsoleData.class, 496);
        v0308.put(ExtenderData.class, 144);
        v0308.put(UserData.class, 468);
        v0308.put(FunctionKeyData.class, 8);
        v0308.put(MatrixData.class, 60);// 60
        v0308.put(PortData.class, 20);
        v0308.put(RemoteData.class, 312);
        VERSION_SIZE.put(V0308, v0308);
        VERSION_SIZE.put(V0308_SNMP, v0308);
        // The SNMP2 code gets the same map object as V0308.
        VERSION_SIZE.put(V0308_SNMP2, v0308);

        // v0400
        final Map<Class,Integer> v0400 = new HashMap<>();
        // 4.00 differs from 3.08 only in SystemData, 660 to 700, and has no flagged variants in
        // the table.
        v0400.put(SystemData.class, 700);// 700
        v0400.put(CpuData.class, 104);
        v0400.put(ConsoleData.class, 496);
        v0400.put(ExtenderData.class, 144);
        v0400.put(UserData.class, 468);
        v0400.put(FunctionKeyData.class, 8);
        v0400.put(MatrixData.class, 60);// 60
        v0400.put(PortData.class, 20);
        v0400.put(RemoteData.class, 312);
        VERSION_SIZE.put(V0400, v0400);
    }

    /**
     * Builds VERSION_COUNT the same way initSize builds VERSION_SIZE: one map per version, shared
     * by its plain and flagged codes. getCount calls it only while VERSION_COUNT is empty.
     */
    private static void initCount() {
        // v0300
        final Map<Class,Integer> v0300 = new HashMap<>();
        v0300.put(CpuData.class, 512);
        v0300.put(ConsoleData.class, 512);
        v0300.put(ExtenderData.class, 2048);
        v0300.put(UserData.class, 256);//256
        v0300.put(FunctionKeyData.class, 8192);
        v0300.put(MatrixData.class, 16);
        v0300.put(PortData.class, 2032);
        // ControlGroupData has a count but no size entry, so getSize returns 0 for it in every
        // version.
        v0300.put(ControlGroupData.class, 512);
        VERSION_COUNT.put(V0300, v0300);
        VERSION_COUNT.put(V0300_SNMP, v0300);

        // v0301
        final Map<Class,Integer> v0301 = new HashMap<>();
        v0301.put(CpuData.class, 512);
        v0301.put(ConsoleData.class, 512);
        v0301.put(ExtenderData.class, 2048);
        v0301.put(UserData.class, 256);//256
        v0301.put(FunctionKeyData.class, 8192);
        v0301.put(MatrixData.class, 16);
        v0301.put(PortData.class, 2032);
        v0301.put(ControlGroupData.class, 512);
        VERSION_COUNT.put(V0301, v0301);
        VERSION_COUNT.put(V0301_SNMP, v0301);

        // v0302
        final Map<Class,Integer> v0302 = new HashMap<>();
        v0302.put(CpuData.class, 512);
        v0302.put(ConsoleData.class, 512);
        v0302.put(ExtenderData.class, 2048);
        v0302.put(UserData.class, 256);//256
        v0302.put(FunctionKeyData.class, 8192);
        // 3.02 doubles MatrixData from 16 to 32.
        v0302.put(MatrixData.class, 32);
        v0302.put(PortData.class, 2032);
        v0302.put(ControlGroupData.class, 512);
        VERSION_COUNT.put(V0302, v0302);
        VERSION_COUNT.put(V0302_SNMP, v0302);

        // v0303
        final Map<Class,Integer> v0303 = new HashMap<>();
        v0303.put(CpuData.class, 512);
        v0303.put(ConsoleData.class, 512);
        v0303.put(ExtenderData.class, 2048);
        v0303.put(UserData.class, 256);//256
        v0303.put(FunctionKeyData.class, 8192);
        v0303.put(MatrixData.class, 32);
        v0303.put(PortData.class, 2032);
        v0303.put(ControlGroupData.class, 512);
        VERSION_COUNT.put(V0303, v0303);
        VERSION_COUNT.put(V0303_SNMP, v0303);

        // v0304
        final Map<Class,Integer> v0304 = new HashMap<>();
        v0304.put(CpuData.class, 512);
        v0304.put(ConsoleData.class, 640); // + 128 <---------- 3.04
        v0304.put(ExtenderData.class, 2048);
        v0304.put(UserData.class, 256);//256
        v0304.put(FunctionKeyData.class, 8192);
        v0304.put(MatrixData.class, 32);
        v0304.put(PortData.class, 2032);
        v0304.put(ControlGroupData.class, 512);
        VERSION_COUNT.put(V0304, v0304);
        VERSION_COUNT.put(V0304_SNMP, v0304);

        // v0305
        final Map<Class,Integer> v0305 = new HashMap<>();
        v0305.put(CpuData.class, 512);
        v0305.put(ConsoleData.class, 1024); // + 384 <---------- 3.05
        v0305.put(ExtenderData.class, 2048);
        v0305.put(UserData.class, 256);//256
        v0305.put(FunctionKeyData.class, 8192);
        v0305.put(MatrixData.class, 32);
        v0305.put(PortData.class, 2032);
        v0305.put(ControlGroupData.class, 512);
        VERSION_COUNT.put(V0305, v0305);
        VERSION_COUNT.put(V0305_SNMP, v0305);

        // v0306
        final Map<Class,Integer> v0306 = new HashMap<>();
        v0306.put(CpuData.class, 512);
        v0306.put(ConsoleData.class, 1024);
        v0306.put(ExtenderData.class, 2048);
        v0306.put(UserData.class, 256);//256
        v0306.put(FunctionKeyData.class, 8192);
        v0306.put(MatrixData.class, 32);
        v0306.put(PortData.class, 2032);
        v0306.put(ControlGroupData.class, 512);
        // RemoteData first gets a count in 3.06, the same version that gives it a size.
        v0306.put(RemoteData.class, 256);
        VERSION_COUNT.put(V0306, v0306);
        VERSION_COUNT.put(V0306_SNMP, v0306);

        // v0307
        final Map<Class,Integer> v0307 = new HashMap<>();
        v0307.put(CpuData.class, 512);
        v0307.put(ConsoleData.class, 1024);
        v0307.put(ExtenderData.class, 2048);
        v0307.put(UserData.class, 256);//256
        v0307.put(FunctionKeyData.class, 8192);
        v0307.put(MatrixData.class, 32);
        v0307.put(PortData.class, 2032);
        v0307.put(ControlGroupData.class, 512);
        v0307.put(RemoteData.class, 256);
        VERSION_COUNT.put(V0307, v0307);
        VERSION_COUNT.put(V0307_SNMP, v0307);

        // v0308
        final Map<Class,Integer> v0308 = new HashMap<>();
        v0308.put(CpuData.class, 1024); // + 512 <---------- 3.08
        v0308.put(ConsoleData.class, 1024);
        v0308.put(ExtenderData.class, 2048);
        v0308.put(UserData.class, 256);//256
        v0308.put(FunctionKeyData.class, 8192);
        v0308.put(MatrixData.class, 32);
        v0308.put(PortData.class, 2032);
        v0308.put(ControlGroupData.class, 512);
        v0308.put(RemoteData.class, 256);
        VERSION_COUNT.put(V0308, v0308);
        VERSION_COUNT.put(V0308_SNMP, v0308);
        VERSION_COUNT.put(V0308_SNMP2, v0308);

        // v0400
        final Map<Class,Integer> v0400 = new HashMap<>();
        v0400.put(CpuData.class, 1024); // + 512 <---------- 3.08
        v0400.put(ConsoleData.class, 1024);
        v0400.put(ExtenderData.class, 2048);
        v0400.put(UserData.class, 256);//256
        v0400.put(FunctionKeyData.class, 8192);
        v0400.put(MatrixData.class, 32);
        v0400.put(PortData.class, 2032);
        v0400.put(ControlGroupData.class, 512);
        v0400.put(RemoteData.class, 256);
        // LanData has a count only in 4.00; getCount returns 0 for it in any 3.xx version.
        v0400.put(LanData.class, 32);
        VERSION_COUNT.put(V0400, v0400);

    }

    /**
     * size of a data class in the given config version.
     *
     * @param version version
     * @param clazz class
     * @return size
     */
    public static int getSize(int version, Class clazz) {
        // Each run of initSize adds entries, so this check is true only before the first fill.
        if (VERSION_SIZE.isEmpty()) {
            initSize();
        }

        // The lookup uses the exact code, flags included. getSize(V0308_SNMP2, UserData.class)
        // returns 468, while getSize(V0400 | SNMP_FLAG, UserData.class) finds no map and returns
        // 0.
        final Map<Class,Integer> type = VERSION_SIZE.get(version);
        if (type != null) {
            final Integer size = type.get(clazz);
            // A class missing from that version's map also gives 0; RemoteData in 3.05 is one
            // case.
            return size != null ? size : 0;
        }
        return 0;
    }

    /**
     * count of a data class in the given config version.
     *
     * @param version version
     * @param clazz class
     * @return count
     */
    public static int getCount(int version, Class clazz) {
        // Same first-call fill as getSize, here for VERSION_COUNT.
        if (VERSION_COUNT.isEmpty()) {
            initCount();
        }

        // getCount(V0305_SNMP, ConsoleData.class) finds the 3.05 map and returns 1024, while
        // getCount(V0304, ConsoleData.class) returns 640.
        final Map<Class,Integer> type = VERSION_COUNT.get(version);
        if (type != null) {
            // A missing class gives 0; SystemData, with no count in any version, is one case.
            final Integer size = type.get(clazz);
            return size != null ? size : 0;
        }
        return 0;
    }

// </editor-fold>

    /**
     * convert from version to string.
     *
     * @param version version
     * @return version as string
     */
    public static String getName(int version) {
        // The case labels are the constants, so each plain and flagged code of a version falls
        // through to one name; 0x01030007, which is V0307_SNMP, returns V03.07.
        switch (version) {
            case V0001:
                return VN0206;
            case V0002:
                return VN0207;
            case V0003:
                return VN0208;
            case V0004:
                return VN0209;
            case V0005:
                return VN0211;
            case V0300:
            case V0300_SNMP:
                return VN0300;
            case V0301:
            case V0301_SNMP:
                return VN0301;
            case V0302:
            case V0302_SNMP:
                return VN0302;
            case V0303:
            case V0303_SNMP:
                return VN0303;
            case V0304:
            case V0304_SNMP:
                return VN0304;
            case V0305:
            case V0305_SNMP:
                return VN0305;
            case V0306:
            case V0306_SNMP:
                return VN0306;
            case V0307:
            case V0307_SNMP:
                return VN0307;
            case V0308:
            case V0308_SNMP:
            // Only 3.08 lists an SNMP2 case, and it maps to the same name as V0308.
            case V0308_SNMP2:
                return VN0308;
            // 4.00 has only its plain code here.
            case V0400:
                return VN0400;
            // Any other code returns Unknown, including one with LOCKED_FOR_UPLOAD_FLAG set; that
            // flag has to be cleared first to get a name.
            default:
                return UNKNOWN;
        }
    }
}
