/*
 * Exposes switching options: two timeout values stored in this object, and seven on/off flags kept
 * as bits in the forceBits word of the SystemConfigData passed in. Flag getters test bits in that
 * word on every call, so they show its state at call time, including changes made on
 * SystemConfigData directly. Each flag setter writes the rebuilt word back to SystemConfigData
 * while it temporarily uses this object's threshold, then restores the previous threshold. Timeout
 * setters fire change events under this class's property names, and rollbackImplImpl maps those
 * names back to the setters.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

public final class SwitchData extends AbstractData {

    public static final String PROPERTY_BASE = "SystemConfigData.SwitchData.";
    public static final String FIELD_TIMEOUT_DISCONNECT = "TimeoutDisconnect";
    public static final String FIELD_TIMEOUT_SHARE = "TimeoutShare";

    public static final String PROPERTY_TIMEOUT_DISCONNECT = PROPERTY_BASE + FIELD_TIMEOUT_DISCONNECT;
    public static final String PROPERTY_TIMEOUT_SHARE = PROPERTY_BASE + FIELD_TIMEOUT_SHARE;

    public static final String PROPERTY_FORCE_BITS_CPU_WATCH = PROPERTY_BASE + "ForceBits.CpuWatch";
    public static final String PROPERTY_FORCE_BITS_CPU_CONNECT = PROPERTY_BASE + "ForceBits.CpuConnect";
    public static final String PROPERTY_FORCE_BITS_CON_DISCONNECT = PROPERTY_BASE + "ForceBits.ConDisconnect";
    public static final String PROPERTY_FORCE_BITS_AUTO_CONNECT = PROPERTY_BASE + "ForceBits.AutoConnect";
    public static final String PROPERTY_FORCE_BITS_KEYBOARD_CONNECT = PROPERTY_BASE + "ForceBits.KeyboardConnect";
    public static final String PROPERTY_FORCE_BITS_MOUSE_CONNECT = PROPERTY_BASE + "ForceBits.MouseConnect";
    public static final String PROPERTY_FORCE_BITS_FKEYSINGLE = PROPERTY_BASE + "ForceBits.FKeySingle";

    /**
     * Owns the forceBits word and threshold that all flag accessors read and modify; no flag state
     * is stored in this object.
     */
    private final SystemConfigData systemConfigData;

    private int timeoutDisconnect;
    private int timeoutShare;

    public SwitchData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn, final SystemConfigData systemConfigData) {
        super(pcs, configDataManager, -1, fqn);
        this.systemConfigData = systemConfigData;
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setTimeoutDisconnect(0);
        // Only the timeouts get defaults here: disconnect 0 and share 10. The force bits are left
        // as SystemConfigData holds them.
        setTimeoutShare(10);
    }

    public boolean isAutoConnect() {
        // Reads the AUTOCONNECT bits straight from systemConfigData's current forceBits; nothing
        // is cached here.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.AUTOCONNECT);
    }

    public void setAutoConnect(final boolean enabled) {
        // Saves systemConfigData's threshold and swaps in this object's own for the single
        // setForceBits call. It then puts the saved one back, so only this change is made under
        // this object's threshold.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        // The whole word is rebuilt from its current value, the AUTOCONNECT mask and enabled, so
        // every flag setter writes the same forceBits property.
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, TeraConstants.System.ForceBits.AUTOCONNECT));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isConDisconnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.CONDISCONNECT);
    }

    public void setConDisconnect(final boolean enabled) {
        // Same threshold swap as setAutoConnect; only the mask differs.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, TeraConstants.System.ForceBits.CONDISCONNECT));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isCpuConnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.CPUCONNECT);
    }

    public void setCpuConnect(final boolean enabled) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, TeraConstants.System.ForceBits.CPUCONNECT));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isCpuWatch() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.CPUWATCH);
    }

    public void setCpuWatch(final boolean enabled) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, TeraConstants.System.ForceBits.CPUWATCH));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isKeyboardConnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.KEYBOARD);
    }

    public void setKeyboardConnect(final boolean enabled) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, TeraConstants.System.ForceBits.KEYBOARD));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isMouseConnect() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.MOUSE);
    }

    public void setMouseConnect(final boolean enabled) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, TeraConstants.System.ForceBits.MOUSE));
        systemConfigData.setThreshold(oldThreshold);
    }

    public int getTimeoutDisconnect() {
        return timeoutDisconnect;
    }

    public void setTimeoutDisconnect(final int timeoutDisconnect) {
        final int oldValue = this.timeoutDisconnect;
        this.timeoutDisconnect = timeoutDisconnect;
        // Fires under this class's own property name, which rollbackImplImpl matches to undo the
        // edit.
        firePropertyChange(PROPERTY_TIMEOUT_DISCONNECT, oldValue, this.timeoutDisconnect);
    }

    public int getTimeoutShare() {
        return timeoutShare;
    }

    public void setTimeoutShare(final int timeoutShare) {
        final int oldValue = this.timeoutShare;
        this.timeoutShare = timeoutShare;
        firePropertyChange(PROPERTY_TIMEOUT_SHARE, oldValue, this.timeoutShare);
    }

    /**
     * FKEYSINGLE sits in the same shared forceBits word as the other flags.
     */
    public boolean isFKeySingle() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.FKEYSINGLE);
    }

    public void setFKeySingle(final boolean enabled) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), enabled, TeraConstants.System.ForceBits.FKEYSINGLE));
        systemConfigData.setThreshold(oldThreshold);
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        // Only the two timeouts are handled here. The ForceBits property names declared above are
        // not matched, so a rollback entry under those names sets nothing in this method.
        if (PROPERTY_TIMEOUT_DISCONNECT.equals(propertyName)) {
            // Integer.class.cast is followed by unboxing, so a null stored value throws
            // NullPointerException.
            setTimeoutDisconnect(Integer.class.cast(value));
        } else if (PROPERTY_TIMEOUT_SHARE.equals(propertyName)) {
            setTimeoutShare(Integer.class.cast(value));
        }
    }

}
