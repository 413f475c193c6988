/*
 * Stand-in for the multiviewer device (Multiviewer configuration tool, parts 003 and 009): what the
 * device keeps. The active configuration as one image in the layout the tool reads with GET_CFGDATA
 * (48-byte header, system data, then every input, output and user record), the files the tool writes
 * (configuration files, firmware files), the clock, switching and display mode, service mode and the
 * module versions. Replaces the memory and flash of the real device.
 */
package de.welberen.draco.stubs.devices.multiviewer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

final class MultiviewerState {

    /** Configuration version V01.08 (0x10008), the newest the tool knows. */
    static final int VERSION = 0x10008;
    static final int META_SIZE = 48;
    static final int SYSTEM_SIZE = 2064;
    static final int INPUT_SIZE = 56;
    static final int INPUT_COUNT = 8;
    static final int OUTPUT_SIZE = 376;
    static final int OUTPUT_COUNT = 4;
    static final int USER_SIZE = 120;
    static final int USER_COUNT = 16;
    /** The hardware: four inputs and two outputs are present. */
    static final int PORTS_IN = 4;
    static final int PORTS_OUT = 2;
    static final int ACTIVE = 0x80000000;
    static final int RIGHT_ADMIN = 0x20;
    /** Offsets in the system data: name, info, device, then network preset 1 and current 1. */
    static final int SYS_NAME = 4;
    static final int SYS_DEVICE = 92;
    static final int SYS_NET_PRESET = 112;
    static final int SYS_NET_CURRENT = 164;
    /** The two syslog servers in the system data: status (0x40 enabled), address (4 words, last
     * byte first), port, facility (already shifted, e.g. 128 = local0) and levels (1 debug, 2 info,
     * 4 notice, 8 warning, 16 error). */
    static final int SYS_SYSLOG = 300;
    static final int SYSLOG_SIZE = 32;
    /** Names of the configuration files, by number (activate and save use the number). */
    static final String[] CONFIG_NAMES = {"default", "config01", "config02", "config03", "config04",
        "config05", "config06", "config07", "config08"};
    static final String MAC = "00:21:5F:4D:56:01";
    /** Where SET_CMD save keeps the active configuration. */
    static final String SAVED = "config/config.dmc";
    /** The operating system's levels and the file the tool writes it to. */
    static final String OS = "0_10_0";
    static final String OS_FILE = "update/DPSWOS.UPD";

    private final Path dataDir;
    private final byte[] address;
    private final String adminPassword;
    private byte[] image;
    private final Map<String, byte[]> versions = new ConcurrentHashMap<>();
    private Duration clockOffset = Duration.ZERO;
    private int displayMode;
    private int source = 1;
    private final int[] fullscreen = new int[PORTS_OUT];
    private boolean serviceMode;
    private volatile boolean saved = true;
    private volatile byte[] osUpdate;

