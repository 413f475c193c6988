/*
 * Gives typed static accessors for the localized texts of the configuration wizard, its
 * configuration panel and its actions. Each method returns the message stored under one fixed key
 * in this package's resource bundle, looked up through NbBundle.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import org.openide.util.NbBundle;

/**
 * Localized messages of this package.
 */
class Bundle {

    /**
     * Key names mirror the method names with underscores turned into dots, so renaming a key means
     * changing the bundle entry and this method together.
     */
    static String ConfigurationPanel_available_screens() {
        return NbBundle.getMessage(Bundle.class, "ConfigurationPanel.available.screens");
    }

    static String ConfigurationPanel_move() {
        return NbBundle.getMessage(Bundle.class, "ConfigurationPanel.move");
    }

    static String ConfigurationPanel_remove() {
        return NbBundle.getMessage(Bundle.class, "ConfigurationPanel.remove");
    }

    static String MscConfigAction_MscConfigWizardIterator_finish() {
        return NbBundle.getMessage(Bundle.class, "MscConfigAction.MscConfigWizardIterator.finish");
    }

    /**
     * NbBundle formats the message with value as its first argument, so the bundle text places it
     * with a {0} placeholder; the caller decides what value holds.
     */
    static String MscConfigAction_MscConfigWizardIterator_ioerror(Object value) {
        return NbBundle.getMessage(Bundle.class, "MscConfigAction.MscConfigWizardIterator.ioerror", value);
    }

    static String MscConfigWizardPanel_configuration() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.configuration");
    }

    static String MscConfigWizardPanel_firmware() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.firmware");
    }

    /**
     * Success and failure texts come in pairs for load, open and save; only the open and save ones
     * take an argument.
     */
    static String MscConfigWizardPanel_load_failed() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.load.failed");
    }

    static String MscConfigWizardPanel_load_no_file() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.load.no.file");
    }

    static String MscConfigWizardPanel_load_success() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.load.success");
    }

    static String MscConfigWizardPanel_mode() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.mode");
    }

    static String MscConfigWizardPanel_mode_block() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.mode.block");
    }

    static String MscConfigWizardPanel_mode_free() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.mode.free");
    }

    static String MscConfigWizardPanel_mode_horizontal() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.mode.horizontal");
    }

    static String MscConfigWizardPanel_mode_vertical() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.mode.vertical");
    }

    static String MscConfigWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.name");
    }

    /**
     * Like the other one-argument methods, the returned text has value substituted for {0}.
     */
    static String MscConfigWizardPanel_open_failed(Object value) {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.open.failed", value);
    }

    static String MscConfigWizardPanel_open_success(Object value) {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.open.success", value);
    }

    static String MscConfigWizardPanel_save_failed(Object value) {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.save.failed", value);
    }

    static String MscConfigWizardPanel_save_success(Object value) {
        return NbBundle.getMessage(Bundle.class, "MscConfigWizardPanel.save.success", value);
    }

    /**
     * Name and tooltip texts for the action, kept next to the open and save-as labels below.
     */
    static String action_mscconfigaction() {
        return NbBundle.getMessage(Bundle.class, "action.mscconfigaction");
    }

    static String action_mscconfigaction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "action.mscconfigaction.tooltip");
    }

    static String action_open() {
        return NbBundle.getMessage(Bundle.class, "action.open");
    }

    static String action_saveas() {
        return NbBundle.getMessage(Bundle.class, "action.saveas");
    }

    /**
     * Private so no instance is made; only the static lookups are used.
     */
    private Bundle() {
    }
}
