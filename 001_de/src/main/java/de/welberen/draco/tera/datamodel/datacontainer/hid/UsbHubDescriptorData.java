/*
 * Holds one hub descriptor record as eight int fields that can be zeroed or filled from a
 * CfgReader, and reports each change to listeners. Each setter keeps the old value, stores the new
 * one and passes both to firePropertyChange under a name built from PROPERTY_BASE and a FIELD
 * constant. initDefaults and readData both go through these setters, so a reset or a load fires
 * the same change events as separate edits.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.datamodel.utils.CfgReader;

public class UsbHubDescriptorData extends AbstractData {

    /**
     * Property names are PROPERTY_BASE followed by a field name; for example PROPERTY_PORTS is
     * "UsbHubDescriptorData.Ports". Listeners match events on these full strings, so changing a
     * FIELD constant changes the event name they receive.
     */
    public static final String PROPERTY_BASE = "UsbHubDescriptorData.";
    public final static String FIELD_LENGTH = "Length";
    public final static String PROPERTY_LENGTH = PROPERTY_BASE + FIELD_LENGTH;
    public final static String FIELD_HUBDESCRIPTORTYPE = "HubDescriptorType";
    public final static String PROPERTY_HUBDESCRIPTORTYPE = PROPERTY_BASE + FIELD_HUBDESCRIPTORTYPE;
    public final static String FIELD_PORTS = "Ports";
    public final static String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;
    public final static String FIELD_HUBCHARACTERISTICS = "HubCharacteristics";
    public final static String PROPERTY_HUBCHARACTERISTICS = PROPERTY_BASE + FIELD_HUBCHARACTERISTICS;
    public final static String FIELD_PWRON2PWRGOOD = "PwrOn2PwrGood";
    public final static String PROPERTY_PWRON2PWRGOOD = PROPERTY_BASE + FIELD_PWRON2PWRGOOD;
    public final static String FIELD_HUBCONTRCURRENT = "HubContrCurrent";
    public final static String PROPERTY_HUBCONTRCURRENT = PROPERTY_BASE + FIELD_HUBCONTRCURRENT;
    public final static String FIELD_DEVICEREMOVABLE = "DeviceRemovable";
    public final static String PROPERTY_DEVICEREMOVABLE = PROPERTY_BASE + FIELD_DEVICEREMOVABLE;
    public final static String FIELD_PORTPWRCTRLMASK = "PortPwrCtrlMask";
    public final static String PROPERTY_PORTPWRCTRLMASK = PROPERTY_BASE + FIELD_PORTPWRCTRLMASK;

    /**
     * Values are plain ints with no range check; whatever a setter or the reader passes in is
     * stored unchanged.
     */
    private int length;
    private int hubDescriptorType;
    private int ports;
    private int hubCharacteristics;
    private int pwrOn2PwrGood;
    private int hubContrCurrent;
    private int deviceRemovable;
    private int portPwrCtrlMask;

    /**
     * All arguments go unchanged to AbstractData and no field is set here, so every field reads 0
     * until initDefaults or readData runs.
     */
    public UsbHubDescriptorData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // Superclass defaults come first, then each field is set to 0 through its setter, so a
        // change event is fired for each of the eight fields.
        super.initDefaults();
        setLength(0);
        setHubDescriptorType(0);
        setPorts(0);
        setHubCharacteristics(0);
        setPwrOn2PwrGood(0);
        setHubContrCurrent(0);
        setDeviceRemovable(0);
        setPortPwrCtrlMask(0);
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        // The old value is captured before assignment so the event can carry both old and new
        // values; every setter below follows this same pattern.
        int oldValue = this.length;
        this.length = length;
        firePropertyChange(PROPERTY_LENGTH, oldValue, this.length);
    }

    public int getHubDescriptorType() {
        return hubDescriptorType;
    }

    public void setHubDescriptorType(int hubDescriptorType) {
        int oldValue = this.hubDescriptorType;
        this.hubDescriptorType = hubDescriptorType;
        firePropertyChange(PROPERTY_HUBDESCRIPTORTYPE, oldValue, this.hubDescriptorType);
    }

    public int getPorts() {
        return ports;
    }

    public void setPorts(int ports) {
        int oldValue = this.ports;
        this.ports = ports;
        firePropertyChange(PROPERTY_PORTS, oldValue, this.ports);
    }

    public int getHubCharacteristics() {
        return hubCharacteristics;
    }

    public void setHubCharacteristics(int hubCharacteristics) {
        int oldValue = this.hubCharacteristics;
        this.hubCharacteristics = hubCharacteristics;
        firePropertyChange(PROPERTY_HUBCHARACTERISTICS, oldValue, this.hubCharacteristics);
    }

    public int getPwrOn2PwrGood() {
        return pwrOn2PwrGood;
    }

    public void setPwrOn2PwrGood(int pwrOn2PwrGood) {
        int oldValue = this.pwrOn2PwrGood;
        this.pwrOn2PwrGood = pwrOn2PwrGood;
        firePropertyChange(PROPERTY_PWRON2PWRGOOD, oldValue, this.pwrOn2PwrGood);
    }

    public int getHubContrCurrent() {
        return hubContrCurrent;
    }

    public void setHubContrCurrent(int hubContrCurrent) {
        int oldValue = this.hubContrCurrent;
        this.hubContrCurrent = hubContrCurrent;
        firePropertyChange(PROPERTY_HUBCONTRCURRENT, oldValue, this.hubContrCurrent);
    }

    public int getDeviceRemovable() {
        return deviceRemovable;
    }

    public void setDeviceRemovable(int deviceRemovable) {
        int oldValue = this.deviceRemovable;
        this.deviceRemovable = deviceRemovable;
        firePropertyChange(PROPERTY_DEVICEREMOVABLE, oldValue, this.deviceRemovable);
    }

    public int getPortPwrCtrlMask() {
        return portPwrCtrlMask;
    }

    public void setPortPwrCtrlMask(int portPwrCtrlMask) {
        int oldValue = this.portPwrCtrlMask;
        this.portPwrCtrlMask = portPwrCtrlMask;
        firePropertyChange(PROPERTY_PORTPWRCTRLMASK, oldValue, this.portPwrCtrlMask);
    }

    /**
     * Fields are read in a fixed order from the reader's current position, so this order must
     * match the stored record: seven readByteValue calls and one read2ByteValue call in fourth
     * place. If a read throws ConfigException, the fields set before it keep their new values and
     * the rest keep their old ones.
     */
    public void readData(CfgReader reader) throws ConfigException {
        setLength(reader.readByteValue());
        setHubDescriptorType(reader.readByteValue());
        setPorts(reader.readByteValue());
        // This is the only field read with read2ByteValue; reading it with readByteValue instead
        // would shift every later field onto the wrong data.
        setHubCharacteristics(reader.read2ByteValue());
        setPwrOn2PwrGood(reader.readByteValue());
        setHubContrCurrent(reader.readByteValue());
        setDeviceRemovable(reader.readByteValue());
        setPortPwrCtrlMask(reader.readByteValue());
    }
}
