/*
 * Holds the eight fields of a USB configuration descriptor as observable int properties and fills
 * them from a configuration stream. readData pulls nine bytes in the standard descriptor order
 * (seven one-byte fields and a two-byte total length) and hands each value to its setter. Every
 * field change therefore goes through firePropertyChange with a key built from PROPERTY_BASE and
 * the field name. initDefaults zeroes all fields through the same setters, so listeners on the
 * shared property-change support observe resets the same way as reads.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.datamodel.utils.CfgReader;

public class UsbConfigDescriptorData extends AbstractData {

    /**
     * Property keys are PROPERTY_BASE plus the FIELD_ name, e.g. PROPERTY_TOTALLENGTH is
     * "UsbConfigDescriptorData.TotalLength"; listeners must match these exact strings.
     */
    public static final String PROPERTY_BASE = "UsbConfigDescriptorData.";
    public static final String FIELD_LENGTH = "Length";
    public static final String PROPERTY_LENGTH = PROPERTY_BASE + FIELD_LENGTH;
    public static final String FIELD_DESCRIPTORTYPE = "DescriptorType";
    public static final String PROPERTY_DESCRIPTORTYPE = PROPERTY_BASE + FIELD_DESCRIPTORTYPE;
    public static final String FIELD_TOTALLENGTH = "TotalLength";
    public static final String PROPERTY_TOTALLENGTH = PROPERTY_BASE + FIELD_TOTALLENGTH;
    public static final String FIELD_NUMINTERFACES = "NumInterfaces";
    public static final String PROPERTY_NUMINTERFACES = PROPERTY_BASE + FIELD_NUMINTERFACES;
    public static final String FIELD_CONFIGURATIONVALUE = "ConfigurationValue";
    public static final String PROPERTY_CONFIGURATIONVALUE = PROPERTY_BASE + FIELD_CONFIGURATIONVALUE;
    public static final String FIELD_CONFIGURATION = "Configuration";
    public static final String PROPERTY_CONFIGURATION = PROPERTY_BASE + FIELD_CONFIGURATION;
    public static final String FIELD_ATTRIBUTES = "Attributes";
    public static final String PROPERTY_ATTRIBUTES = PROPERTY_BASE + FIELD_ATTRIBUTES;
    public static final String FIELD_MAXPOWER = "MaxPower";
    public static final String PROPERTY_MAXPOWER = PROPERTY_BASE + FIELD_MAXPOWER;
    /**
     * Each field holds one descriptor value exactly as read; the setters apply no range check, so
     * values outside a byte or two-byte range are stored as given.
     */
    private int Length;
    private int descriptorType;
    private int totalLength;
    private int numInterfaces;
    private int configurationValue;
    private int configuration;
    private int attributes;
    private int maxPower;

    public UsbConfigDescriptorData(CustomPropertyChangeSupport propertySupport, ConfigDataManager configDataManager, int moduleOID, String prefix) {
        super(propertySupport, configDataManager, moduleOID, prefix);
    }

    @Override
    public void initDefaults() {
        // The superclass defaults run first, then each field is zeroed through its setter rather
        // than by direct assignment, so a change event is raised for it.
        super.initDefaults();
        setLength(0);
        setDescriptorType(0);
        setTotalLength(0);
        setNumInterfaces(0);
        setConfigurationValue(0);
        setConfiguration(0);
        setAttributes(0);
        setMaxPower(0);
    }

    /**
     * @return the Length
     */
    public int getLength() {
        return Length;
    }

    /**
     * @param Length the Length to set
     */
    public void setLength(int Length) {
        // The old value is captured before the assignment so the event carries both the previous
        // and the new value; every setter below follows the same pattern.
        int old = this.Length;
        this.Length = Length;
        firePropertyChange(PROPERTY_LENGTH, old, Length);
    }

    /**
     * @return the descriptorType
     */
    public int getDescriptorType() {
        return descriptorType;
    }

    /**
     * @param descriptorType the descriptorType to set
     */
    public void setDescriptorType(int descriptorType) {
        int old = this.descriptorType;
        this.descriptorType = descriptorType;
        firePropertyChange(PROPERTY_DESCRIPTORTYPE, old, descriptorType);
    }

    /**
     * @return the TotalLength
     */
    public int getTotalLength() {
        return totalLength;
    }

    /**
     * @param TotalLength the TotalLength to set
     */
    public void setTotalLength(int TotalLength) {
        int old = this.totalLength;
        this.totalLength = TotalLength;
        firePropertyChange(PROPERTY_TOTALLENGTH, old, TotalLength);
    }

    /**
     * @return the numInterfaces
     */
    public int getNumInterfaces() {
        return numInterfaces;
    }

    /**
     * @param numInterfaces the numInterfaces to set
     */
    public void setNumInterfaces(int numInterfaces) {
        int old = this.numInterfaces;
        this.numInterfaces = numInterfaces;
        // This passes this.numInterfaces rather than the parameter, but after the assignment above
        // both are equal, so the event matches the other setters.
        firePropertyChange(PROPERTY_NUMINTERFACES, old, this.numInterfaces);
    }

    /**
     * @return the configurationValue
     */
    public int getConfigurationValue() {
        return configurationValue;
    }

    /**
     * @param configurationValue the configurationValue to set
     */
    public void setConfigurationValue(int configurationValue) {
        int old = this.configurationValue;
        this.configurationValue = configurationValue;
        firePropertyChange(PROPERTY_CONFIGURATIONVALUE, old, configurationValue);
    }

    /**
     * @return the configuration
     */
    public int getConfiguration() {
        return configuration;
    }

    /**
     * @param configuration the configuration to set
     */
    public void setConfiguration(int configuration) {
        int old = this.configuration;
        this.configuration = configuration;
        firePropertyChange(PROPERTY_CONFIGURATION, old, configuration);
    }

    /**
     * @return the attributes
     */
    public int getAttributes() {
        return attributes;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes(int attributes) {
        int old = this.attributes;
        this.attributes = attributes;
        firePropertyChange(PROPERTY_ATTRIBUTES, old, attributes);
    }

    /**
     * @return the maxPower
     */
    public int getMaxPower() {
        return maxPower;
    }

    /**
     * @param maxPower the maxPower to set
     */
    public void setMaxPower(int maxPower) {
        int old = this.maxPower;
        this.maxPower = maxPower;
        firePropertyChange(PROPERTY_MAXPOWER, old, maxPower);
    }

    /**
     * Reads exactly nine bytes in the fixed descriptor order, so the reader must sit at the
     * descriptor's first byte and is left just past it. If a read throws ConfigException, fields
     * set before it keep their new values and the rest keep their old ones.
     */
    public void readData(final CfgReader cfg) throws ConfigException {
        setLength(cfg.readByteValue());
        setDescriptorType(cfg.readByteValue());
        // This is the only two-byte field; its byte order is whatever read2ByteValue applies.
        setTotalLength(cfg.read2ByteValue());
        setNumInterfaces(cfg.readByteValue());
        setConfigurationValue(cfg.readByteValue());
        setConfiguration(cfg.readByteValue());
        setAttributes(cfg.readByteValue());
        setMaxPower(cfg.readByteValue());
    }
}
