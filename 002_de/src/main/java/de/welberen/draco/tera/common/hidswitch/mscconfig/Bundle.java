package de.welberen.draco.tera.common.hidswitch.mscconfig;

import org.openide.util.NbBundle;

/**
 * Pairs each message key with a static accessor. Each call looks the key up through NbBundle in
 * the Bundle properties resource of this package, for the default locale at that moment. A
 * misspelled key still compiles but throws MissingResourceException when its accessor runs, so
 * every constant must match the properties file exactly.
 */
class Bundle {
    /**
     * @see #ConfigurationPanel_available_screens()
     */
    private final static String ConfigurationPanel_available_screens = "ConfigurationPanel.available.screens";
    /**
     * @see #ConfigurationPanel_dualhead_desc()
     */
    private final static String ConfigurationPanel_dualhead_desc = "ConfigurationPanel.dualhead.desc";
    /**
     * @see #ConfigurationPanel_dualhead_title()
     */
    private final static String ConfigurationPanel_dualhead_title = "ConfigurationPanel.dualhead.title";
    /**
     * @see #ConfigurationPanel_move()
     */
    private final static String ConfigurationPanel_move = "ConfigurationPanel.move";
    /**
     * @see #ConfigurationPanel_remove()
     */
    private final static String ConfigurationPanel_remove = "ConfigurationPanel.remove";
    /**
     * @see #MscConfigAction_MscConfigWizardIterator_finish()
     */
    private final static String MscConfigAction_MscConfigWizardIterator_finish = "MscConfigAction.MscConfigWizardIterator.finish";
    /**
     * @see #MscConfigAction_MscConfigWizardIterator_ioerror(Object)
     */
    private final static String MscConfigAction_MscConfigWizardIterator_ioerror = "MscConfigAction.MscConfigWizardIterator.ioerror";
    /**
     * @see #MscConfigWizardPanel_configuration()
     */
    private final static String MscConfigWizardPanel_configuration = "MscConfigWizardPanel.configuration";
    /**
     * @see #MscConfigWizardPanel_firmware()
     */
    private final static String MscConfigWizardPanel_firmware = "MscConfigWizardPanel.firmware";
    /**
     * @see #MscConfigWizardPanel_load_failed()
     */
    private final static String MscConfigWizardPanel_load_failed = "MscConfigWizardPanel.load.failed";
    /**
     * @see #MscConfigWizardPanel_load_no_file()
     */
    private final static String MscConfigWizardPanel_load_no_file = "MscConfigWizardPanel.load.no.file";
    /**
     * @see #MscConfigWizardPanel_load_success()
     */
    private final static String MscConfigWizardPanel_load_success = "MscConfigWizardPanel.load.success";
    /**
     * @see #MscConfigWizardPanel_mode()
     */
    private final static String MscConfigWizardPanel_mode = "MscConfigWizardPanel.mode";
    /**
     * @see #MscConfigWizardPanel_mode_block()
     */
    private final static String MscConfigWizardPanel_mode_block = "MscConfigWizardPanel.mode.block";
    /**
     * @see #MscConfigWizardPanel_mode_free()
     */
    private final static String MscConfigWizardPanel_mode_free = "MscConfigWizardPanel.mode.free";
    /**
     * @see #MscConfigWizardPanel_mode_horizontal()
     */
    private final static String MscConfigWizardPanel_mode_horizontal = "MscConfigWizardPanel.mode.horizontal";
    /**
     * @see #MscConfigWizardPanel_mode_vertical()
     */
    private final static String MscConfigWizardPanel_mode_vertical = "MscConfigWizardPanel.mode.vertical";
    /**
     * @see #MscConfigWizardPanel_name()
     */
    private final static String MscConfigWizardPanel_name = "MscConfigWizardPanel.name";
    /**
     * @see #MscConfigWizardPanel_open_failed(Object)
     */
    private final static String MscConfigWizardPanel_open_failed = "MscConfigWizardPanel.open.failed";
    /**
     * @see #MscConfigWizardPanel_open_success(Object)
     */
    private final static String MscConfigWizardPanel_open_success = "MscConfigWizardPanel.open.success";
    /**
     * @see #MscConfigWizardPanel_save_failed(Object)
     */
    private final static String MscConfigWizardPanel_save_failed = "MscConfigWizardPanel.save.failed";
    /**
     * @see #MscConfigWizardPanel_save_success(Object)
     */
    private final static String MscConfigWizardPanel_save_success = "MscConfigWizardPanel.save.success";
    /**
     * @see #MscConfigWizardPanel_validate_x_failed(Object, Object)
     */
    private final static String MscConfigWizardPanel_validate_x_failed = "MscConfigWizardPanel.validate.x.failed";
    /**
     * @see #MscConfigWizardPanel_validate_y_failed(Object, Object)
     */
    private final static String MscConfigWizardPanel_validate_y_failed = "MscConfigWizardPanel.validate.y.failed";
    /**
     * @see #RestartInfoWizardPanel_info()
     */
    private final static String RestartInfoWizardPanel_info = "RestartInfoWizardPanel.info";
    /**
     * @see #RestartInfoWizardPanel_name()
     */
    private final static String RestartInfoWizardPanel_name = "RestartInfoWizardPanel.name";
    /**
     * @see #ScreenTableModel_column_dual_text()
     */
    private final static String ScreenTableModel_column_dual_text = "ScreenTableModel.column.dual.text";
    /**
     * @see #ScreenTableModel_column_name_text()
     */
    private final static String ScreenTableModel_column_name_text = "ScreenTableModel.column.name.text";
    /**
     * @see #ScreenTableModel_column_resolution1_text()
     */
    private final static String ScreenTableModel_column_resolution1_text = "ScreenTableModel.column.resolution1.text";
    /**
     * @see #ScreenTableModel_column_resolution2_text()
     */
    private final static String ScreenTableModel_column_resolution2_text = "ScreenTableModel.column.resolution2.text";
    /**
     * @see #ScreenTableModel_column_usb20enabled_text()
     */
    private final static String ScreenTableModel_column_usb20enabled_text = "ScreenTableModel.column.usb20enabled.text";
    /**
     * @see #ScreenTableModel_cpu_name(Object)
     */
    private final static String ScreenTableModel_cpu_name = "ScreenTableModel.cpu.name";
    /**
     * @see #action_mscconfigaction()
     */
    private final static String action_mscconfigaction = "action.mscconfigaction";
    /**
     * @see #action_mscconfigaction_tooltip()
     */
    private final static String action_mscconfigaction_tooltip = "action.mscconfigaction.tooltip";
    /**
     * @see #action_open()
     */
    private final static String action_open = "action.open";
    /**
     * @see #action_saveas()
     */
    private final static String action_saveas = "action.saveas";

