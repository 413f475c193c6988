/*
 * Holds the console GUI's shared constants: operating-system detection from the os.name property,
 * file and log path names, ports, and enums that pair numeric ids with display names for network
 * interfaces, audio devices, log levels and keys. Each enum offers a lookup from id back to a
 * constant; for network interfaces the lookup is by name instead. The network interface and audio
 * device enums keep mutable names. Their labels are therefore global state, which SessionDataModel
 * fills in at startup from the console program's help output and which every later reader sees.
 */
package de.welberen.draco.conappgui.datamodel;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

public interface Constants {
    
    /**
     * Lower-cased once, when the interface is initialised. It stays null if the property is
     * absent, and then both isLinux and isWindows return false.
     */
    String OS_NAME = System.getProperty("os.name") != null ? System.getProperty("os.name").toLowerCase() : null;
    
    static boolean isLinux() {
        // This is a substring match, so "linux" matches on "nux" and a name containing "aix" also
        // counts as Linux. SessionDataModel tests isWindows before this.
        return OS_NAME != null && (OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("aix"));
    }

    static boolean isWindows() {
        // Any name containing "win" counts, for example "windows 10" gives true.
        return OS_NAME != null && OS_NAME.contains("win");
    }
    
    /**
     * These are relative paths, resolved against the process working directory. LOG_PATH plus
     * LOG_FILE gives "log/dracocon.log", which SessionDataModel writes on Linux.
     */
    public static final String CFG_PATH = "cfg/";
    public static final String LOG_PATH = "log/";
    public static final String LOG_FILE = "dracocon.log";
    /**
     * A String.format pattern with one %s slot; formatting "x" gives "dracocon_x.log".
     */
    public static final String LOG_BACKUP_FILE_PATTERN = "dracocon_%s.log";
    /**
     * Key under which SessionDataModel.writeFile stores the log file path in the session file.
     */
    public static final String LOG_FILE_KEY = "lf";
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final int DEFAULT_LOG_PORT = 10000;
    public static final int FINDER_PORT = 5580;

    public static final String DEFAULT_BROADCAST = "255.255.255.255";
    public static final int IP_BROADCAST_GETDYNPORT = 0x0001;
    
    /**
     * Each size doubles the previous one: 16, 32, 64.
     */
    public static final int SIZE_16 = 16;
    public static final int SIZE_32 = SIZE_16 * 2;
    public static final int SIZE_64 = SIZE_32 * 2;
    
    /**
     * Slot 0 (NOT_SET) means no interface is chosen. NI_1 to NI_10 start with empty names and
     * SessionDataModel labels them in order, so at most ten interfaces can be shown.
     */
    public static enum NetworkInterface implements Nameable {
        NOT_SET(0, Bundle.NetworkInterface_not_available()),
        NI_1(1, ""),
        NI_2(2, ""),
        NI_3(3, ""),
        NI_4(4, ""),
        NI_5(5, ""),
        NI_6(6, ""),
        NI_7(7, ""),
        NI_8(8, ""),
        NI_9(9, ""),
        NI_10(10, "");
        
        private final int id;
        /**
         * Not final: setName changes the shared constant, so the new label is seen by every user
         * of this enum in the JVM.
         */
        private String name;
        
        private NetworkInterface(final int id, final String name) {
             this.id = id;
             this.name = name;
        }
        
        public int getId() {
            return id;
        }
        
        public void setName(final String name) {
            this.name = name;
        }
        
        @Override
        public String getName() {
           return name;
        }
        
        /**
         * Scans the constants in order, comparing each one's current name with equals, and returns
         * NOT_SET when nothing matches. Unlabelled slots hold "", so looking up "" returns the
         * first such slot unless an earlier constant's name also equals "". Every constant's name
         * must be non-null or the scan throws NullPointerException.
         */
        public static NetworkInterface valueOfName(final String name) {
            for (NetworkInterface ni : values()) {
                if (ni.getName().equals(name)) {
                    return ni;
                }
            }
            return NOT_SET;
        }
    }
    
    /**
     * Package-private, unlike the other enums. Id 0 (NOT_AVAILABLE) is the no-device sentinel;
     * SessionDataModel sets the names of AD_1 to AD_10 from the parsed device list.
     */
    static enum AudioDevice implements Nameable {
        NOT_AVAILABLE(0, Bundle.AudioDevice_not_available()),
        AD_1(1, ""),
        AD_2(2, ""),
        AD_3(3, ""),
        AD_4(4, ""),
        AD_5(5, ""),
        AD_6(6, ""),
        AD_7(7, ""),
        AD_8(8, ""),
        AD_9(9, ""),
        AD_10(10, "");
        
        private final int id;
        private String name;
        
        private AudioDevice(final int id, final String name) {
            this.id = id;
            this.name = name;
        }
        
