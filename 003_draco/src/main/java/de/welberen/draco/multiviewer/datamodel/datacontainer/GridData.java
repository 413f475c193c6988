/*
 * Bean describing one grid device: an index, device and grid names, a version string, and an
 * address and MAC address as raw byte arrays. Every setter fires a change event through its own
 * PropertyChangeSupport, using the "GridMasterData." property names. Listeners register for a
 * single property name.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GridData {
  public static final String PROPERTY_DEVICENAME = "GridMasterData.devicename";
  public static final String PROPERTY_INDEX = "GridMasterData.index";
  public static final String PROPERTY_GRIDNAME = "GridMasterData.gridname";
  public static final String PROPERTY_VERSION = "GridMasterData.version";
  public static final String PROPERTY_ADDRESS = "GridMasterData.address";
  public static final String PROPERTY_MACADDRESS = "GridMasterData.macaddress";

  private int index;
  private String devicename;
  private String gridname;
  private String version;
  private byte[] address;
  private byte[] macaddress;

  /**
   * PropertyChangeSupport suppresses an event when old and new values are equal and non-null. For
   * byte arrays that equality is identity. A new array with equal contents still fires, but
   * mutating the stored array in place fires nothing.
   */
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  /**
   * A listener added here hears only events for the given name, not the other properties.
   */
  public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    this.pcs.addPropertyChangeListener(name, l);
  }

  public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    this.pcs.removePropertyChangeListener(name, l);
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    int old = this.index;
    this.index = index;
    // The ints are boxed, so setting the current index again produces no event.
    pcs.firePropertyChange(PROPERTY_INDEX, old, index);
  }

  public String getDevicename() {
    return devicename;
  }

  public void setDevicename(String devicename) {
    String old = this.devicename;
    this.devicename = devicename;
    pcs.firePropertyChange(PROPERTY_DEVICENAME, old, devicename);
  }

  public String getGridname() {
    return gridname;
  }

  public void setGridname(String gridname) {
    String old = this.gridname;
    this.gridname = gridname;
    pcs.firePropertyChange(PROPERTY_GRIDNAME, old, gridname);
  }

   public String getVersion() {
     return version;
   }

   public void setVersion(String version) {
     String old = this.version;
     this.version = version;
     pcs.firePropertyChange(PROPERTY_VERSION, old, version);
   }

  public byte[] getAddress() {
    // Returns the stored array itself, so a caller that writes into it changes this object's state
    // without any event.
    return address;
  }

  public void setAddress(byte[] address) {
    byte[] old = this.address;
    this.address = address;
    pcs.firePropertyChange(PROPERTY_ADDRESS, old, address);
  }

  public byte[] getMacAddress() {
    return macaddress;
  }

  public void setMacAddress(byte[] macaddress) {
    byte[] old = this.macaddress;
    this.macaddress = macaddress;
    pcs.firePropertyChange(PROPERTY_MACADDRESS, old, macaddress);
  }
}
