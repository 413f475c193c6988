/*
 * Stand-in for the multiviewer device: its device finder answer. The tool's finder sends GET_GRIDINFO
 * (ESC 2A 55, size, its own address, the destination address) over every non-loopback IPv4 interface
 * to the address typed into the finder, and its broadcast listeners wait on UDP 7056 and 7066 for
 * RET_GRIDINFO (ESC 2A 56, size, device address, two words, grid name, device name, version, MAC).
 * On one host the tool holds those ports itself; with a multicast group typed into the finder it opens
 * them shared (MulticastSocket), so this answer joins the same group on the same port and replies to
 * the group. Until the tool has switched to the group the port is busy, so binding is retried.
 * Replaces the network announcement of the real device.
 */
package de.welberen.draco.stubs.devices.multiviewer;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;

final class MultiviewerFinder implements Closeable {

    private final MultiviewerState state;
    private final int port;
    private final InetAddress group;
    private final InetAddress advertised;
    private volatile MulticastSocket socket;
    private volatile boolean closed;

    MultiviewerFinder(final MultiviewerState state, final int port, final InetAddress group, final InetAddress advertised) {
        this.state = state;
        this.port = port;
        this.group = group;
        this.advertised = advertised;
        final Thread t = new Thread(this::run, "multiviewer-finder");
        t.setDaemon(true);
        t.start();
    }

    private void run() {
        while (!closed) {
            try (MulticastSocket s = new MulticastSocket(port)) {
                socket = s;
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                        if (!ni.isLoopback() && ni.isUp() && ia.getAddress() instanceof Inet4Address) {
                            s.joinGroup(new InetSocketAddress(group, port), ni);
                            break;
                        }
                    }
                }
                final byte[] buffer = new byte[100];
                while (!closed) {
                    final DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                    s.receive(p);
                    if (p.getLength() >= 3 && buffer[0] == MultiviewerProtocol.ESC && buffer[1] == 0x2a && buffer[2] == 0x55) {
                        final byte[] answer = answer();
                        s.send(new DatagramPacket(answer, answer.length, group, port));
                        System.out.println("device finder: request from " + p.getAddress().getHostAddress() + ", answered to " + group.getHostAddress());
                    }
                }
            } catch (IOException ex) {
                // port still held by the tool's own listener (not shared yet), or closed: try again
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** RET_GRIDINFO with the device's address, grid (system) name, device name, version and MAC. */
    byte[] answer() {
        final byte[] sys = state.systemData();
        final ByteBuffer b = MultiviewerState.le(new byte[95]);
        b.put(0, (byte) MultiviewerProtocol.ESC).put(1, (byte) 0x2a).put(2, (byte) 0x56).putShort(3, (short) 95);
        b.put(5, advertised.getAddress());
        b.put(17, MultiviewerState.fixed(MultiviewerState.string(sys, MultiviewerState.SYS_NAME, 16), 16));
        b.put(37, MultiviewerState.fixed(MultiviewerState.string(sys, MultiviewerState.SYS_DEVICE, 16), 16));
        final byte[] version = state.version(0, 0, 0);
        b.put(57, version != null ? version : new byte[30]);
        final String[] mac = MultiviewerState.MAC.split(":");
        for (int i = 0; i < 6; i++) {
            b.put(89 + i, (byte) Integer.parseInt(mac[i], 16));
        }
        return b.array();
    }

    @Override
    public void close() {
        closed = true;
        if (socket != null) {
            socket.close();
        }
    }
}
