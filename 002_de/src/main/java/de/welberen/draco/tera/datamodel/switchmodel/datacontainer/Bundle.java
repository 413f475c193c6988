/*
 * Gives typed static access to the localized module-state texts for this package through NetBeans
 * NbBundle, with one method per resource key. The unknown-state text also fills the given state
 * value into its message.
 */
package de.welberen.draco.tera.datamodel.switchmodel.datacontainer;

class Bundle {
    static String ModuleData_Active_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.Active.text");
    }
    static String ModuleData_Available_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.Available.text");
    }
    static String ModuleData_CfgData_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.CfgData.text");
    }
    static String ModuleData_Invalid_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.Invalid.text");
    }
    static String ModuleData_OnHold_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.OnHold.text");
    }
    static String ModuleData_Online_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.Online.text");
    }
    static String ModuleData_Ready_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.Ready.text");
    }
    static String ModuleData_ServiceMode_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.ServiceMode.text");
    }
    /**
     * The state is passed to NbBundle as a message argument and substituted into the localized
     * pattern.
     */
    static String ModuleData_Unknown_text(Object state) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleData.Unknown.text", state);
    }
    /**
     * A private constructor, so the class is used only through its static methods.
     */
    private Bundle() {
    }
}