    MultiviewerState(final Path dataDir, final byte[] address, final String adminPassword) {
        this.dataDir = dataDir;
        this.address = address.clone();
        this.adminPassword = adminPassword;
        image = factoryImage();
        // the configuration saved before (SET_CMD save) survives a restart of the device; the
        // factory configuration is there as file "default" (configuration number 0), and each of
        // the eight configuration slots holds one from the start (Save status fetches them all)
        try {
            for (String name : CONFIG_NAMES) {
                if (readFile("config/" + name + ".dmc") == null) {
                    writeFile("config/" + name + ".dmc", toFile(image));
                }
            }
            final byte[] saved = readFile(SAVED);
            final byte[] img = saved == null ? null : fromFile(saved);
            if (img != null) {
                putAddress(img, META_SIZE + SYS_NET_CURRENT, this.address);
                image = img;
            }
        } catch (IOException ex) {
            // factory configuration then
        }
        version(0, 0, 0, "DPSWITCH CPU 1 F01.00 01.02.24");
        version(0, 6, 0, "DPSWPXP PXP 1 F01.00 01.02.24");
        version(2, 6, 0, "DPSWPXP2 PXP 1 F01.00 01.02.24");
        version(0, 10, 0, "DPSWOS SYS 1 F01.00 01.02.24");
        version(0, 90, 0, "WEBAPP WEB 1 F01.00 01.02.24");
        version(1, 0, 1, "HUSWITCH USB 4 F01.00 01.02.24");
        version(1, 0, 2, "HIDCON HID 4 F01.00 01.02.24");
        version(1, 0, 3, "HUSWMSD MSD 4 F01.00 01.02.24");
        // the I/O boards of the lower board (one video option) and the HID processors
        for (int i = 1; i <= 4; i++) {
            version(0, i, 20, "DP2HDMI BDG 1 F01.00 01.02.24");
            version(1, 0, 128 + i, "HIDCPU HID 1 F01.00 01.02.24");
        }
        version(0, 5, 19, "HDMI2DP BDG 1 F01.00 01.02.24");
        version(0, 6, 19, "HDMI2DP BDG 1 F01.00 01.02.24");
        version(0, 3, 17, "HDMI2VO BDG 1 F01.00 01.02.24");
        version(0, 4, 17, "HDMI2VO BDG 1 F01.00 01.02.24");
    }

    Path dataDir() {
        return dataDir;
    }

    // ---------------------------------------------------------------- configuration image

    /** The factory configuration: header, system data with the device's name and address, the
     * ports that are present and the administrator (password given at start). */
    byte[] factoryImage() {
        final ByteBuffer b = le(new byte[META_SIZE + SYSTEM_SIZE + INPUT_SIZE * INPUT_COUNT + OUTPUT_SIZE * OUTPUT_COUNT + USER_SIZE * USER_COUNT]);
        b.putInt(0, VERSION).putInt(8, SYSTEM_SIZE)
                .putInt(12, INPUT_SIZE).putInt(16, INPUT_COUNT).putInt(20, PORTS_IN)
                .putInt(24, OUTPUT_SIZE).putInt(28, OUTPUT_COUNT).putInt(32, PORTS_OUT)
                .putInt(36, USER_SIZE).putInt(40, USER_COUNT).putInt(44, 1);
        final byte[] img = b.array();
        putString(img, META_SIZE + SYS_NAME, "MULTIVIEWER", 16);
        putString(img, META_SIZE + SYS_DEVICE, "MV-STANDIN", 16);
        putAddress(img, META_SIZE + SYS_NET_PRESET, address);
        putAddress(img, META_SIZE + SYS_NET_CURRENT, address);
        for (int i = 0; i < PORTS_IN; i++) {
            final int o = recordOffset(img, 1, i);
            putString(img, o, "Input " + (i + 1), 16);
            b.putInt(o + 20, ACTIVE).putInt(o + 24, i + 1);
        }
        for (int i = 0; i < PORTS_OUT; i++) {
            final int o = recordOffset(img, 2, i);
            putString(img, o, "Output " + (i + 1), 16);
            b.putInt(o + 20, ACTIVE).putInt(o + 24, i + 1);
        }
        final int u = recordOffset(img, 3, 0);
        putString(img, u, "admin", 16);
        putString(img, u + 20, adminPassword, 16);
        b.putInt(u + 40, ACTIVE).putInt(u + 44, RIGHT_ADMIN);
        return img;
    }

    synchronized byte[] image() {
        return image.clone();
    }

    synchronized int imageSize() {
        return image.length;
    }

    /** Bytes of the active configuration, as GET_CFGDATA asks for them. */
    synchronized byte[] read(final int offset, final int count) {
        if (offset < 0 || count < 0 || offset + count > image.length) {
            return null;
        }
        return Arrays.copyOfRange(image, offset, offset + count);
    }

    synchronized byte[] systemData() {
        return Arrays.copyOfRange(image, META_SIZE, META_SIZE + sizes(image)[0]);
    }

