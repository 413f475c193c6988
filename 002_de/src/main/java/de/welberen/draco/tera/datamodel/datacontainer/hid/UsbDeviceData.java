/*
 * Parses one USB device record from a CfgReader stream into a device descriptor, a config
 * descriptor, a type-specific descriptor block and a 512-byte raw buffer. It then takes vendor and
 * device names from UTF-16LE string descriptors inside that buffer. readData fixes the byte order
 * of the record and saves two stream positions. readUsbBuffer needs those positions to turn the
 * addresses stored in the record into buffer indexes. The descriptor children share this object's
 * change support, manager and oid, and name changes fire property change events.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.io.UnsupportedEncodingException;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.Arrays;

public class UsbDeviceData extends AbstractData {

    private static final Logger LOG = System.getLogger(UsbDeviceData.class.getName());

    public static final String PROPERTY_BASE = "UsbDeviceData.";
    public static final String FIELD_VENDORNAME = "VendorName";
    public static final String PROPERTY_VENDORNAME = PROPERTY_BASE + FIELD_VENDORNAME;
    public static final String FIELD_DEVICENAME = "DeviceName";
    public static final String PROPERTY_DEVICENAME = PROPERTY_BASE + FIELD_DEVICENAME;
    public static final String FIELD_DEVICEDESCRIPTOR = "DeviceDescriptor";
    public static final String FIELD_CONFIGDESCRIPTOR = "ConfigDescriptor";
    public static final String FIELD_USBDEVICETYPE = "UsbDeviceType";

    /**
     * Created once in the constructor with fqn suffixes, so readData and initDefaults always work
     * on the same child objects.
     */
    private final UsbDeviceDescriptorData deviceDescriptor;
    private final UsbConfigDescriptorData configDescriptor;

    /**
     * Points at the cached type object chosen by the last recognised descriptor type. It is null
     * until such a read and is left as is when the type is not recognised.
     */
    private UsbDeviceType usbDeviceType;

    /**
     * One instance per descriptor type 1 to 5, created on first use and reused on later reads of
     * the same type.
     */
    private UsbDeviceType usbDeviceType1;
    private UsbDeviceType usbDeviceType2;
    private UsbDeviceType usbDeviceType3;
    private UsbDeviceType usbDeviceType4;
    private UsbDeviceType usbDeviceType5;

    private byte[] usbRawBuffer;

    /**
     * configAddress, manufacturerAddress and productAdress are addresses read from the record,
     * while configDescriptorIndex and usbBufferIndex are stream positions; readUsbBuffer combines
     * all five into buffer indexes.
     */
    private int configAddress;
    private int manufacturerAddress;
    private int productAdress;
    private int configDescriptorIndex;
    private int usbBufferIndex;

    private String vendorName;
    private String deviceName;

    public UsbDeviceData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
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

        // Only the currently selected type is reset; the other cached type instances keep their
        // contents.
        if (usbDeviceType != null) {
            usbDeviceType.initDefaults();
        }
    }

    public UsbDeviceDescriptorData getDeviceDescriptor() {
        return deviceDescriptor;
    }

    public UsbConfigDescriptorData getConfigDescriptor() {
        return configDescriptor;
    }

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

    public void setVendorName(String vendorName) {
        String oldValue = this.vendorName;
        this.vendorName = vendorName;
        firePropertyChange(PROPERTY_VENDORNAME, oldValue, vendorName);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        String oldValue = this.deviceName;
        this.deviceName = deviceName;
        firePropertyChange(PROPERTY_DEVICENAME, oldValue, deviceName);
    }

    /**
     * Consumes the record in a fixed order on the shared reader, so reordering steps or changing a
     * skip length misaligns every later field. Name extraction runs last because it needs the
     * three addresses read at the end.
     */
    public void readData(final CfgReader reader) throws ConfigException {
        /**
         * 22 Byte dummy
         */
        reader.readByteArray(22);
        deviceDescriptor.readData(reader);

        // Position just before the config descriptor, taken as size minus the bytes still
        // available; it anchors configAddress within the stream.
        configDescriptorIndex = reader.size() - reader.available();
        configDescriptor.readData(reader);

        // The config descriptor's type selects which type-specific block follows, and the matching
        // cached instance reads it.
        switch (configDescriptor.getDescriptorType()) {
            case 1:
                if (usbDeviceType1 == null) {
                    usbDeviceType1 = new UsbDeviceType1Data(getPropertyChangeSupport(), getConfigDataManager(),
                            getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType1;
                usbDeviceType.readData(reader);
                break;
            case 2:
                if (usbDeviceType2 == null) {
                    usbDeviceType2 = new UsbDeviceType2Data(getPropertyChangeSupport(), getConfigDataManager(),
                            getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType2;
                usbDeviceType.readData(reader);
                break;
            case 3:
                if (usbDeviceType3 == null) {
                    usbDeviceType3 = new UsbDeviceType3Data(getPropertyChangeSupport(), getConfigDataManager(),
                            getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType3;
                usbDeviceType.readData(reader);
                break;
            case 4:
                if (usbDeviceType4 == null) {
                    usbDeviceType4 = new UsbDeviceType4Data(getPropertyChangeSupport(), getConfigDataManager(),
                            getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType4;
                usbDeviceType.readData(reader);
                break;
            case 5:
                if (usbDeviceType5 == null) {
                    usbDeviceType5 = new UsbDeviceType5Data(getPropertyChangeSupport(), getConfigDataManager(),
                            getOId(), getFqn() + "." + FIELD_USBDEVICETYPE);
                }
                usbDeviceType = usbDeviceType5;
                usbDeviceType.readData(reader);
                break;
            // Unknown types skip a fixed 57 bytes in place of a parsed block, and usbDeviceType
            // keeps its earlier value.
            default:
                LOG.log(Level.WARNING, String.format("not supported descriptorType: %d", configDescriptor.getDescriptorType()));
                reader.readByteArray(57);
        }

        /**
         * 4 Byte dummy
         */
        reader.readByteArray(4);
        // Stream position of the first raw buffer byte; together with configDescriptorIndex it
        // maps addresses into usbRawBuffer.
        usbBufferIndex = reader.size() - reader.available();
        usbRawBuffer = reader.readByteArray(512);

        reader.read2ByteValue();//not used
        configAddress = reader.read2ByteValue();
        manufacturerAddress = reader.read2ByteValue();
        productAdress = reader.read2ByteValue();

        readUsbBuffer();
    }

    /**
     * An address of zero skips that name and leaves its previous value. The index is the address's
     * distance from configAddress minus the stream distance from the config descriptor to the
     * buffer. For example, configAddress 4096, manufacturerAddress 4176, configDescriptorIndex 40
     * and usbBufferIndex 100 give startIndex 80 - 60 = 20.
     */
    private void readUsbBuffer() {
        if (manufacturerAddress != 0) {
            final int startIndex = manufacturerAddress - configAddress - (usbBufferIndex - configDescriptorIndex);
            if (isStringDescriptorInRange(startIndex)) {
                // The first byte is the descriptor length including its two header bytes, so the
                // text is bytes startIndex+2 up to startIndex+length. A length of 10 gives 8
                // bytes, or four characters, and a length of 2 gives an empty name. If the length
                // runs past the buffer end, Arrays.copyOfRange pads the copy with zero bytes.
                final int length = usbRawBuffer[startIndex];
                final int type = usbRawBuffer[startIndex + 1];
                final byte data[] = Arrays.copyOfRange(usbRawBuffer, startIndex + 2, startIndex + length);
                try {
                    setVendorName(new String(data, "UTF-16LE"));
                } catch (UnsupportedEncodingException ex) {
                    LOG.log(Level.ERROR, "", ex);
                }
            } else {
                LOG.log(Level.WARNING, String.format("invalid manufacturer string descriptor at index: %d", startIndex));
            }
        }

        if (productAdress != 0) {
            final int startIndex = productAdress - configAddress - (usbBufferIndex - configDescriptorIndex);
            if (isStringDescriptorInRange(startIndex)) {
                final int length = usbRawBuffer[startIndex];
                final int type = usbRawBuffer[startIndex + 1];
                final byte data[] = Arrays.copyOfRange(usbRawBuffer, startIndex + 2, startIndex + length);
                try {
                    setDeviceName(new String(data, "UTF-16LE"));
                } catch (UnsupportedEncodingException ex) {
                    LOG.log(Level.ERROR, "", ex);
                }
            } else {
                LOG.log(Level.WARNING, String.format("invalid product string descriptor at index: %d", startIndex));
            }
        }
    }

    /**
     * Accepts startIndex only when both header bytes lie inside the buffer and the length byte is
     * at least 2. Java bytes are signed, so length bytes of 128 and above read as negative and are
     * rejected.
     */
    private boolean isStringDescriptorInRange(int startIndex) {
        if (usbRawBuffer == null || startIndex < 0 || startIndex + 1 >= usbRawBuffer.length) {
            return false;
        }
        return usbRawBuffer[startIndex] >= 2;
    }
}
