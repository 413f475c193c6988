/*
 * Looks up localized text for the firmware status and update panels from this package's resource
 * bundle, with one static accessor per key. Each method passes Bundle.class and a fixed key string
 * to NbBundle.getMessage. NbBundle resolves Bundle.class to the properties bundle named Bundle in
 * this same package and picks the variant for the current locale. Methods that take arguments
 * forward them, in declared order, as MessageFormat parameters {0}, {1} and so on; the rest return
 * the stored string unformatted. No state is kept here, so calls need no order and each call
 * repeats the lookup.
 */
package de.welberen.draco.tera.firmware;

import org.openide.util.NbBundle;

/**
 * The class and its static members are package-private, so only classes in this package can reach
 * these strings. The key names start with the names of those callers, such as JPanelUpdateFirmware
 * or UpdateFirmwareInnerPanel.
 */
class Bundle {

    /**
     * Each accessor's name is its key with dots turned into underscores, so renaming a key in the
     * properties file means renaming the method and its string together. A key missing from every
     * locale's file makes NbBundle throw MissingResourceException at the call, not at startup.
     */
    static String ButtonPanelUtils_labelChangeDirectory_text() {
        return NbBundle.getMessage(Bundle.class, "ButtonPanelUtils.labelChangeDirectory.text");
    }

