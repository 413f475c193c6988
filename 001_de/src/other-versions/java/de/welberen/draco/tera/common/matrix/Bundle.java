/*
 * Maps each user-visible text of the matrix views to a fixed key and fetches the localized string
 * through NbBundle, which reads the Bundle properties of this package for the current locale. Each
 * static method builds its key from its own name, with every underscore turned into a dot, so
 * JPanelLegend_msc_title asks for "JPanelLegend.msc.title". Methods with parameters pass them on
 * as message format arguments, filled into placeholders {0}, {1} in argument order. Every call
 * goes to NbBundle again, and nothing is kept in this class.
 */
package de.welberen.draco.tera.common.matrix;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * The slot value becomes format argument {0}; any object is accepted and rendered by the
     * message formatter, so a pattern "Slot {0}" with 3 yields "Slot 3".
     */
    static String AbstractMatrixPanel_globalSlot(Object global_slot) {
        return NbBundle.getMessage(Bundle.class, "AbstractMatrixPanel.globalSlot", global_slot);
    }
    /**
     * Message and title are separate keys, so a dialog built from the pair can word its heading
     * and body independently; neither takes arguments, so the stored text is returned as it is.
     */
    static String AbstractMatrixPanel_selectDataObject_notfound_message() {
        return NbBundle.getMessage(Bundle.class, "AbstractMatrixPanel.selectDataObject.notfound.message");
    }
    static String AbstractMatrixPanel_selectDataObject_notfound_title() {
        return NbBundle.getMessage(Bundle.class, "AbstractMatrixPanel.selectDataObject.notfound.title");
    }
    /**
     * Legend texts begin here under the JPanelLegend prefix; like every lookup in this class, a
     * key absent from the properties makes NbBundle throw a MissingResourceException rather than
     * return a default.
     */
    static String JPanelLegend_colorCoding() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.colorCoding");
    }
    /**
     * The con and cpu variants come in pairs (conDevice and cpuDevice, conPrivateMode and
     * cpuPrivateMode, custCon and custCpu, uniCon and uniCpu, usbCon and usbCpu), each its own
     * key, so the two sides can be worded differently.
     */
    static String JPanelLegend_conDevice() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.conDevice");
    }
    static String JPanelLegend_conPrivateMode() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.conPrivateMode");
    }
    static String JPanelLegend_cpuDevice() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.cpuDevice");
    }
    static String JPanelLegend_cpuPrivateMode() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.cpuPrivateMode");
    }
    static String JPanelLegend_custCon() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.custCon");
    }
    static String JPanelLegend_custCpu() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.custCpu");
    }
    static String JPanelLegend_fixedPort() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.fixedPort");
    }
    static String JPanelLegend_fullAccess() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.fullAccess");
    }
    static String JPanelLegend_gridLine() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.gridLine");
    }
    static String JPanelLegend_invalidPort() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.invalidPort");
    }
    /**
     * The msc entries form a nested group: the second underscore in the name becomes a second dot,
     * giving keys such as "JPanelLegend.msc.enabled".
     */
    static String JPanelLegend_msc_control() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.control");
    }
    static String JPanelLegend_msc_enabled() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.enabled");
    }
    static String JPanelLegend_msc_invalid() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.invalid");
    }
    static String JPanelLegend_msc_notavailable() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.notavailable");
    }
    static String JPanelLegend_msc_screenCluster() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.screenCluster");
    }
    static String JPanelLegend_msc_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.title");
    }
    static String JPanelLegend_noAccess() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.noAccess");
    }
    /**
     * Numeric suffixes follow the same rule, so JPanelLegend_red_1 looks up "JPanelLegend.red.1";
     * adding a numbered entry needs both a new method and a matching property line.
     */
    static String JPanelLegend_red_1() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.red.1");
    }
    static String JPanelLegend_red_2() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.red.2");
    }
    static String JPanelLegend_red_active() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.red.active");
    }
    static String JPanelLegend_red_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.red.title");
    }
    static String JPanelLegend_sharedAccess() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.sharedAccess");
    }
    static String JPanelLegend_symbols() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.symbols");
    }
    static String JPanelLegend_uni() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.uni");
    }
    static String JPanelLegend_uniCon() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.uniCon");
    }
    static String JPanelLegend_uniCpu() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.uniCpu");
    }
    static String JPanelLegend_usbCon() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.usbCon");
    }
    static String JPanelLegend_usbCpu() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.usbCpu");
    }
    static String JPanelLegend_videoAccess() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.videoAccess");
    }
    /**
     * Clear button and title of the matrix view; the port view further down has a pair with the
     * same suffixes, kept as separate keys.
     */
    static String JPanelMatrixView_buttonclear_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelMatrixView.buttonclear.text");
    }
    static String JPanelMatrixView_title_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelMatrixView.title.text");
    }
    /**
     * Option panel labels; portnumbers has two sub-keys, grid and local, each resolved on its own
     * and never built from the parent text.
     */
    static String JPanelOption_auto() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.auto");
    }
    static String JPanelOption_msc() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.msc");
    }
    static String JPanelOption_portnumbers() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.portnumbers");
    }
    static String JPanelOption_portnumbers_grid() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.portnumbers.grid");
    }
    static String JPanelOption_portnumbers_local() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.portnumbers.local");
    }
    static String JPanelOption_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.title");
    }
    static String JPanelPortView_buttonclear_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelPortView.buttonclear.text");
    }
    static String JPanelPortView_title_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelPortView.title.text");
    }
    /**
     * Routing information texts: a title plus separate entries for redundancy, hid routing and
     * video routing.
     */
    static String JPanelRoutingInformation_redundancy() {
        return NbBundle.getMessage(Bundle.class, "JPanelRoutingInformation.redundancy");
    }
    static String JPanelRoutingInformation_routing_hid() {
        return NbBundle.getMessage(Bundle.class, "JPanelRoutingInformation.routing.hid");
    }
    static String JPanelRoutingInformation_routing_video() {
        return NbBundle.getMessage(Bundle.class, "JPanelRoutingInformation.routing.video");
    }
    static String JPanelRoutingInformation_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelRoutingInformation.title");
    }
    static String MatrixStatusDataNode_name() {
        return NbBundle.getMessage(Bundle.class, "MatrixStatusDataNode.name");
    }
    /**
     * MatrixStatusTransformerUtility and StatusObjectTransformer use the same suffixes (alert,
     * matrix.temp, notavailable, off, ok, on) under different prefixes, so changing a text under
     * one prefix leaves the other unchanged.
     */
    static String MatrixStatusTransformerUtility_alert() {
        return NbBundle.getMessage(Bundle.class, "MatrixStatusTransformerUtility.alert");
    }
    static String MatrixStatusTransformerUtility_matrix_temp() {
        return NbBundle.getMessage(Bundle.class, "MatrixStatusTransformerUtility.matrix.temp");
    }
    static String MatrixStatusTransformerUtility_notavailable() {
        return NbBundle.getMessage(Bundle.class, "MatrixStatusTransformerUtility.notavailable");
    }
    static String MatrixStatusTransformerUtility_off() {
        return NbBundle.getMessage(Bundle.class, "MatrixStatusTransformerUtility.off");
    }
    static String MatrixStatusTransformerUtility_ok() {
        return NbBundle.getMessage(Bundle.class, "MatrixStatusTransformerUtility.ok");
    }
    static String MatrixStatusTransformerUtility_on() {
        return NbBundle.getMessage(Bundle.class, "MatrixStatusTransformerUtility.on");
    }
    static String PortViewPanel_notavailable() {
        return NbBundle.getMessage(Bundle.class, "PortViewPanel.notavailable");
    }
    static String RestartCpuBoardAction_name() {
        return NbBundle.getMessage(Bundle.class, "RestartCpuBoardAction.name");
    }
    static String StatusObjectTransformer_alert() {
        return NbBundle.getMessage(Bundle.class, "StatusObjectTransformer.alert");
    }
    static String StatusObjectTransformer_matrix_temp() {
        return NbBundle.getMessage(Bundle.class, "StatusObjectTransformer.matrix.temp");
    }
    static String StatusObjectTransformer_notavailable() {
        return NbBundle.getMessage(Bundle.class, "StatusObjectTransformer.notavailable");
    }
    static String StatusObjectTransformer_off() {
        return NbBundle.getMessage(Bundle.class, "StatusObjectTransformer.off");
    }
    static String StatusObjectTransformer_ok() {
        return NbBundle.getMessage(Bundle.class, "StatusObjectTransformer.ok");
    }
    static String StatusObjectTransformer_on() {
        return NbBundle.getMessage(Bundle.class, "StatusObjectTransformer.on");
    }
    /**
     * Status table headers and row labels; fans 1 to 2 and power entries 1 to 4 each have their
     * own key, so a new numbered row needs its own method.
     */
    static String StatusTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.column.name.text");
    }
    static String StatusTableModel_column_status_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.column.status.text");
    }
    static String StatusTableModel_fan1_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.fan1.text");
    }
    static String StatusTableModel_fan2_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.fan2.text");
    }
    static String StatusTableModel_mindspeed_temp_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.mindspeed.temp.text");
    }
    static String StatusTableModel_power1_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.power1.text");
    }
    static String StatusTableModel_power2_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.power2.text");
    }
    static String StatusTableModel_power3_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.power3.text");
    }
    static String StatusTableModel_power4_text() {
        return NbBundle.getMessage(Bundle.class, "StatusTableModel.power4.text");
    }
    /**
     * con_device fills {0} and cpu_device fills {1}; a call site that swaps the two arguments
     * swaps them in the displayed text as well.
     */
    static String SwitchingPane_switch(Object con_device, Object cpu_device) {
        return NbBundle.getMessage(Bundle.class, "SwitchingPane.switch", con_device, cpu_device);
    }
    /**
     * Same argument order as SwitchingPane_switch, looked up under the invalid key.
     */
    static String SwitchingPane_switch_invalid(Object con_device, Object cpu_device) {
        return NbBundle.getMessage(Bundle.class, "SwitchingPane.switch.invalid", con_device, cpu_device);
    }
    /**
     * The device name fills {0} of the tooltip pattern.
     */
    static String SwitchingPane_tooltip(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "SwitchingPane.tooltip", device_name);
    }
    /**
     * The private constructor keeps the class from being instantiated, and the class is
     * package-private, so only code in this package can call its static lookups.
     */
    private Bundle() {}
}
