/*
 * Collects the shared constants of the multiviewer data model: directory prefixes and file names,
 * network ports, fixed sizes of records, bit masks for packed status and settings words, and enums
 * that map numeric ids to display names. Readers test an int against the masks of a nested
 * interface, or turn a stored id into an enum with that enum's static lookup. Every lookup scans
 * values() linearly, and every one except FastKey.valueOf throws IllegalArgumentException for an
 * unknown id. Enum display names come from Bundle and are fixed once each enum class is
 * initialized.
 */
package de.welberen.draco.multiviewer.datamodel;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

import java.awt.Color;

/**
 * Interface fields are implicitly public static final, so the repeated modifiers below change
 * nothing. A class that implements this interface inherits every constant and nested type by
 * simple name.
 */
public interface MultiviewerConstants {

    /**
     * Both are pattern strings in the letter syntax shared by SimpleDateFormat and
     * DateTimeFormatter. MM is the month and mm the minute, so the two must not be swapped, and yy
     * gives a two-digit year.
     */
    public static final String DATE_FORMAT_DD_MM_YY = "dd.MM.yy";
    public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_SERIAL = "0000000000";

    /**
     * Relative directory prefixes that end in a slash, so a file name can be appended directly,
     * e.g. CONFIG_PATH + "default" gives "config/default".
     */
    public static final String CONFIG_PATH = "config/"; // @NOI18N
    public static final String UPDATE_PATH = "update/"; // @NOI18N
    public static final String BIN_PATH = "bin/"; // @NOI18N
    public static final String LOG_PATH = "log/"; // @NOI18N

    // public ports ##################################################################
    public static final int SNMP_AGENT_PORT = 161;
    /**
     * 161 and 162 are the standard SNMP agent and trap ports, and 514 is the standard syslog port.
     */
    public static final int SNMP_TRAP_PORT = 162;
    public static final int SYSLOG_PORT = 514;
    /**
     * Each SSL port is its plain counterpart plus 10 (7055 to 7065, 7056 to 7066). INTERNAL_PORT
     * has no SSL partner in this list.
     */
    public static final int CFG_PORT = 7055;
    public static final int CFG_PORT_SSL = 7065;
    public static final int GRID_PORT = 7056;
    public static final int GRID_PORT_SSL = 7066;
    public static final int INTERNAL_PORT = 7057;

    // size ##########################################################################
    public static final int MAX_ID = 32767;
    /**
     * MAX_ID above is 32767, the largest value a signed 16-bit short holds. These widths are
     * counts, not bit masks.
     */
    public static final int SIZE_NAME = 16;
    public static final int SIZE_FULLNAME = 32;
    public static final int SIZE_GUID = 16;
    public static final int SIZE_32 = 32;
    public static final int SIZE_64 = 64;
    public static final int SIZE_INFO = 64;
    public static final int SIZE_VERSION = 30;
    public static final int SIZE_META_DATA = 48;
    public static final int SIZE_CONFIG_DATA_V0103 = 2572;
    public static final int SIZE_CONFIG_DATA_V0104 = 3868;
    /**
     * Each later config size is built from the one before: V0105 = 3868 + 24 = 3892, V0106 = 3892
     * + 404 = 4296, and V0107 = 4296 + 1688 = 5984, the same value V0108 states as a literal.
     * Changing V0104 therefore shifts V0105 to V0107 but not V0108.
     */
    public static final int SIZE_CONFIG_DATA_V0105 = SIZE_CONFIG_DATA_V0104 + 24;
    public static final int SIZE_CONFIG_DATA_V0106 = SIZE_CONFIG_DATA_V0105 + 404;
    public static final int SIZE_CONFIG_DATA_V0107 = SIZE_CONFIG_DATA_V0106 + 1688;
    public static final int SIZE_CONFIG_DATA_V0108 = 5984;

    // config filename extension ################################
    public static final String CFG_FILE_EXTENSION = ".dmc";
    // name of config configuration
    public static final String CFG_FILE_CONFIG = "config"; // @NOI18N
    /**
     * %02d pads to two digits, so the format gives "config01" for 1. CONFIG_NAMES below uses it to
     * build nine names: index 0 is "default" and indexes 1 to 8 are "config01" to "config08". An
     * index outside 0..8 throws ArrayIndexOutOfBoundsException.
     */
    public static final String CFG_FILE_CONFIG_NR = CFG_FILE_CONFIG + "%02d"; // @NOI18N
    // name of default configuration
    public static final String CFG_FILE_DEFAULT = "default"; // @NOI18N

    // maximum file size ###############################################################
    public static final int MAX_FILE_SIZE = 2048;

    // LicenceInfo ###################################################################
    public static final int LICENCE_COUNT = 31;
    public static final int LICENCE_KEY_LENGTH = 32;

