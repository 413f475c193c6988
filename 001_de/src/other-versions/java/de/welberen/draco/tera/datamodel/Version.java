/*
 * Holds the per-version table of how large each data class's record is and how many records of
 * each class a configuration holds, and turns version codes into display names. getSize and
 * getCount each fill their own table the first time they find it empty. They then look up the
 * version code and the class, and return 0 when either is absent. Each SNMP code is the plain code
 * with SNMP_FLAG set, and it shares the very same inner map as the plain code. isSnmpVersion works
 * apart from the tables and asks the window manager's lookup for the current configuration model.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only holder: all state lives in the two static maps, which are filled lazily rather than
 * in a static initializer.
 */
public final class Version {

    /**
     * Display labels returned by getName; only the V02.xx labels belong to the legacy codes V0001
     * to V0005 below.
     */
    private static final String V0206 = "V02.06";
    private static final String V0207 = "V02.07";
    private static final String V0208 = "V02.08";
    private static final String V0209 = "V02.09";
    private static final String V0211 = "V02.11";
    private static final String V0300 = "V03.00";
    private static final String V0301 = "V03.01";
    private static final String V0302 = "V03.02";
    private static final String V0303 = "V03.03";
    private static final String V0304 = "V03.04";
    private static final String V0305 = "V03.05";
    private static final String V0306 = "V03.06";
    private static final String UNKNOWN = "Unknown";

    /**
     * Legacy codes that only getName knows; neither table has entries for them, so getSize and
     * getCount return 0 for each of them.
     */
    private static final int V0001 = 0x00010001;
    private static final int V0002 = 0x00010002;
    private static final int V0003 = 0x00010003;
    private static final int V0004 = 0x00010004;
    private static final int V0005 = 0x00010005;

    // version 3.xx
    public static final int V3000 = 0x00030000;
    /**
     * The low 16 bits hold the minor step, so getName turns 0x00030001 into "V03.01".
     */
    public static final int V3001 = 0x00030001;
    public static final int V3002 = 0x00030002;
    public static final int V3003 = 0x00030003;
    public static final int V3004 = 0x00030004;
    public static final int V3005 = 0x00030005;
    public static final int V3006 = 0x00030006;
    // snmp variants of the versions, the data structure remains constant
    public static final int V3000_SNMP = V3000 | 0x01000000;
    /**
     * Setting bit 24 gives for example 0x00030001 | 0x01000000 = 0x01030001; getName and both
     * tables treat it exactly like V3001.
     */
    public static final int V3001_SNMP = V3001 | 0x01000000;
    public static final int V3002_SNMP = V3002 | 0x01000000;
    public static final int V3003_SNMP = V3003 | 0x01000000;
    public static final int V3004_SNMP = V3004 | 0x01000000;
    public static final int V3005_SNMP = V3005 | 0x01000000;
    public static final int V3006_SNMP = V3006 | 0x01000000;
    /**
     * Adding a version means a new constant here, an entry in both init methods and a case in
     * getName, since none of them derive the others.
     */
    public static final int LATEST_V3 = V3006;
    public static final int LATEST_V3_SNMP = V3006_SNMP;

    // sparse set of all known versions
    private static final Map<Integer, Map<Class, Integer>> versionSize = new HashMap<>();
    /**
     * Keyed like versionSize but filled by initCount on its own, so one table can be populated
     * while the other is still empty.
     */
    private static final Map<Integer, Map<Class, Integer>> versionCount = new HashMap<>();

    // flag for enabling snmp mode - this is not a version number!
    public static final int SNMP_FLAG = 0x01000000;
    // flag for marking that the data is locked for upload
    // this is not a real version - this is just a flag
    public static final int LOCKED_FOR_UPLOAD_FLAG = 0x80000000;

    /**
     * Private so the class cannot be instantiated.
     */
    private Version() {
    }

