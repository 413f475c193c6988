/*
 * Holds the switch settings of the system configuration: two timeouts kept in this object, and six
 * flags that live as bits inside the force bits of the shared SystemConfigData passed in. The
 * timeout setters fire property changes under names built from PROPERTY_BASE, and rollbackImplImpl
 * replays old values for exactly those two names. Each flag getter reads the shared force bits
 * directly. Each flag setter briefly hands this object's threshold to SystemConfigData so the
 * force-bit write is made under it, then restores the previous threshold.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public final class SwitchData extends AbstractData {
    
    /**
     * Prefix joined to each field name to form the property names that are fired on change and
     * matched during rollback.
     */
    public static final String PROPERTY_BASE = "SystemConfigData.SwitchData.";
    
    public static final String FIELD_TIMEOUT_DISCONNECT = "TimeoutDisconnect";
    public static final String FIELD_TIMEOUT_SHARE = "TimeoutShare";
    
    public static final String PROPERTY_TIMEOUT_DISCONNECT = PROPERTY_BASE + FIELD_TIMEOUT_DISCONNECT;
    public static final String PROPERTY_TIMEOUT_SHARE = PROPERTY_BASE + FIELD_TIMEOUT_SHARE;
    
    /**
     * The force-bit names are full literals and are not handled by this class's rollbackImplImpl;
     * the bits themselves are stored in SystemConfigData, not here.
     */
    public static final String PROPERTY_FORCE_BITS_CPU_WATCH = "SystemConfigData.SwitchData.ForceBits.CpuWatch";
    public static final String PROPERTY_FORCE_BITS_CPU_CONNECT = "SystemConfigData.SwitchData.ForceBits.CpuConnect";
    public static final String PROPERTY_FORCE_BITS_CON_DISCONNECT = "SystemConfigData.SwitchData.ForceBits.ConDisconnect";
    public static final String PROPERTY_FORCE_BITS_AUTO_CONNECT = "SystemConfigData.SwitchData.ForceBits.AutoConnect";
    public static final String PROPERTY_FORCE_BITS_KEYBOARD_CONNECT = "SystemConfigData.SwitchData.ForceBits.KeyboardConnect";
    public static final String PROPERTY_FORCE_BITS_MOUSE_CONNECT = "SystemConfigData.SwitchData.ForceBits.MouseConnect";
    
    // field for virtual properties
    private final SystemConfigData systemConfigData;
    
    private int timeoutDisconnect;
    private int timeoutShare;
    
    /**
     * Passes -1 as the OID and assigns systemConfigData before initCommitRollback runs, since
     * every flag accessor reads through that reference.
     */
    public SwitchData(final CustomPropertyChangeSupport propertyChange, final ConfigDataManager dataManager, final String fqn, final SystemConfigData systemConfigData) {
        super(propertyChange, dataManager, -1 /* has no OID */, fqn);
        this.systemConfigData = systemConfigData;
        
        super.initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setTimeoutDisconnect(0x00000000);
        setTimeoutShare(0x0000000A);
    }
    
    public boolean isAutoConnect() {
        // Nothing is cached here, so the result always follows the current force bits of the
        // shared SystemConfigData.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 8388608);
    }
    
    public void setAutoConnect(final boolean autoConnect) {
        // Saves SystemConfigData's current threshold and swaps in this object's own for the single
        // setForceBits call, so the change is tracked at this container's threshold; then it puts
        // the saved one back. The other five flag setters follow the same three steps with their
        // own masks.
        final Threshold threshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), autoConnect, 8388608));
        systemConfigData.setThreshold(threshold);
    }
    
    public boolean isConDisconnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 2097152);
    }
    
    public void setConDisconnect(final boolean conDisconnect) {
        final Threshold threshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), conDisconnect, 2097152));
        systemConfigData.setThreshold(threshold);
    }
    
    public boolean isCpuConnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 1048576);
    }
    
    public void setCpuConnect(final boolean cpuConnect) {
        final Threshold threshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), cpuConnect, 1048576));
        systemConfigData.setThreshold(threshold);
    }
    
    public boolean isCpuWatch() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 524288);
    }
    
    public void setCpuWatch(final boolean cpuWatch) {
        final Threshold threshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), cpuWatch, 524288));
        systemConfigData.setThreshold(threshold);
    }
    
    public boolean isKeyboardConnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 16777216);
    }
    
    public void setKeyboardConnect(final boolean keyboardConnect) {
        final Threshold threshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), keyboardConnect, 16777216));
        systemConfigData.setThreshold(threshold);
    }
    
    public boolean isMouseConnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 33554432);
    }
    
    public void setMouseConnect(final boolean mouseConnect) {
        final Threshold threshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), mouseConnect, 33554432));
        systemConfigData.setThreshold(threshold);
    }
    
    public int getTimeoutDisconnect() {
        return timeoutDisconnect;
    }
    
    /**
     * Fires PROPERTY_TIMEOUT_DISCONNECT with the old and new values; rollbackImplImpl restores
     * through this same setter, which fires again.
     */
    public void setTimeoutDisconnect(final int timeoutDisconnect) {
        int oldValue = this.timeoutDisconnect;
        this.timeoutDisconnect = timeoutDisconnect;
        
        firePropertyChange(PROPERTY_TIMEOUT_DISCONNECT, oldValue, this.timeoutDisconnect);
    }
    
    public int getTimeoutShare() {
        return timeoutShare;
    }
    
    /**
     * Same pattern as setTimeoutDisconnect, fired under PROPERTY_TIMEOUT_SHARE.
     */
    public void setTimeoutShare(final int timeoutShare) {
        int oldValue = this.timeoutShare;
        this.timeoutShare = timeoutShare;
        
        firePropertyChange(PROPERTY_TIMEOUT_SHARE, oldValue, this.timeoutShare);
    }

    @Override
    protected void rollbackImplImpl(final String property, final int[] indizes, final Object oldValue) {
        if (PROPERTY_TIMEOUT_DISCONNECT.equals(property)) {
            setTimeoutDisconnect(Integer.class.cast(oldValue));
        } else if (PROPERTY_TIMEOUT_SHARE.equals(property)) {
            setTimeoutShare(Integer.class.cast(oldValue));
        }
    }
}
