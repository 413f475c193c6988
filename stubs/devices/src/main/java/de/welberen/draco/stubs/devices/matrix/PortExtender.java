/*
 * Stand-in for the KVM matrix switch: an extender on one of its ports, as the Tera tool reaches it
 * through the matrix with levels 1 (I/O board), 2 (port on the board, 1-8) and 3 (module or data
 * block of the extender): the firmware of its modules (GET_VERSION, updated with
 * SET_UPDATEOPEN/WRITE/CLOSE), its part number (GET_NAME) and the data blocks it keeps (its settings at level 3 = 11, which
 * ConfigUtilities reads with GET_UPDATEREAD and writes with SET_UPDATE...; likewise EDID 8/9 and
 * HID 10, which a CPU extender holds from the start: the EDID and HID data it presents to its
 * computer). Replaces the extender's firmware and memory.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

final class PortExtender {

    /** Level 3 of the settings (the extender's cfg text, 128 bytes, starting "#CFG"). */
    static final int SETTINGS = 11;
    /** Level 3 of the EDID a CPU extender presents to its computer (EdidUtilities: 8, 9 dual link). */
    static final int EDID = 8;
    /** Level 3 of the HID data; the tool reads 0x5ff bytes of it from offset 0xf000 (getHid). */
    static final int HID = 10;
    static final int HID_OFFSET = 0xf000, HID_SIZE = 0x5ff;
    /** Seconds an extender is offline after SET_RESET (its restart). */
    static final int RESTART_SECONDS = 3;

    /**
     * Firmware string in the form the tool reads for extenders (ModuleData.getFirmwareToken with a
     * '.' at 18, ExtenderFirmwareStringConverter leaves it as it is): name, type, ports, version,
     * date dd.MM.yy, separated by blanks, 30 characters.
     */
    static String firmware(final String name, final String type, final String version, final String date) {
        return String.format("%-8s %-3s 1 %s %s", name, type, version, date);
    }

    final boolean console;
    /** Firmware string of each module by level 3: 1 FPGA (video), 2 HID, 3 MSD (boot/USB). */
    private final Map<Integer, String> modules = new HashMap<>();
    /** Data blocks by level 3, as the tool last wrote them. */
    private final Map<Integer, byte[]> data = new HashMap<>();

    /**
     * A console extender (EXTCON, HIDCON) or a CPU extender (EXTCPU, HIDCPU), both with EXTMSD,
     * dated after the dates from which the tool offers their settings (and, for a CPU extender,
     * its EDID and HID data); its settings hold none yet. A CPU extender presents a 1920x1080
     * EDID and HID data without a ghost descriptor (Save status reads both).
     */
    PortExtender(final boolean console) {
        this.console = console;
        final String kind = console ? "CON" : "CPU";
        modules.put(1, firmware("EXT" + kind, "EXT", "B01.00", "01.01.25"));
        modules.put(2, firmware("HID" + kind, "HID", "B01.00", "01.01.25"));
        modules.put(3, firmware("EXTMSD", "MSD", "B01.00", "01.01.25"));
        data.put(SETTINGS, Arrays.copyOf("#CFG\r\n".getBytes(Frames.CHARSET), 128));
        if (!console) {
            data.put(EDID, edid());
            data.put(HID, hid());
        }
    }

    /**
     * A 128 byte EDID 1.3 block as EdidParser reads it: header, manufacturer "WEL", product 1,
     * serial 1, week 1 of 2025, digital input, sRGB colours, 1920x1080 at 60 Hz as standard and
     * preferred timing, range limits, monitor name "STAND-IN", serial text, no extension, checksum.
     */
    static byte[] edid() {
        final ByteArrayOutputStream b = new ByteArrayOutputStream(128);
        b.writeBytes(new byte[]{0, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0});
        final int maker = ('W' - '@') << 10 | ('E' - '@') << 5 | ('L' - '@');
        b.writeBytes(new byte[]{(byte) (maker >> 8), (byte) maker, 1, 0, 1, 0, 0, 0, 1, 2025 - 1990, 1, 3});
        b.writeBytes(new byte[]{(byte) 0x80, 0x34, 0x1d, 0x78, 0x0a});
        b.writeBytes(hex("ee91a3544c99260f5054" + "210800" + "d1c0" + "0101".repeat(7)));
        b.writeBytes(hex("023a801871382d40582c450056502100001e"));
        b.writeBytes(hex("000000fd00384b1e5311000a202020202020"));
        b.writeBytes(hex("000000fc00"));
        b.writeBytes(Arrays.copyOf("STAND-IN\n    ".getBytes(Frames.CHARSET), 13));
        b.writeBytes(hex("000000ff00"));
        b.writeBytes(Arrays.copyOf("1\n           ".getBytes(Frames.CHARSET), 13));
        b.write(0);
        final byte[] block = Arrays.copyOf(b.toByteArray(), 128);
        int sum = 0;
        for (int i = 0; i < 127; i++) {
            sum += block[i] & 0xff;
        }
        block[127] = (byte) -sum;
        return block;
    }

    /**
     * HID data as HidData reads it from offset 0xf000 (kept at its offset, as writes are): ghost
     * status 0 (none), the HID CPU application configuration at 668 (version 1, no flags, parking
     * state 0, reserved bytes, checksum 1), zeros to the end of the 0x5ff bytes.
     */
    static byte[] hid() {
        final byte[] block = new byte[HID_OFFSET + HID_SIZE];
        block[HID_OFFSET + 668] = 1;
        block[HID_OFFSET + 668 + 14] = 1;
        return block;
    }

    private static byte[] hex(final String text) {
        return HexFormat.of().parseHex(text);
    }

    /** The firmware string of a module; "" (30 zero bytes on the wire) for a level 3 without one. */
    String firmware(final int level3) {
        return modules.getOrDefault(level3, "");
    }

    /**
     * The part number of the extender unit (GET_NAME with level 3 = 1; "" for other levels): its
     * kind, then at index 8 the port class that ExtenderLookup reads, 'C' for a CAT cable port.
     */
    String partNumber(final int level3) {
        return level3 == 1 ? String.format("%-8sC", console ? "EXTCON" : "EXTCPU") : "";
    }

    boolean hasModule(final int level3) {
        return modules.containsKey(level3);
    }

    /**
     * An update image for a module: when it carries a firmware string of the module's name, type
     * and ports, the module takes that string (version and date); returns it, or null.
     */
    String update(final int level3, final byte[] image) {
        final String next = imageFirmware(level3, image);
        if (next != null) {
            modules.put(level3, next);
        }
        return next;
    }

    /**
     * An update file on its I/O board (the board's update command): the module whose firmware
     * string it carries takes it when its version is newer, or in any case when forced; returns the
     * new firmware string, or null when no module took it.
     */
    String install(final byte[] file, final boolean forced) {
        for (Map.Entry<Integer, String> module : modules.entrySet()) {
            final String next = imageFirmware(module.getKey(), file);
            if (next != null && (forced || next.substring(15, 21).compareTo(module.getValue().substring(15, 21)) > 0)) {
                module.setValue(next);
                return next;
            }
        }
        return null;
    }

    /** The firmware string of the module's name, type and ports in an image, or null. */
    private String imageFirmware(final int level3, final byte[] image) {
        final String current = modules.get(level3);
        final String text = new String(image, Frames.CHARSET);
        final int at = current == null ? -1 : text.indexOf(current.substring(0, 15));
        if (at < 0 || at + 30 > text.length() || text.charAt(at + 18) != '.') {
            return null;
        }
        return text.substring(at, at + 30);
    }

    /** A data block as the tool last wrote it (empty for a block never written). */
    byte[] block(final int level3) {
        return data.getOrDefault(level3, new byte[0]);
    }

    void store(final int level3, final byte[] bytes) {
        data.put(level3, bytes.clone());
    }

    /**
     * An extender update archive (.efw) as the tool reads it: entries EXTCON.UPD and EXTCPU.UPD,
     * each with levels 1_1_1, block size 256 and the new firmware string (version B01.01, dated
     * today), then an Intel HEX record carrying that string at address 0 and the end record.
     */
    static void writeEfw(final Path file) throws IOException {
        final String date = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yy"));
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(file))) {
            for (String kind : new String[]{"CON", "CPU"}) {
                final byte[] fw = firmware("EXT" + kind, "EXT", "B01.01", date).getBytes(Frames.CHARSET);
                zip.putNextEntry(new java.util.zip.ZipEntry("EXT" + kind + ".UPD"));
                zip.write(new byte[]{1, 1, 1, 0, 1});
                zip.write(fw);
                final ByteArrayOutputStream record = new ByteArrayOutputStream();
                record.write(fw.length);
                record.writeBytes(new byte[]{0, 0, 0});
                record.writeBytes(fw);
                zip.write(hexRecord(record.toByteArray()));
                zip.write(hexRecord(new byte[]{0, 0, 0, 1}));
                zip.closeEntry();
            }
        }
    }

    /** One Intel HEX line: ':', the bytes (count, address, type, data) and their checksum in hex. */
    private static byte[] hexRecord(final byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xff;
        }
        final HexFormat hex = HexFormat.of().withUpperCase();
        return (":" + hex.formatHex(bytes) + hex.toHexDigits((byte) -sum) + "\n").getBytes(Frames.CHARSET);
    }
}
