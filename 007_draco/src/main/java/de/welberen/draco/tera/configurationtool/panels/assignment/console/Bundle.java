/*
 * Returns localized texts for the console assignment screens. Each static method asks NbBundle for
 * one fixed key, resolved in this package's Bundle resource for the current locale. The methods
 * take no arguments and keep no state, so the text is looked up again on every call. Keys use dots
 * where method names use underscores.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.console;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Label of the auto-send option; its tooltip key is this key plus .tooltip.
     */
    static String Assignment_Console_AutoSend() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.AutoSend");
    }
    static String Assignment_Console_AutoSend_tooltip() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.AutoSend.tooltip");
    }
    static String Assignment_Console_Title() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.Title");
    }
    static String Assignment_Console_buttonSend_text() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.buttonSend.text");
    }
    /**
     * Outcome texts that share the Assignment.Console prefix.
     */
    static String Assignment_Console_failed() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.failed");
    }
    static String Assignment_Console_failed_busy() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.failed.busy");
    }
    /**
     * Headers for the real and the virtual console sides.
     */
    static String Assignment_Console_header_real() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.header.real");
    }
    static String Assignment_Console_header_virtual() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.header.virtual");
    }
    static String Assignment_Console_successful() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Console.successful");
    }
    /**
     * Column titles for id and name of real and virtual consoles, keyed under
     * ConsoleAssignmentTableModel.
     */
    static String ConsoleAssignmentTableModel_column_realconsole_id_text() {
        return NbBundle.getMessage(Bundle.class, "ConsoleAssignmentTableModel.column.realconsole.id.text");
    }
    static String ConsoleAssignmentTableModel_column_realconsole_name_text() {
        return NbBundle.getMessage(Bundle.class, "ConsoleAssignmentTableModel.column.realconsole.name.text");
    }
    static String ConsoleAssignmentTableModel_column_virtualconsole_id_text() {
        return NbBundle.getMessage(Bundle.class, "ConsoleAssignmentTableModel.column.virtualconsole.id.text");
    }
    static String ConsoleAssignmentTableModel_column_virtualconsole_name_text() {
        return NbBundle.getMessage(Bundle.class, "ConsoleAssignmentTableModel.column.virtualconsole.name.text");
    }
    /**
     * These keys are prefixed with a class or action name.
     */
    static String JPanelConsoleAssignment_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsoleAssignment.buttonReload.text");
    }
    static String OpenDetailAction_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDetailAction.name");
    }
    private void Bundle() {
    }

}