    // commands ######################################################################
    public static final int CMD_P1_ALL = 255;
    public static final int CMD_P2_DEVICE = 0x01;

    // all possible storage configuration names, the index matches the configuration number
    public static final String[] CONFIG_NAMES = {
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

    public interface Multiviewer {
        /**
         * Masks for one packed status int. DISPLAYMODE covers the top four bits and LAYOUT covers
         * bits 16 to 23. To read them, mask and then shift right unsigned, e.g. status 0x30050001
         * gives (status & DISPLAYMODE) >>> 28 = 3 and (status & LAYOUT) >>> 16 = 5, with
         * MAINACTIVE set. An arithmetic >> keeps the sign bit, so 0x90000000 >> 28 gives -7
         * instead of 9.
         */
        public interface SystemStatus {
            public static final int MAINACTIVE = 0x00000001;
            public static final int LANAPIACTIVE = 0x00000002;
            public static final int SWITCHACTIVE = 0x00000008;

            public static final int DISPLAYMODE = 0xF0000000;

            public static final int LAYOUT = 0x00FF0000;

            // fields for twoplustwo
            public static final int DUALACTIVE = 0x00000001;
            public static final int DP1ACTIVE = 0x00000002;
            public static final int DP2ACTIVE = 0x00000004;
            public static final int POWER1ON = 0x00000008;
            public static final int POWER2ON = 0x00000010;

            /**
             * Inputs of one group sit in consecutive bits, so INn_1 equals 0x100 << (n - 1) and
             * INn_2 equals 0x1000 << (n - 1), e.g. IN3_1 = 0x100 << 2 = 0x400. The ON_OUT groups
             * follow the same pattern from 0x01000000 and 0x10000000.
             */
            public static final int IN1_1 = 0x00000100;
            public static final int IN2_1 = 0x00000200;
            public static final int IN3_1 = 0x00000400;
            public static final int IN4_1 = 0x00000800;

            public static final int IN1_2 = 0x00001000;
            public static final int IN2_2 = 0x00002000;
            public static final int IN3_2 = 0x00004000;
            public static final int IN4_2 = 0x00008000;

            public static final int OUT1_1 = 0x00010000;
            public static final int OUT2_1 = 0x00020000;

            public static final int OUT1_2 = 0x00040000;
            public static final int OUT2_2 = 0x00080000;

            public static final int USBACTIVE1 = 0x00100000;
            public static final int USBACTIVE2 = 0x00200000;
            public static final int USBACTIVE3 = 0x00400000;
            public static final int USBACTIVE4 = 0x00800000;

            public static final int IN1_ON_OUT_1 = 0x01000000;
            public static final int IN2_ON_OUT_1 = 0x02000000;
            public static final int IN3_ON_OUT_1 = 0x04000000;
            public static final int IN4_ON_OUT_1 = 0x08000000;

            public static final int IN1_ON_OUT_2 = 0x10000000;
            public static final int IN2_ON_OUT_2 = 0x20000000;
            public static final int IN3_ON_OUT_2 = 0x40000000;
            /**
             * 0x80000000 is the int sign bit, so this constant is negative. Test it with (status &
             * IN4_ON_OUT_2) != 0, not with a greater-than-zero comparison.
             */
            public static final int IN4_ON_OUT_2 = 0x80000000;
        }
    }

    public interface Module {
        /**
         * Inside Module this 32 hides the outer SIZE_VERSION of 30. A class implementing
         * MultiviewerConstants gets 30 for a plain SIZE_VERSION and must write Module.SIZE_VERSION
         * to get 32.
         */
        static final int SIZE_VERSION   = 32;
    }

    public interface Network {
        // -----------------------
        // bit positions in 'Network.Bits int'
        public interface Bits {
            /**
             * Flag bits of one network settings int, tested with (bits & Bits.X) != 0. MAINTENANCE
             * sets two bits, 0x1000 and 0x0004, so that test is true when either is set, while
             * (bits & MAINTENANCE) == MAINTENANCE needs both.
             */
            public static final int DHCP = 0x00000001;
            public static final int API = 0x00000002;
            public static final int MAINTENANCE = 0x00001004;
            public static final int SNMP = 0x00000020;
            public static final int SYSLOG = 0x00000040;
            public static final int SNTP = 0x00000080;
            public static final int LDAP = 0x00000400;
            public static final int SSL = 0x00000800;
        }
        // -----------------------
        // Snmp bit positions in 'Network.snmpSettings.bits int'
        public interface Snmp {
            /**
             * Nine trap flags, each a single power of two from 0x001 to 0x100. All fit in the low
             * nine bits of the SNMP settings int and can be combined with |.
             */
            public static final int TRAP = 0x00000001;
            public static final int TRAP01 = 0x00000002;
            public static final int TRAP10 = 0x00000004;
            public static final int TRAP11 = 0x00000008;

            public static final int TRAP20 = 0x00000010;

            public static final int TRAP30 = 0x00000020;

            public static final int TRAP31 = 0x00000040;

            public static final int TRAP40 = 0x00000080;

            public static final int TRAP50 = 0x00000100;
        }
        // -----------------------
        // Ldap bit positions in 'Network.ldapSettings.bits int'
        public interface Ldap {
            /**
             * The two flags are independent bits, so both may be set at once (0x3).
             */
            public static final int ADSYNC = 0x00000001;
            public static final int USETLS = 0x00000002;
        }
        // -----------------------
        // LogLevel bit positions in 'Network.logLevel int', one bit per LogType id
        public interface LogLevel {
            /**
             * Each value is 1 << LogType id, e.g. WARNING has id 3 and 1 << 3 = 8. To build a mask
             * from a LogType, shift by getId(); for LogType the ids equal the ordinals, so both
             * give the same result.
             */
            public static final int DEBUG = 1;
            public static final int INFO = 2;
            public static final int NOTICE = 4;
            public static final int WARNING = 8;
            public static final int ERROR = 16;
        }
    }

    public interface User {
        // -----------------------
        // status values for field 'Status'
        public interface Status {
            /**
             * Status flags in the top three bits. ACTIVE is the sign bit, so any status with it
             * set is negative as an int and must be tested with a mask rather than a range check.
             */
            public static final int DELETE = 0x20000000;
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;
        }
        // -----------------------
        // bit positions in field 'Rights'
        public interface Rights {
            /**
             * Rights are separate bits, so one user can hold both: ADMIN | SNMP = 0x20 | 0x200 =
             * 0x220.
             */
            public static final int ADMIN = 0x00000020;
            public static final int SNMP = 0x00000200;
        }
        //---------
        static final int SIZE_100   = 100;
        /**
         * SIZE is written as a literal but equals SIZE_100 + 20, the same base-plus-20 pattern
         * that Input and Output spell out. COUNT_8 and COUNT give two record counts, 8 and 16.
         */
        static final int SIZE       = 120;
        static final int COUNT_8    = 8;
        static final int COUNT      = 16;
        static final int ID_LENGTH  = 5;

        static final String ADMIN_NAME = "admin";
        static final String SNMP_NAME  = "snmp";
        /**
         * %05d pads to five digits, matching ID_LENGTH, e.g. 7 gives "USER_00007". Numbers above
         * 99999 are not cut off; they produce more digits.
         */
        static final String USER_FORMAT_STRING = "USER_%05d";

        static final int PRIOMIN    = 0;
        static final int PRIOMAX    = 999;
    }

    public interface Input {
        // -----------------------
        // status values for field 'Status'
        public interface Status {
            /**
             * Input records flag activity in the sign bit (0x80000000, negative as an int), while
             * InputInfo below uses bit 0 under the same name. Use the Status of the record
             * actually being read.
             */
            public static final int ACTIVE = 0x80000000;
        }
        static final int SIZE_36   = 36;
        /**
         * 36 + 20 gives an input record size of 56.
         */
        static final int SIZE       = SIZE_36 + 20;
        static final int COUNT      = 8;
        static final int ID_LENGTH  = 5;
    }

    public interface InputInfo {
        // -----------------------
        // status values for field 'Status'
        public interface Status {
            public static final int ACTIVE = 0x00000001;
        }
    }

    public interface Output {
        // -----------------------
        // status values for field 'Status'
        public interface Status {
            public static final int ACTIVE = 0x80000000;
        }
        static final int SIZE_32    = 32;
        static final int SIZE_356   = 356;
        /**
         * 356 + 20 gives an output record size of 376.
         */
        static final int SIZE       = SIZE_356 + 20;
        static final int COUNT      = 4;
        static final int ID_LENGTH  = 5;

        /**
         * 128 * 2 = 256, room for two 128-byte blocks, the unit that EDID data is organized in.
         */
        static final int EDID_SIZE = 128 * 2;
        static final int EDID_ICHIP_SIZE = 18;
    }

    public interface OutputInfo {
        // -----------------------
        // status values for field 'Status'
        public interface Status {
            public static final int ACTIVE = 0x00000001;
        }
        static final int SIZE_MONITOR_MANUFACTURER_ID = 4;
        /**
         * 13 matches the length of the text field in an EDID display name descriptor.
         */
        static final int SIZE_MONITOR_NAME = 13;
    }

    /**
     * This nested System hides java.lang.System by simple name inside MultiviewerConstants and in
     * every class that implements it. Such code must write java.lang.System.out or
     * java.lang.System.currentTimeMillis() in full.
     */
    public interface System {
        // -----------------------
        // Osd
        public interface Osd {
            // -----------------------
            // status values for field 'Status'
            public interface Status {
                /**
                 * Independent bits of the OSD status word (0x01, 0x10 and 0x20), so transparency,
                 * source names and the active-source frame can be switched separately.
                 */
                public static final int OSDTRANSPARENCY_ENABLED = 0x00000001;
                public static final int SOURCENAMES_ENABLED     = 0x00000010;
                public static final int ACTIVATESOURCEFRAME_ENABLED = 0x00000020;
            }
            static final int SIZE = 24;

            static final int INTENSITY_MIN = 0;
            static final int INTENSITY_MAX = 100;
            static final int INTENSITY_NORM = 50; // params: min, max, norm values for OSD transparency intensity

            static final int TIMEOUT_MIN = 0;
            static final int TIMEOUT_MAX = 30;
            static final int TIMEOUT_NORM = 10; // params: min, max, norm values for OSD timeout

            /**
             * The defaults hold BasicColor constants rather than raw ids. Call getId() (0 for
             * ORANGE) when a numeric value is needed.
             */
            static final BasicColor SOURCENAMES_COLOR_DEFAULT = BasicColor.ORANGE;
            static final BasicColor ACTIVESOURCEFRAME_COLOR_DEFAULT = BasicColor.ORANGE;
        }
        // -----------------------
        // Display
        public interface Display {
            /**
             * VSPEED and HSPEED share the range 1 to 9 but have different defaults (5 and 4),
             * while CSPEED below uses a separate scale of 100 to 800.
             */
            static final int VSPEED_MIN = 1;
            static final int VSPEED_MAX = 9;
            static final int VSPEED_NORM = 5; // params: min, max, norm values for display speed

            static final int HSPEED_MIN = 1;
            static final int HSPEED_MAX = 9;
            static final int HSPEED_NORM = 4; // params: min, max, norm values for display speed

            static final int CSPEED_MIN = 100;
            static final int CSPEED_MAX = 800;
            static final int CSPEED_NORM = 200; // params: min, max, norm values for ui speed
        }
        // -----------------------
        // status values for field 'Status'
        public interface Status {
            /**
             * These are the same NEW and ACTIVE bits as User.Status, so one mask test works for
             * both kinds of record.
             */
            public static final int NEW = 0x40000000;
            public static final int ACTIVE = 0x80000000;
        }
        // -----------------------
        // bit positions in register 'ForceIdLocked'
        public interface ForceBits {
            /**
             * Flag bits of the force register. They are written with varying hex widths but are
             * all single powers of two, e.g. 0x0000008 is bit 3, 0x0000200 is bit 9 and 0x100000
             * is bit 20. DEFAULT is the sign bit.
             */
            public static final int LOCKEDID = 0x00000001;
            public static final int AUDIOMIXING = 0x0000002;
            public static final int ENABLEMSC = 0x0000008;
            public static final int HOTMOUSE = 0x0000080;
            public static final int LANECHO = 0x0000200;
            public static final int DUALHEADASYNC = 0x100000;
            public static final int DEFAULT = 0x80000000;
        }
        static final int SIZE_1308 = 1308;
        /**
         * Sizes grow by addition: 1308 + 24 = 1332 and 1332 + 4 = 1336, each matching its name.
         * SIZE is the separate literal 2064.
         */
        static final int SIZE_1332 = SIZE_1308 + 24;
        static final int SIZE_1336 = SIZE_1332 + 4;
        static final int SIZE = 2064;
    }

    public interface ImageInfo {
        static final int  COUNT_4    = 4;
        static final int  COUNT      = 8;
    }

    // Definition der Grundfarben ####################################################################
    public static enum BasicColor implements IDable, Nameable {
        /**
         * Ids 0 to 6 follow declaration order, so ordinal() happens to equal getId() here. Stored
         * values should still go through getId() and valueOfId so that reordering the constants
         * cannot change them.
         */
        ORANGE      (0, new Color(239, 125, 0), Bundle.BasicColor_orange()),
        LIGHTBLUE   (1, new Color(223, 223, 255), Bundle.BasicColor_lightblue()),
        BLACK       (2, new Color(  0,   0,   0), Bundle.BasicColor_black()),
        WHITE       (3, new Color(255, 255, 255), Bundle.BasicColor_white()),
        RED         (4, new Color(255,   0,   0), Bundle.BasicColor_red()),
        YELLOW      (5, new Color(255, 255,   0), Bundle.BasicColor_yellow()),
        GREEN       (6, new Color(  0, 255,   0), Bundle.BasicColor_green()),
        ;
        private final Color color;
        private final int id;
        private final String name;

        private BasicColor(int idIn, Color colorIn, String nameIn) {
            this.id = idIn;
            this.color = colorIn;
            this.name = nameIn;
        }
        /**
         * Reduces the color to three bits, one for each channel that is not zero: bit 0 blue, bit
         * 1 green, bit 2 red. ORANGE (239, 125, 0) gives 0 | 2 | 4 = 6, and YELLOW also gives 6.
         * LIGHTBLUE and WHITE both give 7, so a code cannot be mapped back to a single color. A
         * null color gives 0, the same as BLACK.
         */
        public int getRGBCode() {
            int ret = 0;
            if (color != null) {
                ret = color.getBlue() == 0 ? 0 : 1;
                ret |= (color.getGreen() == 0 ? 0 : 1) << 1;
                ret |= (color.getRed() == 0 ? 0 : 1) << 2;
            }
            return ret;
        }
        public Color getColor() {
            return this.color;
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
         * Scans values() for the first matching id and throws IllegalArgumentException if none
         * matches, e.g. for valueOfId(7).
         */
        public static BasicColor valueOfId(int idIn) {
            for (BasicColor basicColor: values()) {
                if (basicColor.getId() == idIn) {
                    return basicColor;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", idIn));
        }
    }

    // Definition der Tastaturlayouts ###############################################################
    public static enum Keyboard implements Nameable, IDable {
        /**
         * Ids 0 to 8 run in declaration order, one per layout.
         */
        EN_US_103P (0, Bundle.Keyboard_EN_US_103P()),
		DE_DE_129 (1, Bundle.Keyboard_DE_DE_129()),
		FR_BE_120 (2, Bundle.Keyboard_FR_BE_120()),
		EN_GB_168 (3, Bundle.Keyboard_EN_GB_168()),
		DE_CH_150G (4, Bundle.Keyboard_DE_CH_150G()),
		FR_FR_189 (5, Bundle.Keyboard_FR_FR_189()),
		FR_CH_150F (6, Bundle.Keyboard_FR_CH_150F()),
		EN_GB_166 (7, Bundle.Keyboard_EN_GB_166()),
		RU_1251 (8, Bundle.Keyboard_RU_1251());

        private final int id;
        private final String nameable;

        private Keyboard(int idIn, String titleIn) {
            this.id = idIn;
            this.nameable = titleIn;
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
         * Overloads the valueOf(String) that every enum gets from the compiler. valueOf(3) looks
         * up by id and returns EN_GB_168, while valueOf("3") looks up by constant name and throws.
         */
        public static Keyboard valueOf(int idIn) {
            for (Keyboard keyboard : values()) {
                if (keyboard.getId() == idIn) {
                    return keyboard;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", idIn));
        }
    }

    // Definition der HotKeys (Modiefier Keys) ######################################################
    public static enum HotKey implements Nameable, IDable {
        /**
         * Ids do not follow declaration order (LEFTSHIFT 241 comes before LEFTCONTROL 240), so the
         * order of values() is no guide to ids. SCROLLLOCK's 71 is the same id as
         * FastKey.SCROLLLOCK.
         */
        DEFAULT        ( 0, Bundle.HotKey_Default()),
        SCROLLLOCK     ( 71, Bundle.HotKey_ScrollLock()),
        LEFTSHIFT      (241, Bundle.HotKey_LeftShift()),
        LEFTCONTROL    (240, Bundle.HotKey_LeftControl()),
        LEFTALT        (242, Bundle.HotKey_LeftAlt()),
        RIGHTSHIFT     (245, Bundle.HotKey_RightShift()),
        RIGHTCONTROL   (244, Bundle.HotKey_RightControl()),
        RIGHTALT       (246, Bundle.HotKey_RightAlt()),
        LEFTWIN        (243, Bundle.HotKey_LeftWin()),
        RIGHTWIN       (247, Bundle.HotKey_RightWin()),
        OFF            (255, Bundle.HotKey_Off());

        private final int id;
        private final String nameable;

        private HotKey(final int idIn, final String titleIn) {
            this.id = idIn;
            this.nameable = titleIn;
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
         * Throws IllegalArgumentException for an id with no constant, unlike FastKey.valueOf,
         * which falls back to CUSTOM.
         */
        public static HotKey valueOf(int idIn) {
            for (HotKey hotkey : values()) {
                if (hotkey.getId() == idIn) {
                    return hotkey;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", idIn));
        }
    }

    // Definition der Fast-Action HotKeys ###########################################################
    public static enum FastKey implements Nameable, IDable {
        /**
         * The Bundle keys of the real keys are named after the id in hex, e.g. TAB 43 = 0x2B uses
         * FastKey_2B and F1 58 = 0x3A uses FastKey_3A. CUSTOM, with id -1, is what valueOf returns
         * for ids that the list does not cover.
         */
        CUSTOM        (-1, Bundle.FastKey_NotSupported("")),
        DEFAULT        ( 0, Bundle.FastKey_Default()),
        TAB            (43, Bundle.FastKey_2B()),
        SPACEBAR       (44, Bundle.FastKey_2C()),
        CAPSLOCK       (57, Bundle.FastKey_39()),
        F1             (58, Bundle.FastKey_3A()),
        F2             (59, Bundle.FastKey_3B()),
        F3             (60, Bundle.FastKey_3C()),
        F4             (61, Bundle.FastKey_3D()),
        F5             (62, Bundle.FastKey_3E()),
        F6             (63, Bundle.FastKey_3F()),
        F7             (64, Bundle.FastKey_40()),
        F8             (65, Bundle.FastKey_41()),
        F9             (66, Bundle.FastKey_42()),
        F10            (67, Bundle.FastKey_43()),
        F11            (68, Bundle.FastKey_44()),
        F12            (69, Bundle.FastKey_45()),
        PRINTSCREEN    (70, Bundle.FastKey_46()),
        SCROLLLOCK     (71, Bundle.FastKey_47()),
        PAUSE          (72, Bundle.FastKey_48()),
        INSERT         (73, Bundle.FastKey_49()),
        HOME           (74, Bundle.FastKey_4A()),
        PAGEUP         (75, Bundle.FastKey_4B()),
        END            (77, Bundle.FastKey_4D()),
        PAGEDOWN       (78, Bundle.FastKey_4E()),
        PAGEARROW      (79, Bundle.FastKey_4F()),
        LEFTARROW      (80, Bundle.FastKey_50()),
        DOWNARROW      (81, Bundle.FastKey_51()),
        UPARROW        (82, Bundle.FastKey_52()),
        OFF            (255, Bundle.FastKey_Off());

        private final int id;
        private final String nameable;

        private FastKey(final int idIn, final String titleIn) {
            this.id = idIn;
            this.nameable = titleIn;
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
         * Never throws: an id with no constant, such as 100, returns CUSTOM. Because CUSTOM's id
         * is -1, writing getId() back stores -1, not the id that was read.
         */
        public static FastKey valueOf(int idIn) {
            for (FastKey fastKey : values()) {
                if (fastKey.getId() == idIn) {
                    return fastKey;
                }
            }
            return CUSTOM;
        }
    }

    // Definition der Videomodi ######################################################################
    public static enum VideoMode implements Nameable, IDable {
        /**
         * Ids do not follow declaration order: M1280x800 is third in values() but has id 7, so
         * store getId(), not ordinal().
         */
        VAR     (0, Bundle.VideoMode_var()),
        M1024x768  (2, Bundle.VideoMode_1024x768()),
        M1280x800  (7, Bundle.VideoMode_1280x800()),
        M1280x1024 (3, Bundle.VideoMode_1280x1024()),
        M1600x1200 (4, Bundle.VideoMode_1600x1200()),
        M1680x1050 (8, Bundle.VideoMode_1680x1050()),
        M1920x1080 (5, Bundle.VideoMode_1920x1080()),
        M1920x1200 (6, Bundle.VideoMode_1920x1200());

        private final int id;
        private final String nameable;

        private VideoMode(final int idIn, final String titleIn) {
            this.id = idIn;
            this.nameable = titleIn;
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
         * Linear scan by id. An id with no constant, such as 9, throws IllegalArgumentException.
         */
        public static VideoMode valueOf(int idIn) {
            for (VideoMode osd : values()) {
                if (osd.getId() == idIn) {
                    return osd;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", idIn));
        }
    }

    // Definition der Display Modes ##################################################################
    public static enum DisplayMode implements Nameable, IDable {
        /**
         * FREE1 to FREE4 share the low byte 9 and differ by steps of 256: 9, 9 + 256, 9 + 512 and
         * 9 + 768.
         */
        FULLSCREEN  (0, Bundle.DisplayMode_FULLSCREEN()),
        QUADSPLIT   (3, Bundle.DisplayMode_QUADSPLIT()),
        PIP         (2, Bundle.DisplayMode_PIP()),
        PREVIEW     (6, Bundle.DisplayMode_PREVIEW()),
        TWOPLUSTWO  (8, Bundle.DisplayMode_TWOPLUSTWO()),

        FREE1       (9, Bundle.DisplayMode_FREE1()),
        FREE2       (265, Bundle.DisplayMode_FREE2()),
        FREE3       (521, Bundle.DisplayMode_FREE3()),
        FREE4       (777, Bundle.DisplayMode_FREE4())
        ;

        private final int id;
        private final String nameable;

        private DisplayMode(final int idIn, final String titleIn) {
            this.id = idIn;
            this.nameable = titleIn;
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
         * Upper-cases each display name and removes its spaces, then compares the result with
         * nameIn as given, so the caller must pass text already in that form. toUpperCase() uses
         * the default locale and the names come from Bundle, so the same nameIn can match under
         * one language and throw under another. A null nameIn never matches and ends in the
         * IllegalArgumentException.
         */
        public static DisplayMode valueOfName(String nameIn) {
            for (DisplayMode layout : values()) {
                if (layout.getName().toUpperCase().replace(" ","").equals(nameIn)) {
                    return layout;
                }
            }
            throw new IllegalArgumentException(String.format("DisplayMode (%s) out of Range", nameIn));
        }

        /**
         * Same scan as valueOfName but by id. %s formats the boxed int just as %d would.
         */
        public static DisplayMode valueOfId(int idIn) {
            for (DisplayMode layout : values()) {
                if (layout.getId() == idIn) {
                    return layout;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%s) out of Range", idIn));
        }
    }

    // Definition der NoSignalColors #################################################################
    public static enum NoSignalColor implements Nameable, IDable {
        /**
         * For getRGBCode, GREY has all three channels above zero and gives 7, BLACK gives 0, and
         * BLUE (0, 0, 170) gives 1.
         */
        GREY    (0, new Color(80, 80, 80), Bundle.NoSignalColor_GREY()),
        BLACK   (1, new Color(0, 0, 0), Bundle.NoSignalColor_BLACK()),
        BLUE    (2, new Color(0, 0, 170), Bundle.NoSignalColor_BLUE());

        private final int id;
        private final Color color;
        private final String nameable;

        private NoSignalColor(final int idIn, final Color colorIn, final String titleIn) {
            this.id = idIn;
            this.color = colorIn;
            this.nameable = titleIn;
        }

        @Override
        public String getName() {
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }

        public static NoSignalColor valueOfId(int idIn) {
            for (NoSignalColor noSignalColor : values()) {
                if (noSignalColor.getId() == idIn) {
                    return noSignalColor;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%s) out of Range", idIn));
        }

        /**
         * Same three-bit reduction as BasicColor.getRGBCode: bit 0 blue, bit 1 green and bit 2
         * red, each set when that channel is above zero.
         */
        public int getRGBCode() {
            int ret = 0;
            if (color != null) {
                ret = color.getBlue() == 0 ? 0 : 1;
                ret |= (color.getGreen() == 0 ? 0 : 1) << 1;
                ret |= (color.getRed() == 0 ? 0 : 1) << 2;
            }
            return ret;
        }

        public Color getColor() {
            return this.color;
        }
    }

    // Definition der Edid Liste #####################################################################
    public static enum Edid implements Nameable, IDable {
        /**
         * Declaration order is not id order: R1440P has id 4 but comes before R4K30 (2) and R4K60
         * (3).
         */
        MONITOR     (0, Bundle.Edid_MONITOR()),
        R1080P      (1, Bundle.Edid_1080P()),
        R1440P      (4, Bundle.Edid_1440P()),
        R4K30       (2, Bundle.Edid_4K30()),
        R4K60       (3, Bundle.Edid_4K60());

        private final int id;
        private final String nameable;

        private Edid(final int idIn, final String titleIn) {
            this.id = idIn;
            this.nameable = titleIn;
        }

        @Override
        public String getName() {
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }

        public static Edid valueOfId(int idIn) {
            for (Edid edid : values()) {
                if (edid.getId() == idIn) {
                    return edid;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%s) out of Range", idIn));
        }
    }

    // TimeZone List (from Pacific/Niue = -11 to Pacific/Auckland = +12) ##########################
    public static enum TimeZone implements Nameable, IDable {
        /**
         * Ids are whole-hour offsets from -11 to +12, and each alias is an IANA zone name. Inside
         * this interface the simple name TimeZone means this enum, so java.util.TimeZone must be
         * written fully qualified here.
         */
        UTC_MINUS_11 (-11,  Bundle.TimeZone_UTC_MINUS_11(), "Pacific/Niue"),
        UTC_MINUS_10 (-10,  Bundle.TimeZone_UTC_MINUS_10(), "Pacific/Honolulu"),
        UTC_MINUS_9 (-9,  Bundle.TimeZone_UTC_MINUS_9(), "America/Juneau"),
        UTC_MINUS_8 (-8,  Bundle.TimeZone_UTC_MINUS_8(), "America/Anchorage"),
        UTC_MINUS_7 (-7,  Bundle.TimeZone_UTC_MINUS_7(), "America/Los_Angeles"),
        UTC_MINUS_6 (-6,  Bundle.TimeZone_UTC_MINUS_6(), "America/Guatemala"),
        UTC_MINUS_5 (-5,  Bundle.TimeZone_UTC_MINUS_5(), "America/Mexico_City"),
        UTC_MINUS_4 (-4,  Bundle.TimeZone_UTC_MINUS_4(), "America/New_York"),
        UTC_MINUS_3 (-3,  Bundle.TimeZone_UTC_MINUS_3(), "America/Argentina/Buenos_Aires"),
        UTC_MINUS_2 (-2,  Bundle.TimeZone_UTC_MINUS_2(), "Atlantic/South_Georgia"),
        UTC_MINUS_1 (-1,  Bundle.TimeZone_UTC_MINUS_1(), "Atlantic/Azores"),
        UTC_0 ( 0,  Bundle.TimeZone_UTC_0(), "UTC"),
        UTC_PLUS_1  ( 1,  Bundle.TimeZone_UTC_PLUS_1(), "Europe/Berlin"),
        UTC_PLUS_2  ( 2,  Bundle.TimeZone_UTC_PLUS_2(), "Europe/Athens"),
        UTC_PLUS_3  ( 3,  Bundle.TimeZone_UTC_PLUS_3(), "Europe/Moscow"),
        UTC_PLUS_4  ( 4,  Bundle.TimeZone_UTC_PLUS_4(), "Asia/Baku"),
        UTC_PLUS_5  ( 5,  Bundle.TimeZone_UTC_PLUS_5(), "Asia/Karachi"),
        UTC_PLUS_6  ( 6,  Bundle.TimeZone_UTC_PLUS_6(), "Asia/Novosibirsk"),
        UTC_PLUS_7  ( 7,  Bundle.TimeZone_UTC_PLUS_7(), "Asia/Bangkok"),
        UTC_PLUS_8  ( 8,  Bundle.TimeZone_UTC_PLUS_8(), "Asia/Singapore"),
        UTC_PLUS_9  ( 9,  Bundle.TimeZone_UTC_PLUS_9(), "Asia/Tokyo"),
        UTC_PLUS_10 (10,  Bundle.TimeZone_UTC_PLUS_10(), "Australia/Brisbane"),
        UTC_PLUS_11 (11,  Bundle.TimeZone_UTC_PLUS_11(), "Pacific/Norfolk"),
        UTC_PLUS_12 (12,  Bundle.TimeZone_UTC_PLUS_12(), "Pacific/Auckland"),
        /**
         * UNKNOWN repeats UTC_0's id 0 and alias "UTC". Both lookups return the first match in
         * declaration order, so valueOf(0) and valueOfAlias("utc") both give UTC_0. UNKNOWN is
         * reached only by naming it directly.
         */
        UNKNOWN     ( 0,  Bundle.TimeZone_UNKNOWN(), "UTC"),
        ;
        private final int id;
        private final String nameable;
        private final String alias;

        private TimeZone(final int idIn, final String titleIn, final String aliasIn) {
            this.id = idIn;
            this.nameable = titleIn;
            this.alias = aliasIn;
        }

        @Override
        public String getName() {
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }

        public String getAlias() {
            return this.alias;
        }

        /**
         * Overloads the compiler-generated valueOf(String). An id outside -11..12 throws
         * IllegalArgumentException.
         */
        public static TimeZone valueOf(int idIn) {
            for (TimeZone timeZone : values()) {
                if (timeZone.getId() == idIn) {
                    return timeZone;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", idIn));
        }

        /**
         * Compares both sides upper-cased, so "europe/berlin" finds UTC_PLUS_1. A null aliasIn
         * fails with NullPointerException on the first toUpperCase() call, not with the
         * IllegalArgumentException at the end.
         */
        public static TimeZone valueOfAlias(String aliasIn) {
            for (TimeZone timeZone : values()) {
                if (timeZone.getAlias().toUpperCase().equals(aliasIn.toUpperCase())) {
                    return timeZone;
                }
            }
            throw new IllegalArgumentException(String.format("Alias(%s) out of Range", aliasIn));
        }
    }

    /**
     * Unlike the enums above, LogType implements neither Nameable nor IDable, and its names are
     * fixed English strings rather than Bundle entries. Ids 0 to 7 equal the ordinals.
     */
    public static enum LogType {
        DEBUG       (0, "Debug", "DBG"),
        INFO        (1, "Info", "INF"),
        NOTICE      (2, "Notice", "NOT"),
        WARNING     (3, "Warning", "WRN"),
        ERROR       (4, "Error", "ERR"),
        CRITICAL    (5, "Critical", "CRT"),
        ALERT       (6, "Alert", "ALT"),
        EMERGENCY   (7, "Emergency", "EMG");

        private final int id;
        private final String displayName;
        private final String shortName;

        private LogType(final int idIn, final String displayNameIn, final String shortNameIn) {
            id = idIn;
            displayName = displayNameIn;
            shortName = shortNameIn;
        }

        public int getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * A three-letter tag per level, e.g. "WRN" for WARNING.
         */
        public String getShortName() {
            return shortName;
        }

        /**
         * Overloads the generated valueOf(String), e.g. valueOf(5) gives CRITICAL. An id outside
         * 0..7 throws IllegalArgumentException.
         */
        public static LogType valueOf(int idIn) {
            for (LogType logType : values()) {
                if (logType.getId() == idIn) {
                    return logType;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", idIn));
        }
    }

}
