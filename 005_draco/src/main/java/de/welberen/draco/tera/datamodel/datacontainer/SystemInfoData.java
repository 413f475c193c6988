/*
 * Holds one device's identity, network and firmware details and announces each change through its
 * own PropertyChangeSupport. readData fills every field from a CfgReader in one fixed binary
 * order, going through the setters so that listeners registered under a property name hear each
 * value as it arrives. Each setter saves the old value, writes the field and only then fires, so a
 * listener that calls the getter already sees the new value.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SystemInfoData {
    /**
     * Event names handed to firePropertyChange; a listener must be registered under the very same
     * string to receive that field's changes.
     */
    public static final String PROPERTY_INDEX = "SystemInfoData.index";
    public static final String PROPERTY_MASTER = "SystemInfoData.master";
    public static final String PROPERTY_ENCODING = "SystemInfoData.encoding";
    public static final String PROPERTY_CONFIG_VERSION = "SystemInfoData.configVersion";
    public static final String PROPERTY_DEVICENAME = "SystemInfoData.devicename";
    public static final String PROPERTY_GRIDNAME = "SystemInfoData.gridname";
    public static final String PROPERTY_FIRMWARE_STRING = "SystemInfoData.firmwareString";
    public static final String PROPERTY_ADDRESS = "SystemInfoData.address";
    public static final String PROPERTY_ADDRESS2 = "SystemInfoData.address2";
    public static final String PROPERTY_MACADDRESS = "SystemInfoData.macaddress";
    public static final String PROPERTY_MACADDRESS2 = "SystemInfoData.macaddress2";
    public static final String PROPERTY_PORT = "SystemInfoData.port";

    private int index;
    private boolean master;
    private int configVersion;
    private int encoding;
    private String devicename;
    private String gridname;
    private String firmwareString;
    private byte[] address;
    private byte[] macaddress;
    private byte[] address2;
    private byte[] macaddress2;
    private int port;

    /**
     * Created with this object as event source and the only store of listeners; both add and
     * remove take a property name, so every listener is bound to one field.
     */
    private final PropertyChangeSupport pcs;

    public SystemInfoData() {
        pcs = new PropertyChangeSupport(this);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        final int old = this.index;
        this.index = index;
        // PropertyChangeSupport drops the event when old and new values are equal, so setting the
        // same index twice notifies only once; the ints are boxed for that comparison.
        pcs.firePropertyChange(PROPERTY_INDEX, old, index);
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        final boolean old = this.master;
        this.master = master;
        pcs.firePropertyChange(PROPERTY_MASTER, old, master);
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(int configVersion) {
        final int old = this.configVersion;
        this.configVersion = configVersion;
        pcs.firePropertyChange(PROPERTY_CONFIG_VERSION, old, configVersion);
        
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        final int old = this.encoding;;
        this.encoding = encoding;
        pcs.firePropertyChange(PROPERTY_ENCODING, old, encoding);
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        final String old = this.devicename;;
        this.devicename = devicename;
        // Strings compare with equals, so an equal name fires nothing, while any call where the
        // old or new value is null always fires.
        pcs.firePropertyChange(PROPERTY_DEVICENAME, old, devicename);
    }

    public String getGridname() {
        return gridname;
    }

    public void setGridname(String gridname) {
        final String old = this.gridname;
        this.gridname = gridname;
        pcs.firePropertyChange(PROPERTY_GRIDNAME, old, gridname);
    }

    public String getFirmwareString() {
        return firmwareString;
    }

    public void setFirmwareString(String fimrwareString) {
        final String old = this.firmwareString;
        this.firmwareString = fimrwareString;
        pcs.firePropertyChange(PROPERTY_FIRMWARE_STRING, old, this.firmwareString);
    }

    public byte[] getAddress() {
        return address;
    }

    /**
     * The array is stored and returned by reference, and arrays compare by identity, so a
     * different array holding the same bytes still fires, whereas changing bytes inside the stored
     * array fires nothing.
     */
    public void setAddress(byte[] address) {
        final byte[] old = this.address;
        this.address = address;
        pcs.firePropertyChange(PROPERTY_ADDRESS, old, address);
    }

    public byte[] getMacAddress() {
        return macaddress;
    }

    public void setMacAddress(byte[] macaddress) {
        final byte[] old = this.macaddress;
        this.macaddress = macaddress;
        pcs.firePropertyChange(PROPERTY_MACADDRESS, old, macaddress);
    }

    public byte[] getAddress2() {
        return address2;
    }

    public void setAddress2(byte[] address2) {
        final byte[] old = this.address2;
        this.address2 = address2;
        pcs.firePropertyChange(PROPERTY_ADDRESS2, old, address2);
    }

    public byte[] getMacAddress2() {
        return macaddress2;
    }

    public void setMacAddress2(byte[] macaddress2) {
        final byte[] old = this.macaddress2;
        this.macaddress2 = macaddress2;
        pcs.firePropertyChange(PROPERTY_MACADDRESS2, old, macaddress2);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        final int old = this.port;
        this.port = port;
        pcs.firePropertyChange(PROPERTY_PORT, old, port);
    }

    /**
     * The calls must keep this sequence because the record is read in stream order: four integers,
     * the grid name before the device name, the firmware text, both 4-byte addresses before both
     * 6-byte MAC addresses, then the port. A ConfigException from the reader stops part way,
     * leaving the fields set so far changed and already announced.
     */
    public void readData(CfgReader cfgReader) throws ConfigException {
        int i = cfgReader.readInteger();
        setIndex(i);
        
        i = cfgReader.readInteger();
        // Only the value 1 makes the device master; 0, 2 or any other value gives false.
        setMaster(i == 1);

        i = cfgReader.readInteger();
        setConfigVersion(i);
        
        i = cfgReader.readInteger();
        setEncoding(i);
        
        // Both names are fixed 16-length fields, and the grid name comes first in the record.
        String s = cfgReader.readString(16);
        setGridname(s);

        s = cfgReader.readString(16);
        setDevicename(s);

        // The firmware text has a longer fixed field of 64.
        s = cfgReader.readString(64, 0);
        setFirmwareString(s);

        byte[] b;
        b = cfgReader.readByteArray(4);
        setAddress(b);

        b = cfgReader.readByteArray(4);
        setAddress2(b);

        b = cfgReader.readByteArray(6);
        setMacAddress(b);

        b = cfgReader.readByteArray(6);
        setMacAddress2(b);

        // The port closes the record and takes two bytes rather than a full integer read.
        i = cfgReader.read2ByteValue();
        setPort(i);
    }
}
