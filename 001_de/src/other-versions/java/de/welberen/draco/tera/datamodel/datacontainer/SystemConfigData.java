/*
 * Holds the system-wide configuration block: a status word, a force-bit word, an internal
 * log-level mask, a multicast address and sixteen child containers for system, access, switching,
 * matrix grid, network, syslog, SNMP, LDAP, display and SNTP settings. The constructor builds
 * every child on the shared change-support object. It then registers two listeners that split each
 * change of the force-bit word and the log-level word into one boolean event per bit, and calls
 * initCommitRollback last. writeData and readData move the block to and from a binary config
 * stream in one fixed field order, with later sections depending on the config metadata version,
 * so the two methods must change together. rollbackImplImpl maps recorded property names back to
 * the matching setters.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends AbstractData, from which getFqn, getConfigDataManager, firePropertyChange,
 * isPropertyChangedByUI and initCommitRollback are called.
 */
public final class SystemConfigData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(SystemConfigData.class.getName());
    
    /**
     * Every PROPERTY_ constant is this prefix plus its FIELD_ name, so PROPERTY_FORCE_BITS is
     * "SystemData.ForceBits". The per-bit names fired by the force-bit listener use the longer
     * "SystemConfigData..." spelling instead.
     */
    public static final String PROPERTY_BASE = "SystemData.";
    
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_NETWORK_DATA_PRESET1 = "NetworkDataPreset1";
    public static final String PROPERTY_NETWORK_DATA_PRESET1 = PROPERTY_BASE + FIELD_NETWORK_DATA_PRESET1;
    public static final String FIELD_NETWORK_DATA_CURRENT1 = "NetworkDataCurrent1";
    public static final String PROPERTY_NETWORK_DATA_CURRENT1 = PROPERTY_BASE + FIELD_NETWORK_DATA_CURRENT1;
    public static final String FIELD_NETWORK_DATA_PRESET2 = "NetworkDataPreset2";
    public static final String PROPERTY_NETWORK_DATA_PRESET2 = PROPERTY_BASE + FIELD_NETWORK_DATA_PRESET2;
    public static final String FIELD_NETWORK_DATA_CURRENT2 = "NetworkDataCurrent2";
    public static final String PROPERTY_NETWORK_DATA_CURRENT2 = PROPERTY_BASE + FIELD_NETWORK_DATA_CURRENT2;
    public static final String FIELD_SYSTEM_DATA = "SystemData";
    public static final String PROPERTY_SYSTEM_DATA = PROPERTY_BASE + FIELD_SYSTEM_DATA;
    public static final String FIELD_AUTOID_DATA = "AutoIdData";
    public static final String PROPERTY_AUTOID_DATA = PROPERTY_BASE + FIELD_AUTOID_DATA;
    public static final String FIELD_ACCESS_DATA = "AccessData";
    public static final String PROPERTY_ACCESS_DATA = PROPERTY_BASE + FIELD_ACCESS_DATA;
    public static final String FIELD_SWITCH_DATA = "SwitchData";
    public static final String PROPERTY_SWITCH_DATA = PROPERTY_BASE + FIELD_SWITCH_DATA;
    public static final String FIELD_FORCE_BITS = "ForceBits";
    public static final String PROPERTY_FORCE_BITS = PROPERTY_BASE + FIELD_FORCE_BITS;
    /**
     * These five names have no PROPERTY_ counterpart and only build child fqns. The two syslog
     * instances share one fqn, as do the two SNMP instances; each pair is told apart by the index
     * 0 or 1 passed to its constructor.
     */
    public static final String FIELD_SYSLOG_DATA = "SyslogData";
    public static final String FIELD_SNMP_DATA = "SnmpData";
    public static final String FIELD_LDAP_DATA = "LdapData";
    public static final String FIELD_DISPLAY_DATA = "DisplayData";
    public static final String FIELD_SNTP_DATA = "SntpData";
    public static final String FIELD_INTERNAL_LOGLEVEL = "InternalLogLevel";
    public static final String PROPERTY_INTERNAL_LOGLEVEL = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL;
    /**
     * Names of the per-level boolean events: the listener on PROPERTY_INTERNAL_LOGLEVEL fires
     * them, and rollbackImplImpl accepts them as well.
     */
    public static final String FIELD_INTERNAL_LOGLEVEL_DEBUG = "InternalLogLevel.Debug";
    public static final String PROPERTY_INTERNAL_LOGLEVEL_DEBUG = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_DEBUG;
    public static final String FIELD_INTERNAL_LOGLEVEL_INFO = "InternalLogLevel.Info";
    public static final String PROPERTY_INTERNAL_LOGLEVEL_INFO = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_INFO;
    public static final String FIELD_INTERNAL_LOGLEVEL_NOTICE = "InternalLogLevel.Notice";
    public static final String PROPERTY_INTERNAL_LOGLEVEL_NOTICE = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_NOTICE;
    public static final String FIELD_INTERNAL_LOGLEVEL_WARNING = "InternalLogLevel.Warning";
    public static final String PROPERTY_INTERNAL_LOGLEVEL_WARNING = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_WARNING;
    public static final String FIELD_INTERNAL_LOGLEVEL_ERROR = "InternalLogLevel.Error";
    public static final String PROPERTY_INTERNAL_LOGLEVEL_ERROR = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_ERROR;
    public static final String FIELD_MULTICAST = "Multicast";
    public static final String PROPERTY_MULTICAST = PROPERTY_BASE + FIELD_MULTICAST;
    
    /**
     * Bit word taken from the stream. Only bits 22 to 27 are interpreted here, one bit for each of
     * the isMaster/isSlave/isPrimary/isSecondary getters.
     */
    private int status;
    private final NetworkData networkDataPreset1;
    private final NetworkData networkDataCurrent1;
    /**
     * The constructor's forceBitMap names 31 single-bit masks in this word, one each for bits 0 to
     * 31 except bit 10, and each named bit is republished as a boolean property.
     */
    private int forceBits;
    private final SystemData systemData;
    private final AutoIdData autoIdData;
    private final AccessData accessData;
    private final SwitchData switchData;
    private final MatrixGridData matrixGridData;
    /**
     * Mask of enabled levels: 1 Debug, 2 Info, 4 Notice, 8 Warning, 16 Error. Levels combine, so
     * 24 means Warning plus Error.
     */
    private int internalLogLevel;
    /**
     * Moved raw by readData and writeData only in the 0x30001+ layout; no getter, setter, event or
     * rollback entry touches it.
     */
    private int internalSysLevel;
    /**
     * This field and the other non-final children below are each assigned only in the constructor.
     */
    private SyslogData syslogData;
    private SyslogData syslogData2;
    private SnmpData snmpData;
    private SnmpData snmpData2;
    private LdapData ldapData;
    private DisplayData displayData;
    private SntpData sntpData;
    private final NetworkData networkDataPreset2;
    private final NetworkData networkDataCurrent2;
    /**
     * Starts as four zero bytes until initDefaults sets it. readData sizes its buffer and
     * writeData its loop from the current length, so the stream width follows this array.
     */
    private byte[] multicast = new byte[4];

    /**
     * Passes -1 as the id to AbstractData. Every child shares pcs and configDataManager and gets
     * fqn plus a field name, so events from all of them travel through one change-support object.
     */
    public SystemConfigData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn) {
        super(pcs, configDataManager, -1, fqn);
        systemData = new SystemData(pcs, configDataManager, fqn + "." + FIELD_SYSTEM_DATA, this);
        autoIdData = new AutoIdData(pcs, configDataManager, fqn + "." + FIELD_AUTOID_DATA, this);
        accessData = new AccessData(pcs, configDataManager, fqn + "." + FIELD_ACCESS_DATA, this);
        switchData = new SwitchData(pcs, configDataManager, fqn + "." + FIELD_SWITCH_DATA, this);
        matrixGridData = new MatrixGridData(pcs, configDataManager, fqn + "." + FIELD_SWITCH_DATA, this);
        // The facility set right after each syslog instance is built is set again in initDefaults
        // after that child's own reset.
        syslogData = new SyslogData(pcs, configDataManager, 0, fqn + "." + FIELD_SYSLOG_DATA);
        syslogData.setFacility(128);
        syslogData2 = new SyslogData(pcs, configDataManager, 1, fqn + "." + FIELD_SYSLOG_DATA);
        syslogData2.setFacility(136);
        snmpData = new SnmpData(pcs, configDataManager, 0, fqn + "." + FIELD_SNMP_DATA);
        snmpData2 = new SnmpData(pcs, configDataManager, 1, fqn + "." + FIELD_SNMP_DATA);
        ldapData = new LdapData(pcs, configDataManager, fqn + "." + FIELD_LDAP_DATA);
        displayData = new DisplayData(pcs, configDataManager, -1, fqn + "." + FIELD_DISPLAY_DATA);
        sntpData = new SntpData(pcs, configDataManager, fqn + "." + FIELD_SNTP_DATA);
        // The four network blocks get indices 0 to 3. The last argument is true for the two
        // presets and false for the two current blocks.
        networkDataPreset1 = new NetworkData(pcs, configDataManager, 0, fqn + "." + FIELD_NETWORK_DATA_PRESET1, true);
        networkDataCurrent1 = new NetworkData(pcs, configDataManager, 1, fqn + "." + FIELD_NETWORK_DATA_CURRENT1, false);
        networkDataPreset2 = new NetworkData(pcs, configDataManager, 2, fqn + "." + FIELD_NETWORK_DATA_PRESET2, true);
        networkDataCurrent2 = new NetworkData(pcs, configDataManager, 3, fqn + "." + FIELD_NETWORK_DATA_CURRENT2, false);
        
        // Each force bit is published as its own boolean property whenever the force bits change.
        final Map<String, Integer> forceBitMap = new HashMap<>();
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.AutoSave", 4);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.ComEcho", 256);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.LanEcho", 512);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.Redundancy", 128);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.Slave", 1);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.EchoOnly", 64);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.Synchronize", 2);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.Invalid", 67108864);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.OldEcho", 134217728);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.RemoveSlave", 2048);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.Default", Integer.MIN_VALUE);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.OnlineConfig", 4096);
        forceBitMap.put("SystemConfigData.MatrixGridData.ForceBits.Grid", 268435456);
        forceBitMap.put("SystemConfigData.AutoIdData.ForceBits.AutoConfig", 8);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.Login", 65536);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.UserLock", 262144);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.ConLock", 131072);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.UserAccess", 32);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.ConAccess", 16);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.CpuDisconnct", 4194304);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.UserConOr", 8192);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.UserConAnd", 16384);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.KeepCpu", 536870912);
        forceBitMap.put("SystemConfigData.AccessData.ForceBits.ShowCpu", 1073741824);
        forceBitMap.put("SystemConfigData.SwitchData.ForceBits.AutoConnect", 8388608);
        forceBitMap.put("SystemConfigData.SwitchData.ForceBits.ConDisconnect", 2097152);
        forceBitMap.put("SystemConfigData.SwitchData.ForceBits.CpuConnect", 1048576);
        forceBitMap.put("SystemConfigData.SwitchData.ForceBits.CpuWatch", 524288);
        forceBitMap.put("SystemConfigData.SwitchData.ForceBits.KeyboardConnect", 16777216);
        forceBitMap.put("SystemConfigData.SwitchData.ForceBits.MouseConnect", 33554432);
        forceBitMap.put("SystemConfigData.SwitchData.ForceBits.FKeySingle", 32768);
        // Registered on the shared pcs, so it reacts to any PROPERTY_FORCE_BITS event fired there,
        // normally by setForceBits. Example: forceBits going from 0 to 5 reports Slave (1) and
        // AutoSave (4) going from false to true. The other 29 entries compare false with false.
        pcs.addPropertyChangeListener(PROPERTY_FORCE_BITS, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                final int oldValue = getValue(evt.getOldValue());
                final int newValue = getValue(evt.getNewValue());
                // HashMap has no fixed iteration order, so listeners must not depend on the order
                // in which the per-bit events arrive.
                for (Map.Entry<String, Integer> entry : forceBitMap.entrySet()) {
                    firePropertyChange(entry.getKey(), Utilities.areBitsSet(oldValue, entry.getValue()),
                            Utilities.areBitsSet(newValue, entry.getValue()));
                }
            }
            
            // Any non-Number, including a null old or new value, counts as 0, so every bit then
            // reads as clear.
            private int getValue(Object object) {
                if (object instanceof Number) {
                    return Number.class.cast(object).intValue();
                } else {
                    return 0;
                }
            }
        }
        );

        // Same pattern as the force bits, for the five level masks. Example:
        // setInternalLogLevel(8) after a level of 2 reports Info going from true to false and
        // Warning from false to true.
        final Map<String, Integer> internalLogLevelMap = new HashMap<>();
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_DEBUG, 1);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_INFO, 2);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_NOTICE, 4);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_WARNING, 8);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_ERROR, 16);
        // Like the force-bit listener, this one hears any PROPERTY_INTERNAL_LOGLEVEL event on the
        // shared pcs and fires five boolean events per change.
        pcs.addPropertyChangeListener(PROPERTY_INTERNAL_LOGLEVEL, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                final int oldValue = getValue(evt.getOldValue());
                final int newValue = getValue(evt.getNewValue());
                for (Map.Entry<String, Integer> entry : internalLogLevelMap.entrySet()) {
                    firePropertyChange(entry.getKey(), Utilities.areBitsSet(oldValue, entry.getValue()),
                            Utilities.areBitsSet(newValue, entry.getValue()));
                }
            }
            
            // A null or non-numeric value is again treated as 0, so on the first change all five
            // levels read as previously clear.
            private int getValue(Object object) {
                if (object instanceof Number) {
                    return Number.class.cast(object).intValue();
                } else {
                    return 0;
                }
            }
        });
        // Called last, once every child field is assigned and both listeners are registered.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        
        systemData.initDefaults();
        autoIdData.initDefaults();
        accessData.initDefaults();
        switchData.initDefaults();
        matrixGridData.initDefaults();
        syslogData.initDefaults();
        syslogData2.initDefaults();
        // Reapplied after the syslog resets, so the same two facility values as in the constructor
        // are what remain.
        syslogData.setFacility(128);
        syslogData2.setFacility(136);
        snmpData.initDefaults();
        snmpData2.initDefaults();
        ldapData.initDefaults();
        displayData.initDefaults();
        sntpData.initDefaults();
        // Both presets get DHCP off, the Draco and FTP flags on and netmask 255.255.255.0. They
        // differ only in the last address byte, 99 versus 98.
        getNetworkDataPreset1().setDhcp(false);
        getNetworkDataPreset1().setAddress(new byte[]{(byte)192, (byte)168, (byte)100, (byte)99});
        getNetworkDataPreset1().setDraco(true);
        getNetworkDataPreset1().setFTP(true);
        getNetworkDataPreset1().setNetmask(new byte[]{(byte)255, (byte)255, (byte)255, (byte)0});
        getNetworkDataPreset2().setDhcp(false);
        getNetworkDataPreset2().setAddress(new byte[]{(byte)192, (byte)168, (byte)100, (byte)98});
        getNetworkDataPreset2().setDraco(true);
        getNetworkDataPreset2().setFTP(true);
        getNetworkDataPreset2().setNetmask(new byte[]{(byte)255, (byte)255, (byte)255, (byte)0});
        
        // Assigned directly rather than through setInternalLogLevel, so neither the aggregate
        // event nor the five per-level events fire for this reset.
        internalLogLevel = 0;
        // Goes through the setter, so a PROPERTY_MULTICAST event fires and a private copy of the
        // array is stored.
        setMulticast(new byte[]{(byte)255, (byte)255, (byte)255, (byte)255});
    }

    public SystemData getSystemData() {
        return systemData;
    }

    public AutoIdData getAutoIdData() {
        return autoIdData;
    }

    public AccessData getAccessData() {
        return accessData;
    }

    public SwitchData getSwitchData() {
        return switchData;
    }

    public MatrixGridData getMatrixGridData() {
        return matrixGridData;
    }

    public NetworkData getNetworkDataCurrent1() {
        return networkDataCurrent1;
    }

    public NetworkData getNetworkDataPreset1() {
        return networkDataPreset1;
    }
    
    public NetworkData getNetworkDataCurrent2() {
        return networkDataCurrent2;
    }

    public NetworkData getNetworkDataPreset2() {
        return networkDataPreset2;
    }

    public SyslogData getSyslogData() {
        return syslogData;
    }

    public SyslogData getSyslogData2() {
        return syslogData2;
    }

    public SnmpData getSnmpData() {
        return snmpData;
    }

    public SnmpData getSnmpData2() {
        return snmpData2;
    }

    public LdapData getLdapData() {
        return ldapData;
    }

    public SntpData getSntpData() {
        return sntpData;
    }

    public DisplayData getDisplayData() {
        return displayData;
    }

    /**
     * Returns the raw word, including any bits that forceBitMap does not name.
     */
    public int getForceBits() {
        return forceBits;
    }

    /**
     * Fires the aggregate event that the constructor's listener expands into per-bit events. There
     * is no range check: any int is stored, including negative values where bit 31 (Default) is
     * set.
     */
    public void setForceBits(int forceBits) {
        final int oldValue = this.forceBits;
        this.forceBits = forceBits;
        firePropertyChange(PROPERTY_FORCE_BITS, oldValue, this.forceBits);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores any int unchanged and fires PROPERTY_STATUS, which rollbackImplImpl can later replay.
     */
    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Tests status bit 22. The six status getters test independent bits, so a status of 0x00C00000
     * makes both isMasterActive and isSlaveActive true.
     */
    public boolean isMasterActive() {
        return Utilities.areBitsSet(status, 4194304);
    }

    public boolean isSlaveActive() {
        return Utilities.areBitsSet(status, 8388608);
    }

    public boolean isMasterCpu() {
        return Utilities.areBitsSet(status, 16777216);
    }

    public boolean isSlaveCpu() {
        return Utilities.areBitsSet(status, 33554432);
    }

    public boolean isPrimaryCpu() {
        return Utilities.areBitsSet(status, 67108864);
    }

    public boolean isSecondaryCpu() {
        return Utilities.areBitsSet(status, 134217728);
    }

    public int getInternalLogLevel() {
        return internalLogLevel;
    }

    /**
     * Every per-level setter funnels through here, so one aggregate event fires and the listener
     * derives the per-level events from it.
     */
    public void setInternalLogLevel(int internalLogLevel) {
        final int oldValue = this.internalLogLevel;
        this.internalLogLevel = internalLogLevel;
        firePropertyChange(PROPERTY_INTERNAL_LOGLEVEL, oldValue, internalLogLevel);
    }

    public boolean isInternalLogLevelDebug() {
        return Utilities.areBitsSet(internalLogLevel, 1);
    }

    /**
     * Read-modify-write of mask 1 only, leaving the other levels as they are. The four setters
     * below repeat this with masks 2, 4, 8 and 16.
     */
    public void setInternalLogLevelDebug(boolean enabled) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, enabled, 1));
    }

    public boolean isInternalLogLevelInfo() {
        return Utilities.areBitsSet(internalLogLevel, 2);
    }

    public void setInternalLogLevelInfo(boolean enabled) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, enabled, 2));
    }

    public boolean isInternalLogLevelNotice() {
        return Utilities.areBitsSet(internalLogLevel, 4);
    }

    public void setInternalLogLevelNotice(boolean enabled) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, enabled, 4));
    }

    public boolean isInternalLogLevelWarning() {
        return Utilities.areBitsSet(internalLogLevel, 8);
    }

    public void setInternalLogLevelWarning(boolean enabled) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, enabled, 8));
    }

    public boolean isInternalLogLevelError() {
        return Utilities.areBitsSet(internalLogLevel, 16);
    }

    public void setInternalLogLevelError(boolean enabled) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, enabled, 16));
    }

    /**
     * Delegates to the grid child rather than checking a force bit in this object.
     */
    public boolean isMatrixGridEnabled() {
        return matrixGridData.isMatrixGridEnabled();
    }

    /**
     * Returns a copy, so callers changing the result do not change the stored address.
     */
    public byte[] getMulticast() {
        return Arrays.copyOf(multicast, multicast.length);
    }

    /**
     * Stores a copy so the caller's array can change afterwards without effect. The event carries
     * the replaced array as its old value. The argument must be non-null, because Arrays.copyOf
     * dereferences it.
     */
    public void setMulticast(byte[] multicast) {
        final byte[] oldValue = this.multicast;
        this.multicast = Arrays.copyOf(multicast, multicast.length);
        firePropertyChange(PROPERTY_MULTICAST, oldValue, this.multicast);
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() { 
        return Arrays.asList(new AbstractData[]{networkDataCurrent1, networkDataPreset1, 
                networkDataCurrent2, networkDataPreset2, 
                accessData, autoIdData, switchData, systemData, matrixGridData,
                syslogData, syslogData2, snmpData, snmpData2, ldapData, 
                displayData, sntpData});
    }
    
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_FORCE_BITS.equals(propertyName)) {
            setForceBits(Integer.class.cast(value));
        } else if (PROPERTY_INTERNAL_LOGLEVEL.equals(propertyName)) {
            setInternalLogLevel(Integer.class.cast(value));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_DEBUG.equals(propertyName)) {
            setInternalLogLevelDebug(Boolean.class.cast(value));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_INFO.equals(propertyName)) {
            setInternalLogLevelInfo(Boolean.class.cast(value));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_NOTICE.equals(propertyName)) {
            setInternalLogLevelNotice(Boolean.class.cast(value));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_WARNING.equals(propertyName)) {
            setInternalLogLevelWarning(Boolean.class.cast(value));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_ERROR.equals(propertyName)) {
            setInternalLogLevelError(Boolean.class.cast(value));
        } else if (PROPERTY_MULTICAST.equals(propertyName)) {
            setMulticast(byte[].class.cast(value));
        }
    }
    
    /**
     * Writes fields in one fixed order that readData mirrors step by step. The layout comes from
     * the version in the config metadata, which must already hold the target version. isLoggable
     * is computed once, so the FINER argument arrays are only built when that level is enabled.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Name"});
        }
        // Strings are written at fixed widths of 16, 64 and 16, the same widths readData passes to
        // readString, so the byte offsets stay in step.
        cfgWriter.writeString(systemData.getName(), 16);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Info"});
        }
        cfgWriter.writeString(systemData.getInfo(), 64);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Device"});
        }
        cfgWriter.writeString(systemData.getDevice(), 16);
        // Files older than 0x30000 hold only status, name, info and device, matching readData.
        if (getConfigDataManager().getConfigMetaData().getVersion() < 0x30000) {
            return;
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_PRESET1});
        }
        getNetworkDataPreset1().writeData(cfgWriter);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_CURRENT1});
        }
        getNetworkDataCurrent1().writeData(cfgWriter);
        // MasterIP is written from the last index down to index 0, and readData fills its array in
        // the same descending order, so each entry returns to its index. With a length of 4, the
        // order is [3], [2], [1], [0].
        for (int i = systemData.getMasterIP().length; i > 0 ; --i) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), "SystemConfigData.SystemData.MasterIP", i-1});
            }
            cfgWriter.write4Byte(systemData.getMasterIP()[i - 1]);
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FORCE_BITS});
        }
        // Written raw, including bits not named in forceBitMap.
        cfgWriter.writeInteger(forceBits);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.AccessData.TimeoutDisplay"});
        }
        cfgWriter.writeInteger(accessData.getTimeoutDisplay());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SwitchData.TimeoutDisconnect"});
        }
        cfgWriter.writeInteger(switchData.getTimeoutDisconnect());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.AccessData.TimeoutLogout"});
        }
        cfgWriter.writeInteger(accessData.getTimeoutLogout());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SwitchData.TimeoutShare"});
        }
        cfgWriter.writeInteger(switchData.getTimeoutShare());
        // Writes one integer per AutoId entry, with the count taken from the current array length.
        // readData must see the same length, or every later field shifts.
        for (int idx = 0; idx < autoIdData.getAutoIdArray().length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), "SystemConfigData.AutoIdData.AutoId", idx});
            }
            cfgWriter.writeInteger(autoIdData.getAutoId(idx));
        }

        // Below 0x30001, the block is log level, syslog, SNMP, display and SNTP. From 0x30001, the
        // level is followed by internalSysLevel and a reordered block that adds the second syslog,
        // the second SNMP and LDAP. So version 0x30001 writes up to LDAP and stops, because the
        // next two sections need 0x30002 and 0x30003.
        if (getConfigDataManager().getConfigMetaData().getVersion() < 0x30001) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_INTERNAL_LOGLEVEL});
            }
            cfgWriter.writeInteger(internalLogLevel);
            getSyslogData().writeData(cfgWriter);
            getSnmpData().writeData(cfgWriter);
            getDisplayData().writeData(cfgWriter);
            getSntpData().writeData(cfgWriter);
        } else {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_INTERNAL_LOGLEVEL});
            }
            cfgWriter.writeInteger(internalLogLevel);
            cfgWriter.writeInteger(internalSysLevel);
            getDisplayData().writeData(cfgWriter);
            getSntpData().writeData(cfgWriter);
            getSyslogData().writeData(cfgWriter);
            getSyslogData2().writeData(cfgWriter);
            getSnmpData().writeData(cfgWriter);
            getSnmpData2().writeData(cfgWriter);
            getLdapData().writeData(cfgWriter);
        }
        // The second network pair exists in the stream only from 0x30002; older targets drop it on
        // write.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 0x30002) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_PRESET2});
            }
            getNetworkDataPreset2().writeData(cfgWriter);
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_CURRENT2});
            }
            getNetworkDataCurrent2().writeData(cfgWriter);
        }
        // Multicast bytes are written in descending index order, the same as MasterIP, using the
        // write4Byte and read4ByteValue pair that readData mirrors.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 0x30003) {
            for (int i = multicast.length; i > 0 ; --i) {
                if (isLoggable) {
                    LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_MULTICAST, i-1});
                }
                cfgWriter.write4Byte(multicast[i - 1]);
            }
        }
    }

    /**
     * Reads in writeData's order. Every value is taken from the stream even when it is not
     * applied, which keeps later fields aligned. A value is applied only when
     * isPropertyChangedByUI is false for its property, so a property the UI has changed keeps its
     * value.
     */
    public void readData(CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        int value;
        String string;
        value = cfgReader.readInteger();
        // Applied through setStatus, so PROPERTY_STATUS fires exactly as for a UI-driven change.
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(value);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Name"});
        }
        string = cfgReader.readString(16);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Name")) {
            systemData.setName(string);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Info"});
        }
        string = cfgReader.readString(64);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Info")) {
            systemData.setInfo(string);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Device"});
        }
        string = cfgReader.readString(16);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Device")) {
            systemData.setDevice(string);
        }
        // Data older than 0x30000 ends here, leaving every later field and child at its current
        // value.
        if (getConfigDataManager().getConfigMetaData().getVersion() < 0x30000) {
            return;
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_PRESET1});
        }
        getNetworkDataPreset1().readData(cfgReader);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_CURRENT1});
        }
        getNetworkDataCurrent1().readData(cfgReader);
        // Values are gathered in a fresh array and applied in one setMasterIP call, so a
        // ConfigException in the middle of the loop leaves the current MasterIP unchanged.
        byte[] array = new byte[systemData.getMasterIP().length];
        for (int i = systemData.getMasterIP().length; i > 0 ; --i) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), "SystemConfigData.SystemData.MasterIP", i-1});
            }
            array[i - 1] = cfgReader.read4ByteValue();
        }
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.MasterIP")) {
            systemData.setMasterIP(array);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FORCE_BITS});
        }
        value = cfgReader.readInteger();
        // Applied through setForceBits, so the listener also fires the per-bit events.
        if (!isPropertyChangedByUI(PROPERTY_FORCE_BITS)) {
            setForceBits(value);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.AccessData.TimeoutDisplay"});
        }
        value = cfgReader.readInteger();
        if (!accessData.isPropertyChangedByUI("SystemConfigData.AccessData.TimeoutDisplay")) {
            accessData.setTimeoutDisplay(value);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SwitchData.TimeoutDisconnect"});
        }
        value = cfgReader.readInteger();
        if (!switchData.isPropertyChangedByUI("SystemConfigData.SwitchData.TimeoutDisconnect")) {
            switchData.setTimeoutDisconnect(value);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.AccessData.TimeoutLogout"});
        }
        value = cfgReader.readInteger();
        if (!accessData.isPropertyChangedByUI("SystemConfigData.AccessData.TimeoutLogout")) {
            accessData.setTimeoutLogout(value);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SwitchData.TimeoutShare"});
        }
        value = cfgReader.readInteger();
        if (!switchData.isPropertyChangedByUI("SystemConfigData.SwitchData.TimeoutShare")) {
            switchData.setTimeoutShare(value);
        }
        // The guard checks one name for the whole array, so when that name is marked every entry
        // keeps its value, while all values are still read to stay aligned.
        for (int idx = 0; idx < autoIdData.getAutoIdArray().length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), "SystemConfigData.AutoIdData.AutoId", idx});
            }
            value = cfgReader.readInteger();
            if (!autoIdData.isPropertyChangedByUI("SystemConfigData.AutoIdData.AutoId")) {
                autoIdData.setAutoId(idx, value);
            }
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), PROPERTY_INTERNAL_LOGLEVEL});
        }
        // The branches mirror writeData's two layouts exactly; swapping any child call here
        // without also changing writeData misreads every following field.
        if (getConfigDataManager().getConfigMetaData().getVersion() < 0x30001) {
            value = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_INTERNAL_LOGLEVEL)) {
                setInternalLogLevel(value);
            }
            syslogData.readData(cfgReader);
            snmpData.readData(cfgReader);
            displayData.readData(cfgReader);
            sntpData.readData(cfgReader);
        } else {
            value = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_INTERNAL_LOGLEVEL)) {
                setInternalLogLevel(value);
            }
            // Assigned straight from the stream, with no UI check and no event.
            internalSysLevel = cfgReader.readInteger();
            // No UI check is made at this level for the child blocks; each child's readData is
            // called as is.
            displayData.readData(cfgReader);
            sntpData.readData(cfgReader);
            syslogData.readData(cfgReader);
            syslogData2.readData(cfgReader);
            snmpData.readData(cfgReader);
            snmpData2.readData(cfgReader);
            ldapData.readData(cfgReader);
        }
        // Only 0x30002+ data carries the second network pair; older data leaves both blocks
        // untouched.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 0x30002) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_PRESET2});
            }
            getNetworkDataPreset2().readData(cfgReader);
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_CURRENT2});
            }
            getNetworkDataCurrent2().readData(cfgReader);
        }
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 0x30003) {
            // The buffer is sized from the current multicast length and filled in descending order
            // to match writeData. It is applied in one call only after every byte has been read,
            // so a failed read leaves the old address in place.
            byte[] multicastDummy = new byte[multicast.length];
            for (int i = multicastDummy.length; i > 0 ; --i) {
                if (isLoggable) {
                    LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_MULTICAST, i - 1});
                }
                multicastDummy[i - 1] = cfgReader.read4ByteValue();
            }
            if (!isPropertyChangedByUI(PROPERTY_MULTICAST)) {
                setMulticast(multicastDummy);
            }
        }
    }
}
