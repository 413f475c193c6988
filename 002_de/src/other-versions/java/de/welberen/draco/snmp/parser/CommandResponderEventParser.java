/*
 * Turns an SNMP4J trap event into one SnmpData record for display. parse fills in the date, the
 * uptime, the host, the trap type text and a starting status from the PDU header. It then passes
 * each remaining variable binding to parseMessage, which picks a device-family parser based on the
 * enterprise subtree of the OID. Each family parser turns one binding into a text fragment and a
 * status. It hands both to updateSnmpData, which appends the text to the trap message and only
 * ever raises the stored status. VALUELIST and GenericTrap are read-only lookup tables used to
 * build the trap type text.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;
import de.welberen.draco.snmp.data.SnmpData.Status;
import de.welberen.draco.snmp.parser.multiviewer.MultiviewerPower1;
import de.welberen.draco.snmp.parser.multiviewer.MultiviewerPower2;
import de.welberen.draco.snmp.parser.multiviewer.MultiviewerStatus;
import de.welberen.draco.snmp.parser.multiviewer.MultiviewerSwitchMode;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Utility class to parse a SNMP trap message.
 */
public final class CommandResponderEventParser {
    
    private static final Logger LOG = System.getLogger(CommandResponderEventParser.class.getName());
    /**
     * Maps a notification OID string to the text stored as the trap type. It is read for the
     * snmpTrapOID.0 value of v2c/v3 traps and for the key built from a v1 enterprise OID plus
     * ".0." plus the specific trap number. Keys must match the full dotted string exactly.
     */
    private static final HashMap<String, String> VALUELIST = new HashMap<>();
    /**
     * A v1 enterprise OID equal to this one gets its binding OIDs rewritten from a ".255" suffix
     * to ".0". Every other enterprise gets ".0" appended instead.
     */
    private static final String SNMPENTERPRISEOID = "1.3.6.1.4.1.38034.2.5";
    /**
     * The suffix pair used by that rewrite in parse, so that v1 binding OIDs end in the ".0" form
     * that the family parsers switch on.
     */
    private static final String LASTINDEX255 = ".255";
    private static final String LASTINDEX0 = ".0";
    /**
     * sysUpTime.0 from SNMPv2-MIB. Its value is copied as text into the uptime of non-v1 traps.
     */
    private static final String OIDUPTIME = "1.3.6.1.2.1.1.3.0";
    /**
     * snmpTrapOID.0 from SNMPv2-MIB. Its value is the OID of the notification and selects both the
     * trap type text and the starting status.
     */
    private static final String OIDTYPEOFTRAP = "1.3.6.1.6.3.1.1.4.1.0";
    
