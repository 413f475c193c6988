/*
 * Typed accessors for localized UI strings: each static method returns NbBundle.getMessage for one
 * fixed key, resolved against the Bundle resource in this package. Method names mirror their keys
 * with dots replaced by underscores, so a renamed key must be renamed in both places. Methods that
 * take an argument pass it on for MessageFormat substitution into the message pattern. The class
 * holds no state and cannot be instantiated.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * The five column-title keys also appear as literals in FirmwareTableModel.COLUMN_NAMES. That
     * class looks them up through NbBundle directly rather than through these methods.
     */
    static String FirmwareTableModel_column_curversion_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.curversion.text");
    }

    static String FirmwareTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.name.text");
    }

    static String FirmwareTableModel_column_selected_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.selected.text");
    }

    static String FirmwareTableModel_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.type.text");
    }

    static String FirmwareTableModel_column_updversion_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.updversion.text");
    }

    /**
     * The auto.ext keys report the outcomes of the identification scan: failed when no firmware
     * list comes back, and incomplete or success depending on which module kinds were found.
     */
    static String IdentificationWizardPanel_auto_ext_failed() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.ext.failed");
    }

    static String IdentificationWizardPanel_auto_ext_incomplete() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.ext.incomplete");
    }

    static String IdentificationWizardPanel_auto_ext_success() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.ext.success");
    }

    /**
     * Shown as the first message of each automatic scan run.
     */
    static String IdentificationWizardPanel_auto_start() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.start");
    }

    static String IdentificationWizardPanel_auto_uswitch_failed() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.uswitch.failed");
    }

    /**
     * Step text and message heading shown above the message panel of the identification step.
     */
    static String IdentificationWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.info.step1");
    }

    static String IdentificationWizardPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.messages");
    }

    /**
     * Panel title key; IdentificationWizardPanel.getName reads the same key through NbBundle
     * directly.
     */
    static String IdentificationWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.name");
    }

    static String ManualExtenderUpdateAction_ID() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderUpdateAction.ID");
    }

    /**
     * Texts for the search step: its button label, and the messages for an invalid serial and for
     * a search that finds nothing.
     */
    static String SearchWizardPanel_btn_search() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.btn.search");
    }

    static String SearchWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step1");
    }

    static String SearchWizardPanel_info_step2() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step2");
    }

    static String SearchWizardPanel_info_step3() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step3");
    }

    static String SearchWizardPanel_invalidserial() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.invalidserial");
    }

    static String SearchWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.name");
    }

    static String SearchWizardPanel_notfound() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.notfound");
    }

    /**
     * Status texts for the analysis phase of the update step: start, stop and failure.
     */
    static String UpdateWizardPanel_analyze_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.analyze.failed");
    }

    static String UpdateWizardPanel_analyze_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.analyze.start");
    }

    static String UpdateWizardPanel_analyze_stop() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.analyze.stop");
    }

    static String UpdateWizardPanel_configtxt_reset() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.configtxt.reset");
    }

    /**
     * The name argument fills the first placeholder of the message pattern. MessageFormat ignores
     * the argument if the pattern has no placeholder.
     */
    static String UpdateWizardPanel_delete_start(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.delete.start", name);
    }

    static String UpdateWizardPanel_delete_stop(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.delete.stop", name);
    }

    static String UpdateWizardPanel_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.failed");
    }

    static String UpdateWizardPanel_file() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file");
    }

    /**
     * Takes the file name to embed in the error text, formatted the same way as the other
     * single-argument accessors.
     */
    static String UpdateWizardPanel_file_error(Object file_name) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file.error", file_name);
    }

    static String UpdateWizardPanel_finish_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.finish.start");
    }

    static String UpdateWizardPanel_finish_stop() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.finish.stop");
    }

    static String UpdateWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step1");
    }

    static String UpdateWizardPanel_info_step2() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step2");
    }

    /**
     * Messages around the conversion in the update step's initialisation, plus its error case and
     * its empty-selection case.
     */
    static String UpdateWizardPanel_init_convert_finished() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.convert.finished");
    }

    static String UpdateWizardPanel_init_convert_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.convert.start");
    }

    static String UpdateWizardPanel_init_error() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.error");
    }

    static String UpdateWizardPanel_init_noselection() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.noselection");
    }

    static String UpdateWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.name");
    }

    static String UpdateWizardPanel_progress() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.progress");
    }

    /**
     * Start and finish messages for the restart phase of the update step.
     */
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
     * update.start and update.finished each receive a name argument for their message pattern.
     */
    static String UpdateWizardPanel_update_finished(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.finished", name);
    }

    static String UpdateWizardPanel_update_start(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.start", name);
    }

    static String VerificationWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.info.step1");
    }

    static String VerificationWizardPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.messages");
    }

    /**
     * more.title and more.message form a title and body pair for one message.
     */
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

    static String VerificationWizardPanel_serial_fail() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.serial.fail");
    }

    /**
     * The update outcome messages each take a name argument for the placeholder in their pattern.
     */
    static String VerificationWizardPanel_update_failed(Object name) {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.failed", name);
    }

    static String VerificationWizardPanel_update_success(Object name) {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.success", name);
    }

    static String VerificationWizardPanel_validation_start() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.validation.start");
    }

    static String VerificationWizardPanel_validation_stop() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.validation.stop");
    }

    /**
     * The private constructor blocks instantiation; all access goes through the static methods.
     */
    private Bundle() {
    }
}
