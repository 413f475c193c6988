/*
 * Groups one interface, one HID and two endpoint descriptors into a single USB device record. All
 * four children share the caller's change support, config manager and oid. The constructor names
 * each child by appending its field constant to fqn. initDefaults resets the children. readData
 * fills them one after another from one shared CfgReader, then skips a fixed tail of bytes.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

public class UsbDeviceType3Data implements UsbDeviceType {

  public static final String PROPERTY_BASE = "UsbDeviceType3Data."; // NOI18N
  public static final String FIELD_INTERFACEDESCRIPTOR = "InterfaceDescriptor"; // NOI18N
  public static final String FIELD_HIDDESCRIPTOR = "HidDescriptor"; // NOI18N
  public static final String FIELD_ENDPOINTDESCRIPTOR1 = "EndPointDescriptor1"; // NOI18N
  public static final String FIELD_ENDPOINTDESCRIPTOR2 = "EndPointDescriptor2"; // NOI18N
  private final UsbInterfaceDescriptorData interfaceDescriptor;
  private final UsbHidDescriptorData hidDescriptor;
  private final UsbEndPointDescriptorData endPointDescriptor1;
  private final UsbEndPointDescriptorData endPointDescriptor2;

  public UsbDeviceType3Data(
          CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager,
          int oid, String fqn) {
    // The children differ only in name: with fqn "dev", this child is named
    // "dev.InterfaceDescriptor" and the last one "dev.EndPointDescriptor2".
    interfaceDescriptor = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_INTERFACEDESCRIPTOR);
    hidDescriptor = new UsbHidDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_HIDDESCRIPTOR);
    endPointDescriptor1 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_ENDPOINTDESCRIPTOR1);
    endPointDescriptor2 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_ENDPOINTDESCRIPTOR2);
  }

  @Override
  public void initDefaults() {
    interfaceDescriptor.initDefaults();
    hidDescriptor.initDefaults();
    endPointDescriptor1.initDefaults();
    endPointDescriptor2.initDefaults();
  }

  public UsbInterfaceDescriptorData getInterfaceDescriptor() {
    return interfaceDescriptor;
  }

  public UsbHidDescriptorData getHidDescriptor() {
    return hidDescriptor;
  }

  public UsbEndPointDescriptorData getEndPointDescriptor1() {
    return endPointDescriptor1;
  }

  public UsbEndPointDescriptorData getEndPointDescriptor2() {
    return endPointDescriptor2;
  }

  @Override
  public void readData(CfgReader reader) throws ConfigException {
    // Each child consumes its bytes from the same reader position, so this order fixes where each
    // one starts, and swapping two calls makes each read the other's bytes. The padding skip after
    // them is a fixed count, not computed from these reads. If a read here is added or removed,
    // the reader ends at a different place unless that count is changed to match.
    interfaceDescriptor.readData(reader);
    hidDescriptor.readData(reader);
    endPointDescriptor1.readData(reader);
    endPointDescriptor2.readData(reader);
    // skip the remaining padding bytes
    reader.readByteArray(25);
  }
}
