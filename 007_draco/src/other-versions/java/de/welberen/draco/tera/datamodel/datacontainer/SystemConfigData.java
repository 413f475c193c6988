/*
 * Holds a system configuration block and reads and writes it, in a fixed field order, through
 * CfgReader and CfgWriter. The constructor builds every child container with an fqn derived from
 * its own. It also registers two listeners that turn changes of the packed force-bit and internal
 * log-level integers into one boolean property event per flag. readData and writeData walk the
 * same sequence: header strings, two network blocks, master IPs, force bits, timeouts, auto IDs,
 * then a tail chosen by the config version from getConfigMetaData. Setters fire property events
 * that the listeners and the commit/rollback mechanism rely on.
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
 * Root container with no index of its own (the constructor passes -1). It owns its child
 * containers and also keeps the scalar fields status, forceBits, internalLogLevel and
 * internalSysLevel.
 */
public final class SystemConfigData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(SystemConfigData.class.getName());

    /**
     * Each PROPERTY_ constant is this prefix plus its FIELD_ name, so PROPERTY_STATUS is
     * "SystemData.Status". The FIELD_ names alone are used to build child fqns and log text.
     */
    public final static String PROPERTY_BASE = "SystemData.";

    public final static String FIELD_STATUS = "Status";

    public final static String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;

    public final static String FIELD_NETWORK_DATA_PRESET = "NetworkDataPreset";

    public final static String PROPERTY_NETWORK_DATA_PRESET = PROPERTY_BASE + FIELD_NETWORK_DATA_PRESET;

    public final static String FIELD_NETWORK_DATA_CURRENT = "NetworkDataCurrent";

    public final static String PROPERTY_NETWORK_DATA_CURRENT = PROPERTY_BASE + FIELD_NETWORK_DATA_CURRENT;

    public final static String FIELD_SYSTEM_DATA = "SystemData";

    public final static String PROPERTY_SYSTEM_DATA = PROPERTY_BASE + FIELD_SYSTEM_DATA;

    public final static String FIELD_AUTOID_DATA = "AutoIdData";

    public final static String PROPERTY_AUTOID_DATA = PROPERTY_BASE + FIELD_AUTOID_DATA;

    public final static String FIELD_ACCESS_DATA = "AccessData";

    public final static String PROPERTY_ACCESS_DATA = PROPERTY_BASE + FIELD_ACCESS_DATA;

    public final static String FIELD_SWITCH_DATA = "SwitchData";

    public final static String PROPERTY_SWITCH_DATA = PROPERTY_BASE + FIELD_SWITCH_DATA;

    public final static String FIELD_FORCE_BITS = "ForceBits";

    public final static String PROPERTY_FORCE_BITS = PROPERTY_BASE + FIELD_FORCE_BITS;

    public final static String FIELD_SYSLOG_DATA = "SyslogData";

    public final static String FIELD_SNMP_DATA = "SnmpData";

    public final static String FIELD_LDAP_DATA = "LdapData";

    public final static String FIELD_DISPLAY_DATA = "DisplayData";

    public final static String FIELD_SNTP_DATA = "SntpData";

    public final static String FIELD_INTERNAL_LOGLEVEL = "InternalLogLevel";
    public final static String PROPERTY_INTERNAL_LOGLEVEL = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL;

    /**
     * The five per-bit log-level property names have no field of their own. Their events come from
     * the listener on PROPERTY_INTERNAL_LOGLEVEL, and rollback uses them to pick a setter.
     */
    public final static String FIELD_INTERNAL_LOGLEVEL_DEBUG = "InternalLogLevel.Debug";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_DEBUG = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_DEBUG;

    public final static String FIELD_INTERNAL_LOGLEVEL_INFO = "InternalLogLevel.Info";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_INFO = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_INFO;

    public final static String FIELD_INTERNAL_LOGLEVEL_NOTICE = "InternalLogLevel.Notice";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_NOTICE = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_NOTICE;

    public final static String FIELD_INTERNAL_LOGLEVEL_WARNING = "InternalLogLevel.Warning";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_WARNING = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_WARNING;

    public final static String FIELD_INTERNAL_LOGLEVEL_ERROR = "InternalLogLevel.Error";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_ERROR = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL_ERROR;

    /**
     * Raw status integer, stored and serialized as is; changes fire PROPERTY_STATUS.
     */
    private int status;

    private final NetworkData networkDataPreset;

    private final NetworkData networkDataCurrent;

    /**
     * Packed flag word; each per-bit property name in the constructor's map owns one mask within
     * it.
     */
    private int forceBits;

    private final SystemData systemData;

    private final AutoIdData autoIdData;

    private final AccessData accessData;

    private final SwitchData switchData;

    private final MatrixGridData matrixGridData;

    /**
     * Bit mask in which 0x01, 0x02, 0x04, 0x08 and 0x10 are the Debug, Info, Notice, Warning and
     * Error flags handled by the accessors below.
     */
    private int internalLogLevel;

    /**
     * Only read and written when the config version is 0x00030001 or higher. It has no setter,
     * fires no event and takes no part in rollback.
     */
    private int internalSysLevel;

    /**
     * Two instances each for syslog and SNMP share one fqn and differ only by the index 0 or 1
     * passed to their constructors.
     */
    private SyslogData syslogData;

    private SyslogData syslogData2;

    private SnmpData snmpData;

    private SnmpData snmpData2;

    private LdapData ldapData;

    private DisplayData displayData;

    private SntpData sntpData;

    /**
     * Wiring order matters here: children are created first, then listeners are attached to the
     * shared pcs, and initCommitRollback runs last. Each child's fqn is this fqn plus "." plus its
     * FIELD_ name.
     */
    public SystemConfigData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn) {
        super(pcs, configDataManager, -1, fqn);

        systemData = new SystemData(pcs, configDataManager, fqn + "." + FIELD_SYSTEM_DATA, this);
        autoIdData = new AutoIdData(pcs, configDataManager, fqn + "." + FIELD_AUTOID_DATA, this);
        accessData = new AccessData(pcs, configDataManager, fqn + "." + FIELD_ACCESS_DATA, this);
        switchData = new SwitchData(pcs, configDataManager, fqn + "." + FIELD_SWITCH_DATA, this);
        matrixGridData = new MatrixGridData(pcs, configDataManager, fqn + "." + FIELD_SWITCH_DATA, this); // shares the SwitchData fqn
        syslogData = new SyslogData(pcs, configDataManager, 0, fqn + "." + FIELD_SYSLOG_DATA);
        syslogData2 = new SyslogData(pcs, configDataManager, 1, fqn + "." + FIELD_SYSLOG_DATA);
        snmpData = new SnmpData(pcs, configDataManager, 0, fqn + "." + FIELD_SNMP_DATA);
        snmpData2 = new SnmpData(pcs, configDataManager, 1, fqn + "." + FIELD_SNMP_DATA);
        ldapData = new LdapData(pcs, configDataManager, fqn + "." + FIELD_LDAP_DATA);
        displayData = new DisplayData(pcs, configDataManager, -1, fqn + "." + FIELD_DISPLAY_DATA);
        sntpData = new SntpData(pcs, configDataManager, fqn + "." + FIELD_SNTP_DATA);

        // Preset and current network blocks get indices 0 and 1 and opposite boolean flags; both
        // are read and written, preset first.
        networkDataPreset = new NetworkData(pcs, configDataManager, 0, fqn + "." + FIELD_NETWORK_DATA_PRESET, true);
        networkDataCurrent = new NetworkData(pcs, configDataManager, 1, fqn + "." + FIELD_NETWORK_DATA_CURRENT, false);

        // maps the per-bit property names to their force bit masks
        final Map<String, Integer> fm = new HashMap<>();
        fm.put("SystemConfigData.SystemData.ForceBits.AutoSave", 0x00000004);
        fm.put("SystemConfigData.SystemData.ForceBits.ComEcho", 0x00000100);
        fm.put("SystemConfigData.SystemData.ForceBits.LanEcho", 0x00000200);
        fm.put("SystemConfigData.SystemData.ForceBits.Slave", 0x00000001);
        fm.put("SystemConfigData.SystemData.ForceBits.EchoOnly", 0x00000040);
        fm.put("SystemConfigData.SystemData.ForceBits.Synchronize", 0x00000002);
        fm.put("SystemConfigData.SystemData.ForceBits.Invalid", 0x04000000);
        fm.put("SystemConfigData.SystemData.ForceBits.OldEcho", 0x08000000);
        fm.put("SystemConfigData.SystemData.ForceBits.Default", 0x80000000);
        fm.put("SystemConfigData.MatrixGridData.ForceBits.Grid", 0x10000000);
        fm.put("SystemConfigData.AutoIdData.ForceBits.AutoConfig", 0x00000008);
        fm.put("SystemConfigData.AccessData.ForceBits.Login", 0x00010000);
        fm.put("SystemConfigData.AccessData.ForceBits.UserLock", 0x00040000);
        fm.put("SystemConfigData.AccessData.ForceBits.ConLock", 0x00020000);
        fm.put("SystemConfigData.AccessData.ForceBits.UserAccess", 0x00000020);
        fm.put("SystemConfigData.AccessData.ForceBits.ConAccess", 0x00000010);
        fm.put("SystemConfigData.AccessData.ForceBits.CpuDisconnct", 0x00400000);
        fm.put("SystemConfigData.SwitchData.ForceBits.AutoConnect", 0x00800000);
        fm.put("SystemConfigData.SwitchData.ForceBits.ConDisconnect", 0x00200000);
        fm.put("SystemConfigData.SwitchData.ForceBits.CpuConnect", 0x00100000);
        fm.put("SystemConfigData.SwitchData.ForceBits.CpuWatch", 0x00080000);
        fm.put("SystemConfigData.SwitchData.ForceBits.KeyboardConnect", 0x01000000);
        fm.put("SystemConfigData.SwitchData.ForceBits.MouseConnect", 0x02000000);

        // Whenever PROPERTY_FORCE_BITS fires, this listener fires one event per map entry. Each
        // event carries whether that mask was set in the old and in the new word. For example,
        // going from 0 to 0x00000005 gives true for the Slave (0x00000001) and AutoSave
        // (0x00000004) entries and false to false for the rest. HashMap iteration order is
        // unspecified, so listeners must not rely on the order of these events.
        pcs.addPropertyChangeListener(PROPERTY_FORCE_BITS, new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // A null or non-Number old or new value counts as 0, meaning all flags are treated
                // as clear.
                final int oldForceBits = getValue(evt.getOldValue());
                final int newForceBits = getValue(evt.getNewValue());
                for (Map.Entry<String, Integer> en : fm.entrySet()) {
                    firePropertyChange(en.getKey(), Utilities.areBitsSet(oldForceBits, en.getValue()), Utilities.areBitsSet(newForceBits, en.getValue()));
                }
            }

            // Converts any Number to int; anything else, including null, yields 0.
            private int getValue(final Object object) {
                if (object instanceof Number) {
                    return Number.class.cast(object).intValue();
                }
                return 0;
            }
        });

        // Same pattern for the log level: PROPERTY_INTERNAL_LOGLEVEL events are split into the
        // five per-bit property events, using the same masks as the isInternalLogLevel accessors.
        final Map<String, Integer> internalLogLevelMap = new HashMap<>();
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_DEBUG, 0x01);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_INFO, 0x02);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_NOTICE, 0x04);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_WARNING, 0x08);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_ERROR, 0x10);
        // Fires through firePropertyChange on this object, so per-bit events go out under the
        // PROPERTY_INTERNAL_LOGLEVEL_ names built from PROPERTY_BASE.
        pcs.addPropertyChangeListener(PROPERTY_INTERNAL_LOGLEVEL, new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                final int oldLogLevel = getValue(evt.getOldValue());
                final int newLogLevel = getValue(evt.getNewValue());
                for (Map.Entry<String, Integer> en : internalLogLevelMap.entrySet()) {
                    firePropertyChange(en.getKey(), Utilities.areBitsSet(oldLogLevel, en.getValue()), Utilities.areBitsSet(newLogLevel, en.getValue()));
                }
            }

            private int getValue(final Object object) {
                if (object instanceof Number) {
                    return Number.class.cast(object).intValue();
                }
                return 0;
            }
        });

        // Called only after every child field is assigned, so whatever it does with the children
        // finds them in place.
        initCommitRollback();
    }

    /**
     * Delegates to every child first, then overrides the preset network defaults. Status,
     * forceBits and the current network block are left as they are.
     */
    @Override
    public void initDefaults() {
        systemData.initDefaults();
        autoIdData.initDefaults();
        accessData.initDefaults();
        switchData.initDefaults();
        matrixGridData.initDefaults();
        syslogData.initDefaults();
        syslogData2.initDefaults();
        snmpData.initDefaults();
        snmpData2.initDefaults();
        ldapData.initDefaults();
        displayData.initDefaults();
        sntpData.initDefaults();
        // The preset network becomes static, with a fixed address and netmask and two service
        // flags switched on.
        getNetworkDataPreset().setDhcp(false); // Statisch
        getNetworkDataPreset().setAddress(new byte[]{(byte) 192, (byte) 168, (byte) 100, (byte) 99});
        getNetworkDataPreset().setDraco(true);
        getNetworkDataPreset().setFTP(true);
        getNetworkDataPreset().setNetmask(new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 0});
        // Assigned directly rather than through setInternalLogLevel, so no log-level or per-bit
        // events fire here.
        internalLogLevel = 0;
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

    public NetworkData getNetworkDataCurrent() {
        return networkDataCurrent;
    }

    public NetworkData getNetworkDataPreset() {
        return networkDataPreset;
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

    public int getForceBits() {
        return forceBits;
    }

    /**
     * Every call fires PROPERTY_FORCE_BITS, which drives the per-bit listener built in the
     * constructor. readData and rollback also go through this setter.
     */
    public void setForceBits(final int ff) {
        final int oldForceBits = this.forceBits;
        this.forceBits = ff;
        firePropertyChange(PROPERTY_FORCE_BITS, oldForceBits, this.forceBits);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        final int oldStatus = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldStatus, this.status);
    }

    public int getInternalLogLevel() {
        return internalLogLevel;
    }

    /**
     * The single point through which all per-bit log-level setters write. Its event is what the
     * constructor's listener splits into per-bit events.
     */
    public void setInternalLogLevel(final int internalLogLevel) {
        final int oldInternalLogLevel = this.internalLogLevel;
        this.internalLogLevel = internalLogLevel;
        firePropertyChange(PROPERTY_INTERNAL_LOGLEVEL, oldInternalLogLevel, internalLogLevel);
    }

    public boolean isInternalLogLevelDebug() {
        return Utilities.areBitsSet(internalLogLevel, 0x01);
    }

    /**
     * Each per-bit setter rebuilds the whole mask from the current value with only its own bit
     * changed by Utilities.setBits, then stores it via setInternalLogLevel. One call therefore
     * fires the full-mask event plus the per-bit events.
     */
    public void setInternalLogLevelDebug(final boolean debug) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, debug, 0x01));
    }

    public boolean isInternalLogLevelInfo() {
        return Utilities.areBitsSet(internalLogLevel, 0x02);
    }

    public void setInternalLogLevelInfo(final boolean info) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, info, 0x02));
    }

    public boolean isInternalLogLevelNotice() {
        return Utilities.areBitsSet(internalLogLevel, 0x04);
    }

    public void setInternalLogLevelNotice(final boolean notice) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, notice, 0x04));
    }

    public boolean isInternalLogLevelWarning() {
        return Utilities.areBitsSet(internalLogLevel, 0x08);
    }

    public void setInternalLogLevelWarning(final boolean warning) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, warning, 0x08));
    }

    public boolean isInternalLogLevelError() {
        return Utilities.areBitsSet(internalLogLevel, 0x10);
    }

    public void setInternalLogLevelError(final boolean error) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, error, 0x10));
    }

    /**
     * Delegates to the matrix grid child; this class holds no grid flag of its own.
     */
    public boolean isMatrixGridEnabled() {
        return matrixGridData.isMatrixGridEnabled();
    }

    /**
     * Returns all 14 child containers so that commit and rollback cover them together with this
     * object's own properties.
     */
    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        return Arrays.asList(networkDataCurrent, networkDataPreset, accessData, autoIdData, switchData, systemData, matrixGridData, syslogData, syslogData2, snmpData, snmpData2, ldapData, displayData, sntpData);
    }

    /**
     * Restores one property by name through its public setter, which fires the usual events again.
     * Integer properties cast the value to Integer and per-bit log levels cast it to Boolean; a
     * value of another type throws ClassCastException. A name that matches no branch is ignored.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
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
        }
    }

    /**
     * The field order here is the file format and must match readData exactly. Strings are written
     * with fixed widths of 16, 64 and 16. The tail after the auto IDs depends on the config
     * version.
     */
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {

        final Level level = Level.FINER;
        // The loggability check is done once, so the per-field log calls cost nothing when FINER
        // is off.
        final boolean isLoggable = LOG.isLoggable(level);

        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Name"});
        }
        // Name, Info and Device are read from systemData even though they are written right after
        // this object's status.
        cfgWriter.writeString(systemData.getName(), 16);
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Info"});
        }
        cfgWriter.writeString(systemData.getInfo(), 64);
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Device"});
        }
        cfgWriter.writeString(systemData.getDevice(), 16);
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_PRESET});
        }
        getNetworkDataPreset().writeData(cfgWriter);
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_CURRENT});
        }
        getNetworkDataCurrent().writeData(cfgWriter);
        // Master IPs are written from the last index down to the first, and readData fills them in
        // the same reverse order. With two entries, [1] is written before [0].
        for (int i = systemData.getMasterIP().length; i > 0; i--) {
            if (isLoggable) {
                LOG.log(level, "writing {0}.{1}[{2}]", new Object[]{getFqn(), "SystemConfigData.SystemData.MasterIP", i - 1});
            }
            cfgWriter.write4Byte(systemData.getMasterIP()[i - 1]);
        }
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FORCE_BITS});
        }
        cfgWriter.writeInteger(forceBits);
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.AccessData.TimeoutDisplay"});
        }
        cfgWriter.writeInteger(accessData.getTimeoutDisplay());
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SwitchData.TimeoutDisconnect"});
        }
        cfgWriter.writeInteger(switchData.getTimeoutDisconnect());
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.AccessData.TimeoutLogout"});
        }
        cfgWriter.writeInteger(accessData.getTimeoutLogout());
        if (isLoggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SwitchData.TimeoutShare"});
        }
        cfgWriter.writeInteger(switchData.getTimeoutShare());
        // One integer per auto-ID slot, in ascending index order. The count comes from the current
        // array length, so reader and writer must agree on it.
        for (int idx = 0; idx < autoIdData.getAutoIdArray().length; idx++) {
            if (isLoggable) {
                LOG.log(level, "writing {0}.{1}[{2}]", new Object[]{getFqn(), "SystemConfigData.AutoIdData.AutoId", idx});
            }
            cfgWriter.writeInteger(autoIdData.getAutoId(idx));
        }

        // Below 0x00030001 the tail grows with the version. From 0x00010004 it holds the log
        // level, syslog, SNMP and display; from 0x00010005 SNTP follows. A version below
        // 0x00010004 writes nothing after the auto IDs, and 0x00010004 itself writes everything
        // except SNTP.
        if (getConfigDataManager().getConfigMetaData().getVersion() < 0x00030001) {
            if (getConfigDataManager().getConfigMetaData().getVersion() >= 0x00010004) {
                if (isLoggable) {
                    LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_INTERNAL_LOGLEVEL});
                }
                cfgWriter.writeInteger(internalLogLevel);
                getSyslogData().writeData(cfgWriter);
                getSnmpData().writeData(cfgWriter);
                getDisplayData().writeData(cfgWriter);
            }
            if (getConfigDataManager().getConfigMetaData().getVersion() >= 0x00010005) {
                getSntpData().writeData(cfgWriter);
            }
        } else {
            // From 0x00030001 on, both level integers come first, then display, SNTP, both syslog
            // and both SNMP blocks, and LDAP. This order differs from the older layout.
            if (isLoggable) {
                LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_INTERNAL_LOGLEVEL});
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

    }

    /**
     * Mirrors writeData field for field. Every value is always consumed from the reader so the
     * stream position stays aligned, but a value is applied only if the UI has not changed that
     * property. Pending user edits therefore survive a reload.
     */
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level level = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(level);
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // The value is read before the UI check, because skipping the read would shift every later
        // field.
        final int newStatus = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(newStatus);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Name"});
        }
        final String newName = cfgReader.readString(16);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Name")) {
            systemData.setName(newName);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Info"});
        }
        final String newInfo = cfgReader.readString(64);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Info")) {
            systemData.setInfo(newInfo);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Device"});
        }
        final String newDevice = cfgReader.readString(16);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Device")) {
            systemData.setDevice(newDevice);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_PRESET});
        }
        getNetworkDataPreset().readData(cfgReader);
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_CURRENT});
        }
        getNetworkDataCurrent().readData(cfgReader);
        // Master IPs are collected into a fresh array of the current length, filled from the last
        // index down to match the writer. They are applied as a whole only if MasterIP was not
        // changed in the UI.
        final byte[] newMasterIp = new byte[systemData.getMasterIP().length];
        for (int idx = systemData.getMasterIP().length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), "SystemConfigData.SystemData.MasterIP", idx - 1});
            }
            newMasterIp[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.MasterIP")) {
            systemData.setMasterIP(newMasterIp);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FORCE_BITS});
        }
        final int newForceBits = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FORCE_BITS)) {
            setForceBits(newForceBits);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.AccessData.TimeoutDisplay"});
        }
        final int newTimeoutDisplay = cfgReader.readInteger();
        if (!accessData.isPropertyChangedByUI("SystemConfigData.AccessData.TimeoutDisplay")) {
            accessData.setTimeoutDisplay(newTimeoutDisplay);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SwitchData.TimeoutDisconnect"});
        }
        final int newTimeoutDisconnect = cfgReader.readInteger();
        if (!switchData.isPropertyChangedByUI("SystemConfigData.SwitchData.TimeoutDisconnect")) {
            switchData.setTimeoutDisconnect(newTimeoutDisconnect);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.AccessData.TimeoutLogout"});
        }
        final int newTimeoutLogout = cfgReader.readInteger();
        if (!accessData.isPropertyChangedByUI("SystemConfigData.AccessData.TimeoutLogout")) {
            accessData.setTimeoutLogout(newTimeoutLogout);
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SwitchData.TimeoutShare"});
        }
        final int newTimeoutShare = cfgReader.readInteger();
        if (!switchData.isPropertyChangedByUI("SystemConfigData.SwitchData.TimeoutShare")) {
            switchData.setTimeoutShare(newTimeoutShare);
        }
        // Each slot is read in turn. One UI check under the AutoId property name decides for every
        // slot, so an edited auto ID blocks all of them from the file.
        for (int idx = 0; idx < autoIdData.getAutoIdArray().length; idx++) {
            if (isLoggable) {
                LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), "SystemConfigData.AutoIdData.AutoId", idx});
            }
            final int newAutoId = cfgReader.readInteger();
            if (!autoIdData.isPropertyChangedByUI("SystemConfigData.AutoIdData.AutoId")) {
                autoIdData.setAutoId(idx, newAutoId);
            }
        }
        if (isLoggable) {
            LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), PROPERTY_INTERNAL_LOGLEVEL});
        }

        // Version branches match writeData. In the older layout, child blocks are read only when
        // their version threshold is reached, and the log level is applied only when it has no UI
        // change.
        if (getConfigDataManager().getConfigMetaData().getVersion() < 0x00030001) {
            if (getConfigDataManager().getConfigMetaData().getVersion() >= 0x00010004) {
                final int loglevel = cfgReader.readInteger();
                if (!isPropertyChangedByUI(PROPERTY_INTERNAL_LOGLEVEL)) {
                    setInternalLogLevel(loglevel);
                }

                syslogData.readData(cfgReader);
                snmpData.readData(cfgReader);
                displayData.readData(cfgReader);
            }
            if (getConfigDataManager().getConfigMetaData().getVersion() >= 0x00010005) {
                sntpData.readData(cfgReader);
            }
        } else {
            // Newer layout: internalSysLevel is assigned directly with no UI check or event. The
            // child blocks then follow in the same order writeData uses.
            final int loglevel = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_INTERNAL_LOGLEVEL)) {
                setInternalLogLevel(loglevel);
            }
            internalSysLevel = cfgReader.readInteger();
            displayData.readData(cfgReader);
            sntpData.readData(cfgReader);
            syslogData.readData(cfgReader);
            syslogData2.readData(cfgReader);
            snmpData.readData(cfgReader);
            snmpData2.readData(cfgReader);
            ldapData.readData(cfgReader);
        }
    }
}