    /**
     * Puts one class-to-size map per plain V3 version, then mirrors each under its SNMP code; the
     * mirroring has to come last so that every plain entry exists when it is copied.
     */
    private static void initSize() {
        Map<Class, Integer> data = new HashMap<>();
        data.put(SystemData.class     , 372);
        data.put(CpuData.class        , 104);
        data.put(ConsoleData.class    , 304);
        data.put(ExtenderData.class   , 96);
        data.put(UserData.class       , 240);
        data.put(FunctionKeyData.class, 8);
        data.put(MatrixData.class     , 60);
        data.put(PortData.class       , 20);
        versionSize.put(V3000, data);

        data = new HashMap<>();
        // From V3001 on, SystemData grows from 372 to 540 and UserData from 240 to 276; the other
        // sizes stay the same.
        data.put(SystemData.class     , 540);
        data.put(CpuData.class        , 104);
        data.put(ConsoleData.class    , 304);
        data.put(ExtenderData.class   , 96);
        data.put(UserData.class       , 276);
        data.put(FunctionKeyData.class, 8);
        data.put(MatrixData.class     , 60);
        data.put(PortData.class       , 20);
        versionSize.put(V3001, data);

        data = new HashMap<>();
        // SystemData keeps growing: 644 in V3002 and 660 from V3003 on.
        data.put(SystemData.class     , 644);
        data.put(CpuData.class        , 104);
        data.put(ConsoleData.class    , 304);
        data.put(ExtenderData.class   , 96);
        data.put(UserData.class       , 276);
        data.put(FunctionKeyData.class, 8);
        data.put(MatrixData.class     , 60);
        data.put(PortData.class       , 20);
        versionSize.put(V3002, data);

        data = new HashMap<>();
        data.put(SystemData.class     , 660);
        data.put(CpuData.class        , 104);
        data.put(ConsoleData.class    , 304);
        data.put(ExtenderData.class   , 96);
        data.put(UserData.class       , 276);
        data.put(FunctionKeyData.class, 8);
        data.put(MatrixData.class     , 60);
        data.put(PortData.class       , 20);
        versionSize.put(V3003, data);

        data = new HashMap<>();
        data.put(SystemData.class     , 660);
        data.put(CpuData.class        , 104);
        data.put(ConsoleData.class    , 304);
        data.put(ExtenderData.class   , 96);
        data.put(UserData.class       , 276);
        data.put(FunctionKeyData.class, 8);
        data.put(MatrixData.class     , 60);
        data.put(PortData.class       , 20);
        // V3004 has the same sizes as V3003; it gets its own map anyway, because a missing key
        // would make getSize return 0 instead of falling back.
        versionSize.put(V3004, data);

        data = new HashMap<>();
        data.put(SystemData.class     , 660);
        data.put(CpuData.class        , 104);
        data.put(ConsoleData.class    , 304);
        data.put(ExtenderData.class   , 96);
        // UserData grows to 308 from V3005 on.
        data.put(UserData.class       , 308);
        data.put(FunctionKeyData.class, 8);
        data.put(MatrixData.class     , 60);
        data.put(PortData.class       , 20);
        versionSize.put(V3005, data);

        data = new HashMap<>();
        data.put(SystemData.class     , 660);
        data.put(CpuData.class        , 104);
        data.put(ConsoleData.class    , 304);
        data.put(ExtenderData.class   , 96);
        data.put(UserData.class       , 308);
        data.put(FunctionKeyData.class, 8);
        data.put(MatrixData.class     , 60);
        data.put(PortData.class       , 20);
        // RemoteData has a size only from V3006; for earlier versions getSize returns 0 for it.
        data.put(RemoteData.class     , 144);
        versionSize.put(V3006, data);

        // the snmp variants share the data of the plain versions
        for (Map.Entry<Integer, Map<Class, Integer>> entry : new HashMap<>(versionSize).entrySet()) {
            // The loop walks a copy of the map, because putting into versionSize while iterating
            // its own entry set would throw ConcurrentModificationException. For V3006 the key
            // becomes 0x00030006 | 0x01000000 = V3006_SNMP, and it points at the same map object.
            versionSize.put(entry.getKey() | Version.SNMP_FLAG, entry.getValue());
        }
    }

