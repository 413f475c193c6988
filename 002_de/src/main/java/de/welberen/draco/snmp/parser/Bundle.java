/*
 * Supplies localized message strings for the SNMP parser package, each static method turning one
 * fixed resource key into text through NetBeans NbBundle. Each call resolves the bundle named
 * Bundle in this package for the current default locale, so the class keeps no state of its own
 * and any caching is left to NbBundle. Methods with parameters hand them to NbBundle, which
 * formats the stored pattern with java.text.MessageFormat, the first argument going to {0} and the
 * second to {1}. Methods without parameters return the stored string unformatted. Each method name
 * is its key with dots written as underscores.
 */
package de.welberen.draco.snmp.parser;

/**
 * Callers in the package use these methods instead of writing key strings, but the lookup still
 * happens at runtime: a key missing from the properties file shows up as a
 * MissingResourceException at the first call of the matching method, not at compile time.
 */
class Bundle {

    /**
     * con_id is passed as the only MessageFormat argument, so it fills {0}. An Integer 1234 prints
     * as 1,234 under an English default locale, because MessageFormat applies the locale number
     * format. A String "1234" is inserted unchanged.
     */
    static String CommandResponderEventParser_conid(Object con_id) {
        // Bundle.class anchors the lookup: NbBundle derives the base name
        // de.welberen.draco.snmp.parser.Bundle from it, so the properties file has to live in this
        // same package.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.conid", con_id);
    }

    /**
     * Separate key from the plain conid one even though both take a single id, so the two texts
     * can differ. A null argument is printed by MessageFormat as the word null rather than raising
     * an error.
     */
    static String CommandResponderEventParser_conidtoconnect(Object con_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.conidtoconnect", con_id);
    }

    /**
     * If the stored pattern has no {0}, the argument is silently dropped. If it has a {1}, that
     * placeholder stays in the output literally as {1}, because only one argument is supplied.
     */
    static String CommandResponderEventParser_cpuidtoconnect(Object cpu_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.cpuidtoconnect", cpu_id);
    }

    /**
     * Paired with CommandResponderEventParser_extenderremoved further down. Both put the extender
     * id into {0} and differ only in key, so the insertion and removal wording live in separate
     * entries.
     */
    static String CommandResponderEventParser_extenderinserted(Object extender_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.extenderinserted", extender_id);
    }

