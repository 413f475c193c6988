/*
 * Holds one LAN configuration record and serializes it through CfgReader and CfgWriter. The record
 * is a status integer, a device name, and two address/MAC byte-array pairs. readData and writeData
 * walk the fields in the same order (status, device, address1, mac1, address2, mac2), so that
 * order is the record layout and must change in both methods together. On reload, readData skips
 * each setter whose property isPropertyChangedByUI reports as changed, so UI edits survive; status
 * is the exception. The setters here store values directly and fire no property-change events.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LanData extends AbstractData implements Communicatable {

    private static final Logger LOG = Logger.getLogger(LanData.class.getName());
    /**
     * Property prefix for all properties
     */
    public static final String PROPERTY_BASE = "LanData.";
    /**
     * FIELD_STATUS has no PROPERTY_ counterpart, and readData always overwrites status without
     * checking for a UI edit.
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
     * These are the byte counts readData passes to readByteArray; initDefaults and the field
     * initializers allocate buffers of the same sizes.
     */
    private static final int SIZE_MAC = 8;
    private static final int SIZE_ADDRESS = 4;
    private int status = 0;
    private String device = "";
    private byte[] address1 = new byte[SIZE_ADDRESS];
    /**
     * Default MAC buffers hold SIZE_MAC = 8 bytes, the same length that readData reads.
     */
    private byte[] mac1 = new byte[SIZE_MAC];
    private byte[] address2 = new byte[SIZE_ADDRESS];
    private byte[] mac2 = new byte[SIZE_MAC];

    /**
     * oid and fqn go to AbstractData; getFqn() later supplies the name used in every log message
     * of readData and writeData.
     */
    public LanData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // Each array is replaced by a fresh zeroed buffer rather than cleared, so arrays handed
        // out earlier by the getters keep their old contents.
        status = 0;
        device = "";
        address1 = new byte[SIZE_ADDRESS];
        mac1 = new byte[SIZE_MAC];
        address2 = new byte[SIZE_ADDRESS];
        mac2 = new byte[SIZE_MAC];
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
     * Returns the held array itself, so changes a caller makes to it go straight into the next
     * writeData.
     */
    public byte[] getAddress1() {
        return address1;
    }

    /**
     * Stores the given array as is; its length is not checked against SIZE_ADDRESS, while readData
     * always reads exactly SIZE_ADDRESS bytes.
     */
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
    public void readData(CfgReader cfgReader) throws ConfigException {
        Level logLevel = Level.FINER;
        // One isLoggable check guards all log calls, so the argument arrays are only built when
        // FINER is enabled.
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Status is applied unconditionally, unlike the fields below.
        int status = cfgReader.readInteger();
        setStatus(status);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_DEVICE});
        }
        // The device name takes a fixed 16-character slot, matching writeString(..., 16) in
        // writeData.
        String device = cfgReader.readString(16);
        // A value the user changed in the UI wins over the one just read, but the field is still
        // consumed so the next field starts at the right position.
        if (!isPropertyChangedByUI(PROPERTY_DEVICE)) {
            setDevice(device);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ADDRESS1});
        }
        byte[] address = cfgReader.readByteArray(SIZE_ADDRESS);
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS1)) {
            setAddress1(address);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_MAC1});
        }
        byte[] mac1 = cfgReader.readByteArray(SIZE_MAC);
        if (!isPropertyChangedByUI(PROPERTY_MAC1)) {
            setMac1(mac1);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ADDRESS2});
        }
        byte[] address2 = cfgReader.readByteArray(SIZE_ADDRESS);
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS2)) {
            setAddress2(address2);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_MAC2});
        }
        byte[] mac2 = cfgReader.readByteArray(SIZE_MAC);
        if (!isPropertyChangedByUI(PROPERTY_MAC2)) {
            setMac2(mac2);
        }
    }

    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Writes in exactly the order readData reads; reordering here without doing the same in
        // readData would shift every following field.
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_DEVICE});
        }
        cfgWriter.writeString(getDevice(), 16);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ADDRESS1});
        }
        cfgWriter.writeByteArray(getAddress1());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_MAC1});
        }
        cfgWriter.writeByteArray(getMac1());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ADDRESS2});
        }
        cfgWriter.writeByteArray(getAddress2());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_MAC2});
        }
        cfgWriter.writeByteArray(getMac2());
    }

}
