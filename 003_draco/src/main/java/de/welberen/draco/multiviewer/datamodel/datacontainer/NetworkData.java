/*
 * Holds the device's network settings and publishes every change as a property change event
 * through the shared change-support object: three byte arrays (address, netmask, gateway), a MAC
 * address string, an SNMP agent port and an int of feature bits. The boolean accessors, such as
 * DHCP or SSL, each read or rewrite one bit of that int and always store the result through
 * setNetworkBits, so every flip fires a single NetworkBits event. An optional listener then splits
 * that event into one event per named bit for UI binding. readData and writeData move the bits and
 * the three arrays to and from the config stream with each array's bytes in reverse index order,
 * and rollbackImplImpl maps property names back to setters.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains network configuration data of the draco-mv.
 */
public final class NetworkData extends AbstractData {

    /**
     * Used only at FINER level by readData and writeData to trace each field as it is read or
     * written.
     */
    private static final Logger LOG = Logger.getLogger(NetworkData.class.getName());
    /**
     * Prefix of every property name, so PROPERTY_ADDRESS is
     * "SystemConfigData.NetworkData.Address".
     */
    public final static String PROPERTY_BASE = "SystemConfigData.NetworkData.";
    public final static String FIELD_ADDRESS = "Address";
    public final static String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public final static String FIELD_SNMPAGENT_PORT = "SnmpAgentPort";
    public final static String PROPERTY_SNMPAGENT_PORT = PROPERTY_BASE + FIELD_SNMPAGENT_PORT;
    public final static String FIELD_NETMASK = "Netmask";
    public final static String PROPERTY_NETMASK = PROPERTY_BASE + FIELD_NETMASK;
    public final static String FIELD_GATEWAY = "Gateway";
    public final static String PROPERTY_GATEWAY = PROPERTY_BASE + FIELD_GATEWAY;
    public final static String FIELD_MACADDRESS = "MacAddress";
    public final static String PROPERTY_MACADDRESS = PROPERTY_BASE + FIELD_MACADDRESS;
    public final static String FIELD_NETWORK_BITS = "NetworkBits";
    public final static String PROPERTY_NETWORK_BITS = PROPERTY_BASE + FIELD_NETWORK_BITS;
    /**
     * Per-bit pseudo-properties named "NetworkBits.<Name>"; no field stores them, they are only
     * fired by the constructor's listener and accepted by rollbackImplImpl.
     */
    public final static String PROPERTY_NETWORK_BITS_DHCP = PROPERTY_BASE + FIELD_NETWORK_BITS + ".Dhcp";
    public final static String PROPERTY_NETWORK_BITS_API = PROPERTY_BASE + FIELD_NETWORK_BITS + ".Api";
    public final static String PROPERTY_NETWORK_BITS_SSL = PROPERTY_BASE + FIELD_NETWORK_BITS + ".Ssl";
    public final static String PROPERTY_NETWORK_BITS_MAINTENANCE = PROPERTY_BASE + FIELD_NETWORK_BITS + ".Maintenance";
    public final static String PROPERTY_NETWORK_BITS_SNMP = PROPERTY_BASE + FIELD_NETWORK_BITS + ".Snmp";
    public final static String PROPERTY_NETWORK_BITS_SNTP = PROPERTY_BASE + FIELD_NETWORK_BITS + ".Sntp";
    public final static String PROPERTY_NETWORK_BITS_SYSLOG = PROPERTY_BASE + FIELD_NETWORK_BITS + ".Syslog";
    public final static String PROPERTY_NETWORK_BITS_LDAP = PROPERTY_BASE + FIELD_NETWORK_BITS + ".Ldap";
    /**
     * Bitmask of feature flags; each flag is addressed with its mask from
     * MultiviewerConstants.Network.Bits.
     */
    private int networkBits;
    /**
     * Starts four bytes long, but the setters store a copy of whatever array they get, and that
     * length then decides how many bytes readData and writeData handle.
     */
    private byte[] address = new byte[4];
    private byte[] netmask = new byte[4];
    private byte[] gateway = new byte[4];
    /**
     * Stored as given, without a copy or check, and null until set.
     */
    private String macaddress;
    private int snmpAgentPort;

