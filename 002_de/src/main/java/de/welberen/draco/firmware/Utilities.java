package de.welberen.draco.firmware;

public final class Utilities {
  
  private Utilities() {
    
  }
  
  // check, if remote version is newer (greater) than local version
  public static boolean hasNewerFirmware(final String local, final String remote) {
    if (remote == null || local == null) {
      return false;
    }
    // Plain String compareTo: versions are ordered character by character. A null on either side
    // gives false.
    return remote.compareTo(local) > 0;
  }
    
}
