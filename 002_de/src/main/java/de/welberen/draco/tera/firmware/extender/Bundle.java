/*
 * Supplies the localized user-interface texts of the extender firmware package by turning fixed
 * resource keys into strings through NbBundle. Every accessor is a static one-liner that passes
 * Bundle.class and its key to NbBundle.getMessage. The lookup therefore resolves against the
 * Bundle properties of this package and follows the current locale. Accessors that take Object
 * parameters pass them on in declaration order, and MessageFormat fills them into the {0}, {1},
 * ... placeholders of the stored pattern. No state is kept between calls, and a key that is
 * missing from the bundle surfaces as a MissingResourceException at the caller.
 */
package de.welberen.draco.tera.firmware.extender;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can reach these texts. The key of every
 * accessor is its method name with each underscore replaced by a dot, for example
 * FailerMessage_Title reads FailerMessage.Title. Keep that rule when adding or renaming an entry,
 * and add the matching line to the properties file, or the lookup fails at run time rather than at
 * compile time.
 */
class Bundle {

    /**
     * Default Constructor prevents any instantiation
     */
    private Bundle() {
    }

    /**
     * The four button labels take no arguments, so NbBundle returns the stored value as it is,
     * without MessageFormat. Braces and single quotes in these values therefore appear literally,
     * unlike in the accessors further down that take parameters.
     */
    static String ExtenderUpdateCancelOverviewButton_labelAbortingUpdate() {
        return NbBundle.getMessage(Bundle.class, "ExtenderUpdateCancelOverviewButton.labelAbortingUpdate");
    }

