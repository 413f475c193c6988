/*
 * Supplies the localized texts for the output-definition panels. Each static accessor calls
 * NbBundle.getMessage with one fixed key, which NetBeans resolves from the Bundle properties
 * resource of this package for the current locale. A key missing from that resource raises
 * MissingResourceException when its accessor is called.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.out;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can use these texts.
 */
class Bundle {

    /**
     * Used as the display name of the output panel provider.
     */
    static String DefinitionProvider_Definition_Output() {
        return NbBundle.getMessage(Bundle.class, "DefinitionProvider.Definition.Output");
    }

    /**
     * A private constructor blocks instances, since every member is static.
     */
    private Bundle() {
    }

    static String OutputAssignment_apply_successful() {
        return NbBundle.getMessage(Bundle.class, "OutputAssignment.apply.successful");
    }

    /**
     * Used both as the overview's edit-mode title and as the apply/cancel validator's title, so
     * the two dialogs show the same text.
     */
    static String JPanelOutput_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelOutput.applycancelvalidator.message.title");
    }

    static String JPanelOutput_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelOutput.applycancelvalidator.message");
    }

    static String OutputAssignment_apply_failed() {
        return NbBundle.getMessage(Bundle.class, "OutputAssignment.apply.failed");
    }

    static String JPanelOutput_Output_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelOutput.Output.Title");
    }

    /**
     * Each key is the method name with underscores turned into dots, e.g.
     * OutputFormPanel_validator_id_empty reads "OutputFormPanel.validator.id.empty".
     */
    static String OutputFormPanel_validator_id_empty() {
        return NbBundle.getMessage(Bundle.class, "OutputFormPanel.validator.id.empty");
    }

    static String OutputFormPanel_validator_id_inuse() {
        return NbBundle.getMessage(Bundle.class, "OutputFormPanel.validator.id.inuse");
    }

    static String OutputFormPanel_validator_id_zero() {
        return NbBundle.getMessage(Bundle.class, "OutputFormPanel.validator.id.zero");
    }

    static String OutputFormPanel_validator_name_empty() {
        return NbBundle.getMessage(Bundle.class, "OutputFormPanel.validator.name.empty");
    }

    static String OutputFormPanel_validator_name_exists_title() {
        return NbBundle.getMessage(Bundle.class, "OutputFormPanel.validator.name.exists.title");
    }

    static String OutputFormPanel_validator_name_exists_message() {
        return NbBundle.getMessage(Bundle.class, "OutputFormPanel.validator.name.exists.message");
    }
}
