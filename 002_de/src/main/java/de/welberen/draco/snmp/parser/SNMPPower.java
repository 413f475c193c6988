/*
 * Maps the numeric power state carried in a trap to a display text and a severity. Decoding goes
 * through getValue, which searches the constants by id. The display texts are fetched from Bundle
 * once, when the enum is initialised.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

/**
 * State of a power supply as sent in the classic power status traps (enterprise 2.4.50 and
 * 2.4.51). The newer traps use {@link SNMPPower2}.
 */
public enum SNMPPower {
  /**
   * The state could not be determined; reported as an error, like an unknown power supply.
   */
  UNKNOWN(0, Bundle.SNMPPower_unknown(), SnmpData.Status.ERROR),
  /**
   * The supply delivers power.
   */
  POWER(1, Bundle.SNMPPower_power(), SnmpData.Status.INFO),
  /**
   * The supply reports a temperature problem.
   */
  TEMPERATURE(2, Bundle.SNMPPower_temperature(), SnmpData.Status.WARNING);

  /**
   * Numeric state as sent in the trap.
   */
  private final int id;
  private final String displayName;
  /**
   * Severity of this state, exposed through getErrorCode.
   */
  private final SnmpData.Status ec;

  private SNMPPower(int id, String displayName, SnmpData.Status ec) {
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
   * Ids outside 0 to 2 throw UnsupportedOperationException instead of returning null.
   */
  public static SNMPPower getValue(int id) {
    // A linear search over the constants, comparing the explicit ids rather than ordinals.
    for (SNMPPower snmpp: SNMPPower.values()) {
      if (snmpp.getId() == id) {
        return snmpp;
      }
    }

    // The exception has no message, so the rejected id does not appear in it.
    throw new UnsupportedOperationException();
  }
}
