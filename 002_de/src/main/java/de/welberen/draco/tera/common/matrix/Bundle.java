/*
 * Supplies localized user-interface texts for the matrix package. Each static accessor hands a
 * fixed key to NbBundle.getMessage with Bundle.class, so the text comes from the resource bundle
 * named Bundle in this same package, for the current locale. Accessor names mirror their keys with
 * the dots turned into underscores, so a key renamed in the properties must be renamed here too,
 * or the lookup throws MissingResourceException when it is called. Accessors that take arguments
 * pass them on in order as MessageFormat parameters; those without arguments return the stored
 * text unformatted. The class holds no state and cannot be instantiated.
 */
package de.welberen.draco.tera.common.matrix;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package, such as JPanelLegend, can reach these
 * accessors; every call does a fresh key lookup and nothing is stored in this class.
 */
class Bundle {

    /**
     * The argument fills placeholder {0} of the stored pattern. Because MessageFormat formats a
     * Number with grouping, an argument of 1200 would appear as "1,200" in an English locale,
     * while a String argument is inserted verbatim.
     */
    static String AbstractMatrixPanel_globalSlot(Object global_slot) {
        return NbBundle.getMessage(Bundle.class, "AbstractMatrixPanel.globalSlot", global_slot);
    }

    /**
     * Message and title form a pair under the same selectDataObject.notfound prefix; both are
     * plain lookups without arguments, so any braces or quotes in their stored text come back
     * literally.
     */
    static String AbstractMatrixPanel_selectDataObject_notfound_message() {
        return NbBundle.getMessage(Bundle.class, "AbstractMatrixPanel.selectDataObject.notfound.message");
    }

    static String AbstractMatrixPanel_selectDataObject_notfound_title() {
        return NbBundle.getMessage(Bundle.class, "AbstractMatrixPanel.selectDataObject.notfound.title");
    }

    /**
     * The JPanelLegend_* accessors supply the label texts that JPanelLegend places beside its
     * color swatches, icons and section headings.
     */
    static String JPanelLegend_channelUsage() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.channelUsage");
    }

    static String JPanelLegend_colorCoding() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.colorCoding");
    }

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

    static String JPanelLegend_ipAccessDenied() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.ipAccessDenied");
    }

    /**
     * The msc keys label the six multi-screen colors of the legend, and JPanelLegend_msc_title
     * names their section.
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

    static String JPanelLegend_msc_off() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.off");
    }

    static String JPanelLegend_msc_screenCluster() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.screenCluster");
    }

    static String JPanelLegend_msc_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.msc.title");
    }

    /**
     * Text placed beside the hand-painted cross of the legend's no-access entry.
     */
    static String JPanelLegend_noAccess() {
        return NbBundle.getMessage(Bundle.class, "JPanelLegend.noAccess");
    }

    /**
     * The three red keys label the redundancy icons, with JPanelLegend_red_title as their section
     * heading.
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
     * Button and title texts for the matrix view; the port view has its own pair of keys further
     * down, so the two can differ.
     */
    static String JPanelMatrixView_buttonclear_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelMatrixView.buttonclear.text");
    }

    static String JPanelMatrixView_title_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelMatrixView.title.text");
    }

    /**
     * Options panel texts; the grid and local variants of the port number option are separate keys
     * from the plain portnumbers text.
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
     * Routing information texts; the video and HID routing labels are distinct keys under a shared
     * routing prefix.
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

    static String MatrixPanel_unknown_matrix() {
        return NbBundle.getMessage(Bundle.class, "MatrixPanel.unknown.matrix");
    }

    static String MatrixStatusDataNode_name() {
        return NbBundle.getMessage(Bundle.class, "MatrixStatusDataNode.name");
    }

    /**
     * The MatrixStatusTransformerUtility and StatusObjectTransformer families carry the same six
     * suffixes but are read from different keys, so changing the text of one family leaves the
     * other unchanged.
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

    /**
     * The device name fills {0}; any object is accepted, and MessageFormat renders it through
     * toString unless it is a Number or a Date.
     */
    static String PortViewPanel_device(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "PortViewPanel.device", device_name);
    }

    /**
     * Takes the IP address as {0}; a String is inserted as is, whereas a numeric value would be
     * grouped, so 1234 would appear as 1,234 in an English locale.
     */
    static String PortViewPanel_hostname(Object ip_address) {
        return NbBundle.getMessage(Bundle.class, "PortViewPanel.hostname", ip_address);
    }

    static String PortViewPanel_master() {
        return NbBundle.getMessage(Bundle.class, "PortViewPanel.master");
    }

    static String PortViewPanel_matrix_notavailable() {
        return NbBundle.getMessage(Bundle.class, "PortViewPanel.matrix.notavailable");
    }

    static String PortViewPanel_notavailable() {
        return NbBundle.getMessage(Bundle.class, "PortViewPanel.notavailable");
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
     * Column headers and row labels for the status table; the fan, power and temperature rows each
     * have a key of their own, four of them for power.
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
     * Takes the console device as {0} and the CPU device as {1}, in that order, so swapping the
     * arguments swaps the names in the output; with a pattern such as "{0} -> {1}", the arguments
     * "C1" and "P7" would give "C1 -> P7".
     */
    static String SwitchingPane_switch(Object con_device, Object cpu_device) {
        return NbBundle.getMessage(Bundle.class, "SwitchingPane.switch", con_device, cpu_device);
    }

    /**
     * Same two arguments in the same order as the plain switch text, read from the invalid variant
     * of the key.
     */
    static String SwitchingPane_switch_invalid(Object con_device, Object cpu_device) {
        return NbBundle.getMessage(Bundle.class, "SwitchingPane.switch.invalid", con_device, cpu_device);
    }

    /**
     * Single-argument tooltip: the device name goes into {0}, and a null argument is rendered as
     * the word null.
     */
    static String SwitchingPane_tooltip(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "SwitchingPane.tooltip", device_name);
    }

    /**
     * Private constructor in order to avoid accidental instantiation.
     */
    private Bundle() {
    }

    /**
     * These accessors follow the constructor but behave like all the others: plain lookups of
     * their keys with no arguments.
     */
    static String JPanelOption_multiScreenControl() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.multiScreenControl");
    }

    static String JPanelOption_redundancy() {
        return NbBundle.getMessage(Bundle.class, "JPanelOption.redundancy");
    }

    static String RestartCpuBoardAction_name() {
        return NbBundle.getMessage(Bundle.class, "RestartCpuBoardAction.name");
    }
}
