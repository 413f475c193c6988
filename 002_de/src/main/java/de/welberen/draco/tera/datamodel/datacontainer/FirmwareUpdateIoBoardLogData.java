/*
 * Holds one log entry from a firmware update of an IO board: the board's slot, a timestamp, a
 * numeric type code and a message, all set once by the constructor.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.time.LocalDateTime;

public class FirmwareUpdateIoBoardLogData {

    private int slot;
    private LocalDateTime date;
    private int type;
    private String message;

    public FirmwareUpdateIoBoardLogData(int slot, LocalDateTime date, int type, String message) {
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

    /**
     * Shows only the slot and message, for example "3, done"; date and type are left out.
     */
    @Override
    public String toString() {
        return slot + ", " + message;
    }

}
