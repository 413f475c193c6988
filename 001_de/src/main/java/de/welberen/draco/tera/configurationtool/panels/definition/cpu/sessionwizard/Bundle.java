/*
 * Supplies the localized texts of the IP CPU session wizard. Each static method looks up one fixed
 * key in the Bundle resource of this package through NbBundle.getMessage and returns the text
 * found there. The wizard action and its panels call these methods for titles, step descriptions,
 * button captions, table headers and the restart dialog, so each text has a single place to
 * change.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes of the wizard package read these texts. Each method name is its
 * key with every dot replaced by an underscore; for example, SelectIpCpuWizardPanel_name reads
 * SelectIpCpuWizardPanel.name.
 */
class Bundle {
    /**
     * Renaming a key in the resource file requires changing the string here as well.
     * NbBundle.getMessage throws MissingResourceException for a key it cannot find, so a mismatch
     * shows up at run time rather than at compile time.
     */
    static String IpCpuConfigWizardAction_title_text() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigWizardAction.title.text");
    }
    static String SelectIpCpuWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "SelectIpCpuWizardPanel.info.step1");
    }
    static String SelectIpCpuWizardPanel_info_title() {
        return NbBundle.getMessage(Bundle.class, "SelectIpCpuWizardPanel.info.title");
    }
    static String SelectIpCpuWizardPanel_ipCpu() {
        return NbBundle.getMessage(Bundle.class, "SelectIpCpuWizardPanel.ipCpu");
    }
    static String SelectIpCpuWizardPanel_ipCpu_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SelectIpCpuWizardPanel.ipCpu.Tooltip");
    }
    static String SelectIpCpuWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "SelectIpCpuWizardPanel.name");
    }
    static String SessionManagementWizardPanel_button_add_config() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.button.add.config");
    }
    static String SessionManagementWizardPanel_button_add_session() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.button.add.session");
    }
    /**
     * Text shown when the session limit is reached. Like every getter here, it takes no arguments
     * and passes none to getMessage, so the resource text comes back with no placeholders filled
     * in.
     */
    static String SessionManagementWizardPanel_info_max_reached() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.info.max.reached");
    }
    static String SessionManagementWizardPanel_info_step11() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.info.step11");
    }
    static String SessionManagementWizardPanel_info_step12() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.info.step12");
    }
    static String SessionManagementWizardPanel_info_step13() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.info.step13");
    }
    static String SessionManagementWizardPanel_info_subtitle1() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.info.subtitle1");
    }
    static String SessionManagementWizardPanel_info_title() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.info.title");
    }
    static String SessionManagementWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.name");
    }
    static String SessionTableModel_column_config_text() {
        return NbBundle.getMessage(Bundle.class, "SessionTableModel.column.config.text");
    }
    static String SessionTableModel_column_delete_text() {
        return NbBundle.getMessage(Bundle.class, "SessionTableModel.column.delete.text");
    }
    static String SessionTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "SessionTableModel.column.id.text");
    }
    static String SessionTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "SessionTableModel.column.name.text");
    }

    /**
     * Private constructor: the class holds only static lookups and is never instantiated.
     */
    private Bundle() {
    }

    static String SessionManagementWizardPanel_ipcpu_restart_message() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.ipcpu.restart.message");
    }

    static String SessionManagementWizardPanel_ipcpu_restart_title() {
        return NbBundle.getMessage(Bundle.class, "SessionManagementWizardPanel.ipcpu.restart.title");
    }
}
