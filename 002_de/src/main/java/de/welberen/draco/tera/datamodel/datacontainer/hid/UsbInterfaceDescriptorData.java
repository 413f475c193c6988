/*
 * Holds the nine fields of a USB interface descriptor as ints and serves as a child of the device
 * records UsbDeviceType3Data, 4 and 5. Each setter saves the old value, stores the new one and
 * calls firePropertyChange under a name built from PROPERTY_BASE and the field constant, so
 * listeners can tell fields apart. initDefaults sets all nine to 0 through those setters, after
 * the superclass resets its own state. readData fills them from a CfgReader in a fixed order.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

public class UsbInterfaceDescriptorData extends AbstractData {

  /**
   * Prefix for the property names passed to firePropertyChange; for example, PROPERTY_LENGTH
   * becomes "UsbInterfaceDescriptorData.Length".
   */
  public static final String PROPERTY_BASE = "UsbInterfaceDescriptorData."; // NOI18N
  public static final String FIELD_LENGTH = "Length"; // NOI18N
  public static final String PROPERTY_LENGTH = PROPERTY_BASE + FIELD_LENGTH;
  public static final String FIELD_DESCRIPTORTYPE = "DescriptorType"; // NOI18N
  public static final String PROPERTY_DESCRIPTORTYPE = PROPERTY_BASE + FIELD_DESCRIPTORTYPE;
  public static final String FIELD_INTERFACENUMBER = "InterfaceNumber"; // NOI18N
  public static final String PROPERTY_INTERFACENUMBER = PROPERTY_BASE + FIELD_INTERFACENUMBER;
  public static final String FIELD_ALTERNATESETTING = "AlternateSetting"; // NOI18N
  public static final String PROPERTY_ALTERNATESETTING = PROPERTY_BASE + FIELD_ALTERNATESETTING;
  public static final String FIELD_NUMENDPOINTS = "NumEndpoints"; // NOI18N
  public static final String PROPERTY_NUMENDPOINTS = PROPERTY_BASE + FIELD_NUMENDPOINTS;
  public static final String FIELD_INTERFACECLASS = "InterfaceClass"; // NOI18N
  public static final String PROPERTY_INTERFACECLASS = PROPERTY_BASE + FIELD_INTERFACECLASS;
  public static final String FIELD_INTERFACESUBCLASS = "InterfaceSubClass"; // NOI18N
  public static final String PROPERTY_INTERFACESUBCLASS = PROPERTY_BASE + FIELD_INTERFACESUBCLASS;
  public static final String FIELD_INTERFACEPROTOCOL = "InterfaceProtocol"; // NOI18N
  public static final String PROPERTY_INTERFACEPROTOCOL = PROPERTY_BASE + FIELD_INTERFACEPROTOCOL;
  /**
   * The field name keeps its leading underscore, so the event name used by setInterface is
   * "UsbInterfaceDescriptorData._interface".
   */
  public static final String FIELD_INTERFACE = "_interface"; // NOI18N
  public static final String PROPERTY_INTERFACE = PROPERTY_BASE + FIELD_INTERFACE;
  private int length;
  private int descriptorType;
  private int interfaceNumber;
  private int alternateSetting;
  private int numEndpoints;
  private int interfaceClass;
  private int interfaceSubClass;
  private int interfaceProtocol;
  /**
   * Holds the value taken by the last readByteValue call in readData and is reached through
   * getInterface and setInterface.
   */
  private int intrface;

  public UsbInterfaceDescriptorData(
          CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager,
          int oid, String fqn) {
    super(pcs, configDataManager, oid, fqn);
  }

  @Override
  public void initDefaults() {
    // The superclass resets its own state first. The nine setters then run after it, and each
    // passes its previous value and 0 to firePropertyChange.
    super.initDefaults();
    setLength(0);
    setDescriptorType(0);
    setInterfaceNumber(0);
    setAlternateSetting(0);
    setNumEndpoints(0);
    setInterfaceClass(0);
    setInterfaceSubClass(0);
    setInterfaceProtocol(0);
    setInterface(0);
  }

  // getter / setter
  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    // The old value is captured before the assignment so the change event can carry both the old
    // and the new value; every other setter here follows the same pattern.
    int oldValue = this.length;
    this.length = length;
    firePropertyChange(PROPERTY_LENGTH, oldValue, length);
  }

  public int getDescriptorType() {
    return descriptorType;
  }

  public void setDescriptorType(int descriptorType) {
    int oldValue = this.descriptorType;
    this.descriptorType = descriptorType;
    firePropertyChange(PROPERTY_DESCRIPTORTYPE, oldValue, descriptorType);
  }

  public int getInterfaceNumber() {
    return interfaceNumber;
  }

  public void setInterfaceNumber(int interfaceNumber) {
    int oldValue = this.interfaceNumber;
    this.interfaceNumber = interfaceNumber;
    firePropertyChange(PROPERTY_INTERFACENUMBER, oldValue, interfaceNumber);
  }

  public int getAlternateSetting() {
    return alternateSetting;
  }

  public void setAlternateSetting(int alternateSetting) {
    int oldValue = this.alternateSetting;
    this.alternateSetting = alternateSetting;
    firePropertyChange(PROPERTY_ALTERNATESETTING, oldValue, alternateSetting);
  }

  public int getNumEndpoints() {
    return numEndpoints;
  }

  /**
   * The value is stored exactly as given; nothing here checks it against the number of endpoint
   * descriptors a device record holds.
   */
  public void setNumEndpoints(int numEndpoints) {
    int oldValue = this.numEndpoints;
    this.numEndpoints = numEndpoints;
    firePropertyChange(PROPERTY_NUMENDPOINTS, oldValue, numEndpoints);
  }

  public int getInterfaceClass() {
    return interfaceClass;
  }

  public void setInterfaceClass(int interfaceClass) {
    int oldValue = this.interfaceClass;
    this.interfaceClass = interfaceClass;
    firePropertyChange(PROPERTY_INTERFACECLASS, oldValue, interfaceClass);
  }

  public int getInterfaceSubClass() {
    return interfaceSubClass;
  }

  public void setInterfaceSubClass(int interfaceSubClass) {
    int oldValue = this.interfaceSubClass;
    this.interfaceSubClass = interfaceSubClass;
    firePropertyChange(PROPERTY_INTERFACESUBCLASS, oldValue, interfaceSubClass);
  }

  public int getInterfaceProtocol() {
    return interfaceProtocol;
  }

  public void setInterfaceProtocol(int interfaceProtocol) {
    int oldValue = this.interfaceProtocol;
    this.interfaceProtocol = interfaceProtocol;
    firePropertyChange(PROPERTY_INTERFACEPROTOCOL, oldValue, interfaceProtocol);
  }

  public int getInterface() {
    return intrface;
  }

  public void setInterface(int intrface) {
    int oldValue = this.intrface;
    this.intrface = intrface;
    firePropertyChange(PROPERTY_INTERFACE, oldValue, intrface);
  }

  /**
   * Reads nine values in a fixed order, each from the reader's current position: length,
   * descriptor type, interface number, alternate setting, endpoint count, class, subclass,
   * protocol, then _interface. The device records call this on one shared reader, so changing the
   * count or order here moves every descriptor read after this one.
   */
  public void readData(de.welberen.draco.datamodel.utils.CfgReader reader)
          throws ConfigException {
    // Each value goes through its setter, so every read also calls firePropertyChange with the
    // value it replaced.
    setLength(reader.readByteValue());
    setDescriptorType(reader.readByteValue());
    setInterfaceNumber(reader.readByteValue());
    setAlternateSetting(reader.readByteValue());
    setNumEndpoints(reader.readByteValue());
    setInterfaceClass(reader.readByteValue());
    setInterfaceSubClass(reader.readByteValue());
    setInterfaceProtocol(reader.readByteValue());
    setInterface(reader.readByteValue());
  }
}
