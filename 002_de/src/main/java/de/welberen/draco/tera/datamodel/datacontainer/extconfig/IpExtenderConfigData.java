/*
 * Holds one IP extender's configuration record and moves it to and from a binary config stream
 * through CfgReader and CfgWriter. Setters store a value and fire a property change under the
 * PROPERTY_* name, but only while fpceEnabled is true and a change support is present;
 * rollbackImplImpl maps those names back to the setters. readData fills every field in a fixed
 * wire order and then marks the record VALID. writeData emits the same order, leaving out id and
 * MAC addresses unless extended write is on. A no-arg instance runs in broadcast mode, which
 * changes equality, hashing and the read prefix.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Two kinds of instance exist: broadcast instances from the no-arg constructor, and managed
 * instances bound to a change support and ConfigDataManager; broadcastMode records which one this
 * is and never changes.
 */
public class IpExtenderConfigData extends AbstractData implements DataObject, Communicatable {

    private static final System.Logger LOG = System.getLogger(IpExtenderConfigData.class.getName());
    public static final String PROPERTY_BASE = "IpExtenderConfigData.";
    public static final String FIELD_ID = "Id";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public static final String FIELD_MACADDRESS1 = "MacAddress1";
    public static final String PROPERTY_MACADDRESS1 = PROPERTY_BASE + FIELD_MACADDRESS1;
    public static final String FIELD_MACADDRESS2 = "MacAddress2";
    public static final String PROPERTY_MACADDRESS2 = PROPERTY_BASE + FIELD_MACADDRESS2;
    public static final String FIELD_HOSTNAME = "Hostname";
    public static final String PROPERTY_HOSTNAME = PROPERTY_BASE + FIELD_HOSTNAME;
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_STATUS_0_DHCP = PROPERTY_STATUS + ".0.Dhcp";
    public static final String FIELD_IPADDRESS1 = "IpAddress1";
    public static final String PROPERTY_IPADDRESS1 = PROPERTY_BASE + FIELD_IPADDRESS1;
    public static final String FIELD_IPADDRESS2 = "IpAddress2";
    public static final String PROPERTY_IPADDRESS2 = PROPERTY_BASE + FIELD_IPADDRESS2;
    public static final String FIELD_PORT1 = "Port1";
    public static final String PROPERTY_PORT1 = PROPERTY_BASE + FIELD_PORT1;
    public static final String FIELD_PORT2 = "Port2";
    public static final String PROPERTY_PORT2 = PROPERTY_BASE + FIELD_PORT2;
    public static final String FIELD_DESTIPADDRESS1 = "DestIpAddress1";
    public static final String PROPERTY_DESTIPADDRESS1 = PROPERTY_BASE + FIELD_DESTIPADDRESS1;
    public static final String FIELD_DESTIPADDRESS2 = "DestIpAddress2";
    public static final String PROPERTY_DESTIPADDRESS2 = PROPERTY_BASE + FIELD_DESTIPADDRESS2;
    public static final String FIELD_DESTPORT1 = "DestPort1";
    public static final String PROPERTY_DESTPORT1 = PROPERTY_BASE + FIELD_DESTPORT1;
    public static final String FIELD_DESTPORT2 = "DestPort2";
    public static final String PROPERTY_DESTPORT2 = PROPERTY_BASE + FIELD_DESTPORT2;
    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;
    public static final String PROPERTY_RAW = "IpCpuConfigData.Raw";
    public static final String FIELD_INTERNALSTATUS = "InternalStatus";
    public static final String PROPERTY_INTERNALSTATUS = PROPERTY_BASE + FIELD_INTERNALSTATUS;
    /**
     * Maps a packed int property name to the named bits inside it, so each flag can be addressed
     * as its own sub-property; only the status property has an entry, its PORT0_DHCP bit.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        // Both the inner collection and the outer map are wrapped unmodifiable before publishing,
        // so callers cannot add or drop bit entries at runtime.
        final Collection<BitFieldEntry> bit_field_map_status = new HashSet<>();
        bit_field_map_status.add(new BitFieldEntry(PROPERTY_STATUS_0_DHCP, TeraConstants.IpExtender.Status.PORT0_DHCP));

        final Map<String, Collection<BitFieldEntry>> bit_field_maps = new HashMap<>();
        bit_field_maps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bit_field_map_status));

        BIT_FIELD_MAP = Collections.unmodifiableMap(bit_field_maps);
    }

    /**
     * Holds a text snapshot taken by readData from toString() after all fields are read; no setter
     * here fires an event for it.
     */
    private String rawData;
    private int id;
    private String macAddress1;
    private String macAddress2;
    private String hostname = "";
    private int status;
    /**
     * Addresses are raw 4-byte arrays, all zero by default; writeData writes whatever length is
     * stored, so a different-length array changes the record size.
     */
    private byte[] ipAddress1 = new byte[4];
    private byte[] ipAddress2 = new byte[4];
    /**
     * Copied from ipAddress1 in readData (the same array object, not a copy) and from port1 for
     * communicationPort; neither fires events, and writeData never writes them.
     */
    private byte[] communicationIpAddress = new byte[4];
    private int port1;
    private int port2;
    private int communicationPort;
    private byte[] destIpAddress1 = new byte[4];
    private byte[] destIpAddress2 = new byte[4];
    private int destPort1;
    private int destPort2;
    private State state;
    private boolean dataChanged;
    /**
     * Gates every firing setter; the managed constructor clears it around initDefaults so filling
     * defaults raises no change events.
     */
    private boolean fpceEnabled;
    private final boolean broadcastMode;
    private int internalStatus;

