/*
 * Stand-in for the major KVM switch: what the switch keeps. The switching matrix (per console the
 * CPU whose video it shows, per CPU the console driving its keyboard and mouse), the firmware
 * lines of its twelve modules (an uploaded image carrying its module's line gives that module its
 * new version at the next start), firmware images the tool uploads, the configuration chosen for
 * the next start, and the configuration files in the data directory that the tool reads and
 * writes over FTP. Replaces the switch's memory and flash.
 */
package de.welberen.draco.stubs.devices.major;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MajorState {

    static final int CONSOLES = 16;
    static final int CPUS = 32;
    /** The files the tool activates by number: 0 = default.sys, 1..8 = config01.sys ... */
    static final String[] CONFIG_NAMES = {"default.sys", "config01.sys", "config02.sys", "config03.sys",
        "config04.sys", "config05.sys", "config06.sys", "config07.sys", "config08.sys"};
    static final String ACTIVE = "config.sys";

    /**
     * The modules as the switch reports them (FirmwareData: type, target, ports, version, date).
     * Rows 0-5 are the I/O boards, 6-7 the OSD boards, then display, power, matrix and the CPU
     * board, whose date tells the tool the configuration file version.
     */
    private final String[] firmware = {
        "IOMCAT5 IO8X 8 F02.05 12.03.09", "IOMCAT5 IO8X 8 F02.05 12.03.09",
        "IOMSFP IO8X 8 F01.03 02.02.09", "IOMCAT5 IO8X 8 F02.05 12.03.09",
        "IOMCAT5 IO8X 8 F02.05 12.03.09", "IOMCAT5 IO8X 8 F02.05 12.03.09",
        "QUADOSD OSD8X 4 F01.07 20.01.09", "QUADOSD OSD8X 4 F01.07 20.01.09",
        "DISPLAY LCD 1 F01.02 05.05.08", "DMUXPWR MUXPWR 1 F02.01 05.05.08",
        "MATRIX SWITCH 32 F03.04 01.02.09", "DRACOSW CPU 1 F04.10 15.06.09"};
    private final int[] video = new int[CONSOLES];
    private final int[] km = new int[CPUS];
    private final List<List<String>> uploads = new ArrayList<>();
    private final int[] blocks = new int[firmware.length];
    /** Firmware lines of finished updates, taken over at the next start. */
    private final String[] pending = new String[firmware.length];
    private final Path dataDir;
    private int nextConfig = -1;
    private int restarts;

    MajorState(final Path dataDir, final String adminPassword, final byte[] ownAddress) throws IOException {
        this.dataDir = dataDir;
        Files.createDirectories(dataDir);
        final Path defaults = dataDir.resolve(CONFIG_NAMES[0]);
        if (!Files.exists(defaults)) {
            Files.write(defaults, SysFile.factory(adminPassword, ownAddress));
        }
        if (!Files.exists(dataDir.resolve(ACTIVE))) {
            Files.copy(defaults, dataDir.resolve(ACTIVE));
        }
        for (int i = 0; i < firmware.length; i++) {
            uploads.add(new ArrayList<>());
        }
        clearMatrix();
    }

    Path dataDir() {
        return dataDir;
    }

    synchronized void clearMatrix() {
        Arrays.fill(video, -1);
        Arrays.fill(km, -1);
    }

    /** Console con shows the video of cpu (-1: none). */
    synchronized void setVideo(final int con, final int cpu) {
        if (con >= 0 && con < CONSOLES) {
            video[con] = cpu < CPUS ? cpu : -1;
        }
    }

    /** Console con drives keyboard and mouse of cpu; con -1 frees the cpu. */
    synchronized void setKm(final int cpu, final int con) {
        if (cpu >= 0 && cpu < CPUS) {
            km[cpu] = con < CONSOLES ? con : -1;
        }
    }

    /** Frees the video of console con and every CPU it drives. */
    synchronized void clearConsole(final int con) {
        setVideo(con, -1);
        for (int cpu = 0; cpu < CPUS; cpu++) {
            if (km[cpu] == con) {
                km[cpu] = -1;
            }
        }
    }

    /**
     * The matrix in the layout of SwitchMatrixData: 16 console bytes, then 32 CPU bytes, each 0x80
     * plus the 1-based index of the other side, 0x80 alone for none.
     */
    synchronized byte[] matrix() {
        final byte[] m = new byte[CONSOLES + CPUS];
        for (int con = 0; con < CONSOLES; con++) {
            m[con] = (byte) (0x80 + video[con] + 1);
        }
        for (int cpu = 0; cpu < CPUS; cpu++) {
            m[CONSOLES + cpu] = (byte) (0x80 + km[cpu] + 1);
        }
        return m;
    }

    /** Takes a whole matrix as the tool sends it; bytes below 0x81 mean none. */
    synchronized void setMatrix(final byte[] m) {
        clearMatrix();
        for (int con = 0; con < CONSOLES && con < m.length; con++) {
            setVideo(con, (0xff & m[con]) - 0x81);
        }
        for (int cpu = 0; cpu < CPUS && CONSOLES + cpu < m.length; cpu++) {
            setKm(cpu, (0xff & m[CONSOLES + cpu]) - 0x81);
        }
    }

    synchronized String firmwareLine(final int module) {
        return module >= 0 && module < firmware.length ? firmware[module] : null;
    }

    synchronized void beginUpdate(final int module) {
        uploads.get(module).clear();
        blocks[module] = 0;
    }

    synchronized void addUpdateLine(final int module, final String line) {
        uploads.get(module).add(line);
    }

    synchronized void programBlock(final int module) {
        blocks[module]++;
    }

    /**
     * Ends an update: the lines received are kept as firmware-NN.upd in the data directory. An
     * image carrying the module's firmware line (its type and target, then ports, version, date;
     * in the data bytes of the hex records or in plain lines) is pending for the module.
     */
    synchronized Path finishUpdate(final int module) throws IOException {
        final Path file = dataDir.resolve(String.format("firmware-%02d.upd", module));
        Files.write(file, uploads.get(module), StandardCharsets.ISO_8859_1);
        final StringBuilder image = new StringBuilder();
        for (final String line : uploads.get(module)) {
            if (line.matches(":[0-9A-Fa-f]{6}00([0-9A-Fa-f]{2})*")) {
                for (int i = 9; i + 2 < line.length(); i += 2) {
                    image.append((char) Integer.parseInt(line.substring(i, i + 2), 16));
                }
            } else if (!line.startsWith(":")) {
                image.append(line);
            }
        }
        final String[] words = firmware[module].split(" ");
        final Matcher m = Pattern.compile(Pattern.quote(words[0] + " " + words[1])
                + " \\d+ F\\d\\d\\.\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d").matcher(image);
        pending[module] = m.find() ? m.group() : null;
        return file;
    }

    /** The firmware line an update left for the module, or null when its image carried none. */
    synchronized String pendingLine(final int module) {
        return pending[module];
    }

    synchronized int updateLines(final int module) {
        return uploads.get(module).size();
    }

    synchronized int programmedBlocks(final int module) {
        return blocks[module];
    }

    /** The configuration number that becomes active with the next start. */
    synchronized void setNextConfig(final int number) {
        nextConfig = number;
    }

    synchronized int nextConfig() {
        return nextConfig;
    }

    /**
     * A start of the switch: a configuration chosen before replaces config.sys (when its file
     * exists), the modules start the firmware of finished updates, and all connections of the
     * matrix are released.
     */
    synchronized String restart() throws IOException {
        restarts++;
        String activated = null;
        if (nextConfig >= 0 && nextConfig < CONFIG_NAMES.length && Files.exists(dataDir.resolve(CONFIG_NAMES[nextConfig]))) {
            activated = CONFIG_NAMES[nextConfig];
            Files.copy(dataDir.resolve(activated), dataDir.resolve(ACTIVE), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        nextConfig = -1;
        for (int module = 0; module < firmware.length; module++) {
            firmware[module] = pending[module] == null ? firmware[module] : pending[module];
            pending[module] = null;
        }
        clearMatrix();
        return activated;
    }

    synchronized int restarts() {
        return restarts;
    }

    /** Rights of a login, checked against the users of the active configuration; -1 refused. */
    synchronized int rightsOf(final String name, final String password) {
        try {
            return SysFile.rightsOf(Files.readAllBytes(dataDir.resolve(ACTIVE)), name, password);
        } catch (IOException ex) {
            return -1;
        }
    }
}
