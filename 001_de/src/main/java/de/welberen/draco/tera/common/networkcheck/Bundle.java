package de.welberen.draco.tera.common.networkcheck;

import org.openide.util.NbBundle;

/**
 * Accessors for the texts of this package. Each method name is its key with dots turned into
 * underscores. NbBundle reads the key from the Bundle properties file of this package and throws
 * MissingResourceException if the key is absent, so a renamed key must be renamed in both places.
 */
class Bundle {

    /**
     * @return the value for the key: NetworkCheckAction.ID
     */
    static String NetworkCheckAction_ID() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckAction.ID");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.btn.Save
     */
    static String NetworkCheckPanel_btn_Save() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.Save");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.btn.check
     */
    static String NetworkCheckPanel_btn_check() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.check");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.btn.check.validate
     */
    static String NetworkCheckPanel_btn_check_validate() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.btn.check.validate");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.check.API
     */
    static String NetworkCheckPanel_check_API() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.API");
    }
    /**
     * @param error_message
     * @return the value for the key: NetworkCheckPanel.check.API.failed
     */
    static String NetworkCheckPanel_check_API_failed(Object error_message) {
        // The error message fills placeholder {0} of the text through MessageFormat; a null
        // message appears as "null".
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.API.failed", new Object[] {error_message});
    }
    /**
     * @return the value for the key: NetworkCheckPanel.check.API.success
     */
    static String NetworkCheckPanel_check_API_success() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.API.success");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.check.GRID
     */
    static String NetworkCheckPanel_check_GRID() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID");
    }
    /**
     * @param error_message
     * @return the value for the key: NetworkCheckPanel.check.GRID.failed
     */
    static String NetworkCheckPanel_check_GRID_failed(Object error_message) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID.failed", new Object[] {error_message});
    }
    /**
     * @return the value for the key: NetworkCheckPanel.check.GRID.success
     */
    static String NetworkCheckPanel_check_GRID_success() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.GRID.success");
    }
    /**
     * @param port
     * @return the value for the key: NetworkCheckPanel.check.SYSLOG
     */
    static String NetworkCheckPanel_check_SYSLOG(Object port) {
        // The port fills placeholder {0}. Callers pass it as a string, so it appears exactly as
        // given, e.g. "514", without the digit grouping a number would get.
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG", new Object[] {port});
    }
    /**
     * @param port
     * @param error_message
     * @return the value for the key: NetworkCheckPanel.check.SYSLOG.failed
     */
    static String NetworkCheckPanel_check_SYSLOG_failed(Object port, Object error_message) {
        // The port is placeholder {0} and the error message is {1}, in the same order as the
        // argument array.
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG.failed", new Object[] {port, error_message});
    }
    /**
     * @param port
     * @return the value for the key: NetworkCheckPanel.check.SYSLOG.success
     */
    static String NetworkCheckPanel_check_SYSLOG_success(Object port) {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.SYSLOG.success", new Object[] {port});
    }
    /**
     * @return the value for the key: NetworkCheckPanel.check.aborted
     */
    static String NetworkCheckPanel_check_aborted() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.check.aborted");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.cpbtn
     */
    static String NetworkCheckPanel_cpbtn() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.cpbtn");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.cpbtn.Tooltip
     */
    static String NetworkCheckPanel_cpbtn_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.cpbtn.Tooltip");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.hostname
     */
    static String NetworkCheckPanel_hostname() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.hostname");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.hostname.Tooltip
     */
    static String NetworkCheckPanel_hostname_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.hostname.Tooltip");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.name
     */
    static String NetworkCheckPanel_name() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.name");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.name.Tooltip
     */
    static String NetworkCheckPanel_name_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.name.Tooltip");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.pwd
     */
    static String NetworkCheckPanel_pwd() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.pwd");
    }
    /**
     * @return the value for the key: NetworkCheckPanel.pwd.Tooltip
     */
    static String NetworkCheckPanel_pwd_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "NetworkCheckPanel.pwd.Tooltip");
    }

    /**
     * Only static accessors are offered, so no instance is ever created.
     */
    private Bundle() {
    }
    
}
