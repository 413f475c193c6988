/*
 * Supplies the localized texts used by the system validation action and its checks. Each static
 * method fetches one fixed key from this package's Bundle resource through NbBundle.getMessage.
 * Method names follow their keys, with dots written as underscores, so a new text needs both a key
 * in the properties file and a method here. Methods without parameters return the property text
 * unchanged. Methods with parameters pass the text through MessageFormat, filling {0}, {1} and
 * onward in parameter order. By key suffix the texts are headings, desc texts that explain a
 * check, and err or info texts that report a finding.
 */
package de.welberen.draco.tera.common.systemvalidation;

import org.openide.util.NbBundle;

/**
 * Holds no state: every member is static, and the private constructor keeps the class from being
 * instantiated, so code in this package calls Bundle.X() directly.
 */
class Bundle {

    /**
     * The lookup throws MissingResourceException if the key is absent, and SystemValidationAction
     * passes this text to its super constructor, so renaming the key in the properties file
     * without changing this string makes constructing the action fail at run time.
     */
    static String SystemValidationAction_validation() {
        return NbBundle.getMessage(Bundle.class, "SystemValidationAction.validation");
    }

    /**
     * Used as the action's tooltip. The usual ResourceBundle lookup picks the properties variant
     * for the default locale and falls back to the base file when no variant exists.
     */
    static String SystemValidationAction_validation_tooltip() {
        return NbBundle.getMessage(Bundle.class, "SystemValidationAction.validation.tooltip");
    }

    /**
     * Fetched raw without MessageFormat, so a single quote or brace in this property text appears
     * exactly as written.
     */
    static String Validator_description() {
        return NbBundle.getMessage(Bundle.class, "Validator.description");
    }

