/*
 * Turns an SNMP4J CommandResponderEvent into one SnmpData record holding receipt time, uptime,
 * host, trap type, status, a combined trap message and a version label. parse branches on the PDU
 * type. v1 traps are read from their timestamp, agent address and generic or specific trap fields.
 * All other PDUs are searched by binding OID for uptime and trap type. The v2c/v3 path and the v1
 * enterprise-specific path both hand variable bindings to parseMessage, which turns known OIDs
 * into localized texts through this package's status enums, appends each text to the trap message
 * and raises the record's status. VALUELIST, filled once in the static initializer, supplies
 * trap-type display names to both paths.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Converts a SNMP Message to a more readable version.
 */
public final class CommandResponderEventParser {

    /**
     * Maps trap-type OIDs to localized display names and is only read after the static block fills
     * it. The v2c/v3 path looks up the value of the trap-type binding. The v1 enterprise-specific
     * path looks up enterprise + ".0." + specific trap number.
     */
    private static final HashMap<String, String> VALUELIST;
    /**
     * Enterprise OID whose v1 traps get their ".255" binding suffixes rewritten instead of having
     * ".0" appended; see the enterprise-specific branch of parse.
     */
    private static final String SNMPENTERPRISEOID = "1.3.6.1.4.1.38034.2.5";
    private static final String LASTINDEX255 = ".255";
    private static final String LASTINDEX0 = ".0";
    /**
     * Both OIDs are found in v2c/v3 PDUs by comparing each binding's OID, so their position in the
     * binding list does not matter for uptime and trap type.
     */
    private static final String OIDUPTIME = "1.3.6.1.2.1.1.3.0";
    private static final String OIDTYPEOFTRAP = "1.3.6.1.6.3.1.1.4.1.0";

