/*
 * Resolves the localized texts of the extender package, one static accessor per message key. Each
 * accessor calls `NbBundle.getMessage` with `Bundle.class`, so keys are looked up in the `Bundle`
 * properties of this package. Accessors that take an `Object` pass it as the message's first
 * format argument. The class can't be instantiated and is used only through its package-private
 * static methods.
 */
package de.welberen.draco.tera.ip.extender;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * These are the text and title of the yes/no confirmation that `DeleteDestinationAction` shows
     * before it clears a destination.
     */
    static String DeleteDestinationAction_delete_message() {
        return NbBundle.getMessage(Bundle.class, "DeleteDestinationAction.delete.message");
    }

    static String DeleteDestinationAction_delete_title() {
        return NbBundle.getMessage(Bundle.class, "DeleteDestinationAction.delete.title");
    }

    /**
     * This is the title text for the gateway extender view, taking no arguments.
     */
    static String Gateway_Extender_Title() {
        return NbBundle.getMessage(Bundle.class, "Gateway.Extender.Title");
    }

    /**
     * `name` fills the first placeholder of the message; `InfoPanel` passes its own panel name so
     * the warning names the extender.
     */
    static String InfoPanel_info_default(Object name) {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.default", name);
    }

    /**
     * Unlike the default, not-supported and read variants, this message takes no argument, so the
     * not-connected state is shown without the panel name.
     */
    static String InfoPanel_info_notconnected() {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.notconnected");
    }

    static String InfoPanel_info_notsupported(Object name) {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.notsupported", name);
    }

    /**
     * The key's last part is joined with an underscore ("InfoPanel.info_prefix"), so the
     * properties entry must use exactly that spelling, not a dotted form.
     */
    static String InfoPanel_info_prefix() {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info_prefix");
    }

    /**
     * `name` is inserted into the read-progress text; the transmit text below takes no argument.
     */
    static String InfoPanel_info_read(Object name) {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.read", name);
    }

    static String InfoPanel_info_transmit() {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.transmit");
    }

    /**
     * These are the result messages and the apply/cancel confirmation texts for an extender
     * assignment; none takes arguments.
     */
    static String IpExtenderAssignment_apply_failed() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderAssignment.apply.failed");
    }

    static String IpExtenderAssignment_apply_successful() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderAssignment.apply.successful");
    }

    static String IpExtenderAssignment_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderAssignment.applycancelvalidator.message");
    }

    static String IpExtenderAssignment_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderAssignment.applycancelvalidator.message.title");
    }

    /**
     * Each configuration field label is paired with a separate tooltip key, covering destination
     * address, destination port and hostname.
     */
    static String IpExtenderConfigData_DestIpAddress1() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigData.DestIpAddress1");
    }

    static String IpExtenderConfigData_DestIpAddress1_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigData.DestIpAddress1.Tooltip");
    }

    static String IpExtenderConfigData_DestPort1() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigData.DestPort1");
    }

    static String IpExtenderConfigData_DestPort1_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigData.DestPort1.Tooltip");
    }

    static String IpExtenderConfigData_Hostname() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigData.Hostname");
    }

    static String IpExtenderConfigData_Hostname_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigData.Hostname.Tooltip");
    }

    /**
     * These are the display names of the configuration form and update panels.
     */
    static String IpExtenderConfigFormPanel_name() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigFormPanel.name");
    }

    static String IpExtenderConfigUpdatePanel_name() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigUpdatePanel.name");
    }

    /**
     * `extender_name` fills the first placeholder in both the failure and the step-completed
     * messages, so each update step can name the extender it reached.
     */
    static String IpExtenderConfigUpdatePanel_update_failed(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigUpdatePanel.update.failed", extender_name);
    }

    static String IpExtenderConfigUpdatePanel_update_step_completed(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "IpExtenderConfigUpdatePanel.update.step.completed", extender_name);
    }

    static String IpExtenderDataTableModel_column_port_text() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderDataTableModel.column.port.text");
    }

    /**
     * The finder action and the finder panel have separate broadcast keys, so their texts can
     * differ even though the accessors look alike.
     */
    static String IpExtenderFinderAction_broadcast() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderAction.broadcast");
    }

    static String IpExtenderFinderAction_broadcast_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderAction.broadcast.Tooltip");
    }

    /**
     * These are the button captions of the finder button panel, plus the text and title of the
     * dialog shown when nothing can be applied.
     */
    static String IpExtenderFinderButtonPanel_btnapply_text() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderButtonPanel.btnapply.text");
    }

    static String IpExtenderFinderButtonPanel_btncancel_text() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderButtonPanel.btncancel.text");
    }

    static String IpExtenderFinderButtonPanel_dlgNoApply_text() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderButtonPanel.dlgNoApply.text");
    }

    static String IpExtenderFinderButtonPanel_dlgNoApply_title() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderButtonPanel.dlgNoApply.title");
    }

    /**
     * These are the finder panel's broadcast option, its info text and its reload caption.
     */
    static String IpExtenderFinderPanel_broadcast() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderPanel.broadcast");
    }

    static String IpExtenderFinderPanel_broadcast_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderPanel.broadcast.Tooltip");
    }

    static String IpExtenderFinderPanel_info() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderPanel.info");
    }

    static String IpExtenderFinderPanel_reload() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderPanel.reload");
    }

    /**
     * These are the finder table texts for the destination column (with tooltip), the dynamic id
     * and restart.
     */
    static String IpExtenderFinderTableModel_dest() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderTableModel.dest");
    }

    static String IpExtenderFinderTableModel_dest_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderTableModel.dest.Tooltip");
    }

    static String IpExtenderFinderTableModel_dynamic_id() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderTableModel.dynamic.id");
    }

    static String IpExtenderFinderTableModel_restart() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFinderTableModel.restart");
    }

    /**
     * These are the validation texts for the extender form: an empty name, plus a message and
     * title for a name that already exists.
     */
    static String IpExtenderFormPanel_validator_name_empty() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFormPanel.validator.name.empty");
    }

    static String IpExtenderFormPanel_validator_name_exists_message() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFormPanel.validator.name.exists.message");
    }

    static String IpExtenderFormPanel_validator_name_exists_title() {
        return NbBundle.getMessage(Bundle.class, "IpExtenderFormPanel.validator.name.exists.title");
    }

    /**
     * These are the read action's error message, its name and the text shown while reading.
     */
    static String ReadAction_error_message() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.error.message");
    }

    static String ReadAction_name() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.name");
    }

    static String ReadAction_reading() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.reading");
    }

    /**
     * These are the column headings of the destination selection table: IP address, MAC address,
     * ports and slot.
     */
    static String SelectDestinationTableModel_DestIpAddress() {
        return NbBundle.getMessage(Bundle.class, "SelectDestinationTableModel.DestIpAddress");
    }

    static String SelectDestinationTableModel_DestMacAddress() {
        return NbBundle.getMessage(Bundle.class, "SelectDestinationTableModel.DestMacAddress");
    }

    static String SelectDestinationTableModel_DestPorts() {
        return NbBundle.getMessage(Bundle.class, "SelectDestinationTableModel.DestPorts");
    }

    static String SelectDestinationTableModel_Slot() {
        return NbBundle.getMessage(Bundle.class, "SelectDestinationTableModel.Slot");
    }

    static String TransmitAction_name() {
        return NbBundle.getMessage(Bundle.class, "TransmitAction.name");
    }

    /**
     * This key equals `DeleteDestinationAction.ID`, which that action also reads directly through
     * `NbBundle` with its own class; both resolve against the same package bundle.
     */
    static String action_deletedestination() {
        return NbBundle.getMessage(Bundle.class, "action.deletedestination");
    }

    /**
     * This key is spelled "tootip", as are the two tooltip keys below, and the properties file
     * must use the same spelling for the lookup to succeed.
     */
    static String action_deletedestination_tootip() {
        return NbBundle.getMessage(Bundle.class, "action.deletedestination.tootip");
    }

    static String action_ipextenderfinder() {
        return NbBundle.getMessage(Bundle.class, "action.ipextenderfinder");
    }

    static String action_ipextenderfinder_tootip() {
        return NbBundle.getMessage(Bundle.class, "action.ipextenderfinder.tootip");
    }

    static String action_selectdestination() {
        return NbBundle.getMessage(Bundle.class, "action.selectdestination");
    }

    static String action_selectdestination_tootip() {
        return NbBundle.getMessage(Bundle.class, "action.selectdestination.tootip");
    }

    /**
     * The private constructor keeps the class to its static accessors.
     */
    private Bundle() {
    }
}
