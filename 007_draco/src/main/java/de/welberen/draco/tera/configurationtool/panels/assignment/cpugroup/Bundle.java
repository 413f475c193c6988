/*
 * Typed accessors for the localized texts of the CPU group assignment screens: the column headers
 * of the assigned and available CPU tables, the apply and validator messages, the tab and label
 * captions, and the panel title.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpugroup;

import org.openide.util.NbBundle;

/**
 * Each method passes its key to NbBundle.getMessage together with this class, so the text is
 * resolved for the current locale from the Bundle properties file of this package. A key missing
 * from that file makes the lookup throw MissingResourceException rather than return null.
 */
class Bundle {

    static String CpuAssignedTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "CpuAssignedTableModel.column.id.text");
    }
    static String CpuAssignedTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "CpuAssignedTableModel.column.name.text");
    }
    static String CpuAvailableTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "CpuAvailableTableModel.column.id.text");
    }
    static String CpuAvailableTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "CpuAvailableTableModel.column.name.text");
    }
    /**
     * CpuGroupAssignment shows the apply result texts as temporary status bar entries once a
     * commit has been attempted.
     */
    static String CpuGroupAssignment_apply_failed() {
        return NbBundle.getMessage(Bundle.class, "CpuGroupAssignment.apply.failed");
    }
    static String CpuGroupAssignment_apply_successful() {
        return NbBundle.getMessage(Bundle.class, "CpuGroupAssignment.apply.successful");
    }
    static String CpuGroupAssignment_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "CpuGroupAssignment.applycancelvalidator.message");
    }
    static String CpuGroupAssignment_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "CpuGroupAssignment.applycancelvalidator.message.title");
    }
    static String CpuGroupAssignment_tab_extenderassignment_text() {
        return NbBundle.getMessage(Bundle.class, "CpuGroupAssignment.tab.extenderassignment.text");
    }
    static String CpuGroupCpuAssignmentPanel_labelAssigned_text() {
        return NbBundle.getMessage(Bundle.class, "CpuGroupCpuAssignmentPanel.labelAssigned.text");
    }
    static String CpuGroupCpuAssignmentPanel_labelAvailable_text() {
        return NbBundle.getMessage(Bundle.class, "CpuGroupCpuAssignmentPanel.labelAvailable.text");
    }
    static String JPanelCpuGroup_CpuGroup_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelCpuGroup.CpuGroup.Title");
    }

    private void Bundle() {
    }
}
