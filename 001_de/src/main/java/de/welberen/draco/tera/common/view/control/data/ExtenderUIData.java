/*
 * Holds an extender element's orientation, its id and where it sits, as a chassis id and a slot
 * index, on top of the shared bounds; each setter records old and new value through addToRollBack.
 * Chassis and slot are stored as plain numbers, so changing them does not update any
 * ChassisUIData's extender list, which is kept separately through addExtender and removeExtender.
 */
package de.welberen.draco.tera.common.view.control.data;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.designer.ObjectRect;
import de.welberen.draco.components.designer.Orientation;

import java.awt.Rectangle;

public class ExtenderUIData extends AbstractUIData implements ObjectRect {
    
    public static final String NAME = "ExtenderUIData";
    public static final String PROPERTY_BASE = NAME + ".";

    public static final String FIELD_ORIENTATION = "Orientation";
    public static final String PROPERTY_ORIENTATION= PROPERTY_BASE + FIELD_ORIENTATION;
    
    public static final String FIELD_EXTENDERID = "ExtenderId";
    public static final String PROPERTY_EXTENDERID = PROPERTY_BASE + FIELD_EXTENDERID;

    public static final String FIELD_SLOT = "Slot";
    public static final String PROPERTY_SLOT= PROPERTY_BASE + FIELD_SLOT;
    
    public static final String FIELD_CHASSISID = "ChassisId";
    public static final String PROPERTY_CHASSISID = PROPERTY_BASE + FIELD_CHASSISID;
  
    private Orientation orientation;
    private int extenderId;
    private int chassisId = -1;
    /**
     * Both placement fields start at -1, outside the 0-based slot indexes that
     * ChassisUIData.getSlotRect accepts.
     */
    private int slot = -1;

    public ExtenderUIData() {
        super(new Rectangle(-1, -1, 60, 10));
        // Assigned directly, not through setOrientation, so the default causes no rollback entry.
        orientation = Orientation.HORIZONTAL;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        final Orientation oldValue = this.orientation;
        this.orientation = orientation;
        addToRollBack(Threshold.ALL, PROPERTY_ORIENTATION, oldValue, orientation);
    }

    public int getExtenderId() {
        return extenderId;
    }

    public void setExtenderId(int extenderId) {
        final int oldValue = this.extenderId;
        this.extenderId = extenderId;
        addToRollBack(Threshold.ALL, PROPERTY_EXTENDERID, oldValue, extenderId);
    }

    public int getChassisId() {
        return chassisId;
    }

    public void setChassisId(int chassisId) {
        final int oldValue = this.chassisId;
        this.chassisId = chassisId;
        addToRollBack(Threshold.ALL, PROPERTY_CHASSISID, oldValue, chassisId);
    }

    public int getSlot() {
        return slot;
    }

    /**
     * No range check: the value is stored as given, including -1.
     */
    public void setSlot(int slot) {
        final int oldValue = this.slot;
        this.slot = slot;
        addToRollBack(Threshold.ALL, PROPERTY_SLOT, oldValue, slot);
    }
}
