/*
 * Converts IPv4 addresses between dotted text, byte arrays and unsigned 32-bit numbers, and
 * between prefix lengths and masks. All text parsing goes through getAddressByte and parseOctet,
 * and the validity, deactivation, comparison and numeric helpers build on its null result for
 * invalid input. Bytes are always read unsigned by masking with 0xFF. Most methods answer invalid
 * input with null or 0, but compareIps and getClassMask throw InvalidIpException.
 */
package de.welberen.draco.common.net;

import java.util.regex.Pattern;

/**
 * Static helpers for IPv4 addresses held as dotted strings ("192.168.1.1") or as four bytes. An
 * address is deactivated when it is missing, blank or 0.0.0.0.
 */
public final class IpUtil {

    private static final int OCTETS = 4;
    private static final int MAX_PREFIX = 32;

    private static final Pattern HOSTNAME = Pattern.compile(
            "^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$");

    private IpUtil() {
    }

    /**
     * Parses a dotted IPv4 address.
     *
     * @return the four octets, or null when the string is no valid address
     */
    public static byte[] getAddressByte(final String address) {
        if (address == null) {
            return null;
        }
        // The limit -1 keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
        // rejected instead of losing its empty last part and passing.
        final String[] parts = address.trim().split("\\.", -1);
        if (parts.length != OCTETS) {
            return null;
        }
        final byte[] result = new byte[OCTETS];
        for (int i = 0; i < OCTETS; i++) {
            final int value = parseOctet(parts[i]);
            if (value < 0) {
                return null;
            }
            // Values from 128 to 255 become negative bytes; getAddressString and intAddress mask
            // them back.
            result[i] = (byte) value;
        }
        return result;
    }

    /**
     * Formats octets as a dotted string, each octet read unsigned.
     *
     * @return the dotted string, or null for a null array
     */
    public static String getAddressString(final byte[] address) {
        if (address == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            // Masking undoes the sign, so byte -64 prints as 192.
            sb.append(address[i] & 0xFF);
        }
        return sb.toString();
    }

    /**
     * True for four dot-separated decimal octets of 0 to 255.
     */
    public static boolean isValidIp(final String address) {
        return getAddressByte(address) != null;
    }

    /**
     * True for a host name of letters, digits and hyphens in dot-separated labels (RFC 1123).
     */
    public static boolean isValidHostname(final String hostname) {
        return hostname != null && HOSTNAME.matcher(hostname.trim()).matches();
    }

    /**
     * True when the address is null, blank or 0.0.0.0. Host names are never deactivated.
     */
    public static boolean isDeactivated(final String address) {
        if (address == null || address.trim().isEmpty()) {
            return true;
        }
        final byte[] octets = getAddressByte(address);
        // Text that is not a dotted address, such as a host name, parses to null and therefore
        // counts as active.
        return octets != null && isDeactivated(octets);
    }

    /**
     * True when the octets are null or all 0.
     */
    public static boolean isDeactivated(final byte[] address) {
        if (address == null) {
            return true;
        }
        // An empty array has no nonzero byte and so counts as deactivated.
        for (byte b : address) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares two dotted addresses by their octets, so "010.0.0.1" equals "10.0.0.1".
     *
     * @throws InvalidIpException if one of them is no valid address
     */
    public static boolean compareIps(final String first, final String second) throws InvalidIpException {
        return compareIps(getAddressByte(first), getAddressByte(second));
    }

    /**
     * Compares two addresses octet by octet.
     *
     * @throws InvalidIpException if one of them is null or has not four octets
     */
    public static boolean compareIps(final byte[] first, final byte[] second) throws InvalidIpException {
        // Invalid strings reach this method as null from getAddressByte, which is how they turn
        // into the exception.
        if (first == null || second == null || first.length != OCTETS || second.length != OCTETS) {
            throw new InvalidIpException();
        }
        for (int i = 0; i < OCTETS; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the default mask of the address class: 255.0.0.0 for class A, 255.255.0.0 for B and
     * 255.255.255.0 for C.
     *
     * @throws InvalidIpException if the address is unset or of class D or E
     */
    public static String getClassMask(final IpAddress address) throws InvalidIpException {
        if (address == null || address.getData() == null) {
            throw new InvalidIpException();
        }
        final int first = address.getData()[0] & 0xFF;
        if (first < 128) {
            return "255.0.0.0";
        } else if (first < 192) {
            return "255.255.0.0";
        } else if (first < 224) {
            return "255.255.255.0";
        }
        throw new InvalidIpException();
    }

    /**
     * Returns the address as an unsigned 32-bit number, or null when it is no valid address.
     */
    public static Long intAddress(final String address) {
        final byte[] octets = getAddressByte(address);
        if (octets == null) {
            return null;
        }
        long result = 0;
        for (byte b : octets) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * Turns a prefix length ("24") into a dotted subnet mask ("255.255.255.0").
     *
     * @return the mask, or null when the prefix is no number from 0 to 32
     */
    public static String getSubnetMask(final String prefix) {
        final int bits;
        try {
            // A null prefix throws NullPointerException at trim; it is caught together with
            // non-numeric text.
            bits = Integer.parseInt(prefix.trim());
        } catch (NullPointerException | NumberFormatException ex) {
            return null;
        }
        if (bits < 0 || bits > MAX_PREFIX) {
            return null;
        }
        final long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (MAX_PREFIX - bits)) & 0xFFFFFFFFL;
        // The octets are taken from the mask's bytes, highest first, so 0xFFFFFF00 becomes
        // 255.255.255.0.
        return ((mask >> 24) & 0xFF) + "." + ((mask >> 16) & 0xFF) + "." + ((mask >> 8) & 0xFF) + "." + (mask & 0xFF);
    }

    /**
     * Turns a dotted subnet mask ("255.255.255.0") into its prefix length (24): the number of
     * leading one bits. An invalid mask gives 0.
     */
    public static int getSubnetAddress(final String mask) {
        final Long value = intAddress(mask);
        if (value == null) {
            return 0;
        }
        int bits = 0;
        for (long bit = 1L << (MAX_PREFIX - 1); bit != 0 && (value & bit) != 0; bit >>= 1) {
            bits++;
        }
        return bits;
    }

    private static int parseOctet(final String part) {
        // At most three characters, so "0255" is rejected although its value fits, while "010" is
        // read as 10.
        if (part.isEmpty() || part.length() > 3) {
            return -1;
        }
        for (int i = 0; i < part.length(); i++) {
            // Only ASCII digits pass, which rejects a leading '+' or '-' that Integer.parseInt
            // would otherwise accept.
            if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                return -1;
            }
        }
        final int value = Integer.parseInt(part);
        // -1 marks an invalid octet for getAddressByte, since valid values are never negative.
        return value <= 255 ? value : -1;
    }
}
