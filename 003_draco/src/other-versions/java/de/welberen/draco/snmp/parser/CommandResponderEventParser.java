/*
 * Turns a received SNMP4J CommandResponderEvent into one SnmpData record holding the receive time,
 * uptime, host, trap type, version, status and a combined trap message. parse splits on the PDU
 * type: SNMPv1 traps read their header fields, and all other PDUs read uptime and trap type from
 * their variable bindings. parse fills in the header data and an initial status, then hands each
 * remaining binding to parseMessage. parseMessage appends one text fragment per binding and can
 * only raise the status it finds. Display names for trap types come from the static VALUELIST
 * table, which is built once when the class is initialised and only read afterwards.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;
import de.welberen.draco.snmp.parser.multiviewer.MultiviewerPower1;
import de.welberen.draco.snmp.parser.multiviewer.MultiviewerPower2;
import de.welberen.draco.snmp.parser.multiviewer.MultiviewerStatus;
import de.welberen.draco.snmp.parser.multiviewer.MultiviewerSwitchMode;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public final class CommandResponderEventParser {

    /**
     * Maps trap-type OID strings to display text from Bundle. It is filled in the static
     * initializer at the end of the class and is only read afterwards. Keys must be exact dotted
     * strings, because lookups use the output of OID.toString() or a string built from it.
     */
    private static final HashMap<String, String> VALUELIST;
    /**
     * Enterprise OID whose v1 trap bindings get their ".255" suffix rewritten to ".0" before they
     * are matched in parseMessage.
     */
    private static final String SNMPENTERPRISEOID = "1.3.6.1.4.1.38034.2.5";
    /**
     * Suffix that is replaced, not appended to, for bindings of the SNMPENTERPRISEOID enterprise.
     */
    private static final String LASTINDEX255 = ".255";
    /**
     * Suffix that parseMessage keys expect; it is also the middle ".0" of a v1 enterprise trap
     * key.
     */
    private static final String LASTINDEX0 = ".0";
    /**
     * Binding whose value becomes the uptime for non-v1 PDUs.
     */
    private static final String OIDUPTIME = "1.3.6.1.2.1.1.3.0";
    /**
     * Binding whose value is the trap-type OID for non-v1 PDUs; that value is the key into
     * VALUELIST and the status switch.
     */
    private static final String OIDTYPEOFTRAP = "1.3.6.1.6.3.1.1.4.1.0";

    /**
     * The v1 generic-trap codes 0 to 6 with their display names. ENTERPRISESPECIFIC has an empty
     * name because parse never resolves id 6 through this enum; such traps build their type from
     * the enterprise OID instead.
     */
    enum GenericTrap {

        COLDSTART(0, Bundle.CommandResponderEventParser_tot_coldStart()),
        WARMSTART(1, Bundle.CommandResponderEventParser_tot_warmStart()),
        LINKDOWN(2, Bundle.CommandResponderEventParser_tot_linkDown()),
        LINKUP(3, Bundle.CommandResponderEventParser_tot_linkUp()),
        AUTHENTICATIONFAILURE(4, Bundle.CommandResponderEventParser_tot_authenticationFailure()),
        EGPNEIGHBORLOSS(5, Bundle.CommandResponderEventParser_tot_egpNeighborLoss()),
        ENTERPRISESPECIFIC(6, "");

        private final int id;
        private final String name;

        private GenericTrap(final int id, final String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Linear search by numeric id, separate from the enum's built-in valueOf(String). Any id
         * outside 0 to 6 (for example -1) matches nothing and throws
         * UnsupportedOperationException, which parse catches for negative generic-trap codes.
         */
        public static GenericTrap valueOf(final int id) {
            for (GenericTrap gt : values()) {
                if (gt.getId() == id) {
                    return gt;
                }
            }

            throw new UnsupportedOperationException();
        }
    }

    /**
     * Private so the class cannot be instantiated; all its behaviour is in static methods.
     */
    private CommandResponderEventParser(){
    }

    /**
     * Returns a new SnmpData for each call. The status chosen from the trap type is set before any
     * binding is parsed, so parseMessage can only raise it, never lower it. Exceptions thrown by
     * the enum lookups inside parseMessage are not caught here and propagate to the caller.
     */
    public static final SnmpData parse(CommandResponderEvent message) {
        SnmpData snmpData = new SnmpData();

        if (message.getPDU().getType() != PDU.V1TRAP) {
            PDU pdu = message.getPDU();
            // An empty OID prefix is passed so that the binding list is requested unfiltered; both
            // branches rely on this to see every binding.
            List<VariableBinding> oids = pdu.getBindingList(new OID(""));
            snmpData.setDate(new Date());

            for (VariableBinding vb : oids) {
                // Only the first binding with this OID is used; the loop breaks right after it. If
                // none matches, uptime is left as SnmpData set it.
                if (vb.getOid().toString().equals(OIDUPTIME)) {
                    snmpData.setUptime(vb.getVariable().toString());
                    break;
                }
            }

            // Keeps only the text before the first "/" of the peer address string, dropping the
            // port part of something shaped like "host/port".
            snmpData.setHost(message.getPeerAddress().toString().split("/")[0]);

            for (VariableBinding vb : oids) {
                if (vb.getOid().toString().equals(OIDTYPEOFTRAP)) {
                    final String oid = vb.getVariable().toString();

                    // Unknown trap OIDs are not rejected; the raw OID string is stored as the trap
                    // type instead.
                    if (VALUELIST.containsKey(oid)) {
                        snmpData.setTypeOfTrap(VALUELIST.get(oid));
                    } else {
                        snmpData.setTypeOfTrap(oid);
                    }

                    // This status comes from the trap OID alone: the listed OIDs give WARNING and
                    // every other OID gives INFO. The bindings parsed later can still raise it.
                    switch (oid) {
                        case "1.3.6.1.4.1.8072.4.0.1":
                            snmpData.setStatus(SnmpData.Status.INFO);
                            break;
                        case "1.3.6.1.4.1.8072.4.0.2":
                        case "1.3.6.1.4.1.8072.4.0.3":
                        case "1.3.6.1.6.3.1.1.5.2":
                        case "1.3.6.1.6.3.1.1.5.5":
                            snmpData.setStatus(SnmpData.Status.WARNING);
                            break;
                        default:
                            snmpData.setStatus(SnmpData.Status.INFO);
                            break;
                    }

                    break;
                }
            }

            // Indexes 0 and 1 are skipped on the assumption that they are the uptime and trap-type
            // bindings, whatever order they actually came in. With three bindings only index 2 is
            // parsed; with two or fewer, nothing is, and the trap message stays as SnmpData
            // started it.
            if (oids.size() >= 2) {
                for (int i = 2; i < oids.size(); ++i) {
                    parseMessage(oids.get(i).getOid().toString(), oids.get(i).getVariable(), snmpData);
                }
            }

            // Stores the numeric security model of the event as text, not a version read from the
            // PDU.
            snmpData.setSNMPVersion(String.valueOf(message.getSecurityModel()));
        } else {
            PDUv1 pdu = (PDUv1) message.getPDU();
            snmpData.setDate(new Date());
            // The v1 timestamp is in hundredths of a second and is formatted by parseTime, for
            // example 12345 becomes "0:02:03.45".
            snmpData.setUptime(parseTime(pdu.getTimestamp()));
            // Unlike the other branch, the host comes from the agent address field inside the PDU,
            // not from the transport peer address.
            snmpData.setHost(pdu.getAgentAddress().toString());

            // Codes 0 to 5 are generic traps, which carry only a type and a status; their bindings
            // are not parsed and the trap message is not touched.
            if (pdu.getGenericTrap() < GenericTrap.ENTERPRISESPECIFIC.getId()) {
                try {
                    final GenericTrap gt = GenericTrap.valueOf(pdu.getGenericTrap());
                    snmpData.setTypeOfTrap(gt.getName());

                    switch (gt) {
                        case WARMSTART:
                        case LINKDOWN:
                        case AUTHENTICATIONFAILURE:
                        case EGPNEIGHBORLOSS:
                            snmpData.setStatus(SnmpData.Status.WARNING);
                            break;
                        case COLDSTART:
                        case LINKUP:
                        case ENTERPRISESPECIFIC:
                        default:
                            snmpData.setStatus(SnmpData.Status.INFO);
                            break;
                    }
                } catch (UnsupportedOperationException ex) {
                    snmpData.setTypeOfTrap(Bundle.CommandResponderEventParser_snmp_unknownoid(pdu.getGenericTrap(), ""));
                }
            } else {
                List<VariableBinding> oids = pdu.getBindingList(new OID(""));

                // Builds the lookup key as enterprise + ".0." + specific trap. For example,
                // enterprise "1.3.6.1.4.1.38034.2.5" with specific trap 10 gives
                // "1.3.6.1.4.1.38034.2.5.0.10", which is a VALUELIST key.
                StringBuilder sb = new StringBuilder(pdu.getEnterprise().toString());
                sb.append(LASTINDEX0).append(".").append(pdu.getSpecificTrap());

                // There is no fallback here: a key missing from VALUELIST stores null as the trap
                // type. No status is set in this branch, so the result is whatever SnmpData starts
                // with, raised by parseMessage.
                snmpData.setTypeOfTrap(VALUELIST.get(sb.toString()));

                if (pdu.getEnterprise().toString().equals(SNMPENTERPRISEOID)) {
                    for (VariableBinding vb : oids) {
                        String oid = vb.getOid().toString();

                        // Only a trailing ".255" is replaced; lastIndexOf finds exactly that
                        // suffix because endsWith just confirmed it. For example,
                        // "1.3.6.1.4.1.38034.2.4.2.255" becomes "1.3.6.1.4.1.38034.2.4.2.0". OIDs
                        // without the suffix, such as the ".60.1" and ".60.2" keys, pass through
                        // unchanged.
                        if (oid.endsWith(LASTINDEX255)) {
                            int idx = oid.lastIndexOf(LASTINDEX255);
                            oid = oid.substring(0, idx) + LASTINDEX0;
                        }

                        parseMessage(oid, vb.getVariable(), snmpData);
                    }
                } else {
                    // Other enterprises send bindings without an instance suffix, so ".0" is
                    // appended to every OID. For example, "1.3.6.1.4.1.38034.3.4.1" becomes the
                    // parseMessage key "1.3.6.1.4.1.38034.3.4.1.0".
                    for (VariableBinding vb : oids) {
                        parseMessage(vb.getOid().toString() + LASTINDEX0, vb.getVariable(), snmpData);
                    }
                }
            }

            snmpData.setSNMPVersion("1");
        }

        return snmpData;
    }

    /**
     * Formats a count of hundredths of a second. 8640000 is exactly one day (100 × 60 × 60 × 24),
     * so from that value on a day count is prefixed and the hours are zero-padded. For example,
     * 9000000 gives "1 days, 01:00:00.00". Below one day the hours are unpadded, for example 12345
     * gives "0:02:03.45".
     */
    private static String parseTime(long s) {
        if (s >= 8640000) {
            long secondsInCentis = 100;
            long minutesInCentis = 60 * secondsInCentis;
            long hoursInCentis = 60 * minutesInCentis;
            long daysInCentis = 24 * hoursInCentis;
            // Each division takes the whole units and the following modulo keeps the remainder for
            // the next smaller unit, so s ends holding the leftover hundredths.
            long elapsedDays = s / daysInCentis;
            s = s % daysInCentis;
            long elapsedHours = s / hoursInCentis;
            s = s % hoursInCentis;
            long elapsedMinutes = s / minutesInCentis;
            s = s % minutesInCentis;
            long elapsedSeconds = s / secondsInCentis;
            s = s % secondsInCentis;

            return String.format("%d days, %02d:%02d:%02d.%02d",
                    elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds, s);
        } else {
            long secondsInCentis = 100;
            long minutesInCentis = 60 * secondsInCentis;
            long hoursInCentis = 60 * minutesInCentis;
            long elapsedHours = s / hoursInCentis;
            s = s % hoursInCentis;
            long elapsedMinutes = s / minutesInCentis;
            s = s % minutesInCentis;
            long elapsedSeconds = s / secondsInCentis;
            s = s % secondsInCentis;

            return String.format("%d:%02d:%02d.%02d",
                    elapsedHours, elapsedMinutes, elapsedSeconds, s);
        }
    }

    /**
     * Turns one binding into a text fragment and a candidate status, then merges both into
     * snmpData. The fragment is appended to the trap message and the status is taken only if it
     * does not rank below the current one. Bindings whose OID has no case are still reported,
     * through the unknown-OID message. Calls to getValue(...) other than the LinkStatus ones have
     * no catch, so their exceptions leave parse.
     */
    private static void parseMessage(final String oid, final Variable value, SnmpData snmpData) {
        String message;
        SnmpData.Status status;
        MatrixStatus ms;
        PowerSupply ps;
        ConnectedMode cm;
        FanStatus fs;
        SNMPMatrixStatus snmpms;
        SNMPTemperature snmpt;
        SNMPPower snmpp;
        SNMPPower snmpp2;
        SNMPPower2 snmpPower2;

        // Defaults used by every case that does not set its own values; INFO is the status for
        // plain informational fragments and for unknown OIDs.
        message = "";
        status = SnmpData.Status.INFO;

        switch (oid) {
            // The only case that returns early: this binding adds no text and leaves the status
            // untouched, so no empty "; " fragment is appended for it.
            case "1.3.6.1.6.3.1.1.4.3.0":
                return;

            case "1.3.6.1.4.1.38034.1.4.1.0":
                ms = MatrixStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_status(ms.getDisplayName());
                status = ms.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.1.4.2.0":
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

            case "1.3.6.1.4.1.38034.1.4.22.0":
                message = Bundle.CommandResponderEventParser_extenderportinserted(value.toString());
                status = SnmpData.Status.WARNING;
                break;

            case "1.3.6.1.4.1.38034.1.4.23.0":
                message = Bundle.CommandResponderEventParser_extenderportremoved(value.toString());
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
                cm = ConnectedMode.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_modetoconnect(cm.getDisplayName());
                status = cm.getErrorCode();
                break;

            // All four OIDs share one message text, so the fragment does not say which of the four
            // reported.
            case "1.3.6.1.4.1.38034.1.4.50.0":
            case "1.3.6.1.4.1.38034.1.4.51.0":
            case "1.3.6.1.4.1.38034.1.4.52.0":
            case "1.3.6.1.4.1.38034.1.4.53.0":
                ps = PowerSupply.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_powersupply(ps.getDisplayName());
                status = ps.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.1.4.40.0":
            case "1.3.6.1.4.1.38034.1.4.42.0":
                fs = FanStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_fanstatus(fs.getDisplayName());
                status = fs.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.1.4.41.0":
            case "1.3.6.1.4.1.38034.1.4.43.0":
                message = Bundle.CommandResponderEventParser_fanspeed(value.toInt());
                break;

            case "1.3.6.1.4.1.38034.2.4.1.0":
                snmpms = SNMPMatrixStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_status(snmpms.getDisplayName());
                status = snmpms.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.2.4.2.0":
                snmpt = SNMPTemperature.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temperature(snmpt.getDisplayName());
                status = snmpt.getErrorCode();
                break;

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

            case "1.3.6.1.4.1.38034.2.4.50.0":
                snmpp = SNMPPower.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power1status(snmpp.getDisplayName());
                status = snmpp.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.2.4.51.0":
                // Uses its own variable but the same SNMPPower lookup as the case above; only the
                // message key differs.
                snmpp2 = SNMPPower.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power2status(snmpp2.getDisplayName());
                status = snmpp2.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.2.4.60.1":
                message = Bundle.CommandResponderEventParser_snmp_kvmstatus_id(value.toString());
                break;

            case "1.3.6.1.4.1.38034.2.4.60.2":
                // Here, unlike the other enum cases, a failed lookup is caught. It produces a
                // fragment showing the raw value, and the status stays INFO.
                try {
                    final LinkStatus linkStatus = LinkStatus.getValue(value.toInt());
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_value(linkStatus.getDisplayName());
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_unknown(value.toString());
                }
                break;

            case "1.3.6.1.4.1.38034.4.3.1.1.1":
                message = Bundle.CommandResponderEventParser_snmp_slot(value.toString());
                break;

            case "1.3.6.1.4.1.38034.4.3.1.1.2":
                message = Bundle.CommandResponderEventParser_snmp_extender_id(value.toString());
                break;

            case "1.3.6.1.4.1.38034.4.3.1.1.5":
                try {
                    final LinkStatus linkStatus = LinkStatus.getValue(value.toInt());
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_value(linkStatus.getDisplayName());
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_unknown(value.toString());
                }
                break;

            case "1.3.6.1.4.1.38034.4.4.1.0":
                // Maps through SNMPPower2 but reuses the power1 and power2 message keys of the
                // SNMPPower cases; snmpPower2 is shared by both cases.
                snmpPower2 = SNMPPower2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power1status(snmpPower2.getDisplayName());
                status = snmpPower2.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.4.4.2.0":
                snmpPower2 = SNMPPower2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power2status(snmpPower2.getDisplayName());
                status = snmpPower2.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.4.4.3.0":
                // snmpt is reused for all three temperature cases; only the message key tells the
                // first and second readings apart.
                snmpt = SNMPTemperature.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temp1status(snmpt.getDisplayName());
                status = snmpt.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.4.4.4.0":
                snmpt = SNMPTemperature.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temp2status(snmpt.getDisplayName());
                status = snmpt.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.3.4.1.0":
                MultiviewerStatus multiviewerStatus = MultiviewerStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_multiviewer_status(multiviewerStatus.getDisplayName());
                status = multiviewerStatus.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.3.4.10.0":
                MultiviewerPower1 multiviewerPower1 = MultiviewerPower1.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_multiviewer_power1status(multiviewerPower1.getDisplayName());
                status = multiviewerPower1.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.3.4.11.0":
                MultiviewerPower2 multiviewerPower2 = MultiviewerPower2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_multiviewer_power2status(multiviewerPower2.getDisplayName());
                status = multiviewerPower2.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.3.4.20.0":
                message = Bundle.CommandResponderEventParser_multiviewer_switchIn(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.22.0":
                MultiviewerSwitchMode multiviewerSwitchMode = MultiviewerSwitchMode.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_multiviewer_switchMode(multiviewerSwitchMode.getDisplayName());
                status = multiviewerSwitchMode.getErrorCode();
                break;

            case "1.3.6.1.4.1.38034.3.4.30.0":
                message = Bundle.CommandResponderEventParser_multiviewer_insertOut(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.31.0":
                message = Bundle.CommandResponderEventParser_multiviewer_removeOut(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.40.0":
                message = Bundle.CommandResponderEventParser_multiviewer_changeIn(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.41.0":
                message = Bundle.CommandResponderEventParser_multiviewer_changedHTotal(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.42.0":
                message = Bundle.CommandResponderEventParser_multiviewer_changeVTotal(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.43.0":
                message = Bundle.CommandResponderEventParser_multiviewer_changeClk(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.50.0":
                message = Bundle.CommandResponderEventParser_multiviewer_edidOut(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.51.0":
                message = Bundle.CommandResponderEventParser_multiviewer_edidHW(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.52.0":
                message = Bundle.CommandResponderEventParser_multiviewer_edidVW(value.toString());
                break;

            case "1.3.6.1.4.1.38034.3.4.53.0":
                message = Bundle.CommandResponderEventParser_multiviewer_edidVF(value.toString());
                break;

            default:
                message = Bundle.CommandResponderEventParser_snmp_unknownoid(oid, value.toString());
                break;
        }

        // Fragments are joined in binding order. For example, "A" followed by "B" gives "A; B",
        // and the first fragment is stored without a separator.
        if (snmpData.getTrapMessage().isEmpty()) {
            snmpData.setTrapMessage(message);
        } else {
            snmpData.setTrapMessage(snmpData.getTrapMessage() + "; " + message);
        }

        // Enum compareTo follows declaration order, so "< 1" means the current status is declared
        // at or before the new one, and only then is it replaced. The status therefore only moves
        // toward constants declared later in SnmpData.Status, and a later INFO fragment cannot
        // undo an earlier stronger status.
        if (snmpData.getStatus().compareTo(status) < 1) {
            snmpData.setStatus(status);
        }
    }

    static {
        VALUELIST = new HashMap<>();
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.1", Bundle.CommandResponderEventParser_tot_status());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.2", Bundle.CommandResponderEventParser_tot_matrixtemp());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.10", Bundle.CommandResponderEventParser_tot_slotinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.11", Bundle.CommandResponderEventParser_tot_slotremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.12", Bundle.CommandResponderEventParser_tot_slotinvalid());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.20", Bundle.CommandResponderEventParser_tot_extenderinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.21", Bundle.CommandResponderEventParser_tot_extenderremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.22", Bundle.CommandResponderEventParser_tot_extenderportinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.23", Bundle.CommandResponderEventParser_tot_extenderportremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.30", Bundle.CommandResponderEventParser_tot_switch());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.40", Bundle.CommandResponderEventParser_tot_statusandspeed1());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.41", Bundle.CommandResponderEventParser_tot_statusandspeed2());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.50", Bundle.CommandResponderEventParser_tot_powersupply1());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.51", Bundle.CommandResponderEventParser_tot_powersupply2());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.52", Bundle.CommandResponderEventParser_tot_powersupply3());
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.53", Bundle.CommandResponderEventParser_tot_powersupply4());
        // These entries also appear in the status switch in parse, which gives them INFO or
        // WARNING independently of this table.
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.1", Bundle.CommandResponderEventParser_tot_nsNotifyStart());
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.2", Bundle.CommandResponderEventParser_tot_nsNotifyShutdown());
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.3", Bundle.CommandResponderEventParser_tot_nsNotifyRestart());
        VALUELIST.put("1.3.6.1.6.3.1.1.5.1", Bundle.CommandResponderEventParser_tot_coldStart());
        VALUELIST.put("1.3.6.1.6.3.1.1.5.2", Bundle.CommandResponderEventParser_tot_warmStart());
        VALUELIST.put("1.3.6.1.6.3.1.1.5.5", Bundle.CommandResponderEventParser_tot_authenticationFailure());

        // Keys under SNMPENTERPRISEOID; v1 traps from that enterprise also get their ".255"
        // binding suffixes rewritten in parse.
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.1", Bundle.CommandResponderEventParser_snmp_tot_status());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.2", Bundle.CommandResponderEventParser_snmp_tot_temperature());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.10", Bundle.CommandResponderEventParser_snmp_tot_slotinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.11", Bundle.CommandResponderEventParser_snmp_tot_slotremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.12", Bundle.CommandResponderEventParser_snmp_tot_slotinvalid());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.20", Bundle.CommandResponderEventParser_snmp_tot_extenderinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.21", Bundle.CommandResponderEventParser_snmp_tot_extenderremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.50", Bundle.CommandResponderEventParser_snmp_tot_power1());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.51", Bundle.CommandResponderEventParser_snmp_tot_power2());
        VALUELIST.put("1.3.6.1.4.1.38034.2.5.0.60", Bundle.CommandResponderEventParser_snmp_tot_kvmstatus());

        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.1", Bundle.CommandResponderEventParser_snmp_tot_slotinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.2", Bundle.CommandResponderEventParser_snmp_tot_slotremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.3", Bundle.CommandResponderEventParser_snmp_tot_slotinvalid());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.4", Bundle.CommandResponderEventParser_snmp_tot_kvmstatus());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.5", Bundle.CommandResponderEventParser_snmp_tot_power());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.6", Bundle.CommandResponderEventParser_snmp_tot_temperature());

        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.1", Bundle.CommandResponderEventParser_multiviewer_tot_status());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.10", Bundle.CommandResponderEventParser_multiviewer_tot_power1());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.11", Bundle.CommandResponderEventParser_multiviewer_tot_power2());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.20", Bundle.CommandResponderEventParser_multiviewer_tot_switch());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.30", Bundle.CommandResponderEventParser_multiviewer_tot_insertOut());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.31", Bundle.CommandResponderEventParser_multiviewer_tot_removeOut());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.40", Bundle.CommandResponderEventParser_multiviewer_tot_changeIn());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.50", Bundle.CommandResponderEventParser_multiviewer_tot_edid());
    }
}
