/*
 * Stand-in for the KVM matrix switch: its TCP service. Accepts the tool's connections (plain, and
 * TLS with a self-signed certificate made at start, which the tool's TeraIOController tries when
 * the plain port does not answer), reads requests, logs them and writes the answers. Replaces the
 * network side of the matrix.
 */
package de.welberen.draco.stubs.devices.matrix;

import de.welberen.draco.stubs.devices.matrix.Frames.Request;
import de.welberen.draco.stubs.devices.matrix.MatrixProtocol.Answer;
import de.welberen.draco.stubs.devices.matrix.MatrixProtocol.Command;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class MatrixServer implements Closeable {

    private final MatrixState state;
    private final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final AtomicInteger ids = new AtomicInteger();

    MatrixServer(final MatrixState state) {
        this.state = state;
    }

    /** Listens for plain connections; returns the port (useful with port 0). */
    int listen(final InetAddress bind, final int port) throws IOException {
        return start(new ServerSocket(port, 50, bind), "plain");
    }

    /** Listens for TLS connections with a self-signed certificate made by the JDK's keytool. */
    int listenTls(final InetAddress bind, final int port, final Path workDir) throws IOException {
        final char[] pass = "stand-in".toCharArray();
        final Path store = workDir.resolve("stand-in-tls.p12");
        if (!Files.exists(store)) {
            final Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
            final Process p = new ProcessBuilder(keytool.toString(), "-genkeypair", "-alias", "matrix",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + bind.getHostAddress() + ", O=matrix stand-in",
                    "-ext", "SAN=ip:" + bind.getHostAddress() + ",dns:localhost",
                    "-storetype", "PKCS12", "-keystore", store.toString(),
                    "-storepass", new String(pass), "-keypass", new String(pass))
                    .redirectErrorStream(true).start();
            final String output = new String(p.getInputStream().readAllBytes());
            try {
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new IOException(ex);
            }
        }
        try {
            final KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                ks.load(in, pass);
            }
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            final SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return start(ctx.getServerSocketFactory().createServerSocket(port, 50, bind), "tls");
        } catch (java.security.GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }

    private int start(final ServerSocket server, final String kind) {
        listeners.add(server);
        final Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    if (state.offline()) {
                        // restarting or shut down: the connection is dropped at once
                        socket.close();
                        continue;
                    }
                    final Connection c = new Connection(socket, ids.incrementAndGet(), kind);
                    connections.add(c);
                    final Thread ct = new Thread(c, "matrix-connection-" + c.id);
                    ct.setDaemon(true);
                    ct.start();
                } catch (IOException ex) {
                    if (!server.isClosed()) {
                        MatrixStandIn.log("accept failed: %s", ex.getMessage());
                    }
                }
            }
        }, "matrix-accept-" + kind);
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket s : listeners) {
            s.close();
        }
        for (Connection c : connections) {
            c.socket.close();
        }
    }

    private final class Connection implements Runnable {
        private final Socket socket;
        private final int id;
        private final String kind;
        private OutputStream out;
        /** Runs of the same request are logged once with their count. */
        private String lastName;
        private int repeats;

        Connection(final Socket socket, final int id, final String kind) {
            this.socket = socket;
            this.id = id;
            this.kind = kind;
        }

        @Override
        public void run() {
            MatrixStandIn.log("#%d %s connection from %s", id, kind, socket.getRemoteSocketAddress());
            final MatrixProtocol protocol = new MatrixProtocol(state);
            try (socket) {
                socket.setTcpNoDelay(true);
                final InputStream in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                Request request;
                while ((request = Frames.read(in, MatrixProtocol::hasBody)) != null) {
                    final Command c = MatrixProtocol.command(request.family(), request.command());
                    final String name = c != null ? c.name()
                            : String.format("unknown request %02x %02x", request.family(), request.command());
                    final Answer answer = protocol.handle(request);
                    logExchange(name, request, answer, protocol.takeNotes());
                    send(answer.bytes());
                    if (answer.event() != null) {
                        for (Connection other : connections) {
                            if (other != this) {
                                other.send(answer.event());
                            }
                        }
                    }
                    if (answer.closeAfter() || state.offline()) {
                        // a restart or shutdown drops every connection
                        for (Connection other : connections) {
                            if (other != this) {
                                other.socket.close();
                            }
                        }
                        break;
                    }
                }
            } catch (SocketException ex) {
                // connection reset or closed
            } catch (IOException ex) {
                MatrixStandIn.log("#%d error: %s", id, ex.getMessage());
            } finally {
                connections.remove(this);
                flushRepeats();
                MatrixStandIn.log("#%d closed", id);
            }
        }

        private void send(final byte[] bytes) {
            if (bytes.length == 0 || out == null) {
                return;
            }
            synchronized (this) {
                try {
                    out.write(bytes);
                    out.flush();
                } catch (IOException ex) {
                    MatrixStandIn.log("#%d write failed: %s", id, ex.getMessage());
                }
            }
        }

        private void logExchange(final String name, final Request request, final Answer answer, final List<String> notes) {
            // bulk transfers (config chunks, file blocks, status polls) are counted, not listed
            final boolean bulk = name.startsWith("GET_") || name.equals("SET_FILEWRITE") || name.equals("SET_UPDATEWRITE");
            if (bulk && name.equals(lastName) && !answer.text().equals("NAK") && notes.isEmpty()) {
                repeats++;
                return;
            }
            flushRepeats();
            lastName = name;
            MatrixStandIn.log("#%d <- %s [%s] -> %s", id, name, Frames.hex(request.body(), 24), answer.text());
            for (String note : notes) {
                MatrixStandIn.log("#%d    %s", id, note);
            }
        }

        private void flushRepeats() {
            if (repeats > 0) {
                MatrixStandIn.log("#%d    (%s %d more times)", id, lastName, repeats);
            }
            repeats = 0;
        }
    }
}
