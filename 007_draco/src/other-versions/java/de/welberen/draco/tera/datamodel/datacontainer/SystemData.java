/*
 * Keeps the device-level settings of a configuration: three strings (device, configuration name,
 * info) and a master IP stored on this object, plus ten on/off flags that live as single bits in
 * the force-bit word of the shared SystemConfigData. The string and IP setters fire a property
 * change named PROPERTY_BASE plus the field name, and rollbackImplImpl later replays such a
 * recorded value through the same setter. The flag setters write straight into SystemConfigData,
 * lending it this object's threshold for the duration of the write. The constructor must receive
 * the owning SystemConfigData, because every flag getter and setter dereferences it.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Arrays;

/**
 * Beinhaltet Daten des Geraetes
 *
 */
public class SystemData extends AbstractData {
    /** property base */
    public static final String PROPERTY_BASE = "SystemConfigData.SystemData.";

    /**
     * Property names for the individual flags; the flag setters below do not fire these names
     * themselves but only call SystemConfigData.setForceBits.
     */
    public static final String PROPERTY_FORCE_BITS_AUTO_SAVE = PROPERTY_BASE + "ForceBits.AutoSave";
    public static final String PROPERTY_FORCE_BITS_COM_ECHO = PROPERTY_BASE + "ForceBits.ComEcho";
    public static final String PROPERTY_FORCE_BITS_LAN_ECHO = PROPERTY_BASE + "ForceBits.LanEcho";
    public static final String PROPERTY_FORCE_BITS_REDUNDANCY = PROPERTY_BASE + "ForceBits.Redundancy";

    public static final String PROPERTY_FORCE_BITS_SLAVE = PROPERTY_BASE + "ForceBits.Slave";
    public static final String PROPERTY_FORCE_BITS_ECHOONLY = PROPERTY_BASE + "ForceBits.EchoOnly";
    public static final String PROPERTY_FORCE_BITS_SYNCHRONIZE = PROPERTY_BASE + "ForceBits.Synchronize";
    public static final String PROPERTY_FORCE_BITS_INVALID = PROPERTY_BASE + "ForceBits.Invalid";
    public static final String PROPERTY_FORCE_BITS_OLDECHO = PROPERTY_BASE + "ForceBits.OldEcho";
    public static final String PROPERTY_FORCE_BITS_DEFAULT = PROPERTY_BASE + "ForceBits.Default";

    /**
     * Each PROPERTY_ constant is PROPERTY_BASE plus its FIELD_ name, e.g. PROPERTY_NAME is
     * "SystemConfigData.SystemData.Name"; rollbackImplImpl matches on these exact strings.
     */
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    public static final String FIELD_INFO = "Info";
    public static final String PROPERTY_INFO = PROPERTY_BASE + FIELD_INFO;

    public static final String FIELD_DEVICE = "Device";
    public static final String PROPERTY_DEVICE = PROPERTY_BASE + FIELD_DEVICE;
    
    public static final String FIELD_MASTER_IP = "MasterIP";
    public static final String PROPERTY_MASTER_IP = PROPERTY_BASE + FIELD_MASTER_IP;
    
    /** default devicename */
    public static final String DEFAULT_DEVICENAME = "SWITCH_01";
    /**
     * Values written by initDefaults as the configuration name and info.
     */
    public static final String DEFAULT_CONFIGNAME = "Standard";
    public static final String DEFAULT_CONFIGINFO = "Factory settings";

    /**
     * Owner whose force-bit word backs all ten flags; it is final and set once in the constructor,
     * so flag reads and writes always go to whatever word that object currently holds.
     */
    private final SystemConfigData systemConfigData;
    private String device = "";
    private String name = "";
    private String info = "";
    /**
     * Starts as four zero bytes; setMasterIP replaces it with a copy of whatever length the caller
     * passes.
     */
    private byte[] masterIP = new byte[4];