    /**
     * This key is formatted with an argument, so a literal apostrophe in its pattern must be
     * written as two apostrophes. A single one opens a MessageFormat quoted section and hides the
     * text after it, {0} included.
     */
    static String CommandResponderEventParser_extenderportinserted(Object extender_port) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.extenderportinserted", extender_port);
    }

    /**
     * Counterpart of the extenderportinserted key, with the same one-argument shape. The
     * apostrophe rule of the parameterized keys applies here as well.
     */
    static String CommandResponderEventParser_extenderportremoved(Object extender_port) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.extenderportremoved", extender_port);
    }

    static String CommandResponderEventParser_extenderremoved(Object extender_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.extenderremoved", extender_id);
    }

    /**
     * Numbers of any kind go through the locale number format. For example, a Double 1.5 prints as
     * 1,5 under a German default locale. Convert the value to a String first if raw digits are
     * needed.
     */
    static String CommandResponderEventParser_fanspeed(Object fan_speed) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.fanspeed", fan_speed);
    }

    /**
     * The argument is typed Object. MessageFormat formats a Number or a Date with the locale
     * format, inserts a String as is, and uses toString() for anything else, so an enum constant
     * prints whatever its toString returns.
     */
    static String CommandResponderEventParser_fanstatus(Object fan_status) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.fanstatus", fan_status);
    }

    /**
     * Same one-argument path as the other parameterized keys. Whatever type the caller passes
     * decides the printed form, as described for fanstatus.
     */
    static String CommandResponderEventParser_matrixtemp(Object temperature) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.matrixtemp", temperature);
    }

    /**
     * The argument lands in {0} of the modetoconnect pattern. It is the caller that decides which
     * value is passed, not any check in this method.
     */
    static String CommandResponderEventParser_modetoconnect(Object mode_how_to_connect) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.modetoconnect", mode_how_to_connect);
    }

    /**
     * The keys under the CommandResponderEventParser.multiviewer prefix start here. Each
     * parameterized one fills {0} with its sole argument, like the unprefixed keys above.
     */
    static String CommandResponderEventParser_multiviewer_changeClk(Object Pixel_Clk_Changed) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.changeClk", Pixel_Clk_Changed);
    }

    /**
     * One argument, one key. The text wording is fully controlled by the properties entry for
     * multiviewer.changeIn.
     */
    static String CommandResponderEventParser_multiviewer_changeIn(Object Input_signal_changed) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.changeIn", Input_signal_changed);
    }

    /**
     * The key reads changeVTotal, while the next method's key reads changedHTotal. The lookup is
     * by literal string, so each properties entry has to match its own spelling exactly.
     */
    static String CommandResponderEventParser_multiviewer_changeVTotal(Object V_Pixel_changed) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.changeVTotal", V_Pixel_changed);
    }

    /**
     * Matching is exact and case-sensitive, so an entry named changeHTotal would not satisfy this
     * lookup and would lead to a MissingResourceException.
     */
    static String CommandResponderEventParser_multiviewer_changedHTotal(Object H_Pixel_changed) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.changedHTotal", H_Pixel_changed);
    }

    /**
     * The parameter name is only a Java identifier and plays no part in the lookup. Only the key
     * string and the argument's position matter.
     */
    static String CommandResponderEventParser_multiviewer_edidHW(Object _Edid_active_horizonta) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.edidHW", _Edid_active_horizonta);
    }

    /**
     * Single-argument multiviewer key. Its value is substituted at {0} by MessageFormat.
     */
    static String CommandResponderEventParser_multiviewer_edidOut(Object Edid_Output_ID) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.edidOut", Edid_Output_ID);
    }

    /**
     * A Number passed here, for example 60 or 59.94, is printed with the locale number format.
     * Under a German locale 59.94 appears as 59,94.
     */
    static String CommandResponderEventParser_multiviewer_edidVF(Object Edid_vertical_frequency) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.edidVF", Edid_vertical_frequency);
    }

    static String CommandResponderEventParser_multiviewer_edidVW(Object Edid_active_vertical) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.edidVW", Edid_active_vertical);
    }

    /**
     * Paired with multiviewer_removeOut below. Both take one argument and differ only in key.
     */
    static String CommandResponderEventParser_multiviewer_insertOut(Object last_Output_inserted) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.insertOut", last_Output_inserted);
    }

    /**
     * power1status and power2status share the same argument shape. The caller picks which key to
     * use; no value is checked here.
     */
    static String CommandResponderEventParser_multiviewer_power1status(Object status_of_power_supply) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.power1status", status_of_power_supply);
    }

    static String CommandResponderEventParser_multiviewer_power2status(Object status_of_power_supply) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.power2status", status_of_power_supply);
    }

    static String CommandResponderEventParser_multiviewer_removeOut(Object last_Output_removed) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.removeOut", last_Output_removed);
    }

    /**
     * Single-argument status key for the multiviewer group. It is distinct from the
     * CommandResponderEventParser.status and snmp.status keys.
     */
    static String CommandResponderEventParser_multiviewer_status(Object multiviewer_status) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.status", multiviewer_status);
    }

    static String CommandResponderEventParser_multiviewer_switchIn(Object Input_ID_to_connect) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.switchIn", Input_ID_to_connect);
    }

    /**
     * One argument filling {0}. Any value type works, subject to the formatting rules of
     * MessageFormat.
     */
    static String CommandResponderEventParser_multiviewer_switchMode(Object MSC_Mode) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.switchMode", MSC_Mode);
    }

    /**
     * Parameterless: NbBundle returns the stored string straight from the resource bundle with no
     * MessageFormat pass. So an apostrophe here appears literally, and a {0} in this text is never
     * replaced.
     */
    static String CommandResponderEventParser_multiviewer_tot_changeIn() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.tot.changeIn");
    }

    static String CommandResponderEventParser_multiviewer_tot_edid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.tot.edid");
    }

    /**
     * Another unformatted multiviewer key. Doubling apostrophes here would show two apostrophes in
     * the output, unlike the parameterized keys.
     */
    static String CommandResponderEventParser_multiviewer_tot_insertOut() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.tot.insertOut");
    }

    static String CommandResponderEventParser_multiviewer_tot_power1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.tot.power1");
    }

    static String CommandResponderEventParser_multiviewer_tot_power2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.tot.power2");
    }

    static String CommandResponderEventParser_multiviewer_tot_removeOut() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.tot.removeOut");
    }

    /**
     * Unformatted string for the multiviewer tot.status key. It is looked up again on each call
     * rather than held in a field.
     */
    static String CommandResponderEventParser_multiviewer_tot_status() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.tot.status");
    }

    static String CommandResponderEventParser_multiviewer_tot_switch() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.multiviewer.tot.switch");
    }

    /**
     * One-argument key outside the multiviewer and snmp groups. {0} receives the argument.
     */
    static String CommandResponderEventParser_powersupply(Object power_supply_status) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.powersupply", power_supply_status);
    }

    /**
     * The slotinserted, slotinvalid and slotremoved keys each take the slot number as {0}. For
     * example, an Integer 12 prints as 12, and 1000 prints as 1,000 under an English locale.
     */
    static String CommandResponderEventParser_slotinserted(Object slot_number) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.slotinserted", slot_number);
    }

    static String CommandResponderEventParser_slotinvalid(Object slot_number) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.slotinvalid", slot_number);
    }

    static String CommandResponderEventParser_slotremoved(Object slot_number) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.slotremoved", slot_number);
    }

    /**
     * The snmp-prefixed keys form a set parallel to the unprefixed ones, for example
     * snmp.slotinserted next to slotinserted. Each is a separate entry and may hold different
     * text.
     */
    static String CommandResponderEventParser_snmp_extender_id(Object extender_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.extender.id", extender_id);
    }

    static String CommandResponderEventParser_snmp_extenderinserted(Object extender_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.extenderinserted", extender_id);
    }

    static String CommandResponderEventParser_snmp_extenderremoved(Object extender_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.extenderremoved", extender_id);
    }

    /**
     * The parameter here is named extender_id, yet the key is kvmstatus.id. Only the key string
     * decides which text is used.
     */
    static String CommandResponderEventParser_snmp_kvmstatus_id(Object extender_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.kvmstatus.id", extender_id);
    }

    /**
     * kvmstatus.unknown and kvmstatus.value both take a single value argument. The caller chooses
     * between them; this method only formats.
     */
    static String CommandResponderEventParser_snmp_kvmstatus_unknown(Object value) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.kvmstatus.unknown", value);
    }

    static String CommandResponderEventParser_snmp_kvmstatus_value(Object value) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.kvmstatus.value", value);
    }

    /**
     * Numbered pair snmp.power1status and snmp.power2status, each with one argument. There is no
     * indexed variant.
     */
    static String CommandResponderEventParser_snmp_power1status(Object status_of_power_supply) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.power1status", status_of_power_supply);
    }

    static String CommandResponderEventParser_snmp_power2status(Object status_of_power_supply) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.power2status", status_of_power_supply);
    }

    /**
     * Single-argument snmp.slot key, separate from the snmp.slotinserted, snmp.slotinvalid and
     * snmp.slotremoved keys that follow.
     */
    static String CommandResponderEventParser_snmp_slot(Object slot_number) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.slot", slot_number);
    }

    static String CommandResponderEventParser_snmp_slotinserted(Object slot_number) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.slotinserted", slot_number);
    }

    static String CommandResponderEventParser_snmp_slotinvalid(Object slot_number) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.slotinvalid", slot_number);
    }

    static String CommandResponderEventParser_snmp_slotremoved(Object slot_number) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.slotremoved", slot_number);
    }

    /**
     * snmp.status and the later unprefixed status key both take one argument but read different
     * entries.
     */
    static String CommandResponderEventParser_snmp_status(Object matrix_status) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.status", matrix_status);
    }

    /**
     * snmp.temp1status and snmp.temp2status each format one argument into {0}. The parameter name
     * plays no part in the lookup.
     */
    static String CommandResponderEventParser_snmp_temp1status(Object chassis_temperature_ok_notok_) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.temp1status", chassis_temperature_ok_notok_);
    }

    static String CommandResponderEventParser_snmp_temp2status(Object chassis_temperature_ok_notok_) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.temp2status", chassis_temperature_ok_notok_);
    }

    static String CommandResponderEventParser_snmp_temperature(Object chassis_temperature) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.temperature", chassis_temperature);
    }

    /**
     * The snmp.tot keys below take no arguments, so their stored text is returned verbatim, with
     * no placeholder substitution and no apostrophe processing.
     */
    static String CommandResponderEventParser_snmp_tot_extenderinserted() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.extenderinserted");
    }

    static String CommandResponderEventParser_snmp_tot_extenderremoved() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.extenderremoved");
    }

    static String CommandResponderEventParser_snmp_tot_kvmstatus() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.kvmstatus");
    }

    static String CommandResponderEventParser_snmp_tot_power() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.power");
    }

    /**
     * Parameterless snmp.tot.power1 key. It sits next to snmp.tot.power and snmp.tot.power2 as
     * separate entries.
     */
    static String CommandResponderEventParser_snmp_tot_power1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.power1");
    }

    static String CommandResponderEventParser_snmp_tot_power2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.power2");
    }

    static String CommandResponderEventParser_snmp_tot_slotinserted() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.slotinserted");
    }

    static String CommandResponderEventParser_snmp_tot_slotinvalid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.slotinvalid");
    }

    static String CommandResponderEventParser_snmp_tot_slotremoved() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.slotremoved");
    }

    static String CommandResponderEventParser_snmp_tot_status() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.status");
    }

    /**
     * Last of the snmp.tot group. It is unformatted like the rest.
     */
    static String CommandResponderEventParser_snmp_tot_temperature() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.tot.temperature");
    }

    static String CommandResponderEventParser_snmp_unknownoid(Object key, Object value) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.snmp.unknownoid", key, value);
    }

    /**
     * Unprefixed status key, read independently of snmp.status and multiviewer.status.
     */
    static String CommandResponderEventParser_status(Object matrix_status) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.status", matrix_status);
    }

    /**
     * The following tot keys include the names of the standard SNMP generic traps: coldStart,
     * warmStart, linkDown, linkUp, authenticationFailure and egpNeighborLoss. Like the other
     * parameterless accessors, they return unformatted text.
     */
    static String CommandResponderEventParser_tot_authenticationFailure() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.authenticationFailure");
    }

    static String CommandResponderEventParser_tot_coldStart() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.coldStart");
    }

    static String CommandResponderEventParser_tot_egpNeighborLoss() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.egpNeighborLoss");
    }

    static String CommandResponderEventParser_tot_extenderinserted() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.extenderinserted");
    }

    static String CommandResponderEventParser_tot_extenderportinserted() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.extenderportinserted");
    }

    static String CommandResponderEventParser_tot_extenderportremoved() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.extenderportremoved");
    }

    static String CommandResponderEventParser_tot_extenderremoved() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.extenderremoved");
    }

    static String CommandResponderEventParser_tot_linkDown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.linkDown");
    }

    static String CommandResponderEventParser_tot_linkUp() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.linkUp");
    }

    static String CommandResponderEventParser_tot_matrixtemp() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.matrixtemp");
    }

    /**
     * The nsNotify keys (Restart, Shutdown, Start) are three separate parameterless entries, each
     * returned as stored.
     */
    static String CommandResponderEventParser_tot_nsNotifyRestart() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.nsNotifyRestart");
    }

    static String CommandResponderEventParser_tot_nsNotifyShutdown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.nsNotifyShutdown");
    }

    static String CommandResponderEventParser_tot_nsNotifyStart() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.nsNotifyStart");
    }

    /**
     * Four numbered keys, powersupply1 to powersupply4, are separate methods. A caller choosing by
     * number must map 1 to 4 onto these methods itself, since there is no indexed accessor.
     */
    static String CommandResponderEventParser_tot_powersupply1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.powersupply1");
    }

    static String CommandResponderEventParser_tot_powersupply2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.powersupply2");
    }

    static String CommandResponderEventParser_tot_powersupply3() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.powersupply3");
    }

    static String CommandResponderEventParser_tot_powersupply4() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.powersupply4");
    }

    static String CommandResponderEventParser_tot_slotinserted() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.slotinserted");
    }

    static String CommandResponderEventParser_tot_slotinvalid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.slotinvalid");
    }

    static String CommandResponderEventParser_tot_slotremoved() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.slotremoved");
    }

    static String CommandResponderEventParser_tot_status() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.status");
    }

    /**
     * statusandspeed1 and statusandspeed2 are a numbered pair of parameterless keys, chosen by the
     * caller.
     */
    static String CommandResponderEventParser_tot_statusandspeed1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.statusandspeed1");
    }

    static String CommandResponderEventParser_tot_statusandspeed2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.statusandspeed2");
    }

    static String CommandResponderEventParser_tot_switch() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.switch");
    }

    static String CommandResponderEventParser_tot_warmStart() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.tot.warmStart");
    }

    /**
     * Single-argument userid key. A null user id prints as null, not as an empty string.
     */
    static String CommandResponderEventParser_userid(Object user_id) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CommandResponderEventParser.userid", user_id);
    }

    /**
     * The labels without arguments from here on are grouped by prefixes such as ConnectedMode.
     * Each call re-reads the default locale, so a runtime locale change takes effect on later
     * calls.
     */
    static String ConnectedMode_controlonly() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectedMode.controlonly");
    }

    static String ConnectedMode_private() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectedMode.private");
    }

    static String ConnectedMode_refresh() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectedMode.refresh");
    }

    static String ConnectedMode_standard() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectedMode.standard");
    }

    static String ConnectedMode_videoonly() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectedMode.videoonly");
    }

    /**
     * FanStatus labels come in three keys: faulty, ok and unknown. The Fan2Status keys further
     * down are a separate set.
     */
    static String FanStatus_faulty() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FanStatus.faulty");
    }

    static String FanStatus_ok() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FanStatus.ok");
    }

    static String FanStatus_unknown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FanStatus.unknown");
    }

    /**
     * LinkStatus labels: link1, link2 and local. They are distinct from the ExtenderLink and
     * ModuleLinkStatus keys below.
     */
    static String LinkStatus_link1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LinkStatus.link1");
    }

    static String LinkStatus_link2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LinkStatus.link2");
    }

    static String LinkStatus_local() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LinkStatus.local");
    }

    /**
     * MatrixStatus labels (active, disabled, unknown) are separate from the SNMPMatrixStatus set
     * (active, service, unknown).
     */
    static String MatrixStatus_active() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixStatus.active");
    }

    static String MatrixStatus_disabled() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixStatus.disabled");
    }

    static String MatrixStatus_unknown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixStatus.unknown");
    }

    /**
     * PowerSupply labels: available, faulty, power and unknown, each returned as stored text.
     */
    static String PowerSupply_available() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "PowerSupply.available");
    }

    static String PowerSupply_faulty() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "PowerSupply.faulty");
    }

    static String PowerSupply_power() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "PowerSupply.power");
    }

    static String PowerSupply_unknown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "PowerSupply.unknown");
    }

    static String SNMPMatrixStatus_active() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPMatrixStatus.active");
    }

    static String SNMPMatrixStatus_service() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPMatrixStatus.service");
    }

    static String SNMPMatrixStatus_unknown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPMatrixStatus.unknown");
    }

    /**
     * SNMPPower2 labels fail, notavailable and ok, independent of the SNMPPower keys that follow.
     */
    static String SNMPPower2_fail() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPPower2.fail");
    }

    static String SNMPPower2_notavailable() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPPower2.notavailable");
    }

    static String SNMPPower2_ok() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPPower2.ok");
    }

    static String SNMPPower_power() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPPower.power");
    }

    static String SNMPPower_temperature() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPPower.temperature");
    }

    static String SNMPPower_unknown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPPower.unknown");
    }

    /**
     * SNMPTemperature labels high, notavailable and ok. SNMPTemperature2 at the end holds a
     * separate high, low and medium set.
     */
    static String SNMPTemperature_high() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTemperature.high");
    }

    static String SNMPTemperature_notavailable() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTemperature.notavailable");
    }

    static String SNMPTemperature_ok() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTemperature.ok");
    }

    /**
     * The private constructor means the class is never instantiated, and all access goes through
     * the static methods. Being package-private, the class is reachable only from
     * de.welberen.draco.snmp.parser.
     */
    private Bundle() {
    }

    /**
     * In ExtenderLink.remote.l1 the dots inside the suffix become remote_l1 in the method name.
     * The mapping is a naming habit only, and the key string in the body is what gets looked up.
     */
    static String ExtenderLink_local() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderLink.local");
    }

    static String ExtenderLink_remote_l1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderLink.remote.l1");
    }

    static String ExtenderLink_remote_l2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderLink.remote.l2");
    }

    /**
     * Fan2Status has five labels: faulty, full, high, medium and unknown, each a parameterless
     * key.
     */
    static String Fan2Status_faulty() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Fan2Status.faulty");
    }

    static String Fan2Status_full() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Fan2Status.full");
    }

    static String Fan2Status_high() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Fan2Status.high");
    }

    static String Fan2Status_medium() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Fan2Status.medium");
    }

    static String Fan2Status_unknown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Fan2Status.unknown");
    }

    /**
     * Eight numbered keys, link0 to link7, follow with one method each. Nothing bounds-checks a
     * number here, because the method called is fixed at the call site.
     */
    static String ModuleLinkStatus_link0() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.link0");
    }

    static String ModuleLinkStatus_link1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.link1");
    }

    static String ModuleLinkStatus_link2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.link2");
    }

    static String ModuleLinkStatus_link3() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.link3");
    }

    static String ModuleLinkStatus_link4() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.link4");
    }

    static String ModuleLinkStatus_link5() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.link5");
    }

    static String ModuleLinkStatus_link6() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.link6");
    }

    static String ModuleLinkStatus_link7() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.link7");
    }

    /**
     * Two-argument key: arg0 goes to {0} and arg1 to {1}. With arg0 3 and arg1 "x", a pattern such
     * as "{0}: {1}" yields "3: x". A Number in either position is printed with the locale number
     * format.
     */
    static String ModuleLinkStatus_value(Object arg0, Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ModuleLinkStatus.value", arg0, arg1);
    }

    /**
     * SNMPTemperature2 labels high, low and medium. These are the last accessors, unformatted like
     * the other parameterless ones.
     */
    static String SNMPTemperature2_high() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTemperature2.high");
    }

    static String SNMPTemperature2_low() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTemperature2.low");
    }

    static String SNMPTemperature2_medium() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTemperature2.medium");
    }
}
