/*
 * Turns a received syslog datagram into its header fields and message body. parse decodes the raw
 * bytes through SyslogUtility into rawMessage, and parsePriority then cuts fields off the front of
 * message in a fixed order: priority, version, date, host, app name, process ID, message ID and
 * structured data. Each step removes its own token, so reordering the steps would shift every
 * later field. The valid flag records whether the expected shape was found; when it ends false,
 * message is set back to the raw text.
 */
package de.welberen.draco.syslog.server.event;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.syslog.server.util.SyslogUtility;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyslogServerEvent extends ServerEvent {

  private final static Logger LOG = Logger.getLogger(SyslogServerEvent.class.getName());

  private Date date;
  private int severity;
  private int facility;
  private String host;
  private String appName;
  private String processID;
  private String messageID;
  private String structuredData;
  /**
   * Read through isHostStrippedFromMessage, but none of the parse steps shown here set it to true.
   */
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
    // A value of -1 means no priority has been parsed yet.
    severity = -1;
    facility = -1;
    isHostStrippedFromMessage = false;
  }

  /**
   * Only a leading version token equal to 1 is removed. Any other number stays at the front of
   * message.
   */
  protected void parseVersion() {
    int i = message.indexOf(' ');
    if (i > 0) {
      String versionString = message.substring(0, i);
      try {
        int version = Integer.parseInt(versionString);
        if (version == 1) {
          message = message.substring(i + 1);
        }
      } catch (NumberFormatException ex) {
        LOG.log(Level.WARNING, String.format("Invalid Syslog Message (Wrong Version): %s", message));
      }
    } else {
      valid = false;
    }
  }

  protected void parsePriority() {

    // Text with no leading '<' leaves every field unset and valid unchanged.
    if (message.isEmpty() || message.charAt(0) != '<') {
      return;
    }
    int i = message.indexOf(">");
    // With i at most 4, the priority is at most three digits, as in "<191>".
    if (i <= 4 && i > -1) {
      valid = true;
      String priorityStr = message.substring(1, i);
      int priority = 0;
      try {
        priority = Integer.parseInt(priorityStr);
        // The priority is facility*8 + severity. For example, 34 gives facility 34>>3 = 4 and
        // severity 34-32 = 2.
        facility = priority >> 3;
        severity = priority - (facility << 3);
        message = message.substring(i + 1);
        parseVersion();
        parseDate();
      } catch (NumberFormatException nfe) {
        LOG.log(Level.WARNING, String.format("Invalid Syslog Message: %s", message));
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

  protected void parseDate() {
    int end = message.indexOf(' ');
    if (end >= 0) {
      String originalDate = message.substring(0, end);
      // Tries a timestamp with a zone offset first, such as "2003-10-11T22:14:15.003Z", then one
      // without a zone. If both fail, the receive-time clock is used, and the token is consumed
      // either way.
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
      try {
        date = dateFormat.parse(originalDate);
      } catch (ParseException pe) {
        try {
          date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(originalDate);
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
    // Structured data can hold spaces inside quoted values, so a token starting with '[' is
    // scanned rather than split at the first space.
    int end = message.startsWith("[") ? findStructuredDataEnd() : message.indexOf(' ');
    if (end >= 0) {
      structuredData = message.substring(0, end).trim();
      message = message.substring(end + 1);
    } else {
      valid = false;
    }
  }

  /**
   * Returns the index of the space after the last bracketed element. Backslash escapes and quoted
   * text are skipped, and a ']' followed directly by '[' continues the block. For "[a x=\"b]\"][c]
   * hi", the ']' inside quotes is ignored and the space before "hi" is returned. If no closing
   * bracket is found, it falls back to the first space.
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
    // Guards the default constructor, which passes null bytes and zero length.
    if ((getRawBytes() == null) && (getRawLength() == 0)) {
      return;
    }
    // A message already set, for example through setMessage, is parsed as is instead of being
    // decoded again.
    if (message == null) {
      rawMessage = SyslogUtility.newString(this, getRawBytes(), getRawLength());
      // Drops a single trailing "\n" but leaves "\r\n" and "\n\r" endings intact.
      if (rawMessage.endsWith("\n") && !rawMessage.endsWith("\r\n") && !rawMessage.endsWith("\n\r")) {
        rawMessage = rawMessage.substring(0, rawMessage.length() - 1);
      }
      message = rawMessage;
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
