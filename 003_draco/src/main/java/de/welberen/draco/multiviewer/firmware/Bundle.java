/*
 * Supplies localized texts for the firmware update screens. Each static method looks up one fixed
 * key with NbBundle.getMessage, which reads the Bundle resource in this class's package for the
 * current locale, and forwards any arguments so they fill the {0}, {1}, … placeholders of that
 * text in order. Nothing is cached or shared between calls, so the methods can be called in any
 * order. A key absent from the resource makes the call throw MissingResourceException.
 */
package de.welberen.draco.multiviewer.firmware;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in the firmware package can use these texts. Renaming a method
 * does not change the key it reads, because each key is a separate string literal.
 */
class Bundle {

    /**
     * Keys are resolved at run time, so a mistyped key fails only when its method is called, not
     * when the code compiles.
     */
    static String ButtonPanelUtils_labelChangeDirectory_text() {
        return NbBundle.getMessage(Bundle.class, "ButtonPanelUtils.labelChangeDirectory.text");
    }

    static String JPanelUpdateFirmware_labelPanelTitle_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateFirmware.labelPanelTitle.text");
    }

    /**
     * The text and its tooltip use separate keys ending in .text and .tooltip, so either wording
     * can change without touching the other.
     */
    static String JPanelUpdateFirmware_overwriteactivefirmware_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateFirmware.overwriteactivefirmware.text");
    }

    static String JPanelUpdateFirmware_overwriteactivefirmware_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateFirmware.overwriteactivefirmware.tooltip");
    }

    /**
     * Methods without arguments return the stored string as is. Methods with arguments pass it
     * through MessageFormat, where a single quote in the resource text must be written twice to
     * appear.
     */
    static String UpdateCancelOverviewButton_dialogUpdateAborted_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateAborted.message");
    }

    /**
     * host_name fills {0} of the title. For example, "sw-1" appears wherever the title text writes
     * {0}.
     */
    static String UpdateCancelOverviewButton_dialogUpdateAborted_title(Object host_name) {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateAborted.title", host_name);
    }

    static String UpdateCancelOverviewButton_dialogUpdateFailed_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateFailed.message");
    }

    static String UpdateCancelOverviewButton_dialogUpdateFailed_title(Object host_name) {
        return NbBundle.getMessage(Bundle.class, "UpdateCancelOverviewButton.dialogUpdateFailed.title", host_name);
    }

    /**
     * This key differs from UpdateFirmwareInnerPanel.labelAbortingUpdate, so the button and the
     * inner panel can show different wording.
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

    static String UpdateFirmwareInnerPanel_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.buttonReload.text");
    }

    /**
     * Column headers are looked up anew on every call rather than stored, so each call reflects
     * the locale in effect at that moment.
     */
    static String UpdateFirmwareInnerPanel_column_currentVersion() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.currentVersion");
    }

    static String UpdateFirmwareInnerPanel_column_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel_column_name");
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

    static String UpdateFirmwareInnerPanel_column_type() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.type");
    }

    static String UpdateFirmwareInnerPanel_column_updateVersion() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.column.updateVersion");
    }

    /**
     * The GPIO update has one shared title, with separate descriptions for its two variants; none
     * of them take arguments.
     */
    static String UpdateFirmwareInnerPanel_firmware_gpio_update_huswitch_desc() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.firmware.gpio.update.huswitch.desc");
    }

    static String UpdateFirmwareInnerPanel_firmware_gpio_update_msd_desc() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.firmware.gpio.update.msd.desc");
    }

    static String UpdateFirmwareInnerPanel_firmware_gpio_update_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.firmware.gpio.update.title");
    }

    static String UpdateFirmwareInnerPanel_firmware_hdmi2dp_update_desc(Object firmware) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.firmware.hdmi2dp.update.desc", firmware);
    }

    static String UpdateFirmwareInnerPanel_firmware_hdmi2dp_update_title(Object firmware) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.firmware.hdmi2dp.update.title", firmware);
    }

    /**
     * firmware fills {0} and second_firmware fills {1}, so swapping the arguments swaps the names
     * in the message.
     */
    static String UpdateFirmwareInnerPanel_firmware_update_multiple_notsupported(Object firmware, Object second_firmware) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.firmware.update.multiple.notsupported", firmware, second_firmware);
    }

    static String UpdateFirmwareInnerPanel_firmware_update_notsupported(Object firmware) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.firmware.update.notsupported", firmware);
    }

    static String UpdateFirmwareInnerPanel_incomplete() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.incomplete");
    }

    static String UpdateFirmwareInnerPanel_labelAbortingUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.labelAbortingUpdate");
    }

    static String UpdateFirmwareInnerPanel_labelSelectDirectory_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.labelSelectDirectory.text");
    }

    /**
     * The three values fill {0}, {1} and {2} in the order current, update, dependency. The
     * downgrade message below uses the same order for its first two.
     */
    static String UpdateFirmwareInnerPanel_matlos_dependency_message(Object current_version, Object update_version, Object dependency_version) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.dependency.message", current_version, update_version, dependency_version);
    }

    static String UpdateFirmwareInnerPanel_matlos_dependency_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.dependency.title");
    }

    static String UpdateFirmwareInnerPanel_matlos_downgrade_message(Object current_version, Object update_version) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.downgrade.message", current_version, update_version);
    }

    static String UpdateFirmwareInnerPanel_matlos_restart() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.matlos.restart");
    }

    /**
     * error_message, firmware_name and slot fill {0}, {1} and {2}. If slot is a Number,
     * MessageFormat applies locale grouping, so 1234 may show as 1,234 in English, while a String
     * slot is inserted unchanged.
     */
    static String UpdateFirmwareInnerPanel_reset_error(Object error_message, Object firmware_name, Object slot) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.reset.error", error_message, firmware_name, slot);
    }

    static String UpdateFirmwareInnerPanel_restart_ok() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.restart.ok");
    }

    static String UpdateFirmwareInnerPanel_restart_required() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.restart.required");
    }

    /**
     * The saveStatus keys make up one dialog: the title takes host_name as {0}, while the message,
     * the save, skip and cancel labels and the failed text take no arguments.
     */
    static String UpdateFirmwareInnerPanel_saveStatus_cancel() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.cancel");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.failed");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.message");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_save() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.save");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_skip() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.skip");
    }

    static String UpdateFirmwareInnerPanel_saveStatus_title(Object host_name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.saveStatus.title", host_name);
    }

    /**
     * name fills {0} of the selection text.
     */
    static String UpdateFirmwareInnerPanel_select(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.select", name);
    }

    static String UpdateFirmwareInnerPanel_selection_options() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.selection.options");
    }

    static String UpdateFirmwareInnerPanel_slot() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.slot");
    }

    static String UpdateFirmwareInnerPanel_tab_slots() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.tab.slots");
    }

    /**
     * The timeout title and message take no arguments, so they read the same in every case.
     */
    static String UpdateFirmwareInnerPanel_timeout_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.timeout.message");
    }

    static String UpdateFirmwareInnerPanel_timeout_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.timeout.title");
    }

    /**
     * name fills {0} and error fills {1}. The multiple variant below moves error to {2} after
     * second_name, so the single and multiple keys cannot share one argument list.
     */
    static String UpdateFirmwareInnerPanel_update_failed(Object name, Object error) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.failed", name, error);
    }

    static String UpdateFirmwareInnerPanel_update_finished(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.finished", name);
    }

    static String UpdateFirmwareInnerPanel_update_multiple_failed(Object name, Object second_name, Object error) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.multiple.failed", name, second_name, error);
    }

    /**
     * For the multiple finished and started texts, name fills {0} and second_name fills {1},
     * matching the single forms that take name alone as {0}.
     */
    static String UpdateFirmwareInnerPanel_update_multiple_finished(Object name, Object second_name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.multiple.finished", name, second_name);
    }

    static String UpdateFirmwareInnerPanel_update_multiple_started(Object name, Object second_name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.multiple.started", name, second_name);
    }

    static String UpdateFirmwareInnerPanel_update_started(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.started", name);
    }

    static String UpdateFirmwareInnerPanel_update_successful() {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.update.successful");
    }

    /**
     * The four values fill {0} to {3} as name, slot, updated_version, current_version. Here the
     * updated version comes before the current one, the reverse of the matlos messages.
     */
    static String UpdateFirmwareInnerPanel_verify(Object name, Object slot, Object updated_version, Object current_version) {
        return NbBundle.getMessage(Bundle.class, "UpdateFirmwareInnerPanel.verify", name, slot, updated_version, current_version);
    }

    /**
     * Blocks instantiation; all access goes through the static methods.
     */
    private Bundle() {
    }
}
