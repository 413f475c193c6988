/*
 * Converts MAC addresses between text and six-byte arrays and checks the text form with a regular
 * expression. Parsing accepts only what validation accepts, so getAddressByte never splits
 * malformed text and falls back to six zeros instead.
 */
package de.welberen.draco.common.net;

import java.util.regex.Pattern;

/**
 * Static helpers for MAC addresses held as text ("00:1A:2B:3C:4D:5E") or as six bytes.
 */
public final class HardwareAddressUtil {

    private static final int LENGTH = 6;

    /**
     * Six two-digit hex groups, separated by colons or hyphens.
     */
    private static final Pattern ADDRESS = Pattern.compile("^[0-9a-fA-F]{2}([:-][0-9a-fA-F]{2}){5}$");

    private HardwareAddressUtil() {
    }

    /**
     * True for six two-digit hex groups separated by ':' or '-'.
     */
    public static boolean isValidAddress(final String address) {
        return address != null && ADDRESS.matcher(address.trim()).matches();
    }

    /**
     * Formats the bytes as upper-case hex groups separated by colons.
     *
     * @return the text, or null for a null array
     */
    public static String getAddressString(final byte[] address) {
        if (address == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        // Arrays of any length are formatted; only parsing is fixed to six bytes.
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // The mask reads the byte unsigned, so byte -1 is printed as FF and not as a negative
            // number.
            sb.append(String.format("%02X", address[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Parses a MAC address. A missing or invalid address gives six zero bytes, so a record that
     * holds the address always keeps its length.
     */
    public static byte[] getAddressByte(final String address) {
        final byte[] result = new byte[LENGTH];
        if (isValidAddress(address)) {
            // The pattern guarantees exactly six groups, so splitting on either separator gives
            // six parts, even when colons and hyphens are mixed.
            final String[] parts = address.trim().split("[:-]");
            for (int i = 0; i < LENGTH; i++) {
                // Values above 127 wrap when cast, so FF is stored as byte -1.
                result[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        }
        return result;
    }
}
