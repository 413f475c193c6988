/*
 * Holds the identity of a grid device (index, device name, grid name, firmware text and two pairs
 * of IP and MAC address byte arrays) and announces each change through a java.beans
 * PropertyChangeSupport. Listeners subscribe per property name using the PROPERTY_ constants. Each
 * setter fires an event under its own constant with the old and new value. Fields start as 0 or
 * null until a setter runs, and nothing here reads or writes a stream.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GridData {
    
    public static final String PROPERTY_DEVICENAME = "GridMasterData.devicename";
    public static final String PROPERTY_INDEX      = "GridMasterData.index";
    public static final String PROPERTY_GRIDNAME   = "GridMasterData.gridname";
    public static final String PROPERTY_FIRMWARE_STRING   = "GridMasterData.firmwareString";
    public static final String PROPERTY_ADDRESS    = "GridMasterData.address";
    public static final String PROPERTY_MACADDRESS = "GridMasterData.macaddress";
    public static final String PROPERTY_ADDRESS2    = "GridMasterData.address2";
    public static final String PROPERTY_MACADDRESS2 = "GridMasterData.macaddress2";
    
    private int index;
    private String devicename;
    private String gridname;
    private String firmwareString;
    private byte[] address;
    private byte[] macaddress;
    private byte[] address2;
    private byte[] macaddress2;
    
    /**
     * Owned by this object and used as the event source; firePropertyChange sends nothing when old
     * and new are equal and non-null.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    
    /**
     * A listener receives only events for the named property; no listener for all properties can
     * be registered here.
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(propertyName, pcl);
    }
        
    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(propertyName, pcl);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        final int old = this.index;
        this.index = index;
        // Old and new ints are boxed and compared by value, so setting the current index again
        // fires no event.
        pcs.firePropertyChange(PROPERTY_INDEX, old, index);
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        final String old = this.devicename;
        this.devicename = devicename;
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

    /**
     * Fires under PROPERTY_FIRMWARE_STRING with the stored field, the text just passed in, as the
     * new value.
     */
    public void setFirmwareString(String fimrwareString) {
        final String old = this.firmwareString;
        this.firmwareString = fimrwareString;
        pcs.firePropertyChange(PROPERTY_FIRMWARE_STRING, old, firmwareString);
    }

    public byte[] getAddress() {
        return address;
    }

    /**
     * The caller's array itself is stored and later returned; events compare array references, so
     * passing the same array again fires nothing, while a new array with equal bytes does fire.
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
}
