/*
 * Holds one channel of an IP module (id, MAC address text, IPv4 address bytes, port and a
 * GRID/EXT/EXTDYN type) as an AbstractData whose setters fire change events that rollbackImplImpl
 * replays to undo by property name. Values come in by three paths: a flat property map keyed per
 * channel and object id, a JSON object, or a binary configuration stream. They go out through the
 * map or the stream, and the JSON write sends nothing. Each read path first sets id to the object
 * id, and each path treats missing or bad values differently.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.lang.System.Logger.Level;
import java.util.Arrays;
import java.util.Map;

import org.json.simple.JSONObject;
import org.openide.util.NbBundle;

/**
 * IP module channel data.
 */
public class IpModuleChannelData extends AbstractData {

    /**
     * Each constant carries a display text from the NbBundle messages, returned by getName;
     * valueOf and toString use the constant name, which is the form the map, JSON and stream
     * carry.
     */
    public static enum Type implements Nameable {

        @NbBundle.Messages("IpModuleChannelData.type.grid=GRID")
        GRID(Bundle.IpModuleChannelData_type_grid()),
        @NbBundle.Messages("IpModuleChannelData.type.ext=EXT")
        EXT(Bundle.IpModuleChannelData_type_ext()),
        @NbBundle.Messages("IpModuleChannelData.type.extdyn=EXTDYN")
        EXTDYN(Bundle.IpModuleChannelData_type_extdyn());
        private final String name;
        private Type(final String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

    }

    private final static java.lang.System.Logger LOG = System.getLogger(IpModuleChannelData.class.getName());

    /**
     * Map keys join this prefix, a FIELD_ name, the channel number, "_" and the object id; e.g.
     * channel 2 of object 5 gives "channelvport2_5" for the port.
     */
    private static final String CHANNEL = "channel";
    
    public static final String PROPERTY_BASE = "IpModuleChannelData.";
    public static final String FIELD_ID = "id";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public static final String FIELD_MACADDRESS = "mac";
    public static final String PROPERTY_MACADDRESS = PROPERTY_BASE + FIELD_MACADDRESS;
    public static final String FIELD_ADDRESS = "ip";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_PORT = "vport";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    public static final String FIELD_TYPE = "type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;

    public static final int DEFAULT_ID = -1;
    /**
     * Four bytes, the IPv4 length that the stream methods read and write.
     */
    public static final byte[] DEFAULT_ADDRESS = new byte[4];
    public static final int DEFAULT_PORT = 0;
    public static final Type DEFAULT_TYPE = Type.GRID;
    public static final String DEFAULT_MACADDRESS = "";

    private int id = DEFAULT_ID;
    private byte[] address = DEFAULT_ADDRESS;
    private int port = DEFAULT_PORT;
    private Type type = DEFAULT_TYPE;
    private String macAddress = DEFAULT_MACADDRESS;

    public IpModuleChannelData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        
        initCommitRollback();
    }

    /**
     * Resets the fields directly, so unlike the setters it fires no change events.
     */
    @Override
    public void initDefaults() {
        this.id = DEFAULT_ID;
        this.address = DEFAULT_ADDRESS;
        this.port = DEFAULT_PORT;
        this.type = DEFAULT_TYPE;
        this.macAddress = DEFAULT_MACADDRESS;
    }

    public int getId() {
        return id;
    }

