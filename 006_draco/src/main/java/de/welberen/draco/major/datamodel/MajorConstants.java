/*
 * Collects the fixed sizes, ports and coded values of the major switch configuration. Command,
 * OSD, Keyboard and APType each pair a numeric code with a display name from Bundle. Each maps a
 * code back with a linear valueOf(int) search that throws IllegalArgumentException for an unknown
 * code. FileSize instead maps a byte length to a file layout and falls back to CONFIGFILE_UNKNOWN.
 * APType.correctTypes adjusts an array of port types in place.
 */
package de.welberen.draco.major.datamodel;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

import java.util.EnumSet;

public interface MajorConstants {

    /**
     * Kept as a String because MajorSwitchDataModel.setConnection appends it to the host name,
     * giving for example "host:5555".
     */
    public static final String CFG_PORT = "5555";
    public static final int FTP_PORT = 21;
    public static final String CFG_FILE_EXTENSION = ".sys";
    public static final int OSD_TYPE_STANDARD = 1;
    public static final int OSD_TYPE_NEXT_GENERATION = 2;
    public static final int SCR_DEVICES = 17;
    public static final int SYS_NAMESIZE = 16;
    public static final int SYS_INFOSIZE = 64;
    /**
     * SYS_USERS also bounds the user table scans and the CPU half of the switch matrix. It equals
     * SYS_PCPORTS, so SwitchMatrixData.MATRIX_SIZE of SYS_APPORTS + SYS_PCPORTS (48) holds one
     * byte per CPU.
     */
    public static final int SYS_USERS = 32;
    public static final int SYS_PCPORTS = 32;
    public static final int SYS_APPORTS = 16;
    public static final int NUMBER_OF_COUNTRIES = 6;
    public static final int KEY_KEYCOUNT = 16;
    public static final int KEY_MACROSIZE = 8;
    public static final int ANZ_XKEY_CMD = 8;

    /**
     * MajorSwitchDataModel.getConfigVersion reports the ordinal of this enum, from SYS_31 as 0 up
     * to UNKNOWN as 6, so adding or reordering constants changes the reported numbers.
     */
    public enum FileVersion {

        SYS_31,
        SYS_33,
        SYS_34,
        SYS_35,
        SYS_36,
        SYS_37,
        UNKNOWN
    }

    public enum Command implements Nameable, IDable {

        NoFunction(0, Bundle.ConfigDataModelConstants_command_noFunction()),
        Connect(1, Bundle.ConfigDataModelConstants_command_connect()),
        ConnectVideo(2, Bundle.ConfigDataModelConstants_command_connectVideo()),
        Disconnect(3, Bundle.ConfigDataModelConstants_command_disconnect()),
        OpenFile(4, Bundle.ConfigDataModelConstants_command_openFile()),
        Save(5, Bundle.ConfigDataModelConstants_command_save()),
        SaveAsFile(6, Bundle.ConfigDataModelConstants_command_saveAsFile()),
        Logout(7, Bundle.ConfigDataModelConstants_command_logout());
        private int id;
        private String nameable;

