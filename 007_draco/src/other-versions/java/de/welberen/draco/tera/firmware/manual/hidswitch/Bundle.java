/*
 * Gives typed static access to the localized texts of the HID switch update wizard: each method
 * looks up one key through NbBundle relative to Bundle.class, that is, in this package's
 * Bundle.properties, and returns the formatted message. Methods that take an argument pass it on
 * as the first message parameter, {0} in MessageFormat terms. The lookup happens on every call and
 * nothing is cached in fields, and a key absent from the properties makes NbBundle throw
 * MissingResourceException at call time.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

class Bundle {

    /**
     * Texts for the automatic scan in IdentificationWizardPanel: failed is shown when no file on
     * the drive matches, incomplete when the match count fits neither file list, and success when
     * it fits one of them.
     */
    static String IdentificationWizardPanel_auto_hidswitch_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.hidswitch.failed");
    }
    static String IdentificationWizardPanel_auto_hidswitch_incomplete() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.hidswitch.incomplete");
    }
    static String IdentificationWizardPanel_auto_hidswitch_success() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.hidswitch.success");
    }
    /**
     * Logged as a success line at the start of each automatic scan.
     */
    static String IdentificationWizardPanel_auto_start() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.start");
    }
    /**
     * The same text serves as the manual button's label and as the title of the type dialog the
     * button opens.
     */
    static String IdentificationWizardPanel_btn_manual() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.btn.manual");
    }
    /**
     * Text of the numbered step 1 in the identification step.
     */
    static String IdentificationWizardPanel_info_step1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.info.step1");
    }
    /**
     * Logged when the manual type dialog closes without OK; the success text below is logged when
     * OK fills the file list.
     */
    static String IdentificationWizardPanel_manual_hidswitch_aborted() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.manual.hidswitch.aborted");
    }
    static String IdentificationWizardPanel_manual_hidswitch_success() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.manual.hidswitch.success");
    }
    /**
     * Caption above the message list of the identification step.
     */
    static String IdentificationWizardPanel_messages() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.messages");
    }
    /**
     * Same key that IdentificationWizardPanel.getName reads directly through NbBundle, so both
     * return the same text.
     */
    static String IdentificationWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.name");
    }
    static String ManualHidSwitchTypeDefinitionPanel_type() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ManualHidSwitchTypeDefinitionPanel.type");
    }
    static String ManualHidSwitchUpdateAction_ID() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ManualHidSwitchUpdateAction.ID");
    }
    /**
     * Texts of the update step, grouped under the key prefix UpdateWizardPanel.
     */
    static String UpdateWizardPanel_analyze() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.analyze");
    }
    static String UpdateWizardPanel_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.failed");
    }
    static String UpdateWizardPanel_file() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file");
    }
    /**
     * The filename fills {0}; NbBundle formats it with MessageFormat.
     */
    static String UpdateWizardPanel_file_error(Object filename) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file.error", filename);
    }
    static String UpdateWizardPanel_info_step1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step1");
    }
    static String UpdateWizardPanel_info_step2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step2");
    }
    static String UpdateWizardPanel_init_error() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.error");
    }
    static String UpdateWizardPanel_messages() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.messages");
    }
    static String UpdateWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.name");
    }
    static String UpdateWizardPanel_progress() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.progress");
    }
    static String UpdateWizardPanel_restart_finished() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.restart.finished");
    }
    static String UpdateWizardPanel_restart_start() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.restart.start");
    }
    static String UpdateWizardPanel_success() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.success");
    }
    static String UpdateWizardPanel_update() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update");
    }
    /**
     * duration fills {0} the same way; a Number passed here is formatted by MessageFormat with
     * locale grouping, so 1234 shows as 1,234 under an English locale.
     */
    static String UpdateWizardPanel_update_finished(Object duration) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.finished", duration);
    }
    /**
     * fileCount fills {0} the same way as duration.
     */
    static String UpdateWizardPanel_update_start(Object fileCount) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.start", fileCount);
    }
    static String UpdateWizardPanel_wait_start() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.wait.start");
    }
    static String UpdateWizardPanel_wait_stop() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.wait.stop");
    }
    /**
     * Texts of the verification step; unlike the parameterized update texts, update_failed and
     * update_success here take no argument.
     */
    static String VerificationWizardPanel_info_step1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.info.step1");
    }
    static String VerificationWizardPanel_messages() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.messages");
    }
    static String VerificationWizardPanel_more_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.more.message");
    }
    static String VerificationWizardPanel_more_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.more.title");
    }
    static String VerificationWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.name");
    }
    static String VerificationWizardPanel_restart_start() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.restart.start");
    }
    static String VerificationWizardPanel_restart_stop() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.restart.stop");
    }
    static String VerificationWizardPanel_update_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.failed");
    }
    static String VerificationWizardPanel_update_success() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.success");
    }
    static String VerificationWizardPanel_verification_start() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.verification.start");
    }
    static String VerificationWizardPanel_verification_stop() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.verification.stop");
    }
    
    private void Bundle() {
    }

}
