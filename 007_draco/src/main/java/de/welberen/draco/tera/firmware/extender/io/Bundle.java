package de.welberen.draco.tera.firmware.extender.io;

import org.openide.util.NbBundle;

/**
 * Localized texts for the IO extender firmware panels. Each method reads one key from the
 * Bundle.properties in this package via NbBundle. A missing key throws MissingResourceException
 * when the text is requested, not at class load.
 */
class Bundle {
    static String IOFirmwareTableModel_column_date_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.date.text");
    }
    static String IOFirmwareTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.name.text");
    }
    static String IOFirmwareTableModel_column_selected_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.selected.text");
    }
    static String IOFirmwareTableModel_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.type.text");
    }
    static String IOFirmwareTableModel_column_version_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.version.text");
    }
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
     * The three arguments fill {0}, {1} and {2} of the pattern, in MessageFormat style. The key
     * spelling must match the properties file exactly.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_after_verfied(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.after.verfied", arg0, arg1, arg2);
    }
    static String UpdateIOExtenderFirmwareInnerPanel_after_verify() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.after.verify");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_before_check() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before.check");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_before_checked() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before.checked");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_before_downgrade() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before.downgrade");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_downgrade() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.downgrade");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_downgrade_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.downgrade.Tooltip");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_extimsd_cancel() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extimsd.cancel");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_extimsd_cancelled() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extimsd.cancelled");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_extimsd_continue() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extimsd.continue");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_extimsd_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extimsd.message");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_extimsd_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extimsd.title");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_finished() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.finished");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_incomplete() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.incomplete");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.messages");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_noupdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.noupdate");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_progress() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.progress");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_save() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.save");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_successful() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.successful");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_update() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.update");
    }
    /**
     * Two arguments fill {0} and {1} of the pattern.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_update_board_complete(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.update.board.complete", arg0, arg1);
    }
    static String UpdateIOExtenderFirmwareInnerPanel_update_extender_init() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.update.extender.init");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_update_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.update.start");
    }
    /**
     * The single argument fills {0} of the pattern.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_update_time(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.update.time", arg0);
    }
    static String UploadIOExtenderFirmwareInnerPanel_file() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.file");
    }
    static String UploadIOExtenderFirmwareInnerPanel_files() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.files");
    }
    static String UploadIOExtenderFirmwareInnerPanel_finished() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.finished");
    }
    static String UploadIOExtenderFirmwareInnerPanel_incomplete() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.incomplete");
    }
    static String UploadIOExtenderFirmwareInnerPanel_init() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.init");
    }
    static String UploadIOExtenderFirmwareInnerPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.messages");
    }
    static String UploadIOExtenderFirmwareInnerPanel_noupdate() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.noupdate");
    }
    static String UploadIOExtenderFirmwareInnerPanel_progress() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.progress");
    }
    static String UploadIOExtenderFirmwareInnerPanel_save() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.save");
    }
    static String UploadIOExtenderFirmwareInnerPanel_successful() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.successful");
    }
    static String UploadIOExtenderFirmwareInnerPanel_successful_message() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.successful.message");
    }
    /**
     * The single argument fills {0} of the title pattern.
     */
    static String UploadIOExtenderFirmwareInnerPanel_successful_title(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.successful.title", arg0);
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload");
    }
    /**
     * The four upload file texts each take one argument for {0}. Keep the properties patterns in
     * step with these signatures.
     */
    static String UploadIOExtenderFirmwareInnerPanel_upload_file_completed(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.file.completed", arg0);
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload_file_failed(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.file.failed", arg0);
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload_file_retry(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.file.retry", arg0);
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload_file_start(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.file.start", arg0);
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload_start() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.start");
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload_time(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.time", arg0);
    }
    private void Bundle() {}
}
