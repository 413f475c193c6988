/*
 * Holds the system-wide part of a multiviewer configuration. It keeps scalar settings such as
 * status, timeouts, force bits, log-level bits, display mode and community strings. It also owns
 * nested containers for system, network, display, OSD, SNTP, syslog, SNMP, LDAP and four window
 * layouts. Every setter fires a property change with old and new value, and rollbackImplImpl
 * replays an old value through the matching setter. Two listeners on the shared change support
 * turn a change of the force-bit or log-level integer into one boolean event per named bit.
 * readData and writeData move the fields through a positional stream in one fixed order, with the
 * tail gated by the configuration version.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.DisplayMode;
import de.welberen.draco.multiviewer.datamodel.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Created with id -1 and a fully qualified name prefix; every nested container it builds shares
 * the same change support and config data manager and gets a name made from that prefix plus a
 * field name.
 */
public final class SystemConfigData extends AbstractData {

    /**
     * Used at FINER for per-field read and write tracing, and at SEVERE when a stored display mode
     * id cannot be mapped.
     */
    private static final Logger LOG = Logger.getLogger(SystemConfigData.class.getName());

    /**
     * Property names are PROPERTY_BASE plus a field name, e.g. PROPERTY_STATUS is
     * "SystemConfigData.SystemData.Status"; these exact strings are what listeners subscribe to
     * and what rollbackImplImpl matches on, so renaming one changes both.
     */
    public final static String PROPERTY_BASE = "SystemConfigData.SystemData.";
    public final static String FIELD_STATUS = "Status";
    public final static String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public final static String FIELD_NETWORK_DATA_PRESET1 = "NetworkDataPreset1";
    public final static String PROPERTY_NETWORK_DATA_PRESET1 = PROPERTY_BASE + FIELD_NETWORK_DATA_PRESET1;
    public final static String FIELD_NETWORK_DATA_CURRENT1 = "NetworkDataCurrent1";
    public final static String PROPERTY_NETWORK_DATA_CURRENT1 = PROPERTY_BASE + FIELD_NETWORK_DATA_CURRENT1;
    public final static String FIELD_SYSTEM_DATA = "SystemData";
    public final static String PROPERTY_SYSTEM_DATA = PROPERTY_BASE + FIELD_SYSTEM_DATA;
    public final static String FIELD_OSD_DATA = "OsdData";
    public final static String PROPERTY_OSD_DATA = PROPERTY_BASE + FIELD_OSD_DATA;
    public final static String FIELD_FORCE_BITS = "ForceBits";
    public final static String PROPERTY_FORCE_BITS = PROPERTY_BASE + FIELD_FORCE_BITS;

    /**
     * Per-bit names hang under the force-bits name, e.g.
     * "SystemConfigData.SystemData.ForceBits.LanEcho"; they have no backing field and are fired by
     * the listener the constructor registers on PROPERTY_FORCE_BITS.
     */
    public final static String PROPERTY_FORCE_BITS_DEFAULT = PROPERTY_FORCE_BITS + ".Default";
    public final static String PROPERTY_FORCE_BITS_LANECHO = PROPERTY_FORCE_BITS + ".LanEcho";
    public final static String PROPERTY_FORCE_BITS_DUALHEADASYNC = PROPERTY_FORCE_BITS + ".DualHeadAsync";
    public final static String PROPERTY_FORCE_BITS_LOCKEDID = PROPERTY_FORCE_BITS + ".LockEdid";
    public final static String PROPERTY_FORCE_BITS_AUDIOMIXING = PROPERTY_FORCE_BITS + ".AudioMixing";
    public final static String PROPERTY_FORCE_BITS_ENABLEMSC = PROPERTY_FORCE_BITS + ".EnableMsc";
    public final static String PROPERTY_FORCE_BITS_HOTMOUSE = PROPERTY_FORCE_BITS + ".HotMouse";
    /**
     * These field names only build the name prefixes of nested containers; none of them has a
     * PROPERTY_ counterpart in this class.
     */
    public final static String FIELD_SYSLOG_DATA = "SyslogData";
    public final static String FIELD_SNMP_DATA = "SnmpData";
    public final static String FIELD_LDAP_DATA = "LdapData";
    public final static String FIELD_DISPLAY_DATA = "DisplayData";
    public final static String FIELD_SNTP_DATA = "SntpData";
    public final static String FIELD_IMAGE_CONTROL_DATA = "ImageControlData";
    public final static String FIELD_INTERNAL_LOGLEVEL = "InternalLogLevel";
    public final static String PROPERTY_INTERNAL_LOGLEVEL = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL;

