/*
 * Supplies the localized user-facing strings for the system validation code in this package by
 * looking up fixed keys in the package's NetBeans resource bundle through NbBundle. Each static
 * method is bound to one key: the methods without parameters return the stored text unchanged,
 * while the methods with parameters pass their arguments to NbBundle, which formats the stored
 * pattern with java.text.MessageFormat and fills {0}, {1} and onward in the order the parameters
 * are declared. The class keeps no state and caches no text, so every call performs a fresh
 * lookup, and its private constructor keeps other classes from creating instances.
 */
package de.welberen.draco.tera.common.systemvalidation;

import org.openide.util.NbBundle;

/**
 * Package-private, so only code in this package can call these methods. NbBundle resolves
 * Bundle.class to the resource named Bundle in the same package, for example a Bundle.properties
 * file under de/welberen/draco/tera/common/systemvalidation, plus any locale variants it finds.
 * Method names mostly mirror their keys, with dots written as underscores, but the key string
 * inside a method is what is actually looked up. Renaming a key in the properties file therefore
 * means changing the literal here as well.
 */
class Bundle {
    /**
     * Parameterless lookups go through getMessage(Class, String), which returns the bundle text
     * without MessageFormat processing. Braces or a single apostrophe in such an entry therefore
     * appear literally. If the key is absent from every bundle NbBundle can reach, the call throws
     * MissingResourceException instead of returning a fallback.
     */
    static String FirmwareValidator_extender_extimsd_err() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.extimsd.err");
    }

    static String FirmwareValidator_extender_extimsd_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.extimsd.desc");
    }

    static String FirmwareValidator_extender_extmsd_err() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.extmsd.err");
    }

    static String FirmwareValidator_extender_extmsd_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.extmsd.desc");
    }

    static String FirmwareValidator_extender_firmware() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware");
    }

    static String FirmwareValidator_extender_firmware_2byte_err() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.2byte.err");
    }

    /**
     * The single argument becomes {0}. Because the parameterized overloads run the pattern through
     * MessageFormat, a literal apostrophe in the properties text must be written as two
     * apostrophes, since a lone one starts a quoted section and suppresses placeholders. A number
     * argument is formatted with the locale's number format when the placeholder gives no explicit
     * format. For example, an Integer 1024 renders as 1,024 under an English locale, while a
     * String "1024" is inserted unchanged.
     */
    static String FirmwareValidator_extender_firmware_2byte_desc(Object port) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.2byte.desc", port);
    }

    static String FirmwareValidator_extender_firmware_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.desc");
    }

    static String FirmwareValidator_extender_firmware_err() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.err");
    }

    /**
     * The arguments map positionally: id to {0}, name to {1} and port to {2}. All three are
     * declared as Object, so the compiler cannot catch a caller that swaps id and name. The
     * message would then show the values in the wrong positions without any error.
     */
    static String FirmwareValidator_extender_firmware_huswitch_gpio_err(Object id, Object name, Object port) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.huswitch.gpio.err", id, name, port);
    }

    static String FirmwareValidator_extender_firmware_msd_fpga_enaredfrm_err(Object id, Object name, Object port) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.msd.fpga.enaredfrm.err", id, name, port);
    }

    static String FirmwareValidator_extender_firmware_msd_gpio_err(Object id, Object name, Object port) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.msd.gpio.err", id, name, port);
    }

    /**
     * firmware_name fills {0} and port fills {1}. A null argument does not throw here, because
     * MessageFormat writes the text null in its place.
     */
    static String FirmwareValidator_extender_firmware_unknown_err(Object firmware_name, Object port) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.unknown.err", firmware_name, port);
    }

    static String FirmwareValidator_extender_firmware_videoCodec_error() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.firmware.videoCodec.error");
    }

    static String FirmwareValidator_extender_link2_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.link2.desc");
    }

    static String FirmwareValidator_extender_link2_err(Object id, Object name, Object port) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.extender.link2.err", id, name, port);
    }

    static String FirmwareValidator_firmware() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.firmware");
    }

    static String FirmwareValidator_firmware_err() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.firmware.err");
    }

    static String FirmwareValidator_hardware() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.hardware");
    }

    static String FirmwareValidator_hardware_io_mem_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.hardware.io.mem.desc");
    }

    /**
     * module_id is the only argument and fills {0}. If the pattern refers to a higher index such
     * as {1}, MessageFormat leaves that placeholder in the output as the literal text {1}.
     */
    static String FirmwareValidator_hardware_io_mem_err(Object module_id) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.hardware.io.mem.err", module_id);
    }

    static String FirmwareValidator_matrix() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix");
    }

    static String FirmwareValidator_matrix_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.desc");
    }

    /**
     * The argument is inserted as given into {0}. If a list should appear in the text, the caller
     * has to join it into a String first. Passing a collection would make MessageFormat render it
     * through its toString form.
     */
    static String FirmwareValidator_matrix_dev_desc(Object slots_comma_separated) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.dev.desc", slots_comma_separated);
    }

    static String FirmwareValidator_matrix_err() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.err");
    }

    /**
     * category_name fills {0} and slots_comma_separated fills {1}. This is the reverse of the
     * single-argument dev variant above, where the slot text is {0}, so the two patterns in the
     * properties file are numbered differently.
     */
    static String FirmwareValidator_matrix_functionality2_desc(Object category_name, Object slots_comma_separated) {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.functionality2.desc", category_name, slots_comma_separated);
    }

    static String FirmwareValidator_matrix_functionality_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.functionality.desc");
    }

    static String FirmwareValidator_matrix_language_mismatch_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.language.mismatch.desc");
    }

    static String FirmwareValidator_matrix_os_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.os.desc");
    }

    static String FirmwareValidator_matrix_os_err() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.os.err");
    }

    static String FirmwareValidator_matrix_osd_desc() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.osd.desc");
    }

    static String FirmwareValidator_matrix_osd_err() {
        return NbBundle.getMessage(Bundle.class, "FirmwareValidator.matrix.osd.err");
    }

    static String SystemValidationAction_validation() {
        return NbBundle.getMessage(Bundle.class, "SystemValidationAction.validation");
    }

    static String SystemValidationAction_validation_tooltip() {
        return NbBundle.getMessage(Bundle.class, "SystemValidationAction.validation.tooltip");
    }

    static String Validator_description() {
        return NbBundle.getMessage(Bundle.class, "Validator.description");
    }

    static String Validator_device_con() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con");
    }

    static String Validator_device_con_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.assign.desc");
    }

    static String Validator_device_con_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.assign.err", id, name);
    }

    /**
     * The count fills {0}. A zero count still produces a message, rendered as 0, because this
     * method does not test the value. An Integer of 2000 would appear as 2,000 under an English
     * locale unless the pattern sets its own number format.
     */
    static String Validator_device_con_count(Object number_of_console_devices) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.count", number_of_console_devices);
    }

    static String Validator_device_con_id_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.id.desc");
    }

    /**
     * The two id/name pairs fill {0} through {3} in declaration order. The first pair takes {0}
     * and {1}, and the second pair takes {2} and {3}.
     */
    static String Validator_device_con_id_err(Object id_1, Object name_1, Object id_2, Object name_2) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.id.err", id_1, name_1, id_2, name_2);
    }

    static String Validator_device_con_level_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.level.desc");
    }

    /**
     * Five positional arguments map to {0} through {4}: the device id and name, then the extender
     * id and name, then level last.
     */
    static String Validator_device_con_level_err(Object device_id, Object device_name, Object extender_id, Object extender_name, Object level) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.level.err", device_id, device_name, extender_id, extender_name, level);
    }

    static String Validator_device_con_name_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.name.desc");
    }

    static String Validator_device_con_name_err(Object id_1, Object name_1, Object id_2, Object name_2) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.name.err", id_1, name_1, id_2, name_2);
    }

    static String Validator_device_con_type_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.type.desc");
    }

    static String Validator_device_con_type_err(Object device_id, Object device_name, Object extender_id, Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.type.err", device_id, device_name, extender_id, extender_name);
    }

    static String Validator_device_con_virtual_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.con.virtual.desc");
    }

    /**
     * id and name fill {0} and {1} of the pattern stored under the key written in this method's
     * literal.
     */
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

    static String Validator_device_cpu_count(Object number_of_cpu_devices) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.count", number_of_cpu_devices);
    }

    static String Validator_device_cpu_id_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.id.desc");
    }

    static String Validator_device_cpu_id_err(Object id_1, Object name_1, Object id_2, Object name_2) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.id.err", id_1, name_1, id_2, name_2);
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

    static String Validator_device_cpu_name_err(Object id_1, Object name_1, Object id_2, Object name_2) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.name.err", id_1, name_1, id_2, name_2);
    }

    static String Validator_device_cpu_type_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.type.desc");
    }

    /**
     * This method has the same argument layout as the con type variant: device id and name in {0}
     * and {1}, then extender id and name in {2} and {3}. The CPU and console messages are still
     * separate keys, so their texts can differ independently.
     */
    static String Validator_device_cpu_type_err(Object device_id, Object device_name, Object extender_id, Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.type.err", device_id, device_name, extender_id, extender_name);
    }

    static String Validator_device_cpu_virtual_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.virtual.desc");
    }

    static String Validator_device_cpu_virtual_err(Object device_id, Object device_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.cpu.virtual.err", device_id, device_name);
    }

    static String Validator_device_ipcpu_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.ipcpu.assign.desc");
    }

    /**
     * id fills {0} and name fills {1}. The text is stored under the ipcpu key family, which is
     * looked up separately from the plain CPU assign key.
     */
    static String Validator_device_ipcpu_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.ipcpu.assign.err", id, name);
    }

    static String Validator_device_ipcpu_session_username_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.device.ipcpu.session.username.desc");
    }

    /**
     * Unlike most id/name messages here, the first argument is user_name_length, so it fills {0}
     * while id and name move to {1} and {2}. With a length of 32, id 5 and name "A", the positions
     * read 32, 5, A.
     */
    static String Validator_device_ipcpu_session_username_err(Object user_name_length, Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.ipcpu.session.username.err", user_name_length, id, name);
    }

    static String Validator_device_user_groups_count(Object user_groups_count) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.user.groups.count", user_groups_count);
    }

    /**
     * users_count fills {0}. This key is separate from the user-groups count key above, and each
     * count is formatted independently.
     */
    static String Validator_device_users_count(Object users_count) {
        return NbBundle.getMessage(Bundle.class, "Validator.device.users.count", users_count);
    }

    static String Validator_extender() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender");
    }

    static String Validator_extender_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.assign.err", id, name);
    }

    static String Validator_extender_con_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.con.assign.desc");
    }

    static String Validator_extender_count(Object number_of_extenders) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.count", number_of_extenders);
    }

    static String Validator_extender_cpu_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.cpu.assign.desc");
    }

    static String Validator_extender_id_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.id.desc");
    }

    static String Validator_extender_id_err(Object id_1, Object name_1, Object id_2, Object name_2) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.id.err", id_1, name_1, id_2, name_2);
    }

    static String Validator_extender_name_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.name.desc");
    }

    static String Validator_extender_name_err(Object id_1, Object name_1, Object id_2, Object name_2) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.name.err", id_1, name_1, id_2, name_2);
    }

    static String Validator_extender_port_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.desc");
    }

    /**
     * This method takes the most arguments in the class: two triples of id, name and port, mapped
     * to {0} through {2} and then {3} through {5}. Callers must keep the first extender's values
     * together ahead of the second's.
     */
    static String Validator_extender_port_err(Object id_1, Object name_1, Object port_1, Object id_2, Object name_2, Object port_2) {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.err", id_1, name_1, port_1, id_2, name_2, port_2);
    }

    static String Validator_extender_port_zero_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.extender.port.zero.desc");
    }

    /**
     * number_of_extenders fills {0}. The value is formatted as a number only if it is passed as a
     * Number, so a value passed as a String is inserted as is.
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

    static String Validator_grid() {
        return NbBundle.getMessage(Bundle.class, "Validator.grid");
    }

    static String Validator_grid_config_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.grid.config.desc");
    }

    /**
     * This is a parameterless lookup, so the grid config error text is returned exactly as stored,
     * with no placeholder substitution.
     */
    static String Validator_grid_config_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.grid.config.err");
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

    static String Validator_gridlines_local_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.local.desc");
    }

    /**
     * matrix_name fills {0}, port_source fills {1} and port_destination fills {2}, so the source
     * port always precedes the destination port in argument order.
     */
    static String Validator_gridlines_local_err(Object matrix_name, Object port_source, Object port_destination) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.local.err", matrix_name, port_source, port_destination);
    }

    static String Validator_gridlines_no_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.no.desc");
    }

    static String Validator_gridlines_no_err(Object matrix_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.no.err", matrix_name);
    }

    /**
     * grid_lines_in_use fills {0} and max_grid_lines fills {1}. For example, passing 12 and 64
     * places 12 and 64 in those positions. Nothing here compares the two values or checks that the
     * first is at most the second.
     */
    static String Validator_gridlines_used_info(Object grid_lines_in_use, Object max_grid_lines) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.used.info", grid_lines_in_use, max_grid_lines);
    }

    /**
     * This takes the same two arguments in the same order as the previous method but reads a
     * different key. The caller chooses which of the two texts applies, since neither method
     * inspects the numbers.
     */
    static String Validator_gridlines_used_single_info(Object grid_lines_in_use, Object max_grid_lines) {
        return NbBundle.getMessage(Bundle.class, "Validator.gridlines.used.single.info", grid_lines_in_use, max_grid_lines);
    }

    static String Validator_ipsession_config_assign_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.ipsession.config.assign.desc");
    }

    static String Validator_ipsession_config_assign_err(Object id, Object name) {
        return NbBundle.getMessage(Bundle.class, "Validator.ipsession.config.assign.err", id, name);
    }

    static String Validator_macros() {
        return NbBundle.getMessage(Bundle.class, "Validator.macros");
    }

    /**
     * active_macros fills {0} and all_macros fills {1}. Values of 3 and 10 would give a message
     * with 3 and 10 in those places.
     */
    static String Validator_macros_info(Object active_macros, Object all_macros) {
        return NbBundle.getMessage(Bundle.class, "Validator.macros.info", active_macros, all_macros);
    }

    static String Validator_msc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc");
    }

    static String Validator_msc_config_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.config.desc");
    }

    /**
     * block_name fills {0}. A null block name yields the text null in the message instead of an
     * exception.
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

    /**
     * This has the same single block_name argument as the config error above but reads its own
     * key, so the two messages can be reworded separately.
     */
    static String Validator_msc_redundant_err(Object block_name) {
        return NbBundle.getMessage(Bundle.class, "Validator.msc.redundant.err", block_name);
    }

    static String Validator_ports() {
        return NbBundle.getMessage(Bundle.class, "Validator.ports");
    }

    static String Validator_ports_invalid_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.ports.invalid.desc");
    }

    static String Validator_ports_invalid_err(Object port) {
        return NbBundle.getMessage(Bundle.class, "Validator.ports.invalid.err", port);
    }

    static String Validator_status() {
        return NbBundle.getMessage(Bundle.class, "Validator.status");
    }

    /**
     * slot_id fills {0}. The desc1 and desc2 keys are separate entries with the same argument, and
     * which one appears depends on the caller.
     */
    static String Validator_status_powerSupply_desc1(Object slot_id) {
        return NbBundle.getMessage(Bundle.class, "Validator.status.powerSupply.desc1", slot_id);
    }

    static String Validator_status_powerSupply_desc2(Object slot_id) {
        return NbBundle.getMessage(Bundle.class, "Validator.status.powerSupply.desc2", slot_id);
    }

    /**
     * device_id fills {0} of the power supply error pattern.
     */
    static String Validator_status_powerSupply_err(Object device_id) {
        return NbBundle.getMessage(Bundle.class, "Validator.status.powerSupply.err", device_id);
    }

    static String Validator_status_secondaryCpu_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.status.secondaryCpu.desc");
    }

    static String Validator_status_secondaryCpu_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.status.secondaryCpu.err");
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

    static String Validator_system_network_dual_linux_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.network.dual.linux.desc");
    }

    static String Validator_system_network_dual_linux_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.network.dual.linux.err");
    }

    /**
     * version fills {0}. A String version such as "2.5" is inserted unchanged, while a Double 2.5
     * would be formatted by the locale's number format, which may use a comma as the decimal
     * separator.
     */
    static String Validator_system_network_dual_matlos_desc(Object version) {
        return NbBundle.getMessage(Bundle.class, "Validator.system.network.dual.matlos.desc", version);
    }

    static String Validator_system_network_dual_matlos_err() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.network.dual.matlos.err");
    }

    static String Validator_system_network_gateway_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.network.gateway.desc");
    }

    static String Validator_system_network_gateway_info() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.network.gateway.info");
    }

    static String Validator_system_network_maintenance_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.network.maintenance.desc");
    }

    static String Validator_system_network_maintenance_info() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.network.maintenance.info");
    }

    static String Validator_system_osdtimeout_desc() {
        return NbBundle.getMessage(Bundle.class, "Validator.system.osdtimeout.desc");
    }

    /**
     * seconds fills {0}. A value of 3600 passed as an Integer appears as 3,600 under an English
     * locale, unless the pattern gives an explicit format such as {0,number,#}.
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
     * name is the only argument and fills {0} of the FTP user error pattern.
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
     * Like the other parameterless methods, this returns the raw bundle text, and a missing key
     * raises MissingResourceException.
     */
    static String Validator_validate_message() {
        return NbBundle.getMessage(Bundle.class, "Validator.validate.message");
    }

    static String Validator_validate_title() {
        return NbBundle.getMessage(Bundle.class, "Validator.validate.title");
    }

    /**
     * With no instances possible, callers reach every method statically through the class name.
     */
    private Bundle() {
    }
}
