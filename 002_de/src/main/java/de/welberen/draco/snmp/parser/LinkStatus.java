/*
 * Maps link ids 1 to 3 to constants that carry a localized display name.
 */
package de.welberen.draco.snmp.parser;

public enum LinkStatus {
  LINK1(1, Bundle.LinkStatus_link1()),
  LINK2(2, Bundle.LinkStatus_link2()),
  LOCAL(3, Bundle.LinkStatus_local());

  private final int id;
  private final String displayName;

  private LinkStatus(int id, String displayName) {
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
   * A linear scan by id. There is no constant for 0, so getValue(0) throws
   * UnsupportedOperationException, just like any id outside 1 to 3.
   */
  public static LinkStatus getValue(int id) {
    for (LinkStatus ls: LinkStatus.values()) {
      if (ls.getId() == id) {
        return ls;
      }
    }

    throw new UnsupportedOperationException();
  }
}
