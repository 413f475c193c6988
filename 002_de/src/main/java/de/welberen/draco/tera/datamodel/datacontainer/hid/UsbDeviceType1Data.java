/*
 * Holds the type 1 descriptor block of a USB device record: an interface, an endpoint and a hub
 * descriptor, read from the stream in that order and followed by 32 skipped bytes. Each child gets
 * the shared change support, manager and oid plus its own fqn suffix. initDefaults and readData
 * simply pass the call on to the three children.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

public class UsbDeviceType1Data implements UsbDeviceType {

    public static final String PROPERTY_BASE = "UsbDeviceType1Data.";
    public static final String FIELD_INTERFACEDESCRIPTOR = "InterfaceDescriptor";
    public static final String FIELD_ENDPOINTDESCRIPTOR = "EndPointDescriptor";
    public static final String FIELD_HUBDESCRIPTOR = "HubDescriptor";

    private final UsbInterfaceDescriptorData interfaceDescriptor;
    private final UsbEndPointDescriptorData endPointDescriptor;
    private final UsbHubDescriptorData hubDescriptor;

    public UsbDeviceType1Data(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        interfaceDescriptor = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_INTERFACEDESCRIPTOR);
        endPointDescriptor = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_ENDPOINTDESCRIPTOR);
        hubDescriptor = new UsbHubDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_HUBDESCRIPTOR);
    }

    @Override
    public void initDefaults() {
        interfaceDescriptor.initDefaults();
        endPointDescriptor.initDefaults();
        hubDescriptor.initDefaults();
    }

    public UsbInterfaceDescriptorData getInterfaceDescriptor() {
        return interfaceDescriptor;
    }

    public UsbEndPointDescriptorData getEndPointDescriptor() {
        return endPointDescriptor;
    }

    public UsbHubDescriptorData getHubDescriptor() {
        return hubDescriptor;
    }

    /**
     * The order interface, endpoint, hub must match the stream layout. The trailing 32-byte skip
     * leaves the reader where UsbDeviceData.readData continues after the block.
     */
    @Override
    public void readData(final CfgReader reader) throws ConfigException {
        interfaceDescriptor.readData(reader);
        endPointDescriptor.readData(reader);
        hubDescriptor.readData(reader);
        reader.readByteArray(32);
    }
}