    /**
     * The FIELD_ variants lack the base prefix; the PROPERTY_ variants, e.g.
     * "SystemConfigData.SystemData.InternalLogLevel.Debug", are the names fired by the log-level
     * listener and matched in rollbackImplImpl.
     */
    public final static String FIELD_INTERNAL_LOGLEVEL_DEBUG = FIELD_INTERNAL_LOGLEVEL + ".Debug";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_DEBUG = PROPERTY_INTERNAL_LOGLEVEL + ".Debug";
    public final static String FIELD_INTERNAL_LOGLEVEL_INFO = FIELD_INTERNAL_LOGLEVEL + ".Info";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_INFO = PROPERTY_INTERNAL_LOGLEVEL + ".Info";
    public final static String FIELD_INTERNAL_LOGLEVEL_NOTICE = FIELD_INTERNAL_LOGLEVEL + ".Notice";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_NOTICE = PROPERTY_INTERNAL_LOGLEVEL + ".Notice";
    public final static String FIELD_INTERNAL_LOGLEVEL_WARNING = FIELD_INTERNAL_LOGLEVEL + ".Warning";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_WARNING = PROPERTY_INTERNAL_LOGLEVEL + ".Warning";
    public final static String FIELD_INTERNAL_LOGLEVEL_ERROR = FIELD_INTERNAL_LOGLEVEL + ".Error";
    public final static String PROPERTY_INTERNAL_LOGLEVEL_ERROR = PROPERTY_INTERNAL_LOGLEVEL + ".Error";
    public final static String FIELD_MULTICAST = "Multicast";
    public final static String PROPERTY_MULTICAST = PROPERTY_BASE + FIELD_MULTICAST;
    public final static String FIELD_DISPLAY_TIMEOUT = "DisplayTimeout";
    public final static String PROPERTY_DISPLAY_TIMEOUT = PROPERTY_BASE + FIELD_DISPLAY_TIMEOUT;
    public final static String FIELD_DISCONNECT_TIMEOUT = "DisconnectTimeout";
    public final static String PROPERTY_DISCONNECT_TIMEOUT = PROPERTY_BASE + FIELD_DISCONNECT_TIMEOUT;
    public final static String FIELD_LOGOUT_TIMEOUT = "LogoutTimeout";
    public final static String PROPERTY_LOGOUT_TIMEOUT = PROPERTY_BASE + FIELD_LOGOUT_TIMEOUT;

    public final static String FIELD_DEFAULT_DISPLAY_MODE = "DefaultDisplayMode";

    public final static String PROPERTY_DEFAULT_DISPLAY_MODE = PROPERTY_BASE + FIELD_DEFAULT_DISPLAY_MODE;

    public final static String FIELD_ACTIVE_WINDOW_LAYOUT = "ActiveWindowLayout";

    public final static String PROPERTY_ACTIVE_WINDOW_LAYOUT = PROPERTY_BASE + FIELD_ACTIVE_WINDOW_LAYOUT;

    /**
     * Both community strings travel in the stream as 16-character fields, and only when the
     * configuration version is above V0106.
     */
    public final static String FIELD_ROCOMMUNITY = "ROCommunity";

    public final static String PROPERTY_ROCOMMUNITY = PROPERTY_BASE + FIELD_ROCOMMUNITY;

    public final static String FIELD_RWCOMMUNITY = "RWCommunity";

    public final static String PROPERTY_RWCOMMUNITY = PROPERTY_BASE + FIELD_RWCOMMUNITY;

    /**
     * Passed through read and write as a plain integer; nothing here interprets its value.
     */
    private int status;
    private final SystemData systemData;
    private final NetworkData networkDataPreset1;
    private final NetworkData networkDataCurrent1;
    private int displayTimeout;
    private int disconnectTimeout;
    private int logoutTimeout;
    /**
     * Bitmask of feature flags; each isX/setX pair below tests or changes one
     * MultiviewerConstants.System.ForceBits mask inside it.
     */
    private int forceBits;
    private DisplayData displayData;
    private OsdData osdData;
    /**
     * Bitmask with Debug 1, Info 2, Notice 4, Warning 8 and Error 16; several bits may be set at
     * once, e.g. 24 holds Warning and Error.
     */
    private int internalLogLevel;
    /**
     * Carried through readData and writeData only: it has no accessor, fires no event and is not
     * restored by rollback.
     */
    private int internalSysLevel;
    private SntpData sntpData;
    private SyslogData syslogData;
    /**
     * Second syslog target, created with index 1; the two targets differ in index and in the
     * facility forced on them.
     */
    private SyslogData syslogData2;
    private SnmpData snmpData;
    private SnmpData snmpData2;
    private LdapData ldapData;
    /**
     * Four bytes from construction; setMulticast replaces it with a copy of whatever length it is
     * given, and both stream loops use its current length.
     */
    private byte[] multicast = new byte[4];
    /**
     * Fixed at four entries by the constructor; getWindowLayoutData indexes it directly, so valid
     * indexes are 0 to 3.
     */
    private WindowLayoutData[] windowLayoutDatas;


    /**
     * Null until initDefaults or readData sets it; writeData calls getId on it, so one of those
     * must run before writing.
     */
    private DisplayMode defaultDisplayMode;
    private int activeWindowLayout;
    /**
     * Start as empty strings so the getters do not return null before any read or set.
     */
    private String roCommunity = "";
    private String rwCommunity = "";

