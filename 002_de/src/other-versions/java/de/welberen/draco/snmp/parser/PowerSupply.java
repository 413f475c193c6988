/*
 * Maps power supply states to constants with a localized name and a severity. POWERED alone is
 * info, AVAILABLE is a warning, and UNKNOWN and FAULTY are errors.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum PowerSupply {
  UNKNOWN(0, Bundle.PowerSupply_unknown(), SnmpData.Status.ERROR),
  AVAILABLE(1, Bundle.PowerSupply_available(), SnmpData.Status.WARNING),
  POWERED(3, Bundle.PowerSupply_power(), SnmpData.Status.INFO),
  FAULTY(4, Bundle.PowerSupply_faulty(), SnmpData.Status.ERROR);

  private final int id;
  private final String displayName;
  private final SnmpData.Status ec;

  private PowerSupply(int id, String displayName, SnmpData.Status ec) {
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
   * Scans for a matching id. The ids are 0, 1, 3 and 4, so 2, like any value outside that set,
   * throws UnsupportedOperationException.
   */
  public static PowerSupply getValue(int id) {
    for (PowerSupply ps: PowerSupply.values()) {
      if (ps.getId() == id) {
        return ps;
      }
    }

    throw new UnsupportedOperationException();
  }
}
