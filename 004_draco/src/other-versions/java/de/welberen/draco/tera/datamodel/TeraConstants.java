/*
 * Defines the shared vocabulary for reading and writing matrix configuration data: byte sizes,
 * record counts, network ports, file and path names, bit masks for packed int words, and enums
 * that turn numeric ids or text keys into localized display names. Flag constants are grouped in
 * nested interfaces per record kind (system, user, port, extender, CPU, console and others), and
 * each gives single-bit values meant to be combined with OR and tested with AND on a 32-bit int.
 * Most enums implement Nameable and IDable, keep a Bundle string as their name, and offer a static
 * lookup that scans values() in declaration order, so the first member with a matching id or key
 * wins. Lookups that find no match throw IllegalArgumentException, except OsdPosition.valueOf(int,
 * int), FastKey.valueOf and VideoMode2.valueOf(int, int), which return a catch-all member instead.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every field here is implicitly public, static and final as an interface member, and the nested
 * interfaces and enums are implicitly static, so they are read as TeraConstants.X or through an
 * implementing class. STATUS appears under several nested interfaces with different bit meanings,
 * so always qualify it by its parent: CPU.STATUS.ACTIVE is 0x80000000 while MODULE.STATUS.ACTIVE
 * is 0x00000008.
 */
public interface TeraConstants {
    /**
     * These are pattern strings in Java date-pattern letters, where MM is the month and mm the
     * minute, and HH is the 24-hour hour; swapping the case of a letter silently changes what a
     * pattern reads or writes.
     */
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_FORMAT_DD_MM_YY = "dd.MM.yy";
    public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * The value is written in the DATE_FORMAT_YYYY_MM_DD layout, so it has to be parsed with that
     * pattern, not with the dd.MM.yy one, before it can be compared with another date.
     */
    public static final String POLLING_SUPPORT_DATE = "2012-02-10";

    public static final String DEFAULT_SERIAL = "0000000000";
    /**
     * MATL is also the substring that TeraVersion.isV2 and isNiosCompact look for in a version's
     * display text, so changing this string changes how every TeraVersion is classified.
     */
    public static final String MATL = "MATL";
    public static final String MATX = "MATX";
    public static final String CPU_TYPE = "CPU";
    public static final String IO8_TYPE = "IO8";
    public static final String EXT_TYPE = "EXT";
    public static final String IPCPU_FILE_PREFIX = "IPCPU_";

    /**
     * Each directory name ends with a slash so a file name can be appended directly, for example
     * CONFIG_PATH + CFG_FILE_DEFAULT gives config/default.
     */
    public static final String CONFIG_PATH = "config/";
    public static final String UPDATE_PATH = "update/";
    public static final String BIN_PATH = "bin/";
    public static final String LOG_PATH = "log/";

    /**
     * These four are the standard well-known ports: 21 for FTP control, 161 for the SNMP agent,
     * 162 for SNMP traps and 514 for syslog.
     */
    public static final int FTP_PORT = 21;
    public static final int SNMP_AGENT_PORT = 161;
    public static final int SNMP_TRAP_PORT = 162;
    public static final int SYSLOG_PORT = 514;

    /**
     * Each _SSL port sits exactly ten above its plain counterpart: 5555 pairs with 5565 here, and
     * GRID_PORT 5556 pairs with 5566 below.
     */
    public static final int CFG_PORT = 5555;
    public static final int CFG_PORT_SSL = 5565;

    public static final int GRID_PORT = 5556;
    public static final int GRID_PORT_SSL = 5566;

    public static final int IPCPU_PORT = 8000;

    /**
     * 0x7fff is 32767, the largest value a signed 16-bit integer can hold.
     */
    public static final int MAX_ID = 0x7fff;

    public static final int SIZE_NAME = 16;
    public static final int SIZE_GUID = 16;
    public static final int SIZE_32 = 32;
    public static final int SIZE_64 = 64;
    public static final int SIZE_128 = 128;
    public static final int SIZE_INFO = 64;
    public static final int SIZE_VERSION = 30;
    /**
     * The numeric suffix repeats each value; the three metadata lengths step by twelve, from 80 to
     * 92 to the unsuffixed 104.
     */
    public static final int SIZE_META_DATA_80 = 80;
    public static final int SIZE_META_DATA_92 = 92;
    public static final int SIZE_META_DATA = 104;

    /**
     * The sizes grow strictly with the suffix, from 395716 for V2 up to 1217892 for V0400, so no
     * two are equal and any byte count matches at most one of them. A new entry equal to an
     * existing one would make those two versions impossible to tell apart by length alone.
     */
    public static final int SIZE_CONFIG_DATA_V2 = 395716;
    public static final int SIZE_CONFIG_DATA_V3 = 574544;
    public static final int SIZE_CONFIG_DATA_V0301 = 583928;
    public static final int SIZE_CONFIG_DATA_V0302 = 584512;
    public static final int SIZE_CONFIG_DATA_V0303 = 584528;
    public static final int SIZE_CONFIG_DATA_V0304 = 623440;
    public static final int SIZE_CONFIG_DATA_V0305 = 748368;
    public static final int SIZE_CONFIG_DATA_V0306 = 785244;
    public static final int SIZE_CONFIG_DATA_V0307 = 901980;
    public static final int SIZE_CONFIG_DATA_V0308 = 1217372;
    public static final int SIZE_CONFIG_DATA_V0400 = 1217892;

    public static final int BLOCK_MAC_ID = 257;

    /**
     * The extension includes its leading dot, so it can be appended straight to a base name such
     * as config03 to give config03.dtc.
     */
    public static final String CFG_FILE_EXTENSION = ".dtc";
    public static final String CFG_FILE_CONFIG = "config";
    public static final String CFG_FILE_EXTENDED_CONFIG = "extendedconfig";
    /**
     * %02d zero-pads to at least two digits, so String.format(CFG_FILE_CONFIG_NR, 3) yields
     * config03, while 12 would yield config12 without padding.
     */
    public static final String CFG_FILE_CONFIG_NR = "config%02d";
    public static final String CFG_FILE_DEFAULT = "default";

    public static final String CHASSIS = "CHASSIS";
    public static final String MATXCAT = "MATXCAT";
    public static final String MATLCAT = "MATLCAT";
    public static final String MATXSFP = "MATXSFP";
    public static final String MATLSFP = "MATLSFP";
    public static final String MATXGRD = "MATXGRD";
    public static final String MATLGRD = "MATLGRD";
    public static final String MATXUNI = "MATXUNI";
    public static final String MATLUNI = "MATLUNI";

    public static final int MAX_FILE_SIZE = 2048;
    /**
     * 0x1f is 31 in decimal; LICENCE_KEY_LENGTH below is a separate value of 32 and is not derived
     * from it.
     */
    public static final int LICENCE_COUNT = 0x1f;
    public static final int LICENCE_KEY_LENGTH = 32;

    /**
     * P1 takes 0x00 for CPU or 0xff for ALL, and P2 takes 0x00 for GRID or 0x01 for MATRIX; 0xff
     * is 255, the largest unsigned byte.
     */
    public static final int CMD_P1_CPU = 0x00;
    public static final int CMD_P1_ALL = 0xff;
    public static final int CMD_P2_GRID = 0x00;
    public static final int CMD_P2_MATRIX = 0x01;

    /**
     * The array has nine slots built once when the interface is initialized: index 0 is the
     * default name and indexes 1 to 8 are config01 to config08 from CFG_FILE_CONFIG_NR, so
     * CONFIG_NAMES[n] for n from 1 to 8 is numbered configuration n. Index 9 or higher throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] CONFIG_NAMES = new String[]{
        CFG_FILE_DEFAULT,
        String.format(CFG_FILE_CONFIG_NR, 1),
        String.format(CFG_FILE_CONFIG_NR, 2),
        String.format(CFG_FILE_CONFIG_NR, 3),
        String.format(CFG_FILE_CONFIG_NR, 4),
        String.format(CFG_FILE_CONFIG_NR, 5),
        String.format(CFG_FILE_CONFIG_NR, 6),
        String.format(CFG_FILE_CONFIG_NR, 7),
        String.format(CFG_FILE_CONFIG_NR, 8)
    };

    /**
     * Each constant carries an id, a localized display name from Bundle, a port count and two
     * feature flags. The constructor takes them as (id, name, ports, hasDviHid, hasPxp), so the
     * fourth and fifth literals on each line are the flags, not counts. There is no lookup by id
     * in this enum, so code needing one must scan values(); ordinal() and getId() are separate
     * numbers and must not be mixed.
     */
    public enum TeraVersion implements Nameable, IDable {

        MATX008C(0, Bundle.TeraVersion_MATX008C(), 8, false, false),
        MATX048(1, Bundle.TeraVersion_MATX048(), 48, true, false),
        MATX048C(2, Bundle.TeraVersion_MATX048C(), 48, false, false),
        MATX080C(3, Bundle.TeraVersion_MATX080C(), 80, false, false),
        MATX080(4, Bundle.TeraVersion_MATX080(), 80, true, false),
        MATX160(5, Bundle.TeraVersion_MATX160(), 160, true, false),
        MATX288(6, Bundle.TeraVersion_MATX288(), 288, true, false),
        MATX576M(7, Bundle.TeraVersion_MATX576M(), 576, true, false),
        MATX576S(8, Bundle.TeraVersion_MATX576S(), 576, true, false),
        MATL008C(9, Bundle.TeraVersion_MATL008C(), 8, false, true),
        MATL048(10, Bundle.TeraVersion_MATL048(), 48, false, true),
        MATL040C(11, Bundle.TeraVersion_MATL040C(), 40, false, true),
        MATL080C(12, Bundle.TeraVersion_MATL080C(), 80, false, true),
        MATL080(13, Bundle.TeraVersion_MATL080(), 80, false, true),
        MATL160(14, Bundle.TeraVersion_MATL160(), 160, false, true),
        MATL288(15, Bundle.TeraVersion_MATL288(), 288, false, true),
        MATL576M(16, Bundle.TeraVersion_MATL576M(), 576, false, true),
        MATL576S(17, Bundle.TeraVersion_MATL576S(), 576, false, true),
        TERA048(18, Bundle.TeraVersion_TERA048(), 48, true, false),
        TERA080(19, Bundle.TeraVersion_TERA080(), 80, true, false),
        TERA160(20, Bundle.TeraVersion_TERA160(), 160, true, false),
        TERA288(21, Bundle.TeraVersion_TERA288(), 288, true, false),
        TERASW(22, Bundle.TeraVersion_TERASW(), 288, false, false),
        MATX6BP(23, Bundle.TeraVersion_MATX6BP(), 5, false, false),
        MATX21R(24, Bundle.TeraVersion_MATX21R(), 20, false, false),
        MATL6BP(24, Bundle.TeraVersion_MATL6BP(), 5, false, true),
        MATL21R(25, Bundle.TeraVersion_MATL21R(), 20, false, true),
        MATL160C(26, Bundle.TeraVersion_MATL160C(), 160, false, true),
        MATLX64(27, Bundle.TeraVersion_MATLX64(), 0, false, false);

