package de.welberen.draco.firmware.nodes;

public final class BaseNodeDataHelper {

    private BaseNodeDataHelper() {
    }

    /**
     * Returns false when the node or either version is null. Otherwise versions compare as
     * strings, and only a current version below the update version gives true.
     */
    public static boolean needsUpdate(BaseNodeData bnd) {
        if (bnd == null || bnd.getCurrentVersion() == null || bnd.getUpdateVersion() == null) {
            return false;
        }
        return bnd.getCurrentVersion().compareTo(bnd.getUpdateVersion()) < 0;
    }
}
