/*
 * Holds one message entry (optional date, severity and text) that has no setters after
 * construction, and renders it as one text line, which is the form the message panel saves to
 * file.
 */
package de.welberen.draco.common.panel.message;

import de.welberen.draco.common.panel.message.Constants.Severity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageData {

    /**
     * One formatter shared by every instance, used only in toString.
     */
    private static final DateFormat DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private Severity severity;
    private Date date;
    private String message;

    public MessageData(Date date, final Severity severity, final String message) {
        this.date = date;
        this.severity = severity;
        this.message = message;
    }

    public Severity getSeverity() {
        return severity;
    }

    public Date getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // A null date gives an empty first field; %5s right-aligns the severity to at least five
        // characters, so a severity printing as INFO becomes " INFO".
        return String.format("%s %5s %s", date != null ? DF.format(date) : "", severity, message);
    }
}
