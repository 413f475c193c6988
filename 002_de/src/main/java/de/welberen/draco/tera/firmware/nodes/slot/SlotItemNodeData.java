/*
 * Slot node data holding four level numbers, all passed unchanged to the base node data
 * constructor.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.firmware.nodes.BaseNodeData;

public class SlotItemNodeData extends BaseNodeData {

    public SlotItemNodeData(int level1, int level2, int level3, int level4) {
        super(level1, level2, level3, level4);
    }

}
