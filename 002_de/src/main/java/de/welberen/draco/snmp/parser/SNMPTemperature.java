/*
 * Maps temperature readings -1, 0 and 1 to constants with a localized name and a severity. HIGH is
 * a warning, and an unavailable reading is only info.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum SNMPTemperature {
  NOTAVAILABLE(-1, Bundle.SNMPTemperature_notavailable(), SnmpData.Status.INFO),
  OKAY(0, Bundle.SNMPTemperature_ok(), SnmpData.Status.INFO),
  HIGH(1, Bundle.SNMPTemperature_high(), SnmpData.Status.WARNING);

  private final int id;
  private final String displayName;
  private final SnmpData.Status ec;

  private SNMPTemperature(int id, String displayName, SnmpData.Status ec) {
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
   * A linear scan by id. For example, 1 gives HIGH, while 2 has no constant and throws
   * UnsupportedOperationException.
   */
  public static SNMPTemperature getValue(int id) {
    for (SNMPTemperature snmpt: SNMPTemperature.values()) {
      if (snmpt.getId() == id) {
        return snmpt;
      }
    }

    throw new UnsupportedOperationException();
  }
}
