/*
 * Holds one network port of an IP module and converts it between a key/value map, JSON and binary
 * config. A port has a DHCP flag, IPv4 address, netmask and gateway as 4-byte arrays, a MAC
 * address string and eight channel children. The low 16 bits of the port's oid give its index on
 * the module. That index is appended to map keys, such as "dhcp1", and passed to each channel so
 * the channels can build their own keys. Setters fire property changes, and rollbackImplImpl
 * restores each field through its setter. The channels are returned as dependent commit/rollback
 * objects.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class IpModulePortData extends AbstractData {
    
    private final static System.Logger LOG = System.getLogger(IpModulePortData.class.getName());

    public static final String PROPERTY_BASE = "IpModulePortData.";
    public static final String FIELD_ID = "id";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public static final String FIELD_DHCP = "dhcp";
    public static final String PROPERTY_DHCP = PROPERTY_BASE + FIELD_DHCP;
    public static final String FIELD_ADDRESS = "ip";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_NETMASK = "netmask";
    public static final String PROPERTY_NETMASK = PROPERTY_BASE + FIELD_NETMASK;
    public static final String FIELD_GATEWAY = "gateway";
    public static final String PROPERTY_GATEWAY = PROPERTY_BASE + FIELD_GATEWAY;
    public static final String FIELD_MACADDRESS = "mac";
    public static final String PROPERTY_MACADDRESS = PROPERTY_BASE + FIELD_MACADDRESS;

    public static final String FIELD_CHANNEL = "channel";

    private static final String ON = "on";
    private static final String OFF = "off";
    
    /**
     * -1 means no data has been loaded; isValid tests only this.
     */
    private int id;
    private boolean dhcp;
    /**
     * Starts as four zero bytes. The getter returns this same array object, so changing its
     * contents in place fires no property change.
     */
    private byte[] address;
    private byte[] netmask;
    private byte[] gateway;
    private String macAddress;
    /**
     * Eight channels with local oids 0 to 7, not packed with the port's oid the way the module
     * packs port oids.
     */
    private final List<IpModuleChannelData> channels = new ArrayList<>();

    public IpModulePortData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        id = -1;
        dhcp = false;
        address = new byte[4];
        netmask = new byte[4];
        gateway = new byte[4];
        macAddress = "";
        channels.add(new IpModuleChannelData(pcs, configDataManager, 0, fqn + ".channel[0]"));
        channels.add(new IpModuleChannelData(pcs, configDataManager, 1, fqn + ".channel[1]"));
        channels.add(new IpModuleChannelData(pcs, configDataManager, 2, fqn + ".channel[2]"));
        channels.add(new IpModuleChannelData(pcs, configDataManager, 3, fqn + ".channel[3]"));
        channels.add(new IpModuleChannelData(pcs, configDataManager, 4, fqn + ".channel[4]"));
        channels.add(new IpModuleChannelData(pcs, configDataManager, 5, fqn + ".channel[5]"));
        channels.add(new IpModuleChannelData(pcs, configDataManager, 6, fqn + ".channel[6]"));
        channels.add(new IpModuleChannelData(pcs, configDataManager, 7, fqn + ".channel[7]"));
        
        // Called after all channels are added, because getDependentCommitRollbacks returns the
        // channels list.
        initCommitRollback();
    }
    
    @Override
    public void initDefaults() {
        // Unlike the setters, this assigns fields directly, so resetting fires no property
        // changes. The channels are then reset by their own initDefaults.
        id = -1;
        dhcp = false;
        address = new byte[4];
        netmask = new byte[4];
        gateway = new byte[4];
        macAddress = "";
        channels.forEach((channelData) -> channelData.initDefaults());
    }
    
    public boolean isValid() {
        return id != -1;
    }
    
    private int getLocalOId() {
        // Strips the module part of the oid, e.g. 0x30001 & 0xffff = 1, giving the port index.
        return getOId() & 0x0000ffff;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        final int oldValue = this.id;
        this.id = id;
        firePropertyChange(PROPERTY_ID, oldValue, this.id);
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(final boolean dhcp) {
        final boolean oldValue = this.dhcp;
        this.dhcp = dhcp;
        firePropertyChange(PROPERTY_DHCP, oldValue, this.dhcp);
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(final byte[] address) {
        final byte[] oldValue = this.address;
        this.address = address;
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public byte[] getNetmask() {
        return netmask;
    }

    public void setNetmask(final byte[] netmask) {
        final byte[] oldValue = this.netmask;
        this.netmask = netmask;
        firePropertyChange(PROPERTY_NETMASK, oldValue, this.netmask);
    }

    public byte[] getGateway() {
        return gateway;
    }

    public void setGateway(final byte[] gateway) {
        final byte[] oldValue = this.gateway;
        this.gateway = gateway;
        firePropertyChange(PROPERTY_GATEWAY, oldValue, this.gateway);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(final String macAddress) {
        final String oldValue = this.macAddress;
        this.macAddress = macAddress;
        firePropertyChange(PROPERTY_MACADDRESS, oldValue, this.macAddress);
    }
    
    public List<IpModuleChannelData> getChannel() {
        return Collections.unmodifiableList(channels);
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        return channels;
    }

    
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if(PROPERTY_ID.equals(propertyName)) {
            setId(Integer.class.cast(value));
        } else if(PROPERTY_DHCP.equals(propertyName)) {
            setDhcp(Boolean.class.cast(value));
        } else if(PROPERTY_ADDRESS.equals(propertyName)) {
            setAddress(byte[].class.cast(value));
        } else if(PROPERTY_NETMASK.equals(propertyName)) {
            setNetmask(byte[].class.cast(value));
        } else if(PROPERTY_GATEWAY.equals(propertyName)) {
            setGateway(byte[].class.cast(value));
        } else if(PROPERTY_MACADDRESS.equals(propertyName)) {
            setMacAddress(String.class.cast(value));
        }
    }
    
    public void read(Map<String, String> currentConfig) {
        // id becomes the full oid, e.g. 0x30001 for port 1 of module 3, which also makes isValid
        // true.
        setId(getOId());
        // dhcp
        if( currentConfig.containsKey(FIELD_DHCP + getLocalOId())) {
            final String value = String.valueOf(currentConfig.get(FIELD_DHCP + getLocalOId()));
            setDhcp(ON.equals(value.toLowerCase()));
        }

        // ip
        if( currentConfig.containsKey(FIELD_ADDRESS + getLocalOId())) {
            final String value = String.valueOf(currentConfig.get(FIELD_ADDRESS + getLocalOId()));
            // A string that IpUtil.isValidIp rejects is skipped, leaving the earlier value, which
            // is the default when the module reset the port first.
            if (IpUtil.isValidIp(value)) {
                setAddress(IpUtil.getAddressByte(value));
            }
        }

        // netmask
        if( currentConfig.containsKey(FIELD_NETMASK + getLocalOId())) {
            final String value = String.valueOf(currentConfig.get(FIELD_NETMASK + getLocalOId()));
            if (IpUtil.isValidIp(value)) {
                setNetmask(IpUtil.getAddressByte(value));
            }
        }

        // gateway
        if( currentConfig.containsKey(FIELD_GATEWAY + getLocalOId())) {
            final String value = String.valueOf(currentConfig.get(FIELD_GATEWAY + getLocalOId()));
            if (IpUtil.isValidIp(value)) {
                setGateway(IpUtil.getAddressByte(value));
            }
        }

        // macAddress
        if( currentConfig.containsKey(FIELD_MACADDRESS + getLocalOId())) {
            // The MAC text is stored as given, without any format check.
            final String value = String.valueOf(currentConfig.get(FIELD_MACADDRESS + getLocalOId()));
            setMacAddress(value);
        }
        
        channels.forEach((channelData) -> {
            // The channels get the port index so their keys carry the same suffix.
            channelData.read(currentConfig, getLocalOId());
        });
    }
    
    public void write(Map<String, String> currentConfig) {
        // Addresses are turned into strings first, and any that IpUtil.isDeactivated flags are
        // stored as empty strings.
        String address = IpUtil.getAddressString(this.address);
        String netmask = IpUtil.getAddressString(this.netmask);
        String gateway = IpUtil.getAddressString(this.gateway);
        currentConfig.put(FIELD_DHCP + getLocalOId(), isDhcp() ? ON : OFF);
        currentConfig.put(FIELD_ADDRESS + getLocalOId(), IpUtil.isDeactivated(address) ? "" : address);
        currentConfig.put(FIELD_NETMASK + getLocalOId(), IpUtil.isDeactivated(netmask) ? "" : netmask);
        currentConfig.put(FIELD_GATEWAY + getLocalOId(), IpUtil.isDeactivated(gateway) ? "" : gateway);
        currentConfig.put(FIELD_MACADDRESS + getLocalOId(), macAddress);
        
        channels.forEach((channelData) -> {
            channelData.write(currentConfig, getLocalOId());
        });
    }
    
    public void readJson(final JSONObject jCollection) {
        // A missing or non-numeric id ("null" for an absent key) logs an error and keeps the
        // previous id.
        String number = String.valueOf(jCollection.get(FIELD_ID));
        try {
            setId(Integer.parseInt(number));
        } catch (NumberFormatException ex) {
            LOG.log(Level.ERROR, ex.getLocalizedMessage(), ex);
        }
        // dhcp
        String value = String.valueOf(jCollection.get(FIELD_DHCP));
        // This comparison is case-sensitive, unlike the map and binary paths, which lower-case the
        // value first.
        setDhcp(ON.equals(value));
        // ip
        value = String.valueOf(jCollection.get(FIELD_ADDRESS));
        if (IpUtil.isValidIp(value)) {
            setAddress(IpUtil.getAddressByte(value));
        }
        // netmask
        value = String.valueOf(jCollection.get(FIELD_NETMASK));
        if (IpUtil.isValidIp(value)) {
            setNetmask(IpUtil.getAddressByte(value));
        }
        // gateway
        value = String.valueOf(jCollection.get(FIELD_GATEWAY));
        if (IpUtil.isValidIp(value)) {
            setGateway(IpUtil.getAddressByte(value));
        }
        // macAddress
        value = String.valueOf(jCollection.get(FIELD_MACADDRESS));
        setMacAddress(value);
        
        // Entries map to channels by position. More than eight entries throws
        // IndexOutOfBoundsException.
        JSONArray jaChannels = (JSONArray) jCollection.get(FIELD_CHANNEL);
        if(jaChannels != null) {
            int i = 0;
            for (Object oChannel : jaChannels) {
                channels.get(i).readJson((JSONObject) oChannel);
                i++;
            }
        }
    }

    public void write(JSONObject jCollection) {
    }

    /**
     * Binary layout per port: an 8-char DHCP string, the 4-byte address, netmask and gateway, a
     * 6-byte MAC, then the eight channel blocks. Here id is set to the local index (e.g. 1), not
     * to the full oid as in read.
     */
    public void readData(CfgReader reader) throws ConfigException {
        boolean log = LOG.isLoggable(Level.DEBUG);
        setId(getLocalOId());
        if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] { getFqn(), FIELD_DHCP });
        String dhcp = reader.readString(8);
        setDhcp(ON.equals(dhcp.toLowerCase()));
        
        if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] { getFqn(), FIELD_ADDRESS });
        byte[] address = reader.readByteArray(4);
        setAddress(address);
        
        if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] { getFqn(), FIELD_NETMASK });
        byte[] netmask = reader.readByteArray(4);
        setNetmask(netmask);
        
        if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] { getFqn(), FIELD_GATEWAY });
        byte[] gateway = reader.readByteArray(4);
        setGateway(gateway);
        
        if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] { getFqn(), FIELD_MACADDRESS });
        byte[] mac = reader.readByteArray(6);
        // The six raw bytes are stored in text form through HardwareAddressUtil, and writeData
        // converts them back.
        setMacAddress(HardwareAddressUtil.getAddressString(mac));
        
        for(IpModuleChannelData channel : channels) {
            channel.readData(reader);
        }
    }

    /**
     * Uses the same field order as readData. readData takes 4 bytes for each address array and 6
     * for the MAC, so the stored arrays and the converted MAC must keep those lengths for the
     * stream to line up.
     */
    public void writeData(CfgWriter writer) throws ConfigException {
        boolean log = LOG.isLoggable(Level.DEBUG);
        if(log) LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[] { getFqn(), FIELD_DHCP });
        writer.writeString(isDhcp() ? ON : OFF, 8);
        
        if(log) LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[] { getFqn(), FIELD_ADDRESS });
        writer.writeByteArray(getAddress());
        
        if(log) LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[] { getFqn(), FIELD_NETMASK });
        writer.writeByteArray(getNetmask());
        
        if(log) LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[] { getFqn(), FIELD_GATEWAY });
        writer.writeByteArray(getGateway());
        
        if(log) LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[] { getFqn(), "mac" });
        // The MAC string is turned back into raw bytes before writing, then each channel writes
        // its block in list order.
        writer.writeByteArray(HardwareAddressUtil.getAddressByte(getMacAddress()));
        for(IpModuleChannelData channel : channels) {
            channel.writeData(writer);
        }
    }

}
