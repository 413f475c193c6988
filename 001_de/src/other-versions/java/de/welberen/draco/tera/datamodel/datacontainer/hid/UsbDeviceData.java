/*
 * Parses one USB device record from a CfgReader: a skipped header, the device and configuration
 * descriptors, one UsbDeviceType layout chosen by the configuration descriptor's type, a skipped
 * footer, a 512-byte raw buffer and then device-side addresses. The vendor and device names are
 * decoded from string descriptors inside that buffer by mapping device addresses to buffer
 * indexes. Reader offsets recorded in readData are shared with the private helpers, so name
 * decoding only works after a full readData pass.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsbDeviceData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(UsbDeviceData.class.getName());
    
    public static final String PROPERTY_BASE = "UsbDeviceData.";

    /**
     * Property name for field 'VendorName'.
     */
    public static final String FIELD_VENDORNAME = "VendorName";
    /**
     * Property name for field 'VendorName'.
     */
    public static final String PROPERTY_VENDORNAME = PROPERTY_BASE + FIELD_VENDORNAME;
    /**
     * Property name for field 'DeviceName'.
     */
    public static final String FIELD_DEVICENAME = "DeviceName";
    public static final String PROPERTY_DEVICENAME = PROPERTY_BASE + FIELD_DEVICENAME;
    /**
     * Property name for field 'DeviceDescriptor'.
     */
    public static final String FIELD_DEVICEDESCRIPTOR = "DeviceDescriptor";
    /**
     * Property name for field 'ConfigDescriptor'.
     */
    public static final String FIELD_CONFIGDESCRIPTOR = "ConfigDescriptor";
    /**
     * Property name for field 'UsbDeviceType'.
     */
    public static final String FIELD_USBDEVICETYPE = "UsbDeviceType";

    /**
     * Both descriptors are created once in the constructor and refilled in place by every
     * readData, so references handed out by the getters stay valid.
     */
    private final UsbDeviceDescriptorData deviceDescriptor;
    private final UsbConfigDescriptorData configDescriptor;
    /**
     * Layout picked by the last matching switch case in readData; null until a type from 1 to 5
     * has been read.
     */
    private UsbDeviceType usbDeviceType;
    /**
     * One cached instance per layout, created on first use and reused on later reads.
     */
    private UsbDeviceType usbDeviceType1;
    private UsbDeviceType usbDeviceType2;
    private UsbDeviceType usbDeviceType3;
    private UsbDeviceType usbDeviceType4;
    private UsbDeviceType usbDeviceType5;
    /**
     * Raw 512-byte block read after the footer; the name string descriptors are taken from here.
     */
    private byte[] usbRawBuffer;
    /**
     * Device-side address of the configuration descriptor, used as the base for mapping
     * manufacturer and product addresses into usbRawBuffer.
     */
    private int configAddress;
    private int manufacturerAddress;
    private int productAdress;
    /**
     * Reader offsets where the configuration descriptor and the raw buffer start; their difference
     * is the distance between the two in the device's address space.
     */
    private int configDescriptorIndex;
    private int usbBufferIndex;
    private String vendorName;
    private String deviceName;

    /**
     * creates a new UsbDeviceData-instance
     */
    public UsbDeviceData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Children share this object's change support, manager and oid, and get fqn plus their
        // field name, so their events are told apart by path.
        deviceDescriptor = new UsbDeviceDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_DEVICEDESCRIPTOR);
        configDescriptor = new UsbConfigDescriptorData(pcs, configDataManager, oid, fqn + "." + FIELD_CONFIGDESCRIPTOR);
    }
    
    @Override
    public void initDefaults() {
        super.initDefaults();
        setVendorName("");
        setDeviceName("");
        
        deviceDescriptor.initDefaults();
        configDescriptor.initDefaults();

        // Only the currently selected layout is reset; cached layouts that are not selected keep
        // their old values.
        if (usbDeviceType != null) {
            usbDeviceType.initDefaults();
        }
    }

    /**
     * Returns field deviceDescriptor.
     *
     * @return field deviceDescriptor
     */
    public UsbDeviceDescriptorData getDeviceDescriptor() {
        return deviceDescriptor;
    }

    /**
     * Returns field configDescriptor.
     *
     * @return field configDescriptor
     */
    public UsbConfigDescriptorData getConfigDescriptor() {
        return configDescriptor;
    }

    /**
     * Returns field usbDeviceType.
     *
     * @return field usbDeviceType
     */
    public UsbDeviceType getUsbDeviceType() {
        return usbDeviceType;
    }
    
    public void setUsbDeviceType(UsbDeviceType usbDeviceType) {
        this.usbDeviceType = usbDeviceType;
    }

    public int getConfigAddress() {
        return configAddress;
    }
    
    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(final String name) {
        final String old = this.vendorName;
        this.vendorName = name;
        firePropertyChange(PROPERTY_VENDORNAME, old, name);
    }
    
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(final String name) {
        final String old = this.deviceName;
        this.deviceName = name;
        firePropertyChange(PROPERTY_DEVICENAME, old, name);
    }
    
    public void readData(CfgReader reader) throws ConfigException {
        reader.readByteArray(22); // skip usb header
        deviceDescriptor.readData(reader);
        // Offset consumed so far (size minus remaining) is where the configuration descriptor
        // starts; readStringDescriptor needs it for the address mapping.
        configDescriptorIndex = reader.size() - reader.available();
        configDescriptor.readData(reader);  
        
        // Values 1 to 5 select the matching layout, which then consumes its own bytes from the
        // reader.
        switch(configDescriptor.getDescriptorType()) {
            case UsbDeviceType.USB_DEV_TYPE1:
                if (usbDeviceType1 == null) {
                    usbDeviceType1 = new UsbDeviceType1Data(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType1;
                usbDeviceType.readData(reader);
                break;
            case UsbDeviceType.USB_DEV_TYPE2:
                if (usbDeviceType2 == null) {
                    usbDeviceType2 = new UsbDeviceType2Data(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType2;
                usbDeviceType.readData(reader);
                break;
            case UsbDeviceType.USB_DEV_TYPE3:
                if (usbDeviceType3 == null) {
                    usbDeviceType3 = new UsbDeviceType3Data(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType3;
                usbDeviceType.readData(reader);
                break;
            case UsbDeviceType.USB_DEV_TYPE4:
                if (usbDeviceType4 == null) {
                    usbDeviceType4 = new UsbDeviceType4Data(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType4;
                usbDeviceType.readData(reader);
                break;
            case UsbDeviceType.USB_DEV_TYPE5:
                if (usbDeviceType5 == null) {
                    usbDeviceType5 = new UsbDeviceType5Data(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType5;
                usbDeviceType.readData(reader);
                break;
            // For other types 57 bytes are skipped before the footer read; usbDeviceType keeps
            // whatever layout was selected before.
            default:
                LOG.warning(String.format("not supported descriptorType: %d", configDescriptor.getDescriptorType()));
                reader.readByteArray(57); // skip usbDeviceType
                break;
        }
        
        reader.readByteArray(4); // skip usb footer
        // Records where the raw buffer starts before reading it, the second offset used by the
        // address mapping.
        usbBufferIndex = reader.size() - reader.available();
        usbRawBuffer = reader.readByteArray(512);    
        reader.read2ByteValue(); // skip 2 bytes
        // These addresses come after the buffer, which is why name decoding has to wait until they
        // are read.
        configAddress = reader.read2ByteValue();
        manufacturerAddress = reader.read2ByteValue();
        productAdress = reader.read2ByteValue();

        readUsbBuffer();
    }
 
    /**
     * A zero address means no name; if the descriptor is invalid, the current name stays as it was
     * rather than being cleared.
     */
    private void readUsbBuffer() {
        if (manufacturerAddress != 0) {
            byte[] data = readStringDescriptor(manufacturerAddress);
            if (data != null) {
                try {
                    setVendorName(new String(data, "UTF-16LE"));
                } catch (UnsupportedEncodingException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        } 
        
        if (productAdress != 0) {
            byte[] data = readStringDescriptor(productAdress);
            if (data != null) {
                try {
                    setDeviceName(new String(data, "UTF-16LE"));
                } catch (UnsupportedEncodingException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Maps a device address into usbRawBuffer and returns the descriptor's payload bytes, or null
     * with a warning when the index or length is unusable.
     */
    private byte[] readStringDescriptor(int address) {
        // Example: configAddress 256, configDescriptorIndex 40, usbBufferIndex 130 and address 350
        // give (350 - 256) - (130 - 40) = 4.
        final int startIndex = (address - configAddress) - (usbBufferIndex - configDescriptorIndex);
        // Requiring startIndex + 1 inside the buffer guarantees that the length byte and the byte
        // after it exist.
        if (usbRawBuffer == null || startIndex < 0 || startIndex + 1 >= usbRawBuffer.length) {
            LOG.warning(String.format("invalid string descriptor address: %d", address));
            return null;
        }
        // Java bytes are signed, so a length byte of 128 or more reads as negative and is rejected
        // by the check below.
        int length = usbRawBuffer[startIndex];
        if (length < 2) {
            LOG.warning(String.format("invalid string descriptor length: %d", length));
            return null;
        }
        // Capping at the buffer end shortens the payload when the length overruns; because length
        // is at least 2 the range never inverts. Example: startIndex 4 and length 10 give endIndex
        // 14, copying indexes 6 to 13.
        int endIndex = Math.min(startIndex + length, usbRawBuffer.length);
        return Arrays.copyOfRange(usbRawBuffer, startIndex + 2, endIndex);
    }
    
}
