/*
 * Supplies the localized user-interface texts for the IO extender firmware screens: the log panel
 * buttons, the status, update and upload inner panels, and the update and upload cancel/overview
 * buttons. Each static accessor asks NetBeans' NbBundle for one fixed key relative to this class,
 * so the text comes from the package's Bundle properties resource, or a locale-specific variant
 * chosen by the default locale at call time. Callers only see plain strings; the key spelling
 * inside each accessor is what ties code to the properties entry.
 */
package de.welberen.draco.tera.firmware.extender.io;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can use these accessors. None of the accessors
 * caches its result, so every call repeats the NbBundle lookup, and the resource is found through
 * the package of Bundle.class.
 */
class Bundle {
    /**
     * Label and tooltip pairs for the log panel's clear and save buttons. If a key is absent from
     * the properties resource, NbBundle throws MissingResourceException rather than returning a
     * fallback, so renaming a key here needs the same change in the resource.
     */
    static String LogPanel_Button_Clear() {
        return NbBundle.getMessage(Bundle.class, "LogPanel.Button.Clear");
    }
    static String LogPanel_Button_Clear_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "LogPanel.Button.Clear.Tooltip");
    }
    static String LogPanel_Button_Save() {
        return NbBundle.getMessage(Bundle.class, "LogPanel.Button.Save");
    }
    static String LogPanel_Button_Save_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "LogPanel.Button.Save.Tooltip");
    }
    /**
     * Column header texts for the status inner panel's table: current date, current version, name,
     * slot and type. Only the text comes from here; the column order is fixed by whichever table
     * model uses them.
     */
    static String StatusIOExtenderFirmwareInnerPanel_column_currentDate() {
        return NbBundle.getMessage(Bundle.class, "StatusIOExtenderFirmwareInnerPanel.column.currentDate");
    }
    static String StatusIOExtenderFirmwareInnerPanel_column_currentVersion() {
        return NbBundle.getMessage(Bundle.class, "StatusIOExtenderFirmwareInnerPanel.column.currentVersion");
    }
    static String StatusIOExtenderFirmwareInnerPanel_column_name() {
        return NbBundle.getMessage(Bundle.class, "StatusIOExtenderFirmwareInnerPanel.column.name");
    }
    static String StatusIOExtenderFirmwareInnerPanel_column_slot() {
        return NbBundle.getMessage(Bundle.class, "StatusIOExtenderFirmwareInnerPanel.column.slot");
    }
    static String StatusIOExtenderFirmwareInnerPanel_column_type() {
        return NbBundle.getMessage(Bundle.class, "StatusIOExtenderFirmwareInnerPanel.column.type");
    }
    /**
     * Dialog texts for the update cancel/overview button, covering the aborted and failed outcomes
     * (text, message and title) and the prompt offering to view the protocol.
     */
    static String UpdateCancelOverviewButton_dialogUpdateAborted_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateAborted.text");
    }
    static String UpdateCancelOverviewButton_dialogUpdateFailed_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateFailed.message");
    }
    static String UpdateCancelOverviewButton_dialogUpdateFailed_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateFailed.text");
    }
    static String UpdateCancelOverviewButton_dialogUpdateFailed_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateFailed.title");
    }
    static String UpdateCancelOverviewButton_dialogViewProtocol_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogViewProtocol.message");
    }
    static String UpdateCancelOverviewButton_dialogViewProtocol_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogViewProtocol.title");
    }
    /**
     * Button caption texts for the update cancel/overview button, one per state it can show:
     * aborting, cancel, done and update.
     */
    static String UpdateCancelOverviewButton_labelAbortingUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.labelAbortingUpdate");
    }
    static String UpdateCancelOverviewButton_labelCancel_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.labelCancel.text");
    }
    static String UpdateCancelOverviewButton_labelDone_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.labelDone.text");
    }
    static String UpdateCancelOverviewButton_labelUpdate_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.labelUpdate.text");
    }
    /**
     * Reload button caption and table column headers for the update inner panel. Its columns
     * (date, id, name, ports, progress, selected, type, version) differ from the upload panel's,
     * so the two panels keep separate keys even where the wording may match.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.buttonReload.text");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_column_date() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.date");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_column_id() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.id");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_column_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.name");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_column_ports() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.ports");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_column_progress() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.progress");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_column_selected() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.selected");
    }
    /**
     * Tooltip for the selected column header, looked up separately from the header text itself.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_column_selected_tooltip() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.selected.tooltip");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_column_type() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.type");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_column_version() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.column.version");
    }
    /**
     * Label and tooltip texts for the update panel's force-update option.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_forceupdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.forceupdate");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_forceupdate_tooltip() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.forceupdate.tooltip");
    }
    /**
     * Title and message pair for the dialog shown when IO board initialisation fails; both are
     * fetched separately so the title and body can be translated independently.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_ioBoardInitFailed_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.ioBoardInitFailed.message");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_ioBoardInitFailed_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.ioBoardInitFailed.title");
    }
    /**
     * Progress and result texts of the update panel: the incomplete-update notice plus the verify
     * and waiting state texts.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_update_incomplete_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.update.incomplete.text");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_verify() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.verify");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_waiting() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.waiting");
    }
    /**
     * Dialog texts for the upload cancel/overview button: the aborted notice, the failed message
     * and text, and the title and message of the prompt asking whether to go on to an update.
     */
    static String UploadCancelOverviewButton_dialogUploadAborted_text() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.dialogUploadAborted.text");
    }
    static String UploadCancelOverviewButton_dialogUploadFailed_message() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.dialogUploadFailed.message");
    }
    static String UploadCancelOverviewButton_dialogUploadFailed_text() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.dialogUploadFailed.text");
    }
    static String UploadCancelOverviewButton_dialogWantUpdate_message() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.dialogWantUpdate.message");
    }
    static String UploadCancelOverviewButton_dialogWantUpdate_title() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.dialogWantUpdate.title");
    }
    /**
     * Button caption texts for the upload cancel/overview button's states: aborting, cancel, done
     * and upload.
     */
    static String UploadCancelOverviewButton_labelAbortingUpload() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.labelAbortingUpload");
    }
    static String UploadCancelOverviewButton_labelCancel_text() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.labelCancel.text");
    }
    static String UploadCancelOverviewButton_labelDone_text() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.labelDone.text");
    }
    static String UploadCancelOverviewButton_labelUpload_text() {
        return NbBundle.getMessage(Bundle.class, "UploadCancelOverviewButton.labelUpload.text");
    }
    /**
     * Reload caption and column headers for the upload inner panel, including both the current and
     * the update date and version, so the table can show installed and offered firmware side by
     * side.
     */
    static String UploadIOExtenderFirmwareInnerPanel_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.buttonReload.text");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_currentDate() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.currentDate");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_currentVersion() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.currentVersion");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_id() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.id");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_name() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.name");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_port() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.port");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_progress() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.progress");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_selected() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.selected");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_type() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.type");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_updateDate() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.updateDate");
    }
    static String UploadIOExtenderFirmwareInnerPanel_column_updateVersion() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.column.updateVersion");
    }
    /**
     * Text for the upload panel's save-files action.
     */
    static String UploadIOExtenderFirmwareInnerPanel_save_files() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.save.files");
    }
    /**
     * The only accessor with an argument: NbBundle formats the stored pattern with MessageFormat
     * and puts value in place of {0}. For example, a pattern "Select {0}" with value 3 yields
     * "Select 3". The key ends in a period and must match the properties entry exactly, including
     * that period.
     */
    static String UploadIOExtenderFirmwareInnerPanel_select_(Object value) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.select.", value);
    }
    /**
     * Upload outcome texts for the aborted, completed and failed cases, fetched one per outcome.
     */
    static String UploadIOExtenderFirmwareInnerPanel_upload_aborted() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.aborted");
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload_completed() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.completed");
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload_failed() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.failed");
    }
    private void Bundle() {
    }
}
