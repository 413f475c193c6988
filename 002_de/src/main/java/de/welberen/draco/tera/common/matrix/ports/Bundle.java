/*
 * Supplies localized display strings for the matrix port views. Each static method passes one
 * fixed key, and any arguments it receives, to NbBundle.getMessage with this class, which looks
 * the key up in the Bundle resource file of this package. Arguments fill the {0}, {1}, ...
 * placeholders of the text in the order they are passed. The methods keep no state, so they may be
 * called in any order and from any thread, and a key missing from the resource file surfaces as a
 * MissingResourceException at the call site.
 */
package de.welberen.draco.tera.common.matrix.ports;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can reach these texts; each method name mirrors
 * its key with dots replaced by underscores.
 */
class Bundle {

    /**
     * The CpuPortDataNode texts are plain labels without arguments, used as the display names of
     * the properties in the CPU property sheet and of the sheet itself.
     */
    static String CpuPortDataNode_address() {
        return NbBundle.getMessage(Bundle.class, "CpuPortDataNode.address");
    }

    static String CpuPortDataNode_gateway() {
        return NbBundle.getMessage(Bundle.class, "CpuPortDataNode.gateway");
    }

    static String CpuPortDataNode_macaddress() {
        return NbBundle.getMessage(Bundle.class, "CpuPortDataNode.macaddress");
    }

    static String CpuPortDataNode_name() {
        return NbBundle.getMessage(Bundle.class, "CpuPortDataNode.name");
    }

    static String CpuPortDataNode_status() {
        return NbBundle.getMessage(Bundle.class, "CpuPortDataNode.status");
    }

    /**
     * This is a value rather than a label: the property sheet shows it next to the status label
     * when the CPU port is passive.
     */
    static String CpuPortDataNode_status_standby() {
        return NbBundle.getMessage(Bundle.class, "CpuPortDataNode.status.standby");
    }

    static String CpuPortDataNode_subnet() {
        return NbBundle.getMessage(Bundle.class, "CpuPortDataNode.subnet");
    }

    /**
     * The five arguments map to {0} through {4} in this order, so the resource text must use that
     * placeholder order. CpuPortPanel passes the address, netmask, gateway and MAC strings of the
     * selected interface, plus one of the status texts below.
     */
    static String CpuPortPanel_tooltip(Object host_name, Object subnet_mask, Object gateway, Object mac_address, Object status) {
        return NbBundle.getMessage(Bundle.class, "CpuPortPanel.tooltip", host_name, subnet_mask, gateway, mac_address, status);
    }

    /**
     * Shorter tooltip with only the status in {0}; CpuPortPanel uses it when the port is passive
     * and the selected interface uses DHCP.
     */
    static String CpuPortPanel_tooltip2(Object status) {
        return NbBundle.getMessage(Bundle.class, "CpuPortPanel.tooltip2", status);
    }

    /**
     * This text and the two that follow are the status values passed into the CpuPortPanel
     * tooltips above, not tooltips of their own.
     */
    static String CpuPortPanel_tooltip_connected() {
        return NbBundle.getMessage(Bundle.class, "CpuPortPanel.tooltip.connected");
    }

    static String CpuPortPanel_tooltip_disconnected() {
        return NbBundle.getMessage(Bundle.class, "CpuPortPanel.tooltip.disconnected");
    }

    static String CpuPortPanel_tooltip_standby() {
        return NbBundle.getMessage(Bundle.class, "CpuPortPanel.tooltip.standby");
    }

    /**
     * Display names for actions, looked up each time they are called, so a changed resource file
     * takes effect on the next call.
     */
    static String DisconnectAction_name() {
        return NbBundle.getMessage(Bundle.class, "DisconnectAction.name");
    }

