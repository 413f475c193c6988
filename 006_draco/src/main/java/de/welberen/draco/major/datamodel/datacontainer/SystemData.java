/*
 * Holds the system-wide names, the five system flags and the master address. Each sits behind a
 * setter that normalises the value and fires a property change on the shared change support.
 * SysConfigData fills it from the file and reads it back for writing. Texts are trimmed and cut to
 * their file field size, and the master address is copied on the way in and out so that no caller
 * shares the array. rollbackImpl maps a property name back to the matching setter, so restoring an
 * old value goes through the same normalising and event path.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.major.datamodel.MajorConstants;

import java.util.Arrays;

/**
 * General system settings: names, info text, the system flags and the master for synchronizing.
 */
public final class SystemData extends AbstractData {
    public static final String PROPERTY_BASE = "SysConfigData.SystemData.";
    public static final String PROPERTY_DEVICENAME = PROPERTY_BASE + "DeviceName";
    public static final String PROPERTY_CONFIGNAME = PROPERTY_BASE + "ConfigName";
    public static final String PROPERTY_CONFIGINFO = PROPERTY_BASE + "ConfigInfo";
    public static final String PROPERTY_SLAVE = PROPERTY_BASE + "Slave";
    public static final String PROPERTY_AUTOSAVE = PROPERTY_BASE + "AutoSave";
    public static final String PROPERTY_COMECHO = PROPERTY_BASE + "ComEcho";
    public static final String PROPERTY_COMLOCK = PROPERTY_BASE + "ComLock";
    public static final String PROPERTY_SYNCHRONIZE = PROPERTY_BASE + "Synchronize";
    public static final String PROPERTY_MASTERIP = PROPERTY_BASE + "MasterIp";
    /**
     * Bits in the system flags word that the access (1 to 4) and switch (5 to 9, 14 to 16) flags
     * leave free.
     */
    public static final int FB_SLAVE = 1 << 10;
    public static final int FB_AUTOSAVE = 1 << 11;
    public static final int FB_COMECHO = 1 << 12;
    public static final int FB_COMLOCK = 1 << 13;
    public static final int FB_SYNCHRONIZE = 1 << 17;
    /**
     * Texts start empty, never null, since the setters and limit turn null into an empty string.
     */
    private String deviceName = "";
    private String configName = "";
    private String configInfo = "";
    private boolean slave;
    private boolean autoSave;
    private boolean comEcho;
    private boolean comLock;
    private boolean synchronize;
    /**
     * Starts as 4 zero bytes; the setter keeps whatever length it is given, and SysConfigData pads
     * or cuts the address to 4 bytes on write.
     */
    private byte[] masterIp = new byte[4];
    public SystemData(CustomPropertyChangeSupport pcs) {
        super(pcs);
        initCommitRollback();
    }
    /**
     * Clears the texts, the flags and the master address.
     */
    public void initWithDefaults() {
        // Each setter fires its own event, so listeners see every field that changes.
        setDeviceName("");
        setConfigName("");
        setConfigInfo("");
        setSlave(false);
        setAutoSave(false);
        setComEcho(false);
        setComLock(false);
        setSynchronize(false);
        setMasterIp(new byte[4]);
    }
    public String getDeviceName() {
        return deviceName;
    }
    /**
     * Names are trimmed and cut to 16 characters, the info text to 64.
     */
    public void setDeviceName(String deviceName) {
        String oldValue = this.deviceName;
        // Example: "  Main-Switch-Room-42  " is trimmed to 19 characters and stored as
        // "Main-Switch-Room".
        this.deviceName = limit(deviceName, MajorConstants.SYS_NAMESIZE);
        firePropertyChange(PROPERTY_DEVICENAME, oldValue, this.deviceName);
    }
    public String getConfigName() {
        return configName;
    }
    public void setConfigName(String configName) {
        String oldValue = this.configName;
        this.configName = limit(configName, MajorConstants.SYS_NAMESIZE);
        firePropertyChange(PROPERTY_CONFIGNAME, oldValue, this.configName);
    }
    public String getConfigInfo() {
        return configInfo;
    }
    public void setConfigInfo(String configInfo) {
        String oldValue = this.configInfo;
        this.configInfo = limit(configInfo, MajorConstants.SYS_INFOSIZE);
        // The info field allows 64 characters, the same size that read and write use for it.
        firePropertyChange(PROPERTY_CONFIGINFO, oldValue, this.configInfo);
    }
    public boolean isSlave() {
        return slave;
    }
    public void setSlave(boolean slave) {
        boolean oldValue = this.slave;
        this.slave = slave;
        // The booleans are boxed for the event, and rollbackImpl casts them back with
        // Boolean.class.cast.
        firePropertyChange(PROPERTY_SLAVE, oldValue, slave);
    }
    public boolean isAutoSave() {
        return autoSave;
    }
    public void setAutoSave(boolean autoSave) {
        boolean oldValue = this.autoSave;
        this.autoSave = autoSave;
        firePropertyChange(PROPERTY_AUTOSAVE, oldValue, autoSave);
    }
    public boolean isComEcho() {
        return comEcho;
    }
    public void setComEcho(boolean comEcho) {
        boolean oldValue = this.comEcho;
        this.comEcho = comEcho;
        firePropertyChange(PROPERTY_COMECHO, oldValue, comEcho);
    }
    public boolean isComLock() {
        return comLock;
    }
    public void setComLock(boolean comLock) {
        boolean oldValue = this.comLock;
        this.comLock = comLock;
        firePropertyChange(PROPERTY_COMLOCK, oldValue, comLock);
    }
    public boolean isSynchronize() {
        return synchronize;
    }
    public void setSynchronize(boolean synchronize) {
        boolean oldValue = this.synchronize;
        this.synchronize = synchronize;
        firePropertyChange(PROPERTY_SYNCHRONIZE, oldValue, synchronize);
    }
    /**
     * Returns a copy, so callers cannot change the stored bytes.
     */
    public byte[] getMasterIp() {
        return Arrays.copyOf(masterIp, masterIp.length);
    }
    public void setMasterIp(byte[] masterIp) {
        byte[] oldValue = this.masterIp;
        // The argument is copied, so later changes to the caller's array do not alter the stored
        // address.
        this.masterIp = Arrays.copyOf(masterIp, masterIp.length);
        firePropertyChange(PROPERTY_MASTERIP, oldValue, masterIp);
    }
    private static String limit(String text, int size) {
        // null becomes an empty string before trimming.
        String trimmed = null == text ? "" : text.trim();
        return trimmed.substring(0, Math.min(trimmed.length(), size));
    }
    @Override
    protected void rollbackImpl(String propertyName, int[] indizes, Object value) {
        // Unknown property names fall through and change nothing. Each branch goes through the
        // public setter, so restored texts are limited again and listeners hear the restore.
        if (PROPERTY_DEVICENAME.equals(propertyName)) {
            setDeviceName(String.class.cast(value));
        } else if (PROPERTY_CONFIGNAME.equals(propertyName)) {
            setConfigName(String.class.cast(value));
        } else if (PROPERTY_CONFIGINFO.equals(propertyName)) {
            setConfigInfo(String.class.cast(value));
        } else if (PROPERTY_SLAVE.equals(propertyName)) {
            setSlave(Boolean.class.cast(value));
        } else if (PROPERTY_AUTOSAVE.equals(propertyName)) {
            setAutoSave(Boolean.class.cast(value));
        } else if (PROPERTY_COMECHO.equals(propertyName)) {
            setComEcho(Boolean.class.cast(value));
        } else if (PROPERTY_COMLOCK.equals(propertyName)) {
            setComLock(Boolean.class.cast(value));
        } else if (PROPERTY_SYNCHRONIZE.equals(propertyName)) {
            setSynchronize(Boolean.class.cast(value));
        } else if (PROPERTY_MASTERIP.equals(propertyName)) {
            setMasterIp(byte[].class.cast(value));
        }
    }
}
