/*
 * Supplies the localized texts used by system validation: each static method reads one key from
 * the properties bundle belonging to this package through NbBundle.getMessage, and methods that
 * take arguments pass them on to be substituted into that text's numbered placeholders. The
 * methods keep no state of their own and can be called in any order from any code in the package.
 * Keys are grouped by validation area, and most checks pair a short description key ending in desc
 * with an error or info key, some of which take arguments.
 */
package de.welberen.draco.tera.common.systemvalidation;

import org.openide.util.NbBundle;

/**
 * NbBundle uses this class only as an anchor: it resolves Bundle.class to its package and loads
 * the Bundle properties file there, together with any locale-specific variants, so moving or
 * renaming the class changes where the texts are found.
 */
class Bundle {

    /**
     * Becomes the action's display name through the super constructor call in
     * SystemValidationAction; with no arguments NbBundle returns the stored value unformatted, so
     * braces or doubled single quotes in it appear literally.
     */
    static String SystemValidationAction_validation() {
        return NbBundle.getMessage(Bundle.class, "SystemValidationAction.validation");
    }

    /**
     * Read once as the action's tooltip; a key missing from the properties file surfaces as a
     * MissingResourceException at the call rather than as a fallback text.
     */
    static String SystemValidationAction_validation_tooltip() {
        return NbBundle.getMessage(Bundle.class, "SystemValidationAction.validation.tooltip");
    }

    /**
     * Texts are resolved against the default locale at the moment of the call, so a caller that
     * stores the returned string keeps that language even if the locale changes later.
     */
    static String Validator_description() {
        return NbBundle.getMessage(Bundle.class, "Validator.description");
    }

