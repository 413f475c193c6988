/*
 * Stand-in for DracoCon, the software extender (console) backend that the ConApp GUI (part 008)
 * runs as ./sys/DracoCon from its working directory. Replaces the host program with what the GUI
 * sends to it and reads from it:
 *  -v          the version, one line (MainWindow.getBackendVersion)
 *  -h          the help text; each line "--if ADDRESS" names a network interface (this host's IPv4
 *              addresses, loopback first) and each line "--ad ID (NAME)" an audio device (the sound
 *              outputs Java finds), as SessionDataModel.initInterfaces reads them
 *  --cf A+B    runs the sessions of the given session files (keys as SessionDataModel.writeFile
 *              writes them) until the GUI ends the process: per session it receives the stream on
 *              the video port (vp) of its interface (if), answers GET_UPDATEREAD (ESC 60 0x54) on the
 *              configuration port (cp) with its configuration - name, address, ports and the
 *              destination, i.e. the source of the stream it receives - and sends its log events
 *              ("[INF]" and text, as LogEvent reads them, filtered by the level ll) to the GUI's log
 *              server on 127.0.0.1 at the log port (lp), also appending them to the log file (lf).
 */
package de.welberen.draco.stubs.devices.conapp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DracoConStandIn {

    public static final String VERSION = "1.0.0";

    private DracoConStandIn() {
    }

    /** Runs the backend command line; returns the exit code (0, or 2 for a wrong call). */
    public static int run(final String[] args) throws IOException, InterruptedException {
        if (args.length == 1 && "-v".equals(args[0])) {
            System.out.println(VERSION);
            return 0;
        }
        if (args.length == 1 && "-h".equals(args[0])) {
            System.out.print(help());
            return 0;
        }
        if (args.length == 2 && "--cf".equals(args[0])) {
            final List<Session> sessions = new ArrayList<>();
            for (String file : args[1].split("\\+")) {
                sessions.add(new Session(Path.of(file)));
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> sessions.forEach(Session::close)));
            Thread.currentThread().join();
            return 0;
        }
        System.err.print(help());
        return 2;
    }

    static String help() throws SocketException {
        final StringBuilder sb = new StringBuilder();
        sb.append("DracoCon ").append(VERSION).append(" (stand-in)\n");
        sb.append("  -v          print the version\n");
        sb.append("  -h          print this help\n");
        sb.append("  --cf arg    session files to run, joined with '+'\n");
        sb.append("  --if arg    network interface address of a session (key if):\n");
        for (String address : interfaceAddresses()) {
            sb.append("      --if ").append(address).append('\n');
        }
        sb.append("  --ad arg    audio device of a session (key ad):\n");
        final List<String> devices = audioDevices();
        for (int i = 0; i < devices.size() && i < 10; i++) {
            sb.append("      --ad ").append(i + 1).append(" (").append(devices.get(i)).append(")\n");
        }
        sb.append("  application key (ak) + H: keyboard and mouse input on/off, + M: mouse mode, + F: full screen\n");
        return sb.toString();
    }

    /** This host's IPv4 addresses of interfaces that are up, loopback first. */
    static List<String> interfaceAddresses() throws SocketException {
        final List<String> loopback = new ArrayList<>();
        final List<String> others = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp()) {
                continue;
            }
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (a instanceof Inet4Address) {
                    (ni.isLoopback() ? loopback : others).add(a.getHostAddress());
                }
            }
        }
        loopback.addAll(others);
        return loopback;
    }

    /** Names of the sound outputs of this host (none in a container without sound). */
    static List<String> audioDevices() {
        final List<String> names = new ArrayList<>();
        try {
            for (javax.sound.sampled.Mixer.Info info : javax.sound.sampled.AudioSystem.getMixerInfo()) {
                final javax.sound.sampled.Mixer m = javax.sound.sampled.AudioSystem.getMixer(info);
                if (m.getSourceLineInfo().length > 0) {
                    names.add(info.getName());
                }
            }
        } catch (RuntimeException | LinkageError ex) {
            // no sound system
        }
        return names;
    }

    /** Reads a session file as SessionDataModel.writeFile writes it. */
    static Map<String, String> readSession(final Path file) throws IOException {
        final Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.ISO_8859_1)) {
            final int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return values;
    }

    /** One running session: video and configuration sockets, log events. */
    static final class Session {

        private static final String[] LEVELS = {"[ERR]", "[WRN]", "[INF]", "[DBG]"};

        private final String name;
        private final String ip;
        private final int videoPort;
        private final int configPort;
        private final int logPort;
        private final int logLevel;
        private final long serial;
        private final Path logFile;
        private final DatagramSocket logSocket;
        private DatagramSocket video;
        private DatagramSocket config;
        private volatile InetSocketAddress destination = new InetSocketAddress("0.0.0.0", 0);

        Session(final Path file) throws IOException {
            final Map<String, String> v = readSession(file);
            name = v.getOrDefault("st", file.getFileName().toString());
            ip = v.getOrDefault("if", "127.0.0.1");
            videoPort = number(v.get("vp"), 0);
            configPort = number(v.get("cp"), 0);
            logPort = number(v.get("lp"), 0);
            logLevel = number(v.get("ll"), 0);
            serial = number(v.get("sn"), 0);
            logFile = v.containsKey("lf") ? Path.of(v.get("lf").replace('\\', '/')) : null;
            logSocket = new DatagramSocket();
            log(2, "Session " + name + " started from " + file);
            try {
                video = new DatagramSocket(new InetSocketAddress(ip, videoPort));
                start("video", this::receiveVideo);
                config = new DatagramSocket(new InetSocketAddress(ip, configPort));
                start("config", this::serveConfig);
                log(2, "Session " + name + ": video " + ip + ":" + videoPort + ", configuration " + ip + ":" + configPort);
            } catch (IOException ex) {
                log(0, "Session " + name + ": cannot open " + ip + " ports " + videoPort + "/" + configPort + ": " + ex.getMessage());
            }
        }

        private static int number(final String s, final int otherwise) {
            try {
                return s == null ? otherwise : Integer.parseInt(s.trim());
            } catch (NumberFormatException ex) {
                return otherwise;
            }
        }

        private void start(final String what, final Runnable r) {
            final Thread t = new Thread(r, "dracocon-" + what + "-" + name);
            t.setDaemon(true);
            t.start();
        }

        private void receiveVideo() {
            final byte[] buffer = new byte[1500];
            while (!video.isClosed()) {
                try {
                    final DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                    video.receive(p);
                    final InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
                    if (!from.equals(destination)) {
                        destination = from;
                        log(2, "Session " + name + ": stream from " + from.getAddress().getHostAddress() + ":" + from.getPort());
                    }
                } catch (IOException ex) {
                    // closed
                }
            }
        }

        private void serveConfig() {
            final byte[] buffer = new byte[512];
            while (!config.isClosed()) {
                try {
                    final DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                    config.receive(p);
                    final byte[] answer = answer(p.getData(), p.getLength());
                    if (answer != null) {
                        config.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    }
                } catch (IOException ex) {
                    // closed
                }
            }
        }

        /** The answer to GET_UPDATEREAD (ESC 60 0x54: two bytes, address, offset, length), or null. */
        byte[] answer(final byte[] data, final int length) {
            final Frames.Frame f = Frames.parse(data, length);
            if (f == null || f.server() != Frames.PIC_REQUEST || f.request() != Frames.GET_UPDATEREAD || f.body().length < 11) {
                return null;
            }
            final byte[] b = f.body();
            final byte[] record = configuration();
            final int offset = Math.max(0, Math.min(Frames.i32(b, 3), record.length));
            final int count = Math.max(0, Math.min(Frames.i32(b, 7), record.length - offset));
            log(3, "Session " + name + ": configuration read, " + count + " bytes");
            final byte[] body = new Frames.Builder()
                    .u8(b[0]).u8(b[1]).u8(b[2])             // request, position, configuration address
                    .i32(record.length).i32(offset).i32(count)
                    .bytes(java.util.Arrays.copyOfRange(record, offset, offset + count))
                    .toByteArray();
            return Frames.frame(Frames.PIC_RESPONSE, Frames.GET_UPDATEREAD, body);
        }

        /** The configuration record in the order FindExtenderEventHandler reads it. */
        byte[] configuration() {
            byte[] own;
            try {
                own = InetAddress.getByName(ip).getAddress();
            } catch (IOException ex) {
                own = new byte[4];
            }
            return new Frames.Builder()
                    .bytes(new byte[6])                                     // destination MAC
                    .bytes(new byte[6])                                     // source MAC
                    .string(name, 32, 0)
                    .i32((int) serial)                                      // device id
                    .bytes(own).bytes(new byte[4])                          // address, subnet mask
                    .u16(configPort).u16(videoPort)
                    .bytes(destination.getAddress().getAddress()).bytes(new byte[4])
                    .u16(destination.getPort()).u16(0)
                    .toByteArray();
        }

        /** level: 0 error, 1 warning, 2 info, 3 debug; sent when the session's log level allows it. */
        void log(final int level, final String text) {
            final String tag = LEVELS[level];
            System.out.println(tag + " " + text);
            if (logFile != null) {
                try {
                    if (logFile.getParent() != null) {
                        Files.createDirectories(logFile.getParent());
                    }
                    Files.writeString(logFile, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                            + " " + tag + " " + text + System.lineSeparator(), StandardCharsets.ISO_8859_1,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException ex) {
                    // the log file is optional
                }
            }
            if (logPort > 0 && level <= logLevel) {
                final byte[] t = (tag + (text.length() > 94 ? text.substring(0, 94) : text)).getBytes(StandardCharsets.ISO_8859_1);
                try {
                    logSocket.send(new DatagramPacket(t, t.length, InetAddress.getLoopbackAddress(), logPort));
                } catch (IOException ex) {
                    // no log server
                }
            }
        }

        void close() {
            log(2, "Session " + name + " stopped");
            if (video != null) {
                video.close();
            }
            if (config != null) {
                config.close();
            }
            logSocket.close();
        }
    }
}
