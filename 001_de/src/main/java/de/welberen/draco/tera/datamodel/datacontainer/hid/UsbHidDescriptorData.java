/*
 * Holds the seven values of a USB HID class descriptor as observable properties and fills them
 * from a configuration stream. readData reads them in a fixed order and passes each through its
 * setter, so every loaded value is announced under its PROPERTY_ name on the shared change
 * support. initDefaults zeros them all the same way after the base defaults. UsbDeviceType3Data
 * builds one of these and reads it right after its interface descriptor.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.datamodel.utils.CfgReader;

public class UsbHidDescriptorData extends AbstractData {
    
    /**
     * With this prefix PROPERTY_LENGTH becomes "UsbHidDescriptorData.Length", distinct from the
     * endpoint container's "UsbEndPointDescriptorData.Length" even when both share one change
     * support.
     */
    public static final String PROPERTY_BASE = "UsbHidDescriptorData.";
    
    public static final String FIELD_LENGTH = "Length";
    public static final String PROPERTY_LENGTH = PROPERTY_BASE + FIELD_LENGTH;
    public static final String FIELD_HIDDESCRIPTORTYPE = "HidDescriptorType";
    public static final String PROPERTY_HIDDESCRIPTORTYPE = PROPERTY_BASE + FIELD_HIDDESCRIPTORTYPE;
    public static final String FIELD_BCDHID = "BcdHID";
    public static final String PROPERTY_BCDHID = PROPERTY_BASE + FIELD_BCDHID;
    public static final String FIELD_COUNTRYCODE = "CountryCode";
    public static final String PROPERTY_COUNTRYCODE = PROPERTY_BASE + FIELD_COUNTRYCODE;
    public static final String FIELD_NUMDESCRIPTORS = "NumDescriptors";
    public static final String PROPERTY_NUMDESCRIPTORS = PROPERTY_BASE + FIELD_NUMDESCRIPTORS;
    public static final String FIELD_CLASSDESCRIPTORTYPE = "ClassDescriptorType";
    public static final String PROPERTY_CLASSDESCRIPTORTYPE = PROPERTY_BASE + FIELD_CLASSDESCRIPTORTYPE;
    public static final String FIELD_DESCRIPTORLENGTH = "DescriptorLength";
    public static final String PROPERTY_DESCRIPTORLENGTH = PROPERTY_BASE + FIELD_DESCRIPTORLENGTH;

    private int length;
    private int hidDescriptorType;
    /**
     * Stored exactly as read, with no decoding of its digits applied here.
     */
    private int bcdHID;
    private int countryCode;
    private int numDescriptors;
    /**
     * Together with descriptorLength, this holds a single type and length entry.
     */
    private int classDescriptorType;
    private int descriptorLength;

    /**
     * Only forwards to AbstractData; every field starts at zero until initDefaults or readData
     * sets it.
     */
    public UsbHidDescriptorData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // Base defaults run first, then each field is zeroed through its setter so registered
        // listeners are told of the reset.
        super.initDefaults();
        setLength(0);
        setHidDescriptorType(0);
        setBcdHID(0);
        setCountryCode(0);
        setNumDescriptors(0);
        setClassDescriptorType(0);
        setDescriptorLength(0);
    }
    

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        // The previous value is saved before assignment so the event carries old and new; every
        // setter below repeats this pattern under its own PROPERTY_ name.
        final int oldValue = this.length;
        this.length = length;
        firePropertyChange(PROPERTY_LENGTH, oldValue, length);
    }

    public int getHidDescriptorType() {
        return hidDescriptorType;
    }

    public void setHidDescriptorType(int hidDescriptorType) {
        final int oldValue = this.hidDescriptorType;
        this.hidDescriptorType = hidDescriptorType;
        firePropertyChange(PROPERTY_HIDDESCRIPTORTYPE, oldValue, hidDescriptorType);
    }

    public int getBcdHID() {
        return bcdHID;
    }

    public void setBcdHID(int bcdHID) {
        final int oldValue = this.bcdHID;
        this.bcdHID = bcdHID;
        firePropertyChange(PROPERTY_BCDHID, oldValue, bcdHID);
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        final int oldValue = this.countryCode;
        this.countryCode = countryCode;
        firePropertyChange(PROPERTY_COUNTRYCODE, oldValue, countryCode);
    }

    public int getNumDescriptors() {
        return numDescriptors;
    }

    public void setNumDescriptors(int numDescriptors) {
        final int oldValue = this.numDescriptors;
        this.numDescriptors = numDescriptors;
        firePropertyChange(PROPERTY_NUMDESCRIPTORS, oldValue, numDescriptors);
    }

    public int getClassDescriptorType() {
        return classDescriptorType;
    }

    public void setClassDescriptorType(int classDescriptorType) {
        final int oldValue = this.classDescriptorType;
        this.classDescriptorType = classDescriptorType;
        firePropertyChange(PROPERTY_CLASSDESCRIPTORTYPE, oldValue, classDescriptorType);
    }

    public int getDescriptorLength() {
        return descriptorLength;
    }

    public void setDescriptorLength(int descriptorLength) {
        final int oldValue = this.descriptorLength;
        this.descriptorLength = descriptorLength;
        firePropertyChange(PROPERTY_DESCRIPTORLENGTH, oldValue, descriptorLength);
    }

    public void readData(CfgReader reader) throws ConfigException {
        // Order follows the stream: single values for length and type, read2ByteValue for bcdHID,
        // three single values, then read2ByteValue for the descriptor length. Each call advances
        // the shared reader, so reordering shifts every later field.
        setLength(reader.readByteValue());
        setHidDescriptorType(reader.readByteValue());
        setBcdHID(reader.read2ByteValue());
        setCountryCode(reader.readByteValue());
        setNumDescriptors(reader.readByteValue());
        setClassDescriptorType(reader.readByteValue());
        setDescriptorLength(reader.read2ByteValue());
    }

}