    /** Keeps the system data the tool sends; the current address stays the device's own. */
    synchronized boolean setSystemData(final byte[] data) {
        if (data.length != sizes(image)[0]) {
            return false;
        }
        System.arraycopy(data, 0, image, META_SIZE, data.length);
        putAddress(image, META_SIZE + SYS_NET_CURRENT, address);
        saved = false;
        return true;
    }

    /** Records of one kind (1 inputs, 2 outputs, 3 users) from offset on, or null when out of range. */
    synchronized byte[] records(final int kind, final int offset, final int count) {
        final int[] s = sizes(image);
        if (offset < 0 || count < 0 || offset + count > s[2 * kind]) {
            return null;
        }
        final int o = recordOffset(image, kind, offset);
        return Arrays.copyOfRange(image, o, o + count * s[2 * kind - 1]);
    }

    synchronized boolean setRecords(final int kind, final int offset, final int count, final byte[] data) {
        final int[] s = sizes(image);
        if (offset < 0 || count < 0 || offset + count > s[2 * kind] || data.length != count * s[2 * kind - 1]) {
            return false;
        }
        System.arraycopy(data, 0, image, recordOffset(image, kind, offset), data.length);
        saved = false;
        return true;
    }

    int recordSize(final int kind) {
        return sizes(image)[2 * kind - 1];
    }

    /** Name and password check of GET_ACCESS: the rights of the active user, 0 if none matches. */
    synchronized int access(final String user, final String password) {
        final ByteBuffer b = le(image);
        for (int i = 0; i < sizes(image)[6]; i++) {
            final int o = recordOffset(image, 3, i);
            if ((b.getInt(o + 40) & ACTIVE) != 0 && user.equals(string(image, o, 16)) && password.equals(string(image, o + 20, 16))) {
                final int rights = b.getInt(o + 44) & 0xff;
                return rights != 0 ? rights : 1;
            }
        }
        return 0;
    }

    /** Makes a configuration file (in the tool's file layout) the active configuration. */
    synchronized boolean activate(final int number) throws IOException {
        if (number < 0 || number >= CONFIG_NAMES.length) {
            return false;
        }
        final byte[] file = readFile("config/" + CONFIG_NAMES[number] + ".dmc");
        final byte[] img = file == null ? null : fromFile(file);
        if (img == null) {
            return false;
        }
        putAddress(img, META_SIZE + SYS_NET_CURRENT, address);
        image = img;
        saved = true;
        return true;
    }

    /** Writes the active configuration into configuration file number (SAVE_CONFIG). */
    synchronized boolean saveAs(final int number) throws IOException {
        if (number < 0 || number >= CONFIG_NAMES.length) {
            return false;
        }
        writeFile("config/" + CONFIG_NAMES[number] + ".dmc", toFile(image));
        return true;
    }

    synchronized void factoryReset() throws IOException {
        Files.deleteIfExists(file(SAVED));
        image = factoryImage();
        serviceMode = false;
        saved = true;
    }

    /** SET_CMD save: the changes made online are now kept (also in "config/config.dmc"). */
    synchronized void save() throws IOException {
        writeFile(SAVED, toFile(image));
        saved = true;
    }

    boolean isSaved() {
        return saved;
    }