        private final int id;
        private final String nameable;
        /**
         * Both flags are fixed per constant; in the table above no constant has both set, hasPxp
         * is true for the MATL entries from MATL008C to MATL160C, and MATLX64 has both false.
         */
        private final boolean hasDviHid;
        private final boolean hasPxp;
        /**
         * MATLX64 is the only entry with a count of 0; all others range from 5 to 576.
         */
        private final int ports;

        TeraVersion(int id, String nameable, int ports, boolean hasDviHid, boolean hasPxp) {
            this.id = id;
            this.nameable = nameable;
            this.ports = ports;
            this.hasDviHid = hasDviHid;
            this.hasPxp = hasPxp;
        }

        @Override
        public String getName() {
            return this.nameable;
        }

        @Override
        public int getId() {
            return this.id;
        }

        public int getPorts() {
            return this.ports;
        }

        public boolean hasDviHid() {
            return this.hasDviHid;
        }

        public boolean hasPxp() {
            return this.hasPxp;
        }

        /**
         * The test runs on the Bundle text held in nameable, not on name(), so the result follows
         * whatever that localized string contains. For a display name such as MATL160C it is true,
         * for MATX160 false.
         */
        public boolean isV2() {
            return nameable.contains(MATL);
        }

        /**
         * Both conditions are case-sensitive checks on the display text. Worked through with
         * sample display names: MATX048C gives true, MATX048 gives false because it does not end
         * in C, and MATL080C gives false because it contains MATL even though it ends in C.
         */
        public boolean isNiosCompact() {
            return !nameable.contains(MATL)
                && nameable.endsWith("C");
        }
    }

    /**
     * This enum has no display name and no lookup. DEFAULT and MASTER both carry 0, so getValue
     * alone cannot tell them apart, and any mapping from a value back to a constant has to pick
     * one of them; NONE uses -1, below all the other values, which are 0 or above.
     */
    public enum CpuType {

        NONE(-1),
        DEFAULT(0),
        MASTER(0),
        SECONDARY(2),
        SLAVE(16);

        private final int value;

        private CpuType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

    }

    /**
     * Ids run from 0 to 8 in declaration order, so here the id happens to equal ordinal();
     * valueOf(int) still matches on the id field, which keeps it correct if a constant is ever
     * inserted out of order.
     */
    public enum Keyboard implements Nameable, IDable {

        EN_US_103P(0, Bundle.Keyboard_EN_US_103P()),
        DE_DE_129(1, Bundle.Keyboard_DE_DE_129()),
        FR_BE_120(2, Bundle.Keyboard_FR_BE_120()),
        EN_GB_168(3, Bundle.Keyboard_EN_GB_168()),
        DE_CH_150G(4, Bundle.Keyboard_DE_CH_150G()),
        FR_FR_189(5, Bundle.Keyboard_FR_FR_189()),
        FR_CH_150F(6, Bundle.Keyboard_FR_CH_150F()),
        EN_GB_166(7, Bundle.Keyboard_EN_GB_166()),
        RU_1251(8, Bundle.Keyboard_RU_1251());

        private final int id;
        private final String nameable;

        Keyboard(int id, String nameable) {
            this.id = id;
            this.nameable = nameable;
        }

        @Override
        public String getName() {
            return this.nameable;
        }

        @Override
        public int getId() {
            return this.id;
        }

