/*
 * Exposes the matrix grid switch as a view onto one bit of the owning SystemConfigData's force
 * bits, so this object stores no grid state of its own. Writes pass through the system object
 * under this object's rollback threshold, and rollback restores the bit through the same setter.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

public class MatrixGridData extends AbstractData {

    public static final String PROPERTY_BASE = "SystemConfigData.MatrixGridData.";
    public static final String PROPERTY_FORCE_BITS_GRID = PROPERTY_BASE + "ForceBits.Grid";

    private final SystemConfigData systemConfigData;

    public MatrixGridData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn, final SystemConfigData systemConfigData) {
        // Passes -1 as the oid, which ties this object to no own record.
        super(pcs, configDataManager, -1, fqn);
        this.systemConfigData = systemConfigData;
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setMatrixGridEnabled(false);
    }

    public boolean isMatrixGridEnabled() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.GRID);
    }

    // This method is also used by Rollback code!
    public void setMatrixGridEnabled(final boolean enabled) {
        // The system object's threshold is swapped for this object's while the force bits change,
        // so the change is made under this object's threshold; the previous threshold is put back
        // afterwards, so the system object's own threshold is unchanged once the call returns.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, TeraConstants.System.ForceBits.GRID));
        systemConfigData.setThreshold(oldThreshold);
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_FORCE_BITS_GRID.equals(propertyName)) {
            // The stored value must be a Boolean: another type throws ClassCastException and null
            // fails when it is unboxed.
            setMatrixGridEnabled(Boolean.class.cast(value));
        }
    }

}