    /** The tool's file layout ("Available"): header, system data, then index and record of each
     * active input, output and user. Turned into the full image; absent records stay empty. */
    static byte[] fromFile(final byte[] file) {
        if (file.length < META_SIZE || (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xff) {
            return null; // too short, or encrypted (the tool writes device files plain)
        }
        final ByteBuffer f = le(file);
        final int[] s = {f.getInt(8), f.getInt(12), f.getInt(16), f.getInt(24), f.getInt(28), f.getInt(36), f.getInt(40)};
        if ((f.getInt(0) & 0xffffff) != VERSION || s[0] != SYSTEM_SIZE || s[1] != INPUT_SIZE || s[3] != OUTPUT_SIZE || s[5] != USER_SIZE
                || s[2] != INPUT_COUNT || s[4] != OUTPUT_COUNT || s[6] != USER_COUNT) {
            return null;
        }
        final int[] active = {f.getInt(20), f.getInt(32), f.getInt(44)};
        final byte[] img = new byte[META_SIZE + SYSTEM_SIZE + INPUT_SIZE * INPUT_COUNT + OUTPUT_SIZE * OUTPUT_COUNT + USER_SIZE * USER_COUNT];
        System.arraycopy(file, 0, img, 0, META_SIZE);
        le(img).putInt(0, f.getInt(0) & 0x7fffffff);
        int p = META_SIZE;
        if (file.length < p + SYSTEM_SIZE) {
            return null;
        }
        System.arraycopy(file, p, img, META_SIZE, SYSTEM_SIZE);
        p += SYSTEM_SIZE;
        for (int kind = 1; kind <= 3; kind++) {
            final int size = s[2 * kind - 1];
            for (int n = 0; n < active[kind - 1]; n++) {
                if (file.length < p + 4 + size) {
                    return null;
                }
                final int index = f.getInt(p);
                if (index < 0 || index >= s[2 * kind]) {
                    return null;
                }
                System.arraycopy(file, p + 4, img, recordOffset(img, kind, index), size);
                p += 4 + size;
            }
        }
        return img;
    }

    /** The full image written in the tool's file layout (only active records, each with its index). */
    static byte[] toFile(final byte[] img) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteBuffer b = le(img);
        final int[] s = sizes(img);
        final int[] active = new int[3];
        final ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int kind = 1; kind <= 3; kind++) {
            for (int i = 0; i < s[2 * kind]; i++) {
                final int o = recordOffset(img, kind, i);
                if ((b.getInt(o + 20 * (kind == 3 ? 2 : 1)) & ACTIVE) != 0) {
                    active[kind - 1]++;
                    records.writeBytes(le(new byte[4]).putInt(0, i).array());
                    records.write(img, o, s[2 * kind - 1]);
                }
            }
        }
        final byte[] header = Arrays.copyOf(img, META_SIZE);
        le(header).putInt(20, active[0]).putInt(32, active[1]).putInt(44, active[2]);
        out.writeBytes(header);
        out.write(img, META_SIZE, s[0]);
        out.writeBytes(records.toByteArray());
        return out.toByteArray();
    }

    /** Sizes and counts from the image header: system, input size/count, output size/count, user size/count. */
    static int[] sizes(final byte[] img) {
        final ByteBuffer b = le(img);
        return new int[]{b.getInt(8), b.getInt(12), b.getInt(16), b.getInt(24), b.getInt(28), b.getInt(36), b.getInt(40)};
    }

    static int recordOffset(final byte[] img, final int kind, final int index) {
        final int[] s = sizes(img);
        int o = META_SIZE + s[0];
        for (int k = 1; k < kind; k++) {
            o += s[2 * k - 1] * s[2 * k];
        }
        return o + index * s[2 * kind - 1];
    }

    // ---------------------------------------------------------------- files

    private Path file(final String name) throws IOException {
        final Path p = dataDir.resolve(name.startsWith("/") ? name.substring(1) : name).normalize();
        if (!p.startsWith(dataDir)) {
            throw new IOException("outside the data directory: " + name);
        }
        return p;
    }

    byte[] readFile(final String name) throws IOException {
        final Path p = file(name);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    void writeFile(final String name, final byte[] data) throws IOException {
        final Path p = file(name);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    /** Files of the data directory with their sizes, by path relative to it. */
    Map<String, Long> listFiles() throws IOException {
        final Map<String, Long> files = new TreeMap<>();
        try (Stream<Path> s = Files.walk(dataDir)) {
            s.filter(Files::isRegularFile).forEach(p -> {
                try {
                    files.put(dataDir.relativize(p).toString().replace('\\', '/'), Files.size(p));
                } catch (IOException ex) {
                    // left out
                }
            });
        }
        return files;
    }

    /** The enabled syslog servers that take messages of this severity (5 notice, 6 info): each
     * as {address bytes, port, facility}. */
    synchronized List<Object[]> syslogServers(final int severity) {
        final List<Object[]> servers = new ArrayList<>();
        final ByteBuffer b = le(image);
        final int level = severity == 5 ? 4 : severity == 6 ? 2 : severity == 7 ? 1 : severity == 4 ? 8 : 16;
        for (int i = 0; i < 2; i++) {
            final int o = META_SIZE + SYS_SYSLOG + i * SYSLOG_SIZE;
            if ((b.getInt(o) & 0x40) != 0 && (b.getInt(o + 28) & level) != 0) {
                final byte[] a = {(byte) b.getInt(o + 16), (byte) b.getInt(o + 12), (byte) b.getInt(o + 8), (byte) b.getInt(o + 4)};
                servers.add(new Object[]{a, b.getInt(o + 20), b.getInt(o + 24)});
            }
        }
        return servers;
    }

    // ---------------------------------------------------------------- versions, clock, switching

    void version(final int l1, final int l2, final int l3, final String version) {
        versions.put(l1 + "_" + l2 + "_" + l3, fixed(version, 30));
    }

    /** The 30-byte version text of a module, null for a module that is not there. */
    byte[] version(final int l1, final int l2, final int l3) {
        final byte[] v = versions.get(l1 + "_" + l2 + "_" + l3);
        return v == null && l1 == 0xff ? versions.get("0_" + l2 + "_" + l3) : v;
    }

    /**
     * A firmware file written in full: a file named after a module (update/WEBAPP.UPD) carries its
     * version text (in the 35-byte header, or inside where the tool strips the header); otherwise
     * its 35-byte header names the levels and the new version. The operating system's file
     * (update/DPSWOS.UPD) waits for SET_CMD 11 and the restart after it.
     */
    void firmwareWritten(final String path, final byte[] data) {
        final String name = path.substring(path.indexOf('/') + 1).replaceFirst("(?i)\\.UPD$", "") + " ";
        for (Map.Entry<String, byte[]> e : versions.entrySet()) {
            if (new String(e.getValue(), StandardCharsets.ISO_8859_1).startsWith(name)) {
                if (OS.equals(e.getKey())) {
                    return;
                }
                final String[] l = e.getKey().split("_");
                firmwareImageWritten(Integer.parseInt(l[0]), Integer.parseInt(l[1]), Integer.parseInt(l[2]), data);
                return;
            }
        }
        if (data.length >= 35) {
            final String v = new String(data, 5, 30, StandardCharsets.ISO_8859_1).trim();
            if (!v.isEmpty() && version(data[0] & 0xff, data[1] & 0xff, data[2] & 0xff) != null) {
                version(data[0] & 0xff, data[1] & 0xff, data[2] & 0xff, v);
            }
        }
    }

    /** SET_CMD 11: the operating system file written before is installed at the next restart; false without one. */
    boolean osUpdate() throws IOException {
        osUpdate = readFile(OS_FILE);
        return osUpdate != null;
    }

    /** A restart: installs the operating system of SET_CMD 11; its new version text, or null. */
    String restarting() {
        final byte[] os = osUpdate;
        osUpdate = null;
        if (os == null) {
            return null;
        }
        firmwareImageWritten(0, 10, 0, os);
        return new String(version(0, 10, 0), StandardCharsets.ISO_8859_1).trim();
    }

    /** A firmware image sent record by record (SET_UPDATE...) carries its version text (name,
     * type, count, version, date) inside: found there, it becomes the module's version. */
    void firmwareImageWritten(final int l1, final int l2, final int l3, final byte[] image) {
        final byte[] current = version(l1, l2, l3);
        if (current == null) {
            return;
        }
        final String name = new String(current, StandardCharsets.ISO_8859_1).trim().split(" ")[0] + " ";
        final String text = new String(image, StandardCharsets.ISO_8859_1);
        final int at = text.indexOf(name);
        if (at >= 0) {
            final String v = text.substring(at, Math.min(text.length(), at + 30)).split("\u0000")[0].trim();
            if (v.split(" ").length >= 4) {
                // a broadcast update (level 1 255) is the lower board's
                version(versions.containsKey(l1 + "_" + l2 + "_" + l3) ? l1 : 0, l2, l3, v);
            }
        }
    }

    synchronized LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset);
    }

    synchronized void setTime(final LocalDateTime time) {
        clockOffset = Duration.between(LocalDateTime.now(), time);
    }

    synchronized void setDisplayMode(final int id) {
        displayMode = id;
    }

    synchronized void setSource(final int input) {
        source = input;
    }

    synchronized void setFullscreen(final int input, final int output) {
        if (output >= 1 && output <= PORTS_OUT) {
            fullscreen[output - 1] = input;
        }
        source = input;
    }

    synchronized void setServiceMode(final boolean on) {
        serviceMode = on;
    }

    synchronized boolean serviceMode() {
        return serviceMode;
    }

    /** Status words of GET_STATUS: main, LAN API and switch running, display mode and layout in
     * the top bits; power, present ports and which input shows on which output. */
    synchronized int[] status() {
        final int status1 = 1 | 2 | 8 | (displayMode & 0xf) << 28 | (displayMode >> 8 & 0xff) << 16;
        int status2 = 8 | 16 | 2 | 4;
        for (int i = 0; i < PORTS_IN; i++) {
            status2 |= 1 << (8 + i);
        }
        status2 |= 1 << 16 | 1 << 17;
        for (int out = 0; out < PORTS_OUT; out++) {
            final int in = fullscreen[out] != 0 ? fullscreen[out] : source;
            if (in >= 1 && in <= 4) {
                status2 |= 1 << (24 + 4 * out + in - 1);
            }
        }
        return new int[]{status1, status2};
    }

    /** GET_VIDDATA: status, width, height and frame rate of every input; the same for every output,
     * followed by the monitor's 4-character manufacturer id and 13-character name. */
    synchronized byte[] videoData() {
        final ByteBuffer b = le(new byte[INPUT_COUNT * 16 + OUTPUT_COUNT * 33]);
        for (int i = 0; i < PORTS_IN; i++) {
            b.putInt(i * 16, 1).putInt(i * 16 + 4, 1920).putInt(i * 16 + 8, 1080).putInt(i * 16 + 12, 60);
        }
        for (int o = 0; o < PORTS_OUT; o++) {
            final int p = INPUT_COUNT * 16 + o * 33;
            b.putInt(p, 1).putInt(p + 4, 1920).putInt(p + 8, 1080).putInt(p + 12, 60);
            b.put(p + 16, fixed("WLB", 4)).put(p + 20, fixed("Monitor " + (o + 1), 13));
        }
        return b.array();
    }

    // ---------------------------------------------------------------- helpers

    static ByteBuffer le(final byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] fixed(final String s, final int length) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), length);
    }

    static void putString(final byte[] img, final int offset, final String s, final int max) {
        System.arraycopy(fixed(s, max), 0, img, offset, max);
    }

    static String string(final byte[] img, final int offset, final int max) {
        int n = 0;
        while (n < max && img[offset + n] != 0) {
            n++;
        }
        return new String(img, offset, n, StandardCharsets.ISO_8859_1);
    }

    /** Network data: bits, then address, netmask and gateway, each byte as a 4-byte word, last byte first. */
    static void putAddress(final byte[] img, final int offset, final byte[] a) {
        final ByteBuffer b = le(img);
        final byte[] mask = {(byte) 255, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            b.putInt(offset + 4 + 4 * i, a[3 - i] & 0xff);
            b.putInt(offset + 20 + 4 * i, mask[3 - i] & 0xff);
        }
    }
}
