/*
 * Supplies localized strings for the report package. Each static method fetches one message with
 * NbBundle.getMessage from the resource bundle that NbBundle resolves next to this class. The key
 * is the method name with each underscore turned into a dot. The class keeps no state, so every
 * call goes back to NbBundle and reflects its current lookup. Being package-private, it can only
 * be called from code in the same package.
 */
package de.welberen.draco.tera.common.report;

import org.openide.util.NbBundle;

/**
 * Methods are ordered alphabetically by key. A new string needs both a method here and an entry
 * with the exact matching key in the properties file. Otherwise getMessage throws
 * MissingResourceException, and that happens only when the method is first called, not at build
 * time.
 */
class Bundle {
    /**
     * Worked example: the method name AbstractSystemTableModel_disabled maps to the key
     * "AbstractSystemTableModel.disabled". The text returned is whatever that key holds for the
     * locale NbBundle selects. No arguments are passed, so the caller receives the stored text for
     * that key.
     */
    static String AbstractSystemTableModel_disabled() {
        return NbBundle.getMessage(Bundle.class, "AbstractSystemTableModel.disabled");
    }
    static String AbstractSystemTableModel_enabled() {
        return NbBundle.getMessage(Bundle.class, "AbstractSystemTableModel.enabled");
    }
    /**
     * ConDevicePdfTableModel and CpuDevicePdfTableModel below each have their own
     * "column.assigned" key. Their texts can differ per locale, and changing one does not change
     * the other.
     */
    static String ConDevicePdfTableModel_column_assigned() {
        return NbBundle.getMessage(Bundle.class, "ConDevicePdfTableModel.column.assigned");
    }
    static String CpuDevicePdfTableModel_column_assigned() {
        return NbBundle.getMessage(Bundle.class, "CpuDevicePdfTableModel.column.assigned");
    }
    static String CpuDevicePdfTableModel_column_session() {
        return NbBundle.getMessage(Bundle.class, "CpuDevicePdfTableModel.column.session");
    }
    /**
     * The segments session and switch, like assigned above, are independent keys under the same
     * prefix. Each lookup matches the full dotted key exactly, with no fallback to a shorter one.
     */
    static String CpuDevicePdfTableModel_column_switch() {
        return NbBundle.getMessage(Bundle.class, "CpuDevicePdfTableModel.column.switch");
    }
    static String CreateReportWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "CreateReportWizardPanel.name");
    }
    static String CreateReportWizardPanel_selectall() {
        return NbBundle.getMessage(Bundle.class, "CreateReportWizardPanel.selectall");
    }
    /**
     * The four ExtenderModulesPdfTableModel column keys are device, firmware, image and type. The
     * key ExtenderPdfTableModel.column.device further down is a separate entry, even though its
     * last segments are the same.
     */
    static String ExtenderModulesPdfTableModel_column_device() {
        return NbBundle.getMessage(Bundle.class, "ExtenderModulesPdfTableModel.column.device");
    }
    static String ExtenderModulesPdfTableModel_column_firmware() {
        return NbBundle.getMessage(Bundle.class, "ExtenderModulesPdfTableModel.column.firmware");
    }
    static String ExtenderModulesPdfTableModel_column_image() {
        return NbBundle.getMessage(Bundle.class, "ExtenderModulesPdfTableModel.column.image");
    }
    static String ExtenderModulesPdfTableModel_column_type() {
        return NbBundle.getMessage(Bundle.class, "ExtenderModulesPdfTableModel.column.type");
    }
    /**
     * A digit may follow the underscore because it does not start the identifier.
     * ExtenderPdfTableModel_cmpstr_2x therefore maps cleanly to the key
     * "ExtenderPdfTableModel.cmpstr.2x".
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
    /**
     * The keys "cmpstr.dad" and "cmpstr.dadbidi" are distinct. A lookup of one never returns the
     * other, because keys are compared as whole strings and not as prefixes.
     */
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
    /**
     * The rs232 and rs422 keys keep the digits exactly as written. Renaming the method without
     * renaming the properties key breaks the lookup at run time.
     */
    static String ExtenderPdfTableModel_cmpstr_rs422() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.rs422");
    }
    static String ExtenderPdfTableModel_cmpstr_uni() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.uni");
    }
    static String ExtenderPdfTableModel_cmpstr_usb() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.usb");
    }
    /**
     * usb20 is a separate key from usb just above it. Both entries must exist if both methods are
     * called.
     */
    static String ExtenderPdfTableModel_cmpstr_usb20() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.cmpstr.usb20");
    }
    static String ExtenderPdfTableModel_column_components() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.components");
    }
    static String ExtenderPdfTableModel_column_device() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.device");
    }
    static String ExtenderPdfTableModel_column_type() {
        return NbBundle.getMessage(Bundle.class, "ExtenderPdfTableModel.column.type");
    }
    /**
     * The three FavoritesPdfTableModel column keys are id, key and name. The final segment "key"
     * is just part of the dotted key string and has no special meaning to NbBundle.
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
     * IpIoBoardsPdfTableModel has only an id column key here.
     */
    static String IpIoBoardsPdfTableModel_column_id() {
        return NbBundle.getMessage(Bundle.class, "IpIoBoardsPdfTableModel.column.id");
    }
    /**
     * Segments with capitals, such as CurrentConDevice, are copied into the key unchanged. Because
     * keys are case-sensitive, "MacroPdfTableModel.currentConDevice" would not match.
     */
    static String MacroPdfTableModel_CurrentConDevice() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.CurrentConDevice");
    }
    static String MacroPdfTableModel_DisconnectCon() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.DisconnectCon");
    }
    static String MacroPdfTableModel_DisconnectCpu() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.DisconnectCpu");
    }
    static String MacroPdfTableModel_Logout() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.Logout");
    }
    static String MacroPdfTableModel_column_function() {
        return NbBundle.getMessage(Bundle.class, "MacroPdfTableModel.column.function");
    }
    /**
     * The column keys idx, p1 and p2 sit beside the function key. Each is a separate one-line
     * lookup, with no shared formatting.
     */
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
     * MatrixPdfTableModel has a single key here, with no column segment.
     */
    static String MatrixPdfTableModel_matrix() {
        return NbBundle.getMessage(Bundle.class, "MatrixPdfTableModel.matrix");
    }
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
    /**
     * MscPdfTableModel_column_owner_default has three underscores, so it maps to the four-segment
     * key "MscPdfTableModel.column.owner.default". That key is separate from
     * "MscPdfTableModel.column.owner" just above.
     */
    static String MscPdfTableModel_column_owner_default() {
        return NbBundle.getMessage(Bundle.class, "MscPdfTableModel.column.owner.default");
    }
    static String MscPdfTableModel_column_screen() {
        return NbBundle.getMessage(Bundle.class, "MscPdfTableModel.column.screen");
    }
    /**
     * NetworkInterfaceGeneralPdfTableModel has a single key here, with the segment ftp.
     */
    static String NetworkInterfaceGeneralPdfTableModel_ftp() {
        return NbBundle.getMessage(Bundle.class, "NetworkInterfaceGeneralPdfTableModel.ftp");
    }
    /**
     * The keys audiomode.local and audiomode.remote share the segment "audiomode". The properties
     * file still stores them as two unrelated keys.
     */
    static String RemotesPdfTableModel_column_audiomode_local() {
        return NbBundle.getMessage(Bundle.class, "RemotesPdfTableModel.column.audiomode.local");
    }
    static String RemotesPdfTableModel_column_audiomode_remote() {
        return NbBundle.getMessage(Bundle.class, "RemotesPdfTableModel.column.audiomode.remote");
    }
    static String RemotesPdfTableModel_column_vmname() {
        return NbBundle.getMessage(Bundle.class, "RemotesPdfTableModel.column.vmname");
    }
    /**
     * The ReportConstants_Content group follows the same one-key-per-method rule as the groups
     * above. An entry renamed in the properties file must also be renamed here.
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
    static String ReportConstants_Content_ConGpios() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ConGpios");
    }
    static String ReportConstants_Content_ConMacros() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ConMacros");
    }
    static String ReportConstants_Content_CpuDevices() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.CpuDevices");
    }
    static String ReportConstants_Content_CpuGroups() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.CpuGroups");
    }
    static String ReportConstants_Content_ExtUnits() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ExtUnits");
    }
    static String ReportConstants_Content_ExtenderModules() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.ExtenderModules");
    }
    static String ReportConstants_Content_IpIoBoards() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.IpIoBoards");
    }
    static String ReportConstants_Content_IpSessionConfig() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.IpSessionConfig");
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
    static String ReportConstants_Content_UserGroups() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.UserGroups");
    }
    static String ReportConstants_Content_UserGroupsAcls() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.UserGroupsAcls");
    }
    /**
     * UserLoginLock and UserMacros keep their mixed case in the key
     * "ReportConstants.Content.UserLoginLock" and the next one.
     */
    static String ReportConstants_Content_UserLoginLock() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.UserLoginLock");
    }
    static String ReportConstants_Content_UserMacros() {
        return NbBundle.getMessage(Bundle.class, "ReportConstants.Content.UserMacros");
    }
    static String ReportGenerator_access() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.access");
    }
    /**
     * Several ReportGenerator keys come in pairs, such as favorites and favorites.missing. The two
     * members of a pair are looked up independently, so the properties file must contain both.
     */
    static String ReportGenerator_cpugroups_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.cpugroups.missing");
    }
    static String ReportGenerator_date() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.date");
    }
    /**
     * date and dateandtime are separate keys. The second is one lowercase segment, not
     * "date.and.time".
     */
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
    static String ReportGenerator_fullAccess() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.fullAccess");
    }
    static String ReportGenerator_fullAccess_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.fullAccess.missing");
    }
    static String ReportGenerator_gpios() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.gpios");
    }
    static String ReportGenerator_gpios_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.gpios.missing");
    }
    static String ReportGenerator_info() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.info");
    }
    static String ReportGenerator_loginLocks() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.loginLocks");
    }
    static String ReportGenerator_loginLocks_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.loginLocks.missing");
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
    /**
     * msc.onlineonly is a third key under the msc prefix, next to msc and msc.missing.
     */
    static String ReportGenerator_msc_onlineonly() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.msc.onlineonly");
    }
    static String ReportGenerator_name() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.name");
    }
    static String ReportGenerator_network() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network");
    }
    /**
     * The numbered keys cpu1, cpu2, interface1 and interface2 are each looked up on their own.
     * Adding a third interface would need a new method and a new properties entry.
     */
    static String ReportGenerator_network_cpu1() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.cpu1");
    }
    static String ReportGenerator_network_cpu2() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.cpu2");
    }
    static String ReportGenerator_network_general() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.general");
    }
    static String ReportGenerator_network_interface1() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.interface1");
    }
    static String ReportGenerator_network_interface2() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.network.interface2");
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
     * syslog.server1 and syslog.server2 extend the plain syslog key by one segment. trap.receiver1
     * and trap.receiver2 below are two segments deeper than network.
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
    static String ReportGenerator_systemdata() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata");
    }
    static String ReportGenerator_systemdata_automaticId() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata.automaticId");
    }
    static String ReportGenerator_systemdata_general() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata.general");
    }
    /**
     * This method maps to the longest key in this class, with five segments:
     * "ReportGenerator.systemdata.general.osd.settings".
     */
    static String ReportGenerator_systemdata_general_osd_settings() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata.general.osd.settings");
    }
    static String ReportGenerator_systemdata_osd() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata.osd");
    }
    static String ReportGenerator_systemdata_synchronizationMode() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.systemdata.synchronizationMode");
    }
    static String ReportGenerator_title() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.title");
    }
    /**
     * usergroups.missing has no matching plain usergroups key in this class, unlike the other
     * missing keys.
     */
    static String ReportGenerator_usergroups_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.usergroups.missing");
    }
    static String ReportGenerator_vcon() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.vcon");
    }
    static String ReportGenerator_vcon_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.vcon.missing");
    }
    static String ReportGenerator_vcpu() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.vcpu");
    }
    static String ReportGenerator_vcpu_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.vcpu.missing");
    }
    /**
     * videoAccess and videoAccess.missing follow the same pair pattern as fullAccess and
     * fullAccess.missing above.
     */
    static String ReportGenerator_videoAccess() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.videoAccess");
    }
    static String ReportGenerator_videoAccess_missing() {
        return NbBundle.getMessage(Bundle.class, "ReportGenerator.videoAccess.missing");
    }
    /**
     * ReportPlugin_wizard_title and ReportWizardIterator_name resolve to the keys
     * "ReportPlugin.wizard.title" and "ReportWizardIterator.name".
     */
    static String ReportPlugin_wizard_title() {
        return NbBundle.getMessage(Bundle.class, "ReportPlugin.wizard.title");
    }
    static String ReportWizardIterator_name() {
        return NbBundle.getMessage(Bundle.class, "ReportWizardIterator.name");
    }
    /**
     * The VirtualConPdfTableModel and VirtualCpuPdfTableModel groups each have the four column
     * keys id, name, vid and vname. Keeping the two sets aligned is the job of the properties
     * file, not of this class.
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
     * The private constructor keeps this accessor holder from being instantiated; it is used only
     * through its static methods.
     */
    private Bundle() {
    }
}
