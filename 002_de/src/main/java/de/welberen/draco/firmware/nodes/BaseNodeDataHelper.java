package de.welberen.draco.firmware.nodes;

public final class BaseNodeDataHelper {

    private BaseNodeDataHelper() {
    }

    /**
     * Returns false when the node or either version is null. Otherwise versions compare as
     * strings, so equal versions give true and "1.10" sorts before "1.9".
     */
    public static boolean needsUpdate(BaseNodeData bnd) {
        if (bnd == null || bnd.getCurrentVersion() == null || bnd.getUpdateVersion() == null) {
            return false;
        }
        return bnd.getCurrentVersion().compareTo(bnd.getUpdateVersion()) <= 0;
    }
}
