/*
 * Holds one network configuration record: a 32-bit flag word, four slots each of address, netmask
 * and gateway stored as byte arrays, two MAC address strings and an SNMP agent port. Each setter
 * fires a property change under a PROPERTY_* name. When the constructor registers its listener,
 * every change of the flag word is also broken out into one boolean event per named flag.
 * rollbackImplImpl maps those names back to setters to restore a value. writeData and readData
 * move the flag word and the address, netmask and gateway values to and from the configuration
 * stream in one fixed order, so the two methods must change together.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Every property name is PROPERTY_BASE plus a field or flag suffix, so all events from this class
 * share the "SystemConfigData.NetworkData." prefix.
 */
public final class NetworkData extends AbstractData {

    /**
     * Picks the storage for the second-interface flags: only PRESET1 keeps Api2, Grid2 and
     * DualInterface in networkBits, while the other three types keep them in the internal*
     * booleans.
     */
    public static enum Type {
        PRESET1,
        PRESET2,
        CURRENT1,
        CURRENT2;
    }
    private static final System.Logger LOG = System.getLogger(NetworkData.class.getName());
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

    public static final String PROPERTY_NETWORK_BITS_DHCP = PROPERTY_BASE + "NetworkBits.Dhcp";
    public static final String PROPERTY_NETWORK_BITS_DHCP2 = PROPERTY_BASE + "NetworkBits.Dhcp2";
    public static final String PROPERTY_NETWORK_BITS_API = PROPERTY_BASE + "NetworkBits.Api";
    public static final String PROPERTY_NETWORK_BITS_API2 = PROPERTY_BASE + "NetworkBits.Api2";
    public static final String PROPERTY_NETWORK_BITS_SSL = PROPERTY_BASE + "NetworkBits.Ssl";
    public static final String PROPERTY_NETWORK_BITS_SSL2 = PROPERTY_BASE + "NetworkBits.Ssl2";
    public static final String PROPERTY_NETWORK_BITS_GRID = PROPERTY_BASE + "NetworkBits.Grid";
    public static final String PROPERTY_NETWORK_BITS_GRID2 = PROPERTY_BASE + "NetworkBits.Grid2";
    public static final String PROPERTY_NETWORK_BITS_SNMP = PROPERTY_BASE + "NetworkBits.Snmp";
    public static final String PROPERTY_NETWORK_BITS_SNTP = PROPERTY_BASE + "NetworkBits.Sntp";
    public static final String PROPERTY_NETWORK_BITS_SYSLOG = PROPERTY_BASE + "NetworkBits.Syslog";
    public static final String PROPERTY_NETWORK_BITS_LDAP = PROPERTY_BASE + "NetworkBits.Ldap";
    public static final String PROPERTY_NETWORK_BITS_SNMPV3 = PROPERTY_BASE + "NetworkBits.Snmpv3";
    public static final String PROPERTY_NETWORK_BITS_DUAL = PROPERTY_BASE + "NetworkBits.Dual";
    public static final String PROPERTY_NETWORK_BITS_WEB_CONTROL = PROPERTY_BASE + "NetworkBits.WebControl";
    public static final String PROPERTY_NETWORK_BITS_MAINTENANCE = PROPERTY_BASE + "NetworkBits.Maintenance";
    public static final String PROPERTY_NETWORK_BITS_MAINTENANCE2 = PROPERTY_BASE + "NetworkBits.Maintenance2";

    /**
     * Fixed at construction and read by the Api2, Grid2 and DualInterface accessors on every call
     * to choose between the bit word and the internal fields.
     */
    private final Type type;

    /**
     * Flags for the first interface use the low 16 bits and most second-interface flags use the
     * same bit shifted left by 16, for example DHCP is 0x01 and DHCP2 is 0x010000.
     */
    private int networkBits;
    private byte[] hostAddress = new byte[4];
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
     * Backs getMacAddress1 and setMacAddress1, whose names differ from this field's.
     */
    private String macaddress;
    private String macaddress2;
    /**
     * Only set through setSnmpAgentPort. writeData and readData do not carry it.
     */
    private int snmpAgentPort;

