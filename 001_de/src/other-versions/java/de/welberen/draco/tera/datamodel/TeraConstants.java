/*
 * Holds shared constants and small lookup enums for a configuration data model: date and time
 * format patterns, network ports, record sizes and counts, path and file names, and many bit-flag
 * sets grouped by record kind in nested interfaces (USER, REMOTE, MATRIX, SYSTEM, MODULE, CPU,
 * CONSOLE, PORT, EXTENDER and others). Callers combine the flags with | and test them with &, and
 * several masks come with shift amounts so a packed int can be split into fields. Most enums pair
 * a stored numeric id with a display name taken from Bundle, and add a static valueOf(int) that
 * scans values() in declaration order. Those lookups throw IllegalArgumentException when nothing
 * matches, except OsdPosition.valueOf(x, y) and VideoMode2.valueOf(width, height), which fall back
 * to a catch-all constant. Nothing here holds changing state; all members are constants, enum
 * instances, or the CONFIG_NAMES array filled once when the interface is initialized.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

import java.awt.Color;
import java.util.Calendar;

public interface TeraConstants {

    /**
     * Patterns use the standard date-format pattern letters: MM is month and mm is minute, HH is
     * the 24-hour clock, and SSS is milliseconds, so swapping the case of a letter changes which
     * field is formatted.
     */
    public static final String DATE_FORMAT_yyyy_MM_dd = "yyyy-MM-dd";
    public static final String DATE_FORMAT_dd_MM_yy = "dd.MM.yy";
    public static final String DATE_FORMAT_dd_MM_yyyy = "dd.MM.yyyy";
    public static final String DATE_TIME_FORMAT_yyyy_MM_dd_HH_mm_ss_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATE_TIME_FORMAT_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_HH_mm_ss = "HH:mm:ss";
    /**
     * Written in the same year-month-day order as DATE_FORMAT_yyyy_MM_dd, so it parses with that
     * pattern; a different layout here would fail to parse with it.
     */
    public static final String POLLING_SUPPORT_DATE = "2012-02-10";
    public static final String DEFAULT_SERIAL = "0000000000";
    /**
     * TeraVersion.isV2 searches display names for this substring, so editing it changes which
     * versions report true.
     */
    public static final String MATL = "MATL";
    /**
     * Each directory constant ends with a slash so a file name can be appended directly, for
     * example CONFIG_PATH + "default".
     */
    public static final String CONFIG_PATH = "config/";
    public static final String UPDATE_PATH = "update/";
    public static final String BIN_PATH = "bin/";
    public static final String LOG_PATH = "log/";
    /**
     * FTP, SNMP agent, SNMP trap and syslog use their standard well-known port numbers.
     */
    public static final int FTP_PORT = 21;
    public static final int SNMP_AGENT_PORT = 161;
    public static final int SNMP_TRAP_PORT = 162;
    public static final int SYSLOG_PORT = 514;
    /**
     * Each service port has an SSL twin exactly ten higher: 5555 pairs with 5565 and 5556 pairs
     * with 5566.
     */
    public static final int CFG_PORT = 5555;
    public static final int CFG_PORT_SSL = 5565;
    public static final int GRID_PORT = 5556;
    public static final int GRID_PORT_SSL = 5566;
    public static final int IPCPU_PORT = 8000;
    /**
     * 32767 is Short.MAX_VALUE, the largest value a signed 16-bit field can hold.
     */
    public static final int MAX_ID = 32767;
    public static final int SIZE_NAME = 16;
    public static final int SIZE_GUID = 16;
    public static final int SIZE_FULLSIZE = 32;
    public static final int SIZE_INFO = 64;
    public static final int SIZE_VERSION = 30;
    /**
     * The three meta data sizes grow in steps of twelve (80, 92, 104), and the unsuffixed
     * SIZE_META_DATA is the largest.
     */
    public static final int SIZE_META_DATA_80 = 80;
    public static final int SIZE_META_DATA_92 = 92;
    public static final int SIZE_META_DATA = 104;
    /**
     * The config data sizes rise strictly from V2 through V3006, so every length appears only once
     * in the set; a new size must differ from all of them for a length to keep pointing to one
     * format.
     */
    public static final int SIZE_CONFIG_DATA_V2 = 395716;
    public static final int SIZE_CONFIG_DATA_V3 = 574544;
    public static final int SIZE_CONFIG_DATA_V3001 = 583928;
    public static final int SIZE_CONFIG_DATA_V3002 = 584512;
    public static final int SIZE_CONFIG_DATA_V3003 = 584528;
    public static final int SIZE_CONFIG_DATA_V3004 = 623440;
    public static final int SIZE_CONFIG_DATA_V3005 = 748368;
    public static final int SIZE_CONFIG_DATA_V3006 = 785244;
    public static final int BLOCK_MAC_ID = 0x0101;
    public static final String CFG_FILE_EXTENSION = ".dtc";
    public static final String CFG_FILE_CONFIG = "config";
    /**
     * The format adds a two-digit, zero-padded number to the base name: formatting with 1 gives
     * "config01", and a value of 100 or more prints all of its digits.
     */
    public static final String CFG_FILE_CONFIG_NR = CFG_FILE_CONFIG + "%02d";
    /**
     * These file names carry no extension; add CFG_FILE_EXTENSION to get a full name such as
     * "config01.dtc".
     */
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
    public static final String MATXOSD = "MATXOSD";
    public static final String MATXVOSD = "MATXVOSD";
    public static final String MATXOSL = "MATXOSL";
    public static final String MATXVOSL = "MATXVOSL";
    public static final String MATLOSD = "MATLOSD";
    public static final String MATLVOSD = "MATLVOSD";
    public static final String MATXLNK = "MATXLNK";
    public static final String MATLVOSC = "MATLVOSC";
    public static final String MATLBDG = "MATLBDG";
    public static final int MAX_FILE_SIZE = 2048;
    public static final int LICENCE_COUNT = 31;
    public static final int LICENCE_KEY_LENGTH = 32;
    public static final int CMD_P1_CPU = 0;
    /**
     * 0xFF is 255, all eight low bits set, while CMD_P1_CPU is zero.
     */
    public static final int CMD_P1_ALL = 0xFF;
    public static final int CMD_P2_GRID = 0;
    public static final int CMD_P2_MATRIX = 1;
    /**
     * Nine entries: index 0 is "default" and index n from 1 to 8 is
     * String.format(CFG_FILE_CONFIG_NR, n), so index 3 holds "config03"; the array is built once
     * when the interface is initialized.
     */
    public static final String[] CONFIG_NAMES = {CFG_FILE_DEFAULT,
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
     * Each constant carries an id, a display name from Bundle, a port count and two capability
     * flags; ids run 0 to 24 in declaration order, so getId() equals ordinal() here, but there is
     * no valueOf(int) for reverse lookup.
     */
    public static enum TeraVersion implements Nameable, IDable {

        /**
         * Argument order is id, name, ports, hasDviHid, hasPxp; among the constants hasPxp is true
         * only for the MATL entries and hasDviHid never is for them, so no constant sets both
         * flags.
         */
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
        MATL048C(11, Bundle.TeraVersion_MATL048C(), 48, false, true),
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
        MATX21R(24, Bundle.TeraVersion_MATX21R(), 20, false, false);
        private final int id;
        private final String nameable;
        private final boolean hasDviHid;
        private final boolean hasPxp;
        private final int ports;

        /**
         * The parameters come in a different order from the field declarations (ports before the
         * two flags), so new constants must follow this signature, not the field list.
         */
        private TeraVersion(int id, String nameable, int ports, boolean hasDviHid, boolean hasPxp) {
            this.id = id;
            this.nameable = nameable;
            this.ports = ports;
            this.hasDviHid = hasDviHid;
            this.hasPxp = hasPxp;
        }

        @Override
        public String getName() {
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * Returns the number given in the constant, for example 160 for MATX160 and 5 for MATX6BP.
         */
        public int getPorts() {
            return ports;
        }

        public boolean hasDviHid() {
            return hasDviHid;
        }

        public boolean hasPxp() {
            return hasPxp;
        }

        /**
         * Tests the display name, not the constant name, for the MATL substring, so the result
         * depends on the text Bundle returns for each constant rather than on the hasPxp flag.
         */
        public boolean isV2() {
            return nameable.contains(MATL);
        }
    }

    /**
     * DEFAULT and MASTER both store 0, and the enum has no reverse lookup, so a stored value of 0
     * alone cannot tell those two apart.
     */
    public static enum CpuType {

        NONE(-1),
        DEFAULT(0),
        MASTER(0),
        SECONDARY(2),
        SLAVE(16);
        private final int value;

        private CpuType(int value) {
            this.value = value;
        }

        /**
         * @return the value
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Maps java.util.Calendar day numbers, where SUNDAY is 1 and SATURDAY is 7, to a numbering
     * where Monday is 1 and Sunday is 7, which works out to teraId = ((javaId + 5) % 7) + 1; for
     * example, Monday 2 gives 7 % 7 + 1 = 1, and Sunday 1 gives 6 + 1 = 7.
     */
    public static enum JavaToTeraDayOfWeek {

        MONDAY(Calendar.MONDAY, 0x01),
        TUESDAY(Calendar.TUESDAY, 0x02),
        WEDNESDAY(Calendar.WEDNESDAY, 0x03),
        THURSDAY(Calendar.THURSDAY, 0x04),
        FRIDAY(Calendar.FRIDAY, 0x05),
        SATURDAY(Calendar.SATURDAY, 0x06),
        SUNDAY(Calendar.SUNDAY, 0x07);
        private final int teraId;
        private final int javaId;

        /**
         * The Calendar value comes first in the constructor, the reverse of the field declaration
         * order.
         */
        private JavaToTeraDayOfWeek(int javaId, int teraId) {
            this.javaId = javaId;
            this.teraId = teraId;
        }

        /**
         * @return the teraId
         */
        public int getTeraId() {
            return teraId;
        }

        /**
         * @return the javaId
         */
        public int getJavaId() {
            return javaId;
        }

        /**
         * Overloads the enum's built-in valueOf(String) and looks up by Calendar value; anything
         * outside 1 to 7, such as 0 or 8, throws IllegalArgumentException.
         */
        public static JavaToTeraDayOfWeek valueOf(int javaId) {
            for (JavaToTeraDayOfWeek dayOfWeek : JavaToTeraDayOfWeek.values()) {
                if (dayOfWeek.getJavaId() == javaId) {
                    return dayOfWeek;
                }
            }
            throw new IllegalArgumentException(String.format("JAVAID(%d) out of Range", javaId));
        }
    }

    /**
     * Ids 0 to 8 follow declaration order, so the stored id and ordinal() currently agree; persist
     * getId(), which stays valid even if constants are reordered.
     */
    public static enum Keyboard implements Nameable, IDable {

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

        private Keyboard(int id, String nameable) {
            this.id = id;
            this.nameable = nameable;
        }

        @Override
        public String getName() {
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * Linear search over the nine constants; an id outside 0 to 8 throws
         * IllegalArgumentException rather than returning null.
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
     * Unlike Keyboard there is no numeric id; constants are identified by a text key built from
     * the Java constant name by convertName.
     */
    public static enum ExtendedKeyboard implements Nameable {
        BE(Bundle.ExtendedKeyboard_BE()),
        CN(Bundle.ExtendedKeyboard_CN()),
        GB(Bundle.ExtendedKeyboard_GB()),
        US(Bundle.ExtendedKeyboard_US()),
        FR(Bundle.ExtendedKeyboard_FR()),
        CH_FR(Bundle.ExtendedKeyboard_CH_FR()),
        DE(Bundle.ExtendedKeyboard_DE()),
        AT(Bundle.ExtendedKeyboard_AT()),
        CH(Bundle.ExtendedKeyboard_CH()),
        IL(Bundle.ExtendedKeyboard_IL()),
        IT(Bundle.ExtendedKeyboard_IT()),
        JP(Bundle.ExtendedKeyboard_JP()),
        RU(Bundle.ExtendedKeyboard_RU());
        private final String nameable;

        private ExtendedKeyboard(String nameable) {
            this.nameable = nameable;
        }

        @Override
        public String getName() {
            return nameable;
        }
        
        /**
         * Builds the key from name(), the Java identifier, not from the Bundle display name, so
         * renaming a constant changes its key; CH_FR yields "CH(FR)" and DE stays "DE".
         */
        public String getKey() {
            return convertName(name());
        }
        
        /**
         * A name with an underscore is split around it and rebuilt as first(second), so "CH_FR"
         * becomes "CH(FR)"; with more than one underscore only the first two pieces are kept;
         * names without an underscore come back unchanged.
         */
        private static String convertName(String name) {
            String newName = name;
            if (name.contains("_")) {
                String parts[] = name.split("_");
                newName = String.format("%s(%s)", parts[0], parts[1]);
            }
            return newName;
        }
        
        /**
         * Compares against the converted key with case-sensitive equals, so "CH(FR)" finds CH_FR
         * while "CH_FR" or "ch(fr)" throws; a null key matches nothing and also throws
         * IllegalArgumentException.
         */
        public static ExtendedKeyboard valueOfKey(String key) {
            for (ExtendedKeyboard keyboard : ExtendedKeyboard.values()) {
                if (convertName(keyboard.name()).equals(key)) {
                    return keyboard;
                }
            }
            throw new IllegalArgumentException(String.format("Key(%s) out of Range", key));
        }
    }

    /**
     * Each preset stores a fixed x and y pair; left presets use positive x and right presets
     * negative x, top presets positive y and bottom presets negative y, and the pair lets
     * valueOf(x, y) turn stored coordinates back into a preset.
     */
    public static enum OsdPosition implements Nameable, IDable {

        CENTERED(0, Bundle.OsdPosition_centered(), -128, -128),
        TOPLEFT(1, Bundle.OsdPosition_top_left(), 2, 3),
        TOPRIGHT(2, Bundle.OsdPosition_top_right(), -2, 3),
        BOTTOMLEFT(3, Bundle.OsdPosition_bottom_left(), 2, -4),
        BOTTOMRIGHT(4, Bundle.OsdPosition_bottom_right(), -2, -4),
        CUSTOM(5, Bundle.OsdPosition_custom(), 128, 128);
        private final int id;
        private final String nameable;
        private final int x;
        private final int y;

        private OsdPosition(int id, String nameable, int x, int y) {
            this.id = id;
            this.nameable = nameable;
            this.x = x;
            this.y = y;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return nameable;
        }

        /**
         * @return the x
         */
        public int getX() {
            return x;
        }

        /**
         * @return the y
         */
        public int getY() {
            return y;
        }

        /**
         * Looks up by id 0 to 5; any other id throws IllegalArgumentException.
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
         * Returns the first constant whose stored x and y both match exactly and never throws: (2,
         * 3) gives TOPLEFT, (2, -3) matches nothing and gives CUSTOM, and (128, 128) gives CUSTOM
         * either way.
         */
        public static OsdPosition valueOf(int x, int y) {
            for (OsdPosition osd : OsdPosition.values()) {
                if ((osd.getX() == x) && (osd.getY() == y)) {
                    return osd;
                }
            }
            return CUSTOM;
        }
    }

    /**
     * Ids are not in declaration order and skip 1 (0, 2, 7, 3, 4, 8, 5, 6), so ordinal() differs
     * from getId() and only getId() should be stored or compared.
     */
    public static enum VideoMode implements Nameable, IDable {

        VAR(0, Bundle.VideoMode_var()),
        M1024x768(2, Bundle.VideoMode_1024x768()),
        M1280x800(7, Bundle.VideoMode_1280x800()),
        M1280x1024(3, Bundle.VideoMode_1280x1024()),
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
            return id;
        }

        @Override
        public String getName() {
            return nameable;
        }

        /**
         * Scans all constants; because no mode has id 1, valueOf(1) throws
         * IllegalArgumentException just like an id beyond 8.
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
     * Ids run 1, 2, then 4 to 13, with 3 unused; width and height let a measured resolution be
     * mapped back to a constant.
     */
    public static enum VideoMode2 implements Nameable, IDable {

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

        private VideoMode2(int id, String name, int width, int height) {
            this.id = id;
            this.name = name;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * @return the width
         */
        public int getWidth() {
            return width;
        }

        /**
         * @return the height
         */
        public int getHeight() {
            return height;
        }

        /**
         * An unused id such as 0 or 3 throws IllegalArgumentException, unlike the width-and-height
         * lookup below, which falls back.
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
         * Needs an exact match on both dimensions and never throws: (1920, 1080) gives M1920x1080,
         * while (1366, 768) falls through to NOTSUPPORTED, and so does (0, 0) because NOTSUPPORTED
         * stores zeros.
         */
        public static VideoMode2 valueOf(int width, int height) {
            for (VideoMode2 videoMode : VideoMode2.values()) {
                if ((videoMode.getWidth() == width) && (videoMode.getHeight() == height)) {
                    return videoMode;
                }
            }
            return NOTSUPPORTED;
        }
    }

    /**
     * Function-key words come in two bit layouts, marked _16 and _32 in POS, KEY and CMD; in both,
     * bits 0 to 15 hold an index (KEY.MSK_INDEX) and the key, position and command fields sit
     * above it.
     */
    public static interface FUNCTION_KEY {

        public static final int SIZE = 8;
        public static final int COUNT = 8192;
        public static final int FKEY_SIZE = 16;
        public static final int FKEY_COUNT_16 = 16;
        public static final int FKEY_COUNT_32 = 32;

        public static interface POS {

            /**
             * Both position masks are four bits wide: bits 20 to 23 for the 16 layout and bits 21
             * to 24 for the 32 layout, matching SHIFT_POS_16 and SHIFT_POS_32.
             */
            int MSK_POS_16 = 0x00f00000;
            int MSK_POS_32 = 0x01e00000;
            int SHIFT_POS_16 = 20;
            int SHIFT_POS_32 = 21;
            /**
             * P1 is zero, so a word with no position bits set reads as P1; each later constant is
             * already shifted, for example P3 = 2 << 20 = 0x00200000, and (word & MSK_POS_16) >>
             * SHIFT_POS_16 recovers 2.
             */
            int P1 = 0x00000000;
            int P2 = 0x00000001 << SHIFT_POS_16;
            int P3 = 0x00000002 << SHIFT_POS_16;
            int P4 = 0x00000003 << SHIFT_POS_16;
            int P5 = 0x00000004 << SHIFT_POS_16;
            int P6 = 0x00000005 << SHIFT_POS_16;
            int P7 = 0x00000006 << SHIFT_POS_16;
            int P8 = 0x00000007 << SHIFT_POS_16;
            int P9 = 0x00000008 << SHIFT_POS_16;
            int P10 = 0x00000009 << SHIFT_POS_16;
            int P11 = 0x0000000A << SHIFT_POS_16;
            int P12 = 0x0000000B << SHIFT_POS_16;
            int P13 = 0x0000000C << SHIFT_POS_16;
            int P14 = 0x0000000D << SHIFT_POS_16;
            int P15 = 0x0000000E << SHIFT_POS_16;
            int P16 = 0x0000000F << SHIFT_POS_16;
            /**
             * SP1 to SP16 continue the same sequence with values 0x10 to 0x1F, still shifted by
             * SHIFT_POS_16.
             */
            int SP1 = 0x00000010 << SHIFT_POS_16;
            int SP2 = 0x00000011 << SHIFT_POS_16;
            int SP3 = 0x00000012 << SHIFT_POS_16;
            int SP4 = 0x00000013 << SHIFT_POS_16;
            int SP5 = 0x00000014 << SHIFT_POS_16;
            int SP6 = 0x00000015 << SHIFT_POS_16;
            int SP7 = 0x00000016 << SHIFT_POS_16;
            int SP8 = 0x00000017 << SHIFT_POS_16;
            int SP9 = 0x00000018 << SHIFT_POS_16;
            int SP10 = 0x00000019 << SHIFT_POS_16;
            int SP11 = 0x0000001A << SHIFT_POS_16;
            int SP12 = 0x0000001B << SHIFT_POS_16;
            int SP13 = 0x0000001C << SHIFT_POS_16;
            int SP14 = 0x0000001D << SHIFT_POS_16;
            int SP15 = 0x0000001E << SHIFT_POS_16;
            int SP16 = 0x0000001F << SHIFT_POS_16;
        }

        public static interface KEY {

            /**
             * The key field starts at bit 16 in both layouts: four bits (0x000f0000) in the 16
             * layout and five bits (0x001f0000) in the 32 layout.
             */
            int MSK_KEY_16 = 0x000f0000;
            int MSK_KEY_32 = 0x001f0000;
            int MSK_INDEX = 0xffff;
            /**
             * Each find mask keeps the index, the key and that layout's flag bits while clearing
             * position, command and new-data bits: 0xc00fffff keeps bits 0 to 19 plus bits 30 and
             * 31, and 0x201fffff keeps bits 0 to 20 plus bit 29.
             */
            int MSK_FIND_16 = 0xc00fffff;
            int MSK_FIND_32 = 0x201fffff;
            /**
             * The two layouts put the same flags on different bits: 16 layout NEWDATA bit 29, USER
             * bit 30, CON bit 31; 32 layout CON bit 29, NEWDATA bit 31. A bit-31 value is a
             * negative int, so test it with (word & flag) != 0, not with > 0.
             */
            int NEWDATA_16 = 0x01 << 29;
            int NEWDATA_32 = 0x01 << 31;
            int USER_16 = 0x01 << 30;
            int CON_16 = 0x01 << 31;
            int CON_32 = 0x01 << 29;
            int SHIFT_KEY = 16;
            /**
             * F1 to F16 are 0 to 15 shifted to bit 16 and fit MSK_KEY_16; SF1 to SF16 are 16 to 31
             * and set bit 20, which MSK_KEY_32 covers and MSK_KEY_16 does not.
             */
            int F1 = 0x0000 << SHIFT_KEY;
            int F2 = 0x0001 << SHIFT_KEY;
            int F3 = 0x0002 << SHIFT_KEY;
            int F4 = 0x0003 << SHIFT_KEY;
            int F5 = 0x0004 << SHIFT_KEY;
            int F6 = 0x0005 << SHIFT_KEY;
            int F7 = 0x0006 << SHIFT_KEY;
            int F8 = 0x0007 << SHIFT_KEY;
            int F9 = 0x0008 << SHIFT_KEY;
            int F10 = 0x0009 << SHIFT_KEY;
            int F11 = 0x000a << SHIFT_KEY;
            int F12 = 0x000b << SHIFT_KEY;
            int F13 = 0x000c << SHIFT_KEY;
            int F14 = 0x000d << SHIFT_KEY;
            int F15 = 0x000e << SHIFT_KEY;
            int F16 = 0x000f << SHIFT_KEY;
            int SF1 = 0x0010 << SHIFT_KEY;
            int SF2 = 0x0011 << SHIFT_KEY;
            int SF3 = 0x0012 << SHIFT_KEY;
            int SF4 = 0x0013 << SHIFT_KEY;
            int SF5 = 0x0014 << SHIFT_KEY;
            int SF6 = 0x0015 << SHIFT_KEY;
            int SF7 = 0x0016 << SHIFT_KEY;
            int SF8 = 0x0017 << SHIFT_KEY;
            int SF9 = 0x0018 << SHIFT_KEY;
            int SF10 = 0x0019 << SHIFT_KEY;
            int SF11 = 0x001a << SHIFT_KEY;
            int SF12 = 0x001b << SHIFT_KEY;
            int SF13 = 0x001c << SHIFT_KEY;
            int SF14 = 0x001d << SHIFT_KEY;
            int SF15 = 0x001e << SHIFT_KEY;
            int SF16 = 0x001f << SHIFT_KEY;
        }

        public static interface CMD {

            /**
             * The command field is four bits: bits 24 to 27 in the 16 layout and 25 to 28 in the
             * 32 layout, matching SHIFT_CMD_16 and SHIFT_CMD_32.
             */
            int MSK_CMD_16 = 0x0f000000;
            int MSK_CMD_32 = 0x1e000000;
            /**
             * Parameters split a word into two 16-bit halves, for example 0x00FF0001 gives P1 0xFF
             * and P2 1; MSK_P1 is negative, so shift the masked value with >>> to keep a high P1
             * from coming out negative.
             */
            int MSK_P1 = 0xffff0000;
            int MSK_P2 = 0x0000ffff;
            int SHIFT_CMD_16 = 24;
            int SHIFT_CMD_32 = 25;
            int SHIFT_P1 = 16;
            int SHIFT_P2 = 0;
            /**
             * For example, a 16-layout word with command CONNECT, position P2, key F3 and index 5
             * is 0x01000000 | 0x00100000 | 0x00020000 | 0x0005 = 0x01120005; all command codes 1
             * to 12 fit the four-bit field.
             */
            int CONNECT = 0x1;
            int VIDEO = 0x2;
            int DISCONNECT = 0x3;
            int LOGOUT = 0x4;
            int ASSIGNCPU = 0x5;
            int ASSIGNCON = 0x6;
            int PRIVATE = 0x7;
            int PUSH = 0x8;
            int PUSHVIDEO = 0x9;
            int GET = 0xA;
            int GETVIDEO = 0xB;
            int LOGIN = 0xC;

            /**
             * Each id equals the matching int constant above (ConnectVideo is VIDEO,
             * ConnectPrivate is PRIVATE), and NoFunction adds 0; declaration order differs from id
             * order, so ordinal() is not the command code.
             */
            public enum Command implements Nameable, IDable {

                NoFunction(0x0, Bundle.FunctionKey_command_noFunction()),
                Connect(0x1, Bundle.FunctionKey_command_connect()),
                ConnectVideo(0x2, Bundle.FunctionKey_command_connectvideo()),
                ConnectPrivate(0x7, Bundle.FunctionKey_command_private()),
                Disconnect(0x3, Bundle.FunctionKey_command_disconnect()),
                Logout(0x4, Bundle.FunctionKey_command_logout()),
                AssignCpu(0x5, Bundle.FunctionKey_command_assigncpu()),
                AssignCon(0x6, Bundle.FunctionKey_command_assigncon()),
                Push(0x8, Bundle.FunctionKey_command_push()),
                PushVideo(0x9, Bundle.FunctionKey_command_pushvideo()),
                Get(0xA, Bundle.FunctionKey_command_get()),
                GetVideo(0xB, Bundle.FunctionKey_command_getvideo()),
                Login(0xC, Bundle.FunctionKey_command_login());
                private int id;
                private String nameable;

                Command(int id, String nameable) {
                    this.id = id;
                    this.nameable = nameable;
                }

                @Override
                public int getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return nameable;
                }

                /**
                 * Codes 13 to 15 fit the four-bit command field but have no constant, so they
                 * throw IllegalArgumentException, as does any negative value.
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

    public static interface CONTROLGROUP {

        public static final int COUNT = 512;

        /**
         * Ids 0 to 2 follow declaration order; valueOf maps a stored id back and throws for
         * anything else.
         */
        public static enum Arrangement implements Nameable, IDable {

            HORIZONTAL(0, Bundle.Arrangement_Horizontal()),
            BLOCK(1, Bundle.Arrangement_Block()),
            FREE(2, Bundle.Arrangement_Free());
            private int id;
            private String nameable;

            private Arrangement(int id, String nameable) {
                this.id = id;
                this.nameable = nameable;
            }

            @Override
            public int getId() {
                return id;
            }

            @Override
            public String getName() {
                return nameable;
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
         * SHARED is 0 and DISPLAY1 to DISPLAY4 are 1 to 4, so a display number maps straight to
         * its id; the lookup message names Owner so its failure can be told apart from the others.
         */
        public static enum Owner implements Nameable, IDable {

            SHARED(0, Bundle.Owner_Shared()),
            DISPLAY1(1, Bundle.Owner_Screen1()),
            DISPLAY2(2, Bundle.Owner_Screen2()),
            DISPLAY3(3, Bundle.Owner_Screen3()),
            DISPLAY4(4, Bundle.Owner_Screen4());
            private int id;
            private String nameable;

            private Owner(int id, String nameable) {
                this.id = id;
                this.nameable = nameable;
            }

            @Override
            public int getId() {
                return id;
            }

            @Override
            public String getName() {
                return nameable;
            }

            public static Owner valueOf(int id) {
                for (Owner value : Owner.values()) {
                    if (value.getId() == id) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(String.format("Owner ID(%d) out of Range", id));
            }
        }

        public static interface STATUS {

            int ARRANGEMENT = 0x0001;
            /**
             * The shifts evaluate to plain bits: AVAILABLE = 0x1000 (bit 12) and ACTIVE = 0x2000
             * (bit 13); MANUAL is bit 31 and therefore negative as an int.
             */
            int AVAILABLE = 0x4000 >> 2;
            int ACTIVE = 0x8000 >> 2;
            int MANUAL = 0x80000000;
        }

        /**
         * Five four-bit fields packed from the bottom without shift constants; callers shift by 0,
         * 4, 8, 12 and 16 themselves, so 0x21342 gives DISPLAYS 2, ROW 4, COL 3, HEIGHT 1 and
         * WIDTH 2.
         */
        public static interface MASK {

            int DISPLAYS = 0x0f;
            int ROW = 0xf0;
            int COL = 0xf00;
            int HEIGHT = 0xf000;
            int WIDTH = 0xf0000;
        }
    }

    public static interface USER {

        /**
         * Five record sizes, with SIZE (308) the largest; the others step up through 176, 208, 240
         * and 276.
         */
        public static final int SIZE_176 = 176;
        public static final int SIZE_208 = 208;
        public static final int SIZE_240 = 240;
        public static final int SIZE_276 = 276;
        public static final int SIZE = 308;
        public static final int COUNT = 256;
        /**
         * The five matches the %05d in the format strings: USER_FORMAT_STRING with 7 gives
         * "USER_00007", while a number of six digits or more prints all of them because the width
         * is only a minimum.
         */
        public static final int ID_LENGTH = 5;
        public static final String ADMIN_NAME = "admin";
        public static final String USER_FORMAT_STRING = "USER_%05d";
        public static final String GROUP_FORMAT_STRING = "GROUP_%05d";
        public static final int PRIOMIN = 0;
        public static final int PRIOMAX = 999;

        public static interface RIGHTS {

            /**
             * Each right is one bit from bit 0 to bit 10, so any set of rights can be OR-ed into a
             * single word.
             */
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
             * 0x03ff is exactly HTTP through SNMP OR-ed together (bits 0 to 9) and leaves out
             * CONNECT.
             */
            public static final int CHECK2 = 0x03ff;
        }

        public static interface STATUS {

            /**
             * DELETE, NEW and ACTIVE use bits 29, 30 and 31 here as in REMOTE, CPU, CONSOLE and
             * EXTENDER status, and EXTENDER adds ONLINE on bit 0.
             */
            public static final int GROUP = 0x00010000;
            public static final int ADSYNC = 0x00020000;
            public static final int ADLOCK = 0x00040000;
            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;
            /**
             * 0x80030000 equals ACTIVE | ADSYNC | GROUP and leaves out ADLOCK, DELETE and NEW.
             */
            public static final int CHECK1 = 0x80030000;
        }
    }

    public static interface REMOTE {

        public static final int COUNT = 256;
        public static final int SIZE = 144;
        public static final int ID_LENGTH = 5;
        /**
         * The %05d width matches ID_LENGTH: 12 gives "CFG_00012".
         */
        public static final String NAME_FORMAT_STRING = "CFG_%05d";

        /**
         * Ids 0 to 5 follow declaration order; each type stores a port, with SSH 22, RDP and
         * REMOTEFX both 3389 and VNC 5900, while NONE and WEB store 0.
         */
        public static enum Type implements IDable, Nameable {

            NONE(0, Bundle.Type_None(), 0),
            SSH(1, Bundle.Type_SSH(), 22),
            RDP(2, Bundle.Type_RDP(), 3389),
            REMOTEFX(3, Bundle.Type_RemoteFX(), 3389),
            VNC(4, Bundle.Type_VNC(), 5900),
            WEB(5, Bundle.Type_WEB(), 0);
            private final int id;
            private final String name;
            private final int port;

            private Type(int id, String name, int port) {
                this.id = id;
                this.name = name;
                this.port = port;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public int getId() {
                return id;
            }

            public int getPort() {
                return port;
            }

            /**
             * Throws IllegalArgumentException for any id other than 0 to 5.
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

        public static interface OPTION {

            /**
             * Single-bit options, combined with | and tested with &.
             */
            int FULLSCREEN = 0x01;
            int SOUND = 0x02;
            int SOUND_REMOTE = 0x04;
        }

        public static interface STATUS {

            /**
             * Low bits hold the three auto flags and the top four bits hold UPDATEGRID, DELETE,
             * NEW and ACTIVE, with the same values as MATRIX.STATUS.
             */
            int AUTOSTART = 0x01;
            int AUTOCLOSE = 0x02;
            int AUTOLOGIN = 0x04;
            int UPDATEGRID = 0x10000000;
            int DELETE = 0x20000000;
            int NEW = 0x40000000;
            int ACTIVE = 0x80000000;
        }
    }

    public static interface MATRIX {

        public static final int COUNT_16 = 16;
        public static final int COUNT = 24;
        public static final int SIZE = 60;

        public static interface STATUS {

            /**
             * Bits 0 to 11 are separate flags, MASTER is bit 16, and bits 28 to 31 carry the same
             * four values as REMOTE.STATUS.
             */
            int ONLINE = 0x00000001;
            int GETMASTER = 0x00000002;
            int CONNECT = 0x00000004;
            int GETCONFIG = 0x00000008;
            int GETMODULE = 0x00000010;
            int SETCON = 0x00000020;
            int SETCPU = 0x00000040;
            int SETCPUCON = 0x00000080;
            int CONNECTPORT = 0x00000100;
            int POWERPORT = 0x00000200;
            int GETGRIDSTATUS = 0x00000400;
            int GETGRIDREQUEST = 0x00000800;
            int MASTER = 0x00010000;
            int UPDATEGRID = 0x10000000;
            int DELETE = 0x20000000;
            int NEWDATA = 0x40000000;
            int ACTIVE = 0x80000000;
        }

        /**
         * Each id equals the number in the constant name and getName() returns that number as
         * text; there is no valueOf(int), so a lookup by id has to scan values().
         */
        public static enum Ports implements Nameable, IDable {

            P0(0, "0"),
            P8(8, "8"),
            P48(48, "48"),
            P80(80, "80"),
            P160(160, "160"),
            P288(288, "288"),
            P576(576, "576");
            private final int idable;
            private final String nameable;

            private Ports(int idable, String nameable) {
                this.idable = idable;
                this.nameable = nameable;
            }

            @Override
            public int getId() {
                return idable;
            }

            @Override
            public String getName() {
                return nameable;
            }
        }

        public static interface SYSTEM_STATUS {

            /**
             * All 32 bits are assigned, each used once: bits 0 to 15 are task and role flags, and
             * each power supply n takes three bits starting at 16 + 3 * (n - 1), so
             * POWER3AVAILABLE = 1 << 22 = 0x00400000.
             */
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
            /**
             * The fans take the last four bits, and FAN2ERROR is bit 31, a negative int, so test
             * it with & and != 0.
             */
            public static final int FAN1OK = 0x10000000;
            public static final int FAN1ERROR = 0x20000000;
            public static final int FAN2OK = 0x40000000;
            public static final int FAN2ERROR = 0x80000000;
        }
    }

    public static interface SYSTEM {

        public static final int SIZE_268 = 268;
        public static final int SIZE_348 = 348;
        public static final int SIZE_372 = 372;
        public static final int SIZE_540 = 540;
        public static final int SIZE_644 = 644;
        /**
         * 644 + 16 = 660, making the unsuffixed SIZE larger than every numbered size here.
         */
        public static final int SIZE = SIZE_644 + 16;

        public static interface STATUS {

            /**
             * Role flags sit in bits 22 to 27, with NEW and ACTIVE on bits 30 and 31.
             */
            public static final int MASTERACTIVE = 0x00400000;
            public static final int SLAVEACTIVE = 0x00800000;
            public static final int MASTERCPU = 0x01000000;
            public static final int SLAVECPU = 0x02000000;
            public static final int PRIMARYCPU = 0x04000000;
            public static final int SECONDARYCPU = 0x08000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;
        }

        public static interface FORCEBITS {

            /**
             * Bits 0 to 9 and 11 to 31 each carry one flag; bit 10 (0x400) has no name here.
             */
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
            public static final int ONLINECONFIG = 0x00001000;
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

    public static interface LICENCE {

        public static interface BITS {

            /**
             * Each licence bit is a single bit, so (word & BITS.API) != 0 tests one feature
             * regardless of the others.
             */
            public static final int JAVA = 0x0001;
            public static final int EXTENDED = 0x0002;
            public static final int API = 0x0004;
            public static final int SYSLOG = 0x0008;
            public static final int SNMP = 0x0010;
            public static final int MULTISCREENCONTROL = 0x0080;
            public static final int CASCADING = 0x0100;
        }
    }

    public static interface NETWORK {

        public static interface BITS {

            /**
             * Bits 0 to 7 are listed in order, then LDAP and SSL on bits 10 and 11.
             */
            public static final int DHCP = 0x0001;
            public static final int DRACO = 0x0002;
            public static final int FTP = 0x0004;
            public static final int HTTP = 0x0008;
            public static final int TELNET = 0x0010;
            public static final int SNMP = 0x0020;
            public static final int SYSLOG = 0x0040;
            public static final int SNTP = 0x0080;
            public static final int LDAP = 0x0400;
            public static final int SSL = 0x0800;
        }

        public static interface SNMP {

            /**
             * TRAP is bit 0 and the numbered traps take bits 1 to 14 in list order.
             */
            public static final int TRAP = 0x0001;
            public static final int TRAP01 = 0x0002;
            public static final int TRAP02 = 0x0004;
            public static final int TRAP10 = 0x0008;
            public static final int TRAP11 = 0x0010;
            public static final int TRAP12 = 0x0020;
            public static final int TRAP20 = 0x0040;
            public static final int TRAP21 = 0x0080;
            public static final int TRAP30 = 0x0100;
            public static final int TRAP40 = 0x0200;
            public static final int TRAP41 = 0x0400;
            public static final int TRAP50 = 0x0800;
            public static final int TRAP51 = 0x1000;
            public static final int TRAP52 = 0x2000;
            public static final int TRAP53 = 0x4000;
        }

        public static interface LDAP {

            public static final int ADSYNC = 0x0001;
            public static final int USETLS = 0x0002;
        }

        public static interface LOGLEVEL {

            /**
             * These are bit flags, not a scale; for DEBUG through ERROR each value equals 1 <<
             * LogType id, for example WARNING 0x0008 = 1 << 3.
             */
            public static final int DEBUG = 0x0001;
            public static final int INFO = 0x0002;
            public static final int NOTICE = 0x0004;
            public static final int WARNING = 0x0008;
            public static final int ERROR = 0x0010;
        }
    }

    public static interface MODULE {

        public static final String FILE = "modul.sys";
        public static final int SIZE_VERSION = 32;
        /**
         * COUNT is IOLAST + 1 (CPU slot 0 plus IO slots 1 to 64), and COUNT_V3 is IOLAST_V3 + 1 =
         * 255 in the same way.
         */
        public static final int COUNT = 65;
        public static final int COUNT_V3 = 255;
        public static final int SIZE = 48;
        public static final int NONE = 0;

        public static interface INDEX {

            public static final int CPU = 0;
            public static final int IOFIRST = 1;
            public static final int IOLAST = 64;
            public static final int IOLAST_V3 = 254;

            /* IO module positions at the 576 chassis */
            public static final int IO_TOP_LAST_576 = 36;
            /**
             * The top range ends at 36 and the bottom range starts at 37, so no index falls
             * between them.
             */
            public static final int IO_BOTTOM_FIRST_576 = 37;
        }

        public static interface TYPE {

            public static final int SWITCH = 0x101;
            public static final int IOLWL = 0x201;
            public static final int IOCAT = 0x301;
            public static final int CPU = 0x401;
        }

        public static interface STATUS {

            public static final int AVAILABLE = 0x00000001;
            public static final int ONLINE = 0x00000002;
            public static final int CFGDATA = 0x00000004;
            public static final int ACTIVE = 0x00000008;
            /**
             * READY is 0x7; use (status & READY) == READY to require all three bits, since != 0
             * would accept any one of them.
             */
            public static final int READY = AVAILABLE | ONLINE | CFGDATA;
            public static final int SERVICEMODE = 0x00000010;
            /**
             * ERROR, ONHOLD and INVALID sit in the high bits, away from the low status bits.
             */
            public static final int ERROR = 0x04000000;
            public static final int ONHOLD = 0x40000000;
            public static final int INVALID = 0x80000000;
        }
    }

    public static interface CPU {

        public static final int SIZE = 104;
        public static final int COUNT = 512;
        public static final int FAVORITE_16 = 16;
        public static final int FAVORITE_32 = 32;
        /**
         * Two favourite halves split at bit 16: 0xFFFF masks the low half, and 0x10 is 16, the
         * shift for the upper half.
         */
        public static final int FAVORITE_MSK_1_16 = 0xFFFF;
        public static final int FAVORITE_SHIFT_17_32 = 0x10;
        public static final int ID_LENGTH = 5;
        /**
         * Every prefix uses %05d to match ID_LENGTH, so 42 gives "CPU_00042"; a negative number
         * keeps its sign inside the width, as in "CPU_-0001" for -1.
         */
        public static final String NAME_FORMAT_STRING = "CPU_%05d";
        public static final String VNAME_FORMAT_STRING = "VCPU_%05d";
        public static final String GROUP_FORMAT_STRING = "GROUP_%05d";
        public static final String SESSION_FORMAT_STRING = "SESS_%05d";
        public static final String REMOTE_FORMAT_STRING = "IPC_%05d";

        public static interface STATUS {

            /**
             * REFERENCE is bit 15 and the rest of the options fill bits 16 to 24; DELETE, NEW and
             * ACTIVE keep the shared top-bit values.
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
            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;
        }
    }

    public static interface CONSOLE {

        /**
         * Console record sizes go up in steps of 32 from 240 to SIZE at 304.
         */
        public static final int SIZE_240 = 240;
        public static final int SIZE_272 = 272;
        public static final int SIZE = 304;
        public static final int COUNT_512 = 512;
        public static final int COUNT_640 = 640;
        public static final int COUNT = 1024;
        public static final int ID_LENGTH = 5;
        public static final String NAME_FORMAT_STRING = "CON_%05d";
        public static final String VNAME_FORMAT_STRING = "VCON_%05d";
        public static final int PRIOMIN = 0;
        public static final int PRIOMAX = 999;
        /**
         * The two masks are complementary 16-bit halves that together cover the whole int; read
         * the upper half with (value & CON_CPUEXT) >>> 16, since the mask is negative.
         */
        public static final int CON_EXT = 0x0000FFFF;
        public static final int CON_CPUEXT = 0xFFFF0000;

        public static interface STATUS {

            /**
             * Console flags use bits 0 to 2 and 15 to 27, with DELETE, NEW and ACTIVE at the top
             * as in the other status sets.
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

    public static interface PORT {

        public static final int SIZE = 20;
        public static final int COUNT_512 = 512;
        /**
         * Port counts equal IO slots times PORTS_PER_IO: 64 * 8 = 512 and 254 * 8 = 2032.
         */
        public static final int COUNT = 2032;
        public static final int PORTS_PER_IO = 8;
        public static final int PORTS_PER_IO_SNMP = 1;

        public static interface STATUS {

            /**
             * State flags AVAILABLE through ERROR lie in the low 16 bits covered by MSK_STATUS.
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
            /**
             * Request flags TXDISABLE through ACTIVATE lie in bits 16 to 22, inside MSK_REQUEST.
             */
            public static final int TXDISABLE = 0x00010000;
            public static final int TXENABLE = 0x00020000;
            public static final int RXDISABLE = 0x00040000;
            public static final int RXENABLE = 0x00080000;
            public static final int GETEXTID = 0x00100000;
            public static final int SETHOSTID = 0x00200000;
            public static final int ACTIVATE = 0x00400000;
            /**
             * DELETE and NEWDATA sit on bits 29 and 30, outside both masks, so clearing requests
             * leaves them unchanged.
             */
            public static final int DELETE = 0x20000000;
            public static final int NEWDATA = 0x40000000;
            public static final int MSK_STATUS = 0x0000FFFF;
            public static final int MSK_REQUEST = 0x0FFF0000;
            /**
             * ~0x0FFF0000 is 0xF000FFFF, so status & MSK_REQCLEAR removes pending requests and
             * keeps everything else; for example 0x40020011 becomes 0x40000011.
             */
            public static final int MSK_REQCLEAR = ~MSK_REQUEST;
        }

        public static interface USE {

            /**
             * These are distinct values, not bit flags, and USE_VAR is zero, so compare with ==
             * rather than testing with &.
             */
            public static final int USE_VAR = 0x00000000;  // variable link
            public static final int USE_USB = 0x00000001;  // USB link
            public static final int USE_FIX = 0x00000002;  // fix link
        }
    }

    public static interface EXTENDER {

        public static final int SIZE = 96;
        public static final int SIZE_76 = 76;
        public static final int COUNT_512 = 512;
        public static final int COUNT = 2048;
        public static final int CPUCON = 8;
        /**
         * Matches the nine-digit width of NAME_FORMAT_STRING: 5 gives "EXT_000000005".
         */
        public static final int ID_LENGTH = 9;
        public static final String NAME_FORMAT_STRING = "EXT_%09d";
        /**
         * Both ends have eight digits and print with one leading zero in the nine-digit name, so
         * 90000000 becomes "EXT_090000000"; the range holds 10,000,000 values.
         */
        public static final int AUTOID = 90000000;
        public static final int AUTOID_MAX = 99999999;
        public static final int EDID1 = 8;
        public static final int EDID2 = 9;
        public static final int HIDGHOST = 10;
        public static final int CONFIG = 11;
        public static final int IPCPUCONFIG = 13;

        public static interface TYPE {

            /**
             * Four bytes repeat the same eight-feature order (DVI, HID, AUDIO, SERIAL, USB, USB20,
             * UNI, CUST) for IN1, IN2, OUT1 and OUT2, so a feature in byte g is its IN1 bit
             * shifted left by 8 * g; for example OUT1_AUDIO = 0x04 << 16 = 0x40000.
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
             * CPU and the *_CON masks take their bits from the IN1 byte, while CON and the *_CPU
             * masks use the OUT1 byte.
             */
            public static final int CPU = IN1_DVI;
            public static final int CON = OUT1_DVI;
            public static final int USB_CON = IN1_USB | IN1_USB20;
            public static final int USB_CPU = OUT1_USB | OUT1_USB20;
            public static final int UNI_CON = IN1_UNI;
            public static final int UNI_CPU = OUT1_UNI;
            public static final int CUST_CON = IN1_CUST;
            public static final int CUST_CPU = OUT1_CUST;
            /**
             * USB collects the plain USB bit from all four bytes (0x10101010) and leaves out the
             * USB20 bits; AUDIO likewise evaluates to 0x04040404.
             */
            public static final int USB = IN1_USB | IN2_USB | OUT1_USB | OUT2_USB;
            public static final int AUDIO = IN1_AUDIO | IN2_AUDIO | OUT1_AUDIO | OUT2_AUDIO;
        }

        public static interface OSD {

            /**
             * ACTIVE, UPDATE and SELECT are bits, while TIMEOUT is an ordinary number kept in the
             * same group and must not be used as a mask.
             */
            public static final int ACTIVE = 0x80000000;
            public static final int UPDATE = 0x00000001;
            public static final int SELECT = 0x00000002;
            public static final int TIMEOUT = 1000;
        }

        public static interface EXTENDEDSTATUS {

            public static final int MCERROR = 0x00000001;
        }

        public static interface STATUS {

            /**
             * ONLINE is bit 0, the option flags are bits 16, 18 and 19, and DELETE, NEW and ACTIVE
             * use the shared top bits.
             */
            public static final int ONLINE = 0x00000001;
            public static final int FIXPORT = 0x00010000;
            public static final int REDUNDANT = 0x00040000;
            public static final int KVM2 = 0x00080000;
            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;
        }

        public static interface DISPLAY {

            /**
             * Each setting has a minimum, a default and a maximum, and every default lies inside
             * its range: 100 to 800 with 200, 1 to 9 with 4, and 1 to 9 with 5.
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

    /**
     * Inside this interface the simple name TimeZone refers to this enum, so java.util.TimeZone
     * must be written out in full; ids are whole-hour UTC offsets from -11 to 12, which makes
     * ordinal() equal id + 11.
     */
    public static enum TimeZone implements Nameable, IDable {

        /**
         * Each alias is a region zone identifier in the standard tz database form, so it can be
         * passed to java.util.TimeZone or java.time.ZoneId lookups.
         */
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
        UTC_PLUS_12(12, Bundle.TimeZone_UTC_PLUS_12(), "Pacific/Auckland");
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
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * @return the alias
         */
        public String getAlias() {
            return alias;
        }

        /**
         * Looks up by offset; a value outside -11 to 12, such as 13 or a half-hour offset, throws
         * IllegalArgumentException.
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
         * Matching ignores case because both sides are upper-cased, so "utc" finds UTC_0; a null
         * alias fails with NullPointerException on toUpperCase before any match, not with
         * IllegalArgumentException.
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
     * Each colour sets every channel to either 0 or 255, which makes the eight 3-bit codes from
     * getRGBCode all different.
     */
    public static enum FixColor {

        NONE(new Color(0, 0, 0), "----"),
        BLUE(new Color(0, 0, 255), "blue"),
        GREEN(new Color(0, 255, 0), "green"),
        CYAN(new Color(0, 255, 255), "cyan"),
        RED(new Color(255, 0, 0), "red"),
        MAGENTA(new Color(255, 0, 255), "magenta"),
        YELLOW(new Color(255, 255, 0), "yellow"),
        WHITE(new Color(255, 255, 255), "white");
        private final Color color;
        private final String name;

        private FixColor(Color color, String name) {
            this.color = color;
            this.name = name;
        }

        /**
         * 3-bit code: bit 0 blue, bit 1 green, bit 2 red.
         */
        public int getRGBCode() {
            // Any channel above zero counts as on; for example MAGENTA (255, 0, 255) gives blue 1
            // plus red 1 << 2, code 5, while NONE gives 0 and WHITE 7.
            int value = 0;
            if (color != null) {
                value = color.getBlue() == 0 ? 0 : 1;
                value |= (color.getGreen() == 0 ? 0 : 1) << 1;
                value |= (color.getRed() == 0 ? 0 : 1) << 2;
            }
            return value;
        }

        public Color getColor() {
            return color;
        }

        /**
         * FixColor does not implement Nameable, so this getName is a plain method returning the
         * fixed English label, with "----" for NONE.
         */
        public String getName() {
            return name;
        }

        /**
         * Recomputes each constant's code on every call; codes 0 to 7 each map to one colour
         * (equal to ordinal), and any other value, such as 8 or -1, throws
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
    }

    public static enum LogType {

        /**
         * Ids 0 to 7 follow declaration order, and the display and three-letter short names are
         * literal text rather than Bundle lookups.
         */
        DEBUG(0, "Debug", "DBG"),
        INFO(1, "Info", "INF"),
        NOTICE(2, "Notice", "NOT"),
        WARNING(3, "Warning", "WRN"),
        ERROR(4, "Error", "ERR"),
        CRITICAL(5, "Critical", "CRT"),
        ALERT(6, "Alert", "ALT"),
        EMERGENCY(7, "Emergency", "EMG");
        private int id;
        private String displayName;
        private String shortName;

        private LogType(int id, String displayName, String shortName) {
            this.id = id;
            this.displayName = displayName;
            this.shortName = shortName;
        }

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }

        /**
         * @return the display name
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * @return the shortName
         */
        public String getShortName() {
            return shortName;
        }

        /**
         * Throws IllegalArgumentException for any id outside 0 to 7.
         */
        public static LogType valueOf(int id) {
            for (LogType value : LogType.values()) {
                if (value.getId() == id) {
                    return value;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    public static enum AudioMode implements Nameable {

        /**
         * The boolean flag is the key for reverse lookup: LOCAL stores false and REMOTE stores
         * true.
         */
        LOCAL(Bundle.AudioMode_Local(), false),
        REMOTE(Bundle.AudioMode_Remote(), true);
        private final String name;
        private final boolean enabled;

        private AudioMode(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        @Override
        public String getName() {
            return name;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Both boolean values have a matching constant, so the call returns LOCAL for false and
         * REMOTE for true and the throw below is not reached by these two constants.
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
}
