/*
 * Supplies the localized texts for the EDID screens. Each static method looks up one fixed key
 * through NetBeans NbBundle, which reads the properties bundle for this class's package, and
 * returns the text for the current locale. The keys fall into groups by prefix: labels for the
 * property sheet built by EdidDataNode, column headers for an EDID table, and the titles, status
 * lines and errors of the read, show, reset and update EDID screens. Methods with an argument pass
 * it on to NbBundle, which formats it into the text with MessageFormat, so a {0} placeholder
 * receives the value. The class keeps no state of its own.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can reach these strings; each key must exist in
 * the matching properties file, or NbBundle throws MissingResourceException when the method is
 * called.
 */
class Bundle {
    private void Bundle() {
    }
    /**
     * EdidDataNode uses this label for the yes/no audio entry in its extended property set.
     */
    static String EdidDataNode_audio() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.audio");
    }
    /**
     * Label for the checksum entry, whose value is the text of EdidDataNode_valid or
     * EdidDataNode_invalid below.
     */
    static String EdidDataNode_checksum() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.checksum");
    }
    /**
     * Display name and short description of the property set that holds pixel clock, active size,
     * frequencies and audio.
     */
    static String EdidDataNode_extended() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.extended");
    }
    /**
     * Display name and short description of the set that holds the extender id and name.
     */
    static String EdidDataNode_extender() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.extender");
    }
    static String EdidDataNode_extender_id() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.extender.id");
    }
    static String EdidDataNode_extender_name() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.extender.name");
    }
    /**
     * Display name and short description of the set that holds manufacturer, product, serial,
     * date, version and checksum.
     */
    static String EdidDataNode_general() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.general");
    }
    static String EdidDataNode_horActivePixel() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.horActivePixel");
    }
    static String EdidDataNode_horFrequency() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.horFrequency");
    }
    /**
     * Checksum value shown when EdidData.isValid() is false; EdidDataNode_valid supplies the text
     * for true.
     */
    static String EdidDataNode_invalid() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.invalid");
    }
    static String EdidDataNode_manufacturerCode() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.manufacturerCode");
    }
    /**
     * Shown in place of the week and year of manufacture when the week field holds 255, in which
     * case the year is a model year.
     */
    static String EdidDataNode_modelYear() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.modelYear");
    }
    /**
     * Audio value shown when hasAudio() is false; EdidDataNode_yes supplies the text for true.
     */
    static String EdidDataNode_no() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.no");
    }
    /**
     * Label only; EdidDataNode appends the unit itself when it formats the value as MHz.
     */
    static String EdidDataNode_pixelClock() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.pixelClock");
    }
    static String EdidDataNode_productCode() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.productCode");
    }
    static String EdidDataNode_serialNumber() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.serialNumber");
    }
    static String EdidDataNode_valid() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.valid");
    }
    static String EdidDataNode_verActiveLines() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.verActiveLines");
    }
    static String EdidDataNode_verFrequency() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.verFrequency");
    }
    static String EdidDataNode_version() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.version");
    }
    static String EdidDataNode_weekOfManufacture() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.weekOfManufacture");
    }
    static String EdidDataNode_yearOfManufacture() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.yearOfManufacture");
    }
    static String EdidDataNode_yes() {
        return NbBundle.getMessage(Bundle.class, "EdidDataNode.yes");
    }
    /**
     * Column header texts for an EDID table model, one key per column; the order of methods here
     * says nothing about the order of the columns.
     */
    static String EdidDataTableModel_column_ediddate() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.ediddate");
    }
    static String EdidDataTableModel_column_edidname() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.edidname");
    }
    static String EdidDataTableModel_column_edidtype() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.edidtype");
    }
    static String EdidDataTableModel_column_edidversion() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.edidversion");
    }
    static String EdidDataTableModel_column_extid() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.extid");
    }
    static String EdidDataTableModel_column_extname() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.extname");
    }
    static String EdidDataTableModel_column_extport() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.extport");
    }
    static String EdidDataTableModel_column_exttype() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.exttype");
    }
    static String EdidDataTableModel_column_update() {
        return NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.update");
    }
    /**
     * The argument is formatted into the {0} placeholder of the text, if it has one; the other
     * save messages below work the same way.
     */
    static String ReadEdidButton_save_cancelled(java.lang.Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ReadEdidButton.save.cancelled", arg0);
    }
    /**
     * Body text of the save-failure message; ReadEdidButton_save_failed_title supplies its title.
     */
    static String ReadEdidButton_save_failed_message(java.lang.Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ReadEdidButton.save.failed.message", arg0);
    }
    static String ReadEdidButton_save_failed_title() {
        return NbBundle.getMessage(Bundle.class, "ReadEdidButton.save.failed.title");
    }
    static String ReadEdidButton_save_success(java.lang.Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ReadEdidButton.save.success", arg0);
    }
    static String ReadEdidButton_title() {
        return NbBundle.getMessage(Bundle.class, "ReadEdidButton.title");
    }
    static String ResetEdidAction_title() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidAction.title");
    }
    /**
     * Texts for the reset EDID panel: status lines for an incomplete form, the message area,
     * progress, reload, reset and save.
     */
    static String ResetEdidPanel_incomplete() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.incomplete");
    }
    static String ResetEdidPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.messages");
    }
    static String ResetEdidPanel_noreset() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.noreset");
    }
    static String ResetEdidPanel_progress() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.progress");
    }
    static String ResetEdidPanel_reload() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.reload");
    }
    static String ResetEdidPanel_reset() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.reset");
    }
    static String ResetEdidPanel_reset_completed() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.reset.completed");
    }
    static String ResetEdidPanel_reset_failed() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.reset.failed");
    }
    static String ResetEdidPanel_reset_start() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.reset.start");
    }
    /**
     * Reports one finished reset step; the argument fills the {0} placeholder, so the same key
     * serves every step.
     */
    static String ResetEdidPanel_reset_step_completed(java.lang.Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.reset.step.completed", arg0);
    }
    static String ResetEdidPanel_reset_time() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.reset.time");
    }
    static String ResetEdidPanel_save() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.save");
    }
    static String ResetEdidPanel_title() {
        return NbBundle.getMessage(Bundle.class, "ResetEdidPanel.title");
    }
    /**
     * Title and message pairs for two error cases of the show EDID button: a failure with the EDID
     * data itself and a service mode condition.
     */
    static String ShowEdidButton_error_edid_message() {
        return NbBundle.getMessage(Bundle.class, "ShowEdidButton.error.edid.message");
    }
    static String ShowEdidButton_error_edid_title() {
        return NbBundle.getMessage(Bundle.class, "ShowEdidButton.error.edid.title");
    }
    static String ShowEdidButton_error_servicemode_message() {
        return NbBundle.getMessage(Bundle.class, "ShowEdidButton.error.servicemode.message");
    }
    static String ShowEdidButton_error_servicemode_title() {
        return NbBundle.getMessage(Bundle.class, "ShowEdidButton.error.servicemode.title");
    }
    static String ShowEdidButton_title() {
        return NbBundle.getMessage(Bundle.class, "ShowEdidButton.title");
    }
    static String UpdateEdidAction_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidAction.title");
    }
    /**
     * Texts for the update EDID panel, following the same pattern as the reset panel, plus
     * messages for file selection and for invalid data or an invalid checksum.
     */
    static String UpdateEdidPanel_file() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.file");
    }
    /**
     * The argument fills the {0} placeholder of the file selection message.
     */
    static String UpdateEdidPanel_file_selected(java.lang.Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.file.selected", arg0);
    }
    static String UpdateEdidPanel_incomplete() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.incomplete");
    }
    static String UpdateEdidPanel_invalid() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.invalid");
    }
    static String UpdateEdidPanel_invalid_checksum() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.invalid.checksum");
    }
    static String UpdateEdidPanel_noupdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.noupdate");
    }
    static String UpdateEdidPanel_reload() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.reload");
    }
    static String UpdateEdidPanel_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.title");
    }
    static String UpdateEdidPanel_update_completed() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.update.completed");
    }
    static String UpdateEdidPanel_update_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.update.failed");
    }
    static String UpdateEdidPanel_update_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.update.start");
    }
    /**
     * Reports one finished update step; the argument fills the {0} placeholder.
     */
    static String UpdateEdidPanel_update_step_completed(java.lang.Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.update.step.completed", arg0);
    }
    static String UpdateEdidPanel_update_time() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidPanel.update.time");
    }
}
