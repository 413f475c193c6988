/*
 * Holds one interface descriptor record as nine int fields, which initDefaults zeroes and readData
 * fills from a CfgReader, and announces each change through firePropertyChange. Every setter
 * stores the new value and fires an event whose name is PROPERTY_BASE plus the matching FIELD
 * constant, carrying both the old and the new value. Both bulk operations go through the setters,
 * so listeners get one change event per field whatever caused the change. readData reads one field
 * after another, so the reader must be positioned at the start of the record.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

public class UsbInterfaceDescriptorData extends AbstractData {
    /**
     * Event names are PROPERTY_BASE plus a field name; for example PROPERTY_NUMENDPOINTS is
     * "UsbInterfaceDescriptorData.NumEndpoints".
     */
    public static final String PROPERTY_BASE = "UsbInterfaceDescriptorData.";
    public final static String FIELD_LENGTH = "Length";
    public final static String PROPERTY_LENGTH = PROPERTY_BASE + FIELD_LENGTH;
    public final static String FIELD_DESCRIPTORTYPE= "DescriptorType";
    public final static String PROPERTY_DESCRIPTORTYPE = PROPERTY_BASE + FIELD_DESCRIPTORTYPE;
    public final static String FIELD_INTERFACENUMBER= "InterfaceNumber";
    public final static String PROPERTY_INTERFACENUMBER = PROPERTY_BASE + FIELD_INTERFACENUMBER;
    public final static String FIELD_ALTERNATESETTING= "AlternateSetting";
    public final static String PROPERTY_ALTERNATESETTING = PROPERTY_BASE + FIELD_ALTERNATESETTING;
    public final static String FIELD_NUMENDPOINTS= "NumEndpoints";
    public final static String PROPERTY_NUMENDPOINTS = PROPERTY_BASE + FIELD_NUMENDPOINTS;
    public final static String FIELD_INTERFACECLASS= "InterfaceClass";
    public final static String PROPERTY_INTERFACECLASS = PROPERTY_BASE + FIELD_INTERFACECLASS;
    public final static String FIELD_INTERFACESUBCLASS= "InterfaceSubClass";
    public final static String PROPERTY_INTERFACESUBCLASS = PROPERTY_BASE + FIELD_INTERFACESUBCLASS;
    public final static String FIELD_INTERFACEPROTOCOL= "InterfaceProtocol";
    public final static String PROPERTY_INTERFACEPROTOCOL = PROPERTY_BASE + FIELD_INTERFACEPROTOCOL;
    /**
     * This field name keeps its leading underscore, so its event name is
     * "UsbInterfaceDescriptorData._interface", unlike the other CamelCase names; listeners must
     * use this exact string.
     */
    public final static String FIELD_INTERFACE= "_interface";
    public final static String PROPERTY_INTERFACE = PROPERTY_BASE + FIELD_INTERFACE;
    
    private int length;
    private int descriptorType;
    private int interfaceNumber;
    private int alternateSetting;
    private int numEndpoints;
    private int interfaceClass;
    private int interfaceSubClass;
    private int interfaceProtocol;
    /**
     * The field cannot be called interface because that is a Java keyword; its accessors are still
     * named getInterface and setInterface.
     */
    private int _interface;

    /**
     * Arguments are passed unchanged to AbstractData; the nine fields stay at the Java default 0
     * until initDefaults or readData runs.
     */
    public UsbInterfaceDescriptorData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // Superclass defaults are applied before this class's fields, and each field is set to 0
        // through its setter, so nine change events follow.
        super.initDefaults();
        setLength(0);
        setDescriptorType(0);
        setInterfaceNumber(0);
        setAlternateSetting(0);
        setNumEndpoints(0);
        setInterfaceClass(0);
        setInterfaceSubClass(0);
        setInterfaceProtocol(0);
        setInterface(0);
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        // The previous value is saved before it is overwritten so the event can report the change;
        // all setters in this class work the same way.
        int oldValue = this.length;
        this.length = length;
        firePropertyChange(PROPERTY_LENGTH, oldValue, this.length);
    }

    public int getDescriptorType() {
        return descriptorType;
    }

    public void setDescriptorType(int descriptorType) {
        int oldValue = this.descriptorType;
        this.descriptorType = descriptorType;
        firePropertyChange(PROPERTY_DESCRIPTORTYPE, oldValue, this.descriptorType);
    }

    public int getInterfaceNumber() {
        return interfaceNumber;
    }

    public void setInterfaceNumber(int interfaceNumber) {
        int oldValue = this.interfaceNumber;
        this.interfaceNumber = interfaceNumber;
        firePropertyChange(PROPERTY_INTERFACENUMBER, oldValue, this.interfaceNumber);
    }

    public int getAlternateSetting() {
        return alternateSetting;
    }

    public void setAlternateSetting(int alternateSetting) {
        int oldValue = this.alternateSetting;
        this.alternateSetting = alternateSetting;
        firePropertyChange(PROPERTY_ALTERNATESETTING, oldValue, this.alternateSetting);
    }

    public int getNumEndpoints() {
        return numEndpoints;
    }

    public void setNumEndpoints(int numEndpoints) {
        int oldValue = this.numEndpoints;
        this.numEndpoints = numEndpoints;
        firePropertyChange(PROPERTY_NUMENDPOINTS, oldValue, this.numEndpoints);
    }

    public int getInterfaceClass() {
        return interfaceClass;
    }

    public void setInterfaceClass(int interfaceClass) {
        int oldValue = this.interfaceClass;
        this.interfaceClass = interfaceClass;
        firePropertyChange(PROPERTY_INTERFACECLASS, oldValue, this.interfaceClass);
    }

    public int getInterfaceSubClass() {
        return interfaceSubClass;
    }

    public void setInterfaceSubClass(int interfaceSubClass) {
        int oldValue = this.interfaceSubClass;
        this.interfaceSubClass = interfaceSubClass;
        firePropertyChange(PROPERTY_INTERFACESUBCLASS, oldValue, this.interfaceSubClass);
    }

    public int getInterfaceProtocol() {
        return interfaceProtocol;
    }

    public void setInterfaceProtocol(int interfaceProtocol) {
        int oldValue = this.interfaceProtocol;
        this.interfaceProtocol = interfaceProtocol;
        firePropertyChange(PROPERTY_INTERFACEPROTOCOL, oldValue, this.interfaceProtocol);
    }

    public int getInterface() {
        return _interface;
    }

    public void setInterface(int _interface) {
        int oldValue = this._interface;
        this._interface = _interface;
        firePropertyChange(PROPERTY_INTERFACE, oldValue, this._interface);
    }

    /**
     * There are nine readByteValue calls in record order, one per field; moving a line would put
     * values in the wrong fields. A ConfigException from the reader stops the sequence, so earlier
     * fields keep their new values and later ones keep their old values.
     */
    public void readData(CfgReader reader) throws ConfigException {
        setLength(reader.readByteValue());
        setDescriptorType(reader.readByteValue());
        setInterfaceNumber(reader.readByteValue());
        setAlternateSetting(reader.readByteValue());
        setNumEndpoints(reader.readByteValue());
        setInterfaceClass(reader.readByteValue());
        setInterfaceSubClass(reader.readByteValue());
        setInterfaceProtocol(reader.readByteValue());
        // The last read leaves the reader just past this record, where the caller's next read
        // begins.
        setInterface(reader.readByteValue());
    }
}
