/*
 * Groups seven USB descriptor objects (two interface, HID and endpoint triples plus a lone third
 * endpoint) and treats them as one unit. The constructor gives each child the same change support,
 * data manager and oid, and names it by appending a field constant to the parent fqn. initDefaults
 * and readData pass through to every child in one fixed order.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

/**
 * Device layout with two interface, HID and endpoint triples, and a third endpoint descriptor.
 * All seven share the owner's change support and oid.
 */
public class UsbDeviceType5Data implements UsbDeviceType {

    public static final String PROPERTY_BASE = "UsbDeviceType5Data.";
    /**
     * Each field constant becomes the last segment of a child's fqn. For example, a parent fqn of
     * "Dev" gives the HID child "Dev.HidDescriptor1".
     */
    public static final String FIELD_INTERFACEDESCRIPTOR1 = "InterfaceDescriptor1";
    public static final String FIELD_HIDDESCRIPTOR1 = "HidDescriptor1";
    public static final String FIELD_ENDPOINTDESCRIPTOR1 = "EndPointDescriptor1";
    public static final String FIELD_INTERFACEDESCRIPTOR2 = "InterfaceDescriptor2";
    public static final String FIELD_HIDDESCRIPTOR2 = "HidDescriptor2";
    public static final String FIELD_ENDPOINTDESCRIPTOR2 = "EndPointDescriptor2";
    public static final String FIELD_ENDPOINTDESCRIPTOR3 = "EndPointDescriptor3";

    /**
     * This is the first triple's interface descriptor, read before hidDescriptor1 and
     * endPointDescriptor1 even though its field name carries no "1".
     */
    private final UsbInterfaceDescriptorData interfaceDescriptor;
    private final UsbHidDescriptorData hidDescriptor1;
    private final UsbEndPointDescriptorData endPointDescriptor1;
    /**
     * This starts the second triple, which readData fills only after all of the first triple's
     * bytes.
     */
    private final UsbInterfaceDescriptorData interfaceDescriptor2;
    private final UsbHidDescriptorData hidDescriptor2;
    private final UsbEndPointDescriptorData endPointDescriptor2;
    /**
     * The third endpoint has no interface or HID descriptor of its own and is read last.
     */
    private final UsbEndPointDescriptorData endPointDescriptor3;

    /**
     * All children are built here and held in final fields, so the set never changes for this
     * object's lifetime. No data is read at this point; callers must call initDefaults or readData
     * to fill the values.
     */
    public UsbDeviceType5Data(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        // This child is named with the "1" suffix. Its fqn ends in ".InterfaceDescriptor1", not
        // ".InterfaceDescriptor" as in types 3 and 4.
        interfaceDescriptor = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_INTERFACEDESCRIPTOR1);
        hidDescriptor1 = new UsbHidDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_HIDDESCRIPTOR1);
        endPointDescriptor1 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_ENDPOINTDESCRIPTOR1);
        interfaceDescriptor2 = new UsbInterfaceDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_INTERFACEDESCRIPTOR2);
        hidDescriptor2 = new UsbHidDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_HIDDESCRIPTOR2);
        endPointDescriptor2 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_ENDPOINTDESCRIPTOR2);
        endPointDescriptor3 = new UsbEndPointDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_ENDPOINTDESCRIPTOR3);
    }

    @Override
    public void initDefaults() {
        // Defaults are applied in the same order readData uses.
        interfaceDescriptor.initDefaults();
        hidDescriptor1.initDefaults();
        endPointDescriptor1.initDefaults();
        interfaceDescriptor2.initDefaults();
        hidDescriptor2.initDefaults();
        endPointDescriptor2.initDefaults();
        endPointDescriptor3.initDefaults();
    }

    /**
     * Getters return the live child objects, so edits made through them change this object's state
     * directly.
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

    public UsbHidDescriptorData getHidDescriptor2() {
        return hidDescriptor2;
    }

    public UsbEndPointDescriptorData getEndPointDescriptor2() {
        return endPointDescriptor2;
    }

    public UsbEndPointDescriptorData getEndPointDescriptor3() {
        return endPointDescriptor3;
    }


    @Override
    public void readData(CfgReader reader) throws ConfigException {
        // Bytes arrive as interface, HID, endpoint, interface, HID, endpoint, endpoint, so
        // reordering these calls misassigns every later value. This reads 9 + 9 + 7 + 9 + 9 + 7 +
        // 7 = 57 bytes. Unlike types 3 and 4 nothing is skipped afterwards, so the reader stops
        // right after the third endpoint descriptor.
        interfaceDescriptor.readData(reader);
        hidDescriptor1.readData(reader);
        endPointDescriptor1.readData(reader);
        interfaceDescriptor2.readData(reader);
        hidDescriptor2.readData(reader);
        endPointDescriptor2.readData(reader);
        // If any child throws ConfigException, the children before it keep the values they already
        // read and the ones after it keep their old values.
        endPointDescriptor3.readData(reader);
    }





}
