/*
 * Supplies the localized texts for the module status LED, each method reading one key from this
 * package's resource bundle through NbBundle; MatrixStatusDisplayer places the list of invalid
 * module IDs between the three invalid-message parts to build its tooltip.
 */
package de.welberen.draco.tera.common.module.status;

class Bundle {
    static String ModuleStatusDisplayer_disconnected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.disconnected");
    }
    static String ModuleStatusDisplayer_invalid_msg1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.invalid.msg1");
    }
    static String ModuleStatusDisplayer_invalid_msg2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.invalid.msg2");
    }
    static String ModuleStatusDisplayer_invalid_msg3() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.invalid.msg3");
    }
    static String ModuleStatusDisplayer_ok() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.ok");
    }
    /**
     * Private so the class is used only through its static lookups.
     */
    private Bundle() {
    }
}
