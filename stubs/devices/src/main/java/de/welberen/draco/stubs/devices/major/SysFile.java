/*
 * Stand-in for the major KVM switch: the layout of its configuration files (default.sys,
 * config.sys, config01.sys ... config08.sys) as the Major configuration tool's ConfigData,
 * SysConfigData and CfgReader/CfgWriter read and write them (little endian 4 byte integers, text
 * fields of 16 or 64 characters plus 4 padding bytes, the version given by the file size). Used to
 * make the factory configuration and to check logins against the user table of the active
 * configuration. Replaces the switch's own configuration store.
 */
package de.welberen.draco.stubs.devices.major;

import java.nio.charset.StandardCharsets;

final class SysFile {

    /** File sizes of the versions SYS_31, SYS_33 ... SYS_37 (MajorConstants.FileSize). */
    static final int[] SIZES = {0xf50, 0xf54, 0x7a1c, 0x7a2c, 0x7a30, 0x7a34};
    /** Offset of the user table per version: the system block grows by logout, master ip, timeouts. */
    private static final int[] USER_OFFSETS = {164, 168, 168, 184, 188, 192};
    static final int USERS = 32;
    private static final int USER_SIZE = 48;
    private static final int PCS = 32;
    private static final int PC_SIZE = 32;
    private static final int APS = 16;
    private static final int AP_SIZE = 44;
    /** Rights bits of a user (SysUserData.FB_*): HTTP, FTP, PPP, TELNET, POWER, ADMIN. */
    static final int RIGHT_ADMIN = 1 << 5;
    static final int ALL_RIGHTS = 0x3f;

    private SysFile() {
    }

    /** Index of the version (0 = SYS_31 ... 5 = SYS_37) for a file size, -1 for any other size. */
    static int version(final byte[] file) {
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == file.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rights word of the user with this name and password, -1 when no user slot matches or the
     * file has no known size. An empty name never matches.
     */
    static int rightsOf(final byte[] file, final String name, final String password) {
        final int version = version(file);
        if (version < 0 || name == null || name.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < USERS; i++) {
            final int at = USER_OFFSETS[version] + i * USER_SIZE;
            if (name.equals(text(file, at, 16)) && password.equals(text(file, at + 20, 16))) {
                return integer(file, at + 40);
            }
        }
        return -1;
    }

    /** Device and configuration name of a file, for the log. */
    static String describe(final byte[] file) {
        final int version = version(file);
        return version < 0 ? "no configuration (" + file.length + " bytes)"
                : String.format("\"%s\" / \"%s\" (SYS_3%d)", text(file, 0, 16), text(file, 20, 16), new int[]{1, 3, 4, 5, 6, 7}[version]);
    }

    /**
     * The factory configuration in the current version (SYS_37): device name, one administrator
     * with all rights, the switch's own address, named CPU and console ports of the first type.
     */
    static byte[] factory(final String adminPassword, final byte[] ownAddress) {
        final byte[] f = new byte[SIZES[SIZES.length - 1]];
        putText(f, 0, "MAJOR");
        putText(f, 20, "Factory");
        putText(f, 40, "Factory configuration of the stand-in", 64);
        for (int i = 0; i < 4; i++) {
            putInt(f, 112 + 4 * i, 0xff & ownAddress[i]);
            putInt(f, 128 + 4 * i, i == 0 ? 255 : 0);
        }
        putInt(f, 160, 10);
        final int users = USER_OFFSETS[USER_OFFSETS.length - 1];
        putText(f, users, "admin");
        putText(f, users + 20, adminPassword);
        putInt(f, users + 40, ALL_RIGHTS);
        putInt(f, users + 44, -1);
        final int pcs = users + USERS * USER_SIZE;
        for (int i = 0; i < PCS; i++) {
            putText(f, pcs + i * PC_SIZE, String.format("CPU %02d", i + 1));
            putInt(f, pcs + i * PC_SIZE + 20, 1);
        }
        final int aps = pcs + PCS * PC_SIZE;
        for (int i = 0; i < APS; i++) {
            putText(f, aps + i * AP_SIZE, String.format("CON %02d", i + 1));
            putInt(f, aps + i * AP_SIZE + 20, -1);
            putInt(f, aps + i * AP_SIZE + 28, 1);
        }
        return f;
    }

    private static String text(final byte[] f, final int at, final int max) {
        int len = 0;
        while (len < max && f[at + len] != 0) {
            len++;
        }
        return new String(f, at, len, StandardCharsets.ISO_8859_1);
    }

    private static int integer(final byte[] f, final int at) {
        return (0xff & f[at]) | (0xff & f[at + 1]) << 8 | (0xff & f[at + 2]) << 16 | (0xff & f[at + 3]) << 24;
    }

    private static void putText(final byte[] f, final int at, final String s) {
        putText(f, at, s, 16);
    }

    private static void putText(final byte[] f, final int at, final String s, final int max) {
        final byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, f, at, Math.min(b.length, max));
    }

    private static void putInt(final byte[] f, final int at, final int v) {
        f[at] = (byte) v;
        f[at + 1] = (byte) (v >> 8);
        f[at + 2] = (byte) (v >> 16);
        f[at + 3] = (byte) (v >> 24);
    }
}
