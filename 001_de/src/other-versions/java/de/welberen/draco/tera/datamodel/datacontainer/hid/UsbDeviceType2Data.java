/*
 * Holds the layout selected for type value 2: two groups, each made of an interface, a HID and an
 * endpoint descriptor container, read in sequence from one CfgReader and followed by 7 skipped
 * bytes. Construction creates all six children once, each named by fqn plus its field name;
 * initDefaults resets them and readData refills them in place. Like the type-1 layout it is not an
 * AbstractData and raises no events of its own.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

/*
    UsbDeviceType2
      - InterfaceDescriptor1
      - HidDescriptor1
      - EndPointDescriptor1
      - InterfaceDescriptor2
      - HidDescriptor2
      - EndPointDescriptor2
*/
public class UsbDeviceType2Data implements UsbDeviceType {

    public static final String PROPERTY_BASE = "UsbDeviceType2Data.";
    public static final String FIELD_INTERFACEDESCRIPTOR1 = "InterfaceDescriptor1";
    public static final String FIELD_ENDPOINTDESCRIPTOR1 = "EndPointDescriptor1";
    public static final String FIELD_HIDDESCRIPTOR1 = "HidDescriptor1";    
    public static final String FIELD_INTERFACEDESCRIPTOR2 = "InterfaceDescriptor2";
    public static final String FIELD_ENDPOINTDESCRIPTOR2 = "EndPointDescriptor2";
    public static final String FIELD_HIDDESCRIPTOR2 = "HidDescriptor2";
    
    /**
     * First group; each child of a group is filled from consecutive bytes of the reader.
     */
    private final UsbInterfaceDescriptorData interfaceDescriptor1;
    private final UsbHidDescriptorData hidDescriptor1;
    private final UsbEndPointDescriptorData endPointDescriptor1;
    
    private final UsbInterfaceDescriptorData interfaceDescriptor2;
    private final UsbHidDescriptorData hidDescriptor2;
    private final UsbEndPointDescriptorData endPointDescriptor2;
    
    /**
     * Construction order here does not affect parsing; only the call order in readData does.
     */
    public UsbDeviceType2Data(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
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

    @Override
    public void readData(CfgReader reader) throws ConfigException {
        // Reads go interface, HID, endpoint, which differs from the order in which the FIELD
        // constants are declared; the call order here is the one that must match the bytes.
        interfaceDescriptor1.readData(reader);
        hidDescriptor1.readData(reader);
        endPointDescriptor1.readData(reader); 
        // The second group starts directly after the first group's endpoint descriptor.
        interfaceDescriptor2.readData(reader);
        hidDescriptor2.readData(reader);
        endPointDescriptor2.readData(reader); 
        // Seven trailing bytes are read and discarded so the reader stands after this layout when
        // UsbDeviceData reads its footer.
        reader.readByteArray(7);
    }
    
}
