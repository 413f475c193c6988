/*
 * Value object for one firmware update result on an extender: the date, name and update state held
 * by the parent, plus an id, an extender string and a port, all set once in the constructor.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

public class ExtenderFirmwareUpdateMessage extends FirmwareUpdateMessage {
    
    private int id;
    private String extender;
    private int port;
    
    public ExtenderFirmwareUpdateMessage(String date, int id, String extender, int port, String name, FirmwareUpdateException.UpdateState errorType) {
        super(date, name, errorType);
        this.id = id;
        this.extender = extender;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public String getExtender() {
        return extender;
    }

    public int getPort() {
        return port;
    }
    
    /**
     * Same comma-separated order as the parent, with id, extender and port inserted between date
     * and name.
     */
    @Override
    public String toString() {
        return getDate() + ", " + id + ", " + extender + ", " + port + ", " + getName() + ", " + getUpdateState();
    }
    
}