    static String Validator_device_con() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con");
    }

    static String Validator_device_con_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.assign.desc");
    }

    /**
     * With arguments the stored value is treated as a MessageFormat pattern: {0} and {1} are
     * replaced in that order, and a single quote opens a quoted section, so an apostrophe meant
     * literally has to be written twice in the properties file.
     */
    static String Validator_device_con_assign_err(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.assign.err", arg0, arg1);
    }

    static String Validator_device_con_id_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.id.desc");
    }

    /**
     * A null argument is printed as the word null, and a placeholder with no matching argument,
     * for instance {4} here where only four values are passed, is left in the text unchanged.
     */
    static String Validator_device_con_id_err(Object arg0, Object arg1, Object arg2, Object arg3) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.id.err", arg0, arg1, arg2, arg3);
    }

    static String Validator_device_con_level_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.level.desc");
    }

    /**
     * Number arguments are rendered with the default locale's number format unless the pattern
     * gives a format type, so an Integer 1000 passed here shows as 1,000 under an English locale
     * and as 1.000 under a German one.
     */
    static String Validator_device_con_level_err(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.level.err", arg0, arg1, arg2, arg3, arg4);
    }

    static String Validator_device_con_name_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.name.desc");
    }

    static String Validator_device_con_name_err(Object arg0, Object arg1, Object arg2, Object arg3) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.name.err", arg0, arg1, arg2, arg3);
    }

    static String Validator_device_con_virtual_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.virtual.desc");
    }

    static String Validator_device_con_virtual_err(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.virtual_err", arg0, arg1);
    }

    /**
     * The cpu checks take the same argument counts as the matching con checks: two for assign and
     * virtual, four for id and name, five for level; the patterns live under separate keys, so
     * each group's wording is edited on its own.
     */
    static String Validator_device_cpu() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu");
    }

    static String Validator_device_cpu_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.assign.desc");
    }

    static String Validator_device_cpu_assign_err(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.assign.err", arg0, arg1);
    }

    static String Validator_device_cpu_id_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.id.desc");
    }

    static String Validator_device_cpu_id_err(Object arg0, Object arg1, Object arg2, Object arg3) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.id.err", arg0, arg1, arg2, arg3);
    }

    static String Validator_device_cpu_level_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.level.desc");
    }

    static String Validator_device_cpu_level_err(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.level.err", arg0, arg1, arg2, arg3, arg4);
    }

    static String Validator_device_cpu_name_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.name.desc");
    }

    static String Validator_device_cpu_name_err(Object arg0, Object arg1, Object arg2, Object arg3) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.name.err", arg0, arg1, arg2, arg3);
    }

    static String Validator_device_cpu_virtual_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.virtual.desc");
    }

    static String Validator_device_cpu_virtual_err(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.virtual.err", arg0, arg1);
    }

    static String Validator_extender() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender");
    }

    /**
     * One error pattern with two arguments serves both extender assignment checks, while their
     * descriptions come from the separate con and cpu desc keys.
     */
    static String Validator_extender_assign_err(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.assign.err", arg0, arg1);
    }

    static String Validator_extender_con_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.con.assign.desc");
    }

    static String Validator_extender_cpu_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.cpu.assign.desc");
    }

    /**
     * The extimsd and extmsd checks each have a desc and an err key, none of them taking
     * arguments, so all four texts are returned exactly as written in the properties file.
     */
    static String Validator_extender_extimsd_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.extimsd.desc");
    }

    static String Validator_extender_extimsd_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.extimsd.err");
    }

    static String Validator_extender_extmsd_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.extmsd.desc");
    }

    static String Validator_extender_extmsd_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.extmsd.err");
    }

    static String Validator_extender_firmware() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.firmware");
    }

    /**
     * The only description that takes an argument, so unlike the other desc texts this one goes
     * through MessageFormat and its apostrophes must be doubled.
     */
    static String Validator_extender_firmware_2byte_desc(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.firmware.2byte.desc", arg0);
    }

    /**
     * The matching error takes no argument and is returned as stored, so the description and error
     * of this check follow different quoting rules.
     */
    static String Validator_extender_firmware_2byte_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.firmware.2byte.err");
    }

    static String Validator_extender_firmware_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.firmware.desc");
    }

    static String Validator_extender_firmware_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.firmware.err");
    }

    static String Validator_extender_id_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.id.desc");
    }

    static String Validator_extender_id_err(Object arg0, Object arg1, Object arg2, Object arg3) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.id.err", arg0, arg1, arg2, arg3);
    }

    static String Validator_extender_name_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.name.desc");
    }

    static String Validator_extender_name_err(Object arg0, Object arg1, Object arg2, Object arg3) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.name.err", arg0, arg1, arg2, arg3);
    }

    static String Validator_extender_port_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.desc");
    }

    /**
     * Six arguments fill {0} through {5}; MessageFormat binds them by position, so passing two of
     * them in swapped order swaps them in the text without any error.
     */
    static String Validator_extender_port_err(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.err", arg0, arg1, arg2, arg3, arg4, arg5);
    }

    static String Validator_extender_port_zero_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.zero.desc");
    }

    static String Validator_extender_port_zero_err(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.zero.err", arg0);
    }

    static String Validator_extender_uni_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.uni.desc");
    }

    static String Validator_extender_uni_err(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.uni.err", arg0, arg1, arg2);
    }

    static String Validator_firmware() {
        return NbBundle.getMessage(Bundle.class, "Validator.firmware");
    }

    static String Validator_firmware_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.firmware.err");
    }

    static String Validator_gridlines() {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines");
    }

    static String Validator_gridlines_cross_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.cross.desc");
    }

    static String Validator_gridlines_cross_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.cross.err");
    }

    static String Validator_gridlines_no_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.no.desc");
    }

    static String Validator_gridlines_no_err(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.no.err", arg0);
    }

    /**
     * Ends in info rather than err; this and the single variant below take the same two arguments,
     * so the caller chooses the key and both patterns are filled identically.
     */
    static String Validator_gridlines_used_info(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.used.info", arg0, arg1);
    }

    static String Validator_gridlines_used_single_info(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.used.single.info", arg0, arg1);
    }

    static String Validator_matrix() {
        return NbBundle.getMessage(Bundle.class, "Validator.matrix");
    }

    static String Validator_matrix_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.matrix.desc");
    }

    static String Validator_matrix_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.matrix.err");
    }

    static String Validator_matrix_osd_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.matrix.osd.desc");
    }

    static String Validator_matrix_osd_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.matrix.osd.err");
    }

    static String Validator_msc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc");
    }

    static String Validator_msc_config_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.config.desc");
    }

    /**
     * Arguments beyond the highest placeholder in the pattern are ignored, so a pattern that does
     * not mention {0} simply drops the value passed here.
     */
    static String Validator_msc_config_err(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.config.err", arg0);
    }

    static String Validator_msc_firmware_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.firmware.desc");
    }

    static String Validator_msc_firmware_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.firmware.err");
    }

    static String Validator_msc_redundant_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.redundant.desc");
    }

    static String Validator_msc_redundant_err(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.redundant.err", arg0);
    }

    static String Validator_ports() {
        return NbBundle.getMessage(Bundle.class, "Validator.ports");
    }

    static String Validator_ports_invalid_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.ports.invalid.desc");
    }

    static String Validator_ports_invalid_err(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Validator.ports.invalid.err", arg0);
    }

    /**
     * Every system check is an argument-free desc and err pair except the OSD timeout error, which
     * takes one value.
     */
    static String Validator_system() {
        return NbBundle.getMessage(Bundle.class, "Validator.system");
    }

    static String Validator_system_autologout_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.autologout.desc");
    }

    static String Validator_system_autologout_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.autologout.err");
    }

    static String Validator_system_cputimeout_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.cputimeout.desc");
    }

    static String Validator_system_cputimeout_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.cputimeout.err");
    }

    static String Validator_system_device_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.device.desc");
    }

    static String Validator_system_device_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.device.err");
    }

    static String Validator_system_invalidioboard_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.invalidioboard.desc");
    }

    static String Validator_system_invalidioboard_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.invalidioboard.err");
    }

    static String Validator_system_osdtimeout_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.osdtimeout.desc");
    }

    static String Validator_system_osdtimeout_err(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Validator.system.osdtimeout.err", arg0);
    }

    static String Validator_system_syslog_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.syslog.desc");
    }

    static String Validator_system_syslog_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.syslog.err");
    }

    static String Validator_system_trace_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.trace.desc");
    }

    static String Validator_system_trace_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.trace.err");
    }

    /**
     * Heading keys such as this one, like the group names above, take no arguments and return the
     * property value exactly as stored.
     */
    static String Validator_title() {
        return NbBundle.getMessage(Bundle.class, "Validator.title");
    }

    static String Validator_user() {
        return NbBundle.getMessage(Bundle.class, "Validator.user");
    }

    static String Validator_user_ftp_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.user.ftp.desc");
    }

    /**
     * One argument fills {0}; a String is inserted as given, while other objects are rendered
     * through their toString unless they are numbers or dates, which get locale formatting.
     */
    static String Validator_user_ftp_err(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Validator.user.ftp.err", arg0);
    }

    static String Validator_validate_message() {
        return NbBundle.getMessage(Bundle.class, "Validator.validate.message");
    }

    static String Validator_validate_title() {
        return NbBundle.getMessage(Bundle.class, "Validator.validate.title");
    }

    private void Bundle() {
    }
}
