/*
 * Supplies the localized texts of the network check as static accessors. Each one resolves a
 * single key from the properties bundle that NbBundle finds next to this class. Methods with
 * parameters pass them to NbBundle.getMessage, which fills them into the {0}, {1} placeholders of
 * the pattern in MessageFormat style, so the panel never handles raw keys.
 */
package de.welberen.draco.tera.common.networkcheck;

import org.openide.util.NbBundle;

/**
 * Each method name mirrors its key with dots turned into underscores. A key renamed in the
 * properties file must be renamed here too, or NbBundle throws a MissingResourceException at the
 * first call.
 */
class Bundle {

    static String NetworkCheckAction_ID() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckAction.ID");
    }

    static String NetworkCheckPanel_btn_Save() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.Save");
    }

    static String NetworkCheckPanel_btn_check() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.check");
    }

    static String NetworkCheckPanel_btn_check_validate() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.check.validate");
    }

    static String NetworkCheckPanel_check_GRID() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID");
    }

    /**
     * Callers pass the port already converted to a String, so MessageFormat inserts it as plain
     * text. An Integer would be formatted as a number with grouping, e.g. 5656 as "5,656" in an
     * English locale.
     */
    static String NetworkCheckPanel_check_GRID_failed(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID.failed", port);
    }

    static String NetworkCheckPanel_check_GRID_success(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID.success", port);
    }

    static String NetworkCheckPanel_check_SYSLOG(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG", port);
    }

    /**
     * The port fills {0} and error_message fills {1}. The error text comes from an exception
     * message and may be null, which MessageFormat renders as "null".
     */
    static String NetworkCheckPanel_check_SYSLOG_failed(Object port, Object error_message) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG.failed", port, error_message);
    }

    static String NetworkCheckPanel_check_SYSLOG_success(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG.success", port);
    }

    static String NetworkCheckPanel_check_aborted() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.aborted");
    }

    static String NetworkCheckPanel_check_api(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.api", port);
    }

    static String NetworkCheckPanel_check_api_failed(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.api.failed", port);
    }

    static String NetworkCheckPanel_check_api_success(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.api.success", port);
    }

    static String NetworkCheckPanel_check_apicfg() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.apicfg");
    }

    static String NetworkCheckPanel_check_apicfg_failed() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.apicfg.failed");
    }

    static String NetworkCheckPanel_check_cfg_success(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.cfg.success", port);
    }

    static String NetworkCheckPanel_cpbtn() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.cpbtn");
    }

    static String NetworkCheckPanel_cpbtn_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.cpbtn.Tooltip");
    }

    static String NetworkCheckPanel_hostname() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.hostname");
    }

    static String NetworkCheckPanel_hostname_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.hostname.Tooltip");
    }

    static String NetworkCheckPanel_name() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.name");
    }

    static String NetworkCheckPanel_name_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.name.Tooltip");
    }

    static String NetworkCheckPanel_pwd() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.pwd");
    }

    static String NetworkCheckPanel_pwd_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.pwd.Tooltip");
    }

    /**
     * Private constructor, so the class serves only as a namespace for the static lookups.
     */
    private Bundle() {
    }
}
