/*
 * Holds access settings of the system configuration. The two timeout integers are stored in this
 * object, and ten boolean flags are stored as single bits of the SystemConfigData force-bits word.
 * Timeout setters record rollback history and notify listeners through
 * AbstractData.firePropertyChange. Flag setters write an updated word back through
 * systemConfigData.setForceBits, temporarily giving systemConfigData this object's threshold so
 * the change is tagged as this object's. Rollback here replays only the two timeouts.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public final class AccessData extends AbstractData {
//------------------------------------------------------------------------------
//  Static Fields
//------------------------------------------------------------------------------

    public static final String PROPERTY_BASE = "SystemConfigData.AccessData.";

    /**
     * Field names are appended to PROPERTY_BASE, e.g. PROPERTY_TIMEOUT_DISPLAY is
     * "SystemConfigData.AccessData.TimeoutDisplay".
     */
    public static final String FIELD_TIMEOUT_DISPLAY = "TimeoutDisplay";
    public static final String PROPERTY_TIMEOUT_DISPLAY = PROPERTY_BASE
            + FIELD_TIMEOUT_DISPLAY;
    public static final String FIELD_TIMEOUT_LOGOUT = "TimeoutLogout";
    public static final String PROPERTY_TIMEOUT_LOGOUT = PROPERTY_BASE
            + FIELD_TIMEOUT_LOGOUT;

    /**
     * Property names for the single force-bit flags; the bit each maps to is fixed in the matching
     * is/set methods below.
     */
    public static final String PROPERTY_FORCE_BITS_LOGIN = PROPERTY_BASE
            + "ForceBits.Login";
    public static final String PROPERTY_FORCE_BITS_USERLOCK = PROPERTY_BASE
            + "ForceBits.UserLock";
    public static final String PROPERTY_FORCE_BITS_CONLOCK = PROPERTY_BASE
            + "ForceBits.ConLock";
    public static final String PROPERTY_FORCE_BITS_CPUDISCONNECT = PROPERTY_BASE
            + "ForceBits.CpuDisconnct";
    public static final String PROPERTY_FORCE_BITS_CONACCESS = PROPERTY_BASE
            + "ForceBits.ConAccess";
    public static final String PROPERTY_FORCE_BITS_USERACCESS = PROPERTY_BASE
            + "ForceBits.UserAccess";
    public static final String PROPERTY_FORCE_BITS_USERCONOR = PROPERTY_BASE
            + "ForceBits.UserConOr";
    public static final String PROPERTY_FORCE_BITS_USERCONAND = PROPERTY_BASE
            + "ForceBits.UserConAnd";
    public static final String PROPERTY_FORCE_BITS_KEEPCPU = PROPERTY_BASE
            + "ForceBits.KeepCpu";
    public static final String PROPERTY_FORCE_BITS_SHOWCPU = PROPERTY_BASE
            + "ForceBits.ShowCpu";
//------------------------------------------------------------------------------
//  Fields
//------------------------------------------------------------------------------
    private final SystemConfigData systemConfigData;

    /**
     * Stored and rolled back here, unlike the flags, which live only in systemConfigData.
     */
    private int timeoutDisplay;
    private int timeoutLogout;
//------------------------------------------------------------------------------
//  Constructor
//------------------------------------------------------------------------------

    public AccessData(final CustomPropertyChangeSupport pcs,
            final ConfigDataManager configDataManager, final String fqn,
            final SystemConfigData systemConfigData) {
        // Every AccessData gets oid -1, so equality and hashing among them rest on class and fqn.
        super(pcs, configDataManager, -1, fqn);

        this.systemConfigData = systemConfigData;

        // Called after the fields are set, so commit/rollback starts from a fully built object.
        initCommitRollback();
    }
