/*
 * Supplies the localised texts for this package as static lookups. Each method returns
 * NbBundle.getMessage(Bundle.class, key), where the key is the method name with underscores turned
 * into dots. For example, ActivateConfigButtonPanel_cancelButton_text reads
 * "ActivateConfigButtonPanel.cancelButton.text". Because the lookup uses this package's bundle,
 * these methods return the same texts as ActivateConfigButtonPanel's own NbBundle calls. No method
 * substitutes arguments, and the private constructor prevents instances.
 */
package de.welberen.draco.components.panels.activateconfig;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Uses the same key as ActivateConfigButtonPanel's activate label, so both return the same
     * text.
     */
    static String ActivateConfigButtonPanel_activateButton_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigButtonPanel.activateButton.text");
    }
    static String ActivateConfigButtonPanel_cancelButton_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigButtonPanel.cancelButton.text");
    }
    static String ActivateConfigButtonPanel_refreshButton_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigButtonPanel.refreshButton.text");
    }
    /**
     * The column keys here match the strings in ActivateConfigOnSwitchModel.COLUMN_NAMES. This one
     * matches the address entry.
     */
    static String ActivateConfigOnSwitchModel_column_address_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigOnSwitchModel.column.address.text");
    }
    static String ActivateConfigOnSwitchModel_column_file_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigOnSwitchModel.column.file.text");
    }
    static String ActivateConfigOnSwitchModel_column_filesuffix_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigOnSwitchModel.column.filesuffix.text");
    }
    static String ActivateConfigOnSwitchModel_column_info_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigOnSwitchModel.column.info.text");
    }
    static String ActivateConfigOnSwitchModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigOnSwitchModel.column.name.text");
    }
    static String ActivateConfigOnSwitchModel_column_version_text() {
        return NbBundle.getMessage(Bundle.class, "ActivateConfigOnSwitchModel.column.version.text");
    }
    /**
     * FilenameTransformer_config01 to config08 form a numbered series. Each method reads one fixed
     * key, with no index parameter.
     */
    static String FilenameTransformer_config01() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.config01");
    }
    static String FilenameTransformer_config02() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.config02");
    }
    static String FilenameTransformer_config03() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.config03");
    }
    static String FilenameTransformer_config04() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.config04");
    }
    static String FilenameTransformer_config05() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.config05");
    }
    static String FilenameTransformer_config06() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.config06");
    }
    static String FilenameTransformer_config07() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.config07");
    }
    static String FilenameTransformer_config08() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.config08");
    }
    /**
     * A separate key beside the numbered series. Callers pick it explicitly.
     */
    static String FilenameTransformer_default() {
        return NbBundle.getMessage(Bundle.class, "FilenameTransformer.default");
    }
    /**
     * The prefix here is JPanelActivateConfig, while the following methods use JPanelActiveConfig.
     * Each key must match the properties entry exactly.
     */
    static String JPanelActivateConfig_labelPanelTitle_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelActivateConfig.labelPanelTitle.text");
    }
    static String JPanelActiveConfig_activateconfig_message_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.activateconfig.message.title");
    }
    static String JPanelActiveConfig_errorFilename_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.errorFilename.text");
    }
    static String JPanelActiveConfig_lblActiveConfig() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.lblActiveConfig");
    }
    static String JPanelActiveConfig_lblInfo() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.lblInfo");
    }
    static String JPanelActiveConfig_lblName() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.lblName");
    }
    /**
     * The status keys cover both starting and finishing a step, for example activateconfig and
     * activateconfigSuccessful.
     */
    static String JPanelActiveConfig_status_activateconfigSuccessful_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.status.activateconfigSuccessful.text");
    }
    static String JPanelActiveConfig_status_activateconfig_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.status.activateconfig.text");
    }
    /**
     * The loading-configuration keys come in three forms: in progress, cancelled and successful.
     */
    static String JPanelActiveConfig_status_loadingConfigurationCancelled_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.status.loadingConfigurationCancelled.text");
    }
    static String JPanelActiveConfig_status_loadingConfigurationSuccessful_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.status.loadingConfigurationSuccessful.text");
    }
    static String JPanelActiveConfig_status_loadingConfiguration_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelActiveConfig.status.loadingConfiguration.text");
    }
    /**
     * Private, so the class is used only through its static methods.
     */
    private Bundle() {
    }
}
