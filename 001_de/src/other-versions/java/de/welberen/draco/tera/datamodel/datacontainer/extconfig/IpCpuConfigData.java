/*
 * Holds an extender CPU's network and locale settings: the hostname, a DHCP flag, and the IPv4
 * address, subnet mask, gateway, DNS server and NTP server as four-byte arrays, plus a time zone,
 * a keyboard layout and a validity state. readData resets all fields to defaults, applies entries
 * from a key/value map and ends in state VALID. writeData serializes the current values as
 * lowercase "key=value" lines, stores a trimmed copy in rawData and passes the bytes to a
 * CfgWriter. Every configuration setter fires a property change, and a listener that either method
 * installs turns any later change of those fields into state VALID.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IpCpuConfigData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(IpCpuConfigData.class.getName());

    /**
     * Property names are this prefix plus a field name, for example "IpCpuConfigData.Hostname";
     * the bare field names also serve as map keys in readData (uppercased, "HOSTNAME") and as
     * output keys in writeData (lowercased, "hostname").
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
    public static final String FIELD_NTPSERVER = "NtpServer";
    public static final String PROPERTY_NTPSERVER = PROPERTY_BASE + FIELD_NTPSERVER;
    public static final String FIELD_TIMEZONE = "TimeZone";
    public static final String PROPERTY_TIMEZONE = PROPERTY_BASE + FIELD_TIMEZONE;
    public static final String FIELD_KEYBOARDLAYOUT = "KeyboardLayout";
    public static final String PROPERTY_KEYBOARDLAYOUT = PROPERTY_BASE + FIELD_KEYBOARDLAYOUT;
    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;

    /**
     * Unlike the other fields, the raw text is looked up in the readData map under this full
     * property name rather than an uppercased field name, and setRawData fires no event.
     */
    public static final String PROPERTY_RAW = PROPERTY_BASE + "Raw";

    /**
     * initDefaults leaves the state NOTSET, readData ends in VALID, and the change listener moves
     * it to VALID when a configuration field changes. Each constant takes its display text from
     * the Bundle entry of the same name, which getName returns.
     */
    public enum State implements Nameable {

        VALID(Bundle.IpCpuConfigData_State_Valid()),
        INVALID(Bundle.IpCpuConfigData_State_Invalid()),
        RESET(Bundle.IpCpuConfigData_State_Reset()),
        NOTSET(Bundle.IpCpuConfigData_State_NotSet());

        private final String name;

        private State(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Holds either the map value read by readData or a line-by-line copy of the text built by
     * writeData; it is never parsed back into the other fields.
     */
    private String rawData;
    private String hostname;
    private boolean dhcp;
    private byte[] ipAddress = new byte[4];
    private byte[] subnetmask = new byte[4];
    private byte[] gateway = new byte[4];
    private byte[] dnsServer = new byte[4];
    private byte[] ntpServer = new byte[4];
    private TeraConstants.TimeZone timeZone;
    private TeraConstants.ExtendedKeyboard keyboardLayout;
    private State state;
    /**
     * Only callers use this flag: nothing in this class reads or sets it, and changing it fires no
     * event.
     */
    private boolean dataChanged;
    /**
     * Guards initPropertyChangeListener so the state listener is added at most once per object.
     */
    private boolean propertyChangeListenerInitalized;

    /**
     * A fresh object starts in state NOTSET because the VALID listener is only added by the first
     * readData or writeData call.
     */
    public IpCpuConfigData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
        addChangedListener(null);
    }

    /**
     * The method is synchronized together with the flag check, so two threads calling readData or
     * writeData at the same moment cannot register two listeners on the shared change support.
     */
    private synchronized void initPropertyChangeListener() {

        if (this.propertyChangeListenerInitalized) {
            return;
        }

        // Any change of a configuration field of this object marks the configuration as valid
        getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The change support is passed in from outside and may carry events for other
                // objects. The listener therefore ignores plain events and indexed events with
                // another index; only events indexed with this object's oid count.
                if (!((evt instanceof IndexedPropertyChangeEvent) && ((IndexedPropertyChangeEvent) evt).getIndex() == getOId())) {
                    return;
                }

                // PROPERTY_STATE is not in this list, so the event fired by the setState call
                // below is ignored by this listener instead of triggering it again.
                if (PROPERTY_HOSTNAME.equals(evt.getPropertyName())
                        || PROPERTY_DHCP.equals(evt.getPropertyName())
                        || PROPERTY_IPADDRESS.equals(evt.getPropertyName())
                        || PROPERTY_SUBNETMASK.equals(evt.getPropertyName())
                        || PROPERTY_GATEWAY.equals(evt.getPropertyName())
                        || PROPERTY_DNSSERVER.equals(evt.getPropertyName())
                        || PROPERTY_NTPSERVER.equals(evt.getPropertyName())
                        || PROPERTY_TIMEZONE.equals(evt.getPropertyName())
                        || PROPERTY_KEYBOARDLAYOUT.equals(evt.getPropertyName())) {

                    setState(State.VALID);
                }
            }
        });

        this.propertyChangeListenerInitalized = true;
    }

    /**
     * Sets the factory values through the setters, so each one fires a change event.
     * setState(NOTSET) comes last because, once the listener is installed, the earlier setters may
     * already have switched the state to VALID, and this call puts it back.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        setHostname("DEFAULT-SETTINGS");
        setDhcp(true);
        setIpAddress(new byte[]{0, 0, 0, 0});
        setSubnetmask(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0});
        setGateway(new byte[]{0, 0, 0, 0});
        setDnsServer(new byte[]{0, 0, 0, 0});
        setNtpServer(new byte[]{0, 0, 0, 0});
        setTimeZone(TeraConstants.TimeZone.UTC_PLUS_1);
        TeraConstants.ExtendedKeyboard keyboardLayout = this.keyboardLayout;
        setKeyboardLayout(TeraConstants.ExtendedKeyboard.US);
        setState(State.NOTSET);
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return this.dataChanged;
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
        firePropertyChange(PROPERTY_HOSTNAME, oldValue, this.hostname);
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(boolean dhcp) {
        boolean oldValue = this.dhcp;
        this.dhcp = dhcp;
        firePropertyChange(PROPERTY_DHCP, oldValue, this.dhcp);
    }

    /**
     * Returns a copy, so changing the result leaves this object unchanged; the other address
     * getters work the same way.
     */
    public byte[] getIpAddress() {
        return Arrays.copyOf(this.ipAddress, this.ipAddress.length);
    }

    /**
     * Stores a copy of the argument. A null argument throws NullPointerException at
     * ipAddress.length, and an array of any length is accepted. The other address setters behave
     * the same way.
     */
    public void setIpAddress(byte[] ipAddress) {
        byte[] oldValue = this.ipAddress;
        this.ipAddress = Arrays.copyOf(ipAddress, ipAddress.length);
        firePropertyChange(PROPERTY_IPADDRESS, oldValue, this.ipAddress);
    }

    public byte[] getSubnetmask() {
        return Arrays.copyOf(this.subnetmask, this.subnetmask.length);
    }

    public void setSubnetmask(byte[] subnetmask) {
        byte[] oldValue = this.subnetmask;
        this.subnetmask = Arrays.copyOf(subnetmask, subnetmask.length);
        firePropertyChange(PROPERTY_SUBNETMASK, oldValue, this.subnetmask);
    }

    public byte[] getGateway() {
        return Arrays.copyOf(this.gateway, this.gateway.length);
    }

    public void setGateway(byte[] gateway) {
        byte[] oldValue = this.gateway;
        this.gateway = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY, oldValue, this.gateway);
    }

    public byte[] getDnsServer() {
        return Arrays.copyOf(this.dnsServer, this.dnsServer.length);
    }

    public void setDnsServer(byte[] dnsServer) {
        byte[] oldValue = this.dnsServer;
        this.dnsServer = Arrays.copyOf(dnsServer, dnsServer.length);
        firePropertyChange(PROPERTY_DNSSERVER, oldValue, this.dnsServer);
    }

    public byte[] getNtpServer() {
        return Arrays.copyOf(this.ntpServer, this.ntpServer.length);
    }

    public void setNtpServer(byte[] ntpServer) {
        byte[] oldValue = this.ntpServer;
        this.ntpServer = Arrays.copyOf(ntpServer, ntpServer.length);
        firePropertyChange(PROPERTY_NTPSERVER, oldValue, this.ntpServer);
    }

    public TeraConstants.TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TeraConstants.TimeZone timeZone) {
        TeraConstants.TimeZone oldValue = this.timeZone;
        this.timeZone = timeZone;
        firePropertyChange(PROPERTY_TIMEZONE, oldValue, timeZone);
    }

    public TeraConstants.ExtendedKeyboard getKeyboardLayout() {
        return keyboardLayout;
    }

    public void setKeyboardLayout(TeraConstants.ExtendedKeyboard keyboardLayout) {
        TeraConstants.ExtendedKeyboard oldValue = this.keyboardLayout;
        this.keyboardLayout = keyboardLayout;
        firePropertyChange(PROPERTY_KEYBOARDLAYOUT, oldValue, keyboardLayout);
    }

    public State getState() {
        return state;
    }

    /**
     * Any State value is stored, and the PROPERTY_STATE event this fires does not trigger the
     * VALID listener.
     */
    public void setState(State valid) {
        State oldValue = this.state;
        this.state = valid;
        firePropertyChange(PROPERTY_STATE, oldValue, this.state);
    }

    public boolean isStatusReset() {
        return this.state == State.RESET;
    }

    public boolean isStatusValid() {
        return this.state == State.VALID;
    }

    public boolean isStatusNotSet() {
        return this.state == State.NOTSET;
    }

    /**
     * Installs the listener first and then resets all fields, so a value missing from the map
     * falls back to its default instead of keeping an earlier one. The state ends VALID even when
     * the map is empty. A key present with a null value throws NullPointerException in the DHCP
     * and IP address branches.
     */
    public void readData(Map<String, String> map, ExtenderData extenderData) {
        initPropertyChangeListener();
        initDefaults();

        String key;

        if (map.containsKey(PROPERTY_RAW)) {
            setRawData(map.get(PROPERTY_RAW));
        }

        key = FIELD_HOSTNAME.toUpperCase();
        if (map.containsKey(key)) {
            setHostname(map.get(key));
        }

        key = FIELD_DHCP.toUpperCase();
        if (map.containsKey(key)) {
            // The comparison ignores case, so "on", "ON" or "On" give true and any other text,
            // such as "yes", gives false.
            setDhcp("ON".equals(map.get(key).toUpperCase()));
        }

        key = FIELD_IPADDRESS.toUpperCase();
        if (map.containsKey(key)) {
            String address = map.get(key);
            String[] parts = address.split("/");
            setIpAddress(IpUtil.getAddressByte(parts[0]));
            if (parts.length == 2) {
                String mask = IpUtil.getSubnetMask(parts[1]);
                setSubnetmask(IpUtil.getAddressByte(mask));
            }
        } else {
            setSubnetmask(IpUtil.getAddressByte("255.255.255.0"));
        }

        key = FIELD_GATEWAY.toUpperCase();
        if (map.containsKey(key)) {
            setGateway(IpUtil.getAddressByte(map.get(key)));
        }

        key = FIELD_DNSSERVER.toUpperCase();
        if (map.containsKey(key)) {
            setDnsServer(IpUtil.getAddressByte(map.get(key)));
        }

        key = FIELD_NTPSERVER.toUpperCase();
        if (map.containsKey(key)) {
            setNtpServer(IpUtil.getAddressByte(map.get(key)));
        }

        // The time zone and keyboard layout go through the enums' alias and key lookups, which
        // mirror the getAlias and getKey calls in writeData.
        key = FIELD_TIMEZONE.toUpperCase();
        if (map.containsKey(key)) {
            setTimeZone(TeraConstants.TimeZone.valueOfAlias(map.get(key)));
        }

        key = FIELD_KEYBOARDLAYOUT.toUpperCase();
        if (map.containsKey(key)) {
            setKeyboardLayout(TeraConstants.ExtendedKeyboard.valueOfKey(map.get(key)));
        }

        // This call comes after all setters, so the result is VALID whatever the listener did
        // along the way.
        setState(State.VALID);
    }

    /**
     * The whole text is built in memory first, so nothing reaches the writer if a value cannot be
     * formatted. A null hostname, time zone or keyboard layout throws NullPointerException before
     * anything is written. Lines are written in the order hostname, dhcp, ipaddress, gateway,
     * dnsserver, ntpserver, timezone, keyboardlayout.
     */
    public void writeData(CfgWriter writer) throws ConfigException {

        try {
            initPropertyChangeListener();

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The hostname is written uppercased, so a name read as "cpu-1" is written back as
            // "CPU-1".
            writeKeyValue(baos, FIELD_HOSTNAME, getHostname().toUpperCase());
            // The flag is written in lowercase, and readData compares without case, so the value
            // reads back as the same flag.
            writeKeyValue(baos, FIELD_DHCP, isDhcp() ? "on" : "off");

            // The address line joins the address, "/" and the value IpUtil.getSubnetAddress
            // returns for the mask. If IpUtil.isDeactivated accepts the address string, the line's
            // value is left empty and the mask is not written at all.
            String subnetMask = IpUtil.getAddressString(getSubnetmask());
            String address = IpUtil.getAddressString(ipAddress) + "/" + IpUtil.getSubnetAddress(subnetMask);
            writeKeyValue(baos, FIELD_IPADDRESS, IpUtil.isDeactivated(IpUtil.getAddressString(ipAddress)) ? "" : address);

            String gateway = IpUtil.getAddressString(getGateway());
            // The gateway, DNS and NTP lines follow the same rule: an address that
            // IpUtil.isDeactivated accepts is written as an empty value, giving a line such as
            // "gateway=".
            writeKeyValue(baos, FIELD_GATEWAY, IpUtil.isDeactivated(gateway) ? "" : gateway);

            String dnsServer = IpUtil.getAddressString(getDnsServer());
            writeKeyValue(baos, FIELD_DNSSERVER, IpUtil.isDeactivated(dnsServer) ? "" : dnsServer);
            String ntpServer = IpUtil.getAddressString(getNtpServer());
            writeKeyValue(baos, FIELD_NTPSERVER, IpUtil.isDeactivated(ntpServer) ? "" : ntpServer);
            writeKeyValue(baos, FIELD_TIMEZONE, getTimeZone().getAlias());
            writeKeyValue(baos, FIELD_KEYBOARDLAYOUT, getKeyboardLayout().getKey().toLowerCase());
            
            // rawData is refreshed from the same bytes before they go to the writer, so it matches
            // the output even if writeByteArray then throws.
            final byte[] data = baos.toByteArray();
            this.parseRawData(data);
            writer.writeByteArray(data);

        } catch (IOException ex) {
            // Any IOException from the block is rethrown as a ConfigException with code -7.
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * Writes one line made of the key in lowercase, "=", the value and a newline, so ("Dhcp",
     * "on") gives "dhcp=on\n". getBytes uses the platform default charset, and nothing is escaped,
     * so a value containing "=" or a newline is written as it is.
     */
    private void writeKeyValue(ByteArrayOutputStream baos, String key, String value) throws IOException {
        baos.write(key.toLowerCase().getBytes());
        baos.write("=".getBytes());
        baos.write(value.getBytes());
        baos.write("\n".getBytes());
    }

    /**
     * Re-reads the generated bytes with a CfgReader and rebuilds the text one line at a time,
     * trimming each line and dropping empty ones. It then stores the result in rawData with a
     * newline after every line.
     */
    private void parseRawData(byte[] data) {

        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final CfgReader reader = new CfgReader(bais);
        final StringBuilder sbRawData = new StringBuilder();
        try {
            while (reader.available() > 0) {
                // Each readLine call is given the smaller of 100 and the number of bytes left, and
                // the loop runs until the reader reports nothing available.
                String line = reader.readLine((reader.available() < 100 ? reader.available() : 100)).trim();
                if (line.isEmpty()) {
                    continue;
                }
                sbRawData.append(line);
                sbRawData.append("\n");
            }
            this.setRawData(sbRawData.toString());
        } catch (ConfigException ex) {
            // A read failure is only logged; rawData then keeps its previous value and writeData
            // continues.
            LOG.log(Level.SEVERE, null, ex);
        }
    }
}