    /**
     * A heading text with no arguments, like the other bare names such as the cpu, extender, grid,
     * matrix, msc, ports, system and user headings.
     */
    static String Validator_device_con() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con");
    }

    static String Validator_device_con_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.assign.desc");
    }

    /**
     * The id fills {0} and the name fills {1}. A null name is rendered by MessageFormat as the
     * word null instead of raising an exception.
     */
    static String Validator_device_con_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.assign.err", id, name);
    }

    /**
     * The count fills {0}. Because it is a Number, MessageFormat formats it with the default
     * locale's NumberFormat, so 1234 appears as 1,234 under an English locale.
     */
    static String Validator_device_con_count(Object number_of_console_devices) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.count", number_of_console_devices);
    }

    static String Validator_device_con_id_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.id.desc");
    }

    /**
     * Reports two items that clash: first_id, first_name, second_id and second_name fill {0} to
     * {3} in that order, so swapping arguments at a call site swaps them in the text.
     */
    static String Validator_device_con_id_err(Object first_id, Object first_name, Object second_id, Object second_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.id.err", first_id, first_name, second_id, second_name);
    }

    static String Validator_device_con_level_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.level.desc");
    }

    /**
     * Five values: device_id {0}, device_name {1}, extender_id {2}, extender_name {3}, level {4}.
     * A placeholder in the pattern with no matching argument, such as {5}, would stay in the
     * output as literal text.
     */
    static String Validator_device_con_level_err(Object device_id, Object device_name, Object extender_id, Object extender_name, Object level) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.level.err", device_id, device_name, extender_id, extender_name, level);
    }

    static String Validator_device_con_name_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.name.desc");
    }

    static String Validator_device_con_name_err(Object first_id, Object first_name, Object second_id, Object second_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.name.err", first_id, first_name, second_id, second_name);
    }

    static String Validator_device_con_type_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.type.desc");
    }

    /**
     * Same order as the level text but without the level: the device pair fills {0} and {1}, and
     * the extender pair fills {2} and {3}.
     */
    static String Validator_device_con_type_err(Object device_id, Object device_name, Object extender_id, Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.type.err", device_id, device_name, extender_id, extender_name);
    }

    static String Validator_device_con_virtual_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.virtual.desc");
    }

    static String Validator_device_con_virtual_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.virtual_err", id, name);
    }

    static String Validator_device_cpu() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu");
    }

    static String Validator_device_cpu_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.assign.desc");
    }

    static String Validator_device_cpu_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.assign.err", id, name);
    }

    /**
     * Counterpart of the console count text. number_of_cpu_devices fills {0} and gets the same
     * locale-dependent number formatting.
     */
    static String Validator_device_cpu_count(Object number_of_cpu_devices) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.count", number_of_cpu_devices);
    }

    static String Validator_device_cpu_id_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.id.desc");
    }

    static String Validator_device_cpu_id_err(Object first_id, Object first_name, Object second_id, Object second_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.id.err", first_id, first_name, second_id, second_name);
    }

    static String Validator_device_cpu_level_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.level.desc");
    }

    static String Validator_device_cpu_level_err(Object device_id, Object device_name, Object extender_id, Object extender_name, Object level) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.level.err", device_id, device_name, extender_id, extender_name, level);
    }

    static String Validator_device_cpu_name_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.name.desc");
    }

    static String Validator_device_cpu_name_err(Object first_id, Object first_name, Object second_id, Object second_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.name.err", first_id, first_name, second_id, second_name);
    }

    static String Validator_device_cpu_type_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.type.desc");
    }

    static String Validator_device_cpu_type_err(Object device_id, Object device_name, Object extender_id, Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.type.err", device_id, device_name, extender_id, extender_name);
    }

    static String Validator_device_cpu_virtual_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.virtual.desc");
    }

    /**
     * The parameters are named device_id and device_name rather than id and name, but they still
     * map by position to {0} and {1}.
     */
    static String Validator_device_cpu_virtual_err(Object device_id, Object device_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.virtual.err", device_id, device_name);
    }

    static String Validator_device_ipcpu_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.ipcpu.assign.desc");
    }

    static String Validator_device_ipcpu_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.ipcpu.assign.err", id, name);
    }

    static String Validator_extender() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender");
    }

    /**
     * The id fills {0} and the name fills {1}, the same order as the device assign err texts.
     */
    static String Validator_extender_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.assign.err", id, name);
    }

    static String Validator_extender_con_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.con.assign.desc");
    }

    /**
     * The extender count fills {0}. Any Object is accepted: numbers are formatted, strings are
     * inserted as they are, and other objects appear through their toString form.
     */
    static String Validator_extender_count(Object number_of_extenders) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.count", number_of_extenders);
    }

    static String Validator_extender_cpu_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.cpu.assign.desc");
    }

    /**
     * extimsd and extmsd are two distinct keys despite their similar spelling, and each desc has
     * its own err text.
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
     * Unlike most desc texts this one takes an argument, so its text goes through MessageFormat
     * with port in {0}, and a literal single quote in the property value must be doubled to
     * appear.
     */
    static String Validator_extender_firmware_2byte_desc(Object port) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.firmware.2byte.desc", port);
    }

    /**
     * Pairs with the 2-byte description but takes no arguments, so this text is returned
     * unformatted.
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

    static String Validator_extender_id_err(Object first_id, Object first_name, Object second_id, Object second_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.id.err", first_id, first_name, second_id, second_name);
    }

    static String Validator_extender_link2_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.link2.desc");
    }

    /**
     * Three values: the id fills {0}, the name {1} and the port {2}.
     */
    static String Validator_extender_link2_err(Object id, Object name, Object port) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.link2.err", id, name, port);
    }

    static String Validator_extender_name_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.name.desc");
    }

    static String Validator_extender_name_err(Object first_id, Object first_name, Object second_id, Object second_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.name.err", first_id, first_name, second_id, second_name);
    }

    static String Validator_extender_port_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.desc");
    }

    /**
     * Six values, the most of any method here: first_id {0}, first_name {1}, first_port {2},
     * second_id {3}, second_name {4}, second_port {5}. For example, (3, "A", 5, 7, "B", 5) fills
     * them in exactly that order.
     */
    static String Validator_extender_port_err(Object first_id, Object first_name, Object first_port, Object second_id, Object second_name, Object second_port) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.err", first_id, first_name, first_port, second_id, second_name, second_port);
    }

    static String Validator_extender_port_zero_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.zero.desc");
    }

    /**
     * Takes a number of extenders rather than an id, so this err text reports one total instead of
     * naming a single item. A count of 0 prints as 0.
     */
    static String Validator_extender_port_zero_err(Object number_of_extenders) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.zero.err", number_of_extenders);
    }

    static String Validator_extender_uni_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.uni.desc");
    }

    static String Validator_extender_uni_err(Object id, Object name, Object port) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.uni.err", id, name, port);
    }

    static String Validator_firmware() {
        return NbBundle.getMessage(Bundle.class, "Validator.firmware");
    }

    static String Validator_firmware_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.firmware.err");
    }

    static String Validator_grid() {
        return NbBundle.getMessage(Bundle.class, "Validator.grid");
    }

    static String Validator_grid_license_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.grid.license.desc");
    }

    static String Validator_grid_license_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.grid.license.err");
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

    /**
     * matrix_name fills {0}. A String argument is inserted as it is, with no number or date
     * formatting.
     */
    static String Validator_gridlines_no_err(Object matrix_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.no.err", matrix_name);
    }

    /**
     * grid_lines_in_use fills {0} and max_grid_lines fills {1}. Called with 3 and 16, the pattern
     * gets 3 in {0} and 16 in {1}.
     */
    static String Validator_gridlines_used_info(Object grid_lines_in_use, Object max_grid_lines) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.used.info", grid_lines_in_use, max_grid_lines);
    }

    /**
     * Takes the same two values in the same order as the text above. This class does not choose
     * between the two keys; the caller picks one.
     */
    static String Validator_gridlines_used_single_info(Object grid_lines_in_use, Object max_grid_lines) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.used.single.info", grid_lines_in_use, max_grid_lines);
    }

    static String Validator_hardware() {
        return NbBundle.getMessage(Bundle.class, "Validator.hardware");
    }

    static String Validator_hardware_io_mem_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.hardware.io.mem.desc");
    }

    /**
     * module_id fills {0}. A numeric id gets locale grouping, so an id of 1000 or more prints with
     * a separator under an English locale.
     */
    static String Validator_hardware_io_mem_err(Object module_id) {
        return NbBundle.getMessage(Bundle.class, "Validator.hardware.io.mem.err", module_id);
    }

    static String Validator_ipsession_config_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.ipsession.config.assign.desc");
    }

    /**
     * The id fills {0} and the name fills {1}.
     */
    static String Validator_ipsession_config_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.ipsession.config.assign.err", id, name);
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

    static String Validator_matrix_os_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.matrix.os.desc");
    }

    static String Validator_matrix_os_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.matrix.os.err");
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
     * block_name fills {0}. The redundant err text takes the same single argument.
     */
    static String Validator_msc_config_err(Object block_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.config.err", block_name);
    }

    static String Validator_msc_firmware_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.firmware.desc");
    }

    static String Validator_msc_firmware_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.firmware.err");
    }

    static String Validator_msc_firmware_osd_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.firmware.osd.desc");
    }

    static String Validator_msc_firmware_osd_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.firmware.osd.err");
    }

    static String Validator_msc_redundant_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.redundant.desc");
    }

    static String Validator_msc_redundant_err(Object block_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.redundant.err", block_name);
    }

    static String Validator_ports() {
        return NbBundle.getMessage(Bundle.class, "Validator.ports");
    }

    static String Validator_ports_invalid_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.ports.invalid.desc");
    }

    /**
     * The port fills {0}.
     */
    static String Validator_ports_invalid_err(Object port) {
        return NbBundle.getMessage(Bundle.class, "Validator.ports.invalid.err", port);
    }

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

    /**
     * desc1 and desc2 are two separate keys, both fetched raw; this class does not join them.
     */
    static String Validator_system_device_desc1() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.device.desc1");
    }

    static String Validator_system_device_desc2() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.device.desc2");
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

    /**
     * seconds fills {0}. For example, 1500 prints as 1,500 in an English locale because numbers
     * get grouping separators.
     */
    static String Validator_system_osdtimeout_err(Object seconds) {
        return NbBundle.getMessage(Bundle.class, "Validator.system.osdtimeout.err", seconds);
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
     * The user name fills {0}. Extra arguments beyond the pattern's placeholders would be silently
     * ignored by MessageFormat.
     */
    static String Validator_user_ftp_err(Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.user.ftp.err", name);
    }

    static String Validator_user_ldap_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.user.ldap.desc");
    }

    static String Validator_user_ldap_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.user.ldap.err");
    }

    static String Validator_user_snmp_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.user.snmp.desc");
    }

    static String Validator_user_snmp_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.user.snmp.err");
    }

    /**
     * The message and the title below are two independent lookups, and neither takes arguments.
     */
    static String Validator_validate_message() {
        return NbBundle.getMessage(Bundle.class, "Validator.validate.message");
    }

    static String Validator_validate_title() {
        return NbBundle.getMessage(Bundle.class, "Validator.validate.title");
    }

    /**
     * Private and empty so that no instance can exist; the class only hosts the static lookups.
     */
    private Bundle() {
    }
}
