package de.welberen.draco.syslog.server;

import de.welberen.draco.common.server.ServerConstants;

public interface SyslogConstants extends ServerConstants {

    /**
     * These are configuration property keys, not the values themselves.
     */
    public static final String PORT                  = "syslog.port";
    public static final String LOG_DIR               = "syslog.dir";
    public static final String LOG_FILE              = "syslog.name";
    public static final String LOG_FILE_EXT          = "syslog.ext";
    public static final String DAILY                 = "syslog.daily";
    public static final String MAX_LOG_FILE_SIZE     = "syslog.size";
    public static final String MAX_SIZE_ROLL_BACKUPS = "syslog.roll.backups";
    public static final String AUTOSTART             = "syslog.autostart";
    public static final String AUTOOPEN              = "syslog.autoopen";

    public static final int SYSLOG_PORT_DEFAULT = 514;
    /**
     * Bytes read per datagram. DatagramSocket silently drops the part of a longer datagram that
     * does not fit.
     */
    public static final int SYSLOG_BUFFER_SIZE = 1024;
    public static final String SYSLOG_DATEFORMAT = "MMM dd HH:mm:ss ";
    /**
     * The pattern has no zone field, so parsing and formatting use the JVM default time zone.
     */
    public static final String DATE_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String DATE_FORMAT_RFC_3165 = "MMM dd HH:mm:ss yyyy";

    public static final String SEND_LOCAL_NAME_DEFAULT_VALUE = "unknown";

    /**
     * Facility codes are already shifted left by 3, so adding a severity gives the priority. For
     * example, FACILITY_USER (8) plus SEVERITY_ERROR (3) gives 11.
     */
    public static final int FACILITY_KERN     = 0;  //  kernel messages
    public static final int FACILITY_USER     = 1 << 3;  //  random user-level messages
    public static final int FACILITY_MAIL     = 2 << 3;  //  mail system
    public static final int FACILITY_DAEMON   = 3 << 3;  //  system daemons
    public static final int FACILITY_AUTH     = 4 << 3;  //  security/authorization messages
    public static final int FACILITY_SYSLOG   = 5 << 3;  //  messages generated internally by syslogd
    public static final int FACILITY_LPR      = 6 << 3;  //  line printer subsystem
    public static final int FACILITY_NEWS     = 7 << 3;  //  network news subsystem
    public static final int FACILITY_UUCP     = 8 << 3;  //  UUCP subsystem
    public static final int FACILITY_CRON     = 9 << 3;  //  clock daemon

    public static final int FACILITY_AUTHPRIV = 10 << 3; //  security/authorization messages
    public static final int FACILITY_FTP      = 11 << 3; //  FTP daemon

    /**
     * Codes 12 to 15 have no constant here.
     */
    public static final int FACILITY_LOCAL0                                   = 16 << 3; //  reserved for local use

    public static final int FACILITY_LOCAL1                                   = 17 << 3; //  reserved for local use
    public static final int FACILITY_LOCAL2                                   = 18 << 3; //  reserved for local use
    public static final int FACILITY_LOCAL3                                   = 19 << 3; //  reserved for local use
    public static final int FACILITY_LOCAL4                                   = 20 << 3; //  reserved for local use
    public static final int FACILITY_LOCAL5                                   = 21 << 3; //  reserved for local use
    public static final int FACILITY_LOCAL6                                   = 22 << 3; //  reserved for local use
    public static final int FACILITY_LOCAL7                                   = 23 << 3; //  reserved for local use

    public static final int SYSLOG_FACILITY_DEFAULT                                        = FACILITY_USER;

    /**
     * Severities run from 0 to 7, and a lower value is more severe. They fill the low 3 bits of a
     * priority. The renderer colours and the error blinking depend on these exact values.
     */
    public static final int SEVERITY_DEBUG                                         =  7; // Debug-level messages
    public static final int SEVERITY_INFO                                          =  6; // Informational messages
    public static final int SEVERITY_NOTICE                                        =  5; // Normal, but significant, condition
    public static final int SEVERITY_WARN                                          =  4; // Warning conditions
    public static final int SEVERITY_ERROR                                         =  3; // Error conditions
    public static final int SEVERITY_CRITICAL                                      =  2; // Critical conditions
    public static final int SEVERITY_ALERT                                         =  1; // Action must be taken immediately
    public static final int SEVERITY_EMERGENCY                                     =  0; // System is unusable
}