    private static void initCount() {
        Map<Class, Integer> data = new HashMap<>();
        // ControlGroupData has a count here but no entry in initSize, so getSize returns 0 for it
        // in every version while getCount returns 512.
        data.put(CpuData.class          , 512);
        data.put(ConsoleData.class      , 512);
        data.put(ExtenderData.class     , 2048);
        data.put(UserData.class         , 256);
        data.put(FunctionKeyData.class  , 8192);
        data.put(MatrixData.class       , 16);
        data.put(PortData.class         , 2032);
        data.put(ControlGroupData.class, 512);
        versionCount.put(V3000, data);

        data = new HashMap<>();
        data.put(CpuData.class          , 512);
        data.put(ConsoleData.class      , 512);
        data.put(ExtenderData.class     , 2048);
        data.put(UserData.class         , 256);
        data.put(FunctionKeyData.class  , 8192);
        data.put(MatrixData.class       , 16);
        data.put(PortData.class         , 2032);
        data.put(ControlGroupData.class, 512);
        versionCount.put(V3001, data);

        data = new HashMap<>();
        data.put(CpuData.class          , 512);
        data.put(ConsoleData.class      , 512);
        data.put(ExtenderData.class     , 2048);
        data.put(UserData.class         , 256);
        data.put(FunctionKeyData.class  , 8192);
        // MatrixData count rises from 16 to 24 from V3002 on.
        data.put(MatrixData.class       , 24);
        data.put(PortData.class         , 2032);
        data.put(ControlGroupData.class, 512);
        versionCount.put(V3002, data);

        data = new HashMap<>();
        data.put(CpuData.class          , 512);
        data.put(ConsoleData.class      , 512);
        data.put(ExtenderData.class     , 2048);
        data.put(UserData.class         , 256);
        data.put(FunctionKeyData.class  , 8192);
        data.put(MatrixData.class       , 24);
        data.put(PortData.class         , 2032);
        data.put(ControlGroupData.class, 512);
        versionCount.put(V3003, data);

        data = new HashMap<>();
        data.put(CpuData.class          , 512);
        // ConsoleData count rises to 640 in V3004 and to 1024 from V3005 on.
        data.put(ConsoleData.class      , 640);
        data.put(ExtenderData.class     , 2048);
        data.put(UserData.class         , 256);
        data.put(FunctionKeyData.class  , 8192);
        data.put(MatrixData.class       , 24);
        data.put(PortData.class         , 2032);
        data.put(ControlGroupData.class, 512);
        versionCount.put(V3004, data);

        data = new HashMap<>();
        data.put(CpuData.class          , 512);
        data.put(ConsoleData.class      , 1024);
        data.put(ExtenderData.class     , 2048);
        data.put(UserData.class         , 256);
        data.put(FunctionKeyData.class  , 8192);
        data.put(MatrixData.class       , 24);
        data.put(PortData.class         , 2032);
        data.put(ControlGroupData.class, 512);
        versionCount.put(V3005, data);

        data = new HashMap<>();
        data.put(CpuData.class          , 512);
        data.put(ConsoleData.class      , 1024);
        data.put(ExtenderData.class     , 2048);
        data.put(UserData.class         , 256);
        data.put(FunctionKeyData.class  , 8192);
        data.put(MatrixData.class       , 24);
        data.put(PortData.class         , 2032);
        data.put(ControlGroupData.class , 512);
        // RemoteData count exists only in V3006, matching its size entry.
        data.put(RemoteData.class       , 256);
        versionCount.put(V3006, data);

        // the snmp variants share the data of the plain versions
        for (Map.Entry<Integer, Map<Class, Integer>> entry : new HashMap<>(versionCount).entrySet()) {
            versionCount.put(entry.getKey() | Version.SNMP_FLAG, entry.getValue());
        }
    }

    /**
     * Returns true when no TeraConfigDataModel is registered in the lookup. Otherwise it returns
     * the model's metadata flag, independent of any version code passed elsewhere.
     */
    public static boolean isSnmpVersion() {
        final TeraConfigDataModel tm = WindowManager.getInstance().getLookup().lookup(TeraConfigDataModel.class);
        // The null check short-circuits, so getConfigMetaData is only called on a model that is
        // present.
        return (tm == null || tm.getConfigMetaData().isSnmpVersion());
    }

    /**
     * Returns 0 for an unknown version or a class without a size entry. For example, V3000 with
     * RemoteData gives 0, and so does any code with LOCKED_FOR_UPLOAD_FLAG set, such as
     * 0x80030006, because it is not a key. V3006_SNMP with UserData reads the shared V3006 map and
     * gives 308.
     */
    public static int getSize(final int version, final Class clazz) {
        // The table is filled only once; after that isEmpty is false and initSize is never called
        // again.
        if (versionSize.isEmpty()) {
            initSize();
        }

        final Map<Class, Integer> type = versionSize.get(version);
        if (type != null) {
            final Integer size = type.get(clazz);
            return (size != null ? size.intValue() : 0);
        }
        return 0;
    }

    /**
     * Same lookup as getSize over versionCount. For example, V3004 with ConsoleData gives 640,
     * while V0005 or any code carrying LOCKED_FOR_UPLOAD_FLAG gives 0.
     */
    public static int getCount(final int version, final Class clazz) {
        if (versionCount.isEmpty()) {
            initCount();
        }

        final Map<Class, Integer> type = versionCount.get(version);
        if (type != null) {
            final Integer size = type.get(clazz);
            return (size != null ? size.intValue() : 0);
        }
        return 0;
    }

    /**
     * The plain and SNMP codes map to the same label, so the name alone cannot tell them apart.
     * Codes with LOCKED_FOR_UPLOAD_FLAG set match no case and fall through to UNKNOWN.
     */
    public static String getName(int version) {
        switch (version) {
            case V0001:  return V0206;
            case V0002:  return V0207;
            case V0003:  return V0208;
            case V0004:  return V0209;
            case V0005:  return V0211;
            case V3000:
            case V3000_SNMP: return V0300;
            case V3001:
            case V3001_SNMP: return V0301;
            case V3002:
            case V3002_SNMP: return V0302;
            case V3003:
            case V3003_SNMP: return V0303;
            case V3004:
            case V3004_SNMP: return V0304;
            case V3005:
            case V3005_SNMP: return V0305;
            case V3006:
            case V3006_SNMP: return V0306;
            // Any code not listed above, including the flags on their own, yields "Unknown" rather
            // than an exception.
            default:     return UNKNOWN;
        }
    }

}