    // Second-interface flags of non-PRESET1 data are kept here instead of in the network bits
    private boolean internalDualInterface;
    private boolean internalApi2;
    private boolean internalGrid2;

    public NetworkData(
            final CustomPropertyChangeSupport pcs,
            final ConfigDataManager parent,
            final int oid,
            final String fqn,
            final boolean addNetworkBitsChangeListener,
            final Type type) {
        super(pcs, parent, oid, fqn);
        this.type = type;
        // NetworkBits: each flag property fires its own change event when the bits change
        final Map<String, Integer> forceBitMap = new HashMap<>();
        forceBitMap.put(PROPERTY_NETWORK_BITS_DHCP, 0x01);
        // The second-interface masks are the first-interface masks shifted left by 16: 0x01 << 16
        // is 0x10000, and 0x800 << 16 is 0x08000000, the value isSSL2 tests.
        forceBitMap.put(PROPERTY_NETWORK_BITS_DHCP2, 0x01 << 16);
        forceBitMap.put(PROPERTY_NETWORK_BITS_API, 0x02);
        forceBitMap.put(PROPERTY_NETWORK_BITS_API2, 0x02 << 16);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SSL, 0x800);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SSL2, 0x800 << 16);
        forceBitMap.put(PROPERTY_NETWORK_BITS_GRID, 0x04);
        forceBitMap.put(PROPERTY_NETWORK_BITS_GRID2, 0x04 << 16);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNMP, 0x20);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNTP, 0x80);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SYSLOG, 0x40);
        forceBitMap.put(PROPERTY_NETWORK_BITS_LDAP, 0x400);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNMPV3, 0x1000);
        // Integer.MIN_VALUE is 0x80000000, the sign bit (bit 31), the same mask isDualInterface
        // and setDualInterface use.
        forceBitMap.put(PROPERTY_NETWORK_BITS_DUAL, Integer.MIN_VALUE);
        forceBitMap.put(PROPERTY_NETWORK_BITS_WEB_CONTROL, 0x200);
        // 0x18 spans two bits, 0x08 and 0x10, and is passed to areBitsSet as one mask, unlike the
        // single-bit flags. The second-interface version is 0x180000.
        forceBitMap.put(PROPERTY_NETWORK_BITS_MAINTENANCE, 0x18);
        forceBitMap.put(PROPERTY_NETWORK_BITS_MAINTENANCE2, 0x18 << 16);
        // Only when the caller asks for it, a listener on the whole flag word fires a derived
        // boolean event for each entry of forceBitMap. For example, a change from 0x00 to 0x03
        // reports DHCP and API as false to true, and every other flag as false to false.
        if (addNetworkBitsChangeListener) {
            pcs.addPropertyChangeListener(PROPERTY_NETWORK_BITS, new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Event values arrive as Object. A value that is not a Number, such as a null
                    // old value, counts as 0, so every flag reads as cleared.
                    final int oldValue = getValue(evt.getOldValue());
                    final int newValue = getValue(evt.getNewValue());

                    // The map is a HashMap, so the per-flag events have no defined order, and
                    // listeners must not depend on one.
                    for (Map.Entry<String, Integer> entry : forceBitMap.entrySet()) {
                        firePropertyChange(entry.getKey(),
                                Utilities.areBitsSet(oldValue, entry.getValue()),
                                Utilities.areBitsSet(newValue, entry.getValue()));
                    }
                }

                private int getValue(final Object object) {
                    int value = 0;
                    if (object instanceof Number) {
                        value = Number.class.cast(object).intValue();
                    }

                    return value;
                }
            });
        }

        // Called as the last step, after type is set and the flag-word listener is registered.
        initCommitRollback();
    }

    /**
     * Sets only six flags, in this order: DHCP off, API on, Grid off, Grid2 off, DHCP2 off, Api2
     * off. Every other flag, address and port keeps its current value. For types other than
     * PRESET1, the Grid2 and Api2 calls write the internal fields and fire no event.
     */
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
     * Every flag setter ends here, so each flag change fires PROPERTY_NETWORK_BITS with the whole
     * old and new words. The derived per-flag events then come from the constructor's listener, if
     * it is registered.
     */
    public void setNetworkBits(final int networkBits) {
        final int oldValue = this.networkBits;
        this.networkBits = networkBits;
        firePropertyChange(PROPERTY_NETWORK_BITS, oldValue, this.networkBits);
    }

    public byte[] getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(byte[] hostAddress) {
        this.hostAddress = hostAddress;
    }

    public byte[] getAddress1() {
        return address1;
    }

    /**
     * Stores a copy of the given array, so later changes to the caller's array do not reach this
     * object. The event carries the previous array object as the old value. A null argument throws
     * NullPointerException at address.length before any state changes. The other address, netmask
     * and gateway setters follow the same pattern.
     */
    public void setAddress1(byte[] address) {
        final byte[] oldValue = address1;
        address1 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS1, oldValue, address1);
    }

    public byte[] getAddress2() {
        return address2;
    }

    public void setAddress2(byte[] address) {
        final byte[] oldValue = address2;
        address2 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS2, oldValue, address2);
    }

    public byte[] getAddress3() {
        return address3;
    }

    public void setAddress3(byte[] address) {
        final byte[] oldValue = address3;
        address3 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS3, oldValue, address3);
    }

    public byte[] getAddress4() {
        return address4;
    }

    public void setAddress4(byte[] address) {
        final byte[] oldValue = address4;
        address4 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS4, oldValue, address4);
    }

    public int getSnmpAgentPort() {
        return snmpAgentPort;
    }

    public void setSnmpAgentPort(int port) {
        final int oldValue = snmpAgentPort;
        snmpAgentPort = port;
        firePropertyChange(PROPERTY_SNMPAGENT_PORT, oldValue, snmpAgentPort);
    }

    public boolean isDhcp() {
        // The flag tests here pass the word and a mask to Utilities.areBitsSet, and the setters
        // build the new word with Utilities.setBits before handing it to setNetworkBits.
        return Utilities.areBitsSet(getNetworkBits(), 0x01);
    }

    public void setDhcp(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x01));
    }

    public boolean isDhcp2() {
        return Utilities.areBitsSet(getNetworkBits(), 0x010000);
    }

    public void setDhcp2(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x010000));
    }

    public boolean isApi() {
        return Utilities.areBitsSet(getNetworkBits(), 0x02);
    }

    public void setApi(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x02));
    }

    /**
     * For PRESET1 this reads bit 0x020000, which is API 0x02 shifted by 16. For every other type
     * it returns internalApi2, which never touches networkBits.
     */
    public boolean isApi2() {
        return (type == Type.PRESET1) ? Utilities.areBitsSet(getNetworkBits(), 0x020000) : internalApi2;
    }

    public void setApi2(final boolean enabled) {
        if (type == Type.PRESET1) {
            setNetworkBits(Utilities.setBits(networkBits, enabled, 0x020000));
        } else {
            // This branch changes only the field and fires no property change, so listeners see no
            // Api2 change for non-PRESET1 data.
            internalApi2 = enabled;
        }
    }

    public boolean isSSL() {
        return Utilities.areBitsSet(getNetworkBits(), 0x0800);
    }

    public void setSSL(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x0800));
    }

    /**
     * 0x08000000 is SSL's 0x0800 shifted left by 16, the same value the SSL2 entry in forceBitMap
     * uses.
     */
    public boolean isSSL2() {
        return Utilities.areBitsSet(getNetworkBits(), 0x08000000);
    }

    public void setSSL2(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x08000000));
    }

    public boolean isGrid() {
        return Utilities.areBitsSet(getNetworkBits(), 0x04);
    }

    public void setGrid(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x04));
    }

    /**
     * Follows the same rule as isApi2: for PRESET1 it reads bit 0x040000 (Grid 0x04 shifted by
     * 16), and otherwise it reads internalGrid2.
     */
    public boolean isGrid2() {
        return (type == Type.PRESET1) ? Utilities.areBitsSet(getNetworkBits(), 0x040000) : internalGrid2;
    }

    public void setGrid2(final boolean enabled) {
        if (type == Type.PRESET1) {
            setNetworkBits(Utilities.setBits(networkBits, enabled, 0x040000));
        } else {
            // Like setApi2, this fires no event for non-PRESET1 types.
            internalGrid2 = enabled;
        }
    }

    public boolean isWebControl() {
        return Utilities.areBitsSet(getNetworkBits(), 0x200);
    }

    public void setWebControl(final boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x200));
    }

    public boolean isSNMP() {
        return Utilities.areBitsSet(getNetworkBits(), 0x020);
    }

    public void setSNMP(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x020));
    }

    public boolean isSyslog() {
        return Utilities.areBitsSet(getNetworkBits(), 0x040);
    }

    public void setSyslog(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x040));
    }

    public boolean isSNTP() {
        return Utilities.areBitsSet(getNetworkBits(), 0x080);
    }

    public void setSNTP(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x080));
    }

    public boolean isLdap() {
        return Utilities.areBitsSet(getNetworkBits(), 0x0400);
    }

    public void setLdap(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x0400));
    }

    public boolean isSnmpV3() {
        return Utilities.areBitsSet(getNetworkBits(), 0x01000);
    }

    public void setSnmpV3(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x01000));
    }

    /**
     * Only PRESET1 reads the sign bit 0x80000000. Other types return internalDualInterface, so a
     * set sign bit in their stored word has no effect on this result.
     */
    public boolean isDualInterface() {
        return (type == Type.PRESET1) ? Utilities.areBitsSet(getNetworkBits(), 0x80000000) : internalDualInterface;
    }

    public void setDualInterface(boolean enabled) {
        if (type == Type.PRESET1) {
            setNetworkBits(Utilities.setBits(networkBits, enabled, 0x80000000));
        } else {
            internalDualInterface = enabled;
        }
    }

    /**
     * Passes the two-bit mask 0x18 as a unit to areBitsSet and setBits, so this flag covers bits
     * 0x08 and 0x10 together.
     */
    public boolean isMaintenance() {
        return Utilities.areBitsSet(getNetworkBits(), 0x18);
    }

    public void setMaintenance(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x18));
    }

    /**
     * Uses the same two-bit mask moved to the upper half, 0x18 << 16, which is 0x180000.
     */
    public boolean isMaintenance2() {
        return Utilities.areBitsSet(getNetworkBits(), 0x18 << 16);
    }

    public void setMaintenance2(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 0x18 << 16));
    }

    public byte[] getGateway1() {
        return gateway1;
    }

    public void setGateway1(byte[] gateway) {
        final byte[] oldValue = gateway1;
        gateway1 = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY1, oldValue, gateway1);
    }

    public byte[] getGateway2() {
        return gateway2;
    }

    public void setGateway2(byte[] gateway) {
        final byte[] oldValue = gateway2;
        gateway2 = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY2, oldValue, gateway2);
    }

    public byte[] getGateway3() {
        return gateway3;
    }

    public void setGateway3(byte[] gateway) {
        final byte[] oldValue = gateway3;
        gateway3 = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY3, oldValue, gateway3);
    }

    public byte[] getGateway4() {
        return gateway4;
    }

    public void setGateway4(byte[] gateway) {
        final byte[] oldValue = gateway4;
        gateway4 = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY4, oldValue, gateway4);
    }

    public byte[] getNetmask1() {
        return netmask1;
    }

    public void setNetmask1(byte[] netmask) {
        final byte[] oldValue = netmask1;
        netmask1 = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK1, oldValue, netmask1);
    }

    public byte[] getNetmask2() {
        return netmask2;
    }

    public void setNetmask2(byte[] netmask) {
        final byte[] oldValue = netmask2;
        netmask2 = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK2, oldValue, netmask2);
    }

    public byte[] getNetmask3() {
        return netmask3;
    }

    public void setNetmask3(byte[] netmask) {
        final byte[] oldValue = netmask3;
        netmask3 = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK3, oldValue, netmask3);
    }

    public byte[] getNetmask4() {
        return netmask4;
    }

    public void setNetmask4(byte[] netmask) {
        final byte[] oldValue = netmask4;
        netmask4 = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK4, oldValue, netmask4);
    }

    public String getMacAddress1() {
        return macaddress;
    }

    public void setMacAddress1(String macaddress) {
        final String oldValue = this.macaddress;
        this.macaddress = macaddress;
        firePropertyChange(PROPERTY_MACADDRESS1, oldValue, this.macaddress);
    }

    public String getMacAddress2() {
        return macaddress2;
    }

    public void setMacAddress2(String macaddress) {
        final String oldValue = macaddress2;
        macaddress2 = macaddress;
        firePropertyChange(PROPERTY_MACADDRESS2, oldValue, macaddress2);
    }

    /**
     * Restores one saved value by matching propertyName against the known names and calling the
     * matching public setter, so the restore fires the usual events. Boolean values are unboxed,
     * so a null value throws NullPointerException and a wrong type throws ClassCastException.
     * Names not listed here, such as PROPERTY_NETWORK_BITS and PROPERTY_SNMPAGENT_PORT, fall
     * through with no effect.
     */
    @Override
    protected void rollbackImplImpl(
            final String propertyName,
            final int[] indizes,
            final Object value) {
        if (PROPERTY_NETWORK_BITS_DHCP.equals(propertyName)) {
            setDhcp(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_DHCP2.equals(propertyName)) {
            setDhcp2(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_API.equals(propertyName)) {
            setApi(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_API2.equals(propertyName)) {
            // Goes through setApi2, so for types other than PRESET1 the restored value lands in
            // internalApi2 and fires no event. The Grid2 and Dual branches behave the same way.
            setApi2(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SSL.equals(propertyName)) {
            setSSL(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SSL2.equals(propertyName)) {
            setSSL2(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_GRID.equals(propertyName)) {
            setGrid(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_GRID2.equals(propertyName)) {
            setGrid2(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_WEB_CONTROL.equals(propertyName)) {
            setWebControl(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_MAINTENANCE.equals(propertyName)) {
            setMaintenance(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_MAINTENANCE2.equals(propertyName)) {
            setMaintenance2(Boolean.class.cast(value));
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

    /**
     * Writes integers in a fixed order: the flag word, then the address, netmask and gateway
     * groups. The MAC addresses, the SNMP port and the host address are not written. readData
     * consumes exactly this sequence, so the order and the counts must match on both sides.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        var debug = LOG.isLoggable(System.Logger.Level.DEBUG);
        if (debug) {LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_NETWORK_BITS);}
        cfgWriter.writeInteger(getNetworkBits());

        // The format version of the loaded configuration, compared with Version.V0400 when the
        // four byte-array slots are packed into integers.
        final int version = getConfigDataManager().getConfigMetaData().getVersion();
        final int[] address = de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToInt(address1, address2, address3, address4, version, Version.V0400);
        // Writes from the last index down to index 0, so the first integer written is
        // address[length - 1]. readData fills its array in the same descending order, so each
        // value returns to the same index.
        for (int i = address.length; i > 0; i--) {
            if (debug) {LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS1, (i - 1));}
            cfgWriter.writeInteger(address[i - 1]);
        }

        // Netmasks follow the address group and use the same packing and descending write order.
        final int[] netmask = de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToInt(netmask1, netmask2, netmask3, netmask4, version, Version.V0400);
        for (int i = netmask.length; i > 0; i--) {
            if (debug) {LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}[{2}]", getFqn(), FIELD_NETMASK1, (i - 1));}
            cfgWriter.writeInteger(netmask[i - 1]);
        }

        // Gateways are the last group in the record and are packed and written the same way.
        final int[] gateway = de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToInt(gateway1, gateway2, gateway3, gateway4, version, Version.V0400);
        for (int i = gateway.length; i > 0; i--) {
            if (debug) {LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}[{2}]", getFqn(), FIELD_GATEWAY1, (i - 1));}
            cfgWriter.writeInteger(gateway[i - 1]);
        }
    }

    /**
     * Reads back the sequence writeData produced. A value is applied only if isPropertyChangedByUI
     * reports no change for that property, so edits made in the UI win over the file. Slots 3 and
     * 4 of each group are always overwritten without that check.
     */
    public void readData(CfgReader cfgReader) throws ConfigException {
        var debug = LOG.isLoggable(System.Logger.Level.DEBUG);
        if (debug) {LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_NETWORK_BITS);}
        // The integer is read even when it is then discarded, which keeps the stream position
        // correct for the groups that follow.
        final int networkBits = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_NETWORK_BITS)) {
            setNetworkBits(networkBits);
        }

        // The count read is address1.length, four for the initial array. It must equal the number
        // of integers writeData wrote for the address group, or every later read is shifted.
        final int[] newAddress = new int[address1.length];
        for (int i = newAddress.length; i > 0; i--) {
            if (debug) {LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS1, (i - 1));}
            // The first integer read goes to the highest index, the mirror of writeData's
            // descending loop.
            newAddress[i - 1] = cfgReader.readInteger();
        }
        // Read after the address integers, and used for all three groups when unpacking.
        final int version = getConfigDataManager().getConfigMetaData().getVersion();
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS1)) {
            // Slot 1 is unpacked from index 3 and slot 2 from index 2. Slots 3 and 4 come from
            // indices 1 and 0, reversing the order convertToInt was given.
            setAddress1(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newAddress, 3, version, Version.V0400));
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS2)) {
            setAddress2(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newAddress, 2, version, Version.V0400));
        }
        // Slots 3 and 4 are set without an isPropertyChangedByUI check, so they always take the
        // file's values.
        setAddress3(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newAddress, 1, version, Version.V0400));
        setAddress4(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newAddress, 0, version, Version.V0400));

        // The netmask group uses netmask1.length for its count and the same descending fill as the
        // address group.
        final int[] newNetmask = new int[netmask1.length];
        for (int i = newNetmask.length; i > 0; i--) {
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}[{2}]", getFqn(), FIELD_NETMASK1, (i - 1));
            newNetmask[i - 1] = cfgReader.readInteger();
        }
        // The index mapping matches the address group: 3 to slot 1, 2 to slot 2, 1 to slot 3 and 0
        // to slot 4. Only slots 1 and 2 keep edits made in the UI.
        if (!isPropertyChangedByUI(PROPERTY_NETMASK1)) {
            setNetmask1(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newNetmask, 3, version, Version.V0400));
        }
        if (!isPropertyChangedByUI(PROPERTY_NETMASK2)) {
            setNetmask2(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newNetmask, 2, version, Version.V0400));
        }
        setNetmask3(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newNetmask, 1, version, Version.V0400));
        setNetmask4(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newNetmask, 0, version, Version.V0400));

        // The gateway group is read last, using gateway1.length as its count.
        final int[] newGateway = new int[gateway1.length];
        for (int i = newGateway.length; i > 0; i--) {
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}[{2}]", getFqn(), FIELD_GATEWAY1, (i - 1));
            newGateway[i - 1] = cfgReader.readInteger();
        }
        // Gateway slots 1 and 2 are skipped when edited in the UI, while slots 3 and 4 below are
        // always set.
        if (!isPropertyChangedByUI(PROPERTY_GATEWAY1)) {
            setGateway1(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newGateway, 3, version, Version.V0400));
        }
        if (!isPropertyChangedByUI(PROPERTY_GATEWAY2)) {
            setGateway2(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newGateway, 2, version, Version.V0400));
        }
        setGateway3(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newGateway, 1, version, Version.V0400));
        setGateway4(de.welberen.draco.tera.datamodel.datacontainer.Utilities.convertToByte(newGateway, 0, version, Version.V0400));
    }
}