    /**
     * systemConfigData is assigned before initCommitRollback runs, so the field is already set
     * when the inherited commit/rollback setup starts.
     */
    public SystemData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn, final SystemConfigData systemConfigData) {
        super(pcs, configDataManager, -1, fqn);
        this.systemConfigData = systemConfigData;
        initCommitRollback();
    }
    
    /**
     * Resets device to SWITCH_01, name to Standard, info to Factory settings and turns the
     * redundancy bit (0x80) on; the other flags and the master IP keep their current values.
     */
    @Override
    public void initDefaults() {
        this.setDevice(DEFAULT_DEVICENAME);
        this.setName(DEFAULT_CONFIGNAME);
        this.setInfo(DEFAULT_CONFIGINFO);
        this.setRedundancy(true);
    }

    /**
     * Liest Auto Save.
     *
     * @return
     */
    public boolean isAutoSave() {
        // Auto-save is bit 2 (mask 0x4) of the shared force-bit word; e.g. a word of 0x84 reports
        // both auto-save and redundancy as set.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x00000004);
    }

    /**
     * Setzt Auto Save.
     *
     * @param autosave
     */
    public void setAutoSave(final boolean autosave) {
        // Saves the threshold SystemConfigData currently holds and installs this object's own
        // threshold, so the force-bit write below happens under this object's threshold; the same
        // three-step pattern repeats in every flag setter.
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        // setBits is given the current word, so the other flags are carried over and only the 0x4
        // bit follows the argument.
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), autosave, 0x00000004));
        // Restores the owner's previous threshold; without this step later writes through
        // SystemConfigData would still run under this object's threshold.
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * Liest Kom Echo
     *
     * @return
     */
    public boolean isComEcho() {
        // Mask 0x100 (bit 8).
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x00000100);
    }

    /**
     * Setzt Kom Echo
     *
     * @param comEcho
     */
    public void setComEcho(final boolean comEcho) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), comEcho, 0x00000100));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * Liest LAN Echo
     *
     * @return
     */
    public boolean isLanEcho() {
        // Mask 0x200 (bit 9), next to the COM echo bit.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x00000200);
    }

    /**
     * Setzt LAN Echo
     *
     * @param lanEcho
     */
    public void setLanEcho(final boolean lanEcho) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), lanEcho, 0x00000200));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * Liest Redundanz
     *
     * @return
     */
    public boolean isRedundancy() {
        // Mask 0x80 (bit 7), the only flag initDefaults switches on.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x00000080);
    }

    /**
     * Setzt Redundanz
     *
     * @param redundancy
     */
    public void setRedundancy(final boolean redundancy) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), redundancy, 0x00000080));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * Liest Informationen ueber das Geraet
     *
     * @return
     */
    public String getInfo() {
        return info;
    }

    /**
     * Setzt Informationen uber das Geraet
     *
     * @param info
     */
    public void setInfo(final String info) {
        // Keeps the previous value so the fired change carries old and new; rollbackImplImpl
        // passes a recorded value back into this setter.
        final String oldValue = this.info;
        this.info = info;
        firePropertyChange(PROPERTY_INFO, oldValue, info);
    }

    /**
     * Liest Namen des Geraetes
     *
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Setzt Namen des Geraetes
     *
     * @param name
     */
    public void setName(final String name) {
        final String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(final String device) {
        final String oldValue = this.device;
        this.device = device;
        firePropertyChange(PROPERTY_DEVICE, oldValue, device);
    }
    
    /**
     * Returns a copy so callers cannot alter the stored address through the returned array.
     */
    public byte[] getMasterIP() {
        return Arrays.copyOf(masterIP, masterIP.length);
    }
    
    public void setMasterIP(final byte[] masterIp) {
        final byte[] oldValue = this.masterIP;
        // Stores a copy of the argument, keeping its length; a null argument throws
        // NullPointerException at masterIp.length before anything changes.
        this.masterIP = Arrays.copyOf(masterIp, masterIp.length);
        // The event carries the previously stored array and the caller's own array, not the stored
        // copy.
        firePropertyChange(PROPERTY_MASTER_IP, oldValue, masterIp);
    }

    /**
     * als slave initialisieren
     *
     * @return
     */
    public boolean isSlave() {
        // Slave is bit 0 (mask 0x1), synchronize bit 1, auto-save bit 2.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x00000001);
    }

    /**
     * als slave initialisieren
     *
     * @param slave
     */
    public void setSlave(final boolean slave) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), slave, 0x00000001));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * nur Echo
     *
     * @return
     */
    public boolean isEchoOnly() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x00000040);
    }

    /**
     * nur Echo
     *
     * @param echoonly
     */
    public void setEchoOnly(final boolean echoonly) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), echoonly, 0x00000040));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isSynchronize() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x00000002);
    }

    public void setSynchronize(final boolean synchronize) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), synchronize, 0x00000002));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * ungueltiges IO-Board
     *
     * @return
     */
    public boolean isInvalidIoBoard() {
        // Invalid IO board is bit 26 (0x04000000) and old echo bit 27 (0x08000000), far above the
        // low flag bits.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x04000000);
    }

    /**
     * @param invIO ungueltiges IO-Board
     */
    public void setInvalidIoBoard(final boolean invIO) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), invIO, 0x04000000));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * altes Echo
     *
     * @return
     */
    public boolean isOldEcho() {
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x08000000);
    }

    /**
     * altes Echo
     *
     * @param echoKeyb
     */
    public void setOldEcho(final boolean echoKeyb) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), echoKeyb, 0x08000000));
        systemConfigData.setThreshold(oldThreshold);
    }

    public boolean isDefault() {
        // 0x80000000 is bit 31, the sign bit of a Java int; as an int literal it equals
        // Integer.MIN_VALUE.
        return Utilities.areBitsSet(systemConfigData.getForceBits(), 0x80000000);
    }

    public void setDefault(final boolean isDefault) {
        final Threshold oldThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(this.getThreshold());
        systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), isDefault, 0x80000000));
        systemConfigData.setThreshold(oldThreshold);
    }

    /**
     * Replays a recorded value by property name through the matching setter, which fires a fresh
     * change event; a value of the wrong type throws ClassCastException, and names not listed
     * here, including the force-bit properties, are ignored.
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
            // A null value passes the cast but then fails in setMasterIP with
            // NullPointerException.
            setMasterIP(byte[].class.cast(value));
        }
    }

}