    static {
        VALUELIST = new HashMap<>();
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.1", Bundle.CommandResponderEventParser_tot_status());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.2", Bundle.CommandResponderEventParser_tot_matrixtemp());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.10", Bundle.CommandResponderEventParser_tot_slotinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.11", Bundle.CommandResponderEventParser_tot_slotremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.12", Bundle.CommandResponderEventParser_tot_slotinvalid());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.20", Bundle.CommandResponderEventParser_tot_extenderinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.21", Bundle.CommandResponderEventParser_tot_extenderremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.30", Bundle.CommandResponderEventParser_tot_switch());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.40", Bundle.CommandResponderEventParser_tot_statusandspeed1());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.41", Bundle.CommandResponderEventParser_tot_statusandspeed2());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.50", Bundle.CommandResponderEventParser_tot_powersupply1());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.51", Bundle.CommandResponderEventParser_tot_powersupply2());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.52", Bundle.CommandResponderEventParser_tot_powersupply3());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.53", Bundle.CommandResponderEventParser_tot_powersupply4());
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.1", Bundle.CommandResponderEventParser_tot_nsNotifyStart());
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.2", Bundle.CommandResponderEventParser_tot_nsNotifyShutdown());
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.3", Bundle.CommandResponderEventParser_tot_nsNotifyRestart());
        VALUELIST.put("1.3.6.1.6.3.1.1.5.1", Bundle.CommandResponderEventParser_tot_coldStart());
        VALUELIST.put("1.3.6.1.6.3.1.1.5.2", Bundle.CommandResponderEventParser_tot_warmStart());
        VALUELIST.put("1.3.6.1.6.3.1.1.5.5", Bundle.CommandResponderEventParser_tot_authenticationFailure());

        // These keys sit under the same prefix as SNMPENTERPRISEOID, so v1 enterprise-specific
        // traps from that enterprise resolve through this group.
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.1", Bundle.CommandResponderEventParser_snmp_tot_status());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.2", Bundle.CommandResponderEventParser_snmp_tot_temperature());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.10", Bundle.CommandResponderEventParser_snmp_tot_slotinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.11", Bundle.CommandResponderEventParser_snmp_tot_slotremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.12", Bundle.CommandResponderEventParser_snmp_tot_slotinvalid());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.20", Bundle.CommandResponderEventParser_snmp_tot_extenderinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.21", Bundle.CommandResponderEventParser_snmp_tot_extenderremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.50", Bundle.CommandResponderEventParser_snmp_tot_power1());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.51", Bundle.CommandResponderEventParser_snmp_tot_power2());
    }

    /**
     * v1 generic-trap numbers 0 to 6 with their display names; parse looks up only ids below 6, so
     * ENTERPRISESPECIFIC and its empty name serve only as the threshold.
     */
    enum GenericTrap {

        COLDSTART(0, Bundle.CommandResponderEventParser_tot_coldStart()),
        WARMSTART(1, Bundle.CommandResponderEventParser_tot_warmStart()),
        LINKDOWN(2, Bundle.CommandResponderEventParser_tot_linkDown()),
        LINKUP(3, Bundle.CommandResponderEventParser_tot_linkUp()),
        AUTHENTICATIONFAILURE(4, Bundle.CommandResponderEventParser_tot_authenticationFailure()),
        EGPNEIGHBORLOSS(5, Bundle.CommandResponderEventParser_tot_egpNeighborLoss()),
        ENTERPRISESPECIFIC(6, "");

        private GenericTrap(int id, String name) {
            this.id = id;
            this.name = name;
        }

        private final int id;
        private final String name;

        public int getId() {
            return this.id;
        }

        public String getName() {
            return name;
        }

        /**
         * Overloads the implicit valueOf(String) with a linear search by numeric id; any id
         * outside 0 to 6 throws UnsupportedOperationException, which parse catches in the v1
         * generic branch.
         */
        public static GenericTrap valueOf(int id) {
            for (GenericTrap gt : GenericTrap.values()) {
                if (gt.getId() == id) {
                    return gt;
                }
            }
            throw new UnsupportedOperationException();
        }
    }

    /**
     * "Disabled" private constructor to prevent instantiation of this utility
     * class.
     */
    private CommandResponderEventParser() {
    }

    /**
     * Extract the content of a SNMP message into a SnmpData Object.
     *
     * @param message the SNMP command responder event
     * @return a SnmpData Object with the content of the SNMP message stored
     */
    public static final SnmpData parse(CommandResponderEvent message) {
        SnmpData snmpData = new SnmpData();
        if (message.getPDU().getType() != PDU.V1TRAP) {
            // parse V2c and V3
            PDU pdu = message.getPDU();
            // An empty OID prefix selects every binding in the PDU.
            List<VariableBinding> oids = pdu.getBindingList(new OID(""));

            //Extract current Date
            snmpData.setDate(new Date());

            // Extract Uptime
            for (VariableBinding vb : oids) {
                // Only the first binding with the uptime OID is used; if there is none, uptime
                // stays unset.
                if (vb.getOid().toString().equals(OIDUPTIME)) {
                    snmpData.setUptime(vb.getVariable().toString());
                    break;
                }
            }

            // Extract Host
            snmpData.setHost((message.getPeerAddress().toString().split("/")[0]));

            // Extract TypeOfTrap
            for (VariableBinding vb : oids) {
                if (vb.getOid().toString().equals(OIDTYPEOFTRAP)) {
                    // The trap type is this binding's value, itself an OID. It is shown by its
                    // VALUELIST name when known and as the raw OID text otherwise.
                    String oid = vb.getVariable().toString();
                    if (VALUELIST.containsKey(oid)) {
                        snmpData.setTypeOfTrap(VALUELIST.get(oid));
                    } else {
                        snmpData.setTypeOfTrap(oid);
                    }
                    // Status comes from the trap type alone: these four OIDs give WARNING, and
                    // every other trap type, known or not, gives INFO. parseMessage may raise it
                    // later.
                    switch (oid) {
                        case "1.3.6.1.6.3.1.1.5.2":
                        case "1.3.6.1.6.3.1.1.5.5":
                        case "1.3.6.1.4.1.8072.4.0.2":
                        case "1.3.6.1.4.1.8072.4.0.3":
                            snmpData.setStatus(SnmpData.Status.WARNING);
                            break;
                        default:
                            snmpData.setStatus(SnmpData.Status.INFO);
                            break;
                    }
                    // Stop at the first trap-type binding; without one, neither trap type nor
                    // status is set here.
                    break;
                }
            }

            // Bindings at positions 0 and 1 are never passed to parseMessage; from index 2 on,
            // each is described in list order, so a list of two or fewer bindings adds nothing to
            // the trap message.
            if (oids.size() >= 2) {
                for (int i = 2; i < oids.size(); i++) {
                    parseMessage(oids.get(i).getOid().toString(), oids.get(i).getVariable(), snmpData);
                }
            }

            // Stores the event's numeric security model as text, not a "2c" or "3" label.
            snmpData.setSNMPVersion(String.valueOf(message.getSecurityModel()));

        } else {
            // parse V1
            PDUv1 pdu = (PDUv1) message.getPDU();

            // Current Date
            snmpData.setDate(new Date());

            // Uptime
            snmpData.setUptime(parseTime(pdu.getTimestamp()));

            // Host
            snmpData.setHost(pdu.getAgentAddress().toString());

            // TypeOfTrap
            if (pdu.getGenericTrap() < GenericTrap.ENTERPRISESPECIFIC.getId()) {
                // Generic ids below 6 get a GenericTrap name. valueOf still throws for negative
                // ids, and then only the unknown-OID text is stored and no status is set here.
                try {
                    GenericTrap gt = GenericTrap.valueOf(pdu.getGenericTrap());
                    snmpData.setTypeOfTrap(gt.getName());
                    // WARMSTART, LINKDOWN, AUTHENTICATIONFAILURE and EGPNEIGHBORLOSS give WARNING;
                    // COLDSTART and LINKUP give INFO.
                    switch (gt) {
                        case WARMSTART:
                        case LINKDOWN:
                        case AUTHENTICATIONFAILURE:
                        case EGPNEIGHBORLOSS:
                            snmpData.setStatus(SnmpData.Status.WARNING);
                            break;
                        default:
                            snmpData.setStatus(SnmpData.Status.INFO);
                            break;
                    }
                } catch (UnsupportedOperationException ex) {
                    snmpData.setTypeOfTrap(Bundle.CommandResponderEventParser_snmp_unknownoid(pdu.getGenericTrap(), ""));
                }
            } else {
                // All bindings of an enterprise-specific v1 trap (generic id 6 or above); unlike
                // the v2c/v3 path, none are skipped below.
                List<VariableBinding> oids = pdu.getBindingList(new OID(""));
                // Rebuilds the trap-type key, e.g. enterprise 1.3.6.1.4.1.38034.2.5 with specific
                // trap 10 gives 1.3.6.1.4.1.38034.2.5.0.10. For a key not in VALUELIST, get
                // returns null, and that null is stored as the trap type.
                StringBuilder sb = new StringBuilder(pdu.getEnterprise().toString());
                sb.append(".0.").append(pdu.getSpecificTrap());
                snmpData.setTypeOfTrap(VALUELIST.get(sb.toString()));

                if (pdu.getEnterprise().toString().equals(SNMPENTERPRISEOID)) {
                    for (VariableBinding vb : oids) {
                        String oid = vb.getOid().toString();
                        // For this enterprise only a trailing ".255" is replaced by ".0", e.g.
                        // ...38034.2.4.10.255 becomes ...38034.2.4.10.0 and so matches a
                        // parseMessage case; other OIDs pass unchanged.
                        if (oid.endsWith(LASTINDEX255)) {
                            // lastIndexOf finds the suffix that endsWith just confirmed, so only
                            // that final occurrence is cut.
                            int idx = oid.lastIndexOf(LASTINDEX255);
                            oid = oid.substring(0, idx) + LASTINDEX0;
                        }
                        parseMessage(oid, vb.getVariable(), snmpData);
                    }
                } else {
                    for (VariableBinding vb : oids) {
                        // Other enterprises get ".0" appended to every binding OID, e.g.
                        // 1.3.6.1.4.1.38034.1.4.11 becomes ...1.4.11.0 before the switch in
                        // parseMessage.
                        parseMessage(vb.getOid().toString() + LASTINDEX0, vb.getVariable(), snmpData);
                    }
                }
            }
            // v1 is labelled with the fixed string "1", unlike the security-model number used for
            // other PDUs.
            snmpData.setSNMPVersion("1");
        }
        return snmpData;
    }

    /**
     * Parses the Uptime in the format "days, hours:minutes:seconds.centiseconds"
     *
     * @param centisSinceStartup the Time in centiseconds since startup
     * @return the formatted Uptime
     */
    private static String parseTime(long centisSinceStartup) {
        // Works on a local copy so that each unit can be divided out and the remainder passed on
        // to the next smaller unit.
        long s = centisSinceStartup;
        // 8640000 centiseconds is one day (100 * 60 * 60 * 24, the daysInCentis computed below).
        // At or above it, a day count is prefixed and hours are zero-padded. For example, 9000000
        // gives 1 day with a remainder of 360000, i.e. "1 days, 01:00:00.00".
        if (s >= 8640000) {
            long secondsInCentis = 100;
            long minutesInCentis = secondsInCentis * 60;
            long hoursInCentis = minutesInCentis * 60;
            long daysInCentis = hoursInCentis * 24;
            long elapsedDays = s / daysInCentis;
            s = s % daysInCentis;
            long elapsedHours = s / hoursInCentis;
            s = s % hoursInCentis;
            long elapsedMinutes = s / minutesInCentis;
            s = s % minutesInCentis;
            long elapsedSeconds = s / secondsInCentis;
            s = s % secondsInCentis;
            return String.format("%d days, %02d:%02d:%02d.%02d", elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds, s);
        } else {
            // Under one day the hours are not padded. For example, 123456 gives 0 hours, 20
            // minutes (120000), 34 seconds (3400) and 56 centiseconds, i.e. "0:20:34.56".
            long secondsInCentis = 100;
            long minutesInCentis = secondsInCentis * 60;
            long hoursInCentis = minutesInCentis * 60;
            long elapsedHours = s / hoursInCentis;
            s = s % hoursInCentis;
            long elapsedMinutes = s / minutesInCentis;
            s = s % minutesInCentis;
            long elapsedSeconds = s / secondsInCentis;
            s = s % secondsInCentis;
            return String.format("%d:%02d:%02d.%02d", elapsedHours, elapsedMinutes, elapsedSeconds, s);
        }
    }

    /**
     * Parses the given OID and value into a human readable message.
     *
     * @param oid the given OID
     * @param value the value from the OID Variable
     * @param snmpData the SnmpData object in which the informations should be saved
     */
    private static void parseMessage(String oid, Variable value, SnmpData snmpData) {
        // Each call formats one binding into message and status, then merges both into snmpData,
        // so repeated calls build up one combined record.
        String message = "";
        // Cases that set no status count as INFO in the merge below.
        SnmpData.Status status = SnmpData.Status.INFO;
        switch (oid) {
            // This OID is skipped entirely: no text is appended and the status is untouched.
            case "1.3.6.1.6.3.1.1.4.3.0":
                return;
            case "1.3.6.1.4.1.38034.1.4.1.0": {
                // The enum getValue lookups here and below throw UnsupportedOperationException for
                // an integer with no matching constant. Neither parseMessage nor parse catches it,
                // so it ends the whole parse call.
                MatrixStatus ms = MatrixStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_status(ms.getDisplayName());
                status = ms.getErrorCode();
                break;
            }
            case "1.3.6.1.4.1.38034.1.4.2.0":
                // The temperature goes into the text as its integer value, with no enum lookup and
                // no status change.
                message = Bundle.CommandResponderEventParser_matrixtemp(value.toInt());
                break;
            case "1.3.6.1.4.1.38034.1.4.10.0":
                message = Bundle.CommandResponderEventParser_slotinserted(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.11.0":
                message = Bundle.CommandResponderEventParser_slotremoved(value.toString());
                status = SnmpData.Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.1.4.12.0":
                message = Bundle.CommandResponderEventParser_slotinvalid(value.toString());
                status = SnmpData.Status.ERROR;
                break;
            case "1.3.6.1.4.1.38034.1.4.20.0":
                message = Bundle.CommandResponderEventParser_extenderinserted(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.21.0":
                message = Bundle.CommandResponderEventParser_extenderremoved(value.toString());
                status = SnmpData.Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.1.4.30.0":
                message = Bundle.CommandResponderEventParser_userid(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.31.0":
                message = Bundle.CommandResponderEventParser_conid(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.32.0":
                message = Bundle.CommandResponderEventParser_cpuidtoconnect(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.33.0":
                message = Bundle.CommandResponderEventParser_conidtoconnect(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.34.0":
                ConnectedMode cm = ConnectedMode.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_modetoconnect(cm.getDisplayName());
                status = cm.getErrorCode();
                break;
            // The four power-supply OIDs share one text, and only the state name is passed to it,
            // not which supply reported.
            case "1.3.6.1.4.1.38034.1.4.50.0":
            case "1.3.6.1.4.1.38034.1.4.51.0":
            case "1.3.6.1.4.1.38034.1.4.52.0":
            case "1.3.6.1.4.1.38034.1.4.53.0": {
                PowerSupply ps = PowerSupply.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_powersupply(ps.getDisplayName());
                status = ps.getErrorCode();
                break;
            }
            // 40.0 and 42.0 share the FanStatus text; 41.0 and 43.0 below share the fan-speed
            // text, which takes the raw integer.
            case "1.3.6.1.4.1.38034.1.4.40.0":
            case "1.3.6.1.4.1.38034.1.4.42.0": {
                FanStatus fs = FanStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_fanstatus(fs.getDisplayName());
                status = fs.getErrorCode();
                break;
            }
            case "1.3.6.1.4.1.38034.1.4.41.0":
            case "1.3.6.1.4.1.38034.1.4.43.0":
                message = Bundle.CommandResponderEventParser_fanspeed(value.toInt());
                break;
            // The 38034.2.4 cases mirror the 38034.1.4 ones with their own texts and enums; the
            // two power OIDs use separate texts for supply 1 and supply 2.
            case "1.3.6.1.4.1.38034.2.4.1.0": {
                SNMPMatrixStatus snmpms = SNMPMatrixStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_status(snmpms.getDisplayName());
                status = snmpms.getErrorCode();
                break;
            }
            case "1.3.6.1.4.1.38034.2.4.2.0": {
                SNMPTemperature snmpt = SNMPTemperature.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temperature(snmpt.getDisplayName());
                status = snmpt.getErrorCode();
                break;
            }
            case "1.3.6.1.4.1.38034.2.4.10.0":
                message = Bundle.CommandResponderEventParser_snmp_slotinserted(value.toString());
                break;
            case "1.3.6.1.4.1.38034.2.4.11.0":
                message = Bundle.CommandResponderEventParser_snmp_slotremoved(value.toString());
                status = SnmpData.Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.2.4.12.0":
                message = Bundle.CommandResponderEventParser_snmp_slotinvalid(value.toString());
                status = SnmpData.Status.ERROR;
                break;
            case "1.3.6.1.4.1.38034.2.4.20.0":
                message = Bundle.CommandResponderEventParser_snmp_extenderinserted(value.toString());
                break;
            case "1.3.6.1.4.1.38034.2.4.21.0":
                message = Bundle.CommandResponderEventParser_snmp_extenderremoved(value.toString());
                status = SnmpData.Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.2.4.50.0": {
                SNMPPower snmpp = SNMPPower.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power1status(snmpp.getDisplayName());
                status = snmpp.getErrorCode();
                break;
            }
            case "1.3.6.1.4.1.38034.2.4.51.0": {
                SNMPPower snmpp = SNMPPower.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power2status(snmpp.getDisplayName());
                status = snmpp.getErrorCode();
                break;
            }
            // Every other OID, including any left unrewritten, is reported with its OID and value
            // text at INFO.
            default:
                message = Bundle.CommandResponderEventParser_snmp_unknownoid(oid, value.toString());

        }
        // Texts are joined with "; " in the order bindings are parsed, e.g. texts A then B give
        // "A; B".
        if (snmpData.getTrapMessage().isEmpty()) {
            snmpData.setTrapMessage(message);
        } else {
            snmpData.setTrapMessage(snmpData.getTrapMessage() + "; " + message);
        }

        // Enum compareTo goes by declaration order in SnmpData.Status. The stored status is
        // replaced when it is at or before the new one, so across calls it only moves toward
        // later-declared constants, and an equal status is simply written again.
        if (snmpData.getStatus().compareTo(status) < 1) {
            snmpData.setStatus(status);
        }
    }
}
