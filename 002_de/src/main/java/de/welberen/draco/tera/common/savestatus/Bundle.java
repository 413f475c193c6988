/*
 * Maps each localized message key of the save-status wizard to a static accessor that reads it
 * through NbBundle from the Bundle.properties beside this class. A method name is its key with the
 * dots turned into underscores: SaveStatusWizardPanel_config_failed reads
 * SaveStatusWizardPanel.config.failed. Accessors without parameters return the stored text
 * unformatted. Those with parameters pass their arguments, in order, as {0}, {1} of a
 * MessageFormat pattern. A key absent from the bundle makes NbBundle throw
 * MissingResourceException at the call.
 */
package de.welberen.draco.tera.common.savestatus;

/**
 * Defines constants and methods matching localized resource bundle "de/welberen/draco/tera/common/savestatus/Bundle.properties".
 */
class Bundle {

    /**
     * Private constructor, so no outside code can create an instance; the class holds only static
     * accessors.
     */
    private Bundle() {
        super();
    }

    /**
     * This and the next three accessors are read by AnonymousWizardPanel: the description, name,
     * check box text and warning.
     */
    static String AnonymousWizardPanel_desc() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.desc");
    }

    static String AnonymousWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.name");
    }

    static String AnonymousWizardPanel_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.text");
    }

    static String AnonymousWizardPanel_warning() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.warning");
    }

    /**
     * Read by ExtenderSettingsWizardPanel for its description label; the name, settings text and
     * warning accessors below feed its getName, check box row and warning label.
     */
    static String ExtenderSettingsWizardPanel_desc() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderSettingsWizardPanel.desc");
    }

    static String ExtenderSettingsWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderSettingsWizardPanel.name");
    }

    static String ExtenderSettingsWizardPanel_settings_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderSettingsWizardPanel.settings.text");
    }

    static String ExtenderSettingsWizardPanel_warning() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderSettingsWizardPanel.warning");
    }

    /**
     * LogFileWizardPanel uses this and the two following accessors for its description, step name
     * and check box text.
     */
    static String LogFileWizardPanel_desc() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LogFileWizardPanel.desc");
    }

    static String LogFileWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LogFileWizardPanel.name");
    }

    static String LogFileWizardPanel_settings_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LogFileWizardPanel.settings.text");
    }

    static String SaveGridStatusWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveGridStatusWizardPanel.name");
    }

    static String SaveGridStatusWizardPanel_savegrid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveGridStatusWizardPanel.savegrid");
    }

    static String SaveGridStatusWizardPanel_savematrix() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveGridStatusWizardPanel.savematrix");
    }

    static String SaveStatusPlugin_wizard_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusPlugin.wizard.title");
    }

    static String SaveStatusWizardIterator_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardIterator.name");
    }

    static String SaveStatusWizardPanel_applog() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.applog");
    }

    static String SaveStatusWizardPanel_btn_save() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.btn.save");
    }

    static String SaveStatusWizardPanel_config() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.config");
    }

    /**
     * The message argument becomes {0}. Because parameterized keys go through MessageFormat, a
     * single quote in their pattern must be doubled to appear.
     */
    static String SaveStatusWizardPanel_config_failed(Object message) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.config.failed", message);
    }

    static String SaveStatusWizardPanel_extendersettings() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.extendersettings");
    }

    /**
     * idx fills {0} and number_of_extenders fills {1}. Number arguments under a plain {n} get
     * locale digit grouping, so 1234 may show as 1,234.
     */
    static String SaveStatusWizardPanel_extendersettings_count(Object idx, Object number_of_extenders) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.extendersettings.count", idx, number_of_extenders);
    }

    /**
     * The extender ID is substituted for {0} of the pattern.
     */
    static String SaveStatusWizardPanel_extendersettings_failed(Object extende_ID) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.extendersettings.failed", extende_ID);
    }

    static String SaveStatusWizardPanel_firmware() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.firmware");
    }

    /**
     * error_code fills {0}. Passing it as a String avoids the digit grouping MessageFormat applies
     * to numbers.
     */
    static String SaveStatusWizardPanel_incomplete(Object error_code) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.incomplete", error_code);
    }

    static String SaveStatusWizardPanel_init() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.init");
    }

    /**
     * Same argument order as the extender count: the position first as {0}, the total second as
     * {1}.
     */
    static String SaveStatusWizardPanel_ipcpuextenderlogs_count(Object idx, Object number_of_ip_cpu_extenders) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.ipcpuextenderlogs.count", idx, number_of_ip_cpu_extenders);
    }

    static String SaveStatusWizardPanel_ipextendersettings_count(Object idx, Object number_of_ip_extenders) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.ipextendersettings.count", idx, number_of_ip_extenders);
    }

    /**
     * device_name fills {0}; a null argument is rendered as the text null.
     */
    static String SaveStatusWizardPanel_matrix(Object device_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.matrix", device_name);
    }

    static String SaveStatusWizardPanel_misc() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.misc");
    }

    static String SaveStatusWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.name");
    }

    static String SaveStatusWizardPanel_portstatus() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.portstatus");
    }

    static String SaveStatusWizardPanel_serial() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.serial");
    }

    static String SaveStatusWizardPanel_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.successful");
    }

    /**
     * module_id fills {0}; the updatelog accessor below takes the same single argument.
     */
    static String SaveStatusWizardPanel_tracelog(Object module_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.tracelog", module_id);
    }

    static String SaveStatusWizardPanel_updatelog(Object module_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.updatelog", module_id);
    }

    static String SaveStatusWizardPanel_webctllog() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.webctllog");
    }

}
