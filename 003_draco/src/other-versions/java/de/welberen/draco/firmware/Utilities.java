/*
 * Holds one static check of whether an update version string is newer than the current one.
 */
package de.welberen.draco.firmware;

public final class Utilities {

    private Utilities() {
    }

    /**
     * Drops the first character of each non-empty string, then compares the rest as plain strings.
     * For example, V1.3 against V1.2 compares 1.3 with 1.2 and returns true. Null on either side
     * gives false.
     */
    public static boolean hasNewerFirmware(String currentVersion, String updateVersion) {
        String uVersion = updateVersion;
        String cVersion = currentVersion;
        if (uVersion != null && uVersion.length() > 0) {
            uVersion = uVersion.substring(1);
        }
        if (cVersion != null && cVersion.length() > 0) {
            cVersion = cVersion.substring(1);
        }

        if (uVersion != null && cVersion != null) {
            return uVersion.compareTo(cVersion) > 0;
        }
        return false;
    }

}
