/*
 * Holds a system configuration's date and time settings: a status, four address bytes, a time zone
 * and a clock value. Each setter stores the value and fires a property change under its full
 * property name. rollbackImplImpl restores a value by that name. writeData and readData move
 * status, address and time zone through the config stream in the same fixed order. The clock value
 * is never written or read.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateAndTimeData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(DateAndTimeData.class.getName());

    /**
     * Full property names are the base plus a field name, e.g.
     * "SystemConfigData.DateAndTimeData.Status". They key the change events, rollback and
     * isPropertyChangedByUI; the bare field names appear only in log messages.
     */
    public static final String PROPERTY_BASE = "SystemConfigData.DateAndTimeData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_TIMEZONE = "TimeZone";
    public static final String PROPERTY_TIMEZONE = PROPERTY_BASE + FIELD_TIMEZONE;
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_REALTIMECLOCK = "RealTimeClock";
    public static final String PROPERTY_REALTIMECLOCK = PROPERTY_BASE + FIELD_REALTIMECLOCK;

    // Model - Begin
    private byte[] address = new byte[4];
    private int status = 0;
    private TeraConstants.TimeZone timezone = TeraConstants.TimeZone.UTC_0;
    /**
     * Starts as null and has no default in initDefaults.
     */
    private Date realTimeClock;
    // Model - End

    public DateAndTimeData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, final String fqn) {
        super(pcs, configDataManager, -1, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Only status and time zone are reset; address and clock keep their current values.
        setStatus(0);
        setTimeZone(TeraConstants.TimeZone.UTC_0);
    }

    public byte[] getAddress() {
        // A copy is returned, so callers cannot change the stored bytes without going through
        // setAddress and its change event.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(byte[] address) {
        byte[] oldValue = this.address;
        // The input is copied, so later changes to the caller's array do not leak in; a null
        // argument throws NullPointerException at address.length.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public TeraConstants.TimeZone getTimeZone() {
        return timezone;
    }

    public void setTimeZone(TeraConstants.TimeZone timezone) {
        TeraConstants.TimeZone oldValue = this.timezone;
        this.timezone = timezone;
        firePropertyChange(PROPERTY_TIMEZONE, oldValue, this.timezone);
    }

    public Date getRealTimeClock() {
        return realTimeClock;
    }

    public void setRealTimeClock(Date realTimeClock) {
        Date oldValue = this.realTimeClock;
        this.realTimeClock = realTimeClock;
        firePropertyChange(PROPERTY_REALTIMECLOCK, oldValue, this.realTimeClock);
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_ADDRESS.equals(propertyName)) {
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_TIMEZONE.equals(propertyName)) {
            // Time zone is restored through the enum's name lookup on value.toString(), so the
            // stored value must print as a constant name.
            setTimeZone(TeraConstants.TimeZone.valueOf(value.toString()));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            // A null value here would throw NullPointerException when unboxed for setStatus.
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_REALTIMECLOCK.equals(propertyName)) {
            setRealTimeClock(Date.class.cast(value));
        }
    }

    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Stream order is status, then four address bytes, then time zone id; readData must
        // consume them in exactly this order.
        cfgWriter.writeInteger(getStatus());
        // address bytes are written in reverse order
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, (idx - 1)});
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TIMEZONE});
        }
        cfgWriter.writeInteger(getTimeZone().getId());
    }

    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // The value is always read, even when the UI changed status, so the stream stays aligned
        // for the fields after it.
        final int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        final byte[] newAddress = new byte[address.length];
        // This mirrors writeData: the first byte read lands in index 3, so stream bytes d, c, b, a
        // rebuild {a, b, c, d}.
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, (idx - 1)});
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TIMEZONE});
        }
        // The integer written from getTimeZone().getId() is passed to the int overload of valueOf,
        // unlike rollback's name-based lookup.
        final int timezone = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIMEZONE)) {
            setTimeZone(TeraConstants.TimeZone.valueOf(timezone));
        }
    }
}
