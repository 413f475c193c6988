/*
 * Maps the numeric link ids 0 to 2 to constants that carry a localized display name.
 */
package de.welberen.draco.snmp.parser;

public enum ExtenderLink {
  LOCAL(0, Bundle.ExtenderLink_local()),
  REMOTE1(1, Bundle.ExtenderLink_remote_l1()),
  REMOTE2(2, Bundle.ExtenderLink_remote_l2());

  private final int id;
  private final String displayName;

  private ExtenderLink(int id, String displayName) {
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
   * Returns the constant whose id matches, by a linear scan. Any other id, such as 3 or -1, throws
   * UnsupportedOperationException.
   */
  public static ExtenderLink getValue(int id) {
    for (ExtenderLink ls: ExtenderLink.values()) {
      if (ls.getId() == id) {
        return ls;
      }
    }

    throw new UnsupportedOperationException();
  }
}
