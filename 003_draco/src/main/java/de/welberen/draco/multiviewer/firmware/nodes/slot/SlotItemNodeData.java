/*
 * Bean for a single slot item, identified only by its three level numbers passed to BaseNodeData.
 */
package de.welberen.draco.multiviewer.firmware.nodes.slot;

import de.welberen.draco.firmware.nodes.BaseNodeData;

public class SlotItemNodeData extends BaseNodeData {

    public SlotItemNodeData(int level1, int level2, int level3) {
        super(level1, level2, level3);
    }
}
