/*
 * Keeps the SNMP trap settings and moves them to and from the configuration stream: a status mask
 * of nine trap switches, a target address and a port. Each per-trap setter changes one bit of
 * status and fires its own property name, so listeners and rollback can track the switches one by
 * one. setStatus itself fires nothing. rollbackImplImpl maps a property name back to its setter to
 * restore an earlier value. readData and writeData use the same order: status, then the four
 * address bytes from last to first, then port. A select-all flag sits beside the mask but is never
 * read from or written to the stream.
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

public class SnmpData extends AbstractData {

  private static final Logger LOG = Logger.getLogger(SnmpData.class.getName());


  /**
   * These names sit under "SystemConfigData.SnmpData.". FIELD_STATUS has no matching property,
   * because status changes are announced only through the per-bit names built on
   * PROPERTY_SNMP_TRAPS, such as "SystemConfigData.SnmpData.SnmpBits.Trap".
   */
  public static final String PROPERTY_BASE = "SystemConfigData.SnmpData.";
  public static final String FIELD_STATUS = "Status";
  public static final String FIELD_ADDRESS = "Address";
  public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
  public static final String FIELD_PORT = "Port";
  public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
  public static final String FIELD_SNMP_BITS = "SnmpBits";
  public static final String PROPERTY_SNMP_TRAPS = PROPERTY_BASE + FIELD_SNMP_BITS;
  public static final String PROPERTY_SNMP_TRAP_ENABLED = PROPERTY_SNMP_TRAPS + ".Trap";
  public static final String PROPERTY_SNMP_SELECT_ALL_ENABLED = PROPERTY_SNMP_TRAPS + ".SelectAll";
  public static final String PROPERTY_SNMP_STATUS_ENABLED = PROPERTY_SNMP_TRAPS + ".Status";
  public static final String PROPERTY_SNMP_POWERSUPPLY1_ENABLED = PROPERTY_SNMP_TRAPS + ".PowerSupply1";
  public static final String PROPERTY_SNMP_POWERSUPPLY2_ENABLED = PROPERTY_SNMP_TRAPS + ".PowerSupply2";
  public static final String PROPERTY_SNMP_SWITCH_COMMAND_ENABLED = PROPERTY_SNMP_TRAPS + ".SwitchCommand";
  public static final String PROPERTY_SNMP_INSERT_OUTPUT_ENABLED = PROPERTY_SNMP_TRAPS + ".InsertOutput";
  public static final String PROPERTY_SNMP_REMOVE_OUTPUT_ENABLED = PROPERTY_SNMP_TRAPS + ".RemoveOutput";
  public static final String PROPERTY_SNMP_VIDEO_INPUT_CHANGED_ENABLED = PROPERTY_SNMP_TRAPS + ".VideoInputChanged";
  public static final String PROPERTY_SNMP_EDID_CHANGED_ENABLED = PROPERTY_SNMP_TRAPS + ".EdidChanged";

  private int status;
  /**
   * Starts as four zero bytes. Its length sets how many values readData and writeData move, so
   * storing a longer array through setAddress changes the stream layout.
   */
  private byte[] address = new byte[4];
  private int port;
  /**
   * Not part of status and not written to the stream. It changes only through setSelectAllEnabled,
   * rollback and initDefaults.
   */
  private boolean isAllEnabled = false;

  public SnmpData(
      CustomPropertyChangeSupport pcs,
      ConfigDataManager configDataManager,
      int oid,
      String fqn) {
    super(pcs, configDataManager, oid, fqn);

    initCommitRollback();
  }

  /**
   * Clears every trap bit and the select-all flag. Status is set without an event because
   * setStatus fires none. The address keeps its current value.
   */
  @Override
  public void initDefaults() {
    setStatus(0);

    isAllEnabled = false;

    // Assigned directly, so no PROPERTY_PORT event fires on reset.
    port = MultiviewerConstants.SNMP_TRAP_PORT;
  }

  /**
   * Returns a copy, so changing the returned array does not alter the stored address.
   */
  public byte[] getAddress() {
    return Arrays.copyOf(address, address.length);
  }

  /**
   * Stores a copy of the argument, so the caller may reuse its array afterwards. The argument must
   * not be null, since its length is read. The event carries the previous array object as the old
   * value and the new copy as the new value.
   */
  public void setAddress(byte[] address) {
    byte[] oldValue = this.address;
    this.address = Arrays.copyOf(address, address.length);
    firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    int oldValue = this.port;
    this.port = port;
    firePropertyChange(PROPERTY_PORT, oldValue, this.port);
  }

  public int getStatus() {
    return status;
  }

  /**
   * Replaces the whole mask without firing an event. The per-bit setters fire their own names
   * instead, and readData uses this method to load status silently.
   */
  public void setStatus(int status) {
    this.status = status;
  }

    /**
     * Uses bit 0x1 of status. The other switches use, in declaration order, 0x2 for status, 0x4
     * and 0x8 for the two power supplies, then 0x10, 0x20, 0x40, 0x80 and 0x100. With status 0x5,
     * the trap and power-supply-1 switches are on and the rest are off.
     */
    public boolean isTrapEnabled() {
    return Utilities.areBitsSet(getStatus(), 0x1);
  }

  /**
   * The old value is read from the bit before setStatus changes it. The event then reports the
   * requested value, even if the bit was already in that state. The eight setters below follow the
   * same pattern, each with its own mask and property name.
   */
  public void setTrapEnabled(boolean enabled) {
    boolean oldValue = isTrapEnabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x1));
    this.firePropertyChange(PROPERTY_SNMP_TRAP_ENABLED, oldValue, enabled);
  }

  public boolean isSelectAllEnabled() {
    return isAllEnabled;
  }

  public void setSelectAllEnabled(boolean enabled) {
    boolean oldValue = this.isAllEnabled;
    this.isAllEnabled = enabled;
    this.firePropertyChange(PROPERTY_SNMP_SELECT_ALL_ENABLED, oldValue, enabled);
  }
  public boolean isStatusEnabled() {
    return Utilities.areBitsSet(getStatus(), 0x2);
  }

  public void setStatusEnabled(boolean enabled) {
    boolean oldValue = this.isStatusEnabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x2));
    this.firePropertyChange(PROPERTY_SNMP_STATUS_ENABLED, oldValue, enabled);
  }

  public boolean isPowerSupply1Enabled() {
    return Utilities.areBitsSet(getStatus(), 0x4);
  }

  public void setPowerSupply1Enabled(boolean enabled) {
    boolean oldValue = this.isPowerSupply1Enabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x4));
    this.firePropertyChange(PROPERTY_SNMP_POWERSUPPLY1_ENABLED, oldValue, enabled);
  }

  public boolean isPowerSupply2Enabled() {
    return Utilities.areBitsSet(getStatus(), 0x8);
  }

  public void setPowerSupply2Enabled(boolean enabled) {
    boolean oldValue = this.isPowerSupply2Enabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x8));
    this.firePropertyChange(PROPERTY_SNMP_POWERSUPPLY2_ENABLED, oldValue, enabled);
  }
  public boolean isSwitchCommandEnabled() {
    return Utilities.areBitsSet(getStatus(), 0x10);
  }

  public void setSwitchCommandEnabled(boolean enabled) {
    boolean oldValue = this.isSwitchCommandEnabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x10));
    this.firePropertyChange(PROPERTY_SNMP_SWITCH_COMMAND_ENABLED, oldValue, enabled);
  }

  public boolean isInsertOutputEnabled() {
    return Utilities.areBitsSet(getStatus(), 0x20);
  }

  public void setInsertOutputEnabled(boolean enabled) {
    boolean oldValue = this.isInsertOutputEnabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x20));
    this.firePropertyChange(PROPERTY_SNMP_INSERT_OUTPUT_ENABLED, oldValue, enabled);
  }
  
  public boolean isRemoveOutputEnabled() {
    return Utilities.areBitsSet(getStatus(), 0x40);
  }

  public void setRemoveOutputEnabled(boolean enabled) {
    boolean oldValue = this.isRemoveOutputEnabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x40));
    this.firePropertyChange(PROPERTY_SNMP_REMOVE_OUTPUT_ENABLED, oldValue, enabled);
  }
  
  public boolean isVideoInputChangedEnabled() {
    return Utilities.areBitsSet(getStatus(), 0x80);
  }

  public void setVideoInputChangedEnabled(boolean enabled) {
    boolean oldValue = this.isVideoInputChangedEnabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x80));
    this.firePropertyChange(PROPERTY_SNMP_VIDEO_INPUT_CHANGED_ENABLED, oldValue, enabled);
  }

  public boolean isEdidChangedEnabled() {
    return Utilities.areBitsSet(getStatus(), 0x100);
  }

  public void setEdidChangedEnabled(boolean enabled) {
    boolean oldValue = this.isEdidChangedEnabled();
    this.setStatus(Utilities.setBits(this.status, enabled, 0x100));
    this.firePropertyChange(PROPERTY_SNMP_EDID_CHANGED_ENABLED, oldValue, enabled);
  }

  /**
   * Restores a value by property name through the public setter, so each restore fires its event
   * again. The value must be a Boolean for the switch names, a byte array for the address and an
   * Integer for the port. A null value for a switch or the port fails when it is unboxed. Names
   * not listed here are ignored.
   */
  @Override
  protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
    if(SnmpData.PROPERTY_SNMP_TRAP_ENABLED.equals(propertyName)) {
      setTrapEnabled(Boolean.class.cast(value));
    } else if(SnmpData.PROPERTY_SNMP_SELECT_ALL_ENABLED.equals(propertyName)) {
      setSelectAllEnabled(Boolean.class.cast(value));
    }else if(SnmpData.PROPERTY_SNMP_STATUS_ENABLED.equals(propertyName)) {
      setStatusEnabled(Boolean.class.cast(value));
    }else if(SnmpData.PROPERTY_SNMP_POWERSUPPLY1_ENABLED.equals(propertyName)) {
      setPowerSupply1Enabled(Boolean.class.cast(value));
    }else if(SnmpData.PROPERTY_SNMP_POWERSUPPLY2_ENABLED.equals(propertyName)) {
      setPowerSupply2Enabled(Boolean.class.cast(value));
    }else if(SnmpData.PROPERTY_SNMP_SWITCH_COMMAND_ENABLED.equals(propertyName)) {
      setSwitchCommandEnabled(Boolean.class.cast(value));
    }else if(SnmpData.PROPERTY_SNMP_INSERT_OUTPUT_ENABLED.equals(propertyName)) {
      setInsertOutputEnabled(Boolean.class.cast(value));
    }else if(SnmpData.PROPERTY_SNMP_REMOVE_OUTPUT_ENABLED.equals(propertyName)) {
      setRemoveOutputEnabled(Boolean.class.cast(value));
    }else if(SnmpData.PROPERTY_SNMP_VIDEO_INPUT_CHANGED_ENABLED.equals(propertyName)) {
      setVideoInputChangedEnabled(Boolean.class.cast(value));
    }else if(SnmpData.PROPERTY_SNMP_EDID_CHANGED_ENABLED.equals(propertyName)) {
      setEdidChangedEnabled(Boolean.class.cast(value));
    } else if(SnmpData.PROPERTY_ADDRESS.equals(propertyName)) {
      setAddress(byte[].class.cast(value));
    } else if(SnmpData.PROPERTY_PORT.equals(propertyName)) {
      setPort(Integer.class.cast(value));
    }
  }

  /**
   * Writes status, then the address bytes, then the port. readData reads in the same order, so the
   * two methods must change together.
   */
  public void writeData(CfgWriter cfgWriter) throws ConfigException {
    final Level logLevel = Level.FINER;
    boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}." + FIELD_STATUS, new Object[]{getFqn()});
    }
    cfgWriter.writeInteger(getStatus());

    // address bytes are written in reverse order
    for (int i = address.length; i > 0; i--) {
      if (isLoggable) {
        LOG.log(logLevel, "writing {0}." + FIELD_ADDRESS + "[{1}]", new Object[] {getFqn(), i - 1});
      }
      // For an address {a0, a1, a2, a3}, the loop writes a3, a2, a1, a0, each through write4Byte.
      // The counter i runs from the length down to 1, and i - 1 is the array index.
      cfgWriter.write4Byte(address[i - 1]);
    }

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}." + PROPERTY_PORT, new Object[]{getFqn()});
    }
    cfgWriter.writeInteger(port);
  }

  /**
   * Status is applied always and without an event. Address and port are skipped when the UI has
   * marked them changed, but they are still read so that the stream position stays right for any
   * data after them.
   */
  public void readData(CfgReader cfgReader) throws ConfigException {
    final Level logLevel = Level.FINER;
    boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}." + FIELD_STATUS, new Object[]{getFqn()});
    }
    int status = cfgReader.readInteger();
    setStatus(status);

    // address bytes are read in reverse order
    byte[] newAddress = new byte[this.address.length];
    // Filling from the last index mirrors writeData: the first value read becomes newAddress[3]
    // and the last becomes newAddress[0], so a write followed by a read gives back the same array.
    // The bytes are collected in a fresh array first, so the stored address changes in one step,
    // or not at all if the UI edited it.
    for (int i = newAddress.length; i > 0; i--) {
      if (isLoggable) {
        LOG.log(logLevel, "reading {0}." + FIELD_ADDRESS + "[{1}]", new Object[] {getFqn(), i - 1});
      }
      newAddress[i - 1] = cfgReader.read4ByteValue();
    }
    if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
      setAddress(newAddress);
    }

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}." + PROPERTY_PORT,
              new Object[]{getFqn() });
    }
    // The port is read even when it is discarded, for the same stream alignment as the address.
    int port = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_PORT)) {
      setPort(port);
    }
  }

}