        private Command(int id, String nameable) {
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
         * Overloads the built-in valueOf(String) by code and walks values() in declaration order:
         * for 7 it returns Logout, and for 8 it throws.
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

    public enum OSD implements Nameable, IDable {

        VAR(0, Bundle.ConfigDataModelConstants_osd_var()),
        W800(1, Bundle.ConfigDataModelConstants_osd_800()),
        W1024(2, Bundle.ConfigDataModelConstants_osd_1024()),
        W1280(3, Bundle.ConfigDataModelConstants_osd_1280()),
        W1600(4, Bundle.ConfigDataModelConstants_osd_1600()),
        W1920(5, Bundle.ConfigDataModelConstants_osd_1920());
        private int id;
        private String nameable;

        private OSD(int id, String nameable) {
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
         * Same lookup as Command.valueOf: 5 gives W1920, and anything outside 0 to 5 throws.
         */
        public static OSD valueOf(int id) {
            for (OSD osd : OSD.values()) {
                if (osd.getId() == id) {
                    return osd;
                }
            }

            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    public enum Keyboard implements Nameable, IDable {

        EN_US(0, Bundle.ConfigDataModelConstants_keyboard_en_us()),
        DE_DE(1, Bundle.ConfigDataModelConstants_keyboard_de_de()),
        FR_BE(2, Bundle.ConfigDataModelConstants_keyboard_fr_be()),
        EN_GB(3, Bundle.ConfigDataModelConstants_keyboard_en_gb()),
        DE_CH(4, Bundle.ConfigDataModelConstants_keyboard_de_ch()),
        FR_FR(5, Bundle.ConfigDataModelConstants_keyboard_fr_fr());
        private int id;
        private String nameable;

        private Keyboard(int id, String nameable) {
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
         * Same lookup: 3 gives EN_GB, and anything outside 0 to 5 throws.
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

    public enum APType implements Nameable, IDable {

        /**
         * Codes here start at 1, so unlike the other enums in this file, valueOf(0) throws.
         */
        SingleHead(1, Bundle.ConfigDataModelConstants_apType_singleHead()),
        USB20(2, Bundle.ConfigDataModelConstants_apType_usb20()),
        DualHead(3, Bundle.ConfigDataModelConstants_apType_dualHead()),
        SingleHeadUSB(4, Bundle.ConfigDataModelConstants_apType_singleHeadUSB()),
        QuadHead(5, Bundle.ConfigDataModelConstants_apType_quadHead()),
        TripleHeadUSB(6, Bundle.ConfigDataModelConstants_apType_tripleHeadUSB());
        private int id;
        private String nameable;

        private APType(int id, String nameable) {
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

        public static APType valueOf(int id) {
            for (APType apType : APType.values()) {
                if (apType.getId() == id) {
                    return apType;
                }
            }

            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }

        /**
         * Leaves types unchanged for an idx divisible by 4 or odd, so only an index of the form
         * 4n+2 can change. Such an entry takes the value two places earlier when that entry is
         * QuadHead or TripleHeadUSB. For idx 6 with types[4] QuadHead, types[6] becomes QuadHead;
         * with types[4] DualHead, nothing changes. idx 2 reads types[0].
         */
        public static void correctTypes(int idx, APType[] types) {
            if (0 == (idx % 4)) {
                return;
            }

            if (0 == (idx % 2) && EnumSet.of(QuadHead, TripleHeadUSB).contains(types[idx - 2]) ) {
                types[idx] = types[idx - 2];
            }
        }
        
    }

    static public enum FileSize {

        /**
         * Each size is the byte length of one configuration file layout, and valueOf compares a
         * length exactly against these.
         */
        CONFIGFILE_31_SIZE(0xf50),
        CONFIGFILE_33_SIZE(0xf54),
        CONFIGFILE_34_SIZE(0x7a1c),
        CONFIGFILE_35_SIZE(0x7a2c),
        CONFIGFILE_36_SIZE(0x7a30),
        CONFIGFILE_37_SIZE(0x7a34),
        /**
         * 0x7a30 + 4 equals CONFIGFILE_37_SIZE, and valueOf returns the first match, so a length
         * of 0x7a34 yields CONFIGFILE_37_SIZE and never CONFIGFILE_MAX_SIZE.
         */
        CONFIGFILE_MAX_SIZE(0x7a30 + 4),
        CONFIGFILE_UNKNOWN(-1);
        private int size;

        private FileSize(int size) {
            this.size = size;
        }

        public final int size() {
            return size;
        }

        /**
         * Returns CONFIGFILE_UNKNOWN instead of throwing when no size matches; a length of -1 also
         * lands there because it is that constant's own size.
         */
        public static FileSize valueOf(int size) {
            for (FileSize fileSize : values()) {
                if (fileSize.size() == size) {
                    return fileSize;
                }
            }

            return CONFIGFILE_UNKNOWN;
        }
    }
}
