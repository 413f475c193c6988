/*
 * Turns a byte of eight link flags into a readable string, with one localized entry per link.
 */
package de.welberen.draco.snmp.parser;

public enum ModuleLinkStatus {
  LINK0(0, Bundle.ModuleLinkStatus_link0()),
  LINK1(1, Bundle.ModuleLinkStatus_link1()),
  LINK2(2, Bundle.ModuleLinkStatus_link2()),
  LINK3(3, Bundle.ModuleLinkStatus_link3()),
  LINK4(4, Bundle.ModuleLinkStatus_link4()),
  LINK5(5, Bundle.ModuleLinkStatus_link5()),
  LINK6(6, Bundle.ModuleLinkStatus_link6()),
  LINK7(7, Bundle.ModuleLinkStatus_link7());

  private final int id;
  private final String displayName;

  private ModuleLinkStatus(int id, String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  public int getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * getValue calls this with the loop index, so each id must equal its constant's position in 0 to
   * 7. Otherwise the lookup throws.
   */
  private static ModuleLinkStatus getLinkValue(int id) {
    for (ModuleLinkStatus ls: ModuleLinkStatus.values()) {
      if (ls.getId() == id) {
        return ls;
      }
    }

    throw new UnsupportedOperationException();
  }

  /**
   * Bit i of value marks link i, shown as "X" when set and "-" when clear. For example, 5 (binary
   * 00000101) marks LINK0 and LINK2. Sign extension of a negative byte does not matter because
   * only bits 0 to 7 are read, so -1 marks all eight.
   */
  public static String getValue(byte value) {
    StringBuilder sb = new StringBuilder("");
    for (int i = 0; i < ModuleLinkStatus.values().length; i++) {
      final String activeString = (((value >> i) & 1) != 0) ? "X" : "-";

      final ModuleLinkStatus linkStatus = ModuleLinkStatus.getLinkValue(i);

      sb.append(Bundle.ModuleLinkStatus_value(linkStatus.getDisplayName(), activeString));
    }
    return sb.toString();
  }
}
