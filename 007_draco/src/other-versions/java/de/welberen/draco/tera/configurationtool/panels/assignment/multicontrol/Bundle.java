/*
 * Typed accessors for the localized strings of the multi-screen control panels. Each static method
 * looks up one fixed key in this package's NetBeans resource bundle through NbBundle.getMessage
 * and returns the text, so callers such as JPanelMultiScreenControl and
 * MultiScreenControlAssignment use compile-checked method names instead of raw key strings.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can reach these strings. A key missing from the
 * bundle makes NbBundle.getMessage throw a MissingResourceException when the method is called, not
 * at compile time.
 */
class Bundle {

    static String JPanelMultiScreenControl_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelMultiScreenControl.Title");
    }

    /**
     * The busy title and message are shown together when restarting the IO card reports that the
     * device is busy.
     */
    static String MultiScreenControlAssignment_applycancelvalidator_busy_message() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.busy.message");
    }

    static String MultiScreenControlAssignment_applycancelvalidator_busy_title() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.busy.title");
    }

    /**
     * Used both by the assignment's apply/cancel validator and as the edit-mode prompt of the
     * overview table.
     */
    static String MultiScreenControlAssignment_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.message");
    }

    static String MultiScreenControlAssignment_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment_applycancelvalidator_message_title");
    }

    /**
     * The restart title and message form the yes/no question asked before the IO card is restarted
     * after apply.
     */
    static String MultiScreenControlAssignment_applycancelvalidator_restart_message() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.restart.message");
    }

    static String MultiScreenControlAssignment_applycancelvalidator_restart_title() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.restart.title");
    }

    /**
     * There is one label per screen slot, numbered 1 to 4, matching the four display positions a
     * control group holds.
     */
    static String MultiScreenControlFormPanel_Screen1() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.Screen1");
    }

    static String MultiScreenControlFormPanel_Screen2() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.Screen2");
    }

    static String MultiScreenControlFormPanel_Screen3() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.Screen3");
    }

    static String MultiScreenControlFormPanel_Screen4() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.Screen4");
    }

    static String MultiScreenControlFormPanel_empty_display() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.empty.display");
    }

    static String MultiScreenControlTableModel_column_control_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.control.text");
    }

    static String MultiScreenControlTableModel_column_enabled_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.enabled.text");
    }

    static String MultiScreenControlTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.id.text");
    }

    static String MultiScreenControlTableModel_column_screens_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.screens.text");
    }

    static String ScreenPositionPanel_Screen1() {
        return NbBundle.getMessage(Bundle.class, "ScreenPositionPanel.Screen1");
    }

    static String ScreenPositionPanel_Screen2() {
        return NbBundle.getMessage(Bundle.class, "ScreenPositionPanel.Screen2");
    }

    static String ScreenPositionPanel_Screen3() {
        return NbBundle.getMessage(Bundle.class, "ScreenPositionPanel.Screen3");
    }

    static String ScreenPositionPanel_Screen4() {
        return NbBundle.getMessage(Bundle.class, "ScreenPositionPanel.Screen4");
    }

    private void Bundle() {}
}
