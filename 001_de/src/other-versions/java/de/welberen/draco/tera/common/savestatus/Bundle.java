/*
 * Static accessors for the localized texts of the savestatus wizard panels and plugin. Each method
 * passes a fixed key to NbBundle.getMessage with this class, which resolves the key in the Bundle
 * properties of this package for the current locale. A key missing there makes the call throw
 * MissingResourceException rather than return null. Methods with parameters pass their arguments
 * to the message as the {0} and {1} placeholders, formatted by MessageFormat.
 */
package de.welberen.draco.tera.common.savestatus;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package read these texts; the keys use dots where the
 * method names use underscores.
 */
class Bundle {
    /**
     * The four AnonymousWizardPanel texts supply that step's name, description, checkbox label and
     * warning.
     */
    static String AnonymousWizardPanel_desc() {
        return NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.desc");
    }
    static String AnonymousWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.name");
    }
    static String AnonymousWizardPanel_text() {
        return NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.text");
    }
    static String AnonymousWizardPanel_warning() {
        return NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.warning");
    }
    static String ExtenderSettingsWizardPanel_desc() {
        return NbBundle.getMessage(Bundle.class, "ExtenderSettingsWizardPanel.desc");
    }
    static String ExtenderSettingsWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "ExtenderSettingsWizardPanel.name");
    }
    static String ExtenderSettingsWizardPanel_settings_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderSettingsWizardPanel.settings.text");
    }
    static String ExtenderSettingsWizardPanel_warning() {
        return NbBundle.getMessage(Bundle.class, "ExtenderSettingsWizardPanel.warning");
    }
    static String SaveGridStatusWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "SaveGridStatusWizardPanel.name");
    }
    static String SaveGridStatusWizardPanel_savegrid() {
        return NbBundle.getMessage(Bundle.class, "SaveGridStatusWizardPanel.savegrid");
    }
    static String SaveGridStatusWizardPanel_savematrix() {
        return NbBundle.getMessage(Bundle.class, "SaveGridStatusWizardPanel.savematrix");
    }
    static String SaveStatusPlugin_wizard_title() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusPlugin.wizard.title");
    }
    static String SaveStatusWizardIterator_name() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardIterator.name");
    }
    static String SaveStatusWizardPanel_applog() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.applog");
    }
    static String SaveStatusWizardPanel_btn_save() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.btn.save");
    }
    static String SaveStatusWizardPanel_config() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.config");
    }
    /**
     * The single argument fills placeholder {0} of the SaveStatusWizardPanel.config.failed text.
     */
    static String SaveStatusWizardPanel_config_failed(Object message) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.config.failed", message);
    }
    static String SaveStatusWizardPanel_extendersettings() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.extendersettings");
    }
    /**
     * idx fills {0} and number_of_extenders fills {1}; numbers passed here get the locale's
     * grouping from MessageFormat, so 1234 would appear as 1,234 in an English locale.
     */
    static String SaveStatusWizardPanel_extendersettings_count(Object idx, Object number_of_extenders) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.extendersettings.count", idx, number_of_extenders);
    }
    /**
     * error_code fills {0}; because it is typed Object, any value is accepted and is formatted by
     * MessageFormat's rules for its runtime type.
     */
    static String SaveStatusWizardPanel_failed(Object error_code) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.failed", error_code);
    }
    static String SaveStatusWizardPanel_firmware() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.firmware");
    }
    static String SaveStatusWizardPanel_init() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.init");
    }
    /**
     * device_name fills {0} of the matrix text.
     */
    static String SaveStatusWizardPanel_matrix(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.matrix", device_name);
    }
    static String SaveStatusWizardPanel_misc() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.misc");
    }
    static String SaveStatusWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.name");
    }
    static String SaveStatusWizardPanel_portstatus() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.portstatus");
    }
    static String SaveStatusWizardPanel_successful() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.successful");
    }
    /**
     * module_id fills {0}; the update log text below takes its argument the same way.
     */
    static String SaveStatusWizardPanel_tracelog(Object module_id) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.tracelog", module_id);
    }
    static String SaveStatusWizardPanel_updatelog(Object module_id) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.updatelog", module_id);
    }
    /**
     * The private constructor keeps other classes from creating instances; only the static methods
     * are used.
     */
    private Bundle() {
    }
}
