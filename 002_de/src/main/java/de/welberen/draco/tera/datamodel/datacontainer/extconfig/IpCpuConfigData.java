/*
 * Holds one device's network settings (hostname, DHCP flag, IPv4 addresses as byte arrays, syslog
 * port) along with time zone, keyboard layout, hot key, format version, MAC string and a validity
 * state, and converts them from and to a text format of lower-case key=value lines. readData
 * resets every field to its default and then fills fields from a map with upper-cased keys;
 * version is read first because it decides whether the MAC and which DNS keys are read. writeData
 * emits the text the other way round, stores a trimmed copy as raw data and hands the bytes to a
 * CfgWriter. Setters copy arrays in, getters copy them out, and setters fire property changes
 * through the shared support once the constructor is done. A listener registered on the first read
 * or write switches the state to VALID when one of this object's tracked properties changes.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/**
 * State is NOTSET after defaults and VALID after a read or a tracked property change; this class
 * never sets RESET itself, but isStatusReset reports it when set from outside.
 */
public class IpCpuConfigData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(IpCpuConfigData.class.getName());


    /**
     * Event names are this prefix plus a field name, e.g. IpCpuConfigData.Hostname. The bare FIELD
     * names are the keys of the text format: upper-cased when looked up in the read map,
     * lower-cased when written.
     */
    public static final String PROPERTY_BASE = "IpCpuConfigData.";
    public static final String FIELD_HOSTNAME = "Hostname";
    public static final String PROPERTY_HOSTNAME = PROPERTY_BASE + FIELD_HOSTNAME;

    public static final String FIELD_DHCP = "Dhcp";
    public static final String PROPERTY_DHCP = PROPERTY_BASE + FIELD_DHCP;

    public static final String FIELD_IPADDRESS = "IpAddress";
    public static final String PROPERTY_IPADDRESS = PROPERTY_BASE + FIELD_IPADDRESS;

    public static final String FIELD_SUBNETMASK = "SubNetmask";
    public static final String PROPERTY_SUBNETMASK = PROPERTY_BASE + FIELD_SUBNETMASK;

    public static final String FIELD_GATEWAY = "Gateway";
    public static final String PROPERTY_GATEWAY = PROPERTY_BASE + FIELD_GATEWAY;

    public static final String FIELD_DNSSERVER = "DnsServer";
    public static final String PROPERTY_DNSSERVER = PROPERTY_BASE + FIELD_DNSSERVER;

    public static final String FIELD_DNSSERVER0 = "DnsServer0";
    public static final String PROPERTY_DNSSERVER0 = PROPERTY_BASE + FIELD_DNSSERVER0;

    public static final String FIELD_DNSSERVER1 = "DnsServer1";
    public static final String PROPERTY_DNSSERVER1 = PROPERTY_BASE + FIELD_DNSSERVER1;

    public static final String FIELD_NTPSERVER = "NtpServer";
    public static final String PROPERTY_NTPSERVER = PROPERTY_BASE + FIELD_NTPSERVER;

    public static final String FIELD_SYSLOGSERVER = "SyslogServer";
    public static final String PROPERTY_SYSLOGSERVER = PROPERTY_BASE + FIELD_SYSLOGSERVER;

    public static final String FIELD_SYSLOGPORT = "SyslogPort";
    public static final String PROPERTY_SYSLOGPORT = PROPERTY_BASE + FIELD_SYSLOGPORT;

    public static final String FIELD_TIMEZONE = "TimeZone";
    public static final String PROPERTY_TIMEZONE = PROPERTY_BASE + FIELD_TIMEZONE;

    public static final String FIELD_KEYBOARDLAYOUT = "KeyboardLayout";
    public static final String PROPERTY_KEYBOARDLAYOUT = PROPERTY_BASE + FIELD_KEYBOARDLAYOUT;

    public static final String FIELD_HOTKEY = "Hotkey";
    public static final String PROPERTY_HOTKEY = PROPERTY_BASE + FIELD_HOTKEY;

    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;

    public static final String FIELD_VERSION = "Version";
    public static final String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION;

    public static final String FIELD_MACADDRESS = "Mac";
    public static final String PROPERTY_MACADDRESS = PROPERTY_BASE + FIELD_MACADDRESS;

    /**
     * Raw has no FIELD counterpart: readData looks it up under this full name, not an upper-cased
     * key, and writeData never writes it.
     */
    public static final String PROPERTY_RAW = PROPERTY_BASE + "Raw";

    /**
     * The numeric value is compared with >= V2 in readData and writeData to switch on the version
     * and MAC keys and the two-DNS-server keys.
     */
    public enum ConfigVersion implements Nameable{
        V1("1.0", 1),
        V2("2.0", 2);

        private final String version;
        private final int versionValue;

        private ConfigVersion(String version, int versionValue) {
            this.version = version;
            this.versionValue = versionValue;
        }

        @Override
        public String getName() {
            return version;
        }

        public int getVersionValue() {
            return versionValue;
        }

        /**
         * Matches the exact name, e.g. "2.0" gives V2; any other string, including null or "2",
         * falls back to V1 rather than throwing.
         */
        public static IpCpuConfigData.ConfigVersion versionOf(String version) {
            for (IpCpuConfigData.ConfigVersion configVersion : values()) {
                if (configVersion.getName().equals(version)) {
                    return configVersion;
                }
            }
            return ConfigVersion.V1;
        }
    }

    /**
     * Holds the trimmed text of the last writeData, or the Raw entry of the last read map; nothing
     * in this class parses it back into the fields.
     */
    private String rawData;
    private String hostname;
    private boolean dhcp;
    /**
     * Each address array is replaced by a fresh copy in its setter, never changed in place; these
     * initial arrays are overwritten by initDefaults.
     */
    private byte[] ipAddress = new byte[4];
    private byte[] subnetmask = new byte[4];
    private byte[] gateway = new byte[4];
    private byte[] dnsServer = new byte[4];
    private byte[] dnsServer0 = new byte[4];
    private byte[] dnsServer1 = new byte[4];
    private byte[] ntpServer = new byte[4];
    private byte[] syslogServer = new byte[4];
    /**
     * 514 is also restored by readData when a syslog entry yields port 0.
     */
    private int syslogPort = 514;
    private TeraConstants.TimeZone timeZone;
    private TeraConstants.ExtendedKeyboard keyboardLayout;
    private TeraConstants.IpCpuHotKey hotKey;
    private ConfigVersion version;
    private String macaddress;
    private State state;
    /**
     * Plain flag without a change event; in this class only its two accessors touch it.
     */
    private boolean dataChanged;
    /**
     * Guards initPropertyChangeListener so the state listener is added once per object.
     */
    private boolean propertyChangeListenerInitalized;
    /**
     * Gates change events in the setters. Its initializer runs after the super constructor
     * returns, so it is still false during the constructor's initDefaults call and the defaults
     * raise no events.
     */
    private boolean fpceEnabled = false;

    /**
     * Defaults are filled silently before events are enabled. The state listener is not registered
     * here but on the first readData or writeData.
     */
    public IpCpuConfigData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super (pcs, configDataManager, oid, fqn);
        initDefaults();
        fpceEnabled = true;
        addChangedListener(null);
    }

    /**
     * Synchronized together with the flag so that two threads doing a first read or write at once
     * cannot register two listeners.
     */
    private synchronized void initPropertyChangeListener() {
        if (!propertyChangeListenerInitalized) {
            getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // The support is shared with other data objects, so only indexed events whose
                    // index equals this object's OId are considered.
                    if (evt instanceof IndexedPropertyChangeEvent && ((IndexedPropertyChangeEvent) evt).getIndex() == getOId()) {
                        // PROPERTY_STATE is not in this list, so the setState call below, which
                        // fires that event, does not re-enter this branch. PROPERTY_HOTKEY is
                        // absent too, so a hot key change alone leaves the state unchanged.
                        if (PROPERTY_HOSTNAME.equals(evt.getPropertyName())  ||
                                PROPERTY_DHCP.equals(evt.getPropertyName()) ||
                                PROPERTY_IPADDRESS.equals(evt.getPropertyName()) ||
                                PROPERTY_SUBNETMASK.equals(evt.getPropertyName()) ||
                                PROPERTY_GATEWAY.equals(evt.getPropertyName()) ||
                                PROPERTY_DNSSERVER.equals(evt.getPropertyName()) ||
                                PROPERTY_DNSSERVER0.equals(evt.getPropertyName()) ||
                                PROPERTY_DNSSERVER1.equals(evt.getPropertyName()) ||
                                PROPERTY_VERSION.equals(evt.getPropertyName()) ||
                                PROPERTY_MACADDRESS.equals(evt.getPropertyName()) ||
                                PROPERTY_NTPSERVER.equals(evt.getPropertyName()) ||
                                PROPERTY_SYSLOGSERVER.equals(evt.getPropertyName()) ||
                                PROPERTY_SYSLOGPORT.equals(evt.getPropertyName()) ||
                                PROPERTY_TIMEZONE.equals(evt.getPropertyName()) ||
                                PROPERTY_KEYBOARDLAYOUT.equals(evt.getPropertyName())) {
                            setState(State.VALID);
                        }
                    }
                }
            });
            propertyChangeListenerInitalized = true;
        }
    }
    /**
     * Called by the constructor and at the start of every readData, so keys missing from a read
     * map end up at these values instead of keeping earlier ones. State is set last to NOTSET
     * because, once the listener exists, the setters before it may have switched it to VALID.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        setHostname("DEFAULT-SETTINGS");
        setDhcp(true);
        setIpAddress(new byte[]{0, 0, 0, 0});
        setSubnetmask(new byte[]{(byte) 255, (byte) 255, (byte) 255, 0});
        setGateway(new byte[]{0, 0, 0, 0});
        setDnsServer(new byte[]{0, 0, 0, 0});
        setDnsServer0(new byte[]{0, 0, 0, 0});
        setDnsServer1(new byte[]{0, 0, 0, 0});
        setNtpServer(new byte[]{0, 0, 0, 0});
        setSyslogServer(new byte[]{0, 0, 0, 0});
        setSyslogPort(514);
        setTimeZone(TeraConstants.TimeZone.UNKNOWN);
        setKeyboardLayout(TeraConstants.ExtendedKeyboard.UNKNOWN);
        setHotKey(TeraConstants.IpCpuHotKey.UNKNOWN);
        setVersion(ConfigVersion.V1);
        setState(State.NOTSET);
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        String oldValue = this.hostname;
        this.hostname = hostname;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_HOSTNAME, oldValue, this.hostname);
        }
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(boolean dhcp) {
        boolean oldValue = this.dhcp;
        this.dhcp = dhcp;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_DHCP, oldValue, this.dhcp);
        }
    }

    /**
     * Returns a copy so callers cannot change the stored address; the setter copies its argument
     * as well, and a null argument throws NullPointerException at .length.
     */
    public byte[] getIpAddress() {
        return Arrays.copyOf(ipAddress, ipAddress.length);
    }

    public void setIpAddress(byte[] ipAddress) {
        // The previous array is passed as the old value; because a new array is stored on every
        // call, old and new are never the same object.
        byte[] oldValue = this.ipAddress;
        this.ipAddress = Arrays.copyOf(ipAddress, ipAddress.length);
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_IPADDRESS, oldValue, this.ipAddress);
        }
    }

    public byte[] getSubnetmask() {
        return Arrays.copyOf(subnetmask, subnetmask.length);
    }

    public void setSubnetmask(byte[] subnetmask) {
        byte[] oldValue = this.subnetmask;
        this.subnetmask = Arrays.copyOf(subnetmask, subnetmask.length);
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_SUBNETMASK, oldValue, this.subnetmask);
        }
    }

    public byte[] getGateway() {
        return Arrays.copyOf(gateway, gateway.length);
    }

    public void setGateway(byte[] gateway) {
        byte[] oldValue = this.gateway;
        this.gateway = Arrays.copyOf(gateway, gateway.length);
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_GATEWAY, oldValue, this.gateway);
        }
    }

    public byte[] getDnsServer() {
        return Arrays.copyOf(dnsServer, dnsServer.length);
    }

    public void setDnsServer(byte[] dnsServer) {
        byte[] oldValue = this.dnsServer;
        this.dnsServer = Arrays.copyOf(dnsServer, dnsServer.length);
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_DNSSERVER, oldValue, this.dnsServer);
        }
    }

    public byte[] getDnsServer0() {
        return Arrays.copyOf(dnsServer0, dnsServer0.length);
    }

    public void setDnsServer0(byte[] dnsServer0) {
        byte[] oldValue = this.dnsServer0;
        this.dnsServer0 = Arrays.copyOf(dnsServer0, dnsServer0.length);
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_DNSSERVER0, oldValue, this.dnsServer0);
        }
    }

    public byte[] getDnsServer1() {
        return Arrays.copyOf(dnsServer1, dnsServer1.length);
    }

    public void setDnsServer1(byte[] dnsServer1) {
        byte[] oldValue = this.dnsServer1;
        this.dnsServer1 = Arrays.copyOf(dnsServer1, dnsServer1.length);
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_DNSSERVER1, oldValue, this.dnsServer1);
        }
    }

    public byte[] getNtpServer() {
        return Arrays.copyOf(ntpServer, ntpServer.length);
    }

    public void setNtpServer(byte[] ntpServer) {
        byte[] oldValue = this.ntpServer;
        this.ntpServer = Arrays.copyOf(ntpServer, ntpServer.length);
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_NTPSERVER, oldValue, this.ntpServer);
        }
    }

    public byte[] getSyslogServer() {
        return Arrays.copyOf(syslogServer, syslogServer.length);
    }

    public void setSyslogServer(byte[] syslogServer) {
        byte[] oldValue = this.syslogServer;
        this.syslogServer = Arrays.copyOf(syslogServer, syslogServer.length);
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_SYSLOGSERVER, oldValue, this.syslogServer);
        }
    }

    public int getSyslogPort() {
        return syslogPort;
    }

    public void setSyslogPort(int syslogPort) {
        int oldValue = this.syslogPort;
        this.syslogPort = syslogPort;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_SYSLOGPORT, oldValue, this.syslogPort);
        }
    }

    public TeraConstants.TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TeraConstants.TimeZone timeZone) {
        TeraConstants.TimeZone oldValue = this.timeZone;
        this.timeZone = timeZone;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_TIMEZONE, oldValue, timeZone);
        }
    }

    public TeraConstants.ExtendedKeyboard getKeyboardLayout() {
        return keyboardLayout;
    }

    public void setKeyboardLayout(TeraConstants.ExtendedKeyboard keyboardLayout) {
        TeraConstants.ExtendedKeyboard oldValue = this.keyboardLayout;
        this.keyboardLayout = keyboardLayout;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_KEYBOARDLAYOUT, oldValue, keyboardLayout);
        }
    }

    public TeraConstants.IpCpuHotKey getHotKey() {
        return hotKey;
    }

    public void setHotKey(TeraConstants.IpCpuHotKey hotKey) {
        TeraConstants.IpCpuHotKey oldValue = this.hotKey;
        this.hotKey = hotKey;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_HOTKEY, oldValue, hotKey);
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Fires PROPERTY_STATE, which the listener in initPropertyChangeListener does not react to.
     */
    public void setState(State newState) {
        State oldValue = state;
        this.state = newState;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_STATE, oldValue, state);
        }
    }

    public boolean isStatusReset() {
        return state == State.RESET;
    }

    public boolean isStatusValid() {
        return state == State.VALID;
    }

    public boolean isStatusNotSet() {
        return state == State.NOTSET;
    }

    public ConfigVersion getVersion() {
        return version;
    }

    public void setVersion(ConfigVersion version) {
        ConfigVersion oldValue = this.version;
        this.version = version;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_VERSION, oldValue, version);
        }
    }

    public String getMacAddress() {
        return macaddress;
    }

    /**
     * Unlike the other setters, this one fires its event without checking fpceEnabled.
     */
    public void setMacAddress(String macaddress) {
        String oldValue = this.macaddress;
        this.macaddress = macaddress;
        firePropertyChange(PROPERTY_MACADDRESS, oldValue, this.macaddress);
    }

    /**
     * Read data from the given property/value pairs.
     *
     * @param map          property/value pairs
     * @param extenderData extender the configuration belongs to
     */
    public void readData(Map<String, String> map, ExtenderData extenderData) {
        // The listener is registered before defaults are reapplied, so the events of every setter
        // below can reach it.
        initPropertyChangeListener();
        initDefaults();
        // Keys are expected upper-cased, e.g. VERSION and HOSTNAME. A missing version key leaves
        // V1 from initDefaults, which turns off the MAC and the two-DNS-server branches below.
        if (map.containsKey(FIELD_VERSION.toUpperCase())) {
            try {
                setVersion(ConfigVersion.versionOf(map.get(FIELD_VERSION.toUpperCase())));
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "Invalid Version");
                // initDefaults() already set state
            }
        }
        // Only a V2 map is read for a MAC; in a V1 map a MAC key is ignored and the MAC keeps its
        // previous value, since initDefaults does not reset it.
        if (getVersion().getVersionValue() >= ConfigVersion.V2.getVersionValue()) {
            if (map.containsKey(FIELD_MACADDRESS.toUpperCase())) {
                try {
                    setMacAddress(map.get(FIELD_MACADDRESS.toUpperCase()));
                } catch (IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.WARNING, "Invalid Mac Address");
                    // initDefaults() already set state
                }
            }
        }
        if (map.containsKey(PROPERTY_RAW)) {
            setRawData(map.get(PROPERTY_RAW));
        }
        if (map.containsKey(FIELD_HOSTNAME.toUpperCase())) {
            setHostname(map.get(FIELD_HOSTNAME.toUpperCase()));
        }
        if (map.containsKey(FIELD_DHCP.toUpperCase())) {
            // Compared after upper-casing, so on, On and ON enable DHCP; any other value, off
            // included, disables it.
            setDhcp("ON".equals(map.get(FIELD_DHCP.toUpperCase()).toUpperCase()));
        }
        if (map.containsKey(FIELD_IPADDRESS.toUpperCase())) {
            String address = map.get(FIELD_IPADDRESS.toUpperCase());
            String[] parts = address.split("/");
            if (parts.length > 0 && IpUtil.isValidIp(parts[0])) {
                setIpAddress(IpUtil.getAddressByte(parts[0]));
            }
            if (parts.length == 2) {
                // convert the part after '/' into a subnet mask
                String mask = IpUtil.getSubnetMask(parts[1]);
                if (IpUtil.isValidIp(mask)) {
                    setSubnetmask(IpUtil.getAddressByte(mask));
                } else {
                    LOG.log(System.Logger.Level.WARNING, "Invalid Subnetmask");
                }
            }
        }
        if (map.containsKey(FIELD_GATEWAY.toUpperCase())) {
            String gateway = map.get(FIELD_GATEWAY.toUpperCase());
            if (IpUtil.isValidIp(gateway)) {
                setGateway(IpUtil.getAddressByte(gateway));
            } else {
                LOG.log(System.Logger.Level.WARNING, "Invalid Gateway");
            }
        }
        // V2 reads DnsServer0 and DnsServer1, V1 reads only DnsServer; the keys of the other
        // version are ignored even when present. The log messages number the V2 servers 1 and 2.
        if (getVersion().getVersionValue() >= ConfigVersion.V2.getVersionValue()) {
            if (map.containsKey(FIELD_DNSSERVER0.toUpperCase())) {
                String dnsServer0 = map.get(FIELD_DNSSERVER0.toUpperCase());
                if (IpUtil.isValidIp(dnsServer0)) {
                    setDnsServer0(IpUtil.getAddressByte(dnsServer0));
                } else {
                    LOG.log(System.Logger.Level.WARNING, "Invalid DnsServer 1");
                }
            }
            if (map.containsKey(FIELD_DNSSERVER1.toUpperCase())) {
                String dnsServer1 = map.get(FIELD_DNSSERVER1.toUpperCase());
                if (IpUtil.isValidIp(dnsServer1)) {
                    setDnsServer1(IpUtil.getAddressByte(dnsServer1));
                } else {
                    LOG.log(System.Logger.Level.WARNING, "Invalid DnsServer 2");
                }
            }
        } else {
            if (map.containsKey(FIELD_DNSSERVER.toUpperCase())) {
                String dnsServer = map.get(FIELD_DNSSERVER.toUpperCase());
                if (IpUtil.isValidIp(dnsServer)) {
                    setDnsServer(IpUtil.getAddressByte(dnsServer));
                } else {
                    LOG.log(System.Logger.Level.WARNING, "Invalid DnsServer");
                }
            }
        }
        if (map.containsKey(FIELD_NTPSERVER.toUpperCase())) {
            String ntpServer = map.get(FIELD_NTPSERVER.toUpperCase());
            if (IpUtil.isValidIp(ntpServer)) {
                setNtpServer(IpUtil.getAddressByte(ntpServer));
            } else {
                LOG.log(System.Logger.Level.WARNING, "Invalid NtpServer");
            }
        }
        if (map.containsKey(FIELD_SYSLOGSERVER.toUpperCase())) {
            String syslogServer = map.get(FIELD_SYSLOGSERVER.toUpperCase());
            String[] syslog = syslogServer.split(":");
            if (syslog.length != 2 || !IpUtil.isValidIp(syslog[0])) {
                LOG.log(System.Logger.Level.WARNING, "Invalid SyslogServer");
            } else {
                try {
                    int port = Integer.parseInt(syslog[1]);
                    setSyslogServer(IpUtil.getAddressByte(syslog[0]));
                    setSyslogPort(port);
                } catch (NumberFormatException ex) {
                    LOG.log(System.Logger.Level.WARNING, "Invalid SyslogServer");
                }
            }
            if (syslogPort == 0) {
                setSyslogPort(514);
            }
        }
        // If the alias lookup throws IllegalArgumentException, the UNKNOWN time zone set by
        // initDefaults remains; keyboard layout and hot key below follow the same rule.
        if (map.containsKey(FIELD_TIMEZONE.toUpperCase())) {
            try {
                setTimeZone(TeraConstants.TimeZone.valueOfAlias(map.get(FIELD_TIMEZONE.toUpperCase())));
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "Invalid TimeZone");
                // initDefaults() already set state
            }
        }
        if (map.containsKey(FIELD_KEYBOARDLAYOUT.toUpperCase())) {
            try {
                setKeyboardLayout(TeraConstants.ExtendedKeyboard.valueOfKey(map.get(FIELD_KEYBOARDLAYOUT.toUpperCase())));
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "Invalid ExtendedKeyboard");
                // initDefaults() already set state
            }
        }
        if (map.containsKey(FIELD_HOTKEY.toUpperCase())) {
            try {
                setHotKey(TeraConstants.IpCpuHotKey.valueOfKey(map.get(FIELD_HOTKEY.toUpperCase())));
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "Invalid HotKey");
                // initDefaults() already set state
            }
        }
        // Set unconditionally: entries rejected above leave their defaults in place, yet the
        // object still ends up VALID.
        setState(State.VALID);
    }

    /**
     * Write data to the given writer.
     *
     * @param writer target writer
     * @throws ConfigException if writing fails
     */
    public void writeData(CfgWriter writer) throws ConfigException {
        // Output is one line per key, e.g. hostname=DEFAULT-SETTINGS then dhcp=on, in the fixed
        // order below.
        try {
            initPropertyChangeListener();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Only V2 writes a version line; V1 output has none, which readData in turn reads as
            // V1.
            if (getVersion().getVersionValue() >= ConfigVersion.V2.getVersionValue()) {
                writeKeyValue(baos, FIELD_VERSION, getVersion().getName());
            }
            writeKeyValue(baos, FIELD_HOSTNAME, getHostname().toUpperCase());
            // Written lower-case; readData compares case-insensitively, so this round-trips.
            writeKeyValue(baos, FIELD_DHCP, isDhcp() ? "on" : "off");
            String subnetMask = IpUtil.getAddressString(getSubnetmask());
            // Written as address/suffix, where the suffix comes from IpUtil.getSubnetAddress on
            // the dotted mask, the reverse direction of readData's getSubnetMask. When
            // IpUtil.isDeactivated reports the address as off, the key is written with an empty
            // value.
            String address = IpUtil.getAddressString(ipAddress) + "/" + IpUtil.getSubnetAddress(subnetMask);
            writeKeyValue(baos, FIELD_IPADDRESS, IpUtil.isDeactivated(IpUtil.getAddressString(ipAddress)) ? "" : address);
            String gateway = IpUtil.getAddressString(getGateway());
            writeKeyValue(baos, FIELD_GATEWAY, IpUtil.isDeactivated(gateway) ? "" : gateway);
            if (getVersion().getVersionValue() >= ConfigVersion.V2.getVersionValue()) {
                String dnsServer0 = IpUtil.getAddressString(getDnsServer0());
                writeKeyValue(baos, FIELD_DNSSERVER0, IpUtil.isDeactivated(dnsServer0) ? "" : dnsServer0);
                String dnsServer1 = IpUtil.getAddressString(getDnsServer1());
                writeKeyValue(baos, FIELD_DNSSERVER1, IpUtil.isDeactivated(dnsServer1) ? "" : dnsServer1);
            } else {
                String dnsServer = IpUtil.getAddressString(getDnsServer());
                writeKeyValue(baos, FIELD_DNSSERVER, IpUtil.isDeactivated(dnsServer) ? "" : dnsServer);
            }
            String ntpServer = IpUtil.getAddressString(getNtpServer());
            writeKeyValue(baos, FIELD_NTPSERVER, IpUtil.isDeactivated(ntpServer) ? "" : ntpServer);
            String syslogServer = IpUtil.getAddressString(getSyslogServer());
            if (IpUtil.isDeactivated(syslogServer) || getSyslogPort() == 0) {
                writeKeyValue(baos, FIELD_SYSLOGSERVER, "");
            } else {
                String syslog = String.format("%s:%s", syslogServer, String.valueOf(getSyslogPort()));
                writeKeyValue(baos, FIELD_SYSLOGSERVER, syslog);
            }
            // These three lines need non-null time zone, keyboard layout and hot key, which
            // initDefaults provides as UNKNOWN.
            writeKeyValue(baos, FIELD_TIMEZONE, getTimeZone().getAlias());
            writeKeyValue(baos, FIELD_KEYBOARDLAYOUT, getKeyboardLayout().getKey().toLowerCase());
            writeKeyValue(baos, FIELD_HOTKEY, String.valueOf(getHotKey().getId()));
            // parse output and set the raw data
            byte[] data = baos.toByteArray();
            // rawData is refreshed from the generated bytes before they go to the writer.
            parseRawData(data);
            writer.writeByteArray(data);
        } catch (IOException ex) {
            // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, so the checked
            // exception is wrapped here as a ConfigException.
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * Emits key=value followed by a newline, key lower-cased, e.g. timezone=...; getBytes()
     * without an argument encodes in the platform default charset.
     */
    private void writeKeyValue(ByteArrayOutputStream baos, String key, String value) throws IOException {
        baos.write(key.toLowerCase().getBytes());
        baos.write("=".getBytes());
        baos.write(value.getBytes());
        baos.write("\n".getBytes());
    }

    /**
     * Reads the generated bytes back with the configuration's charset, trims every line, drops
     * blank ones and joins the rest with newlines into rawData.
     */
    private void parseRawData(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        CfgReader reader = new CfgReader(bais, getConfigDataManager().getCharset());
        final StringBuilder sbRawData = new StringBuilder();
        try {
            while (reader.available() > 0) {
                // Passes at most 100 as the read limit, or what remains if less; with 130 bytes
                // left the limits are 100 and then 30.
                String line = reader.readLine(reader.available() < 100 ? reader.available() : 100).trim();
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\n");
                }
            }
            setRawData(sbRawData.toString());
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }
}
