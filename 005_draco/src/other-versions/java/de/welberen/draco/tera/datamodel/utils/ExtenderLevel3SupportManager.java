/*
 * Decides which level-3 module codes an extender accepts, based on the device name last passed to
 * updateSupportRules. The flags are mutable instance state: updateSupportRules sets them from the
 * name, isLevel3Supported reads them, and reset returns most of them to their initial values.
 * Results therefore depend on call order, and an instance shared between devices carries the rules
 * of the last device.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

public final class ExtenderLevel3SupportManager {

    private boolean hasModule2 = true;
    private boolean hasModule3 = true;
    private boolean hasModule6 = false;
    private boolean hasModule7 = false;
    private boolean hasModule12 = false;
    private boolean hasModule14 = false;
    private boolean hasModule15 = false;
    private boolean hasModule81 = false;
    private boolean hasModule82 = false;
    private boolean hasModule83 = false;
    private boolean hasModule84 = false;

    /**
     * Returns modules 2 and 3 to supported and sets the flags for 6, 7, 14, 15 and 81 to 84 to
     * unsupported.
     */
    public void reset() {
        hasModule2 = true;
        hasModule3 = true;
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
     * Each flag is recomputed from exact matches against UpdType display names. name must not be
     * null because startsWith is called on it; a name starting with CON enables code 18 on the
     * next-gen path.
     */
    public void updateSupportRules(final String name) {
        hasModule2 = !(UpdType.EXT_NAT_DHCON.getDisplayName().equals(name));
        hasModule3 = !(UpdType.EXT_NAT_DHCON.getDisplayName().equals(name));

        hasModule6 = UpdType.EXT_EXT_ICPU.getDisplayName().equals(name)
                  || UpdType.EXT_EXT_IRCPU.getDisplayName().equals(name)
                  || UpdType.EXT_FCT_ICPU.getDisplayName().equals(name);

        hasModule7 = UpdType.EXT_EXT_I8CPU.getDisplayName().equals(name)
                  || UpdType.EXT_EXV_I8CPU.getDisplayName().equals(name);

        hasModule14 = UpdType.EXT_EXT_IPCPU.getDisplayName().equals(name)
                    || UpdType.EXT_ECT_IDCPU.getDisplayName().equals(name);
        hasModule15 = UpdType.EXT_EXT_IPCPU.getDisplayName().equals(name)
                    || UpdType.EXT_ECT_IDCPU.getDisplayName().equals(name);

        hasModule81 = UpdType.HUSWITCH.getDisplayName().equals(name);
        hasModule82 = UpdType.HUSWITCH.getDisplayName().equals(name);
        hasModule83 = UpdType.HUSWITCH.getDisplayName().equals(name);
        hasModule84 = UpdType.HUSWITCH.getDisplayName().equals(name);

        hasModule12 = name.startsWith("CON");
    }

    /**
     * Next-gen devices accept codes 1, 2, 3, 16 and 20 unconditionally, and 18 only with
     * hasModule12. Other devices accept 1, 4 and 5 always, and 2, 3, 6, 7, 14, 15 and 129 to 132
     * only when the matching flag is set. Any other code returns false.
     */
    public boolean isLevel3Supported(final int level3, final boolean isNextGen) {
        if (isNextGen) {
            return level3 == 1 || level3 == 2 || level3 == 3 || level3 == 16 || ((level3 == 18) && hasModule12) || level3 == 20;
        } else {
            return (level3 == 1)
                || (level3 == 2 && hasModule2) || (level3 == 3 && hasModule3)
                || (level3 == 4) || (level3 == 5) || (level3 == 6 && hasModule6)
                || (level3 == 7 && hasModule7) || (level3 == 14 && hasModule14)
                || (level3 == 15 && hasModule15) || (level3 == 129 && hasModule81)
                || (level3 == 130 && hasModule82) || (level3 == 131 && hasModule83)
                || (level3 == 132 && hasModule84);
        }
    }
    
}
