/*
 * Supplies localized labels, property-set names, action names and tooltips for the port panels and
 * their data nodes from this package's resource bundle. Each static accessor passes a fixed key to
 * NbBundle.getMessage together with any arguments. The arguments fill the message's numbered
 * placeholders in argument order, so callers must pass values in the order the message text
 * expects. Keys follow the accessor name with underscores turned into dots.
 */
package de.welberen.draco.tera.common.matrix.ports;

 class Bundle {

    /**
     * Property labels used by the CPU port node for address, gateway, MAC address, name and
     * subnet, one key each.
     */
    static String CpuPortDataNode_address() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CpuPortDataNode.address");
    }

    static String CpuPortDataNode_gateway() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CpuPortDataNode.gateway");
    }

    static String CpuPortDataNode_macaddress() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CpuPortDataNode.macaddress");
    }

    static String CpuPortDataNode_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CpuPortDataNode.name");
    }

    static String CpuPortDataNode_subnet() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CpuPortDataNode.subnet");
    }

    /**
     * Five arguments fill the placeholders. CpuPortPanel passes IP address, subnet, gateway, MAC
     * address and the text Connected or Disconnected, in that order, so reordering them here or in
     * the message breaks the tooltip.
     */
    static String CpuPortPanel_tooltip(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CpuPortPanel.tooltip", arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * Action name for disconnecting. Like the other no-argument getters, it returns the bundle
     * text with no placeholders filled.
     */
    static String DisconnectAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DisconnectAction.name");
    }

    /**
     * Labels and property-set names for the I/O port node. The connections set and the device set
     * each have their own name key.
     */
    static String IOPortDataNode_connectedTo() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.connectedTo");
    }

    static String IOPortDataNode_connectionsProperties_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.connectionsProperties.name");
    }

    static String IOPortDataNode_consoleDeviceProperties_deviceID() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.consoleDeviceProperties.deviceID");
    }

    static String IOPortDataNode_consoleDeviceProperties_deviceName() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.consoleDeviceProperties.deviceName");
    }

    /**
     * The single argument fills the extender placeholder of the console device entry.
     */
    static String IOPortDataNode_consoleDeviceProperties_extender(Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.consoleDeviceProperties.extender", arg1);
    }

    static String IOPortDataNode_cpuDeviceProperties_deviceID() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.cpuDeviceProperties.deviceID");
    }

    static String IOPortDataNode_cpuDeviceProperties_deviceName() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.cpuDeviceProperties.deviceName");
    }

    /**
     * Same shape as the console variant but read under the CPU device key, so the two texts can
     * differ.
     */
    static String IOPortDataNode_cpuDeviceProperties_extender(Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.cpuDeviceProperties.extender", arg1);
    }

    static String IOPortDataNode_deviceProperties_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.deviceProperties.name");
    }

    static String IOPortDataNode_extenderDeviceProperties_deviceName() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderDeviceProperties.deviceName");
    }

    static String IOPortDataNode_extenderName() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderName");
    }

    static String IOPortDataNode_extenderName_notattached() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderName.notattached");
    }

    static String IOPortDataNode_extenderType() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.extenderType");
    }

    static String IOPortDataNode_fullAccess() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.fullAccess");
    }

    static String IOPortDataNode_globalmoduleId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.globalmoduleId");
    }

    /**
     * Gridline label plus its status texts; used and notused are separate keys under the gridline
     * prefix.
     */
    static String IOPortDataNode_gridline() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.gridline");
    }

    static String IOPortDataNode_gridline_notused() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.gridline.notused");
    }

    static String IOPortDataNode_gridline_status() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.gridline.status");
    }

    static String IOPortDataNode_gridline_used() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.gridline.used");
    }

    /**
     * Port id and port type labels for the port property set, whose own title comes from the
     * portproperties key.
     */
    static String IOPortDataNode_portId() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.portId");
    }

    static String IOPortDataNode_portType() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.portType");
    }

    static String IOPortDataNode_portproperties_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.portproperties.name");
    }

    /**
     * Access-kind texts: private, shared, video and full access each have their own key.
     */
    static String IOPortDataNode_privateAccess() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.privateAccess");
    }

    static String IOPortDataNode_sharedAccess() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.sharedAccess");
    }

    static String IOPortDataNode_videoAccess() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortDataNode.videoAccess");
    }

    /**
     * Six arguments fill placeholders zero to five, in this order: port type, port id, gridlines,
     * extender name, extender id and extender type.
     */
    static String IOPortPanel_tooltip1(Object portType, Object portId, Object gridlines, Object extendername, Object extenderId, Object extendereType) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip1", portType, portId, gridlines, extendername, extenderId, extendereType);
    }

    /**
     * tooltip2 and tooltip4 both take four arguments but read different keys, so each message
     * decides how its four values are used.
     */
    static String IOPortPanel_tooltip2(Object arg1, Object arg2, Object arg3, Object arg4) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip2", arg1, arg2, arg3, arg4);
    }

    /**
     * tooltip3 fills two placeholders only.
     */
    static String IOPortPanel_tooltip3(Object arg1, Object arg2) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip3", arg1, arg2);
    }

    static String IOPortPanel_tooltip4(Object arg1, Object arg2, Object arg3, Object arg4) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip4", arg1, arg2, arg3, arg4);
    }

    /**
     * The error value is formatted into the message, so any object can be passed; its text form
     * comes from MessageFormat.
     */
    static String IOPortPanel_tooltip_error(Object err) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip.error", err);
    }

    /**
     * Fixed tooltip texts for the in-use and not-used states take no arguments.
     */
    static String IOPortPanel_tooltip_inuse() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip.inuse");
    }

    static String IOPortPanel_tooltip_notused() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IOPortPanel.tooltip.notused");
    }

    /**
     * Display names for the remaining port actions, one key each.
     */
    static String MultiScreenControlAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MultiScreenControlAction.name");
    }

    static String OpenDeviceAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenDeviceAction.name");
    }

    static String OpenExtenderAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenExtenderAction.name");
    }

    static String RestartIOBoard_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "RestartIOBoard.name");
    }

    static String SwitchAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SwitchAction.name");
    }

    private void Bundle() {}
}
