package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.datamodel.utils.CfgReader;

/**
 * Holds one USB device descriptor. readData consumes the fields in the order of the standard
 * 18-byte device descriptor layout. Every setter fires a property change named PROPERTY_BASE plus
 * the field name.
 */
public class UsbDeviceDescriptorData extends AbstractData {

    public static final String PROPERTY_BASE = "UsbDeviceDescriptorData.";

    /**
     * Property name for field 'Length'.
     */
    public static final String FIELD_LENGTH = "Length";
    /**
     * Property name for field 'Length'.
     */
    public static final String PROPERTY_LENGTH = PROPERTY_BASE + FIELD_LENGTH;

    /**
     * Property name for field 'DescriptorType'.
     */
    public static final String FIELD_DESCRIPTORTYPE = "DescriptorType";
    /**
     * Property name for field 'DescriptorType'.
     */
    public static final String PROPERTY_DESCRIPTORTYPE = PROPERTY_BASE + FIELD_DESCRIPTORTYPE;

    /**
     * Property name for field 'BcdUSB'.
     */
    public static final String FIELD_BCDUSB = "BcdUSB";
    /**
     * Property name for field 'BcdUSB'.
     */
    public static final String PROPERTY_BCDUSB = PROPERTY_BASE + FIELD_BCDUSB;

    /**
     * Property name for field 'DeviceClass'.
     */
    public static final String FIELD_DEVICECLASS = "DeviceClass";
    /**
     * Property name for field 'DeviceClass'.
     */
    public static final String PROPERTY_DEVICECLASS = PROPERTY_BASE + FIELD_DEVICECLASS;

    /**
     * Property name for field 'DeviceSubClass'.
     */
    public static final String FIELD_DEVICESUBCLASS = "DeviceSubClass";
    /**
     * Property name for field 'DeviceSubClass'.
     */
    public static final String PROPERTY_DEVICESUBCLASS = PROPERTY_BASE + FIELD_DEVICESUBCLASS;

    /**
     * Property name for field 'DeviceProtocol'.
     */
    public static final String FIELD_DEVICEPROTOCOL = "DeviceProtocol";
    /**
     * Property name for field 'DeviceProtocol'.
     */
    public static final String PROPERTY_DEVICEPROTOCOL = PROPERTY_BASE + FIELD_DEVICEPROTOCOL;

    /**
     * Property name for field 'MaxPacketSize0'.
     */
    public static final String FIELD_MAXPACKETSIZE0 = "MaxPacketSize0";
    /**
     * Property name for field 'MaxPacketSize0'.
     */
    public static final String PROPERTY_MAXPACKETSIZE0 = PROPERTY_BASE + FIELD_MAXPACKETSIZE0;

    /**
     * Property name for field 'VendorId'.
     */
    public static final String FIELD_VENDORID = "VendorId";
    /**
     * Property name for field 'VendorId'.
     */
    public static final String PROPERTY_VENDORID = PROPERTY_BASE + FIELD_VENDORID;

    /**
     * Property name for field 'ProductId'.
     */
    public static final String FIELD_PRODUCTID = "ProductId";
    /**
     * Property name for field 'ProductId'.
     */
    public static final String PROPERTY_PRODUCTID = PROPERTY_BASE + FIELD_PRODUCTID;

    /**
     * Property name for field 'BcdDevice'.
     */
    public static final String FIELD_BCDDEVICE = "BcdDevice";
    /**
     * Property name for field 'BcdDevice'.
     */
    public static final String PROPERTY_BCDDEVICE = PROPERTY_BASE + FIELD_BCDDEVICE;

    /**
     * Property name for field 'Manufacturer'.
     */
    public static final String FIELD_MANUFACTURER = "Manufacturer";
    /**
     * Property name for field 'Manufacturer'.
     */
    public static final String PROPERTY_MANUFACTURER = PROPERTY_BASE + FIELD_MANUFACTURER;

    /**
     * Property name for field 'Product'.
     */
    public static final String FIELD_PRODUCT = "Product";
    /**
     * Property name for field 'Product'.
     */
    public static final String PROPERTY_PRODUCT = PROPERTY_BASE + FIELD_PRODUCT;

    /**
     * Property name for field 'SerialNumber'.
     */
    public static final String FIELD_SERIALNUMBER = "SerialNumber";
    /**
     * Property name for field 'SerialNumber'.
     */
    public static final String PROPERTY_SERIALNUMBER = PROPERTY_BASE + FIELD_SERIALNUMBER;

