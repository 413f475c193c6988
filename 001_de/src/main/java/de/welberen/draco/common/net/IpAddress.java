/*
 * Holds an IPv4 address as four octets, or nothing when built empty or from a string IpUtil cannot
 * parse. Parsing, text output, class masks and the numeric value come from IpUtil. Equality and
 * hashing use the octets directly, while ordering compares the numeric value taken from the text
 * form.
 */
package de.welberen.draco.common.net;

public class IpAddress implements Comparable<IpAddress> {

    /**
     * Null marks an unset address; otherwise four bytes, held as signed Java bytes, so 192 is
     * stored as -64.
     */
    private byte[] ipOct;

    public IpAddress() {
    }

    public IpAddress(final String ipStr) {
        if (ipStr != null && !ipStr.isEmpty()) {
            byte[] newIpOct = IpUtil.getAddressByte(ipStr);
            // A null result leaves the address unset instead of failing.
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

    public IpAddress(final byte first, final byte second, final byte third, final byte fourth) {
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

    public IpAddress mask(final IpAddress ipMask) {
        IpAddress ipAddr = null;
        if (ipOct != null) {
            ipAddr = new IpAddress((byte) (ipOct[0] & ipMask.ipOct[0]),(byte) (ipOct[1] & ipMask.ipOct[1]),(byte) (ipOct[2] & ipMask.ipOct[2]),(byte) (ipOct[3] & ipMask.ipOct[3]));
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
        return IpUtil.intAddress(toString());
    }

    @Override
    public boolean equals(final Object o) {
        // Two unset addresses are equal; an unset address equals no set one.
        if (o instanceof IpAddress) {
            final IpAddress ipAddr = (IpAddress) o;
            if (ipOct == null || ipAddr.ipOct == null) {
                return ipOct == ipAddr.ipOct;
            }
            return ipAddr.ipOct[1] == ipOct[1] && ipAddr.ipOct[2] == ipOct[2]
                    && ipAddr.ipOct[3] == ipOct[3] && ipAddr.ipOct[0] == ipOct[0];
         }
        return false;
    }

    @Override
    public int hashCode() {
        if (ipOct == null) {
            return 0;
        }
        int result = 17;
        // Signed octet values feed the hash, matching the octet-by-octet equals check.
        result = 31 * result + ipOct[1];
        result = 31 * result + ipOct[2];    
        result = 31 * result + ipOct[3];
        result = 31 * result + ipOct[0];
        return result;
    }

    @Override
    public int compareTo(final IpAddress ipAddr) {
        // Orders by the Long that IpUtil.intAddress returns for the dotted text, not by the signed
        // bytes.
        return getIntIp().compareTo(ipAddr.getIntIp());
    }
    
}
