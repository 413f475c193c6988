/*
 * Supplies localized texts by key: each method passes one fixed key to NbBundle.getMessage against
 * this class. The text therefore comes from the Bundle properties resource of this package,
 * resolved for the current locale. Methods that take arguments hand them on in order to fill the
 * message's numbered placeholders. The methods without arguments return the stored text as it is.
 * A key absent from the resource makes NbBundle.getMessage throw MissingResourceException rather
 * than return null.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import org.openide.util.NbBundle;

/**
 * Package-private with only static accessors, so callers in this package read texts without
 * creating an instance.
 */
class Bundle {

    /**
     * Used by DownloadPlugin.validateImpl when the SYSTEM part is present but DataPart.isValid
     * rejects the set of downloaded parts.
     */
    static String DownloadPlugin_status_partial_successful() {
        return NbBundle.getMessage(Bundle.class, "DownloadPlugin.status.partial.successful");
    }

    /**
     * Used by DownloadPlugin.validateImpl when the downloaded parts pass DataPart.isValid.
     */
    static String DownloadPlugin_status_successful() {
        return NbBundle.getMessage(Bundle.class, "DownloadPlugin.status.successful");
    }

    static String DsdImportPlugin_con_limit_reached_message() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.con.limit.reached.message");
    }

    static String DsdImportPlugin_con_limit_reached_title() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.con.limit.reached.title");
    }

    static String DsdImportPlugin_cpu_limit_reached_message() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.cpu.limit.reached.message");
    }

    static String DsdImportPlugin_cpu_limit_reached_title() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.cpu.limit.reached.title");
    }

    static String DsdImportPlugin_extender_limit_reached_message() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.extender.limit.reached.message");
    }

    static String DsdImportPlugin_extender_limit_reached_title() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.extender.limit.reached.title");
    }

    /**
     * The arguments fill placeholders {0} and {1} in that order. For example, passing an extender
     * id and a fixed-port extender id puts the first at {0} and the second at {1}.
     */
    static String DsdImportPlugin_extenderid_fixedport_range_message(Object extender_id, Object fixed_port_extender_id) {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.extenderid.fixedport.range.message", extender_id, fixed_port_extender_id);
    }

    static String DsdImportPlugin_extenderid_fixedport_range_title() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.extenderid.fixedport.range.title");
    }

    /**
     * Same two-placeholder pattern: extender_id goes to {0} and device_name to {1}.
     */
    static String DsdImportPlugin_extenderid_inuse_message(Object extender_id, Object device_name) {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.extenderid.inuse.message", extender_id, device_name);
    }

    static String DsdImportPlugin_extenderid_inuse_title() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.extenderid.inuse.title");
    }

    static String DsdImportPlugin_extenderid_invalid_message(Object extender_id, Object device_name) {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.extenderid.invalid.message", extender_id, device_name);
    }

    static String DsdImportPlugin_extenderid_invalid_title() {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.extenderid.invalid.title");
    }

    /**
     * The single argument fills placeholder {0} of the file chooser text.
     */
    static String DsdImportPlugin_filechooser_name(Object name) {
        return NbBundle.getMessage(Bundle.class, "DsdImportPlugin.filechooser.name", name);
    }

    static String SavePlugin_reopen_message() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.reopen.message");
    }

    static String SavePlugin_reopen_title() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.reopen.title");
    }

    static String SavePlugin_status_saved() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.status.saved");
    }

    static String UploadToPlugin_type_snmp() {
        return NbBundle.getMessage(Bundle.class, "UploadToPlugin.type.snmp");
    }

    /**
     * The version argument fills placeholder {0}.
     */
    static String UploadToPlugin_validation_dual_message(Object version) {
        return NbBundle.getMessage(Bundle.class, "UploadToPlugin.validation.dual.message", version);
    }

    static String UploadToPlugin_validation_dual_title() {
        return NbBundle.getMessage(Bundle.class, "UploadToPlugin.validation.dual.title");
    }

    /**
     * Private constructor prevents instantiation, since the class only holds static lookups.
     */
    private Bundle() {
    }
}
