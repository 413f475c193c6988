/*
 * Holds the SNTP time settings of a multiviewer configuration: status, four server address values,
 * port, time zone and a clock value. Each setter reports its change as a property change event
 * under a SystemConfigData.SntpData.* name. writeData and readData move the stored fields through
 * a CfgWriter or CfgReader in one fixed order: status, the address values last-to-first, port,
 * then the time zone id. While reading, a value the UI has changed still consumes its slot in the
 * stream but is not applied. rollbackImplImpl replays a recorded old value through the matching
 * setter.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SntpData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(SntpData.class.getName());
    /**
     * Each PROPERTY_* name is PROPERTY_BASE plus its FIELD_* name, e.g. PROPERTY_PORT is
     * "SystemConfigData.SntpData.Port"; the PROPERTY_* names key change events, UI-change checks
     * and rollback, while the FIELD_* names appear in log messages.
     */
    public static final String PROPERTY_BASE = "SystemConfigData.SntpData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_TIMEZONE = "TimeZone";
    public static final String PROPERTY_TIMEZONE = PROPERTY_BASE + FIELD_TIMEZONE;
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_PORT = "Port";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    public static final String FIELD_REALTIMECLOCK = "RealTimeClock";
    public static final String PROPERTY_REALTIMECLOCK = PROPERTY_BASE + FIELD_REALTIMECLOCK;

    /**
     * Four address values, one per 4-byte slot in the stream; getAddress and setAddress copy the
     * array, so outside code never holds this instance's array.
     */
    private byte[] address = new byte[4];
    private int port;
    private int status = 0;
    private MultiviewerConstants.TimeZone timezone = MultiviewerConstants.TimeZone.UTC_0;   // UTC
    /**
     * Kept only in memory: it changes through setRealTimeClock or rollback and is not part of the
     * writeData/readData stream.
     */
    private LocalDateTime realTimeClock;

    public SntpData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn) {
        super(pcs, configDataManager, -1, fqn);
        initCommitRollback();
    }

	@Override
	public void initDefaults() {
		// Set default values
		setStatus(0);
		// Only status and time zone get defaults here; address, port and the clock keep the values
		// they already hold.
		setTimeZone(MultiviewerConstants.TimeZone.UTC_0);
    }

    public byte[] getAddress() {
        // Returns a copy, so a caller editing the result cannot change this object without going
        // through setAddress and its event.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(final byte[] address) {
        final byte[] oldValue = this.address;
        // The input is copied, so oldValue and this.address are distinct arrays in the event; a
        // null argument throws NullPointerException at address.length.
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

    public MultiviewerConstants.TimeZone getTimeZone() {
        return timezone;
    }

    public void setTimeZone(final MultiviewerConstants.TimeZone timezone) {
        final MultiviewerConstants.TimeZone oldValue = this.timezone;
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

    /**
     * Replays an old value by property name through its setter, so the replay fires its own change
     * event. The value must already have the setter's type or the cast throws ClassCastException,
     * and a null Integer fails when unboxed; the time zone is looked up from value.toString()
     * instead. Names not listed are ignored.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_ADDRESS.equals(propertyName)) {
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_PORT.equals(propertyName)) {
            setPort(Integer.class.cast(value));
        } else if (PROPERTY_TIMEZONE.equals(propertyName)) {
            setTimeZone(MultiviewerConstants.TimeZone.valueOf(value.toString()));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_REALTIMECLOCK.equals(propertyName)) {
            setRealTimeClock(LocalDateTime.class.cast(value));
        }
    }

	public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        // The level check is done once, so the per-field log calls cost nothing when FINER is off.
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());
        
        // address bytes are written in reverse order
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            // With address {b0, b1, b2, b3} the slots go out as b3, b2, b1, b0; readData fills
            // from index 3 downward, so a round trip restores the same order.
            cfgWriter.write4Byte(address[idx - 1]);
        }

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_PORT});
        }
        cfgWriter.writeInteger(port);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TIMEZONE});
        }
        // The time zone is stored as its numeric id, which readData maps back through the
        // int-taking TimeZone.valueOf.
        cfgWriter.writeInteger(getTimeZone().getId());
	}

	public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        int status;
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), SntpData.FIELD_STATUS});
        }
        // Every value is read before the UI check, so a field the user edited still consumes its
        // slot and the fields after it stay aligned with writeData's order.
        status = cfgReader.readInteger();
        // When the UI has changed this property, the stored value is dropped and the current one
        // kept.
        if (!isPropertyChangedByUI(SntpData.PROPERTY_STATUS)) {
            setStatus(status);
        }
        
        // address bytes are read in reverse order
		final byte[] newAddress = new byte[address.length];
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }

        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
			setAddress(newAddress);
		}
		
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), SntpData.PROPERTY_PORT});
        }

        final int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(SntpData.PROPERTY_PORT)) {
            setPort(port);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TIMEZONE});
        }

        final int timezone = cfgReader.readInteger();
        if (!isPropertyChangedByUI(SntpData.PROPERTY_TIMEZONE)) {
            // An id with no matching time zone raises IllegalArgumentException; the catch falls
            // back to UTC_0 and logs at SEVERE, so the read completes instead of failing.
            try {
                setTimeZone(MultiviewerConstants.TimeZone.valueOf(timezone));
            } catch (IllegalArgumentException e) {
                setTimeZone(MultiviewerConstants.TimeZone.UTC_0);
                LOG.log(Level.SEVERE, "Invalid timezone. Set timezone to UTC", e);
            }
        }
	}

}
