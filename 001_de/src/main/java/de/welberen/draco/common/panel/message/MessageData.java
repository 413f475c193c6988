/*
 * Immutable message record shown as one row of the message table: a severity, a text, and either a
 * timestamp or a title, depending on the constructor.
 */
package de.welberen.draco.common.panel.message;

import static de.welberen.draco.common.panel.message.Constants.DATE_FORMAT_ISO_8601;

import de.welberen.draco.common.panel.message.Constants.Severity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class MessageData {

    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern(DATE_FORMAT_ISO_8601);

    private final Severity severity;
    private final LocalDateTime date;
    private final String title;
    private final String message;
    
    public MessageData(LocalDateTime date, Severity severity, String message) {
        this.date = date;
        this.title = null;
        this.severity = severity;
        this.message = message;
    }

    public MessageData(String title, Severity severity, String message) {
        this.date = null;
        this.title = title;
        this.severity = severity;
        this.message = message;
    }
    
    public Severity getSeverity() {
        return severity;
    }

    public LocalDateTime getDate() {
        return date;
    }
    
    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The first field is the formatted date, else the title, else empty; %5s right-aligns the
        // severity in five characters, so title "Step", INFO, "done" gives "Step  INFO done",
        // while longer names such as WARNING are not cut.
        return String.format("%s %5s %s", date != null ? date.format(DF) : (title != null ? title : ""), severity, message);
    }

}
