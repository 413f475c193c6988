/*
 * Holds the device name, configuration name and configuration info strings of a system
 * configuration, and fires a change event under a SystemConfigData.SystemData.* name whenever a
 * setter runs. initDefaults fills all three from the DEFAULT_* strings, and rollbackImplImpl puts
 * a recorded old string back through the matching setter.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;

public class SystemData extends AbstractData {

    /**
     * Matches dot-separated labels: the first label starts with a letter, later labels with a
     * letter or digit, and each label ends with a letter or digit, allowing '-' and '_' inside.
     * "SWITCH_01" and "a" match; "a-", "1a" and the empty string do not.
     */
    public static final String DEVICE_REGEXP_FINAL = "^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$";
    public static final String PROPERTY_BASE = "SystemConfigData.SystemData.";
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_INFO = "Info";
    public static final String PROPERTY_INFO = PROPERTY_BASE + FIELD_INFO;
    public static final String FIELD_SERIAL_NUMBER = "SerialNumber";
    public static final String PROPERTY_SERIAL_NUMBER = PROPERTY_BASE + FIELD_SERIAL_NUMBER;
    public static final String FIELD_DEVICE = "Device";
    public static final String PROPERTY_DEVICE = PROPERTY_BASE + FIELD_DEVICE;

    public static final String DEFAULT_DEVICENAME = "SWITCH_01";
    public static final String DEFAULT_CONFIGNAME = "Standard";
    public static final String DEFAULT_CONFIGINFO = "Factory settings";

    /**
     * All three start as empty strings until a setter or initDefaults runs.
     */
    private String device = "";
    private String name = "";
    private String info = "";

    public SystemData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn) {
        super(pcs, configDataManager, -1, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Set default values
        setDevice(DEFAULT_DEVICENAME);
        setName(DEFAULT_CONFIGNAME);
        setInfo(DEFAULT_CONFIGINFO);
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(final String info) {
        final String oldValue = this.info;
        this.info = info;
        // The event carries the new string exactly as passed; null is stored as given.
        firePropertyChange(PROPERTY_INFO, oldValue, info);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        final String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(final String value) {
        final String oldValue = this.device;
        this.device = value;
        firePropertyChange(PROPERTY_DEVICE, oldValue, value);
    }

    /**
     * Each property name maps to its setter; the value must be a String or null, since
     * String.class.cast passes null through and throws ClassCastException for any other type.
     * Names not listed are ignored.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_INFO.equals(propertyName)) {
            setInfo(String.class.cast(value));
        } else if (PROPERTY_DEVICE.equals(propertyName)) {
            setDevice(String.class.cast(value));
        }
    }
}
