/*
 * Carries one firmware update message with a timestamp, id, name, index, type text and update
 * state, all fixed at construction and read only through getters. Two constructors exist, and the
 * shorter one fills in a default id.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

import org.joda.time.LocalDateTime;

/** Firmware update message data.
 * 
 */
public class FirmwareUpdateMessageData {

    private LocalDateTime date;
    private int index;
    private String name;
    private String type;
    private int id;
    private FirmwareUpdateException.UpdateState updateState;

	public FirmwareUpdateMessageData(final LocalDateTime date, final String name, final int index, final String type, final FirmwareUpdateException.UpdateState updateState) {
		// Messages built without an id get -1, which toString prints like any other id.
		this(date, -1, name, index, type, updateState);
	}

    public FirmwareUpdateMessageData(final LocalDateTime date, final int id, final String name, final int index, final String type, final FirmwareUpdateException.UpdateState updateState) {
        this.date = date;
        this.id = id;
        this.name = name;
        this.index = index;
        this.type = type;
        this.updateState = updateState;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public FirmwareUpdateException.UpdateState getUpdateState() {
        return updateState;
    }

    @Override
    public String toString() {
        // Joins all six fields with ", " in the order date, id, name, index, type, state; any null
        // field prints as "null".
        return date + ", " + id + ", " + name + ", " + index + ", "+ type + ", " + updateState;
    }

}
