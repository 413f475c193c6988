/*
 * Groups the containers of a USB device record of this type, which has no HID descriptor: an
 * interface descriptor followed by two endpoint descriptors. The constructor creates them on the
 * shared change support and object id under the parent's fqn. initDefaults resets all three.
 * readData reads them in order and then discards a fixed run of trailing bytes so the reader stops
 * after the full record.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

public class UsbDeviceType4Data implements UsbDeviceType {

    public static final String PROPERTY_BASE = "UsbDeviceType4Data.";
    public static final String FIELD_INTERFACEDESCRIPTOR = "InterfaceDescriptor";
    public static final String FIELD_ENDPOINTDESCRIPTOR1 = "EndPointDescriptor1";
    public static final String FIELD_ENDPOINTDESCRIPTOR2 = "EndPointDescriptor2";

    private final UsbInterfaceDescriptorData interfaceDescriptor;
    private final UsbEndPointDescriptorData endPointDescriptor1;
    private final UsbEndPointDescriptorData endPointDescriptor2;


    /**
     * Names follow the same scheme as UsbDeviceType3Data: fqn "dev" yields
     * "dev.InterfaceDescriptor", "dev.EndPointDescriptor1" and "dev.EndPointDescriptor2".
     */
    public UsbDeviceType4Data(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        interfaceDescriptor = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn+"."+FIELD_INTERFACEDESCRIPTOR);
        endPointDescriptor1 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn+"."+FIELD_ENDPOINTDESCRIPTOR1);
        endPointDescriptor2 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn+"."+FIELD_ENDPOINTDESCRIPTOR2);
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
        // The endpoint reads start right after the interface data, with no HID descriptor between
        // them, and the skip that follows is longer than Type3's 25. Changing either the order or
        // the count shifts where any later read from this reader begins.
        interfaceDescriptor.readData(reader);
        endPointDescriptor1.readData(reader);
        endPointDescriptor2.readData(reader);
        // skip unused bytes
        reader.readByteArray(34);
    }


}
