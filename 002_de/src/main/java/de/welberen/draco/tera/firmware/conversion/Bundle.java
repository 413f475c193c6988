/*
 * Static accessors for the localized texts of the conversion wizard, its panels and the conversion
 * modes. Each method looks up its key through NbBundle relative to this class, that is, in this
 * package's Bundle properties. It returns the message with any arguments filled into the numbered
 * placeholders in order. A key missing from the properties makes NbBundle throw
 * MissingResourceException when the method is called. The class is package-private, with only
 * static methods and a private constructor, so only code in this package uses it.
 */
package de.welberen.draco.tera.firmware.conversion;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Label for the mode combo box. ChooseModeWizardPanel also passes the prefix
     * ChooseModeWizardPanel.convert and this package's bundle to ComponentFactory, so renaming
     * this key affects both paths.
     */
    static String ChooseModeWizardPanel_convert() {
        return NbBundle.getMessage(Bundle.class, "ChooseModeWizardPanel.convert");
    }

    /**
     * Tooltip text kept under the same prefix as the combo box label.
     */
    static String ChooseModeWizardPanel_convert_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ChooseModeWizardPanel.convert.Tooltip");
    }

    /**
     * The info title and step texts are placed as labels at the top of the mode step.
     */
    static String ChooseModeWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "ChooseModeWizardPanel.info.step1");
    }

    static String ChooseModeWizardPanel_info_title() {
        return NbBundle.getMessage(Bundle.class, "ChooseModeWizardPanel.info.title");
    }

    static String ChooseModeWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "ChooseModeWizardPanel.name");
    }

    /**
     * The four ConversionMode texts are read once, when the enum constants are created, and stay
     * fixed for the rest of the run.
     */
    static String ConversionMode_1gbridge() {
        return NbBundle.getMessage(Bundle.class, "ConversionMode.1gbridge");
    }

    static String ConversionMode_bridge1g() {
        return NbBundle.getMessage(Bundle.class, "ConversionMode.bridge1g");
    }

    /**
     * Keys are matched character for character, so this method's key must match the properties
     * entry exactly as spelled.
     */
    static String ConversionMode_gateaygrid() {
        return NbBundle.getMessage(Bundle.class, "ConversionMode.gateaygrid");
    }

    static String ConversionMode_gridgateay() {
        return NbBundle.getMessage(Bundle.class, "ConversionMode.gridgateay");
    }

    static String ConversionPanel_description() {
        return NbBundle.getMessage(Bundle.class, "ConversionPanel.description");
    }

    static String ConversionWizardAction_title() {
        return NbBundle.getMessage(Bundle.class, "ConversionWizardAction.title");
    }

    static String IoBoardDataTableModel_column_name() {
        return NbBundle.getMessage(Bundle.class, "IoBoardDataTableModel.column.name");
    }

    static String IoBoardDataTableModel_column_update() {
        return NbBundle.getMessage(Bundle.class, "IoBoardDataTableModel.column.update");
    }

    static String IoBoardDataTableModel_corner() {
        return NbBundle.getMessage(Bundle.class, "IoBoardDataTableModel.corner");
    }

    static String IoBoardWizardPanel_corner() {
        return NbBundle.getMessage(Bundle.class, "IoBoardWizardPanel.corner");
    }

    /**
     * The one argument fills placeholder {0} of the message.
     */
    static String IoBoardWizardPanel_info_step1(Object conversion_mode_e_g_bridge_to_1G) {
        return NbBundle.getMessage(Bundle.class, "IoBoardWizardPanel.info.step1", conversion_mode_e_g_bridge_to_1G);
    }

    static String IoBoardWizardPanel_info_title() {
        return NbBundle.getMessage(Bundle.class, "IoBoardWizardPanel.info.title");
    }

    static String IoBoardWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "IoBoardWizardPanel.name");
    }

    static String IoBoardWizardPanel_validate_matlos() {
        return NbBundle.getMessage(Bundle.class, "IoBoardWizardPanel.validate.matlos");
    }

    static String IoBoardWizardPanel_validate_selection() {
        return NbBundle.getMessage(Bundle.class, "IoBoardWizardPanel.validate.selection");
    }

    static String RestartAndVerificationWizardPanel_btn_restart() {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.btn.restart");
    }

    static String RestartAndVerificationWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.info.step1");
    }

    static String RestartAndVerificationWizardPanel_info_title() {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.info.title");
    }

    static String RestartAndVerificationWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.name");
    }

    /**
     * The slot id argument fills {0}; the two restart messages after this one also take a single
     * argument.
     */
    static String RestartAndVerificationWizardPanel_restart(Object slot_id) {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.restart", slot_id);
    }

    static String RestartAndVerificationWizardPanel_restart_failed(Object slot_id) {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.restart.failed", slot_id);
    }

    static String RestartAndVerificationWizardPanel_restart_notinit(Object slot_id_s_comma_separated) {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.restart.notinit", slot_id_s_comma_separated);
    }

    static String RestartAndVerificationWizardPanel_restart_succesful() {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.restart.succesful");
    }

    static String RestartAndVerificationWizardPanel_restart_waiting() {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.restart.waiting");
    }

    /**
     * The only accessor with two arguments: the first fills {0} and the second fills {1}.
     */
    static String RestartAndVerificationWizardPanel_verify_convert_failed(Object conversion_mode_e_g_bridge_to_1G, Object slot_id) {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.verify.convert.failed", conversion_mode_e_g_bridge_to_1G, slot_id);
    }

    /**
     * One argument fills {0}, like the matching failure message but without a slot id.
     */
    static String RestartAndVerificationWizardPanel_verify_convert_succesful(Object conversion_mode_e_g_bridge_to_1G) {
        return NbBundle.getMessage(Bundle.class, "RestartAndVerificationWizardPanel.verify.convert.succesful", conversion_mode_e_g_bridge_to_1G);
    }

    static String UpdateWizardPanel_failed() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.failed");
    }

    static String UpdateWizardPanel_file() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file");
    }

    static String UpdateWizardPanel_file_selected() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file.selected");
    }

    static String UpdateWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step1");
    }

    static String UpdateWizardPanel_info_step2() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step2");
    }

    static String UpdateWizardPanel_info_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.title");
    }

    static String UpdateWizardPanel_init_noselection() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.noselection");
    }

    /**
     * One argument fills {0}; the no-selection message beside it takes none.
     */
    static String UpdateWizardPanel_init_notavailable(Object firmware_name_e_g_MATLOSD) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.notavailable", firmware_name_e_g_MATLOSD);
    }

    static String UpdateWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.name");
    }

    static String UpdateWizardPanel_next() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.next");
    }

    static String UpdateWizardPanel_progress() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.progress");
    }

    static String UpdateWizardPanel_success() {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.success");
    }

    /**
     * The failed, finished and start update messages each take the slot id as their only argument.
     */
    static String UpdateWizardPanel_update_failed(Object slot_id) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.failed", slot_id);
    }

    static String UpdateWizardPanel_update_finished(Object slot_id) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.finished", slot_id);
    }

    static String UpdateWizardPanel_update_start(Object slot_id) {
        return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.start", slot_id);
    }

    /**
     * Private and not called here, so no instance is created.
     */
    private Bundle() {
    }
}
