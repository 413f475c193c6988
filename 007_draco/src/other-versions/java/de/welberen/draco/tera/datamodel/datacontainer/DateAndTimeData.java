/*
 * Holds the date and time part of the system configuration: a status, a four-entry address, a time
 * zone and a real-time clock value. Each setter fires a property change named PROPERTY_BASE plus
 * the field name, and rollbackImplImpl maps such a name back to its setter to restore a recorded
 * value. writeData and readData move status, address and time zone through a config stream in the
 * same order; the real-time clock is not written or read there. readData keeps any value the UI
 * has changed and drops the value read for it.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants.TimeZone;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.LocalDateTime;

public class DateAndTimeData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(DateAndTimeData.class.getName());

    /**
     * Prefix of every property name, so the status property is
     * "SystemConfigData.DateAndTimeData.Status".
     */
    public static final String PROPERTY_BASE = "SystemConfigData.DateAndTimeData."; // NOI18N
    
    public static final String FIELD_STATUS = "Status"; // NOI18N
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    
    public static final String FIELD_TIMEZONE = "TimeZone"; // NOI18N
    public static final String PROPERTY_TIMEZONE = PROPERTY_BASE + FIELD_TIMEZONE;
    
    public static final String FIELD_ADDRESS = "Address"; // NOI18N
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    
    public static final String FIELD_REALTIMECLOCK = "RealTimeClock"; // NOI18N
    public static final String PROPERTY_REALTIMECLOCK = PROPERTY_BASE + FIELD_REALTIMECLOCK;

    /**
     * Always four entries; getter and setter copy the array, so callers never share it with this
     * object.
     */
    private byte[] address = new byte[4];
    private int status = 0;
    private TimeZone timezone = TimeZone.UTC_0;
    /**
     * Null until set, and not part of the stream handled by writeData and readData.
     */
    private LocalDateTime realTimeClock;

    public DateAndTimeData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn) {
        super(pcs, configDataManager, -1, fqn);
        // Called after the base constructor so change tracking for commit and rollback is set up
        // before any setter runs.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Resets only status and time zone; address and real-time clock keep their values.
        setStatus(0);
        setTimeZone(TimeZone.UTC_0);
    }

    public byte[] getAddress() {
        return Arrays.copyOf(address, address.length);
    }
    
    public void setAddress(final byte[] address) {
        final byte[] oldValue = this.address;
        // Copies the argument before storing it; a null address throws NullPointerException when
        // its length is read.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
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
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_ADDRESS.equals(propertyName)) {
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_TIMEZONE.equals(propertyName)) {
            setTimeZone(TimeZone.valueOf(value.toString()));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_REALTIMECLOCK.equals(propertyName)) {
            setRealTimeClock(LocalDateTime.class.cast(value));
        } 
    }

    /**
     * Writes status, then the four address entries, then the time zone id; readData must consume
     * them in exactly this order.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        // Checked once so the log argument arrays are built only when FINER logging is on.
        final boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());

        // Counts down from the array length, so four entries are written as address[3], [2], [1],
        // [0], each as a 4-byte value.
        for (int idx = address.length; idx > 0; --idx) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TIMEZONE});
        }
        // The time zone is stored as its numeric id and rebuilt from that id in readData.
        cfgWriter.writeInteger(getTimeZone().getId());
    }

    public void readData(CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // The value is always read, even when the UI changed status, so the stream stays aligned
        // for the fields that follow.
        final int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        // Read into a fresh array and stored only after all four entries have been consumed.
        final byte[] newAddress = new byte[address.length];
        for (int idx = newAddress.length; idx > 0; --idx) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            // Fills from index 3 down to 0, mirroring the order in writeData.
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        // When the UI changed the address, the bytes just read are discarded and the UI value
        // stays.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TIMEZONE});
        }
        int timezone = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIMEZONE)) {
            // The numeric id read from the stream is turned back into a TimeZone unless the UI
            // changed it.
            setTimeZone(TimeZone.valueOf(timezone));
        }
    }
    
}
