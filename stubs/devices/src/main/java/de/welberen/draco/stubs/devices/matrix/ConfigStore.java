/*
 * Stand-in for the KVM matrix switch: the active configuration the matrix keeps in memory and
 * hands out with GET_CFGDATA and the GET_/SET_...DATA record requests. Replaces the matrix's
 * configuration memory.
 *
 * Layout, as the tool's ConfigMetaData/ConfigData read it (all numbers little-endian):
 *   meta:   version, system size, then size/count/active for cpu, console, extender, user,
 *           function key, port, matrix and (from 3.6 on) remote  - 23 or 26 ints
 *   system: one record
 *   then count x size bytes for cpu, console, extender, user, function key, matrix, remote, port
 *   then 60 bytes of grid data (read by the tool at offset "config data size", counted with the
 *   record sizes the meta data states).
 * A configuration file (.dtc, as the tool uploads it) holds the same meta and system record, but
 * only the records in use, each preceded by its index (function keys without index, ports none).
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

final class ConfigStore {

    /** Configuration version 5.05, whose record sizes match the sizes the tool's controller uses. */
    static final int DEFAULT_VERSION = 5 << 16 | 5;
    static final int GRID_SIZE = 60;

    /** Sections in data order, with the position of their size/count/active triple in the meta. */
    enum Section {
        CPU(2, 1024), CONSOLE(5, 1024), EXTENDER(8, 2048), USER(11, 256), FUNCTION_KEY(14, 8192),
        MATRIX(20, 32), REMOTE(23, Integer.MAX_VALUE), PORT(17, 2032);

        final int metaIndex;
        final int maxCount;

        Section(final int metaIndex, final int maxCount) {
            this.metaIndex = metaIndex;
            this.maxCount = maxCount;
        }
    }

    private final int[] meta = new int[26];
    private byte[] system;
    private final byte[][] sections = new byte[Section.values().length][];
    private final byte[] grid = new byte[GRID_SIZE];
    /**
     * Record sizes that differ from the meta data: the tool writes the records of some versions
     * shorter than the size it states (e.g. extenders of 4.x: 160 bytes, meta data 176).
     */
    private final int[] strides = new int[Section.values().length];

    private ConfigStore() {
    }

    /** An empty configuration of the default version with one user "admin" holding admin rights. */
    static ConfigStore factoryDefault(final String adminPassword) {
        final ConfigStore c = new ConfigStore();
        c.meta[0] = DEFAULT_VERSION;
        c.meta[1] = 1556;
        c.setTriple(Section.CPU, 120, 1024);
        c.setTriple(Section.CONSOLE, 512, 1024);
        c.setTriple(Section.EXTENDER, 176, 2048);
        c.setTriple(Section.USER, 708, 256);
        c.setTriple(Section.FUNCTION_KEY, 8, 8192);
        c.setTriple(Section.PORT, 20, 2032);
        c.setTriple(Section.MATRIX, 60, 32);
        c.setTriple(Section.REMOTE, 312, 256);
        c.allocate();
        // system (grid) name and device name, which the finder and the tool's tabs show
        System.arraycopy("Stand-in".getBytes(Frames.CHARSET), 0, c.system, 4, 8);
        System.arraycopy("MATRIX".getBytes(Frames.CHARSET), 0, c.system, 92, 6);
        final byte[] admin = new byte[c.size(Section.USER)];
        final int field = c.userNameLength() + 4;
        System.arraycopy("admin".getBytes(Frames.CHARSET), 0, admin, 0, 5);
        final byte[] pwd = adminPassword.getBytes(Frames.CHARSET);
        System.arraycopy(pwd, 0, admin, field, Math.min(pwd.length, c.userNameLength()));
        Frames.putU32(admin, 2 * field, 0x80000000); // status: active
        Frames.putU32(admin, 2 * field + 4, 0x20);    // rights: administrator
        c.setRecords(Section.USER, 0, admin);
        c.meta[Section.USER.metaIndex + 2] = 1;
        return c;
    }

    private void setTriple(final Section s, final int size, final int count) {
        meta[s.metaIndex] = size;
        meta[s.metaIndex + 1] = count;
        meta[s.metaIndex + 2] = 0;
    }

    private void allocate() {
        system = new byte[meta[1]];
        for (Section s : Section.values()) {
            sections[s.ordinal()] = new byte[size(s) * count(s)];
        }
    }

    int version() {
        return meta[0];
    }

    private int number() {
        return meta[0] & 0x00ffffff;
    }

    /**
     * The tool's Version.greaterOrEquals for the thresholds used here: 3.6 (remote block), 4.03
     * (32 character user names, except for 5.00) and 5.05 (32 character cpu/console names).
     */
    private boolean atLeast(final int threshold) {
        final int v = number();
        if (v == 0 || threshold == (4 << 16 | 3) && v == 5 << 16) {
            return false;
        }
        return v >= threshold;
    }

    private boolean hasRemote() {
        return atLeast(3 << 16 | 6);
    }

    private int metaInts() {
        return hasRemote() ? 26 : 23;
    }

    int size(final Section s) {
        return s == Section.REMOTE && !hasRemote() ? 0 : strides[s.ordinal()] > 0 ? strides[s.ordinal()] : meta[s.metaIndex];
    }

    int count(final Section s) {
        if (s == Section.REMOTE && !hasRemote()) {
            return 0;
        }
        int max = s.maxCount;
        if (s == Section.MATRIX && number() < (4 << 16)) {
            max = 24;
        }
        return Math.max(0, Math.min(max, meta[s.metaIndex + 1]));
    }

    int systemSize() {
        return system.length;
    }

    /**
     * Bytes of the configuration data (meta, system and all sections) as the tool counts them from
     * the meta data (ConfigMetaData.getConfigDataSize: count x stated size), where it reads the grid
     * data; records written shorter than stated (strides) leave a gap before it.
     */
    int configDataSize() {
        int n = metaInts() * 4 + system.length;
        for (Section s : Section.values()) {
            n += count(s) * meta[s.metaIndex];
        }
        return n;
    }

    private byte[] metaBytes() {
        final byte[] b = new byte[metaInts() * 4];
        for (int i = 0; i < metaInts(); i++) {
            Frames.putU32(b, i * 4, meta[i]);
        }
        return b;
    }

    /**
     * GET_CFGDATA: count bytes from offset of meta, system, sections and grid (at configDataSize);
     * zeros past the end.
     */
    byte[] read(final int offset, final int count) {
        final byte[] out = new byte[count];
        int regionStart = 0;
        for (byte[] region : regions()) {
            if (region == grid) {
                regionStart = configDataSize();
            }
            final int from = Math.max(offset, regionStart);
            final int to = Math.min(offset + count, regionStart + region.length);
            if (from < to) {
                System.arraycopy(region, from - regionStart, out, from - offset, to - from);
            }
            regionStart += region.length;
        }
        return out;
    }

    /** SET_CFGDATA: writes into the regions after the meta block. */
    void write(final int offset, final byte[] data) {
        int regionStart = 0;
        final byte[][] regions = regions();
        for (int r = 0; r < regions.length; r++) {
            final byte[] region = regions[r];
            if (region == grid) {
                regionStart = configDataSize();
            }
            final int from = Math.max(offset, regionStart);
            final int to = Math.min(offset + data.length, regionStart + region.length);
            if (r > 0 && from < to) {
                System.arraycopy(data, from - offset, region, from - regionStart, to - from);
            }
            regionStart += region.length;
        }
    }

    private byte[][] regions() {
        final byte[][] r = new byte[sections.length + 3][];
        r[0] = metaBytes();
        r[1] = system;
        System.arraycopy(sections, 0, r, 2, sections.length);
        r[r.length - 1] = grid;
        return r;
    }

    byte[] system() {
        return system.clone();
    }

    void setSystem(final byte[] data) {
        System.arraycopy(data, 0, system, 0, Math.min(data.length, system.length));
    }

    boolean inRange(final Section s, final int first, final int n) {
        return first >= 0 && n >= 0 && first + n <= count(s);
    }

    byte[] records(final Section s, final int first, final int n) {
        final int size = size(s);
        return Arrays.copyOfRange(sections[s.ordinal()], first * size, (first + n) * size);
    }

    void setRecords(final Section s, final int first, final byte[] data) {
        System.arraycopy(data, 0, sections[s.ordinal()], first * size(s), data.length);
    }

    /** Length of a user name or password; each field is followed by 4 further bytes. */
    int userNameLength() {
        return atLeast(4 << 16 | 3) ? 32 : 16;
    }

    /** Length of a cpu or console name; the field is followed by 4 further bytes. */
    int cpuNameLength() {
        return atLeast(5 << 16 | 5) ? 32 : 16;
    }

    /**
     * The rights of the active user (status bit 0x80000000, not a group) whose name and password
     * equal the given bytes, or -1 when there is none.
     */
    int rightsOf(final byte[] name, final byte[] password) {
        final int field = userNameLength() + 4;
        final int size = size(Section.USER);
        final byte[] users = sections[Section.USER.ordinal()];
        for (int i = 0; i < count(Section.USER) && size >= 2 * field + 8; i++) {
            final int off = i * size;
            final int status = Frames.u32(users, off + 2 * field);
            if ((status & 0x80000000) == 0 || (status & 0x10000) != 0) {
                continue;
            }
            if (Arrays.equals(Frames.cstring(users, off, userNameLength()), name)
                    && Arrays.equals(Frames.cstring(users, off + field, userNameLength()), password)) {
                return Frames.u32(users, off + 2 * field + 4);
            }
        }
        return -1;
    }

    /** The id field of a cpu or console record (after name, status, peer, real/rd cpu ...). */
    int idAt(final Section s, final int index) {
        final int off = index * size(s) + cpuNameLength() + 4 + (s == Section.CPU ? 12 : 20);
        return s == Section.CPU || s == Section.CONSOLE ? Frames.u32(sections[s.ordinal()], off) : 0;
    }

    /** The index of the cpu or console record with an id, or -1. */
    int indexOf(final Section s, final int id) {
        for (int i = 0; id > 0 && i < count(s); i++) {
            if (idAt(s, i) == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The id of the peer in the field after name and status: a console's cpu, a cpu's console in
     * control. The field holds the peer record's index + 1 (0: none), as ConsoleData/CpuData read it.
     */
    int peerAt(final Section s, final int index) {
        final Section other = s == Section.CPU ? Section.CONSOLE : Section.CPU;
        final int peer = Frames.u32(sections[s.ordinal()], index * size(s) + cpuNameLength() + 8);
        return peer > 0 && peer <= count(other) ? idAt(other, peer - 1) : 0;
    }

    void setPeerAt(final Section s, final int index, final int peerId) {
        final Section other = s == Section.CPU ? Section.CONSOLE : Section.CPU;
        Frames.putU32(sections[s.ordinal()], index * size(s) + cpuNameLength() + 8, indexOf(other, peerId) + 1);
    }

    /**
     * The port (number from 1) of the first extender of a cpu or console record (-1: none, 0):
     * the extender word follows name, status and 5 (cpu) or 7 (console) further ints; its low 16
     * bits are the extender index + 1, whose record holds the port after name and status.
     */
    int portOf(final Section s, final int index) {
        if (index < 0 || s != Section.CPU && s != Section.CONSOLE) {
            return 0;
        }
        final int off = index * size(s) + cpuNameLength() + 4 + (s == Section.CPU ? 20 : 28);
        final int extender = (Frames.u32(sections[s.ordinal()], off) & 0xffff) - 1;
        if (extender < 0 || extender >= count(Section.EXTENDER)) {
            return 0;
        }
        return Frames.u32(sections[Section.EXTENDER.ordinal()], extender * size(Section.EXTENDER) + cpuNameLength() + 8);
    }

    /** Sets the output of a port (number from 1): the port it is switched to, 0 for none. */
    void setPortOutput(final int port, final int output) {
        if (port > 0 && port <= count(Section.PORT) && size(Section.PORT) >= 16) {
            Frames.putU32(sections[Section.PORT.ordinal()], (port - 1) * size(Section.PORT) + 12, output);
        }
    }

    /**
     * Writes type, status and extender of every port record (use, type, status, output, extender),
     * as the matrix reports its ports: a port that an active extender (status bit 31) sits on, as
     * its port or redundant port (after name and status), holds that extender's index + 1 and type
     * and the status available, complete, connected (the extender is linked; the output tells the
     * switching), with extender and host id, extender; the extender is reported online (status
     * bit 0). Other ports report none.
     */
    void reportPorts() {
        final int ports = size(Section.PORT);
        final byte[] extenders = sections[Section.EXTENDER.ordinal()], records = sections[Section.PORT.ordinal()];
        if (ports < 20 || !extenderRecordsHoldType()) {
            return;
        }
        final int[] extenderOn = new int[count(Section.PORT) + 1];
        for (int e = 0; e < count(Section.EXTENDER); e++) {
            final int at = extenderStatus(e);
            if (Frames.u32(extenders, at) < 0) {
                for (int field = 4; field <= 8; field += 4) {
                    final int port = Frames.u32(extenders, at + field);
                    if (port > 0 && port < extenderOn.length) {
                        extenderOn[port] = e + 1;
                        Frames.putU32(extenders, at, Frames.u32(extenders, at) | 1);
                    }
                }
            }
        }
        for (int port = 1; port < extenderOn.length; port++) {
            final int off = (port - 1) * ports, e = extenderOn[port];
            Frames.putU32(records, off + 4, e == 0 ? 0 : Frames.u32(extenders, extenderStatus(e - 1) + 16));
            Frames.putU32(records, off + 8, e == 0 ? 0 : 0x2073);
            Frames.putU32(records, off + 16, e);
        }
    }

    /**
     * The index of the active extender (status bit 31) whose port or redundant port is the given
     * port (number from 1), or -1.
     */
    int extenderAt(final int port) {
        final byte[] extenders = sections[Section.EXTENDER.ordinal()];
        for (int e = 0; port > 0 && extenderRecordsHoldType() && e < count(Section.EXTENDER); e++) {
            final int at = extenderStatus(e);
            if (Frames.u32(extenders, at) < 0 && (Frames.u32(extenders, at + 4) == port || Frames.u32(extenders, at + 8) == port)) {
                return e;
            }
        }
        return -1;
    }

    /**
     * An extender found on a port (number from 1), as a matrix reports the extenders it finds: the
     * active extender record with that id, unless a fixed-port one, gets the port and the HID bit
     * of its kind added to its type (console 1, cpu 17), as a KVM extender with a HID module
     * reports itself.
     */
    void placeExtender(final int port, final int id) {
        final byte[] extenders = sections[Section.EXTENDER.ordinal()];
        for (int e = 0; extenderRecordsHoldType() && e < count(Section.EXTENDER); e++) {
            final int at = extenderStatus(e), type = Frames.u32(extenders, at + 16);
            if (Frames.u32(extenders, at) < 0 && (Frames.u32(extenders, at) & 1 << 23) == 0 && Frames.u32(extenders, at + 12) == id) {
                Frames.putU32(extenders, at + 4, port);
                Frames.putU32(extenders, at + 16, type | (isConsoleType(type) ? 1 << 1 : 1 << 17));
            }
        }
    }

    /** The type word of an extender record (after status, port, redundant port and id). */
    int extenderType(final int index) {
        return Frames.u32(sections[Section.EXTENDER.ordinal()], extenderStatus(index) + 16);
    }

    /** A console extender's type has a console bit (16, 4 or 5); other extenders are cpu ones. */
    static boolean isConsoleType(final int type) {
        return (type & (1 << 16 | 1 << 5 | 1 << 4)) != 0;
    }

    /** Sets or clears the online bit (status bit 0) of an extender record. */
    void setExtenderOnline(final int index, final boolean online) {
        final int at = extenderStatus(index);
        final byte[] extenders = sections[Section.EXTENDER.ordinal()];
        Frames.putU32(extenders, at, online ? Frames.u32(extenders, at) | 1 : Frames.u32(extenders, at) & ~1);
    }

    /** Offset of an extender record's status (after its name); port, redundant port, id and type follow. */
    private int extenderStatus(final int index) {
        return index * size(Section.EXTENDER) + cpuNameLength() + 4;
    }

    /** The extender records reach as far as their type word. */
    private boolean extenderRecordsHoldType() {
        return size(Section.EXTENDER) >= extenderStatus(0) + 20;
    }

    /**
     * The current network data of interface 1 in the system record (4.x/5.x layout: status, names,
     * preset network data at 112, current at 164 with its bits, then address 1 at 168 and netmask
     * 1 at 184, each byte of the address in order).
     */
    void setCurrentNetwork(final byte[] address, final byte[] netmask) {
        if (atLeast(4 << 16) && system.length >= 216) {
            System.arraycopy(address, 0, system, 168, 4);
            System.arraycopy(netmask, 0, system, 184, 4);
        }
    }

    /**
     * The matrix's own entry in the grid data, as MatrixData reads it (status, device name 16 + 4,
     * then port count, first and last port, first and last module): its ports 1..ports and its I/O
     * boards firstModule..lastModule, the modules the firmware panels and Save status list.
     */
    void setGridModules(final int ports, final int firstModule, final int lastModule) {
        Frames.putU32(grid, 24, ports);
        Frames.putU32(grid, 28, 1);
        Frames.putU32(grid, 32, ports);
        Frames.putU32(grid, 36, firstModule);
        Frames.putU32(grid, 40, lastModule);
    }

    /** Grid name (system name) and device name of the system record, for the device finder. */
    String systemName() {
        return new String(Frames.cstring(system, 4, 16), Frames.CHARSET);
    }

    String deviceName() {
        return new String(Frames.cstring(system, 92, 16), Frames.CHARSET);
    }

    /**
     * Reads a configuration file as the tool uploads it (records in use, with their index, in
     * ascending order). Where the records take fewer or more bytes than the meta data says (the
     * tool writes extenders of 4.x with 160 bytes and states 176), the one section whose active
     * records account for the difference and whose indexes then read right gets its record size
     * from the file.
     */
    static ConfigStore fromFile(final byte[] file) throws IOException {
        if (file.length >= 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xff) {
            throw new IOException("encrypted configuration file, not read by the stand-in");
        }
        final ConfigStore header = new ConfigStore();
        final Frames.Reader r = new Frames.Reader(file);
        for (int i = 0; i < header.metaInts(); i++) {
            header.meta[i] = r.u32();
        }
        if (header.number() < (3 << 16 | 4)) {
            throw new IOException("configuration version not supported: " + Integer.toHexString(header.version()));
        }
        final int diff = header.recordBytes() - (r.available() - header.meta[1]);
        if (diff == 0) {
            return read(file, null, 0);
        }
        for (Section s : Section.values()) {
            final int active = header.active(s);
            if (active > 0 && diff % active == 0 && header.size(s) - diff / active > 0) {
                try {
                    final ConfigStore c = read(file, s, header.size(s) - diff / active);
                    MatrixStandIn.log("%s records of %d bytes in the file (meta data: %d)", s, c.size(s), header.size(s));
                    return c;
                } catch (EOFException ex) {
                    // not this section
                }
            }
        }
        throw new EOFException("the records do not fill the file (" + diff + " bytes more or less)");
    }

    private int active(final Section s) {
        return count(s) > 0 ? meta[s.metaIndex + 2] : 0;
    }

    /** Bytes of the active records of a file with their indexes. */
    private int recordBytes() {
        int n = 0;
        for (Section s : Section.values()) {
            n += active(s) * (size(s) + (s == Section.FUNCTION_KEY ? 0 : 4));
        }
        return n;
    }

    private static ConfigStore read(final byte[] file, final Section strideSection, final int stride) throws IOException {
        final Frames.Reader r = new Frames.Reader(file);
        final ConfigStore c = new ConfigStore();
        for (int i = 0; i < c.metaInts(); i++) {
            c.meta[i] = r.u32();
        }
        if (strideSection != null) {
            c.strides[strideSection.ordinal()] = stride;
        }
        c.allocate();
        c.system = r.bytes(c.meta[1]);
        for (Section s : Section.values()) {
            int last = -1;
            for (int i = 0; i < c.active(s); i++) {
                final int index = s == Section.FUNCTION_KEY ? i : r.u32();
                final byte[] record = r.bytes(c.size(s));
                if (index <= last || index >= c.count(s)) {
                    throw new EOFException(s + " index out of order: " + index);
                }
                last = index;
                c.setRecords(s, index, record);
            }
        }
        if (r.available() != 0) {
            throw new EOFException(r.available() + " bytes after the records");
        }
        return c;
    }

    /** Writes the configuration as a file: records holding any non-zero byte count as in use. */
    byte[] toFile() {
        final ConfigStore copy = new ConfigStore();
        System.arraycopy(meta, 0, copy.meta, 0, meta.length);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Section s : Section.values()) {
            int active = 0;
            final int size = size(s);
            for (int i = 0; i < count(s); i++) {
                final byte[] rec = records(s, i, 1);
                if (size == 0 || isZero(rec)) {
                    continue;
                }
                if (s != Section.FUNCTION_KEY) {
                    final byte[] idx = new byte[4];
                    Frames.putU32(idx, 0, i);
                    body.writeBytes(idx);
                }
                body.writeBytes(rec);
                active++;
            }
            copy.meta[s.metaIndex + 2] = s == Section.REMOTE && !hasRemote() ? 0 : active;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(copy.metaBytes());
        out.writeBytes(system);
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    private static boolean isZero(final byte[] b) {
        for (byte x : b) {
            if (x != 0) {
                return false;
            }
        }
        return true;
    }

    /** The whole state (configuration file and grid data), for keeping it across restarts. */
    byte[] snapshot() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(toFile());
        out.writeBytes(grid);
        return out.toByteArray();
    }

    static ConfigStore fromSnapshot(final byte[] data) throws IOException {
        if (data.length < GRID_SIZE) {
            throw new IOException("saved state too short");
        }
        final ConfigStore c = fromFile(Arrays.copyOf(data, data.length - GRID_SIZE));
        System.arraycopy(data, data.length - GRID_SIZE, c.grid, 0, GRID_SIZE);
        return c;
    }
}
