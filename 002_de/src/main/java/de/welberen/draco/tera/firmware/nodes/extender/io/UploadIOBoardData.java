/*
 * Extends the base node bean with two memory figures. Each setter stores the value and then
 * reports the old and new value under its PROPERTY_ name through the base class's change support,
 * so bound views can follow.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.firmware.nodes.BaseNodeData;

/**
 * Data bean of an I/O board in the upload view: besides the common node data it holds the size and the used
 * part of the board's memory, in bytes (-1 while unknown).
 */
public class UploadIOBoardData extends BaseNodeData {

    public static final String PROPERTY_TOTALMEMORY = "totalMemory";
    public static final String PROPERTY_USEDMEMORY = "usedMemory";

    /**
     * -1 marks an unknown value, so the first real call to a setter reports -1 as the old value.
     */
    private long totalMemory = -1;
    private long usedMemory = -1;

    public UploadIOBoardData(int level1, int level2, int level3) {
        super(level1, level2, level3);
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        long old = this.totalMemory;
        this.totalMemory = totalMemory;
        getChangeSupport().firePropertyChange(PROPERTY_TOTALMEMORY, old, totalMemory);
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(long usedMemory) {
        long old = this.usedMemory;
        this.usedMemory = usedMemory;
        getChangeSupport().firePropertyChange(PROPERTY_USEDMEMORY, old, usedMemory);
    }
}
