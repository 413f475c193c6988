/*
 * Supplies localized UI text for the extender firmware status and update screens by looking up
 * fixed keys through NetBeans' NbBundle, which uses Bundle.class to find the resource bundle of
 * this package. Every method is a static, package-private accessor that passes one hard-coded key
 * to NbBundle.getMessage and returns the resulting text, so the methods share no state and need no
 * call order. Three accessors take one argument, which is substituted into the message pattern. A
 * key that is absent from the bundle makes that accessor throw MissingResourceException when it is
 * called, not when the class loads.
 */
package de.welberen.draco.tera.firmware.extender;

/**
 * Each method name mirrors its key with the dots turned into underscores, so renaming a key in the
 * properties file means renaming the matching method here and every caller of it in the package.
 */
class Bundle {

    /**
     * Button labels for the update overview; the four keys share the
     * ExtenderUpdateCancelOverviewButton prefix, but this first key has no .text suffix while the
     * other three do, so each key must be kept exactly as written.
     */
    static String ExtenderUpdateCancelOverviewButton_labelAbortingUpdate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderUpdateCancelOverviewButton.labelAbortingUpdate");
    }
    static String ExtenderUpdateCancelOverviewButton_labelCancel_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderUpdateCancelOverviewButton.labelCancel.text");
    }
    static String ExtenderUpdateCancelOverviewButton_labelDone_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderUpdateCancelOverviewButton.labelDone.text");
    }
    static String ExtenderUpdateCancelOverviewButton_labelUpdate_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderUpdateCancelOverviewButton.labelUpdate.text");
    }
    /**
     * Title and message for a failure dialog; accessors without arguments hand back the stored
     * text as it is, without MessageFormat, so apostrophes and braces in these entries appear
     * literally.
     */
    static String FailerMessage_Message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FailerMessage.Message");
    }
    static String FailerMessage_Title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FailerMessage.Title");
    }
    /**
     * Message text of the update-failed dialog; unlike its title below, it takes no argument.
     */
    static String FinisherMessage_dialogUpdateFailed_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FinisherMessage.dialogUpdateFailed.message");
    }
    /**
     * The argument is formatted into the title pattern with MessageFormat, so placeholder {0}
     * receives it and apostrophes in the pattern must be doubled; passing the Integer 1234 yields
     * "1,234" under an English default locale, because MessageFormat applies the locale's number
     * format.
     */
    static String FinisherMessage_dialogUpdateFailed_title(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FinisherMessage.dialogUpdateFailed.title", arg0);
    }
    /**
     * Message and argument-taking title for the dialog that offers the update protocol; the title
     * follows the same formatting rules as the update-failed title above.
     */
    static String FinisherMessage_dialogViewProtocol_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FinisherMessage.dialogViewProtocol.message");
    }
    static String FinisherMessage_dialogViewProtocol_title(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FinisherMessage.dialogViewProtocol.title", arg0);
    }
    /**
     * Headers for the eight columns of the firmware data table, all under the
     * FirmwareDataTableModel.column prefix: id, name, port and type of the extender, then date,
     * name, type and version of the firmware.
     */
    static String FirmwareDataTableModel_column_extid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.extid");
    }
    static String FirmwareDataTableModel_column_extname() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.extname");
    }
    static String FirmwareDataTableModel_column_extport() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.extport");
    }
    static String FirmwareDataTableModel_column_exttype() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.exttype");
    }
    static String FirmwareDataTableModel_column_firmdate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.firmdate");
    }
    static String FirmwareDataTableModel_column_firmname() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.firmname");
    }
    static String FirmwareDataTableModel_column_firmtype() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.firmtype");
    }
    static String FirmwareDataTableModel_column_firmversion() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FirmwareDataTableModel.column.firmversion");
    }
    /**
     * Title and message of the status overview; the key text, including its overivew segment, must
     * match the properties file character for character, or the lookup throws.
     */
    static String JPanelExtenderStatusFirmware_overivew_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.overivew.message");
    }
    static String JPanelExtenderStatusFirmware_overivew_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.overivew.title");
    }
    /**
     * Tab labels of the extender status panel; the five keys differ only in their last segment
     * under JPanelExtenderStatusFirmware.tab.
     */
    static String JPanelExtenderStatusFirmware_tab_extenderedid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.tab.extenderedid");
    }
    static String JPanelExtenderStatusFirmware_tab_extenderfirmware() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.tab.extenderfirmware");
    }
    static String JPanelExtenderStatusFirmware_tab_extenderhid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.tab.extenderhid");
    }
    static String JPanelExtenderStatusFirmware_tab_extendertablefirmware() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.tab.extendertablefirmware");
    }
    static String JPanelExtenderStatusFirmware_tab_ioextenderfirmware() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.tab.ioextenderfirmware");
    }
    /**
     * Window title of the status panel, separate from the overview title above.
     */
    static String JPanelExtenderStatusFirmware_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.title");
    }
    /**
     * Labels for two alternative views of the status panel, distinguished only by the trailing
     * digit of the key.
     */
    static String JPanelExtenderStatusFirmware_view1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.view1");
    }
    static String JPanelExtenderStatusFirmware_view2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderStatusFirmware.view2");
    }
    /**
     * Labels for the standard and expert update modes; each mode has a short name and a .desc
     * description, and expert mode has an extra update label.
     */
    static String JPanelExtenderUpdateFirmware_expertmode() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.expertmode");
    }
    static String JPanelExtenderUpdateFirmware_expertmode_desc() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.expertmode.desc");
    }
    static String JPanelExtenderUpdateFirmware_expertmode_update() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.expertmode.update");
    }
    /**
     * Overview title and message of the update panel, using the same overivew segment as the
     * status panel keys, which must match the properties file exactly.
     */
    static String JPanelExtenderUpdateFirmware_overivew_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.overivew.message");
    }
    static String JPanelExtenderUpdateFirmware_overivew_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.overivew.title");
    }
    /**
     * Labels for the protocol view and the restart action on the update panel.
     */
    static String JPanelExtenderUpdateFirmware_protocol() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.protocol");
    }
    static String JPanelExtenderUpdateFirmware_restart() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.restart");
    }
    static String JPanelExtenderUpdateFirmware_standardmode() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.standardmode");
    }
    static String JPanelExtenderUpdateFirmware_standardmode_desc() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.standardmode.desc");
    }
    /**
     * Tab labels of the update panel, followed by its title and the labels for its update and
     * upload actions.
     */
    static String JPanelExtenderUpdateFirmware_tab_edid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.tab.edid");
    }
    static String JPanelExtenderUpdateFirmware_tab_firmware() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.tab.firmware");
    }
    static String JPanelExtenderUpdateFirmware_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.title");
    }
    static String JPanelExtenderUpdateFirmware_update() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.update");
    }
    static String JPanelExtenderUpdateFirmware_upload() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelExtenderUpdateFirmware.upload");
    }
    /**
     * Text for the four states shown in the legend: critical, error, unknown and warning.
     */
    static String JPanelLegend_state_critical() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLegend.state.critical");
    }
    static String JPanelLegend_state_error() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLegend.state.error");
    }
    static String JPanelLegend_state_unknown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLegend.state.unknown");
    }
    static String JPanelLegend_state_warning() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLegend.state.warning");
    }
    /**
     * Message for the service mode notice; it takes no argument, while the title below does.
     */
    static String ServiceModeMessage_ServiceMode_Message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ServiceModeMessage.ServiceMode.Message");
    }
    /**
     * The argument is placed into the title pattern with MessageFormat, following the same rules
     * as the finisher dialog titles.
     */
    static String ServiceModeMessage_ServiceMode_Title(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ServiceModeMessage.ServiceMode.Title", arg0);
    }
    /**
     * Field labels of the inner status panel: date, name, port, type and version.
     */
    static String StatusExtenderFirmwareInnerPanel_date() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.date");
    }
    static String StatusExtenderFirmwareInnerPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.name");
    }
    static String StatusExtenderFirmwareInnerPanel_port() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.port");
    }
    static String StatusExtenderFirmwareInnerPanel_type() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.type");
    }
    static String StatusExtenderFirmwareInnerPanel_version() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "StatusExtenderFirmwareInnerPanel.version");
    }
    /**
     * Label for the reload button of the inner update panel.
     */
    static String UpdateExtenderFirmwareInnerPanel_buttonReload_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.buttonReload.text");
    }
    /**
     * Headers for the ten columns of the inner update table, covering current and update version
     * and date, id, name, port, progress, selection and type.
     */
    static String UpdateExtenderFirmwareInnerPanel_column_currentDate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.currentDate");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_currentVersion() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.currentVersion");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.id");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.name");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_port() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.port");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_progress() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.progress");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_selected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.selected");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_type() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.type");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_updateDate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.updateDate");
    }
    static String UpdateExtenderFirmwareInnerPanel_column_updateVersion() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.column.updateVersion");
    }
    /**
     * Title and message of a dialog raised from the inner update panel, both under the extimsd key
     * segment.
     */
    static String UpdateExtenderFirmwareInnerPanel_extimsd_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.extimsd.message");
    }
    static String UpdateExtenderFirmwareInnerPanel_extimsd_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.extimsd.title");
    }
    /**
     * Labels for the restart, verify and version check options of the inner update panel.
     */
    static String UpdateExtenderFirmwareInnerPanel_restart() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.restart");
    }
    static String UpdateExtenderFirmwareInnerPanel_verify() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.verify");
    }
    static String UpdateExtenderFirmwareInnerPanel_versioncheck() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateExtenderFirmwareInnerPanel.versioncheck");
    }

    private void Bundle() {
    }

}
