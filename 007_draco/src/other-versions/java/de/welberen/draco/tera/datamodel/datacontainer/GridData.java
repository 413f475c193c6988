/*
 * Plain bean for grid information with seven properties. Each setter stores the value and fires a
 * PropertyChangeEvent under its own property name through a PropertyChangeSupport. Listeners are
 * registered per property name, so a listener hears only the property it subscribed to. Byte-array
 * values are stored and returned as the caller's own array objects.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Bean für die Grid-Info
 *
 */
public class GridData {

    // <editor-fold defaultstate="collapsed" desc="Property-Names">    
    public static final String PROPERTY_HOSTNAME = "GridMasterData.hostname";
    /**
     * The constants use the prefix GridMasterData, so listeners must pass these constants rather
     * than names built from the class name.
     */
    public static final String PROPERTY_DEVICENAME = "GridMasterData.devicename";
    public static final String PROPERTY_INDEX = "GridMasterData.index";
    public static final String PROPERTY_GRIDNAME = "GridMasterData.gridname";
    public static final String PROPERTY_VERSION = "GridMasterData.version";
    public static final String PROPERTY_ADDRESS = "GridMasterData.address";
    public static final String PROPERTY_MACADDRESS = "GridMasterData.macaddress";
    // </editor-fold>    
    private byte[] hostname;
    private int index;
    private String devicename;
    private String gridname;
    private String version;
    private byte[] address;
    private byte[] macaddress;
    /**
     * One support instance per bean, with this bean as the event source.
     */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    // <editor-fold defaultstate="collapsed" desc="Listener">    
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        // To receive events from a setter, the name must equal that setter's PROPERTY_ constant.
        pcs.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(name, listener);
    }
    // </editor-fold>

    public byte[] getHostname() {
        return hostname;
    }

    public void setHostname(byte[] hostname) {
        byte[] oldValue = this.hostname;
        this.hostname = hostname;
        // PropertyChangeSupport drops the event when old and new are equal and non-null, and
        // arrays compare by identity. Passing the same array object again notifies nobody, while a
        // new array with equal bytes does.
        pcs.firePropertyChange(PROPERTY_HOSTNAME, oldValue, hostname);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        int oldValue = this.index;
        this.index = index;
        // The ints are boxed before comparison, so setting the current index again fires no event.
        pcs.firePropertyChange(PROPERTY_INDEX, oldValue, index);
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        String oldValue = this.devicename;
        this.devicename = devicename;
        pcs.firePropertyChange(PROPERTY_DEVICENAME, oldValue, devicename);
    }

    public String getGridname() {
        return gridname;
    }

    public void setGridname(String gridname) {
        String oldValue = this.gridname;
        this.gridname = gridname;
        pcs.firePropertyChange(PROPERTY_GRIDNAME, oldValue, gridname);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        String oldValue = this.version;
        this.version = version;
        pcs.firePropertyChange(PROPERTY_VERSION, oldValue, version);
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        byte[] oldValue = this.address;
        this.address = address;
        pcs.firePropertyChange(PROPERTY_ADDRESS, oldValue, address);
    }

    public byte[] getMacAddress() {
        return macaddress;
    }

    public void setMacAddress(byte[] macaddress) {
        byte[] oldValue = this.macaddress;
        this.macaddress = macaddress;
        pcs.firePropertyChange(PROPERTY_MACADDRESS, oldValue, macaddress);
    }
    
    
}
