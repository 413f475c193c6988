/*
 * Encodes configuration file format versions as ints, with the major number shifted left by 16 and
 * the minor number in the low 16 bits, and flag bits from bit 24 upward for SNMP variants and
 * other markers. It also answers, per version, how large each data container entry is and how many
 * entries of each kind exist. getSize and getCount fill two static tables from hard-coded
 * per-version maps on first use and look them up by the exact int, so flagged values need keys of
 * their own. ConfigVersion ties each value to a display name and to values it rejects, and
 * greaterOrEquals uses it to decide whether a loaded version meets a required one after masking
 * off the flag bits. compareToolVersions compares dotted version strings part by part as numbers.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * Struktur der generierten Konfigurationsdateien.
 */
public final class Version {
    /* 3.4 */
    public static final int V0304 = (3<<16) | (4);
    /* 3.5 */
    public static final int V0305 = (3<<16) | (5);
    /* 3.6 */
    public static final int V0306 = (3<<16) | (6);
    /* 3.7 */
    public static final int V0307 = (3<<16) | (7);
    /* 3.8 */
    public static final int V0308 = (3<<16) | (8);
    /* 4.00 */
    public static final int V0400 = (4<<16) | (0);
    /* 5.00 */
    public static final int V0500 = (5<<16) | (0);
    
    /* 4.01 */
    public static final int V0401 = (4<<16) | (1);
    /* 4.02 */
    public static final int V0402 = (4<<16) | (2);
    /* 4.03 */
    public static final int V0403 = (4<<16) | (3);
    /* 4.04 */
    public static final int V0404 = (4<<16) | (4);
    
    /* 5.03 */
    public static final int V0503 = (5<<16) | (3);
    /* 5.04 */
    public static final int V0504 = (5<<16) | (4);
    /* 5.05 */
    public static final int V0505 = (5<<16) | (5);
    
    /**
     * SNMP-Varianten der Versionen 3.0 bis 3.8.
     */
    /* 3.0 */
    public static final int V0300_SNMP = (1<<24)  | (3<<16) | (0);
    /* 3.1 */
    public static final int V0301_SNMP = (1<<24)  | (3<<16) | (1);
    /* 3.2 */
    public static final int V0302_SNMP = (1<<24)  | (3<<16) | (2);
    /* 3.3 */
    public static final int V0303_SNMP = (1<<24)  | (3<<16) | (3);
    /* 3.4 */
    public static final int V0304_SNMP = (1<<24)  | V0304;
    /* 3.5 */
    public static final int V0305_SNMP = (1<<24)  | V0305;
    /* 3.6 */
    public static final int V0306_SNMP = (1<<24)  | V0306;
    /* 3.7 */
    public static final int V0307_SNMP = (1<<24)  | V0307;
    /* 3.8 */
    public static final int V0308_SNMP = (1<<24)  | V0308;
    /**
     * Equals (1<<25)|(1<<24)|(3<<16)|8, the Linux flag added to the 3.8 SNMP value; it appears
     * only as an extra key in both tables, so getSize and getCount find the 3.8 maps for this
     * combined value.
     */
    private static final int V0308_SNMP_LINUX = (1<<25)  | V0308_SNMP;
    
    // Erlaubte Latest Versions für DracoTera
    public static final int LATEST_V5 = V0504;
    public static final int LATEST_V4 = V0404;
    public static final int LATEST_V3 = V0308;
    
    /**
    * Contains all possible configuration versions together with the version values
    * they are incompatible with.
    */
   public static enum ConfigVersion implements Nameable {
       
