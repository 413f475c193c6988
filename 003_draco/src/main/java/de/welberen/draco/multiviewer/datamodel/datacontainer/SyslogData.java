/*
 * Holds the syslog settings of a multiviewer configuration: a status word whose mask 64 is the
 * enable flag, four server address values, port, facility, and a sysLevel word whose masks 1, 2,
 * 4, 8 and 16 stand for the debug, info, notice, warning and error levels. Each flag setter
 * rewrites its whole word through setStatus or setSysLevel and then fires an event under the
 * flag's own name, and rollbackImplImpl replays those names flag by flag. writeData and readData
 * stream status, address last-to-first, port, facility and sysLevel in that order. readData
 * applies a stored value only where the UI has not changed it.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyslogData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(SyslogData.class.getName());
    public static final String PROPERTY_BASE = "SystemConfigData.SyslogData.";
    public static final String FIELD_STATUS = "Status";
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_PORT = "Port";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    public static final String FIELD_FACILITY = "Facility";
    public static final String PROPERTY_FACILITY = PROPERTY_BASE + FIELD_FACILITY;
    public static final String FIELD_SYSLEVEL = "SysLevel";
    public static final String PROPERTY_SYSLEVEL = PROPERTY_BASE + FIELD_SYSLEVEL;
    /**
     * The per-level names nest under SysLevel, e.g. PROPERTY_SYSLEVEL_DEBUG is
     * "SystemConfigData.SyslogData.SysLevel.Debug"; flipping one level fires both the
     * PROPERTY_SYSLEVEL event and the level's own event.
     */
    public static final String FIELD_SYSLEVEL_DEBUG = "SysLevel.Debug";
    public static final String PROPERTY_SYSLEVEL_DEBUG = PROPERTY_BASE + FIELD_SYSLEVEL_DEBUG;
    public static final String FIELD_SYSLEVEL_INFO = "SysLevel.Info";
    public static final String PROPERTY_SYSLEVEL_INFO = PROPERTY_BASE + FIELD_SYSLEVEL_INFO;
    public static final String FIELD_SYSLEVEL_NOTICE = "SysLevel.Notice";
    public static final String PROPERTY_SYSLEVEL_NOTICE = PROPERTY_BASE + FIELD_SYSLEVEL_NOTICE;
    public static final String FIELD_SYSLEVEL_WARNING = "SysLevel.Warning";
    public static final String PROPERTY_SYSLEVEL_WARNING = PROPERTY_BASE + FIELD_SYSLEVEL_WARNING;
    public static final String FIELD_SYSLEVEL_ERROR = "SysLevel.Error";
    public static final String PROPERTY_SYSLEVEL_ERROR = PROPERTY_BASE + FIELD_SYSLEVEL_ERROR;
    /**
     * Built from PROPERTY_BASE without a FIELD_ constant, giving
     * "SystemConfigData.SyslogData.Syslog.Enabled"; it names changes of the mask-64 flag, not of
     * the status word as a whole.
     */
    public static final String PROPERTY_SYSLOG_ENABLED = PROPERTY_BASE + "Syslog.Enabled";

    /**
     * Bit field read by isEnabled under mask 64; the whole word comes from the stream in readData
     * and goes back out unchanged in writeData.
     */
    private int status;
    private byte[] address = new byte[4];
    private int port;
    private int facility;
    /**
     * Bit field of levels; a value of 9, for instance, is 1 + 8 and so carries the debug and
     * warning masks.
     */
    private int sysLevel;

    public SyslogData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

	@Override
	public void initDefaults() {
		// Set default values
		setStatus(0);
		setSysLevel(0);
		setFacility(0);
		// Port is assigned directly rather than through setPort, so no PROPERTY_PORT event is
		// fired for this default, unlike the three setter calls above; the address keeps whatever
		// it already holds.
		port = MultiviewerConstants.SYSLOG_PORT;
    }

    public byte[] getAddress() {
        // Returns a copy, so changes to the result reach this object only through setAddress.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(final byte[] address) {
        final byte[] oldValue = this.address;
        // Copies the input, so oldValue and this.address are distinct arrays; a null argument
        // throws NullPointerException at address.length.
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

    public int getFacility() {
        return facility;
    }

    public void setFacility(final int facility) {
        final int oldValue = this.facility;
        this.facility = facility;
        firePropertyChange(PROPERTY_FACILITY, oldValue, this.facility);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        // Fires no event: changes to status are reported only by setEnabled under
        // PROPERTY_SYSLOG_ENABLED, and the status updates made by readData are silent.
        this.status = status;
    }

    // bit 0x40 of the status enables syslog
    public void setEnabled(final boolean enabled) {
        // The old flag is taken before status is rewritten, because the event compares the flag as
        // a boolean, not the whole word; status is then rewritten through Utilities.setBits with
        // mask 64.
        final boolean oldValue = isEnabled();
        setStatus(Utilities.setBits(status, enabled, 64));
        firePropertyChange(PROPERTY_SYSLOG_ENABLED, oldValue, enabled);
    }

    public boolean isEnabled() {
        // True when mask 64 is set in status, so the status of 0 set by initDefaults leaves syslog
        // disabled.
        return Utilities.areBitsSet(status, 64);
    }

    public int getSysLevel() {
        return sysLevel;
    }

    public void setSysLevel(final int sysLevel) {
        final int oldValue = this.sysLevel;
        this.sysLevel = sysLevel;
        firePropertyChange(PROPERTY_SYSLEVEL, oldValue, this.sysLevel);
    }

    public boolean isSysLevelDebug() {
        return Utilities.areBitsSet(sysLevel, 1);
    }

    public void setSysLevelDebug(final boolean enabled) {
        // Every level setter takes the same steps: read the old flag, rewrite sysLevel through
        // setSysLevel, which fires PROPERTY_SYSLEVEL with the whole words, then fire the level's
        // own event with booleans.
        final boolean oldValue = isSysLevelDebug();
        setSysLevel(Utilities.setBits(sysLevel, enabled, 1));
        firePropertyChange(PROPERTY_SYSLEVEL_DEBUG, oldValue, enabled);
    }

    public boolean isSysLevelInfo() {
        return Utilities.areBitsSet(sysLevel, 2);
    }

    public void setSysLevelInfo(final boolean enabled) {
        final boolean oldValue = isSysLevelInfo();
        setSysLevel(Utilities.setBits(sysLevel, enabled, 2));
        firePropertyChange(PROPERTY_SYSLEVEL_INFO, oldValue, enabled);
    }

    public boolean isSysLevelNotice() {
        return Utilities.areBitsSet(sysLevel, 4);
    }

    public void setSysLevelNotice(final boolean enabled) {
        final boolean oldValue = isSysLevelNotice();
        setSysLevel(Utilities.setBits(sysLevel, enabled, 4));
        firePropertyChange(PROPERTY_SYSLEVEL_NOTICE, oldValue, enabled);
    }

    public boolean isSysLevelWarning() {
        return Utilities.areBitsSet(sysLevel, 8);
    }

    public void setSysLevelWarning(final boolean enabled) {
        final boolean oldValue = isSysLevelWarning();
        setSysLevel(Utilities.setBits(sysLevel, enabled, 8));
        firePropertyChange(PROPERTY_SYSLEVEL_WARNING, oldValue, enabled);
    }

    public boolean isSysLevelError() {
        return Utilities.areBitsSet(sysLevel, 16);
    }

    public void setSysLevelError(final boolean enabled) {
        final boolean oldValue = isSysLevelError();
        setSysLevel(Utilities.setBits(sysLevel, enabled, 16));
        firePropertyChange(PROPERTY_SYSLEVEL_ERROR, oldValue, enabled);
    }

    /**
     * Maps a recorded property name to its setter: per-bit names are replayed as booleans and
     * PROPERTY_SYSLEVEL as the whole word. A value of the wrong type throws ClassCastException,
     * and a null Boolean or Integer fails on unboxing. Names not listed are ignored.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_SYSLOG_ENABLED.equals(propertyName)) {
            setEnabled(Boolean.class.cast(value));
        } else if (PROPERTY_ADDRESS.equals(propertyName)) {
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_PORT.equals(propertyName)) {
            setPort(Integer.class.cast(value));
        } else if (PROPERTY_FACILITY.equals(propertyName)) {
            setFacility(Integer.class.cast(value));
        } else if (PROPERTY_SYSLEVEL_DEBUG.equals(propertyName)) {
            setSysLevelDebug(Boolean.class.cast(value));
        } else if (PROPERTY_SYSLEVEL_INFO.equals(propertyName)) {
            setSysLevelInfo(Boolean.class.cast(value));
        } else if (PROPERTY_SYSLEVEL_NOTICE.equals(propertyName)) {
            setSysLevelNotice(Boolean.class.cast(value));
        } else if (PROPERTY_SYSLEVEL_WARNING.equals(propertyName)) {
            setSysLevelWarning(Boolean.class.cast(value));
        } else if (PROPERTY_SYSLEVEL_ERROR.equals(propertyName)) {
            setSysLevelError(Boolean.class.cast(value));
        } else if (PROPERTY_SYSLEVEL.equals(propertyName)) {
            setSysLevel(Integer.class.cast(value));
        }
    }

	/**
	 * Emits status, four address slots, port, facility and sysLevel in the exact order readData
	 * consumes them.
	 */
	public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // The whole status word is written, enable bit included.
        cfgWriter.writeInteger(getStatus());
        // address bytes are written in reverse order
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            // With address {b0, b1, b2, b3} the slots go out as b3, b2, b1, b0, the reverse order
            // that readData undoes.
            cfgWriter.write4Byte(address[idx - 1]);
        }

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_PORT});
        }
        cfgWriter.writeInteger(port);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_FACILITY});
        }
        cfgWriter.writeInteger(facility);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_SYSLEVEL});
        }
        // Facility and sysLevel go out as raw ints; no range is checked on either.
        cfgWriter.writeInteger(sysLevel);
	}

	public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), SyslogData.FIELD_STATUS});
        }

        // Read unconditionally, so the fields after it stay aligned even when status is not
        // applied exactly as read.
        final int status = cfgReader.readInteger();

        // Status is taken from the stream. The enable bit keeps its current value while the UI has
        // changed it, like the fields that follow.
        if (isPropertyChangedByUI(PROPERTY_SYSLOG_ENABLED)) {
            // isEnabled() reads the current status before setStatus replaces it. Example: stream
            // status 0x41 while the UI has turned syslog off gives isEnabled() false, so mask 64
            // is cleared and the word becomes 0x01, keeping the other bits from the stream.
            setStatus(Utilities.setBits(status, isEnabled(), 64));
        } else {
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

        // The address read from the stream is dropped when the UI has changed it; its four slots
        // were consumed either way.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
			setAddress(newAddress);
		}


        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), SyslogData.PROPERTY_PORT});
        }

        // Port, facility and sysLevel follow the same pattern: always read, applied only when the
        // UI has not changed that property.
        final int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(SyslogData.PROPERTY_PORT)) {
            setPort(port);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), SyslogData.PROPERTY_FACILITY});
        }

        final int facility = cfgReader.readInteger();
        if (!isPropertyChangedByUI(SyslogData.PROPERTY_FACILITY)) {
            setFacility(facility);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), SyslogData.PROPERTY_SYSLEVEL});
        }

        final int sysLevel = cfgReader.readInteger();
        // Applied as a whole word, so all five level masks are replaced together whenever
        // PROPERTY_SYSLEVEL is not flagged as changed by the UI.
        if (!isPropertyChangedByUI(SyslogData.PROPERTY_SYSLEVEL)) {
            setSysLevel(sysLevel);
        }
	}
}
