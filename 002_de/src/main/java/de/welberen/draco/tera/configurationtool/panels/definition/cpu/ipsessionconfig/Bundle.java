/*
 * Supplies the localized texts of this package's configuration panels. Each static method resolves
 * one fixed key through NbBundle.getMessage, with Bundle.class as the anchor, so the lookup goes
 * to the resource bundle of this class's package. The methods share no state and can be called in
 * any order. A key missing from the bundle goes unnoticed until its method runs, and
 * NbBundle.getMessage then throws MissingResourceException.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

import org.openide.util.NbBundle;

/**
 * A class which relieves the maintenance of the bundle keys a bit by providing
 * typesafe access to language dependent resources of the enclosing package.
 * @see org.openide.util.NbBundle
 */
class Bundle {
    /**
     * Heading text for the IP session configuration definition. Like every method here, it reads
     * the bundle again on each call rather than caching a value, so it reflects the current
     * locale.
     */
    static String Definition_IpSessionConfig_text() {
        return NbBundle.getMessage(Bundle.class, "Definition.IpSessionConfig.text");
    }
    /**
     * This label and the info text below are the only keys the wizard action also resolves by raw
     * string, with its own class as the anchor. Because both classes share a package, both lookups
     * reach the same bundle, so renaming a key means updating both places.
     */
    static String IpSessionAssignToWizardAction_assignto_text() {
        return NbBundle.getMessage(Bundle.class, "IpSessionAssignToWizardAction.assignto.text");
    }
    static String IpSessionAssignToWizardAction_info_text() {
        return NbBundle.getMessage(Bundle.class, "IpSessionAssignToWizardAction.info.text");
    }
    /**
     * The apply and delete result messages below are plain strings without placeholders. Callers
     * show them as they are.
     */
    static String IpSessionConfigAssignment_apply_failed() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.apply.failed");
    }
    static String IpSessionConfigAssignment_apply_successful() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.apply.successful");
    }
    static String IpSessionConfigAssignment_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.applycancelvalidator.message");
    }
    static String IpSessionConfigAssignment_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.applycancelvalidator.message.title");
    }
    static String IpSessionConfigAssignment_delete() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.delete");
    }
    /**
     * This is the only method that takes an argument. NbBundle passes name_of_config to
     * MessageFormat, which fills it into the {0} placeholder of the stored message. If the message
     * has no placeholder, the argument is silently ignored.
     */
    static String IpSessionConfigAssignment_delete_admin_message(Object name_of_config) {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.delete.admin.message", name_of_config);
    }
    static String IpSessionConfigAssignment_delete_admin_message_title() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.delete.admin.message.title");
    }
    static String IpSessionConfigAssignment_delete_failed() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.delete.failed");
    }
    static String IpSessionConfigAssignment_delete_message() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.delete.message");
    }
    static String IpSessionConfigAssignment_delete_message_title() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.delete.message.title");
    }
    static String IpSessionConfigAssignment_delete_successful() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.delete.successful");
    }
    static String IpSessionConfigAssignment_delete_text() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.delete.text");
    }
    /**
     * This key and the next give the text and title for a refused "new" action. The
     * new.message.title key further down is a separate title.
     */
    static String IpSessionConfigAssignment_new_impossible_text() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.new.impossible.text");
    }
    static String IpSessionConfigAssignment_new_impossible_title() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.new.impossible.title");
    }
    static String IpSessionConfigAssignment_new_message_title() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.new.message.title");
    }
    static String IpSessionConfigAssignment_new_text() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.new.text");
    }
    static String IpSessionConfigAssignment_tab_sessionassignment_text() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigAssignment.tab.sessionassignment.text");
    }
    /**
     * The three validator messages are returned unformatted, so the form panel cannot insert the
     * offending name into them.
     */
    static String IpSessionConfigFormPanel_validator_blank() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigFormPanel.validator.blank");
    }
    static String IpSessionConfigFormPanel_validator_name_empty() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigFormPanel.validator.name.empty");
    }
    static String IpSessionConfigFormPanel_validator_name_inuse() {
        return NbBundle.getMessage(Bundle.class, "IpSessionConfigFormPanel.validator.name.inuse");
    }
    static String IpSessionCopyFromWizardAction_copyfrom_text() {
        return NbBundle.getMessage(Bundle.class, "IpSessionCopyFromWizardAction.copyfrom.text");
    }
    static String JPanelIpSessionConfig_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelIpSessionConfig.applycancelvalidator.message");
    }
    static String JPanelIpSessionConfig_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelIpSessionConfig.applycancelvalidator.message.title");
    }
    /**
     * Label and tooltip for a reserved remote entry. They come from this package's bundle, not
     * from RemoteData's own bundle.
     */
    static String RemoteData_Reserved() {
        return NbBundle.getMessage(Bundle.class, "RemoteData.Reserved");
    }
    static String RemoteData_Reserved_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "RemoteData.Reserved.Tooltip");
    }
    /**
     * The column headers of the assigned-sessions table and the available-sessions table come in
     * parallel triples (icon, id, name). Each table reads its own keys, so the two can be worded
     * differently.
     */
    static String SessionAssignedTableModel_column_icon_text() {
        return NbBundle.getMessage(Bundle.class, "SessionAssignedTableModel.column.icon.text");
    }
    static String SessionAssignedTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "SessionAssignedTableModel.column.id.text");
    }
    static String SessionAssignedTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "SessionAssignedTableModel.column.name.text");
    }
    static String SessionAssignmentPanel_labelAssigned_text() {
        return NbBundle.getMessage(Bundle.class, "SessionAssignmentPanel.labelAssigned.text");
    }
    static String SessionAssignmentPanel_labelAvailable_text() {
        return NbBundle.getMessage(Bundle.class, "SessionAssignmentPanel.labelAvailable.text");
    }
    static String SessionAvailableTableModel_column_icon_text() {
        return NbBundle.getMessage(Bundle.class, "SessionAvailableTableModel.column.icon.text");
    }
    static String SessionAvailableTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "SessionAvailableTableModel.column.id.text");
    }
    static String SessionAvailableTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "SessionAvailableTableModel.column.name.text");
    }
    /**
     * Private and empty, so no instance can be made. All access goes through the static methods.
     */
    private Bundle() {}
}
