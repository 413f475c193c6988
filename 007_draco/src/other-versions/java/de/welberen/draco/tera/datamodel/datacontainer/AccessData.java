/*
 * Holds the access-related system settings: two timeout values stored here, and six on/off flags
 * kept as single bits of the force-bits word owned by the given SystemConfigData. Timeout setters
 * fire property changes under this object's own names, and rollbackImplImpl undoes them. Flag
 * setters write straight into SystemConfigData while it temporarily carries this object's
 * Threshold instead of its own.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public final class AccessData extends AbstractData {

    /**
     * Names are PROPERTY_BASE plus a suffix, e.g. PROPERTY_TIMEOUT_LOGOUT is
     * "SystemConfigData.AccessData.TimeoutLogout". rollbackImplImpl matches these exact strings,
     * so renaming one changes which rollbacks apply.
     */
    public static final String PROPERTY_BASE = "SystemConfigData.AccessData.";
    public static final String FIELD_TIMEOUT_DISPLAY = "TimeoutDisplay";
    public static final String PROPERTY_TIMEOUT_DISPLAY = PROPERTY_BASE + FIELD_TIMEOUT_DISPLAY;
    public static final String FIELD_TIMEOUT_LOGOUT = "TimeoutLogout";
    public static final String PROPERTY_TIMEOUT_LOGOUT = PROPERTY_BASE + FIELD_TIMEOUT_LOGOUT;
    public static final String PROPERTY_FORCE_BITS_LOGIN = PROPERTY_BASE + "ForceBits" + ".Login";
    public static final String PROPERTY_FORCE_BITS_USERLOCK = PROPERTY_BASE + "ForceBits" + ".UserLock";
    public static final String PROPERTY_FORCE_BITS_CONLOCK = PROPERTY_BASE + "ForceBits" + ".ConLock";
    public static final String PROPERTY_FORCE_BITS_CPUDISCONNECT = PROPERTY_BASE + "ForceBits" + ".CpuDisconnct";
    public static final String PROPERTY_FORCE_BITS_CONACCESS = PROPERTY_BASE + "ForceBits" + ".ConAccess";
    public static final String PROPERTY_FORCE_BITS_USERACCESS = PROPERTY_BASE + "ForceBits" + ".UserAccess";

    /**
     * Owner of the force bits. Every flag getter and setter reads or writes its word, so this
     * object keeps no copy of the flags.
     */
    private final SystemConfigData systemConfigData ;

    private int timeoutDisplay;
    private int timeoutLogout;

    /**
     * Assigns systemConfigData before calling initCommitRollback, which is the constructor's last
     * step. The value -1 is passed to AbstractData unchanged.
     */
    public AccessData(final CustomPropertyChangeSupport pcs,
            final ConfigDataManager rootData, final String namespace, final SystemConfigData systemConfigData) {
        super(pcs, rootData, -1, namespace);

        this.systemConfigData = systemConfigData;

        initCommitRollback();
    }

    /**
     * Resets both timeouts to 0 through the setters, so each reset fires its property change. The
     * force bits are left untouched.
     */
    @Override
    public void initDefaults() {
        setTimeoutDisplay(0);
        setTimeoutLogout(0);
    }

    public int getTimeoutLogout() {
        return timeoutLogout;
    }

    /**
     * Captures the old value before assigning so the event carries both, e.g. from 0 to 30.
     */
    public void setTimeoutLogout(final int timeoutLogout) {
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

    /**
     * Each flag owns one mask in the force-bits word: Login 0x010000, ConLock 0x020000, UserLock
     * 0x040000, CpuDisconnect 0x400000, ConAccess 0x000010, UserAccess 0x000020. The masks do not
     * overlap, so each flag reads independently.
     */
    public boolean isConLock() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x020000);
    }

    /**
     * Saves the SystemConfigData Threshold, installs this object's own for the setForceBits call,
     * then restores the saved one. The same four steps repeat in all six flag setters, so a change
     * to one should be mirrored in the others.
     */
    public void setConLock(final boolean enabled) {
        final Threshold t = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 0x020000));
        systemConfigData.setThreshold(t);
    }

    public boolean isUserLock() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x040000);
    }

    public void setUserLock(final boolean enabled) {
        final Threshold t = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 0x040000));
        systemConfigData.setThreshold(t);
    }

    public boolean isLogin() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x010000);
    }

    public void setLogin(final boolean enabled) {
        final Threshold t = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 0x010000));
        systemConfigData.setThreshold(t);
    }

    public boolean isConAccess() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x000010);
    }

    public void setConAccess(final boolean enabled) {
        final Threshold t = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 0x000010));
        systemConfigData.setThreshold(t);
    }

    public boolean isUserAccess() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x000020);
    }

    public void setUserAccess(final boolean enabled) {
        final Threshold t = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 0x000020));
        systemConfigData.setThreshold(t);
    }

    public boolean isCpuDisconnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x400000);
    }

    public void setCpuDisconnect(final boolean enabled) {
        final Threshold t = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, 0x400000));
        systemConfigData.setThreshold(t);
    }

    /**
     * Reverts only the two timeout properties by calling their setters, which fire change events
     * again. Any other name is ignored, so force-bit changes are not reverted here. The value must
     * be a non-null Integer: a wrong type throws ClassCastException, and null fails when unboxed
     * to int.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_TIMEOUT_DISPLAY.equals(propertyName)) {
            setTimeoutDisplay((Integer) Integer.class.cast(value));
        } else if (PROPERTY_TIMEOUT_LOGOUT.equals(propertyName)) {
            setTimeoutLogout((Integer) Integer.class.cast(value));
        }
    }
}
