/*
 * Stand-in for the KVM matrix switch: its answer to the device finder. The tool's DeviceFinderPanel
 * broadcasts GET_GRIDINFO (1b 2a 55, size, own address, broadcast address) to UDP port 5556 and its
 * BroadcastServer/BroadcastEvent read RET_GRIDINFO replies on the same port. Replaces the matrix's
 * broadcast service.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

final class DeviceFinder implements Closeable {

    private final DatagramSocket socket;
    private final MatrixState state;
    private final InetAddress advertised;
    private final int replyPort;

    /**
     * @param bind address to receive requests on (broadcasts reach only a wildcard bind)
     * @param port port of the requests (the tool: 5556)
     * @param advertised address announced in the reply, the one the tool connects to
     * @param replyPort port the reply is sent to on the requesting host (the tool: 5556)
     */
    DeviceFinder(final MatrixState state, final InetAddress bind, final int port, final InetAddress advertised, final int replyPort) throws IOException {
        this.state = state;
        this.advertised = advertised;
        this.replyPort = replyPort;
        socket = new DatagramSocket(new InetSocketAddress(bind, port));
        socket.setBroadcast(true);
        final Thread t = new Thread(this::run, "matrix-device-finder");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private void run() {
        final byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                final DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                socket.receive(p);
                if (p.getLength() >= 3 && (buffer[0] & 0xff) == Frames.ESC
                        && (buffer[1] & 0xff) == Frames.BROADCAST && (buffer[2] & 0xff) == 0x55) {
                    MatrixStandIn.log("device finder request GET_GRIDINFO from %s", p.getSocketAddress());
                    final byte[] reply = reply();
                    socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), replyPort));
                    MatrixStandIn.log("  -> RET_GRIDINFO to %s:%d", p.getAddress().getHostAddress(), replyPort);
                }
            } catch (IOException ex) {
                if (!socket.isClosed()) {
                    MatrixStandIn.log("device finder: %s", ex.getMessage());
                }
            }
        }
    }

    /**
     * RET_GRIDINFO as BroadcastEvent.readGridInfoData reads it: 1b 2a 56, size (whole frame, 95),
     * address, 4 unused bytes, grid index, grid (system) name and device name (16 + 4 bytes each),
     * firmware string (32), MAC address (6).
     */
    private byte[] reply() {
        final ConfigStore config = state.config();
        final byte[] mac = new byte[6];
        final String[] parts = MatrixState.MAC.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        final byte[] payload = new Frames.Writer()
                .bytes(advertised.getAddress()).u32(0).u32(0)
                .text(config.systemName(), 20).text(config.deviceName(), 20)
                .text(MatrixState.FIRMWARE, 32).bytes(mac).toBytes();
        final byte[] frame = new byte[5 + payload.length];
        frame[0] = Frames.ESC;
        frame[1] = Frames.BROADCAST;
        frame[2] = 0x56;
        frame[3] = (byte) frame.length;
        frame[4] = (byte) (frame.length >> 8);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        return frame;
    }

    @Override
    public void close() {
        socket.close();
    }
}
