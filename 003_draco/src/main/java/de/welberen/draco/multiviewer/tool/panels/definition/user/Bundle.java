/*
 * Holds static accessors that return the localized strings used by the user definition panels.
 * Each method fetches the text for one fixed key from the resource bundle of this package through
 * NbBundle.getMessage, so a key name in the code must match an entry in that bundle. Methods are
 * named after their keys, with dots replaced by underscores. The private constructor leaves the
 * static methods as the only way to use the class.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.user;

import org.openide.util.NbBundle;

/**
 * An {@code Exception} in {@link NbBundle} may only occur if you are using
 * non-existent keys for default bundle/properties.
 */
class Bundle {

    /**
     * Title of the users tab in the overview's tabbed pane.
     */
    static String JPanelOverView_users() {
        return NbBundle.getMessage(Bundle.class, "JPanelOverView.users");
    }

    static String JPanelOverview_title_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelOverview.title.text");
    }

    /**
     * Title passed to the user definition panel's constructor.
     */
    static String JPanelUser_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelUser.Title");
    }

    /**
     * Text and title that the overview shows when it is in edit mode and the user tries to leave
     * it with edits not yet applied or cancelled.
     */
    static String JPanelUser_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelUser.applycancelvalidator.message");
    }

    static String JPanelUser_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelUser.applycancelvalidator.message.title");
    }

    /**
     * Results of applying and deleting user assignments, read by UserAssignment.
     */
    static String UserAssignment_apply_failed() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.apply.failed");
    }

    static String UserAssignment_apply_successful() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.apply.successful");
    }

    static String UserAssignment_delete() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.delete");
    }

    /**
     * The argument is passed on to NbBundle.getMessage, which uses MessageFormat to place it in
     * the pattern's {0} slot, so the text must contain that placeholder for the name to appear.
     */
    static String UserAssignment_delete_admin_message(Object username) {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.delete.admin.message", username);
    }

    static String UserAssignment_delete_admin_message_title() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.delete.admin.message.title");
    }

    static String UserAssignment_delete_failed() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.delete.failed");
    }

    static String UserAssignment_delete_message() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.delete.message");
    }

    static String UserAssignment_delete_message_title() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.delete.message.title");
    }

    static String UserAssignment_delete_successful() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.delete.successful");
    }

    static String UserAssignment_delete_text() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.delete.text");
    }

    /**
     * Text and title pairs for cases where a new user cannot be created, with separate versions
     * for LDAP and SNMP.
     */
    static String UserAssignment_new_impossible_ldap_text() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.impossible.ldap.text");
    }

    static String UserAssignment_new_impossible_ldap_title() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.impossible.ldap.title");
    }

    static String UserAssignment_new_impossible_snmp_text() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.impossible.snmp.text");
    }

    static String UserAssignment_new_impossible_snmp_title() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.impossible.snmp.title");
    }

    static String UserAssignment_new_impossible_text() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.impossible.text");
    }

    static String UserAssignment_new_impossible_title() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.impossible.title");
    }

    static String UserAssignment_new_message() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.message");
    }

    static String UserAssignment_new_message_title() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.message.title");
    }

    static String UserAssignment_new_text() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.text");
    }

    /**
     * Labels for the kinds of user that can be created: default, LDAP and SNMP.
     */
    static String UserAssignment_new_typeDefault_text() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.typeDefault.text");
    }

    static String UserAssignment_new_typeLdap_text() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.typeLdap.text");
    }

    static String UserAssignment_new_typeSnmp_text() {
        return NbBundle.getMessage(Bundle.class, "UserAssignment.new.typeSnmp.text");
    }

    /**
     * Messages for the user name validator when the name is empty or already used by another user.
     */
    static String UserFormPanel_validator_name_empty() {
        return NbBundle.getMessage(Bundle.class, "UserFormPanel.validator.name.empty");
    }

    static String UserFormPanel_validator_name_inuse() {
        return NbBundle.getMessage(Bundle.class, "UserFormPanel.validator.name.inuse");
    }

    /**
     * Labels that the user provider shows.
     */
    static String UserProvider_Definition() {
        return NbBundle.getMessage(Bundle.class, "UserProvider.Definition");
    }

    static String UserProvider_User() {
        return NbBundle.getMessage(Bundle.class, "UserProvider.User");
    }

    private Bundle() {
    }
}