    // when set, writeData also writes the id and both MAC addresses
    private boolean extendedWriteEnabled = false;

    /**
     * Creates a new broadcast mode instance of this DataObject.
     */
    public IpExtenderConfigData() {
        // No initDefaults call here, so state stays null rather than NOTSET, MAC addresses stay
        // null and hostname keeps its field default of an empty string until readData runs.
        super(null, null, -1, "");
        this.broadcastMode = true;
        fpceEnabled = true;
        extendedWriteEnabled = false;
    }

    public IpExtenderConfigData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        this.broadcastMode = false;
        // Events are switched off only for the defaults and back on afterwards, so later setter
        // calls on a managed instance notify listeners.
        fpceEnabled = false;
        initDefaults();
        fpceEnabled = true;
    }

    @Override
    public void initDefaults() {
        // Resets only the hostname, the network fields, status and state; id, MAC addresses and
        // internal status keep their values.
        super.initDefaults();

        setHostname("");
        setStatus(0);
        setIpAddress1(new byte[4]);
        setIpAddress2(new byte[4]);
        setPort1(0);
        setPort2(0);
        setDestIpAddress1(new byte[4]);
        setDestIpAddress2(new byte[4]);
        setDestPort1(0);
        setDestPort2(0);
        setState(State.NOTSET);
        extendedWriteEnabled = false;
    }

    @Override
    public boolean equals(Object obj) {
        // Broadcast records count as equal when class, id and hostname match; for example two
        // reads of id 3 with hostname "a" are equal even if their IP addresses differ.
        if (broadcastMode) {
            if ((null == obj) || (!getClass().equals(obj.getClass()))) {
                return false;
            }
            final IpExtenderConfigData other = IpExtenderConfigData.class.cast(obj);
            return (id == other.getId()) && (hostname.equals(other.hostname));
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        if (broadcastMode) {
            // Uses only class and id, which keeps it consistent with equals, since equal objects
            // share both; for id 3 the result is 19 * (133 + class hash) + 3.
            int hash = 7;
            hash = 19 * hash + getClass().hashCode();
            hash = 19 * hash + this.id;
            return hash;
        } else {
            return super.hashCode();
        }
    }

    /**
     * Marks whether the data has changed.
     *
     * @param dataChanged true if data has changed
     */
    public void setDataChanged(boolean dataChanged) {
        // Plain flag with no event and no effect on readData or writeData.
        this.dataChanged = dataChanged;
    }

    /**
     * Tells whether the data has been marked as changed.
     *
     * @return true if data has changed
     */
    public boolean isDataChanged() {
        return dataChanged;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        int oldValue = this.id;
        this.id = id;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_ID, oldValue, this.id);
        }
    }

    public String getMacAddress1() {
        return macAddress1;
    }

    public void setMacAddress1(String macAddress1) {
        String oldValue = this.macAddress1;
        this.macAddress1 = macAddress1;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_MACADDRESS1, oldValue, this.macAddress1);
        }
    }

    public String getMacAddress2() {
        return macAddress2;
    }

    public void setMacAddress2(String macAddress2) {
        String oldValue = this.macAddress2;
        this.macAddress2 = macAddress2;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_MACADDRESS2, oldValue, this.macAddress2);
        }
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        String oldValue = this.hostname;
        this.hostname = hostname;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_HOSTNAME, oldValue, this.hostname);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int flags) {
        int oldValue = status;
        this.status = flags;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_STATUS, oldValue, this.status);
        }
    }

    public boolean isDhcp() {
        // True only when every bit of PORT0_DHCP is set in the current status.
        return Utilities.areBitsSet(getStatus(), TeraConstants.IpExtender.Status.PORT0_DHCP);
    }

    public void setDhcp(boolean enabled) {
        // Builds the new status from the old one with just the DHCP bit changed, then goes through
        // setStatus, so listeners see a single PROPERTY_STATUS change.
        setStatus(Utilities.setBits(status, enabled, TeraConstants.IpExtender.Status.PORT0_DHCP));
    }

    public byte[] getIpAddress1() {
        // Returns the stored array itself, so changing its bytes alters this record without any
        // change event.
        return ipAddress1;
    }

    public void setIpAddress1(byte[] ipAddress1) {
        byte[] oldValue = this.ipAddress1;
        this.ipAddress1 = ipAddress1;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_IPADDRESS1, oldValue, this.ipAddress1);
        }
    }

    public byte[] getIpAddress2() {
        return ipAddress2;
    }

    public void setIpAddress2(byte[] ipAddress2) {
        byte[] oldValue = this.ipAddress2;
        this.ipAddress2 = ipAddress2;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_IPADDRESS2, oldValue, this.ipAddress2);
        }
    }

    public byte[] getCommunicationIpAddress() {
        return communicationIpAddress;
    }

    public void setCommunicationIpAddress(byte[] communicationIpAddress) {
        // Stores the reference directly and fires nothing, unlike the addresses written to the
        // stream.
        this.communicationIpAddress = communicationIpAddress;
    }

    public int getPort1() {
        return port1;
    }

    public void setPort1(int port1) {
        int oldValue = this.port1;
        this.port1 = port1;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_PORT1, oldValue, this.port1);
        }
    }

    public int getPort2() {
        return port2;
    }

    public void setPort2(int port2) {
        int oldValue = this.port2;
        this.port2 = port2;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_PORT2, oldValue, this.port2);
        }
    }

    public int getCommunicationPort() {
        return communicationPort;
    }

    public void setCommunicationPort(int communicationPort) {
        this.communicationPort = communicationPort;
    }

    public byte[] getDestIpAddress1() {
        return destIpAddress1;
    }

    public void setDestIpAddress1(byte[] destIpAddress1) {
        byte[] oldValue = this.destIpAddress1;
        this.destIpAddress1 = destIpAddress1;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_DESTIPADDRESS1, oldValue, this.destIpAddress1);
        }
    }

    public byte[] getDestIpAddress2() {
        return destIpAddress2;
    }

    public void setDestIpAddress2(byte[] destIpAddress2) {
        byte[] oldValue = this.destIpAddress2;
        this.destIpAddress2 = destIpAddress2;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_DESTIPADDRESS2, oldValue, this.destIpAddress2);
        }
    }

    public int getDestPort1() {
        return destPort1;
    }

    public void setDestPort1(int destPort1) {
        int oldValue = this.destPort1;
        this.destPort1 = destPort1;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_DESTPORT1, oldValue, this.destPort1);
        }
    }

    public int getDestPort2() {
        return destPort2;
    }

    public void setDestPort2(int destPort2) {
        int oldValue = this.destPort2;
        this.destPort2 = destPort2;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_DESTPORT2, oldValue, this.destPort2);
        }
    }

    public State getState() {
        return state;
    }

    public void setState(State newState) {
        State oldValue = this.state;
        this.state = newState;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_STATE, oldValue, this.state);
        }
    }

    public boolean isStatusReset() {
        // These three tests are all false while state is null, as on a broadcast instance before
        // its first readData.
        return (this.state == State.RESET);
    }

    public boolean isStatusValid() {
        return (this.state == State.VALID);
    }

    public boolean isStatusNotSet() {
        return (this.state == State.NOTSET);
    }

    /**
     * Must be set before writeData to produce the longer record that starts with id and MAC
     * addresses.
     */
    public boolean isExtendedWriteEnabled() {
        return extendedWriteEnabled;
    }

    public void setExtendedWriteEnabled(boolean enabled) {
        this.extendedWriteEnabled = enabled;
    }

    /**
     * @return the internalStatus
     */
    public int getInternalStatus() {
        return internalStatus;
    }

    /**
     * @param internalStatus the internalStatus to set
     */
    public void setInternalStatus(int internalStatus) {
        int oldValue = this.internalStatus;
        this.internalStatus = internalStatus;
        if (fpceEnabled && getPropertyChangeSupport() != null) {
            firePropertyChange(IpExtenderConfigData.PROPERTY_INTERNALSTATUS, oldValue, this.internalStatus);
        }
    }

    // bit 0x01 of the internal status
    public boolean isStatusRestartActive() {
        return Utilities.areBitsSet(getInternalStatus(), TeraConstants.IpExtender.InternalStatus.RESTART);
    }

    public void setStatusRestartActive(boolean restartActive) {
        // Flips only the RESTART bit of the current internal status and leaves the other bits as
        // they are; the change goes through setInternalStatus, so one PROPERTY_INTERNALSTATUS
        // event follows.
        setInternalStatus(Utilities.setBits(getInternalStatus(), restartActive, TeraConstants.IpExtender.InternalStatus.RESTART));
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (IpExtenderConfigData.PROPERTY_ID.equals(propertyName)) {
            setId(Integer.class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_MACADDRESS1.equals(propertyName)) {
            setMacAddress1(String.class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_MACADDRESS2.equals(propertyName)) {
            setMacAddress2(String.class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_HOSTNAME.equals(propertyName)) {
            setHostname(String.class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_IPADDRESS1.equals(propertyName)) {
            setIpAddress1(byte[].class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_IPADDRESS2.equals(propertyName)) {
            setIpAddress2(byte[].class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_PORT1.equals(propertyName)) {
            setPort1(Integer.class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_PORT2.equals(propertyName)) {
            setPort2(Integer.class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_DESTIPADDRESS1.equals(propertyName)) {
            setDestIpAddress1(byte[].class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_DESTIPADDRESS2.equals(propertyName)) {
            setDestIpAddress2(byte[].class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_DESTPORT1.equals(propertyName)) {
            setDestPort1(Integer.class.cast(value));
        } else if (IpExtenderConfigData.PROPERTY_DESTPORT2.equals(propertyName)) {
            setDestPort2(Integer.class.cast(value));
        }
    }

    @Override
    public void readData(final CfgReader reader) throws ConfigException {
        if (broadcastMode) {
            // A broadcast record carries two extra leading bytes that are read and dropped, so the
            // id lines up with the managed layout.
            reader.read2ByteValue(); // skip
        }
        // The field order and sizes here must stay in step with writeData: id, two 6-byte MACs, a
        // 32-byte hostname, status, two 4-byte IPs, two ports, two 4-byte destination IPs, two
        // destination ports.
        setId(reader.readInteger());
        byte[] mac1 = reader.readByteArray(6);
        // MAC addresses are kept as strings and converted back to bytes only when an extended
        // write needs them.
        setMacAddress1(HardwareAddressUtil.getAddressString(mac1));
        byte[] mac2 = reader.readByteArray(6);
        setMacAddress2(HardwareAddressUtil.getAddressString(mac2));
        setHostname(reader.readString(32, 0));
        setStatus(reader.readInteger());
        setIpAddress1(reader.readByteArray(4));
        setIpAddress2(reader.readByteArray(4));
        // Communication address and port are taken from the first interface right after it is
        // read, so they follow every fresh read.
        setCommunicationIpAddress(getIpAddress1());
        setPort1(reader.readShort());
        setPort2(reader.readShort());
        setCommunicationPort(getPort1());
        setDestIpAddress1(reader.readByteArray(4));
        setDestIpAddress2(reader.readByteArray(4));
        setDestPort1(reader.readShort());
        setDestPort2(reader.readShort());
        // The snapshot comes after every field is set, so it holds the full record just read.
        setRawData(toString());
        // State becomes VALID last, so a listener on PROPERTY_STATE sees it only once all other
        // fields are filled.
        setState(State.VALID);
    }

    @Override
    public void writeData(final CfgWriter writer) throws ConfigException {
        if (isExtendedWriteEnabled()) {
            // Extended prefix: id, then each MAC converted back from its string form into bytes.
            writer.writeInteger(getId());
            writer.writeByteArray(HardwareAddressUtil.getAddressByte(getMacAddress1()));
            writer.writeByteArray(HardwareAddressUtil.getAddressByte(getMacAddress2()));
        }
        // Hostname goes into a fixed 32-byte field, matching the 32 bytes readData takes.
        writer.writeString(getHostname(), 32, 0);
        writer.writeInteger(getStatus());
        writer.writeByteArray(getIpAddress1());
        writer.writeByteArray(getIpAddress2());
        // The cast keeps only the low 16 bits; a port of 70000 is written as 4464, since 70000 -
        // 65536 = 4464.
        writer.writeShort((short) getPort1());
        writer.writeShort((short) getPort2());
        writer.writeByteArray(getDestIpAddress1());
        writer.writeByteArray(getDestIpAddress2());
        writer.writeShort((short) getDestPort1());
        writer.writeShort((short) getDestPort2());
    }

    @Override
    public String toString() {
        // Uses the platform line separator, so the text, and rawData built from it, differs
        // between systems.
        final String newLine = System.getProperty("line.separator");
        final StringBuilder sb = new StringBuilder();
        // One value per line in read order, with a "Destination" label line before the destination
        // block; the communication fields and state are left out.
        sb.append(getId()).append(newLine)
                .append(getMacAddress1()).append(newLine)
                .append(getMacAddress2()).append(newLine)
                .append(getHostname()).append(newLine).append(getStatus()).append(newLine)
                .append(IpUtil.getAddressString(getIpAddress1())).append(newLine)
                .append(IpUtil.getAddressString(getIpAddress2())).append(newLine)
                .append(getPort1()).append(newLine).append(getPort2()).append(newLine)
                .append("Destination").append(newLine)
                .append(IpUtil.getAddressString(getDestIpAddress1())).append(newLine)
                .append(IpUtil.getAddressString(getDestIpAddress2())).append(newLine)
                .append(getDestPort1()).append(newLine).append(getDestPort2()).append(newLine);
        return sb.toString();
    }

    @Override
    public void delete() {
        // Both delete variants throw, so this record cannot be removed through the data object
        // interface.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(boolean force) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
        // Pads the id with zeros to nine characters; for example id 42 gives "EXT_000000042" and
        // id -5 gives "EXT_-00000005".
        return String.format("EXT_%09d", getId());
    }
}
