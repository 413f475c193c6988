/*
 * Static checks that decide whether a firmware update or downgrade is allowed, by comparing
 * version strings with String.compareTo against the reference constants below. The comparison is
 * character by character, so it orders versions correctly only while the compared strings share
 * the same field widths, as the "NN.NN" and "NN.NN.NNNNNN" constants do. The class holds no state,
 * and each predicate can be called on its own in any order.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.tera.datamodel.TeraConstants;

public final class FirmwareValidation {
    
    public static final String APP_REFERENCE_VERSION = "04.00.210429";
    
    public static final String OS_REFERENCE_VERSION = "01.09";

    public static final String MATLPXP_REFERENCE_VERSION_576MS = "01.02.200705";

    public static final String MATLPXP_REFERENCE_VERSION_576_LOWER_THRESHOLD = "01.08";

    public static final String MATLPXP_REFERENCE_VERSION_FLEX = "01.02.200507";

    /**
     * The general PXP reference is the 576 lower threshold, so isMatlPxp576DowngradeSupported
     * compares against "01.08".
     */
    public static final String MATLPXP_REFERENCE_VERSION = MATLPXP_REFERENCE_VERSION_576_LOWER_THRESHOLD;
    
    private FirmwareValidation() {
        // static class which should not be used as object.
    }
    
    public static boolean isMatl576MS(String appName) {
        return appName.equals(TeraConstants.TeraVersion.MATL576M.getName()) || appName.equals(TeraConstants.TeraVersion.MATL576S.getName());
    }
    
    public static boolean isMatl576(String appName) {
        return appName.equals(TeraConstants.TeraVersion.MATL576.getName());
    }

    public static boolean isFlex(String appName) {
        return TeraConstants.TeraVersion.valueOf(appName).isFlex();
    }
    
    public static boolean isMatlPxp576MSUpdateSupported(String updatePxpVersion) {
        return updatePxpVersion.compareTo(MATLPXP_REFERENCE_VERSION_576MS) <= 0;
    }
    
    public static boolean isMatlPxpUpdateWithAppVersionSupported(String currentAppVersion, String updatePxpVersion) {
        // A PXP update below the threshold is always allowed; otherwise the running app must be at
        // least the reference. For example, update "01.09" with app "03.00.000000" gives false,
        // because "01.09" is not below "01.08" and "03" sorts before "04".
        return ((updatePxpVersion.compareTo(MATLPXP_REFERENCE_VERSION_576_LOWER_THRESHOLD) < 0) || (currentAppVersion.compareTo(APP_REFERENCE_VERSION) >= 0));
    }

    public static boolean isMatlPxpUpdateWithOsVersionSupported(String currentOsVersion, String updatePxpVersion) {
        return ((updatePxpVersion.compareTo(MATLPXP_REFERENCE_VERSION_576_LOWER_THRESHOLD) < 0) || (currentOsVersion.compareTo(OS_REFERENCE_VERSION) >= 0));
    }
    
    public static boolean isMatlPxp576DowngradeSupported(String updatePxpVersion){
        return (updatePxpVersion.compareTo(MATLPXP_REFERENCE_VERSION) > 0);
    }
    
    public static boolean isMatlPxpFlexDowngradeSupported(String updatePxpVersionPrefix, String updatePxpVersion) {
        // Null or empty inputs give false. An EN_DEV prefix character allows the downgrade
        // whatever the version; otherwise the version must be at or above the flex reference.
        return (updatePxpVersionPrefix != null && updatePxpVersionPrefix.length() > 0 && updatePxpVersion != null) &&
                (TeraConstants.FirmwareLanguage.EN_DEV.getType() == updatePxpVersionPrefix.charAt(0) || updatePxpVersion.compareTo(FirmwareValidation.MATLPXP_REFERENCE_VERSION_FLEX) >= 0);
    }

    public static boolean isMatlAppDowngradeWithMatlPxpVersionSupported(String updateAppVersion, String currentPxpVersion) {
        boolean isSupported = true;
        
        // If either version is null or empty, the check is skipped and the downgrade counts as
        // supported.
        if (currentPxpVersion != null && !currentPxpVersion.isEmpty() && updateAppVersion != null && !updateAppVersion.isEmpty()) {
            isSupported = (currentPxpVersion.compareTo(FirmwareValidation.MATLPXP_REFERENCE_VERSION_576_LOWER_THRESHOLD) < 0) || (updateAppVersion.compareTo(FirmwareValidation.APP_REFERENCE_VERSION) >= 0);
        }
        
        return isSupported;
    }
    
}
