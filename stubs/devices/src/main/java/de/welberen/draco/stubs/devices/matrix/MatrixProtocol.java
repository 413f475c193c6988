/*
 * Stand-in for the KVM matrix switch: answers one connection's requests the way the Tera
 * configuration tool's nio controllers (BasicTeraController, TeraSystemController, TeraController,
 * FileTransfer in de.welberen.draco.tera.datamodel.communication.nio) expect them. Replaces the
 * request handling of the matrix firmware. Requests it does not know or keep no data for are
 * answered with NAK, so the tool sees a refusal instead of waiting for its timeout.
 */
package de.welberen.draco.stubs.devices.matrix;

import de.welberen.draco.stubs.devices.matrix.ConfigStore.Section;
import de.welberen.draco.stubs.devices.matrix.Frames.Reader;
import de.welberen.draco.stubs.devices.matrix.Frames.Request;
import de.welberen.draco.stubs.devices.matrix.Frames.Writer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class MatrixProtocol {

    enum Reply { ACK, DATA, NONE }

    /** A request the tool sends: its name, the reply it waits for, and whether it has a body. */
    record Command(String name, Reply reply, boolean body) {
    }

    private static final Map<Integer, Command> COMMANDS = new HashMap<>();

    private static void cmd(final int family, final int command, final String name, final Reply reply, final boolean body) {
        COMMANDS.put(family << 8 | command, new Command(name, reply, body));
    }

    static {
        // TeraControllerConstants.SystemRequest
        final int s = Frames.SYSTEM;
        cmd(s, 0x30, "GET_FEATURE", Reply.DATA, false);
        cmd(s, 0x41, "GET_CFGDATA", Reply.DATA, true);
        cmd(s, 0x42, "SET_CFGDATA", Reply.ACK, true);
        cmd(s, 0x43, "GET_SYSDATA", Reply.DATA, false);
        cmd(s, 0x44, "SET_SYSDATA", Reply.ACK, true);
        cmd(s, 0x45, "GET_PORTDATA", Reply.DATA, true);
        cmd(s, 0x46, "SET_PORTDATA", Reply.ACK, true);
        cmd(s, 0x47, "GET_CPUDATA", Reply.DATA, true);
        cmd(s, 0x48, "SET_CPUDATA", Reply.ACK, true);
        cmd(s, 0x49, "GET_CONDATA", Reply.DATA, true);
        cmd(s, 0x4a, "SET_CONDATA", Reply.ACK, true);
        cmd(s, 0x4b, "GET_EXTDATA", Reply.DATA, true);
        cmd(s, 0x4c, "SET_EXTDATA", Reply.ACK, true);
        cmd(s, 0x4d, "GET_USERDATA", Reply.DATA, true);
        cmd(s, 0x4e, "SET_USERDATA", Reply.ACK, true);
        cmd(s, 0x4f, "GET_MODLIST", Reply.DATA, true);
        cmd(s, 0x50, "SET_MODLIST", Reply.ACK, true);
        cmd(s, 0x53, "GET_TIME", Reply.DATA, false);
        cmd(s, 0x54, "SET_TIME", Reply.ACK, true);
        cmd(s, 0x56, "SAVE_CONFIG", Reply.ACK, true);
        cmd(s, 0x59, "GET_FKEYDATA", Reply.DATA, true);
        cmd(s, 0x5a, "SET_FKEYDATA", Reply.ACK, true);
        cmd(s, 0x61, "SET_LEVEL", Reply.NONE, true);
        cmd(s, 0x62, "GET_LICENCE", Reply.DATA, false);
        cmd(s, 0x64, "SET_LICENCEKEY", Reply.DATA, true);
        cmd(s, 0x65, "GET_MATDATA", Reply.DATA, true);
        cmd(s, 0x66, "SET_MATDATA", Reply.ACK, true);
        cmd(s, 0x6f, "GET_ACCESS", Reply.DATA, true);
        cmd(s, 0x70, "GET_REMDATA", Reply.DATA, true);
        cmd(s, 0x71, "SET_REMDATA", Reply.ACK, true);
        cmd(s, 0x78, "GET_RESINFO", Reply.DATA, true);
        // TeraControllerConstants.SwitchRequest
        final int w = Frames.SWITCH;
        cmd(w, 0x31, "SET_DIALOG", Reply.ACK, true);
        cmd(w, 0x41, "SET_ALLOFF", Reply.ACK, true);
        cmd(w, 0x43, "SET_PORT", Reply.ACK, true);
        cmd(w, 0x45, "SET_PORT_BLOCK", Reply.ACK, true);
        cmd(w, 0x48, "GET_CON", Reply.DATA, true);
        cmd(w, 0x49, "SET_CON", Reply.ACK, true);
        cmd(w, 0x4b, "SET_CON_BLOCK", Reply.ACK, true);
        cmd(w, 0x4c, "GET_CPU", Reply.DATA, true);
        cmd(w, 0x4d, "SET_CPU", Reply.ACK, true);
        cmd(w, 0x4f, "SET_CPU_BLOCK", Reply.ACK, true);
        cmd(w, 0x50, "SET_CPUCON", Reply.ACK, true);
        cmd(w, 0x51, "SET_CPUCON_BLOCK", Reply.ACK, true);
        cmd(w, 0x52, "GET_CPUCON_MATRIX", Reply.DATA, false);
        cmd(w, 0x53, "SET_CPUCON_MATRIX", Reply.ACK, true);
        cmd(w, 0x54, "GET_VCON", Reply.DATA, true);
        cmd(w, 0x55, "SET_VCON", Reply.ACK, true);
        cmd(w, 0x56, "GET_RCPU", Reply.DATA, true);
        cmd(w, 0x57, "SET_RCPU", Reply.ACK, true);
        cmd(w, 0x58, "GET_VCON_BLOCK", Reply.DATA, true);
        cmd(w, 0x59, "SET_VCON_BLOCK", Reply.ACK, true);
        cmd(w, 0x5a, "GET_RCPU_BLOCK", Reply.DATA, true);
        cmd(w, 0x61, "SET_RCPU_BLOCK", Reply.ACK, true);
        cmd(w, 0x62, "SET_CPUCON_EX", Reply.ACK, true);
        cmd(w, 0x63, "SET_CPUCON_INT", Reply.ACK, true);
        cmd(w, 0x65, "SET_LOGIN", Reply.ACK, true);
        cmd(w, 0x6a, "SET_EXTKVM", Reply.ACK, true);
        cmd(w, 0x6c, "SET_CONEXT", Reply.ACK, true);
        cmd(w, 0x7a, "GET_STATUS", Reply.DATA, false);
        // TeraControllerConstants.NioPicRequest
        final int p = Frames.PIC;
        cmd(p, 0x41, "GET_VERSION", Reply.DATA, true);
        cmd(p, 0x42, "SET_UPDATEOPEN", Reply.ACK, true);
        cmd(p, 0x43, "SET_UPDATEWRITE", Reply.ACK, true);
        cmd(p, 0x44, "SET_UPDATECLOSE", Reply.ACK, true);
        cmd(p, 0x45, "SET_RESET", Reply.ACK, true);
        cmd(p, 0x46, "GET_ID", Reply.DATA, true);
        cmd(p, 0x47, "GET_NAME", Reply.DATA, true);
        cmd(p, 0x48, "GET_EEPROM", Reply.DATA, true);
        cmd(p, 0x49, "SET_EEPROM", Reply.ACK, true);
        cmd(p, 0x53, "SET_OSD", Reply.ACK, true);
        cmd(p, 0x4a, "SET_FILEOPEN", Reply.ACK, true);
        cmd(p, 0x4b, "GET_FILEREAD", Reply.DATA, true);
        cmd(p, 0x4c, "SET_FILEWRITE", Reply.ACK, true);
        cmd(p, 0x4d, "SET_FILECLOSE", Reply.ACK, true);
        cmd(p, 0x4e, "GET_DIRECTORY", Reply.DATA, true);
        cmd(p, 0x4f, "GET_SERIAL", Reply.DATA, true);
        cmd(p, 0x54, "GET_UPDATEREAD", Reply.DATA, true);
        cmd(p, 0x55, "GET_DIRINFO", Reply.DATA, true);
        // TeraControllerConstants.IoCardRequest (RET_BUSY goes out under 0x7d)
        cmd(Frames.IOCARD, 0x47, "SET_CMD", Reply.ACK, true);
        cmd(Frames.IOCARD_RSP, 0x4b, "RET_BUSY", Reply.ACK, true);
    }

    static Command command(final int family, final int command) {
        return COMMANDS.get(family << 8 | command);
    }

    static Boolean hasBody(final int family, final int command) {
        final Command c = command(family, command);
        return c == null ? null : c.body();
    }

    /**
     * What to send back (nothing, one status byte, or a data frame), whether to drop the connection
     * afterwards, and a switching event for the other connections (or null).
     */
    record Answer(byte[] bytes, String text, boolean closeAfter, byte[] event) {
        static Answer none(final String text) {
            return new Answer(new byte[0], text, false, null);
        }

        static Answer status(final int b) {
            return new Answer(new byte[]{(byte) b}, b == Frames.ACK ? "ACK" : b == Frames.NAK ? "NAK" : "BUSY", false, null);
        }
    }

    private static final Answer ACK = Answer.status(Frames.ACK);
    private static final Answer NAK = Answer.status(Frames.NAK);

    private final MatrixState state;
    /** The file opened with SET_FILEOPEN on this connection. */
    private Path openFile;
    private boolean openForWrite;
    /** Where a file opened for writing is stored: one written to all modules (255) on every I/O board. */
    private List<Path> openTargets;
    private int readPosition;
    private final ByteArrayOutputStream writeBuffer = new ByteArrayOutputStream();
    /** Data sent with SET_UPDATEWRITE, per module/port/component. */
    private final Map<String, byte[]> updates = new HashMap<>();

    /** Remarks on the request being handled, logged after the request itself. */
    private final List<String> notes = new ArrayList<>();

    MatrixProtocol(final MatrixState state) {
        this.state = state;
    }

    private void note(final String format, final Object... args) {
        notes.add(String.format(format, args));
    }

    /** The remarks collected since the last call. */
    List<String> takeNotes() {
        final List<String> n = new ArrayList<>(notes);
        notes.clear();
        return n;
    }

    Answer handle(final Request request) {
        final Command c = command(request.family(), request.command());
        if (c == null) {
            return NAK;
        }
        // one request at a time across all connections, like the device's single command loop
        final Answer answer;
        synchronized (state) {
            answer = dispatch(request, c);
        }
        // A matrix reports switching changes to its other clients with the request's own frame
        // (the tool's TeraController registers these headers as events).
        if (answer == ACK && request.family() == Frames.SWITCH && c.name().startsWith("SET_") && request.command() != 0x31) {
            final byte[] body = request.body();
            final byte[] frame = new byte[body.length + 5];
            frame[0] = Frames.ESC;
            frame[1] = (byte) request.family();
            frame[2] = (byte) request.command();
            frame[3] = (byte) frame.length;
            frame[4] = (byte) (frame.length >> 8);
            System.arraycopy(body, 0, frame, 5, body.length);
            return new Answer(answer.bytes(), answer.text(), false, frame);
        }
        return answer;
    }

    private Answer dispatch(final Request request, final Command c) {
        try {
            switch (request.family()) {
                case Frames.SYSTEM:
                    return system(request.command(), request.reader(), request);
                case Frames.SWITCH:
                    return switching(request.command(), request.reader(), request);
                case Frames.PIC:
                    return pic(request.command(), request.reader(), request);
                default:
                    return ioCard(request.command(), request.reader());
            }
        } catch (EOFException ex) {
            note("%s: %s", c.name(), ex.getMessage());
            return NAK;
        } catch (IOException | RuntimeException ex) {
            note("%s failed: %s %s", c.name(), ex.getClass().getSimpleName(), ex.getMessage());
            return NAK;
        }
    }

    private static Answer data(final Request request, final byte[] payload) {
        return new Answer(Frames.data(request.family(), request.command(), payload), "DATA " + payload.length + " bytes", false, null);
    }

    private static Section section(final int command) {
        switch (command) {
            case 0x45: case 0x46: return Section.PORT;
            case 0x47: case 0x48: return Section.CPU;
            case 0x49: case 0x4a: return Section.CONSOLE;
            case 0x4b: case 0x4c: return Section.EXTENDER;
            case 0x4d: case 0x4e: return Section.USER;
            case 0x59: case 0x5a: return Section.FUNCTION_KEY;
            case 0x65: case 0x66: return Section.MATRIX;
            case 0x70: case 0x71: return Section.REMOTE;
            default: return null;
        }
    }

    private Answer system(final int command, final Reader r, final Request request) throws IOException {
        final ConfigStore config = state.config();
        final Section section = section(command);
        if (section != null) {
            // offset (first index) and count, 2 bytes each; SET_ also carries the records
            final int first = r.u16();
            final int count = r.u16();
            if (!config.inRange(section, first, count)) {
                return NAK;
            }
            if (command(Frames.SYSTEM, command).name().startsWith("GET")) {
                return data(request, new Writer().u16(first).u16(count).bytes(config.records(section, first, count)).toBytes());
            }
            final byte[] records = r.rest();
            if (records.length != count * config.size(section)) {
                return NAK;
            }
            config.setRecords(section, first, records);
            if (section == Section.CPU || section == Section.CONSOLE || section == Section.EXTENDER || section == Section.PORT) {
                state.loadSwitching();
            }
            return ACK;
        }
        switch (command) {
            case 0x30: // GET_FEATURE: no optional features (no locate LED)
                return data(request, new Writer().u32(0).toBytes());
            case 0x41: { // GET_CFGDATA: offset and count, 4 bytes each
                final int offset = r.u32();
                final int count = r.u32();
                if (offset < 0 || count < 0 || count > 0xffff - 13) {
                    return NAK;
                }
                return data(request, new Writer().u32(offset).u32(count).bytes(config.read(offset, count)).toBytes());
            }
            case 0x42: { // SET_CFGDATA
                final int offset = r.u32();
                r.u32();
                config.write(offset, r.rest());
                state.loadSwitching();
                return ACK;
            }
            case 0x43: // GET_SYSDATA
                return data(request, config.system());
            case 0x44: { // SET_SYSDATA
                final byte[] system = r.rest();
                if (system.length != config.systemSize()) {
                    return NAK;
                }
                config.setSystem(system);
                return ACK;
            }
            case 0x4f: { // GET_MODLIST: type, ports, status, firmware of the cpu (slot 0) and the I/O boards
                final int first = r.u16();
                final int count = r.u16();
                final Writer out = new Writer().u16(first).u16(count);
                for (int i = first; i < first + count; i++) {
                    final Object[] m = state.module(i);
                    out.u32(0).u32(m == null ? 0 : (Integer) m[0]).u32(m == null ? 0 : (Integer) m[1]).text(m == null ? "" : (String) m[2], 32);
                }
                return data(request, out.toBytes());
            }
            case 0x50: // SET_MODLIST: module table is fixed
                return ACK;
            case 0x78: { // GET_RESINFO: module -> module, the languages of its resources (4 bytes each)
                final int slot = r.u8();
                if (state.module(slot) == null) {
                    return NAK; // no such module
                }
                return data(request, new Writer().u8(slot).text(MatrixState.RESOURCE_LANGUAGES[0], 4)
                        .text(MatrixState.RESOURCE_LANGUAGES[1], 4).toBytes());
            }
            case 0x53: { // GET_TIME: seconds, minutes, hours, weekday, day, month, year - BCD
                final LocalDateTime t = state.now();
                return data(request, new Writer().u8(bcd(t.getSecond())).u8(bcd(t.getMinute())).u8(bcd(t.getHour()))
                        .u8(bcd(t.getDayOfWeek().getValue())).u8(bcd(t.getDayOfMonth()))
                        .u8(bcd(t.getMonthValue())).u8(bcd(t.getYear() % 100)).toBytes());
            }
            case 0x54: { // SET_TIME
                final int sec = unbcd(r.u8()), min = unbcd(r.u8()), hour = unbcd(r.u8());
                r.u8();
                final int day = unbcd(r.u8()), month = unbcd(r.u8()), year = 2000 + unbcd(r.u8());
                try {
                    state.setTime(LocalDateTime.of(year, month, day, hour, min, sec));
                } catch (java.time.DateTimeException ex) {
                    return NAK;
                }
                return ACK;
            }
            case 0x56: // SAVE_CONFIG: active configuration into the file of a slot
                state.saveToSlot(r.u16());
                return ACK;
            case 0x61: // SET_LEVEL: access level, no reply
                return Answer.none("level " + r.u32());
            case 0x62: { // GET_LICENCE: serial, then 31 slots of value and date; date -1 = unused
                final Writer out = new Writer().u32(0);
                for (int i = 0; i < 31; i++) {
                    out.u32(0).u32(-1);
                }
                return data(request, out.toBytes());
            }
            case 0x64: // SET_LICENCEKEY: the stand-in accepts no licence keys (-2: key not for this serial)
                return data(request, new Writer().u32(-2).toBytes());
            case 0x6f: { // GET_ACCESS: user name and password spread over bit planes
                final byte[] access = r.rest();
                final int rows = access.length / 8;
                final byte[] user = decodeAccess(access, 0, rows);
                final int rights = config.rightsOf(user, decodeAccess(access, 4, rows));
                if (rights < 0) {
                    state.syslog(Notifier.WARNING, "LOGIN", "login of %s refused", new String(user, Frames.CHARSET));
                    state.trap(Notifier.TRAPS, Notifier.AUTH_FAILURE);
                } else {
                    state.syslog(Notifier.INFO, "LOGIN", "%s logged in", new String(user, Frames.CHARSET));
                }
                return data(request, new byte[]{(byte) (rights < 0 ? 0 : rights & 0xff)});
            }
            default:
                return NAK;
        }
    }

    /**
     * Inverse of TeraSystemController.getAccess: each character is spread over 8 bytes (bit i of
     * the character in byte i), rows of rows/... characters per bit plane; the user name uses the
     * planes 0..3, the password the planes 4..7.
     */
    static byte[] decodeAccess(final byte[] access, final int firstPlane, final int charsPerPlane) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int plane = firstPlane; plane < firstPlane + 4; plane++) {
            for (int ch = 0; ch < charsPerPlane; ch++) {
                int c = 0;
                for (int bit = 0; bit < 8; bit++) {
                    c |= (access[ch * 8 + bit] >> plane & 1) << bit;
                }
                if (c == 0) {
                    return out.toByteArray();
                }
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    private static int bcd(final int v) {
        return Integer.parseInt(Integer.toString(v), 16);
    }

    private static int unbcd(final int v) {
        return Integer.parseInt(Integer.toHexString(v));
    }

    private Answer switching(final int command, final Reader r, final Request request) throws IOException {
        switch (command) {
            case 0x7a: // GET_STATUS: status1, status2, grid lines active/busy/free
                return data(request, new Writer().u32(state.status1()).u32(0).u32(0).u32(0).u32(0).toBytes());
            case 0x63: { // SET_CPUCON_INT: user, 0, cpu, console, mode (0 full, 1 video, 2 private)
                r.u16();
                r.u16();
                final int cpu = r.u16();
                final int console = r.u16();
                final int mode = r.u16();
                state.connect(cpu, console, mode != 1);
                return ACK;
            }
            case 0x50: // SET_CPUCON: cpu, console
            case 0x62: // SET_CPUCON_EX: cpu, console, switching flags
            case 0x51: { // SET_CPUCON_BLOCK: count, then cpu and console per entry (full access)
                final int n = command == 0x51 ? r.u16() : 1;
                for (int i = 0; i < n; i++) {
                    final int cpu = r.u16();
                    state.connect(cpu, r.u16(), true);
                }
                return ACK;
            }
            case 0x4d: // SET_CPU: cpu, console in control
            case 0x4f: { // SET_CPU_BLOCK: count, then cpu and console per entry
                final int n = command == 0x4d ? 1 : r.u16();
                for (int i = 0; i < n; i++) {
                    final int cpu = r.u16();
                    state.control(cpu, r.u16());
                }
                return ACK;
            }
            case 0x49: // SET_CON: console, cpu
            case 0x4b: { // SET_CON_BLOCK: count, then console and cpu per entry
                final int n = command == 0x49 ? 1 : r.u16();
                for (int i = 0; i < n; i++) {
                    final int console = r.u16();
                    state.connect(r.u16(), console, false);
                }
                return ACK;
            }
            case 0x4c: { // GET_CPU: cpu -> cpu, console in control
                final int cpu = r.u16();
                return data(request, new Writer().u16(cpu).u16(state.consoleOf(cpu)).toBytes());
            }
            case 0x48: { // GET_CON: console -> console, cpu shown
                final int console = r.u16();
                return data(request, new Writer().u16(console).u16(state.cpuOf(console)).toBytes());
            }
            case 0x53: { // SET_CPUCON_MATRIX: cpu count, console count, peers by position
                final ConfigStore config = state.config();
                final int cpus = r.u16();
                final int consoles = r.u16();
                final int[] cpuPeers = new int[cpus];
                for (int i = 0; i < cpus; i++) {
                    cpuPeers[i] = r.u16();
                }
                for (int i = 0; i < consoles && i < config.count(Section.CONSOLE); i++) {
                    state.connect(r.u16(), config.idAt(Section.CONSOLE, i), false);
                }
                for (int i = 0; i < cpus && i < config.count(Section.CPU); i++) {
                    state.control(config.idAt(Section.CPU, i), cpuPeers[i]);
                }
                return ACK;
            }
            case 0x52: { // GET_CPUCON_MATRIX in the format with ids: counts, then id and peer id
                final ConfigStore config = state.config();
                final List<int[]> cpus = new ArrayList<>();
                final List<int[]> consoles = new ArrayList<>();
                for (int i = 0; i < config.count(Section.CPU); i++) {
                    final int id = config.idAt(Section.CPU, i);
                    if (id > 0) {
                        cpus.add(new int[]{id, state.consoleOf(id)});
                    }
                }
                for (int i = 0; i < config.count(Section.CONSOLE); i++) {
                    final int id = config.idAt(Section.CONSOLE, i);
                    if (id > 0) {
                        consoles.add(new int[]{id, state.cpuOf(id)});
                    }
                }
                final Writer out = new Writer().u16(cpus.size()).u16(consoles.size());
                cpus.forEach(e -> out.u16(e[0]).u16(e[1]));
                consoles.forEach(e -> out.u16(e[0]).u16(e[1]));
                return data(request, out.toBytes());
            }
            case 0x55: // SET_VCON: real console, virtual console
            case 0x57: // SET_RCPU: virtual cpu, real cpu
            case 0x59: // SET_VCON_BLOCK
            case 0x61: { // SET_RCPU_BLOCK
                final boolean vcon = command == 0x55 || command == 0x59;
                final int n = command == 0x55 || command == 0x57 ? 1 : r.u16();
                final Map<Integer, Integer> map = state.assignments(vcon);
                for (int i = 0; i < n; i++) {
                    final int key = r.u16();
                    map.put(key, r.u16());
                }
                return ACK;
            }
            case 0x54: // GET_VCON
            case 0x56: // GET_RCPU
            case 0x58: // GET_VCON_BLOCK: count and ids -> count, id and assigned id
            case 0x5a: { // GET_RCPU_BLOCK
                final boolean vcon = command == 0x54 || command == 0x58;
                final boolean block = command == 0x58 || command == 0x5a;
                final int n = block ? r.u16() : 1;
                final Writer out = block ? new Writer().u16(n) : new Writer();
                final Map<Integer, Integer> map = state.assignments(vcon);
                for (int i = 0; i < n; i++) {
                    final int key = r.u16();
                    out.u16(key).u16(map.getOrDefault(key, 0));
                }
                return data(request, out.toBytes());
            }
            case 0x31: case 0x41: case 0x43: case 0x45: case 0x65: case 0x6a: case 0x6c:
                // messages, port switching, login, extended KVM: nothing the stand-in shows or keeps
                return ACK;
            default:
                return NAK;
        }
    }

    private Answer pic(final int command, final Reader r, final Request request) throws IOException {
        switch (command) {
            case 0x41: { // GET_VERSION: level1..3 -> levels and 30 character firmware string
                final int l1 = r.u8(), l2 = r.u8(), l3 = r.u8();
                // an extender on a port (level2 1-8): its module at level3, blank where it has none
                final PortExtender extender = state.extender(l1, l2);
                final String firmware = extender != null ? extender.firmware(l3) : state.firmware(l1, l2);
                if (firmware == null) {
                    return NAK; // no such module
                }
                return data(request, new Writer().u8(l1).u8(l2).u8(l3).text(firmware, 30).toBytes());
            }
            case 0x4f: { // GET_SERIAL: the stand-in's modules have no serial number (0)
                final int l1 = r.u8(), l2 = r.u8(), l3 = r.u8();
                if (state.module(l1) == null) {
                    return NAK;
                }
                return data(request, new Writer().u8(l1).u8(l2).u8(l3).u32(0).toBytes());
            }
            case 0x48: { // GET_EEPROM: block 0x101 holds the MAC address as text
                final int block = r.u16();
                if (block != 0x101) {
                    return NAK;
                }
                return data(request, new Writer().u16(block).u8(0).u8(0).u8(0).text(MatrixState.MAC, 18).toBytes());
            }
            case 0x4a: { // SET_FILEOPEN: level1, mode (0 test, 1/3 read, 2/4/5 write), name
                final int level1 = r.u8();
                final int mode = r.u16();
                final String name = new String(r.rest(), Frames.CHARSET);
                final Path file = state.resolve(level1, name);
                openFile = null;
                writeBuffer.reset();
                readPosition = 0;
                openForWrite = mode == 2 || mode == 4 || mode == 5;
                if (!openForWrite && !Files.isRegularFile(file)) {
                    note("no file %s", name);
                    return NAK;
                }
                note("open %s for %s", name, openForWrite ? "writing" : "reading");
                openFile = mode == 0 ? null : file;
                openTargets = level1 == 255 ? state.onEveryBoard(name) : List.of(file);
                return ACK;
            }
            case 0x4b: { // GET_FILEREAD: level1, count -> level1, length, bytes
                final int level1 = r.u8();
                final int count = r.u16();
                if (openFile == null || openForWrite) {
                    return NAK;
                }
                final byte[] all = Files.readAllBytes(openFile);
                final int n = Math.max(0, Math.min(count, all.length - readPosition));
                final byte[] chunk = java.util.Arrays.copyOfRange(all, readPosition, readPosition + n);
                readPosition += n;
                return data(request, new Writer().u8(level1).u16(n).bytes(chunk).toBytes());
            }
            case 0x4c: { // SET_FILEWRITE: level1, length, bytes
                r.u8();
                final int length = r.u16();
                if (openFile == null || !openForWrite) {
                    return NAK;
                }
                writeBuffer.writeBytes(r.bytes(length));
                return ACK;
            }
            case 0x4d: { // SET_FILECLOSE: level1; a written file is stored now
                r.u8();
                if (openFile != null && openForWrite) {
                    for (Path file : openTargets) {
                        Files.createDirectories(file.getParent());
                        Files.write(file, writeBuffer.toByteArray());
                        note("stored %s (%d bytes)", state.dataDir().relativize(file), writeBuffer.size());
                    }
                }
                openFile = null;
                writeBuffer.reset();
                return ACK;
            }
            case 0x4e: { // GET_DIRECTORY: level1 -> level1, count, (name 20 bytes, size) per file; an I/O board's update files
                final int level1 = r.u8();
                final Path dir = state.resolve(level1, level1 == 0 ? "." : "update");
                final Writer out = new Writer().u8(level1);
                final List<Path> files = new ArrayList<>();
                if (Files.isDirectory(dir)) {
                    try (Stream<Path> walk = Files.walk(dir)) {
                        walk.filter(Files::isRegularFile).sorted().forEach(files::add);
                    }
                }
                out.u32(files.size());
                for (Path f : files) {
                    out.text(dir.relativize(f).toString().replace('\\', '/'), 20).u32((int) Files.size(f));
                }
                return data(request, out.toBytes());
            }
            case 0x55: { // GET_DIRINFO: level1 -> level1, block size, blocks, free, used
                final int level1 = r.u8();
                final FileStore store = Files.getFileStore(state.dataDir());
                final long block = 4096;
                final long total = Math.min(Integer.MAX_VALUE, store.getTotalSpace() / block);
                final long free = Math.min(total, store.getUsableSpace() / block);
                return data(request, new Writer().u8(level1).u32((int) block).u32((int) total)
                        .u32((int) free).u32((int) (total - free)).toBytes());
            }
            case 0x42: { // SET_UPDATEOPEN: level1..3
                updates.put(r.u8() + "_" + r.u8() + "_" + r.u8(), new byte[0]);
                return ACK;
            }
            case 0x43: { // SET_UPDATEWRITE: levels, offset, length, bytes [, 16 bit checksum]
                final String key = r.u8() + "_" + r.u8() + "_" + r.u8();
                final int offset = r.u32();
                final int length = r.u32();
                final byte[] bytes = r.bytes(length);
                if (r.available() == 2 && !checksumOk(request)) {
                    return NAK;
                }
                final byte[] old = updates.getOrDefault(key, new byte[0]);
                final byte[] grown = java.util.Arrays.copyOf(old, Math.max(old.length, offset + length));
                System.arraycopy(bytes, 0, grown, offset, length);
                updates.put(key, grown);
                return ACK;
            }
            case 0x54: { // GET_UPDATEREAD: levels, offset, count -> levels, offset, count, bytes
                final int l1 = r.u8(), l2 = r.u8(), l3 = r.u8();
                final int offset = r.u32();
                final int count = r.u32();
                if (offset < 0 || count < 0 || count > 0xffff - 20) {
                    return NAK;
                }
                // an extender's data block (settings 11, EDID 8/9, HID 10) as it keeps it
                final PortExtender extender = state.extender(l1, l2);
                final byte[] data = extender != null ? extender.block(l3) : updates.get(l1 + "_" + l2 + "_" + l3);
                if (data == null) {
                    return NAK;
                }
                final int from = Math.min(offset, data.length);
                final byte[] chunk = java.util.Arrays.copyOfRange(data, from, Math.min(data.length, from + count));
                return data(request, new Writer().u8(l1).u8(l2).u8(l3).u32(offset).u32(chunk.length).bytes(chunk).toBytes());
            }
            case 0x44: { // SET_UPDATECLOSE: an image carrying the module's firmware string gives its new version
                final int l1 = r.u8(), l2 = r.u8(), l3 = r.u8();
                final String key = l1 + "_" + l2 + "_" + l3;
                final PortExtender extender = state.extender(l1, l2);
                if (extender != null) {
                    return closeExtenderUpdate(extender, key, l3, updates.remove(key));
                }
                final byte[] data = updates.getOrDefault(key, new byte[0]);
                final String current = state.firmware(l1, l2);
                final String image = new String(data, Frames.CHARSET);
                final int at = current == null ? -1 : image.indexOf(current.substring(0, 14));
                if (at >= 0 && at + 30 <= image.length()) {
                    state.setFirmwareVersion(l1, l2, image.substring(at + 14, at + 21));
                    note("update of %s: %d bytes, version now %s", key, data.length, image.substring(at + 14, at + 21));
                    state.syslog(Notifier.NOTICE, "UPDATE", "firmware of module %d_%d updated to %s", l1, l2, image.substring(at + 14, at + 21));
                } else {
                    note("update data for %s: %d bytes (no firmware string of the module in it)", key, data.length);
                }
                return ACK;
            }
            case 0x45: { // SET_RESET: levels; an extender restarts (offline for a few seconds)
                final int l1 = r.u8(), l2 = r.u8(), l3 = r.u8();
                if (state.extender(l1, l2) != null) {
                    state.restartExtender(l1, l2);
                    note("extender %d_%d restarts (reset %d), offline for %d s", l1, l2, l3, PortExtender.RESTART_SECONDS);
                }
                return ACK;
            }
            case 0x49: case 0x53: // SET_EEPROM, SET_OSD
                return ACK;
            case 0x47: { // GET_NAME: levels -> levels and name; an extender's part number
                final int l1 = r.u8(), l2 = r.u8(), l3 = r.u8();
                final PortExtender extender = state.extender(l1, l2);
                if (extender == null) {
                    return NAK; // no name data for the matrix's own modules
                }
                return data(request, new Writer().u8(l1).u8(l2).u8(l3).text(extender.partNumber(l3), 30).toBytes());
            }
            default: // GET_ID: no module data in the stand-in
                return NAK;
        }
    }

    /**
     * SET_UPDATECLOSE for an extender: data sent to one of its modules is an update image (a
     * firmware string of the module's name, type and ports in it gives its new version and date),
     * data sent to another level 3 is a data block it keeps (e.g. its settings); a close without
     * data (after reading) changes nothing.
     */
    private Answer closeExtenderUpdate(final PortExtender extender, final String key, final int level3, final byte[] data) {
        if (data == null || data.length == 0) {
            return ACK;
        }
        if (extender.hasModule(level3)) {
            final String firmware = extender.update(level3, data);
            if (firmware == null) {
                note("update data for extender %s: %d bytes (no firmware string of the module in it)", key, data.length);
            } else {
                note("update of extender %s: %d bytes, now \"%s\"", key, data.length, firmware);
                state.syslog(Notifier.NOTICE, "UPDATE", "firmware of extender %s updated to %s", key, firmware.substring(15, 21));
            }
        } else {
            extender.store(level3, data);
            note("extender %s keeps %d bytes", key, data.length);
        }
        return ACK;
    }

    /** The checksum of CommunicationBuilder: 16 bit sum of all frame bytes before it. */
    private static boolean checksumOk(final Request request) {
        final byte[] body = request.body();
        final int size = 5 + body.length;
        int sum = Frames.ESC + request.family() + request.command() + (size & 0xff) + (size >> 8 & 0xff);
        for (int i = 0; i < body.length - 2; i++) {
            sum += body[i] & 0xff;
        }
        final int sent = (body[body.length - 2] & 0xff) | (body[body.length - 1] & 0xff) << 8;
        return (sum & 0xffff) == sent;
    }

    private Answer ioCard(final int command, final Reader r) throws IOException {
        if (command == 0x4b) { // RET_BUSY: slot, time
            return ACK;
        }
        // SET_CMD: command, then up to two arguments
        final int cmd = r.u32();
        final int a = r.available() >= 4 ? r.u32() : 0;
        final int b = r.available() >= 4 ? r.u32() : 0;
        switch (cmd) {
            case 1: // factory reset of the matrix (slot 0 or 255, all) or of an I/O board; the matrix restarts
                if (a == 0 || a == 255) {
                    state.factoryReset();
                    note("factory reset: factory default configuration is active, restarting");
                    state.syslog(Notifier.WARNING, "SYSTEM", "factory reset, restarting");
                    state.trap(Notifier.TRAPS, Notifier.NS_RESTART);
                    state.goOffline(state.restartSeconds, "factory reset");
                } else {
                    state.resetBoard(a);
                    note("factory reset of I/O board %d: its update files are gone", a);
                    state.syslog(Notifier.NOTICE, "SYSTEM", "factory reset of I/O board %d", a);
                    state.trap(Notifier.BOARD_REMOVED, Notifier.MATRIX + 11, Notifier.VALUE + "11.0", a);
                    state.trap(Notifier.BOARD_INSERTED, Notifier.MATRIX + 10, Notifier.VALUE + "10.0", a);
                }
                return ACK;
            case 6: // service mode of the matrix (module 0) or a module: on (1) or off (0)
                state.setServiceMode(a, b != 0);
                note("service mode of module %d %s", a, b != 0 ? "on" : "off");
                state.syslog(Notifier.NOTICE, "SYSTEM", "service mode of module %d %s", a, b != 0 ? "on" : "off");
                return ACK;
            case 2: // restart; the cpu (module 0) restarts without a reply, all modules (255) after the ack
                if (a == 0 || a == 255) {
                    state.syslog(Notifier.WARNING, "SYSTEM", "restart");
                    state.trap(Notifier.TRAPS, Notifier.NS_RESTART);
                    state.goOffline(state.restartSeconds, "restart");
                    return a == 0 ? new Answer(new byte[0], "restart: connection closed, no reply", true, null) : ACK;
                }
                note("restart of module %d (%d)", a, b);
                state.syslog(Notifier.NOTICE, "SYSTEM", "restart of I/O board %d", a);
                return ACK;
            case 3: // save the active configuration
                state.save();
                note("active configuration saved");
                state.syslog(Notifier.NOTICE, "CONFIG", "active configuration saved");
                return ACK;
            case 5: // activate the configuration file of a slot
                state.activate(a);
                note("activated %s.dtc", MatrixState.CONFIG_NAMES[a]);
                state.syslog(Notifier.NOTICE, "CONFIG", "configuration %s activated", MatrixState.CONFIG_NAMES[a]);
                return ACK;
            case 7: // update mode of an I/O board (1, 2 = forced): it updates the extenders on its ports
                state.updateBoard(a, b == 2);
                note("I/O board %d updates its extenders%s, in service mode for %d s", a, b == 2 ? " (forced)" : "", MatrixState.BOARD_UPDATE_SECONDS);
                return ACK;
            case 8: // shutdown (of the grid: 0, of this matrix: 1); off until the power comes back
                note("shutdown (%d)", b);
                state.syslog(Notifier.WARNING, "SYSTEM", "shutdown");
                state.trap(Notifier.TRAPS, Notifier.NS_SHUTDOWN);
                state.goOffline(state.shutdownSeconds, "shutdown");
                return ACK;
            default: // service mode, os update, diagnosis, fast update, web control restart
                note("command %d (%d, %d) acknowledged", cmd, a, b);
                return ACK;
        }
    }
}
