package de.welberen.draco.multiviewer.tool.panels.definition.in;

import org.openide.util.NbBundle;

/**
 * Localized texts for the input definition panels. Each method name is its properties key with
 * dots turned into underscores, so renaming a key means changing both.
 */
class Bundle {
    /**
     * @return The value for the properties key "DefinitionProvider.Definition.Input"
     */
    static String DefinitionProvider_Definition_Input() {
        return NbBundle.getMessage(Bundle.class, "DefinitionProvider.Definition.Input");
    }

    /**
     * @return The value for the properties key "InputAssignment.apply.failed"
     */
    static String InputAssignment_apply_failed() {
        // Status bar texts posted by InputAssignment after an Apply.
        return NbBundle.getMessage(Bundle.class, "InputAssignment.apply.failed");
    }

    /**
     * @return The value for the properties key "InputAssignment.apply.successful"
     */
    static String InputAssignment_apply_successful() {
        return NbBundle.getMessage(Bundle.class, "InputAssignment.apply.successful");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.edid.empty"
     */
    static String InputFormPanel_validator_edid_empty() {
        // The ID and EDID validator messages come in empty, zero and in-use variants.
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.edid.empty");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.edid.inuse"
     */
    static String InputFormPanel_validator_edid_inuse() {
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.edid.inuse");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.edid.zero"
     */
    static String InputFormPanel_validator_edid_zero() {
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.edid.zero");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.id.empty"
     */
    static String InputFormPanel_validator_id_empty() {
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.id.empty");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.id.inuse"
     */
    static String InputFormPanel_validator_id_inuse() {
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.id.inuse");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.id.zero"
     */
    static String InputFormPanel_validator_id_zero() {
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.id.zero");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.name.empty"
     */
    static String InputFormPanel_validator_name_empty() {
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.name.empty");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.name.exists.message"
     */
    static String InputFormPanel_validator_name_exists_message() {
        // Title and message pair for the name-exists notice.
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.name.exists.message");
    }

    /**
     * @return The value for the properties key "InputFormPanel.validator.name.exists.title"
     */
    static String InputFormPanel_validator_name_exists_title() {
        return NbBundle.getMessage(Bundle.class, "InputFormPanel.validator.name.exists.title");
    }

    /**
     * @return The value for the properties key "JPanelInput.Input.Title"
     */
    static String JPanelInput_Input_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelInput.Input.Title");
    }

    /**
     * @return The value for the properties key "JPanelInput.applycancelvalidator.message"
     */
    static String JPanelInput_applycancelvalidator_message() {
        // Texts for the ApplyCancelValidator that InputAssignment sets up to keep unapplied edits
        // from being lost on a panel switch.
        return NbBundle.getMessage(Bundle.class, "JPanelInput.applycancelvalidator.message");
    }

    /**
     * @return The value for the properties key "JPanelInput.applycancelvalidator.message.title"
     */
    static String JPanelInput_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelInput.applycancelvalidator.message.title");
    }

    /**
     * Not instantiable; static accessors only.
     */
    private Bundle() {
    }
}
