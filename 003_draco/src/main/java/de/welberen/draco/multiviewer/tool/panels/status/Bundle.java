/*
 * Static accessors that fetch the localized texts of the device status views from this package's
 * resource bundle by key, each a one-line call to NbBundle.getMessage. Methods that take arguments
 * pass them to the message in parameter order, so they fill the key's placeholders {0}, {1} and so
 * on. Swapping arguments at a call site therefore swaps them in the displayed text. PortPanel uses
 * the port type, title, tooltip and status texts.
 */
package de.welberen.draco.multiviewer.tool.panels.status;

import org.openide.util.NbBundle;

class Bundle {

    static String DeviceStatusPanel_displaymode() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.displaymode");
    }

    /**
     * Arguments map to placeholders in order: input id {0}, input sub-id {1}, output id {2},
     * output sub-id {3}.
     */
    static String DeviceStatusPanel_in_on_out(Object IN_id, Object IN_subId, Object OUT_id, Object OUT_subId) {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.in.on.out", IN_id, IN_subId, OUT_id, OUT_subId);
    }

    static String DeviceStatusPanel_out(Object OUT_id) {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.out", OUT_id);
    }

    static String DeviceStatusPanel_tooltip_connected() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.connected");
    }

    /**
     * The single value fills {0} as given; no range is checked here.
     */
    static String DeviceStatusPanel_tooltip_cpu(Object cpu_position_1_4_) {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.cpu", cpu_position_1_4_);
    }

    static String DeviceStatusPanel_tooltip_disconnected() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.disconnected");
    }

    static String DeviceStatusPanel_tooltip_gpio() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.gpio");
    }

    /**
     * Five values fill {0} to {4} in this order: host name, subnet mask, gateway, MAC address and
     * status, so callers must keep that order.
     */
    static String DeviceStatusPanel_tooltip_link(Object host_name, Object subnet_mask, Object gateway, Object mac_address, Object status) {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.link", host_name, subnet_mask, gateway, mac_address, status);
    }

    static String DeviceStatusPanel_tooltip_off() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.off");
    }

    static String DeviceStatusPanel_tooltip_on() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.on");
    }

    /**
     * {0} takes the power number and {1} its status text; neither is checked here.
     */
    static String DeviceStatusPanel_tooltip_power(Object power_number_1_or_2_, Object power_status_ON_or_OFF_) {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.power", power_number_1_or_2_, power_status_ON_or_OFF_);
    }

    static String DeviceStatusPanel_tooltip_usb20() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.usb20");
    }

    static String DeviceStatusPanel_tooltip_usbhid() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.tooltip.usbhid");
    }

    static String DeviceStatusPanel_usb_hid_active() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.usb.hid.active");
    }

    static String DeviceStatusPanel_usb_hid_inactive() {
        return NbBundle.getMessage(Bundle.class, "DeviceStatusPanel.usb.hid.inactive");
    }

    static String JPanelDeviceStatus_title_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelDeviceStatus.title.text");
    }

    static String PortPanel_status_connected() {
        return NbBundle.getMessage(Bundle.class, "PortPanel.status.connected");
    }

    static String PortPanel_status_disconnected() {
        return NbBundle.getMessage(Bundle.class, "PortPanel.status.disconnected");
    }

    /**
     * PortPanel builds its label from this: {0} is the text from PortPanel_type_in or
     * PortPanel_type_out, {1} the id and {2} the sub-id.
     */
    static String PortPanel_title(Object type, Object id, Object sub_id) {
        return NbBundle.getMessage(Bundle.class, "PortPanel.title", type, id, sub_id);
    }

    /**
     * {0} is the port label and {1} the connected or disconnected text chosen in
     * PortPanel.setStatus.
     */
    static String PortPanel_tooltip_text(Object label, Object port_status) {
        return NbBundle.getMessage(Bundle.class, "PortPanel.tooltip.text", label, port_status);
    }

    static String PortPanel_type_in() {
        return NbBundle.getMessage(Bundle.class, "PortPanel.type.in");
    }

    static String PortPanel_type_out() {
        return NbBundle.getMessage(Bundle.class, "PortPanel.type.out");
    }

    /**
     * {0} receives the input and {1} the output, in that order.
     */
    static String SwitchingPane_switch(Object IN, Object OUT) {
        return NbBundle.getMessage(Bundle.class, "SwitchingPane.switch", IN, OUT);
    }

    static String SwitchingPane_tooltip(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "SwitchingPane.tooltip", device_name);
    }

    static String TaskPane_Administration_DeviceStatus_multiviewer() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Administration.DeviceStatus.multiviewer");
    }

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private Bundle() {
    }

}
