/*
 * Tracks which level3 values the current extender type supports. Values 1 to 5 are always
 * accepted, and 6, 7, 14 and 15 depend on flags. updateSupportRules sets the flags from a type's
 * display name, so call it, or reset, before isLevel3Supported.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

public final class ExtenderLevel3SupportManager {

    private boolean hasModule6 = false;
    private boolean hasModule7 = false;
    private boolean hasModule14 = false;
    private boolean hasModule15 = false;

    public void reset() {
        hasModule6 = false;
        hasModule7 = false;
        hasModule14 = false;
        hasModule15 = false;
    }

    /**
     * Each call overwrites every flag, so only the last name counts; a name matching no type
     * clears all flags.
     */
    public void updateSupportRules(final String name) {
        hasModule6  = UpdType.EXT_EXT_ICPU.getDisplayName().equals(name) ||
                      UpdType.EXT_FCT_ICPU.getDisplayName().equals(name);
        hasModule7  = UpdType.EXT_EXT_I8CPU.getDisplayName().equals(name);
        hasModule14 = UpdType.EXT_EXT_IPCPU.getDisplayName().equals(name);
        hasModule15 = UpdType.EXT_EXT_IPCPU.getDisplayName().equals(name);
    }

    /**
     * Any other value, such as 0, 8 or a negative byte, is never supported.
     */
    public boolean isLevel3Supported(final byte level3) {
        return level3 == 1 ||
               level3 == 2 ||
               level3 == 3 ||
               level3 == 4 ||
               level3 == 5 ||
               (level3 == 6 && hasModule6) ||
               (level3 == 7 && hasModule7) ||
               (level3 == 14 && hasModule14) ||
               (level3 == 15 && hasModule15);
    }

}
