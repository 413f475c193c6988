/*
 * Supplies localized text for the grid view's edge and vertex nodes, scene, panels and widgets
 * through static accessors named after their keys, with dots turned into underscores. Most
 * accessors take no arguments, while EdgeDataNode_name, GridViewScene_init and
 * VertexDataNode_portinfo pass values on so NbBundle can substitute them into the message pattern.
 * The class is package-private, so only code in this package reads these strings.
 */
package de.welberen.draco.tera.common.view.grid;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    static String EdgeDataNode_active() {
        return NbBundle.getMessage(Bundle.class, "EdgeDataNode.active");
    }

    static String EdgeDataNode_common() {
        return NbBundle.getMessage(Bundle.class, "EdgeDataNode.common");
    }

    static String EdgeDataNode_hid() {
        return NbBundle.getMessage(Bundle.class, "EdgeDataNode.hid");
    }

    /**
     * The three arguments fill placeholders {0}, {1} and {2} in order through MessageFormat, so
     * arg0 always lands in {0}; swapping the parameters at a call site changes the text shown.
     */
    static String EdgeDataNode_name(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "EdgeDataNode.name", arg0, arg1, arg2);
    }

    static String EdgeDataNode_total() {
        return NbBundle.getMessage(Bundle.class, "EdgeDataNode.total");
    }

    static String EdgeDataNode_video() {
        return NbBundle.getMessage(Bundle.class, "EdgeDataNode.video");
    }

    /**
     * This uses the single-argument overload of NbBundle.getMessage; a null arg0 is formatted by
     * MessageFormat as the text "null".
     */
    static String GridViewScene_init(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "GridViewScene.init", arg0);
    }

    static String GridViewScene_nogrid() {
        return NbBundle.getMessage(Bundle.class, "GridViewScene.nogrid");
    }

    static String JPanelGridView_connect() {
        return NbBundle.getMessage(Bundle.class, "JPanelGridView.connect");
    }

    static String JPanelGridView_connect_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelGridView.connect.tooltip");
    }

    static String JPanelLegend_colorCoding() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.colorCoding");
    }

    /**
     * The legend captions for green, red and yellow are separate keys, so each color's caption can
     * change without touching the others.
     */
    static String JPanelLegend_green() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.green");
    }

    static String JPanelLegend_red() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.red");
    }

    static String JPanelLegend_yellow() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.yellow");
    }

    static String JPanelOption_auto() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.auto");
    }

    static String JPanelOption_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.title");
    }

    static String MatrixNodeWidget_master() {
        return NbBundle.getMessage(Bundle.class, "MatrixNodeWidget.master");
    }

    static String MatrixNodeWidget_notavailable_image() {
        return NbBundle.getMessage(Bundle.class, "MatrixNodeWidget.notavailable.image");
    }

    static String VertexDataNode_address() {
        return NbBundle.getMessage(Bundle.class, "VertexDataNode.address");
    }

    static String VertexDataNode_device() {
        return NbBundle.getMessage(Bundle.class, "VertexDataNode.device");
    }

    static String VertexDataNode_modules() {
        return NbBundle.getMessage(Bundle.class, "VertexDataNode.modules");
    }

    static String VertexDataNode_name() {
        return NbBundle.getMessage(Bundle.class, "VertexDataNode.name");
    }

    /**
     * Only one argument is given, so a {1} or higher placeholder in this pattern would be printed
     * literally instead of being replaced.
     */
    static String VertexDataNode_portinfo(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "VertexDataNode.portinfo", arg0);
    }

    static String VertexDataNode_ports() {
        return NbBundle.getMessage(Bundle.class, "VertexDataNode.ports");
    }

    static String VertexDataNode_type() {
        return NbBundle.getMessage(Bundle.class, "VertexDataNode.type");
    }

    /**
     * The private constructor leaves the accessors reachable only statically.
     */
    private Bundle() {
    }
}
