/*
 * Carries one log entry from an I/O board firmware update: slot, timestamp, type code and message,
 * all set once in the constructor. toString shows only the slot and the message, e.g. "3, done".
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import org.joda.time.LocalDateTime;

public class FirmwareUpdateIoBoardLogData {
    
    private int slot;
    private LocalDateTime date;
    private int type;
    private String message;
    
    public FirmwareUpdateIoBoardLogData(final int slot, final LocalDateTime date, final int type, final String message) {
        this.slot = slot;
        this.date = date;
        this.type = type;
        this.message = message;
    }

    public int getSlot() {
        return slot;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
    
    @Override
    public String toString() {
        return slot + ", " + message;
    }
    
}