    /**
     * Never instantiated; only the static accessors are used.
     */
    private Bundle() {
    }

    /**
     * 
     * @return the value of ConfigurationPanel.available.screens
     */
    static String ConfigurationPanel_available_screens() {
        // Accessors without arguments return the property text as stored, with no MessageFormat
        // pass. Braces and single quotes in these values therefore appear literally.
        return NbBundle.getMessage(Bundle.class, ConfigurationPanel_available_screens);
    }

    /**
     * 
     * @return the value of ConfigurationPanel.dualhead.desc
     */
    static String ConfigurationPanel_dualhead_desc() {
        return NbBundle.getMessage(Bundle.class, ConfigurationPanel_dualhead_desc);
    }

    /**
     * 
     * @return the value of ConfigurationPanel.dualhead.title
     */
    static String ConfigurationPanel_dualhead_title() {
        return NbBundle.getMessage(Bundle.class, ConfigurationPanel_dualhead_title);
    }

    /**
     * 
     * @return the value of ConfigurationPanel.move
     */
    static String ConfigurationPanel_move() {
        return NbBundle.getMessage(Bundle.class, ConfigurationPanel_move);
    }

    /**
     * 
     * @return the value of ConfigurationPanel.remove
     */
    static String ConfigurationPanel_remove() {
        return NbBundle.getMessage(Bundle.class, ConfigurationPanel_remove);
    }

    /**
     * 
     * @return the value of MscConfigAction.MscConfigWizardIterator.finish
     */
    static String MscConfigAction_MscConfigWizardIterator_finish() {
        return NbBundle.getMessage(Bundle.class, MscConfigAction_MscConfigWizardIterator_finish);
    }

