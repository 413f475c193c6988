/*
 * Maps temperature levels 0 to 2 to constants with a localized name and a severity. Only HIGH
 * raises a warning, and neither level is an error.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum SNMPTemperature2 {
  LOW(0, Bundle.SNMPTemperature2_low(), SnmpData.Status.INFO),
  MEDIUM(1, Bundle.SNMPTemperature2_medium(), SnmpData.Status.INFO),
  HIGH(2, Bundle.SNMPTemperature2_high(), SnmpData.Status.WARNING);

  private final int id;
  private final String displayName;
  private final SnmpData.Status ec;

  private SNMPTemperature2(int id, String displayName, SnmpData.Status ec) {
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
   * Returns the matching constant. Unlike SNMPTemperature, there is no -1 here, so -1 throws
   * UnsupportedOperationException, as do values above 2.
   */
  public static SNMPTemperature2 getValue(int id) {
    for (SNMPTemperature2 snmpt: SNMPTemperature2.values()) {
      if (snmpt.getId() == id) {
        return snmpt;
      }
    }

    throw new UnsupportedOperationException();
  }
}
