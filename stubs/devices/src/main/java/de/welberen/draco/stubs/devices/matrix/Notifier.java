/*
 * Stand-in for the KVM matrix switch: its monitoring output. A matrix sends syslog messages and
 * SNMP traps to the servers named in its active configuration (system record: syslog servers 1
 * and 2, SNMP trap receivers 1 and 2, as the Tera tool's SyslogData/SnmpData read them); the
 * tool's syslog server (syslog.server.UdpSyslogServer) and trap receiver (snmp.JPanelSnmp) show
 * them under Monitoring. Replaces the matrix firmware's syslog client and SNMP agent (traps sent
 * with snmp4j, v2c, community "public").
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

final class Notifier implements Closeable {

    /** Syslog severities (RFC 5424) the stand-in uses. */
    static final int ERROR = 3, WARNING = 4, NOTICE = 5, INFO = 6;

    /** Trap OIDs the tool's CommandResponderEventParser names. */
    static final String COLD_START = "1.3.6.1.6.3.1.1.5.1";
    static final String AUTH_FAILURE = "1.3.6.1.6.3.1.1.5.5";
    static final String NS_SHUTDOWN = "1.3.6.1.4.1.8072.4.0.2";
    static final String NS_RESTART = "1.3.6.1.4.1.8072.4.0.3";
    static final String MATRIX = "1.3.6.1.4.1.38034.1.5.0.";
    static final String VALUE = "1.3.6.1.4.1.38034.1.4.";

    /** SnmpData status bits: traps on (0), matrix status (1), board inserted/removed (3, 4), switch command (8). */
    static final int TRAPS = -1, STATUS = 1, BOARD_INSERTED = 3, BOARD_REMOVED = 4, SWITCH = 8;

    /** Offsets in the system record (configuration 4.x/5.x) of syslog 1/2 and SNMP 1/2. */
    private static final int[] SYSLOG = {336, 368};
    private static final int[] SNMP = {400, 424};

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private final MatrixState state;
    private final DatagramSocket syslogSocket;
    private final Snmp snmp;
    private final long start = System.currentTimeMillis();

    Notifier(final MatrixState state, final InetAddress bind) throws IOException {
        this.state = state;
        syslogSocket = new DatagramSocket(new InetSocketAddress(bind, 0));
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(bind, 0)));
        snmp.listen();
    }

    /**
     * Writes syslog server 1 or SNMP trap receiver 1 into a system record, enabled with all levels
     * or trap kinds (--syslog / --snmp-trap).
     */
    static void configure(final byte[] system, final boolean syslog, final InetAddress address, final int port) {
        final int base = syslog ? SYSLOG[0] : SNMP[0];
        if (system.length < base + 32) {
            return;
        }
        Frames.putU32(system, base, syslog ? 64 : 0x7fffffff);
        final byte[] a = address.getAddress();
        for (int i = 0; i < 4; i++) {
            Frames.putU32(system, base + 16 - 4 * i, a[i] & 0xff);
        }
        Frames.putU32(system, base + 20, port);
        if (syslog) {
            Frames.putU32(system, base + 24, 16); // facility local0
            Frames.putU32(system, base + 28, 31); // debug, info, notice, warning, error
        }
    }

    /** Sends a syslog message to the enabled syslog servers whose level mask takes the severity. */
    void syslog(final int severity, final String msgId, final String text) {
        final byte[] system = state.config().system();
        final int levelBit = severity <= ERROR ? 16 : severity == WARNING ? 8 : severity == NOTICE ? 4 : severity == INFO ? 2 : 1;
        for (int base : SYSLOG) {
            if (system.length < base + 32 || (Frames.u32(system, base) & 64) == 0 || (Frames.u32(system, base + 28) & levelBit) == 0) {
                continue;
            }
            final InetAddress to = address(system, base);
            final int port = Frames.u32(system, base + 20);
            if (to == null || port <= 0 || port > 0xffff) {
                continue;
            }
            final int facility = Frames.u32(system, base + 24);
            final int pri = (facility >= 0 && facility < 24 ? facility : 16) * 8 + severity;
            final String host = state.config().deviceName().isEmpty() ? "matrix" : state.config().deviceName().replace(' ', '_');
            final String line = String.format("<%d>1 %s %s matrix - %s - %s", pri, OffsetDateTime.now().format(TIME), host, msgId, text);
            final byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
            try {
                syslogSocket.send(new DatagramPacket(bytes, bytes.length, to, port));
                MatrixStandIn.log("syslog to %s:%d: %s", to.getHostAddress(), port, line);
            } catch (IOException ex) {
                MatrixStandIn.log("syslog to %s:%d failed: %s", to.getHostAddress(), port, ex.getMessage());
            }
        }
    }

    /**
     * Sends a v2c trap (sysUpTime, snmpTrapOID, then the OID/value pairs; an Integer value is sent
     * as Integer32) to the receivers with traps on and the category's bit set (TRAPS: any).
     */
    void trap(final int category, final String trapOid, final Object... oidsAndValues) {
        final byte[] system = state.config().system();
        for (int base : SNMP) {
            if (system.length < base + 24) {
                continue;
            }
            final int status = Frames.u32(system, base);
            if ((status & 1) == 0 || category >= 0 && (status & 1 << category) == 0) {
                continue;
            }
            final InetAddress to = address(system, base);
            final int port = Frames.u32(system, base + 20);
            if (to == null || port <= 0 || port > 0xffff) {
                continue;
            }
            final PDU pdu = new PDU();
            pdu.setType(PDU.TRAP);
            pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks((System.currentTimeMillis() - start) / 10)));
            pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
            for (int i = 0; i + 1 < oidsAndValues.length; i += 2) {
                final Object v = oidsAndValues[i + 1];
                pdu.add(new VariableBinding(new OID((String) oidsAndValues[i]),
                        v instanceof Integer ? new Integer32((Integer) v) : new OctetString(String.valueOf(v))));
            }
            final CommunityTarget target = new CommunityTarget(new UdpAddress(to, port), new OctetString("public"));
            target.setVersion(SnmpConstants.version2c);
            try {
                snmp.send(pdu, target);
                MatrixStandIn.log("trap %s to %s:%d", trapOid, to.getHostAddress(), port);
            } catch (IOException ex) {
                MatrixStandIn.log("trap to %s:%d failed: %s", to.getHostAddress(), port, ex.getMessage());
            }
        }
    }

    /** The server address of a syslog/SNMP entry: four ints from +4, the last one the first byte; null for 0.0.0.0. */
    private static InetAddress address(final byte[] system, final int base) {
        final byte[] a = new byte[4];
        for (int i = 0; i < 4; i++) {
            a[i] = (byte) Frames.u32(system, base + 16 - 4 * i);
        }
        try {
            return a[0] == 0 && a[1] == 0 && a[2] == 0 && a[3] == 0 ? null : InetAddress.getByAddress(a);
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        syslogSocket.close();
        snmp.close();
    }
}
