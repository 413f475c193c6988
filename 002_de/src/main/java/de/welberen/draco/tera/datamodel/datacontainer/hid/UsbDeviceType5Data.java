/*
 * Builds a USB device record from seven descriptor children. They share the caller's change
 * support, config manager and oid, and are named by suffixing fqn with their field constants.
 * initDefaults and readData visit the children in the same interleaved order. The one CfgReader
 * passed to readData is therefore consumed child by child, from the first interface descriptor
 * through the third endpoint descriptor.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

/**
 * Holds two interface descriptors, two HID descriptors and three endpoint descriptors. Unlike types
 * 3 and 4, readData skips no padding, so the reader stops right after the third endpoint
 * descriptor.
 */
public class UsbDeviceType5Data implements UsbDeviceType {

  public static final String PROPERTY_BASE = "UsbDeviceType5Data."; // NOI18N
  public static final String FIELD_INTERFACEDESCRIPTOR1 = "InterfaceDescriptor1"; // NOI18N
  public static final String FIELD_HIDDESCRIPTOR1 = "HidDescriptor1"; // NOI18N
  public static final String FIELD_ENDPOINTDESCRIPTOR1 = "EndPointDescriptor1"; // NOI18N
  public static final String FIELD_INTERFACEDESCRIPTOR2 = "InterfaceDescriptor2"; // NOI18N
  public static final String FIELD_HIDDESCRIPTOR2 = "HidDescriptor2"; // NOI18N
  public static final String FIELD_ENDPOINTDESCRIPTOR2 = "EndPointDescriptor2"; // NOI18N
  public static final String FIELD_ENDPOINTDESCRIPTOR3 = "EndPointDescriptor3"; // NOI18N
  /**
   * Backs the child named with FIELD_INTERFACEDESCRIPTOR1, so it is the first interface descriptor
   * even though its name carries no number.
   */
  private final UsbInterfaceDescriptorData interfaceDescriptor;
  private final UsbHidDescriptorData hidDescriptor1;
  private final UsbEndPointDescriptorData endPointDescriptor1;
  private final UsbInterfaceDescriptorData interfaceDescriptor2;
  private final UsbHidDescriptorData hidDescriptor2;
  private final UsbEndPointDescriptorData endPointDescriptor2;
  private final UsbEndPointDescriptorData endPointDescriptor3;

  public UsbDeviceType5Data(
          CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager,
          int oid, String fqn) {
    // For fqn "dev", the seven children are named "dev.InterfaceDescriptor1" through
    // "dev.EndPointDescriptor3". Two children of the same type are told apart only by this name,
    // since the other constructor arguments are identical.
    interfaceDescriptor = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_INTERFACEDESCRIPTOR1);
    hidDescriptor1 = new UsbHidDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_HIDDESCRIPTOR1);
    endPointDescriptor1 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_ENDPOINTDESCRIPTOR1);
    interfaceDescriptor2 = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_INTERFACEDESCRIPTOR2);
    hidDescriptor2 = new UsbHidDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_HIDDESCRIPTOR2);
    endPointDescriptor2 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_ENDPOINTDESCRIPTOR2);
    endPointDescriptor3 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + '.' + FIELD_ENDPOINTDESCRIPTOR3);
  }

  @Override
  public void initDefaults() {
    // Resets the children in the same order readData fills them. Here the order only decides the
    // sequence in which the children's setters run.
    interfaceDescriptor.initDefaults();
    hidDescriptor1.initDefaults();
    endPointDescriptor1.initDefaults();
    interfaceDescriptor2.initDefaults();
    hidDescriptor2.initDefaults();
    endPointDescriptor2.initDefaults();
    endPointDescriptor3.initDefaults();
  }

  /**
   * Returns the first interface descriptor, the one read before hidDescriptor1.
   */
  public UsbInterfaceDescriptorData getInterfaceDescriptor() {
    return interfaceDescriptor;
  }

  public UsbHidDescriptorData getHidDescriptor1() {
    return hidDescriptor1;
  }

  public UsbEndPointDescriptorData getEndPointDescriptor1() {
    return endPointDescriptor1;
  }

  /**
   * Returns the HID descriptor read right after the second interface descriptor.
   */
  public UsbHidDescriptorData getHidDescriptor2() {
    return hidDescriptor2;
  }

  public UsbEndPointDescriptorData getEndPointDescriptor2() {
    return endPointDescriptor2;
  }

  /**
   * Returns the last child that readData fills; nothing is read after it.
   */
  public UsbEndPointDescriptorData getEndPointDescriptor3() {
    return endPointDescriptor3;
  }

  @Override
  public void readData(CfgReader reader) throws ConfigException {
    // Descriptors are interleaved in the stream as interface 1, HID 1, endpoint 1, interface 2,
    // HID 2, endpoint 2, endpoint 3. Keep this order, or every later child reads bytes meant for
    // another.
    interfaceDescriptor.readData(reader);
    hidDescriptor1.readData(reader);
    endPointDescriptor1.readData(reader);
    interfaceDescriptor2.readData(reader);
    hidDescriptor2.readData(reader);
    endPointDescriptor2.readData(reader);
    endPointDescriptor3.readData(reader);
  }
}