        /**
         * This overloads the implicit valueOf(String) by parameter type and does a linear scan of
         * values(). An id with no member, such as 9 or -1, throws IllegalArgumentException with
         * the id in the message.
         */
        public static Keyboard valueOf(int id) {
            for (Keyboard keyboard : Keyboard.values()) {
                if (keyboard.getId() == id) {
                    return keyboard;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    /**
     * Keys are lowercase strings. UNKNOWN reuses the key us, so valueOfKey never returns it: US,
     * declared earlier with the same key, is found first.
     */
    public enum ExtendedKeyboard implements Nameable {

        BE("be", Bundle.ExtendedKeyboard_BE()),
        CN("cn", Bundle.ExtendedKeyboard_CN()),
        GB("gb", Bundle.ExtendedKeyboard_GB()),
        US("us", Bundle.ExtendedKeyboard_US()),
        FR("fr", Bundle.ExtendedKeyboard_FR()),
        CH_FR("ch(fr)", Bundle.ExtendedKeyboard_CH_FR()),
        DE("de", Bundle.ExtendedKeyboard_DE()),
        AT("at", Bundle.ExtendedKeyboard_AT()),
        CH("ch", Bundle.ExtendedKeyboard_CH()),
        IL("il", Bundle.ExtendedKeyboard_IL()),
        IT("it", Bundle.ExtendedKeyboard_IT()),
        JP("jp", Bundle.ExtendedKeyboard_JP()),
        RU("ru", Bundle.ExtendedKeyboard_RU()),
        UNKNOWN("us", Bundle.ExtendedKeyboard_Unknown());

        private final String key;
        private final String nameable;

        ExtendedKeyboard(String key, String nameable) {
            this.key = key;
            this.nameable = nameable;
        }

        @Override
        public String getName() {
            return this.nameable;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Only the argument is lowercased before comparing, so US or Us both match us and CH(FR)
         * matches ch(fr); the stored keys therefore have to stay lowercase. A null key throws
         * NullPointerException from toLowerCase, and an unmatched key throws
         * IllegalArgumentException quoting the original text.
         */
        public static ExtendedKeyboard valueOfKey(String key) {
            for (ExtendedKeyboard keyboard : ExtendedKeyboard.values()) {
                if (keyboard.getKey().equals(key.toLowerCase())) {
                    return keyboard;
                }
            }
            throw new IllegalArgumentException(String.format("Key(%s) out of Range", key));
        }
    }

    /**
     * Each position pairs an id with an x and y value. The corner entries use small positive
     * numbers on the left and top (2 and 3) and negative ones on the right and bottom (-2 and -4);
     * CENTERED uses -128 for both, while CUSTOM uses 0x80, which is +128, so those two differ only
     * in sign.
     */
    public enum OsdPosition implements Nameable, IDable {

        CENTERED(0, Bundle.OsdPosition_centered(), -128, -128),
        TOPLEFT(1, Bundle.OsdPosition_top_left(), 0x02, 0x03),
        TOPRIGHT(2, Bundle.OsdPosition_top_right(), -2, 0x03),
        BOTTOMLEFT(3, Bundle.OsdPosition_bottom_left(), 0x02, -4),
        BOTTOMRIGHT(4, Bundle.OsdPosition_bottom_right(), -2, -4),
        CUSTOM(5, Bundle.OsdPosition_custom(), 0x80, 0x80);

        private final int id;
        private final String nameable;
        private final int x;
        private final int y;

        OsdPosition(int id, String nameable, int x, int y) {
            this.id = id;
            this.nameable = nameable;
            this.x = x;
            this.y = y;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.nameable;
        }

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        /**
         * Ids 0 to 5 have members; anything else, such as 6, throws IllegalArgumentException.
         */
        public static OsdPosition valueOf(int id) {
            for (OsdPosition osd : OsdPosition.values()) {
                if (osd.getId() == id) {
                    return osd;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }

        /**
         * Returns the first member whose stored x and y both match. An unmatched pair falls back
         * to CUSTOM instead of throwing: valueOf(2, 3) gives TOPLEFT, valueOf(-128, -128) gives
         * CENTERED, and valueOf(10, 10) gives CUSTOM even though CUSTOM's own stored pair is (128,
         * 128).
         */
        public static OsdPosition valueOf(int x, int y) {
            for (OsdPosition osd : OsdPosition.values()) {
                if (osd.getX() == x
                    && osd.getY() == y) {
                    return osd;
                }
            }
            return CUSTOM;
        }
    }

    /**
     * Ids are written in hex, with DEFAULT as 0 and OFF as 0xff; SCROLLLOCK shares 0x47 with
     * FastKey.SCROLLLOCK.
     */
    public enum HotKey implements Nameable, IDable {

        DEFAULT(0, Bundle.HotKey_Default()),
        SCROLLLOCK(0x47, Bundle.HotKey_ScrollLock()),
        LEFTSHIFT(0xf1, Bundle.HotKey_LeftShift()),
        LEFTCONTROL(0xf0, Bundle.HotKey_LeftControl()),
        LEFTALT(0xf2, Bundle.HotKey_LeftAlt()),
        RIGHTSHIFT(0xf5, Bundle.HotKey_RightShift()),
        RIGHTCONTROL(0xf4, Bundle.HotKey_RightControl()),
        RIGHTALT(0xf6, Bundle.HotKey_RightAlt()),
        LEFTWIN(0xf3, Bundle.HotKey_LeftWin()),
        RIGHTWIN(0xf7, Bundle.HotKey_RightWin()),
        OFF(0xff, Bundle.HotKey_Off());

        private final int id;
        private final String nameable;

        private HotKey(int id, String nameable) {
            this.id = id;
            this.nameable = nameable;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.nameable;
        }

        /**
         * Unlike FastKey.valueOf, an unknown id throws here instead of falling back: 0x48 throws
         * IllegalArgumentException although FastKey maps the same number to PAUSE.
         */
        public static HotKey valueOf(int id) {
            for (HotKey hotkey : HotKey.values()) {
                if (hotkey.getId() == id) {
                    return hotkey;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    /**
     * CUSTOM, with id -1, is the fallback member that valueOf returns for codes with no member of
     * their own; its display name comes from Bundle.FastKey_NotSupported called with an empty
     * string.
     */
    public enum FastKey implements Nameable, IDable {

        CUSTOM(-1, Bundle.FastKey_NotSupported("")),
        DEFAULT(0, Bundle.FastKey_Default()),
        TAB(0x2b, Bundle.FastKey_2B()),
        SPACEBAR(0x2c, Bundle.FastKey_2C()),
        CAPSLOCK(0x39, Bundle.FastKey_39()),
        F1(0x3a, Bundle.FastKey_3A()),
        F2(0x3b, Bundle.FastKey_3B()),
        F3(0x3c, Bundle.FastKey_3C()),
        F4(0x3d, Bundle.FastKey_3D()),
        F5(0x3e, Bundle.FastKey_3E()),
        F6(0x3f, Bundle.FastKey_3F()),
        F7(0x40, Bundle.FastKey_40()),
        F8(0x41, Bundle.FastKey_41()),
        F9(0x42, Bundle.FastKey_42()),
        F10(0x43, Bundle.FastKey_43()),
        F11(0x44, Bundle.FastKey_44()),
        F12(0x45, Bundle.FastKey_45()),
        PRINTSCREEN(0x46, Bundle.FastKey_46()),
        SCROLLLOCK(0x47, Bundle.FastKey_47()),
        PAUSE(0x48, Bundle.FastKey_48()),
        INSERT(0x49, Bundle.FastKey_49()),
        HOME(0x4a, Bundle.FastKey_4A()),
        PAGEUP(0x4b, Bundle.FastKey_4B()),
        END(0x4d, Bundle.FastKey_4D()),
        PAGEDOWN(0x4e, Bundle.FastKey_4E()),
        PAGEARROW(0x4f, Bundle.FastKey_4F()),
        LEFTARROW(0x50, Bundle.FastKey_50()),
        DOWNARROW(0x51, Bundle.FastKey_51()),
        UPARROW(0x52, Bundle.FastKey_52()),
        OFF(0xff, Bundle.FastKey_Off());

        private final int id;
        private final String nameable;

        private FastKey(int id, String nameable) {
            this.id = id;
            this.nameable = nameable;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.nameable;
        }

        /**
         * This never throws: any id that is not listed returns CUSTOM. For instance 0x4c, which
         * lies between PAGEUP (0x4b) and END (0x4d) and has no member, returns CUSTOM, and so does
         * -1 by direct match.
         */
        public static FastKey valueOf(int id) {
            for (FastKey fastKey : FastKey.values()) {
                if (fastKey.getId() == id) {
                    return fastKey;
                }
            }

            return CUSTOM;
        }
    }

    /**
     * Ids are not in declaration order: M1280x800 has id 7 while the constant after it has 3, and
     * the used ids are 0 and 2 to 9. Conversion therefore has to go through valueOf(int) and
     * getId, never through ordinal().
     */
    public enum VideoMode implements Nameable, IDable {

        VAR(0, Bundle.VideoMode_var()),
        M1024x768(2, Bundle.VideoMode_1024x768()),
        M1280x800(7, Bundle.VideoMode_1280x800()),
        M1280x1024(3, Bundle.VideoMode_1280x1024()),
        M1600x900(9, Bundle.VideoMode_1600x900()),
        M1600x1200(4, Bundle.VideoMode_1600x1200()),
        M1680x1050(8, Bundle.VideoMode_1680x1050()),
        M1920x1080(5, Bundle.VideoMode_1920x1080()),
        M1920x1200(6, Bundle.VideoMode_1920x1200());

        private final int id;
        private final String nameable;

        private VideoMode(int id, String nameable) {
            this.id = id;
            this.nameable = nameable;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.nameable;
        }

        /**
         * No member has id 1, so valueOf(1) throws IllegalArgumentException, as does any id above
         * 9.
         */
        public static VideoMode valueOf(int id) {
            for (VideoMode osd : VideoMode.values()) {
                if (osd.getId() == id) {
                    return osd;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    /**
     * Each member pairs an id with a width and height in the same units as its name; FULLSCREEN
     * and NOTSUPPORTED both store 0 by 0. No member has id 3, so ids run 0 to 2 and then 4 to 13.
     */
    public enum VideoMode2 implements Nameable, IDable {

        FULLSCREEN(0, Bundle.VideoMode2_FullScreen(), 0, 0),
        M1920x1080(1, Bundle.VideoMode2_1920x1080(), 1920, 1080),
        M1680x1050(2, Bundle.VideoMode2_1680x1050(), 1680, 1050),
        M1600x900(4, Bundle.VideoMode2_1600x900(), 1600, 900),
        M1440x900(5, Bundle.VideoMode2_1440x900(), 1440, 900),
        M1280x1024(6, Bundle.VideoMode2_1280x1024(), 1280, 1024),
        M1280x960(7, Bundle.VideoMode2_1280x960(), 1280, 960),
        M1280x768(8, Bundle.VideoMode2_1280x768(), 1280, 768),
        M1280x720(9, Bundle.VideoMode2_1280x720(), 1280, 720),
        M1024x768(10, Bundle.VideoMode2_1024x768(), 1024, 768),
        M800x600(11, Bundle.VideoMode2_800x600(), 800, 600),
        M640x480(12, Bundle.VideoMode2_640x480(), 640, 480),
        NOTSUPPORTED(13, Bundle.VideoMode2_notSupported(), 0, 0);

        private final int id;
        private final String name;
        private final int width;
        private final int height;

        VideoMode2(int id, String name, int width, int height) {
            this.id = id;
            this.name = name;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        /**
         * Ids 3, negatives and anything above 13 throw IllegalArgumentException.
         */
        public static VideoMode2 valueOf(int id) {
            for (VideoMode2 videoMode : VideoMode2.values()) {
                if (videoMode.getId() == id) {
                    return videoMode;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }

        /**
         * Returns the first member with exactly this width and height. Since FULLSCREEN is
         * declared before NOTSUPPORTED and both are 0 by 0, valueOf(0, 0) gives FULLSCREEN; a size
         * with no member, such as 1366 by 768, gives NOTSUPPORTED rather than throwing.
         */
        public static VideoMode2 valueOf(int width, int height) {
            for (VideoMode2 videoMode : VideoMode2.values()) {
                if (videoMode.getWidth() == width
                        && videoMode.getHeight() == height) {
                    return videoMode;
                }
            }
            return NOTSUPPORTED;
        }
    }

    public interface GPIO {

        /**
         * The masks split a word into a command in the upper 16 bits and a parameter in the lower
         * 16: for 0x00020005, (w & MSK_CMD) >>> SHIFT_CMD is 2 and w & MSK_PARAMETER is 5. MSK_CMD
         * includes the sign bit, so a plain >> would carry it into the result for commands of
         * 0x8000 and above; the unsigned >>> does not.
         */
        public static final int MSK_CMD = 0xffff0000;
        public static final int MSK_PARAMETER = 0x0000ffff;
        public static final int SHIFT_CMD = 16;
        public static final int SHIFT = 8;

        /**
         * Each modifier owns one bit of a byte, left-hand keys in the low nibble and right-hand
         * keys in the high nibble, and each right-hand value is its left-hand value shifted left
         * by 4. A set of modifiers is an OR, for example LEFT_CTRL | RIGHT_ALT is 0x41.
         */
        public interface MODIFICATION_KEY {

            public static final int LEFT_CTRL = 0x01;
            public static final int LEFT_SHIFT = 0x02;
            public static final int LEFT_ALT = 0x04;
            public static final int LEFT_WIN = 0x08;
            public static final int RIGHT_CTRL = 0x10;
            public static final int RIGHT_SHIFT = 0x20;
            public static final int RIGHT_ALT = 0x40;
            public static final int RIGHT_WIN = 0x80;

        }

        public interface CMD {

            public enum Command implements Nameable, IDable {

                MSC20(0, Bundle.Gpio_command_msc20()),
                FAVORITES(1, Bundle.Gpio_command_favorites()),
                MACROS(2, Bundle.Gpio_command_macros()),
                KEYS(3, Bundle.Gpio_command_keys());

                private final int id;
                private final String nameable;

                Command(int id, String nameable) {
                    this.id = id;
                    this.nameable = nameable;
                }

                @Override
                public int getId() {
                    return this.id;
                }

                @Override
                public String getName() {
                    return this.nameable;
                }

                /**
                 * Ids 0 to 3 follow declaration order; any other id, such as 4, throws
                 * IllegalArgumentException.
                 */
                public static Command valueOf(int id) {
                    for (Command command : Command.values()) {
                        if (command.getId() == id) {
                            return command;
                        }
                    }
                    throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
                }
            }

        }

    }

    public interface FUNCTION_KEY {

        public static final int SIZE = 8;
        public static final int COUNT = 8192;

        /**
         * The _16 and _32 suffixes name two parallel encodings used throughout FUNCTION_KEY; here
         * FKEY_SIZE_16 and FKEY_COUNT_16 are 16, and the _32 pair is 32.
         */
        public static final int FKEY_SIZE_16 = 0x10;
        public static final int FKEY_SIZE_32 = 0x20;
        public static final int FKEY_COUNT_16 = 0x10;
        public static final int FKEY_COUNT_32 = 0x20;

        public interface CMD {

            /**
             * In the _16 layout the command is the 4-bit field at bits 24 to 27, and in the _32
             * layout the 4-bit field at bits 25 to 28; each SHIFT_CMD value is the lowest bit of
             * its mask. Example: (0x05000000 & MSK_CMD_16) >> SHIFT_CMD_16 is 5 and (0x0a000000 &
             * MSK_CMD_32) >> SHIFT_CMD_32 is also 5. Four bits hold 0 to 15, room for the codes 1
             * to 12 below.
             */
            public static final int MSK_CMD_16 = 0x0f000000;
            public static final int MSK_CMD_32 = 0x1e000000;
            /**
             * MSK_P1 and MSK_P2 split a word into its upper and lower 16 bits; SHIFT_P2 is 0, so
             * reading P2 needs only the mask.
             */
            public static final int MSK_P1 = 0xffff0000;
            public static final int MSK_P2 = 0x0000ffff;
            public static final int SHIFT_CMD_16 = 24;
            public static final int SHIFT_CMD_32 = 25;
            public static final int SHIFT_P1 = 16;
            public static final int SHIFT_P2 = 0;

            /**
             * Codes 1 to 12 each become the id of one Command constant below, and 0 is used by
             * NoFunction, so all thirteen fit the 4-bit command field.
             */
            public static final int CONNECT = 1;
            public static final int VIDEO = 2;
            public static final int DISCONNECT = 3;
            public static final int LOGOUT = 4;
            public static final int ASSIGNCPU = 5;
            public static final int ASSIGNCON = 6;
            public static final int PRIVATE = 7;
            public static final int PUSH = 8;
            public static final int PUSHVIDEO = 9;
            public static final int GET = 10;
            public static final int GETVIDEO = 11;
            public static final int LOGIN = 12;

            /**
             * Declaration order differs from id order (ConnectPrivate, id 7, comes before
             * Disconnect, id 3), so convert between code and constant with valueOf(int) and getId,
             * never with ordinal().
             */
            public enum Command implements Nameable, IDable {

                NoFunction(0, Bundle.FunctionKey_command_noFunction()),
                Connect(CMD.CONNECT, Bundle.FunctionKey_command_connect()),
                ConnectVideo(CMD.VIDEO, Bundle.FunctionKey_command_connectvideo()),
                ConnectPrivate(CMD.PRIVATE, Bundle.FunctionKey_command_private()),
                Disconnect(CMD.DISCONNECT, Bundle.FunctionKey_command_disconnect()),
                Logout(CMD.LOGOUT, Bundle.FunctionKey_command_logout()),
                AssignCpu(CMD.ASSIGNCPU, Bundle.FunctionKey_command_assigncpu()),
                AssignCon(CMD.ASSIGNCON, Bundle.FunctionKey_command_assigncon()),
                Push(CMD.PUSH, Bundle.FunctionKey_command_push()),
                PushVideo(CMD.PUSHVIDEO, Bundle.FunctionKey_command_pushvideo()),
                Get(CMD.GET, Bundle.FunctionKey_command_get()),
                GetVideo(CMD.GETVIDEO, Bundle.FunctionKey_command_getvideo()),
                Login(CMD.LOGIN, Bundle.FunctionKey_command_login());

                private final int id;
                private final String nameable;

                Command(int id, String nameable) {
                    this.id = id;
                    this.nameable = nameable;
                }

                @Override
                public int getId() {
                    return this.id;
                }

                @Override
                public String getName() {
                    return this.nameable;
                }

                /**
                 * Ids outside 0 to 12, such as 13 or -1, throw IllegalArgumentException.
                 */
                public static Command valueOf(int id) {
                    for (Command command : Command.values()) {
                        if (command.getId() == id) {
                            return command;
                        }
                    }
                    throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
                }
            }
        }

        public interface POS {

            /**
             * In the _16 layout the position is bits 20 to 23 (mask 0x00f00000, shift 20) and in
             * the _32 layout bits 21 to 24 (mask 0x01e00000, shift 21). P1 to P16 are the indexes
             * 0 to 15 already shifted left by 20, so P5 is 0x00400000 and (P5 & MSK_POS_16) >>
             * SHIFT_POS_16 is 4; SP1 to SP16 continue the same step as indexes 16 to 31.
             */
            public static final int MSK_POS_16 = 0x00f00000;
            public static final int MSK_POS_32 = 0x01e00000;
            public static final int SHIFT_POS_16 = 20;
            public static final int SHIFT_POS_32 = 21;
            public static final int P1 = 0x00000000;
            public static final int P2 = 0x00100000;
            public static final int P3 = 0x00200000;
            public static final int P4 = 0x00300000;
            public static final int P5 = 0x00400000;
            public static final int P6 = 0x00500000;
            public static final int P7 = 0x00600000;
            public static final int P8 = 0x00700000;
            public static final int P9 = 0x00800000;
            public static final int P10 = 0x00900000;
            public static final int P11 = 0x00a00000;
            public static final int P12 = 0x00b00000;
            public static final int P13 = 0x00c00000;
            public static final int P14 = 0x00d00000;
            public static final int P15 = 0x00e00000;
            public static final int P16 = 0x00f00000;
            public static final int SP1 = 0x01000000;
            public static final int SP2 = 0x01100000;
            public static final int SP3 = 0x01200000;
            public static final int SP4 = 0x01300000;
            public static final int SP5 = 0x01400000;
            public static final int SP6 = 0x01500000;
            public static final int SP7 = 0x01600000;
            public static final int SP8 = 0x01700000;
            public static final int SP9 = 0x01800000;
            public static final int SP10 = 0x01900000;
            public static final int SP11 = 0x01a00000;
            public static final int SP12 = 0x01b00000;
            public static final int SP13 = 0x01c00000;
            public static final int SP14 = 0x01d00000;
            public static final int SP15 = 0x01e00000;
            public static final int SP16 = 0x01f00000;

        }

        public interface KEY {

            /**
             * MSK_KEY_16 selects a 4-bit key index at bits 16 to 19 and MSK_KEY_32 a 5-bit one at
             * bits 16 to 20, both brought down by SHIFT_KEY. F1 to F16 are indexes 0 to 15 and SF1
             * to SF16 are 16 to 31, all pre-shifted by 16, so SF1 at 0x00100000 is only kept by
             * the _32 mask; MSK_INDEX keeps the low 16 bits.
             */
            public static final int MSK_KEY_16 = 0x000f0000;
            public static final int MSK_KEY_32 = 0x001f0000;
            public static final int MSK_INDEX = 0x0000ffff;
            /**
             * Each find mask is the OR of its layout's flag bits with the key and index fields:
             * MSK_FIND_16 is CON_16 | USER_16 | MSK_KEY_16 | MSK_INDEX = 0xc00fffff, and
             * MSK_FIND_32 is CON_32 | MSK_KEY_32 | MSK_INDEX = 0x201fffff. Neither includes its
             * layout's NEWDATA bit, so masking with them drops that flag.
             */
            public static final int MSK_FIND_16 = 0xc00fffff;
            public static final int MSK_FIND_32 = 0x201fffff;
            /**
             * The flag bits trade places between layouts: 0x20000000 is NEWDATA_16 but CON_32, and
             * 0x80000000 is CON_16 but NEWDATA_32, so a word has to be read with the constants of
             * the layout it was written in.
             */
            public static final int NEWDATA_16 = 0x20000000;
            public static final int NEWDATA_32 = 0x80000000;
            public static final int USER_16 = 0x40000000;
            public static final int CON_16 = 0x80000000;
            public static final int CON_32 = 0x20000000;
            public static final int SHIFT_KEY = 16;
            public static final int F1 = 0x00000000;
            public static final int F2 = 0x00010000;
            public static final int F3 = 0x00020000;
            public static final int F4 = 0x00030000;
            public static final int F5 = 0x00040000;
            public static final int F6 = 0x00050000;
            public static final int F7 = 0x00060000;
            public static final int F8 = 0x00070000;
            public static final int F9 = 0x00080000;
            public static final int F10 = 0x00090000;
            public static final int F11 = 0x000a0000;
            public static final int F12 = 0x000b0000;
            public static final int F13 = 0x000c0000;
            public static final int F14 = 0x000d0000;
            public static final int F15 = 0x000e0000;
            public static final int F16 = 0x000f0000;
            public static final int SF1 = 0x00100000;
            public static final int SF2 = 0x00110000;
            public static final int SF3 = 0x00120000;
            public static final int SF4 = 0x00130000;
            public static final int SF5 = 0x00140000;
            public static final int SF6 = 0x00150000;
            public static final int SF7 = 0x00160000;
            public static final int SF8 = 0x00170000;
            public static final int SF9 = 0x00180000;
            public static final int SF10 = 0x00190000;
            public static final int SF11 = 0x001a0000;
            public static final int SF12 = 0x001b0000;
            public static final int SF13 = 0x001c0000;
            public static final int SF14 = 0x001d0000;
            public static final int SF15 = 0x001e0000;
            public static final int SF16 = 0x001f0000;

        }

    }

    public interface CONTROLGROUP {

        /**
         * COUNT is 512; each group's Arrangement and Owner are stored as the small ids of the
         * enums below.
         */
        public static final int COUNT = 512;

        /**
         * Ids 0 to 3 follow declaration order; valueOf(int) throws IllegalArgumentException for
         * anything else.
         */
        public enum Arrangement implements Nameable, IDable {

            HORIZONTAL(0, Bundle.Arrangement_Horizontal()),
            BLOCK(1, Bundle.Arrangement_Block()),
            FREE(2, Bundle.Arrangement_Free()),
            MSC20(3, Bundle.Arrangement_Msc20());

            private final int id;
            private final String nameable;

            Arrangement(int id, String nameable) {
                this.id = id;
                this.nameable = nameable;
            }

            @Override
            public int getId() {
                return this.id;
            }

            @Override
            public String getName() {
                return this.nameable;
            }

            public static Arrangement valueOf(int id) {
                for (Arrangement value : Arrangement.values()) {
                    if (value.getId() == id) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
            }
        }

        /**
         * SHARED is 0 and DISPLAY1 to DISPLAY4 are 1 to 4, so a display owner's id equals its
         * number.
         */
        public enum Owner implements Nameable, IDable {

            SHARED(0, Bundle.Owner_Shared()),
            DISPLAY1(1, Bundle.Owner_Screen1()),
            DISPLAY2(2, Bundle.Owner_Screen2()),
            DISPLAY3(3, Bundle.Owner_Screen3()),
            DISPLAY4(4, Bundle.Owner_Screen4());

            private final int id;
            private final String nameable;

            Owner(int id, String nameable) {
                this.id = id;
                this.nameable = nameable;
            }

            @Override
            public int getId() {
                return this.id;
            }

            @Override
            public String getName() {
                return this.nameable;
            }

            /**
             * The error text starts with Owner, unlike the other id lookups in this interface,
             * which makes the failing lookup easy to spot in a log.
             */
            public static Owner valueOf(int id) {
                for (Owner value : Owner.values()) {
                    if (value.getId() == id) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(String.format("Owner ID(%d) out of Range", id));
            }
        }

        public interface MASK {

            /**
             * Each field is one hex nibble: DISPLAYS bits 0 to 3, ROW 4 to 7, COL 8 to 11, HEIGHT
             * 12 to 15, WIDTH 16 to 19, so the shifts are 0, 4, 8, 12 and 16. Example: 0x00021342
             * gives displays 2, row 4, column 3, height 1 and width 2.
             */
            public static final int DISPLAYS = 0x0000000f;
            public static final int ROW = 0x000000f0;
            public static final int COL = 0x00000f00;
            public static final int HEIGHT = 0x0000f000;
            public static final int WIDTH = 0x000f0000;

        }

        /**
         * Single-bit flags tested with AND; MANUAL is 0x80000000, the sign bit, so a word with it
         * set is negative and must be tested as (status & MANUAL) != 0 rather than with a
         * greater-than-zero comparison.
         */
        public interface STATUS {

            public static final int ARRANGEMENT = 0x00000001;
            public static final int AVAILABLE = 0x00001000;
            public static final int ACTIVE = 0x00002000;
            public static final int MANUAL = 0x80000000;

        }
    }

    public interface MATRIX {

        /**
         * In decimal the counts are 16, 24 and 32, and SIZE 0x3c is 60.
         */
        public static final int COUNT_16 = 0x10;
        public static final int COUNT_24 = 0x18;
        public static final int COUNT = 0x20;
        public static final int SIZE = 0x3c;

        public interface SYSTEM_STATUS {

            /**
             * SIZE_V1 is 8 and SIZE_V2 0x14 is 20. The flags below are distinct single bits that
             * together use all 32 bits, from TASKMAINACTIVE at bit 0 to FAN2ERROR at bit 31.
             */
            public static final int SIZE_V1 = 0x08;
            public static final int SIZE_V2 = 0x14;
            public static final int TASKMAINACTIVE = 0x00000001;
            public static final int TASKLANACTIVE = 0x00000002;
            public static final int TASKSOCKETACTIVE = 0x00000004;
            public static final int TASKSWITCHACTIVE = 0x00000008;
            public static final int TASKSYNCACTIVE = 0x00000010;
            public static final int TASKUARTACTIVE = 0x00000020;
            public static final int TASKINTACTIVE = 0x00000040;
            public static final int TASKOSD1ACTIVE = 0x00000080;
            public static final int MINDSPEEDACTIVE = 0x00000100;
            public static final int MINDSPEEDTEMPALERT = 0x00000200;
            public static final int GRIDACTIVE = 0x00000400;
            public static final int GRIDMASTER = 0x00000800;
            public static final int MASTERCPU = 0x00001000;
            public static final int SLAVECPU = 0x00002000;
            public static final int PRIMARYCPU = 0x00004000;
            public static final int SECONDARYCPU = 0x00008000;
            /**
             * Each power supply takes three consecutive bits in the order AVAILABLE, OK, ERROR,
             * starting at bit 16, so POWERn AVAILABLE is 0x00010000 << 3 * (n - 1): for n = 3 that
             * is 0x00400000. The two fans then take bits 28 to 31 as OK and ERROR pairs.
             */
            public static final int POWER1AVAILABLE = 0x00010000;
            public static final int POWER1OK = 0x00020000;
            public static final int POWER1ERROR = 0x00040000;
            public static final int POWER2AVAILABLE = 0x00080000;
            public static final int POWER2OK = 0x00100000;
            public static final int POWER2ERROR = 0x00200000;
            public static final int POWER3AVAILABLE = 0x00400000;
            public static final int POWER3OK = 0x00800000;
            public static final int POWER3ERROR = 0x01000000;
            public static final int POWER4AVAILABLE = 0x02000000;
            public static final int POWER4OK = 0x04000000;
            public static final int POWER4ERROR = 0x08000000;
            public static final int FAN1OK = 0x10000000;
            public static final int FAN1ERROR = 0x20000000;
            public static final int FAN2OK = 0x40000000;
            public static final int FAN2ERROR = 0x80000000;

        }

        /**
         * Bits 0 to 11 are consecutive flags, MASTER sits alone at bit 16, and bits 28 to 31 hold
         * UPDATEGRID, DELETE, NEWDATA and ACTIVE, the same four high bits REMOTE.STATUS uses for
         * UPDATEGRID, DELETE, NEW and ACTIVE.
         */
        public interface STATUS {

            public static final int ONLINE = 0x00000001;
            public static final int GETMASTER = 0x00000002;
            public static final int CONNECT = 0x00000004;
            public static final int GETCONFIG = 0x00000008;
            public static final int GETMODULE = 0x00000010;
            public static final int SETCON = 0x00000020;
            public static final int SETCPU = 0x00000040;
            public static final int SETCPUCON = 0x00000080;
            public static final int CONNECTPORT = 0x00000100;
            public static final int POWERPORT = 0x00000200;
            public static final int GETGRIDSTATUS = 0x00000400;
            public static final int GETGRIDREQUEST = 0x00000800;
            public static final int MASTER = 0x00010000;
            public static final int UPDATEGRID = 0x10000000;
            public static final int DELETE = 0x20000000;
            public static final int NEWDATA = 0x40000000;
            public static final int ACTIVE = 0x80000000;

        }

        /**
         * Each id equals the number in its name string, from 0 to 576, and each of these counts
         * appears among the TeraVersion port counts; there is no valueOf(int), so a lookup by
         * count has to scan values().
         */
        public static enum Ports implements Nameable, IDable {

            P0(0, "0"),
            P8(8, "8"),
            P40(40, "40"),
            P48(48, "48"),
            P80(80, "80"),
            P160(160, "160"),
            P288(288, "288"),
            P576(576, "576");

            private final int idable;
            private final String nameable;

            Ports(int idable, String nameable) {
                this.idable = idable;
                this.nameable = nameable;
            }

            @Override
            public int getId() {
                return this.idable;
            }

            @Override
            public String getName() {
                return this.nameable;
            }

        }
    }

    public interface REMOTE {

        public static final int COUNT = 256;
        public static final int SIZE_144 = 144;
        public static final int SIZE = 312;
        public static final int ID_LENGTH = 5;
        /**
         * %05d pads to ID_LENGTH digits, so id 42 formats as CFG_00042; the width is a minimum, so
         * an id above 99999 produces more than five digits.
         */
        public static final String NAME_FORMAT_STRING = "CFG_%05d";

        /**
         * The value is the bit pattern for the protocol: BLAST's 256 equals OPTION.VMW_BLAST
         * (0x0100) and PCOIP's is 0, so ORing getValue() into an OPTION word either sets that bit
         * or leaves it clear.
         */
        public enum Protocol implements IDable, Nameable {

            PCOIP(0, Bundle.Protocol_Pcoip(), 0),
            BLAST(1, Bundle.Protocol_Blast(), 256);

            private final int id;
            private final String name;
            private final int value;

            Protocol(int id, String name, int value) {
                this.id = id;
                this.name = name;
                this.value = value;
            }

            @Override
            public int getId() {
                return this.id;
            }

            @Override
            public String getName() {
                return this.name;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * Mirrors Protocol: APPLICATION's value 512 equals OPTION.VMW_APPLICATION (0x0200) and
         * DESKTOP's 0 leaves that bit clear.
         */
        public enum VmType implements IDable, Nameable {

            DESKTOP(0, Bundle.VmType_Desktop(), 0),
            APPLICATION(1, Bundle.VmType_Application(), 512);

            private final int id;
            private final String name;
            private final int value;

            VmType(int id, String name, int value) {
                this.id = id;
                this.name = name;
                this.value = value;
            }

            @Override
            public int getId() {
                return this.id;
            }

            @Override
            public String getName() {
                return this.name;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * The port is the usual default TCP port where one applies: 22 for SSH, 3389 for both RDP
         * and RemoteFX, 5900 for VNC and 443, the HTTPS port, for VMW; NONE and WEB carry 0.
         */
        public enum Type implements IDable, Nameable {

            NONE(0, Bundle.Type_None(), 0),
            SSH(1, Bundle.Type_SSH(), 22),
            RDP(2, Bundle.Type_RDP(), 3389),
            REMOTEFX(3, Bundle.Type_RemoteFX(), 3389),
            VNC(4, Bundle.Type_VNC(), 5900),
            WEB(5, Bundle.Type_WEB(), 0),
            VMW(6, Bundle.Type_VMW(), 443);

            private final int id;
            private final String name;
            private final int port;

            Type(int id, String name, int port) {
                this.id = id;
                this.name = name;
                this.port = port;
            }

            @Override
            public String getName() {
                return this.name;
            }

            @Override
            public int getId() {
                return this.id;
            }

            public int getPort() {
                return this.port;
            }

            /**
             * Ids 0 to 6 follow declaration order; any other id throws IllegalArgumentException.
             */
            public static Type valueOf(int id) {
                for (Type type : Type.values()) {
                    if (type.getId() == id) {
                        return type;
                    }
                }
                throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
            }
        }

        /**
         * Bits 0 to 4 are independent options and bits 8 and 9 hold the VMW choices that match
         * Protocol.BLAST and VmType.APPLICATION values. Example: FULLSCREEN | SOUND | VMW_BLAST is
         * 0x0103.
         */
        public interface OPTION {

            public static final int FULLSCREEN = 0x0001;
            public static final int SOUND = 0x0002;
            public static final int SOUND_REMOTE = 0x0004;
            public static final int SSO_LOGIN = 0x0008;
            public static final int DUAL_HEAD = 0x0010;
            public static final int VMW_BLAST = 0x0100;
            public static final int VMW_APPLICATION = 0x0200;

        }

        /**
         * The three low bits are automatic behaviours, each tested alone with AND; the high four
         * bits follow the UPDATEGRID, DELETE, NEW and ACTIVE pattern, and ACTIVE makes the int
         * negative when set.
         */
        public interface STATUS {

            public static final int AUTOSTART = 0x00000001;
            public static final int AUTOCLOSE = 0x00000002;
            public static final int AUTOLOGIN = 0x00000004;
            public static final int UPDATEGRID = 0x10000000;
            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;

        }

    }

    /**
     * The id is a whole-hour UTC offset matching the constant's name, from -11 to 12, and the
     * alias is a region/city zone ID of the tz database, the form accepted by java.time.ZoneId.of
     * and java.util.TimeZone.getTimeZone.
     */
    public enum TimeZone implements Nameable, IDable {

        UTC_MINUS_11(-11, Bundle.TimeZone_UTC_MINUS_11(), "Pacific/Niue"),
        UTC_MINUS_10(-10, Bundle.TimeZone_UTC_MINUS_10(), "Pacific/Honolulu"),
        UTC_MINUS_9(-9, Bundle.TimeZone_UTC_MINUS_9(), "America/Juneau"),
        UTC_MINUS_8(-8, Bundle.TimeZone_UTC_MINUS_8(), "America/Anchorage"),
        UTC_MINUS_7(-7, Bundle.TimeZone_UTC_MINUS_7(), "America/Los_Angeles"),
        UTC_MINUS_6(-6, Bundle.TimeZone_UTC_MINUS_6(), "America/Guatemala"),
        UTC_MINUS_5(-5, Bundle.TimeZone_UTC_MINUS_5(), "America/Mexico_City"),
        UTC_MINUS_4(-4, Bundle.TimeZone_UTC_MINUS_4(), "America/New_York"),
        UTC_MINUS_3(-3, Bundle.TimeZone_UTC_MINUS_3(), "America/Argentina/Buenos_Aires"),
        UTC_MINUS_2(-2, Bundle.TimeZone_UTC_MINUS_2(), "Atlantic/South_Georgia"),
        UTC_MINUS_1(-1, Bundle.TimeZone_UTC_MINUS_1(), "Atlantic/Azores"),
        UTC_0(0, Bundle.TimeZone_UTC_0(), "UTC"),
        UTC_PLUS_1(1, Bundle.TimeZone_UTC_PLUS_1(), "Europe/Berlin"),
        UTC_PLUS_2(2, Bundle.TimeZone_UTC_PLUS_2(), "Europe/Athens"),
        UTC_PLUS_3(3, Bundle.TimeZone_UTC_PLUS_3(), "Europe/Moscow"),
        UTC_PLUS_4(4, Bundle.TimeZone_UTC_PLUS_4(), "Asia/Baku"),
        UTC_PLUS_5(5, Bundle.TimeZone_UTC_PLUS_5(), "Asia/Karachi"),
        UTC_PLUS_6(6, Bundle.TimeZone_UTC_PLUS_6(), "Asia/Novosibirsk"),
        UTC_PLUS_7(7, Bundle.TimeZone_UTC_PLUS_7(), "Asia/Bangkok"),
        UTC_PLUS_8(8, Bundle.TimeZone_UTC_PLUS_8(), "Asia/Singapore"),
        UTC_PLUS_9(9, Bundle.TimeZone_UTC_PLUS_9(), "Asia/Tokyo"),
        UTC_PLUS_10(10, Bundle.TimeZone_UTC_PLUS_10(), "Australia/Brisbane"),
        UTC_PLUS_11(11, Bundle.TimeZone_UTC_PLUS_11(), "Pacific/Norfolk"),
        UTC_PLUS_12(12, Bundle.TimeZone_UTC_PLUS_12(), "Pacific/Auckland"),
        /**
         * UNKNOWN repeats UTC_0's id 0 and alias UTC, so neither lookup below ever returns it;
         * only code naming it directly gets it.
         */
        UNKNOWN(0, Bundle.TimeZone_UNKNOWN(), "UTC");

        private final int id;
        private final String nameable;
        private final String alias;

        private TimeZone(int id, String nameable, String alias) {
            this.id = id;
            this.nameable = nameable;
            this.alias = alias;
        }

        @Override
        public String getName() {
            return this.nameable;
        }

        @Override
        public int getId() {
            return this.id;
        }

        public String getAlias() {
            return this.alias;
        }

        /**
         * Returns the first member with that offset, so valueOf(0) gives UTC_0, never UNKNOWN;
         * offsets outside -11 to 12, such as 13 or -12, throw IllegalArgumentException.
         */
        public static TimeZone valueOf(int id) {
            for (TimeZone timeZone : TimeZone.values()) {
                if (timeZone.getId() == id) {
                    return timeZone;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }

        /**
         * Both sides are upper-cased before comparing, so europe/berlin finds UTC_PLUS_1 and utc
         * finds UTC_0, which comes before UNKNOWN. A null alias throws NullPointerException and an
         * unknown one IllegalArgumentException.
         */
        public static TimeZone valueOfAlias(String alias) {
            for (TimeZone timeZone : TimeZone.values()) {
                if (timeZone.getAlias().toUpperCase().equals(alias.toUpperCase())) {
                    return timeZone;
                }
            }
            throw new IllegalArgumentException(String.format("Alias(%s) out of Range", alias));
        }
    }

    /**
     * Every channel of every colour is either 0 or 255, and each member's id equals its getRGBCode
     * result, so valueOf(int) and valueOfId return the same member for the same number.
     */
    public enum FixColor implements IDable, Nameable {

        NONE(0, new Color(0, 0, 0), Bundle.FixColor_none()),
        BLUE(1, new Color(0, 0, 255), Bundle.FixColor_blue()),
        GREEN(2, new Color(0, 255, 0), Bundle.FixColor_green()),
        CYAN(3, new Color(0, 255, 255), Bundle.FixColor_cyan()),
        RED(4, new Color(255, 0, 0), Bundle.FixColor_red()),
        MAGENTA(5, new Color(255, 0, 255), Bundle.FixColor_magenta()),
        YELLOW(6, new Color(255, 255, 0), Bundle.FixColor_yellow()),
        WHITE(7, new Color(255, 255, 255), Bundle.FixColor_white());

        private final Color color;
        private final int id;
        private final String name;

        FixColor(int id, Color color, String name) {
            this.id = id;
            this.color = color;
            this.name = name;
        }

        /**
         * Builds a 3-bit code from which channels are non-zero: blue is bit 0, green bit 1 and red
         * bit 2. Traced for MAGENTA (255, 0, 255): blue gives 1, green 0, red 4, total 5. Any
         * non-zero channel counts as on, and a null colour yields 0, though every member here has
         * a colour.
         */
        public int getRGBCode() {
            int value = 0;
            if (this.color != null) {
                value |= this.color.getBlue() == 0 ? 0 : 1;
                value |= (this.color.getGreen() == 0 ? 0 : 1) << 1;
                value |= (this.color.getRed() == 0 ? 0 : 1) << 2;
            }
            return value;
        }

        public Color getColor() {
            return this.color;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        /**
         * Searches by the computed code rather than the stored id; codes outside 0 to 7 throw
         * IllegalArgumentException.
         */
        public static FixColor valueOf(int rgbCode) {
            for (FixColor rgbColor : FixColor.values()) {
                if (rgbColor.getRGBCode() == rgbCode) {
                    return rgbColor;
                }
            }
            throw new IllegalArgumentException(String.format("rgbCode(%d) out of Range", rgbCode));
        }

        /**
         * Same result as valueOf(int) for 0 to 7, since ids and codes coincide; the id field is
         * matched directly without computing codes.
         */
        public static FixColor valueOfId(int id) {
            for (FixColor fixColor : FixColor.values()) {
                if (fixColor.getId() == id) {
                    return fixColor;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }

        /**
         * Returns the display names in declaration order with NONE first. value.name reads this
         * enum's private field, not Enum.name(), so the entries are Bundle texts rather than
         * identifiers like BLUE.
         */
        public static String[] getColors() {
            String[] colors = new String[FixColor.values().length];
            int index = 0;
            for (FixColor value : FixColor.values()) {
                colors[index++] = value.name;
            }
            return colors;
        }

        /**
         * The copy into an ArrayList is needed because the list from Arrays.asList is fixed-size
         * and its remove would throw UnsupportedOperationException. remove(Object) deletes the
         * first entry equal to NONE's name, which is index 0, leaving seven names from BLUE to
         * WHITE.
         */
        public static String[] getColorsWithoutNone() {
            List<String> fixColors = new ArrayList<>(Arrays.asList(getColors()));
            fixColors.remove(NONE.getName());
            return fixColors.toArray(new String[fixColors.size()]);
        }
    }

    /**
     * Eight levels with ids 0 to 7 in declaration order, DEBUG first and EMERGENCY last; they
     * carry fixed English text and three-letter short names rather than Bundle names, and
     * implement neither Nameable nor IDable.
     */
    public enum LogType {

        DEBUG(0, "Debug", "DBG"),
        INFO(1, "Info", "INF"),
        NOTICE(2, "Notice", "NOT"),
        WARNING(3, "Warning", "WRN"),
        ERROR(4, "Error", "ERR"),
        CRITICAL(5, "Critical", "CRT"),
        ALERT(6, "Alert", "ALT"),
        EMERGENCY(7, "Emergency", "EMG");

        private final int id;
        private final String displayName;
        private final String shortName;

        LogType(int id, String displayName, String shortName) {
            this.id = id;
            this.displayName = displayName;
            this.shortName = shortName;
        }

        public int getId() {
            return this.id;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public String getShortName() {
            return this.shortName;
        }

        /**
         * Ids outside 0 to 7 throw IllegalArgumentException.
         */
        public static LogType valueOf(int id) {
            for (LogType logType : LogType.values()) {
                if (logType.getId() == id) {
                    return logType;
                }
            }

            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    /**
     * Two members keyed by a flag: LOCAL holds false and REMOTE true, so the boolean can be stored
     * and mapped back with valueOf(boolean).
     */
    public enum AudioMode implements Nameable {

        LOCAL(Bundle.AudioMode_Local(), false),
        REMOTE(Bundle.AudioMode_Remote(), true);

        private final String name;
        private final boolean enabled;

        AudioMode(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        @Override
        public String getName() {
            return this.name;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        /**
         * Both boolean values have a member, so every call returns one and the throw after the
         * loop is not reached.
         */
        public static AudioMode valueOf(boolean enabled) {
            for (AudioMode value : AudioMode.values()) {
                if (value.isEnabled() == enabled) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Out of Range");
        }

    }

    /**
     * Ids are plain decimal numbers; UNKNOWN shares 56 with ALTLEFT.
     */
    public enum IpCpuHotKey implements IDable, Nameable {

        SHIFTLEFT(42, Bundle.IpCpuHotKey_ShiftLeft()),
        SHIFTRIGHT(54, Bundle.IpCpuHotKey_ShiftRight()),
        CTRLLEFT(29, Bundle.IpCpuHotKey_CtrlLeft()),
        CTRLRIGHT(97, Bundle.IpCpuHotKey_CtrlRight()),
        ALTLEFT(56, Bundle.IpCpuHotKey_AltLeft()),
        ALTRIGHT(100, Bundle.IpCpuHotKey_AltRight()),
        UNKNOWN(56, Bundle.IpCpuHotKey_Unknown());

        private final int id;
        private final String name;

        IpCpuHotKey(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        /**
         * The key is parsed as a decimal int first, so a non-numeric or null key throws
         * NumberFormatException, itself an IllegalArgumentException. Matching returns the first
         * member with that id: 54 gives SHIFTRIGHT, 56 gives ALTLEFT rather than UNKNOWN, and a
         * number with no member, such as 30, throws.
         */
        public static IpCpuHotKey valueOfKey(String key) {
            int id = Integer.parseInt(key);
            for (IpCpuHotKey hotKey : IpCpuHotKey.values()) {
                if (hotKey.getId() == id) {
                    return hotKey;
                }
            }
            throw new IllegalArgumentException(String.format("Key(%s) out of Range", key));
        }
    }

    public interface MODULE {

        public static final String FILE = "modul.sys";
        public static final int SIZE_VERSION = 32;
        /**
         * COUNT of 65 covers INDEX.CPU at 0 plus IOFIRST 1 through IOLAST 64, and COUNT_V3 of 255
         * covers 0 through IOLAST_V3 254, so each count is its last index plus one.
         */
        public static final int COUNT = 65;
        public static final int COUNT_V3 = 255;
        public static final int SIZE = 48;
        public static final int NONE = 0;

        public interface STATUS {

            public static final int AVAILABLE = 0x00000001;
            public static final int ONLINE = 0x00000002;
            public static final int CFGDATA = 0x00000004;
            public static final int ACTIVE = 0x00000008;
            /**
             * READY is 0x00000007, the OR of the three lowest bits; a status has all three only
             * when (status & READY) == READY, whereas a non-zero AND means just one or more of
             * them.
             */
            public static final int READY = CFGDATA | ONLINE | AVAILABLE;
            public static final int SERVICEMODE = 0x00000010;
            public static final int TRACE = 0x00000080;
            public static final int ERROR = 0x04000000;
            public static final int ONHOLD = 0x40000000;
            public static final int INVALID = 0x80000000;

        }

        public interface TYPE {

            /**
             * All four types share the low byte 0x01 and differ in the high byte, 1 to 4.
             */
            public static final int SWITCH = 0x0101;
            public static final int IOLWL = 0x0201;
            public static final int IOCAT = 0x0301;
            public static final int CPU = 0x0401;
        }

        public interface INDEX {

            public static final int CPU = 0;
            public static final int IOFIRST = 1;
            public static final int IOLAST = 64;
            public static final int IOLAST_V3 = 254;
            /**
             * These two split the IO range for 576-port systems: the top half ends at 36 and the
             * bottom half starts at 37, with no index between them.
             */
            public static final int IO_TOP_LAST_576 = 36;
            public static final int IO_BOTTOM_FIRST_576 = 37;
        }

    }

    public interface LICENCE {

        /**
         * Each licence feature is a single bit, so a licence word is the OR of those it grants.
         */
        public interface BITS {

            public static final int JAVA = 0b00000001;
            public static final int EXTENDED = 0b00000010;
            public static final int API = 0b00000100;
            public static final int SYSLOG = 0b00001000;
            public static final int SNMP = 0b00010000;
            public static final int MULTISCREENCONTROL = 0b10000000;

            /**
             * The underscore binary literal 0b1_0000_0000 is 256, bit 8, one above the byte used
             * by the other licence bits.
             */
            public static final int CASCADING = 0b1_0000_0000;

        }

    }

    public interface NETWORK {

        public interface LOGLEVEL {

            /**
             * One bit per level, DEBUG at bit 0 up to ERROR at bit 4, so several levels combine by
             * OR: WARNING | ERROR is 0b11000, which is 24.
             */
            public static final int DEBUG = 0b00001;
            public static final int INFO = 0b00010;
            public static final int NOTICE = 0b00100;
            public static final int WARNING = 0b01000;
            public static final int ERROR = 0b10000;

        }

        public interface LDAP {

            public static final int ADSYNC = 0b00001;
            public static final int USETLS = 0b00010;

        }

        public interface SNMP {

            /**
             * TRAP is bit 0 and the numbered traps take bits 1 to 14 in listed order.
             */
            public static final int TRAP = 0b00000000_00000001;
            public static final int TRAP01 = 0b00000000_00000010;
            public static final int TRAP02 = 0b00000000_00000100;
            public static final int TRAP10 = 0b00000000_00001000;
            public static final int TRAP11 = 0b00000000_00010000;
            public static final int TRAP12 = 0b00000000_00100000;
            public static final int TRAP20 = 0b00000000_01000000;
            public static final int TRAP21 = 0b00000000_10000000;
            public static final int TRAP30 = 0b00000001_00000000;
            public static final int TRAP40 = 0b00000010_00000000;
            public static final int TRAP41 = 0b00000100_00000000;
            public static final int TRAP50 = 0b00001000_00000000;
            public static final int TRAP51 = 0b00010000_00000000;
            public static final int TRAP52 = 0b00100000_00000000;
            public static final int TRAP53 = 0b01000000_00000000;

            /**
             * The longer literal still works out to 0x8000, bit 15, directly above TRAP53 at
             * 0x4000.
             */
            public static final int TRAP60 = 0b0000000_00000000_1000_0000_0000_0000;

        }

        public interface BITS {

            /**
             * Bits 0 to 7 are eight independent service flags, with LDAP, SSL and SNMPV3 at bits
             * 10 to 12.
             */
            public static final int DHCP = 0b00000000_00000000_00000000_00000001;
            public static final int API = 0b00000000_00000000_00000000_00000010;
            public static final int GRID = 0b00000000_00000000_00000000_00000100;
            public static final int HTTP = 0b00000000_00000000_00000000_00001000;
            public static final int TELNET = 0b00000000_00000000_00000000_00010000;
            public static final int SNMP = 0b00000000_00000000_00000000_00100000;
            public static final int SYSLOG = 0b00000000_00000000_00000000_01000000;
            public static final int SNTP = 0b00000000_00000000_00000000_10000000;

            public static final int LDAP = 0b00000000_00000000_00000100_00000000;
            public static final int SSL = 0b00000000_00000000_00001000_00000000;
            public static final int SNMPV3 = 0b00000000_00000000_00010000_00000000;

            /**
             * Each of DHCP2, API2, GRID2, SNMP2, SYSLOG2, SNTP2, LDAP2 and SSL2 sits exactly 16
             * bits above the flag of the same name without the 2: DHCP is bit 0 and DHCP2 bit 16,
             * LDAP bit 10 and LDAP2 bit 26. So (bits & SINGLE) << 16 moves the low half onto the
             * high half.
             */
            public static final int DHCP2 = 0b00000000_00000001_00000000_00000000;
            public static final int API2 = 0b00000000_00000010_00000000_00000000;
            public static final int GRID2 = 0b00000000_00000100_00000000_00000000;

            public static final int BIT19 = 0b00000000_00001000_00000000_00000000;
            public static final int BIT20 = 0b00000000_00010000_00000000_00000000;

            public static final int SNMP2 = 0b00000000_00100000_00000000_00000000;
            public static final int SYSLOG2 = 0b00000000_01000000_00000000_00000000;
            public static final int SNTP2 = 0b00000000_10000000_00000000_00000000;
            public static final int BROADCAST2 = 0b00000001_00000000_00000000_00000000;
            public static final int BIT25 = 0b00000010_00000000_00000000_00000000;
            public static final int LDAP2 = 0b00000100_00000000_00000000_00000000;
            public static final int SSL2 = 0b00001000_00000000_00000000_00000000;
            public static final int BIT28 = 0b00010000_00000000_00000000_00000000;
            public static final int BIT29 = 0b00100000_00000000_00000000_00000000;
            /**
             * GRIDMASTER is bit 30 and DUAL bit 31, the sign bit, so a word with DUAL set is
             * negative and has to be tested with AND against zero.
             */
            public static final int GRIDMASTER = 0b01000000_00000000_00000000_00000000;
            public static final int DUAL = 0b10000000_00000000_00000000_00000000;

            /**
             * SINGLE is 0x0000ffff, the lower 16 bits that hold the unsuffixed flags.
             */
            public static final int SINGLE = 0b00000000_00000000_11111111_11111111;

        }

    }

    public interface SYSTEM {

        /**
         * Each numbered size is named after its value; SIZE, 700, is the largest.
         */
        public static final int SIZE_268 = 268;
        public static final int SIZE_348 = 348;
        public static final int SIZE_372 = 372;
        public static final int SIZE_540 = 540;
        public static final int SIZE_644 = 644;
        public static final int SIZE_660 = 660;
        public static final int SIZE = 700;

        public interface STATUS {

            /**
             * Bits 21 to 27 are consecutive flags, then NEW and ACTIVE take bits 30 and 31; test
             * each with AND, since ACTIVE makes the word negative.
             */
            public static final int REDACTIVE = 0x00200000;
            public static final int MASTERACTIVE = 0x00400000;
            public static final int SLAVEACTIVE = 0x00800000;
            public static final int MASTERCPU = 0x01000000;
            public static final int SLAVECPU = 0x02000000;
            public static final int PRIMARYCPU = 0x04000000;
            public static final int SECONDARYCPU = 0x08000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;

        }

        /**
         * A 32-bit set of switches laid out a byte at a time: bits 0 to 7, 8 to 15, 16 to 23 and
         * 24 to 31. Every bit has a constant except 0x00000400, and DEFAULT at 0x80000000 makes
         * the word negative when set, so test it with (force & DEFAULT) != 0.
         */
        public interface FORCEBITS {

            public static final int SLAVE = 0x00000001;
            public static final int SYNCHRONIZE = 0x00000002;
            public static final int AUTOSAVE = 0x00000004;
            public static final int AUTOCONFIG = 0x00000008;
            public static final int CONACCESS = 0x00000010;
            public static final int USERACCESS = 0x00000020;
            public static final int ECHOONLY = 0x00000040;
            public static final int REDUNDANT = 0x00000080;

            public static final int COMECHO = 0x00000100;
            public static final int LANECHO = 0x00000200;
            public static final int REMOVESLAVE = 0x00000800;
            public static final int KEEPGRIDCONNECTIONS = 0x00001000;
            public static final int USERCONOR = 0x00002000;
            public static final int USERCONAND = 0x00004000;
            public static final int FKEYSINGLE = 0x00008000;

            public static final int LOGIN = 0x00010000;
            public static final int CONLOCK = 0x00020000;
            public static final int USERLOCK = 0x00040000;
            public static final int CPUWATCH = 0x00080000;
            public static final int CPUCONNECT = 0x00100000;
            public static final int CONDISCONNECT = 0x00200000;
            public static final int CPUDISCONNECT = 0x00400000;
            public static final int AUTOCONNECT = 0x00800000;

            public static final int KEYBOARD = 0x01000000;
            public static final int MOUSE = 0x02000000;
            public static final int INVALID = 0x04000000;
            public static final int OLDECHO = 0x08000000;
            public static final int GRID = 0x10000000;
            public static final int KEEPCPU = 0x20000000;
            public static final int SHOWCPU = 0x40000000;
            public static final int DEFAULT = 0x80000000;

        }

    }

    public interface USER {

        /**
         * Each numbered size is named after its value; SIZE, 468, is the largest, and COUNT is
         * 256.
         */
        public static final int SIZE_176 = 176;
        public static final int SIZE_208 = 208;
        public static final int SIZE_240 = 240;
        public static final int SIZE_276 = 276;
        public static final int SIZE_308 = 308;
        public static final int SIZE_340 = 340;
        public static final int SIZE = 468;
        public static final int COUNT = 256;
        public static final int GROUP = 8;
        public static final int ID_LENGTH = 5;
        public static final String ADMIN_NAME = "admin";
        /**
         * Both strings pad ids to ID_LENGTH, five digits: 7 gives USER_00007 and GROUP_00007.
         * GROUP_FORMAT_STRING is the same text as CPU.GROUP_FORMAT_STRING, so user groups and CPU
         * groups with the same number get identical names.
         */
        public static final String USER_FORMAT_STRING = "USER_%05d";
        public static final String GROUP_FORMAT_STRING = "GROUP_%05d";
        /**
         * The limits are 0 and 999, the same pair as CONSOLE.PRIOMIN and CONSOLE.PRIOMAX.
         */
        public static final int PRIOMIN = 0;
        public static final int PRIOMAX = 999;

        public interface RIGHTS {

            public static final int HTTP = 0x0001;
            public static final int FTP = 0x0002;
            public static final int PPP = 0x0004;
            public static final int TELNET = 0x0008;
            public static final int POWER = 0x0010;
            public static final int ADMIN = 0x0020;
            public static final int PRIVATE = 0x0040;
            public static final int SUPER = 0x0080;

            public static final int LDAP = 0x0100;
            public static final int SNMP = 0x0200;
            public static final int CONNECT = 0x0400;

            /**
             * CHECK2 ORs every right from HTTP to SNMP, giving 0x03ff; CONNECT (0x0400) is left
             * out, so ANDing with CHECK2 clears it.
             */
            public static final int CHECK2 = HTTP | FTP | PPP | TELNET | POWER | ADMIN | PRIVATE | SUPER | LDAP | SNMP;

        }

        public interface STATUS {

            public static final int GROUP = 0x00010000;
            public static final int ADSYNC = 0x00020000;
            public static final int ADLOCK = 0x00040000;
            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;

            /**
             * CHECK1 is GROUP | ADSYNC | ACTIVE, which is 0x80030000; ADLOCK, DELETE and NEW fall
             * outside it, so ANDing with CHECK1 clears them.
             */
            public static final int CHECK1 = GROUP | ADSYNC | ACTIVE;

        }

    }

    public interface LAN {

        /**
         * COUNT is 32 records of SIZE 68 each.
         */
        public static final int COUNT = 32;
        public static final int SIZE = 68;

    }

    public interface PORT {

        public static final int SIZE = 20;
        public static final int COUNT_512 = 512;
        /**
         * 2032 equals MODULE.INDEX.IOLAST_V3 (254) times PORTS_PER_IO (8), and COUNT_512 equals
         * IOLAST (64) times 8.
         */
        public static final int COUNT = 2032;
        public static final int PORTS_PER_IO = 8;
        public static final int PORTS_PER_IO_SNMP = 1;

        public interface STATUS {

            /**
             * Status flags occupy the low 16 bits covered by MSK_STATUS, and the request flags
             * from TXDISABLE to PORT3G lie in bits 16 to 27 covered by MSK_REQUEST; DELETE and
             * NEWDATA sit above both masks.
             */
            public static final int AVAILABLE = 0x00000001;
            public static final int COMPLETE = 0x00000002;
            public static final int TXENABLED = 0x00000004;
            public static final int RXENABLED = 0x00000008;
            public static final int CONNECTED = 0x00000010;
            public static final int WITHEXTID = 0x00000020;
            public static final int WITHHOSTID = 0x00000040;
            public static final int RESETDONE = 0x00000080;
            public static final int OSDACTIVE = 0x00000100;
            public static final int VIDEOONLY = 0x00000200;
            public static final int WITHSIGNAL = 0x00000400;
            public static final int SECONDARY = 0x00001000;

            public static final int EXTENDER = 0x00002000;
            public static final int MATRIX = 0x00004000;
            public static final int ERROR = 0x00008000;
            public static final int TXDISABLE = 0x00010000;
            public static final int TXENABLE = 0x00020000;
            public static final int RXDISABLE = 0x00040000;
            public static final int RXENABLE = 0x00080000;
            public static final int GETEXTID = 0x00100000;
            public static final int SETHOSTID = 0x00200000;
            public static final int ACTIVATE = 0x00400000;

            public static final int PORT3G = 0x01000000;
            public static final int DELETE = 0x20000000;
            public static final int NEWDATA = 0x40000000;

            public static final int MSK_STATUS = 0x0000ffff;
            public static final int MSK_REQUEST = 0x0fff0000;
            /**
             * MSK_REQCLEAR is ~0x0fff0000, which is 0xf000ffff; ANDing with it clears every
             * request bit while keeping the status flags and the high DELETE and NEWDATA bits.
             * Example: 0x40420011 & MSK_REQCLEAR gives 0x40000011.
             */
            public static final int MSK_REQCLEAR = ~MSK_REQUEST;

        }

        public interface USE {

            /**
             * Three distinct values, 0 to 2, stored as a plain number rather than as bits.
             */
            public static final int USE_VAR = 0;
            public static final int USE_USB = 1;
            public static final int USE_FIX = 2;

        }

    }

    public interface EXTENDER {

        public static final int SIZE = 144;
        public static final int SIZE_96 = 96;
        public static final int SIZE_76 = 76;
        public static final int COUNT_512 = 512;
        /**
         * COUNT is 2048 and COUNT_512 is 512, and the three record sizes are 144, 96 and 76.
         */
        public static final int COUNT = 2048;
        public static final int CPUCON = 8;
        public static final int ID_LENGTH = 9;
        public static final String NAME_FORMAT_STRING = "EXT_%09d";
        /**
         * %09d pads to ID_LENGTH, nine digits, so AUTOID 90000000 formats as EXT_090000000 and
         * AUTOID_MAX 99999999 as EXT_099999999. The range from AUTOID to AUTOID_MAX holds
         * 10,000,000 ids.
         */
        public static final int AUTOID = 90000000;
        public static final int AUTOID_MAX = 99999999;
        public static final int EDID1 = 8;
        public static final int EDID2 = 9;
        public static final int HIDGHOST = 10;
        public static final int CONFIG = 11;
        public static final int IPCPUCONFIG = 13;

        public interface TYPE {

            /**
             * The word is four byte lanes, IN1 in bits 0 to 7, IN2 in 8 to 15, OUT1 in 16 to 23
             * and OUT2 in 24 to 31, each using the same order DVI, HID, AUDIO, SERIAL, USB, USB20,
             * UNI, CUST. So IN2_X is IN1_X << 8, OUT1_X is IN1_X << 16 and OUT2_X is IN1_X << 24,
             * e.g. OUT1_AUDIO is 0x04 << 16 = 0x00040000.
             */
            public static final int IN1_DVI = 0x00000001;
            public static final int IN1_HID = 0x00000002;
            public static final int IN1_AUDIO = 0x00000004;
            public static final int IN1_SERIAL = 0x00000008;
            public static final int IN1_USB = 0x00000010;
            public static final int IN1_USB20 = 0x00000020;
            public static final int IN1_UNI = 0x00000040;
            public static final int IN1_CUST = 0x00000080;

            public static final int IN2_DVI = 0x00000100;
            public static final int IN2_HID = 0x00000200;
            public static final int IN2_AUDIO = 0x00000400;
            public static final int IN2_SERIAL = 0x00000800;
            public static final int IN2_USB = 0x00001000;
            public static final int IN2_USB20 = 0x00002000;
            public static final int IN2_UNI = 0x00004000;
            public static final int IN2_CUST = 0x00008000;

            public static final int OUT1_DVI = 0x00010000;
            public static final int OUT1_HID = 0x00020000;
            public static final int OUT1_AUDIO = 0x00040000;
            public static final int OUT1_SERIAL = 0x00080000;
            public static final int OUT1_USB = 0x00100000;
            public static final int OUT1_USB20 = 0x00200000;
            public static final int OUT1_UNI = 0x00400000;
            public static final int OUT1_CUST = 0x00800000;

            public static final int OUT2_DVI = 0x01000000;
            public static final int OUT2_HID = 0x02000000;
            public static final int OUT2_AUDIO = 0x04000000;
            public static final int OUT2_SERIAL = 0x08000000;
            public static final int OUT2_USB = 0x10000000;
            public static final int OUT2_USB20 = 0x20000000;
            public static final int OUT2_UNI = 0x40000000;
            public static final int OUT2_CUST = 0x80000000;

            /**
             * CPU is the IN1 DVI bit and CON the OUT1 DVI bit.
             */
            public static final int CPU = IN1_DVI;

            public static final int CON = OUT1_DVI;

            /**
             * The USB, UNI and CUST pairs go the other way: the _CON names use IN1 bits and the
             * _CPU names use OUT1 bits, so USB_CON is 0x00000030 and USB_CPU 0x00300000.
             */
            public static final int USB_CON = IN1_USB | IN1_USB20;
            public static final int USB_CPU = OUT1_USB | OUT1_USB20;

            public static final int UNI_CON = IN1_UNI;
            public static final int UNI_CPU = OUT1_UNI;

            public static final int CUST_CON = IN1_CUST;
            public static final int CUST_CPU = OUT1_CUST;

            /**
             * USB and AUDIO each take the same bit from all four lanes: USB is 0x10101010 and
             * AUDIO 0x04040404, so a non-zero AND with either finds that feature on any lane.
             */
            public static final int USB = IN1_USB | IN2_USB | OUT1_USB | OUT2_USB;
            public static final int AUDIO = IN1_AUDIO | IN2_AUDIO | OUT1_AUDIO | OUT2_AUDIO;

        }

        public interface OSD {

            /**
             * ACTIVE is the sign bit and UPDATE and SELECT are the two lowest bits, so all three
             * can be tested in the same word with AND.
             */
            public static final int ACTIVE = 0x80000000;

            public static final int UPDATE = 0x01;
            public static final int SELECT = 0x02;

            public static final int TIMEOUT = 1000;

        }

        public interface EXTENDEDSTATUS {

            public static final int MCERROR = 0x00000001;

        }

        public interface STATUS {

            /**
             * ONLINE is bit 0, the middle flags sit at bits 16, 18, 19 and 21, and DELETE, NEW and
             * ACTIVE take bits 29 to 31 as in CPU and CONSOLE.
             */
            public static final int ONLINE = 0x00000001;
            public static final int FIXPORT = 0x00010000;
            public static final int REDUNDANT = 0x00040000;
            public static final int KVM2 = 0x00080000;
            public static final int MSC20X2 = 0x00200000;
            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;

        }

        public interface DISPLAY {

            /**
             * Each NORM default lies within its MIN to MAX range: 200 in 100 to 800, 4 in 1 to 9
             * and 5 in 1 to 9, so a value read from elsewhere can be clamped with Math.max(MIN,
             * Math.min(MAX, v)).
             */
            public static final int CSPEED_MAX = 800;
            public static final int CSPEED_MIN = 100;
            public static final int CSPEED_NORM = 200;

            public static final int HSPEED_MAX = 9;
            public static final int HSPEED_MIN = 1;
            public static final int HSPEED_NORM = 4;

            public static final int VSPEED_MAX = 9;
            public static final int VSPEED_MIN = 1;
            public static final int VSPEED_NORM = 5;

        }

    }

    public interface CPU {

        public static final int SIZE = 104;
        /**
         * COUNT is 1024 and COUNT_512 is 512.
         */
        public static final int COUNT = 1024;
        public static final int COUNT_512 = 512;
        public static final int FAVORITE_16 = 16;
        public static final int FAVORITE_32 = 32;
        /**
         * The two constants split a 32-bit word into halves: FAVORITE_MSK_1_16 keeps the low 16
         * bits and a right shift by FAVORITE_SHIFT_17_32 brings the high 16 down. For 0x00050003
         * the low half is 3 and the high half 5; use >>> for the shift, since the high half
         * includes the sign bit.
         */
        public static final int FAVORITE_MSK_1_16 = 0x0000FFFF;
        public static final int FAVORITE_SHIFT_17_32 = 16;
        public static final int ID_LENGTH = 5;
        /**
         * All five strings pad to ID_LENGTH, five digits, differing only in prefix: id 12 gives
         * CPU_00012, VCPU_00012, GROUP_00012, SESS_00012 or IPC_00012.
         */
        public static final String NAME_FORMAT_STRING = "CPU_%05d";
        public static final String VNAME_FORMAT_STRING = "VCPU_%05d";
        public static final String GROUP_FORMAT_STRING = "GROUP_%05d";
        public static final String SESSION_FORMAT_STRING = "SESS_%05d";
        public static final String REMOTE_FORMAT_STRING = "IPC_%05d";

        public interface STATUS {

            /**
             * ONLINE and PRIVATE are bits 0 and 1, REFERENCE bit 15, the options from VIRTUAL to
             * MSCDISABLE bits 16 to 25, and DELETE, NEW and ACTIVE bits 29 to 31; ACTIVE makes the
             * word negative when set.
             */
            public static final int ONLINE = 0x00000001;
            public static final int PRIVATE = 0x00000002;

            public static final int REFERENCE = 0x00008000;
            public static final int VIRTUAL = 0x00010000;
            public static final int ALLOWPRIVATE = 0x00020000;
            public static final int FORCEPRIVATE = 0x00040000;
            public static final int FIXFRAME = 0x00080000;
            public static final int GROUP = 0x00100000;
            public static final int SWITCH = 0x00200000;
            public static final int TWOSTEP = 0x00400000;
            public static final int REMOTE = 0x00800000;
            public static final int EXCLUSIVE = 0x01000000;
            public static final int MSCDISABLE = 0x02000000;

            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;

        }

    }

    public interface CONSOLE {

        public static final int SIZE_304 = 304;
        public static final int SIZE_368 = 368;
        public static final int SIZE = 496;
        public static final int COUNT_512 = 512;
        public static final int COUNT_640 = 640;
        /**
         * COUNT is 1024, with COUNT_512 and COUNT_640 as smaller counts of 512 and 640.
         */
        public static final int COUNT = 1024;
        public static final int ID_LENGTH = 5;
        public static final String NAME_FORMAT_STRING = "CON_%05d";
        public static final String VNAME_FORMAT_STRING = "VCON_%05d";
        public static final int PRIOMIN = 0;
        public static final int PRIOMAX = 999;
        public static final int GPIO_COUNT = 16;
        /**
         * CON_EXT keeps the low 16 bits and CON_CPUEXT the high 16, covering the whole word
         * without overlap. CON_CPUEXT includes the sign bit, so shift with >>> after masking: for
         * 0x00030002, (w & CON_CPUEXT) >>> 16 is 3 and w & CON_EXT is 2.
         */
        public static final int CON_EXT = 0x0000FFFF;
        public static final int CON_CPUEXT = 0xFFFF0000;

        public interface STATUS {

            /**
             * ONLINE, PRIVATE, REFERENCE, VIRTUAL, DELETE, NEW and ACTIVE have the same bit values
             * as in CPU.STATUS; VIDEOONLY and the options from ALLOWLOGIN to OSDDISABLED are
             * specific to consoles.
             */
            public static final int ONLINE = 0x00000001;
            public static final int PRIVATE = 0x00000002;
            public static final int VIDEOONLY = 0x00000004;

            public static final int REFERENCE = 0x00008000;

            public static final int VIRTUAL = 0x00010000;
            public static final int ALLOWLOGIN = 0x00020000;
            public static final int FORCELOGIN = 0x00040000;
            public static final int LOSFRAME = 0x00080000;
            public static final int ALLOWSCAN = 0x00100000;
            public static final int FORCESCAN = 0x00200000;
            public static final int MCACTIVE = 0x00400000;
            public static final int MCMASTER = 0x00800000;
            public static final int PORTMODE = 0x01000000;
            public static final int REDUNDANT = 0x02000000;
            public static final int FORCEMACRO = 0x04000000;
            public static final int OSDDISABLED = 0x08000000;

            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;

        }

    }

}
