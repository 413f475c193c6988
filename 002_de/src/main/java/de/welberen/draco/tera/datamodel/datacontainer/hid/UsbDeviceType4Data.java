/*
 * Groups one interface descriptor and two endpoint descriptors, with no HID descriptor, into a USB
 * device record. All three children share the caller's change support, config manager and oid, and
 * are named under fqn. initDefaults resets them. readData fills them in sequence from one
 * CfgReader, then discards a fixed 34 bytes, nine more than UsbDeviceType3Data skips.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

public class UsbDeviceType4Data implements UsbDeviceType {

  public static final String PROPERTY_BASE = "UsbDeviceType4Data."; // NOI18N
  public static final String FIELD_INTERFACEDESCRIPTOR = "InterfaceDescriptor"; // NOI18N
  public static final String FIELD_ENDPOINTDESCRIPTOR1 = "EndPointDescriptor1"; // NOI18N
  public static final String FIELD_ENDPOINTDESCRIPTOR2 = "EndPointDescriptor2"; // NOI18N
  private final UsbInterfaceDescriptorData interfaceDescriptor;
  private final UsbEndPointDescriptorData endPointDescriptor1;
  private final UsbEndPointDescriptorData endPointDescriptor2;

  public UsbDeviceType4Data(
          CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager,
          int oid, String fqn) {
    // With fqn "dev", the child names become "dev.InterfaceDescriptor", "dev.EndPointDescriptor1"
    // and "dev.EndPointDescriptor2".
    interfaceDescriptor = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_INTERFACEDESCRIPTOR);
    endPointDescriptor1 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_ENDPOINTDESCRIPTOR1);
    endPointDescriptor2 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_ENDPOINTDESCRIPTOR2);
  }

  @Override
  public void initDefaults() {
    interfaceDescriptor.initDefaults();
    endPointDescriptor1.initDefaults();
    endPointDescriptor2.initDefaults();
  }

  public UsbInterfaceDescriptorData getInterfaceDescriptor() {
    return interfaceDescriptor;
  }

  public UsbEndPointDescriptorData getEndPointDescriptor1() {
    return endPointDescriptor1;
  }

  public UsbEndPointDescriptorData getEndPointDescriptor2() {
    return endPointDescriptor2;
  }

  @Override
  public void readData(CfgReader reader) throws ConfigException {
    // The three reads share one reader position, so their order must match the byte layout. The
    // padding count after them is fixed, so adding or removing a child read changes where the
    // reader ends up for whatever is read next.
    interfaceDescriptor.readData(reader);
    endPointDescriptor1.readData(reader);
    endPointDescriptor2.readData(reader);
    // skip the remaining padding bytes
    reader.readByteArray(34);
  }
}
