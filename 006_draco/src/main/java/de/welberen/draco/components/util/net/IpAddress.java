/*
 * Wraps an address of four octets, taken either from dotted text through IpUtil or byte by byte.
 * Equality and hashing use the octets directly, while ordering compares the number IpUtil derives
 * from the dotted string.
 */
package de.welberen.draco.components.util.net;

/**
 * Holds four octets, or null when built with no valid input. In that case toString() gives "";
 * two such addresses are equal, and none equals a set one.
 */
public class IpAddress
        implements Comparable<IpAddress> {

    /**
     * Null while unset, otherwise four bytes; getData hands out this array itself, so a caller
     * that writes into it changes this address and its hash.
     */
    private byte[] ipOct;

    public IpAddress() {
    }

    // Format 0.0.0.0
    public IpAddress(String ipStr) {
        if (ipStr != null && !ipStr.isEmpty()) {
            byte[] newIpOct = IpUtil.getAddressByte(ipStr);
            // When IpUtil gives back null the address stays unset; otherwise only the first four
            // bytes are copied.
            if (newIpOct != null) {
                if (ipOct == null) {
                    ipOct = new byte[4];
                }
                ipOct[0] = newIpOct[0];
                ipOct[1] = newIpOct[1];
                ipOct[2] = newIpOct[2];
                ipOct[3] = newIpOct[3];
            }
        }
    }

    public IpAddress(byte first, byte second, byte third, byte fourth) {
        if (ipOct == null) {
            ipOct = new byte[4];
        }
        ipOct[0] = first;
        ipOct[1] = second;
        ipOct[2] = third;
        ipOct[3] = fourth;
    }

    public byte[] getData() {
        return ipOct;
    }

    public IpAddress mask(IpAddress ipMask) {
        IpAddress ipAddr = null;
        if (ipOct != null) {
            ipAddr = new IpAddress(
                    (byte) (ipOct[0] & ipMask.ipOct[0]),
                    (byte) (ipOct[1] & ipMask.ipOct[1]),
                    (byte) (ipOct[2] & ipMask.ipOct[2]),
                    (byte) (ipOct[3] & ipMask.ipOct[3]));
        }
        return ipAddr;
    }

    public String getClassMask() throws InvalidIpException {
        return IpUtil.getClassMask(this);
    }

    @Override
    public String toString() {
        if (ipOct == null) {
            return "";
        }
        return IpUtil.getAddressString(ipOct);
    }

    public Long getIntIp() {
        return IpUtil.intAddress(this.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IpAddress) {
            IpAddress ipAddr = (IpAddress) o;
            if (ipOct == null || ipAddr.ipOct == null) {
                return ipOct == ipAddr.ipOct;
            }
            return ipAddr.ipOct[1] == ipOct[1]
                    && ipAddr.ipOct[2] == ipOct[2]
                    && ipAddr.ipOct[3] == ipOct[3]
                    && ipAddr.ipOct[0] == ipOct[0];
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Unset addresses hash to 0, and set ones mix the octets in the same order equals compares
        // them, so equal addresses hash alike.
        if (ipOct == null) {
            return 0;
        }
        int result = 17;
        result = 31 * result + ipOct[1];
        result = 31 * result + ipOct[2];
        result = 31 * result + ipOct[3];
        result = 31 * result + ipOct[0];
        return result;
    }

    @Override
    public int compareTo(IpAddress ipAddr) {
        // Orders by the numeric values from getIntIp, both computed from toString() on each call.
        return getIntIp().compareTo(ipAddr.getIntIp());
    }
}
