/*
 * Supplies the localized texts for the report package: each static getter passes one fixed key to
 * NbBundle.getMessage with Bundle.class, which resolves it from this package's Bundle properties
 * resource for the current default locale. The key is the method name with every underscore turned
 * into a dot, so ReportGenerator_network_syslog_server1 reads
 * ReportGenerator.network.syslog.server1. The getters share no state and can be called in any
 * order. A key missing from the resource makes the call throw MissingResourceException instead of
 * returning null.
 */
package de.welberen.draco.tera.common.report;

import org.openide.util.NbBundle;

/**
 * Package-private, so these static getters are reachable only from classes in
 * de.welberen.draco.tera.common.report, such as ConDevicePdfTableModel.
 */
class Bundle {
    
//<editor-fold defaultstate="collapsed" desc="Nothing here to see...">
    private void Bundle() {}
    
//</editor-fold>
    
//<editor-fold defaultstate="collapsed" desc="String-Getters">
    static String MacroPdfTableModel_CurrentConDevice() {
        // The text is fetched on every call rather than held here, so a caller that stores the
        // result keeps the locale that was current when it asked.
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.CurrentConDevice");
    }

    /**
     * Like the other getters, this uses the getMessage overload without arguments, which returns
     * the stored text as is with no MessageFormat substitution, so braces in the value pass
     * through unchanged.
     */
    static String MacroPdfTableModel_DisconnectCpu() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.DisconnectCpu");
    }

    static String MacroPdfTableModel_Logout() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.Logout");
    }

    /**
     * The column getters of one table share the prefix <Table>.column. Adding a column means
     * adding both a getter and a matching key to the properties resource, because a mismatch fails
     * only at runtime and is not caught at compile time.
     */
    static String MacroPdfTableModel_column_function() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.column.function");
    }

    static String MacroPdfTableModel_column_idx() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.column.idx");
    }

    static String MacroPdfTableModel_column_p1() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.column.p1");
    }

    static String MacroPdfTableModel_column_p2() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.column.p2");
    }

    /**
     * FavoritesPdfTableModel keys are read from this package's resource, not from the resource of
     * the data classes, so their texts must sit in the properties file next to Bundle.
     */
    static String FavoritesPdfTableModel_column_id() {
        return NbBundle.getMessage(Bundle.class, "FavoritesPdfTableModel.column.id");
    }

    static String FavoritesPdfTableModel_column_key() {
        return NbBundle.getMessage(Bundle.class, "FavoritesPdfTableModel.column.key");
    }

    static String FavoritesPdfTableModel_column_name() {
        return NbBundle.getMessage(Bundle.class, "FavoritesPdfTableModel.column.name");
    }

    /**
     * The cmpstr keys carry digits in their last segment, so ExtenderPdfTableModel_cmpstr_usb20
     * reads ExtenderPdfTableModel.cmpstr.usb20; keys are case-sensitive, so the properties entry
     * must match exactly.
     */
    static String ExtenderPdfTableModel_cmpstr_2x() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.2x");
    }

    static String ExtenderPdfTableModel_cmpstr_ana() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.ana");
    }

    static String ExtenderPdfTableModel_cmpstr_dad() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.dad");
    }

    static String ExtenderPdfTableModel_cmpstr_dadbidi() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.dadbidi");
    }

    static String ExtenderPdfTableModel_cmpstr_dvi() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.dvi");
    }

    static String ExtenderPdfTableModel_cmpstr_hid() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.hid");
    }

    static String ExtenderPdfTableModel_cmpstr_rs232() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.rs232");
    }

    static String ExtenderPdfTableModel_cmpstr_rs422() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.rs422");
    }

    static String ExtenderPdfTableModel_cmpstr_uni() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.uni");
    }

    static String ExtenderPdfTableModel_cmpstr_usb() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.usb");
    }

    static String ExtenderPdfTableModel_cmpstr_usb20() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.usb20");
    }

    /**
     * Multi-word names add more underscores, each of which becomes a dot:
     * ExtenderPdfTableModel_column_update_connections reads
     * ExtenderPdfTableModel.column.update.connections, not a key containing underscores.
     */
    static String ExtenderPdfTableModel_column_components() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.components");
    }

    static String ExtenderPdfTableModel_column_dclick() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.dclick");
    }

    static String ExtenderPdfTableModel_column_update_connections() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.update.connections");
    }

    static String ExtenderPdfTableModel_column_device() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.device");
    }

    static String ExtenderPdfTableModel_column_display_time() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.display.time");
    }

    /**
     * Renaming any of these getters does not change the key it reads, because the key is a string
     * literal; the method name and the key must be kept in step by hand.
     */
    static String ExtenderPdfTableModel_column_enable_cpu_selection() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.enable.cpu.selection");
    }

    static String ExtenderPdfTableModel_column_enable_ext_osd() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.enable.ext.osd");
    }

    static String ExtenderPdfTableModel_column_hmouse() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.hmouse");
    }

    static String ExtenderPdfTableModel_column_type() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.type");
    }

    static String ExtenderPdfTableModel_column_vmouse() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.vmouse");
    }

    /**
     * The type keys are value texts rather than column headers, but they use the same single-key
     * lookup as the headers above.
     */
    static String ExtenderPdfTableModel_type_con() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.type.con");
    }

    static String ExtenderPdfTableModel_type_cpu() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.type.cpu");
    }

    /**
     * There is no fallback between groups, so MscPdfTableModel.column.name and
     * VirtualConPdfTableModel.column.name are separate entries even if their texts agree.
     */
    static String MscPdfTableModel_column_control() {
        return NbBundle.getMessage(Bundle.class, "MscPdfTableModel.column.control");
    }

    static String MscPdfTableModel_column_enabled() {
        return NbBundle.getMessage(Bundle.class, "MscPdfTableModel.column.enabled");
    }

    static String MscPdfTableModel_column_frame() {
        return NbBundle.getMessage(Bundle.class, "MscPdfTableModel.column.frame");
    }

    static String MscPdfTableModel_column_name() {
        return NbBundle.getMessage(Bundle.class, "MscPdfTableModel.column.name");
    }

    static String MscPdfTableModel_column_owner() {
        return NbBundle.getMessage(Bundle.class, "MscPdfTableModel.column.owner");
    }

    static String MscPdfTableModel_column_screen() {
        return NbBundle.getMessage(Bundle.class, "MscPdfTableModel.column.screen");
    }

    /**
     * The VirtualCon and VirtualCpu getters use parallel key sets that differ only in their
     * prefix, so a text written for one table does not serve the other, and both sets need
     * entries.
     */
    static String VirtualConPdfTableModel_column_id() {
        return NbBundle.getMessage(Bundle.class, "VirtualConPdfTableModel.column.id");
    }

    static String VirtualConPdfTableModel_column_name() {
        return NbBundle.getMessage(Bundle.class, "VirtualConPdfTableModel.column.name");
    }

    static String VirtualConPdfTableModel_column_vid() {
        return NbBundle.getMessage(Bundle.class, "VirtualConPdfTableModel.column.vid");
    }

    static String VirtualConPdfTableModel_column_vname() {
        return NbBundle.getMessage(Bundle.class, "VirtualConPdfTableModel.column.vname");
    }

    static String VirtualCpuPdfTableModel_column_id() {
        return NbBundle.getMessage(Bundle.class, "VirtualCpuPdfTableModel.column.id");
    }

    static String VirtualCpuPdfTableModel_column_name() {
        return NbBundle.getMessage(Bundle.class, "VirtualCpuPdfTableModel.column.name");
    }

    static String VirtualCpuPdfTableModel_column_vid() {
        return NbBundle.getMessage(Bundle.class, "VirtualCpuPdfTableModel.column.vid");
    }

    static String VirtualCpuPdfTableModel_column_vname() {
        return NbBundle.getMessage(Bundle.class, "VirtualCpuPdfTableModel.column.vname");
    }

    /**
     * Read by the ASSIGNED constant of ConDevicePdfTableModel.ColumnDescriptor while that enum
     * initializes, so the result stays fixed for the enum's lifetime; a missing key here would
     * make the enum class fail to initialize.
     */
    static String ConDevicePdfTableModel_column_assigned() {
        return NbBundle.getMessage(Bundle.class, "ConDevicePdfTableModel.column.assigned");
    }

    /**
     * A separate key from the console variant above, so each of the two device tables labels its
     * assignment column from its own entry.
     */
    static String CpuDevicePdfTableModel_column_assigned() {
        return NbBundle.getMessage(Bundle.class, "CpuDevicePdfTableModel.column.assigned");
    }

    /**
     * The Matrix getters mix column headers with MatrixPdfTableModel.matrix, a key outside the
     * column. group; all of them resolve the same way.
     */
    static String MatrixPdfTableModel_column_active() {
        return NbBundle.getMessage(Bundle.class, "MatrixPdfTableModel.column.active");
    }

    static String MatrixPdfTableModel_column_device() {
        return NbBundle.getMessage(Bundle.class, "MatrixPdfTableModel.column.device");
    }

    static String MatrixPdfTableModel_column_host() {
        return NbBundle.getMessage(Bundle.class, "MatrixPdfTableModel.column.host");
    }

    static String MatrixPdfTableModel_column_ports() {
        return NbBundle.getMessage(Bundle.class, "MatrixPdfTableModel.column.ports");
    }

    static String MatrixPdfTableModel_matrix() {
        return NbBundle.getMessage(Bundle.class, "MatrixPdfTableModel.matrix");
    }

    /**
     * The wizard texts and the ReportConstants texts are also resolved through Bundle.class, so
     * they come from this package's resource like the table headers.
     */
    static String CreateReportWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "CreateReportWizardPanel.name");
    }

    static String CreateReportWizardPanel_selectall() {
        return NbBundle.getMessage(Bundle.class, "CreateReportWizardPanel.selectall");
    }

    /**
     * The ReportConstants.Content keys come in console/user pairs (ConAcls/UserAcls,
     * ConFavorites/UserFavorites, ConMacros/UserMacros), and each key needs its own entry.
     */
    static String ReportConstants_Content_Assignment() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.Assignment");
    }

    static String ReportConstants_Content_ConAcls() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ConAcls");
    }

    static String ReportConstants_Content_ConDevices() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ConDevices");
    }

    static String ReportConstants_Content_ConFavorites() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ConFavorites");
    }

    static String ReportConstants_Content_ConMacros() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ConMacros");
    }

    static String ReportConstants_Content_CpuDevices() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.CpuDevices");
    }

    static String ReportConstants_Content_ExtUnits() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ExtUnits");
    }

    static String ReportConstants_Content_MatrixView() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.MatrixView");
    }

    static String ReportConstants_Content_System() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.System");
    }

    static String ReportConstants_Content_User() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.User");
    }

    static String ReportConstants_Content_UserAcls() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.UserAcls");
    }

    static String ReportConstants_Content_UserFavorites() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.UserFavorites");
    }

    static String ReportConstants_Content_UserMacros() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.UserMacros");
    }

    /**
     * ReportGenerator keys form the largest group. Nesting in a name such as
     * ReportGenerator_systemdata_general only adds key segments, and a missing key never falls
     * back to a shorter one.
     */
    static String ReportGenerator_access() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.access");
    }

    static String ReportGenerator_fullAccess() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.fullAccess");
    }

    /**
     * Seven keys have a sibling ending in .missing (fullAccess, favorites, macros, msc, vcon,
     * vcpu, videoAccess); each sibling is a separate entry and must exist on its own.
     */
    static String ReportGenerator_fullAccess_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.fullAccess.missing");
    }

    /**
     * The date and dateandtime getters return only the stored text; no arguments are passed, so
     * nothing such as a timestamp is filled in here.
     */
    static String ReportGenerator_date() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.date");
    }

    static String ReportGenerator_dateandtime() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.dateandtime");
    }

    static String ReportGenerator_device() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.device");
    }

    static String ReportGenerator_favorites() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.favorites");
    }

    static String ReportGenerator_favorites_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.favorites.missing");
    }

    static String ReportGenerator_macros() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.macros");
    }

    static String ReportGenerator_macros_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.macros.missing");
    }

    static String ReportGenerator_matrixgrid() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.matrixgrid");
    }

    static String ReportGenerator_msc() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.msc");
    }

    static String ReportGenerator_msc_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.msc.missing");
    }

    static String ReportGenerator_msc_onlineonly() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.msc.onlineonly");
    }

    static String ReportGenerator_name() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.name");
    }

    static String ReportGenerator_info() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.info");
    }

    /**
     * The network getters nest up to four segments after the prefix; for example,
     * ReportGenerator_network_trap_receiver1 reads ReportGenerator.network.trap.receiver1.
     */
    static String ReportGenerator_network() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network");
    }

    static String ReportGenerator_network_general() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.general");
    }

    static String ReportGenerator_network_ldap() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.ldap");
    }

    static String ReportGenerator_network_snmp() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.snmp");
    }

    static String ReportGenerator_network_syslog() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.syslog");
    }

    /**
     * The numbered variants server1/server2 and receiver1/receiver2 are distinct keys with no
     * indexed getter, so a third server would need a new method and a new key.
     */
    static String ReportGenerator_network_syslog_server1() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.syslog.server1");
    }

    static String ReportGenerator_network_syslog_server2() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.syslog.server2");
    }

    static String ReportGenerator_network_trap_receiver1() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.trap.receiver1");
    }

    static String ReportGenerator_network_trap_receiver2() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.trap.receiver2");
    }

    static String ReportGenerator_switch() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.switch");
    }

    /**
     * A lookup of ReportGenerator.systemdata.osd succeeds or fails independently of
     * ReportGenerator.systemdata, because each is read by its own exact key.
     */
    static String ReportGenerator_systemdata() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata");
    }

    static String ReportGenerator_systemdata_automaticId() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata.automaticId");
    }

    static String ReportGenerator_systemdata_general() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata.general");
    }

    static String ReportGenerator_systemdata_osd() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata.osd");
    }

    static String ReportGenerator_title() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.title");
    }

    static String ReportGenerator_vcon() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.vcon");
    }

    static String ReportGenerator_vcon_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.vcon.missing");
    }

    /**
     * The vcpu pair mirrors the vcon pair above; renaming one entry in the resource breaks only
     * the getter that reads that exact key.
     */
    static String ReportGenerator_vcpu() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.vcpu");
    }

    static String ReportGenerator_vcpu_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.vcpu.missing");
    }

    static String ReportGenerator_videoAccess() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.videoAccess");
    }

    static String ReportGenerator_videoAccess_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.videoAccess.missing");
    }

    /**
     * The plugin and wizard-iterator titles come from the same resource; passing Bundle.class pins
     * the lookup to this package, whichever class calls the getter.
     */
    static String ReportPlugin_wizard_title() {
        return NbBundle.getMessage(Bundle.class, "ReportPlugin.wizard.title");
    }

    static String ReportWizardIterator_name() {
        return NbBundle.getMessage(Bundle.class, "ReportWizardIterator.name");
    }
//</editor-fold>
    
}