    public NetworkData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn, boolean addNetworkBitsChangeListener) {
        super(pcs, configDataManager, oid, fqn);

        // Maps each per-bit property name to its mask; the anonymous listener captures it and
        // walks every entry on each NetworkBits event.
        final Map<String, Integer> forceBitMap = new HashMap<>();
        forceBitMap.put(PROPERTY_NETWORK_BITS_DHCP,         MultiviewerConstants.Network.Bits.DHCP);
        forceBitMap.put(PROPERTY_NETWORK_BITS_API,          MultiviewerConstants.Network.Bits.API);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SSL,          MultiviewerConstants.Network.Bits.SSL);
        forceBitMap.put(PROPERTY_NETWORK_BITS_MAINTENANCE,  MultiviewerConstants.Network.Bits.MAINTENANCE);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNMP,         MultiviewerConstants.Network.Bits.SNMP);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNTP,         MultiviewerConstants.Network.Bits.SNTP);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SYSLOG,       MultiviewerConstants.Network.Bits.SYSLOG);
        forceBitMap.put(PROPERTY_NETWORK_BITS_LDAP,       MultiviewerConstants.Network.Bits.LDAP);

        // Without this flag no per-bit events are fired, and bindings on names such as
        // PROPERTY_NETWORK_BITS_DHCP never see changes.
        if (addNetworkBitsChangeListener) {
            // bit changes results always fire a notification for all bits, to support binding.
            pcs.addPropertyChangeListener(PROPERTY_NETWORK_BITS, new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // getValue turns a null or non-Number value into 0, so an event without an old
                    // value treats all old bits as clear.
                    final int oldValue = getValue(evt.getOldValue());
                    final int newValue = getValue(evt.getNewValue());
                    for (Map.Entry<String, Integer> entry : forceBitMap.entrySet()) {
                        // One event per entry, e.g. bits going from 0 to the SSL mask gives SSL
                        // false to true and every other entry false to false.
                        firePropertyChange(entry.getKey(), Utilities.areBitsSet(oldValue, entry.getValue()), Utilities.areBitsSet(newValue, entry.getValue()));
                    }
                }
    
                private int getValue(Object object) {
                    return (object instanceof Number ? Number.class.cast(object).intValue() : 0);
                }
            });
        }

        // Runs last, after the optional listener has been registered on pcs.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Each call goes through setNetworkBits, so defaults fire two NetworkBits events; bits
        // other than DHCP and API keep their current values.
        setDhcp(false);
        setDraco(true);
    }

    public int getNetworkBits() {
        return networkBits;
    }

    public void setNetworkBits(final int networkBits) {
        final int oldValue = this.networkBits;
        this.networkBits = networkBits;
        // The per-bit listener relies on this event carrying both the old and the new int.
        firePropertyChange(PROPERTY_NETWORK_BITS, oldValue, this.networkBits);
    }

    public byte[] getAddress() {
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(final byte[] address) {
        // The event gets the previous internal array as old value and the freshly copied one as
        // new value, so the two are distinct objects.
        final byte[] oldValue = this.address;
        // Copying keeps callers from changing the stored bytes later; a null argument throws
        // NullPointerException at address.length.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public int getSnmpAgentPort() {
        return snmpAgentPort;
    }

    public void setSnmpAgentPort(int port) {
        final int oldValue = this.snmpAgentPort;
        this.snmpAgentPort = port;
        firePropertyChange(PROPERTY_SNMPAGENT_PORT, oldValue, this.snmpAgentPort);
    }

    // flag "use DHCP"
    public boolean isDhcp() {
        // Reads through the getter rather than the field, like the other flag queries.
        return Utilities.areBitsSet(getNetworkBits(), MultiviewerConstants.Network.Bits.DHCP);
    }

    public void setDhcp(boolean dhcp) {
        // ensure correct binding notifications
        setNetworkBits(Utilities.setBits(networkBits, dhcp, MultiviewerConstants.Network.Bits.DHCP));
    }

    // DRACO API?
    public boolean isDraco() {
        return Utilities.areBitsSet(getNetworkBits(), MultiviewerConstants.Network.Bits.API);
    }

    public void setDraco(boolean draco) {
        // ensure correct binding notifications
        setNetworkBits(Utilities.setBits(networkBits, draco, MultiviewerConstants.Network.Bits.API));
    }

    // else HTTP
    public boolean isSSL() {
        return Utilities.areBitsSet(getNetworkBits(), MultiviewerConstants.Network.Bits.SSL);
    }

    public void setSSL(boolean ssl) {
        // ensure correct binding notifications
        setNetworkBits(Utilities.setBits(networkBits, ssl, MultiviewerConstants.Network.Bits.SSL));
    }


    public boolean isMaintenance() {
        // This local shadows the field with the same value.
        final int networkBits = getNetworkBits();
        return Utilities.areBitsSet(networkBits, MultiviewerConstants.Network.Bits.MAINTENANCE);
    }

    public void setMaintenance(boolean maintenance) {
        // ensure correct binding notifications
        setNetworkBits(Utilities.setBits(networkBits, maintenance, MultiviewerConstants.Network.Bits.MAINTENANCE));
    }

    // use SNMP
    public boolean isSNMP() {
        return Utilities.areBitsSet(getNetworkBits(), MultiviewerConstants.Network.Bits.SNMP);
    }

    public void setSNMP(boolean enabled) {
        // ensure correct binding notifications
        setNetworkBits(Utilities.setBits(networkBits, enabled, MultiviewerConstants.Network.Bits.SNMP));
    }

    // use Syslog
    public boolean isSyslog() {
        return Utilities.areBitsSet(getNetworkBits(), MultiviewerConstants.Network.Bits.SYSLOG);
    }

    public void setSyslog(boolean enabled) {
        // ensure correct binding notifications
        setNetworkBits(Utilities.setBits(networkBits, enabled, MultiviewerConstants.Network.Bits.SYSLOG));
    }

    // use SNTP?
    public boolean isSNTP() {
        return Utilities.areBitsSet(getNetworkBits(), MultiviewerConstants.Network.Bits.SNTP);
    }

    public void setSNTP(boolean enabled) {
        // ensure correct binding notifications
        setNetworkBits(Utilities.setBits(networkBits, enabled, MultiviewerConstants.Network.Bits.SNTP));
    }

    // use LDAP?
    public boolean isLdap() {
        return Utilities.areBitsSet(getNetworkBits(), MultiviewerConstants.Network.Bits.LDAP);
    }

    public void setLdap(boolean enabled) {
        // ensure correct binding notifications
        setNetworkBits(Utilities.setBits(networkBits, enabled, MultiviewerConstants.Network.Bits.LDAP));
    }

    public byte[] getGateway() {
        // Returns a copy, so edits by the caller never reach the stored gateway.
        return Arrays.copyOf(gateway, gateway.length);
    }

    public void setGateway(byte[] gateway) {
        final byte[] oldValue = this.gateway;
        // As with setAddress, the array's length is not checked and a null argument throws
        // NullPointerException.
        this.gateway = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY, oldValue, this.gateway);
    }

    public byte[] getNetmask() {
        return Arrays.copyOf(netmask, netmask.length);
    }

    public void setNetmask(byte[] netmask) {
        final byte[] oldValue = this.netmask;
        // The copy is stored and fired as new value, while the replaced array goes out as old
        // value.
        this.netmask = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK, oldValue, this.netmask);
    }

    public String getMacAddress() {
        return macaddress;
    }

    public void setMacAddress(String macaddress) {
        final String oldValue = this.macaddress;
        this.macaddress = macaddress;
        firePropertyChange(PROPERTY_MACADDRESS, oldValue, this.macaddress);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_NETWORK_BITS_DHCP.equals(propertyName)) {
            // Going through setDhcp changes only the DHCP bit, leaving the other bits as they are
            // now.
            setDhcp(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_API.equals(propertyName)) {
            setDraco(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SSL.equals(propertyName)) {
            setSSL(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_MAINTENANCE.equals(propertyName)) {
            setMaintenance(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SNMP.equals(propertyName)) {
            setSNMP(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SNTP.equals(propertyName)) {
            setSNTP(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SYSLOG.equals(propertyName)) {
            setSyslog(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_LDAP.equals(propertyName)) {
            setLdap(Boolean.class.cast(value));
        } else if (PROPERTY_ADDRESS.equals(propertyName)) {
            // setAddress copies the array again, so the rollback value is not shared with stored
            // state.
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_NETMASK.equals(propertyName)) {
            setNetmask(byte[].class.cast(value));
        } else if (PROPERTY_GATEWAY.equals(propertyName)) {
            setGateway(byte[].class.cast(value));
        } else if (PROPERTY_MACADDRESS.equals(propertyName)) {
            setMacAddress(String.class.cast(value));
        }
    }

    /**
     * Own writeData-Method needed because of the inverted byte-arrays.
     *
     * @param cfgWriter
     * @throws ConfigException
     */
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        // Writes the bits int first, then address, netmask and gateway, each from its last index
        // down to 0; address {a0,a1,a2,a3} goes out as a3, a2, a1, a0.
        int idx;
        final Level level = Level.FINER;
        // Checked once, so the log argument arrays are built only when FINER logging is enabled.
        final boolean doLog = LOG.isLoggable(level);
        if (doLog) {
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_BITS});
        }
        // The bits go out first; readData must read them first too.
        cfgWriter.writeInteger(getNetworkBits());
        for (idx = address.length; idx > 0; idx--) {
            if (doLog) {
                LOG.log(level, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx-1});
            }
            // Each byte goes through write4Byte, the writer's per-element call that read4ByteValue
            // mirrors in readData.
            cfgWriter.write4Byte(address[idx - 1]);
        }
        for (idx = netmask.length; idx > 0; idx--) {
            if (doLog) {
                LOG.log(level, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NETMASK, idx-1});
            }
            cfgWriter.write4Byte(netmask[idx - 1]);
        }
        for (idx = gateway.length; idx > 0; idx--) {
            if (doLog) {
                LOG.log(level, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_GATEWAY, idx-1});
            }
            cfgWriter.write4Byte(gateway[idx - 1]);
        }
    }

    /**
     * Own readData-Method needed because of the inverted byte-arrays.
     *
     * @param cfgReader
     * @throws ConfigException
     */
    public void readData(final CfgReader cfgReader) throws ConfigException {
        // Must consume fields in exactly writeData's order: bits, then address, netmask and
        // gateway, each filled from its last index down.
        int idx;
        final Level level = Level.FINER;
        final boolean doLog = LOG.isLoggable(level);

        if (doLog) {
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_BITS});
        }
        // Read even when the UI has changed the bits, so the stream stays aligned for the fields
        // that follow.
        final int networkBits = cfgReader.readInteger();
        // A value the UI has changed wins over the stored one; otherwise the read value is applied
        // and fires the usual events.
        if (!isPropertyChangedByUI(PROPERTY_NETWORK_BITS)) {
            setNetworkBits(networkBits);
        }

        // Sized from the current array, so the number of bytes read matches the number writeData
        // would emit for it.
        byte[] newAddress = new byte[address.length];
        for (idx = newAddress.length; idx > 0; idx--) {
            if (doLog) {
                LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx-1});
            }
            // Filling from the highest index down undoes the reversal done by writeData, so a
            // written array reads back unchanged.
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        // The bytes are consumed either way; only applying them is skipped when the UI has changed
        // the address.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }

        // Same scheme for the netmask: fill a new array in reverse, then apply it only if the UI
        // left it alone.
        byte[] newNetmask = new byte[netmask.length];
        for (idx = newNetmask.length; idx > 0; idx--) {
            LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NETMASK, idx-1});
            // Fills the same reversed index order as writeData used for the netmask.
            newNetmask[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_NETMASK)) {
            setNetmask(newNetmask);
        }

        // The gateway is the last field this method reads from the stream.
        byte[] newGateway = new byte[gateway.length];
        for (idx = newGateway.length; idx > 0; idx--) {
            LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_GATEWAY, idx-1});
            // Reversed fill for the gateway, matching writeData.
            newGateway[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_GATEWAY)) {
            // setGateway stores a copy of this local array.
            setGateway(newGateway);
        }
    }
}
