/*
 * Supplies the localized texts of the HID switch manual update panels. Each static method fetches
 * one key from the resource bundle of Bundle's package through NbBundle.getMessage; the method
 * name is the key with dots turned into underscores. Methods that take an Object pass it to the
 * message as its first format argument. The class holds no state.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in the hidswitch package use these accessors; a key missing
 * from the bundle surfaces as a MissingResourceException at the call, not when the class loads.
 */
class Bundle {

    /**
     * Texts under the IdentificationWizardPanel prefix; every call looks its key up again, and
     * this class caches nothing.
     */
    static String IdentificationWizardPanel_auto_hidswitch_failed() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.hidswitch.failed");
    }
    static String IdentificationWizardPanel_auto_hidswitch_incomplete() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.hidswitch.incomplete");
    }
    static String IdentificationWizardPanel_auto_hidswitch_success() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.hidswitch.success");
    }
    static String IdentificationWizardPanel_auto_start() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.start");
    }
    static String IdentificationWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.info.step1");
    }
    static String IdentificationWizardPanel_manual_hidswitch_aborted() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.manual.hidswitch.aborted");
    }
    static String IdentificationWizardPanel_manual_hidswitch_success() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.manual.hidswitch.success");
    }
    static String IdentificationWizardPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.messages");
    }
    static String IdentificationWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.name");
    }
    /**
     * The only key outside the three panel prefixes; it is read the same way as the panel texts.
     */
    static String ManualHidSwitchUpdateAction_ID() {
        return NbBundle.getMessage(Bundle.class, "ManualHidSwitchUpdateAction.ID");
    }
    /**
     * Texts under the UpdateWizardPanel prefix.
     */
    static String UpdateWizardPanel_analyze() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.analyze");
    }
    static String UpdateWizardPanel_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.failed");
    }
    static String UpdateWizardPanel_file() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file");
    }
    static String UpdateWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step1");
    }
    static String UpdateWizardPanel_info_step2() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step2");
    }
    static String UpdateWizardPanel_init_error() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.error");
    }
    static String UpdateWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.name");
    }
    static String UpdateWizardPanel_progress() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.progress");
    }
    static String UpdateWizardPanel_restart_finished() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.restart.finished");
    }
    static String UpdateWizardPanel_restart_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.restart.start");
    }
    static String UpdateWizardPanel_success() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.success");
    }
    static String UpdateWizardPanel_update() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update");
    }
    /**
     * The argument fills the message's {0} placeholder; NbBundle formats it with MessageFormat, so
     * a number is rendered with locale grouping, e.g. 1234 as "1,234" in an English locale.
     */
    static String UpdateWizardPanel_update_finished(Object elementID) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.finished", elementID);
    }
    /**
     * Same lookup, with the element as the format argument.
     */
    static String UpdateWizardPanel_update_start(Object elementID) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.start", elementID);
    }
    static String UpdateWizardPanel_wait_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.wait.start");
    }
    static String UpdateWizardPanel_wait_stop() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.wait.stop");
    }
    /**
     * Texts under the VerificationWizardPanel prefix.
     */
    static String VerificationWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.info.step1");
    }
    static String VerificationWizardPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.messages");
    }
    static String VerificationWizardPanel_more_message() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.more.message");
    }
    static String VerificationWizardPanel_more_title() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.more.title");
    }
    static String VerificationWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.name");
    }
    static String VerificationWizardPanel_restart_start() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.restart.start");
    }
    static String VerificationWizardPanel_restart_stop() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.restart.stop");
    }
    /**
     * The detailed variants take the element as a format argument; the plain update_failed and
     * update_success variants below take none.
     */
    static String VerificationWizardPanel_update_detailed_failed(Object elementID) {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.detailed.failed", elementID);
    }
    static String VerificationWizardPanel_update_detailed_success(Object elementID) {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.detailed.success", elementID);
    }
    static String VerificationWizardPanel_update_failed() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.failed");
    }
    static String VerificationWizardPanel_update_success() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.success");
    }
    static String VerificationWizardPanel_verification_start() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.verification.start");
    }
    static String VerificationWizardPanel_verification_stop() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.verification.stop");
    }

    /**
     * Private so Bundle is never instantiated; all access goes through the static methods.
     */
    private Bundle() {
    }
}