    /**
     * Builds every nested container up front, so all final fields are assigned before the
     * listeners and the commit/rollback setup run. Both syslog targets get their facility
     * immediately, and initDefaults applies the same values again.
     */
    public SystemConfigData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn) {
        super(pcs, configDataManager, -1, fqn);

        systemData = new SystemData(pcs, configDataManager, fqn + "." + FIELD_SYSTEM_DATA);
        displayData = new DisplayData(pcs, configDataManager, fqn + "." + FIELD_SYSTEM_DATA);
        osdData = new OsdData(pcs, configDataManager, fqn + "." + FIELD_OSD_DATA);
        syslogData = new SyslogData(pcs, configDataManager, 0, fqn + "." + FIELD_SYSLOG_DATA);
        syslogData.setFacility(128);
        syslogData2 = new SyslogData(pcs, configDataManager, 1, fqn + "." + FIELD_SYSLOG_DATA);
        syslogData2.setFacility(136);
        snmpData = new SnmpData(pcs, configDataManager, 0, fqn + "." + FIELD_SNMP_DATA);
        snmpData2 = new SnmpData(pcs, configDataManager, 1, fqn + "." + FIELD_SNMP_DATA);
        ldapData = new LdapData(pcs, configDataManager, fqn + "." + FIELD_LDAP_DATA);
        sntpData = new SntpData(pcs, configDataManager, fqn + "." + FIELD_SNTP_DATA);
        // Four layouts, each given its index and the image-control name prefix.
        windowLayoutDatas = new WindowLayoutData[4];
        for (int idx = 0; idx < windowLayoutDatas.length; ++idx) {
            windowLayoutDatas[idx] = new WindowLayoutData(pcs, configDataManager, idx, fqn + "." + FIELD_IMAGE_CONTROL_DATA);
        }
        // The preset entry is index 0 and the current entry index 1; the trailing boolean differs
        // between them and is handed on to NetworkData.
        networkDataPreset1 = new NetworkData(pcs, configDataManager, 0, fqn + "." + FIELD_NETWORK_DATA_PRESET1, true);
        networkDataCurrent1 = new NetworkData(pcs, configDataManager, 1, fqn + "." + FIELD_NETWORK_DATA_CURRENT1, false);


        // a change of the force bits is also fired as a change of each single bit property
        final Map<String, Integer> forceBitMap = new HashMap<String, Integer>();
        // Maps each per-bit property name to its mask; the anonymous listener below captures this
        // map, and nothing changes it after construction.
        forceBitMap.put(PROPERTY_FORCE_BITS_LOCKEDID, MultiviewerConstants.System.ForceBits.LOCKEDID);
        forceBitMap.put(PROPERTY_FORCE_BITS_AUDIOMIXING, MultiviewerConstants.System.ForceBits.AUDIOMIXING);
        forceBitMap.put(PROPERTY_FORCE_BITS_ENABLEMSC, MultiviewerConstants.System.ForceBits.ENABLEMSC);
        forceBitMap.put(PROPERTY_FORCE_BITS_HOTMOUSE, MultiviewerConstants.System.ForceBits.HOTMOUSE);
        forceBitMap.put(PROPERTY_FORCE_BITS_DUALHEADASYNC, MultiviewerConstants.System.ForceBits.DUALHEADASYNC);
        forceBitMap.put(PROPERTY_FORCE_BITS_DEFAULT, MultiviewerConstants.System.ForceBits.DEFAULT);
        forceBitMap.put(PROPERTY_FORCE_BITS_LANECHO, MultiviewerConstants.System.ForceBits.LANECHO);
        // Registered by property name on the shared change support, so it reacts to every
        // PROPERTY_FORCE_BITS event fired there, including the one from setForceBits. For each map
        // entry it fires that bit's state before and after the change as booleans. For example,
        // setLanEcho(true) on 0 turns the value into the LANECHO mask, and the LanEcho event goes
        // from false to true.
        pcs.addPropertyChangeListener(PROPERTY_FORCE_BITS, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                int oldValue = getValue(evt.getOldValue());
                int newValue = getValue(evt.getNewValue());
                for (Map.Entry<String, Integer> entry : forceBitMap.entrySet()) {
                    // Entries come from a HashMap, so the order of the per-bit events is not
                    // fixed.
                    firePropertyChange(entry.getKey(), Utilities.areBitsSet(oldValue, entry.getValue()), Utilities.areBitsSet(newValue, entry.getValue()));
                }
            }

            // Event values arrive as Object; anything that is not a Number, such as a null old
            // value, counts as 0, i.e. all bits clear.
            private int getValue(Object object) {
                if (object instanceof Number) {
                    return Number.class.cast(object).intValue();
                } else {
                    return 0;
                }
            }
        });

        // same for the single bits of the internal log level
        final Map<String, Integer> internalLogLevelMap = new HashMap<String, Integer>();
        // Literal masks that must match the ones the isInternalLogLevelX accessors and setters
        // use; changing one here means changing the accessor too.
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_DEBUG, 1);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_INFO, 2);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_NOTICE, 4);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_WARNING, 8);
        internalLogLevelMap.put(PROPERTY_INTERNAL_LOGLEVEL_ERROR, 16);
        // Works like the force-bit listener. For example, setInternalLogLevel(5) from 0 fires
        // Debug (mask 1) and Notice (mask 4) from false to true, and each other level with its
        // unchanged state.
        pcs.addPropertyChangeListener(PROPERTY_INTERNAL_LOGLEVEL, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                int oldValue = getValue(evt.getOldValue());
                int newValue = getValue(evt.getNewValue());
                for (Map.Entry<String, Integer> entry : internalLogLevelMap.entrySet()) {
                    firePropertyChange(entry.getKey(), Utilities.areBitsSet(oldValue, entry.getValue()), Utilities.areBitsSet(newValue, entry.getValue()));
                }
            }

            private int getValue(Object object) {
                if (object instanceof Number) {
                    return Number.class.cast(object).intValue();
                } else {
                    return 0;
                }
            }
        });

        // Called last, once all nested containers and both listeners exist.
        initCommitRollback();
    }

    /**
     * Resets to factory values: full-screen display mode, defaults of every nested container
     * including the four layouts, a fixed static address and netmask on the preset network entry,
     * log level 0, and all four multicast bytes set to 0xff.
     */
    @Override
    public void initDefaults() {
        setDefaultDisplayMode(DisplayMode.FULLSCREEN);
        systemData.initDefaults();
        displayData.initDefaults();
        osdData.initDefaults();
        sntpData.initDefaults();
        syslogData.initDefaults();
        syslogData2.initDefaults();
        // Set after the syslog initDefaults calls, so these facilities hold afterwards whatever
        // those calls reset.
        syslogData.setFacility(128);
        syslogData2.setFacility(136);
        snmpData.initDefaults();
        snmpData2.initDefaults();
        ldapData.initDefaults();
        for (int idx = 0; idx < windowLayoutDatas.length; ++idx) {
            windowLayoutDatas[idx].initDefaults();
        }
        // Only the preset network entry receives defaults here; the current entry keeps what it
        // had.
        getNetworkDataPreset1().setDhcp(false);
        getNetworkDataPreset1().setAddress(new byte[]{(byte) 0xc0, (byte) 0xa8, (byte) 0x64, (byte) 0x5f});
        getNetworkDataPreset1().setDraco(true);
        getNetworkDataPreset1().setNetmask(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, 0});
        // Assigned directly, so unlike setInternalLogLevel this fires neither a change event nor
        // the per-bit events.
        internalLogLevel = 0;
        // Goes through setMulticast, which copies the literal array and fires a multicast change.
        setMulticast(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
    }

    /**
     * Delegates to each of the four window layouts, the only nested containers handled here.
     */
    public void initArrays() {
        for (WindowLayoutData windowLayoutData : windowLayoutDatas) {
            windowLayoutData.initArrays();
        }
    }

    public SystemData getSystemData() {
        return systemData;
    }

    public NetworkData getNetworkDataCurrent1() {
        return networkDataCurrent1;
    }

    public NetworkData getNetworkDataPreset1() {
        return networkDataPreset1;
    }

    public DisplayData getDisplayData() {
        return displayData;
    }

    public OsdData getOsdData() {
        return osdData;
    }

    public SntpData getSntpData() {
        return sntpData;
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

    /**
     * No bounds check: an idx outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public WindowLayoutData getWindowLayoutData(int idx) {
        return windowLayoutDatas[idx];
    }

    public int getForceBits() {
        return forceBits;
    }

    /**
     * Fires the whole-integer change, which the constructor listener expands into one event per
     * named bit; every boolean force-bit setter below ends up here.
     */
    public void setForceBits(int forceBits) {
        int old = this.forceBits;
        this.forceBits = forceBits;
        firePropertyChange(PROPERTY_FORCE_BITS, old, this.forceBits);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int old = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, old, this.status);
    }

    /**
     * Each is/set pair below works on one mask via Utilities; a set call takes the current value,
     * changes only its mask and writes back through setForceBits, so the other bits keep their
     * state.
     */
    public boolean isDefault() {
        return Utilities.areBitsSet(getForceBits(), MultiviewerConstants.System.ForceBits.DEFAULT);
    }

    public void setDefault(boolean set) {
        setForceBits(Utilities.setBits(getForceBits(), set, MultiviewerConstants.System.ForceBits.DEFAULT));
    }

    public boolean isLanEcho() {
        return Utilities.areBitsSet(getForceBits(), MultiviewerConstants.System.ForceBits.LANECHO);
    }

    public void setLanEcho(boolean set) {
        setForceBits(Utilities.setBits(getForceBits(), set, MultiviewerConstants.System.ForceBits.LANECHO));
    }

    public boolean isDualHeadAsync() {
        return Utilities.areBitsSet(getForceBits(), MultiviewerConstants.System.ForceBits.DUALHEADASYNC);
    }

    public void setDualHeadAsync(boolean set) {
        setForceBits(Utilities.setBits(getForceBits(), set, MultiviewerConstants.System.ForceBits.DUALHEADASYNC));
    }

    public boolean isLockEdid() {
        return Utilities.areBitsSet(getForceBits(), MultiviewerConstants.System.ForceBits.LOCKEDID);
    }

    public void setLockEdid(boolean set) {
        setForceBits(Utilities.setBits(getForceBits(), set, MultiviewerConstants.System.ForceBits.LOCKEDID));
    }

    public boolean isAudioMixing() {
        return Utilities.areBitsSet(getForceBits(), MultiviewerConstants.System.ForceBits.AUDIOMIXING);
    }

    public void setAudioMixing(boolean set) {
        setForceBits(Utilities.setBits(getForceBits(), set, MultiviewerConstants.System.ForceBits.AUDIOMIXING));
    }

    public boolean isEnableMsc() {
        return Utilities.areBitsSet(getForceBits(), MultiviewerConstants.System.ForceBits.ENABLEMSC);
    }

    public void setEnableMsc(boolean set) {
        setForceBits(Utilities.setBits(getForceBits(), set, MultiviewerConstants.System.ForceBits.ENABLEMSC));
    }

    public boolean isHotMouse() {
        return Utilities.areBitsSet(getForceBits(), MultiviewerConstants.System.ForceBits.HOTMOUSE);
    }

    public void setHotMouse(boolean set) {
        setForceBits(Utilities.setBits(getForceBits(), set, MultiviewerConstants.System.ForceBits.HOTMOUSE));
    }

    public int getDisplayTimeout() {
        return displayTimeout;
    }

    public void setDisplayTimeout(int displayTimeout) {
        int old = this.displayTimeout;
        this.displayTimeout = displayTimeout;
        firePropertyChange(PROPERTY_DISPLAY_TIMEOUT, old, displayTimeout);
    }

    public int getDisconnectTimeout() {
        return disconnectTimeout;
    }

    public void setDisconnectTimeout(int disconnectTimeout) {
        int old = this.disconnectTimeout;
        this.disconnectTimeout = disconnectTimeout;
        firePropertyChange(PROPERTY_DISCONNECT_TIMEOUT, old, disconnectTimeout);
    }

    public int getLogoutTimeout() {
        return logoutTimeout;
    }

    public void setLogoutTimeout(int logoutTimeout) {
        int old = this.logoutTimeout;
        this.logoutTimeout = logoutTimeout;
        firePropertyChange(PROPERTY_LOGOUT_TIMEOUT, old, logoutTimeout);
    }

    public int getInternalLogLevel() {
        return internalLogLevel;
    }

    /**
     * As with setForceBits, this single integer event is expanded by the constructor listener into
     * Debug, Info, Notice, Warning and Error events.
     */
    public void setInternalLogLevel(int internalLogLevel) {
        int old = this.internalLogLevel;
        this.internalLogLevel = internalLogLevel;
        firePropertyChange(PROPERTY_INTERNAL_LOGLEVEL, old, internalLogLevel);
    }

    /**
     * Each level accessor tests one literal mask; each setter changes just that bit and goes
     * through setInternalLogLevel, e.g. setInternalLogLevelError(true) on 3 gives 19.
     */
    public boolean isInternalLogLevelDebug() {
        return Utilities.areBitsSet(internalLogLevel, 1);
    }

    public void setInternalLogLevelDebug(boolean set) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, set, 1));
    }

    public boolean isInternalLogLevelInfo() {
        return Utilities.areBitsSet(internalLogLevel, 2);
    }

    public void setInternalLogLevelInfo(boolean set) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, set, 2));
    }

    public boolean isInternalLogLevelNotice() {
        return Utilities.areBitsSet(internalLogLevel, 4);
    }

    public void setInternalLogLevelNotice(boolean set) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, set, 4));
    }

    public boolean isInternalLogLevelWarning() {
        return Utilities.areBitsSet(internalLogLevel, 8);
    }

    public void setInternalLogLevelWarning(boolean set) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, set, 8));
    }

    public boolean isInternalLogLevelError() {
        return Utilities.areBitsSet(internalLogLevel, 16);
    }

    public void setInternalLogLevelError(boolean set) {
        setInternalLogLevel(Utilities.setBits(internalLogLevel, set, 16));
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes through the result.
     */
    public byte[] getMulticast() {
        return Arrays.copyOf(multicast, multicast.length);
    }

    /**
     * Copies the argument, so later changes to the caller's array do not reach this object; a null
     * argument throws NullPointerException at multicast.length. The previous array goes to
     * listeners as the old value, which rollback later restores.
     */
    public void setMulticast(byte[] multicast) {
        byte[] old = this.multicast;
        this.multicast = Arrays.copyOf(multicast, multicast.length);
        firePropertyChange(PROPERTY_MULTICAST, old, this.multicast);
    }

    /**
     * Returns null until initDefaults or readData has set a mode.
     */
    public DisplayMode getDefaultDisplaMode() {
        return defaultDisplayMode;
    }

    public void setDefaultDisplayMode(DisplayMode defaultDisplayMode) {
        DisplayMode old = this.defaultDisplayMode;
        this.defaultDisplayMode = defaultDisplayMode;
        firePropertyChange(PROPERTY_DEFAULT_DISPLAY_MODE, old, this.defaultDisplayMode);
    }

    public int getActiveWindowLayout() {
        return activeWindowLayout;
    }

    public void setActiveWindowLayout(int activeWindowLayout) {
        int old = this.activeWindowLayout;
        this.activeWindowLayout = activeWindowLayout;
        firePropertyChange(PROPERTY_ACTIVE_WINDOW_LAYOUT, old, activeWindowLayout);
    }

    public String getROCommunity() {
        return roCommunity;
    }

    public void setROCommunity(String roCommunity) {
        String old = this.roCommunity;
        this.roCommunity = roCommunity;
        firePropertyChange(PROPERTY_ROCOMMUNITY, old, roCommunity);
    }

    public String getRWCommunity() {
        return rwCommunity;
    }

    public void setRWCommunity(String rwCommunity) {
        String old = this.rwCommunity;
        this.rwCommunity = rwCommunity;
        firePropertyChange(PROPERTY_RWCOMMUNITY, old, rwCommunity);
    }

    /**
     * Commit and rollback reach these eleven nested containers in addition to this object's own
     * properties.
     */
    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        return Arrays.asList(systemData, networkDataCurrent1, networkDataPreset1, displayData, osdData, sntpData, syslogData, syslogData2, snmpData, snmpData2, ldapData);
    }

    /**
     * Restores one recorded change by calling the setter for its property name with the old value,
     * which in turn fires a new change event; names not matched here are ignored. Integer and
     * boolean old values must be non-null, since unboxing a null after the cast throws
     * NullPointerException.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object oldValue) {
        if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(oldValue));
        } else if (PROPERTY_INTERNAL_LOGLEVEL.equals(propertyName)) {
            setInternalLogLevel(Integer.class.cast(oldValue));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_DEBUG.equals(propertyName)) {
            // Restoring a per-bit name goes through its boolean setter, which changes only that
            // bit of the current level rather than the whole recorded integer.
            setInternalLogLevelDebug(Boolean.class.cast(oldValue));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_INFO.equals(propertyName)) {
            setInternalLogLevelInfo(Boolean.class.cast(oldValue));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_NOTICE.equals(propertyName)) {
            setInternalLogLevelNotice(Boolean.class.cast(oldValue));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_WARNING.equals(propertyName)) {
            setInternalLogLevelWarning(Boolean.class.cast(oldValue));
        } else if (PROPERTY_INTERNAL_LOGLEVEL_ERROR.equals(propertyName)) {
            setInternalLogLevelError(Boolean.class.cast(oldValue));
        } else if (PROPERTY_DISPLAY_TIMEOUT.equals(propertyName)) {
            setDisplayTimeout(Integer.class.cast(oldValue));
        } else if (PROPERTY_DISCONNECT_TIMEOUT.equals(propertyName)) {
            setDisconnectTimeout(Integer.class.cast(oldValue));
        } else if (PROPERTY_LOGOUT_TIMEOUT.equals(propertyName)) {
            setLogoutTimeout(Integer.class.cast(oldValue));
        } else if (PROPERTY_MULTICAST.equals(propertyName)) {
            setMulticast(byte[].class.cast(oldValue));
        } else if (PROPERTY_FORCE_BITS.equals(propertyName)) {
            // Restoring the whole integer refires every per-bit event through the listener, while
            // each per-bit name below changes only its own mask.
            setForceBits(Integer.class.cast(oldValue));
        } else if (PROPERTY_FORCE_BITS_DEFAULT.equals(propertyName)) {
            setDefault(Boolean.class.cast(oldValue));
        } else if (PROPERTY_FORCE_BITS_LANECHO.equals(propertyName)) {
            setLanEcho(Boolean.class.cast(oldValue));
        } else if (PROPERTY_FORCE_BITS_DUALHEADASYNC.equals(propertyName)) {
            setDualHeadAsync(Boolean.class.cast(oldValue));
        } else if (PROPERTY_FORCE_BITS_LOCKEDID.equals(propertyName)) {
            setLockEdid(Boolean.class.cast(oldValue));
        } else if (PROPERTY_FORCE_BITS_AUDIOMIXING.equals(propertyName)) {
            setAudioMixing(Boolean.class.cast(oldValue));
        } else if (PROPERTY_FORCE_BITS_ENABLEMSC.equals(propertyName)) {
            setEnableMsc(Boolean.class.cast(oldValue));
        } else if (PROPERTY_FORCE_BITS_HOTMOUSE.equals(propertyName)) {
            setHotMouse(Boolean.class.cast(oldValue));
        } else if (PROPERTY_DEFAULT_DISPLAY_MODE.equals(propertyName)) {
            setDefaultDisplayMode(DisplayMode.class.cast(oldValue));
        } else if (PROPERTY_ACTIVE_WINDOW_LAYOUT.equals(propertyName)) {
            setActiveWindowLayout(Integer.class.cast(oldValue));
        } else if (PROPERTY_ROCOMMUNITY.equals(propertyName)) {
            setROCommunity(String.valueOf(oldValue));
        } else if (PROPERTY_RWCOMMUNITY.equals(propertyName)) {
            setRWCommunity(String.valueOf(oldValue));
        }
    }

    /**
     * Writes fields in the exact order readData reads them, with no names or tags, so any change
     * in order, width or version gate here needs the same change in readData. FINER logging is
     * checked once, so the per-field log calls cost nothing when it is off.
     */
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level level = Level.FINER;
        final boolean loggable = LOG.isLoggable(level);
        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());

        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Name"});
        }
        // Name, info and device come from the nested system data but are written inline here, with
        // fixed widths of 16, 64 and 16.
        cfgWriter.writeString(systemData.getName(), 16);
        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Info"});
        }
        cfgWriter.writeString(systemData.getInfo(), 64);
        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Device"});
        }
        cfgWriter.writeString(systemData.getDevice(), 16);

        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_PRESET1});
        }
        // Preset before current, matching readData.
        getNetworkDataPreset1().writeData(cfgWriter);
        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_CURRENT1});
        }
        getNetworkDataCurrent1().writeData(cfgWriter);

        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FORCE_BITS});
        }
        cfgWriter.writeInteger(forceBits);

        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_DISPLAY_TIMEOUT});
        }
        cfgWriter.writeInteger(displayTimeout);
        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_DISCONNECT_TIMEOUT});
        }
        cfgWriter.writeInteger(disconnectTimeout);
        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_LOGOUT_TIMEOUT});
        }
        cfgWriter.writeInteger(logoutTimeout);
        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_INTERNAL_LOGLEVEL});
        }
        // Display data sits between the logout timeout and the internal log level in the stream.
        getDisplayData().writeData(cfgWriter);
        cfgWriter.writeInteger(internalLogLevel);

        // Written as last read; a freshly built object writes 0, since initDefaults does not set
        // it.
        cfgWriter.writeInteger(internalSysLevel);

        getSntpData().writeData(cfgWriter);

        getSyslogData().writeData(cfgWriter);
        getSyslogData2().writeData(cfgWriter);

        getSnmpData().writeData(cfgWriter);
        getSnmpData2().writeData(cfgWriter);

        getLdapData().writeData(cfgWriter);

        // multicast address is stored in reverse byte order
        for (int idx = multicast.length; idx > 0; --idx) {
            if (loggable) {
                LOG.log(level, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_MULTICAST, idx - 1});
            }
            // Trace: multicast {a, b, c, d} goes out as d, c, b, a, each through write4Byte.
            cfgWriter.write4Byte(multicast[idx - 1]);
        }


        // All four window layouts follow in index order.
        for (int idx = 0; idx < windowLayoutDatas.length; ++idx) {
            windowLayoutDatas[idx].writeData(cfgWriter);
        }

        if (loggable) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_DEFAULT_DISPLAY_MODE});
        }

        // Stored as the mode's id, which readData maps back with DisplayMode.valueOfId.
        cfgWriter.writeInteger(defaultDisplayMode.getId());

        // Version gates: OSD data only above V0104, active window layout above V0105, community
        // strings above V0106; an older version writes a shorter block, and readData uses the same
        // version checks to read it.
        if (this.getConfigDataManager().getConfigMetaData().getVersion() > Version.V0104) {

            getOsdData().writeData(cfgWriter);
        }

        if (this.getConfigDataManager().getConfigMetaData().getVersion() > Version.V0105) {
            if (loggable) {
                LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ACTIVE_WINDOW_LAYOUT});
            }
            cfgWriter.writeInteger(activeWindowLayout);
        }

        if (this.getConfigDataManager().getConfigMetaData().getVersion() > Version.V0106) {
            if (loggable) {
                LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_ROCOMMUNITY});
            }
            cfgWriter.writeString(this.getROCommunity(), 16);
            if (loggable) {
                LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_RWCOMMUNITY});
            }
            cfgWriter.writeString(this.getRWCommunity(), 16);
        }

    }

    /**
     * Reads each field in writeData's order. For scalar properties the value is always consumed
     * first and applied only when isPropertyChangedByUI reports no local edit, so the stream stays
     * aligned while pending UI edits survive a reload. Nested containers read their own blocks and
     * make that decision themselves.
     */
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level level = Level.FINER;
        final boolean loggable = LOG.isLoggable(level);
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        int readStatus = cfgReader.readInteger();
        if (!this.isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(readStatus);
        }
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Name"});
        }
        // System data strings are checked against the nested container's own change flags under
        // their full property names.
        String name = cfgReader.readString(16);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Name")) {
            systemData.setName(name);
        }
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Info"});
        }

        String info = cfgReader.readString(64);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Info")) {
            systemData.setInfo(info);
        }
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Device"});
        }
        String device = cfgReader.readString(16);
        if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Device")) {
            systemData.setDevice(device);
        }
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_PRESET1});
        }
        getNetworkDataPreset1().readData(cfgReader);
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_DATA_CURRENT1});
        }
        getNetworkDataCurrent1().readData(cfgReader);
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FORCE_BITS});
        }
        // Applying force bits goes through setForceBits, so a read also fires the per-bit events.
        int readForceBits = cfgReader.readInteger();
        if (!this.isPropertyChangedByUI(PROPERTY_FORCE_BITS)) {
            setForceBits(readForceBits);
        }

        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_DISPLAY_TIMEOUT});
        }

        int readDisplayTimeout = cfgReader.readInteger();
        if (!this.isPropertyChangedByUI(PROPERTY_DISPLAY_TIMEOUT)) {
            setDisplayTimeout(readDisplayTimeout);
        }
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_DISCONNECT_TIMEOUT});
        }
        int readDisconnectTimeout = cfgReader.readInteger();
        if (!this.isPropertyChangedByUI(PROPERTY_DISCONNECT_TIMEOUT)) {
            setDisconnectTimeout(readDisconnectTimeout);
        }
        if (loggable) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_LOGOUT_TIMEOUT});
        }
        int readLogoutTimeout = cfgReader.readInteger();
        if (!this.isPropertyChangedByUI(PROPERTY_LOGOUT_TIMEOUT)) {
            setLogoutTimeout(readLogoutTimeout);
        }
        if (loggable) {
            LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), PROPERTY_INTERNAL_LOGLEVEL});
        }

        // Display data precedes the log level in the stream, mirroring writeData.
        getDisplayData().readData(cfgReader);
        int readInternalLogLevel = cfgReader.readInteger();
        if (!this.isPropertyChangedByUI(PROPERTY_INTERNAL_LOGLEVEL)) {
            setInternalLogLevel(readInternalLogLevel);
        }

        // Assigned without a UI check or a change event.
        internalSysLevel = cfgReader.readInteger();

        getSntpData().readData(cfgReader);

        getSyslogData().readData(cfgReader);
        getSyslogData2().readData(cfgReader);

        getSnmpData().readData(cfgReader);
        getSnmpData2().readData(cfgReader);

        getLdapData().readData(cfgReader);

        // multicast address is stored in reverse byte order
        byte[] newValue = new byte[multicast.length];
        for (int idx = newValue.length; idx > 0; --idx) {
            if (loggable) {
                LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_MULTICAST, idx - 1});
            }
            newValue[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!this.isPropertyChangedByUI(PROPERTY_MULTICAST)) {
            this.setMulticast(newValue);
        }
        for (int idx = 0; idx < windowLayoutDatas.length; ++idx) {
            windowLayoutDatas[idx].readData(cfgReader);
        }

        // Read before the UI check so the stream advances even when the current mode is kept.
        int value = cfgReader.readInteger();
        if (!this.isPropertyChangedByUI(PROPERTY_DEFAULT_DISPLAY_MODE)) {
            // An id that DisplayMode.valueOfId rejects with IllegalArgumentException is logged at
            // SEVERE and replaced by FULLSCREEN instead of failing the whole read.
            try {
                setDefaultDisplayMode(DisplayMode.valueOfId(value));
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, "set DisplayMode to FullScreen", ex);
                setDefaultDisplayMode(DisplayMode.FULLSCREEN);
            }
        }

        // Same version gates as writeData; for V0104 and older, none of the tail is read, and OSD
        // data, active layout and communities keep their current values.
        if (this.getConfigDataManager().getConfigMetaData().getVersion() > Version.V0104) {

            getOsdData().readData(cfgReader);

        }

        if (this.getConfigDataManager().getConfigMetaData().getVersion() > Version.V0105) {
            if (loggable) {
                LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ACTIVE_WINDOW_LAYOUT});
            }
            int readActiveWindowlayout = cfgReader.readInteger();
            if (!this.isPropertyChangedByUI(PROPERTY_ACTIVE_WINDOW_LAYOUT)) {
                setActiveWindowLayout(readActiveWindowlayout);
            }
        }

        if (this.getConfigDataManager().getConfigMetaData().getVersion() > Version.V0106) {
            if (loggable) {
                LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), PROPERTY_ROCOMMUNITY});
            }
            // Both community strings are read before their UI checks, keeping the stream aligned
            // as with the fields above.
            String tempROCommunity = cfgReader.readString(16);
            if (!this.isPropertyChangedByUI(PROPERTY_ROCOMMUNITY)) {
                setROCommunity(tempROCommunity);
            }
            if (loggable) {
                LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), PROPERTY_RWCOMMUNITY});
            }
            String tempRWCommunity = cfgReader.readString(16);
            if (!this.isPropertyChangedByUI(PROPERTY_RWCOMMUNITY)) {
                setRWCommunity(tempRWCommunity);
            }
        }

    }

    /**
     * Wraps the array in an ArrayIterable, or an empty one when the array is null, so callers can
     * iterate without a null check.
     */
    public Iterable<WindowLayoutData> getWindowLayoutDatas() {
        return windowLayoutDatas == null ? new ArrayIterable<WindowLayoutData>(new WindowLayoutData[0]) : new ArrayIterable<WindowLayoutData>(windowLayoutDatas);
    }

}