       /**
        * Constants run newest first, and nameOf and versionOf return the first match in that
        * order; a trailing 0 passes the one-element array {0} as the incompatible list, which
        * matches only a current version whose masked value is zero.
        */
       VN0505(Bundle.Version_VN0505(), V0505, 0),
       VN0504(Bundle.Version_VN0504(), V0504, 0),
       VN0503(Bundle.Version_VN0503(), V0503, 0),
       VN0500(Bundle.Version_VN0500(), V0500, 0),
       /**
        * With this list, greaterOrEquals(V0500, V0404) and greaterOrEquals(V0503, V0404) are false
        * although both values exceed 0x40004, while 5.04 and 5.05 pass because 0x50004 and 0x50005
        * are not in the list.
        */
       VN0404(Bundle.Version_VN0404(), V0404, V0500, V0503),
       /**
        * 4.01 to 4.03 reject only 5.00, so a 5.03 configuration meets 4.03 (0x50003 >= 0x40003,
        * not listed) but fails 4.04 as shown above.
        */
       VN0403(Bundle.Version_VN0403(), V0403, V0500),
       VN0402(Bundle.Version_VN0402(), V0402, V0500),
       VN0401(Bundle.Version_VN0401(), V0401, V0500),
       VN0400(Bundle.Version_VN0400(), V0400, 0),
       VN0308(Bundle.Version_VN0308(), V0308, 0),
       VN0307(Bundle.Version_VN0307(), V0307, 0),
       VN0306(Bundle.Version_VN0306(), V0306, 0),
       VN0305(Bundle.Version_VN0305(), V0305, 0),
       VN0304(Bundle.Version_VN0304(), V0304, 0),
       /**
        * 0x30003 equals (3<<16)|3, the same encoding as the named constants; 3.0 to 3.3 have no
        * plain constant, only SNMP variants.
        */
       VN0303(Bundle.Version_VN0303(), 0x30003, 0),
       VN0302(Bundle.Version_VN0302(), 0x30002, 0),
       VN0301(Bundle.Version_VN0301(), 0x30001, 0),
       VN0300(Bundle.Version_VN0300(), 0x30000, 0),
       /**
        * These values are all below 0x30000, so any 3.x or later current version meets them in
        * greaterOrEquals.
        */
       VN0211(Bundle.Version_VN0211(), 0x10005, 0),
       VN0209(Bundle.Version_VN0209(), 0x10004, 0),
       VN0208(Bundle.Version_VN0208(), 0x10003, 0),
       VN0207(Bundle.Version_VN0207(), 0x10002, 0),
       VN0206(Bundle.Version_VN0206(), 0x10001, 0),
       /**
        * UNKNOWN is both the fallback of versionOf and a real entry with value 0, so a required
        * value that matches no constant is met by every current version whose masked value is
        * above zero.
        */
       UNKNOWN(Bundle.Version_UNKNOWN(), 0, 0);
       
       private final String version;
       /**
        * Matched exactly by nameOf and versionOf, and used as the lower bound in greaterOrEquals.
        */
       private final int versionValue;
       /**
        * Current versions that fail greaterOrEquals even when numerically high enough; every
        * constant here passes at least one value, so the array is never empty.
        */
       private final int[] incompatibleVersionValues;

       private ConfigVersion(String version, int versionValue, int... incompatibleVersionValues) {
           this.version = version;
           this.versionValue = versionValue;
           this.incompatibleVersionValues = incompatibleVersionValues;
       }

       @Override
       public String getName() {
           return version;
       }

       public int getVersionValue() {
           return versionValue;
       }
       
       public int[] getIncompatibleVersionValues() {
           return incompatibleVersionValues;
       }
       
       /**
        * The scan compares the whole int, so a value with flag bits, such as V0308_SNMP, matches
        * no constant and yields UNKNOWN's name; flags have to be cleared before the call to get
        * the plain name.
        */
       public static String nameOf(final int currentVersion) {
           for (ConfigVersion version : ConfigVersion.values()) {
               if (version.getVersionValue() == currentVersion) {
                   return version.getName();
               }
           }

           return UNKNOWN.getName();
       }
       
        /**
         * Same exact-match scan as nameOf but returns the constant; greaterOrEquals passes its
         * required version here unmasked, so a flagged required value becomes UNKNOWN.
         */
        public static ConfigVersion versionOf(final int currentVersion) {
            for (ConfigVersion version : ConfigVersion.values()) {
                if (version.getVersionValue() == currentVersion) {
                    return version;
                }
            }
 
            return UNKNOWN;
        }
    }

    /**
     * aktuelle Struktur der generierten Konfigurationsdateien
     */
    
