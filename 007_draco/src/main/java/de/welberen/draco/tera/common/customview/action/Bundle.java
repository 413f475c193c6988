/*
 * Typed accessors for the localized texts of the layout actions in this package, each returning
 * the message stored under a fixed key. NbBundle resolves each key in the Bundle properties of
 * this package for the default locale, so a key renamed here must also be renamed in that
 * properties file.
 */
package de.welberen.draco.tera.common.customview.action;

/**
 * Each method name is its key with dots replaced by underscores; for example,
 * LoadDefaultAction_failed_title reads LoadDefaultAction.failed.title.
 */
class Bundle {
    /**
     * Message shown in the status bar once the remote default layout has been deleted.
     */
    static String DeleteDefaultAction_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeleteDefaultAction.successful");
    }
    static String DeleteDefaultAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeleteDefaultAction.title");
    }
    static String DeleteDefaultAction_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeleteDefaultAction.tooltip");
    }
    /**
     * This message and the title below form the error dialog LoadDefaultAction shows when loading
     * the default layout reports failure.
     */
    static String LoadDefaultAction_failed_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadDefaultAction.failed.message");
    }
    static String LoadDefaultAction_failed_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadDefaultAction.failed.title");
    }
    static String LoadDefaultAction_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadDefaultAction.successful");
    }
    static String LoadDefaultAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadDefaultAction.title");
    }
    static String LoadDefaultAction_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadDefaultAction.tooltip");
    }
    /**
     * The argument fills the {0} placeholder of the message through MessageFormat; OpenAction
     * passes the chosen layout file name.
     */
    static String OpenAction_loading(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenAction.loading", arg0);
    }
    static String OpenAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenAction.title");
    }
    static String OpenAction_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenAction.tooltip");
    }
    static String OpenDesignerAction_default() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenDesignerAction.default");
    }
    static String OpenDesignerAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenDesignerAction.title");
    }
    static String OpenDesignerAction_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenDesignerAction.tooltip");
    }
    static String SaveAsDefaultAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsDefaultAction.title");
    }
    static String SaveAsDefaultAction_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsDefaultAction.tooltip");
    }
    static String SaveAsDefaultAvtion_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsDefaultAvtion.successful");
    }
    private void Bundle() {}
}
