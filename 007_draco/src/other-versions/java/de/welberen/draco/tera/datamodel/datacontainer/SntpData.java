/*
 * Holds one SNTP settings record: a four-byte address, a port, an integer status, a
 * TeraConstants.TimeZone and a LocalDateTime clock value. Each setter fires a change under
 * PROPERTY_BASE plus its field name, and rollbackImplImpl maps those names back to the setters to
 * restore recorded values. writeData and readData move the fields to and from the config stream in
 * one fixed order: status, the address bytes from last index to first, the port only from config
 * version 196609 on, then the time zone id. readData keeps every value that the UI has already
 * changed.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.LocalDateTime;

public class SntpData extends AbstractData {

  private static final Logger LOG = Logger.getLogger(SntpData.class.getName());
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
  private byte[] address;
  private int port;
  private int status;
  private TeraConstants.TimeZone timezone;
  /**
   * Starts as null; getRealTimeClock returns null until setRealTimeClock is called.
   */
  private LocalDateTime realTimeClock;

  public SntpData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final String fqn) {
    // Passes -1 as the oid, where SnmpData takes the oid from its caller.
    super(pcs, configDataManager, -1, fqn);
    address = new byte[4];
    status = 0;
    // These direct assignments fire no events. initDefaults later applies the same status and time
    // zone through the setters, which do fire.
    timezone = TeraConstants.TimeZone.UTC_0;
    initCommitRollback();
  }

  @Override
  public void initDefaults() {
    // The port is left alone here and keeps its current value, which is 0 after construction.
    setStatus(0);
    setTimeZone(TeraConstants.TimeZone.UTC_0);
  }

  public byte[] getAddress() {
    return Arrays.copyOf(address, address.length);
  }

  public void setAddress(final byte[] address) {
    final byte[] oldValue = this.address;
    this.address = Arrays.copyOf(address, address.length);
    // Copies on the way in and getAddress copies on the way out, so the old array passed to the
    // event is not shared with any caller.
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

  public TeraConstants.TimeZone getTimeZone() {
    return timezone;
  }

  public void setTimeZone(final TeraConstants.TimeZone timezone) {
    final TeraConstants.TimeZone oldValue = this.timezone;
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
    if (PROPERTY_ADDRESS.equals(propertyName)) {
      setAddress(byte[].class.cast(value));
    } else if (PROPERTY_PORT.equals(propertyName)) {
      setPort(Integer.class.cast(value));
    } else if (PROPERTY_TIMEZONE.equals(propertyName)) {
      // The time zone is looked up from value.toString() through valueOf(String), unlike readData,
      // which uses the integer id. A null recorded value throws NullPointerException here.
      setTimeZone(TeraConstants.TimeZone.valueOf(value.toString()));
    } else if (PROPERTY_STATUS.equals(propertyName)) {
      setStatus(Integer.class.cast(value));
    } else if (PROPERTY_REALTIMECLOCK.equals(propertyName)) {
      setRealTimeClock(LocalDateTime.class.cast(value));
    }
  }

  public void writeData(final CfgWriter cfgWriter) throws ConfigException {
    final Level logLevel = Level.FINER;
    final boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
    }
    // Status is written as one integer, followed by the address bytes from index 3 down to 0,
    // matching the loop in readData.
    cfgWriter.writeInteger(getStatus());
    for (int idx = address.length; idx > 0; idx--) {
      if (isLoggable) {
        LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
      }
      cfgWriter.write4Byte(address[idx - 1]);
    }

    // the port is only part of newer config versions
    if (getConfigDataManager().getConfigMetaData().getVersion() >= 196609) {
      if (isLoggable) {
        LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_PORT});
      }
      cfgWriter.writeInteger(port);
    }

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TIMEZONE});
    }
    // The time zone goes out as its integer id, and readData turns it back through
    // TimeZone.valueOf(int). So each id must map to exactly one zone for a round trip to restore
    // the same value.
    cfgWriter.writeInteger(getTimeZone().getId());
  }

  public void readData(final CfgReader cfgReader) throws ConfigException {
    final Level logLevel = Level.FINER;
    final boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
    }
    final int status = cfgReader.readInteger();
    // Unlike SnmpData, the status read here gives way to a status the UI has already changed.
    if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
      setStatus(status);
    }
    final byte[] address = new byte[this.address.length];
    for (int idx = address.length; idx > 0; idx--) {
      if (isLoggable) {
        LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
      }
      address[idx - 1] = cfgReader.read4ByteValue();
    }
    if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
      setAddress(address);
    }

    // the port is only part of newer config versions
    if (getConfigDataManager().getConfigMetaData().getVersion() >= 196609) {
      if (isLoggable) {
        LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), PROPERTY_PORT});
      }
      // Read even when the UI port is kept, so the time zone that follows is taken from the right
      // position.
      final int port = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_PORT)) {
        setPort(port);
      }
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TIMEZONE});
    }
    // Read before the UI check, so the stream is fully consumed whether or not the UI's time zone
    // wins.
    final int timezone = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_TIMEZONE)) {
      setTimeZone(TeraConstants.TimeZone.valueOf(timezone));
    }
  }

}
