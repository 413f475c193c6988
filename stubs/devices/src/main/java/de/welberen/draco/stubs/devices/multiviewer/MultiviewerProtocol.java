/*
 * Stand-in for the multiviewer device: its request/reply protocol, as the tool's nio controllers
 * (MultiviewerIOController, BasicController, MultiviewerSystemController, MultiviewerController,
 * ResponseHandler) send and expect it. A request is ESC, group byte, command byte, then - when it has
 * a body - a 2-byte little-endian size of the whole frame and the body. A data reply is ESC, the
 * group's reply byte, the command byte, the size and the payload; an acknowledge is the single byte
 * 06 (15 refuses, 07 busy). SET_LEVEL gets no answer. Replaces the firmware of the real device.
 */
package de.welberen.draco.stubs.devices.multiviewer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class MultiviewerProtocol {

    static final int ESC = 0x1b;
    static final int ACK = 0x06;
    static final int NAK = 0x15;
    /** Groups: system 28/29, switch 5B/5D, io card 7B/7D (busy request sent as 7D), file and firmware 3C/3E. */
    static final int SYSTEM = 0x28;
    static final int SWITCH = 0x5b;
    static final int IOCARD = 0x7b;
    static final int IOCARD_BUSY = 0x7d;
    static final int PIC = 0x3c;
    /** Requests the tool sends without a body, so without a size field. */
    private static final Set<Integer> NO_BODY = Set.of(SYSTEM << 8 | 0x43, SYSTEM << 8 | 0x45, SYSTEM << 8 | 0x46,
            SYSTEM << 8 | 0x53, SWITCH << 8 | 0x7a);

    /** What to do after an answer went out: nothing, or take the device down (restart, shutdown). */
    enum After { NONE, RESTART, SHUTDOWN }

    record Request(int group, int command, byte[] body) {
        String name() {
            return String.format("%02x %02x", group, command);
        }
    }

    record Answer(byte[] bytes, After after, String note) {
    }

    /** An open file of the file requests (one per level byte): path, mode 3 read / 4 write, data, read position. */
    private static final class OpenFile {
        final String path;
        final int mode;
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        byte[] content;
        int position;

        OpenFile(final String path, final int mode) {
            this.path = path;
            this.mode = mode;
        }
    }

    private final MultiviewerState state;
    private final Map<Integer, OpenFile> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> updates = new HashMap<>();

    MultiviewerProtocol(final MultiviewerState state) {
        this.state = state;
    }

    static boolean hasBody(final int group, final int command) {
        return !NO_BODY.contains(group << 8 | command);
    }

    /** Answers one request; the bytes are empty when the request gets no answer. */
    Answer handle(final Request r) throws IOException {
        final ByteBuffer b = MultiviewerState.le(r.body());
        switch (r.group()) {
            case SYSTEM:
                return system(r, b);
            case SWITCH:
                return switching(r, b);
            case IOCARD:
                return command(r, b);
            case IOCARD_BUSY:
                return ack("busy acknowledged");
            case PIC:
                return pic(r, b);
            default:
                return nak("unknown group");
        }
    }

    private Answer system(final Request r, final ByteBuffer b) throws IOException {
        final byte[] body = r.body();
        switch (r.command()) {
            case 0x41: { // GET_CFGDATA offset, count -> offset, count, bytes
                final int offset = b.getInt(0), count = b.getInt(4);
                final byte[] data = state.read(offset, count);
                if (data == null) {
                    return nak("configuration range outside " + state.imageSize());
                }
                return data(r, join(Arrays.copyOf(body, 8), data), "configuration " + offset + "+" + count);
            }
            case 0x43: // GET_SYSDATA
                return data(r, state.systemData(), "system data");
            case 0x44: // SET_SYSDATA
                return state.setSystemData(body) ? ack("system data kept") : nak("system data of wrong size");
            case 0x45: // GET_VIDDATA
                return data(r, state.videoData(), "video data");
            case 0x46: // GET_MACADDRESS
                return data(r, MultiviewerState.MAC.getBytes(StandardCharsets.ISO_8859_1), "MAC address");
            case 0x47: // GET_CPUDATA
                return getRecords(r, b, 1);
            case 0x48: // SET_CPUDATA
                return setRecords(b, body, 1);
            case 0x49: // GET_CONDATA
                return getRecords(r, b, 2);
            case 0x4a: // SET_CONDATA
                return setRecords(b, body, 2);
            case 0x4d: // GET_USERDATA
                return getRecords(r, b, 3);
            case 0x4e: // SET_USERDATA
                return setRecords(b, body, 3);
            case 0x53: { // GET_TIME: seconds, minutes, hours, day of week, day, month, year, each BCD
                final LocalDateTime t = state.now();
                return data(r, new byte[]{bcd(t.getSecond()), bcd(t.getMinute()), bcd(t.getHour()), bcd(t.getDayOfWeek().getValue()),
                    bcd(t.getDayOfMonth()), bcd(t.getMonthValue()), bcd(t.getYear() % 100)}, "clock " + t.withNano(0));
            }
            case 0x54: { // SET_TIME
                try {
                    final LocalDateTime t = LocalDateTime.of(2000 + dec(body[6]), dec(body[5]), dec(body[4]), dec(body[2]), dec(body[1]), dec(body[0]));
                    state.setTime(t);
                    return ack("clock set to " + t);
                } catch (RuntimeException ex) {
                    return nak("invalid time");
                }
            }
            case 0x55: // OPEN_CONFIG number
                return state.activate(b.getShort(0)) ? ack("configuration opened") : nak("no such configuration file");
            case 0x56: // SAVE_CONFIG number
                return state.saveAs(b.getShort(0)) ? ack("configuration saved to file " + b.getShort(0)) : nak("no such configuration number");
            case 0x61: // SET_LEVEL: no answer
                return new Answer(new byte[0], After.NONE, "level " + b.getInt(0));
            case 0x6f: { // GET_ACCESS: user in bit planes 0-3, password in planes 4-7
                final String user = decode(body, 0), pwd = decode(body, 4);
                final int rights = state.access(user, pwd);
                return data(r, new byte[]{(byte) rights}, "login " + user + (rights == 0 ? " refused" : " accepted"));
            }
            default:
                return nak("unknown system request");
        }
    }

    private Answer getRecords(final Request r, final ByteBuffer b, final int kind) {
        final int offset = b.getShort(0) & 0xffff, count = b.getShort(2) & 0xffff;
        final byte[] data = state.records(kind, offset, count);
        if (data == null) {
            return nak("records out of range");
        }
        return data(r, join(Arrays.copyOf(r.body(), 4), data), KINDS[kind] + " " + offset + "+" + count);
    }

    private Answer setRecords(final ByteBuffer b, final byte[] body, final int kind) {
        final int offset = b.getShort(0) & 0xffff, count = b.getShort(2) & 0xffff;
        return state.setRecords(kind, offset, count, Arrays.copyOfRange(body, 4, body.length))
                ? ack(KINDS[kind] + " " + offset + "+" + count + " kept") : nak(KINDS[kind] + " out of range");
    }

    private static final String[] KINDS = {"", "inputs", "outputs", "users"};

    private Answer switching(final Request r, final ByteBuffer b) {
        switch (r.command()) {
            case 0x46: // SET_DISPLAYMODE id
                state.setDisplayMode(b.getShort(0) & 0xffff);
                return ack("display mode " + (b.getShort(0) & 0xffff));
            case 0x47: // SET_CPU input
                state.setSource(b.getShort(0) & 0xffff);
                return ack("source input " + b.getShort(0));
            case 0x50: // SET_CPUCON input, output
                state.setFullscreen(b.getShort(0) & 0xffff, b.getShort(2) & 0xffff);
                return ack("input " + b.getShort(0) + " full screen on output " + b.getShort(2));
            case 0x7a: { // GET_STATUS
                final int[] s = state.status();
                return data(r, MultiviewerState.le(new byte[8]).putInt(0, s[0]).putInt(4, s[1]).array(), "status");
            }
            default:
                return nak("unknown switch request");
        }
    }

    /** SET_CMD: command word and two arguments. */
    private Answer command(final Request r, final ByteBuffer b) throws IOException {
        if (r.command() != 0x47 || r.body().length < 12) {
            return nak("unknown io card request");
        }
        final int cmd = b.getInt(0), a = b.getInt(4), c = b.getInt(8);
        switch (cmd) {
            case 1:
                state.factoryReset();
                return new Answer(new byte[]{ACK}, After.RESTART, "factory reset, restarting");
            case 2:
                return new Answer(new byte[]{ACK}, After.RESTART, "restart module " + a);
            case 3:
                state.save();
                return ack("online changes saved");
            case 5:
                return state.activate(a) ? new Answer(new byte[]{ACK}, After.RESTART, "configuration " + a + " activated, restarting")
                        : nak("configuration file " + a + " missing or not readable");
            case 6:
                state.setServiceMode(c != 0);
                return ack("service mode " + (c != 0 ? "on" : "off"));
            case 7:
                return ack("update mode " + a + " type " + c);
            case 8:
                return new Answer(new byte[]{ACK}, After.SHUTDOWN, "shutdown");
            case 9:
            case 10:
                state.setServiceMode(cmd == 9);
                return ack("service mode " + (cmd == 9 ? "on" : "off") + " for " + a + "/" + c);
            case 11:
                return state.osUpdate() ? ack("operating system update level " + a + ", installed at the next restart")
                        : nak("no operating system file " + MultiviewerState.OS_FILE);
            default:
                return nak("unknown command " + cmd);
        }
    }

    private Answer pic(final Request r, final ByteBuffer b) throws IOException {
        final byte[] body = r.body();
        switch (r.command()) {
            case 0x41: { // GET_VERSION levels -> levels, 30-byte version text
                final byte[] v = state.version(body[0] & 0xff, body[1] & 0xff, body[2] & 0xff);
                if (v == null) {
                    return nak("no module " + levels(body));
                }
                return data(r, join(Arrays.copyOf(body, 3), v), "version " + levels(body));
            }
            case 0x42: // SET_UPDATEOPEN
                updates.put(levels(body), new ByteArrayOutputStream());
                return ack("update open " + levels(body));
            case 0x43: { // SET_UPDATEWRITE levels, offset, length, data [, checksum]
                // the tool writes the records of an IO/CPU firmware with level 3 = 0 into the
                // update it opened for one processor of that board
                final ByteArrayOutputStream u = updates.getOrDefault(levels(body), updates.entrySet().stream()
                        .filter(e -> body[2] == 0 && e.getKey().startsWith((body[0] & 0xff) + "_" + (body[1] & 0xff) + "_"))
                        .map(Map.Entry::getValue).findFirst().orElse(null));
                final int length = b.getInt(7);
                if (u == null || body.length < 11 + length) {
                    return nak("update not open " + levels(body));
                }
                if (body.length == 11 + length + 2 && !checksumOk(r)) {
                    return nak("update checksum wrong");
                }
                u.write(body, 11, length);
                return ack("update " + levels(body) + " +" + length);
            }
            case 0x44: { // SET_UPDATECLOSE
                final ByteArrayOutputStream u = updates.remove(levels(body));
                if (u == null) {
                    return nak("update not open");
                }
                state.firmwareImageWritten(body[0] & 0xff, body[1] & 0xff, body[2] & 0xff, u.toByteArray());
                return ack("update " + levels(body) + " closed, " + u.size() + " bytes");
            }
            case 0x45: // SET_RESET
                return ack("module reset " + levels(body));
            // Every module found by GET_VERSION gets the same fixed serial number here. A real
            // device reports each module's own serial.
            case 0x4f: // GET_SERIAL levels -> levels, serial
                return state.version(body[0] & 0xff, body[1] & 0xff, body[2] & 0xff) == null ? nak("no module " + levels(body))
                        : data(r, join(Arrays.copyOf(body, 3), MultiviewerState.le(new byte[4]).putInt(0, 0x20240001).array()), "serial");
            case 0x4a: { // SET_FILEOPEN level, mode, name
                final int mode = b.getShort(1);
                final String name = new String(body, 3, body.length - 3, StandardCharsets.ISO_8859_1).trim();
                final OpenFile f = new OpenFile(name, mode);
                if (mode == 3) {
                    f.content = state.readFile(name);
                    if (f.content == null) {
                        return nak("no file " + name);
                    }
                }
                files.put(body[0] & 0xff, f);
                return ack("open " + name + (mode == 3 ? " for reading" : " for writing"));
            }
            case 0x4b: { // GET_FILEREAD level, count -> level, count, bytes
                final OpenFile f = files.get(body[0] & 0xff);
                if (f == null || f.content == null) {
                    return nak("no file open for reading");
                }
                final int n = Math.min(b.getShort(1) & 0xffff, f.content.length - f.position);
                final byte[] part = Arrays.copyOfRange(f.content, f.position, f.position + n);
                f.position += n;
                return data(r, join(new byte[]{body[0], (byte) n, (byte) (n >> 8)}, part), "read " + f.path + " " + n + " bytes");
            }
            case 0x4c: { // SET_FILEWRITE level, length, data
                final OpenFile f = files.get(body[0] & 0xff);
                final int n = b.getShort(1) & 0xffff;
                if (f == null || f.mode != 4 || body.length < 3 + n) {
                    return nak("no file open for writing");
                }
                f.written.write(body, 3, n);
                return ack("write " + f.path + " " + n + " bytes");
            }
            case 0x4d: { // SET_FILECLOSE level
                final OpenFile f = files.remove(body[0] & 0xff);
                if (f == null) {
                    return nak("no file open");
                }
                if (f.mode == 4) {
                    final byte[] data = f.written.toByteArray();
                    state.writeFile(f.path, data);
                    if (f.path.startsWith("update/") || f.path.startsWith("bin/")) {
                        state.firmwareWritten(f.path, data);
                    }
                    return ack("close " + f.path + ", kept " + data.length + " bytes");
                }
                return ack("close " + f.path);
            }
            case 0x4e: { // GET_DIRECTORY level -> level, count, (20-byte name, size)*
                final Map<String, Long> list = state.listFiles();
                final ByteBuffer out = MultiviewerState.le(new byte[5 + 24 * list.size()]);
                out.put(0, body[0]).putInt(1, list.size());
                int p = 5;
                for (Map.Entry<String, Long> e : list.entrySet()) {
                    out.put(p, MultiviewerState.fixed(e.getKey(), 20)).putInt(p + 20, e.getValue().intValue());
                    p += 24;
                }
                return data(r, out.array(), "directory, " + list.size() + " files");
            }
            case 0x55: { // GET_DIRINFO level -> level, block size, blocks, free, used
                long used = 0;
                for (long size : state.listFiles().values()) {
                    used += (size + 4095) / 4096;
                }
                return data(r, MultiviewerState.le(new byte[17]).put(0, body[0]).putInt(1, 4096).putInt(5, 16384)
                        .putInt(9, (int) (16384 - used)).putInt(13, (int) used).array(), "directory info");
            }
            default:
                return nak("unsupported file/firmware request");
        }
    }

    // ---------------------------------------------------------------- frames

    static byte[] frame(final int group, final int command, final byte[] body) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC);
        out.write(group);
        out.write(command);
        if (body.length > 0) {
            out.write(5 + body.length);
            out.write(5 + body.length >> 8);
            out.writeBytes(body);
        }
        return out.toByteArray();
    }

    /** A data reply: ESC, the group's reply byte, the command, the size of the whole frame, the payload. */
    private static Answer data(final Request r, final byte[] payload, final String note) {
        final int reply = r.group() == SYSTEM ? 0x29 : r.group() == SWITCH ? 0x5d : r.group() == PIC ? 0x3e : 0x7d;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC);
        out.write(reply);
        out.write(r.command());
        out.write(5 + payload.length);
        out.write(5 + payload.length >> 8);
        out.writeBytes(payload);
        return new Answer(out.toByteArray(), After.NONE, note);
    }

    private static Answer ack(final String note) {
        return new Answer(new byte[]{ACK}, After.NONE, note);
    }

    private static Answer nak(final String note) {
        return new Answer(new byte[]{NAK}, After.NONE, note);
    }

    /** The tool's checksum: the sum of all frame bytes before it (size included), low 16 bits, little endian. */
    private static boolean checksumOk(final Request r) {
        final byte[] body = r.body();
        final int size = 5 + body.length;
        int sum = ESC + r.group() + r.command() + (size & 0xff) + (size >> 8 & 0xff);
        for (int i = 0; i < body.length - 2; i++) {
            sum += body[i] & 0xff;
        }
        return ((body[body.length - 2] & 0xff) | (body[body.length - 1] & 0xff) << 8) == (sum & 0xffff);
    }

    /** GET_ACCESS: each character spreads its 8 bits over 8 bytes, one bit plane per 4 characters. */
    static String decode(final byte[] access, final int plane) {
        final StringBuilder sb = new StringBuilder();
        for (int idx = 0; idx < 16; idx++) {
            int c = 0;
            for (int i = 0; i < 8; i++) {
                if ((access[(idx % 4) * 8 + i] >> (plane + idx / 4) & 1) != 0) {
                    c |= 1 << i;
                }
            }
            if (c == 0) {
                break;
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static String levels(final byte[] body) {
        return (body[0] & 0xff) + "_" + (body[1] & 0xff) + "_" + (body[2] & 0xff);
    }

    private static byte bcd(final int v) {
        return (byte) ((v / 10) << 4 | v % 10);
    }

    private static int dec(final byte v) {
        return (v >> 4 & 0xf) * 10 + (v & 0xf);
    }

    static byte[] join(final byte[]... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }
}
