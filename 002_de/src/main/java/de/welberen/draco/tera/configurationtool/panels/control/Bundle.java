/*
 * Resolves the localized strings of the control package. Each static method returns
 * NbBundle.getMessage for one fixed key, looked up in the Bundle properties resource of this
 * class's package. Nothing is cached in this class, so each call asks NbBundle for the key again,
 * and NbBundle throws MissingResourceException when a key is absent. Method names mirror the keys
 * with dots replaced by underscores, and the private constructor keeps the class from being
 * instantiated. This overload of getMessage takes no format arguments, so every text is returned
 * as stored in the resource.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in the control package, such as AbstractSwitchPanel and the
 * panel providers, can call these accessors. The extendedswitch package has its own Bundle backed
 * by its own resource.
 */
class Bundle {

    /**
     * Private so the class serves only as a holder of static accessors.
     */
    private Bundle() {
    }

    /**
     * Reads key TaskPane.Control. The panel providers do not call this method; they pass the same
     * key string directly to their superclass.
     */
    static String TaskPane_Control() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control");
    }

    /**
     * Gives the display name ExtendedSwitchPanelProvider passes to its superclass, so it is read
     * once per provider instance, in the constructor.
     */
    static String TaskPane_Control_ExtendedSwitch() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control.ExtendedSwitch");
    }

    /**
     * Gives the display name of PresetsPanelProvider, read in its constructor.
     */
    static String TaskPane_Control_SwitchPresets() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control.SwitchPresets");
    }

    /**
     * Gives the display name of TeraSwitchPanelProvider, read in its constructor.
     */
    static String TaskPane_Control_TeraSwitch() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control.TeraSwitch");
    }

    /**
     * Serves as the initial NAME of OpenDetailAction, and as the label getValue returns while
     * column 0 or 1 holds a ConsoleData.
     */
    static String OpenDetailAction_con_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDetailAction.con.name");
    }

    /**
     * Label OpenDetailAction.getValue returns for any column above 1, whether or not the console
     * has a CPU.
     */
    static String OpenDetailAction_cpu_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDetailAction.cpu.name");
    }

    /**
     * Serves as the initial NAME of OpenMatrixViewAction. It is also returned for console columns,
     * and it is the stored NAME used when a higher column has no CPU.
     */
    static String OpenMatrixViewAction_con_name() {
        return NbBundle.getMessage(Bundle.class, "OpenMatrixViewAction.con.name");
    }

    /**
     * Returned only when a column above 1 is selected and the console resolves a CPU through
     * getCpuData or getRdCpuData.
     */
    static String OpenMatrixViewAction_cpu_name() {
        return NbBundle.getMessage(Bundle.class, "OpenMatrixViewAction.cpu.name");
    }

    /**
     * Column header texts for a console-to-CPU table, one key for the console side and one for the
     * CPU side.
     */
    static String Console2CpuTableModel_column_console() {
        return NbBundle.getMessage(Bundle.class, "Console2CpuTableModel.column.console");
    }

    static String Console2CpuTableModel_column_cpu() {
        return NbBundle.getMessage(Bundle.class, "Console2CpuTableModel.column.cpu");
    }

    /**
     * Text for a CPU state wrapper, returned exactly as stored because no format arguments are
     * applied.
     */
    static String DeleteCpuDataStateWrapper_text() {
        return NbBundle.getMessage(Bundle.class, "DeleteCpuDataStateWrapper.text");
    }

    /**
     * Extended switch table headers. The extendedswitch Bundle defines methods with the same names
     * and keys but reads its own resource, so the two texts can differ.
     */
    static String ExtendedSwitchTableModel_column_console_id() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.console.id");
    }

    static String ExtendedSwitchTableModel_column_console_name() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.console.name");
    }

    static String ExtendedSwitchTableModel_column_fullaccess() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.fullaccess");
    }

    static String ExtendedSwitchTableModel_column_privatemode() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.privatemode");
    }

    static String ExtendedSwitchTableModel_column_videoonly() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.videoonly");
    }

    /**
     * Texts for the JPanelConsole2Cpu reload, reset and send buttons and for its result messages.
     */
    static String JPanelConsole2Cpu_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsole2Cpu.buttonReload.text");
    }

    /**
     * Text for the reset prompt; its message, button text and title are separate keys, so all
     * three entries must exist in the resource.
     */
    static String JPanelConsole2Cpu_buttonReset_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsole2Cpu.buttonReset.message");
    }

    static String JPanelConsole2Cpu_buttonReset_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsole2Cpu.buttonReset.text");
    }

    static String JPanelConsole2Cpu_buttonReset_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsole2Cpu.buttonReset.title");
    }

    static String JPanelConsole2Cpu_buttonSend_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsole2Cpu.buttonSend.text");
    }

    /**
     * Text shown after a send; failure and success each have their own key.
     */
    static String JPanelConsole2Cpu_failed_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsole2Cpu.failed.text");
    }

    static String JPanelConsole2Cpu_successful_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsole2Cpu.successful.text");
    }

    /**
     * Auto-send option label; its tooltip is a separate key directly below.
     */
    static String JPanelExtendedSwitch_AutoSend() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.AutoSend");
    }

    static String JPanelExtendedSwitch_AutoSend_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.AutoSend.tooltip");
    }

    /**
     * Hide-device option label; the inactive variant is its own key.
     */
    static String JPanelExtendedSwitch_HideDevice() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.HideDevice");
    }

    static String JPanelExtendedSwitch_HideDevice_inactive() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.HideDevice.inactive");
    }

    static String JPanelExtendedSwitch_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonReload.text");
    }

    static String JPanelExtendedSwitch_buttonReset_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonReset.message");
    }

    static String JPanelExtendedSwitch_buttonReset_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonReset.text");
    }

    static String JPanelExtendedSwitch_buttonReset_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonReset.title");
    }

    static String JPanelExtendedSwitch_buttonSend_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonSend.text");
    }

    static String JPanelExtendedSwitch_failed_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.failed.text");
    }

    /**
     * Column headers of the extended switch panel, one key for the console side and one for the
     * CPU side.
     */
    static String JPanelExtendedSwitch_header_console() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.header.console");
    }

    static String JPanelExtendedSwitch_header_cpu() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.header.cpu");
    }

    static String JPanelExtendedSwitch_successful_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.successful.text");
    }

    /**
     * Labels for the preset panel, following the same key layout as the extended switch ones under
     * the JPanelPresets prefix.
     */
    static String JPanelPresets_HideDevice() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.HideDevice");
    }

    static String JPanelPresets_HideDevice_inactive() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.HideDevice.inactive");
    }

    static String JPanelPresets_buttonSend_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.buttonSend.text");
    }

    /**
     * Prompts for changed presets and for saving before a send, each as a separate message and
     * title pair.
     */
    static String JPanelPresets_changed_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.changed.message");
    }

    static String JPanelPresets_changed_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelPresets.changed.title");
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

    static String JPanelSwitchMacros_buttonSend_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSwitchMacros.buttonSend.text");
    }

    static String JPanelSwitchMacros_failed_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSwitchMacros.failed.text");
    }

    static String JPanelSwitchMacros_successful_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSwitchMacros.successful.text");
    }

    /**
     * Confirmation for deleting a preset button, as a message and title pair; PresetButton.new
     * gives the label for a new entry.
     */
    static String PresetButton_delete_confirm_message() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.delete.confirm.message");
    }

    static String PresetButton_delete_confirm_title() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.delete.confirm.title");
    }

    static String PresetButton_new() {
        return NbBundle.getMessage(Bundle.class, "PresetButton.new");
    }

    /**
     * Property labels of a preset data node; the SwitchMacroDataNode methods further down use the
     * same suffixes under their own prefix.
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

    /**
     * Prompts of the presets button panel: new and not-saved each come as a message and title, and
     * the panel title has its own key.
     */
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

    /**
     * Switch prompt of the presets table model, as a message and title pair.
     */
    static String PresetsTableModel_switch_message() {
        return NbBundle.getMessage(Bundle.class, "PresetsTableModel.switch.message");
    }

    static String PresetsTableModel_switch_title() {
        return NbBundle.getMessage(Bundle.class, "PresetsTableModel.switch.title");
    }

    /**
     * Texts for the save dialog; the exists and invalid texts are keys separate from the dialog
     * title.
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

    /**
     * Switch macro counterparts of the preset button panel texts, with the same message and title
     * split.
     */
    static String SwitchMacroButtonPanel_notsaved_message() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroButtonPanel.notsaved.message");
    }

    static String SwitchMacroButtonPanel_notsaved_title() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroButtonPanel.notsaved.title");
    }

    static String SwitchMacroButtonPanel_title() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroButtonPanel.title");
    }

    /**
     * Switch macro counterparts of the preset button delete confirmation and new label.
     */
    static String SwitchMacroButton_delete_confirm_message() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroButton.delete.confirm.message");
    }

    static String SwitchMacroButton_delete_confirm_title() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroButton.delete.confirm.title");
    }

    static String SwitchMacroButton_new() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroButton.new");
    }

    /**
     * Switch macro data node property labels, with the same suffixes as the PresetDataNode ones.
     */
    static String SwitchMacroDataNode_configname() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroDataNode.configname");
    }

    static String SwitchMacroDataNode_currentConfigProperties_name() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroDataNode.currentConfigProperties.name");
    }

    static String SwitchMacroDataNode_devicename() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroDataNode.devicename");
    }

    static String SwitchMacroDataNode_lastmodified() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroDataNode.lastmodified");
    }

    static String SwitchMacroDataNode_macroProperties_name() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroDataNode.macroProperties.name");
    }

    static String SwitchMacroDataNode_macroname() {
        return NbBundle.getMessage(Bundle.class, "SwitchMacroDataNode.macroname");
    }

    /**
     * These labels use the Switch.Con2Cpu prefix rather than a panel class name.
     */
    static String Switch_Con2Cpu_AutoSend() {
        return NbBundle.getMessage(Bundle.class, "Switch.Con2Cpu.AutoSend");
    }

    /**
     * This key joins tooltip with an underscore, as do the Private and Shared tooltip keys below,
     * so the resource entries must use that exact spelling.
     */
    static String Switch_Con2Cpu_AutoSend_tooltip() {
        return NbBundle.getMessage(Bundle.class, "Switch.Con2Cpu.AutoSend_tooltip");
    }

    static String Switch_Con2Cpu_HideDevice() {
        return NbBundle.getMessage(Bundle.class, "Switch.Con2Cpu.HideDevice");
    }

    static String Switch_Con2Cpu_Private_tooltip() {
        return NbBundle.getMessage(Bundle.class, "Switch.Con2Cpu.Private_tooltip");
    }

    static String Switch_Con2Cpu_Shared_tooltip() {
        return NbBundle.getMessage(Bundle.class, "Switch.Con2Cpu.Shared_tooltip");
    }

    static String TaskPane_Control_SwitchMacros() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control.SwitchMacros");
    }

    /**
     * Text for the warning label.
     */
    static String WarningLabel_message_warning() {
        return NbBundle.getMessage(Bundle.class, "WarningLabel.message.warning");
    }

    /**
     * Generic action labels; delete and save each also have a key ending in .deleted or .saved.
     */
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

    /**
     * Save-as label, with a key separate from action.save.
     */
    static String action_saveas() {
        return NbBundle.getMessage(Bundle.class, "action.saveas");
    }
}
