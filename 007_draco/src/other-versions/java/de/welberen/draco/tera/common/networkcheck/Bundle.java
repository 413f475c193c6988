/*
 * Supplies the localized texts for the network check action and panel, each method reading one key
 * from this package's resource bundle through NbBundle. Methods with parameters pass their
 * arguments to NbBundle.getMessage, which formats them into the message's numbered placeholders
 * with java.text.MessageFormat. Argument order therefore decides which placeholder each value
 * fills.
 */
package de.welberen.draco.tera.common.networkcheck;

class Bundle {
    /**
     * NetworkCheckAction uses this both as the action's name and as the dialog title.
     */
    static String NetworkCheckAction_ID() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckAction.ID");
    }
    static String NetworkCheckPanel_btn_Save() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.Save");
    }
    static String NetworkCheckPanel_btn_check() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.check");
    }
    static String NetworkCheckPanel_btn_check_validate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.check.validate");
    }
    static String NetworkCheckPanel_check_API() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.API");
    }
    /**
     * The argument fills placeholder {0} of the API failure text; the FTP and GRID failure
     * variants work the same way.
     */
    static String NetworkCheckPanel_check_API_failed(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.API.failed", arg0);
    }
    static String NetworkCheckPanel_check_API_success() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.API.success");
    }
    static String NetworkCheckPanel_check_FTP() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.FTP");
    }
    static String NetworkCheckPanel_check_FTP_failed(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.FTP.failed", arg0);
    }
    /**
     * A second FTP failure text that takes no argument, kept under its own key apart from the
     * formatted one above.
     */
    static String NetworkCheckPanel_check_FTP_failed_user() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.FTP.failed.user");
    }
    static String NetworkCheckPanel_check_FTP_success() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.FTP.success");
    }
    static String NetworkCheckPanel_check_GRID() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID");
    }
    static String NetworkCheckPanel_check_GRID_failed(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID.failed", arg0);
    }
    static String NetworkCheckPanel_check_GRID_success() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID.success");
    }
    /**
     * Unlike the API, FTP and GRID headings, the SYSLOG heading itself takes an argument.
     */
    static String NetworkCheckPanel_check_SYSLOG(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG", arg0);
    }
    /**
     * The two arguments fill {0} and {1} in that order; swapping them swaps their places in the
     * text.
     */
    static String NetworkCheckPanel_check_SYSLOG_failed(Object arg0, Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG.failed", arg0, arg1);
    }
    static String NetworkCheckPanel_check_SYSLOG_success(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG.success", arg0);
    }
    static String NetworkCheckPanel_check_aborted() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.aborted");
    }
    /**
     * Labels and tooltips come in pairs: cpbtn, hostname, name and pwd each have a Tooltip sibling
     * key.
     */
    static String NetworkCheckPanel_cpbtn() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.cpbtn");
    }
    static String NetworkCheckPanel_cpbtn_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.cpbtn.Tooltip");
    }
    static String NetworkCheckPanel_hostname() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.hostname");
    }
    static String NetworkCheckPanel_hostname_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.hostname.Tooltip");
    }
    static String NetworkCheckPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.name");
    }
    static String NetworkCheckPanel_name_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.name.Tooltip");
    }
    static String NetworkCheckPanel_pwd() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.pwd");
    }
    static String NetworkCheckPanel_pwd_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.pwd.Tooltip");
    }
    /**
     * Private so the class is used only through its static lookups.
     */
    private Bundle() {
    }
}
