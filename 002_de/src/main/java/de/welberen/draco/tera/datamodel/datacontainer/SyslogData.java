/*
 * Holds the syslog settings of a system configuration: a status word with an enable bit, a
 * four-byte address, a port, a facility and a bit mask of log levels. Every setter except
 * setStatus records the old value and fires a property-change event named by a PROPERTY_ constant.
 * The boolean helpers flip single bits in status or sysLevel. rollbackImplImpl feeds stored values
 * back through the same setters by property name. writeData and readData serialize the fields in
 * one fixed order, and readData consumes every value but applies only those the UI has not
 * changed.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;

import java.util.Arrays;

public class SyslogData extends AbstractData implements Communicatable {

    @SuppressWarnings("PMD.FieldNamingConventions")
    private final static System.Logger LOG = System.getLogger(SyslogData.class.getName());

    /**
     * Each PROPERTY_ name is this prefix plus a FIELD_ suffix, e.g. PROPERTY_PORT is
     * "SystemConfigData.SyslogData.Port". These strings are the event names and the keys that
     * rollbackImplImpl and isPropertyChangedByUI match on.
     */
    public static final String PROPERTY_BASE = "SystemConfigData.SyslogData.";

    public static final String FIELD_STATUS = "Status";
    public static final String FIELD_ADDRESS = "Address";
    public static final String FIELD_PORT = "Port";
    public static final String FIELD_FACILITY = "Facility";
    public static final String FIELD_SYSLEVEL = "SysLevel";
    public static final String FIELD_SYSLEVEL_DEBUG = "SysLevel.Debug";
    public static final String FIELD_SYSLEVEL_INFO = "SysLevel.Info";
    public static final String FIELD_SYSLEVEL_NOTICE = "SysLevel.Notice";
    public static final String FIELD_SYSLEVEL_WARNING = "SysLevel.Warning";
    public static final String FIELD_SYSLEVEL_ERROR = "SysLevel.Error";

    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    public static final String PROPERTY_FACILITY = PROPERTY_BASE + FIELD_FACILITY;
    public static final String PROPERTY_SYSLEVEL = PROPERTY_BASE + FIELD_SYSLEVEL;
    public static final String PROPERTY_SYSLEVEL_DEBUG = PROPERTY_BASE + FIELD_SYSLEVEL_DEBUG;
    public static final String PROPERTY_SYSLEVEL_INFO = PROPERTY_BASE + FIELD_SYSLEVEL_INFO;
    public static final String PROPERTY_SYSLEVEL_NOTICE = PROPERTY_BASE + FIELD_SYSLEVEL_NOTICE;
    public static final String PROPERTY_SYSLEVEL_WARNING = PROPERTY_BASE + FIELD_SYSLEVEL_WARNING;
    public static final String PROPERTY_SYSLEVEL_ERROR = PROPERTY_BASE + FIELD_SYSLEVEL_ERROR;
    /**
     * Not built from a FIELD_ constant; it names the single enable bit inside status, and status
     * itself has no property of its own.
     */
    public static final String PROPERTY_SYSLOG_ENABLED = PROPERTY_BASE + "Syslog.Enabled";

    /**
     * Bit word written and read as a whole. setStatus fires no event, so only changes made through
     * setEnabled are reported and can be rolled back.
     */
    private int status;

    /**
     * Four elements unless setAddress is given another length; writeData and readData loop over
     * address.length, so this length sets how many values go to and come from the stream.
     */
    private byte[] address = new byte[4];
    private int port;
    private int facility;
    private int sysLevel;

    public SyslogData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // status, sysLevel and facility go through setters and fire events. For version V0400 or
        // later the warning and error bits are then set on the cleared mask, so older versions
        // keep all level bits off. The address is left unchanged.
        setStatus(0);
        setSysLevel(0);
        setFacility(0);
         if(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400)) {
           setSysLevelWarning(true);
           setSysLevelError(true);
        } 

        // Assigned directly, so no PROPERTY_PORT event is fired for the default 514.
        port = 514;
    }

    public byte[] getAddress() {
        // Returns a copy so callers cannot change the stored bytes without going through
        // setAddress and its event.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(final byte[] address) {
        // The event carries the old array and the new copy, so listeners see two distinct objects.
        // A null argument throws NullPointerException at address.length before the field changes.
        final byte[] oldValue = this.address;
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

    /**
     * Replaces the whole word without an event; readData and setEnabled both rely on it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    // bit 64 of the status word enables the syslog daemon
    public void setEnabled(final boolean enabled) {
        // The old value is taken before the bit changes so that the event reports the transition
        // as seen by isEnabled.
        final boolean oldValue = isEnabled();
        setStatus(Utilities.setBits(status, enabled, 64));
        firePropertyChange(PROPERTY_SYSLOG_ENABLED, oldValue, enabled);
    }

    public boolean isEnabled() {
        return Utilities.areBitsSet(status, 64);
    }

    public int getSysLevel() {
        return sysLevel;
    }

    public void setSysLevel(int sysLevel) {
        final int oldValue = this.sysLevel;
        this.sysLevel = sysLevel;
        firePropertyChange(PROPERTY_SYSLEVEL, oldValue, this.sysLevel);
    }

    // sysLevel bits: 1 debug, 2 info, 4 notice, 8 warning, 16 error
    public boolean isSysLevelDebug() {
        return Utilities.areBitsSet(sysLevel, TeraConstants.Network.LogLevel.DEBUG);
    }

    /**
     * Each level setter fires two events: setSysLevel reports the whole mask under
     * PROPERTY_SYSLEVEL, then the level's own property reports the boolean. The other four level
     * setters follow the same pattern with their own constant.
     */
    public void setSysLevelDebug(boolean status) {
        final boolean oldValue = isSysLevelDebug();
        setSysLevel(Utilities.setBits(sysLevel, status, TeraConstants.Network.LogLevel.DEBUG));
        firePropertyChange(PROPERTY_SYSLEVEL_DEBUG, oldValue, status);
    }

    public boolean isSysLevelInfo() {
        return Utilities.areBitsSet(sysLevel, TeraConstants.Network.LogLevel.INFO);
    }

    public void setSysLevelInfo(boolean status) {
        final boolean oldValue = isSysLevelInfo();
        setSysLevel(Utilities.setBits(sysLevel, status, TeraConstants.Network.LogLevel.INFO));
        firePropertyChange(PROPERTY_SYSLEVEL_INFO, oldValue, status);
    }

    public boolean isSysLevelNotice() {
        return Utilities.areBitsSet(sysLevel, TeraConstants.Network.LogLevel.NOTICE);
    }

    public void setSysLevelNotice(boolean status) {
        final boolean oldValue = isSysLevelNotice();
        setSysLevel(Utilities.setBits(sysLevel, status, TeraConstants.Network.LogLevel.NOTICE));
        firePropertyChange(PROPERTY_SYSLEVEL_NOTICE, oldValue, status);
    }

    public boolean isSysLevelWarning() {
        return Utilities.areBitsSet(sysLevel, TeraConstants.Network.LogLevel.WARNING);
    }

    public void setSysLevelWarning(boolean status) {
        final boolean oldValue = isSysLevelWarning();
        setSysLevel(Utilities.setBits(sysLevel, status, TeraConstants.Network.LogLevel.WARNING));
        firePropertyChange(PROPERTY_SYSLEVEL_WARNING, oldValue, status);
    }

    public boolean isSysLevelError() {
        return Utilities.areBitsSet(sysLevel, TeraConstants.Network.LogLevel.ERROR);
    }

    public void setSysLevelError(boolean status) {
        final boolean oldValue = isSysLevelError();
        setSysLevel(Utilities.setBits(sysLevel, status, TeraConstants.Network.LogLevel.ERROR));
        firePropertyChange(PROPERTY_SYSLEVEL_ERROR, oldValue, status);
    }

    @Override
    protected void rollbackImplImpl(String propName, int[] indizes, Object value) {
        // Sends a stored value back to the setter for its property name, which fires events again;
        // unknown names are ignored. A value of the wrong type throws ClassCastException, and a
        // null Boolean or Integer throws NullPointerException when unboxed. Names are compared by
        // exact equality, so PROPERTY_SYSLEVEL does not match the longer SysLevel.* names.
        if (PROPERTY_SYSLOG_ENABLED.equals(propName)) {
            setEnabled(Boolean.class.cast(value));
        }
        else if (PROPERTY_ADDRESS.equals(propName)) {
            setAddress(byte[].class.cast(value));
        }
        else if (PROPERTY_PORT.equals(propName)) {
            setPort(Integer.class.cast(value));
        }
        else if (PROPERTY_FACILITY.equals(propName)) {
            setFacility(Integer.class.cast(value));
        }
        else if (PROPERTY_SYSLEVEL_DEBUG.equals(propName)) {
            setSysLevelDebug(Boolean.class.cast(value));
        }
        else if (PROPERTY_SYSLEVEL_INFO.equals(propName)) {
            setSysLevelInfo(Boolean.class.cast(value));
        }
        else if (PROPERTY_SYSLEVEL_NOTICE.equals(propName)) {
            setSysLevelNotice(Boolean.class.cast(value));
        }
        else if (PROPERTY_SYSLEVEL_WARNING.equals(propName)) {
            setSysLevelWarning(Boolean.class.cast(value));
        }
        else if (PROPERTY_SYSLEVEL_ERROR.equals(propName)) {
            setSysLevelError(Boolean.class.cast(value));
        }
        else if (PROPERTY_SYSLEVEL.equals(propName)) {
            setSysLevel(Integer.class.cast(value));
        }
    }

    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        // Checked once so that the logging arguments are built only when DEBUG is enabled.
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        // The field order here must match readData exactly: status, address, port, facility,
        // sysLevel.
        cfgWriter.writeInteger(getStatus());

        // Address elements go out from the last index to the first: idx 4 writes address[3] and
        // idx 1 writes address[0]. readData fills its array in the same reverse order, so a round
        // trip keeps the byte order.
        for (int idx = address.length; idx > 0; --idx) {
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS, idx - 1);
            cfgWriter.write4Byte(address[idx - 1]);
        }
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), PROPERTY_PORT);
        cfgWriter.writeInteger(port);

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), PROPERTY_FACILITY);
        cfgWriter.writeInteger(facility);

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), PROPERTY_SYSLEVEL);
        cfgWriter.writeInteger(sysLevel);
    }

    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        // The locals in this method shadow the fields of the same name, so the setters receive the
        // values just read.
        final int status = cfgReader.readInteger();
        // The enable bit keeps its current value while the UI has changed it.
        if (isPropertyChangedByUI(PROPERTY_SYSLOG_ENABLED)) {
            // Only the enable bit comes from the current state; every other bit of the word is
            // taken from the stream.
            setStatus(Utilities.setBits(status, isEnabled(), 64));
        } else {
            setStatus(status);
        }
        // Sized by the current address, so the number of values read matches what writeData writes
        // for this instance.
        final byte[] newAddress = new byte[address.length];
        for (int idx = newAddress.length; idx > 0; --idx) {
            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS, idx - 1);
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        // Every value is still read to keep the reader aligned. It is applied only if the UI has
        // not changed this property.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), PROPERTY_PORT);
        // The port is always read but applied only when the UI has not changed it; facility and
        // sysLevel below follow the same pattern.
        final int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), PROPERTY_FACILITY);
        final int facility = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FACILITY)) {
            setFacility(facility);
        }

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), PROPERTY_SYSLEVEL);
        // Only the whole-mask property is checked here. When it is applied, the read value
        // replaces all five level bits at once.
        final int sysLevel = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SYSLEVEL)) {
            setSysLevel(sysLevel);
        }
    }
}
