/*
 * Static lookup tables that give, for each firmware version code, the byte size of one
 * data-container element, the maximum number of such elements, and a display name. Both maps are
 * filled lazily the first time `getSize` or `getCount` is called. After that they are only read.
 * V01.08 reuses the V01.07 tables, so the two versions always report identical sizes and counts.
 * An unknown version code, or a class that has no entry for that version, yields 0 from either
 * lookup and "Unknown" from `getName`.
 */
package de.welberen.draco.multiviewer.datamodel;

import de.welberen.draco.multiviewer.datamodel.datacontainer.ImageInfoData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;

import java.util.HashMap;
import java.util.Map;

public final class Version {

    /**
     * Display strings returned by `getName`, one per version code below. `UNKNOWN` covers every
     * other code.
     */
    private static final String VN0103 = "V01.03";
    private static final String VN0104 = "V01.04";
    private static final String VN0105 = "V01.05";
    private static final String VN0106 = "V01.06";
    private static final String VN0107 = "V01.07";
    private static final String VN0108 = "V01.08";
    private static final String UNKNOWN = "Unknown";

    /**
     * Numeric version codes used as keys in both maps and as case labels in `getName`. Switch
     * labels must be compile-time constants, so these must stay static final literals.
     */
    public static final int V0103 = 0x100_03;
    public static final int V0104 = 0x100_04;
    public static final int V0105 = 0x100_05;
    public static final int V0106 = 0x100_06;
    public static final int V0107 = 0x100_07;
    public static final int V0108 = 0x100_08;

    /**
     * Aliases V0108, so lookups with it return the tables shared with V0107.
     */
    public static final int LATEST_VERSION = V0108;

    /**
     * Maps a version code to another map, from container class to bytes per element. It is empty
     * until the first `getSize` call triggers `initSize`.
     */
    private static final Map<Integer, Map<Class, Integer>> VERSION_SIZE = new HashMap<>();
    /**
     * Maps a version code to another map, from container class to the maximum element count. It is
     * filled by `initCount` on the first `getCount` call. It has an ImageInfoData entry but no
     * SystemData entry, so `getCount(v, SystemData.class)` is 0.
     */
    private static final Map<Integer, Map<Class, Integer>> VERSION_COUNT = new HashMap<>();

    private Version() {
        // init private ctr
    }

    /**
     * Builds one inner map per version from V0103 to V0107, then registers V0108 as well. Example:
     * the SystemData size grows from 1308 (V0103 and V0104) to 1332, then 1336, then 2064 in
     * V0107. OutputData jumps from 32 to 356 at V0104. ImageInfoData is never listed, so its size
     * is always 0.
     */
    private static void initSize() {
        Map<Class, Integer> m0103 = new HashMap<>();
        m0103.put(SystemData.class, Integer.valueOf(1308));
        m0103.put(InputData.class   , Integer.valueOf(36));
        m0103.put(OutputData.class  , Integer.valueOf(32));
        m0103.put(UserData.class    , Integer.valueOf(100));
        VERSION_SIZE.put(V0103, m0103);

        Map<Class, Integer> m0104 = new HashMap<>();
        m0104.put(SystemData.class, Integer.valueOf(1308));
        m0104.put(InputData.class   , Integer.valueOf(36));
        m0104.put(OutputData.class  , Integer.valueOf(356));
        m0104.put(UserData.class    , Integer.valueOf(100));
        VERSION_SIZE.put(V0104, m0104);

        Map<Class, Integer> m0105 = new HashMap<>();
        m0105.put(SystemData.class, Integer.valueOf(1332));
        m0105.put(InputData.class   , Integer.valueOf(36));
        m0105.put(OutputData.class  , Integer.valueOf(356));
        m0105.put(UserData.class    , Integer.valueOf(100));
        VERSION_SIZE.put(V0105, m0105);

        Map<Class, Integer> m0106 = new HashMap<>();
        m0106.put(SystemData.class, Integer.valueOf(1336));
        m0106.put(InputData.class   , Integer.valueOf(56));
        m0106.put(OutputData.class  , Integer.valueOf(376));
        m0106.put(UserData.class    , Integer.valueOf(120));
        VERSION_SIZE.put(V0106, m0106);

        Map<Class, Integer> m0107 = new HashMap<>();
        m0107.put(SystemData.class, Integer.valueOf(2064));
        m0107.put(InputData.class   , Integer.valueOf(56));
        m0107.put(OutputData.class  , Integer.valueOf(376));
        m0107.put(UserData.class    , Integer.valueOf(120));
        VERSION_SIZE.put(V0107, m0107);
        // Stores the same map instance under V0108 as under V0107, not a copy, so a change to one
        // entry affects both versions.
        VERSION_SIZE.put(V0108, m0107);
    }

