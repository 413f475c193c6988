/*
 * Keeps four integer auto ids in one array, by slot 0 to 3 for real CPU, virtual CPU, real CON and
 * virtual CON, plus an auto-config flag stored in the owning SystemConfigData's force bits. The
 * named setters delegate to setAutoId, so each change fires the indexed PROPERTY_AUTO_ID event and
 * then a named one. Rollback replays only the indexed event. The auto-config flag has no field of
 * its own: it is read and written straight through systemConfigData.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Arrays;

public final class AutoIdData extends AbstractData {
   
    public static final String  PROPERTY_BASE               = "SystemConfigData.AutoIdData.";
    
    final public static String  FIELD_AUTO_ID               = "AutoId";
    public static final String  PROPERTY_AUTO_ID            = PROPERTY_BASE + FIELD_AUTO_ID;

    public static final String  PROPERTY_FORCE_BITS_AUTO_CONFIG = PROPERTY_BASE + "ForceBits.AutoConfig";
    
    public static final String  PROPERTY_AUTO_ID_REAL_CPU_ID = PROPERTY_AUTO_ID + ".RealCpuId";
    public static final String  PROPERTY_AUTO_ID_VIRTUAL_CPU_ID = PROPERTY_AUTO_ID + ".VirtualCpuId";
    public static final String  PROPERTY_AUTO_ID_REAL_CON_ID = PROPERTY_AUTO_ID + ".RealConId";
    public static final String  PROPERTY_AUTO_ID_VIRTUAL_CON_ID = PROPERTY_AUTO_ID + ".VirtualConId";
    
    private final SystemConfigData      systemConfigData;
    
    /**
     * Slots 0 to 3 back the four named accessors; any other index throws
     * ArrayIndexOutOfBoundsException in getAutoId and setAutoId.
     */
    private final int                   autoId[]            = createArrayInt(4);

    public AutoIdData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn,
            SystemConfigData systemConfigData) {
        super(pcs, configDataManager, -1, fqn);
        this.systemConfigData = systemConfigData;
        initCommitRollback();
    }
    
    @Override
    public void initDefaults() {
        // Writes into the shared SystemConfigData force bits, so applying defaults also changes
        // the system config object.
        setAutoConfig(true);
        setAutoId(0, 1001);
        setAutoId(1, 2001);
        setAutoId(2, 3001);
        setAutoId(3, 4001);
    }

    // auto config flag is bit 0x8 of the system force bits
    public boolean isAutoConfig() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 8);
    }

    public void setAutoConfig(boolean enabled) {
        // The system config is switched to this object's threshold only while the force bits are
        // written, and its previous threshold is then put back; without the restore, later system
        // config changes would carry this object's threshold.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 8));
        systemConfigData.setThreshold(oldThreshold);
    }

    public int[] getAutoIdArray() {
        // Returns a copy, so callers cannot change the stored ids through it.
        return Arrays.copyOf(autoId, autoId.length);
    }

    public int getAutoId(int idx) {
        return autoId[idx];
    }

    public void setAutoId(int idx, int autoId) {
        int oldValue = this.autoId[idx];
        this.autoId[idx] = autoId;
        // rollbackImplImpl reads the slot from indizes[0], matching the index passed here.
        firePropertyChange(PROPERTY_AUTO_ID, oldValue, this.autoId[idx], idx);
    }
    
    public int getRealCpuId() {
        return getAutoId(0);
    }
    
    public void setRealCpuId(int autoId) {
        int oldValue = getAutoId(0);
        // Two events fire: the indexed PROPERTY_AUTO_ID from setAutoId, then
        // PROPERTY_AUTO_ID_REAL_CPU_ID; only the indexed one is handled on rollback.
        setAutoId(0,autoId);
        firePropertyChange(PROPERTY_AUTO_ID_REAL_CPU_ID, oldValue, autoId);
    }
    
    public int getVirtualCpuId() {
        return getAutoId(1);
    }
    
    public void setVirtualCpuId(int autoId) {
        int oldValue = getAutoId(1);
        setAutoId(1,autoId);
        firePropertyChange(PROPERTY_AUTO_ID_VIRTUAL_CPU_ID, oldValue, autoId);
    }
    
    public int getRealConId() {
        return getAutoId(2);
    }
    
    public void setRealConId(int autoId) {
        int oldValue = getAutoId(2);
        setAutoId(2,autoId);
        firePropertyChange(PROPERTY_AUTO_ID_REAL_CON_ID, oldValue, autoId);
    }
    
    public int getVirtualConId() {
        return getAutoId(3);
    }
    
    public void setVirtualConId(int autoId) {
        int oldValue = getAutoId(3);
        setAutoId(3,autoId);
        firePropertyChange(PROPERTY_AUTO_ID_VIRTUAL_CON_ID, oldValue, autoId);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_AUTO_ID.equals(propertyName)) {
            // A value that is not an Integer throws ClassCastException, and a null value fails on
            // unboxing.
            setAutoId(indizes[0], (Integer) Integer.class.cast(value));
        }
    }

}