    /**
     * Property name for field 'NumConfigurations'.
     */
    public static final String FIELD_NUMCONFIGURATIONS = "NumConfigurations";
    /**
     * Property name for field 'NumConfigurations'.
     */
    public static final String PROPERTY_NUMCONFIGURATIONS = PROPERTY_BASE + FIELD_NUMCONFIGURATIONS;
    /**
     * Values are kept exactly as CfgReader returns them, with no range or consistency checks.
     */
    private int length;
    private int descriptorType;
    private int bcdUSB;
    private int deviceClass;
    private int deviceSubClass;
    private int deviceProtocol;
    private int maxPacketSize0;
    private int vendorId;
    private int productId;
    private int bcdDevice;
    /**
     * The next three hold one-byte string descriptor indices. UsbDeviceData looks names up by
     * separate addresses, not by these.
     */
    private int manufacturer;
    private int product;
    private int serialNumber;
    private int numConfigurations;

    
    /**
     * creates a new UsbDeviceDescriptorData-instance
     */    
    public UsbDeviceDescriptorData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        // All fields start at 0 from Java defaults. initDefaults sets them to 0 again through the
        // setters.
        super(pcs, configDataManager, oid,fqn);
    }

    @Override
    public void initDefaults() {
        // Every field is reset through its setter, so each reset goes through the property change
        // path.
        super.initDefaults();
        setLength(0);
        setDescriptorType(0);
        setBcdUSB(0);
        setDeviceClass(0);
        setDeviceSubClass(0);
        setDeviceProtocol(0);
        setMaxPacketSize0(0);
        setVendorId(0);
        setProductId(0);
        setBcdDevice(0);
        setManufacturer(0);
        setProduct(0);
        setSerialNumber(0);
        setNumConfigurations(0);
    }
    
    

    /**
     * Returns field length.
     *
     * @return field length
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets new value to field length. The property change event is notified to the PCLs.
     *
     * @param length new value for length
     */
    public void setLength(final int length) {
        // Every setter follows this pattern: keep the old value, assign the new one, then fire
        // with both so listeners receive old and new.
        final int old = this.length;
        this.length = length;
        firePropertyChange(PROPERTY_LENGTH, old, length);
    }

    /**
     * Returns field descriptorType.
     *
     * @return field descriptorType
     */
    public int getDescriptorType() {
        return descriptorType;
    }

    /**
     * Sets new value to field descriptorType. The property change event is notified to the PCLs.
     *
     * @param descriptorType new value for descriptorType
     */
    public void setDescriptorType(final int descriptorType) {
        final int old = this.descriptorType;
        this.descriptorType = descriptorType;
        firePropertyChange(PROPERTY_DESCRIPTORTYPE, old, descriptorType);
    }

    /**
     * Returns field bcdUSB.
     *
     * @return field bcdUSB
     */
    public int getBcdUSB() {
        // A binary-coded decimal release number as read, e.g. 0x0200 for USB 2.00. The byte order
        // is whatever read2ByteValue uses.
        return bcdUSB;
    }

    /**
     * Sets new value to field bcdUSB. The property change event is notified to the PCLs.
     *
     * @param bcdUSB new value for bcdUSB
     */
    public void setBcdUSB(final int bcdUSB) {
        final int old = this.bcdUSB;
        this.bcdUSB = bcdUSB;
        firePropertyChange(PROPERTY_BCDUSB, old, bcdUSB);
    }

    /**
     * Returns field deviceClass.
     *
     * @return field deviceClass
     */
    public int getDeviceClass() {
        return deviceClass;
    }

    /**
     * Sets new value to field deviceClass. The property change event is notified to the PCLs.
     *
     * @param deviceClass new value for deviceClass
     */
    public void setDeviceClass(final int deviceClass) {
        final int old = this.deviceClass;
        this.deviceClass = deviceClass;
        firePropertyChange(PROPERTY_DEVICECLASS, old, deviceClass);
    }

    /**
     * Returns field deviceSubClass.
     *
     * @return field deviceSubClass
     */
    public int getDeviceSubClass() {
        return deviceSubClass;
    }

    /**
     * Sets new value to field deviceSubClass. The property change event is notified to the PCLs.
     *
     * @param deviceSubClass new value for deviceSubClass
     */
    public void setDeviceSubClass(final int deviceSubClass) {
        final int old = this.deviceSubClass;
        this.deviceSubClass = deviceSubClass;
        firePropertyChange(PROPERTY_DEVICESUBCLASS, old, deviceSubClass);
    }

    /**
     * Returns field deviceProtocol.
     *
     * @return field deviceProtocol
     */
    public int getDeviceProtocol() {
        return deviceProtocol;
    }

    /**
     * Sets new value to field deviceProtocol. The property change event is notified to the PCLs.
     *
     * @param deviceProtocol new value for deviceProtocol
     */
    public void setDeviceProtocol(final int deviceProtocol) {
        final int old = this.deviceProtocol;
        this.deviceProtocol = deviceProtocol;
        firePropertyChange(PROPERTY_DEVICEPROTOCOL, old, deviceProtocol);
    }

    /**
     * Returns field maxPacketSize0.
     *
     * @return field maxPacketSize0
     */
    public int getMaxPacketSize0() {
        // Taken as read, with no check against the packet sizes the standard allows.
        return maxPacketSize0;
    }

    /**
     * Sets new value to field maxPacketSize0. The property change event is notified to the PCLs.
     *
     * @param maxPacketSize0 new value for maxPacketSize0
     */
    public void setMaxPacketSize0(final int maxPacketSize0) {
        final int old = this.maxPacketSize0;
        this.maxPacketSize0 = maxPacketSize0;
        firePropertyChange(PROPERTY_MAXPACKETSIZE0, old, maxPacketSize0);
    }

    /**
     * Returns field vendorId.
     *
     * @return field vendorId
     */
    public int getVendorId() {
        // Vendor and product ids stay as the 2-byte values read. No name lookup happens here.
        return vendorId;
    }

    /**
     * Sets new value to field vendorId. The property change event is notified to the PCLs.
     *
     * @param vendorId new value for vendorId
     */
    public void setVendorId(final int vendorId) {
        final int old = this.vendorId;
        this.vendorId = vendorId;
        firePropertyChange(PROPERTY_VENDORID, old, vendorId);
    }

    /**
     * Returns field productId.
     *
     * @return field productId
     */
    public int getProductId() {
        return productId;
    }

    /**
     * Sets new value to field productId. The property change event is notified to the PCLs.
     *
     * @param productId new value for productId
     */
    public void setProductId(final int productId) {
        final int old = this.productId;
        this.productId = productId;
        firePropertyChange(PROPERTY_PRODUCTID, old, productId);
    }

    /**
     * Returns field bcdDevice.
     *
     * @return field bcdDevice
     */
    public int getBcdDevice() {
        return bcdDevice;
    }

    /**
     * Sets new value to field bcdDevice. The property change event is notified to the PCLs.
     *
     * @param bcdDevice new value for bcdDevice
     */
    public void setBcdDevice(final int bcdDevice) {
        final int old = this.bcdDevice;
        this.bcdDevice = bcdDevice;
        firePropertyChange(PROPERTY_BCDDEVICE, old, bcdDevice);
    }

    /**
     * Returns field manufacturer.
     *
     * @return field manufacturer
     */
    public int getManufacturer() {
        return manufacturer;
    }

    /**
     * Sets new value to field manufacturer. The property change event is notified to the PCLs.
     *
     * @param manufacturer new value for manufacturer
     */
    public void setManufacturer(final int manufacturer) {
        final int old = this.manufacturer;
        this.manufacturer = manufacturer;
        firePropertyChange(PROPERTY_MANUFACTURER, old, manufacturer);
    }

    /**
     * Returns field product.
     *
     * @return field product
     */
    public int getProduct() {
        return product;
    }

    /**
     * Sets new value to field product. The property change event is notified to the PCLs.
     *
     * @param product new value for product
     */
    public void setProduct(final int product) {
        final int old = this.product;
        this.product = product;
        firePropertyChange(PROPERTY_PRODUCT, old, product);
    }

    /**
     * Returns field serialNumber.
     *
     * @return field serialNumber
     */
    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets new value to field serialNumber. The property change event is notified to the PCLs.
     *
     * @param serialNumber new value for serialNumber
     */
    public void setSerialNumber(final int serialNumber) {
        final int old = this.serialNumber;
        this.serialNumber = serialNumber;
        firePropertyChange(PROPERTY_SERIALNUMBER, old, serialNumber);
    }

    /**
     * Returns field numConfigurations.
     *
     * @return field numConfigurations
     */
    public int getNumConfigurations() {
        // Informational only. UsbDeviceData reads exactly one config descriptor whatever this
        // count says.
        return numConfigurations;
    }

    /**
     * Sets new value to field numConfigurations. The property change event is notified to the PCLs.
     *
     * @param numConfigurations new value for numConfigurations
     */
    public void setNumConfigurations(final int numConfigurations) {
        final int old = this.numConfigurations;
        this.numConfigurations = numConfigurations;
        firePropertyChange(PROPERTY_NUMCONFIGURATIONS, old, numConfigurations);
    }

    /**
     * Consumes exactly 18 bytes: ten one-byte values and four two-byte values. UsbDeviceData takes
     * configDescriptorIndex from the reader position right after this, so adding or dropping a
     * read shifts that offset and every string lookup.
     */
    public void readData(CfgReader reader) throws ConfigException {
        // The length field is stored but does not size the read. A descriptor whose length differs
        // from 18 still consumes 18 bytes.
        setLength(reader.readByteValue());
        // The type is not checked. A value other than the standard device descriptor type is kept
        // as is.
        setDescriptorType(reader.readByteValue());
        setBcdUSB(reader.read2ByteValue());
        setDeviceClass(reader.readByteValue());
        setDeviceSubClass(reader.readByteValue());
        setDeviceProtocol(reader.readByteValue());
        setMaxPacketSize0(reader.readByteValue());
        setVendorId(reader.read2ByteValue());
        setProductId(reader.read2ByteValue());
        setBcdDevice(reader.read2ByteValue());
        // The read order must match the stream. Swapping any two reads below silently swaps the
        // field values.
        setManufacturer(reader.readByteValue());
        setProduct(reader.readByteValue());
        setSerialNumber(reader.readByteValue());
        setNumConfigurations(reader.readByteValue());
    }
}