    private static final Map<Integer, Map<Class, Integer>> VERSION_SIZE = new HashMap<>();
    /**
     * Both tables are filled lazily by getSize and getCount; outer keys are full version ints
     * including any flags, inner keys are container classes.
     */
    private static final Map<Integer, Map<Class, Integer>> VERSION_COUNT = new HashMap<>();
    /**
     * The five flags occupy bits 24, 25, 26, 30 and 31, above the major field, and greaterOrEquals
     * clears all of them before comparing.
     */
    public static final int SNMP_FLAG = 1<<24;
    public static final int SNMP_LINUX_FLAG = 1<<25;
    public static final int SNMP_PIC_FLAG = 1<<26;
    public static final int SNMP_REMOTE_SUPPORT_FLAG = 1<<30;
    /**
     * Bit 31 makes any int carrying it negative, so without masking such a value would fail every
     * >= comparison in greaterOrEquals.
     */
    public static final int LOCKED_FOR_UPLOAD_FLAG = 1<<31;

    /**
     * Only static members are used; the constructor blocks instances.
     */
    private Version() {
    }
    
    /**
     * Platzsatz aller Einträge der diversen Versionstypen.
     */
    private static void initSize() {

        // The same map instance goes under the plain and the SNMP key, so an edit to it changes
        // both versions.
        Map<Class, Integer> v0304 = new HashMap<>();
        v0304.put(SystemData.class, 660);
        v0304.put(CpuData.class, 104);
        v0304.put(ConsoleData.class, 304);
        v0304.put(ExtenderData.class, 96);
        v0304.put(UserData.class, 276);
        v0304.put(FunctionKeyData.class, 8);
        v0304.put(MatrixData.class, 60);
        v0304.put(PortData.class, 20);
        VERSION_SIZE.put(Version.V0304, v0304);
        VERSION_SIZE.put(Version.V0304_SNMP, v0304);

        Map<Class, Integer> v0305 = new HashMap<>();
        v0305.put(SystemData.class, 660);
        v0305.put(CpuData.class, 104);
        v0305.put(ConsoleData.class, 304);
        v0305.put(ExtenderData.class, 96);
        v0305.put(UserData.class, 308);
        v0305.put(FunctionKeyData.class, 8);
        v0305.put(MatrixData.class, 60);
        v0305.put(PortData.class, 20);
        VERSION_SIZE.put(Version.V0305, v0305);
        VERSION_SIZE.put(Version.V0305_SNMP, v0305);

        Map<Class, Integer> v0306 = new HashMap<>();
        v0306.put(SystemData.class, 660);
        v0306.put(CpuData.class, 104);
        v0306.put(ConsoleData.class, 304);
        v0306.put(ExtenderData.class, 96);
        v0306.put(UserData.class, 308);
        v0306.put(FunctionKeyData.class, 8);
        v0306.put(MatrixData.class, 60);
        v0306.put(PortData.class, 20);
        // RemoteData first appears in 3.6; for 3.4 and 3.5 getSize(…, RemoteData.class) returns 0
        // because the key is absent.
        v0306.put(RemoteData.class, 144);
        VERSION_SIZE.put(Version.V0306, v0306);//Remote hinzu
        VERSION_SIZE.put(Version.V0306_SNMP, v0306);//Remote hinzu

        Map<Class, Integer> v0307 = new HashMap<>();
        v0307.put(SystemData.class, 660);
        v0307.put(CpuData.class, 104);
        v0307.put(ConsoleData.class, 368); //vorher 304
        v0307.put(ExtenderData.class, 96);
        v0307.put(UserData.class, 340); //vorher 308
        v0307.put(FunctionKeyData.class, 8);
        v0307.put(MatrixData.class, 60);
        v0307.put(PortData.class, 20);
        v0307.put(RemoteData.class, 312); //vorher 144
        VERSION_SIZE.put(Version.V0307, v0307);
        VERSION_SIZE.put(Version.V0307_SNMP, v0307);

        Map<Class, Integer> v0308 = new HashMap<>();
        v0308.put(SystemData.class, 660);
        v0308.put(CpuData.class, 104);
        v0308.put(ConsoleData.class, 496);
        v0308.put(ExtenderData.class, 144); //vorher 96
        v0308.put(UserData.class, 468); //vorher 340
        v0308.put(FunctionKeyData.class, 8);
        v0308.put(MatrixData.class, 60);
        v0308.put(PortData.class, 20);
        v0308.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0308, v0308);
        VERSION_SIZE.put(Version.V0308_SNMP, v0308);
        // The 3.8 map is shared by three keys: plain, SNMP and SNMP with the Linux flag.
        VERSION_SIZE.put(Version.V0308_SNMP_LINUX, v0308);