    /**
     * The IOPortDataNode texts label the I/O port property sheet: its sets for ports, connections,
     * devices and gateways, and the single rows inside them.
     */
    static String IOPortDataNode_connectedTo() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.connectedTo");
    }

    static String IOPortDataNode_connectionsProperties_name() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.connectionsProperties.name");
    }

    static String IOPortDataNode_consoleDeviceProperties_deviceID() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.consoleDeviceProperties.deviceID");
    }

    static String IOPortDataNode_consoleDeviceProperties_deviceName() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.consoleDeviceProperties.deviceName");
    }

    /**
     * {0} receives order_id; the CPU variant further down takes its argument the same way.
     */
    static String IOPortDataNode_consoleDeviceProperties_extender(Object order_id) {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.consoleDeviceProperties.extender", order_id);
    }

    static String IOPortDataNode_cpuDeviceProperties_deviceID() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.cpuDeviceProperties.deviceID");
    }

    static String IOPortDataNode_cpuDeviceProperties_deviceName() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.cpuDeviceProperties.deviceName");
    }

    static String IOPortDataNode_cpuDeviceProperties_extender(Object order_id) {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.cpuDeviceProperties.extender", order_id);
    }

    static String IOPortDataNode_deviceProperties_name() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.deviceProperties.name");
    }

    static String IOPortDataNode_extenderDeviceProperties_deviceName() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderDeviceProperties.deviceName");
    }

    /**
     * The key is spelled exactly as the method name shows, and the resource file must use that
     * same spelling or the lookup fails.
     */
    static String IOPortDataNode_extenderDeviceProperties_notassigend() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderDeviceProperties.notassigend");
    }

    static String IOPortDataNode_extenderName() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderName");
    }

    static String IOPortDataNode_extenderName_notattached() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderName.notattached");
    }

    static String IOPortDataNode_extenderStatus() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderStatus");
    }

    static String IOPortDataNode_extenderType() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderType");
    }

    static String IOPortDataNode_fullAccess() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.fullAccess");
    }

    static String IOPortDataNode_gatewayProperties_address() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gatewayProperties.address");
    }

    static String IOPortDataNode_gatewayProperties_channel_address() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gatewayProperties.channel.address");
    }

    static String IOPortDataNode_gatewayProperties_channel_name() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gatewayProperties.channel.name");
    }

    static String IOPortDataNode_gatewayProperties_channel_port() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gatewayProperties.channel.port");
    }

    static String IOPortDataNode_gatewayProperties_channel_type() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gatewayProperties.channel.type");
    }

    static String IOPortDataNode_gatewayProperties_gateway() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gatewayProperties.gateway");
    }

    static String IOPortDataNode_gatewayProperties_name() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gatewayProperties.name");
    }

    static String IOPortDataNode_gatewayProperties_netmask() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gatewayProperties.netmask");
    }

    static String IOPortDataNode_globalmoduleId() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.globalmoduleId");
    }

    /**
     * The gridline texts come as a label, a status label and two values for used and not used.
     */
    static String IOPortDataNode_gridline() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gridline");
    }

    static String IOPortDataNode_gridline_notused() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gridline.notused");
    }

    static String IOPortDataNode_gridline_status() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gridline.status");
    }

    static String IOPortDataNode_gridline_used() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.gridline.used");
    }

    static String IOPortDataNode_portId() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.portId");
    }

    static String IOPortDataNode_portStatus() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.portStatus");
    }

    static String IOPortDataNode_portType() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.portType");
    }

    static String IOPortDataNode_portproperties_name() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.portproperties.name");
    }

    static String IOPortDataNode_privateAccess() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.privateAccess");
    }

    static String IOPortDataNode_sharedAccess() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.sharedAccess");
    }

    static String IOPortDataNode_videoAccess() {
        return NbBundle.getMessage(Bundle.class, "IOPortDataNode.videoAccess");
    }

    /**
     * Full I/O port tooltip with six placeholders, {0} to {5}, covering extender name, type, port,
     * connected port, device ID and device name.
     */
    static String IOPortPanel_tooltip1(Object extender_name, Object extender_type, Object extender_port, Object connected_to_port, Object device_id, Object device_name) {
        return NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip1", extender_name, extender_type, extender_port, connected_to_port, device_id, device_name);
    }

    /**
     * Same as tooltip1 without the device ID and name, so only {0} to {3} are filled.
     */
    static String IOPortPanel_tooltip2(Object extender_name, Object extender_type, Object extender_port, Object connected_to_port) {
        return NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip2", extender_name, extender_type, extender_port, connected_to_port);
    }

    /**
     * Minimal form holding only the extender port in {0} and the connected port in {1}.
     */
    static String IOPortPanel_tooltip3(Object extender_port, Object connected_to_port) {
        return NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip3", extender_port, connected_to_port);
    }

    /**
     * {0} receives the extender port, {1} the device-side connection, {2} the grid-side connection
     * and {3} the grid port status.
     */
    static String IOPortPanel_tooltip4(Object extender_port, Object connected_to_device_port, Object connected_to_grid_port, Object grid_port_status) {
        return NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip4", extender_port, connected_to_device_port, connected_to_grid_port, grid_port_status);
    }

    /**
     * Error tooltip whose single placeholder {0} names the affected port.
     */
    static String IOPortPanel_tooltip_error(Object port) {
        return NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip.error", port);
    }

    static String IOPortPanel_tooltip_inuse() {
        return NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip.inuse");
    }

    static String IOPortPanel_tooltip_ipaccessdenied() {
        return NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip.ipaccessdenied");
    }

    static String IOPortPanel_tooltip_notused() {
        return NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip.notused");
    }

    static String OpenDeviceAction_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDeviceAction.name");
    }

    static String OpenExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "OpenExtenderAction.name");
    }

    static String SwitchAction_name() {
        return NbBundle.getMessage(Bundle.class, "SwitchAction.name");
    }

    /**
     * The private constructor leaves the static methods as the only way to use this class.
     */
    private Bundle() {
    }

    /**
     * Display names for extender types, grouped under the ExtenderTypeUtils key prefix, including
     * a fallback text for an undefined type.
     */
    static String ExtenderTypeUtils_extenderType_console() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeUtils.extenderType.console");
    }

    static String ExtenderTypeUtils_extenderType_cpu() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeUtils.extenderType.cpu");
    }

    static String ExtenderTypeUtils_extenderType_custcon() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeUtils.extenderType.custcon");
    }

    static String ExtenderTypeUtils_extenderType_custcpu() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeUtils.extenderType.custcpu");
    }

    static String ExtenderTypeUtils_extenderType_undefined() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeUtils.extenderType.undefined");
    }

    static String ExtenderTypeUtils_extenderType_usbcon() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeUtils.extenderType.usbcon");
    }

    static String ExtenderTypeUtils_extenderType_usbcpu() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeUtils.extenderType.usbcpu");
    }
}
