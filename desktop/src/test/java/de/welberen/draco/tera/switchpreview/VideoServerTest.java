/*
 * Exercises VideoServer against an RTSP encoder on loopback. One test serves a red JPEG stream and
 * expects the grabbed frame; the other expects a dark placeholder when nothing listens or when the
 * encoder is judged unsupported. The Encoder thread accepts connections, and serve answers
 * OPTIONS, DESCRIBE, SETUP and PLAY. PLAY starts a thread that sends interleaved RTP packets over
 * the same socket until the server socket closes. The first test also needs an HTTP page on
 * loopback port 80.
 */
package de.welberen.draco.tera.switchpreview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The switch preview's VideoServer: probes the encoder, then shows the frames javacv grabs. */
class VideoServerTest {

    private static final Color RED = new Color(200, 30, 30);

    /** Encoder on loopback: RTSP, a red 320x240 RTP/JPEG picture (RFC 2435) ten times a second. */
    private static final class Encoder extends Thread {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        /**
         * Request lines come from every connection thread and are read by the test thread, hence a
         * copy-on-write list.
         */
        final List<String> requests = new CopyOnWriteArrayList<>();

        Encoder() throws IOException {
            setDaemon(true);
            start();
        }

        String url() {
            return "rtsp://127.0.0.1:" + server.getLocalPort() + "/preview";
        }

