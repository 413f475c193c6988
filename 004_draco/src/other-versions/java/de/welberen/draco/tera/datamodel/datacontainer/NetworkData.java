/*
 * Holds one network configuration block: a 32-bit word of feature flags, twelve four-byte address,
 * netmask and gateway arrays for four interfaces, two MAC strings and an SNMP agent port. Each
 * setter reports its change as a property change event. The flag accessors read single bits of
 * networkBits, and their setters route every change through setNetworkBits. An optional listener
 * on the word's property turns each change of the word into one boolean event per named flag. Only
 * for PRESET1 objects do the Api2, Grid2 and dual-interface flags live in the word; readData and
 * writeData move the word and the arrays as thirteen integers whose layout depends on the config
 * version.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class NetworkData extends AbstractData {

    /**
     * Only PRESET1 is ever compared in this class; it decides where the Api2, Grid2 and
     * dual-interface flags are stored, and the other three constants all take the boolean path.
     */
    public enum Type {
        PRESET1, PRESET2, CURRENT1, CURRENT2
    }

    private static final Logger LOG = Logger.getLogger(NetworkData.class.getName());
    /**
     * Every PROPERTY_ name is PROPERTY_BASE plus its FIELD_ name, e.g.
     * SystemConfigData.NetworkData.Address1; the per-flag names below add one more segment to
     * PROPERTY_NETWORK_BITS, e.g. SystemConfigData.NetworkData.NetworkBits.Dhcp.
     */
    public static final String PROPERTY_BASE = "SystemConfigData.NetworkData.";
    public static final String FIELD_ADDRESS1 = "Address1";
    public static final String PROPERTY_ADDRESS1 = PROPERTY_BASE + FIELD_ADDRESS1;
    public static final String FIELD_SNMPAGENT_PORT = "SnmpAgentPort";
    public static final String PROPERTY_SNMPAGENT_PORT = PROPERTY_BASE + FIELD_SNMPAGENT_PORT;
    public static final String FIELD_NETMASK1 = "Netmask1";
    public static final String PROPERTY_NETMASK1 = PROPERTY_BASE + FIELD_NETMASK1;
    public static final String FIELD_GATEWAY1 = "Gateway1";
    public static final String PROPERTY_GATEWAY1 = PROPERTY_BASE + FIELD_GATEWAY1;
    public static final String FIELD_MACADDRESS1 = "MacAddress1";
    public static final String PROPERTY_MACADDRESS1 = PROPERTY_BASE + FIELD_MACADDRESS1;
    public static final String FIELD_ADDRESS2 = "Address2";
    public static final String PROPERTY_ADDRESS2 = PROPERTY_BASE + FIELD_ADDRESS2;
    public static final String FIELD_NETMASK2 = "Netmask2";
    public static final String PROPERTY_NETMASK2 = PROPERTY_BASE + FIELD_NETMASK2;
    public static final String FIELD_GATEWAY2 = "Gateway2";
    public static final String PROPERTY_GATEWAY2 = PROPERTY_BASE + FIELD_GATEWAY2;
    public static final String FIELD_ADDRESS3 = "Address3";
    public static final String PROPERTY_ADDRESS3 = PROPERTY_BASE + FIELD_ADDRESS3;
    public static final String FIELD_NETMASK3 = "Netmask3";
    public static final String PROPERTY_NETMASK3 = PROPERTY_BASE + FIELD_NETMASK3;
    public static final String FIELD_GATEWAY3 = "Gateway3";
    public static final String PROPERTY_GATEWAY3 = PROPERTY_BASE + FIELD_GATEWAY3;
    public static final String FIELD_ADDRESS4 = "Address4";
    public static final String PROPERTY_ADDRESS4 = PROPERTY_BASE + FIELD_ADDRESS4;
    public static final String FIELD_NETMASK4 = "Netmask4";
    public static final String PROPERTY_NETMASK4 = PROPERTY_BASE + FIELD_NETMASK4;
    public static final String FIELD_GATEWAY4 = "Gateway4";
    public static final String PROPERTY_GATEWAY4 = PROPERTY_BASE + FIELD_GATEWAY4;
    public static final String FIELD_MACADDRESS2 = "MacAddress2";
    public static final String PROPERTY_MACADDRESS2 = PROPERTY_BASE + FIELD_MACADDRESS2;
    public static final String FIELD_NETWORK_BITS = "NetworkBits";
    public static final String PROPERTY_NETWORK_BITS = PROPERTY_BASE + FIELD_NETWORK_BITS;
    /**
     * The flag names have no field of their own: they are event names derived from networkBits by
     * the constructor's listener and names that rollbackImplImpl maps back onto a setter.
     */
    public static final String PROPERTY_NETWORK_BITS_DHCP = PROPERTY_NETWORK_BITS + ".Dhcp";
    public static final String PROPERTY_NETWORK_BITS_DHCP2 = PROPERTY_NETWORK_BITS + ".Dhcp2";
    public static final String PROPERTY_NETWORK_BITS_API = PROPERTY_NETWORK_BITS + ".Api";
    public static final String PROPERTY_NETWORK_BITS_API2 = PROPERTY_NETWORK_BITS + ".Api2";
    public static final String PROPERTY_NETWORK_BITS_SSL = PROPERTY_NETWORK_BITS + ".Ssl";
    public static final String PROPERTY_NETWORK_BITS_SSL2 = PROPERTY_NETWORK_BITS + ".Ssl2";
    public static final String PROPERTY_NETWORK_BITS_GRID = PROPERTY_NETWORK_BITS + ".Grid";
    public static final String PROPERTY_NETWORK_BITS_GRID2 = PROPERTY_NETWORK_BITS + ".Grid2";
    public static final String PROPERTY_NETWORK_BITS_SNMP = PROPERTY_NETWORK_BITS + ".Snmp";
    public static final String PROPERTY_NETWORK_BITS_SNTP = PROPERTY_NETWORK_BITS + ".Sntp";
    public static final String PROPERTY_NETWORK_BITS_SYSLOG = PROPERTY_NETWORK_BITS + ".Syslog";
    public static final String PROPERTY_NETWORK_BITS_LDAP = PROPERTY_NETWORK_BITS + ".Ldap";
    public static final String PROPERTY_NETWORK_BITS_SNMPV3 = PROPERTY_NETWORK_BITS + ".Snmpv3";
    public static final String PROPERTY_NETWORK_BITS_DUAL = PROPERTY_NETWORK_BITS + ".Dual";
    /**
     * Packed flag word; masks as used below: Dhcp bit 0 (1), Api bit 1 (2), Grid bit 2 (4), Snmp
     * bit 5 (32), Syslog bit 6 (64), Sntp bit 7 (128), Ldap bit 10, Ssl bit 11, Snmpv3 bit 12,
     * Dhcp2 bit 16, Api2 bit 17, Grid2 bit 18, Ssl2 bit 27, Dual bit 31.
     */
    private int networkBits;
    /**
     * Each array starts as four zero bytes; setters replace the reference with a copy, while
     * getters hand out the stored array itself.
     */
    private byte[] address1 = new byte[4];
    private byte[] netmask1 = new byte[4];
    private byte[] gateway1 = new byte[4];
    private byte[] address2 = new byte[4];
    private byte[] netmask2 = new byte[4];
    private byte[] gateway2 = new byte[4];
    private byte[] address3 = new byte[4];
    private byte[] netmask3 = new byte[4];
    private byte[] gateway3 = new byte[4];
    private byte[] address4 = new byte[4];
    private byte[] netmask4 = new byte[4];
    private byte[] gateway4 = new byte[4];
    /**
     * The MAC strings and snmpAgentPort are not part of the integer stream handled by readData and
     * writeData.
     */
    private String macaddress;
    private String macaddress2;
    private int snmpAgentPort;
    /**
     * Set once by the constructor; nothing here changes it afterwards.
     */
    private Type type;

    // used instead of the network bits when the type is not PRESET1
    private boolean internalDualInterface;
    /**
     * Like internalDualInterface, these change without firing any event and are neither read by
     * readData nor written by writeData.
     */
    private boolean internalApi2;
    private boolean internalGrid2;

    public NetworkData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn, final boolean addNetworkBitsChangeListener, final Type type) {
        super(pcs, configDataManager, oid, fqn);
        this.type = type;
        // Maps each per-flag property name to its mask; only the listener below uses it. Its masks
        // must match the literals in the matching is/set methods, e.g. 65536 (bit 16) for Dhcp2,
        // or the events disagree with the getters.
        final Map<String, Integer> forceBitMap = new HashMap<>();
        forceBitMap.put(PROPERTY_NETWORK_BITS_DHCP, 1);
        forceBitMap.put(PROPERTY_NETWORK_BITS_DHCP2, 65536);
        forceBitMap.put(PROPERTY_NETWORK_BITS_API, 2);
        forceBitMap.put(PROPERTY_NETWORK_BITS_API2, 131072);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SSL, 2048);
        // 134217728 is 0x08000000, bit 27.
        forceBitMap.put(PROPERTY_NETWORK_BITS_SSL2, 134217728);
        forceBitMap.put(PROPERTY_NETWORK_BITS_GRID, 4);
        forceBitMap.put(PROPERTY_NETWORK_BITS_GRID2, 262144);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNMP, 32);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNTP, 128);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SYSLOG, 64);
        forceBitMap.put(PROPERTY_NETWORK_BITS_LDAP, 1024);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNMPV3, 4096);
        // Integer.MIN_VALUE has only bit 31, the sign bit, set (0x80000000).
        forceBitMap.put(PROPERTY_NETWORK_BITS_DUAL, Integer.MIN_VALUE);
        // Without this listener setNetworkBits still fires the whole-word event, but no per-flag
        // events are produced.
        if (addNetworkBitsChangeListener) {
            pcs.addPropertyChangeListener(PROPERTY_NETWORK_BITS, new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // Example: old word 3 and new word 1 give Api true to false and Dhcp true to
                    // true; a call is made for all fourteen map entries, changed or not.
                    int oldValue = getValue(evt.getOldValue());
                    int newValue = getValue(evt.getNewValue());
                    // The booleans come from the raw word for every type, so for non-PRESET1
                    // objects the Api2, Grid2 and Dual events follow the word, not isApi2, isGrid2
                    // or isDualInterface.
                    for (Map.Entry<String, Integer> entry : forceBitMap.entrySet()) {
                        firePropertyChange(
                                entry.getKey(),
                                Utilities.areBitsSet(oldValue, entry.getValue()),
                                Utilities.areBitsSet(newValue, entry.getValue()));
                    }
                }

                // Null or any non-Number value counts as 0, so an event without an old value
                // reports every flag as previously clear.
                private int getValue(final Object object) {
                    if (object instanceof Number) {
                        return (Number.class.cast(object)).intValue();
                    } else {
                        return 0;
                    }
                }
            });

        }
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setDhcp(false);
        setApi(true);
        setGrid(false);
        setGrid2(false);
        setDhcp2(false);
        setApi2(false);
    }

    public Type getType() {
        return type;
    }

    public int getNetworkBits() {
        return networkBits;
    }

    /**
     * Single write path for the word: every bit setter ends here, so this event, and the
     * listener's fan-out, covers all flag changes. Any int is stored as given, with no range
     * check.
     */
    public void setNetworkBits(final int networkBits) {
        final int oldValue = this.networkBits;
        this.networkBits = networkBits;
        firePropertyChange(PROPERTY_NETWORK_BITS, oldValue, this.networkBits);
    }

    /**
     * Returns the stored array itself, not a copy; writing into it changes this object without any
     * event.
     */
    public byte[] getAddress1() {
        return address1;
    }

    /**
     * Stores a copy of the same length as given, with no length check; a null argument throws
     * NullPointerException at address.length before anything changes. The old array is left
     * untouched, so the event carries two distinct arrays. The other array setters follow the same
     * pattern.
     */
    public void setAddress1(final byte[] address) {
        final byte[] oldValue = address1;
        this.address1 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS1, oldValue, this.address1);
    }

    public byte[] getAddress2() {
        return address2;
    }

    public void setAddress2(final byte[] address) {
        final byte[] oldValue = address2;
        this.address2 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS2, oldValue, this.address2);
    }

    public byte[] getAddress3() {
        return address3;
    }

    public void setAddress3(final byte[] address) {
        final byte[] oldValue = address3;
        this.address3 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS3, oldValue, this.address3);
    }

    public byte[] getAddress4() {
        return address4;
    }

    public void setAddress4(final byte[] address) {
        final byte[] oldValue = address4;
        this.address4 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS4, oldValue, this.address4);
    }

    public int getSnmpAgentPort() {
        return snmpAgentPort;
    }

    public void setSnmpAgentPort(final int port) {
        int oldValue = snmpAgentPort;
        this.snmpAgentPort = port;
        firePropertyChange(PROPERTY_SNMPAGENT_PORT, oldValue, this.snmpAgentPort);
    }

    /**
     * Reads bit 0 (mask 1) of the word; the other word-based getters follow the same pattern with
     * their own mask.
     */
    public boolean isDhcp() {
        return Utilities.areBitsSet(getNetworkBits(), 1);
    }

    /**
     * Builds the new word from the current networkBits, the flag and mask 1 via Utilities.setBits,
     * then passes it to setNetworkBits so the word event fires.
     */
    public void setDhcp(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 1));
    }

    public boolean isDhcp2() {
        return Utilities.areBitsSet(getNetworkBits(), 65536);
    }

    public void setDhcp2(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 65536));
    }

    public boolean isApi() {
        return Utilities.areBitsSet(getNetworkBits(), 2);
    }

    public void setApi(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 2));
    }

    /**
     * For PRESET1 this is bit 17 (131072) of the word; other types answer from internalApi2, which
     * readData never loads.
     */
    public boolean isApi2() {
        if (type == Type.PRESET1) {
            return Utilities.areBitsSet(getNetworkBits(), 131072);
        } else {
            return internalApi2;
        }
    }

    /**
     * For non-PRESET1 objects this only assigns the boolean: no event fires and networkBits stays
     * as it is.
     */
    public void setApi2(final boolean enabled) {
        if (type == Type.PRESET1) {
            setNetworkBits(Utilities.setBits(networkBits, enabled, 131072));
        } else {
            internalApi2 = enabled;
        }
    }

    public boolean isSSL() {
        return Utilities.areBitsSet(getNetworkBits(), 2048);
    }

    public void setSSL(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 2048));
    }

    /**
     * Unlike Api2 and Grid2, Ssl2 is read from the word (bit 27) for every type.
     */
    public boolean isSSL2() {
        return Utilities.areBitsSet(getNetworkBits(), 134217728);
    }

    public void setSSL2(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 134217728));
    }

    public boolean isGrid() {
        return Utilities.areBitsSet(getNetworkBits(), 4);
    }

    public void setGrid(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 4));
    }

    /**
     * For PRESET1 this is bit 18 (262144) of the word; otherwise the internalGrid2 boolean.
     */
    public boolean isGrid2() {
        if (type == Type.PRESET1) {
            return Utilities.areBitsSet(getNetworkBits(), 262144);
        } else {
            return internalGrid2;
        }
    }

    /**
     * Same split as setApi2: outside PRESET1 nothing is fired and the word is unchanged.
     */
    public void setGrid2(final boolean enabled) {
        if (type == Type.PRESET1) {
            setNetworkBits(Utilities.setBits(networkBits, enabled, 262144));
        } else {
            internalGrid2 = enabled;
        }
    }

    public boolean isSNMP() {
        return Utilities.areBitsSet(getNetworkBits(), 32);
    }

    public void setSNMP(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 32));
    }

    public boolean isSyslog() {
        return Utilities.areBitsSet(getNetworkBits(), 64);
    }

    public void setSyslog(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 64));
    }

    public boolean isSNTP() {
        return Utilities.areBitsSet(getNetworkBits(), 128);
    }

    public void setSNTP(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 128));
    }

    public boolean isLdap() {
        return Utilities.areBitsSet(getNetworkBits(), 1024);
    }

    public void setLdap(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 1024));
    }

    public boolean isSnmpV3() {
        return Utilities.areBitsSet(getNetworkBits(), 4096);
    }

    public void setSnmpV3(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 4096));
    }

    /**
     * For PRESET1 this tests the sign bit, so any negative word reads as true, e.g. networkBits =
     * -2147483648 alone.
     */
    public boolean isDualInterface() {
        if (type == Type.PRESET1) {
            return Utilities.areBitsSet(getNetworkBits(), Integer.MIN_VALUE);
        } else {
            return internalDualInterface;
        }
    }

    /**
     * On PRESET1, enabling it turns the word negative, e.g. 2 becomes -2147483646.
     */
    public void setDualInterface(final boolean enabled) {
        if (type == Type.PRESET1) {
            setNetworkBits(Utilities.setBits(networkBits, enabled, Integer.MIN_VALUE));
        } else {
            internalDualInterface = enabled;
        }
    }

    public byte[] getGateway1() {
        return gateway1;
    }

    /**
     * Same copy-and-fire pattern as setAddress1; a null argument throws before the field changes.
     */
    public void setGateway1(final byte[] gateway) {
        final byte[] oldValue = this.gateway1;
        this.gateway1 = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY1, oldValue, this.gateway1);
    }

    public byte[] getGateway2() {
        return gateway2;
    }

    public void setGateway2(final byte[] gateway) {
        final byte[] oldValue = this.gateway2;
        this.gateway2 = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY2, oldValue, this.gateway2);
    }

    public byte[] getGateway3() {
        return gateway3;
    }

    public void setGateway3(final byte[] gateway) {
        final byte[] oldValue = this.gateway3;
        this.gateway3 = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY3, oldValue, this.gateway3);
    }

    public byte[] getGateway4() {
        return gateway4;
    }

    public void setGateway4(final byte[] gateway) {
        final byte[] oldValue = this.gateway4;
        this.gateway4 = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY4, oldValue, this.gateway4);
    }

    public byte[] getNetmask1() {
        return netmask1;
    }

    public void setNetmask1(final byte[] netmask) {
        final byte[] oldValue = this.netmask1;
        this.netmask1 = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK1, oldValue, this.netmask1);
    }

    public byte[] getNetmask2() {
        return netmask2;
    }

    public void setNetmask2(final byte[] netmask) {
        final byte[] oldValue = this.netmask2;
        this.netmask2 = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK2, oldValue, this.netmask2);
    }

    public byte[] getNetmask3() {
        return netmask3;
    }

    public void setNetmask3(final byte[] netmask) {
        final byte[] oldValue = this.netmask3;
        this.netmask3 = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK3, oldValue, this.netmask3);
    }

    public byte[] getNetmask4() {
        return netmask4;
    }

    public void setNetmask4(final byte[] netmask) {
        final byte[] oldValue = this.netmask4;
        this.netmask4 = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK4, oldValue, this.netmask4);
    }

    public String getMacAddress1() {
        return macaddress;
    }

    /**
     * Stores the reference as given; null is accepted and no format is checked.
     */
    public void setMacAddress1(final String macaddress) {
        String oldValue = this.macaddress;
        this.macaddress = macaddress;
        firePropertyChange(PROPERTY_MACADDRESS1, oldValue, this.macaddress);
    }

    public String getMacAddress2() {
        return macaddress2;
    }

    public void setMacAddress2(final String macaddress) {
        String oldValue = this.macaddress2;
        this.macaddress2 = macaddress;
        firePropertyChange(PROPERTY_MACADDRESS2, oldValue, this.macaddress2);
    }

    /**
     * Puts one stored value back through the normal setter, so a rollback fires the same events as
     * a user change. A null value for a flag fails when the Boolean is unboxed, and a value of
     * another class throws ClassCastException. Names with no branch, such as PROPERTY_NETWORK_BITS
     * or PROPERTY_SNMPAGENT_PORT, change nothing.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        // Flags roll back one bit at a time; each setter starts from the current word, so flags
        // restored earlier keep their bits.
        if (PROPERTY_NETWORK_BITS_DHCP.equals(propertyName)) {
            setDhcp(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_DHCP2.equals(propertyName)) {
            setDhcp2(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_API.equals(propertyName)) {
            setApi(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_API2.equals(propertyName)) {
            setApi2(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SSL.equals(propertyName)) {
            setSSL(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SSL2.equals(propertyName)) {
            setSSL2(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_GRID.equals(propertyName)) {
            setGrid(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_GRID2.equals(propertyName)) {
            setGrid2(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SNMP.equals(propertyName)) {
            setSNMP(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SNTP.equals(propertyName)) {
            setSNTP(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SYSLOG.equals(propertyName)) {
            setSyslog(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_LDAP.equals(propertyName)) {
            setLdap(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_DUAL.equals(propertyName)) {
            setDualInterface(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SNMPV3.equals(propertyName)) {
            setSnmpV3(Boolean.class.cast(value));
        } else if (PROPERTY_ADDRESS1.equals(propertyName)) {
            // The setter copies the array again, so this object never shares an array with the
            // rollback value.
            setAddress1(byte[].class.cast(value));
        } else if (PROPERTY_NETMASK1.equals(propertyName)) {
            setNetmask1(byte[].class.cast(value));
        } else if (PROPERTY_GATEWAY1.equals(propertyName)) {
            setGateway1(byte[].class.cast(value));
        } else if (PROPERTY_MACADDRESS1.equals(propertyName)) {
            setMacAddress1(String.class.cast(value));
        } else if (PROPERTY_ADDRESS2.equals(propertyName)) {
            setAddress2(byte[].class.cast(value));
        } else if (PROPERTY_NETMASK2.equals(propertyName)) {
            setNetmask2(byte[].class.cast(value));
        } else if (PROPERTY_GATEWAY2.equals(propertyName)) {
            setGateway2(byte[].class.cast(value));
        } else if (PROPERTY_MACADDRESS2.equals(propertyName)) {
            setMacAddress2(String.class.cast(value));
        } else if (PROPERTY_ADDRESS3.equals(propertyName)) {
            setAddress3(byte[].class.cast(value));
        } else if (PROPERTY_NETMASK3.equals(propertyName)) {
            setNetmask3(byte[].class.cast(value));
        } else if (PROPERTY_GATEWAY3.equals(propertyName)) {
            setGateway3(byte[].class.cast(value));
        } else if (PROPERTY_ADDRESS4.equals(propertyName)) {
            setAddress4(byte[].class.cast(value));
        } else if (PROPERTY_NETMASK4.equals(propertyName)) {
            setNetmask4(byte[].class.cast(value));
        } else if (PROPERTY_GATEWAY4.equals(propertyName)) {
            setGateway4(byte[].class.cast(value));
        }
    }

    // older config versions hold only one address, one byte per int
    private byte[] convertToByte(final int[] address, final int idx) {
        byte[] addressInByte;
        // New layout (version 262144 or above): address[idx] is one packed int, lowest byte first;
        // e.g. 0x0100A8C0 gives {0xC0, 0xA8, 0x00, 0x01}. The top term shifts arithmetically, but
        // the byte cast keeps only the low eight bits.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 262144) {
            addressInByte = new byte[]{
                (byte) (address[idx] & 0xFF),
                (byte) ((address[idx] & 0xFF00) >> 8),
                (byte) ((address[idx] & 0xFF0000) >> 16),
                (byte) ((address[idx] & 0xFF000000) >> 24)
            };
        } else if (idx == 3) {
            // Old layout: only idx 3, the slot readData maps to the first interface, carries data,
            // taken from the low byte of each of the four ints; idx 0 to 2 yield four zero bytes.
            addressInByte = new byte[]{
                (byte) (address[0] & 0xFF),
                (byte) (address[1] & 0xFF),
                (byte) (address[2] & 0xFF),
                (byte) (address[3] & 0xFF)
            };
        } else {
            addressInByte = new byte[]{0, 0, 0, 0};
        }
        return addressInByte;
    }

    /**
     * Inverse of convertToByte: slot 3 packs address1 and slot 0 packs address4, because writeData
     * emits slots from 3 down to 0. Each array must hold at least four bytes, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] convertToInt(final byte[] address1, final byte[] address2, final byte[] address3, final byte[] address4) {
        int[] addressInInt = new int[4];
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 262144) {
            // e.g. address1 {0xC0, 0xA8, 0x00, 0x01} packs to 0x0100A8C0, byte 0 in the lowest
            // eight bits.
            addressInInt[3] = (((0xFF & address1[3]) << 24)
                    | ((0xFF & address1[2]) << 16)
                    | ((0xFF & address1[1]) << 8)
                    | (0xFF & address1[0]));
            addressInInt[2] = (((0xFF & address2[3]) << 24)
                    | ((0xFF & address2[2]) << 16)
                    | ((0xFF & address2[1]) << 8)
                    | (0xFF & address2[0]));
            addressInInt[1] = (((0xFF & address3[3]) << 24)
                    | ((0xFF & address3[2]) << 16)
                    | ((0xFF & address3[1]) << 8)
                    | (0xFF & address3[0]));
            addressInInt[0] = (((0xFF & address4[3]) << 24)
                    | ((0xFF & address4[2]) << 16)
                    | ((0xFF & address4[1]) << 8)
                    | (0xFF & address4[0]));
        } else {
            // Old layout keeps only address1, one byte per int; the cast sign-extends, so 0xC0 is
            // written as -64, and convertToByte's & 0xFF turns it back into 0xC0 on reading.
            // address2 to address4 are not stored.
            addressInInt = new int[]{
                (int) address1[0],
                (int) address1[1],
                (int) address1[2],
                (int) address1[3]
            };
        }
        return addressInInt;
    }

    /**
     * Writes thirteen integers: the flag word, then four for addresses, four for netmasks and four
     * for gateways. readData reads the same count in the same order, so the two must change
     * together. isLoggable is evaluated once so the log argument arrays are built only when FINER
     * is enabled.
     */
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_BITS});
        }
        cfgWriter.writeInteger(getNetworkBits());
        final int[] address = convertToInt(address1, address2, address3, address4);
        // Counts down, so slot 3 goes first: in the new layout address1, then address2 to
        // address4; in the old layout the bytes of address1 in order 3, 2, 1, 0.
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS1, Integer.valueOf(idx - 1)});
            }
            cfgWriter.writeInteger(address[idx - 1]);
        }
        // Same conversion and slot order as the addresses; netmask arrays shorter than four bytes
        // throw here.
        final int[] netmask = convertToInt(netmask1, netmask2, netmask3, netmask4);
        for (int idx = netmask.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NETMASK1, Integer.valueOf(idx - 1)});
            }
            cfgWriter.writeInteger(netmask[idx - 1]);
        }
        final int[] gateway = convertToInt(gateway1, gateway2, gateway3, gateway4);
        for (int idx = gateway.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_GATEWAY1, Integer.valueOf(idx - 1)});
            }
            cfgWriter.writeInteger(gateway[idx - 1]);
        }
    }

    /**
     * Consumes the thirteen integers that writeData produces. Every value is read from the stream
     * even when it is then discarded, so the reader stays aligned with the next field. The
     * conversion asks the ConfigDataManager for the config version, so its metadata must already
     * describe this stream.
     */
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_BITS});
        }

        final int networkBits = cfgReader.readInteger();
        // When isPropertyChangedByUI reports the word as changed, the value just read is dropped
        // and the current word is kept.
        if (!isPropertyChangedByUI(PROPERTY_NETWORK_BITS)) {
            setNetworkBits(networkBits);
        }
        int[] newAddress = new int[address1.length];
        // Fills slots from 3 down to 0, matching the order writeData emits them.
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS1, Integer.valueOf(idx - 1)});
            }
            newAddress[idx - 1] = cfgReader.readInteger();
        }

        // Slot 3 feeds address1 and slot 2 address2; in the old layout convertToByte builds
        // address1 from all four ints and returns zeros for the others.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS1)) {
            setAddress1(convertToByte(newAddress, 3));
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS2)) {
            setAddress2(convertToByte(newAddress, 2));
        }
        // address3 and address4 have no isPropertyChangedByUI check and are overwritten on every
        // read.
        setAddress3(convertToByte(newAddress, 1));
        setAddress4(convertToByte(newAddress, 0));

        int[] newNetmask = new int[netmask1.length];
        // Same slot order, conversion and guards as the address block above.
        for (int idx = newNetmask.length; idx > 0; idx--) {
            if (LOG.isLoggable(logLevel)) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NETMASK1, Integer.valueOf(idx - 1)});
            }
            newNetmask[idx - 1] = cfgReader.readInteger();
        }
        if (!isPropertyChangedByUI(PROPERTY_NETMASK1)) {
            setNetmask1(convertToByte(newNetmask, 3));
        }
        if (!isPropertyChangedByUI(PROPERTY_NETMASK2)) {
            setNetmask2(convertToByte(newNetmask, 2));
        }
        setNetmask3(convertToByte(newNetmask, 1));
        setNetmask4(convertToByte(newNetmask, 0));

        int[] newGateway = new int[gateway1.length];
        // Last block of the stream; the three guarded-and-unguarded steps mirror the address and
        // netmask handling.
        for (int idx = newGateway.length; idx > 0; idx--) {
            if (LOG.isLoggable(logLevel)) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_GATEWAY1, Integer.valueOf(idx - 1)});
            }
            newGateway[idx - 1] = cfgReader.readInteger();
        }
        if (!isPropertyChangedByUI(PROPERTY_GATEWAY1)) {
            setGateway1(convertToByte(newGateway, 3));
        }
        if (!isPropertyChangedByUI(PROPERTY_GATEWAY2)) {
            setGateway2(convertToByte(newGateway, 2));
        }
        setGateway3(convertToByte(newGateway, 1));
        setGateway4(convertToByte(newGateway, 0));
    }
}
