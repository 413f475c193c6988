/*
 * Stand-in for the U-/HID switch (KM switch) that the Tera configuration tool's manual update
 * (tera.firmware.manual.hidswitch) and MSC configuration (tera.common.hidswitch.mscconfig) work
 * on. The switch shows up as a USB drive: one firmware file per module (HUSWITCH, HUSWMSD,
 * HID4CON, HIDCPU1-4, ... each starting with its 30 character firmware string) and its MSC
 * configuration CONFIG.TXT. Replaces the device and its drive with a folder the stand-in fills,
 * watches and takes away and back as the device restarts; by default /media/stand-in/KMSWITCH,
 * two levels below /media, where the tool's drive search looks.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UswitchStandIn implements Closeable {

    private static final String USAGE = String.join(System.lineSeparator(),
            "usage: uswitch [options]",
            "  --drive DIR            the switch's drive (default /media/stand-in/KMSWITCH; the tool",
            "                         searches two levels below /dev and /media)",
            "  --type T               20 (U-switch 2.0, 4 cpus; default), 20-modgpio, 20-morgpio, 10-4, 10-8",
            "  --restart-seconds N    time the drive is away while the switch restarts (default 3)",
            "  --hfw FILE             only write a firmware archive (.hfw) for the type, version B02.00, and exit",
            "Type a line on standard input to replug the switch (empty or 'replug'), or 'unplug' / 'plug'.");

    /** The module files of each switch type (hidswitch.Constants), the order the tool updates them. */
    enum Type {
        U20("20", "HUSWITCH", "HUSWMSD", "HID4CON", "HIDCPU1", "HIDCPU2", "HIDCPU3", "HIDCPU4"),
        U20_MODGPIO("20-modgpio", "HUSWITCH", "HUSWMSD", "HID4CON", "HIDCPU1", "HIDCPU2", "HIDCPU3", "HIDCPU4", "MODGPIO"),
        U20_MORGPIO("20-morgpio", "HUSWITCH", "HUSWMSD", "HID4CON", "HIDCPU1", "HIDCPU2", "HIDCPU3", "HIDCPU4", "MORGPIO"),
        U10_4("10-4", "FW", "FPGA-FW", "HID-CON", "HID-CPU1", "HID-CPU2", "HID-CPU3", "HID-CPU4"),
        U10_8("10-8", "FW", "FPGA-FW", "HID-CON", "HID-CPU1", "HID-CPU2", "HID-CPU3", "HID-CPU4",
                "HID-CPU5", "HID-CPU6", "HID-CPU7", "HID-CPU8");

        final String id;
        final List<String> modules;

        Type(final String id, final String... modules) {
            this.id = id;
            this.modules = List.of(modules);
        }

        static Type of(final String id) {
            return Arrays.stream(values()).filter(t -> t.id.equals(id)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("unknown type " + id));
        }

        /** The drive file of a module: NAME.BIN; the 1.0 main firmware is FW_<version> (13 or later: MSC config). */
        String file(final String module) {
            return "FW".equals(module) ? "FW_14" : module + ".BIN";
        }

        /** The name the tool writes a module's image under (the archive entry UpdateWizardPanel picks). */
        String updateFile(final String module) {
            if (this == U10_4 || this == U10_8) {
                return "FW".equals(module) ? "HIDminor.pfw" : "HID-CON".equals(module) ? (this == U10_8 ? "HID8CON.pfw" : "HID4CON.pfw")
                        : module.replace("HID-CPU", "HIDCPU") + ".pfw";
            }
            return (module.endsWith("GPIO") ? module + "_4" : module) + ".pfw";
        }

        /** The module a written file updates (its name before the first dot, without a _N suffix), or null. */
        String moduleOf(final String fileName) {
            String base = fileName.toUpperCase(Locale.ENGLISH);
            base = base.indexOf('.') > 0 ? base.substring(0, base.indexOf('.')) : base;
            base = base.matches(".+_\\d+") ? base.substring(0, base.lastIndexOf('_')) : base;
            for (String m : modules) {
                if (m.equals(base) || updateFile(m).toUpperCase(Locale.ENGLISH).startsWith(base + ".")
                        || ("FW".equals(m) && "KMSWITCH".equals(base)) || (m.endsWith("GPIO") && "MODGPI".equals(base))) {
                    return m;
                }
            }
            return null;
        }
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yy");

    /**
     * A module's firmware string as the tool reads it (30 characters, "." at index 18, tokens name,
     * type, ports, version, date), e.g. "HUSWITCH HUS 1 B01.00 01.01.25".
     */
    static String firmware(final String module, final String version, final LocalDate date) {
        final String type = module.startsWith("HID") ? "HID" : "HUSWMSD".equals(module) ? "MSD" : module.substring(0, 3);
        return String.format("%-8s %-3s 1 %s %s", module, type, version, date.format(DATE));
    }

    /** A module image: its firmware string, then filler. */
    static byte[] image(final String module, final String version, final LocalDate date) {
        final byte[] b = Arrays.copyOf((firmware(module, version, date) + "\r\n").getBytes(StandardCharsets.ISO_8859_1), 2048);
        Arrays.fill(b, 32, b.length, (byte) 0xff);
        return b;
    }

    /** A firmware archive for the manual update: one image per module, named as the tool looks them up. */
    static void writeHfw(final Path file, final Type type, final String version) throws IOException {
        try (OutputStream os = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(os)) {
            for (String m : type.modules) {
                zip.putNextEntry(new ZipEntry(type.updateFile(m)));
                zip.write(image(m, version, LocalDate.now()));
                zip.closeEntry();
            }
        }
    }

    private final Path drive;
    /** Where the drive's files stay while the switch is unplugged or restarting. */
    private final Path away;
    private final Type type;
    private final int restartSeconds;
    /** Last seen modification times of the module files and CONFIG.TXT, and sizes of written files. */
    private final Map<String, FileTime> seen = new HashMap<>();
    private final Map<String, Long> pending = new HashMap<>();
    private final Thread watcher;
    private volatile boolean closed;

    public UswitchStandIn(final Path drive, final Type type, final int restartSeconds) throws IOException {
        this.drive = drive.toAbsolutePath().normalize();
        this.away = this.drive.resolveSibling("." + this.drive.getFileName() + ".unplugged");
        this.type = type;
        this.restartSeconds = restartSeconds;
        if (!Files.isDirectory(this.drive) && Files.isDirectory(away)) {
            Files.move(away, this.drive);
        }
        Files.createDirectories(this.drive);
        for (String m : type.modules) {
            if (!Files.exists(this.drive.resolve(type.file(m)))) {
                Files.write(this.drive.resolve(type.file(m)), image(m, "B01.00", LocalDate.of(2025, 1, 1)));
            }
        }
        snapshot();
        MatrixStandIn.log("U-switch %s stand-in: drive %s, modules %s", type.id, this.drive, type.modules);
        watcher = new Thread(this::watch, "uswitch-watch");
        watcher.setDaemon(true);
        watcher.start();
    }

    private synchronized void snapshot() throws IOException {
        seen.clear();
        pending.clear();
        try (Stream<Path> files = Files.list(drive)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                seen.put(f.getFileName().toString(), Files.getLastModifiedTime(f));
            }
        }
    }

    private void watch() {
        while (!closed) {
            try {
                Thread.sleep(250);
                poll();
            } catch (InterruptedException ex) {
                return;
            } catch (IOException ex) {
                // the drive is away (unplugged) or a file vanished while listed
            }
        }
    }

    /**
     * A file the tool wrote and that no longer grows is taken in: an image of a module replaces the
     * module's file and the switch restarts (the drive goes away for --restart-seconds); a new
     * CONFIG.TXT is kept and becomes active at the next replug, as on the device.
     */
    synchronized void poll() throws IOException, InterruptedException {
        if (!Files.isDirectory(drive)) {
            return;
        }
        try (Stream<Path> list = Files.list(drive)) {
            for (Path f : (Iterable<Path>) list::iterator) {
                final String name = f.getFileName().toString();
                final FileTime time = Files.getLastModifiedTime(f);
                if (time.equals(seen.get(name))) {
                    continue;
                }
                final long size = Files.size(f);
                if (!Long.valueOf(size).equals(pending.put(name, size))) {
                    continue; // still being written, or just seen: look again at the next poll
                }
                seen.put(name, time);
                pending.remove(name);
                if ("CONFIG.TXT".equalsIgnoreCase(name)) {
                    MatrixStandIn.log("CONFIG.TXT written (%s), active after the next replug", String.join(" ", Files.readAllLines(f, StandardCharsets.ISO_8859_1)));
                    continue;
                }
                final String module = type.moduleOf(name);
                if (module == null) {
                    MatrixStandIn.log("%s written: no module of this switch, kept", name);
                    continue;
                }
                final byte[] b = Files.readAllBytes(f);
                final Path target = drive.resolve(type.file(module));
                if (!f.equals(target)) {
                    Files.write(target, b);
                    Files.delete(f);
                }
                MatrixStandIn.log("%s written (%d bytes): module %s now \"%s\", restarting", name, b.length, module,
                        new String(b, 0, Math.min(30, b.length), StandardCharsets.ISO_8859_1));
                restart();
                return;
            }
        }
    }

    /** Drive away for --restart-seconds and back, as after an update or a replug. */
    synchronized void restart() throws IOException, InterruptedException {
        unplug();
        Thread.sleep(restartSeconds * 1000L);
        plug();
    }

    synchronized void unplug() throws IOException {
        if (Files.isDirectory(drive)) {
            Files.move(drive, away);
            MatrixStandIn.log("U-switch unplugged: drive %s away", drive);
        }
    }

    synchronized void plug() throws IOException {
        if (!Files.isDirectory(drive) && Files.isDirectory(away)) {
            Files.move(away, drive);
            final Path config = drive.resolve("CONFIG.TXT");
            MatrixStandIn.log("U-switch plugged in: drive %s%s", drive, Files.exists(config) ? ", MSC configuration of CONFIG.TXT active" : "");
        }
        snapshot();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        watcher.interrupt();
        synchronized (this) {
            plug();
        }
    }

    /** "uswitch [options]": prepares the drive and runs until the process is stopped. */
    public static void main(final String[] args) throws Exception {
        Path drive = Path.of("/media/stand-in/KMSWITCH");
        Type type = Type.U20;
        int restartSeconds = 3;
        Path hfw = null;
        for (int i = 1; i < args.length; i++) {
            if ("--help".equals(args[i]) || i + 1 >= args.length) {
                System.out.println(USAGE);
                System.exit("--help".equals(args[i]) ? 0 : 2);
            }
            final String v = args[++i];
            switch (args[i - 1]) {
                case "--drive": drive = Path.of(v); break;
                case "--type": type = Type.of(v); break;
                case "--restart-seconds": restartSeconds = Integer.parseInt(v); break;
                case "--hfw": hfw = Path.of(v); break;
                default:
                    System.err.println("unknown option " + args[i - 1] + System.lineSeparator() + USAGE);
                    System.exit(2);
            }
        }
        if (hfw != null) {
            writeHfw(hfw, type, "B02.00");
            System.out.println("wrote " + hfw + " with " + type.modules.size() + " images for U-switch " + type.id);
            return;
        }
        final UswitchStandIn standIn = new UswitchStandIn(drive, type, restartSeconds);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                standIn.close();
            } catch (IOException ex) {
                // stopping anyway
            }
        }));
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            switch (line.trim()) {
                case "unplug": standIn.unplug(); break;
                case "plug": standIn.plug(); break;
                default: standIn.restart(); break;
            }
        }
        Thread.currentThread().join();
    }
}
