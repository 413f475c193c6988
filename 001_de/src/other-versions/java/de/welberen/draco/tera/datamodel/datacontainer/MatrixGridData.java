/*
 * Exposes one grid-enable flag that is kept as a single bit of the owning SystemConfigData's force
 * bits, so this object stores no value of its own. The setter installs this object's threshold on
 * the parent while it updates the force bits, then puts the parent's previous threshold back.
 * Rollback replays a stored boolean through that same setter.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public class MatrixGridData extends AbstractData {
    public static final String PROPERTY_BASE = "SystemConfigData.MatrixGridData.";

    public static final String PROPERTY_FORCE_BITS_GRID = PROPERTY_BASE + "ForceBits.Grid";

    private final SystemConfigData systemConfigData;
    
    public MatrixGridData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn, SystemConfigData systemConfigData) {
        super(pcs, configDataManager, -1, fqn);
        this.systemConfigData = systemConfigData;
        // This call comes after systemConfigData is assigned, because any path into
        // setMatrixGridEnabled dereferences it.
        initCommitRollback();
    }
    
    @Override
    public void initDefaults() {
        setMatrixGridEnabled(false);
    }

    public boolean isMatrixGridEnabled() {
        // The mask 268435456 is 0x10000000, bit 28 of the parent's force bits.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 268435456);
    }

    public void setMatrixGridEnabled(final boolean enabled) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 268435456));
        systemConfigData.setThreshold(oldThreshold);
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_FORCE_BITS_GRID.equals(propertyName)) {
            // A non-Boolean value throws ClassCastException, and null throws NullPointerException
            // on unboxing. Other property names are ignored.
            setMatrixGridEnabled(Boolean.class.cast(value));
        }
    }
    
}
