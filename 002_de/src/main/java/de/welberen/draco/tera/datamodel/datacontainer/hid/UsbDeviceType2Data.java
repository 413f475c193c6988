/*
 * Holds the type 2 descriptor block of a USB device record as two groups, each made of an
 * interface, a HID and an endpoint descriptor. readData consumes both groups from the shared
 * reader and then skips 7 bytes, and initDefaults resets all six children. Every child shares the
 * change support, manager and oid passed in, and its name is the given fqn plus its field
 * constant.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

public class UsbDeviceType2Data implements UsbDeviceType {

    public static final String PROPERTY_BASE = "UsbDeviceType2Data.";
    public static final String FIELD_INTERFACEDESCRIPTOR1 = "InterfaceDescriptor1";
    public static final String FIELD_ENDPOINTDESCRIPTOR1 = "EndPointDescriptor1";
    public static final String FIELD_HIDDESCRIPTOR1 = "HidDescriptor1";
    public static final String FIELD_INTERFACEDESCRIPTOR2 = "InterfaceDescriptor2";
    public static final String FIELD_ENDPOINTDESCRIPTOR2 = "EndPointDescriptor2";
    public static final String FIELD_HIDDESCRIPTOR2 = "HidDescriptor2";

    /**
     * Fields follow the read order, with HID before endpoint in each group, while the FIELD
     * constants list endpoint before HID.
     */
    private final UsbInterfaceDescriptorData interfaceDescriptor1;
    private final UsbHidDescriptorData hidDescriptor1;
    private final UsbEndPointDescriptorData endPointDescriptor1;
    private final UsbInterfaceDescriptorData interfaceDescriptor2;
    private final UsbHidDescriptorData hidDescriptor2;
    private final UsbEndPointDescriptorData endPointDescriptor2;

    /**
     * All six children are built here and held in final fields, so the getters never return null.
     */
    public UsbDeviceType2Data(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        interfaceDescriptor1 = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_INTERFACEDESCRIPTOR1);
        hidDescriptor1 = new UsbHidDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_HIDDESCRIPTOR1);
        endPointDescriptor1 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_ENDPOINTDESCRIPTOR1);
        interfaceDescriptor2 = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_INTERFACEDESCRIPTOR2);
        hidDescriptor2 = new UsbHidDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_HIDDESCRIPTOR2);
        endPointDescriptor2 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_ENDPOINTDESCRIPTOR2);
    }

    @Override
    public void initDefaults() {
        interfaceDescriptor1.initDefaults();
        hidDescriptor1.initDefaults();
        endPointDescriptor1.initDefaults();
        interfaceDescriptor2.initDefaults();
        hidDescriptor2.initDefaults();
        endPointDescriptor2.initDefaults();
    }

    public UsbInterfaceDescriptorData getInterfaceDescriptor1() {
        return interfaceDescriptor1;
    }

    public UsbHidDescriptorData getHidDescriptor1() {
        return hidDescriptor1;
    }

    public UsbEndPointDescriptorData getEndPointDescriptor1() {
        return endPointDescriptor1;
    }

    public UsbInterfaceDescriptorData getInterfaceDescriptor2() {
        return interfaceDescriptor2;
    }

    public UsbHidDescriptorData getHidDescriptor2() {
        return hidDescriptor2;
    }

    public UsbEndPointDescriptorData getEndPointDescriptor2() {
        return endPointDescriptor2;
    }

    /**
     * In each group the HID descriptor sits between interface and endpoint, unlike the type 1
     * block, and swapping any two reads misaligns everything after them. The 7-byte skip closes
     * the block before UsbDeviceData continues with its own 4-byte skip.
     */
    @Override
    public void readData(final CfgReader reader) throws ConfigException {
        interfaceDescriptor1.readData(reader);
        hidDescriptor1.readData(reader);
        endPointDescriptor1.readData(reader);
        interfaceDescriptor2.readData(reader);
        hidDescriptor2.readData(reader);
        endPointDescriptor2.readData(reader);
        reader.readByteArray(7);
    }
}
