/*
 * Value object for one firmware update result: a date string, a name and an update state, all
 * fixed at construction with no setters.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

public class FirmwareUpdateMessage {

    private String date;
    private String name;
    private FirmwareUpdateException.UpdateState updateState;

    public FirmwareUpdateMessage(String date, String name, FirmwareUpdateException.UpdateState updateState) {
        this.date = date;
        this.name = name;
        this.updateState = updateState;
    }

    public String getDate() {
        return date;
    }

    public FirmwareUpdateException.UpdateState getUpdateState() {
        return updateState;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins the three fields with ", " as date, name, state; null fields print as "null".
     */
    @Override
    public String toString() {
        return date + ", " + name + ", " + updateState ;
    }
    
    
}