    public void setId(final int newVal) {
        final int oldVal = this.id;
        this.id = newVal;
        firePropertyChange(PROPERTY_ID, oldVal, this.id);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(final String macAddress) {
        final String oldMacAddress = this.macAddress;
        this.macAddress = macAddress;
        firePropertyChange(PROPERTY_MACADDRESS, oldMacAddress, this.macAddress);
    }

    public byte[] getAddress() {
        // Returns a copy, so changes to the returned array never reach the stored address.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(final byte[] address) {
        final byte[] old = this.address;
        // Copies the input so later changes by the caller do not alter this channel; the event
        // carries the previous and the new stored arrays.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, old, this.address);
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        final int oldPort = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldPort, this.port);
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        final Type oldType = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldType, this.type);
    }

    /**
     * Dispatches on property name to the matching setter with the cast old value; an unmatched
     * name changes nothing.
     */
    @Override
    protected void rollbackImplImpl(String property, int[] indizes, Object oldValue) {
        if (PROPERTY_ID.equals(property)) {
            setId(Integer.class.cast(oldValue));
        }
        else if (PROPERTY_MACADDRESS.equals(property)) {
            setMacAddress(String.class.cast(oldValue));     
        }
        else if (PROPERTY_ADDRESS.equals(property)) {
            setAddress(byte[].class.cast(oldValue));
        }
        else  if (PROPERTY_PORT.equals(property)) {
            setPort(Integer.class.cast(oldValue));
        }
        else  if (PROPERTY_TYPE.equals(property)) {
            setType(Type.class.cast(oldValue));
        }
    }
    
    /**
     * Each key is optional: a missing key leaves that field as it was, while id is always reset to
     * the object id.
     */
    public void read(final Map<String,String> properties, final int channelNumber) {
        setId(getOId());

        if (properties.containsKey(CHANNEL + FIELD_MACADDRESS + channelNumber + "_" + getOId())) {
            final String macAddress = String.valueOf(properties.get(CHANNEL + FIELD_MACADDRESS + channelNumber + "_" + getOId()));
            setMacAddress(macAddress);
        }

        if (properties.containsKey(CHANNEL + FIELD_ADDRESS + channelNumber + "_" + getOId())) {
            final String value = String.valueOf(properties.get(CHANNEL + FIELD_ADDRESS + channelNumber + "_" + getOId()));
            // Text that IpUtil does not accept as an IP is skipped, keeping the current address.
            if (IpUtil.isValidIp(value)) {
                setAddress(IpUtil.getAddressByte(value));
            }
        }

        if (properties.containsKey(CHANNEL + FIELD_PORT + channelNumber + "_" + getOId())) {
            final String value = String.valueOf(properties.get(CHANNEL + FIELD_PORT + channelNumber + "_" + getOId()));
            try {
                // A non-numeric port, e.g. "abc", falls back to DEFAULT_PORT 0 and is logged as an
                // error.
                setPort(Integer.parseInt(value));
            }
            catch (NumberFormatException ex) {
                setPort(DEFAULT_PORT);
                LOG.log(Level.ERROR, ex.getLocalizedMessage(), ex);
            }
        }

        if (properties.containsKey(CHANNEL + FIELD_TYPE + channelNumber + "_" + getOId())) {
            final String value = String.valueOf(properties.get(CHANNEL + FIELD_TYPE + channelNumber + "_" + getOId()));
            try {
                // Uppercasing lets the lowercase text written by write match a constant, e.g.
                // "extdyn" becomes EXTDYN; any failure falls back to GRID and is logged.
                setType(Type.valueOf(value.toUpperCase()));
            }
            catch (Exception ex) {
                setType(IpModuleChannelData.Type.GRID);
                LOG.log(Level.ERROR, ex.getLocalizedMessage(), ex);
            }
        }
    }

    public void write(final Map<String,String> properties, final int channelNumber) {
        final String sAddress = IpUtil.getAddressString(address);
        
        // Every key is always put, with empty text for a MAC that HardwareAddressUtil rejects, an
        // address IpUtil reports as deactivated, or a port of 0 or less.
        properties.put(CHANNEL + FIELD_MACADDRESS + channelNumber + "_" + getOId(), HardwareAddressUtil.isValidAddress(getMacAddress()) ? getMacAddress() : "");
        properties.put(CHANNEL + FIELD_ADDRESS + channelNumber + "_" + getOId(), !IpUtil.isDeactivated(sAddress) ? sAddress : "");
        properties.put(CHANNEL + FIELD_PORT + channelNumber + "_" + getOId(), port > 0 ? String.valueOf(port) : "");
        // The type goes out as the lowercase constant name, e.g. EXT becomes "ext", which read
        // turns back to upper case.
        properties.put(CHANNEL + FIELD_TYPE + channelNumber + "_" + getOId(), String.valueOf(type).toLowerCase());
    }

    /**
     * Keys are the bare FIELD_ names, and a missing key becomes the text "null" through
     * String.valueOf. The MAC is therefore set to that text, while the port and type parses fail,
     * are logged and keep their current values. Unlike read, this path applies no defaults, and
     * the type must match the constant name exactly, including case.
     */
    public void readJson(final JSONObject channelInfo) {
        setId(getOId());

        final String macValue = String.valueOf(channelInfo.get(FIELD_MACADDRESS));
        setMacAddress(macValue);

        final String addressValue = String.valueOf(channelInfo.get(FIELD_ADDRESS));
        if (IpUtil.isValidIp(addressValue)) {
            setAddress(IpUtil.getAddressByte(addressValue));
        }

        final String portValue = String.valueOf(channelInfo.get(FIELD_PORT));
        try {
            setPort(Integer.parseInt(portValue));
        }
        catch (NumberFormatException ex) {
            LOG.log(Level.ERROR, ex.getLocalizedMessage(), ex);
        }
        
        final String typeValue = String.valueOf(channelInfo.get(FIELD_TYPE));
        try {
            setType(Type.valueOf(typeValue));
        }
        catch (Exception ex) {
            LOG.log(Level.ERROR, ex.getLocalizedMessage(), ex);
        }
    }
    
    public void write(final JSONObject channelInfo) {
        // IpModuleChannelData does not send any values
    }

    /**
     * Reads in fixed order: 6 MAC bytes, 4 address bytes, an integer port and a type through
     * readString(8); writeData writes the same order.
     */
    public void readData(CfgReader cfgReader) throws ConfigException {
        final Level level = Level.DEBUG;
        final boolean log = LOG.isLoggable(level);

        setId(getOId());
        
        if (log) {
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_MACADDRESS);
        }
        byte[] mac = cfgReader.readByteArray(6);
        // The stream carries raw MAC bytes, while the field holds the text form built by
        // HardwareAddressUtil.
        setMacAddress(HardwareAddressUtil.getAddressString(mac));
        
        if (log) {
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_ADDRESS);
        }

        byte[] address = cfgReader.readByteArray(4);
        setAddress(address);
       
        if (log) {
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_PORT);
        }
        int port = cfgReader.readInteger();
        setPort(port);
        
        if (log) {
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_TYPE);
        }
        String t = cfgReader.readString(8);
        // A null or empty type keeps the current type; an unknown name is logged as a warning and
        // also keeps it.
        if (t != null && !t.isEmpty()) {
            try {
                setType(IpModuleChannelData.Type.valueOf(t));
            }
            catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, "", ex);
            }
        }
    }

    /**
     * Mirrors the field order of readData so that a written record reads back the same; the MAC
     * text is turned back into bytes for the stream.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        final Level level = Level.DEBUG;
        final boolean log = LOG.isLoggable(level);
        
        if (log) {
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_MACADDRESS);
        }
        cfgWriter.writeByteArray(HardwareAddressUtil.getAddressByte(getMacAddress()));
        
        if (log) {
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_ADDRESS);
        }
        cfgWriter.writeByteArray(getAddress());
       
        if (log) {
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_PORT);
        }
        cfgWriter.writeInteger(getPort());
        
        if (log) {
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_TYPE);
        }
        
        // toString gives the constant name, e.g. "EXTDYN", which is the form readData passes to
        // valueOf.
        cfgWriter.writeString(getType().toString(), 8);
    }

}
