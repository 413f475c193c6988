/*
 * Defines the shared vocabulary of a matrix-switch configuration model. It holds string patterns
 * for dates, file names and record names, network port numbers, record sizes and counts, and
 * 32-bit status and flag masks grouped by record kind in nested interfaces. Most enums map a
 * stored numeric id, key or code to a display name, mostly taken from Bundle, and back again
 * through a static lookup. Each lookup scans values() in declaration order, so when two constants
 * share an id the earlier one wins. Nothing here holds mutable state, and no member depends on
 * another being called first.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Interface fields are implicitly public, static and final, so a class implementing TeraConstants
 * can use these names unqualified. The nested interfaces give the bit masks separate scopes, which
 * is why Console.Status.ACTIVE and Cpu.Status.ACTIVE can coexist with different neighbours.
 */
public interface TeraConstants {
    // constants for time and date format
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_FORMAT_DD_MM_YY = "dd.MM.yy";
    /**
     * Both time formats are built by concatenation, so this one reads "yyyy-MM-dd HH:mm:ss.SSS".
     * Changing DATE_FORMAT_YYYY_MM_DD changes both time formats, while DATE_FORMAT_DD_MM_YY stays
     * independent. In Java date patterns MM is the month and mm the minute, so swapping their case
     * changes which field is read.
     */
    public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS = DATE_FORMAT_YYYY_MM_DD + " HH:mm:ss.SSS";
    public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH_MM_SS = DATE_FORMAT_YYYY_MM_DD + " HH:mm:ss";
    /**
     * Stored as text in the layout of DATE_FORMAT_YYYY_MM_DD, so it has to be parsed with that
     * pattern before it can be compared with other dates.
     */
    public static final String POLLING_SUPPORT_DATE = "2012-02-10";

    public static final String DEFAULT_SERIAL = "0000000000";

    // constants for matrix type prefixes
    public static final String MATL = "MATL";
    /**
     * These prefixes are matched as substrings of TeraVersion display names by isV2, isV3,
     * isNiosCompact, isFlex, isPic, isPic2 and isPic3, so changing their text changes how every
     * model is classified. MATX is not used by any of those predicates.
     */
    public static final String MATP = "MATP";
    public static final String MATC = "MATC";
    public static final String MATH = "MATH";
    public static final String MATX = "MATX";

    // constants for plugin names
    public static final String CPU_TYPE = "CPU";
    public static final String IO8_TYPE = "IO8";
    public static final String EXT_TYPE = "EXT";
    /**
     * The file prefixes end with an underscore, so appending an identifier needs no separator;
     * IPCPU_FILE_PREFIX + "7" gives "IPCPU_7".
     */
    public static final String IPCPU_FILE_PREFIX = "IPCPU_";
    public static final String IPEXTCON_FILE_PREFIX = "IPEXTCON_";

    // constants values for file paths    
    public static final String CONFIG_PATH = "config/";
    /**
     * Each directory constant ends with a slash, so a file name can be appended directly:
     * CONFIG_PATH + IPIO_CFG_FILE gives "config/ipsys.cfg". IPCPU_LOG_PATH is the same string as
     * LOG_PATH, so both resolve to "log/".
     */
    public static final String UPDATE_PATH = "update/";
    public static final String BIN_PATH = "bin/";
    public static final String LOG_PATH = "log/";
    public static final String IPCPU_LOG_PATH = LOG_PATH;
    public static final String IPIO_CFG_FILE = "ipsys.cfg";

    // constants for ports
    public static final int FTP_PORT = 21;
    /**
     * FTP_PORT, SNMP_AGENT_PORT, SNMP_TRAP_PORT and SYSLOG_PORT hold the standard well-known ports
     * of those protocols.
     */
    public static final int SNMP_AGENT_PORT = 161;
    public static final int SNMP_TRAP_PORT = 162;
    public static final int SYSLOG_PORT = 514;
    public static final int CFG_PORT = 5555;
    /**
     * Each SSL port is its plain counterpart plus 10: 5555 and 5565, 5556 and 5566, 5558 and 5568,
     * 7056 and 7066. Changing one member of a pair does not move the other.
     */
    public static final int CFG_PORT_SSL = 5565;
    public static final int GRID_PORT = 5556;
    public static final int GRID_PORT_SSL = 5566;
    public static final int IPEXT_TOOL_PORT = 5558;
    public static final int IPEXT_TOOL_PORT_SSL = 5568;
    public static final int GRID_MV_PORT = 7056;
    public static final int GRID_MV_PORT_SSL = 7066;
    public static final int IPEXT_BROADCAST_SRC_PORT = 6000;
    public static final int IPAPP_PORT = 6001;
    public static final int IPCPU_PORT = 8000;
    public static final int IPEXT_PORT = 52100;
    
    /**
     * 32767 is 2^15 - 1, the largest value of a signed 16-bit field (Short.MAX_VALUE), so an id up
     * to this bound fits a Java short without wrapping.
     */
    public static final int MAX_ID = 32767;


    // constants about sizes  
    public static final int SIZE_NAME = 16;
    /**
     * SIZE_NAME, SIZE_GUID and SIZE_16 are all 16 but are separate constants, so code comparing
     * against one of them does not follow a change to the others.
     */
    public static final int SIZE_GUID = 16;
    public static final int SIZE_8 = 8;
    public static final int SIZE_16 = 16;
    public static final int SIZE_32 = 32;
    public static final int SIZE_48 = 48;
    public static final int SIZE_64 = 64;
    public static final int SIZE_128 = 128;
    public static final int SIZE_256 = 256;    
    /**
     * This value is 30, while Module declares its own SIZE_FIRMWARE_STRING as 32. Inside Module,
     * the unqualified name resolves to 32, not to this constant.
     */
    public static final int SIZE_FIRMWARE_STRING = 30;
    public static final int SIZE_META_DATA_80 = 80;
    public static final int SIZE_META_DATA_92 = 92;
    public static final int SIZE_META_DATA = 104;

    public static final int BLOCK_MAC_ID = 0x101;
    public static final int MINDSPEED_080_ID2 = 0x5b;
    public static final int MINDSPEED_160_ID2 = 0x5a;

    // file extension 
    public static final String CFG_FILE_EXTENSION = ".dtc";

    // file names
    public static final String CFG_FILE_CONFIG = "config";
    /**
     * CFG_FILE_EXTENSION carries its leading dot, so a full name is CFG_FILE_CONFIG +
     * CFG_FILE_EXTENSION = "config.dtc", with no separator to add.
     */
    public static final String CFG_FILE_EXTENDED_CONFIG = "extendedconfig";
    /**
     * %02d zero-pads to at least two digits: 3 gives "config03" and 12 gives "config12". The width
     * is a minimum, not a limit, so 123 would give "config123".
     */
    public static final String CFG_FILE_CONFIG_NR = "config%02d";
    public static final String CFG_FILE_DEFAULT = "default";
    public static final String CHASSIS = "CHASSIS";
    public static final String MATXCAT = "MATXCAT";
    public static final String MATLCAT= "MATLCAT";
    public static final String MATXSFP = "MATXSFP";
    public static final String MATLSFP = "MATLSFP";
    public static final String MATXGRD = "MATXGRD";
    public static final String MATLGRD = "MATLGRD";
    public static final String MATLIPG = "MATLIPG";
    public static final String MATXUNI = "MATXUNI";
    public static final String MATLUNI = "MATLUNI";

    // constants numbers
    public static final int MAX_FILE_SIZE = 2048;    
    public static final int LICENCE_COUNT = 31;
    public static final int LICENCE_KEY_LENGTH = 32;

    // command protocol
    public static final int CMD_P1_CPU = 0x00;
    /**
     * CMD_P1_CPU and CMD_P2_GRID are both 0, so a raw 0 only has meaning through the parameter
     * slot it occupies. CMD_P1_ALL is 0xff, the top value of one byte.
     */
    public static final int CMD_P1_ALL = 0xff;
    public static final int CMD_P2_GRID = 0x00;
    public static final int CMD_P2_MATRIX = 0x01;

    /**
     * names for alternative configuration file
     */
    public static final String[] CONFIG_NAMES = {
        TeraConstants.CFG_FILE_DEFAULT,
        String.format(TeraConstants.CFG_FILE_CONFIG_NR, 1),
        String.format(TeraConstants.CFG_FILE_CONFIG_NR, 2),
        String.format(TeraConstants.CFG_FILE_CONFIG_NR, 3),
        String.format(TeraConstants.CFG_FILE_CONFIG_NR, 4),
        String.format(TeraConstants.CFG_FILE_CONFIG_NR, 5),
        String.format(TeraConstants.CFG_FILE_CONFIG_NR, 6),
        String.format(TeraConstants.CFG_FILE_CONFIG_NR, 7),
        String.format(TeraConstants.CFG_FILE_CONFIG_NR, 8)
    };
    
    /**
     * Each model carries a numeric id, a display name from Bundle, a port count and two capability
     * flags. Ids run from 0 to 40 in declaration order without gaps. This enum declares no static
     * lookup by id.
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
        /**
         * Every MATL constant up to and including MATL160C sets hasPxp and clears hasDviHid. The
         * models that set hasDviHid all clear hasPxp, so no constant sets both flags.
         */
        MATL008C(9, Bundle.TeraVersion_MATL008C(), 8, false, true),
        MATL048(10, Bundle.TeraVersion_MATL048(), 48, false, true),
        MATL040C(11, Bundle.TeraVersion_MATL040C(), 40, false, true),
        MATL080C(12, Bundle.TeraVersion_MATL080C(), 80, false, true),
        MATL080(13, Bundle.TeraVersion_MATL080(), 80, false, true),
        MATL160(14, Bundle.TeraVersion_MATL160(), 160, false, true),
        MATL288(15, Bundle.TeraVersion_MATL288(), 288, false, true),
        MATL576(16, Bundle.TeraVersion_MATL576(), 576, false, true),
        MATL576M(17, Bundle.TeraVersion_MATL576M(), 576, false, true),
        MATL576S(18, Bundle.TeraVersion_MATL576S(), 576, false, true),
        TERA048(19, Bundle.TeraVersion_TERA048(), 48, true, false),
        TERA080(20, Bundle.TeraVersion_TERA080(), 80, true, false),
        TERA160(21, Bundle.TeraVersion_TERA160(), 160, true, false),
        TERA288(22, Bundle.TeraVersion_TERA288(), 288, true, false),
        TERASW(23, Bundle.TeraVersion_TERASW(), 288, false, false),
        MATX6BP(24, Bundle.TeraVersion_MATX6BP(), 6, false, false),
        /**
         * The 21R, 21E, 21RM and 21EM models report 20 ports, not 21, and MATLX64 and DPSWITCH
         * report 0 ports.
         */
        MATX21R(25, Bundle.TeraVersion_MATX21R(), 20, false, false),
        MATL6BP(26, Bundle.TeraVersion_MATL6BP(), 6, false, true),
        MATP2BP(27, Bundle.TeraVersion_MATP2BP(), 2, false, false),
        MATP6BP(28, Bundle.TeraVersion_MATP6BP(), 6, false, false),
        MATC2BP(29, Bundle.TeraVersion_MATC2BP(), 2, false, false),
        MATH2BP(30, Bundle.TeraVersion_MATH2BP(), 2, false, false),
        MATH6BP(31, Bundle.TeraVersion_MATH6BP(), 6, false, false),
        MATC6BP(32, Bundle.TeraVersion_MATC6BP(), 6, false, false),
        MATP6BPM(33, Bundle.TeraVersion_MATP6BPM(), 6, false, false),
        MATL21R(34, Bundle.TeraVersion_MATL21R(), 20, false, true),
        MATL21E(35, Bundle.TeraVersion_MATL21E(), 20, false, true),
        MATP21RM(36, Bundle.TeraVersion_MATP21RM(), 20, false, false),
        MATP21EM(37, Bundle.TeraVersion_MATP21EM(), 20, false, false),
        MATL160C(38, Bundle.TeraVersion_MATL160C(), 160, false, true),
        MATLX64(39, Bundle.TeraVersion_MATLX64(), 0, false, false),
        DPSWITCH(40, Bundle.TeraVersion_DPSWITCH(), 0, false, false);
        
        
        private final int id;
        private final String nameable;
        private final boolean hasDviHid;
        private final boolean hasPxp;
        private final int ports;
        
