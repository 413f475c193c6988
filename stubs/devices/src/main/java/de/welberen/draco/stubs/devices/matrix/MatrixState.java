/*
 * Stand-in for the KVM matrix switch: the device state shared by all connections - active
 * configuration, the files on the matrix (configuration files, firmware files; kept in a data
 * directory that the FTP server serves too), the current switching, the clock and the fixed
 * identity (firmware string, MAC address). Replaces the matrix's memory and flash.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

final class MatrixState {

    /**
     * Firmware string in the tool's fixed 30 character layout (ModuleData.getFirmwareToken): name
     * [0,10), type [10,13), ports [13,14), version [14,21), date yyMMdd [21,27), three further
     * characters (the tool trims the string, so they must not be blank). The name of the cpu
     * (level 0_0) is the matrix type, a TeraVersion: "MATL080" makes the tool treat the stand-in
     * as an 80 port Linux matrix ("config/name.dtc" paths, file modes 3/4, PXP module).
     */
    static String firmware(final String name, final String type, final String version) {
        return String.format("%-10s%s%s%s%s%s", name, type, "0", version, "250101", "000");
    }

    static final String FIRMWARE = firmware("MATL080", "CPU", "F050500");

    /**
     * An emergency update archive (.tfw) for a PIC/SNMP board (--board MATP, MATC or MATH) as the
     * tool reads it: entry NAMESNMP.UPD with levels 0_0_0, block size 256 and the new firmware
     * string, then one S3 record carrying that string at 0x50000 (the lowest offset the tool sends).
     */
    static void writeTfw(final Path file, final String board) throws IOException {
        final String fw = String.format("%-10sPIC0F010100%s000", board + "SNMP", java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyMMdd")));
        final java.io.ByteArrayOutputStream record = new java.io.ByteArrayOutputStream();
        record.write(35);
        record.writeBytes(new byte[]{0, 5, 0, 0});
        record.writeBytes(fw.getBytes(Frames.CHARSET));
        int sum = 0;
        final StringBuilder line = new StringBuilder("S3");
        for (byte b : record.toByteArray()) {
            line.append(String.format("%02X", b & 0xff));
            sum += b & 0xff;
        }
        line.append(String.format("%02X", ~sum & 0xff)).append('\n');
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry(board + "SNMP.UPD"));
            zip.write(new byte[]{0, 0, 0, 0, 1});
            zip.write(fw.getBytes(Frames.CHARSET));
            zip.write(line.toString().getBytes(Frames.CHARSET));
            zip.closeEntry();
        }
    }
    /** I/O boards in slots 1..IO_BOARDS, 8 ports each (ports 1-80 of the 80 port matrix). */
    static final int IO_BOARDS = 10;
    /** Languages 1 and 2 of the resources (OSD texts) on every module (GET_RESINFO). */
    static final String[] RESOURCE_LANGUAGES = {"EN", "DE"};
    /** Module status bits (ModuleData): available, online, configuration data, active; 16 = service mode. */
    static final int MODULE_READY = 0x0f;
    static final int SERVICE_MODE = 0x10;
    /** Seconds an I/O board is in service mode while it updates its extenders. */
    static final int BOARD_UPDATE_SECONDS = 5;
    /** Firmware of the cpu's parts by level1_level2 (GET_VERSION): cpu, PXP, operating system. */
    static final Map<String, String> MODULES = Map.of("0_0", FIRMWARE,
            "0_6", firmware("MATLPXP", "CPU", "F050500"),
            "0_10", firmware("MATLOS", "CPU", "F011200"));

    /** Locally administered MAC address of the stand-in. */
    static final String MAC = "02:00:00:00:00:01";
    /** Names of the configuration slots (TeraConstants.CONFIG_NAMES): default, config01..08. */
    static final String[] CONFIG_NAMES = {"default", "config01", "config02", "config03", "config04",
        "config05", "config06", "config07", "config08"};
    private static final String SAVED_STATE = "stand-in-active-config.bin";

    private final Path dataDir;
    private final String adminPassword;
    private ConfigStore config;
    private Duration clockOffset = Duration.ZERO;
    /** Current switching: console id to the cpu id it shows, cpu id to the console id in control. */
    private final Map<Integer, Integer> consoleToCpu = new HashMap<>();
    private final Map<Integer, Integer> cpuToConsole = new HashMap<>();
    /** Virtual console and real cpu assignments, as the tool last sent them. */
    private final Map<Integer, Integer> virtualConsole = new HashMap<>();
    private final Map<Integer, Integer> realCpu = new HashMap<>();
    /** Module firmware strings by level1_level2; a firmware update replaces the version. */
    private final Map<String, String> modules = new HashMap<>(MODULES);
    /** Extenders plugged into ports (--extender PORT:ID): port number to extender id. */
    private final Map<Integer, Integer> plugged = new java.util.TreeMap<>();
    /** The extenders on the ports (number from 1) of the I/O boards, as the tool has reached them. */
    private final Map<Integer, PortExtender> extenders = new HashMap<>();
    /** Status word of each module (0 = cpu, 1..IO_BOARDS = I/O boards). */
    private final int[] moduleStatus = new int[IO_BOARDS + 1];
    /** The address the matrix answers on and its netmask: its current network data (interface 1). */
    private byte[] address = {127, 0, 0, 1};
    private byte[] netmask = {(byte) 255, 0, 0, 0};
    /** Syslog server / trap receiver 1 set at start (--syslog, --snmp-trap): [syslog?, address, port]. */
    private final java.util.List<Object[]> monitoring = new java.util.ArrayList<>();
    /** Syslog and trap output; null until set (tests without monitoring). */
    private volatile Notifier notifier;
    /** Seconds off the network after a restart or factory reset, and after a shutdown. */
    volatile int restartSeconds = 10;
    volatile int shutdownSeconds = 60;
    /** Until this time (ms) the matrix is restarting or shut down: no connections. */
    private volatile long offlineUntil;

    MatrixState(final Path dataDir, final String adminPassword) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.adminPassword = adminPassword;
        java.util.Arrays.fill(moduleStatus, MODULE_READY);
        for (int io = 1; io <= IO_BOARDS; io++) {
            modules.put(io + "_0", firmware("MATLIO8", "IO8", "F040100"));
            modules.put(io + "_9", firmware("MATLOSD", "IO8", "F040100"));
            modules.put(io + "_10", firmware("MATLOS", "IO8", "F011200"));
        }
        // the folders the tool names in its paths: configurations, firmware updates, logs
        for (String dir : new String[]{"config", "update", "log"}) {
            Files.createDirectories(this.dataDir.resolve(dir));
        }
        final Path saved = this.dataDir.resolve(SAVED_STATE);
        if (Files.isRegularFile(saved)) {
            config = ConfigStore.fromSnapshot(Files.readAllBytes(saved));
            MatrixStandIn.log("loaded saved configuration from %s", saved);
        } else {
            config = ConfigStore.factoryDefault(adminPassword);
        }
        adopt();
        // a matrix holds a file in every configuration slot; missing ones get the factory configuration
        for (int slot = 0; slot < CONFIG_NAMES.length; slot++) {
            if (!Files.exists(slotFile(slot))) {
                Files.write(slotFile(slot), ConfigStore.factoryDefault(adminPassword).toFile());
            }
        }
        // every I/O board keeps its update log (Save status with log files reads it)
        for (int io = 1; io <= IO_BOARDS; io++) {
            final Path log = resolve(io, "log/update.log");
            if (!Files.exists(log)) {
                Files.createDirectories(log.getParent());
                Files.write(log, updateLog(now(), "I/O board " + io + " started, firmware F04.01.00"));
            }
        }
    }

    /**
     * An I/O board's update log as the tool reads it (TeraController.getIOUpdateStatus,
     * TeraSwitchDataModel.getIOBoardLog): position and record count (4 bytes each), then per record
     * type (1 = info), date (year, month, day as hex digits: 0x20261215), time (hours, minutes,
     * seconds as hex digits, then a milliseconds byte, 0) and a 64 byte text.
     */
    static byte[] updateLog(final LocalDateTime time, final String message) {
        final byte[] log = new byte[8 + 76];
        Frames.putU32(log, 4, 1);
        Frames.putU32(log, 8, 1);
        Frames.putU32(log, 12, Integer.parseInt(String.format("%04d%02d%02d", time.getYear(), time.getMonthValue(), time.getDayOfMonth()), 16));
        Frames.putU32(log, 16, Integer.parseInt(String.format("%02d%02d%02d00", time.getHour(), time.getMinute(), time.getSecond()), 16));
        final byte[] text = message.getBytes(Frames.CHARSET);
        System.arraycopy(text, 0, log, 20, Math.min(63, text.length));
        return log;
    }

    /** Replaces the active configuration (--config FILE: a .dtc file the tool wrote, unencrypted). */
    synchronized void load(final Path file) throws IOException {
        config = ConfigStore.fromFile(Files.readAllBytes(file));
        adopt();
    }

    /**
     * A configuration just became active: it reports the current network data and the matrix's
     * ports and I/O boards in its grid data, holds the syslog server and trap receiver given at
     * start, and its records give the switching.
     */
    private void adopt() {
        config.setCurrentNetwork(address, netmask);
        config.setGridModules(IO_BOARDS * 8, 1, IO_BOARDS);
        for (Object[] m : monitoring) {
            final byte[] system = config.system();
            Notifier.configure(system, (Boolean) m[0], (java.net.InetAddress) m[1], (Integer) m[2]);
            config.setSystem(system);
        }
        loadSwitching();
    }

    /**
     * The address the matrix is reached at; its current network data (interface 1) reports it,
     * as a matrix reports the address it runs with (Save status and the grid views connect there).
     */
    synchronized void setNetwork(final byte[] address, final byte[] netmask) {
        this.address = address.clone();
        this.netmask = netmask.clone();
        config.setCurrentNetwork(address, netmask);
    }

    void setNotifier(final Notifier notifier) {
        this.notifier = notifier;
    }

    /** Syslog message to the servers of the active configuration (see Notifier). */
    void syslog(final int severity, final String msgId, final String format, final Object... args) {
        final Notifier n = notifier;
        if (n != null) {
            n.syslog(severity, msgId, String.format(format, args));
        }
    }

    /** SNMP trap to the receivers of the active configuration (see Notifier). */
    void trap(final int category, final String trapOid, final Object... oidsAndValues) {
        final Notifier n = notifier;
        if (n != null) {
            n.trap(category, trapOid, oidsAndValues);
        }
    }

    /** Sets syslog server 1 or SNMP trap receiver 1 in the active configuration (--syslog, --snmp-trap). */
    synchronized void configureMonitoring(final boolean syslog, final java.net.InetAddress to, final int port) {
        monitoring.add(new Object[]{syslog, to, port});
        adopt();
    }

    /** True while restarting or shut down: the server takes no connections. */
    boolean offline() {
        return System.currentTimeMillis() < offlineUntil;
    }

    /**
     * Goes off the network for some seconds (restart, factory reset, shutdown until the power comes
     * back). A restart starts with the saved configuration, if one was saved, and leaves service mode;
     * when back, a cold start trap and a syslog message report it.
     */
    void goOffline(final int seconds, final String why) {
        offlineUntil = System.currentTimeMillis() + seconds * 1000L;
        MatrixStandIn.log("%s: off the network for %d s", why, seconds);
        final Thread t = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L);
                synchronized (this) {
                    final Path saved = dataDir.resolve(SAVED_STATE);
                    if (Files.isRegularFile(saved)) {
                        config = ConfigStore.fromSnapshot(Files.readAllBytes(saved));
                    }
                    adopt();
                    java.util.Arrays.fill(moduleStatus, MODULE_READY);
                    applyUpdates();
                }
                MatrixStandIn.log("back on the network after %s", why);
                syslog(Notifier.NOTICE, "SYSTEM", "matrix started");
                trap(Notifier.TRAPS, Notifier.COLD_START);
            } catch (InterruptedException | IOException ex) {
                MatrixStandIn.log("restart: %s", ex.getMessage());
            }
        }, "matrix-restart");
        t.setDaemon(true);
        t.start();
    }

    /** Presents a PIC/SNMP board (--board MATP, MATC or MATH): module 0_0 reports e.g. "MATPSNMP". */
    synchronized void board(final String board) {
        modules.put("0_0", firmware(board + "SNMP", "PIC", "F010000"));
    }

    synchronized String firmware(final int level1, final int level2) {
        return modules.get(level1 + "_" + level2);
    }

    /**
     * The extender at level1 (I/O board) and level2 (its port 1-8): the one that the active
     * configuration places on that port, of its kind (console: a type with a console bit, 16, 4 or
     * 5; else cpu). It keeps its firmware and data while an extender of that kind stays there;
     * null for a port without an extender.
     */
    synchronized PortExtender extender(final int level1, final int level2) {
        if (level1 < 1 || level1 > IO_BOARDS || level2 < 1 || level2 > 8) {
            return null;
        }
        final int port = (level1 - 1) * 8 + level2;
        final int index = config.extenderAt(port);
        if (index < 0) {
            return null;
        }
        final boolean console = ConfigStore.isConsoleType(config.extenderType(index));
        PortExtender extender = extenders.get(port);
        if (extender == null || extender.console != console) {
            extender = new PortExtender(console);
            extenders.put(port, extender);
        }
        return extender;
    }

    /** An extender with this id is plugged into a port; the matrix reports it there (loadSwitching). */
    synchronized void plugExtender(final int port, final int id) {
        plugged.put(port, id);
        loadSwitching();
    }

    /**
     * SET_RESET of an extender: it restarts, reported offline (its record's status bit 0) for
     * PortExtender.RESTART_SECONDS, then online again, as the tool's update waits for.
     */
    synchronized void restartExtender(final int level1, final int level2) {
        final int index = config.extenderAt((level1 - 1) * 8 + level2);
        if (index < 0) {
            return;
        }
        config.setExtenderOnline(index, false);
        final Thread t = new Thread(() -> {
            try {
                Thread.sleep(PortExtender.RESTART_SECONDS * 1000L);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            synchronized (this) {
                config.reportPorts();
            }
            MatrixStandIn.log("extender %d_%d online again after its restart", level1, level2);
        }, "extender-restart");
        t.setDaemon(true);
        t.start();
    }

    /** The module list entry of a slot (GET_MODLIST): ports, status, firmware; null for an empty slot. */
    synchronized Object[] module(final int slot) {
        if (slot < 0 || slot > IO_BOARDS) {
            return null;
        }
        return new Object[]{slot == 0 ? 0 : 8, moduleStatus[slot], modules.get(slot + "_0")};
    }

    /** Service mode of a module; 255 (the tool's "all") stands for every module. */
    synchronized void setServiceMode(final int slot, final boolean on) {
        for (int i = 0; i <= IO_BOARDS; i++) {
            if (slot == i || slot == 255) {
                moduleStatus[i] = on ? moduleStatus[i] | SERVICE_MODE : moduleStatus[i] & ~SERVICE_MODE;
            }
        }
    }

    /**
     * The update command of an I/O board (SET_CMD 7, 2 = forced): it is in service mode for
     * BOARD_UPDATE_SECONDS while it installs the files in its "update/" on the extenders of its
     * ports (PortExtender.install: the module a file names takes its firmware when newer, or when
     * forced), then it is out of service mode again.
     */
    synchronized void updateBoard(final int board, final boolean forced) {
        if (board < 1 || board > IO_BOARDS) {
            return;
        }
        moduleStatus[board] |= SERVICE_MODE;
        final Thread t = new Thread(() -> {
            try {
                Thread.sleep(BOARD_UPDATE_SECONDS * 1000L);
                synchronized (this) {
                    for (Path file : updateFiles(board)) {
                        final byte[] bytes = Files.readAllBytes(file);
                        for (int port = 1; port <= 8; port++) {
                            final PortExtender extender = extender(board, port);
                            final String firmware = extender == null ? null : extender.install(bytes, forced);
                            if (firmware != null) {
                                MatrixStandIn.log("I/O board %d: extender %d_%d updated with %s to \"%s\"", board, board, port, file.getFileName(), firmware);
                                syslog(Notifier.NOTICE, "UPDATE", "firmware of extender %d_%d updated to %s", board, port, firmware.substring(15, 21));
                            }
                        }
                    }
                    moduleStatus[board] &= ~SERVICE_MODE;
                }
                MatrixStandIn.log("I/O board %d: update finished", board);
            } catch (InterruptedException | IOException ex) {
                MatrixStandIn.log("update of I/O board %d: %s", board, ex.getMessage());
            }
        }, "board-update");
        t.setDaemon(true);
        t.start();
    }

    /** A file that the tool writes to all modules (level 1 = 255), as each I/O board stores it. */
    java.util.List<Path> onEveryBoard(final String name) throws IOException {
        final java.util.List<Path> files = new java.util.ArrayList<>();
        for (int io = 1; io <= IO_BOARDS; io++) {
            files.add(resolve(io, name));
        }
        return files;
    }

    /** The factory reset of an I/O board: the files uploaded to it are gone. */
    synchronized void resetBoard(final int board) throws IOException {
        for (Path file : updateFiles(board)) {
            Files.delete(file);
        }
    }

    /**
     * The files in the "update/" of a module: the cpu's (0) or an I/O board's (those uploaded to it
     * or to all modules).
     */
    private java.util.List<Path> updateFiles(final int level1) throws IOException {
        final Path dir = resolve(level1, "update");
        if (!Files.isDirectory(dir)) {
            return java.util.List.of();
        }
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            return files.filter(Files::isRegularFile).sorted().toList();
        }
    }

    /** A module's version after an update (7 characters, e.g. "F050600"). */
    synchronized void setFirmwareVersion(final int level1, final int level2, final String version) {
        final String old = modules.get(level1 + "_" + level2);
        if (old != null) {
            modules.put(level1 + "_" + level2, old.substring(0, 14) + version + old.substring(21));
        }
    }

    /**
     * At a restart the matrix installs the update files the tool wrote into "update/" (header:
     * levels 1-3, checksum, 30 character firmware string): every module whose firmware has the
     * file's name and type takes its version and date. Installed files are removed.
     */
    private void applyUpdates() throws IOException {
        for (Path f : updateFiles(0)) {
            final byte[] b = Files.readAllBytes(f);
            if (b.length < 35) {
                continue;
            }
            final String fw = new String(b, 5, 30, Frames.CHARSET);
            for (Map.Entry<String, String> m : modules.entrySet()) {
                if (m.getValue().substring(0, 14).equals(fw.substring(0, 14))) {
                    m.setValue(m.getValue().substring(0, 14) + fw.substring(14, 27) + m.getValue().substring(27));
                    MatrixStandIn.log("update %s installed: module %s now %s", f.getFileName(), m.getKey(), fw.substring(14, 27));
                }
            }
            Files.delete(f);
        }
    }

    Path dataDir() {
        return dataDir;
    }

    synchronized ConfigStore config() {
        return config;
    }

    synchronized void factoryReset() throws IOException {
        config = ConfigStore.factoryDefault(adminPassword);
        Files.deleteIfExists(dataDir.resolve(SAVED_STATE));
        adopt();
    }

    /** Keeps the active configuration in the data directory (the matrix "save" command). */
    synchronized void save() throws IOException {
        Files.write(dataDir.resolve(SAVED_STATE), config.snapshot());
    }

    /** Makes the configuration file of a slot the active configuration. */
    synchronized void activate(final int slot) throws IOException {
        config = ConfigStore.fromFile(Files.readAllBytes(slotFile(slot)));
        adopt();
    }

    /** Writes the active configuration into the file of a slot. */
    synchronized void saveToSlot(final int slot) throws IOException {
        Files.write(slotFile(slot), config.toFile());
    }

    private Path slotFile(final int slot) throws IOException {
        if (slot < 0 || slot >= CONFIG_NAMES.length) {
            throw new IOException("no configuration slot " + slot);
        }
        return resolve(0, "config/" + CONFIG_NAMES[slot] + ".dtc");
    }

    /**
     * The file behind a path the tool names (e.g. "config/config01.dtc"); files of modules other
     * than the cpu (level1 != 0) live below "slot-N". Paths leaving the data directory are refused.
     */
    Path resolve(final int level1, final String name) throws IOException {
        final Path base = level1 == 0 ? dataDir : dataDir.resolve("slot-" + level1);
        final Path p = base.resolve(name.startsWith("/") ? name.substring(1) : name).normalize();
        if (!p.startsWith(dataDir) || name.isEmpty()) {
            throw new IOException("path outside the data directory: " + name);
        }
        return p;
    }

    synchronized LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset);
    }

    synchronized void setTime(final LocalDateTime time) {
        clockOffset = Duration.between(LocalDateTime.now(), time);
    }

    /** Status words of GET_STATUS: power supply 1 present and ok, fans 1 and 2 ok. */
    int status1() {
        return 0x00010000 | 0x00020000 | 0x10000000 | 0x40000000;
    }

    // switching

    /** Connects a console to a cpu (cpu 0 disconnects); with control also moves the cpu's control to it. */
    synchronized void connect(final int cpu, final int console, final boolean control) {
        if (console == 0) {
            return;
        }
        if (cpu == 0) {
            consoleToCpu.remove(console);
            cpuToConsole.values().removeIf(c -> c == console);
        } else {
            consoleToCpu.put(console, cpu);
            if (control) {
                cpuToConsole.values().removeIf(c -> c == console);
                cpuToConsole.put(cpu, console);
            }
        }
        writeSwitching();
        syslog(Notifier.INFO, "SWITCH", cpu == 0 ? "console %d disconnected" : "console %d switched to cpu %d", console, cpu);
        trap(Notifier.SWITCH, Notifier.MATRIX + 30, Notifier.VALUE + "31.0", console, Notifier.VALUE + "32.0", cpu,
                Notifier.VALUE + "34.0", control ? 0 : 1);
    }

    /** Sets the console in control of a cpu (console 0 releases it). */
    synchronized void control(final int cpu, final int console) {
        if (cpu == 0) {
            return;
        }
        if (console == 0) {
            cpuToConsole.remove(cpu);
        } else {
            cpuToConsole.put(cpu, console);
        }
        writeSwitching();
    }

    /**
     * Takes the switching from the records of the configuration (the console's cpu, the cpu's
     * console in control), after a configuration was loaded or its records were sent, and reports
     * the ports of its extenders (ConfigStore.reportPorts), after placing the plugged-in extenders.
     */
    synchronized void loadSwitching() {
        consoleToCpu.clear();
        cpuToConsole.clear();
        for (ConfigStore.Section s : new ConfigStore.Section[]{ConfigStore.Section.CONSOLE, ConfigStore.Section.CPU}) {
            for (int i = 0; i < config.count(s); i++) {
                final int id = config.idAt(s, i);
                final int peer = config.peerAt(s, i);
                if (id > 0 && peer > 0) {
                    (s == ConfigStore.Section.CONSOLE ? consoleToCpu : cpuToConsole).put(id, peer);
                }
            }
        }
        plugged.forEach(config::placeExtender);
        config.reportPorts();
    }

    /**
     * Writes the switching into the records, as the matrix does: the console's cpu, the cpu's
     * console in control, and the outputs of their extenders' ports (console port to the cpu's
     * port, cpu port to the port of the console in control; 0 when not connected).
     */
    private void writeSwitching() {
        final ConfigStore.Section con = ConfigStore.Section.CONSOLE, cpu = ConfigStore.Section.CPU;
        for (int i = 0; i < config.count(con); i++) {
            final int id = config.idAt(con, i);
            if (id > 0) {
                final int peer = cpuOf(id);
                config.setPeerAt(con, i, peer);
                config.setPortOutput(config.portOf(con, i), config.portOf(cpu, config.indexOf(cpu, peer)));
            }
        }
        for (int i = 0; i < config.count(cpu); i++) {
            final int id = config.idAt(cpu, i);
            if (id > 0) {
                final int peer = consoleOf(id);
                config.setPeerAt(cpu, i, peer);
                config.setPortOutput(config.portOf(cpu, i), config.portOf(con, config.indexOf(con, peer)));
            }
        }
    }

    synchronized int cpuOf(final int console) {
        return consoleToCpu.getOrDefault(console, 0);
    }

    synchronized int consoleOf(final int cpu) {
        return cpuToConsole.getOrDefault(cpu, 0);
    }

    synchronized Map<Integer, Integer> assignments(final boolean virtualConsoles) {
        return virtualConsoles ? virtualConsole : realCpu;
    }
}
