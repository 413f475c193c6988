/*
 * Stand-in for the major KVM switch: its TCP service (port 5555). Accepts the tool's connections
 * (the tool opens one per data model and a second one for the firmware query), cuts the byte
 * stream into STX ... ETX requests, hands them to MajorProtocol and writes the answers. After a
 * restart request all connections are dropped, as a restarting switch would. Replaces the network
 * side of the switch.
 */
package de.welberen.draco.stubs.devices.major;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MajorServer implements Closeable {

    private final MajorProtocol protocol;
    private final ServerSocket listener;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    MajorServer(final MajorState state, final InetAddress bind, final int port) throws IOException {
        protocol = new MajorProtocol(state);
        listener = new ServerSocket(port, 50, bind);
        final Thread acceptor = new Thread(this::accept, "major-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                final Socket socket = listener.accept();
                connections.add(socket);
                MajorStandIn.log("connection from %s", socket.getRemoteSocketAddress());
                final Thread t = new Thread(() -> serve(socket), "major-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                // listener closed
            }
        }
    }

    private void serve(final Socket socket) {
        try (socket) {
            final InputStream in = new BufferedInputStream(socket.getInputStream());
            final OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream request = null;
            int b;
            while ((b = in.read()) >= 0) {
                if (request == null) {
                    if (b == MajorProtocol.STX) {
                        request = new ByteArrayOutputStream();
                    }
                } else if (b == MajorProtocol.ETX) {
                    final MajorProtocol.Answer answer = protocol.handle(request.toByteArray());
                    request = null;
                    out.write(answer.bytes());
                    out.flush();
                    if (answer.restart()) {
                        dropAll();
                    }
                } else {
                    request.write(b);
                }
            }
        } catch (IOException ex) {
            // connection closed
        } finally {
            connections.remove(socket);
            MajorStandIn.log("connection from %s closed", socket.getRemoteSocketAddress());
        }
    }

    private void dropAll() {
        for (final Socket s : connections) {
            try {
                s.close();
            } catch (IOException ex) {
                // closing anyway
            }
        }
    }

    @Override
    public void close() throws IOException {
        listener.close();
        dropAll();
    }
}