        /**
         * The parameters run id, name, ports, hasDviHid, hasPxp, which differs from the field
         * declaration order. Each constant must therefore pass the port count third, as in MATX048
         * with 48 ports, hasDviHid true and hasPxp false.
         */
        private TeraVersion(final int id, final String nameable, final int ports, final boolean hasDviHid, final boolean hasPxp) {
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
         * Tests the display name passed to the constructor, not the constant identifier, so the
         * result follows the Bundle text. Any name containing "MATL" counts. For a name such as
         * "MATL080C", isV2 and isFlex are true and isNiosCompact is false.
         */
        public boolean isV2() {
            return nameable.contains(MATL);
        }
        
        /**
         * Both conditions must hold, and both are case-sensitive. "MATP6BPM" qualifies, while
         * "MATP6BP" fails the endsWith check and a trailing lowercase m never counts.
         */
        public boolean isV3() {
            return nameable.contains(MATP) && nameable.endsWith("M");
        }
        
        /**
         * For any name ending in "C", exactly one of isNiosCompact and isFlex is true, decided by
         * whether "MATL" occurs in it. A name not ending in "C" makes both false.
         */
        public boolean isNiosCompact() {
            return !nameable.contains(MATL) && nameable.endsWith("C");
        }
        
        public boolean isFlex() {
            return nameable.contains(MATL) && nameable.endsWith("C");
        }
        
        /**
         * isPic, isPic2 and isPic3 each test a single prefix by substring, so they are not
         * mutually exclusive; a name containing both "MATP" and "MATC" satisfies two of them.
         * isPic is also true for every name that isV3 accepts.
         */
        public boolean isPic() {
            return nameable.contains(MATP);
        }
        
        public boolean isPic2() {
            return nameable.contains(MATC);
        }
        
        public boolean isPic3() {
            return nameable.contains(MATH);
        }
    }
    

    /**
     * Type of CPU.
     *
     */
    public static enum CpuType {

        /**
         * The values are not in declaration order: SECONDARY is 20 and SLAVE is 16. NONE's -1
         * doubles as the fallback of valueOf(int), so an unknown code and a stored -1 both come
         * back as NONE.
         */
        NONE(-1),
        DEFAULT(0),
        MASTER(1),
        SECONDARY(20),
        SLAVE(16),
        SATELLITE(32);
        private final int value;

        private CpuType(final int value) {
            this.value = value;
        }

        /**
         * Returns the value.
         *
         * @return the value
         */
        public int getValue() {
            return value;
        }

        /**
         * * Returns the instance of this class with given value.
         *
         * @param id
         * @return
         */
        public static CpuType valueOf(final int id) {
            // Overloads the compiler-generated valueOf(String) with an int parameter. The scan
            // returns the constant whose value matches and never throws: valueOf(32) gives
            // SATELLITE and valueOf(5) gives NONE.
            for (CpuType cpuType : CpuType.values()) {
                if (cpuType.getValue() == id) {
                    return cpuType;
                }
            }
            return NONE;
        }
    }

    /**
     * Keyboard layouts.
     */
    public static enum Keyboard implements Nameable, IDable {
        
        /**
         * Ids run from 0 to 8 in declaration order and so equal ordinal(). valueOf(int) still
         * compares getId(), so reordering the constants alone would not change lookups.
         */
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
            return nameable;
        }

        @Override
        public int getId() {
            return id;
        }
        
         /**
          * Unlike CpuType, an unmatched id throws IllegalArgumentException instead of returning a
          * fallback, so a stored value such as 9 reaches the caller as an exception.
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
     * Extended keyboard layouts, identified by key.
     */
    public static enum ExtendedKeyboard implements Nameable{
        
        /**
         * Keys are lowercase and CH_FR's key "ch(fr)" includes the parentheses. UNKNOWN reuses the
         * key "us", and US is declared earlier, so valueOfKey never returns UNKNOWN.
         */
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
            return nameable;
        }

        public String getKey() {
            return key;
        }
        
        /**
         * Only the argument is lowercased, so "DE" and "de" both find DE, while the stored keys
         * must stay lowercase to match. A null key throws NullPointerException from toLowerCase,
         * and an unlisted key throws IllegalArgumentException.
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
     * Positions of the OSD.
     */
    public static enum OsdPosition implements Nameable, IDable {
        /**
         * Each preset pairs an id with a fixed x/y offset. CENTERED uses -128,-128 and CUSTOM uses
         * 127,127, the two ends of the signed byte range. The corners use small offsets whose
         * signs differ by edge: TOPRIGHT is -2,3 and BOTTOMLEFT is 2,-4.
         */
        CENTERED(0, Bundle.OsdPosition_centered(), -128, -128),
        TOPLEFT(1, Bundle.OsdPosition_top_left(), 2, 3),
        TOPRIGHT(2, Bundle.OsdPosition_top_right(), -2, 3),
        BOTTOMLEFT(3, Bundle.OsdPosition_bottom_left(), 2, -4),
        BOTTOMRIGHT(4, Bundle.OsdPosition_bottom_right(), -2, -4),
        CUSTOM(5, Bundle.OsdPosition_custom(), 127, 127);
        private final int id;
        private final String nameable;
        private final int x;
        private final int y;

