/*
 * Runs a loop on its own thread that keeps checking an RTSP source and publishes a preview image,
 * which other code reads through getImage. Each pass sends an RTSP OPTIONS request to the source,
 * then fetches the host's HTTP root page and looks for a supported encoder identifier. If either
 * check fails, a grey placeholder with a message is shown and the loop waits five seconds.
 * Otherwise an FFmpeg grabber decodes frames and copies each into the shared volatile image field,
 * until the stream ends or the server is shut down.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.server.AbstractServer;
import de.welberen.draco.common.validator.UrlValidator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

public class VideoServer extends AbstractServer {

    private final static Logger LOG = Logger.getLogger(VideoServer.class.getName());

    /**
     * Identifiers searched for in each line of the host's HTTP root page, ignoring case; a match
     * on any one of them counts as supported.
     */
    private final static String[] SUPPORTED_ENCODER = new String[]{"49088-enc-400"};
    /**
     * Size of the placeholder images. The grabber is asked for 1.5 times this size, which is
     * 960x540.
     */
    private final static int WIDTH = 640;
    private final static int HEIGHT = 360;
    private final static Color BACKGROUND_COLOR = new Color(32, 32, 32);

    private final String url;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final Java2DFrameConverter converter = new Java2DFrameConverter();
    /**
     * Volatile because the grabbing thread writes it and other threads read it through getImage.
     * Each write replaces the whole reference and never changes an image already published.
     */
    private volatile Image image;
    private final String name;
    /**
     * Sequence number for RTSP OPTIONS requests. It is incremented before each request, so the
     * first request carries 1.
     */
    private int cSeq = 0;
    /**
     * When set, frames are still grabbed from the stream, but each one is replaced by a blank
     * placeholder.
     */
    private boolean defaultImageEnabled = false;

    public VideoServer(final String name, final String url) {
        this.url = url;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pl) {
        pcs.addPropertyChangeListener(pl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pl) {
        pcs.removePropertyChangeListener(pl);
    }

    public void setDefaultImageEnabled(boolean enabled) {
        defaultImageEnabled = enabled;
    }

    @Override
    public void run() {
        // Clears the shutdown flag first, because isRunning is its negation; after an earlier
        // shutdown the loop would otherwise end at once.
        setShutdown(false);
        image = createDefaultImage(Bundle.VideoServer_server_start());
        while (isRunning()) {
            try {
                // The && short-circuits, so the HTTP encoder check runs only for hosts that
                // answered the RTSP probe.
                boolean isReachable = isReachable();
                if (isReachable && !isEncoderSupported()) {
                    image = createDefaultImage(Bundle.VideoServer_server_notsupported());
                    try {
                        // Waits five seconds before the next probe; an interrupt only ends the
                        // wait early, and the loop goes on.
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
                if (!isReachable) {
                    image = createDefaultImage(Bundle.VideoServer_server_down());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
                FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(url);
                try {
                    grabber.setTimeout(5000);
                    // Integer arithmetic gives 640*3/2 = 960 and 360*3/2 = 540 exactly.
                    grabber.setImageWidth(WIDTH * 3/2);
                    grabber.setImageHeight(HEIGHT * 3/2);
                    grabber.start();

                    Frame capturedFrame;
                    // Ends when isRunning turns false or grabImage returns null at the end of the
                    // stream.
                    while (isRunning() && (capturedFrame = grabber.grabImage()) != null) {
                        if (defaultImageEnabled) {
                            image = createDefaultImage("");
                        } else {
                            showImage(capturedFrame);
                        }
                    }
                    // stop runs only on a normal exit, while the finally block releases the
                    // grabber even when start or grabbing throws.
                    grabber.stop();
                } finally {
                    grabber.release();
                }
                // After the stream ends, the "down" message replaces the last frame and the outer
                // loop probes again without waiting.
                image = createDefaultImage(Bundle.VideoServer_server_down());
            } catch (FrameGrabber.Exception ex) {
                // A grabber failure shows "down", is logged, and delays the next attempt by five
                // seconds.
                image = createDefaultImage(Bundle.VideoServer_server_down());
                LOG.log(Level.WARNING, null, ex);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        setShutdown(true);
    }

    /**
     * Returns true only if the URL is valid RTSP, the host's HTTP root answers 200, and some line
     * of the body contains a supported identifier. Every other outcome returns false, and
     * exceptions are logged.
     */
    private boolean isEncoderSupported() {
        try {
            String serverHost = "";
            UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.RTSP);
            if (urlValidator.isValid()) {
                serverHost = urlValidator.getHostname();
                // Only the hostname is reused, so the RTSP port and path are dropped and the
                // default HTTP port is queried.
                String url = "http://" + serverHost;
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            for (String supportedEncoder : SUPPORTED_ENCODER) {
                                if (inputLine.toLowerCase().contains(supportedEncoder.toLowerCase())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (MalformedURLException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (ProtocolException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Sends one RTSP OPTIONS request and reads the reply headers; returns true if any line
     * contains "200 OK". Failures to resolve or connect are logged and return false.
     */
    private boolean isReachable() {
        boolean valid = false;
        try {
            String serverHost = "";
            // Port 554 is used unless the validator reports a positive port.
            int rtspPort = 554;

            LOG.info(url);
            UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.RTSP);
            if (urlValidator.isValid()) {
                serverHost = urlValidator.getHostname();
                int port = urlValidator.getPort();
                if (port > 0) {
                    rtspPort = port;
                }
            }

            InetAddress serverIPAddr = InetAddress.getByName(serverHost);
            Socket socket = new Socket(serverIPAddr, rtspPort);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                try (BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream())) {
                    String request;

                    // Pre-increment: if cSeq was 0, this request carries "CSeq: 1", followed by
                    // the blank line that ends an RTSP request.
                    request = "OPTIONS " + url + " RTSP/1.0\r\n"
                            + "CSeq: " + ++cSeq + "\r\n\r\n";
                    os.write(request.getBytes("UTF-8"));
                    os.flush();

                    String line;
                    // Reading stops at the first empty line, which closes the RTSP header block,
                    // or when the server closes the connection and readLine returns null.
                    while ((line = reader.readLine()) != null) {
                        LOG.info(line);
                        if (line.contains("200 OK")) {
                            valid = true;
                        } else if (line.isEmpty()) {
                            break;
                        }
                    }
                }
            }
        } catch (NumberFormatException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return valid;
    }

    /**
     * Builds a new 640x360 ARGB image filled dark grey, with the text drawn in white 30pt at (10,
     * 30). An empty string gives a plain background.
     */
    private BufferedImage createDefaultImage(final String text) {
        BufferedImage offImage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = offImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(VideoServer.BACKGROUND_COLOR);
        g2.fillRect(0, 0, WIDTH, HEIGHT);
        g2.setColor(Color.WHITE);
        g2.setFont(g2.getFont().deriveFont(30f));
        g2.drawString(text, 10, 30);
        return offImage;
    }

    public void showImage(Frame frame) {
        // The converter is one shared instance, used only by the grabbing thread.
        final BufferedImage bufferedImage = converter.getBufferedImage(frame);
        if (bufferedImage != null) {
            // Stores a deep copy rather than the converter's result, so the published image does
            // not depend on that object.
            image = deepCopy(bufferedImage);
        }
    }

    static BufferedImage deepCopy(BufferedImage bi) {
        ColorModel cm = bi.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        // copyData(null) allocates a new raster holding all the pixels. The colour model and the
        // premultiplied flag are reused, and image properties are dropped by passing null.
        WritableRaster raster = bi.copyData(null);
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }

    public Image getImage() {
        return image;
    }

    @Override
    public boolean isRunning() {
        return !isShutdown();
    }

    /**
     * Shuts down the current loop if it is running, then starts a new thread on this same
     * instance, so both threads share its fields.
     */
    @Override
    public void restart() {
        if (isRunning()) {
            shutdown();
        }
        final Thread th = new Thread(this);
        th.start();
    }

}
