/*
 * Bean for one slot item; it only passes its three levels to the base data.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.tera.firmware.nodes.BaseNodeData;

public class SlotItemNodeData extends BaseNodeData {
    
    public SlotItemNodeData(final int level1, final byte level2, final byte level3) {
        super(level1, level2, level3);
    }
}
