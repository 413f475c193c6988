/*
 * Static accessors for this package's localized texts, each returning the value of one key from
 * the NbBundle resource bundle that belongs to Bundle's package. NbBundle.getMessage throws
 * MissingResourceException when a key is absent, so every key used here must exist in that bundle.
 * The key names are grouped by a prefix that matches a class of the gateway UI, and each method
 * simply returns the plain text stored under its key. Code elsewhere in the package calls these
 * methods instead of repeating the key strings.
 */
package de.welberen.draco.tera.ip.gateway;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can call these accessors.
 */
class Bundle {
    static String Gateway_IoBoard_Title() {
        return NbBundle.getMessage(Bundle.class, "Gateway.IoBoard.Title");
    }

    /**
     * IpIoBoardAssignment passes this text as the message of its apply/cancel validator.
     */
    static String IpIoBoardAssignment_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardAssignment.applycancelvalidator.message");
    }

    /**
     * IpIoBoardAssignment passes this text as the title of the same apply/cancel validator.
     */
    static String IpIoBoardAssignment_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardAssignment.applycancelvalidator.message.title");
    }

    /**
     * Label of the only tab that IpIoBoardAssignment creates, the one for port index 0.
     */
    static String IpIoBoardAssignment_tab_port1_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardAssignment.tab.port1.text");
    }

    static String IpIoBoardAssignment_tab_port2_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardAssignment.tab.port2.text");
    }

    /**
     * Two separate delete error texts exist, the second one for cases involving an extender.
     */
    static String IpIoBoardPortChannelPanel_delete_error_message() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelPanel.delete.error.message");
    }

    static String IpIoBoardPortChannelPanel_delete_extender_error_message() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelPanel.delete.extender.error.message");
    }

    static String IpIoBoardPortChannelPanel_delete_title() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelPanel.delete.title");
    }

    static String IpIoBoardPortChannelPanel_device() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelPanel.device");
    }

    static String IpIoBoardPortChannelPanel_port() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelPanel.port");
    }

    static String IpIoBoardPortChannelPanel_slot() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelPanel.slot");
    }

    /**
     * These methods supply the column header texts of the port channel table model, one key for
     * each column.
     */
    static String IpIoBoardPortChannelTableModel_column_address_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelTableModel.column.address.text");
    }

    static String IpIoBoardPortChannelTableModel_column_delete_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelTableModel.column.delete.text");
    }

    static String IpIoBoardPortChannelTableModel_column_destports_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelTableModel.column.destports.text");
    }

    static String IpIoBoardPortChannelTableModel_column_mac_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelTableModel.column.mac.text");
    }

    static String IpIoBoardPortChannelTableModel_column_selectgrid_info_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelTableModel.column.selectgrid.info.text");
    }

    static String IpIoBoardPortChannelTableModel_column_selectgrid_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelTableModel.column.selectgrid.text");
    }

    static String IpIoBoardPortChannelTableModel_column_sourceports_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelTableModel.column.sourceports.text");
    }

    static String IpIoBoardPortChannelTableModel_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortChannelTableModel.column.type.text");
    }

    static String IpIoBoardPortFormPanel_channel_title() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortFormPanel.channel.title");
    }

    static String IpIoBoardPortFormPanel_gateway_error() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortFormPanel.gateway.error");
    }

    static String IpIoBoardPortFormPanel_networksettings_title() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardPortFormPanel.networksettings.title");
    }

    /**
     * Header texts for the id and name columns of the board table model.
     */
    static String IpIoBoardTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardTableModel.column.id.text");
    }

    static String IpIoBoardTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardTableModel.column.name.text");
    }

    static String JPanelIpIoBoard_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelIpIoBoard.applycancelvalidator.message");
    }

    static String JPanelIpIoBoard_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelIpIoBoard.applycancelvalidator.message.title");
    }

    /**
     * The private constructor prevents instances, because every member is static.
     */
    private Bundle() {
    }
}
