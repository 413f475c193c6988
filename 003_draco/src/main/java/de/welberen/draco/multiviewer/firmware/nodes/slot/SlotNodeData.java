/*
 * Bean for one slot, built from an UpdType whose three levels go to BaseNodeData, plus a serial
 * string that the slot node's sheet shows as a bean property.
 */
package de.welberen.draco.multiviewer.firmware.nodes.slot;

import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.UpdType;

public class SlotNodeData extends BaseNodeData {

    public final static String PROPERTY_STATUS = "status";

    /**
     * Null until setSerial is called. Shown read-only in the node's sheet, where only "selected"
     * has a write method.
     */
    private String serial;

    public SlotNodeData(UpdType updType) {
        super(updType.getLevel1(), updType.getLevel2(), updType.getLevel3());
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(final String serial) {
        this.serial = serial;
    }

}
