/*
 * Gives typed static access to the localized strings of this package. Each method passes one fixed
 * key to NbBundle.getMessage together with Bundle.class, and NbBundle resolves that to the bundle
 * named Bundle in this package. As a result, AddMailPanel's direct lookups with AddMailPanel.class
 * read the same file. Keys use two prefixes, AddMailPanel and ManageMailsPanel, and many labels
 * have a companion key with a .Tooltip suffix. The class holds no state. A key that is absent from
 * the bundle makes NbBundle throw MissingResourceException when the method is called, not when the
 * class loads.
 */
package de.welberen.draco.syslog.panel.options.mail;

import org.openide.util.NbBundle;

// <editor-fold defaultstate="collapsed" desc="Bundle Messages">
 
@SuppressWarnings("ClassWithoutLogger")
class Bundle {

    /**
     * Method names copy their key with every dot replaced by an underscore, so
     * AddMailPanel.noencryption becomes AddMailPanel_noencryption; the annotation silences the
     * naming rule that this pattern breaks.
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_noencryption() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.noencryption");
    }

    /**
     * @return The value for "AddMailPanel.alert"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_alert() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.alert");
    }

    /**
     * Each tooltip key is the label key plus .Tooltip. The same pairing repeats below for
     * critical, emergency, error, mailto, notice and warning, as well as for several
     * ManageMailsPanel fields.
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_alert_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.alert.Tooltip");
    }

    /**
     * @return The value for "AddMailPanel.critical"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_critical() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.critical");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_critical_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.critical.Tooltip");
    }

    /**
     * @return The value for "AddMailPanel.emergency"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_emergency() {
        // AddMailPanel looks up this same key directly to label its first checkbox, the one for
        // the most severe level.
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.emergency");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_emergency_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.emergency.Tooltip");
    }

    /**
     * @return The value for "AddMailPanel.error"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_error() {
        // The ERROR checkbox in AddMailPanel is labelled from this key through NbBundle.getBundle,
        // not through this method.
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.error");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_error_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.error.Tooltip");
    }

    /**
     * @return The value for "AddMailPanel.mailto"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_mailto() {
        // AddMailPanel hands this key to ComponentFactory.createTfComponent together with the
        // bundle, which labels the recipient address field.
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.mailto");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_mailto_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.mailto.Tooltip");
    }

    /**
     * @return The value for "AddMailPanel.nothingselected"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_nothingselected() {
        // This is the message AddMailPanel.verifyInput shows when the address passes but none of
        // the six severity boxes is ticked.
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.nothingselected");
    }

    /**
     * @return The value for "AddMailPanel.notice"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_notice() {
        // Label key for the checkbox that selects severity level five in the mail handler's
        // numbering.
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.notice");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_notice_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.notice.Tooltip");
    }

    /**
     * @return The value for "AddMailPanel.warning"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_warning() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.warning");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_warning_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.warning.Tooltip");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_wronghost() {
        // Unlike the checkbox labels, this message key has no .Tooltip companion, and neither do
        // wrongport and noencryption.
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.wronghost");
    }

    /**
     * @return The value for "AddMailPanel.wrongmail"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_wrongmail() {
        // AddMailPanel.verifyInput shows this message when EmailValidator rejects the address.
        // Because the address is checked first, this text wins when both checks would fail.
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.wrongmail");
    }

    /**
     * @return The value for "AddMailPanel.wrongport"
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    static String AddMailPanel_wrongport() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.wrongport");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_authentication() {
        // From here on the keys use the ManageMailsPanel prefix. They still come from the same
        // bundle file, because lookup goes through Bundle.class rather than through a panel class.
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.authentication");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_authentication_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.authentication.Tooltip");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_button_addmail() {
        // Keys containing a button segment turn into a button_ segment in the method name,
        // following the same rule of replacing dots with underscores.
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.button.addmail");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_button_removemails() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.button.removemails");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_button_removeusers() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.button.removeusers");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_button_testmail() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.button.testmail");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_column_alert() {
        // The column keys cover the same six severities as the AddMailPanel checkboxes, plus
        // mailto for the address column.
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.alert");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_column_critical() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.critical");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_column_emergency() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.emergency");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_column_error() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.error");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_column_mailto() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.mailto");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_column_notice() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.notice");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_column_warning() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.warning");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_createdialog_addmail() {
        // Key for the add-mail dialog; unlike the button keys it has no tooltip companion.
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.createdialog.addmail");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_encryption() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.encryption");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_encryption_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.encryption.Tooltip");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_host() {
        // Field labels such as host, port, mailsender, password, signature, authentication and
        // encryption each have both a plain key and a .Tooltip key.
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.host");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_host_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.host.Tooltip");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_mailsender() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.mailsender");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_mailsender_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.mailsender.Tooltip");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_password() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.password");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_password_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.password.Tooltip");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_port() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.port");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_port_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.port.Tooltip");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_signature() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.signature");
    }

    @SuppressWarnings("PMD.MethodNamingConventions")
    static String ManageMailsPanel_signature_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.signature.Tooltip");
    }

    /**
     * The private constructor blocks instantiation, because every member is a static lookup.
     */
    private Bundle() {
    }
}
// </editor-fold>