        OsdPosition(final int id, final String nameable, final int x, final int y) {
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

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        /**
         * Lookup by id throws IllegalArgumentException for anything outside 0 to 5, unlike the
         * coordinate lookup below, which falls back to CUSTOM.
         */
        public static OsdPosition valueOf(final int id) {
            for (OsdPosition osd : OsdPosition.values()) {
                if (osd.getId() == id) {
                    return osd;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }

        /**
         * Both coordinates must match exactly: (2,3) returns TOPLEFT, and any other pair, such as
         * (10,10), yields CUSTOM. A custom position whose offsets happen to equal a preset's reads
         * back as that preset.
         */
        public static OsdPosition valueOf(final int x, final int y) {
            for (OsdPosition osd : OsdPosition.values()) {
                if (osd.getX() == x && osd.getY() == y) {
                    return osd;
                }
            }
            return CUSTOM;
        }
    }
    
    /**
     * Ids are key codes, not positions. SCROLLLOCK is 71, the left modifiers are 240 to 243 and
     * the right ones 244 to 247, each right key being its left key plus 4, and OFF is 255. The
     * constants are not declared in id order.
     */
    public static enum HotKey implements Nameable, IDable {
        DEFAULT(0, Bundle.HotKey_Default()),
        SCROLLLOCK(71, Bundle.HotKey_ScrollLock()),
        LEFTSHIFT(241, Bundle.HotKey_LeftShift()),
        LEFTCONTROL(240, Bundle.HotKey_LeftControl()),
        LEFTALT(242, Bundle.HotKey_LeftAlt()),
        RIGHTSHIFT(245, Bundle.HotKey_RightShift()),
        RIGHTCONTROL(244, Bundle.HotKey_RightControl()),
        RIGHTALT(246, Bundle.HotKey_RightAlt()),
        LEFTWIN(243, Bundle.HotKey_LeftWin()),
        RIGHTWIN(247, Bundle.HotKey_RightWin()),
        OFF(255, Bundle.HotKey_Off());
        
        private final int id;
        private final String nameable;
        
        HotKey(final int id, final String nameable) {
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
         * Throws IllegalArgumentException for any code not listed, for example 72.
         */
        public static HotKey valueOf(final int id) {
            for (HotKey hotkey : HotKey.values()) {
                if (hotkey.getId() == id) {
                    return hotkey;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }
    
    
    
    /**
     * Ids are key codes written in hex. CUSTOM's -1 is the fallback returned by valueOf, DEFAULT
     * is 0 and OFF is 0xFF. The sequence skips 0x4C between PAGEUP and END.
     */
    public static enum FastKey implements Nameable, IDable {
        CUSTOM(-1, Bundle.FastKey_NotSupported("")),
        DEFAULT(0, Bundle.FastKey_Default()),
        TAB(0x2B, Bundle.FastKey_2B()),
        SPACEBAR(0x2C, Bundle.FastKey_2C()),
        CAPSLOCK(0x39, Bundle.FastKey_39()),
        F1(0x3A, Bundle.FastKey_3A()),
        F2(0x3B, Bundle.FastKey_3B()),
        F3(0x3C, Bundle.FastKey_3C()),
        F4(0x3D, Bundle.FastKey_3D()),
        F5(0x3E, Bundle.FastKey_3E()),
        F6(0x3F, Bundle.FastKey_3F()),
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
        HOME(0x4A, Bundle.FastKey_4A()),
        PAGEUP(0x4B, Bundle.FastKey_4B()),
        END(0x4D, Bundle.FastKey_4D()),
        PAGEDOWN(0x4E, Bundle.FastKey_4E()),
        PAGEARROW(0x4F, Bundle.FastKey_4F()),
        LEFTARROW(0x50, Bundle.FastKey_50()),
        DOWNARROW(0x51, Bundle.FastKey_51()),
        UPARROW(0x52, Bundle.FastKey_52()),
        OFF(0xFF, Bundle.FastKey_Off());
        
        private final int id;
        private final String nameable;
        
        FastKey(final int id, final String nameable) {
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
         * Never throws: an id without an entry, including 0x4C, returns CUSTOM. The stored code is
         * then lost, because getId() on the result reports -1.
         */
        public static FastKey valueOf(final int id) {
            for (FastKey fastKey : FastKey.values()) {
                if (fastKey.getId() == id) {
                    return fastKey;
                }
            }
            return CUSTOM;
        }
        
    }
    
    
   /**
    * Ids do not follow resolution order: 1024x768 is 0x02, 1280x1024 is 0x03, 1280x800 is 0x07 and
    * 1600x900 is 0x09, while VAR takes 0. Unlike VideoMode2, these constants carry no width or
    * height.
    */
   public static enum VideoMode implements Nameable, IDable {
       VAR(0, Bundle.VideoMode_var()),
       M1024x768(0x02, Bundle.VideoMode_1024x768()),
       M1280x800(0x07, Bundle.VideoMode_1280x800()),
       M1280x1024(0x03, Bundle.VideoMode_1280x1024()),
       M1600x900(0x09, Bundle.VideoMode_1600x900()),
       M1600x1200(0x04, Bundle.VideoMode_1600x1200()),
       M1680x1050(0x08, Bundle.VideoMode_1680x1050()),
       M1920x1080(0x05, Bundle.VideoMode_1920x1080()),
       M1920x1200(0x06, Bundle.VideoMode_1920x1200());
       
       private final int id;
        private final String nameable;
        
        VideoMode(final int id, final String nameable) {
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
         * Throws IllegalArgumentException for an unlisted id. This includes 0x01, which no
         * constant uses.
         */
        public static VideoMode valueOf(final int id) {
            for (VideoMode osd : VideoMode.values()) {
                if (osd.getId() == id) {
                    return osd;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }
   
   
    /**
     * Has its own id numbering, independent of VideoMode. Ids run from 0 to 13 but skip 3, so
     * valueOf(3) throws. FULLSCREEN and NOTSUPPORTED both carry a size of 0 by 0.
     */
    public static enum VideoMode2 implements Nameable, IDable {
     FULLSCREEN(0, Bundle.VideoMode2_FullScreen(),0, 0),
     M1920x1080(1, Bundle.VideoMode2_1920x1080(), 1920, 1080),
     M1680x1050(2,Bundle.VideoMode2_1680x1050(), 1680, 1050),
    M1600x900(4,Bundle.VideoMode2_1600x900(), 1600, 900),
    M1440x900(5,Bundle.VideoMode2_1440x900(), 1440, 900),
    M1280x1024(6,Bundle.VideoMode2_1280x1024(), 1280, 1024),
    M1280x960(7,Bundle.VideoMode2_1280x960(), 1280, 960),
    M1280x768(8,Bundle.VideoMode2_1280x768(), 1280, 768),
    M1280x720(9,Bundle.VideoMode2_1280x720(), 1280, 720),
    M1024x768(10,Bundle.VideoMode2_1024x768(), 1024, 768),
    M800x600(11,Bundle.VideoMode2_800x600(), 800, 600),
    M640x480(12,Bundle.VideoMode2_640x480(), 640, 480),
    NOTSUPPORTED(13,Bundle.VideoMode2_notSupported(), 0, 0);
    
    
    
    private final int id;
    private final String name; 
    private final int height;
    private final int width;

    /**
     * Takes width before height, although the fields are declared height first. M1280x720
     * therefore stores width 1280 and height 720.
     */
    VideoMode2(final int id, final String name, final int width,final int height) {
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
     public static VideoMode2 valueOf(final int id) {
            for (VideoMode2 videoMode : VideoMode2.values()) {
                if (videoMode.getId() == id) {
                    return videoMode;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
     
     /**
      * Scans in declaration order, so (0,0) matches FULLSCREEN before NOTSUPPORTED. An unlisted
      * size such as 1366x768 returns NOTSUPPORTED instead of throwing, and so does a swapped pair
      * like 1080x1920.
      */
     public static VideoMode2 valueOf(final int width, final int height) {
            for (VideoMode2 videoMode : VideoMode2.values()) {
                if (videoMode.getWidth() == width && videoMode.getHeight() == height) {
                    return videoMode;
                }
            }
            return NOTSUPPORTED;
        }
   }
   
    /**
     * Konstanten und Bits des CON Datentyps
     *
     */
    public static interface Console {

        public static final int SIZE_304 = 304;
        public static final int SIZE_368 = 368;
        public static final int SIZE_496 = 496;        
        public static final int SIZE = 512;
        public static final int COUNT_512 = 512;
        public static final int COUNT_640 = 640;
        public static final int COUNT = 1024;
        public static final int ID_LENGTH = 5;
        /**
         * %05d pads to ID_LENGTH digits: id 42 gives "CON_00042". The width is a minimum, so
         * 123456 gives "CON_123456". The VNAME and VGROUP patterns pad the same way.
         */
        public static final String NAME_FORMAT_STRING = "CON_%05d";
        public static final String VNAME_FORMAT_STRING = "VCON_%05d";
        public static final String VGROUP_FORMAT_STRING = "VGROUP_%05d";
        /**
         * Priorities lie in the closed range 0 to 999, the same bounds User declares.
         */
        public static final int PRIOMIN = 0;
        public static final int PRIOMAX = 999;
        public static final int GPIO_COUNT = 16;
        /**
         * The two masks split a 32-bit word into halves. For 0x00120034, CON_EXT keeps 0x34 and
         * CON_CPUEXT keeps 0x00120000. Use >>> 16 to bring the high half down to 0x12, since >>
         * would sign-extend when bit 31 is set.
         */
        public static final int CON_EXT = 0x0000ffff;
        public static final int CON_CPUEXT = 0xffff0000;

        public static interface Status {

            /**
             * Each flag is one bit of an int status word: set it with | and test it with (status &
             * FLAG) != 0, which lets several flags be held at once.
             */
            public static final int ONLINE = 1 << 0; //0x00000001;
            public static final int PRIVATE = 1 << 1; //0x00000002;
            public static final int VIDEOONLY = 1 << 2; //0x00000004;
            public static final int UPDATEEDID = 1 << 5;
            public static final int GROUP = 1 << 9; //0x00000200;
            public static final int SEMIRED = 1 << 10; //0x00000400;
            public static final int MSCOFF = 1 << 11; //0x00000800;
            public static final int USBOFF = 1 << 12; //0x00001000;
            public static final int VIDEOOFF = 1 << 13; //0x00002000;
            public static final int DISCONNECT = 1 << 14; //0x00004000;
            public static final int REFERENCE = 1 << 15; //0x00008000;
            public static final int VIRTUAL = 1 << 16; //0x00010000;
            public static final int ALLOWLOGIN = 1 << 17; //0x00020000;
            public static final int FORCELOGIN = 1 << 18; //0x00040000;
            public static final int LOSFRAME = 1 << 19; //0x00080000;
            public static final int ALLOWSCAN = 1 << 20; //0x00100000;
            public static final int FORCESCAN = 1 << 21; //0x00200000;
            public static final int MSCACTIVE = 1 << 22; //0x00400000;
            public static final int MSCMASTER = 1 << 23; //0x00800000;
            public static final int PORTMODE = 1 << 24; //0x01000000;
            public static final int REDUNDANT = 1 << 25; //0x02000000;
            public static final int FORCEMACRO = 1 << 26; //0x04000000;
            public static final int OSDDISABLED = 1 << 27;
            public static final int DELETE = 1 << 29; //0x20000000;
            public static final int NEW = 1 << 30; //0x40000000;
            /**
             * 1 << 31 is Integer.MIN_VALUE in Java, a negative number. A word with ACTIVE set is
             * therefore below zero, so test this bit with & and != 0, not with a positive
             * comparison.
             */
            public static final int ACTIVE = 1 << 31; //0x80000000;
        }

    }

    /**
     * Konstanten und Bits des CPU Datentyps
     *
     */
    public static interface Cpu {

        // Groesse = 1024 Eintraege a 120 Bytes
        public static final int SIZE_104 = 104;
        public static final int SIZE = 120;
        public static final int COUNT = 1024;
        public static final int COUNT_512 = 512;
        public static final int FAVORITE_16 = 16;
        public static final int FAVORITE_32 = 32;
        /**
         * value & FAVORITE_MSK_1_16 keeps the low 16 bits, and value >>> FAVORITE_SHIFT_17_32
         * brings the high 16 bits down. For 0x00050003 the two halves are 3 and 5.
         */
        public static final int FAVORITE_MSK_1_16 = 0x0000ffff;
        public static final int FAVORITE_SHIFT_17_32 = 16;
        public static final int ID_LENGTH = 5;
        public static final int CPU_SWITCH_PORTS = 8;
        /**
         * All six patterns pad to ID_LENGTH (5) digits, so id 7 gives "CPU_00007", "SESS_00007" or
         * "IPC_00007". GROUP_FORMAT_STRING equals User.GROUP_FORMAT_STRING, so both produce
         * identical names for the same number.
         */
        public static final String NAME_FORMAT_STRING = "CPU_%05d";
        public static final String VNAME_FORMAT_STRING = "VCPU_%05d";
        public static final String GROUP_FORMAT_STRING = "GROUP_%05d";
        public static final String SESSION_FORMAT_STRING = "SESS_%05d";
        public static final String REMOTE_FORMAT_STRING = "IPC_%05d";
        public static final String SWITCH_FORMAT_STRING = "SCPU_%05d";

        public static interface Status {

            /**
             * ONLINE, PRIVATE, REFERENCE, VIRTUAL, DELETE, NEW and ACTIVE sit at the same bits as
             * in Console.Status. Bits 17 to 27 carry different names in the two interfaces,
             * though, so a mask has to come from the interface matching the record being read.
             */
            public static final int ONLINE = 1 << 0; //0x00000001;
            public static final int PRIVATE = 1 << 1; //0x00000002;
            public static final int REFERENCE = 1 << 15; //0x00008000;
            public static final int VIRTUAL = 1 << 16; //0x00010000;
            public static final int ALLOWPRIVATE = 1 << 17; //0x00020000;
            public static final int FORCEPRIVATE = 1 << 18; //0x00040000;
            public static final int FIXFRAME = 1 << 19; //0x00080000;
            public static final int GROUP = 1 << 20; //0x00100000;
            public static final int SWITCH = 1 << 21; //0x00200000;
            public static final int TWOSTEP = 1 << 22; //0x00400000;
            public static final int REMOTE = 1 << 23; //0x00800000;
            public static final int EXCLUSIVE = 1 << 24; //0x01000000;
            public static final int MSCDISABLE = 1 << 25; //0x02000000;
            public static final int DIALOG = 1 << 26; //0x04000000;
            public static final int FOLLOW = 1 << 27; //0x08000000;
            public static final int PRENEW = 1 << 28; //0x10000000;
            public static final int DELETE = 1 << 29; //0x20000000;
            public static final int NEW = 1 << 30; //0x40000000;
            public static final int ACTIVE = 1 << 31; //0x80000000;
        }
    }

    /**
     * Konstanten und Bits des EXT Datentyps
     *
     */
    public static interface Extender {

        public static final int SIZE_76 = 76;
        public static final int SIZE_96 = 96;
        public static final int SIZE_144 = 144;
        public static final int SIZE_160 = 160;
        public static final int SIZE = 176;
        public static final int COUNT_512 = 512;
        public static final int COUNT = 2048;
        public static final int CPUCON = 8;
        /**
         * ID_LENGTH 9 matches the %09d width of NAME_FORMAT_STRING. Id 90000000 prints as
         * "EXT_090000000", and ID_MAX, 109999999, also has nine digits, so every id up to it keeps
         * the same name length.
         */
        public static final int ID_LENGTH = 9;
        public static final String NAME_FORMAT_STRING = "EXT_%09d";
        /**
         * The range from AUTOID to AUTOID_MAX is 90000000 to 99999999 inclusive, 10000000 values,
         * and it lies below ID_MAX.
         */
        public static final int AUTOID = 90000000;
        public static final int AUTOID_MAX = 99999999;
        public static final int ID_MAX = 109999999;
        public static final int EDID1 = 8;
        public static final int EDID2 = 9;
        public static final int HIDGHOST = 10;
        public static final int CONFIG = 11;
        public static final int LOCATE = 12;
        public static final int IPCPUCONFIG = 13;
        public static final int IPEXTCONFIG = 14;

        public static interface Display {

            /**
             * Each speed has a minimum, a maximum and a normal value inside that range: CSPEED 100
             * to 800 with 200, HSPEED 1 to 9 with 4, and VSPEED 1 to 9 with 5.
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

        public static interface Status {

            public static final int ONLINE = 1 << 0; //0x00000001;
            public static final int WITHHDCP = 1 << 1; //0x00000002;
            public static final int HDCPACTIVE = 1 << 2; //0x00000004;
            public static final int STATUS = 1 << 3; //0x00000008;
            public static final int TRANSPARENTFIXPORT = 1 << 16; //0x00010000;
            public static final int UNIPORT = 1 << 17; //0x00020000;
            public static final int REDUNDANT = 1 << 18; //0x00040000;
            public static final int KVM2 = 1 << 19; //0x00080000;
            public static final int LOCAL = 1 << 20; //0x00100000;
            public static final int MSC20X2 = 1 << 21; //0x00200000;
            public static final int REMOTE1 = 1 << 22; //0x00400000;
            public static final int REMOTE2 = 1 << 23; //0x00800000;
            /**
             * Bits 22 and 23 each carry two names: REMOTE1 and LOWBW are both 1 << 22, and REMOTE2
             * and FIXPORT are both 1 << 23. Testing either name reads the same bit, so the bit
             * alone does not say which name was meant.
             */
            public static final int LOWBW = 1 << 22; //0x00400000;
            public static final int FIXPORT = 1 << 23; //0x00800000;
            /**
             * UPDATEGRID, DELETE and NEW sit at bits 28, 29 and 30 here, as in Port.Status,
             * Matrix.Status and Remote.Status. Port and Matrix name bit 30 NEWDATA instead.
             */
            public static final int UPDATEGRID = 1 << 28;
            public static final int DELETE = 1 << 29; //0x20000000;
            public static final int NEW = 1 << 30; //0x40000000;
            public static final int ACTIVE = 1 << 31; // 0x80000000;

        }

        public static interface ExtenderStatus {
            public static final int MCERROR = 1;
        }

        public static interface Osd {

            /**
             * 0x80000000 equals the 1 << 31 used elsewhere and is a negative int. UPDATE and
             * SELECT are bits 0 and 1.
             */
            public static final int ACTIVE = 0x80000000;
            public static final int UPDATE = 0x00000001;
            public static final int SELECT = 0x00000002;
            public static final int TIMEOUT = 1000;  // 1000ms
        }

        public static interface Type {

            /**
             * The word holds four byte-wide groups: IN1 in bits 0 to 7, IN2 in 8 to 15, OUT1 in 16
             * to 23 and OUT2 in 24 to 31. Each group lists the same eight features in the same
             * order, so IN2_X is IN1_X << 8, and OUT1_AUDIO is 0x04 << 16 = 0x040000.
             */
            public static final int IN1_DVI = 1 << 0; //0x01; 
            public static final int IN1_HID = 1 << 1; //0x02;
            public static final int IN1_AUDIO = 1 << 2; //0x04
            public static final int IN1_SERIAL = 1 << 3; //0x08
            public static final int IN1_USB = 1 << 4;
            public static final int IN1_USB20 = 1 << 5;
            public static final int IN1_UNI = 1 << 6;
            public static final int IN1_CUST = 1 << 7;
            public static final int IN2_DVI = 1 << 8; //0x0100;
            public static final int IN2_HID = 1 << 9; //0x0200;
            public static final int IN2_AUDIO = 1 << 10; //0x0400;
            public static final int IN2_SERIAL = 1 << 11; //0x0800;
            public static final int IN2_USB = 1 << 12; //0x1000;
            public static final int IN2_USB20 = 1 << 13; //0x2000;
            public static final int IN2_UNI = 1 << 14; //0x4000;
            public static final int IN2_CUST = 1 << 15; //0x8000;
            public static final int OUT1_DVI = 1 << 16; //0x010000;
            public static final int OUT1_HID = 1 << 17; //0x020000;
            public static final int OUT1_AUDIO = 1 << 18; //0x040000;
            public static final int OUT1_SERIAL = 1 << 19; //0x080000;
            public static final int OUT1_USB = 1 << 20; //0x100000;
            public static final int OUT1_USB20 = 1 << 21; //0x200000;
            public static final int OUT1_UNI = 1 << 22; //0x400000;
            public static final int OUT1_CUST = 1 << 23; //0x800000;
            public static final int OUT2_DVI = 1 << 24; //0x1000000;
            public static final int OUT2_HID = 1 << 25; //0x2000000;
            public static final int OUT2_AUDIO = 1 << 26; //0x4000000;
            public static final int OUT2_SERIAL = 1 << 27; //0x8000000;
            public static final int OUT2_USB = 1 << 28; //0x10000000;
            public static final int OUT2_USB20 = 1 << 29; //0x20000000;
            public static final int OUT2_UNI = 1 << 30; //0x40000000;
            public static final int OUT2_CUST = 1 << 31; //0x80000000;
            /**
             * CPU and CON alias DVI bits in opposite groups: CPU is IN1_DVI (0x01) and CON is
             * OUT1_DVI (0x010000). The USB masks take two bits of one group each: USB_CON = 0x20 |
             * 0x10 = 0x30 and USB_CPU = 0x300000.
             */
            public static final int CPU = IN1_DVI;
            public static final int CON = OUT1_DVI;
            public static final int USB_CON = IN1_USB20 | IN1_USB;
            public static final int USB_CPU = OUT1_USB20 | OUT1_USB;
            public static final int UNI_CON = IN1_UNI;
            public static final int UNI_CPU = OUT1_UNI;
            public static final int CUST_CON = IN1_CUST;
            public static final int CUST_CPU = OUT1_CUST;
            /**
             * USB and AUDIO collect one feature across all four groups: USB = 0x10101010 and AUDIO
             * = 0x04040404. (type & USB) != 0 holds when any group reports USB, but the USB20 bits
             * are not included.
             */
            public static final int USB = IN1_USB | IN2_USB | OUT1_USB | OUT2_USB;
            public static final int AUDIO = IN1_AUDIO | IN2_AUDIO | OUT1_AUDIO | OUT2_AUDIO;
        }
    }

    public static interface IpExtender {

        public static interface Status {

            /**
             * Each of the two ports gets its own byte: PORT1 and PORT1_DHCP are PORT0 and
             * PORT0_DHCP shifted left by 8, that is bits 8 and 9 against 0 and 1.
             */
            public static final int PORT0 = 1 << 0; //0x00000001;
            public static final int PORT0_DHCP = 1 << 1; //0x00000002;
            public static final int PORT1 = 1 << 8; //0x00000100;
            public static final int PORT1_DHCP = 1 << 9; //0x00000200;
        }
        
        public static interface InternalStatus {
            public static final int RESTART = 1 << 0;
        }
    }

    /**
     * Bitmask for GPIO.
     */
    public static interface Gpio {

        /**
         * The command sits in the high 16 bits and a parameter in the low 16. Read them as (word &
         * MSK_CMD) >>> SHIFT_CMD and word & MSK_PARAMETER. For 0x00020005 that gives command 2,
         * which Command.valueOf maps to MACROS, and parameter 5. With >> instead, a command with
         * bit 31 set would come out negative.
         */
        public static final int MSK_CMD = 0xffff0000;
        public static final int MSK_PARAMETER = 0x0000ffff;
        public static final int SHIFT_CMD = 16;
        public static final int SHIFT = 8;

        /**
         * Gpio.Cmd and FunctionKey.Cmd are distinct nested interfaces with the same simple name,
         * so a reference or import must go through the outer interface to pick one.
         */
        public static interface Cmd {

            /**
             * Enum for all commands
             */
            public static enum Command implements Nameable, IDable {

                /**
                 * Ids 0 to 3 follow declaration order. valueOf throws IllegalArgumentException for
                 * any other command value, such as 4 decoded from a GPIO word.
                 */
                MSC20(0, Bundle.Gpio_command_msc20()),
                FAVORITES(1, Bundle.Gpio_command_favorites()),
                MACROS(2, Bundle.Gpio_command_macros()),
                KEYS(3, Bundle.Gpio_command_keys());
                private final int id;
                private final String nameable;

                Command(final int id, final String nameable) {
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

                public static Command valueOf(final int id) {
                    for (Command command : Command.values()) {
                        if (command.getId() == id) {
                            return command;
                        }
                    }
                    throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
                }
            }
        }

        public static interface ModificationKey {

            /**
             * One byte of modifier bits: left keys in the low nibble and right keys in the high
             * nibble, both in the order CTRL, SHIFT, ALT, WIN. RIGHT_X is therefore LEFT_X << 4,
             * and both Ctrl keys together give 0x11.
             */
            public final static int LEFT_CTRL = 1 << 0; //0x01;
            public final static int LEFT_SHIFT = 1 << 1; //0x02;
            public final static int LEFT_ALT = 1 << 2; //0x04;
            public final static int LEFT_WIN = 1 << 3; //0x08;
            public final static int RIGHT_CTRL = 1 << 4; //0x010;
            public final static int RIGHT_SHIFT = 1 << 5; //0x020;
            public final static int RIGHT_ALT = 1 << 6; //0x040;
            public final static int RIGHT_WIN = 1 << 7; //0x080;
        }
    }

    public static interface FunctionKey {

        /**
         * Constants suffixed _16 and _32 describe two different bit layouts of the same word.
         * Mixing them within one word puts fields at the wrong offsets.
         */
        public static final int SIZE = 8;
        public static final int COUNT = 8192;
        public static final int FKEY_SIZE_16 = 16;
        public static final int FKEY_SIZE_32 = 32;
        public static final int FKEY_COUNT_16 = 16;
        public static final int FKEY_COUNT_32 = 32;

         /**
         * Bits of FKEY-Structure.
         */
        public static interface Key {

            // fkey

            public static final int MSK_KEY_16 = 0x000f0000;
            /**
             * In the 16 layout, bits 0 to 15 hold the index (MSK_INDEX), 16 to 19 the key, 20 to
             * 23 the position and 24 to 27 the command. In the 32 layout, the key widens to bits
             * 16 to 20, the position moves to 21 to 24 and the command to 25 to 28.
             */
            public static final int MSK_KEY_32 = 0x001f0000;
            public static final int MSK_INDEX = 0x0000ffff;
            /**
             * MSK_FIND_16 (0xc00fffff) keeps CON_16, USER_16, the 4-bit key and the index, and
             * drops position, command and NEWDATA_16. MSK_FIND_32 (0x201fffff) keeps CON_32, the
             * 5-bit key and the index. Words that agree under the mask agree on those fields,
             * whatever their commands.
             */
            public static final int MSK_FIND_16 = 0xc00fffff;
            public static final int MSK_FIND_32 = 0x201fffff;
            
            /**
             * NEWDATA_16 and CON_32 are both bit 29, and CON_16 and NEWDATA_32 are both bit 31, so
             * what these bits mean depends on which layout the word uses.
             */
            public final static int NEWDATA_16 = 1 << 29;
            public final static int NEWDATA_32 = 1 << 31;
            public final static int USER_16 = 1 << 30;
            public final static int CON_16 = 1 << 31;
            public final static int CON_32 = 1 << 29;
            public final static int SHIFT_KEY = 16;

            /**
             * Key numbers are placed at SHIFT_KEY. F1 to F16 use values 0 to 15 and fit inside
             * MSK_KEY_16.
             */
            public static final int F1 = 0x00 << SHIFT_KEY;
            public static final int F2 = 0x01 << SHIFT_KEY;
            public static final int F3 = 0x02 << SHIFT_KEY;
            public static final int F4 = 0x03 << SHIFT_KEY;
            public static final int F5 = 0x04 << SHIFT_KEY;
            public static final int F6 = 0x05 << SHIFT_KEY;
            public static final int F7 = 0x06 << SHIFT_KEY;
            public static final int F8 = 0x07 << SHIFT_KEY;
            public static final int F9 = 0x08 << SHIFT_KEY;
            public static final int F10 = 0x09 << SHIFT_KEY;
            public static final int F11 = 0x0a << SHIFT_KEY;
            public static final int F12 = 0x0b << SHIFT_KEY;
            public static final int F13 = 0x0c << SHIFT_KEY;
            public static final int F14 = 0x0d << SHIFT_KEY;
            public static final int F15 = 0x0e << SHIFT_KEY;
            public static final int F16 = 0x0f << SHIFT_KEY;
            /**
             * SF1 to SF16 use values 16 to 31 and so set bit 20, which only MSK_KEY_32 keeps. SF1
             * = 0x10 << 16 = 0x00100000, and 0x00100000 & MSK_KEY_16 is 0.
             */
            public static final int SF1 = 0x10 << SHIFT_KEY;
            public static final int SF2 = 0x11 << SHIFT_KEY;
            public static final int SF3 = 0x12 << SHIFT_KEY;
            public static final int SF4 = 0x13 << SHIFT_KEY;
            public static final int SF5 = 0x14 << SHIFT_KEY;
            public static final int SF6 = 0x15 << SHIFT_KEY;
            public static final int SF7 = 0x16 << SHIFT_KEY;
            public static final int SF8 = 0x17 << SHIFT_KEY;
            public static final int SF9 = 0x18 << SHIFT_KEY;
            public static final int SF10 = 0x19 << SHIFT_KEY;
            public static final int SF11 = 0x1a << SHIFT_KEY;
            public static final int SF12 = 0x1b << SHIFT_KEY;
            public static final int SF13 = 0x1c << SHIFT_KEY;
            public static final int SF14 = 0x1d << SHIFT_KEY;
            public static final int SF15 = 0x1e << SHIFT_KEY;
            public static final int SF16 = 0x1f << SHIFT_KEY;
        }

        public static interface Pos {

            /**
             * MSK_POS_16 covers bits 20 to 23 and MSK_POS_32 bits 21 to 24, four bits each, so
             * both layouts hold positions 0 to 15. Read one with (word & MSK_POS_32) >>>
             * SHIFT_POS_32; position 5 is stored as 5 << 21 = 0x00a00000.
             */
            public static final int MSK_POS_16 = 0x00f00000;
            public static final int MSK_POS_32 = 0x01e00000;
            public static final int SHIFT_POS_16 = 20;
            public static final int SHIFT_POS_32 = 21;
            /**
             * P1 to SP16 are all built with SHIFT_POS_16, so they follow the 16 layout: P1 is 0
             * and P16 is 0x00f00000. From SP1 on, bit 24 is set, and SP1 is 0x01000000.
             */
            public static final int P1 = 0x00 << SHIFT_POS_16;
            public static final int P2 = 0x01 << SHIFT_POS_16;
            public static final int P3 = 0x02 << SHIFT_POS_16;
            public static final int P4 = 0x03 << SHIFT_POS_16;
            public static final int P5 = 0x04 << SHIFT_POS_16;
            public static final int P6 = 0x05 << SHIFT_POS_16;
            public static final int P7 = 0x06 << SHIFT_POS_16;
            public static final int P8 = 0x07 << SHIFT_POS_16;
            public static final int P9 = 0x08 << SHIFT_POS_16;
            public static final int P10 = 0x09 << SHIFT_POS_16;
            public static final int P11 = 0x0a << SHIFT_POS_16;
            public static final int P12 = 0x0b << SHIFT_POS_16;
            public static final int P13 = 0x0c << SHIFT_POS_16;
            public static final int P14 = 0x0d << SHIFT_POS_16;
            public static final int P15 = 0x0e << SHIFT_POS_16;
            public static final int P16 = 0x0f << SHIFT_POS_16;
            public static final int SP1 = 0x10 << SHIFT_POS_16;
            public static final int SP2 = 0x11 << SHIFT_POS_16;
            public static final int SP3 = 0x12 << SHIFT_POS_16;
            public static final int SP4 = 0x13 << SHIFT_POS_16;
            public static final int SP5 = 0x14 << SHIFT_POS_16;
            public static final int SP6 = 0x15 << SHIFT_POS_16;
            public static final int SP7 = 0x16 << SHIFT_POS_16;
            public static final int SP8 = 0x17 << SHIFT_POS_16;
            public static final int SP9 = 0x18 << SHIFT_POS_16;
            public static final int SP10 = 0x19 << SHIFT_POS_16;
            public static final int SP11 = 0x1a << SHIFT_POS_16;
            public static final int SP12 = 0x1b << SHIFT_POS_16;
            public static final int SP13 = 0x1c << SHIFT_POS_16;
            public static final int SP14 = 0x1d << SHIFT_POS_16;
            public static final int SP15 = 0x1e << SHIFT_POS_16;
            public static final int SP16 = 0x1f << SHIFT_POS_16;
            
        } 

        /**
         * Holds the command codes of a function-key word and the masks to place them, separate
         * from Gpio.Cmd despite the shared name.
         */
        public static interface Cmd {

            /**
             * Composing a 16-layout word for CONNECT on key F3 at position P2 gives (CONNECT <<
             * SHIFT_CMD_16) | P2 | F3 = 0x01000000 | 0x00100000 | 0x00020000 = 0x01120000.
             */
            public static final int MSK_CMD_16 = 0x0f000000;
            public static final int MSK_CMD_32 = 0x1e000000;
            /**
             * MSK_P1 and MSK_P2 split a word into a high and a low 16-bit half, read as (p &
             * MSK_P1) >>> SHIFT_P1 and p & MSK_P2. SHIFT_P2 is 0, so the low half needs no shift.
             */
            public static final int MSK_P1 = 0xffff0000;
            public static final int MSK_P2 = 0x0000ffff;
            public static final int SHIFT_CMD_16 = 24;
            public static final int SHIFT_CMD_32 = 25;
            public static final int SHIFT_P1 = 16;
            public static final int SHIFT_P2 = 0;
            /**
             * The int codes 1 to 13 equal the ids of the corresponding Command constants, for
             * example PRIVATE (7) and ConnectPrivate. Raw values and enum lookups therefore agree
             * only while both lists are changed together.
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
            public static final int MSCCONNECT = 13;

            public static enum Command implements Nameable, IDable {
                /**
                 * Declared out of id order, with ConnectPrivate (id 7) placed after ConnectVideo,
                 * so values() and ordinal() do not follow the ids. NoFunction, id 0, has no
                 * matching int constant.
                 */
                NoFunction(0, Bundle.FunctionKey_command_noFunction()),
                Connect(1, Bundle.FunctionKey_command_connect()),
                ConnectVideo(2, Bundle.FunctionKey_command_connectvideo()),
                ConnectPrivate(7, Bundle.FunctionKey_command_private()),
                Disconnect(3, Bundle.FunctionKey_command_disconnect()),
                Logout(4, Bundle.FunctionKey_command_logout()),
                AssignCpu(5, Bundle.FunctionKey_command_assigncpu()),
                AssignCon(6, Bundle.FunctionKey_command_assigncon()),
                Push(8, Bundle.FunctionKey_command_push()),
                PushVideo(9, Bundle.FunctionKey_command_pushvideo()),
                Get(10, Bundle.FunctionKey_command_get()),
                GetVideo(11, Bundle.FunctionKey_command_getvideo()),
                Login(12, Bundle.FunctionKey_command_login()),
                MscConnect(13, Bundle.FunctionKey_command_mscconnect());

                private final int id;
                private final String nameable;

                Command(final int id, final String nameable) {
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
                 * Throws IllegalArgumentException for ids outside 0 to 13, such as 14 or 15, which
                 * the 4-bit command field can still hold.
                 */
                public static Command valueOf(final int id) {
                    for (Command command : Command.values()) {
                        if(command.getId() == id) {
                            return command;
                        }
                    }
                    throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
                }
            }
        }
    }

    /**
     * Konstanten und Bits des PORT Datentyps
     *
     */
    public static interface Port {

        // Groesse = 2032 Eintraege a 20 Bytes
        public static final int SIZE = 20;
        public static final int COUNT_512 = 512;
        public static final int COUNT = 2032;
        public static final int PORTS_PER_IO = 8;
        public static final int PORTS_PER_IO_SNMP = 1;

         public static interface Use {

            /**
             * USE_VAR, USE_USB and USE_FIX are plain values 0 to 2, compared with ==, not bit
             * flags.
             */
            public static final int USE_VAR = 0;
            public static final int USE_USB = 1;
            public static final int USE_FIX = 2;
         }

        public static interface Status {

            /**
             * The word has three regions. Bits 0 to 15 are status flags (MSK_STATUS), bits 16 to
             * 27 are covered by MSK_REQUEST, and bits 28 to 30 hold UPDATEGRID, DELETE and
             * NEWDATA. PORT3G is declared after EXTSTATUS but is bit 24, inside the MSK_REQUEST
             * region.
             */
            public static final int AVAILABLE = 1 << 0; //0x00000001;
            public static final int COMPLETE = 1 << 1; //0x00000002;
            public static final int TXENABLED = 1 << 2; //0x00000004;
            public static final int RXENABLED = 1 << 3; //0x00000008;
            public static final int CONNECTED = 1 << 4; //0x00000010;
            public static final int WITHEXTID = 1 << 5; //0x00000020;
            public static final int WITHHOSTID = 1 << 6; //0x00000040;
            public static final int RESETDONE = 1 << 7;  //0x00000080;
            public static final int OSDACTIVE = 1 << 8;  //0x00000100;
            public static final int RELEASED = 1 << 9; //0x00000200;
            public static final int WITHSIGNAL = 1 << 10; //0x00000400;
            public static final int LOCALKVM = 1 << 11; //0x00000800;
            public static final int SECONDARY = 1 << 12; //0x00001000;
            public static final int EXTENDER = 1 << 13; //0x00002000;
            public static final int MATRIX = 1 << 14; //0x00004000;
            public static final int ERROR = 1 << 15; //0x00008000;
            public static final int TXDISABLE = 1 << 16; //0x00010000;
            public static final int TXENABLE = 1 << 17; //0x00020000;
            public static final int RXDISABLE = 1 << 18; //0x00040000;
            public static final int RXENABLE = 1 << 19; //0x00080000;
            public static final int GETEXTID = 1 << 20; //0x00100000;
            public static final int SETHOSTID = 1 << 21; //0x00200000;
            public static final int ACTIVATE = 1 << 22; //0x00400000;
            public static final int BLOCKED = 1 << 23; //0x00800000;
            public static final int LOWBW = 1 << 25; //0x02000000;
            public static final int IPAPP = 1 << 26; //0x04000000;
            public static final int EXTSTATUS = 1 << 27; //0x08000000;
            public static final int PORT3G = 1 << 24; //0x01000000;
            public static final int UPDATEGRID = 1 << 28; //0x10000000;
            public static final int DELETE = 1 << 29; //0x20000000;
            public static final int NEWDATA = 1 << 30; //0x40000000;
            // Hilfsbits und Masken
            public static final int MSK_STATUS = 0x0000ffff;
            public static final int MSK_REQUEST = 0x0fff0000;
            /**
             * ~MSK_REQUEST is 0xf000ffff, so status & MSK_REQCLEAR clears bits 16 to 27 in one
             * step and keeps the status flags and bits 28 to 31. For example, 0x40120005 becomes
             * 0x40000005.
             */
            public static final int MSK_REQCLEAR = ~MSK_REQUEST;

        }
    }

    /**
     * Konstanten und Bits des CON-Gruppen Datentyps
     *
     */
    public static interface ControlGroup {

        public static final int COUNT = 512;

        public static interface Status {
            /**
             * ARRANGEMENT is bit 0, AVAILABLE and ACTIVE are bits 12 and 13, and ACL and MANUAL
             * take the top two bits. MANUAL at 1 << 31 is negative, so test it with & and != 0.
             */
            public static final int ARRANGEMENT = 1 << 0;
            public static final int AVAILABLE = 1 << 12;
            public static final int ACTIVE = 1 << 13;
            public static final int ACL = 1 << 30;
            public static final int MANUAL = 1 << 31;
        }

        public static interface Mask {
            /**
             * Five 4-bit fields are packed from the low end: DISPLAYS in bits 0 to 3, ROW 4 to 7,
             * COL 8 to 11, HEIGHT 12 to 15 and WIDTH 16 to 19. After masking, shift down by 4 bits
             * per field position. For 0x21342 that gives DISPLAYS 2, ROW 0x40 >> 4 = 4, COL 3,
             * HEIGHT 1 and WIDTH 2.
             */
            public static final int DISPLAYS = 0x0f;
            public static final int ROW = 0xf0;
            public static final int COL = 0xf00;
            public static final int HEIGHT = 0xf000;
            public static final int WIDTH = 0xf0000;
        }

        public static enum Arrangement implements Nameable, IDable {
            /**
             * Ids 0 to 3 follow declaration order. MSC20 has id 3 here while
             * Gpio.Cmd.Command.MSC20 has id 0, so ids cannot be passed between the two enums.
             */
            HORIZONTAL(0, Bundle.Arrangement_Horizontal()),
            BLOCK(1, Bundle.Arrangement_Block()),
            FREE(2, Bundle.Arrangement_Free()),
            MSC20(3, Bundle.Arrangement_Msc20());
            private final int id;
            private final String nameable;

            Arrangement(final int id, final String nameable) {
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

            public static Arrangement valueOf(final int id) {
                for (Arrangement value : Arrangement.values()) {
                    if(value.getId() == id) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
            }
        }

        public static enum Owner implements Nameable, IDable {
            /**
             * SHARED is 0 and DISPLAY1 to DISPLAY4 are 1 to 4, so a display number equals its
             * owner id. valueOf's error message starts with "Owner", unlike the other lookups.
             */
            SHARED(0, Bundle.Owner_Shared()),
            DISPLAY1(1, Bundle.Owner_Screen1()),
            DISPLAY2(2, Bundle.Owner_Screen2()),
            DISPLAY3(3, Bundle.Owner_Screen3()),
            DISPLAY4(4, Bundle.Owner_Screen4());
            private final int id;
            private final String nameable;
            
            Owner(final int id, final String nameable) {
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
            
            public static Owner valueOf(final int id) {
                for (Owner value : Owner.values()) {
                    if(value.getId() == id) {
                        return value;
                    }
                }
                throw new IllegalArgumentException(String.format("Owner ID(%d) out of Range", id));
            }
        }
    }

    /**
     * Konstanten und Bits des LAN Datentyps
     *
     */
    public static interface Lan {

        // Groesse = 32 Eintraege a 68 Bytes = 2176 bytes
        public static final int COUNT = 32;
        public static final int SIZE = 68;
    }

    /**
     * Konstanten und Bits des USER Datentyps
     *
     */
    public static interface User {

        // Groesse = 256 Eintraege a 708 Bytes
        public static final int SIZE_176 = 176;
        public static final int SIZE_208 = 208;
        public static final int SIZE_240 = 240;
        public static final int SIZE_276 = 276;
        public static final int SIZE_308 = 308;
        public static final int SIZE_340 = 340;
        public static final int SIZE_468 = 468;
        public static final int SIZE_596 = 596;
        public static final int SIZE_676 = 676;
        public static final int SIZE = 708;
        public static final int COUNT = 256;
        public static final int GROUP_8 = 8;
        public static final int GROUP_16 = 16;
        public static final int ID_LENGTH = 5;
        /**
         * ADMIN_NAME is lowercase, so any comparison against it depends on the casing of the name
         * it is compared with.
         */
        public static final String ADMIN_NAME = "admin";
        public static final String USER_FORMAT_STRING = "USER_%05d";
        public static final String GROUP_FORMAT_STRING = "GROUP_%05d";
        public static final int PRIOMIN = 0;
        public static final int PRIOMAX = 999;

        public static interface Status {

            public static final int GROUP = (1 << 16);
            public static final int ADSYNC = (1 << 17);
            public static final int ADLOCK = (1 << 18);
            public static final int DELETE = (1 << 29);
            public static final int NEW = (1 << 30);
            public static final int ACTIVE = (1 << 31);
            /**
             * CHECK1 = ACTIVE | GROUP | ADSYNC = 0x80030000, so (status & CHECK1) isolates those
             * three bits in one operation.
             */
            public static final int CHECK1 = (ACTIVE | GROUP | ADSYNC);
        }

        public static interface Rights {

            public static final int STD = 1 << 0;
            public static final int FTP = 1 << 1;
            public static final int PPP = 1 << 2;
            public static final int TELNET = 1 << 3;
            public static final int POWER = 1 << 4;
            public static final int ADMIN = 1 << 5;
            public static final int PRIVATE = 1 << 6;
            public static final int SUPER = 1 << 7;
            public static final int LDAP = 1 << 8;
            public static final int SNMP = 1 << 9;
            public static final int CONNECT = 1 << 10;
            /**
             * CHECK2 sets bits 0 to 9 (0x3ff) and leaves out CONNECT (bit 10), TWOFA (bit 11) and
             * SECRETKEY (bit 19), so rights & CHECK2 ignores those three.
             */
            public static final int CHECK2 = STD | FTP | PPP | TELNET | POWER | ADMIN | PRIVATE | SUPER | LDAP | SNMP;
            public static final int TWOFA = 1 << 11;
            public static final int SECRETKEY = 1 << 19;
        }
    }

    /**
     * Konstanten und Bits des SYS Datentyps
     *
     */
    public static interface System {

        /**
         * Named System, this interface shadows java.lang.System inside TeraConstants and in every
         * class implementing it, so code there must write java.lang.System to reach the platform
         * class.
         */
        public static final int SIZE_268 = 268;
        public static final int SIZE_348 = 348;
        public static final int SIZE_372 = 372;
        public static final int SIZE_540 = 540;
        public static final int SIZE_644 = 644;
        public static final int SIZE_660 = 660;
        public static final int SIZE_700 = 700;
        public static final int SIZE_852 = 852;
        public static final int SIZE_1408 = 1408;
        public static final int SIZE = 1556;

        public static interface ForceBits {

            /**
             * Each switch is an independent bit from 0 to 31. USERCONOR and USERCONAND are
             * separate bits, 13 and 14, so both can be set at once. DEFAULT at 1 << 31 is
             * negative.
             */
            public static final int SLAVE = 1 << 0;
            public static final int SYNCHRONIZE = 1 << 1;
            public static final int AUTOSAVE = 1 << 2;
            public static final int AUTOCONFIG = 1 << 3;
            public static final int CONACCESS = 1 << 4;
            public static final int USERACCESS = 1 << 5;
            public static final int ECHOONLY = 1 << 6;
            public static final int REDUNDANT = 1 << 7;
            public static final int COMECHO = 1 << 8;
            public static final int LANECHO = 1 << 9;
            public static final int PRIMARY = 1 << 10;
            public static final int REMMONITOR = 1 << 12;
            public static final int USERCONOR = 1 << 13;
            public static final int USERCONAND = 1 << 14;
            public static final int FKEYSINGLE = 1 << 15;
            public static final int LOGIN = 1 << 16;
            public static final int CONLOCK = 1 << 17;
            public static final int USERLOCK = 1 << 18;
            public static final int CPUWATCH = 1 << 19;
            public static final int CPUCONNECT = 1 << 20;
            public static final int CONDISCONNECT = 1 << 21;
            public static final int CPUDISCONNECT = 1 << 22;
            public static final int AUTOCONNECT = 1 << 23;
            public static final int KEYBOARD = 1 << 24;
            public static final int MOUSE = 1 << 25;
            public static final int INVALID = 1 << 26;
            public static final int OLDECHO = 1 << 27;
            public static final int GRID = 1 << 28;
            public static final int KEEPCPU = 1 << 29;
            public static final int SHOWCPU = 1 << 30;
            public static final int DEFAULT = 1 << 31;
        }

        public static interface Status {

        	/**
        	 * GB2312 and JAPANESE_ENCODING are bits 1 and 2 of the same word as the role bits and
        	 * NEW and ACTIVE. MASTERCPU to SECONDARYCPU use bits 24 to 27 here but 12 to 15 in
        	 * Matrix.SystemStatus, so the two words need their own masks.
        	 */
        	public static final int GB2312 = 1 << 1;
        	public static final int JAPANESE_ENCODING = 1 << 2;
        	public static final int REDACTIVE = 1 << 21;
            public static final int MASTERACTIVE = 1 << 22;
            public static final int SLAVEACTIVE = 1 << 23;
            public static final int MASTERCPU = 1 << 24;
            public static final int SLAVECPU = 1 << 25;
            public static final int PRIMARYCPU = 1 << 26;
            public static final int SECONDARYCPU = 1 << 27;
            public static final int NEW = (1 << 30);
            public static final int ACTIVE = (1 << 31);
        }
    }

    /**
     * Konstanten und Bits des NET Datentyps
     *
     */
    public static interface Network {

        public static interface Bits {

            /**
             * Each initializer calls Integer.valueOf and is auto-unboxed, so these fields are not
             * compile-time constants. They cannot serve as switch case labels and are read at run
             * time rather than inlined by the compiler, though the values are the same powers of
             * two.
             */
            public static final int DHCP = Integer.valueOf(1 << 0);
            public static final int API = Integer.valueOf(1 << 1);
            public static final int GRID = Integer.valueOf(1 << 2);
            public static final int FTP = Integer.valueOf(1 << 3);
            public static final int SSH = Integer.valueOf(1 << 4);
            public static final int SNMP = Integer.valueOf(1 << 5);
            public static final int SYSLOG = Integer.valueOf(1 << 6);
            public static final int SNTP = Integer.valueOf(1 << 7);              // 0x0000000080
            public static final int WEBCONTROL = Integer.valueOf(1 << 9);        // 0x0000000200
            public static final int LDAP = Integer.valueOf(1 << 10);
            public static final int SSL = Integer.valueOf(1 << 11);
            public static final int SNMPV3 = Integer.valueOf(1 << 12);
            /**
             * The upper half repeats the lower layout shifted by 16: DHCP2 is DHCP << 16, and so
             * on through SSL2 = SSL << 16 at bit 27. BROADCAST2 at bit 24 has no named lower
             * counterpart, and BIT25, BIT28 and BIT29 carry only generic names.
             */
            public static final int DHCP2 = Integer.valueOf(1 << 16);
            public static final int API2 = Integer.valueOf(1 << 17);
            public static final int GRID2 = Integer.valueOf(1 << 18);
            public static final int FTP2 = Integer.valueOf(1 << 19);
            public static final int SSH2 = Integer.valueOf(1 << 20);
            public static final int SNMP2 = Integer.valueOf(1 << 21);
            public static final int SYSLOG2 = Integer.valueOf(1 << 22);
            public static final int SNTP2 = Integer.valueOf(1 << 23);
            public static final int BROADCAST2 = Integer.valueOf(1 << 24);       // 0x0001000000
            public static final int BIT25 = Integer.valueOf(1 << 25);
            public static final int LDAP2 = Integer.valueOf(1 << 26);
            public static final int SSL2 = Integer.valueOf(1 << 27);
            public static final int BIT28 = Integer.valueOf(1 << 28);
            public static final int BIT29 = Integer.valueOf(1 << 29);
            public static final int GRIDMASTER = Integer.valueOf(1 << 30);
            public static final int DUAL = Integer.valueOf(1 << 31);
            /**
             * MAINTENANCE = FTP | SSH = 0x18, and MAINTENANCE2 = 0x180000 is the same pair in the
             * upper half.
             */
            public static final int MAINTENANCE = FTP | SSH;
            public static final int MAINTENANCE2 = FTP2 | SSH2;
            /**
             * SINGLE keeps only bits 0 to 15, so bits & SINGLE drops every flag ending in 2,
             * together with GRIDMASTER and DUAL.
             */
            public static final int SINGLE = Integer.valueOf(0x0000ffff);
        }

        public static interface Snmp {

            /**
             * One bit per trap kind, bits 0 to 16 in declaration order, with no combined masks.
             * Several traps are enabled by OR-ing their bits together.
             */
            public static final int TRAP_ENABLED = 1 << 0;
            public static final int TRAP_STATUS_ENABLED = 1 << 1;
            public static final int TRAP_TEMPERATURE_ENABLED = 1 << 2;
            public static final int TRAP_INSERT_BOARD_ENABLED = 1 << 3;
            public static final int TRAP_REMOVE_BOARD_ENABLED = 1 << 4;
            public static final int TRAP_INVALID_BOARD_ENABLED = 1 << 5;
            public static final int TRAP_INSERT_EXTENDER_ENABLED = 1 << 6;
            public static final int TRAP_REMOVE_EXTENDER_ENABLED = 1 << 7;
            public static final int TRAP_SWITCH_COMMAND_ENABLED = 1 << 8;
            public static final int TRAP_FANTRAY1_ENABLED = 1 << 9;
            public static final int TRAP_FANTRAY2_ENABLED = 1 << 10;
            public static final int TRAP_POWERSUPPLY1_ENABLED = 1 << 11;
            public static final int TRAP_POWERSUPPLY2_ENABLED = 1 << 12;
            public static final int TRAP_POWERSUPPLY3_ENABLED = 1 << 13;
            public static final int TRAP_POWERSUPPLY4_ENABLED = 1 << 14;
            public static final int TRAP_LINK_STATUS_ENABLED = 1 << 15;
            public static final int TRAP_EXTENDER_STATUS_ENABLED = (1 << 16);
        }

        /**
         * Ldap bits
         *
         */
        public static interface Ldap {

            public static final int ADSYNC = 1 << 0;
            public static final int USETLS = 1 << 1;
            public static final int BINDDN = 1 << 2;
        }
        
        /**
         * Logging levels
         * 
         */
        
        public static interface LogLevel {

            /**
             * Each level is its own bit, so several levels can be enabled together. From DEBUG to
             * ERROR the bit equals 1 << LogType id: WARNING is 1 << 3 = 8, and LogType.WARNING has
             * id 3. LogType ids above 4 have no bit here.
             */
            public static final int DEBUG = 1 << 0;
            public static final int INFO = 1 << 1;
            public static final int NOTICE = 1 << 2;
            public static final int WARNING = 1 << 3;
            public static final int ERROR = 1 << 4;
        }
    }

    /**
     * Konstanten und Bits des LIC Datentyps
     *
     */
    public static interface Licence {

        public static interface Bits {

            public static final int JAVA = 1 << 0; //(1<<0);
            public static final int EXTENDED = 1 << 1;
            public static final int API = 1 << 2;
            public static final int SYSLOG = 1 << 3;
            public static final int SNMP = 1 << 4;
            /**
             * Bits 5 and 6 are not named in this interface, so MULTISCREENCONTROL is 1 << 7 = 0x80
             * and WEBCONTROL is 1 << 10 = 0x400.
             */
            public static final int MULTISCREENCONTROL = 1 << 7;
            public static final int CASCADING = 1 << 8;
            public static final int IPPORT = 1 << 9;
            public static final int WEBCONTROL = 1 << 10;
        }
    }
    
    /**
     * Konstanten und Bits des MOD Datentyps
     *
     */
    public static interface Module {

        // Groesse = 65 Module a 48 Bytes = 3120 Byte
        public static final int SIZE_FIRMWARE_STRING = 32;
        /**
         * COUNT 65 covers index CPU (0) plus IOFIRST 1 to IOLAST 0x40 (64). COUNT_V3 255 covers 0
         * plus 1 to IOLAST_V3 0xfe (254). An index is valid only below the count of its layout.
         */
        public static final String FILE = "modul.sys";
        public static final int COUNT = 65;
        public static final int COUNT_V3 = 255;
        public static final int COUNT_SNMP_PIC_V1 = 19;
        public static final int COUNT_SNMP_PIC_V2 = 61;
        public static final int SIZE = 48;
        public static final int NONE = 0x00;

        public static interface Index {

            public static final int CPU = 0x00;
            public static final int IOFIRST = 0x01;
            public static final int IOLAST = 0x40;
            public static final int IOLAST_V3 = 0xfe;
            /**
             * The two values are adjacent, 36 and 37, so they split the I/O indices into a range
             * ending at 36 and one starting at 37 with no gap.
             */
            public static final int IO_TOP_LAST_576 = 36;
            public static final int IO_BOTTOM_FIRST_576 = 37;
        }

        public static interface Type {

            /**
             * The type codes share the low byte 0x01 and differ only in the high byte, 0x01 to
             * 0x04. Compare whole values, since masking to the low byte would make them all equal.
             */
            public static final int SWITCH = 0x0101;
            public static final int IOLWL = 0x0201;
            public static final int IOCAT = 0x0301;
            public static final int CPU = 0x0401;

        }

        public static interface Status {

            public static final int AVAILABLE = 1 << 0; //0x00000001;
            public static final int ONLINE = 1 << 1; //0x00000002;
            public static final int CFGDATA = 1 << 2; //0x00000004;
            public static final int ACTIVE = 1 << 3; //0x00000008;
            /**
             * READY = AVAILABLE | ONLINE | CFGDATA = 0x07. A module passes only when (status &
             * READY) == READY; a test with != 0 would accept any one of the three bits.
             */
            public static final int READY = AVAILABLE | ONLINE | CFGDATA;
            public static final int SERVICEMODE = 1 << 4; //0x00000010;
            public static final int TRACE = 1 << 7; //0x00000080;
            public static final int FASTOFF = 1 << 8; //0x00000100;
            public static final int ERROR = 1 << 26; //0x04000000;
            public static final int ONHOLD = 1 << 30; //0x40000000;
            public static final int INVALID = 1 << 31; //0x80000000;
        }
    }

    /**
     * Konstanten und Bits des MOD IP-Extenders Updateinfo Datentyps
     *
     */
    public static interface ExtenderUpdateInfo {

        // Update Info pro Erweiterungsmodul
        public static final int SIZE = 8 + 16 + 16;
        /**
         * SIZE is 8 + 16 + 16 = 40. This field and SIZE_FILE take 32 of those bytes, and the
         * remaining 8 have no named constant.
         */
        public static final int SIZE_TYPE = 16;      // Modultyp
        public static final int SIZE_FILE = 16;      // Dateiname des neuen Updates
    }

    /**
     * Konstanten und Bits des MATRIX Datentyps
     *
     */
    public static interface Matrix {

        // Groesse = 32 Eintraege a 60 Bytes 
        public static final int COUNT_16 = 16;
        public static final int COUNT_24 = 24; // Interne Anzahl
        public static final int COUNT = 32;
        public static final int SIZE = 60;

        public static enum Ports implements Nameable, IDable {
            /**
             * Each id is a port count and the name is that number as text, so P288 has id 288 and
             * name "288". No lookup method is declared, so finding a constant by count means
             * scanning values().
             */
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

            Ports(final int idable, final String nameable) {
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

        public static interface Feature {

            public static final int LED_LOCATE = 0x00000001;
        }

        public static interface Status {

            /**
             * ONLINE and MASTER sit at bits 0 and 16. Bits 1 to 11 carry one operation name each,
             * in the order declared.
             */
            public static final int ONLINE = 1 << 0; //0x00000001;
         
            public static final int GETMASTER = 1 << 1; //0x00000002;
            public static final int CONNECT = 1 << 2; //0x00000004;
            public static final int GETCONFIG = 1 << 3; //0x00000008;
            public static final int GETMODULE = 1 << 4; //0x00000010;
            public static final int SETCON = 1 << 5; //0x00000020;
            public static final int SETCPU = 1 << 6; //0x00000040;
            public static final int SETCPUCON = 1 << 7; //0x00000080;
            public static final int CONNECTPORT = 1 << 8; //0x00000100;
            public static final int POWERPORT = 1 << 9; //0x00000200;
            public static final int GETGRIDSTATUS = 1 << 10; //0x00000400;
            public static final int GETGRIDREQUEST = 1 << 11; //0x00000800;
            public static final int MASTER = 1 << 16; //0x00010000;
            public static final int UPDATEGRID = 1 << 28; //0x10000000;
            public static final int DELETE = 1 << 29; //0x20000000;
            public static final int NEWDATA = 1 << 30; //0x40000000;
            public static final int ACTIVE = 1 << 31; //0x80000000;
        }

        public static interface SystemStatus {

            /**
             * SIZE_V1 and SIZE_V2 are two alternative sizes, 8 and 20. The flags below use every
             * bit of one int, so FAN2ERROR at bit 31 is negative.
             */
            public static final int SIZE_V1 = 8;
            public static final int SIZE_V2 = 20;
            public static final int TASKMAINACTIVE = 1 << 0;
            public static final int TASKLANACTIVE = 1 << 1;
            public static final int TASKSOCKETACTIVE = 1 << 2;
            public static final int TASKSWITCHACTIVE = 1 << 3;
            public static final int TASKSYNCACTIVE = 1 << 4;
            public static final int TASKUARTACTIVE = 1 << 5;
            public static final int TASKINTACTIVE = 1 << 6;
            public static final int TASKOSD1ACTIVE = 1 << 7;
            public static final int MINDSPEEDACTIVE = 1 << 8;
            public static final int MINDSPEEDTEMPALERT = 1 << 9;
            public static final int GRIDACTIVE = 1 << 10;
            public static final int GRIDMASTER = 1 << 11;
            public static final int MASTERCPU = 1 << 12;
            public static final int SLAVECPU = 1 << 13;
            public static final int PRIMARYCPU = 1 << 14;
            public static final int SECONDARYCPU = 1 << 15;
            /**
             * Each power supply n takes three consecutive bits, AVAILABLE, OK and ERROR, starting
             * at 16 + 3 * (n - 1); supply 3 uses bits 22, 23 and 24. Each fan takes an OK and an
             * ERROR bit: fan 1 at 28 and 29, fan 2 at 30 and 31.
             */
            public static final int POWER1AVAILABLE = 1 << 16;
            public static final int POWER1OK = 1 << 17;
            public static final int POWER1ERROR = 1 << 18;
            public static final int POWER2AVAILABLE = 1 << 19;
            public static final int POWER2OK = 1 << 20;
            public static final int POWER2ERROR = 1 << 21;
            public static final int POWER3AVAILABLE = 1 << 22;
            public static final int POWER3OK = 1 << 23;
            public static final int POWER3ERROR = 1 << 24;
            public static final int POWER4AVAILABLE = 1 << 25;
            public static final int POWER4OK = 1 << 26;
            public static final int POWER4ERROR = 1 << 27;
            public static final int FAN1OK = 1 << 28;
            public static final int FAN1ERROR = 1 << 29;
            public static final int FAN2OK = 1 << 30;
            public static final int FAN2ERROR = 1 << 31;
        }
    }

    /**
     * Konstanten und Bits des REM Datentyps
     *
     */
    public static interface Remote {

        // Groesse = 256 Eintraege a 312 Bytes = ~80Kbyte
        public static final int COUNT = 256;
        public static final int SIZE_144 = 144;
        public static final int SIZE = 312;
        public static final int ID_LENGTH = 5;
        /**
         * Pads to ID_LENGTH digits, so id 12 becomes "CFG_00012".
         */
        public static final String NAME_FORMAT_STRING = "CFG_%05d";

        public static interface Status {

            /**
             * AUTOSTART, AUTOCLOSE and AUTOLOGIN are independent bits 0 to 2. The top four bits
             * follow the same UPDATEGRID, DELETE, NEW, ACTIVE layout as the other record status
             * words.
             */
            public static final int AUTOSTART = 1 << 0; // 0x00000001;
            public static final int AUTOCLOSE = 1 << 1; // 0x00000002;
            public static final int AUTOLOGIN = 1 << 2; // 0x00000004;
            public static final int UPDATEGRID = 1 << 28; // 0x10000000;
            public static final int DELETE = 1 << 29; // 0x20000000;
            public static final int NEW = 1 << 30; // 0x40000000;
            public static final int ACTIVE = 1 << 31; //0x80000000;
        }
        
        /**
         * Options of remote connections
         * 
         */
        public static interface Option {
            /**
             * VMW_BLAST (0x100) and VMW_APPLICATION (0x200) equal Protocol.BLAST.getValue() and
             * VmType.APPLICATION.getValue(). Thus option | protocol.getValue() | vmType.getValue()
             * sets the matching bits, while PCOIP and DESKTOP have value 0 and add nothing.
             */
            public static final int FULLSCREEN = 1 << 0;
            public static final int SOUND = 1 << 1;
            public static final int SOUND_REMOTE = 1 << 2;
            public static final int SSO_LOGIN = 1 << 3;
            public static final int DUAL_HEAD = 1 << 4;
            public static final int VMW_BLAST = 1 << 8;
            public static final int VMW_APPLICATION = 1 << 9;
        }
        
        /**
         * Enum for remote connection types (protocols)
         * 
         */
        public static enum Type implements IDable, Nameable {

            /**
             * Each protocol carries a port number: RDP and REMOTEFX share 3389, and NONE and WEB
             * use 0. valueOf throws IllegalArgumentException for ids outside 0 to 6.
             */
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

            Type(final int id, final String name, final int port) {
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

            public static Type valueOf(final int id) {
                for (Type type : Type.values()) {
                    if (type.getId() == id) {
                        return type;
                    }
                }
                throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
            }
        }
        
       /**
        * Enum for remote connection 3rd party protocols
        * 
        */
       public static enum Protocol implements IDable, Nameable {
           
           /**
            * The id is a plain index, while value is the bit this protocol contributes to
            * Remote.Option, and the two differ: BLAST has id 1 but value 0x100.
            */
           PCOIP(0, Bundle.Protocol_Pcoip(), 0),
           BLAST(1, Bundle.Protocol_Blast(), 0x100);
           
           private final int id;
           private final String name;
           private final int value;
        
           Protocol(final int id, final String name, final int value) {
               this.id =id;
               this.name = name;
               this.value = value;
           }

           @Override
           public int getId() {
               return id;
           }

           @Override
           public String getName() {
               return name;
           }
           
           public int getValue() {
               return value;
           }
       }
        
        /**
         * Enum for remote connection vm types (desktop or application)
         * 
         */
        public static enum VmType implements IDable, Nameable {
            
            /**
             * APPLICATION has id 1 but value 0x200, the Option.VMW_APPLICATION bit. DESKTOP's
             * value is 0, so an option word without 0x200 corresponds to DESKTOP.
             */
            DESKTOP(0, Bundle.VmType_Desktop(), 0),
            APPLICATION(1, Bundle.VmType_Application(), 0x200);
            
            private final int id;
            private final String name;
            private final int value;
        
            VmType(final int id, final String name, final int value) {
                this.id = id;
                this.name = name;
                this.value = value;
            }

            @Override
            public int getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }
            
            public int getValue() {
                return value;
            }
        }
    }

    /**
     * Bits des LAYOUTS.
     */
    public static interface WebControlLayout {

        public static final int ID_LENGTH = 5;
        /**
         * Pads to ID_LENGTH digits, so id 3 gives "Layout_00003". Unlike the other name patterns,
         * this prefix is in mixed case.
         */
        public static final String NAME_FORMAT_STRING = "Layout_%05d";
        
    }
    
   
    /**
     * Timezones
     *
     */
    public static enum TimeZone implements Nameable, IDable {

        /**
         * The id is the whole-hour offset named by the constant, from -11 to 12. The alias is a tz
         * database zone identifier, the kind java.time.ZoneId.of accepts. Offsets that are not
         * whole hours have no entry.
         */
        UTC_MINUS_11(      -11, Bundle.TimeZone_UTC_MINUS_11(), "Pacific/Niue"),
        UTC_MINUS_10(      -10, Bundle.TimeZone_UTC_MINUS_10(), "Pacific/Honolulu"),
        UTC_MINUS_9(        -9, Bundle.TimeZone_UTC_MINUS_9(), "America/Juneau"),
        UTC_MINUS_8(        -8, Bundle.TimeZone_UTC_MINUS_8(), "America/Anchorage"),
        UTC_MINUS_7(        -7, Bundle.TimeZone_UTC_MINUS_7(), "America/Los_Angeles"),
        UTC_MINUS_6(        -6, Bundle.TimeZone_UTC_MINUS_6(), "America/Guatemala"),
        UTC_MINUS_5(        -5, Bundle.TimeZone_UTC_MINUS_5(), "America/Mexico_City"),
        UTC_MINUS_4(        -4, Bundle.TimeZone_UTC_MINUS_4(), "America/New_York"),
        UTC_MINUS_3(        -3, Bundle.TimeZone_UTC_MINUS_3(), "America/Argentina/Buenos_Aires"),
        UTC_MINUS_2(        -2, Bundle.TimeZone_UTC_MINUS_2(), "Atlantic/South_Georgia"),
        UTC_MINUS_1(        -1, Bundle.TimeZone_UTC_MINUS_1(), "Atlantic/Azores"),
        UTC_0(               0, Bundle.TimeZone_UTC_0(), "UTC"),
        UTC_PLUS_1(          1, Bundle.TimeZone_UTC_PLUS_1(), "Europe/Berlin"),
        UTC_PLUS_2(          2, Bundle.TimeZone_UTC_PLUS_2(), "Europe/Athens"),
        UTC_PLUS_3(          3, Bundle.TimeZone_UTC_PLUS_3(), "Europe/Moscow"),
        UTC_PLUS_4(          4, Bundle.TimeZone_UTC_PLUS_4(), "Asia/Baku"),
        UTC_PLUS_5(          5, Bundle.TimeZone_UTC_PLUS_5(), "Asia/Karachi"),
        UTC_PLUS_6(          6, Bundle.TimeZone_UTC_PLUS_6(), "Asia/Novosibirsk"),
        UTC_PLUS_7(          7, Bundle.TimeZone_UTC_PLUS_7(), "Asia/Bangkok"),
        UTC_PLUS_8(          8, Bundle.TimeZone_UTC_PLUS_8(), "Asia/Singapore"),
        UTC_PLUS_9(          9, Bundle.TimeZone_UTC_PLUS_9(), "Asia/Tokyo"),
        UTC_PLUS_10(        10, Bundle.TimeZone_UTC_PLUS_10(), "Australia/Brisbane"),
        UTC_PLUS_11(        11, Bundle.TimeZone_UTC_PLUS_11(), "Pacific/Norfolk"),
        UTC_PLUS_12(        12, Bundle.TimeZone_UTC_PLUS_12(), "Pacific/Auckland"),
        /**
         * UNKNOWN repeats UTC_0's id 0 and alias "UTC", and UTC_0 is declared first. Neither
         * valueOf(0) nor valueOfAlias("UTC") ever returns UNKNOWN.
         */
        UNKNOWN(             0, Bundle.TimeZone_UNKNOWN(), "UTC")
        ;
             
        private final int id;
        private final String nameable;
        private final String alias;

        TimeZone(final int id, final String nameable, final String alias) {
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

        public String getAlias() {
            return alias;
        }

        public static TimeZone valueOf(final int id) {
            for (TimeZone timeZone : TimeZone.values()) {
                if (timeZone.getId() == id) {
                    return timeZone;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }

        /**
         * Both sides are upper-cased, so "europe/berlin" finds UTC_PLUS_1. A null alias throws
         * NullPointerException, and an unlisted zone throws IllegalArgumentException.
         */
        public static TimeZone valueOfAlias(final String alias) {
            for (TimeZone timeZone : TimeZone.values()) {
                if (timeZone.getAlias().toUpperCase().equals(alias.toUpperCase())) {
                    return timeZone;
                }
            }
            throw new IllegalArgumentException(String.format("Alias(%s) out of Range", alias));
        }
    }

    /**
     * Fixed colors with their RGB codes.
     *
     */
    public static enum FixColor implements IDable, Nameable {

        /**
         * Each id equals the 3-bit code that getRGBCode computes from the constant's Color, with
         * blue in bit 0, green in bit 1 and red in bit 2. valueOf(code) and valueOfId(id)
         * therefore return the same constant for each value from 0 to 7.
         */
        NONE(0x00, new Color(0x00, 0x00, 0x00), Bundle.FixColor_none()),
        BLUE(0x01, new Color(0x00, 0x00, 0xff), Bundle.FixColor_blue()),
        GREEN(0x02, new Color(0x00, 0xff, 0x00), Bundle.FixColor_green()),
        CYAN(0x03, new Color(0x00, 0xff, 0xff), Bundle.FixColor_cyan()),
        RED(0x04, new Color(0xff, 0x00, 0x00), Bundle.FixColor_red()),
        MAGENTA(0x05, new Color(0xff, 0x00, 0xff), Bundle.FixColor_magenta()),
        YELLOW(0x06, new Color(0xff, 0xff, 0x00), Bundle.FixColor_yellow()),
        WHITE(0x07, new Color(0xff, 0xff, 0xff), Bundle.FixColor_white());
        private final Color color;
        private final int id;
        private final String name;

        FixColor(final int id, final Color color, final String name) {
            this.id = id;
            this.color = color;
            this.name = name;
        }

        /**
         * Formt color to RGB code.
         *
         * @return RGB code
         */
        public int getRGBCode() {
            // A channel counts as set when it is nonzero. CYAN (0,255,255) gives blue 1 plus green
            // 1 << 1 = 2 plus red 0, so 3. An intermediate level such as 128 would also count as
            // set. Every constant passes a new Color, so the null branch yields 0 only for a null
            // color.
            int value = 0;
            if (color != null) {
                value = color.getBlue() == 0 ? 0x00 : 0x01;
                value |= (color.getGreen() == 0 ? 0x00 : 0x01) << 1;
                value |= (color.getRed() == 0 ? 0x00 : 0x01) << 2;
            }
            return value;
        }

        public Color getColor() {
            return color;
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
         * Returns color from rgbCode.
         *
         * @param rgbCode rgb color code
         * @return color
         */
        public static FixColor valueOf(final int rgbCode) {
            // Recomputes getRGBCode for each constant on every call. A code outside 0 to 7, such
            // as 8, throws IllegalArgumentException.
            for (TeraConstants.FixColor rgbColor : TeraConstants.FixColor.values()) {
                if (rgbColor.getRGBCode() == rgbCode) {
                    return rgbColor;
                }
            }
            throw new IllegalArgumentException(String.format("rgbCode(%d) out of Range", rgbCode));
        }

        /**
         * Returns color from id.
         *
         * @param id color id
         * @return color
         */
        public static FixColor valueOfId(final int id) {
            for (FixColor fixColor : FixColor.values()) {
                if (fixColor.getId() == id) {
                    return fixColor;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }

        public static String[] getColors() {
            // Builds a new array on each call, in declaration order starting with NONE, from the
            // name field, which is also what getName returns.
            final String[] colors = new String[FixColor.values().length];
            int index = 0;
            for (FixColor value : FixColor.values()) {
                colors[index++] = value.name;
            }
            return colors;
        }
        
        public static String[] getColorsWithoutNone() {
            // Copies into an ArrayList because the list returned by Arrays.asList is fixed-size,
            // and its remove would throw UnsupportedOperationException. remove(Object) drops only
            // the first entry equal to NONE's name, so the result has 7 entries when that name is
            // unique.
            final List<String> fixColors = new ArrayList<>(Arrays.asList(FixColor.getColors()));
            fixColors.remove(FixColor.NONE.getName());
            return fixColors.toArray(String[]::new);
        }
    }
    
    
    public static enum LogType {

        /**
         * The display and short names are literal English strings rather than Bundle entries, and
         * this enum implements neither Nameable nor IDable. Ids run from 0 to 7 in declaration
         * order.
         */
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

        LogType(final int id, final String displayName, final String shortName) {
            this.id = id;
            this.displayName = displayName;
            this.shortName = shortName;
        }

        public int getId() {
            return id;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        public String getShortName() {
            return shortName;
        }
        
        /**
         * Throws IllegalArgumentException for ids outside 0 to 7.
         */
        public static LogType valueOf(final int id) {
            for (LogType logType : LogType.values()) {
                if (logType.getId() == id) {
                    return logType;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    public static enum AudioMode implements Nameable {

        /**
         * LOCAL maps to enabled false and REMOTE to true, so isEnabled and valueOf(boolean)
         * convert between a stored flag and a named mode.
         */
        LOCAL(Bundle.AudioMode_Local(), false),
        REMOTE(Bundle.AudioMode_Remote(), true);

        private final String name;
        private final boolean enabled;

        AudioMode(final String name, final boolean enabled) {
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
         * Each boolean matches exactly one constant: valueOf(true) is REMOTE and valueOf(false) is
         * LOCAL. The exception is reached only if one of the two constants is taken away.
         */
        public static AudioMode valueOf(final boolean enabled) {
            for (AudioMode value : AudioMode.values()) {
                if (value.isEnabled() == enabled) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Out of Range");
        }
    }
    
    
    public static enum IpCpuHotKey implements IDable, Nameable {
        
        /**
         * Ids are key codes written in hex: SHIFTLEFT 0x2a (42), CTRLLEFT 0x1d (29) and ALTLEFT
         * 0x38 (56). UNKNOWN repeats ALTLEFT's 0x38.
         */
        SHIFTLEFT(0x2a, Bundle.IpCpuHotKey_ShiftLeft()),
        SHIFTRIGHT(0x36,Bundle.IpCpuHotKey_ShiftRight() ),
        CTRLLEFT(0x1d, Bundle.IpCpuHotKey_CtrlLeft()),
        CTRLRIGHT(0x61, Bundle.IpCpuHotKey_CtrlRight()),
        ALTLEFT(0x38, Bundle.IpCpuHotKey_AltLeft()),
        ALTRIGHT(0x64, Bundle.IpCpuHotKey_AltRight()),
        UNKNOWN(0x38, Bundle.IpCpuHotKey_Unknown());
        
        private final int id;
        private final String name;
        
        IpCpuHotKey(final int id, final String name) {
            this.id = id;
            this.name = name;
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
         * Parses the key as a decimal integer on every loop pass. "42" finds SHIFTLEFT, while
         * "0x2a" or null throws NumberFormatException. "56" matches ALTLEFT, which is declared
         * before UNKNOWN, so UNKNOWN is never returned. A valid number without a match throws
         * IllegalArgumentException.
         */
        public static IpCpuHotKey valueOfKey(final String key) {
            for (IpCpuHotKey hotKey : IpCpuHotKey.values()) {
                if (hotKey.getId() == Integer.parseInt(key)) {
                    return hotKey;
                }
            }
            throw new IllegalArgumentException(String.format("Key(%s) out of Range", key));
        }
    }
    
    
    public static enum FirmwareLanguage implements Nameable {
        /**
         * Each constant has a single-character type code and a category. For each language, the
         * default, update and custom builds share one category with releaseVersion true, and the
         * dev build takes the next category with false: EN 2 and 3, ZH 4 and 5, JA 6 and 7.
         * UNKNOWN is 0 and LOCAL_UPDATE is 1.
         */
        UNKNOWN(Bundle.FirmwareLanguage_unknown(), ' ', 0, false),
        LOCAL_UPDATE(Bundle.FirmwareLanguage_local(), 'E', 1, false),
        EN_DEFAULT(Bundle.FirmwareLanguage_en_default(), 'B', 2, true),
        EN_UPDATE(Bundle.FirmwareLanguage_en_update(), 'F', 2, true),
        EN_CUSTOM(Bundle.FirmwareLanguage_en_custom(), 'S', 2, true),
        EN_DEV(Bundle.FirmwareLanguage_en_dev(), 'D', 3, false),
        ZH_DEFAULT(Bundle.FirmwareLanguage_zh_default(), 'C', 4, true),
        ZH_UPDATE(Bundle.FirmwareLanguage_zh_update(), 'G', 4, true),
        ZH_CUSTOM(Bundle.FirmwareLanguage_zh_custom(), 'T', 4, true),
        ZH_DEV(Bundle.FirmwareLanguage_zh_dev(), 'Z', 5, false),
        JA_DEFAULT(Bundle.FirmwareLanguage_ja_default(), 'J', 6, true),
        JA_UPDATE(Bundle.FirmwareLanguage_ja_update(), 'H', 6, true),
        JA_CUSTOM(Bundle.FirmwareLanguage_ja_custom(), 'U', 6, true),
        JA_DEV(Bundle.FirmwareLanguage_ja_dev(), 'P', 7, false);  
        
        private final String name;
        private final char type;
        private final int category;
        private final boolean releaseVersion;

        private FirmwareLanguage(final String name, final char type, final int category, final boolean releaseVersion) {
            this.name = name;
            this.type = type;
            this.category = category;
            this.releaseVersion = releaseVersion;
        }
        
        @Override
        public String getName() {
            return name;
        }

        public char getType() {
            return type;
        }
        
        public int getCategory() {
            return category;
        }
        
        public boolean isReleaseVersion() {
            return releaseVersion;
        }
        
        /**
         * Chars are compared exactly, so a lowercase 'b' does not find EN_DEFAULT. A space finds
         * UNKNOWN, and any unlisted char throws IllegalArgumentException.
         */
        public static FirmwareLanguage valueOfType(final char type) {
            for (FirmwareLanguage value : FirmwareLanguage.values()) {
                if (value.getType() == type) {
                    return value;
                }
            }
            throw new IllegalArgumentException(String.format("Type (%s) out of Range", type));
        }
    }
    
}
