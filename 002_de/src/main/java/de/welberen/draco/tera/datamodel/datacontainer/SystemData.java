/*
 * Holds the system-level settings of a configuration: device name, configuration name, info text,
 * four 4-byte address arrays and a set of boolean flags. The strings and arrays are stored in this
 * object, and each of their setters fires a property change under a PROPERTY_* name.
 * rollbackImplImpl later maps that name back to the matching setter. The flags are not stored
 * here: each is a bit in the force-bit word of the shared SystemConfigData, read with
 * Utilities.areBitsSet and written with Utilities.setBits while this object's threshold is briefly
 * lent to that container.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.util.Arrays;

public class SystemData extends AbstractData {
    
    /**
     * Device-name pattern: a leading letter, then letters, digits, '-' or '_', with no trailing
     * '-' or '_', optionally followed by dot-separated labels that start with a letter or digit;
     * "SWITCH_01" matches, while "01SWITCH" and "SWITCH_" do not.
     */
    public static final String DEVICE_REGEXP_FINAL = "^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$";
    public static final String PROPERTY_BASE = "SystemConfigData.SystemData.";

    /**
     * Property names for the flag bits; the flag setters below write through systemConfigData and
     * never fire these names themselves, and rollbackImplImpl has no branch for them.
     */
    public static final String PROPERTY_FORCE_BITS_AUTO_SAVE = PROPERTY_BASE + "ForceBits.AutoSave";
    public static final String PROPERTY_FORCE_BITS_COM_ECHO = PROPERTY_BASE + "ForceBits.ComEcho";
    public static final String PROPERTY_FORCE_BITS_LAN_ECHO = PROPERTY_BASE + "ForceBits.LanEcho";
    public static final String PROPERTY_FORCE_BITS_REDUNDANCY = PROPERTY_BASE + "ForceBits.Redundancy";
    public static final String PROPERTY_FORCE_BITS_PRIMARY = PROPERTY_BASE + "ForceBits.Primary";
    public static final String PROPERTY_FORCE_BITS_SLAVE = PROPERTY_BASE + "ForceBits.Slave";
    public static final String PROPERTY_FORCE_BITS_ECHOONLY = PROPERTY_BASE + "ForceBits.EchoOnly";
    public static final String PROPERTY_FORCE_BITS_SYNCHRONIZE = PROPERTY_BASE + "ForceBits.Synchronize";
    public static final String PROPERTY_FORCE_BITS_INVALID = PROPERTY_BASE + "ForceBits.Invalid";
    public static final String PROPERTY_FORCE_BITS_OLDECHO = PROPERTY_BASE + "ForceBits.OldEcho";
    public static final String PROPERTY_FORCE_BITS_DEFAULT = PROPERTY_BASE + "ForceBits.Default";
    public static final String PROPERTY_FORCE_BITS_REMMONITOR = PROPERTY_BASE + "ForceBits.RemMonitor";

    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    public static final String FIELD_INFO = "Info";
    public static final String PROPERTY_INFO = PROPERTY_BASE + FIELD_INFO;

    public static final String FIELD_DEVICE = "Device";
    public static final String PROPERTY_DEVICE = PROPERTY_BASE + FIELD_DEVICE;

    public static final String FIELD_MASTER_IP = "MasterIP";
    public static final String PROPERTY_MASTER_IP = PROPERTY_BASE + FIELD_MASTER_IP;
    
    public static final String FIELD_REDUNDANT_MASTER_IP = "RedundantMasterIP";
    public static final String PROPERTY_REDUNDANT_MASTER_IP = PROPERTY_BASE + FIELD_REDUNDANT_MASTER_IP;

    public static final String FIELD_MASTER_IP_RESERVED1 = "MasterIPReserved1";
    public static final String PROPERTY_MASTER_IP_RESERVED1 = PROPERTY_BASE + FIELD_MASTER_IP_RESERVED1;
    
    public static final String FIELD_MASTER_IP_RESERVED2 = "MasterIPReserved2";
    public static final String PROPERTY_MASTER_IP_RESERVED2 = PROPERTY_BASE + FIELD_MASTER_IP_RESERVED2;
    
    public static final String DEFAULT_DEVICENAME = "SWITCH_01";
    public static final String DEFAULT_CONFIGNAME = "Standard";
    public static final String DEFAULT_CONFIGINFO = "Factory settings";
    /**
     * Owner of the force-bit word behind every is/set flag pair in this class; it is assigned once
     * in the constructor and read again on every flag call.
     */
    private final SystemConfigData systemConfigData;
    private String device = "";
    private String name = "";
    private String info = "";
    /**
     * Each address starts as four zero bytes; the accessors copy arrays in and out, so no caller
     * is handed the array currently stored in a field.
     */
    private byte masterIP[] = new byte[]{0, 0, 0, 0};
    private byte redundantMasterIP[] = new byte[]{0, 0, 0, 0};
    private byte masterIPReserved1[] = new byte[]{0, 0, 0, 0};
    private byte masterIPReserved2[] = new byte[]{0, 0, 0, 0};

    /**
     * Passes -1 as AbstractData's int argument together with the fully qualified name.
     */
    public SystemData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn, final SystemConfigData systemConfigData) {
        super(pcs, configDataManager, -1, fqn);
        this.systemConfigData = systemConfigData;
        // Runs after systemConfigData is assigned, so the commit/rollback setup sees every field
        // of this object set.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setDevice(DEFAULT_DEVICENAME);
        setName(DEFAULT_CONFIGNAME);
        setInfo(DEFAULT_CONFIGINFO);
        setRedundancy(true);
    }

    /**
     * Reads the bit live from systemConfigData on each call; nothing is cached here, so the result
     * follows any later write to that force-bit word.
     */
    public boolean isAutoSave() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.AUTOSAVE);
    }

    /**
     * The new word is computed from the current one by Utilities.setBits with the AUTOSAVE mask
     * and the requested state.
     */
    public void setAutoSave(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        // The container's own threshold is saved, replaced by this object's threshold just for the
        // setForceBits call, and then put back, so the bit write is made under this object's
        // threshold. Keep the order save, swap, write, restore, or the container is left holding
        // the borrowed threshold.
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.AUTOSAVE));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isComEcho() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.COMECHO);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the COMECHO bits.
     */
    public void setComEcho(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.COMECHO));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isLanEcho() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.LANECHO);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the LANECHO bits.
     */
    public void setLanEcho(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.LANECHO));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isRedundancy() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.REDUNDANT);
    }

    /**
     * Same threshold swap, applied to the REDUNDANT bits; initDefaults turns this one on.
     */
    public void setRedundancy(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.REDUNDANT));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isPrimary() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.PRIMARY);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the PRIMARY bits.
     */
    public void setPrimary(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.PRIMARY));
        systemConfigData.setThreshold(oldThreshold);
    }

    public String getInfo() {
        return info;
    }

    /**
     * Stores the new text before firing, with the previous text as the old value. rollbackImplImpl
     * restores through this setter, so a rollback fires a change event as well; null is stored as
     * given.
     */
    public void setInfo(String info) {
        String oldInfo = this.info;
        this.info = info;
        firePropertyChange(PROPERTY_INFO, oldInfo, info);
    }

    public String getName() {
        return name;
    }

    /**
     * Same store-then-fire order as setInfo, under PROPERTY_NAME.
     */
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldName, name);
    }

    public String getDevice() {
        return device;
    }

    /**
     * Same store-then-fire order as setInfo, under PROPERTY_DEVICE; the value is not checked
     * against DEVICE_REGEXP_FINAL here.
     */
    public void setDevice(String device) {
        String oldDevice = this.device;
        this.device = device;
        firePropertyChange(PROPERTY_DEVICE, oldDevice, device);
    }

    /**
     * @return the masterIP
     */
    public byte[] getMasterIP() {
        // Returns a fresh copy, so changing the returned bytes leaves the stored address
        // unchanged.
        return Arrays.copyOf(masterIP, masterIP.length);
    }

    /**
     * @param masterIp the masterIP to set
     */
    public void setMasterIP(final byte[] masterIp) {
        final byte[] oldMasterIp = this.masterIP;
        // Copies the caller's array at its own length, with no length check, so later edits to the
        // caller's array do not reach this field; a null argument throws NullPointerException on
        // masterIp.length before the field changes.
        masterIP = Arrays.copyOf(masterIp, masterIp.length);
        // The event carries the replaced field array as the old value and the caller's own array,
        // not the stored copy, as the new value.
        firePropertyChange(PROPERTY_MASTER_IP, oldMasterIp, masterIp);
    }

    /**
     * @return the redundantMasterIP
     */
    public byte[] getRedundantMasterIP() {
        return Arrays.copyOf(redundantMasterIP, redundantMasterIP.length);
    }

    /**
     * @param masterIp the redundantMasterIP to set
     */
    public void setRedundantMasterIP(final byte[] masterIp) {
        final byte[] oldMasterIp = this.redundantMasterIP;
        // Same copy-in and firing pattern as setMasterIP.
        redundantMasterIP = Arrays.copyOf(masterIp, masterIp.length);
        firePropertyChange(PROPERTY_REDUNDANT_MASTER_IP, oldMasterIp, masterIp);
    }
    
    /**
     * @return the masterIPReserved1
     */
    public byte[] getMasterIPReserved1() {
        return Arrays.copyOf(masterIPReserved1, masterIPReserved1.length);
    }

    /**
     * @param masterIp the masterIPReserved1 to set
     */
    public void setMasterIPReserved1(final byte[] masterIp) {
        final byte[] oldMasterIp = this.masterIPReserved1;
        // Same copy-in and firing pattern as setMasterIP, under the first reserved property name.
        masterIPReserved1 = Arrays.copyOf(masterIp, masterIp.length);
        firePropertyChange(PROPERTY_MASTER_IP_RESERVED1, oldMasterIp, masterIp);
    }
    
    /**
     * @return the masterIPReserved2
     */
    public byte[] getMasterIPReserved2() {
        return Arrays.copyOf(masterIPReserved2, masterIPReserved2.length);
    }

    /**
     * @param masterIp the masterIPReserved2 to set
     */
    public void setMasterIPReserved2(final byte[] masterIp) {
        final byte[] oldMasterIp = this.masterIPReserved2;
        // Same copy-in and firing pattern as setMasterIP, under the second reserved property name.
        masterIPReserved2 = Arrays.copyOf(masterIp, masterIp.length);
        firePropertyChange(PROPERTY_MASTER_IP_RESERVED2, oldMasterIp, masterIp);
    }

    public boolean isSlave() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.SLAVE);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the SLAVE bits.
     */
    public void setSlave(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.SLAVE));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isEchoOnly() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.ECHOONLY);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the ECHOONLY bits.
     */
    public void setEchoOnly(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.ECHOONLY));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isSynchronize() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.SYNCHRONIZE);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the SYNCHRONIZE bits.
     */
    public void setSynchronize(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.SYNCHRONIZE));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * Backed by the INVALID force bit, the flag that PROPERTY_FORCE_BITS_INVALID names.
     */
    public boolean isInvalidIoBoard() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.INVALID);
    }
    
    /**
     * Same threshold swap as setAutoSave, applied to the INVALID bits.
     */
    public void setInvalidIoBoard(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.INVALID));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isOldEcho() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.OLDECHO);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the OLDECHO bits.
     */
    public void setOldEcho(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.OLDECHO));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isDefault() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.DEFAULT);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the DEFAULT bits.
     */
    public void setDefault(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.DEFAULT));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isRemMonitor() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.REMMONITOR);
    }

    /**
     * Same threshold swap as setAutoSave, applied to the REMMONITOR bits.
     */
    public void setRemMonitor(boolean set) {
        Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), set, TeraConstants.System.ForceBits.REMMONITOR));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * Undo hook that takes a property name and the value to restore. It dispatches on the name to
     * the matching setter and casts the value to String or byte[], so a value of another type
     * throws ClassCastException. indizes is not read, and any name without a branch, including
     * every force-bit name, is ignored.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_INFO.equals(propertyName)) {
            setInfo(String.class.cast(value));
        } else if (PROPERTY_DEVICE.equals(propertyName)) {
            setDevice(String.class.cast(value));
        } else if (PROPERTY_MASTER_IP.equals(propertyName)) {
            // The restored array goes through the setter, so it is copied again at its own length
            // and a new change event fires.
            setMasterIP(byte[].class.cast(value));
        } else if (PROPERTY_REDUNDANT_MASTER_IP.equals(propertyName)) {
            setRedundantMasterIP(byte[].class.cast(value));
        } else if (PROPERTY_MASTER_IP_RESERVED1.equals(propertyName)) {
            setMasterIPReserved1(byte[].class.cast(value));
        } else if (PROPERTY_MASTER_IP_RESERVED2.equals(propertyName)) {
            setMasterIPReserved2(byte[].class.cast(value));
        }
    }

}
