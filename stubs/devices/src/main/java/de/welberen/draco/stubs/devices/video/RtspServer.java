/*
 * Stand-in for the video encoder (model "49088-enc-400") whose RTSP streams TeraView's switch
 * preview shows: its RTSP service. Replaces the encoder's streaming server: answers OPTIONS (the
 * preview's reachability probe), DESCRIBE, SETUP, PLAY, PAUSE, GET_PARAMETER and TEARDOWN, and
 * streams RTP/JPEG interleaved on the RTSP connection (RTP over TCP; UDP is refused with 461, so
 * the client falls back to TCP). Every path is a stream; its picture shows the path.
 */
package de.welberen.draco.stubs.devices.video;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves RTSP over TCP, with one daemon thread accepting connections and one daemon thread per
 * connection running a Session that reads requests and answers them in turn. DESCRIBE records the
 * stream path, and SETUP records the interleaved channel. A PLAY that returns 200 starts a
 * streamer thread, which renders, encodes, parses and packetizes one JpegRtp picture per frame
 * period and writes each packet with a '$' channel-length prefix on the same socket. Both
 * responses and packets are written while holding the output stream's lock, so a response never
 * lands inside an interleaved packet. The frame and sequence counters are shared between the
 * streamer and PLAY's RTP-Info header. PAUSE, TEARDOWN and the end of the connection call stop,
 * which clears the streamer field and interrupts the thread; the streamer loop exits once it is no
 * longer the thread stored in that field.
 */
final class RtspServer implements Closeable {

    private final ServerSocket server;
    private final int width;
    private final int height;
    private final int fps;
    private final AtomicInteger connections = new AtomicInteger();

