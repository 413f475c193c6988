/*
 * Builds the FlexTable cell layout of an extender chassis from its part number. getSlots takes the
 * digits after "474-BODY". createEnclosure makes an Enclosure with that count and fills it, and
 * reset empties an existing one and fills it again. Bodies under MAX_SLOTS (21) are drawn as two
 * horizontal lanes with a power unit at the right. Bodies with 21 or more slots are drawn as one
 * row of vertical slots between rack mounts.
 */
package de.welberen.draco.vario.extender.client;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

import de.welberen.draco.vario.extender.client.Enclosure.Layout;

/**
 * The Class EnclosureUtilities.
 */
public class EnclosureUtilities {
           
    /**
     * Instantiates a new enclosure utilities.
     */
    private EnclosureUtilities() {
    }

    /**
     * Gets the slots.
     *
     * @param partNo the part no
     * @return the slots
     */
    public static int getSlots(final String partNo) {
        // Part numbers that don't match give 0 slots, which takes the horizontal branch with no
        // slot columns.
        int slots = 0;
        RegExp regex = RegExp.compile("474-BODY(\\d+).*");
        MatchResult matcher = regex.exec(partNo);
        if (matcher != null) {
            // e.g. "474-BODY12" gives 12; \d+ takes every digit in the run.
            slots = Integer.parseInt(matcher.getGroup(1));
        }
        
        return slots;
    }
    
    /**
     * Creates the enclosure.
     *
     * @param partNo the part no
     * @return the enclosure
     */
    public static Enclosure createEnclosure(final String partNo) {
        Enclosure result = new Enclosure(getSlots(partNo), partNo);
        createEnclosure(result);
        return result;
    }
    
    /**
     * Creates the enclosure.
     *
     * @param enclosure the enclosure
     */
    private static void createEnclosure(final Enclosure enclosure) {
        final int slots = enclosure.getSlotCount();
        final String partNo = enclosure.getPartNo();
        // Horizontal layout, with rows 0 and 5 as selection lanes, rows 1 and 4 as slot numbers
        // and rows 2–3 as the extender bays.
        if (slots < Constants.MAX_SLOTS) {
            // left rackmount dummies
            enclosure.addRackMountDummy(0, 0);
            enclosure.addRackMountDummy(1, 0);
            enclosure.addRackMountDummy(2, 0);
            enclosure.addRackMountDummy(3, 0);
            enclosure.addRackMountDummy(4, 0);
            enclosure.addRackMountDummy(5, 0);
            // rendering extender positions
            for (int slot = 0; slot < slots / 2; slot++) {
                // Each column holds two slots numbered down from the left, e.g. with 12 slots
                // column 1 shows 12 on top and 11 below, and column 6 shows 2 and 1.
                enclosure.addPositionDummy(0, slot + Constants.HORIZONTAL_START_COL); // top lane
                enclosure.addIndex(1, slot + Constants.HORIZONTAL_START_COL, String.valueOf(slots - (slot * 2))); // numbers
                if (slot == 0) {
                    // Only the first column's top bay gets the labeled image.
                    enclosure.addDummy(2, slot + Constants.HORIZONTAL_START_COL, "_labeled"); // labeled dummy
                } else {
                    enclosure.addDummy(2, slot + Constants.HORIZONTAL_START_COL, ""); // top dummy
                }
                enclosure.addDummy(3, slot + Constants.HORIZONTAL_START_COL, ""); // bottom dummy
                enclosure.addIndex(4, slot + Constants.HORIZONTAL_START_COL, String.valueOf(slots - (slot * 2 + 1))); // numbers
                enclosure.addPositionDummy(5, slot + Constants.HORIZONTAL_START_COL); // bottom lane                
            }
            // power unit
            int column = enclosure.getCellCount(0);
            // spacer
            enclosure.addPowerUnitSpacer(0, column);
            // the power unit
            enclosure.addPowerUnit(partNo, column);
            // spacer
            enclosure.addPowerUnitSpacer(4, column);
            // right rackmount dummies
            enclosure.addRackMountDummy(0, column + 1);
            // Right rack-mount dummies go one column past the power unit, e.g. 12 slots: slot
            // columns 1–6, power unit in column 7 spanning rows 2–3, dummies in column 8.
            enclosure.addRackMountDummy(1, column + 1);
            enclosure.addRackMountDummy(2, column + 1);
            enclosure.addRackMountDummy(3, column + 1);
            enclosure.addRackMountDummy(4, column + 1);
            enclosure.addRackMountDummy(5, column + 1);
        } else {
            // Vertical layout: column 0 holds the left rack mount in row 1 between corner dummies
            // in rows 0 and 2.
            enclosure.addVerticalRackMountDummy(0, Constants.VERTICAL_START_COL - 1, Layout.NORTHWEST);
            enclosure.addVerticalRackMount(1, Constants.VERTICAL_START_COL - 1, Layout.WEST);
            enclosure.addVerticalRackMountDummy(2, Constants.VERTICAL_START_COL - 1, Layout.SOUTHWEST);
            // vertical
            for (int index = 1; index < slots + 1; index++) {
                // Each slot takes one column, numbered 1 up to slots from left to right; the first
                // and last columns get corner layouts for their number and selection cells.
                Layout layout = Layout.VERTICAL;
                if (index == 1) {
                    layout = Layout.NORTHWEST;
                } else if (index == slots) {
                    layout = Layout.NORTHEAST;
                }
                enclosure.addIndex(0, index, String.valueOf(index), layout);
                // Only index 21 gets the labeled bay image.
                if (index == 21) {
                    enclosure.addDummy(1, index, Layout.VERTICAL, "_labeled");
                } else {
                    enclosure.addDummy(1, index, Layout.VERTICAL, "");
                }
                if (index == 1) {
                    layout = Layout.SOUTHWEST;
                } else if (index == slots) {
                    layout = Layout.SOUTHEAST;
                } else {
                    layout = Layout.VERTICAL;
                }
                enclosure.addPositionDummy(2, index, layout);
            }
            // rackmounts
            int col = enclosure.getCellCount(0) + 1;
            // Row 0 holds cells for columns 0 to slots, so getCellCount(0) is slots + 1 and the
            // right rack mount goes in column slots + 2, e.g. 21 slots gives column 23.
            enclosure.addVerticalRackMountDummy(0, col, Layout.NORTHEAST);
            enclosure.addVerticalRackMount(1, col, Layout.EAST);
            enclosure.addVerticalRackMountDummy(2, col, Layout.SOUTHEAST);                
        }
    }

    /**
     * Reset.
     *
     * @param enclosure the enclosure
     */
    public static void reset(final Enclosure enclosure) {
        // Dropping all rows also drops the spans and pictures EnclosureView set, so the refill
        // starts from the plain layout given by the stored slot count and part number.
        enclosure.removeAllRows();
        enclosure.clear();
        createEnclosure(enclosure);
    }
}
