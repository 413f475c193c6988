/*
 * Gives this package its IPv4 helpers. Three methods forward unchanged to the common IpUtil, while
 * getClassMask derives a classful default mask from the first octet of an IpAddress.
 */
package de.welberen.draco.components.util.net;

/**
 * Static helpers for IPv4 addresses of this package. The conversions between dotted strings and
 * octets are those of {@link de.welberen.draco.common.net.IpUtil}.
 */
public final class IpUtil {

    private IpUtil() {
    }

    /**
     * Parses a dotted IPv4 address.
     *
     * @return the four octets, or null when the string is no valid address
     */
    public static byte[] getAddressByte(final String address) {
        return de.welberen.draco.common.net.IpUtil.getAddressByte(address);
    }

    /**
     * Formats octets as a dotted string, each octet read unsigned.
     *
     * @return the dotted string, or null for a null array
     */
    public static String getAddressString(final byte[] address) {
        return de.welberen.draco.common.net.IpUtil.getAddressString(address);
    }

    /**
     * Returns the address as an unsigned 32-bit number, or null when it is no valid address.
     */
    public static Long intAddress(final String address) {
        return de.welberen.draco.common.net.IpUtil.intAddress(address);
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
        // & 0xFF reads the signed byte as 0 to 255, e.g. byte -64 becomes 192. Without it, every
        // octet above 127 would be negative and fall into class A.
        final int first = address.getData()[0] & 0xFF;
        if (first < 128) {
            return "255.0.0.0";
        } else if (first < 192) {
            return "255.255.0.0";
        } else if (first < 224) {
            return "255.255.255.0";
        }
        // Reached for first octets of 224 and above, which have no default mask.
        throw new InvalidIpException();
    }
}
