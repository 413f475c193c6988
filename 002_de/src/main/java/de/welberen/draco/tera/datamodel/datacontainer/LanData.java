/*
 * Holds one network interface record in a fixed binary layout: a status integer, a 16-wide device
 * name, then an IPv4-sized address and a 6-byte MAC twice. readData fills the fields from a
 * CfgReader in that order, and writeData emits the same fields in the same order to a CfgWriter.
 * The reading8ByteMacAddress flag must be set before readData runs; it makes the reader skip two
 * extra bytes after each MAC. Fields the UI has changed keep their values during a read, except
 * status, which is always overwritten.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

/**
 * Lan Data
 */
public class LanData extends AbstractData implements Communicatable {

    private static final System.Logger LOG = System.getLogger(LanData.class.getName());

    /**
     * Prefix for the property keys that readData passes to isPropertyChangedByUI, e.g. "LanData."
     * + "Mac1" gives "LanData.Mac1".
     */
    public static final String PROPERTY_BASE = "LanData.";

    /**
     * Status has only a field name and no property key, so readData has no UI check for it.
     */
    public static final String FIELD_STATUS = "Status";

    public static final String FIELD_DEVICE = "Device";
    public static final String PROPERTY_DEVICE = PROPERTY_BASE + FIELD_DEVICE;

    public static final String FIELD_ADDRESS1 = "Address1";
    public static final String PROPERTY_ADDRESS1 = PROPERTY_BASE + FIELD_ADDRESS1;

    public static final String FIELD_MAC1 = "Mac1";
    public static final String PROPERTY_MAC1 = PROPERTY_BASE + FIELD_MAC1;

    public static final String FIELD_ADDRESS2 = "Address2";
    public static final String PROPERTY_ADDRESS2 = PROPERTY_BASE + FIELD_ADDRESS2;

    public static final String FIELD_MAC2 = "Mac2";
    public static final String PROPERTY_MAC2 = PROPERTY_BASE + FIELD_MAC2;

    /**
     * Byte widths of each MAC and address; readData reads exactly these counts from the stream.
     */
    private static final int SIZE_MAC = 6;
    private static final int SIZE_ADDRESS = 4;

    private int status = 0;
    private String device = "";
    /**
     * Starts as all-zero arrays of the sizes above, so getters and writeData never see null before
     * a read.
     */
    private byte[] address1 = new byte[SIZE_ADDRESS];
    private byte[] mac1 = new byte[SIZE_MAC];
    private byte[] address2 = new byte[SIZE_ADDRESS];
    private byte[] mac2 = new byte[SIZE_MAC];

    /**
     * Chooses the read layout only: when true each MAC occupies 8 bytes in the stream, 6 kept and
     * 2 discarded.
     */
    private boolean reading8ByteMacAddress = false;

    public LanData(CustomPropertyChangeSupport pcs,
            ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    /**
     * Restores the same state as a fresh instance, including clearing the 8-byte MAC flag.
     */
    @Override
    public void initDefaults() {
        status = 0;
        device = "";
        address1 = new byte[SIZE_ADDRESS];
        mac1 = new byte[SIZE_MAC];
        address2 = new byte[SIZE_ADDRESS];
        mac2 = new byte[SIZE_MAC];
        reading8ByteMacAddress = false;
    }

    public boolean isReading8ByteMacAddress() {
        return reading8ByteMacAddress;
    }

    public void setReading8ByteMacAddress(boolean reading8ByteMacAddress) {
        this.reading8ByteMacAddress = reading8ByteMacAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Returns the held array itself, so a caller's writes into it change this object; the setters
     * likewise keep the passed array without copying it.
     */
    public byte[] getAddress1() {
        return address1;
    }

    public void setAddress1(byte[] address1) {
        this.address1 = address1;
    }

    public byte[] getMac1() {
        return mac1;
    }

    public void setMac1(byte[] mac1) {
        this.mac1 = mac1;
    }

    public byte[] getAddress2() {
        return address2;
    }

    public void setAddress2(byte[] address2) {
        this.address2 = address2;
    }

    public byte[] getMac2() {
        return mac2;
    }

    public void setMac2(byte[] mac2) {
        this.mac2 = mac2;
    }

    @Override
    public void readData(CfgReader cfgReader)
    throws ConfigException {

        // einzelnen Felder


        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }

        // Applied without an isPropertyChangedByUI check, unlike every later field in this method.
        int status = cfgReader.readInteger();
        setStatus(status);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_DEVICE);
        }

        // Read before the UI check so the stream advances past the field even when the value is
        // thrown away.
        String device = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_DEVICE)) {
            setDevice(device);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_ADDRESS1);
        }

        // With the flag off this read consumes 4+6+4+6 = 20 bytes of address and MAC data; with it
        // on, 24.
        byte[] address = cfgReader.readByteArray(SIZE_ADDRESS);
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS1)) {
            setAddress1(address);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_MAC1);
        }

        byte[] mac1 = cfgReader.readByteArray(SIZE_MAC);
        if (!isPropertyChangedByUI(PROPERTY_MAC1)) {
            setMac1(mac1);
        }

        // Keeps the stream aligned for Address2 when the source stores MACs in 8-byte slots.
        if (isReading8ByteMacAddress()) {
            // also read ignored two bytes
            cfgReader.readByteArray(2);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_ADDRESS2);
        }

        byte[] address2 = cfgReader.readByteArray(SIZE_ADDRESS);
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS2)) {
            setAddress2(address2);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_MAC2);
        }

        byte[] mac2 = cfgReader.readByteArray(SIZE_MAC);
        if (!isPropertyChangedByUI(PROPERTY_MAC2)) {
            setMac2(mac2);
        }

        // Same two-byte skip after the second MAC, so whatever follows this record starts at the
        // right offset.
        if (isReading8ByteMacAddress()) {
            // also read ignored two bytes
            cfgReader.readByteArray(2);
        }
    }

    /**
     * Writes fields in the order readData reads them, taking each byte array at whatever length it
     * holds and adding no MAC padding bytes.
     */
    @Override
    public void writeData(CfgWriter cfgWriter)
    throws ConfigException {

        // einzelnen Felder


        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        }

        cfgWriter.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_DEVICE);
        }

        // Device name goes into a slot of width 16, matching readString(16) in readData.
        cfgWriter.writeString(getDevice(), 16);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_ADDRESS1);
        }

        cfgWriter.writeByteArray(getAddress1());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_MAC1);
        }

        cfgWriter.writeByteArray(getMac1());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_ADDRESS2);
        }

        cfgWriter.writeByteArray(getAddress2());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_MAC2);
        }

        cfgWriter.writeByteArray(getMac2());
    }

}
