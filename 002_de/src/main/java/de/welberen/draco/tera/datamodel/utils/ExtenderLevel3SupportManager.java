/*
 * Holds per-extender flags that widen the set of accepted level3 module types beyond a fixed base.
 * updateSupportRules must be called with the extender's product ID before isLevel3Supported can
 * accept any of the optional types. A fresh instance, or one after reset, accepts only the base
 * types 1 to 5.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

/**
 * Decides which level3 module types are supported by an extender.
 */
public final class ExtenderLevel3SupportManager {

    private boolean hasModule6;
    private boolean hasModule7;
    private boolean hasModule14;
    private boolean hasModule15;
    private boolean hasModule81;
    private boolean hasModule82;
    private boolean hasModule83;
    private boolean hasModule84;

    public ExtenderLevel3SupportManager() {
        hasModule6 = false;
        hasModule7 = false;
        hasModule14 = false;
        hasModule15 = false;
        hasModule81 = false;
        hasModule82 = false;
        hasModule83 = false;
        hasModule84 = false;
    }

    public void reset() {
        hasModule6 = false;
        hasModule7 = false;
        hasModule14 = false;
        hasModule15 = false;
        hasModule81 = false;
        hasModule82 = false;
        hasModule83 = false;
        hasModule84 = false;
    }

    /**
     * Each call recomputes all eight flags by exact comparison with UpdType display names, so an
     * unknown or null ID clears them all. Modules 14 and 15 share one condition, and the HUSWITCH
     * ID alone sets all four of 81 to 84.
     */
    public void updateSupportRules(String extenderProdID) {
        hasModule6 = UpdType.EXT_EXT_ICPU.getDisplayName().equals(extenderProdID)
                || UpdType.EXT_EXT_IRCPU.getDisplayName().equals(extenderProdID)
                || UpdType.EXT_FCT_ICPU.getDisplayName().equals(extenderProdID);
        hasModule7 = UpdType.EXT_EXT_I8CPU.getDisplayName().equals(extenderProdID)
                || UpdType.EXT_EXV_I8CPU.getDisplayName().equals(extenderProdID);
        hasModule14 = UpdType.EXT_EXT_IPCPU.getDisplayName().equals(extenderProdID)
                || UpdType.EXT_ECT_IDCPU.getDisplayName().equals(extenderProdID);
        hasModule15 = UpdType.EXT_EXT_IPCPU.getDisplayName().equals(extenderProdID)
                || UpdType.EXT_ECT_IDCPU.getDisplayName().equals(extenderProdID);

        hasModule81 = UpdType.HUSWITCH.getDisplayName().equals(extenderProdID);
        hasModule82 = UpdType.HUSWITCH.getDisplayName().equals(extenderProdID);
        hasModule83 = UpdType.HUSWITCH.getDisplayName().equals(extenderProdID);
        hasModule84 = UpdType.HUSWITCH.getDisplayName().equals(extenderProdID);
    }

    /**
     * Types 1 to 5 pass regardless of state. The values 129 to 132 are 0x81 to 0x84, the numbers
     * the field names carry. For example, after updateSupportRules with the HUSWITCH display name,
     * 130 returns true and 6 returns false.
     */
    public boolean isLevel3Supported(int level3) {
        return (level3 == 1
                || level3 == 2
                || level3 == 3
                || level3 == 4
                || level3 == 5
                || (level3 == 6 && hasModule6)
                || (level3 == 7 && hasModule7)
                || (level3 == 14 && hasModule14)
                || (level3 == 15 && hasModule15)
                || (level3 == 129 && hasModule81)
                || (level3 == 130 && hasModule82)
                || (level3 == 131 && hasModule83)
                || (level3 == 132 && hasModule84));
    }

}