        public int getId() {
            return id;
        }
        
        public void setName(final String name) {
            this.name = name;
        }
        
        @Override
        public String getName() {
            return name;
        }
        
        /**
         * Overloads the generated valueOf(String) with a lookup by id. An unknown id such as 11 or
         * -1 falls back to NOT_AVAILABLE instead of throwing.
         */
        public static AudioDevice valueOf(final int id) {
            for (AudioDevice ad : values()) {
                if (ad.getId() == id) {
                    return ad;
                }
            }
            return NOT_AVAILABLE;
        }
    }
    
    /**
     * Ids fall as severity rises: DEBUG 3, INFO 2, WARNING 1, ERROR 0. The id is what
     * SessionDataModel writes to the session file. getName returns the display name; the
     * three-letter short name is a separate value.
     */
    public static enum LogLevel implements Nameable {
        DEBUG(3, Bundle.LogLevel_debug(), "DBG"),
        INFO(2, Bundle.LogLevel_info(), "INF"),
        WARNING(1, Bundle.LogLevel_warning(), "WRN"),
        ERROR(0, Bundle.LogLevel_error(), "ERR");
        
        private final int id;
        private final String displayName;
        private final String shortName;
        
        private LogLevel(final int id, final String displayName, final String shortName) {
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
         * Throws IllegalArgumentException for any id outside 0 to 3; valueOf(4), for example,
         * gives the message "ID(4) out of Range".
         */
        public static LogLevel valueOf(final int id) {
            for (LogLevel logLevel : values()) {
                if (logLevel.getId() == id) {
                    return logLevel;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
        
        @Override
        public String getName() {
            return displayName;
        }
    }
    
     /**
      * Ids -1 (CUSTOM) and 0 (DEFAULT) are markers rather than keys, and 0xFF is OFF. The ids are
      * not contiguous, since 0x4C has no constant. SessionDataModel writes the id as the "fk"
      * entry.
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

         private FastKey(final int id, final String nameable) {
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
         * Unlike HotKey and HostKey, an unknown id does not throw here; it maps to CUSTOM, so
         * valueOf(0x4C) or valueOf(7) returns CUSTOM.
         */
        public static FastKey valueOf(final int id) {
             for (FastKey fastKey : values()) {
                 if (fastKey.getId() == id) {
                     return fastKey;
                 }
             }
             
             return CUSTOM;
         }
    }
    
     /**
      * Ids run from 0xF0 to 0xF6, with 0xF3 unused. The default LEFTCONTROL is written to the
      * session file as "hk=240".
      */
     public static enum HotKey implements Nameable, IDable {
         LEFTCONTROL(0xF0, Bundle.HotKey_LeftControl()),
         LEFTSHIFT(0xF1, Bundle.HotKey_LeftShift()),
         LEFTALT(0xF2, Bundle.HotKey_LeftAlt()),
         RIGHTCONTROL(0xF4, Bundle.HotKey_RightControl()),
         RIGHTSHIFT(0xF5, Bundle.HotKey_RightShift()),
         RIGHTALT(0xF6, Bundle.HotKey_RightAlt());
         private final int id;
         private final String nameable;

         private HotKey(final int id, final String nameable) {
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
         * Throws IllegalArgumentException for any id not listed, including the gap at 0xF3 (243).
         */
        public static HotKey valueOf(final int id) {
             for (HotKey hotkey : values()) {
                 if (hotkey.getId() == id) {
                     return hotkey;
                 }
             }
             throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
         }
    }
     
    /**
     * Same layout as HotKey, shifted to 0xE0 to 0xE6 with 0xE3 unused. The RIGHTCONTROL default is
     * stored under the key "ak" as 228.
     */
    public static enum HostKey implements Nameable, IDable {
         LEFTCONTROL(0xE0, Bundle.HostKey_LeftControl()),
         LEFTSHIFT(0xE1, Bundle.HostKey_LeftShift()),
         LEFTALT(0xE2, Bundle.HostKey_LeftAlt()),
         RIGHTCONTROL(0xE4, Bundle.HostKey_RightControl()),
         RIGHTSHIFT(0xE5, Bundle.HostKey_RightShift()),
         RIGHTALT(0xE6, Bundle.HostKey_RightAlt());
         private final int id;
         private final String name;

         private HostKey(final int id, final String name) {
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
         * Throws IllegalArgumentException for unlisted ids, such as 0xE3 (227) or any HotKey id
         * like 0xF0, so a value from one key family is never silently accepted as the other.
         */
        public static HostKey valueOf(final int id) {
             for (HostKey hostKey : values()) {
                 if (hostKey.getId() == id) {
                     return hostKey;
                 }
             }
             throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
         }
    }
}