    /**
     * Builds the count tables. Versions V0103 to V0106 are identical: 8 inputs, 4 outputs, 8 users
     * and 4 image infos.
     */
    private static void initCount() {
        Map<Class, Integer> m0103 = new HashMap<>();
        m0103.put(InputData.class, Integer.valueOf(8));
        m0103.put(OutputData.class, Integer.valueOf(4));
        m0103.put(UserData.class, Integer.valueOf(8));
        m0103.put(ImageInfoData.class, Integer.valueOf(4));
        VERSION_COUNT.put(V0103, m0103);

        Map<Class, Integer> m0104 = new HashMap<>();
        m0104.put(InputData.class, Integer.valueOf(8));
        m0104.put(OutputData.class, Integer.valueOf(4));
        m0104.put(UserData.class, Integer.valueOf(8));
        m0104.put(ImageInfoData.class, Integer.valueOf(4));
        VERSION_COUNT.put(V0104, m0104);

        Map<Class, Integer> m0105 = new HashMap<>();
        m0105.put(InputData.class, Integer.valueOf(8));
        m0105.put(OutputData.class, Integer.valueOf(4));
        m0105.put(UserData.class, Integer.valueOf(8));
        m0105.put(ImageInfoData.class, Integer.valueOf(4));
        VERSION_COUNT.put(V0105, m0105);

        Map<Class, Integer> m0106 = new HashMap<>();
        m0106.put(InputData.class, Integer.valueOf(8));
        m0106.put(OutputData.class, Integer.valueOf(4));
        m0106.put(UserData.class, Integer.valueOf(8));
        m0106.put(ImageInfoData.class, Integer.valueOf(4));
        VERSION_COUNT.put(V0106, m0106);

        Map<Class, Integer> m0107 = new HashMap<>();
        m0107.put(InputData.class, Integer.valueOf(8));
        m0107.put(OutputData.class, Integer.valueOf(4));
        // V0107, and through sharing V0108, doubles the UserData count from 8 to 16 and the
        // ImageInfoData count from 4 to 8.
        m0107.put(UserData.class, Integer.valueOf(16));
        m0107.put(ImageInfoData.class, Integer.valueOf(8));
        VERSION_COUNT.put(V0107, m0107);
        VERSION_COUNT.put(V0108, m0107);
    }

    /**
     * get the size of 1 specific element in byte for the given version
     *
     * @param version version code for the specific firmware
     * @param clazz   type of element
     * @return size in byte
     */
    public static int getSize(int version, Class clazz) {
        // Emptiness is the only initialisation trigger. A single `initSize` call inserts all six
        // version keys, so this branch runs only once.
        if (VERSION_SIZE.isEmpty()) {
            initSize();
        }

        // The int version is autoboxed for the lookup. Example: `getSize(V0108, InputData.class)`
        // finds the shared V0107 map and returns 56. An unregistered code gets null here and falls
        // through to 0.
        Map<Class, Integer> type = VERSION_SIZE.get(version);
        if (null != type) {
            Integer size = type.get(clazz);
            // A class missing from the version's map, such as ImageInfoData, gives null here and
            // therefore returns 0.
            return (null != size) ? size.intValue() : 0;

        }
        return 0;
    }

    /**
     * get the maximum count of this type of element for the given version
     *
     * @param version version code for the specific firmware
     * @param clazz   type of element
     * @return count
     */
    public static int getCount(int version, Class clazz) {
        // Lazy fill, the same as in `getSize`, but for the count table.
        if (VERSION_COUNT.isEmpty()) {
            initCount();
        }

        // Example: `getCount(V0106, UserData.class)` returns 8, while `getCount(V0107,
        // UserData.class)` returns 16.
        Map<Class, Integer> type = VERSION_COUNT.get(version);
        if (null != type) {
            Integer size = type.get(clazz);
            return (null != size) ? size.intValue() : 0;

        }
        return 0;
    }

    /**
     * Turns a version code into its label. Any int outside the six codes, including
     * `LATEST_VERSION` combined with extra bits, returns "Unknown".
     */
    public static String getName(int version) {
        switch (version) {
            case V0103:
                return VN0103;
            case V0104:
                return VN0104;
            case V0105:
                return VN0105;
            case V0106:
                return VN0106;
            case V0107:
                return VN0107;
            case V0108:
                return VN0108;

            default:
                return UNKNOWN;
        }
    }

    /**
     * Only bit 31 is set, so as an int this value equals `Integer.MIN_VALUE` and is negative. It
     * can be ORed into a value and tested with AND without disturbing the lower 31 bits.
     */
    public static final int LOCKED_FOR_UPLOAD_FLAG = 1 << 31;
}
