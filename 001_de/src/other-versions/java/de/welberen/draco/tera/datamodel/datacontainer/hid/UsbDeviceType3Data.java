/*
 * Groups the descriptor containers that make up one USB device record of this type: an interface
 * descriptor, a HID descriptor and two endpoint descriptors. The constructor creates them on the
 * shared change support and object id, each with its own name under the parent's fqn. initDefaults
 * and readData forward to all four in the same order. readData also discards a fixed run of
 * trailing bytes so the reader ends after the whole record.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

public class UsbDeviceType3Data implements UsbDeviceType {

    public static final String PROPERTY_BASE = "UsbDeviceType3Data.";
    public static final String FIELD_INTERFACEDESCRIPTOR = "InterfaceDescriptor";
    public static final String FIELD_HIDDESCRIPTOR = "HidDescriptor";
    public static final String FIELD_ENDPOINTDESCRIPTOR1 = "EndPointDescriptor1";
    public static final String FIELD_ENDPOINTDESCRIPTOR2 = "EndPointDescriptor2";

    /**
     * The children are final and created once, so the getters return the same instances for this
     * object's lifetime.
     */
    private final UsbInterfaceDescriptorData interfaceDescriptor;
    private final UsbHidDescriptorData hidDescriptor;
    private final UsbEndPointDescriptorData endPointDescriptor1;
    private final UsbEndPointDescriptorData endPointDescriptor2;


    /**
     * Child names are the parent fqn plus a dot and the FIELD_ constant, so fqn "dev" gives
     * "dev.HidDescriptor" and "dev.EndPointDescriptor1"; both endpoint children share one class
     * but get distinct names.
     */
    public UsbDeviceType3Data(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        interfaceDescriptor = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn+"."+FIELD_INTERFACEDESCRIPTOR);
        hidDescriptor = new UsbHidDescriptorData(pcs, configDataManager, oid, fqn+"."+FIELD_HIDDESCRIPTOR);
        endPointDescriptor1 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn+"."+FIELD_ENDPOINTDESCRIPTOR1);
        endPointDescriptor2 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn+"."+FIELD_ENDPOINTDESCRIPTOR2);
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
        // The four reads must stay in this order, since each child consumes from the same reader
        // position.
        interfaceDescriptor.readData(reader);
        hidDescriptor.readData(reader);
        endPointDescriptor1.readData(reader);
        endPointDescriptor2.readData(reader);
        // skip unused bytes
        reader.readByteArray(25);
    }




}