    static String ExtenderUpdateCancelOverviewButton_labelCancel_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderUpdateCancelOverviewButton.labelCancel.text");
    }

    static String ExtenderUpdateCancelOverviewButton_labelDone_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderUpdateCancelOverviewButton.labelDone.text");
    }

    static String ExtenderUpdateCancelOverviewButton_labelUpdate_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderUpdateCancelOverviewButton.labelUpdate.text");
    }

    /**
     * Title and message texts with the FailerMessage prefix. The spelling of the prefix is part of
     * the key and must match the properties file exactly.
     */
    static String FailerMessage_Message() {
        return NbBundle.getMessage(Bundle.class, "FailerMessage.Message");
    }

    static String FailerMessage_Title() {
        return NbBundle.getMessage(Bundle.class, "FailerMessage.Title");
    }

    /**
     * Column header texts under the FirmwareDataTableModel prefix. Each call repeats the NbBundle
     * lookup, so a caller that needs a header many times can keep the returned string instead of
     * calling again.
     */
    static String FirmwareDataTableModel_column_devicename() {
        return NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.devicename");
    }

    static String FirmwareDataTableModel_column_extid() {
        return NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.extid");
    }

    static String FirmwareDataTableModel_column_extname() {
        return NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.extname");
    }

    static String FirmwareDataTableModel_column_extport() {
        return NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.extport");
    }

    static String FirmwareDataTableModel_column_exttype() {
        return NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.exttype");
    }

    static String FirmwareDataTableModel_column_firmname() {
        return NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.firmname");
    }

    static String FirmwareDataTableModel_column_firmtype() {
        return NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.firmtype");
    }

    static String FirmwareDataTableModel_column_firmversion() {
        return NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.firmversion");
    }

    /**
     * The overivew segment is part of the stored key. Changing its spelling here without the same
     * change in the properties file makes the lookup throw MissingResourceException.
     */
    static String JPanelExtenderStatusFirmware_overivew_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.overivew.message");
    }

    static String JPanelExtenderStatusFirmware_overivew_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.overivew.title");
    }

    /**
     * Tab captions. As with all argument-free accessors, a value containing {0} is returned with
     * the braces intact, because no formatting happens without arguments.
     */
    static String JPanelExtenderStatusFirmware_tab_extenderfirmware() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.tab.extenderfirmware");
    }

    static String JPanelExtenderStatusFirmware_tab_ioextenderfirmware() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.tab.ioextenderfirmware");
    }

    static String JPanelExtenderStatusFirmware_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.title");
    }

    static String JPanelExtenderStatusFirmware_view1() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.view1");
    }

    static String JPanelExtenderStatusFirmware_view2() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.view2");
    }

    /**
     * Texts under the JPanelExtenderUpdateFirmware prefix. Like those above, they come back
     * unformatted.
     */
    static String JPanelExtenderUpdateFirmware_expertmode() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.expertmode");
    }

    static String JPanelExtenderUpdateFirmware_expertmode_desc() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.expertmode.desc");
    }

    static String JPanelExtenderUpdateFirmware_expertmode_update() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.expertmode.update");
    }

    /**
     * The overivew segment appears here too and follows the same matching rule as the
     * status-firmware keys.
     */
    static String JPanelExtenderUpdateFirmware_overivew_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.overivew.message");
    }

    static String JPanelExtenderUpdateFirmware_overivew_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.overivew.title");
    }

    static String JPanelExtenderUpdateFirmware_restart() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.restart");
    }

    static String JPanelExtenderUpdateFirmware_standardmode() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.standardmode");
    }

    static String JPanelExtenderUpdateFirmware_standardmode_desc() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.standardmode.desc");
    }

    static String JPanelExtenderUpdateFirmware_tab_firmware() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.tab.firmware");
    }

    static String JPanelExtenderUpdateFirmware_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.title");
    }

    static String JPanelExtenderUpdateFirmware_update() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.update");
    }

    static String JPanelExtenderUpdateFirmware_upload() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.upload");
    }

    /**
     * Legend captions for the four states. They are plain values with no placeholders passed in.
     */
    static String JPanelLegend_state_critical() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.state.critical");
    }

    static String JPanelLegend_state_error() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.state.error");
    }

    static String JPanelLegend_state_unknown() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.state.unknown");
    }

    static String JPanelLegend_state_warning() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.state.warning");
    }

    /**
     * Argument-free message whose title counterpart below takes a host name.
     */
    static String ServiceModeMessage_ServiceMode_Message() {
        return NbBundle.getMessage(Bundle.class, "ServiceModeMessage.ServiceMode.Message");
    }

    /**
     * This is the first accessor that passes an argument, and host_name fills placeholder {0}.
     * Once arguments are given, NbBundle formats through MessageFormat, so a literal single quote
     * in the pattern must be written twice. A null host_name is rendered as the text null rather
     * than raising an error.
     */
    static String ServiceModeMessage_ServiceMode_Title(Object host_name) {
        return NbBundle.getMessage(Bundle.class, "ServiceModeMessage.ServiceMode.Title", host_name);
    }

    /**
     * Field captions under the StatusExtenderFirmwareInnerPanel prefix. None of them takes
     * arguments.
     */
    static String StatusExtenderFirmwareInnerPanel_device() {
        return NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.device");
    }

    static String StatusExtenderFirmwareInnerPanel_name() {
        return NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.name");
    }

    static String StatusExtenderFirmwareInnerPanel_port() {
        return NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.port");
    }

    static String StatusExtenderFirmwareInnerPanel_type() {
        return NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.type");
    }

    static String StatusExtenderFirmwareInnerPanel_version() {
        return NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.version");
    }

    /**
     * Start of the UpdateExtenderFirmwareInnerPanel texts. Several of these pass values into their
     * patterns, and the parameter order decides which placeholder each value fills.
     */
    static String UpdateExtenderFirmwareInnerPanel_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.buttonReload.text");
    }

    /**
     * extender_name fills {0} and port fills {1}. If port is passed as a Number and the pattern
     * uses a plain {1}, MessageFormat formats it with the locale's number format. For example, an
     * Integer 1234 appears as 1,234 in an English locale, while a String "1234" is shown
     * unchanged.
     */
    static String UpdateExtenderFirmwareInnerPanel_checkreachability(Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.checkreachability", extender_name, port);
    }

    /**
     * Column header texts for the update table. They are plain values without placeholders.
     */
    static String UpdateExtenderFirmwareInnerPanel_column_currentVersion() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.currentVersion");
    }

    static String UpdateExtenderFirmwareInnerPanel_column_device() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.device");
    }

    static String UpdateExtenderFirmwareInnerPanel_column_id() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.id");
    }

    static String UpdateExtenderFirmwareInnerPanel_column_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.name");
    }

    static String UpdateExtenderFirmwareInnerPanel_column_port() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.port");
    }

    static String UpdateExtenderFirmwareInnerPanel_column_progress() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.progress");
    }

    static String UpdateExtenderFirmwareInnerPanel_column_selected() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.selected");
    }

    /**
     * Tooltip text kept apart from the selected column header, so each can be changed without
     * affecting the other.
     */
    static String UpdateExtenderFirmwareInnerPanel_column_selected_tooltip() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.selected.tooltip");
    }

    static String UpdateExtenderFirmwareInnerPanel_column_type() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.type");
    }

    static String UpdateExtenderFirmwareInnerPanel_column_updateVersion() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.updateVersion");
    }

    /**
     * Same argument order as the checkreachability pattern: extender_name is {0} and port is {1}.
     */
    static String UpdateExtenderFirmwareInnerPanel_config_error(Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.config.error", extender_name, port);
    }

    /**
     * Labels for the two dialog options. The caller decides which option is the default.
     */
    static String UpdateExtenderFirmwareInnerPanel_dialog_option_cancel() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.dialog.option.cancel");
    }

    static String UpdateExtenderFirmwareInnerPanel_dialog_option_continue() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.dialog.option.continue");
    }

    /**
     * The extimsd segment is used exactly as stored in the key. The message and title form a pair.
     */
    static String UpdateExtenderFirmwareInnerPanel_extimsd_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.extimsd.message");
    }

    static String UpdateExtenderFirmwareInnerPanel_extimsd_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.extimsd.title");
    }

    /**
     * Start and stop texts for the firmware directory update. Neither takes arguments.
     */
    static String UpdateExtenderFirmwareInnerPanel_firmware_dir_update_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.firmware.dir.update.start");
    }

    static String UpdateExtenderFirmwareInnerPanel_firmware_dir_update_stop() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.firmware.dir.update.stop");
    }

    /**
     * The huswitch and msd segments are part of the keys exactly as written.
     */
    static String UpdateExtenderFirmwareInnerPanel_firmware_huswitch_gpio_desc() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.firmware.huswitch.gpio.desc");
    }

    static String UpdateExtenderFirmwareInnerPanel_firmware_msd_gpio_desc() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.firmware.msd.gpio.desc");
    }

    static String UpdateExtenderFirmwareInnerPanel_firmware_msd_gpio_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.firmware.msd.gpio.title");
    }

    static String UpdateExtenderFirmwareInnerPanel_incomplete() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.incomplete");
    }

    /**
     * ip_address fills {0}, extender_name fills {1} and port fills {2}. The reachable variant
     * below uses the same order, so both patterns must place the address as {0}.
     */
    static String UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable(Object ip_address, Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.ipupdate.notreachable", ip_address, extender_name, port);
    }

    /**
     * Messages one and two each take update_file_name as {0}, while message three takes nothing. A
     * pattern for message three that refers to {0} would show the braces literally.
     */
    static String UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message1(Object update_file_name) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.ipupdate.notreachable.message1", update_file_name);
    }

    static String UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message2(Object update_file_name) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.ipupdate.notreachable.message2", update_file_name);
    }

    static String UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message3() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.ipupdate.notreachable.message3");
    }

    static String UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.ipupdate.notreachable.title");
    }

    /**
     * app_version is {0}, followed by extender_name as {1} and port as {2}. This is the same slot
     * layout as the ipupdate texts around it.
     */
    static String UpdateExtenderFirmwareInnerPanel_ipupdate_notsupported(Object app_version, Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.ipupdate.notsupported", app_version, extender_name, port);
    }

    /**
     * Counterpart of the notreachable text, with identical argument order: ip_address,
     * extender_name, port.
     */
    static String UpdateExtenderFirmwareInnerPanel_ipupdate_reachable(Object ip_address, Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.ipupdate.reachable", ip_address, extender_name, port);
    }

    /**
     * Four values fill {0} to {3} in this order: current_version, update_version, firmware_name,
     * dependency_version. Swapping two parameters of the same Object type still compiles but puts
     * the values in the wrong slots.
     */
    static String UpdateExtenderFirmwareInnerPanel_os_dependency_message(Object current_version, Object update_version, Object firmware_name, Object dependency_version) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.os.dependency.message", current_version, update_version, firmware_name, dependency_version);
    }

    static String UpdateExtenderFirmwareInnerPanel_os_dependency_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.os.dependency.title");
    }

    /**
     * current_version is {0} and update_version is {1}. The order matches the first two slots of
     * the dependency message above.
     */
    static String UpdateExtenderFirmwareInnerPanel_os_downgrade_message(Object current_version, Object update_version) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.os.downgrade.message", current_version, update_version);
    }

    /**
     * Here error_message comes first as {0}, followed by extender_name and port. In update_failed
     * below, the error text is the last argument, {3}. Keep this difference in mind when editing
     * either pattern.
     */
    static String UpdateExtenderFirmwareInnerPanel_reset_error(Object error_message, Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.reset.error", error_message, extender_name, port);
    }

    /**
     * The single name argument fills {0}.
     */
    static String UpdateExtenderFirmwareInnerPanel_select(Object name) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.select", name);
    }

    static String UpdateExtenderFirmwareInnerPanel_selection_options() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.selection.options");
    }

    /**
     * firmware, extender_name, port and error_message fill {0} to {3}. A null error_message is
     * printed as null by MessageFormat.
     */
    static String UpdateExtenderFirmwareInnerPanel_update_failed(Object firmware, Object extender_name, Object port, Object error_message) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.update.failed", firmware, extender_name, port, error_message);
    }

    /**
     * The finished, notsupported and started texts share one argument order: firmware as {0},
     * extender_name as {1} and port as {2}. Their patterns can therefore be edited in parallel.
     */
    static String UpdateExtenderFirmwareInnerPanel_update_finished(Object firmware, Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.update.finished", firmware, extender_name, port);
    }

    static String UpdateExtenderFirmwareInnerPanel_update_notsupported(Object firmware, Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.update.notsupported", firmware, extender_name, port);
    }

    static String UpdateExtenderFirmwareInnerPanel_update_started(Object firmware, Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.update.started", firmware, extender_name, port);
    }

    /**
     * Status texts without arguments for the update and verify steps.
     */
    static String UpdateExtenderFirmwareInnerPanel_update_successful() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.update.successful");
    }

    static String UpdateExtenderFirmwareInnerPanel_verify() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.verify");
    }

    static String UpdateExtenderFirmwareInnerPanel_verify_finished() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.verify.finished");
    }

    /**
     * extender_name fills {0} and port fills {1}, as in the config and reachability patterns.
     */
    static String UpdateExtenderFirmwareInnerPanel_version_error(Object extender_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.version.error", extender_name, port);
    }

    static String UpdateExtenderFirmwareInnerPanel_versioncheck() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.versioncheck");
    }

    /**
     * Five values fill {0} to {4}: type, name, port, expected_version and current_version. Here
     * the expected version comes before the current one, which is the opposite of the os
     * dependency and downgrade texts.
     */
    static String UpdateExtenderFirmwareInnerPanel_versioncheck_failed(Object type, Object name, Object port, Object expected_version, Object current_version) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.versioncheck.failed", type, name, port, expected_version, current_version);
    }

    /**
     * name is {0} and port is {1}. Note that this pattern receives name, not extender_name.
     */
    static String UpdateExtenderFirmwareInnerPanel_versioncheck_notinit(Object name, Object port) {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.versioncheck.notinit", name, port);
    }

    /**
     * Header text under a different prefix placed after the update texts. Method order has no
     * effect on lookup, since each key is resolved by name alone.
     */
    static String ExtenderDataTableModel_tablecolumn_port() {
        return NbBundle.getMessage(Bundle.class, "ExtenderDataTableModel.tablecolumn.port");
    }

    /**
     * The autoselect group consists of two button labels, a message and a title, none of which
     * take arguments. The values are therefore returned as stored.
     */
    static String UpdateExtenderFirmwareInnerPanel_autoselect_btn_deselect() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.autoselect.btn.deselect");
    }

    static String UpdateExtenderFirmwareInnerPanel_autoselect_btn_keep() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.autoselect.btn.keep");
    }

    static String UpdateExtenderFirmwareInnerPanel_autoselect_message() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.autoselect.message");
    }

    static String UpdateExtenderFirmwareInnerPanel_autoselect_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.autoselect.title");
    }
}
