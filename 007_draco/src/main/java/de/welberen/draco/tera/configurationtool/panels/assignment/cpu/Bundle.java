/*
 * Supplies the localized texts for the CPU assignment panel, its table columns, its buttons, its
 * result messages and its detail action. Each static method looks up one fixed key through
 * NetBeans' NbBundle.getMessage, which reads the Bundle properties file in this package. The
 * lookup runs again on every call, and a key missing from the file makes NbBundle throw
 * MissingResourceException.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpu;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package, such as CpuAssignmentTableModel, can read
 * these texts.
 */
class Bundle {

    /**
     * The label and tooltip for the auto-send setting are separate keys, so each can be translated
     * on its own.
     */
    static String Assignment_Cpu_AutoSend() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Cpu.AutoSend");
    }

    static String Assignment_Cpu_AutoSend_tooltip() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Cpu.AutoSend.tooltip");
    }

    static String Assignment_Cpu_Title() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Cpu.Title");
    }

    static String Assignment_Cpu_header_real() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Cpu.header.real");
    }

    static String Assignment_Cpu_header_virtual() {
        return NbBundle.getMessage(Bundle.class, "Assignment.Cpu.header.virtual");
    }

    /**
     * The four column texts are read once, when CpuAssignmentTableModel builds its static
     * COLUMN_NAMES array, so a changed translation shows only after that class is loaded again.
     */
    static String CpuAssignmentTableModel_column_realcpu_id_text() {
        return NbBundle.getMessage(Bundle.class, "CpuAssignmentTableModel.column.realcpu.id.text");
    }

    static String CpuAssignmentTableModel_column_realcpu_name_text() {
        return NbBundle.getMessage(Bundle.class, "CpuAssignmentTableModel.column.realcpu.name.text");
    }

    static String CpuAssignmentTableModel_column_virtualcpu_id_text() {
        return NbBundle.getMessage(Bundle.class, "CpuAssignmentTableModel.column.virtualcpu.id.text");
    }

    static String CpuAssignmentTableModel_column_virtualcpu_name_text() {
        return NbBundle.getMessage(Bundle.class, "CpuAssignmentTableModel.column.virtualcpu.name.text");
    }

    static String JPanelCpuAssignment_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelCpuAssignment.buttonReload.text");
    }

    static String JPanelCpuAssignment_buttonSend_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelCpuAssignment.buttonSend.text");
    }

    /**
     * The busy text and the general failure text are separate keys, so the panel can report the
     * two cases with different wording.
     */
    static String JPanelCpuAssignment_failed_busy_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelCpuAssignment.failed.busy.text");
    }

    static String JPanelCpuAssignment_failed_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelCpuAssignment.failed.text");
    }

    static String JPanelCpuAssignment_succesful_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelCpuAssignment.succesful.text");
    }

    static String OpenDetailAction_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDetailAction.name");
    }

    private void Bundle() {
    }
}
