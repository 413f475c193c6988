/*
 * Maps numeric fan readings to constants, each with a localized name and a status severity. FULL
 * is a warning, while UNKNOWN and FAULTY are errors.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum Fan2Status {
  /**
   * The ids are not in declaration order, so lookups must go through getValue and not through
   * ordinal().
   */
  UNKNOWN(-2, Bundle.Fan2Status_unknown(), SnmpData.Status.ERROR),
  MEDIUM(0, Bundle.Fan2Status_medium(), SnmpData.Status.INFO),
  HIGH(1, Bundle.Fan2Status_high(), SnmpData.Status.INFO),
  FULL(2, Bundle.Fan2Status_full(), SnmpData.Status.WARNING),
  FAULTY(-1, Bundle.Fan2Status_faulty(), SnmpData.Status.ERROR);

  private final int id;
  private final String displayName;
  private final SnmpData.Status ec;

  private Fan2Status(int id, String displayName, SnmpData.Status ec) {
    this.id = id;
    this.displayName = displayName;
    this.ec = ec;
  }

  public int getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public SnmpData.Status getErrorCode() {
    return ec;
  }

  /**
   * Scans for a matching id. For example, -1 gives FAULTY and 2 gives FULL, while values such as 3
   * throw UnsupportedOperationException.
   */
  public static Fan2Status getValue(int id) {
    for (Fan2Status fs: Fan2Status.values()) {
      if (fs.getId() == id) {
        return fs;
      }
    }

    throw new UnsupportedOperationException();
  }
}
