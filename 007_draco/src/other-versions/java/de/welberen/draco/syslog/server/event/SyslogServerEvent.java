/*
 * Parses one syslog datagram into header fields and message text. parse decodes the bytes once.
 * parsePriority then reads the <PRI> prefix and runs the later steps in order, and each step cuts
 * its token and the space after it off the front of message. A step that finds no space clears
 * valid, and an invalid message gets the raw text back. Fields parsed before that point keep their
 * values.
 */
package de.welberen.draco.syslog.server.event;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.syslog.server.SyslogConstants;
import de.welberen.draco.syslog.server.util.SyslogUtility;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyslogServerEvent extends ServerEvent {

    private static final Logger LOG = Logger.getLogger(SyslogServerEvent.class.getName());

    private Date date;
    private int severity;
    private int facility;
    private String host;
    private String appName;
    private String processID;
    private String messageID;
    private String structuredData;
    private boolean isHostStrippedFromMessage;
    private String message;
    private String rawMessage;
    private boolean valid;

    public SyslogServerEvent() {
        this(null, 0, null, "UTF-8");
    }

    public SyslogServerEvent(byte[] message, int length, InetAddress inetAddress, String charset) {
        super(message, length, inetAddress, charset);
    }

    @Override
    protected void initialize(byte[] message, int length, InetAddress inetAddress, String charset) {
        super.initialize(message, length, inetAddress, charset);
        // -1 marks severity and facility as not parsed. They stay -1 when the text has no usable
        // <PRI> prefix.
        severity = -1;
        facility = -1;
        isHostStrippedFromMessage = false;
    }

    /**
     * Drops a leading version token only when it is the number 1, as in "1
     * 2003-10-11T22:14:15.003Z host ...". Any other number stays in the text. A token that is not
     * a number is logged and stays. Text with no space, or with a space at the front, is marked
     * invalid.
     */
    protected void parseVersion() {
        int i = message.indexOf(' ');
        if (i > 0) {
            String versionString = message.substring(0, i);
            int version;
            try {
                version = Integer.parseInt(versionString);
                if (version == 1) {
                    message = message.substring(i + 1);
                }
            } catch (NumberFormatException ex) {
                LOG.log(Level.WARNING, String.format("Invalid in Syslog Message (Wrong Version): %s", message));
            }
        } else {
            valid = false;
        }
    }

    protected void parsePriority() {
        if (!message.isEmpty() && message.charAt(0) == '<') {
            int i = message.indexOf(">");
            // The closing bracket must sit at index 1 to 4, so the priority has at most three
            // digits. If it does not, nothing is parsed and valid is not changed.
            if ((i <= 4) && (i > -1)) {
                valid = true;
                String priorityStr = message.substring(1, i);
                int priority;
                try {
                    priority = 0;
                    priority = Integer.parseInt(priorityStr);

                    // For <34>, facility is 34 >> 3 = 4 and severity is 34 - 32 = 2.
                    facility = priority >> 3;
                    severity = priority - (facility << 3);

                    message = message.substring(i + 1);
                    parseVersion();
                    parseDate();
                } catch (NumberFormatException nfe) {
                    // After a bad priority number, the version and date steps are skipped. Host
                    // and the later fields are still split from the text that was not cut.
                    LOG.log(Level.WARNING, String.format("Invalid in Syslog Message: %s", message));
                }
                parseHost();
                parseAppName();
                parseProcessID();
                parseMessageID();
                parseStructuredID();
                if (!valid) {
                    message = rawMessage;
                }
            }
        }
    }

    protected void parseDate() {
        int end = message.indexOf(' ');
        if (end >= 0) {
            String originalDate = message.substring(0, end);
            // First tries a timestamp with a zone offset, such as 2003-10-11T22:14:15.003Z. Then
            // it tries the same pattern without a zone, in the default time zone. If both fail, as
            // for "-", the current time is used. The token is removed in every case.
            DateFormat dateFormat = new SimpleDateFormat(SyslogConstants.DATE_FORMAT_ISO_8601 + "XXX");
            try {
                date = dateFormat.parse(originalDate);
            } catch (ParseException pe) {
                try {
                    date = new SimpleDateFormat(SyslogConstants.DATE_FORMAT_ISO_8601).parse(originalDate);
                } catch (ParseException pe2) {
                    date = new Date();
                }
            }
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }

    protected void parseHost() {
        int end = message.indexOf(' ');
        if (end >= 0) {
            host = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }

    protected void parseAppName() {
        int end = message.indexOf(' ');
        if (end >= 0) {
            appName = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }

    protected void parseProcessID() {
        int end = message.indexOf(' ');
        if (end >= 0) {
            processID = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }

    protected void parseMessageID() {
        int end = message.indexOf(' ');
        if (end >= 0) {
            messageID = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }

    protected void parseStructuredID() {
        // Bracketed structured data can contain spaces, so its end has to be searched for. Other
        // data, such as "-", ends at the next space.
        int end = message.startsWith("[") ? findStructuredDataEnd() : message.indexOf(' ');
        if (end >= 0) {
            // Structured data in brackets runs to the space after its last closing bracket.
            structuredData = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }

    /**
     * Finds the first ']' that is outside quotes and not directly followed by '['. Returns the
     * next space after it, or -1 if there is none. Inside quotes, a backslash skips the next
     * character, so \" and \] do not count. For [a x="]"][b y="2"] msg, the quoted ']' and the ']'
     * just before '[' are skipped, and the result is the space before msg. With no such bracket,
     * the first space is returned.
     */
    private int findStructuredDataEnd() {
        boolean quoted = false;
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ']' && !quoted && (i + 1 == message.length() || message.charAt(i + 1) != '[')) {
                return message.indexOf(' ', i + 1);
            }
        }
        return message.indexOf(' ');
    }

    @Override
    protected void parse() {
        // An event made by the no-argument constructor has no bytes and a length of 0, so parse
        // does nothing for it.
        if ((getRawBytes() == null) && (getRawLength() == 0)) {
            return;
        }

        // The null check keeps a message that is already set from being replaced by the decoded
        // bytes.
        if (message == null) {
            message = rawMessage = SyslogUtility.newString(this, getRawBytes(), getRawLength());
        }

        parsePriority();
    }

    public int getFacility() {
        return facility;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isHostStrippedFromMessage() {
        return isHostStrippedFromMessage;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getProcessID() {
        return processID;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }

    public String getStructuredData() {
        return structuredData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawMessage() {
        return rawMessage;
    }

}
