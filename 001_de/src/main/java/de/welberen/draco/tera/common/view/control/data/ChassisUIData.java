/*
 * Models a chassis box whose slot rectangles are derived from its chassis type and current bounds,
 * plus a plain list of the extenders attached to it. The constructor sizes the bounds from the
 * Type and computes the slots; setRect, which the inherited setX, setY, setWidth and setHeight all
 * call, recomputes them so they follow the box. Only the bounds change made by the superclass is
 * passed to addToRollBack, not the slot geometry.
 */
package de.welberen.draco.tera.common.view.control.data;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.components.designer.ObjectRect;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ChassisUIData extends AbstractUIData implements ObjectRect {

    public enum Type implements Nameable {
        SLOT2(Bundle.ChassisUIData_slot2(), 90, 20, 30, 2),
        SLOT4(Bundle.ChassisUIData_slot4(), 150, 20, 30, 4),
        SLOT6(Bundle.ChassisUIData_slot6(), 210, 20, 30, 6),
        SLOT21(Bundle.ChassisUIData_slot21(), 210, 80, 0, 21);
        private final String name;
        private final int powerSupplyWidth;
        private final int width;
        private final int height;
        private final int slots;
        /**
         * Arguments come as width, height, then power-supply width and slot count, so SLOT2 is 90
         * wide, 20 high, with a 30-wide power-supply strip and 2 slots.
         */
        Type(final String name, final int width, final int height, final int powerSupplyWidth, final int slots) {
            this.name = name;
            this.width = width;
            this.height = height;
            this.powerSupplyWidth = powerSupplyWidth;
            this.slots = slots;
        }

        @Override
        public String getName() {
            return name;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getPowerSupplyWidth() {
            return powerSupplyWidth;
        }

        public int getSlots() {
            return slots;
        }
    }

    private final static Color BACKGROUND_COLOR = new Color(218, 218, 218);

    public static final String NAME = "ChassisUIData";
    public static final String PROPERTY_BASE = NAME + ".";
    public static final String FIELD_ID = "Id";
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    
    private final int id;
    private final Type type;
    private final Color background;
    private final List<Rectangle> slotRectangles = new ArrayList<>();
    private final List<ExtenderUIData> extenders = new ArrayList<>();

    public ChassisUIData(int id, Type type) {
        // Starts at (-1,-1), so the initial slot rectangles are laid out relative to that point
        // until setRect moves the chassis.
        super(new Rectangle(-1, -1, type.getWidth(), type.getHeight()));
        this.id = id;
        this.type = type;
        this.background = BACKGROUND_COLOR;
        // Must run after type is assigned, since the layout switches on it.
        calculateSlotRects();
    }

    public int getId() {
        return id;
    }

    @Override
    public void setRect(int x, int y, int width, int height) {
        super.setRect(x, y, width, height);
        // Runs after the superclass update so slots are computed from the new position.
        calculateSlotRects();
    }

    private void calculateSlotRects() {
        slotRectangles.clear();
        switch (type) {
            case SLOT2:
                // SLOT2: two rows of 20/2 = 10 high; the width is the current width minus the
                // 30-wide strip, so 60 at the default 90. Row 1 is added first, so slot 0 is the
                // lower row at y+10.
                final int slotHeight2 = type.getHeight() / type.getSlots();
                for (int row=1; row>=0; row--) {
                    slotRectangles.add(new Rectangle(getX(), getY()+row*slotHeight2, getWidth() - type.getPowerSupplyWidth(), slotHeight2));
                }
                break;
            case SLOT4:
                final int slotHeight4 = type.getHeight() / 2;
                // SLOT4: unlike SLOT2 the sizes come from the type, not the current width:
                // (150-30)/2 = 60 wide and 10 high, filled column by column with the lower row
                // first, so slot 0 is (x, y+10), slot 1 (x, y), slot 2 (x+60, y+10).
                final int slotWidth4  = (type.getWidth() - type.getPowerSupplyWidth()) / 2;
                for (int col=0; col < (type.getSlots()/2); col++) { 
                    for (int row=1; row>=0; row--) {
                        slotRectangles.add(new Rectangle(getX()+col*slotWidth4, getY()+row*slotHeight4, slotWidth4, slotHeight4));
                    }
                }
                break;
            case SLOT6:
                final int slotHeight6 = type.getHeight() / 2;
                // SLOT6: (210-30)/3 = 60 wide, three columns in the same lower-row-first order,
                // giving six slots.
                final int slotWidth6  = (type.getWidth() - type.getPowerSupplyWidth()) / 3;
                for (int col=0; col < 3; col++) { 
                    for (int row=1; row>=0; row--) {
                        slotRectangles.add(new Rectangle(getX()+col*slotWidth6, getY()+row*slotHeight6, slotWidth6, slotHeight6));
                    }
                }
                break;
            case SLOT21:
                // SLOT21: 210/21 = 10 wide, a single row inset by 10 at top and bottom, so each
                // slot is 60 high at the default height of 80.
                final int slotWidth21  = type.getWidth()  / type.getSlots();
                for (int col=0; col < type.getSlots(); col++) { 
                        slotRectangles.add(new Rectangle(getX()+col*slotWidth21, getY() + 10, slotWidth21, getHeight() - 20));
                }
            break;
        }
    }

    public Color getBackground() {
        return background;
    }

    public Type getType() {
        return type;
    }

    public Rectangle getSlotRect(int slot) {
        // Indexes follow the order built above, 0 up to slot count minus one; other values throw
        // IndexOutOfBoundsException.
        return slotRectangles.get(slot);
    }

    public void addExtender(final ExtenderUIData extender) {
        extenders.add(extender);
    }

    public void removeExtender(final ExtenderUIData extender) {
        extenders.remove(extender);
    }

    public Collection<ExtenderUIData> getExtenders() {
        // Read-only view that reflects later adds and removes; the list allows duplicates and is
        // not passed to addToRollBack.
        return Collections.unmodifiableCollection(extenders);
    }
}