//------------------------------------------------------------------------------
//  Public Methods
//------------------------------------------------------------------------------

    @Override
    public void initDefaults() {
        // Resets only the two timeouts; the force-bit flags keep their values.
        setTimeoutDisplay(0);
        setTimeoutLogout(0);
    }

    public int getTimeoutLogout() {
        return timeoutLogout;
    }

    public void setTimeoutLogout(final int timeoutLogout) {
        // The previous value is captured before overwriting so both the event and the rollback
        // record carry old and new values.
        final int oldValue = this.timeoutLogout;
        this.timeoutLogout = timeoutLogout;
        firePropertyChange(PROPERTY_TIMEOUT_LOGOUT, oldValue, timeoutLogout);
    }

    public int getTimeoutDisplay() {
        return timeoutDisplay;
    }

    public void setTimeoutDisplay(final int timeoutDisplay) {
        final int oldValue = this.timeoutDisplay;
        this.timeoutDisplay = timeoutDisplay;
        firePropertyChange(PROPERTY_TIMEOUT_DISPLAY, oldValue, timeoutDisplay);
    }

    public boolean isConLock() {
        // Tests bit 17 (mask 0x20000) of the shared force-bits word through Utilities.areBitsSet.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 17);
    }

    public void setConLock(boolean conLock) {
        // Lends this object's threshold to systemConfigData so that the force-bits change it
        // records is tagged as a change made here.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        // Only the one masked bit is changed; the other bits of the word pass through
        // Utilities.setBits unchanged.
        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), conLock, 1 << 17));

        // Puts systemConfigData's own threshold back so its later changes are tagged as before.
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isUserLock() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 18);
    }

    public void setUserLock(boolean userLock) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), userLock, 1 << 18));

        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isLogin() {
        // Bit 16, mask 0x10000.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 16);
    }

    public void setLogin(final boolean login) {
        // Same threshold swap as setConLock, here around bit 16.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), login, 1 << 16));

        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isConAccess() {
        // Bit 4, mask 0x10.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 4);
    }

    public void setConAccess(boolean conAccess) {
        // Same threshold swap, here around bit 4.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), conAccess, 1 << 4));

        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isUserAccess() {
        // Bit 5, mask 0x20.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 5);
    }

    public void setUserAccess(boolean userAccess) {
        // Same threshold swap, here around bit 5.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), userAccess, 1 << 5));

        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isCpuDisconnect() {
        // Bit 22, mask 0x400000.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 22);
    }

    public void setCpuDisconnect(boolean cpuDisconnect) {
        // Same threshold swap, here around bit 22.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), cpuDisconnect, 1 << 22));

        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isUserConOr() {
        // Bit 13, mask 0x2000.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 13);
    }

    public void setUserConOr(boolean userConOr) {
        // Same threshold swap, here around bit 13.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), userConOr, 1 << 13));

        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isUserConAnd() {
        // Bit 14, mask 0x4000.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 14);
    }

    public void setUserConAnd(boolean userConAnd) {
        // Same threshold swap, here around bit 14.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), userConAnd, 1 << 14));

        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isKeepCpu() {
        // Bit 29, mask 0x20000000.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 29);
    }

    public void setKeepCpu(boolean keepCpu) {
        // Same threshold swap, here around bit 29.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), keepCpu, 1 << 29));

        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isShowCpu() {
        // Bit 30, mask 0x40000000.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1 << 30);
    }

    public void setShowCpu(boolean showCpu) {
        // Same threshold swap, here around bit 30.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());

        systemConfigData.setForceBits(Utilities.setBits(
                systemConfigData.getForceBits(), showCpu, 1 << 30));

        systemConfigData.setThreshold(oldThreshold);
    }
//------------------------------------------------------------------------------
//  Protected Methods
//------------------------------------------------------------------------------

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // Replays through the normal setters, so the restore fires events and is recorded under
        // the threshold rollbackImpl set. A null value fails on unboxing and a non-Integer value
        // throws ClassCastException. Any other property name is ignored.
        if (PROPERTY_TIMEOUT_DISPLAY.equals(propertyName)) {
            setTimeoutDisplay((Integer) Integer.class.cast(value));
        } else if (PROPERTY_TIMEOUT_LOGOUT.equals(propertyName)) {
            setTimeoutLogout((Integer) Integer.class.cast(value));
        }
    }
}
