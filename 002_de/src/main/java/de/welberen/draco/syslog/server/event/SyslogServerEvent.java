/*
 * Parses one received syslog datagram into priority (split into facility and severity), version,
 * timestamp, host, app name, process ID, message ID, structured data and the remaining text. parse
 * decodes the raw bytes into rawMessage, and parsePriority then drives a chain in which each step
 * cuts one space-ended token off the front of message. Because of this, the call order of the
 * parse methods decides which token lands in which field. A step that finds no space clears valid,
 * and when valid ends false, message is reset to the raw text.
 */
package de.welberen.draco.syslog.server.event;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.syslog.server.util.SyslogUtility;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SyslogServerEvent extends ServerEvent {

    private static final System.Logger LOG = System.getLogger(SyslogServerEvent.class.getName());
    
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

    /**
     * Null bytes with zero length make parse return at once, leaving the event empty.
     */
    public SyslogServerEvent() {
        this(null, 0, null, "UTF-8");
    }

    public SyslogServerEvent(final byte[] message, final int length, final InetAddress inetAddress, final String charset) {
        super(message, length, inetAddress, charset);

    }

    @Override
    protected void initialize(final byte[] message, final int length, final InetAddress inetAddress, final String charset) {
        super.initialize(message, length, inetAddress, charset);
        // Severity and facility start at -1, so an event whose priority is never parsed carries a
        // value outside 0 to 7.
        severity = -1;
        facility = -1;
        isHostStrippedFromMessage = false;
    }

    /**
     * The leading token is read as the version, and only version 1 is cut off. Another number
     * stays at the front, where parseDate then takes it as the timestamp. A non-numeric token is
     * only logged. Given "1 rest", message becomes "rest".
     */
    protected void parseVersion() {
        int end = message.indexOf(' ');
        if (end > 0) {
            final String versionString = message.substring(0, end);
            try {
                final int version = Integer.parseInt(versionString);
                if (version == 1) {
                    this.message = message.substring(end + 1);
                }
            } catch (final NumberFormatException ex) {
                LOG.log(System.Logger.Level.WARNING, String.format("Invalid Syslog Message (Wrong Version): %s", message));
            }
        } else {
            valid = false;
        }
    }

    /**
     * The priority must sit in a leading angle-bracket pair whose '>' is at index 4 or less, which
     * allows up to three digits. This is the only place valid becomes true. Given "<34>...",
     * priority is 34, facility is 34 >> 3 = 4, and severity is 34 - 32 = 2.
     */
    protected void parsePriority() {
        if (!message.isEmpty() && message.charAt(0) == '<') {
            final int endIndex = message.indexOf(">");
            if (endIndex <= 4 && endIndex > -1) {
                valid = true;
                final String priorityStr = message.substring(1, endIndex);
                int priority = 0;
                try {
                    priority = Integer.parseInt(priorityStr);
                    facility  = priority >> 3;
                    severity  = priority - (facility << 3);
                    message = message.substring(endIndex + 1);
                    parseVersion();
                    parseDate();
                } catch (final NumberFormatException nfe) {
                    LOG.log(System.Logger.Level.WARNING, String.format("Invalid Syslog Message: %s", message));
                }
                // Host and the later header fields are read even when the priority number failed
                // to parse, and in that case they start from the text still holding the bracket.
                parseHost();
                parseAppName();
                parseProcessID();
                parseMessageID();
                parseStructuredID();
                // Fields already filled keep their values, and only the message text falls back to
                // the raw message.
                if (!valid) {
                    message = rawMessage;
                }
            }
        }
    }

    /**
     * The token is tried with a zone offset first, then as local time without one, and if both
     * fail the current time is used. Either way the token is dropped from message.
     */
    protected void parseDate() {
        final int end = message.indexOf(' ');
        if (end >= 0) {
            final String originalDate = message.substring(0, end);
            // The zone offset or 'Z' is read; a timestamp without one is taken in the local zone.
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            try {
                date = dateFormat.parse(originalDate);
            } catch (final ParseException pe) {
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(originalDate);
                } catch (final ParseException pe2) {
                    date = new Date();
                }
            }
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }

    /**
     * Takes the text before the first space and trims it. With no space left, valid is cleared and
     * message is kept unchanged, and the app name, process ID and message ID steps below work the
     * same way.
     */
    protected void parseHost() {
        final int end = message.indexOf(' ');
        if (end >= 0) {
            host = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
        
    }
    
    protected void parseAppName() {
        final int end = message.indexOf(' ');
        if (end >= 0) {
            appName = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }
    
    protected void parseProcessID() {
        final int end = message.indexOf(' ');
        if (end >= 0) {
            processID = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }
    
    protected void parseMessageID() {
        final int end = message.indexOf(' ');
        if (end >= 0) {
            messageID = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }
    
    /**
     * Structured data in brackets runs to the space after its last closing bracket, so spaces
     * between its parameters stay in it.
     */
    protected void parseStructuredID() {
        // Text not starting with '[', such as a "-" nil value, ends at the first space. Given [a
        // x="1 2"] hello, the end is the space after ']', so structuredData becomes [a x="1 2"]
        // and message becomes "hello". With nothing after the structured data, end is -1 and valid
        // is cleared.
        final int end = message.startsWith("[") ? findStructuredDataEnd() : message.indexOf(' ');
        if (end >= 0) {
            structuredData = message.substring(0, end).trim();
            message = message.substring(end + 1);
        } else {
            valid = false;
        }
    }

    /**
     * A backslash inside quotes skips the next character, so \" and \] neither toggle quoting nor
     * end the scan. A ']' outside quotes that is directly followed by '[' continues into the next
     * element. The space after the last bracket is returned, or -1 when none follows. Without any
     * closing bracket, the first space is used instead.
     */
    private int findStructuredDataEnd() {
        boolean quoted = false;
        for (int i = 0; i < message.length(); i++) {
            final char c = message.charAt(i);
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

        // Only an event with no bytes and zero length is skipped, as built by the default
        // constructor.
        if (getRawBytes() == null && getRawLength() == 0) {
            return;
        }
        
        // rawMessage is decoded only when no message has been set yet.
        if (message == null) {
            rawMessage = SyslogUtility.newString(this, getRawBytes(), getRawLength());
            // One trailing line feed is stripped, so "abc\n" becomes "abc", while "abc\r\n" and
            // "abc\n\r" keep their endings.
            if (rawMessage.endsWith("\n") && !rawMessage.endsWith("\r\n") && !rawMessage.endsWith("\n\r")) {
                rawMessage = rawMessage.substring(0,  rawMessage.length() - 1);
            }
            message = rawMessage;
        }
        
        parsePriority();
    }

    public int getFacility() {
        return facility;
    }

    public void setFacility(final int facility) {
        this.facility = facility;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(final int severity) {
        this.severity = severity;
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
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

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getRawMessage() {
        return rawMessage;
    }

}
