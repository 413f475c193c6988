/*
 * Holds the SNTP time settings as bound properties and moves them to and from the binary
 * configuration stream. The settings are status, a four-byte server address, port, time zone and a
 * clock value. Every setter keeps the previous value and fires a change under a PROPERTY_* name,
 * and rollbackImplImpl maps those same names back onto the setters to undo edits. writeData and
 * readData walk the same fixed sequence (status, address bytes, port, time zone id), so the two
 * must be changed together. The clock value is set only through its setter and rollback, never
 * through the stream.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants.TimeZone;

import java.time.LocalDateTime;
import java.util.Arrays;

public class SntpData extends AbstractData implements Communicatable {

    private final static System.Logger LOG = System.getLogger(SntpData.class.getName());

    public static final String PROPERTY_BASE = "SystemConfigData.SntpData.";
    /* SNTPStatus */
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /* SNTPTimeZone */
    public static final String FIELD_TIMEZONE = "TimeZone";
    public static final String PROPERTY_TIMEZONE = PROPERTY_BASE + FIELD_TIMEZONE;
    /* SNTPAddress */
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    /* SNTPPort */
    public static final String FIELD_PORT = "Port";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    /* Real Time Clock*/
    public static final String FIELD_REALTIMECLOCK = "RealTimeClock";
    public static final String PROPERTY_REALTIMECLOCK = PROPERTY_BASE + FIELD_REALTIMECLOCK;

    /**
     * Four entries at start. readData sizes its buffer from the current length, so storing a
     * longer or shorter array through setAddress changes how many address values the next write
     * and read handle.
     */
    private byte[] address = new byte[4];
    private int port;
    // sntp status
    private int status = 0;
    // timezone
    private TimeZone timezone = TimeZone.UTC_0;
    // real time clock
    private LocalDateTime realTimeClock;

    public SntpData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn) {
        super(pcs, configDataManager, -1, fqn);
        // Runs after the field initialisers, so address, status and timezone already hold their
        // start values when commit/rollback tracking is set up.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Resets only status and time zone; address, port and clock keep whatever they hold.
        setStatus(0);
        setTimeZone(TimeZone.UTC_0);
    }

    public byte[] getAddress() {
        // Returns a copy, so a caller editing the array cannot bypass setAddress and its change
        // event.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(final byte[] address) {
        final byte[] oldValue = this.address;
        // Copies the argument so later edits by the caller don't alter stored state. A null
        // argument fails on address.length before anything is changed or fired.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        final int oldValue = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldValue, this.port);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public TimeZone getTimeZone() {
        return timezone;
    }

    public void setTimeZone(final TimeZone timezone) {
        final TimeZone oldValue = this.timezone;
        this.timezone = timezone;
        firePropertyChange(PROPERTY_TIMEZONE, oldValue, this.timezone);
    }

    public LocalDateTime getRealTimeClock() {
        return realTimeClock;
    }

    public void setRealTimeClock(final LocalDateTime realTimeClock) {
        final LocalDateTime oldValue = this.realTimeClock;
        this.realTimeClock = realTimeClock;
        firePropertyChange(PROPERTY_REALTIMECLOCK, oldValue, this.realTimeClock);
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        // Each branch casts the stored old value to the setter's type. An unmatched property name
        // is ignored, and a null Integer would fail when unboxed.
        if (PROPERTY_ADDRESS.equals(propertyName)) {
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_PORT.equals(propertyName)) {
            setPort(Integer.class.cast(value));
        } else if (PROPERTY_TIMEZONE.equals(propertyName)) {
            // Restored by looking up the value's string form, so that string must be a name
            // TimeZone.valueOf(String) accepts.
            setTimeZone(TimeZone.valueOf(value.toString()));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_REALTIMECLOCK.equals(propertyName)) {
            setRealTimeClock(LocalDateTime.class.cast(value));
        }
    }

    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        // Checked once, so the per-field debug messages below cost only a boolean test when DEBUG
        // is off.
        boolean log = false;
        final System.Logger.Level level = System.Logger.Level.DEBUG;
        if (LOG.isLoggable(level)) {
            log = true;
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        }
        cfgWriter.writeInteger(getStatus());

        // address bytes in reverse order
        for (int idx = address.length; idx > 0; idx--) {
            if (log) {
                LOG.log(level, "writing {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS, Integer.valueOf(idx - 1));
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }
        if (log) {
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_PORT);
        }
        cfgWriter.writeInteger(port);
        if (log) {
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_TIMEZONE);
        }
        // Written as its numeric id, which readData turns back through TimeZone.valueOf(int).
        cfgWriter.writeInteger(getTimeZone().getId());
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        boolean log = false;
        final System.Logger.Level level = System.Logger.Level.DEBUG;
        if (LOG.isLoggable(level)) {
            log = true;
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }
        // Each value is read from the stream whether or not it is applied, which keeps the reader
        // positioned for the next field. Only properties the UI hasn't changed are overwritten.
        final int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        // SystemConfigData.SntpData.Address
        final byte[] newAddress = new byte[address.length];
        // Fills from the last index down, mirroring writeData: the first value read lands in index
        // 3, so a stream of a3, a2, a1, a0 rebuilds {a0,a1,a2,a3}.
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (log) {
                LOG.log(level, "reading {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS, Integer.valueOf(idx - 1));
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        // Applied as a whole array only after all bytes are read, so a UI edit to the address
        // keeps every byte.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }
        // SystemConfigData.SntpData.Port
        if (log) {
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_PORT);
        }
        final int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
        // SystemConfigData.SntpData.TimeZone
        if (log) {
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_TIMEZONE);
        }
        final int timezone = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIMEZONE)) {
            try {
                // An id with no matching constant throws IllegalArgumentException. It is replaced
                // by UTC_0 and logged at ERROR, so the read is not aborted.
                setTimeZone(TimeZone.valueOf(timezone));
            } catch (IllegalArgumentException ex) {
                setTimeZone(TimeZone.UTC_0);
                LOG.log(System.Logger.Level.ERROR, "Invalid timezone. Set timezone to UTC", ex);
            }
        }
    }

}
