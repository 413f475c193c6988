/*
 * Holds the system-wide configuration as one container of child data objects plus a few bit fields
 * and strings of its own, and converts it to and from a configuration stream. The constructor
 * builds every child, registers listeners that split the force-bits and internal-log-level
 * integers into per-bit boolean property events, and then sets up commit/rollback over the
 * children. readData and writeData walk the same fixed field order through CfgReader and
 * CfgWriter, and both use the configuration version from the ConfigDataManager to decide which
 * trailing fields exist and how the master addresses are packed. Values read from the stream are
 * applied only where the UI has not already changed that property.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Container for the system configuration data.
 *
 */
public final class SystemConfigData extends AbstractData implements Communicatable {

    private final static System.Logger LOG = System.getLogger(SystemConfigData.class.getName());

    /**
     * Every property name below is this prefix plus a field name, so PROPERTY_STATUS is
     * "SystemData.Status" and PROPERTY_STATUS_GB2312 is "SystemData.Status.Gb2312".
     */
    public static final String PROPERTY_BASE = "SystemData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_STATUS_GB2312 = "Gb2312";
    public static final String PROPERTY_STATUS_GB2312 = PROPERTY_STATUS + "." + FIELD_STATUS_GB2312;
    public static final String FIELD_STATUS_JAPANESE_ENCODING = "JapaneseEncoding";
    public static final String PROPERTY_STATUS_JAPANESE_ENCODING = PROPERTY_STATUS + "." + FIELD_STATUS_JAPANESE_ENCODING;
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
    public static final String FIELD_SYSLOG_DATA = "SyslogData";
    public static final String FIELD_SNMP_DATA = "SnmpData";
    public static final String FIELD_LDAP_DATA = "LdapData";
    public static final String FIELD_DISPLAY_DATA = "DisplayData";
    public static final String FIELD_SNTP_DATA = "SntpData";
    public static final String FIELD_INTERNAL_LOGLEVEL = "InternalLogLevel";
    public static final String PROPERTY_INTERNAL_LOGLEVEL = PROPERTY_BASE + FIELD_INTERNAL_LOGLEVEL;
    /**
     * The log-level field names carry their sub-key, so PROPERTY_INTERNAL_LOGLEVEL_DEBUG is
     * "SystemData.InternalLogLevel.Debug", the same key the constructor's log-level listener fires
     * for mask 0x00000001.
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
    public static final String FIELD_READONLY_COMMUNITY = "ReadOnlyCommunity";
    public static final String PROPERTY_READONLY_COMMUNITY = PROPERTY_BASE + FIELD_READONLY_COMMUNITY;
    public static final String FIELD_READWRITE_COMMUNITY = "ReadWriteCommunity";
    public static final String PROPERTY_READWRITE_COMMUNITY = PROPERTY_BASE + FIELD_READWRITE_COMMUNITY;
	public static final String FIELD_BIND_DN = "BindDN";
	public static final String PROPERTY_BIND_DN = PROPERTY_BASE + FIELD_BIND_DN;
	public static final String FIELD_BIND_PWD = "BindPwd";
	public static final String PROPERTY_BIND_PWD = PROPERTY_BASE + FIELD_BIND_PWD;

    /**
     * Maps the name of an integer property to the BitFieldEntry objects that name its individual
     * bits; only PROPERTY_STATUS is listed, with its GB2312 and Japanese-encoding bits. Both the
     * map and the collection inside it are wrapped as unmodifiable.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    
    static {
        // Builds the status bit entries once per class load; a HashSet is used, so the entries
        // have no defined order.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GB2312, TeraConstants.System.Status.GB2312));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_JAPANESE_ENCODING, TeraConstants.System.Status.JAPANESE_ENCODING));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    
	/**
	 * Bit field read from and written to the stream as one integer; the is...() methods below each
	 * test one mask of it, and only the GB2312 and Japanese-encoding bits have setters here.
	 */
	private int status;
	private final NetworkData networkDataPreset1;
	private final NetworkData networkDataCurrent1;
	/**
	 * Bit field whose individual bits are published as separate boolean properties by the listener
	 * registered in the constructor.
	 */
	private int forceBits;
	private final SystemData systemData;
	private final AutoIdData autoIdData;
	private final AccessData accessData;
	private final SwitchData switchData;
	private final MatrixGridData matrixGridData;
	/**
	 * Bit field of enabled log levels, using masks 0x01 debug, 0x02 info, 0x04 notice, 0x08
	 * warning and 0x10 error.
	 */
	private int internalLogLevel;
	/**
	 * Kept only to carry the stream value through: readData stores it and writeData writes it back
	 * unchanged, with no accessor.
	 */
	private int internalSysLevel;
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
	 * Four bytes, each written to and read from the stream as its own 4-byte value in reverse
	 * index order; the getter and setter copy the array so callers cannot change it in place.
	 */
	private byte[] multicast = new byte[4];
	private String readOnlyCommunity;
	private String readWriteCommunity;
	/**
	 * Raw integers of the master-address block from the last readData; convertToInt checks element
	 * 3 of it to choose the layout when the version is exactly V0400. initDefaults resets it to
	 * zeros.
	 */
	private int[] masterIPRaw = new int[4];
	private String bindDN;
	private String bindPwd;

