/*
 * Extends the base node bean, which is built from four level numbers, with a serial and a status
 * word. Each setter stores the value and then reports the old and new value under its PROPERTY_
 * name through the base class's change support.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.firmware.nodes.BaseNodeData;

/**
 * Data bean of a slot (a module of a matrix: CPU, I/O board or the chassis): besides the common node data it
 * holds the serial number and the module status bits.
 */
public class SlotNodeData extends BaseNodeData {

    public static final String PROPERTY_SERIAL = "serial";
    public static final String PROPERTY_STATUS = "status";

    /**
     * Null until setSerial is called.
     */
    private String serial;
    /**
     * The status bits, held as one int that is 0 until set.
     */
    private int status;

    public SlotNodeData(int level1, int level2, int level3, int level4) {
        super(level1, level2, level3, level4);
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        String old = this.serial;
        this.serial = serial;
        getChangeSupport().firePropertyChange(PROPERTY_SERIAL, old, serial);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int old = this.status;
        this.status = status;
        getChangeSupport().firePropertyChange(PROPERTY_STATUS, old, status);
    }
}
