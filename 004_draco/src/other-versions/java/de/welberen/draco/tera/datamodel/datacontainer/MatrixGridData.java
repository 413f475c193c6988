/*
 * Exposes one flag packed into the force-bits integer of a shared SystemConfigData as a boolean
 * property with its own commit and rollback. The bean keeps no copy of the flag. The getter tests
 * the mask on systemConfigData's force bits, and the setter rewrites them there. rollbackImplImpl
 * feeds a recorded value for PROPERTY_FORCE_BITS_GRID back through the same setter, so a rollback
 * also passes through the threshold swap.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

/**
 * View onto the matrix grid flag held in the force bits of {@link SystemConfigData}.
 */
public class MatrixGridData extends AbstractData {
    public static final String PROPERTY_BASE = "SystemConfigData.MatrixGridData.";
    public static final String PROPERTY_FORCE_BITS_GRID = PROPERTY_BASE + "ForceBits.Grid";

    private final SystemConfigData systemConfigData;

    public MatrixGridData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn,
            SystemConfigData systemConfigData) {
        super(pcs, configDataManager, -1, fqn);
        this.systemConfigData = systemConfigData;
        // Runs after systemConfigData is assigned, so any setter reached from here finds it
        // non-null.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setMatrixGridEnabled(false);
    }

    public boolean isMatrixGridEnabled() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 268435456);
    }

    public void setMatrixGridEnabled(final boolean gridEnabled) {
        // Keep change tracking with the actual ForceBits property while routing rollback through this bean.
        final Threshold originalThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        // Utilities.setBits receives the current force bits, the flag and the mask, and its result
        // replaces the force bits.
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), gridEnabled, 268435456));
        systemConfigData.setThreshold(originalThreshold);
    }

    @Override
    protected void rollbackImplImpl(String property, int[] index, Object value) {
        if (PROPERTY_FORCE_BITS_GRID.equals(property)) {
            // The value is unboxed when passed to the setter, so a null value would throw
            // NullPointerException.
            setMatrixGridEnabled(Boolean.class.cast(value));
        }
    }
}
