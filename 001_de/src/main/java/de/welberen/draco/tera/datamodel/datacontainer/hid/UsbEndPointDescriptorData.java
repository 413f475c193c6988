/*
 * Holds the six values of one USB endpoint descriptor as observable properties and fills them from
 * a configuration stream. readData pulls the fields in the fixed order of the standard endpoint
 * descriptor layout. It routes each value through its setter, so every loaded value reaches
 * listeners of the shared change support under its PROPERTY_ name. initDefaults resets all six to
 * zero the same way, after the base class defaults.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.datamodel.utils.CfgReader;

public class UsbEndPointDescriptorData extends AbstractData {

    /**
     * The prefix keeps these event names apart from other containers: PROPERTY_LENGTH here is
     * "UsbEndPointDescriptorData.Length", while the HID container's is
     * "UsbHidDescriptorData.Length".
     */
    public static final String PROPERTY_BASE = "UsbEndPointDescriptorData.";
    
    public static final String FIELD_LENGTH = "Length";
    public static final String PROPERTY_LENGTH = PROPERTY_BASE + FIELD_LENGTH;
    public static final String FIELD_DESCRIPTORTYPE = "DescriptorType";
    public static final String PROPERTY_DESCRIPTORTYPE = PROPERTY_BASE + FIELD_DESCRIPTORTYPE;
    public static final String FIELD_ENDPOINTADDRESS = "EndpointAddress";
    public static final String PROPERTY_ENDPOINTADDRESS = PROPERTY_BASE + FIELD_ENDPOINTADDRESS;
    public static final String FIELD_ATTRIBUTES = "Attributes";
    public static final String PROPERTY_ATTRIBUTES = PROPERTY_BASE + FIELD_ATTRIBUTES;
    public static final String FIELD_MAXPACKETSIZE = "MaxPacketSize";
    public static final String PROPERTY_MAXPACKETSIZE = PROPERTY_BASE + FIELD_MAXPACKETSIZE;
    public static final String FIELD_INTERVAL = "Interval";
    public static final String PROPERTY_INTERVAL = PROPERTY_BASE + FIELD_INTERVAL;

    /**
     * Each field is a plain int with no range check on set, so whatever the reader returns is
     * stored as is.
     */
    private int length;
    private int descriptorType;
    private int endpointAddress;
    private int attributes;
    private int maxPacketSize;
    private int interval;

    /**
     * Only forwards to AbstractData; the fields stay zero until initDefaults or readData sets
     * them.
     */
    public UsbEndPointDescriptorData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // The base defaults run first, then each field goes to zero through its setter so
        // listeners see the reset.
        super.initDefaults();
        setLength(0);
        setDescriptorType(0);
        setEndpointAddress(0);
        setAttributes(0);
        setMaxPacketSize(0);
        setInterval(0);
    }
    

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        // The old value is captured before assignment so the change event carries both the
        // previous and the new value; every setter below follows this pattern.
        final int oldValue = this.length;
        this.length = length;
        firePropertyChange(PROPERTY_LENGTH, oldValue, length);
    }

    public int getDescriptorType() {
        return descriptorType;
    }

    public void setDescriptorType(int descriptorType) {
        final int oldValue = this.descriptorType;
        this.descriptorType = descriptorType;
        firePropertyChange(PROPERTY_DESCRIPTORTYPE, oldValue, descriptorType);
    }

    public int getEndpointAddress() {
        return endpointAddress;
    }

    public void setEndpointAddress(int endpointAddress) {
        final int oldValue = this.endpointAddress;
        this.endpointAddress = endpointAddress;
        firePropertyChange(PROPERTY_ENDPOINTADDRESS, oldValue, endpointAddress);
    }

    public int getAttributes() {
        return attributes;
    }

    public void setAttributes(int attributes) {
        final int oldValue = this.attributes;
        this.attributes = attributes;
        firePropertyChange(PROPERTY_ATTRIBUTES, oldValue, attributes);
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public void setMaxPacketSize(int maxPacketSize) {
        final int oldValue = this.maxPacketSize;
        this.maxPacketSize = maxPacketSize;
        firePropertyChange(PROPERTY_MAXPACKETSIZE, oldValue, maxPacketSize);
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        final int oldValue = this.interval;
        this.interval = interval;
        firePropertyChange(PROPERTY_INTERVAL, oldValue, interval);
    }

    public void readData(CfgReader reader) throws ConfigException {
        // Each call consumes from the same reader position, so swapping two reads would shift
        // every later field.
        setLength(reader.readByteValue());
        setDescriptorType(reader.readByteValue());
        setEndpointAddress(reader.readByteValue());
        setAttributes(reader.readByteValue());
        // This is the only field read with read2ByteValue; the other five use readByteValue.
        setMaxPacketSize(reader.read2ByteValue());
        setInterval(reader.readByteValue());
    }


}
