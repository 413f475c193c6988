/*
 * Holds the syslog settings of the system configuration and moves them to and from the config
 * file. The settings are a four-byte address, a port, a facility, a status word whose 0x0040 bit
 * is the enabled flag, and a sys level whose low bits select Debug through Error. The flag setters
 * change bits in status or sysLevel and fire both the word property and a per-flag property, and
 * rollbackImplImpl maps each fired name back to its setter. readData and writeData pick the field
 * order from the config file version. readData consumes every field but skips applying any value
 * whose property the UI has changed.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyslogData extends AbstractData {
    
    private final static Logger LOG = Logger.getLogger(SyslogData.class.getName());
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
     * Each per-level name is the sys-level name plus a suffix, and the bit setters fire it
     * alongside PROPERTY_SYSLEVEL.
     */
    public static final String FIELD_SYSLEVEL_DEBUG = FIELD_SYSLEVEL + ".Debug";
    public static final String PROPERTY_SYSLEVEL_DEBUG = PROPERTY_BASE + FIELD_SYSLEVEL_DEBUG;
    public static final String FIELD_SYSLEVEL_INFO = FIELD_SYSLEVEL + ".Info";
    public static final String PROPERTY_SYSLEVEL_INFO = PROPERTY_BASE + FIELD_SYSLEVEL_INFO;
    public static final String FIELD_SYSLEVEL_NOTICE = FIELD_SYSLEVEL + ".Notice";
    public static final String PROPERTY_SYSLEVEL_NOTICE = PROPERTY_BASE + FIELD_SYSLEVEL_NOTICE;
    public static final String FIELD_SYSLEVEL_WARNING = FIELD_SYSLEVEL + ".Warning";
    public static final String PROPERTY_SYSLEVEL_WARNING = PROPERTY_BASE + FIELD_SYSLEVEL_WARNING;
    public static final String FIELD_SYSLEVEL_ERROR = FIELD_SYSLEVEL + ".Error";
    public static final String PROPERTY_SYSLEVEL_ERROR = PROPERTY_BASE + FIELD_SYSLEVEL_ERROR;
    /**
     * Enabled is a property over status bit 0x0040; it is the only status-related name fired or
     * rolled back.
     */
    public static final String PROPERTY_SYSLOG_ENABLED = "SystemConfigData.SyslogData.Syslog.Enabled";
    /**
     * Starts as four zero bytes; readData and writeData loop over its current length.
     */
    private byte[] address;
    private int port;
    private int facility;
    /**
     * Only changed through setStatus, which fires no event, so status edits reach listeners and
     * rollback through setEnabled.
     */
    private int status;
    private int sysLevel;

    public SyslogData(final CustomPropertyChangeSupport propertyChange, final ConfigDataManager dataManager, final int logicalId, final String fqn) {
        super(propertyChange, dataManager, logicalId, fqn);

        // setup address byte array
        address = new byte[4];
        
        super.initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setStatus(0x00000000);
        setSysLevel(sysLevel);
        port = 514;
    }

    public byte[] getAddress() {
        // Returns a copy, so callers cannot change the stored bytes.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(final byte[] address) {
        // The previous array is reported as the old value; this class never mutates it afterwards,
        // and rollback passes it back in, where it is copied again.
        byte[] oldValue = this.address;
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
        final int oldFacility = this.facility;
        this.facility = facility;
        firePropertyChange(PROPERTY_FACILITY, oldFacility, this.facility);
    }
    
    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }
    
    public void setEnabled(final boolean enabled){
        // The old flag is read before the change so the event carries the previous state; for
        // example, status 0x0041 with enabled false becomes 0x0001.
        final boolean enabledold = isEnabled();
        setStatus(Utilities.setBits(status, enabled, 0x0040));
        firePropertyChange(PROPERTY_SYSLOG_ENABLED, enabledold, enabled);
    }
    
    public boolean isEnabled(){
        return Utilities.areBitsSet(status, 0x0040);
    }
    
    public int getSysLevel() {
        return sysLevel;
    }
    
    public void setSysLevel(final int sysLevel) {
        int oldValue = this.sysLevel;
        this.sysLevel = sysLevel;
        firePropertyChange(PROPERTY_SYSLEVEL, oldValue, this.sysLevel);
    }

    public boolean isSysLevelDebug() {
        return Utilities.areBitsSet(sysLevel, 0x0001);
    }
    
    /**
     * Each level setter fires twice: once for PROPERTY_SYSLEVEL with the whole word via
     * setSysLevel, then once under its own name with the boolean. For example, sysLevel 0x0003
     * with setSysLevelInfo(false) gives 0x0001, firing SysLevel 3 to 1 and SysLevel.Info true to
     * false.
     */
    public void setSysLevelDebug(final boolean sysLevelDebug) {
        boolean oldValue = isSysLevelDebug();
        setSysLevel(Utilities.setBits(sysLevel, sysLevelDebug, 0x0001));
        firePropertyChange(PROPERTY_SYSLEVEL_DEBUG, oldValue, sysLevelDebug);
    }

    public boolean isSysLevelInfo() {
        return Utilities.areBitsSet(sysLevel, 0x0002);
    }
    
    public void setSysLevelInfo(final boolean sysLevelInfo) {
        boolean oldValue = isSysLevelInfo();
        setSysLevel(Utilities.setBits(sysLevel, sysLevelInfo, 0x0002));
        firePropertyChange(PROPERTY_SYSLEVEL_INFO, oldValue, sysLevelInfo);
    }

    public boolean isSysLevelNotice() {
        return Utilities.areBitsSet(sysLevel, 0x0004);
    }
    
    public void setSysLevelNotice(final boolean sysLevelNotice) {
        boolean oldValue = isSysLevelNotice();
        setSysLevel(Utilities.setBits(sysLevel, sysLevelNotice, 0x0004));
        firePropertyChange(PROPERTY_SYSLEVEL_NOTICE, oldValue, sysLevelNotice);
    }

    public boolean isSysLevelWarning() {
        return Utilities.areBitsSet(sysLevel, 0x0008);
    }
    
    public void setSysLevelWarning(final boolean sysLevelWarning) {
        boolean oldValue = isSysLevelWarning();
        setSysLevel(Utilities.setBits(sysLevel, sysLevelWarning, 0x0008));
        firePropertyChange(PROPERTY_SYSLEVEL_WARNING, oldValue, sysLevelWarning);
    }

    public boolean isSysLevelError() {
        return Utilities.areBitsSet(sysLevel, 0x0010);
    }
    
    public void setSysLevelError(final boolean sysLevelError) {
        boolean oldValue = isSysLevelError();
        setSysLevel(Utilities.setBits(sysLevel, sysLevelError, 0x0010));
        firePropertyChange(PROPERTY_SYSLEVEL_ERROR, oldValue, sysLevelError);
    }

    @Override
    protected void rollbackImplImpl(final String property, final int[] indizes, final Object oldValue) {
        if(PROPERTY_SYSLOG_ENABLED.equals(property)){
            setEnabled(Boolean.class.cast(oldValue));
        }else if (PROPERTY_ADDRESS.equals(property)) {
            setAddress(byte[].class.cast(oldValue));
        } else if (PROPERTY_PORT.equals(property)){
            setPort(Integer.class.cast(oldValue));
        } else if (PROPERTY_FACILITY.equals(property)){
            setFacility(Integer.class.cast(oldValue));
        } else if (PROPERTY_SYSLEVEL_DEBUG.equals(property)) {
            setSysLevelDebug(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SYSLEVEL_INFO.equals(property)) {
            setSysLevelInfo(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SYSLEVEL_NOTICE.equals(property)) {
            setSysLevelNotice(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SYSLEVEL_WARNING.equals(property)) {
            setSysLevelWarning(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SYSLEVEL_ERROR.equals(property)) {
            setSysLevelError(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SYSLEVEL.equals(property)) {
            setSysLevel(Integer.class.cast(oldValue));
        }
    }
    
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        // The level is checked once so that the argument arrays for each log call are built only
        // when FINER logging is on.
        final Level level = Level.FINER;
        final boolean loggable = LOG.isLoggable(level);

        // files older than version 196609 store the sys level before the status
        if (getConfigDataManager().getConfigMetaData().getVersion() < 196609) {
            if (loggable) LOG.log(level, "writing {0}.{1}", new Object[] {getFqn(), PROPERTY_SYSLEVEL});
            cfgWriter.writeInteger(sysLevel);
        }

        if (loggable) LOG.log(level, "writing {0}.{1}", new Object[] {getFqn(), FIELD_STATUS});
        cfgWriter.writeInteger(getStatus());
        
        // Bytes go out from the last index to the first, each through write4Byte; for example,
        // {a0,a1,a2,a3} is written as a3, a2, a1, a0. readData fills the array in the same reverse
        // order, so the layout round-trips.
        for (int i = address.length; i > 0; --i) {
            if (loggable) LOG.log(level, "writing {0}.{1}[{2}]", new Object[] {getFqn(), FIELD_ADDRESS, i - 1});
            cfgWriter.write4Byte(address[i - 1]);
        }

        // newer files store port, facility and sys level after the address
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196609) {
            if (loggable) LOG.log(level, "writing {0}.{1}", new Object[] {getFqn(), PROPERTY_PORT});
            cfgWriter.writeInteger(port);

            if (loggable) LOG.log(level, "writing {0}.{1}", new Object[] {getFqn(), PROPERTY_FACILITY});
            cfgWriter.writeInteger(facility);
            
            if (loggable) LOG.log(level, "writing {0}.{1}", new Object[] {getFqn(), PROPERTY_SYSLEVEL});
            cfgWriter.writeInteger(sysLevel);
        };
    }
    
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level level = Level.FINER;
        final boolean loggable = LOG.isLoggable(level);

        // files older than version 196609 store the sys level before the status
        if (getConfigDataManager().getConfigMetaData().getVersion() < 196609) {
            if (loggable) LOG.log(level, "reading {0}.{1}[{2}]", new Object[] {getFqn(), PROPERTY_SYSLEVEL});
            // The value is always read so the reader stays aligned with the next field; it is only
            // applied when the UI has not changed the sys level.
            int value = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_SYSLEVEL)) {
                setSysLevel(value);
            }
        }
        
        if (loggable) LOG.log(level, "reading {0}.{1}", new Object[] {getFqn(), FIELD_STATUS});
        int value = cfgReader.readInteger();
        // Status is taken from the file; the enable bit keeps its value while the UI has
        // changed it.
        if (isPropertyChangedByUI(PROPERTY_SYSLOG_ENABLED)) {
            // For example, a file value of 0x0041 while the UI has disabled syslog gives status
            // 0x0001.
            setStatus(Utilities.setBits(value, isEnabled(), 0x0040));
        } else {
            setStatus(value);
        }
        
        // Reads into a fresh array first, so a UI-changed address is left untouched while its
        // values are still consumed from the reader.
        byte[] newValue = new byte[address.length];
        for (int i = newValue.length; i > 0; --i) {
            if (loggable) LOG.log(level, "reading {0}.{1}[{2}]", new Object[] {getFqn(), FIELD_ADDRESS, i - 1});
            newValue[i - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newValue);
        }

        // Uses the same version test as writeData; both sides must agree, or the later fields are
        // taken from the wrong positions.
        if(getConfigDataManager().getConfigMetaData().getVersion() >= 196609) {
            if (loggable) LOG.log(level, "reading {0}.{1}[{2}]", new Object[] {getFqn(), PROPERTY_PORT});
            // Port, facility and sys level are each read even when the UI has changed them,
            // keeping the reader in step.
            value = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_PORT)){
                setPort(value);
            }
            if (loggable) LOG.log(level, "reading {0}.{1}[{2}]", new Object[] { getFqn(), PROPERTY_FACILITY});
            value = cfgReader.readInteger();
            if(!isPropertyChangedByUI(PROPERTY_FACILITY)){
                setFacility(value);
            }
            if (loggable) LOG.log(level, "reading {0}.{1}[{2}]", new Object[]{getFqn(), PROPERTY_SYSLEVEL});
            value = cfgReader.readInteger();
            if(!isPropertyChangedByUI(PROPERTY_SYSLEVEL)){
                setSysLevel(value);
            }
        }
    }
    
}