	/**
	 * Passes -1 as this container's own index and gives each child an fqn of this fqn plus "."
	 * plus its field name. Index arguments separate the paired children: syslog and SNMP use 0 and
	 * 1, and the four network blocks use 0 to 3 with the preset flag true for the two presets.
	 */
	public SystemConfigData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn) {
		super(pcs, configDataManager, -1,fqn);
		systemData = new SystemData(pcs, configDataManager, fqn + "." + FIELD_SYSTEM_DATA, this);
		autoIdData = new AutoIdData(pcs, configDataManager, fqn + "." + FIELD_AUTOID_DATA, this);
		accessData = new AccessData(pcs, configDataManager, fqn + "." + FIELD_ACCESS_DATA, this);
		switchData = new SwitchData(pcs, configDataManager, fqn + "." + FIELD_SWITCH_DATA, this);
		matrixGridData = new MatrixGridData(pcs, configDataManager, fqn + "." + FIELD_SWITCH_DATA, this);
		syslogData = new SyslogData(pcs, configDataManager, 0, fqn + "." + FIELD_SYSLOG_DATA);
		// Facilities are stored shifted left by three bits, so the first syslog gets 16 << 3 = 128
		// and the second 17 << 3 = 136.
		syslogData.setFacility(16 << 3);
		syslogData2 = new SyslogData(pcs, configDataManager, 1, fqn + "." + FIELD_SYSLOG_DATA);
		syslogData2.setFacility(17 << 3);
		snmpData = new SnmpData(pcs, configDataManager, 0, fqn + "." + FIELD_SNMP_DATA);
		snmpData2 = new SnmpData(pcs, configDataManager, 1, fqn + "." + FIELD_SNMP_DATA);
		ldapData = new LdapData(pcs, configDataManager, fqn + "." + FIELD_LDAP_DATA);
		displayData = new DisplayData(pcs, configDataManager, -1,fqn + "." + FIELD_DISPLAY_DATA);
		sntpData = new SntpData(pcs, configDataManager, fqn + "." + FIELD_SNTP_DATA);
		networkDataPreset1 = new NetworkData(pcs, configDataManager, 0, fqn + "." + FIELD_NETWORK_DATA_PRESET1, true, NetworkData.Type.PRESET1);
		networkDataCurrent1 = new NetworkData(pcs, configDataManager, 1, fqn + "." + FIELD_NETWORK_DATA_CURRENT1, false, NetworkData.Type.CURRENT1);
		networkDataPreset2 = new NetworkData(pcs, configDataManager, 2, fqn + "." + FIELD_NETWORK_DATA_PRESET2, true, NetworkData.Type.PRESET2);
		networkDataCurrent2 = new NetworkData(pcs, configDataManager, 3, fqn + "." + FIELD_NETWORK_DATA_CURRENT2, false, NetworkData.Type.CURRENT2);

		// Keys are the per-bit property names fired when forceBits changes, each paired with the
		// mask it tests. This map is local and captured by the listener below, so it is filled
		// before the listener can run.
		final Map<String, Integer> forceBitMap = new HashMap<>();
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.AutoSave", TeraConstants.System.ForceBits.AUTOSAVE);
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.ComEcho", TeraConstants.System.ForceBits.COMECHO);
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.LanEcho", TeraConstants.System.ForceBits.LANECHO);
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.Redundancy", TeraConstants.System.ForceBits.REDUNDANT);
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.Primary", TeraConstants.System.ForceBits.PRIMARY);
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.Slave", TeraConstants.System.ForceBits.SLAVE);
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.EchoOnly", TeraConstants.System.ForceBits.ECHOONLY);
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.Synchronize", TeraConstants.System.ForceBits.SYNCHRONIZE);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.Invalid", TeraConstants.System.ForceBits.INVALID);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.OldEcho", TeraConstants.System.ForceBits.OLDECHO);
        forceBitMap.put("SystemConfigData.SystemData.ForceBits.Default", TeraConstants.System.ForceBits.DEFAULT);
		forceBitMap.put("SystemConfigData.SystemData.ForceBits.RemMonitor", TeraConstants.System.ForceBits.REMMONITOR);
		forceBitMap.put("SystemConfigData.MatrixGridData.ForceBits.Grid", TeraConstants.System.ForceBits.GRID);
		forceBitMap.put("SystemConfigData.AutoIdData.ForceBits.AutoConfig", TeraConstants.System.ForceBits.AUTOCONFIG);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.Login", TeraConstants.System.ForceBits.LOGIN);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.UserLock", TeraConstants.System.ForceBits.USERLOCK);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.ConLock", TeraConstants.System.ForceBits.CONLOCK);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.UserAccess", TeraConstants.System.ForceBits.USERACCESS);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.ConAccess", TeraConstants.System.ForceBits.CONACCESS);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.CpuDisconnct", TeraConstants.System.ForceBits.CPUDISCONNECT);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.UserConOr", TeraConstants.System.ForceBits.USERCONOR);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.UserConAnd", TeraConstants.System.ForceBits.USERCONAND);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.KeepCpu", TeraConstants.System.ForceBits.KEEPCPU);
		forceBitMap.put("SystemConfigData.AccessData.ForceBits.ShowCpu", TeraConstants.System.ForceBits.SHOWCPU);
		forceBitMap.put("SystemConfigData.SwitchData.ForceBits.AutoConnect", TeraConstants.System.ForceBits.AUTOCONNECT);
		forceBitMap.put("SystemConfigData.SwitchData.ForceBits.ConDisconnect", TeraConstants.System.ForceBits.CONDISCONNECT);
		forceBitMap.put("SystemConfigData.SwitchData.ForceBits.CpuConnect", TeraConstants.System.ForceBits.CPUCONNECT);
		forceBitMap.put("SystemConfigData.SwitchData.ForceBits.CpuWatch", TeraConstants.System.ForceBits.CPUWATCH);
		forceBitMap.put("SystemConfigData.SwitchData.ForceBits.KeyboardConnect", TeraConstants.System.ForceBits.KEYBOARD);
		forceBitMap.put("SystemConfigData.SwitchData.ForceBits.MouseConnect", TeraConstants.System.ForceBits.MOUSE);
		forceBitMap.put("SystemConfigData.SwitchData.ForceBits.FKeySingle", TeraConstants.System.ForceBits.FKEYSINGLE);

		// Fans one forceBits change out into one boolean event per mapped bit: for each entry it
		// fires the key with the old and new results of Utilities.areBitsSet on that mask. For
		// example, going from 0 to a value that has only the AUTOSAVE mask set fires the AutoSave
		// key with false then true, and every other key with false and false.
		pcs.addPropertyChangeListener(PROPERTY_FORCE_BITS, new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// Old or new values that are not Numbers, such as a null old value, count as 0, so
				// every bit is then treated as cleared on that side.
				final int oldValue = getValue(evt.getOldValue());
				final int newValue = getValue(evt.getNewValue());
				for (final Map.Entry<String, Integer> entry : forceBitMap.entrySet()) {
					firePropertyChange(entry.getKey(), de.welberen.draco.datamodel.utils.Utilities.areBitsSet(oldValue, entry.getValue()), de.welberen.draco.datamodel.utils.Utilities.areBitsSet(newValue, entry.getValue()));
				}
			}

			// Accepts any Number subtype and narrows it with intValue; anything else yields 0, so
			// the loop above cannot fail on a cast.
			private int getValue(final Object object) {
				if (object instanceof Number) {
					return Number.class.cast(object).intValue();
				} else {
					return 0;
				}
			}
		});

		// Keys match PROPERTY_INTERNAL_LOGLEVEL_DEBUG through PROPERTY_INTERNAL_LOGLEVEL_ERROR, so
		// the per-level events fired below use the same names that rollbackImplImpl dispatches on.
		final Map<String, Integer> internalLogLevelMap = new HashMap<>();
		internalLogLevelMap.put("SystemData.InternalLogLevel.Debug", 0x00000001);
		internalLogLevelMap.put("SystemData.InternalLogLevel.Info", 0x00000002);
		internalLogLevelMap.put("SystemData.InternalLogLevel.Notice", 0x00000004);
		internalLogLevelMap.put("SystemData.InternalLogLevel.Warning", 0x00000008);
		internalLogLevelMap.put("SystemData.InternalLogLevel.Error", 0x00000010);

		// Same fan-out as the force-bits listener, here splitting an internalLogLevel change into
		// the five per-level boolean events. For example, going from 0x01 to 0x03 fires Debug true
		// to true and Info false to true.
		pcs.addPropertyChangeListener(PROPERTY_INTERNAL_LOGLEVEL, new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				final int oldValue = getValue(evt.getOldValue());
				final int newValue = getValue(evt.getNewValue());
				for (final Map.Entry<String, Integer> entry : internalLogLevelMap.entrySet()) {
					firePropertyChange(entry.getKey(), de.welberen.draco.datamodel.utils.Utilities.areBitsSet(oldValue, entry.getValue()), de.welberen.draco.datamodel.utils.Utilities.areBitsSet(newValue, entry.getValue()));
				}
			}

			private int getValue(final Object object) {
				if (object instanceof Number) {
					return Number.class.cast(object).intValue();
				} else {
					return 0;
				}
			}
		});

		// Called last, after every child field is assigned, so anything it draws from
		// getDependentCommitRollbacks sees the children already built.
		initCommitRollback();
	}

	/**
	 * Resets every child to its defaults and then sets this container's own values. Several
	 * defaults depend on the configuration version, so the metadata version must be set before
	 * this is called.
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
		// The facilities are set again after the syslog initDefaults calls, so whatever those
		// calls assign does not replace the 128 and 136 values.
		syslogData.setFacility(16 << 3);
		syslogData2.setFacility(17 << 3);
		snmpData.initDefaults();
		snmpData2.initDefaults();
		ldapData.initDefaults();
		displayData.initDefaults();
		sntpData.initDefaults();
		// Both presets get a fixed address, netmask and gateway with DHCP off and the API flag on;
		// the two presets differ only in the last byte of the address.
		getNetworkDataPreset1().setDhcp(false);
		getNetworkDataPreset1().setAddress1(new byte[] {(byte) 0xc0, (byte) 0xa8, (byte) 0x64, (byte) 0x63});
		getNetworkDataPreset1().setNetmask1(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x00});
		getNetworkDataPreset1().setGateway1(new byte[] {(byte) 0xc0, (byte) 0xa8, (byte) 0x64, (byte) 0x01});
		getNetworkDataPreset1().setApi(true);
		// From V0400 on, the grid flag of the first interface defaults to off; older versions
		// default it to on. The same rule is applied to preset 2 below.
		if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400)) {
			getNetworkDataPreset1().setGrid(false);
		} else {
			getNetworkDataPreset1().setGrid(true);
		}
		getNetworkDataPreset2().setDhcp(false);
		getNetworkDataPreset2().setAddress1(new byte[] {(byte) 0xc0, (byte) 0xa8, (byte) 0x64, (byte) 0x62});
		getNetworkDataPreset2().setNetmask1(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x00});
		getNetworkDataPreset2().setGateway1(new byte[] {(byte) 0xc0, (byte) 0xa8, (byte) 0x64, (byte) 0x01});
		getNetworkDataPreset2().setApi(true);
		if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400)) {
			getNetworkDataPreset2().setGrid(false);
		} else {
			getNetworkDataPreset2().setGrid(true);
		}
		// The second interface of each preset exists only from V0400 on, so its address, netmask,
		// gateway, DHCP and API defaults are set only for those versions.
		if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400)) {
			getNetworkDataPreset1().setDhcp2(false);
			getNetworkDataPreset1().setAddress2(new byte[] {(byte) 0x0a, (byte) 0x5a, (byte) 0x5a, (byte) 0x63});
			getNetworkDataPreset1().setNetmask2(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x00});
			getNetworkDataPreset1().setGateway2(new byte[] {(byte) 0x0a, (byte) 0x5a, (byte) 0x5a, (byte) 0x01});
			getNetworkDataPreset1().setApi2(true);

			getNetworkDataPreset2().setDhcp2(false);
			getNetworkDataPreset2().setAddress2(new byte[] {(byte) 0x0a, (byte) 0x5a, (byte) 0x5a, (byte) 0x62});
			getNetworkDataPreset2().setNetmask2(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x00});
			getNetworkDataPreset2().setGateway2(new byte[] {(byte) 0x0a, (byte) 0x5a, (byte) 0x5a, (byte) 0x01});
			getNetworkDataPreset2().setApi2(true);
		}
		// Assigned directly, not through setInternalLogLevel, so no change event and no per-level
		// events are fired for this reset.
		internalLogLevel = 0;
		setMulticast(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
		setReadOnlyCommunity("draco");
		setReadWriteCommunity("draco");
		setBindDN("");
		setBindPwd("");
		// Zeros in element 3 are within 0 to 255, so for a V0400 configuration convertToInt then
		// picks the one-byte-per-integer layout until the next readData.
		masterIPRaw = new int[4];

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

	public int getForceBits() {
		return forceBits;
	}

	/**
	 * Stores the value and fires PROPERTY_FORCE_BITS; the constructor's listener then fires one
	 * boolean event per named bit.
	 */
	public void setForceBits(final int forceBits) {
		final int oldValue = this.forceBits;
		this.forceBits = forceBits;
		firePropertyChange(PROPERTY_FORCE_BITS, oldValue, this.forceBits);
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Every status bit setter below goes through here, so each bit change fires a PROPERTY_STATUS
	 * event carrying the whole old and new integers.
	 */
	public void setStatus(final int status) {
		final int oldValue = this.status;
		this.status = status;
		firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
	}
	
	public boolean isGB2312() {
		return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.GB2312);
	}

	/**
	 * Read-modify-write on the current status: Utilities.setBits sets or clears only the GB2312
	 * mask and leaves the other bits as they are.
	 */
	public void setGB2312(final boolean enabled) {
		setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(getStatus(), enabled, TeraConstants.System.Status.GB2312));
	}
	
	public boolean isJapaneseEncoding() {
		return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.JAPANESE_ENCODING);
	}

	public void setJapaneseEncoding(final boolean enabled) {
		setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(getStatus(), enabled, TeraConstants.System.Status.JAPANESE_ENCODING));
	}

    /**
     * This and the following status tests have no setters here; their bits change only through
     * setStatus, for example when readData loads the status integer.
     */
    public boolean isMasterActive() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.MASTERACTIVE);
    }

    public boolean isSlaveActive() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.SLAVEACTIVE);
    }

    public boolean isMasterCpu() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.MASTERCPU);
    }

    public boolean isSlaveCpu() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.SLAVECPU);
    }

    public boolean isPrimaryCpu() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.PRIMARYCPU);
    }

    public boolean isSecondaryCpu() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.SECONDARYCPU);
    }

    public boolean isRedactive() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.System.Status.REDACTIVE);
    }

	public int getInternalLogLevel() {
		return internalLogLevel;
	}

	/**
	 * Fires PROPERTY_INTERNAL_LOGLEVEL with the old and new integers, which the constructor's
	 * listener splits into the five per-level events.
	 */
	public void setInternalLogLevel(final int internalLogLevel) {
		final int oldValue = this.internalLogLevel;
		this.internalLogLevel = internalLogLevel;
		firePropertyChange(PROPERTY_INTERNAL_LOGLEVEL, oldValue, internalLogLevel);
	}

	public boolean isInternalLogLevelDebug() {
		return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(internalLogLevel, 0x00000001);
	}

	/**
	 * Read-modify-write of bit 0x01 through setInternalLogLevel; the Info, Notice, Warning and
	 * Error setters below do the same for 0x02, 0x04, 0x08 and 0x10.
	 */
	public void setInternalLogLevelDebug(final boolean enabled) {
		setInternalLogLevel(de.welberen.draco.datamodel.utils.Utilities.setBits(internalLogLevel, enabled, 0x00000001));
	}

	public boolean isInternalLogLevelInfo() {
		return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(internalLogLevel, 0x00000002);
	}

	public void setInternalLogLevelInfo(final boolean enabled) {
		setInternalLogLevel(de.welberen.draco.datamodel.utils.Utilities.setBits(internalLogLevel, enabled, 0x00000002));
	}

	public boolean isInternalLogLevelNotice() {
		return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(internalLogLevel, 0x00000004);
	}

	public void setInternalLogLevelNotice(final boolean enabled) {
		setInternalLogLevel(de.welberen.draco.datamodel.utils.Utilities.setBits(internalLogLevel, enabled, 0x00000004));
	}

	public boolean isInternalLogLevelWarning() {
		return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(internalLogLevel, 0x00000008);
	}

	public void setInternalLogLevelWarning(final boolean enabled) {
		setInternalLogLevel(de.welberen.draco.datamodel.utils.Utilities.setBits(internalLogLevel, enabled, 0x00000008));
	}

	public boolean isInternalLogLevelError() {
		return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(internalLogLevel, 0x00000010);
	}

	public void setInternalLogLevelError(final boolean enabled) {
		setInternalLogLevel(de.welberen.draco.datamodel.utils.Utilities.setBits(internalLogLevel, enabled, 0x00000010));
	}

    /**
     * Delegates to the matrix grid child; this container keeps no grid flag of its own.
     */
    public boolean isMatrixGridEnabled() {
    	return matrixGridData.isMatrixGridEnabled();
    }

	/**
	 * Returns a copy, so changing the returned array does not alter this container or fire any
	 * event.
	 */
	public byte[] getMulticast() {
		return Arrays.copyOf(multicast, multicast.length);
	}

	/**
	 * Copies the argument, so a null argument throws NullPointerException from its length. The
	 * event carries the previous internal array as the old value and the new copy as the new
	 * value.
	 */
	public void setMulticast(final byte[] multicast) {
		byte[] oldValue = this.multicast;
		this.multicast = Arrays.copyOf(multicast, multicast.length);
		firePropertyChange(PROPERTY_MULTICAST, oldValue, this.multicast);
	}

	public String getReadOnlyCommunity() {
		return readOnlyCommunity;
	}

	/**
	 * The community strings and the bind DN and password setters below store the reference as
	 * given and fire their property events with the old and new strings.
	 */
	public void setReadOnlyCommunity(final String roc) {
		final String oldValue = readOnlyCommunity;
		readOnlyCommunity = roc;
		firePropertyChange(PROPERTY_READONLY_COMMUNITY, oldValue, roc);
	}

	public String getReadWriteCommunity() {
		return readWriteCommunity;
	}

	public void setReadWriteCommunity(final String rwc) {
		final String oldValue = readWriteCommunity;
		readWriteCommunity = rwc;
		firePropertyChange(PROPERTY_READWRITE_COMMUNITY, oldValue, rwc);
	}


	public String getBindDN() {
		return bindDN;
	}

	public void setBindDN(final String bindDN) {
		final String oldValue = this.bindDN;
		this.bindDN = bindDN;
		firePropertyChange(PROPERTY_BIND_DN, oldValue, bindDN);
	}

	public String getBindPwd() {
		return bindPwd;
	}

	public void setBindPwd(final String bindPwd) {
		final String oldValue = this.bindPwd;
		this.bindPwd = bindPwd;
		firePropertyChange(PROPERTY_BIND_PWD, oldValue, bindPwd);
	}

    /**
     * Lists the sixteen child containers that take part in commit and rollback together with this
     * one: the four network blocks and the access, auto-id, switch, system, grid, two syslog, two
     * SNMP, LDAP, display and SNTP data.
     */
    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
		return Arrays.asList(new AbstractData[] {networkDataCurrent1, networkDataPreset1, networkDataCurrent2, networkDataPreset2, accessData, autoIdData, switchData, systemData, matrixGridData, syslogData, syslogData2, snmpData, snmpData2, ldapData, displayData, sntpData});
    }

	/**
	 * Restores one property by calling its public setter, so rollback fires the same change events
	 * as a normal edit. Property names not listed here are ignored.
	 */
	@Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
		if (PROPERTY_STATUS.equals(propertyName)) {
			// The cast throws ClassCastException if the stored value is not an Integer, and a null
			// value throws NullPointerException on intValue.
			setStatus((Integer.class.cast(value)).intValue());
		} else if (PROPERTY_FORCE_BITS.equals(propertyName)) {
			setForceBits((Integer.class.cast(value)).intValue());
		} else if (PROPERTY_INTERNAL_LOGLEVEL.equals(propertyName)) {
			setInternalLogLevel((Integer.class.cast(value)).intValue());
		} else if (PROPERTY_INTERNAL_LOGLEVEL_DEBUG.equals(propertyName)) {
			// Per-level rollback sets one bit through its setter, which rewrites the whole
			// internalLogLevel integer from the current value.
			setInternalLogLevelDebug((Boolean.class.cast(value)).booleanValue());
		} else if (PROPERTY_INTERNAL_LOGLEVEL_INFO.equals(propertyName)) {
			setInternalLogLevelInfo((Boolean.class.cast(value)).booleanValue());
		} else if (PROPERTY_INTERNAL_LOGLEVEL_NOTICE.equals(propertyName)) {
			setInternalLogLevelNotice((Boolean.class.cast(value)).booleanValue());
		} else if (PROPERTY_INTERNAL_LOGLEVEL_WARNING.equals(propertyName)) {
			setInternalLogLevelWarning((Boolean.class.cast(value)).booleanValue());
		} else if (PROPERTY_INTERNAL_LOGLEVEL_ERROR.equals(propertyName)) {
			setInternalLogLevelError((Boolean.class.cast(value)).booleanValue());
		} else if (PROPERTY_MULTICAST.equals(propertyName)) {
			// setMulticast copies the array, so the stored rollback value is not shared with the
			// live field.
			setMulticast((byte[].class.cast(value)));
		} else if (PROPERTY_READONLY_COMMUNITY.equals(propertyName)) {
			setReadOnlyCommunity((String.class.cast(value)));
		} else if (PROPERTY_READWRITE_COMMUNITY.equals(propertyName)) {
			setReadWriteCommunity((String.class.cast(value)));
		} else if (PROPERTY_BIND_DN.equals(propertyName)) {
			setBindDN((String.class.cast(value)));
		} else if (PROPERTY_BIND_PWD.equals(propertyName)) {
			setBindPwd((String.class.cast(value)));
		}

	}

	/**
	 * Writes the fields in the exact order readData reads them; moving, adding or removing a write
	 * without the matching change in readData misaligns every later field in the stream. Which
	 * trailing fields are written depends on the metadata version.
	 */
	@Override
	public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        // The logger level is checked once so that the many debug calls below cost a boolean test
        // when debug logging is off.
        System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        }
		cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "SystemConfigData.SystemData.Name");
        }
		// Strings are written with fixed widths, here 16 characters for the name, 64 for the info
		// and 16 for the device.
		cfgWriter.writeString(systemData.getName(), 16);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "SystemConfigData.SystemData.Info");
        }
		cfgWriter.writeString(systemData.getInfo(), 64);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "SystemConfigData.SystemData.Device");
        }
		cfgWriter.writeString(systemData.getDevice(), 16);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_NETWORK_DATA_PRESET1);
        }
		getNetworkDataPreset1().writeData(cfgWriter);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_NETWORK_DATA_CURRENT1);
        }
		getNetworkDataCurrent1().writeData(cfgWriter);
		// Packs the master address, redundant master address and the two reserved addresses into
		// four integers; see convertToInt for the version-dependent layout.
		final int[] masterIP = convertToInt(systemData.getMasterIP(), systemData.getRedundantMasterIP(), systemData.getMasterIPReserved1(), systemData.getMasterIPReserved2());
		// Written from index 3 down to 0, so the integer built from the master address goes first,
		// then the redundant one, then reserved 1 and reserved 2; readData fills its array in the
		// same reverse order.
		for (int i = masterIP.length; i > 0; i--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), "SystemConfigData.SystemData.MasterIP", i - 1);
            }
			cfgWriter.writeInteger(masterIP[i-1]);
		}
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_FORCE_BITS);
        }
		// The force-bits, timeout and auto-id values written here are plain integers; the auto-id
		// loop writes one integer per element of the child's array.
		cfgWriter.writeInteger(forceBits);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "SystemConfigData.AccessData.TimeoutDisplay");
        }
		cfgWriter.writeInteger(accessData.getTimeoutDisplay());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "SystemConfigData.SwitchData.TimeoutDisconnect");
        }
		cfgWriter.writeInteger(switchData.getTimeoutDisconnect());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "SystemConfigData.AccessData.TimeoutLogout");
        }
		cfgWriter.writeInteger(accessData.getTimeoutLogout());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "SystemConfigData.SwitchData.TimeoutShare");
        }
		cfgWriter.writeInteger(switchData.getTimeoutShare());
		for (int idx = 0; idx < autoIdData.getAutoIdArray().length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), "SystemConfigData.AutoIdData.AutoId", idx);
            }
			cfgWriter.writeInteger(autoIdData.getAutoId(idx));
		}
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), PROPERTY_INTERNAL_LOGLEVEL);
        }
		// The log level and the raw internalSysLevel are written back to back, followed by the
		// child blocks in the order display, SNTP, two syslog, two SNMP, LDAP and then the second
		// pair of network blocks.
		cfgWriter.writeInteger(internalLogLevel);
		cfgWriter.writeInteger(internalSysLevel);
		getDisplayData().writeData(cfgWriter);
		getSntpData().writeData(cfgWriter);
		getSyslogData().writeData(cfgWriter);
		getSyslogData2().writeData(cfgWriter);
		getSnmpData().writeData(cfgWriter);
		getSnmpData2().writeData(cfgWriter);
		getLdapData().writeData(cfgWriter);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_NETWORK_DATA_PRESET2);
        }
		getNetworkDataPreset2().writeData(cfgWriter);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_NETWORK_DATA_CURRENT2);
        }
		getNetworkDataCurrent2().writeData(cfgWriter);
		// Multicast bytes go out from index 3 down to 0, each as a 4-byte value.
		for (int i = multicast.length; i > 0; i--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_MULTICAST, i - 1);
            }
			cfgWriter.write4Byte(multicast[i-1]);
		}
		// Community strings, 16 characters each, exist only from V0400 on.
		if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400)) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_READONLY_COMMUNITY);
            }
			cfgWriter.writeString(getReadOnlyCommunity(), 16);
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_READWRITE_COMMUNITY);
            }
			cfgWriter.writeString(getReadWriteCommunity(), 16);
		}
		// Bind DN (128 characters) and password (16 characters) are written only when the version
		// equals V0401 exactly, not for any later version; readData applies the same test.
		if (getConfigDataManager().getConfigMetaData().getVersion() == Version.V0401) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_BIND_DN);
            }
			cfgWriter.writeString(getBindDN(), 128);
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_BIND_PWD);
            }
			cfgWriter.writeString(getBindPwd(), 16);
		}
	}

	/**
	 * Reads the fields in the order writeData writes them. Each value is always consumed from the
	 * stream so later fields stay aligned, but most are applied only if isPropertyChangedByUI
	 * reports no UI edit of that property. Configurations older than V0304 contain only the
	 * status, name, info and device, and reading stops after those.
	 */
	@Override
	public void readData(final CfgReader cfgReader) throws ConfigException {
        System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }
		// The local shadows the field; the stream value is applied through setStatus only when the
		// UI has not changed the status, so UI edits survive a reload.
		final int status = cfgReader.readInteger();
		if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
			setStatus(status);
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), "SystemConfigData.SystemData.Name");
        }
		final String name = cfgReader.readString(16);
		if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Name")) {
			systemData.setName(name);
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), "SystemConfigData.SystemData.Info");
        }
		final String info = cfgReader.readString(64);
		if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Info")) {
			systemData.setInfo(info);
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), "SystemConfigData.SystemData.Device");
        }
		final String device = cfgReader.readString(16);
		if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.Device")) {
			systemData.setDevice(device);
		}
		// For versions below V0304 the method returns here, and everything after the device string
		// keeps its current value.
		if (getConfigDataManager().getConfigMetaData().getVersion() < Version.V0304) {
			return;
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_NETWORK_DATA_PRESET1);
        }
		getNetworkDataPreset1().readData(cfgReader);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_NETWORK_DATA_CURRENT1);
        }
        getNetworkDataCurrent1().readData(cfgReader);
		// The current block of interface 1 takes its dual-interface, API2 and grid2 flags from
		// preset 1, overriding what it just read; presets 2 and current 2 get the same three flags
		// from preset 1 further down.
		getNetworkDataCurrent1().setDualInterface(getNetworkDataPreset1().isDualInterface());
		getNetworkDataCurrent1().setApi2(getNetworkDataPreset1().isApi2());
		getNetworkDataCurrent1().setGrid2(getNetworkDataPreset1().isGrid2());

		// Sized from the system data's master address array, and read from index 3 down to 0 to
		// mirror writeData.
		final int[] newMasterIP = new int[systemData.getMasterIP().length];
		// The field points at the array that is filled next, so after the loop masterIPRaw holds
		// exactly the integers just read, which convertToInt later consults.
		this.masterIPRaw = newMasterIP;
		for (int i = newMasterIP.length; i > 0; i--) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), "SystemConfigData.SystemData.MasterIP", i - 1);
            }
			newMasterIP[i-1] = cfgReader.readInteger();
		}
		// Index 3 holds the first integer read and gives the master address, and index 2 gives the
		// redundant one; each is applied only without a UI edit.
		if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.MasterIP")) {
			systemData.setMasterIP(convertToByte(newMasterIP, 3));
		}
		if (!systemData.isPropertyChangedByUI("SystemConfigData.SystemData.RedundantMasterIP")) {
			systemData.setRedundantMasterIP(convertToByte(newMasterIP,2));
		}
		// The reserved addresses are always overwritten, with no UI check.
		systemData.setMasterIPReserved1(convertToByte(newMasterIP,1));
		systemData.setMasterIPReserved2(convertToByte(newMasterIP,0));
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_FORCE_BITS);
        }
		final int forceBits = cfgReader.readInteger();
		if (!isPropertyChangedByUI(PROPERTY_FORCE_BITS)) {
			setForceBits(forceBits);
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), "SystemConfigData.AccessData.TimeoutDisplay");
        }
		final int timeoutDisplay = cfgReader.readInteger();
		if (!accessData.isPropertyChangedByUI("SystemConfigData.AccessData.TimeoutDisplay")) {
			accessData.setTimeoutDisplay(timeoutDisplay);
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), "SystemConfigData.SwitchData.TimeoutDisconnect");
        }
		final int timeoutDisconnect = cfgReader.readInteger();
		if (!switchData.isPropertyChangedByUI("SystemConfigData.SwitchData.TimeoutDisconnect")) {
			switchData.setTimeoutDisconnect(timeoutDisconnect);
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), "SystemConfigData.AccessData.TimeoutLogout");
        }
		final int timeoutLogout = cfgReader.readInteger();
		if (!accessData.isPropertyChangedByUI("SystemConfigData.AccessData.TimeoutLogout")) {
			accessData.setTimeoutLogout(timeoutLogout);
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), "SystemConfigData.SwitchData.TimeoutShare");
        }
		final int timeoutShare = cfgReader.readInteger();
		if (!switchData.isPropertyChangedByUI("SystemConfigData.SwitchData.TimeoutShare")) {
			switchData.setTimeoutShare(timeoutShare);
		}
		// One integer is read per element of the auto-id array; a single property name is checked
		// for every index.
		for (int idx = 0; idx < autoIdData.getAutoIdArray().length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), "SystemConfigData.AutoIdData.AutoId", idx);
            }
			final int autoId = cfgReader.readInteger();
			if (!autoIdData.isPropertyChangedByUI("SystemConfigData.AutoIdData.AutoId")) {
				autoIdData.setAutoId(idx, autoId);
			}
		}
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), PROPERTY_INTERNAL_LOGLEVEL);
        }
		final int internalLogLevel = cfgReader.readInteger();
		if (!isPropertyChangedByUI(PROPERTY_INTERNAL_LOGLEVEL)) {
			setInternalLogLevel(internalLogLevel);
		}
		// Stored with no UI check and no event, and written back unchanged by writeData.
		internalSysLevel = cfgReader.readInteger();
		displayData.readData(cfgReader);
		sntpData.readData(cfgReader);
		syslogData.readData(cfgReader);
		syslogData2.readData(cfgReader);
		snmpData.readData(cfgReader);
		snmpData2.readData(cfgReader);
		ldapData.readData(cfgReader);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_NETWORK_DATA_PRESET2);
        }
		getNetworkDataPreset2().readData(cfgReader);
		// Preset 2 copies the three interface flags from preset 1, not from its own block, so
		// preset 1 decides them for every network block.
		getNetworkDataPreset2().setDualInterface(getNetworkDataPreset1().isDualInterface());
		getNetworkDataPreset2().setApi2(getNetworkDataPreset1().isApi2());
		getNetworkDataPreset2().setGrid2(getNetworkDataPreset1().isGrid2());
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_NETWORK_DATA_CURRENT2);
        }
        getNetworkDataCurrent2().readData(cfgReader);
		getNetworkDataCurrent2().setDualInterface(getNetworkDataPreset1().isDualInterface());
		getNetworkDataCurrent2().setApi2(getNetworkDataPreset1().isApi2());
		getNetworkDataCurrent2().setGrid2(getNetworkDataPreset1().isGrid2());
		// Filled from index 3 down to 0 to mirror the reverse write order, then applied as a whole
		// only without a UI edit of the multicast property.
		final byte[] newMulticast = new byte[multicast.length];
		for (int i = newMulticast.length; i > 0; i--) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_MULTICAST, i - 1);
            }
			newMulticast[i-1] = cfgReader.read4ByteValue();
		}
		if (!isPropertyChangedByUI(PROPERTY_MULTICAST)) {
			setMulticast(newMulticast);
		}
		// These version tests mirror writeData: the community strings from V0400 on, the bind DN
		// and password only at exactly V0401.
		if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400)) {
			final String readOnlyCommunity = cfgReader.readString(16);
			if (!isPropertyChangedByUI(PROPERTY_READONLY_COMMUNITY)) {
				setReadOnlyCommunity(readOnlyCommunity);
			}
			final String readWriteCommunity = cfgReader.readString(16);
			if (!isPropertyChangedByUI(PROPERTY_READWRITE_COMMUNITY)) {
				setReadWriteCommunity(readWriteCommunity);
			}
		}
		if (getConfigDataManager().getConfigMetaData().getVersion() == Version.V0401) {
			final String bindDN = cfgReader.readString(128);
			if (!isPropertyChangedByUI(PROPERTY_BIND_DN)) {
				setBindDN(bindDN);
			}
			final String bindPwd = cfgReader.readString(16);
			if (!isPropertyChangedByUI(PROPERTY_BIND_PWD)) {
				setBindPwd(bindPwd);
			}
		}
	}

	/*
	 * Depending on the version, each address is stored either as one integer with
	 * backward byte ordering, or the first address is stored as four integers, one per byte.
	 */
	private byte[] convertToByte(final int[] address, final int idx) {
		// Picks bytes for address idx out of the four raw stream integers; the stream layout
		// depends on the configuration version, so the same integers decode differently per
		// version.
		byte[] addressInByte;
		// V0401 and later always use the packed layout. At exactly V0400 the packed layout is used
		// only if address[3], the first integer read, lies outside 0 to 255, since a
		// one-byte-per-integer entry cannot. For example, a packed value of 0x0D0C0B0A exceeds 255
		// and unpacks, low byte first, to {0x0A, 0x0B, 0x0C, 0x0D}.
		if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0401)
				|| (getConfigDataManager().getConfigMetaData().getVersion() == Version.V0400 && !(address[3] <= 0xff && address[3] >= 0))) {
			// use backward byte ordering
			addressInByte = new byte[] {(byte) (address[idx] & 0xff), (byte) ((address[idx] & 0xff00) >> 8), (byte) ((address[idx] & 0xff0000) >> 16), (byte) ((address[idx] & 0xff000000) >> 24)};
		} else {
			// use non backward byte ordering
			if (idx == 3) {
				// In the one-byte-per-integer layout the four integers together form the master
				// address: integers {0x0A, 0x0B, 0x0C, 0x0D} at indices 0 to 3 give bytes {0x0A,
				// 0x0B, 0x0C, 0x0D}, each masked to its low eight bits.
				addressInByte = new byte[] {(byte) (address[0] & 0xff), (byte) (address[1] & 0xff), (byte) (address[2] & 0xff), (byte) (address[3] & 0xff)};
			} else {
				// That layout carries only the master address, so the redundant and reserved
				// addresses decode to four zero bytes.
				addressInByte = new byte[] {(byte) 0, (byte) 0, (byte) 0, (byte) 0};
			}
		}
		return addressInByte;
	}

	/**
	 * Inverse of convertToByte: it builds the four stream integers from the master, redundant and
	 * two reserved addresses. The layout choice uses masterIPRaw, the integers from the last read,
	 * so a V0400 configuration is written back in the layout it was read with.
	 */
	private int[] convertToInt(final byte[] address1, final byte[] address2, final byte[] address3, final byte[] address4) {
		int[] addressInInt = new int[4];
		// In the packed layout each address becomes one integer with byte 0 in the lowest eight
		// bits; for example, bytes {0x0A, 0x0B, 0x0C, 0x0D} become 0x0D0C0B0A. The master address
		// goes to index 3 so that writeData, writing from index 3 down, puts it first.
		if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0401)
				|| (getConfigDataManager().getConfigMetaData().getVersion() == Version.V0400 && !(masterIPRaw[3] <= 0xff && masterIPRaw[3] >= 0))) {
			// use backward byte ordering
			addressInInt[3] = (0xff & address1[3]) << 24 | (0xff & address1[2]) << 16 | (0xff & address1[1]) << 8 | (0xff & address1[0]);
			// The redundant address, reserved 1 and reserved 2 take indices 2, 1 and 0 in that
			// order, matching the indices convertToByte reads them from.
			addressInInt[2] = (0xff & address2[3]) << 24 | (0xff & address2[2]) << 16 | (0xff & address2[1]) << 8 | (0xff & address2[0]);
			addressInInt[1] = (0xff & address3[3]) << 24 | (0xff & address3[2]) << 16 | (0xff & address3[1]) << 8 | (0xff & address3[0]);
			addressInInt[0] = (0xff & address4[3]) << 24 | (0xff & address4[2]) << 16 | (0xff & address4[1]) << 8 | (0xff & address4[0]);
		} else {
			// use non backward byte ordering
			addressInInt = new int[] {(0xff & address1[0]), (0xff & address1[1]), (0xff & address1[2]), (0xff & address1[3])};
		}
		// In the other layout the result holds only the four master address bytes, each widened to
		// 0 to 255, and the redundant and reserved addresses are not stored.
		return addressInInt;
	}
}
