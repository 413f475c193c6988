/*
 * needsUpdate is true only if the node and both dates exist and the current date is strictly
 * earlier than the update date.
 */
package de.welberen.draco.tera.firmware.nodes;

public final class BaseNodeDataHelper {

    private BaseNodeDataHelper() {
    }

    public static boolean needsUpdate(BaseNodeData baseNodeData) {
        if ((baseNodeData != null) && (baseNodeData.getCurrentDate() != null) && (baseNodeData.getUpdateDate() != null)) {
            return (baseNodeData.getCurrentDate().before(baseNodeData.getUpdateDate()));
        }
        return false;
    }
}
