/*
 * Maps power readings -1, 0 and 1 to constants with a localized name and a status severity. Only
 * FAIL is reported as an error, and an unavailable reading counts as info.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum SNMPPower2 {
  NOTAVAILABLE(-1, Bundle.SNMPPower2_notavailable(), SnmpData.Status.INFO),
  OK(0, Bundle.SNMPPower2_ok(), SnmpData.Status.INFO),
  FAIL(1, Bundle.SNMPPower2_fail(), SnmpData.Status.ERROR);

  private final int id;
  private final String displayName;
  private final SnmpData.Status ec;

  private SNMPPower2(int id, String displayName, SnmpData.Status ec) {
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
   * Returns the constant whose id matches. Any value other than -1, 0 or 1 throws
   * UnsupportedOperationException.
   */
  public static SNMPPower2 getValue(int id) {
    for (SNMPPower2 snmpp: SNMPPower2.values()) {
      if (snmpp.getId() == id) {
        return snmpp;
      }
    }

    throw new UnsupportedOperationException();
  }
}
