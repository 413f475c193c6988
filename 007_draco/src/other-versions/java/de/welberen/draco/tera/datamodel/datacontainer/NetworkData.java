/*
 * Holds one device's network settings and reports each setter's change as a property change event
 * through the shared change support. The settings are three four-byte arrays (address, netmask,
 * gateway), an SNMP agent port, a MAC string, and an int flag word. Each is/set flag pair reads or
 * flips one mask of that word, always by way of setNetworkBits. An optional listener turns each
 * change of the word into per-flag boolean events. readData and writeData move the word and the
 * three arrays in one fixed order, and readData keeps any value the UI has already changed.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class NetworkData extends AbstractData {
    
    private static final Logger LOG = Logger.getLogger(NetworkData.class.getName());
    /**
     * The arrays start at length 4. Getters and setters copy them, so callers never share the
     * stored array. readData and writeData size their loops from the current length, so a setter
     * given a different length changes how many values they move.
     */
    private byte[] address = new byte[4];
    private int snmpAgentPort;
    /**
     * Flag word. The masks used are 1 Dhcp, 2 Draco, 4 FTP, 32 SNMP, 64 Syslog, 128 SNTP and 1024
     * Ldap. Other bits are kept as read but have no accessor.
     */
    private int networkBits;
    private byte[] gateway = new byte[4];
    private byte[] netmask = new byte[4];
    private String macaddress;
    
    public static final String PROPERTY_BASE = "SystemConfigData.NetworkData.";
        
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_SNMPAGENT_PORT = "SnmpAgentPort";
    public static final String PROPERTY_SNMPAGENT_PORT = PROPERTY_BASE + FIELD_SNMPAGENT_PORT;
    public static final String FIELD_NETMASK = "Netmask";
    public static final String PROPERTY_NETMASK = PROPERTY_BASE + FIELD_NETMASK;
    public static final String FIELD_GATEWAY = "Gateway";
    public static final String PROPERTY_GATEWAY = PROPERTY_BASE + FIELD_GATEWAY;
    public static final String FIELD_MACADDRESS = "MacAddress";
    public static final String PROPERTY_MACADDRESS = PROPERTY_BASE + FIELD_MACADDRESS;
    
    public static final String FIELD_NETWORK_BITS = "NetworkBits";
    public static final String PROPERTY_NETWORK_BITS = PROPERTY_BASE + FIELD_NETWORK_BITS;
    
    /**
     * These sub-property names back no field. They appear only in events fired by the listener
     * below and as keys handled by rollbackImplImpl.
     */
    public static final String PROPERTY_NETWORK_BITS_DHCP = PROPERTY_NETWORK_BITS + ".Dhcp";
    public static final String PROPERTY_NETWORK_BITS_DRACO = PROPERTY_NETWORK_BITS + ".Draco";
    public static final String PROPERTY_NETWORK_BITS_FTP = PROPERTY_NETWORK_BITS + ".Ftp";
    public static final String PROPERTY_NETWORK_BITS_SNMP = PROPERTY_NETWORK_BITS + ".Snmp";
    public static final String PROPERTY_NETWORK_BITS_SNTP = PROPERTY_NETWORK_BITS + ".Sntp";
    public static final String PROPERTY_NETWORK_BITS_SYSLOG = PROPERTY_NETWORK_BITS + ".Syslog";
    public static final String PROPERTY_NETWORK_BITS_LDAP = PROPERTY_NETWORK_BITS + ".Ldap";
    
    public NetworkData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn, boolean addNetworkBitsChangeListener) {
        super(pcs, configDataManager, oid, fqn);

        // Each per-flag property maps to the same mask its is/set pair uses, so these must be kept
        // in step if a mask changes.
        final Map<String, Integer> forceBitMap = new HashMap<>();
        forceBitMap.put(PROPERTY_NETWORK_BITS_DHCP, 1);
        forceBitMap.put(PROPERTY_NETWORK_BITS_DRACO, 2);
        forceBitMap.put(PROPERTY_NETWORK_BITS_FTP, 4);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNMP, 32);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SNTP, 128);
        forceBitMap.put(PROPERTY_NETWORK_BITS_SYSLOG, 64);
        forceBitMap.put(PROPERTY_NETWORK_BITS_LDAP, 1024);
        
        if (addNetworkBitsChangeListener) {
            // Compares every mask in the old and new word and fires one event per flag with the
            // old and new booleans. Example: old 6, new 7 gives Dhcp false to true, Draco and FTP
            // true to true, and the rest false to false. Whether the unchanged ones reach
            // listeners is up to firePropertyChange.
            pcs.addPropertyChangeListener(PROPERTY_NETWORK_BITS, new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    final int oldValue = getValue(evt.getOldValue());
                    final int newValue = getValue(evt.getNewValue());
                    
                    for (Map.Entry<String, Integer> entry: forceBitMap.entrySet()) {
                        firePropertyChange(entry.getKey(), Utilities.areBitsSet(oldValue, entry.getValue()), Utilities.areBitsSet(newValue, entry.getValue()));                        
                    }                    
                }

                // A value that is null or not a Number counts as 0, so every flag reads as off on
                // that side of the comparison.
                private int getValue(final Object object) {
                    if (object instanceof Number) {
                        return Number.class.cast(object).intValue();
                    } else {
                        return 0;
                    }
                }
            });
        }

        // Rollback bookkeeping is set up only after the listener has been registered, at the very
        // end of construction.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // On a fresh instance the word starts at 0, so these three calls leave it at 6 (Draco and
        // FTP). Each call fires its own change of the word.
        setDhcp(false);
        setDraco(true);
        setFTP(true);
    }

    /*
     * Getter & Setter
     */
    public int getNetworkBits() {
        return networkBits;
    }

    /**
     * When the constructor was asked for the listener, this single event also produces the
     * per-flag events.
     */
    public void setNetworkBits(final int networkBits) {
        final int oldValue = this.networkBits;
        this.networkBits = networkBits;
        firePropertyChange(PROPERTY_NETWORK_BITS, oldValue, this.networkBits);
    }

    public byte[] getAddress() {
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(byte[] address) {
        // The old array reference is the event's old value. The new value is the freshly copied
        // internal array itself.
        final byte[] oldValue = this.address;
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public int getSnmpAgentPort() {
        return snmpAgentPort;
    }

    public void setSnmpAgentPort(int port) {
        final int oldValue = snmpAgentPort;
        snmpAgentPort = port;
        firePropertyChange(PROPERTY_SNMPAGENT_PORT, oldValue, snmpAgentPort);
    }

    /**
     * Each flag pair follows this shape: the getter tests one mask of the word, and the setter
     * builds the new word from the current one and passes it to setNetworkBits, so the combined
     * event fires every time.
     */
    public boolean isDhcp() {
        return Utilities.areBitsSet(getNetworkBits(), 1);
    }

    public void setDhcp(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 1));
    }

    public boolean isDraco() {
        return Utilities.areBitsSet(getNetworkBits(), 2);
    }

    public void setDraco(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 2));
    }

    public boolean isFTP() {
        return Utilities.areBitsSet(getNetworkBits(), 4);
    }

    public void setFTP(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 4));
    }

    public boolean isSNMP() {
        return Utilities.areBitsSet(getNetworkBits(), 32);
    }

    public void setSNMP(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 32));
    }

    public boolean isSyslog() {
        return Utilities.areBitsSet(getNetworkBits(), 64);
    }

    public void setSyslog(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 64));
    }

    public boolean isSNTP() {
        return Utilities.areBitsSet(getNetworkBits(), 128);
    }

    public void setSNTP(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 128));
    }

    public boolean isLdap() {
        return Utilities.areBitsSet(getNetworkBits(), 1024);
    }

    public void setLdap(boolean enabled) {
        setNetworkBits(Utilities.setBits(networkBits, enabled, 1024));
    }

    public byte[] getGateway() {
        return Arrays.copyOf(gateway, gateway.length);
    }

    public void setGateway(byte[] gateway) {
        final byte[] oldValue = this.gateway;
        this.gateway = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY, oldValue, this.gateway);
    }

    public byte[] getNetmask() {
        return Arrays.copyOf(netmask, netmask.length);
    }

    public void setNetmask(byte[] netmask) {
        final byte[] oldValue = this.netmask;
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
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_NETWORK_BITS_DHCP.equals(propertyName)) {
            setDhcp(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_DRACO.equals(propertyName)) {
            setDraco(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_FTP.equals(propertyName)) {
            setFTP(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SNMP.equals(propertyName)) {
            setSNMP(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SNTP.equals(propertyName)) {
            setSNTP(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_SYSLOG.equals(propertyName)) {
            setSyslog(Boolean.class.cast(value));
        } else if (PROPERTY_NETWORK_BITS_LDAP.equals(propertyName)) {
            setLdap(Boolean.class.cast(value));
        } else if (PROPERTY_ADDRESS.equals(propertyName)) {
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
     * Writes the flag word, then each array from its last index down to index 0. For example,
     * address {a0,a1,a2,a3} is written as a3, a2, a1, a0. The MAC and SNMP port are not written
     * here.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        // The level check is done once so that the per-element log arguments are built only when
        // FINER is enabled.
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_BITS});
        }
        cfgWriter.writeInteger(getNetworkBits());
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx-1});
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }
        for (int idx = netmask.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NETMASK, idx-1});
            }
            cfgWriter.write4Byte(netmask[idx - 1]);
        }
        for (int idx = gateway.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_GATEWAY, idx-1});
            }
            cfgWriter.write4Byte(gateway[idx - 1]);
        }
    }
    
    public void readData(CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(Level.FINER, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NETWORK_BITS});
        }
        // The value is always consumed from the reader, even if the UI check below discards it, so
        // the following fields stay aligned with the stream.
        int networkBits = cfgReader.readInteger();
        // For configs whose metadata version is below this constant, the Draco and FTP bits are
        // forced on regardless of what was stored.
        if (getConfigDataManager().getConfigMetaData().getVersion() < 0x00010002) {
            networkBits = Utilities.setBits(networkBits, true, 2);
            networkBits = Utilities.setBits(networkBits, true, 4);
        }
        //ignore any values read from device which differ from changes done before within UI
        if (!isPropertyChangedByUI(PROPERTY_NETWORK_BITS)) {
            setNetworkBits(networkBits);
        }
        
        // The buffer is sized from the current array and filled from the last index down,
        // mirroring writeData so a write followed by a read restores the original order.
        byte[] newAddress = new byte[address.length];
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(Level.FINER, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        // Same rule as for the flag word: the bytes were already read, so only the assignment is
        // skipped when the UI owns the value.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }

        byte[] newNetmask = new byte[netmask.length];
        for (int idx = newNetmask.length; idx > 0; idx--) {
            // This loop and the gateway loop log without the isLoggable guard, but the Logger
            // still discards records below its level.
            LOG.log(Level.FINER, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NETMASK, idx-1});
            newNetmask[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_NETMASK)) {
            setNetmask(newNetmask);
        }

        // Gateway comes last, matching the order in writeData.
        byte[] newGateway = new byte[gateway.length];
        for (int idx = newGateway.length; idx > 0; idx--) {
            LOG.log(Level.FINER, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_GATEWAY, idx-1});
            newGateway[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_GATEWAY)) {
            setGateway(newGateway);
        }
    }

    public void readMacAddressData(CfgReader cfgReader) throws ConfigException {
        // the first three bytes are read and skipped
        cfgReader.readByteValue();
        cfgReader.readByteValue();
        cfgReader.readByteValue();
        // readString is passed 17 and 1. The MAC comes from a separate record, so callers invoke
        // this apart from readData.
        final String macAddress = cfgReader.readString(17, 1);
        // As in readData, a MAC the UI has changed is kept, and the value just read is dropped.
        if (!isPropertyChangedByUI(PROPERTY_MACADDRESS)) {
            setMacAddress(macAddress);
        }
    }

}