        @Override
        public void run() {
            // Each accepted socket gets its own thread. Closing the server socket makes accept
            // throw, which ends this loop.
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException ex) {
                    return;
                }
            }
        }

        private void serve(final Socket s) {
            try (s) {
                final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                final OutputStream out = s.getOutputStream();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("$")) {
                        continue;
                    }
                    requests.add(line);
                    String cseq = "0", transport = "";
                    // Reads headers up to the blank line, keeping CSeq to echo back and the
                    // Transport line to check on SETUP.
                    for (String h; (h = in.readLine()) != null && !h.isEmpty();) {
                        cseq = h.startsWith("CSeq:") ? h.substring(5).trim() : cseq;
                        transport = h.startsWith("Transport:") ? h : transport;
                    }
                    final String method = line.split(" ")[0];
                    String status = "200 OK", extra = "", body = "";
                    if ("DESCRIBE".equals(method)) {
                        // The SDP offers one video track with RTP payload type 26, JPEG. Its
                        // control name is resolved against Content-Base, which is the request URL
                        // plus a slash.
                        body = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=test\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n"
                                + "m=video 0 RTP/AVP 26\r\na=control:track1\r\n";
                        extra = "Content-Base: " + line.split(" ")[1] + "/\r\nContent-Type: application/sdp\r\nContent-Length: " + body.length() + "\r\n";
                    } else if ("SETUP".equals(method)) {
                        // Only TCP-interleaved transport is accepted and any other SETUP gets 461,
                        // so the stream works only over the RTSP connection itself.
                        status = transport.contains("interleaved") ? status : "461 Unsupported Transport";
                        extra = "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: 1\r\n";
                    }
                    // Locked on the stream because the stream thread writes packets to the same
                    // socket, and a reply and a packet must not mix mid-write.
                    synchronized (out) {
                        out.write(("RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + extra + "\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    }
                    if ("PLAY".equals(method)) {
                        new Thread(() -> stream(out)).start();
                    }
                }
            } catch (IOException ex) {
                // client gone
            }
        }

        private void stream(final OutputStream out) {
            try {
                final BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_3BYTE_BGR);
                final Graphics2D g = img.createGraphics();
                g.setColor(RED);
                g.fillRect(0, 0, 320, 240);
                g.dispose();
                final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", jpeg);
                // The JPEG is encoded once, and every packet carries the same payload.
                final byte[] payload = rtpJpeg(jpeg.toByteArray());
                for (int frame = 0; !server.isClosed(); frame++) {
                    final byte[] p = new byte[16 + payload.length];
                    // Interleaved framing: '$', channel 0 in p[1], then the 16-bit big-endian
                    // length of the RTP packet that follows, which is p.length - 4.
                    p[0] = '$';
                    p[2] = (byte) ((p.length - 4) >> 8);
                    p[3] = (byte) (p.length - 4);
                    p[4] = (byte) 0x80;
                    p[5] = (byte) (0x80 | 26); // marker: the frame is in this one packet
                    p[7] = (byte) frame;
                    // RTP video uses a 90 kHz clock, so a frame every 100 ms advances the
                    // timestamp by 9000; for example, frame 3 has 27000.
                    final int ts = frame * 9000;
                    p[8] = (byte) (ts >> 24);
                    p[9] = (byte) (ts >> 16);
                    p[10] = (byte) (ts >> 8);
                    p[11] = (byte) ts;
                    System.arraycopy(payload, 0, p, 16, payload.length);
                    synchronized (out) {
                        out.write(p);
                        out.flush();
                    }
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException ex) {
                // stopped
            }
        }

        /** JPEG header (type 1 = 4:2:0, Q 255 with both tables in band) and the scan data. */
        private static byte[] rtpJpeg(final byte[] j) {
            final ByteArrayOutputStream tables = new ByteArrayOutputStream();
            // Segments start right after the SOI at offset 0. Each one is ff, a marker, then a
            // big-endian length that counts its two length bytes and the segment body, so the next
            // segment is at pos + 2 + len.
            int pos = 2, type = 1;
            while (true) {
                final int marker = j[pos + 1] & 0xff, len = (j[pos + 2] & 0xff) << 8 | (j[pos + 3] & 0xff);
                if (marker == 0xdb) {
                    // Each table is one precision-and-id byte plus 64 one-byte values, hence the
                    // step of 65 and the copy starting at p + 1.
                    for (int p = pos + 4; p < pos + 2 + len; p += 65) {
                        tables.write(j, p + 1, 64);
                    }
                } else if (marker == 0xc0) {
                    // Offset 11 is the sampling byte of the first component: 0x21 gives type 0,
                    // and any other value keeps type 1.
                    type = (j[pos + 11] & 0xff) == 0x21 ? 0 : 1;
                } else if (marker == 0xda) {
                    final ByteArrayOutputStream p = new ByteArrayOutputStream();
                    // First the 8-byte JPEG header: type-specific byte, fragment offset 0, type,
                    // Q, then width and height in 8-pixel units (40 and 30). Then comes the table
                    // header with the tables' byte length, 128 for two tables.
                    p.writeBytes(new byte[]{0, 0, 0, 0, (byte) type, (byte) 255, 320 / 8, 240 / 8, 0, 0, 0, (byte) tables.size()});
                    p.writeBytes(tables.toByteArray());
                    // Scan data starts after the SOS segment, and the last 2 bytes, the EOI
                    // marker, are left out.
                    p.write(j, pos + 2 + len, j.length - pos - 2 - len - 2);
                    return p.toByteArray();
                }
                pos += 2 + len;
            }
        }
    }

    /**
     * Polls every 50 ms for up to 300 tries, about 15 s, until an image of the given width shows
     * up. If it runs out of tries it returns whatever it last saw, which may be null or the
     * placeholder.
     */
    private static BufferedImage waitFor(final VideoServer server, final int width) throws InterruptedException {
        BufferedImage img = (BufferedImage) server.getImage();
        for (int i = 0; i < 300 && (img == null || img.getWidth() != width); i++) {
            Thread.sleep(50);
            img = (BufferedImage) server.getImage();
        }
        return img;
    }

    @Test
    void showsTheFramesOfTheEncoderStream() throws Exception {
        final HttpServer page;
        try {
            // If loopback port 80 is taken, the test is skipped rather than failed.
            page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        } catch (IOException ex) {
            assumeTrue(false, "port 80 on loopback, where the preview reads the encoder model, is not free");
            return;
        }
        page.createContext("/", ex -> {
            // Every path answers with this title, which the preview reads as the encoder model.
            final byte[] b = "<title>49088-enc-400</title>".getBytes(StandardCharsets.US_ASCII);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        page.start();
        final Encoder encoder = new Encoder();
        final VideoServer server = new VideoServer("Preview", encoder.url());
        try {
            server.restart();
            // grabbed frames come at 3/2 of the 640x360 placeholder size
            final BufferedImage frame = waitFor(server, 960);
            assertEquals(960, frame.getWidth());
            assertEquals(540, frame.getHeight());
            // The centre of a 960x540 frame is (480, 270); JPEG loss allows only a loose check for
            // red.
            final Color c = new Color(frame.getRGB(480, 270));
            assertTrue(c.getRed() > 150 && c.getGreen() < 80 && c.getBlue() < 80, c.toString());
            assertTrue(encoder.requests.get(0).startsWith("OPTIONS " + encoder.url()));
        } finally {
            server.shutdown();
            encoder.server.close();
            page.stop(0);
        }
    }

    @Test
    void showsAPlaceholderWhenTheEncoderIsDownOrNotSupported() throws Exception {
        final int closed;
        // Binding port 0 and closing at once gives a port on which nothing listens.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        final VideoServer down = new VideoServer("Screen", "rtsp://127.0.0.1:" + closed + "/screen");
        final Encoder encoder = new Encoder(); // answers RTSP, but no encoder page on port 80
        final VideoServer unsupported = new VideoServer("Screen", encoder.url());
        try {
            down.restart();
            unsupported.restart();
            Thread.sleep(1500);
            for (VideoServer server : new VideoServer[]{down, unsupported}) {
                final BufferedImage img = (BufferedImage) server.getImage();
                assertEquals(640, img.getWidth());
                // The placeholder is 640 wide and a flat dark grey, and the pixel at (600, 300) is
                // checked on both previews.
                assertEquals(new Color(32, 32, 32), new Color(img.getRGB(600, 300)));
            }
            // the probe ran, but the stream of an unsupported encoder is never asked for
            assertTrue(encoder.requests.get(0).startsWith("OPTIONS"));
            assertFalse(encoder.requests.stream().anyMatch(r -> r.startsWith("DESCRIBE")));
        } finally {
            down.shutdown();
            unsupported.shutdown();
            encoder.server.close();
        }
    }
}
