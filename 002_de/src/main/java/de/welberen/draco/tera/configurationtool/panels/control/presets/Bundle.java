/*
 * Provides the localized texts of the presets panel, one static accessor per resource key. Every
 * accessor passes its key to NbBundle.getMessage with Bundle.class, so the text comes from the
 * Bundle resource of this package and follows the current locale. The class holds no state, and
 * any method can be called from any code in the package without setup. PresetButton reads its
 * button, delete and save dialog texts here, and PresetDataNode reads its property sheet labels
 * here.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets;

import org.openide.util.NbBundle;

/**
 * Package-private holder of the accessors, so only classes in this presets package can read these
 * texts. Each method name is its key with dots replaced by underscores, and the key must exist in
 * the package's Bundle resource for the lookup to succeed.
 */
class Bundle {

    /**
     * Keys with the JPanelPresets prefix come first, ordered by key name. Each call looks the text
     * up again instead of caching it.
     */
    static String JPanelPresets_HideDevice() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.HideDevice");
    }

    static String JPanelPresets_HideDevice_inactive() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.HideDevice.inactive");
    }

    static String JPanelPresets_HideDevice_inactive_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.HideDevice.inactive.tooltip");
    }

    static String JPanelPresets_HideDevice_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.HideDevice.tooltip");
    }

    static String JPanelPresets_Private_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.Private.tooltip");
    }

    static String JPanelPresets_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.Title");
    }

    static String JPanelPresets_buttonSend_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.buttonSend.text");
    }

    static String JPanelPresets_changed_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.changed.message");
    }

    static String JPanelPresets_changed_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.changed.title");
    }

    /**
     * The configmismatch pair is a message and a title, the same pairing used by the changed,
     * savebeforesend, delete confirm, overwrite, new, notsaved and switch keys.
     */
    static String JPanelPresets_configmismatch_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.configmismatch.message");
    }

    static String JPanelPresets_configmismatch_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.configmismatch.title");
    }

    static String JPanelPresets_failed_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.failed.text");
    }

    static String JPanelPresets_header_console() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.header.console");
    }

    static String JPanelPresets_header_cpu() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.header.cpu");
    }

    static String JPanelPresets_savebeforesend_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.savebeforesend.message");
    }

    static String JPanelPresets_savebeforesend_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.savebeforesend.title");
    }

    static String JPanelPresets_successful_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.successful.text");
    }

    /**
     * PresetButton.delete shows this message with the title accessor below in its yes/no
     * confirmation, but only when called with verbose set to true.
     */
    static String PresetButton_delete_confirm_message() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.delete.confirm.message");
    }

    static String PresetButton_delete_confirm_title() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.delete.confirm.title");
    }

    static String PresetButton_delete_text() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.delete.text");
    }

    /**
     * Initial label text of every new PresetButton, shown until a save renames the button after
     * its file.
     */
    static String PresetButton_new() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.new");
    }

    static String PresetButton_overwrite_message() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.overwrite.message");
    }

    static String PresetButton_overwrite_title() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.overwrite.title");
    }

    /**
     * The PresetDataNode keys label the property rows and the two property sets that
     * PresetDataNode builds for a preset.
     */
    static String PresetDataNode_configname() {
        return NbBundle.getMessage(Bundle.class, "PresetDataNode.configname");
    }

    static String PresetDataNode_currentConfigProperties_name() {
        return NbBundle.getMessage(Bundle.class, "PresetDataNode.currentConfigProperties.name");
    }

    static String PresetDataNode_devicename() {
        return NbBundle.getMessage(Bundle.class, "PresetDataNode.devicename");
    }

    static String PresetDataNode_lastmodified() {
        return NbBundle.getMessage(Bundle.class, "PresetDataNode.lastmodified");
    }

    static String PresetDataNode_macroProperties_name() {
        return NbBundle.getMessage(Bundle.class, "PresetDataNode.macroProperties.name");
    }

    static String PresetDataNode_macroname() {
        return NbBundle.getMessage(Bundle.class, "PresetDataNode.macroname");
    }

    static String PresetsButtonPanel_new_message() {
        return NbBundle.getMessage(Bundle.class, "PresetsButtonPanel.new.message");
    }

    static String PresetsButtonPanel_new_title() {
        return NbBundle.getMessage(Bundle.class, "PresetsButtonPanel.new.title");
    }

    static String PresetsButtonPanel_notsaved_message() {
        return NbBundle.getMessage(Bundle.class, "PresetsButtonPanel.notsaved.message");
    }

    static String PresetsButtonPanel_notsaved_title() {
        return NbBundle.getMessage(Bundle.class, "PresetsButtonPanel.notsaved.title");
    }

    static String PresetsButtonPanel_title() {
        return NbBundle.getMessage(Bundle.class, "PresetsButtonPanel.title");
    }

    static String PresetsTableModel_switch_message() {
        return NbBundle.getMessage(Bundle.class, "PresetsTableModel.switch.message");
    }

    static String PresetsTableModel_switch_title() {
        return NbBundle.getMessage(Bundle.class, "PresetsTableModel.switch.title");
    }

    /**
     * The SaveDialog keys give the dialog title and the two error texts that SaveDialog.valid
     * shows for a file that already exists and for a name that is empty or cannot be resolved.
     */
    static String SaveDialog_exists() {
        return NbBundle.getMessage(Bundle.class, "SaveDialog.exists");
    }

    static String SaveDialog_invalid() {
        return NbBundle.getMessage(Bundle.class, "SaveDialog.invalid");
    }

    static String SaveDialog_title() {
        return NbBundle.getMessage(Bundle.class, "SaveDialog.title");
    }

    static String SavePanel_name() {
        return NbBundle.getMessage(Bundle.class, "SavePanel.name");
    }

    static String SavePanel_name_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SavePanel.name.Tooltip");
    }

    /**
     * Keys without a class prefix name general actions and their completion notices.
     */
    static String WarningLabel_message_warning() {
        return NbBundle.getMessage(Bundle.class, "WarningLabel.message.warning");
    }

    static String action_delete() {
        return NbBundle.getMessage(Bundle.class, "action.delete");
    }

    static String action_delete_deleted() {
        return NbBundle.getMessage(Bundle.class, "action.delete.deleted");
    }

    static String action_new() {
        return NbBundle.getMessage(Bundle.class, "action.new");
    }

    static String action_save() {
        return NbBundle.getMessage(Bundle.class, "action.save");
    }

    static String action_save_saved() {
        return NbBundle.getMessage(Bundle.class, "action.save.saved");
    }

    static String action_saveas() {
        return NbBundle.getMessage(Bundle.class, "action.saveas");
    }

    /**
     * The private constructor keeps the class from being instantiated, because it only carries
     * static accessors.
     */
    private Bundle() {
    }
}