    RtspServer(final InetAddress bind, final int port, final int width, final int height, final int fps) throws IOException {
        this.server = new ServerSocket(port, 50, bind);
        this.width = width;
        this.height = height;
        this.fps = fps;
        final Thread accept = new Thread(this::accept, "rtsp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                final Session session = new Session(socket, connections.incrementAndGet());
                final Thread t = new Thread(session, "rtsp-" + session.id);
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** One RTSP connection: its requests, its session and, while playing, its stream. */
    private final class Session implements Runnable {

        private final Socket socket;
        private final int id;
        private final InputStream in;
        private final OutputStream out;
        private final String sessionId;
        private final int ssrc;
        private String path = "/";
        private int channel = -1;
        private volatile Thread streamer;
        private int seq;
        private long frame;

        Session(final Socket socket, final int id) throws IOException {
            this.socket = socket;
            this.id = id;
            this.in = new BufferedInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
            this.sessionId = String.format("%08X", (int) (System.nanoTime() ^ id * 0x9e3779b9L));
            this.ssrc = (int) (System.nanoTime() * 31 + id);
            this.seq = (int) (System.nanoTime() & 0x7fff);
        }

        @Override
        public void run() {
            VideoStandIn.log("#%d RTSP connection from %s", id, socket.getRemoteSocketAddress());
            try (socket) {
                while (true) {
                    final int first = in.read();
                    if (first < 0) {
                        break;
                    }
                    if (first == '$') { // interleaved RTCP from the client: channel, length, data
                        final int ch = in.read();
                        final int len = in.read() << 8 | in.read();
                        in.readNBytes(len);
                        if (ch < 0 || len < 0) {
                            break;
                        }
                        continue;
                    }
                    if (!handle(readRequest(first))) {
                        break;
                    }
                }
            } catch (IOException ex) {
                VideoStandIn.log("#%d %s", id, ex.getMessage());
            } finally {
                stop();
                VideoStandIn.log("#%d closed", id);
            }
        }

        /** Request line and headers up to the empty line, then a body of Content-Length bytes. */
        private Map<String, String> readRequest(final int first) throws IOException {
            final Map<String, String> req = new LinkedHashMap<>();
            String line = readLine(first);
            req.put(":line", line);
            while (!(line = readLine(in.read())).isEmpty()) {
                final int colon = line.indexOf(':');
                if (colon > 0) {
                    req.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            final int length = Integer.parseInt(req.getOrDefault("content-length", "0"));
            in.readNBytes(length);
            return req;
        }

        private String readLine(int c) throws IOException {
            final ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (c != '\n') {
                if (c < 0) {
                    throw new EOFException("connection closed by the client");
                }
                if (c != '\r') {
                    line.write(c);
                }
                c = in.read();
            }
            return line.toString(StandardCharsets.UTF_8);
        }

        /** Answers one request; false ends the connection. */
        private boolean handle(final Map<String, String> req) throws IOException {
            final String[] parts = req.get(":line").split(" ");
            final String method = parts[0];
            final String url = parts.length > 1 ? parts[1] : "";
            final String cseq = req.getOrDefault("cseq", "0");
            final Map<String, String> headers = new LinkedHashMap<>();
            String status = "200 OK";
            String body = "";
            switch (method) {
                case "OPTIONS":
                    headers.put("Public", "OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, GET_PARAMETER, TEARDOWN");
                    break;
                case "DESCRIBE":
                    path = pathOf(url);
                    headers.put("Content-Base", url.endsWith("/") ? url : url + "/");
                    headers.put("Content-Type", "application/sdp");
                    body = "v=0\r\no=- " + id + " 1 IN IP4 " + socket.getLocalAddress().getHostAddress() + "\r\n"
                            + "s=" + path + "\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n"
                            + "m=video 0 RTP/AVP " + JpegRtp.PAYLOAD_TYPE + "\r\n"
                            + "a=rtpmap:" + JpegRtp.PAYLOAD_TYPE + " JPEG/" + JpegRtp.CLOCK_RATE + "\r\n"
                            + "a=framerate:" + fps + "\r\na=control:track1\r\n";
                    break;
                case "SETUP": {
                    final String transport = req.getOrDefault("transport", "");
                    final int at = transport.indexOf("interleaved=");
                    if (!transport.contains("TCP") || at < 0) {
                        status = "461 Unsupported Transport";
                        break;
                    }
                    channel = Integer.parseInt(transport.substring(at + 12).split("[-;]")[0]);
                    headers.put("Transport", "RTP/AVP/TCP;unicast;interleaved=" + channel + "-" + (channel + 1)
                            + ";ssrc=" + String.format("%08X", ssrc));
                    headers.put("Session", sessionId + ";timeout=60");
                    break;
                }
                case "PLAY":
                    if (channel < 0 || !sessionId.equals(session(req))) {
                        status = "454 Session Not Found";
                        break;
                    }
                    headers.put("Session", sessionId);
                    headers.put("Range", "npt=0.000-");
                    headers.put("RTP-Info", "url=" + url + ";seq=" + seq + ";rtptime=" + timestamp());
                    break;
                case "PAUSE":
                    stop();
                    headers.put("Session", sessionId);
                    break;
                case "GET_PARAMETER":
                    headers.put("Session", sessionId);
                    break;
                case "TEARDOWN":
                    stop();
                    headers.put("Session", sessionId);
                    break;
                default:
                    status = "501 Not Implemented";
            }
            VideoStandIn.log("#%d <- %s %s -> %s", id, method, url, status);
            final StringBuilder sb = new StringBuilder("RTSP/1.0 ").append(status).append("\r\nCSeq: ").append(cseq)
                    .append("\r\nServer: ").append(VideoStandIn.MODEL).append(" stand-in\r\n");
            headers.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
            if (!body.isEmpty()) {
                sb.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n");
            }
            sb.append("\r\n").append(body);
            synchronized (out) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            if ("PLAY".equals(method) && status.startsWith("200")) {
                play();
            }
            return !"TEARDOWN".equals(method);
        }

        private String session(final Map<String, String> req) {
            return req.getOrDefault("session", "").split(";")[0].trim();
        }

        private String pathOf(final String url) {
            try {
                final String p = URI.create(url).getPath();
                return p == null || p.isEmpty() ? "/" : p;
            } catch (IllegalArgumentException ex) {
                return url;
            }
        }

        private long timestamp() {
            return frame * JpegRtp.CLOCK_RATE / fps & 0xffffffffL;
        }

        private synchronized void play() {
            if (streamer != null) {
                return;
            }
            streamer = new Thread(this::stream, "rtp-" + id);
            streamer.setDaemon(true);
            streamer.start();
            VideoStandIn.log("#%d streaming %s, %dx%d JPEG at %d frames/s", id, path, width, height, fps);
        }

        private synchronized void stop() {
            if (streamer != null) {
                streamer.interrupt();
                streamer = null;
            }
        }

        /** Sends a picture every 1/fps seconds as interleaved RTP until stopped or the client is gone. */
        private void stream() {
            final long period = 1_000_000_000L / fps;
            long next = System.nanoTime();
            try {
                while (streamer == Thread.currentThread()) {
                    final JpegRtp.Jpeg jpeg = JpegRtp.parse(JpegRtp.encode(JpegRtp.picture(path, frame, width, height)));
                    for (byte[] packet : JpegRtp.packets(jpeg, seq, timestamp(), ssrc)) {
                        synchronized (out) {
                            out.write(new byte[]{'$', (byte) channel, (byte) (packet.length >> 8), (byte) packet.length});
                            out.write(packet);
                        }
                        seq = (seq + 1) & 0xffff;
                    }
                    synchronized (out) {
                        out.flush();
                    }
                    frame++;
                    next += period;
                    final long wait = next - System.nanoTime();
                    if (wait > 0) {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    }
                }
            } catch (InterruptedException ex) {
                // stopped
            } catch (IOException ex) {
                VideoStandIn.log("#%d stream ended: %s", id, ex.getMessage());
            }
        }
    }
}