    /**
     * The matrix and snmp pairs below differ only in the key suffix. Callers pick one variant per
     * panel kind, so both keys must exist even if one panel type is never shown in a given
     * installation.
     */
    static String JPanelStatusFirmware_labelPanelTitle_matrix_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelStatusFirmware.labelPanelTitle.matrix.text");
    }

    static String JPanelStatusFirmware_labelPanelTitle_snmp_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelStatusFirmware.labelPanelTitle.snmp.text");
    }

    /**
     * Without arguments, NbBundle returns the string exactly as stored with no MessageFormat pass,
     * so a single apostrophe or a brace in these values shows up literally.
     */
    static String JPanelStatusFirmware_tab_firmware_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelStatusFirmware.tab.firmware.text");
    }

    static String JPanelUpdateFirmware_labelPanelTitle_matrix_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateFirmware.labelPanelTitle.matrix.text");
    }

    static String JPanelUpdateFirmware_labelPanelTitle_snmp_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateFirmware.labelPanelTitle.snmp.text");
    }

    /**
     * The overwrite active firmware option keeps its text and tooltip under one stem as two
     * separate keys. Defining only the text key makes the tooltip accessor throw
     * MissingResourceException when it is called.
     */
    static String JPanelUpdateFirmware_overwriteactivefirmware_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateFirmware.overwriteactivefirmware.text");
    }

    static String JPanelUpdateFirmware_overwriteactivefirmware_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateFirmware.overwriteactivefirmware.tooltip");
    }

    /**
     * The column header keys of StatusFirmwareInnerPanel are read separately from the similarly
     * named UpdateFirmwareInnerPanel keys further down. The two tables can therefore carry
     * different wording for the same column.
     */
    static String StatusFirmwareInnerPanel_column_currentVersion() {
        return NbBundle.getMessage(Bundle.class, "StatusFirmwareInnerPanel.column.currentVersion");
    }

    static String StatusFirmwareInnerPanel_column_ports() {
        return NbBundle.getMessage(Bundle.class, "StatusFirmwareInnerPanel.column.ports");
    }

    static String StatusFirmwareInnerPanel_column_serial() {
        return NbBundle.getMessage(Bundle.class, "StatusFirmwareInnerPanel.column.serial");
    }

    static String StatusFirmwareInnerPanel_column_status() {
        return NbBundle.getMessage(Bundle.class, "StatusFirmwareInnerPanel.column.status");
    }

    static String StatusFirmwareInnerPanel_column_type() {
        return NbBundle.getMessage(Bundle.class, "StatusFirmwareInnerPanel.column.type");
    }

    static String StatusFirmwareInnerPanel_name() {
        return NbBundle.getMessage(Bundle.class, "StatusFirmwareInnerPanel.name");
    }

    /**
     * Two keys end in slot: this one and UpdateFirmwareInnerPanel.slot. They are separate entries,
     * and changing one value leaves the other as it was.
     */
    static String StatusFirmwareInnerPanel_slot() {
        return NbBundle.getMessage(Bundle.class, "StatusFirmwareInnerPanel.slot");
    }

    /**
     * The dialog messages here take no arguments, while the matching title methods take the host
     * name. Only the title text can therefore name the affected host.
     */
    static String UpdateCancelOverviewButton_dialogUpdateAborted_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateAborted.message");
    }

    /**
     * The host name becomes {0} in the title pattern through MessageFormat. A null host prints as
     * the text null, and a Number argument would be formatted with the locale's digit grouping,
     * for example 1234 as 1,234 in English.
     */
    static String UpdateCancelOverviewButton_dialogUpdateAborted_title(Object hostName) {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateAborted.title", hostName);
    }

    static String UpdateCancelOverviewButton_dialogUpdateFailed_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateFailed.message");
    }

    static String UpdateCancelOverviewButton_dialogUpdateFailed_title(Object hostName) {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateFailed.title", hostName);
    }

    static String UpdateCancelOverviewButton_dialogUpdateSkipped_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateSkipped.message");
    }

    static String UpdateCancelOverviewButton_dialogUpdateSkipped_title(Object hostName) {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateSkipped.title", hostName);
    }

    /**
     * Both this class and UpdateFirmwareInnerPanel have a labelAbortingUpdate key, and each is
     * looked up independently of the other.
     */
    static String UpdateCancelOverviewButton_labelAbortingUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.labelAbortingUpdate");
    }

    /**
     * Cancel, Done and Update are three separate keys. A caller that switches the button's text as
     * an update moves along reads each label fresh at that moment.
     */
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
     * Two arguments fill {0} with currentVersion and {1} with updateVersion. MessageFormat goes
     * only by index, so swapping them at the call site swaps them in the text. Because this path
     * does run MessageFormat, a literal apostrophe in the stored pattern must be written twice or
     * it starts a quoted section.
     */
    static String UpdateFirmwareInnerPanel_34_message(Object currentVersion, Object updateVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.34.message", currentVersion, updateVersion);
    }

    static String UpdateFirmwareInnerPanel_34_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.34.title");
    }

    /**
     * Uses the same two-slot layout as the 34 pair but under its own number. The properties file
     * can word the two cases differently while callers pass the versions in the same order.
     */
    static String UpdateFirmwareInnerPanel_38_message(Object currentVersion, Object updateVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.38.message", currentVersion, updateVersion);
    }

    static String UpdateFirmwareInnerPanel_38_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.38.title");
    }

    /**
     * The downgrade message for 576 takes no versions. The matlos downgrade message below, by
     * contrast, receives both the current and the update version.
     */
    static String UpdateFirmwareInnerPanel_576_downgrade_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.576.downgrade.message");
    }

    static String UpdateFirmwareInnerPanel_576_downgrade_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.576.downgrade.title");
    }

    static String UpdateFirmwareInnerPanel_autorestart_option_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.autorestart.option.message");
    }

    static String UpdateFirmwareInnerPanel_autorestart_option_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.autorestart.option.title");
    }

    /**
     * The parallel and sequential button labels are separate keys, read again at each call.
     */
    static String UpdateFirmwareInnerPanel_btn_update_parallel() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.btn.update.parallel");
    }

    static String UpdateFirmwareInnerPanel_btn_update_sequential() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.btn.update.sequential");
    }

    /**
     * Three arguments map to {0} name, {1} slot and {2} updatedVersion.
     * UpdateFirmwareInnerPanel_verify further down adds currentVersion as {3}, so its pattern can
     * show both versions while this one cannot.
     */
    static String UpdateFirmwareInnerPanel_bundle_verify(Object name, Object slot, Object updatedVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.bundle.verify", name, slot, updatedVersion);
    }

    static String UpdateFirmwareInnerPanel_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.buttonReload.text");
    }

    static String UpdateFirmwareInnerPanel_column_currentVersion() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.currentVersion");
    }

    static String UpdateFirmwareInnerPanel_column_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.name");
    }

    static String UpdateFirmwareInnerPanel_column_progress() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.progress");
    }

    static String UpdateFirmwareInnerPanel_column_selected() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.selected");
    }

    static String UpdateFirmwareInnerPanel_column_selected_tooltip() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.selected.tooltip");
    }

    static String UpdateFirmwareInnerPanel_column_status() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.status");
    }

    static String UpdateFirmwareInnerPanel_column_type() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.type");
    }

    static String UpdateFirmwareInnerPanel_column_updateVersion() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.updateVersion");
    }

    /**
     * The single displayName argument fills {0}. This message has no title accessor of its own, so
     * a caller showing it in a dialog must take the title from another key.
     */
    static String UpdateFirmwareInnerPanel_fanandpower_dependency_message(Object displayName) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.fanandpower.dependency.message", displayName);
    }

    static String UpdateFirmwareInnerPanel_flex_downgrade_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.flex.downgrade.message");
    }

    static String UpdateFirmwareInnerPanel_flex_downgrade_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.flex.downgrade.title");
    }

    static String UpdateFirmwareInnerPanel_incomplete() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.incomplete");
    }

    /**
     * updateVersion is the only parameter and lands in {0}.
     */
    static String UpdateFirmwareInnerPanel_ipcu_message(Object updateVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.ipcu.message", updateVersion);
    }

    static String UpdateFirmwareInnerPanel_ipgateway_downgrade_message(Object firmwareVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.ipgateway.downgrade.message", firmwareVersion);
    }

    static String UpdateFirmwareInnerPanel_ipgateway_downgrade_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.ipgateway.downgrade.title");
    }

    static String UpdateFirmwareInnerPanel_labelAbortingUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.labelAbortingUpdate");
    }

    static String UpdateFirmwareInnerPanel_labelSelectDirectory_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.labelSelectDirectory.text");
    }

    static String UpdateFirmwareInnerPanel_matlapp_not_loaded_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlapp.not.loaded.message");
    }

    static String UpdateFirmwareInnerPanel_matlapp_not_loaded_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlapp.not.loaded.title");
    }

    static String UpdateFirmwareInnerPanel_matlapp_not_supported_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlapp.not.supported.message");
    }

    static String UpdateFirmwareInnerPanel_matlapp_not_supported_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlapp.not.supported.title");
    }

    /**
     * Among the dependency messages, the matlos one a few lines down also passes currentVersion
     * and so has three slots. The matlos app and pxp ones pass two: updateVersion as {0} and
     * dependencyVersion as {1}.
     */
    static String UpdateFirmwareInnerPanel_matlos_app_dependency_message(Object updateVersion, Object dependencyVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.app.dependency.message", updateVersion, dependencyVersion);
    }

    static String UpdateFirmwareInnerPanel_matlos_app_dependency_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.app.dependency.title");
    }

    /**
     * Argument order here is currentVersion {0}, updateVersion {1}, dependencyVersion {2}. A
     * pattern that uses {3} or beyond keeps that placeholder as literal text, because
     * MessageFormat has no argument to put there.
     */
    static String UpdateFirmwareInnerPanel_matlos_dependency_message(Object currentVersion, Object updateVersion, Object dependencyVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.dependency.message", currentVersion, updateVersion, dependencyVersion);
    }

    static String UpdateFirmwareInnerPanel_matlos_dependency_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.dependency.title");
    }

    static String UpdateFirmwareInnerPanel_matlos_downgrade_message(Object currentVersion, Object updateVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.downgrade.message", currentVersion, updateVersion);
    }

    static String UpdateFirmwareInnerPanel_matlos_restart() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.restart");
    }

    /**
     * The matlosd text is split into two keys with no arguments, so a caller can show or join them
     * separately. Neither one passes through MessageFormat.
     */
    static String UpdateFirmwareInnerPanel_matlosd_message1() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlosd.message1");
    }

    static String UpdateFirmwareInnerPanel_matlosd_message2() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlosd.message2");
    }

    static String UpdateFirmwareInnerPanel_matpsnmp_restart() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matpsnmp.restart");
    }

    static String UpdateFirmwareInnerPanel_matxio8_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matxio8.message");
    }

    static String UpdateFirmwareInnerPanel_matxio8_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matxio8.title");
    }

    static String UpdateFirmwareInnerPanel_mindspeed_dependency_message(Object updateVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.mindspeed.dependency.message", updateVersion);
    }

    static String UpdateFirmwareInnerPanel_mindspeed_dependency_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.mindspeed.dependency.title");
    }

    static String UpdateFirmwareInnerPanel_pic_bootloader_mode() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pic.bootloader.mode");
    }

    /**
     * The downgrade variant takes the same two arguments as the plain pxp app dependency message,
     * in the same order. One call site can therefore switch keys without reordering values.
     */
    static String UpdateFirmwareInnerPanel_pxp_app_dependency_downgrade_message(Object updateVersion, Object dependencyVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.app.dependency.downgrade.message", updateVersion, dependencyVersion);
    }

    static String UpdateFirmwareInnerPanel_pxp_app_dependency_downgrade_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.app.dependency.downgrade.title");
    }

    static String UpdateFirmwareInnerPanel_pxp_app_dependency_message(Object updateVersion, Object dependencyVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.app.dependency.message", updateVersion, dependencyVersion);
    }

    static String UpdateFirmwareInnerPanel_pxp_app_dependency_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.app.dependency.title");
    }

    static String UpdateFirmwareInnerPanel_pxp_downgrade_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.downgrade.message");
    }

    static String UpdateFirmwareInnerPanel_pxp_downgrade_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.downgrade.title");
    }

    static String UpdateFirmwareInnerPanel_pxp_os_dependency_message(Object updateVersion, Object dependencyVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.os.dependency.message", updateVersion, dependencyVersion);
    }

    static String UpdateFirmwareInnerPanel_pxp_os_dependency_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.os.dependency.title");
    }

    static String UpdateFirmwareInnerPanel_pxp_update_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.update.message");
    }

    static String UpdateFirmwareInnerPanel_pxp_update_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.pxp.update.title");
    }

    /**
     * errorMessage, firmwareName and slot fill {0}, {1} and {2}. Because the error text comes
     * first, a pattern that puts the firmware name before it must reference {1} before {0}.
     */
    static String UpdateFirmwareInnerPanel_reset_error(Object errorMessage, Object firmwareName, Object slot) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.reset.error", errorMessage, firmwareName, slot);
    }

    static String UpdateFirmwareInnerPanel_restart_finished_ioboard() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.restart.finished.ioboard");
    }

    static String UpdateFirmwareInnerPanel_restart_ioboard() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.restart.ioboard");
    }

    static String UpdateFirmwareInnerPanel_restart_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.restart.message");
    }

    static String UpdateFirmwareInnerPanel_restart_ok() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.restart.ok");
    }

    static String UpdateFirmwareInnerPanel_restart_required() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.restart.required");
    }

    /**
     * Titles that take a host name place it in {0}: this one, the save status titles and the
     * sequential update title.
     */
    static String UpdateFirmwareInnerPanel_restart_title(Object hostName) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.restart.title", hostName);
    }

    static String UpdateFirmwareInnerPanel_retry_update() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.retry.update");
    }

    /**
     * The save status prompts come in a matrix set and an snmp set, each with title, message, save
     * and failed keys. The cancel and skip labels are shared by both sets.
     */
    static String UpdateFirmwareInnerPanel_saveStatus_cancel() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.cancel");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_matrix_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.matrix.failed");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_matrix_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.matrix.message");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_matrix_save() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.matrix.save");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_matrix_title(Object hostName) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.matrix.title", hostName);
    }

    static String UpdateFirmwareInnerPanel_saveStatus_skip() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.skip");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_snmp_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.snmp.failed");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_snmp_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.snmp.message");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_snmp_save() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.snmp.save");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_snmp_title(Object hostName) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.snmp.title", hostName);
    }

    /**
     * name fills {0} of the select prompt.
     */
    static String UpdateFirmwareInnerPanel_select(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.select", name);
    }

    static String UpdateFirmwareInnerPanel_selection_options() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.selection.options");
    }

    static String UpdateFirmwareInnerPanel_sequential_btn_abort() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.sequential.btn.abort");
    }

    static String UpdateFirmwareInnerPanel_sequential_btn_continue() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.sequential.btn.continue");
    }

    static String UpdateFirmwareInnerPanel_sequential_message(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.sequential.message", name);
    }

    static String UpdateFirmwareInnerPanel_sequential_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.sequential.title");
    }

    static String UpdateFirmwareInnerPanel_slot() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.slot");
    }

    static String UpdateFirmwareInnerPanel_tab_extender() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.tab.extender");
    }

    static String UpdateFirmwareInnerPanel_tab_slots() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.tab.slots");
    }

    /**
     * The timeout title and message take no arguments, so the text cannot name the host or module
     * involved.
     */
    static String UpdateFirmwareInnerPanel_timeout_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.timeout.message");
    }

    static String UpdateFirmwareInnerPanel_timeout_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.timeout.title");
    }

    /**
     * name is {0} and error is {1}. Any object works as error; MessageFormat renders an object
     * that is neither a Number nor a Date with toString(), so an exception shows its class name
     * and message.
     */
    static String UpdateFirmwareInnerPanel_update_failed(Object name, Object error) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.failed", name, error);
    }

    static String UpdateFirmwareInnerPanel_update_finished(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.finished", name);
    }

    /**
     * Three arguments fill name {0}, error {1} and message {2}. message2 carries no arguments and
     * can be appended as a fixed second part.
     */
    static String UpdateFirmwareInnerPanel_update_pic_failed_message1(Object name, Object error, Object message) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.pic.failed.message1", name, error, message);
    }

    static String UpdateFirmwareInnerPanel_update_pic_failed_message2() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.pic.failed.message2");
    }

    static String UpdateFirmwareInnerPanel_update_pic_failed_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.pic.failed.title");
    }

    static String UpdateFirmwareInnerPanel_update_sequential_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.sequential.message");
    }

    /**
     * Only the title of the sequential update dialog takes the host name; its message is fixed
     * text.
     */
    static String UpdateFirmwareInnerPanel_update_sequential_title(Object hostName) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.sequential.title", hostName);
    }

    static String UpdateFirmwareInnerPanel_update_started(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.started", name);
    }

    static String UpdateFirmwareInnerPanel_update_successful() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.successful");
    }

    static String UpdateFirmwareInnerPanel_validation_incomplete_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.validation.incomplete.message");
    }

    /**
     * This is the only accessor with four arguments: name {0}, slot {1}, updatedVersion {2} and
     * currentVersion {3}. The updated version comes before the current one, the opposite of the
     * order in the 34, 38 and matlos downgrade messages.
     */
    static String UpdateFirmwareInnerPanel_verify(Object name, Object slot, Object updatedVersion, Object currentVersion) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.verify", name, slot, updatedVersion, currentVersion);
    }

    /**
     * The private constructor stops the class from being instantiated, since it only exposes
     * static lookups.
     */
    private Bundle() {
    }

    /**
     * The reload label for AbstractFirmwarePanel is its own key, separate from
     * UpdateFirmwareInnerPanel.buttonReload.text, so the two buttons can read differently.
     */
    static String AbstractFirmwarePanel_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "AbstractFirmwarePanel.buttonReload.text");
    }

    /**
     * The protocol panel's Clear and Save buttons each have a label key and a tooltip key. All
     * four return plain stored text without formatting.
     */
    static String FirmwareUpdateProtocolPanel_Button_Clear() {
        return NbBundle.getMessage(Bundle.class, "FirmwareUpdateProtocolPanel.Button.Clear");
    }

    static String FirmwareUpdateProtocolPanel_Button_Clear_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "FirmwareUpdateProtocolPanel.Button.Clear.Tooltip");
    }

    static String FirmwareUpdateProtocolPanel_Button_Save() {
        return NbBundle.getMessage(Bundle.class, "FirmwareUpdateProtocolPanel.Button.Save");
    }

    static String FirmwareUpdateProtocolPanel_Button_Save_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "FirmwareUpdateProtocolPanel.Button.Save.Tooltip");
    }
}
