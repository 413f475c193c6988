package org.snmp4j.version;

/**
 * The <code>VersionInfo</code> class provides version information about the snmp4j
 * package.
 *
 */
public class VersionInfo {
  public static final int MAJOR = 2;
  public static final int MINOR = 8;

  // Update number increments for bug fixes
  public static final int UPDATE = 18;

  // Patch is a string that can be used to indicate urgent bugfixes for this version
  public static final String PATCH = "";
  
  // the public release string
  public static final String VERSION = MAJOR+"."+MINOR+"."+UPDATE;

  public static String getVersion() { return VERSION; }

  // make constructor uncallable
  private VersionInfo() {}
}
