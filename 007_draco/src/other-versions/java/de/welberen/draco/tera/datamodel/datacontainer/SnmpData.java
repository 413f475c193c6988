/*
 * Holds one SNMP settings record: a four-byte address, a port, and an int status in which each of
 * fourteen power-of-two masks (1 through 8192) switches one trap kind on or off. Each is/set flag
 * pair reads or rewrites a single mask of status through Utilities and fires a change under its
 * own PROPERTY_SNMP_* name. rollbackImplImpl maps those names back to the matching setter to
 * restore a recorded value. writeData and readData move the record to and from the config stream
 * in one fixed order: status, then the address bytes from last index to first, then the port only
 * when the config version is at least 196609. readData keeps address and port values already
 * changed in the UI, but always applies the status read from the stream.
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

public class SnmpData extends AbstractData {

  private static final Logger LOG = Logger.getLogger(SnmpData.class.getName());
  /**
   * Every property name is PROPERTY_BASE plus a field name, and flag names add a suffix after
   * SnmpBits, for example "SystemConfigData.SnmpData.SnmpBits.Trap". rollbackImplImpl matches on
   * these exact strings, so changing one constant also changes which recorded values it can
   * restore.
   */
  public static final String PROPERTY_BASE = "SystemConfigData.SnmpData.";
  /**
   * FIELD_STATUS has no PROPERTY_ form and is only used in log messages; changes to status are
   * announced per flag, through the PROPERTY_SNMP_* names.
   */
  public static final String FIELD_STATUS = "Status";
  public static final String FIELD_ADDRESS = "Address";
  public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
  public static final String FIELD_PORT = "Port";
  public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
  public static final String FIELD_SNMP_BITS = "SnmpBits";
  public static final String PROPERTY_SNMP_TRAPS = PROPERTY_BASE + FIELD_SNMP_BITS;
  public static final String PROPERTY_SNMP_TRAP_ENABLED = PROPERTY_SNMP_TRAPS + ".Trap";
  public static final String PROPERTY_SNMP_STATUS_ENABLED = PROPERTY_SNMP_TRAPS + ".Status";
  public static final String PROPERTY_SNMP_TEMPERATURE_ENABLED = PROPERTY_SNMP_TRAPS + ".Temperature";
  public static final String PROPERTY_SNMP_INSERT_BOARD_ENABLED = PROPERTY_SNMP_TRAPS + ".InsertBoard";
  public static final String PROPERTY_SNMP_REMOVE_BOARD_ENABLED = PROPERTY_SNMP_TRAPS + ".RemoveBoard";
  public static final String PROPERTY_SNMP_INVALID_BOARD_ENABLED = PROPERTY_SNMP_TRAPS + ".InvalidBoard";
  public static final String PROPERTY_SNMP_INSERT_EXTENDER_ENABLED = PROPERTY_SNMP_TRAPS + ".InsertExtender";
  public static final String PROPERTY_SNMP_REMOVE_EXTENDER_ENABLED = PROPERTY_SNMP_TRAPS + ".RemoveExtener";
  public static final String PROPERTY_SNMP_SWITCH_COMMAND_ENABLED = PROPERTY_SNMP_TRAPS + ".SwitchCommand";
  public static final String PROPERTY_SNMP_FANTRAY1_ENABLED = PROPERTY_SNMP_TRAPS + ".FanTray1";
  public static final String PROPERTY_SNMP_FANTRAY2_ENABLED = PROPERTY_SNMP_TRAPS + ".FanTray2";
  public static final String PROPERTY_SNMP_POWERSUPPLY1_ENABLED = PROPERTY_SNMP_TRAPS + ".PowerSupply1";
  public static final String PROPERTY_SNMP_POWERSUPPLY2_ENABLED = PROPERTY_SNMP_TRAPS + ".PowerSupply2";
  public static final String PROPERTY_SNMP_POWERSUPPLY3_ENABLED = PROPERTY_SNMP_TRAPS + ".PowerSupply3";
  /**
   * The constructor allocates four bytes, and readData and writeData loop over address.length. So
   * the length last passed to setAddress decides how many bytes are written and read.
   */
  private byte[] address;
  private int port;
  /**
   * Bit set of trap switches. The masks are distinct powers of two, so flags never overlap; for
   * example, status 5 holds masks 1 and 4 (trap and temperature) and nothing else.
   */
  private int status;

  public SnmpData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
    super(pcs, configDataManager, oid, fqn);
    address = new byte[4];
    initCommitRollback();
  }

  @Override
  public void initDefaults() {
    // Clears every trap mask at once and sets the port to 162. Neither step fires a change event
    // here, because setStatus fires none and port is assigned directly.
    setStatus(0);
    port = 162;
  }

  public byte[] getAddress() {
    // Hands out a copy, so a caller cannot alter the stored bytes without going through setAddress
    // and its change event.
    return Arrays.copyOf(address, address.length);
  }

  public void setAddress(final byte[] address) {
    // The previous array can go into the event unchanged, because getAddress and setAddress both
    // copy and nothing outside holds this array. A null argument throws NullPointerException at
    // address.length before any field changes.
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

  public int getStatus() {
    return status;
  }

  /**
   * Plain assignment with no event. Callers that need listeners notified go through the flag
   * setters, which fire per flag.
   */
  public void setStatus(final int status) {
    this.status = status;
  }

  public boolean isTrapEnabled() {
    // Passes mask 1 to Utilities.areBitsSet on the current status; each getter below does the same
    // with its own mask.
    return Utilities.areBitsSet(getStatus(), 1);
  }

  public void setTrapEnabled(final boolean enabled) {
    // The old flag is read before status changes, so the event carries the real before and after
    // values.
    final boolean oldValue = isTrapEnabled();
    // Utilities.setBits returns the updated status for mask 1. Only that mask is meant to change,
    // so the other flags keep their values.
    this.setStatus(Utilities.setBits(status, enabled, 1));
    firePropertyChange(PROPERTY_SNMP_TRAP_ENABLED, oldValue, enabled);
  }

  public boolean isStatusEnabled() {
    return Utilities.areBitsSet(getStatus(), 2);
  }

  public void setStatusEnabled(final boolean enabled) {
    final boolean oldValue = isStatusEnabled();
    this.setStatus(Utilities.setBits(status, enabled, 2));
    firePropertyChange(PROPERTY_SNMP_STATUS_ENABLED, oldValue, enabled);
  }

  public boolean isTemperatureEnabled() {
    return Utilities.areBitsSet(getStatus(), 4);
  }

  public void setTemperatureEnabled(final boolean enabled) {
    final boolean oldValue = isTemperatureEnabled();
    this.setStatus(Utilities.setBits(status, enabled, 4));
    firePropertyChange(PROPERTY_SNMP_TEMPERATURE_ENABLED, oldValue, enabled);
  }

  public boolean isInsertBoardEnabled() {
    return Utilities.areBitsSet(getStatus(), 8);
  }

  public void setInsertBoardEnabled(final boolean enabled) {
    final boolean oldValue = isInsertBoardEnabled();
    this.setStatus(Utilities.setBits(status, enabled, 8));
    firePropertyChange(PROPERTY_SNMP_INSERT_BOARD_ENABLED, oldValue, enabled);
  }

  public boolean isRemoveBoardEnabled() {
    return Utilities.areBitsSet(getStatus(), 16);
  }

  public void setRemoveBoardEnabled(final boolean enabled) {
    final boolean oldValue = isRemoveBoardEnabled();
    this.setStatus(Utilities.setBits(status, enabled, 16));
    firePropertyChange(PROPERTY_SNMP_REMOVE_BOARD_ENABLED, oldValue, enabled);
  }

  public boolean isInvalidBoardEnabled() {
    return Utilities.areBitsSet(getStatus(), 32);
  }

  public void setInvalidBoardEnabled(final boolean enabled) {
    final boolean oldValue = isInvalidBoardEnabled();
    this.setStatus(Utilities.setBits(status, enabled, 32));
    firePropertyChange(PROPERTY_SNMP_INVALID_BOARD_ENABLED, oldValue, enabled);
  }

  public boolean isInsertExtenderEnabled() {
    return Utilities.areBitsSet(getStatus(), 64);
  }

  public void setInsertExtenderEnabled(final boolean enabled) {
    final boolean oldValue = isInsertExtenderEnabled();
    this.setStatus(Utilities.setBits(status, enabled, 64));
    firePropertyChange(PROPERTY_SNMP_INSERT_EXTENDER_ENABLED, oldValue, enabled);
  }

  public boolean isRemoveExtenderEnabled() {
    // Mask 128 is the highest bit of the low byte; the remaining flags use masks 256 through 8192.
    return Utilities.areBitsSet(getStatus(), 128);
  }

  public void setRemoveExtenderEnabled(final boolean enabled) {
    final boolean oldValue = isRemoveExtenderEnabled();
    this.setStatus(Utilities.setBits(status, enabled, 128));
    firePropertyChange(PROPERTY_SNMP_REMOVE_EXTENDER_ENABLED, oldValue, enabled);
  }

  public boolean isSwitchCommandEnabled() {
    return Utilities.areBitsSet(getStatus(), 256);
  }

  public void setSwitchCommandEnabled(final boolean enabled) {
    final boolean oldValue = isSwitchCommandEnabled();
    this.setStatus(Utilities.setBits(status, enabled, 256));
    firePropertyChange(PROPERTY_SNMP_SWITCH_COMMAND_ENABLED, oldValue, enabled);
  }

  public boolean isFanTray1Enabled() {
    return Utilities.areBitsSet(getStatus(), 512);
  }

  public void setFanTray1Enabled(final boolean enabled) {
    final boolean oldValue = isFanTray1Enabled();
    this.setStatus(Utilities.setBits(status, enabled, 512));
    firePropertyChange(PROPERTY_SNMP_FANTRAY1_ENABLED, oldValue, enabled);
  }

  public boolean isFanTray2Enabled() {
    return Utilities.areBitsSet(getStatus(), 1024);
  }

  public void setFanTray2Enabled(final boolean enabled) {
    final boolean oldValue = isFanTray2Enabled();
    this.setStatus(Utilities.setBits(status, enabled, 1024));
    firePropertyChange(PROPERTY_SNMP_FANTRAY2_ENABLED, oldValue, enabled);
  }

  public boolean isPowerSupply1Enabled() {
    return Utilities.areBitsSet(getStatus(), 2048);
  }

  public void setPowerSupply1Enabled(final boolean enabled) {
    final boolean oldValue = isPowerSupply1Enabled();
    this.setStatus(Utilities.setBits(status, enabled, 2048));
    firePropertyChange(PROPERTY_SNMP_POWERSUPPLY1_ENABLED, oldValue, enabled);
  }

  public boolean isPowerSupply2Enabled() {
    return Utilities.areBitsSet(getStatus(), 4096);
  }

  public void setPowerSupply2Enabled(final boolean enabled) {
    final boolean oldValue = isPowerSupply2Enabled();
    this.setStatus(Utilities.setBits(status, enabled, 4096));
    firePropertyChange(PROPERTY_SNMP_POWERSUPPLY2_ENABLED, oldValue, enabled);
  }

  public boolean isPowerSupply3Enabled() {
    // 8192 is the largest mask in use, so valid flag combinations stay within 0 to 16383.
    return Utilities.areBitsSet(getStatus(), 8192);
  }

  public void setPowerSupply3Enabled(final boolean enabled) {
    final boolean oldValue = isPowerSupply3Enabled();
    this.setStatus(Utilities.setBits(status, enabled, 8192));
    firePropertyChange(PROPERTY_SNMP_POWERSUPPLY3_ENABLED, oldValue, enabled);
  }

  /**
   * Restores a recorded value by property name. Flag values must be Boolean, the address must be
   * a byte array and the port an Integer, otherwise the cast throws ClassCastException. Names not
   * listed here are ignored.
   */
  @Override
  protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
    if (PROPERTY_SNMP_TRAP_ENABLED.equals(propertyName)) {
      // Going through the flag setter changes only this flag's mask, so restoring one flag leaves
      // the others as they are. The setter also fires a fresh change event.
      setTrapEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_STATUS_ENABLED.equals(propertyName)) {
      setStatusEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_TEMPERATURE_ENABLED.equals(propertyName)) {
      setTemperatureEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_INSERT_BOARD_ENABLED.equals(propertyName)) {
      setInsertBoardEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_REMOVE_BOARD_ENABLED.equals(propertyName)) {
      setRemoveBoardEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_INVALID_BOARD_ENABLED.equals(propertyName)) {
      setInvalidBoardEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_INSERT_EXTENDER_ENABLED.equals(propertyName)) {
      setInsertExtenderEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_REMOVE_EXTENDER_ENABLED.equals(propertyName)) {
      setRemoveExtenderEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_SWITCH_COMMAND_ENABLED.equals(propertyName)) {
      setSwitchCommandEnabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_FANTRAY1_ENABLED.equals(propertyName)) {
      setFanTray1Enabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_FANTRAY2_ENABLED.equals(propertyName)) {
      setFanTray2Enabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_POWERSUPPLY1_ENABLED.equals(propertyName)) {
      setPowerSupply1Enabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_POWERSUPPLY2_ENABLED.equals(propertyName)) {
      setPowerSupply2Enabled(Boolean.class.cast(value));
    } else if (PROPERTY_SNMP_POWERSUPPLY3_ENABLED.equals(propertyName)) {
      setPowerSupply3Enabled(Boolean.class.cast(value));
    } else if (PROPERTY_ADDRESS.equals(propertyName)) {
      // setAddress copies the array, so the recorded value and the live field do not share storage
      // afterwards.
      setAddress(byte[].class.cast(value));
    } else if (PROPERTY_PORT.equals(propertyName)) {
      setPort(Integer.class.cast(value));
    }
  }

  /**
   * The stream carries no field tags, so this order must match readData exactly: status, then the
   * address bytes, then the optional port.
   */
  public void writeData(final CfgWriter cfgWriter) throws ConfigException {
    final Level logLevel = Level.FINER;
    final boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
    }
    cfgWriter.writeInteger(getStatus());
    // Counts down from address.length, so address[3] is written first and address[0] last.
    // readData fills the array in the same reverse order, so a round trip keeps every byte at its
    // index.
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
  }

  /**
   * Consumes fields in the order writeData produces them. Each value is read from the stream even
   * when the UI value is kept, so the reader stays positioned for whatever follows.
   */
  public void readData(final CfgReader cfgReader) throws ConfigException {
    final Level logLevel = Level.FINER;
    final boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
    }
    final int status = cfgReader.readInteger();
    // Applied without an isPropertyChangedByUI check, so the stream's flag bits replace any flag
    // changes made in the UI.
    setStatus(status);
    // Reads into a fresh array sized like the current one, and only then decides whether to apply
    // it. This way the bytes are always consumed, even when the UI-edited address wins.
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
      // Read before the UI check, so that skipping setPort does not leave these bytes in the
      // stream.
      final int port = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_PORT)) {
        setPort(port);
      }
    }
  }

}
