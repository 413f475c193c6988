/*
 * Static accessors return the localized strings used by the I/O diagnosis table model and panel.
 * Each one asks NetBeans' NbBundle for a fixed key, which is resolved against the Bundle
 * properties in this class's package. Callers use these methods instead of repeating the raw key
 * strings.
 */
package de.welberen.draco.tera.configurationtool.panels.misc.diagnosis;

@SuppressWarnings("unused")
class Bundle {
    /**
     * Each key must match an entry in the package's Bundle properties. If the key is missing,
     * NbBundle.getMessage throws MissingResourceException, so renaming a key here or in the
     * properties file breaks the lookup at runtime.
     */
    static String IODiagnosisDataTableModel_column_activateDiagnosis() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisDataTableModel.column.activateDiagnosis");
    }
    static String IODiagnosisDataTableModel_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisDataTableModel.column.name");
    }
    static String IODiagnosisDataTableModel_corner() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisDataTableModel.corner");
    }
    static String IODiagnosisTablePanel_info_io_diagnosis() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisTablePanel.info.io.diagnosis");
    }
    static String IODiagnosisTablePanel_reload() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisTablePanel.reload");
    }
    static String IODiagnosisTablePanel_selection_options() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisTablePanel.selection.options");
    }
    static String IODiagnosisTablePanel_send() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisTablePanel.send");
    }
    static String IODiagnosisTablePanel_send_failed_busy_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisTablePanel.send.failed.busy.message");
    }
    static String IODiagnosisTablePanel_send_failed_config_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisTablePanel.send.failed.config.message");
    }
    static String IODiagnosisTablePanel_send_succesful_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IODiagnosisTablePanel.send.succesful.message");
    }
    /**
     * The private constructor keeps the class a pure holder of static accessors.
     */
    private Bundle() {
    }
}
