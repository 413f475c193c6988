package de.welberen.draco.syslog.server;

import java.io.Serializable;

/**
 * Interface containing constants related to the Syslog protocol.
 */
public interface SyslogConstants extends Serializable {
    
    /**
     * Setting keys; the options panel stores them as system properties with a "default." prefix.
     */
    String LOG_DIR = "syslog.dir";  // NOI18N
    
    String LOG_FILE = "syslog.name";  // NOI18N
    
    String LOG_FILE_EXT = "syslog.ext";  // NOI18N
    
    String MAX_LOG_FILE_SIZE = "syslog.size";  // NOI18N
    
    String MAX_SIZE_ROLL_BACKUPS = "syslog.roll.backups";  // NOI18N
    
    String AUTOSTART = "syslog.autostart";  // NOI18N
    
    // configuration
    /** Default syslog port, as registered with IANA */
    int SYSLOG_PORT_DEFAULT = 514;
    
    /** Buffer size for UDP listener */
    int SYSLOG_BUFFER_SIZE = 1024;
    
    /** Date format when rendering messages */
    String SYSLOG_DATEFORMAT = "MMM dd HH:mm:ss ";  // NOI18N
    
    /**
     * Millisecond precision, with no time zone field.
     */
    String DATE_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    
    String DATE_FORMAT_RFC_3165 = "MMM dd HH:mm:ss yyyy";
    
    /** Default character set for converting string data to byte arrays */
    String CHAR_SET_DEFAULT = "UTF-8";  // NOI18N
    
    /** Default whether worker threads are daemon threads */
    boolean USE_DAEMON_THREAD_DEFAULT = true;
    
    /** Default thread priority */
    int THREAD_PRIORITY_DEFAULT = -1;
    
    /** The default value for the local host name when running Syslog as Syslog client */
    String SEND_LOCAL_NAME_DEFAULT_VALUE = "unknown";  // NOI18N
    
    /** Default delay when shutting down a {@link SyslogServer} */
    long SERVER_SHUTDOWN_WAIT_DEFAULT = 500;
    
    
    // types
    int FACILITY_KERN = 0;
    
    /**
     * Facilities are pre-shifted by 3 bits so a severity 0..7 can be ORed in to form the priority.
     * For example, FACILITY_USER (8) | SEVERITY_ERROR (3) = 11.
     */
    int FACILITY_USER = 1 << 3;
    
    int FACILITY_MAIL = 2 << 3;
    
    int FACILITY_DAEMON = 3 << 3;
    
    int FACILITY_AUTH = 4 << 3;
    
    int FACILITY_SYSLOG = 5 << 3;
    
    int FACILITY_LPR = 6 << 3;
    
    int FACILITY_NEWS = 7 << 3;
    
    int FACILITY_UUCP = 8 << 3;
    
    int FACILITY_CRON = 9 << 3;
    
    int FACILITY_AUTHPRIV = 10 << 3;
    
    int FACILITY_FTP = 11 << 3;
    
    /**
     * Facility codes 12 to 15 have no constant here; LOCAL0 is 16 << 3 = 128.
     */
    int FACILITY_LOCAL0 = 16 << 3;
    
    int FACILITY_LOCAL1 = 17 << 3;
    
    int FACILITY_LOCAL2 = 18 << 3;
    
    int FACILITY_LOCAL3 = 19 << 3;
    
    int FACILITY_LOCAL4 = 20 << 3;
    
    int FACILITY_LOCAL5 = 21 << 3;
    
    int FACILITY_LOCAL6 = 22 << 3;
    
    int FACILITY_LOCAL7 = 23 << 3;
    
    /** Default Syslog facility */
    int SYSLOG_FACILITY_DEFAULT = FACILITY_USER;
    
    // severities
    /** debug-level messages */
    int SEVERITY_DEBUG = 7;
    
    /** informational messages */
    int SEVERITY_INFO = 6;
    
    /** normal but significant condition */
    int SEVERITY_NOTICE = 5;
    
    /** warning conditions */
    int SEVERITY_WARN = 4;
    
    /** error conditions */
    int SEVERITY_ERROR = 3;
    
    /** critical conditions */
    int SEVERITY_CRITICAL = 2;
    
    /** action must be taken immediately */
    int SEVERITY_ALERT = 1;
    
    /** system is unusable */
    int SEVERITY_EMERGENCY = 0;
    
}