        Map<Class, Integer> v0400 = new HashMap<>();
        // 4.00 raises SystemData from 660 to 700 and keeps the 3.8 sizes otherwise; no flagged key
        // exists for 4.x or 5.x, so a flagged 4.x value gets 0 from getSize.
        v0400.put(SystemData.class, 700);
        v0400.put(CpuData.class, 104);
        v0400.put(ConsoleData.class, 496);
        v0400.put(ExtenderData.class, 144); 
        v0400.put(UserData.class, 468);
        v0400.put(FunctionKeyData.class, 8);
        v0400.put(MatrixData.class, 60);
        v0400.put(PortData.class, 20);
        v0400.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0400, v0400);
        
        Map<Class, Integer> v0401 = new HashMap<>();
        // 4.01 enlarges SystemData to 852, ExtenderData to 176 and UserData to 596 compared with
        // 4.00.
        v0401.put(SystemData.class, 852);
        v0401.put(CpuData.class, 104);
        v0401.put(ConsoleData.class, 496);
        v0401.put(ExtenderData.class, 176); 
        v0401.put(UserData.class, 596);
        v0401.put(FunctionKeyData.class, 8);
        v0401.put(MatrixData.class, 60);
        v0401.put(PortData.class, 20);
        v0401.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0401, v0401);
        
        Map<Class, Integer> v0402 = new HashMap<>();
        v0402.put(SystemData.class, 1556);
        v0402.put(CpuData.class, 104);
        v0402.put(ConsoleData.class, 496);
        v0402.put(ExtenderData.class, 176);
        v0402.put(UserData.class, 596);
        v0402.put(FunctionKeyData.class, 8);
        v0402.put(MatrixData.class, 60);
        v0402.put(PortData.class, 20);
        v0402.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0402, v0402);
        
        Map<Class, Integer> v0403 = new HashMap<>();
        v0403.put(SystemData.class, 1556);
        v0403.put(CpuData.class, 104);
        v0403.put(ConsoleData.class, 496);
        v0403.put(ExtenderData.class, 176);
        v0403.put(UserData.class, 676);
        v0403.put(FunctionKeyData.class, 8);
        v0403.put(MatrixData.class, 60);
        v0403.put(PortData.class, 20);
        v0403.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0403, v0403);
        
        Map<Class, Integer> v0404 = new HashMap<>();
        v0404.put(SystemData.class, 1556);
        v0404.put(CpuData.class, 104);
        v0404.put(ConsoleData.class, 496);
        v0404.put(ExtenderData.class, 176);
        v0404.put(UserData.class, 708);
        v0404.put(FunctionKeyData.class, 8);
        v0404.put(MatrixData.class, 60);
        v0404.put(PortData.class, 20);
        v0404.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0404, v0404);
        
        Map<Class, Integer> v0500 = new HashMap<>();
        // 5.00 repeats the 4.00 sizes exactly (SystemData 700, ExtenderData 144, UserData 468),
        // not the later 4.0x sizes.
        v0500.put(SystemData.class, 700);
        v0500.put(CpuData.class, 104);
        v0500.put(ConsoleData.class, 496);
        v0500.put(ExtenderData.class, 144);
        v0500.put(UserData.class, 468);
        v0500.put(FunctionKeyData.class, 8);
        v0500.put(MatrixData.class, 60);
        v0500.put(PortData.class, 20);
        v0500.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0500, v0500);


        Map<Class, Integer> v0503 = new HashMap<>();
        // 5.03 matches 4.03 except ExtenderData, which is 160 here instead of 176.
        v0503.put(SystemData.class, 1556);
        v0503.put(CpuData.class, 104);
        v0503.put(ConsoleData.class, 496);
        v0503.put(ExtenderData.class, 160);
        v0503.put(UserData.class, 676);
        v0503.put(FunctionKeyData.class, 8);
        v0503.put(MatrixData.class, 60);
        v0503.put(PortData.class, 20);
        v0503.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0503, v0503);
        
        Map<Class, Integer> v0504 = new HashMap<>();
        v0504.put(SystemData.class, 1556);
        v0504.put(CpuData.class, 104);
        v0504.put(ConsoleData.class, 496);
        v0504.put(ExtenderData.class, 160);
        v0504.put(UserData.class, 708);
        v0504.put(FunctionKeyData.class, 8);
        v0504.put(MatrixData.class, 60);
        v0504.put(PortData.class, 20);
        v0504.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0504, v0504);
        
        Map<Class, Integer> v0505 = new HashMap<>();
        v0505.put(SystemData.class, 1556);
        // 5.05 is the only version with CpuData 120 and ConsoleData 512.
        v0505.put(CpuData.class, 120);
        v0505.put(ConsoleData.class, 512);
        v0505.put(ExtenderData.class, 176);
        v0505.put(UserData.class, 708);
        v0505.put(FunctionKeyData.class, 8);
        v0505.put(MatrixData.class, 60);
        v0505.put(PortData.class, 20);
        v0505.put(RemoteData.class, 312);
        VERSION_SIZE.put(Version.V0505, v0505);
        
    }

    /**
     * Anzahl der Einträge pro Strukturtyp der diversen Versionstypen.
     */
    private static void initCount() {

        // Count maps have no SystemData key, so getCount(…, SystemData.class) returns 0;
        // ControlGroupData has a count here but no size in VERSION_SIZE, so getSize returns 0 for
        // it.
        Map<Class, Integer> v0304 = new HashMap<>();
        v0304.put(CpuData.class, 512);
        // 3.4 allows 640 console entries; from 3.5 on the count is 1024.
        v0304.put(ConsoleData.class, 640);
        v0304.put(ExtenderData.class, 2048);
        v0304.put(UserData.class, 256);
        v0304.put(FunctionKeyData.class, 8192);
        v0304.put(MatrixData.class, 24);
        v0304.put(PortData.class, 2032);
        v0304.put(ControlGroupData.class, 512);
        VERSION_COUNT.put(Version.V0304, v0304);
        VERSION_COUNT.put(Version.V0304_SNMP, v0304);

        Map<Class, Integer> v0305 = new HashMap<>();
        v0305.put(CpuData.class, 512);
        v0305.put(ConsoleData.class, 1024);
        v0305.put(ExtenderData.class, 2048);
        v0305.put(UserData.class, 256);
        v0305.put(FunctionKeyData.class, 8192);
        v0305.put(MatrixData.class, 24);
        v0305.put(PortData.class, 2032);
        v0305.put(ControlGroupData.class, 512);
        VERSION_COUNT.put(Version.V0305, v0305);
        VERSION_COUNT.put(Version.V0305_SNMP, v0305);

        Map<Class, Integer> v0306 = new HashMap<>();
        v0306.put(CpuData.class, 512);
        v0306.put(ConsoleData.class, 1024);
        v0306.put(ExtenderData.class, 2048);
        v0306.put(UserData.class, 256);
        v0306.put(FunctionKeyData.class, 8192);
        v0306.put(MatrixData.class, 24);
        v0306.put(PortData.class, 2032);
        v0306.put(ControlGroupData.class, 512);
        v0306.put(RemoteData.class, 256);
        VERSION_COUNT.put(Version.V0306, v0306);
        VERSION_COUNT.put(Version.V0306_SNMP, v0306);

        Map<Class, Integer> v0307 = new HashMap<>();
        v0307.put(CpuData.class, 512);
        v0307.put(ConsoleData.class, 1024);
        v0307.put(ExtenderData.class, 2048);
        v0307.put(UserData.class, 256);
        v0307.put(FunctionKeyData.class, 8192);
        v0307.put(MatrixData.class, 24);
        v0307.put(PortData.class, 2032);
        v0307.put(ControlGroupData.class, 512);
        v0307.put(RemoteData.class, 256);
        VERSION_COUNT.put(Version.V0307, v0307);
        VERSION_COUNT.put(Version.V0307_SNMP, v0307);

        Map<Class, Integer> v0308 = new HashMap<>();
        // From 3.8 on the CpuData count doubles from 512 to 1024.
        v0308.put(CpuData.class, 1024);
        v0308.put(ConsoleData.class, 1024);
        v0308.put(ExtenderData.class, 2048);
        v0308.put(UserData.class, 256);
        v0308.put(FunctionKeyData.class, 8192);
        v0308.put(MatrixData.class, 24);
        v0308.put(PortData.class, 2032);
        v0308.put(ControlGroupData.class, 512);
        v0308.put(RemoteData.class, 256);
        VERSION_COUNT.put(Version.V0308, v0308);
        VERSION_COUNT.put(Version.V0308_SNMP, v0308);
        VERSION_COUNT.put(Version.V0308_SNMP_LINUX, v0308);
        
        Map<Class, Integer> v0400 = new HashMap<>();
        v0400.put(CpuData.class, 1024); 
        v0400.put(ConsoleData.class, 1024);
        v0400.put(ExtenderData.class, 2048);
        v0400.put(UserData.class, 256);
        v0400.put(FunctionKeyData.class, 8192);
        // 4.00 raises the MatrixData count from 24 to 32 and is the first map with LanData.
        v0400.put(MatrixData.class, 32);
        v0400.put(PortData.class, 2032);
        v0400.put(ControlGroupData.class, 512);
        v0400.put(RemoteData.class, 256);
        v0400.put(LanData.class, 32);
        VERSION_COUNT.put(Version.V0400, v0400);//LAN Schnittstelle
        
        Map<Class, Integer> v0401 = new HashMap<>();
        v0401.put(CpuData.class, 1024); 
        v0401.put(ConsoleData.class, 1024);
        v0401.put(ExtenderData.class, 2048);
        v0401.put(UserData.class, 256);
        v0401.put(FunctionKeyData.class, 8192);
        v0401.put(MatrixData.class, 32);
        v0401.put(PortData.class, 2032);
        v0401.put(ControlGroupData.class, 512);
        v0401.put(RemoteData.class, 256);
        v0401.put(LanData.class, 32);
        // IpModuleConfigData starts with 4.01; for 4.00 getCount returns 0 because the key is
        // missing.
        v0401.put(IpModuleConfigData.class, 255);
        VERSION_COUNT.put(Version.V0401, v0401);
        
        Map<Class, Integer> v0402 = new HashMap<>();
        v0402.put(CpuData.class, 1024); 
        v0402.put(ConsoleData.class, 1024);
        v0402.put(ExtenderData.class, 2048);
        v0402.put(UserData.class, 256);
        v0402.put(FunctionKeyData.class, 8192);
        v0402.put(MatrixData.class, 32);
        v0402.put(PortData.class, 2032);
        v0402.put(ControlGroupData.class, 512);
        v0402.put(RemoteData.class, 256);
        v0402.put(LanData.class, 32);
        v0402.put(IpModuleConfigData.class, 255);
        VERSION_COUNT.put(Version.V0402, v0402);
        
        Map<Class, Integer> v0403 = new HashMap<>();
        v0403.put(CpuData.class, 1024); 
        v0403.put(ConsoleData.class, 1024);
        v0403.put(ExtenderData.class, 2048);
        v0403.put(UserData.class, 256);
        v0403.put(FunctionKeyData.class, 8192);
        v0403.put(MatrixData.class, 32);
        v0403.put(PortData.class, 2032);
        v0403.put(ControlGroupData.class, 512);
        v0403.put(RemoteData.class, 256);
        v0403.put(LanData.class, 32);
        v0403.put(IpModuleConfigData.class, 255);
        VERSION_COUNT.put(Version.V0403, v0403);
        
        Map<Class, Integer> v0404 = new HashMap<>();
        v0404.put(CpuData.class, 1024); 
        v0404.put(ConsoleData.class, 1024);
        v0404.put(ExtenderData.class, 2048);
        v0404.put(UserData.class, 256);
        v0404.put(FunctionKeyData.class, 8192);
        v0404.put(MatrixData.class, 32);
        v0404.put(PortData.class, 2032);
        v0404.put(ControlGroupData.class, 512);
        v0404.put(RemoteData.class, 256);
        v0404.put(LanData.class, 32);
        v0404.put(IpModuleConfigData.class, 255);
        VERSION_COUNT.put(Version.V0404, v0404);
        
        Map<Class, Integer> v0500 = new HashMap<>();
        v0500.put(CpuData.class, 1024); 
        v0500.put(ConsoleData.class, 1024);
        v0500.put(ExtenderData.class, 2048);
        v0500.put(UserData.class, 256);
        v0500.put(FunctionKeyData.class, 8192);
        v0500.put(MatrixData.class, 32);
        v0500.put(PortData.class, 2032);
        v0500.put(ControlGroupData.class, 512);
        v0500.put(RemoteData.class, 256);
        v0500.put(LanData.class, 32);
        v0500.put(IpModuleConfigData.class, 255);
        // Unlike its size map, which copies 4.00, the 5.00 count map equals those of 4.01 to 4.04,
        // including IpModuleConfigData.
        VERSION_COUNT.put(Version.V0500, v0500);//LAN Schnittstelle


        // The count maps for 4.01 through 5.05 hold identical values.
        Map<Class, Integer> v0503 = new HashMap<>();
        v0503.put(CpuData.class, 1024); 
        v0503.put(ConsoleData.class, 1024);
        v0503.put(ExtenderData.class, 2048);
        v0503.put(UserData.class, 256);
        v0503.put(FunctionKeyData.class, 8192);
        v0503.put(MatrixData.class, 32);
        v0503.put(PortData.class, 2032);
        v0503.put(ControlGroupData.class, 512);
        v0503.put(RemoteData.class, 256);
        v0503.put(LanData.class, 32);
        v0503.put(IpModuleConfigData.class, 255);
        VERSION_COUNT.put(Version.V0503, v0503);
        
        Map<Class, Integer> v0504 = new HashMap<>();
        v0504.put(CpuData.class, 1024); 
        v0504.put(ConsoleData.class, 1024);
        v0504.put(ExtenderData.class, 2048);
        v0504.put(UserData.class, 256);
        v0504.put(FunctionKeyData.class, 8192);
        v0504.put(MatrixData.class, 32);
        v0504.put(PortData.class, 2032);
        v0504.put(ControlGroupData.class, 512);
        v0504.put(RemoteData.class, 256);
        v0504.put(LanData.class, 32);
        v0504.put(IpModuleConfigData.class, 255);
        VERSION_COUNT.put(Version.V0504, v0504);
        
        Map<Class, Integer> v0505 = new HashMap<>();
        v0505.put(CpuData.class, 1024); 
        v0505.put(ConsoleData.class, 1024);
        v0505.put(ExtenderData.class, 2048);
        v0505.put(UserData.class, 256);
        v0505.put(FunctionKeyData.class, 8192);
        v0505.put(MatrixData.class, 32);
        v0505.put(PortData.class, 2032);
        v0505.put(ControlGroupData.class, 512);
        v0505.put(RemoteData.class, 256);
        v0505.put(LanData.class, 32);
        v0505.put(IpModuleConfigData.class, 255);
        VERSION_COUNT.put(Version.V0505, v0505);
        
    }

    /**
     * Looks up the exact version int, then the class; a missing version or class both give 0, so a
     * caller cannot tell them apart. Example: getSize(V0307, ConsoleData.class) gives 368,
     * getSize(V0303_SNMP, ConsoleData.class) gives 0 because 3.0 to 3.3 have no table.
     */
    public static int getSize(int version, Class clazz) {

        // Works as a first-use trigger because initSize always adds entries, so the table is empty
        // only before the first call.
        if (VERSION_SIZE.isEmpty()) {
            initSize();
        }
        final Map<Class, Integer> type = VERSION_SIZE.get(version);
        if (null != type) {
            final Integer size = type.get(clazz);
            return null != size ? size : 0;
        }
        return 0;
    }

    /**
     * Same lookup scheme as getSize on VERSION_COUNT, with 0 for any missing key. Example:
     * getCount(V0400, LanData.class) gives 32, getCount(V0308, LanData.class) gives 0.
     */
    public static int getCount(int version, Class clazz) {

        if (VERSION_COUNT.isEmpty()) {
            initCount();
        }
        final Map<Class, Integer> type = VERSION_COUNT.get(version);
        if (null != type) {
            final Integer size = type.get(clazz);
            return null != size ? size : 0;
        }
        return 0;

    }

    /**
     * Compares dot-separated tool versions such as "5.5.0.0" part by part as numbers, so 5.10
     * comes after 5.2. A missing part counts as 0, and each part counts by its leading digits
     * after trimming, so a part without digits counts as 0.
     */
    public static int compareToolVersions(final String v1, final String v2) {
        // split takes a regular expression, so the dot must be escaped or it would match every
        // character; split also drops trailing empty parts, so "5.5." has two parts, and a null
        // argument throws NullPointerException here.
        final String[] p1 = v1.split("\\.");
        final String[] p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            final long n1 = i < p1.length ? leadingNumber(p1[i].trim()) : 0;
            final long n2 = i < p2.length ? leadingNumber(p2[i].trim()) : 0;
            // The first differing part decides. Example: "5.10" against "5.2" gives equal first
            // parts, then 10 against 2, so the result is positive.
            if (n1 != n2) {
                return Long.compare(n1, n2);
            }
        }
        return 0;
    }

    /**
     * Reads at most 18 leading digits, so the value stays below 10^18 and Long.parseLong cannot
     * overflow; later digits are ignored. "3b" gives 3, while "b3" and "-1" give 0 because the
     * first character is not a digit.
     */
    private static long leadingNumber(final String part) {
        int end = 0;
        while (end < part.length() && end < 18 && part.charAt(end) >= '0' && part.charAt(end) <= '9') {
            end++;
        }
        // The end == 0 check avoids calling parseLong on an empty string, which would throw
        // NumberFormatException.
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /**
     * Exact-match lookup through nameOf, so a value with flag bits set returns UNKNOWN's name.
     */
    public static String getName(int version) {
        return ConfigVersion.nameOf(version);
    }

    /**
     * Determines whether the current loaded configuration version is compatible to the given version.
     * 
     * @param currentVersion the current configuration version
     * @param version the version to check
     * @return true if currentVersion is the same or newer than version and not marked as incompatible; otherwise false
     */
    public static boolean greaterOrEquals(final int currentVersion, final int version) {
        // The required version is looked up unmasked; if it matches no constant, cv is UNKNOWN
        // with value 0.
        ConfigVersion cv = ConfigVersion.versionOf(version);
        // The flag bits of currentVersion are masked off, so only major and minor take part in
        // the comparison and in the incompatible list check.
        final int plainVersion = currentVersion & ~(SNMP_FLAG | SNMP_LINUX_FLAG | SNMP_PIC_FLAG
                | SNMP_REMOTE_SUPPORT_FLAG | LOCKED_FOR_UPLOAD_FLAG);
        // Example: currentVersion V0503_SNMP-style 0x1050003 masks to 0x50003; against V0404
        // (0x40004) this is true, then the loop below finds 0x50003 in VN0404's list and returns
        // false.
        boolean supportedVersion = (plainVersion >= cv.getVersionValue());
        // The list is checked after the >= test, so it can only turn a pass into a failure, never
        // the reverse.
        for (int incompatbileVersionValue : cv.getIncompatibleVersionValues()) {
            if (plainVersion == incompatbileVersionValue) {
                supportedVersion = false;
                break;
            }
        }
        // A masked value of 0 always yields false: entries whose list holds 0 reject it by
        // equality, and every other entry has a value above 0.
        return supportedVersion;
    }
}