    static {
        // draco matrix specific traps
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.1", Bundle.CommandResponderEventParser_tot_status());
        // Different families map to the same display text in places. For example, the linux and
        // pic slot, kvm, power, temperature, extender and fan entries call the same Bundle
        // methods, so the type text alone does not tell those families apart.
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
        VALUELIST.put("1.3.6.1.4.1.38034.1.5.0.60", Bundle.CommandResponderEventParser_tot_extenderstatus());
        // Net SNMP specific traps
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.1", Bundle.CommandResponderEventParser_tot_nsNotifyStart());
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.2", Bundle.CommandResponderEventParser_tot_nsNotifyShutdown());
        VALUELIST.put("1.3.6.1.4.1.8072.4.0.3", Bundle.CommandResponderEventParser_tot_nsNotifyRestart());       
        // Default SNMP traps
        VALUELIST.put("1.3.6.1.6.3.1.1.5.1", Bundle.CommandResponderEventParser_tot_coldStart());
        VALUELIST.put("1.3.6.1.6.3.1.1.5.2", Bundle.CommandResponderEventParser_tot_warmStart());
        VALUELIST.put("1.3.6.1.6.3.1.1.5.5", Bundle.CommandResponderEventParser_tot_authenticationFailure());
        // nios specific traps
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
        // linux specific traps
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.1", Bundle.CommandResponderEventParser_snmp_tot_slotinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.2", Bundle.CommandResponderEventParser_snmp_tot_slotremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.3", Bundle.CommandResponderEventParser_snmp_tot_slotinvalid());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.4", Bundle.CommandResponderEventParser_snmp_tot_kvmstatus());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.5", Bundle.CommandResponderEventParser_snmp_tot_power());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.6", Bundle.CommandResponderEventParser_snmp_tot_temperature());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.7", Bundle.CommandResponderEventParser_snmp_tot_extenderstatus());
        VALUELIST.put("1.3.6.1.4.1.38034.4.5.0.8", Bundle.CommandResponderEventParser_snmp_tot_fan());
        // pic specific traps
        VALUELIST.put("1.3.6.1.4.1.38034.5.5.0.1", Bundle.CommandResponderEventParser_snmp_tot_slotinserted());
        VALUELIST.put("1.3.6.1.4.1.38034.5.5.0.2", Bundle.CommandResponderEventParser_snmp_tot_slotremoved());
        VALUELIST.put("1.3.6.1.4.1.38034.5.5.0.3", Bundle.CommandResponderEventParser_snmp_tot_slotinvalid());
        VALUELIST.put("1.3.6.1.4.1.38034.5.5.0.4", Bundle.CommandResponderEventParser_snmp_tot_kvmstatus());
        VALUELIST.put("1.3.6.1.4.1.38034.5.5.0.5", Bundle.CommandResponderEventParser_snmp_tot_power());
        VALUELIST.put("1.3.6.1.4.1.38034.5.5.0.6", Bundle.CommandResponderEventParser_snmp_tot_temperature());
        VALUELIST.put("1.3.6.1.4.1.38034.5.5.0.7", Bundle.CommandResponderEventParser_snmp_tot_extenderstatus());
        VALUELIST.put("1.3.6.1.4.1.38034.5.5.0.8", Bundle.CommandResponderEventParser_snmp_tot_fan());
        // multiviewer specific traps
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.1", Bundle.CommandResponderEventParser_multiviewer_tot_status());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.10", Bundle.CommandResponderEventParser_multiviewer_tot_power1());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.11", Bundle.CommandResponderEventParser_multiviewer_tot_power2());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.20", Bundle.CommandResponderEventParser_multiviewer_tot_switch());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.30", Bundle.CommandResponderEventParser_multiviewer_tot_insertOut());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.31", Bundle.CommandResponderEventParser_multiviewer_tot_removeOut());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.40", Bundle.CommandResponderEventParser_multiviewer_tot_changeIn());
        VALUELIST.put("1.3.6.1.4.1.38034.3.5.0.50", Bundle.CommandResponderEventParser_multiviewer_tot_edid());
    }
    
    /**
     * SNMPv1 generic-trap codes 0 to 6 as carried in the v1 trap PDU, each paired with its display
     * text. The id is what valueOf(int) matches against.
     */
    enum GenericTrap {
        COLDSTART(0, Bundle.CommandResponderEventParser_tot_coldStart()),
        WARMSTART(1, Bundle.CommandResponderEventParser_tot_warmStart()),
        LINKDOWN(2, Bundle.CommandResponderEventParser_tot_linkDown()),
        LINKUP(3, Bundle.CommandResponderEventParser_tot_linkUp()),
        AUTHENTICATIONFAILURE(4, Bundle.CommandResponderEventParser_tot_authenticationFailure()),
        EGPNEIGHBORLOSS(5, Bundle.CommandResponderEventParser_tot_egpNeighborLoss()),
        /**
         * parse only looks up ids below 6, so this constant is never resolved there. Its empty
         * name is never shown as a trap type.
         */
        ENTERPRISESPECIFIC(6, "");
        
        private final int id;
        private final String name;
        
        private GenericTrap(int id, String name) {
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
         * Finds the constant by a linear scan over values(). This int overload sits beside the
         * enum's built-in valueOf(String), which is unrelated.
         */
        public static GenericTrap valueOf(int id) {
            for (GenericTrap gt : GenericTrap.values()) {
                if (gt.getId() == id) {
                    return gt;
                }
            }
            // Any id outside 0 to 6 ends up here. parse catches this exception and turns it into
            // an unknown-trap type text.
            throw new UnsupportedOperationException();
        }
    }
    
    private CommandResponderEventParser() {}
    
    /**
     * Builds a new SnmpData for each event and returns it. A v1 PDU takes the PDUv1 branch, which
     * reads the header fields. Any other PDU type takes the first branch, which reads the uptime
     * and trap OID from the bindings. Both branches set the date to the time of parsing, not to
     * any time carried in the trap.
     */
    public static SnmpData parse(CommandResponderEvent message) {
        SnmpData snmpData = new SnmpData();
        // Only PDU.V1TRAP is told apart here. Every other PDU type, including v2c/v3 notifications
        // and informs, is read through the binding-based branch.
        if (message.getPDU().getType() != PDU.V1TRAP) {
            PDU pdu = message.getPDU();
            // getBindingList keeps the bindings whose OID starts with the given prefix. The empty
            // OID is a prefix of every OID, so this returns all bindings in PDU order.
            List<VariableBinding> oids = pdu.getBindingList(new OID(""));
            // set current date
            snmpData.setDate(new Date());
            // determine the uptime of the device
            for (VariableBinding vb : oids) {
                // Takes the first sysUpTime.0 binding wherever it sits in the list. If none is
                // present, the uptime is not set by this method.
                if (vb.getOid().toString().equals(OIDUPTIME)) {
                    snmpData.setUptime(vb.getVariable().toString());
                    break;
                }
            }
            // determine the host
            snmpData.setHost(message.getPeerAddress().toString().split("/")[0]);
            // determine the type of the trap
            for (VariableBinding vb : oids) {
                // The host stored just above is the peer address text before its first '/', which
                // drops the port part. Only the first snmpTrapOID.0 binding is used. If there is
                // none, neither the trap type nor the status is set here.
                if (!vb.getOid().toString().equals(OIDTYPEOFTRAP)) {
                    continue;
                }
                // The variable of snmpTrapOID.0 is itself an OID. Its dotted text is the lookup
                // key.
                String oid = vb.getVariable().toString();
                // An OID missing from VALUELIST is shown as its raw dotted text rather than left
                // empty.
                if (VALUELIST.containsKey(oid)) {
                    snmpData.setTypeOfTrap(VALUELIST.get(oid));
                } else {
                    snmpData.setTypeOfTrap(oid);
                }
                // default color is Status.INFO
                switch (oid) {
                    // warmStart, the two Net-SNMP shutdown and restart notifications, and
                    // authenticationFailure start at WARNING. Every other trap OID starts at INFO.
                    // updateSnmpData can later raise this but never lower it.
                    case "1.3.6.1.6.3.1.1.5.2":
                    case "1.3.6.1.4.1.8072.4.0.2":
                    case "1.3.6.1.4.1.8072.4.0.3":
                    case "1.3.6.1.6.3.1.1.5.5":
                        snmpData.setStatus(Status.WARNING);
                        break;
                    default:
                        snmpData.setStatus(Status.INFO);
                        break;
                }
                // Stops after the first match, so a second snmpTrapOID.0 binding cannot override
                // the type or the status.
                break;
            }
            // Starts at index 2, on the assumption that sysUpTime.0 and snmpTrapOID.0 are the
            // first two bindings, as the standard notification layout puts them. With three
            // bindings, only index 2 is parsed. With two or fewer, nothing is parsed, and the trap
            // message is left as SnmpData holds it.
            if (oids.size() >= 2) {
                for (int i = 2; i < oids.size(); i++) {
                    parseMessage(oids.get(i).getOid().toString(), oids.get(i).getVariable(), snmpData);
                }
            }
            // Stores the numeric security model of the event converted to text, not the string
            // used for v1 below.
            snmpData.setSNMPVersion(String.valueOf(message.getSecurityModel()));
            return snmpData;
        } else {
            // Cast is valid because the type check above matched V1TRAP.
            PDUv1 pdu = (PDUv1) message.getPDU();
            // set current date
            snmpData.setDate(new Date());
            // determine the uptime of the device
            snmpData.setUptime(parseTime(pdu.getTimestamp()));
            // determine the host
            snmpData.setHost(pdu.getAgentAddress().toString());
            // determine the type of the trap
            if (pdu.getGenericTrap() < GenericTrap.ENTERPRISESPECIFIC.getId()) {
                // Codes below 6 are generic traps. A code of 6 or more goes to the
                // enterprise-specific branch. A negative code still enters here, and valueOf
                // rejects it.
                try {
                    GenericTrap gt = GenericTrap.valueOf(pdu.getGenericTrap());
                    snmpData.setTypeOfTrap(gt.getName());
                    // warmStart, linkDown, authenticationFailure and egpNeighborLoss start at
                    // WARNING. coldStart and linkUp start at INFO. No bindings are parsed for
                    // generic traps, so the message stays as SnmpData holds it.
                    switch (gt) {
                        case WARMSTART:
                        case LINKDOWN:
                        case AUTHENTICATIONFAILURE:
                        case EGPNEIGHBORLOSS:
                            snmpData.setStatus(SnmpData.Status.WARNING);
                            break;
                        default:
                            snmpData.setStatus(Status.INFO);
                            break;
                    }
                } catch (UnsupportedOperationException ex) {
                    // Reached only for a negative generic code. For example, -1 has no matching
                    // id, so the unknown-OID text is built from the number and an empty value, and
                    // the status is not set.
                    snmpData.setTypeOfTrap(Bundle.CommandResponderEventParser_snmp_unknownoid(pdu.getGenericTrap(), ""));
                }
            } else {
                // Enterprise-specific v1 trap. Unlike the other branch, every binding is parsed,
                // starting at index 0.
                List<VariableBinding> oids = pdu.getBindingList(new OID(""));
                // Builds the key that the v2 trap OID would have. For example, enterprise
                // 1.3.6.1.4.1.38034.1.5 with specific trap 2 gives "1.3.6.1.4.1.38034.1.5.0.2",
                // which is the matrix temperature entry.
                StringBuilder sb = new StringBuilder(pdu.getEnterprise().toString());
                sb.append(".0.").append(pdu.getSpecificTrap());
                // A key missing from VALUELIST makes get return null, so the trap type is set to
                // null rather than to the raw OID as in the other branch.
                snmpData.setTypeOfTrap(VALUELIST.get(sb.toString()));
                // No status is set directly in this branch. The status comes from whatever
                // SnmpData starts with, raised by the binding parsers through updateSnmpData.
                if (pdu.getEnterprise().toString().equals(SNMPENTERPRISEOID)) {
                    for (VariableBinding vb : oids) {
                        String oid = vb.getOid().toString();
                        // For example, "1.3.6.1.4.1.38034.2.4.1.255" becomes
                        // "1.3.6.1.4.1.38034.2.4.1.0". endsWith guarantees that the last ".255" is
                        // the suffix, so lastIndexOf cuts only that. Other OIDs pass through
                        // unchanged.
                        if (oid.endsWith(LASTINDEX255)) {
                            int idx = oid.lastIndexOf(LASTINDEX255);
                            oid = oid.substring(0, idx) + LASTINDEX0;  
                        }
                        parseMessage(oid, vb.getVariable(), snmpData);
                    }
                } else {                    
                    for (VariableBinding vb : oids) {
                        // For example, "1.3.6.1.4.1.38034.1.4.2" becomes
                        // "1.3.6.1.4.1.38034.1.4.2.0", which matches the matrix temperature case.
                        // An OID that already ends in ".0" gets a second ".0" appended.
                        parseMessage(vb.getOid().toString() + LASTINDEX0, vb.getVariable(), snmpData);
                    }
                }
            }
            // Every v1 trap is labelled "1", whereas the other branch stores the security model
            // number.
            snmpData.setSNMPVersion("1");
            return snmpData;
        }
    }
    
    /**
     * Formats a count of hundredths of a second as uptime text. It divides by the centisecond size
     * of each unit in turn, from the largest down, keeping the remainder each time. The last
     * remainder is the hundredths.
     */
    private static String parseTime(long centisSinceStartup) {
        long days;
        long hours;
        long minutes;
        long seconds;
        long secondsInCentis = 100;
        long minutesInCentis = secondsInCentis * 60;
        long hoursInCentis = minutesInCentis * 60;
        long daysInCentis = hoursInCentis * 24;
        
        // more than one day
        if (centisSinceStartup >= daysInCentis) {
            // For example, 8646123 centis is at least one day of 8640000. That gives 1 day with
            // 6123 left over, then 0 hours, 1 minute with 123 left, 1 second with 23 left. The
            // result is "1 days, 00:01:01.23".
            days = centisSinceStartup / daysInCentis;
            centisSinceStartup %= daysInCentis;
            hours = centisSinceStartup / hoursInCentis;
            centisSinceStartup %= hoursInCentis;
            minutes = centisSinceStartup / minutesInCentis;
            centisSinceStartup %= minutesInCentis;
            seconds = centisSinceStartup / secondsInCentis;
            centisSinceStartup %= secondsInCentis;
            // Uses the word "days" for every count, and pads the hour, minute, second and
            // hundredths fields to two digits.
            return String.format("%d days, %02d:%02d:%02d.%02d", days, hours, minutes, seconds, centisSinceStartup);
        }
        // Under one day the days field is dropped. For example, 366150 centis gives 1 hour with
        // 6150 left, 1 minute with 150 left, and 1 second with 50 left, which is "1:01:01.50". The
        // hours are not padded here.
        hours = centisSinceStartup / hoursInCentis;
        centisSinceStartup %= hoursInCentis;
        minutes = centisSinceStartup / minutesInCentis;
        centisSinceStartup %= minutesInCentis;
        seconds = centisSinceStartup / secondsInCentis;
        centisSinceStartup %= secondsInCentis;
        return String.format("%d:%02d:%02d.%02d", hours, minutes, seconds, centisSinceStartup);
    }
    
    /**
     * Routes one binding by the subtree under 1.3.6.1.4.1.38034: .1 is matrix, .2 is nios, .3 is
     * multiviewer, .4 is linux and .5 is pic. Anything else is handled inline.
     */
    private static void parseMessage(String oid, Variable value, SnmpData snmpData) {
        // The trailing dot in each prefix keeps subtrees apart. For example, ".38034.1." does not
        // match an OID under ".38034.10.".
        if (oid.startsWith("1.3.6.1.4.1.38034.1.")) {
            parseMatrixMessage(oid, value, snmpData);
        } else if (oid.startsWith("1.3.6.1.4.1.38034.2.")) {
            parseSnmpNiosMessage(oid, value, snmpData);
        } else if (oid.startsWith("1.3.6.1.4.1.38034.3.")) {
            parseMultiviewerMessage(oid, value, snmpData);
        } else if (oid.startsWith("1.3.6.1.4.1.38034.4.")) {
            parseSnmpLinuxMessage(oid, value, snmpData);
        } else if (oid.startsWith("1.3.6.1.4.1.38034.5.")) {
            parseSnmpPicMessage(oid, value, snmpData);
        } else {
            String message = "";
            Status status = Status.INFO;
            switch (oid) {
                // snmpTrapEnterprise.0 is dropped without adding any text. It is the only binding
                // in this class that does not reach updateSnmpData.
                case "1.3.6.1.6.3.1.1.4.3.0":  // enterprise oid
                    return;
                default:
                    LOG.log(Level.INFO, "unknown oid: {0}", oid);
                    // Every other foreign OID is logged and still added to the trap message as
                    // unknown-OID text with INFO, so no binding is lost silently.
                    message = Bundle.CommandResponderEventParser_snmp_unknownoid(oid, value.toString());
                    updateSnmpData(message, status, snmpData);
            }
        }
    }
    
    /**
     * Converts one matrix binding into message text and a status. The status starts at INFO and is
     * set by the enum lookup or by the case itself. Every path, including unknown OIDs, ends in a
     * single updateSnmpData call.
     */
    private static void parseMatrixMessage(String oid, Variable value, SnmpData snmpData) {
        String message = "";
        SnmpData.Status status = Status.INFO;
        // load the type of the trap
        switch (oid) {
            case "1.3.6.1.4.1.38034.1.4.1.0":  // matrix status
                // Coded values are turned into display text and a status by the MatrixStatus
                // lookup from value.toInt(). What getValue does with an unlisted code depends on
                // that enum, and nothing here catches it.
                MatrixStatus ms = MatrixStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_status(ms.getDisplayName());
                status = ms.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.1.4.2.0":  // matrix temperature
                // The temperature is passed as a plain int, so this case always stays at INFO,
                // unlike the nios and linux temperature cases, which go through an enum lookup.
                message = Bundle.CommandResponderEventParser_matrixtemp(value.toInt());
                break;
            case "1.3.6.1.4.1.38034.1.4.10.0":  // slot inserted
                message = Bundle.CommandResponderEventParser_slotinserted(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.11.0":  // slot removed
                message = Bundle.CommandResponderEventParser_slotremoved(value.toString());
                // Removal cases raise the status to WARNING, and an invalid slot raises it to
                // ERROR. Insertion cases keep INFO.
                status = Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.1.4.12.0":  // slot invalid
                message = Bundle.CommandResponderEventParser_slotinvalid(value.toString());
                status = Status.ERROR;
                break;
            case "1.3.6.1.4.1.38034.1.4.20.0":  // extender inserted
                message = Bundle.CommandResponderEventParser_extenderinserted(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.21.0":  // extender removed
                message = Bundle.CommandResponderEventParser_extenderremoved(value.toString());
                status = Status.WARNING;
                break;
            // Unlike extender insertion, an inserted extender port is reported at WARNING, the
            // same as its removal.
            case "1.3.6.1.4.1.38034.1.4.22.0":  // extender port inserted
                message = Bundle.CommandResponderEventParser_extenderportinserted(value.toString());
                status = Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.1.4.23.0":  // extender port removed
                message = Bundle.CommandResponderEventParser_extenderportremoved(value.toString());
                status = Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.1.4.30.0":  // user id
                message = Bundle.CommandResponderEventParser_userid(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.31.0":  // console id
                message = Bundle.CommandResponderEventParser_conid(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.32.0":  // cpu id to connect
                message = Bundle.CommandResponderEventParser_cpuidtoconnect(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.33.0":  // console id to connect
                message = Bundle.CommandResponderEventParser_conidtoconnect(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.34.0":   // mode to connect
                ConnectedMode cm = ConnectedMode.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_modetoconnect(cm.getDisplayName());
                status = cm.getErrorCode();
                break;
            // The four power supply OIDs share one message form, so the text does not say which
            // supply the value belongs to.
            case "1.3.6.1.4.1.38034.1.4.50.0":  // power supply 1
            case "1.3.6.1.4.1.38034.1.4.51.0":  // power supply 2
            case "1.3.6.1.4.1.38034.1.4.52.0":  // power supply 3
            case "1.3.6.1.4.1.38034.1.4.53.0":  // power supply 4
                PowerSupply ps = PowerSupply.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_powersupply(ps.getDisplayName());
                status = ps.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.1.4.60.0":  // extender port
                message = Bundle.CommandResponderEventParser_extenderport(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.61.0":  // extender id
                message = Bundle.CommandResponderEventParser_extenderid(value.toString());
                break;
            case "1.3.6.1.4.1.38034.1.4.62.0":  // extender status
                try {
                    // The value must be an OctetString of at least four bytes, because only the
                    // byte at index 3 is looked up. Only UnsupportedOperationException from that
                    // lookup is turned into the unknown-status text, and the status stays INFO.
                    String linkStatus = ModuleLinkStatus.getValue(((OctetString) value).get(3));
                    message = Bundle.CommandResponderEventParser_snmp_extenderstatus_value(linkStatus);
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_unknown(value.toString());
                }
                break;
            // Fan 1 and fan 2 status share one case and one message form, and take their status
            // from the FanStatus lookup. The matching speed OIDs are handled separately below.
            case "1.3.6.1.4.1.38034.1.4.40.0":  // Fan 1 status
            case "1.3.6.1.4.1.38034.1.4.42.0":  // Fan 2 status
                FanStatus fs = FanStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_fanstatus(fs.getDisplayName());
                status = fs.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.1.4.41.0":  // Fan 1 speed
            case "1.3.6.1.4.1.38034.1.4.43.0":  // Fan 2 speed
                // A fan speed is reported as a number only, and leaves the status at INFO.
                message = Bundle.CommandResponderEventParser_fanspeed(value.toInt());
                break;
            default:
                message = Bundle.CommandResponderEventParser_snmp_unknownoid(oid, value.toString());
                LOG.log(Level.INFO, "unknown oid: {0}", oid);
                break;
        }
        updateSnmpData(message, status, snmpData);
    }
    
    /**
     * Same pattern as parseMatrixMessage for the nios subtree. In v1 traps these OIDs arrive with
     * their ".255" suffix already rewritten to ".0" by parse.
     */
    private static void parseSnmpNiosMessage(String oid, Variable value, SnmpData snmpData) {
        String message = "";
        SnmpData.Status status = Status.INFO;
        // load the type of the trap
        switch (oid) {
            case "1.3.6.1.4.1.38034.2.4.1.0":  // matrix status
                // Here the matrix status and temperature go through SNMP-specific enums, so both
                // can raise the status. The matrix parser above reports its temperature as a raw
                // int instead.
                SNMPMatrixStatus snmpms = SNMPMatrixStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_status(snmpms.getDisplayName());
                status = snmpms.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.2.4.2.0":  // matrix temperature
                SNMPTemperature snmpt = SNMPTemperature.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temperature(snmpt.getDisplayName());
                status = snmpt.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.2.4.10.0":  // slot inserted
                message = Bundle.CommandResponderEventParser_snmp_slotinserted(value.toString());
                break;
            case "1.3.6.1.4.1.38034.2.4.11.0":  // slot removed
                message = Bundle.CommandResponderEventParser_snmp_slotremoved(value.toString());
                status = Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.2.4.12.0":  // slot invalid
                message = Bundle.CommandResponderEventParser_snmp_slotinvalid(value.toString());
                status = Status.ERROR;
                break;
            case "1.3.6.1.4.1.38034.2.4.20.0":  // extender inserted
                message = Bundle.CommandResponderEventParser_snmp_extenderinserted(value.toString());
                break;
            case "1.3.6.1.4.1.38034.2.4.21.0":  // extender removed
                message = Bundle.CommandResponderEventParser_snmp_extenderremoved(value.toString());
                status = Status.WARNING;
                break;
            case "1.3.6.1.4.1.38034.2.4.50.0":  // power supply 1
                // Both power supplies use the same SNMPPower lookup and differ only in the message
                // form that names supply 1 or 2.
                SNMPPower snmpp = SNMPPower.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power1status(snmpp.getDisplayName());
                status = snmpp.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.2.4.51.0":  // power supply 2
                SNMPPower snmpp2 = SNMPPower.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power2status(snmpp2.getDisplayName());
                status = snmpp2.getErrorCode();
                break;
            // These two OIDs end in .1 and .2 rather than .0, so they match only when the binding
            // arrives with exactly that suffix.
            case "1.3.6.1.4.1.38034.2.4.60.1":  // kvm id
                message = Bundle.CommandResponderEventParser_snmp_kvmstatus_id(value.toString());
                break;
            case "1.3.6.1.4.1.38034.2.4.60.2":  // kvm status
                try {
                    // An unlisted link code is expected to throw UnsupportedOperationException. It
                    // is then reported as unknown-status text at INFO instead of failing the whole
                    // parse.
                    LinkStatus linkStatus = LinkStatus.getValue(value.toInt());
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_value(linkStatus.getDisplayName());
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_unknown(value.toString());
                }
                break;
            default:
                message = Bundle.CommandResponderEventParser_snmp_unknownoid(oid, value.toString());
                LOG.log(Level.INFO, "unknown oid: {0}", oid);
        }
        updateSnmpData(message, status, snmpData);
    }
    
    /**
     * Same pattern for the linux subtree. The OIDs under .4.3.1.1 tell their fields apart by the
     * last component, for example .0 for the index and .1 for the slot. The .4.4.x.0 OIDs carry
     * power, temperature and fan states.
     */
    private static void parseSnmpLinuxMessage(String oid, Variable value, SnmpData snmpData) {
        String message = "";
        SnmpData.Status status = Status.INFO;
        // load the type of the trap
        switch (oid) {
            case "1.3.6.1.4.1.38034.4.3.1.1.0":  // index
                message = Bundle.CommandResponderEventParser_snmp_index(value.toString());
                break;
            case "1.3.6.1.4.1.38034.4.3.1.1.1":  // slot
                message = Bundle.CommandResponderEventParser_snmp_slot(value.toString());
                break;
            case "1.3.6.1.4.1.38034.4.3.1.1.2":  // extender id
                message = Bundle.CommandResponderEventParser_snmp_extender_id(value.toString());
                break;
            case "1.3.6.1.4.1.38034.4.3.1.1.5":  // link status
                try {
                    LinkStatus linkStatus = LinkStatus.getValue(value.toInt());
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_value(linkStatus.getDisplayName());
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_unknown(value.toString());
                }
                break;
            // As in the matrix extender status case, the value must be an OctetString with at
            // least four bytes, and only the byte at index 3 is decoded.
            case "1.3.6.1.4.1.38034.4.3.1.1.6":  // status
                try {
                    String linkStatus = ModuleLinkStatus.getValue(((OctetString) value).get(3));
                    message = Bundle.CommandResponderEventParser_snmp_extenderstatus_value(linkStatus);
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_unknown(value.toString());
                }
                break;
            case "1.3.6.1.4.1.38034.4.4.1.0":  // power supply 1
                // The linux and pic families use SNMPPower2, while nios uses SNMPPower. The lookup
                // tables are separate per family.
                SNMPPower2 snmpp1 = SNMPPower2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power1status(snmpp1.getDisplayName());
                status = snmpp1.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.4.4.2.0":  // power supply 2
                SNMPPower2 snmpp2 = SNMPPower2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power2status(snmpp2.getDisplayName());
                status = snmpp2.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.4.4.3.0":  // temperature 1
                SNMPTemperature snmpt1 = SNMPTemperature.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temp1status(snmpt1.getDisplayName());
                status = snmpt1.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.4.4.4.0":  // temperature 2
                SNMPTemperature snmpt2 = SNMPTemperature.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temp2status(snmpt2.getDisplayName());
                status = snmpt2.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.4.4.5.0":  // fan 1
                // Each fan has its own message form, and its status comes from Fan2Status.
                Fan2Status fanStatus = Fan2Status.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_fan1status(fanStatus.getDisplayName());
                status = fanStatus.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.4.4.6.0":  // fan 2
                Fan2Status fanStatus2 = Fan2Status.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_fan2status(fanStatus2.getDisplayName());
                status = fanStatus2.getErrorCode();
                break;
            default:
                message = Bundle.CommandResponderEventParser_snmp_unknownoid(oid, value.toString());
                LOG.log(Level.INFO, "unknown oid: {0}", oid);
        }
        updateSnmpData(message, status, snmpData);
    }
    
    /**
     * Same layout as parseSnmpLinuxMessage, with a few differences. It adds the extender link
     * field (.7), reads temperatures through SNMPTemperature2 and reports one fan instead of two.
     */
    private static void parseSnmpPicMessage(String oid, Variable value, SnmpData snmpData) {
        String message = "";
        SnmpData.Status status = Status.INFO;
        // load the type of the trap
        switch (oid) {
            case "1.3.6.1.4.1.38034.5.3.1.1.0":  // index
                message = Bundle.CommandResponderEventParser_snmp_index(value.toString());
                break;
            case "1.3.6.1.4.1.38034.5.3.1.1.1":  // slot
                message = Bundle.CommandResponderEventParser_snmp_slot(value.toString());
                break;
            case "1.3.6.1.4.1.38034.5.3.1.1.2":  // extender id
                message = Bundle.CommandResponderEventParser_snmp_extender_id(value.toString());
                break;
            case "1.3.6.1.4.1.38034.5.3.1.1.5":  // link status
                try {
                    LinkStatus linkStatus = LinkStatus.getValue(value.toInt());
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_value(linkStatus.getDisplayName());
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_unknown(value.toString());
                }
                break;
            case "1.3.6.1.4.1.38034.5.3.1.1.6":  // status
                try {
                    String linkStatus = ModuleLinkStatus.getValue(((OctetString) value).get(3));
                    message = Bundle.CommandResponderEventParser_snmp_extenderstatus_value(linkStatus);
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_kvmstatus_unknown(value.toString());
                }
                break;
            case "1.3.6.1.4.1.38034.5.3.1.1.7":  // extender link
                try {
                    // An extender link code that the lookup rejects with
                    // UnsupportedOperationException becomes its own unknown-link text, not the kvm
                    // unknown text used by the status cases.
                    ExtenderLink extenderLink = ExtenderLink.getValue(value.toInt());
                    message = Bundle.CommandResponderEventParser_snmp_extenderlink_value(extenderLink.getDisplayName());
                } catch (UnsupportedOperationException ex) {
                    message = Bundle.CommandResponderEventParser_snmp_extenderlink_unknown(value.toString());
                }
                break;
            case "1.3.6.1.4.1.38034.5.4.1.0":  // power supply 1
                SNMPPower2 snmpp1 = SNMPPower2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power1status(snmpp1.getDisplayName());
                status = snmpp1.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.5.4.2.0":  // power supply 2
                SNMPPower2 snmpp2 = SNMPPower2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_power2status(snmpp2.getDisplayName());
                status = snmpp2.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.5.4.3.0":  // temperature 1
                // Pic temperatures use SNMPTemperature2, while linux and nios use SNMPTemperature,
                // so the same code can map to different text and status.
                SNMPTemperature2 snmpt1 = SNMPTemperature2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temp1status(snmpt1.getDisplayName());
                status = snmpt1.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.5.4.4.0":  // temperature 2
                SNMPTemperature2 snmpt2 = SNMPTemperature2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_temp2status(snmpt2.getDisplayName());
                status = snmpt2.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.5.4.5.0":  // fan
                Fan2Status fanStatus = Fan2Status.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_snmp_fanstatus(fanStatus.getDisplayName());
                status = fanStatus.getErrorCode();
                break;
            default:
                message = Bundle.CommandResponderEventParser_snmp_unknownoid(oid, value.toString());
                LOG.log(Level.INFO, "unknown oid: {0}", oid);
        }
        updateSnmpData(message, status, snmpData);
    }
    
    /**
     * Same pattern for the multiviewer subtree. Only the status, power and switch mode cases
     * change the status. All the others just format the value text at INFO.
     */
    private static void parseMultiviewerMessage(String oid, Variable value, SnmpData snmpData) {
        String message = "";
        SnmpData.Status status = Status.INFO;
        switch (oid) {
            case "1.3.6.1.4.1.38034.3.4.1.0":  // status
                // Each multiviewer enum supplies both the display name and the status for its
                // coded value.
                MultiviewerStatus multiviewerStatus = MultiviewerStatus.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_multiviewer_status(multiviewerStatus.getDisplayName());
                status = multiviewerStatus.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.3.4.10.0": // power1
                MultiviewerPower1 multiviewerPower1 = MultiviewerPower1.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_multiviewer_power1status(multiviewerPower1.getDisplayName());
                status = multiviewerPower1.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.3.4.11.0": // power2
                MultiviewerPower2 multiviewerPower2 = MultiviewerPower2.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_multiviewer_power2status(multiviewerPower2.getDisplayName());
                status = multiviewerPower2.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.3.4.20.0": // switched input
                message = Bundle.CommandResponderEventParser_multiviewer_switchIn(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.22.0": // switch mode
                MultiviewerSwitchMode multiviewerSwitchMode = MultiviewerSwitchMode.getValue(value.toInt());
                message = Bundle.CommandResponderEventParser_multiviewer_switchMode(multiviewerSwitchMode.getDisplayName());
                status = multiviewerSwitchMode.getErrorCode();
                break;
            case "1.3.6.1.4.1.38034.3.4.30.0": // output inserted
                message = Bundle.CommandResponderEventParser_multiviewer_insertOut(value.toString());
                break;
            // Unlike the removal cases in the matrix and nios parsers, a removed output stays at
            // INFO.
            case "1.3.6.1.4.1.38034.3.4.31.0": // output removed
                message = Bundle.CommandResponderEventParser_multiviewer_removeOut(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.40.0": // changed input signal
                message = Bundle.CommandResponderEventParser_multiviewer_changeIn(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.41.0": // changed h total
                message = Bundle.CommandResponderEventParser_multiviewer_changedHTotal(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.42.0": // changed v total
                message = Bundle.CommandResponderEventParser_multiviewer_changeVTotal(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.43.0": // changed clock
                message = Bundle.CommandResponderEventParser_multiviewer_changeClk(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.50.0": // edid output
                message = Bundle.CommandResponderEventParser_multiviewer_edidOut(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.51.0": // edid HW
                message = Bundle.CommandResponderEventParser_multiviewer_edidHW(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.52.0": // edid VW
                message = Bundle.CommandResponderEventParser_multiviewer_edidVW(value.toString());
                break;
            case "1.3.6.1.4.1.38034.3.4.53.0": // edid VF
                message = Bundle.CommandResponderEventParser_multiviewer_edidVF(value.toString());
                break;
            default:
                message = Bundle.CommandResponderEventParser_snmp_unknownoid(oid, value.toString());
                LOG.log(Level.INFO, "unknown oid: {0}", oid);
        }
        updateSnmpData(message, status, snmpData);
    }
    
    /**
     * Collects the per-binding results. Trap message fragments are joined with "; " in the order
     * the bindings are parsed, so "A" followed by "B" gives "A; B". The status is kept at the
     * latest-declared Status constant seen so far.
     */
    private static void updateSnmpData(String message, Status status, SnmpData snmpData) {
        // Requires getTrapMessage to return a non-null string before the first call. An empty
        // message means no separator is added.
        if (snmpData.getTrapMessage().isEmpty()) {
            snmpData.setTrapMessage(message);
        } else {
            snmpData.setTrapMessage(snmpData.getTrapMessage() + "; " + message);
        }
        // compareTo uses the declaration order of Status. A result below 1 means the stored status
        // is the same as or earlier than the new one, so it is replaced. The stored status
        // therefore never moves to an earlier constant. The status that parse sets from the trap
        // type acts as the floor.
        if (snmpData.getStatus().compareTo(status) < 1) {
            snmpData.setStatus(status);
        }
    }
}
