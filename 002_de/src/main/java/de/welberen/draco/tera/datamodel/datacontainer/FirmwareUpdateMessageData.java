/*
 * Holds one firmware update message: when it happened, an optional numeric id, a name, an index, a
 * type label and an UpdateState from FirmwareUpdateException. Values are fixed by one of the two
 * constructors and only read afterwards.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

import java.util.Date;

public class FirmwareUpdateMessageData {

    private Date date;
    private String name;
    private int index;
    private String type;
    private int id;
    private FirmwareUpdateException.UpdateState updateState;

    /**
     * Passes -1 as the id, so getId() returns -1 for messages built without one.
     */
    public FirmwareUpdateMessageData(final Date date, final String name, final int index, final String type, FirmwareUpdateException.UpdateState updateState) {
        this(date, -1, name, index, type, updateState);
    }

    public FirmwareUpdateMessageData(final Date date, final int id, final String name, final int index, final String type, final FirmwareUpdateException.UpdateState updateState) {
        this.date = date;
        this.id = id;
        this.name = name;
        this.index = index;
        this.type = type;
        this.updateState = updateState;
    }

    public Date getDate() {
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

    /**
     * Joins all six fields with ", " in the order date, id, name, index, type, updateState; a null
     * field prints as "null".
     */
    @Override
    public String toString() {
        return date + ", " + id + ", " + name + ", " + index + ", " + type + ", " + updateState;
    }

}
