/*
 * Hands out the localized texts for this package's property sheet, custom view panel, legend,
 * option panel and screen panel. Each static method fetches one fixed key through NetBeans
 * NbBundle, which reads the Bundle properties file in the package of the class passed in. The text
 * is looked up again on every call, and no state is kept here. The method names are the keys with
 * dots replaced by underscores, so callers use a checked method instead of a string literal.
 */
package de.welberen.draco.tera.common.view.control;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes of this package can reach these texts. Every key used below
 * must exist in the package's Bundle properties file, since NbBundle.getMessage throws
 * MissingResourceException for an unknown key.
 */
class Bundle {

    /**
     * The five connection texts label the access state of one link in a connections property set.
     * The title text serves as that set's display name and as its short description.
     */
    static String DrawObjectDataNode_connections_fullAccess() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.connections.fullAccess");
    }

    static String DrawObjectDataNode_connections_privateAccess() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.connections.privateAccess");
    }

    static String DrawObjectDataNode_connections_sharedAccess() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.connections.sharedAccess");
    }

    static String DrawObjectDataNode_connections_title() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.connections.title");
    }

    static String DrawObjectDataNode_connections_videoAccess() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.connections.videoAccess");
    }

    /**
     * The single argument fills the first placeholder of the message pattern through
     * MessageFormat. DrawObjectDataNode passes the one-based extender slot as a string, so slot
     * index 0 asks for the text with "1".
     */
    static String DrawObjectDataNode_deviceProperties_extender(Object order_id) {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.deviceProperties.extender", order_id);
    }

    static String DrawObjectDataNode_deviceProperties_title() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.deviceProperties.title");
    }

    static String DrawObjectDataNode_extenderProperties_deviceName() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.extenderProperties.deviceName");
    }

    static String DrawObjectDataNode_extenderProperties_port1() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.extenderProperties.port1");
    }

    static String DrawObjectDataNode_extenderProperties_port2() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.extenderProperties.port2");
    }

    static String DrawObjectDataNode_extenderProperties_title() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.extenderProperties.title");
    }

    static String DrawObjectDataNode_extenderProperties_type() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.extenderProperties.type");
    }

    /**
     * The id and name labels are shared by the device property set and the extender property set,
     * so changing one of these texts changes both sets.
     */
    static String DrawObjectDataNode_properties_id() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.properties.id");
    }

    static String DrawObjectDataNode_properties_name() {
        return NbBundle.getMessage(Bundle.class, "DrawObjectDataNode.properties.name");
    }

    static String JPanelCustomView_defaultlayout() {
        return NbBundle.getMessage(Bundle.class, "JPanelCustomView.defaultlayout");
    }

    static String JPanelCustomView_noLayout1() {
        return NbBundle.getMessage(Bundle.class, "JPanelCustomView.noLayout1");
    }

    static String JPanelCustomView_noLayout2() {
        return NbBundle.getMessage(Bundle.class, "JPanelCustomView.noLayout2");
    }

    static String JPanelCustomView_properties() {
        return NbBundle.getMessage(Bundle.class, "JPanelCustomView.properties");
    }

    static String JPanelCustomView_title_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelCustomView.title.text");
    }

    static String JPanelCustomView_toolbar() {
        return NbBundle.getMessage(Bundle.class, "JPanelCustomView.toolbar");
    }

    /**
     * The JPanelLegend, JPanelOption and ScreenPanel methods follow the same pattern. They take no
     * arguments and return the text for the key written out in the call.
     */
    static String JPanelLegend_colorCoding() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.colorCoding");
    }

    static String JPanelLegend_conDevice() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.conDevice");
    }

    static String JPanelLegend_cpuDevice() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.cpuDevice");
    }

    static String JPanelLegend_disconnected() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.disconnected");
    }

    static String JPanelLegend_error() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.error");
    }

    static String JPanelLegend_extender() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.extender");
    }

    static String JPanelLegend_fullAccess() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.fullAccess");
    }

    static String JPanelLegend_msc() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc");
    }

    static String JPanelLegend_mscc() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.mscc");
    }

    static String JPanelLegend_privateMode() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.privateMode");
    }

    static String JPanelLegend_sharedAccess() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.sharedAccess");
    }

    static String JPanelLegend_symbols() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.symbols");
    }

    static String JPanelLegend_videoAccess() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.videoAccess");
    }

    static String JPanelOption_auto() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.auto");
    }

    static String JPanelOption_details() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.details");
    }

    static String JPanelOption_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.title");
    }

    static String ScreenPanel_extender_notexist() {
        return NbBundle.getMessage(Bundle.class, "ScreenPanel.extender.notexist");
    }

    /**
     * The private constructor keeps the class from being instantiated. The class serves only as a
     * holder of static lookups and as the anchor class NbBundle uses to find the package.
     */
    private Bundle() {
    }
}
