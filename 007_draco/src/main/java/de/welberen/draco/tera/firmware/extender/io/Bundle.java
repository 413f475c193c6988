/*
 * Static accessors return localized texts, each by asking NbBundle for one key in the Bundle
 * properties found through this class's package. Methods without parameters return the stored
 * string unchanged. Methods with Object parameters pass them on, so MessageFormat builds the text
 * with those values in positional slots. The class keeps no state, so the methods may be called in
 * any order.
 */
package de.welberen.draco.tera.firmware.extender.io;

import org.openide.util.NbBundle;

/**
 * Package-private, with package-private static methods, so only classes in this package can reach
 * these texts.
 */
class Bundle {
    /**
     * The key mirrors the method name with underscores turned into dots. A key absent from the
     * properties makes NbBundle throw MissingResourceException when the method runs, not when the
     * class loads.
     */
    static String IOFirmwareTableModel_column_date_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.date.text");
    }
    /**
     * No arguments are passed, so the stored text comes back as written, and braces or single
     * quotes in it are not interpreted.
     */
    static String IOFirmwareTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.name.text");
    }
    /**
     * Resolved for the default locale: a locale-specific properties variant wins if present,
     * otherwise the base file supplies the text.
     */
    static String IOFirmwareTableModel_column_selected_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.selected.text");
    }
    static String IOFirmwareTableModel_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.type.text");
    }
    static String IOFirmwareTableModel_column_version_text() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareTableModel.column.version.text");
    }
    /**
     * The StatusIOExtenderFirmwareInnerPanel keys form their own prefix group. A matching suffix
     * under another prefix is a separate entry that must be translated on its own.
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
     * Three arguments fill {0}, {1} and {2} through MessageFormat; a pattern "{0} of {1}: {2}"
     * with 2, 5 and "ok" gives "2 of 5: ok". This reads the after.verfied key, distinct from the
     * after_verified key read further down.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_after_verfied(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.after.verfied", arg0, arg1, arg2);
    }
    /**
     * Read without formatting, so an apostrophe in this text is kept as is, unlike in keys read
     * with arguments.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_after_verify() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.after.verify");
    }
    /**
     * before.check and before.checked are two keys with their own texts, although the method names
     * differ only by the trailing letters.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_before_check() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before.check");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_before_checked() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before.checked");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_before_downgrade() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before.downgrade");
    }
    /**
     * downgrade and downgrade.Tooltip are separate keys, so a label and its tooltip are translated
     * independently and each needs its own entry.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_downgrade() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.downgrade");
    }
    static String UpdateIOExtenderFirmwareInnerPanel_downgrade_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.downgrade.Tooltip");
    }
    /**
     * The five extimsd methods read separate keys that share one prefix; any one of them missing
     * raises MissingResourceException only when its own method runs.
     */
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
    /**
     * These Update panel status texts have Upload panel counterparts further down with the same
     * suffixes, looked up independently.
     */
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
     * Two arguments become {0} and {1}. A Number is formatted with the locale's number format, so
     * an Integer 1024 prints as "1,024" under an English locale; pass String.valueOf(n) to avoid
     * grouping.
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
     * The single argument fills {0}. A java.util.Date is rendered in the locale's short date and
     * time style, a String is inserted unchanged, and a null argument appears as "null".
     */
    static String UpdateIOExtenderFirmwareInnerPanel_update_time(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.update.time", arg0);
    }
    /**
     * file and files are distinct keys; choosing between them is left to the caller.
     */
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
        // successful, successful.message and successful.title are three keys, and only the title
        // takes an argument.
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.successful");
    }
    static String UploadIOExtenderFirmwareInnerPanel_successful_message() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.successful.message");
    }
    static String UploadIOExtenderFirmwareInnerPanel_successful_title(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.successful.title", arg0);
    }
    static String UploadIOExtenderFirmwareInnerPanel_upload() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload");
    }
    /**
     * The four upload.file methods above aborted each take one argument. If a pattern names {1}
     * while only {0} is supplied, MessageFormat leaves "{1}" in the output rather than failing.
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
    /**
     * Same one-argument form as update.time, but read under the Upload prefix, so the two texts
     * may differ.
     */
    static String UploadIOExtenderFirmwareInnerPanel_upload_time(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.time", arg0);
    }
    private void Bundle() {}

    /**
     * These IOFirmwareUploader reset texts are separate from the
     * UploadIOExtenderFirmwareInnerPanel reset texts below, even though both pairs end in
     * reset.message and reset.title.
     */
    static String IOFirmwareUploader_reset_message() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareUploader.reset.message");
    }

    static String IOFirmwareUploader_reset_title() {
        return NbBundle.getMessage(Bundle.class, "IOFirmwareUploader.reset.title");
    }

    /**
     * Each LogPanel button reads its label and its tooltip from separate keys, so both entries
     * must be present or the matching call throws.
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
     * UpdateCancelOverviewButton texts come in dialog groups of title, message and text entries;
     * each getter returns one entry, and none combines them.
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
     * labelAbortingUpdate has no .text suffix, unlike labelDone.text and labelUpdate.text, so its
     * key differs in shape from its neighbours.
     */
    static String UpdateCancelOverviewButton_labelAbortingUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.labelAbortingUpdate");
    }

    static String UpdateCancelOverviewButton_labelDone_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.labelDone.text");
    }

    static String UpdateCancelOverviewButton_labelUpdate_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.labelUpdate.text");
    }

    /**
     * From here several keys keep underscores after the first dot, as in after_notavailable. Only
     * the first underscore of the method name maps to a dot, so edits must keep the exact key
     * spelling. Two arguments fill {0} and {1}.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_after_notavailable(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.after_notavailable", arg0, arg1);
    }

    /**
     * notavailable2 and notavailable3 take no arguments, so any braces in their stored texts are
     * shown literally.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_after_notavailable2() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.after_notavailable2");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_after_notavailable3() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.after_notavailable3");
    }

    /**
     * Reads the after_verified key, not the after.verfied key read earlier; both take three
     * arguments. In formatted keys a single quote must be doubled: with argument 5, "It''s {0}"
     * yields "It's 5", while a lone quote would hide the placeholder.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_after_verified(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.after_verified", arg0, arg1, arg2);
    }

    /**
     * before_cancel and before_continue are separate keys, and neither takes arguments.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_before_cancel() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before_cancel");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_before_continue() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before_continue");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_before_secondary_cancelled() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before_secondary_cancelled");
    }

    /**
     * Among the before_secondary keys only checked takes arguments, two of them for {0} and {1};
     * cancelled, message and title are read raw.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_before_secondary_checked(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before_secondary_checked", arg0, arg1);
    }

    static String UpdateIOExtenderFirmwareInnerPanel_before_secondary_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before_secondary_message");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_before_secondary_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.before_secondary_title");
    }

    /**
     * In the msd_gpio_err group only msg1 takes arguments, three of them. A caller combining
     * several of these texts needs every key present.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_desc() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_desc");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_msg1(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_msg1", arg0, arg1, arg2);
    }

    static String UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_msg2() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_msg2");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_msg_desc() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_msg_desc");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_title");
    }

    /**
     * The fastUpdate failure texts come in pairs for the cpu, io and osd prefixes: each failed1
     * key is read raw and each failed2 key takes one argument for {0}.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_fastUpdate_cpu_failed1() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_cpu_failed1");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_fastUpdate_cpu_failed2(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_cpu_failed2", arg0);
    }

    static String UpdateIOExtenderFirmwareInnerPanel_fastUpdate_io_failed1() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_io_failed1");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_fastUpdate_io_failed2(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_io_failed2", arg0);
    }

    /**
     * The notsupported message and title are plain lookups of two separate keys.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_fastUpdate_notsupported_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_notsupported_message");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_fastUpdate_notsupported_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_notsupported_title");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_fastUpdate_osd_failed1() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_osd_failed1");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_fastUpdate_osd_failed2(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_osd_failed2", arg0);
    }

    /**
     * init_failed and selectioboards are plain lookups with no formatting.
     */
    static String UpdateIOExtenderFirmwareInnerPanel_init_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.init_failed");
    }

    static String UpdateIOExtenderFirmwareInnerPanel_selectioboards() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOExtenderFirmwareInnerPanel.selectioboards");
    }

    /**
     * UploadCancelOverviewButton keys sit under their own prefix. Unlike the update group, they
     * have no failed-dialog title getter and add dialogWantUpdate and labelCancel entries.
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
     * memory.message1 and memory.message3 each take one argument for {0}; analyze, message2 and
     * title are read raw.
     */
    static String UploadIOExtenderFirmwareInnerPanel_memory_analyze() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.memory.analyze");
    }

    static String UploadIOExtenderFirmwareInnerPanel_memory_message1(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.memory.message1", arg0);
    }

    static String UploadIOExtenderFirmwareInnerPanel_memory_message2() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.memory.message2");
    }

    static String UploadIOExtenderFirmwareInnerPanel_memory_message3(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.memory.message3", arg0);
    }

    static String UploadIOExtenderFirmwareInnerPanel_memory_title() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.memory.title");
    }

    /**
     * notsupported is read raw, while upload.notsupported at the end takes one argument; they are
     * distinct keys.
     */
    static String UploadIOExtenderFirmwareInnerPanel_notsupported() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.notsupported");
    }

    /**
     * The two refreshFileInformation keys are plain lookups with no arguments.
     */
    static String UploadIOExtenderFirmwareInnerPanel_refreshFileInformation_info() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.refreshFileInformation.info");
    }

    static String UploadIOExtenderFirmwareInnerPanel_refreshFileInformation_successful() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.refreshFileInformation.successful");
    }

    /**
     * reset, reset.message and reset.title are three separate plain keys under the Upload prefix.
     */
    static String UploadIOExtenderFirmwareInnerPanel_reset() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.reset");
    }

    static String UploadIOExtenderFirmwareInnerPanel_reset_message() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.reset.message");
    }

    static String UploadIOExtenderFirmwareInnerPanel_reset_title() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.reset.title");
    }

    /**
     * Unlike the other upload.file keys, aborted takes no argument, so a {0} in its text would
     * appear literally.
     */
    static String UploadIOExtenderFirmwareInnerPanel_upload_file_aborted() {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.file.aborted");
    }

    /**
     * Passes exactly one argument for {0}; MessageFormat would ignore extra arguments if more were
     * passed.
     */
    static String UploadIOExtenderFirmwareInnerPanel_upload_notsupported(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOExtenderFirmwareInnerPanel.upload.notsupported", arg0);
    }
}
