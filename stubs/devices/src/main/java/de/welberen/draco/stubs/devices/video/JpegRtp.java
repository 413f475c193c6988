/*
 * Stand-in for the video encoder (model "49088-enc-400") whose RTSP streams TeraView's switch
 * preview shows: the picture source and its RTP/JPEG packets (RFC 2435). Replaces the encoder's
 * capture and compression of the console video it is attached to.
 */
package de.welberen.draco.stubs.devices.video;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class JpegRtp {

    /** Static RTP payload type of JPEG, clock rate 90 kHz (RFC 3551). */
    static final int PAYLOAD_TYPE = 26;
    static final int CLOCK_RATE = 90000;
    /** RTP payload per packet, so a packet fits an Ethernet frame. */
    private static final int MAX_PAYLOAD = 1400;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    /** One compressed picture, split the way RFC 2435 carries it. */
    record Jpeg(int width, int height, int type, byte[] qtables, byte[] scan) {
    }

    private JpegRtp() {
    }

    /**
     * The picture of a stream: the stream path as title, the frame number, the clock and a bar that
     * moves with the frames, on a colour taken from the path, so each stream looks different.
     */
    static BufferedImage picture(final String path, final long frame, final int width, final int height) {
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        final Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.45f));
            g.fillRect(0, 0, width, height);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, height / 8)));
            g.drawString(path, width / 16, height / 4);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, height / 14)));
            g.drawString("frame " + frame, width / 16, height / 2);
            g.drawString(LocalTime.now().format(TIME), width / 16, height / 2 + height / 8);
            final int bar = width / 8;
            g.fillRect((int) (frame * 8 % (width - bar)), height - height / 8, bar, height / 16);
        } finally {
            g.dispose();
        }
        return img;
    }

    /** Baseline JPEG of the picture (standard Huffman tables, as RFC 2435 expects). */
    static byte[] encode(final BufferedImage img) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
        return out.toByteArray();
    }

    /** Takes the quantization tables, the size, the sampling and the scan data out of a JPEG file. */
    static Jpeg parse(final byte[] jpeg) throws IOException {
        final byte[][] tables = new byte[2][];
        int width = 0, height = 0, type = -1;
        int pos = 2;
        while (pos + 4 <= jpeg.length) {
            if ((jpeg[pos] & 0xff) != 0xff) {
                throw new IOException("no marker at " + pos);
            }
            final int marker = jpeg[pos + 1] & 0xff;
            final int len = (jpeg[pos + 2] & 0xff) << 8 | (jpeg[pos + 3] & 0xff);
            final int seg = pos + 4;
            if (marker == 0xdb) { // DQT: one or more tables of 64 eight-bit values
                for (int p = seg; p < pos + 2 + len; p += 65) {
                    tables[jpeg[p] & 0x0f] = java.util.Arrays.copyOfRange(jpeg, p + 1, p + 65);
                }
            } else if (marker == 0xc0) { // SOF0: precision, height, width, components
                height = (jpeg[seg + 1] & 0xff) << 8 | (jpeg[seg + 2] & 0xff);
                width = (jpeg[seg + 3] & 0xff) << 8 | (jpeg[seg + 4] & 0xff);
                final int sampling = jpeg[seg + 7] & 0xff; // of the luminance component
                type = sampling == 0x21 ? 0 : sampling == 0x22 ? 1 : -1;
            } else if (marker == 0xda) { // SOS: the scan runs to the EOI marker
                int end = jpeg.length;
                if (end >= 2 && (jpeg[end - 2] & 0xff) == 0xff && (jpeg[end - 1] & 0xff) == 0xd9) {
                    end -= 2;
                }
                if (type < 0 || tables[0] == null || tables[1] == null) {
                    throw new IOException("JPEG not in the form RFC 2435 carries");
                }
                final byte[] q = new byte[128];
                System.arraycopy(tables[0], 0, q, 0, 64);
                System.arraycopy(tables[1], 0, q, 64, 64);
                return new Jpeg(width, height, type, q, java.util.Arrays.copyOfRange(jpeg, pos + 2 + len, end));
            }
            pos += 2 + len;
        }
        throw new IOException("JPEG without scan");
    }

    /**
     * RTP packets of one picture: 12 byte RTP header, 8 byte JPEG header (fragment offset, type,
     * Q = 255, size in 8 pixel blocks), the quantization tables in the first packet only, and the
     * marker bit on the last packet.
     */
    static List<byte[]> packets(final Jpeg jpeg, final int firstSeq, final long timestamp, final int ssrc) {
        final List<byte[]> packets = new ArrayList<>();
        int offset = 0;
        int seq = firstSeq;
        do {
            final int tables = offset == 0 ? 4 + jpeg.qtables().length : 0;
            final int chunk = Math.min(MAX_PAYLOAD - 8 - tables, jpeg.scan().length - offset);
            final boolean last = offset + chunk >= jpeg.scan().length;
            final byte[] p = new byte[12 + 8 + tables + chunk];
            p[0] = (byte) 0x80;
            p[1] = (byte) ((last ? 0x80 : 0) | PAYLOAD_TYPE);
            p[2] = (byte) (seq >> 8);
            p[3] = (byte) seq;
            for (int i = 0; i < 4; i++) {
                p[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                p[8 + i] = (byte) (ssrc >> (24 - 8 * i));
            }
            p[13] = (byte) (offset >> 16);
            p[14] = (byte) (offset >> 8);
            p[15] = (byte) offset;
            p[16] = (byte) jpeg.type();
            p[17] = (byte) 255;
            p[18] = (byte) (jpeg.width() / 8);
            p[19] = (byte) (jpeg.height() / 8);
            if (tables > 0) {
                p[22] = (byte) (jpeg.qtables().length >> 8);
                p[23] = (byte) jpeg.qtables().length;
                System.arraycopy(jpeg.qtables(), 0, p, 24, jpeg.qtables().length);
            }
            System.arraycopy(jpeg.scan(), offset, p, 20 + tables, chunk);
            packets.add(p);
            offset += chunk;
            seq = (seq + 1) & 0xffff;
        } while (offset < jpeg.scan().length);
        return packets;
    }
}
