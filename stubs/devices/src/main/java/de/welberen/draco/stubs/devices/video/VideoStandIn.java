/*
 * Stand-in for the video encoder (model "49088-enc-400") that TeraView's switch preview shows
 * (its VideoServer probes the encoder with RTSP OPTIONS, reads the model from the encoder's web
 * page on port 80, then grabs the stream with javacv). Starts the encoder's web page and its RTSP
 * streaming service on a settable local address. Replaces the encoder device for local runs.
 */
package de.welberen.draco.stubs.devices.video;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public final class VideoStandIn implements Closeable {

    /** The encoder model the preview accepts (VideoServer's SUPPORTED_ENCODER). */
    static final String MODEL = "49088-enc-400";

    /** Address, ports (0 = any free port), picture size (multiples of 8) and frame rate. */
    public record Options(String bind, int rtspPort, int httpPort, int width, int height, int fps, String model) {

        /** The ports the preview uses: RTSP 554 (when the URL gives none), HTTP 80. */
        public static Options defaults() {
            return new Options("127.0.0.1", 554, 80, 640, 360, 10, MODEL);
        }
    }

    private static final String USAGE = String.join(System.lineSeparator(),
            "usage: video [options]",
            "  --bind ADDR       local address of both services (default 127.0.0.1)",
            "  --rtsp-port N     RTSP port (default 554, the preview's port when the URL gives none; 0 = any)",
            "  --http-port N     port of the encoder's web page (default 80, the port the preview asks; 0 = any, off = none)",
            "  --size WxH        picture size, multiples of 8 (default 640x360)",
            "  --fps N           frames per second (default 10)",
            "  --model NAME      encoder model on the web page (default " + MODEL + "; another one is not supported by the preview)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final RtspServer rtsp;
    private final HttpServer http;

    public VideoStandIn(final Options o) throws IOException {
        if (o.width() % 8 != 0 || o.height() % 8 != 0 || o.width() <= 0 || o.height() <= 0 || o.width() > 2040 || o.height() > 2040) {
            throw new IllegalArgumentException("picture size must be multiples of 8 up to 2040: " + o.width() + "x" + o.height());
        }
        final InetAddress bind = InetAddress.getByName(o.bind());
        rtsp = new RtspServer(bind, o.rtspPort(), o.width(), o.height(), Math.max(1, o.fps()));
        log("video encoder stand-in (%s) on %s, RTSP port %d: rtsp://%s:%d/<any path>",
                o.model(), bind.getHostAddress(), rtsp.port(), bind.getHostAddress(), rtsp.port());
        if (o.httpPort() >= 0) {
            http = HttpServer.create(new InetSocketAddress(bind, o.httpPort()), 0);
            http.createContext("/", ex -> {
                final boolean root = "/".equals(ex.getRequestURI().getPath());
                final boolean get = "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod());
                final byte[] page = ("<html><head><title>" + o.model() + "</title></head><body><h1>Encoder " + o.model()
                        + "</h1><p>RTSP port " + rtsp.port() + ", " + o.width() + "x" + o.height() + " JPEG, " + o.fps()
                        + " frames/s</p></body></html>\n").getBytes(StandardCharsets.UTF_8);
                final int status = !get ? 405 : root ? 200 : 404;
                log("HTTP %s %s -> %d", ex.getRequestMethod(), ex.getRequestURI(), status);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(status, status == 200 && "GET".equals(ex.getRequestMethod()) ? page.length : -1);
                try (OutputStream out = ex.getResponseBody()) {
                    if (status == 200 && "GET".equals(ex.getRequestMethod())) {
                        out.write(page);
                    }
                }
            });
            http.start();
            log("web page on http://%s:%d/", bind.getHostAddress(), http.getAddress().getPort());
        } else {
            http = null;
        }
    }

    public int rtspPort() {
        return rtsp.port();
    }

    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    @Override
    public void close() throws IOException {
        rtsp.close();
        if (http != null) {
            http.stop(0);
        }
    }

    /** Start from Main: {@code video [options]}; runs until the process ends. */
    public static void main(final String[] args) throws Exception {
        final Options d = Options.defaults();
        String bind = d.bind(), model = d.model();
        int rtspPort = d.rtspPort(), httpPort = d.httpPort(), width = d.width(), height = d.height(), fps = d.fps();
        final VideoStandIn standIn;
        try {
            for (int i = 1; i < args.length; i += 2) {
                if (i + 1 >= args.length) {
                    throw new IllegalArgumentException("missing value for " + args[i]);
                }
                final String v = args[i + 1];
                switch (args[i]) {
                    case "--bind": bind = v; break;
                    case "--rtsp-port": rtspPort = Integer.parseInt(v); break;
                    case "--http-port": httpPort = "off".equals(v) ? -1 : Integer.parseInt(v); break;
                    case "--size": {
                        final String[] wh = v.split("x");
                        width = Integer.parseInt(wh[0]);
                        height = Integer.parseInt(wh[1]);
                        break;
                    }
                    case "--fps": fps = Integer.parseInt(v); break;
                    case "--model": model = v; break;
                    default: throw new IllegalArgumentException("unknown option " + args[i]);
                }
            }
            standIn = new VideoStandIn(new Options(bind, rtspPort, httpPort, width, height, fps, model));
        } catch (RuntimeException ex) {
            System.err.println(ex.getMessage() + System.lineSeparator() + USAGE);
            System.exit(2);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                standIn.close();
            } catch (IOException ex) {
                // stopping anyway
            }
        }));
        Thread.currentThread().join();
    }

    static void log(final String format, final Object... args) {
        System.out.println(LocalTime.now().format(TIME) + " " + String.format(format, args));
    }
}
