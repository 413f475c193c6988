/*
 * Stand-in for an IP extender, the device the Tera tool's IP extender finder (tera.ip.extender)
 * lists and configures. Replaces the extender's UDP configuration service:
 *   GET_IPEXTCFG  1b 28 79 size [own address, broadcast address]  (broadcast from the finder to
 *                 ports 52100 and 6001, answered to port 5558 of the sender; a unicast request of
 *                 IpExtenderController is answered to its own port)
 *   reply         1b 29 79 size, id, MAC 1, MAC 2, host name (32), status, address 1, address 2,
 *                 port 1, port 2 (16 bit), destination 1, destination 2, their ports
 *   SET_IPEXTCFG  1b 28 7a size, the reply's fields from the host name on: kept and answered from then on
 *   SET_RESET     1b 3c 45 on port + 100 (52100 itself for 52100): the extender restarts
 * All numbers little-endian, as the tool's CfgReader/CfgWriter read and write them.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class IpExtenderStandIn implements Closeable {

    static final int FINDER_REPLY_PORT = 5558;

    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final int id;
    private final byte[] mac;
    /** The settings from the host name on, as SET_IPEXTCFG sends them (60 bytes). */
    private byte[] settings;

    /**
     * @param bind the extender's address (its address 1 in the reply)
     * @param port its configuration port (the finder asks 52100 and 6001); port + 100 takes the restart
     */
    IpExtenderStandIn(final InetAddress bind, final InetAddress listen, final int port, final int id, final String hostname) throws IOException {
        this.id = id;
        this.mac = new byte[]{0x02, 0, 0, 0, 0x10, (byte) id};
        settings = new Frames.Writer().text(hostname, 32).u32(1)
                .bytes(bind.getAddress()).bytes(new byte[4]).u16(port).u16(0)
                .bytes(new byte[4]).bytes(new byte[4]).u16(0).u16(0).toBytes();
        for (int p : port == 52100 || port == 0 ? new int[]{port} : new int[]{port, port + 100}) {
            final DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.setBroadcast(true);
            s.bind(new InetSocketAddress(listen, p));
            sockets.add(s);
            final Thread t = new Thread(() -> run(s), "ip-extender-" + p);
            t.setDaemon(true);
            t.start();
        }
        MatrixStandIn.log("IP extender %d \"%s\" on UDP %s:%d (restart on %d)", id, hostname, listen.getHostAddress(), port, port == 52100 ? port : port + 100);
    }

    /** The configuration port (the one chosen for port 0). */
    int port() {
        return sockets.get(0).getLocalPort();
    }

    private void run(final DatagramSocket socket) {
        final byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                final DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                socket.receive(p);
                handle(socket, Arrays.copyOf(buffer, p.getLength()), p);
            } catch (IOException ex) {
                if (!socket.isClosed()) {
                    MatrixStandIn.log("IP extender: %s", ex.getMessage());
                }
            }
        }
    }

    private synchronized void handle(final DatagramSocket socket, final byte[] b, final DatagramPacket p) throws IOException {
        if (b.length < 3 || (b[0] & 0xff) != Frames.ESC) {
            return;
        }
        final int family = b[1] & 0xff, command = b[2] & 0xff;
        if (family == Frames.SYSTEM && command == 0x79) {
            // a broadcast carries the sender's and the broadcast address; the finder listens on 5558
            final boolean broadcast = b.length > 5;
            final int replyPort = broadcast ? FINDER_REPLY_PORT : p.getPort();
            final byte[] reply = reply();
            socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), replyPort));
            MatrixStandIn.log("IP extender %d: GET_IPEXTCFG from %s -> reply to port %d", id, p.getSocketAddress(), replyPort);
        } else if (family == Frames.SYSTEM && command == 0x7a && b.length >= 5 + settings.length) {
            settings = Arrays.copyOfRange(b, 5, 5 + settings.length);
            MatrixStandIn.log("IP extender %d: SET_IPEXTCFG from %s, host name \"%s\"", id, p.getSocketAddress(),
                    new String(Frames.cstring(settings, 0, 32), Frames.CHARSET));
        } else if (family == Frames.PIC && command == 0x45) {
            MatrixStandIn.log("IP extender %d: SET_RESET from %s (restarts with its settings)", id, p.getSocketAddress());
        }
    }

    private byte[] reply() {
        final byte[] payload = new Frames.Writer().u32(id).bytes(mac).bytes(new byte[6]).bytes(settings).toBytes();
        final byte[] frame = new byte[5 + payload.length];
        frame[0] = Frames.ESC;
        frame[1] = 0x29;
        frame[2] = 0x79;
        frame[3] = (byte) frame.length;
        frame[4] = (byte) (frame.length >> 8);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        return frame;
    }

    @Override
    public void close() {
        sockets.forEach(DatagramSocket::close);
    }
}
