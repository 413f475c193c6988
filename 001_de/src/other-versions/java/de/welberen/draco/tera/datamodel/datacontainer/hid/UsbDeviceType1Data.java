/*
 * Holds the layout selected for type value 1: an interface, an endpoint and a hub descriptor
 * container read back to back from one CfgReader, followed by 32 skipped bytes. It does not extend
 * AbstractData and fires no events itself; its three children report changes under fqn plus their
 * field name.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

/*
    UsbDeviceType1
      - InterfaceDescriptor
      - EndPointDescriptor
      - HubDescriptor
*/
public class UsbDeviceType1Data implements UsbDeviceType {
    
    public static final String PROPERTY_BASE = "UsbDeviceType1Data.";
    public static final String FIELD_INTERFACEDESCRIPTOR = "InterfaceDescriptor";
    public static final String FIELD_ENDPOINTDESCRIPTOR = "EndPointDescriptor";
    public static final String FIELD_HUBDESCRIPTOR = "HubDescriptor";

    private final UsbInterfaceDescriptorData interfaceDescriptor;
    private final UsbEndPointDescriptorData endPointDescriptor;
    private final UsbHubDescriptorData hubDescriptor;
    
    /**
     * Children are final and built once, so readData and initDefaults always refill the same
     * objects.
     */
    public UsbDeviceType1Data(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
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
    
    @Override
    public void readData(CfgReader reader) throws ConfigException {
        // Order is fixed by the byte layout: each descriptor reads from where the previous one
        // stopped.
        interfaceDescriptor.readData(reader);
        endPointDescriptor.readData(reader);
        hubDescriptor.readData(reader); 

        // The trailing 32 bytes are consumed unread so the reader ends after this layout's block.
        reader.readByteArray(32); //skip 32 bytes
    }
    
}
