/*
 * Localized strings for the manual extender update wizard: table headers, panel names, step texts
 * and progress messages. Each method passes the key named after it, underscores turned to dots, to
 * NbBundle.getMessage. That call reads this package's bundle and throws MissingResourceException
 * when the key is absent.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Header texts under FirmwareTableModel.column. Like every method here that takes no argument,
     * the stored text is returned as it is, without MessageFormat processing, so braces and single
     * quotes appear literally.
     */
    static String FirmwareTableModel_column_curdate_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.curdate.text");
    }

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

    static String FirmwareTableModel_column_upddate_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.upddate.text");
    }

    static String FirmwareTableModel_column_updversion_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.updversion.text");
    }

    /**
     * Texts under IdentificationWizardPanel. The auto and manual branches have separate keys for
     * each outcome, so a new outcome needs both a new key in the properties file and a new method
     * here.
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

    static String IdentificationWizardPanel_auto_start() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.start");
    }

    static String IdentificationWizardPanel_auto_uswitch_failed() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.uswitch.failed");
    }

    static String IdentificationWizardPanel_btn_manual() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.btn.manual");
    }

    static String IdentificationWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.info.step1");
    }

    static String IdentificationWizardPanel_manual_ext_aborted() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.manual.ext.aborted");
    }

    static String IdentificationWizardPanel_manual_ext_success() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.manual.ext.success");
    }

    static String IdentificationWizardPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.messages");
    }

    static String IdentificationWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.name");
    }

    /**
     * Labels for the extender type definition. Each group has a heading key (datatransfer, type,
     * videoInterface) and one key per option that extends the heading's key, so a heading and its
     * options share a prefix.
     */
    static String ManualExtenderTypeDefinitionPanel_datatransfer() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.datatransfer");
    }

    static String ManualExtenderTypeDefinitionPanel_datatransfer_catx() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.datatransfer.catx");
    }

    static String ManualExtenderTypeDefinitionPanel_datatransfer_fiberxv() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.datatransfer.fiberxv");
    }

    static String ManualExtenderTypeDefinitionPanel_datatransfer_singlemode() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.datatransfer.singlemode");
    }

    static String ManualExtenderTypeDefinitionPanel_redundant() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.redundant");
    }

    static String ManualExtenderTypeDefinitionPanel_type() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type");
    }

    static String ManualExtenderTypeDefinitionPanel_type_con() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.con");
    }

    static String ManualExtenderTypeDefinitionPanel_type_con_usb() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.con.usb");
    }

    static String ManualExtenderTypeDefinitionPanel_type_cpu() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.cpu");
    }

    static String ManualExtenderTypeDefinitionPanel_type_cpu_usb() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.cpu.usb");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dl() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dl");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dp() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dp");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dvid() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dvid");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dvii() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dvii");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_hdmi() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.hdmi");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_none() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.none");
    }

    /**
     * Even this identifier is read from the bundle, so its value comes from the properties file
     * and may differ between locales.
     */
    static String ManualExtenderUpdateAction_ID() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderUpdateAction.ID");
    }

    /**
     * Search panel texts. The step texts use numbered keys info.step1 to info.step3, each with its
     * own method.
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
     * Update panel texts, mostly start and stop or finished pairs for each phase of the update,
     * each pair with its own two keys.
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
     * Methods with an argument go through MessageFormat. A text such as "Deleting {0}" called with
     * "EXT.bin" gives "Deleting EXT.bin", and a literal apostrophe in such a text must be written
     * as two.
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
     * Formatted like the delete texts, with the file name as {0}.
     */
    static String UpdateWizardPanel_file_error(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file.error", name);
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

    static String UpdateWizardPanel_init_error() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.error");
    }

    static String UpdateWizardPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.messages");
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
     * The update start and finished texts both take the file name as {0}.
     */
    static String UpdateWizardPanel_update_finished(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.finished", name);
    }

    static String UpdateWizardPanel_update_start(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.start", name);
    }

    /**
     * Verification panel texts. update.failed and update.success below are the only formatted ones
     * in this group.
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

    static String VerificationWizardPanel_serial_fail() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.serial.fail");
    }

    static String VerificationWizardPanel_serial_fail_cause() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.serial.fail.cause");
    }

    /**
     * reference fills {0} through MessageFormat. A null argument is rendered as the text "null".
     */
    static String VerificationWizardPanel_update_failed(Object reference) {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.failed", reference);
    }

    static String VerificationWizardPanel_update_success(Object reference) {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.success", reference);
    }

    static String VerificationWizardPanel_validation_start() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.validation.start");
    }

    static String VerificationWizardPanel_validation_stop() {
        return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.validation.stop");
    }

    private void Bundle() {
    }
}