    /**
     * 
     * @param error_messsage
     * @return the value of MscConfigAction.MscConfigWizardIterator.ioerror
     */
    static String MscConfigAction_MscConfigWizardIterator_ioerror(final Object error_messsage) {
        // The single argument fills {0}. Because arguments are given, the pattern goes through
        // MessageFormat, so a literal apostrophe in this property must be written as two. The
        // accessors without arguments return their text unchanged instead. A null argument is
        // rendered as the text "null".
        return NbBundle.getMessage(Bundle.class, MscConfigAction_MscConfigWizardIterator_ioerror, error_messsage);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.configuration
     */
    static String MscConfigWizardPanel_configuration() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_configuration);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.firmware
     */
    static String MscConfigWizardPanel_firmware() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_firmware);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.load.failed
     */
    static String MscConfigWizardPanel_load_failed() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_load_failed);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.load.no.file
     */
    static String MscConfigWizardPanel_load_no_file() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_load_no_file);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.load.success
     */
    static String MscConfigWizardPanel_load_success() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_load_success);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.mode
     */
    static String MscConfigWizardPanel_mode() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_mode);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.mode.block
     */
    static String MscConfigWizardPanel_mode_block() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_mode_block);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.mode.free
     */
    static String MscConfigWizardPanel_mode_free() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_mode_free);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.mode.horizontal
     */
    static String MscConfigWizardPanel_mode_horizontal() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_mode_horizontal);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.mode.vertical
     */
    static String MscConfigWizardPanel_mode_vertical() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_mode_vertical);
    }

    /**
     * 
     * @return the value of MscConfigWizardPanel.name
     */
    static String MscConfigWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_name);
    }

    /**
     * 
     * @param path
     * @return the value of MscConfigWizardPanel.open.failed
     */
    static String MscConfigWizardPanel_open_failed(final Object path) {
        // path fills {0}. A value that is not a Number or Date is inserted through its toString.
        // Apostrophes in this pattern must be doubled, as for every accessor that takes arguments.
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_open_failed, path);
    }

    /**
     * 
     * @param path
     * @return the value of MscConfigWizardPanel.open.success
     */
    static String MscConfigWizardPanel_open_success(final Object path) {
        // Same formatting rules as the other path messages: {0} receives the path, and single
        // quotes in the pattern must be doubled.
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_open_success, path);
    }

    /**
     * 
     * @param path
     * @return the value of MscConfigWizardPanel.save.failed
     */
    static String MscConfigWizardPanel_save_failed(final Object path) {
        // path fills {0}. This is a MessageFormat pattern, so a lone apostrophe in the property
        // would swallow the placeholder that follows it.
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_save_failed, path);
    }

    /**
     * 
     * @param path
     * @return the value of MscConfigWizardPanel.save.success
     */
    static String MscConfigWizardPanel_save_success(final Object path) {
        // path fills {0}. It follows the same quoting rule as the other messages that take an
        // argument.
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_save_success, path);
    }

    /**
     * 
     * @param name
     * @param maximum_resolution
     * @return the value of MscConfigWizardPanel.validate.x.failed
     */
    static String MscConfigWizardPanel_validate_x_failed(final Object name, final Object maximum_resolution) {
        // name fills {0} and maximum_resolution fills {1}. Both parameters are Object, so swapping
        // them at a call site compiles but puts each value in the other's place. If
        // maximum_resolution is a Number and the placeholder is plain {1}, MessageFormat applies
        // locale digit grouping, so 3840 shows as "3,840" in an English locale.
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_validate_x_failed, name, maximum_resolution);
    }

    /**
     * 
     * @param name
     * @param maximum_resolution
     * @return the value of MscConfigWizardPanel.validate.y.failed
     */
    static String MscConfigWizardPanel_validate_y_failed(final Object name, final Object maximum_resolution) {
        // Same argument rules as the x variant: name goes to {0} and maximum_resolution to {1}. A
        // Number in a plain placeholder is shown with locale grouping.
        return NbBundle.getMessage(Bundle.class, MscConfigWizardPanel_validate_y_failed, name, maximum_resolution);
    }

    /**
     * 
     * @return the value of RestartInfoWizardPanel.info
     */
    static String RestartInfoWizardPanel_info() {
        return NbBundle.getMessage(Bundle.class, RestartInfoWizardPanel_info);
    }

    /**
     * 
     * @return the value of RestartInfoWizardPanel.name
     */
    static String RestartInfoWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, RestartInfoWizardPanel_name);
    }

    /**
     * 
     * @return the value of ScreenTableModel.column.dual.text
     */
    static String ScreenTableModel_column_dual_text() {
        return NbBundle.getMessage(Bundle.class, ScreenTableModel_column_dual_text);
    }

    /**
     * 
     * @return the value of ScreenTableModel.column.name.text
     */
    static String ScreenTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, ScreenTableModel_column_name_text);
    }

    /**
     * 
     * @return the value of ScreenTableModel.column.resolution1.text
     */
    static String ScreenTableModel_column_resolution1_text() {
        return NbBundle.getMessage(Bundle.class, ScreenTableModel_column_resolution1_text);
    }

    /**
     * 
     * @return the value of ScreenTableModel.column.resolution2.text
     */
    static String ScreenTableModel_column_resolution2_text() {
        return NbBundle.getMessage(Bundle.class, ScreenTableModel_column_resolution2_text);
    }

    /**
     * 
     * @return the value of ScreenTableModel.column.usb20enabled.text
     */
    static String ScreenTableModel_column_usb20enabled_text() {
        return NbBundle.getMessage(Bundle.class, ScreenTableModel_column_usb20enabled_text);
    }

    /**
     * 
     * @param ID
     * @return the value of ScreenTableModel.cpu.name
     */
    static String ScreenTableModel_cpu_name(final Object ID) {
        // ID fills {0}. If it is passed as a Number into a plain {0}, MessageFormat formats it for
        // the locale, so 1001 becomes "1,001" in an English locale. Passing it as a String keeps
        // the digits as written.
        return NbBundle.getMessage(Bundle.class, ScreenTableModel_cpu_name, ID);
    }

    /**
     * 
     * @return the value of action.mscconfigaction
     */
    static String action_mscconfigaction() {
        // Looked up on every call rather than cached in a field, so a change of default locale
        // affects the next call.
        return NbBundle.getMessage(Bundle.class, action_mscconfigaction);
    }

    /**
     * 
     * @return the value of action.mscconfigaction.tooltip
     */
    static String action_mscconfigaction_tooltip() {
        return NbBundle.getMessage(Bundle.class, action_mscconfigaction_tooltip);
    }

    /**
     * 
     * @return the value of action.open
     */
    static String action_open() {
        return NbBundle.getMessage(Bundle.class, action_open);
    }

    /**
     * 
     * @return the value of action.saveas
     */
    static String action_saveas() {
        return NbBundle.getMessage(Bundle.class, action_saveas);
    }

}
