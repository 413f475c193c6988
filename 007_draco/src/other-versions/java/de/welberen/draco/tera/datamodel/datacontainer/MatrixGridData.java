/*
 * Keeps a single matrix grid on/off switch as bit 0x10000000 of the force bits of the owning
 * SystemConfigData, with no field of its own. Reading tests that bit, and writing sets or clears
 * it through the parent while this object's threshold is swapped in. Rollback replays a recorded
 * grid property value through the same setter.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public class MatrixGridData extends AbstractData{

    public static final String PROPERTY_BASE = "SystemConfigData.MatrixGridData.";
    public static final String PROPERTY_FORCE_BITS_GRID = PROPERTY_BASE + "ForceBits.Grid";

    private SystemConfigData systemConfigData;

    public MatrixGridData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager,
            final String fqn, final SystemConfigData systemConfigData) {
        super(pcs, configDataManager, -1, fqn);
        this.systemConfigData = systemConfigData;
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // The default is disabled, which clears the grid bit in the parent's force bits.
        setMatrixGridEnabled(false);
    }

    public boolean isMatrixGridEnabled() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x10000000);
    }

    public void setMatrixGridEnabled(final boolean enabled) {
        // the change is recorded under this object's threshold, then the previous one is restored
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 0x10000000));
        systemConfigData.setThreshold(oldThreshold);
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_FORCE_BITS_GRID.equals(propertyName)) {
            // Other property names are ignored. A non-Boolean value makes the cast throw
            // ClassCastException, and null fails when it is unboxed.
            setMatrixGridEnabled((Boolean) Boolean.class.cast(value));
        }
    }
}
