/*
 * Holds the network settings of the system configuration: a DHCP switch and three four-byte
 * addresses. The byte arrays are copied on the way in and on the way out, so callers never hold
 * the stored array. Every setter reports its change through AbstractData. Rollback restores the
 * three addresses but not the DHCP switch.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;

import java.util.Arrays;

public final class NetworkData extends AbstractData {
    public static final String PROPERTY_BASE = "SysConfigData.NetworkData.";
    public static final String PROPERTY_DHCP = PROPERTY_BASE + "Dhcp";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + "Address";
    public static final String PROPERTY_NETMASK = PROPERTY_BASE + "Netmask";
    public static final String PROPERTY_GATEWAY = PROPERTY_BASE + "Gateway";
    private boolean dhcp;
    /**
     * Each starts as four zero bytes; the setters do not check length, so an array of any size
     * replaces them.
     */
    private byte[] address = new byte[4];
    private byte[] netmask = new byte[4];
    private byte[] gateway = new byte[4];
    public NetworkData(CustomPropertyChangeSupport pcs) {
        super(pcs);
        initCommitRollback();
    }
    public void initWithDefaults() {
        setDhcp(true);
        setNetmask(new byte[] { (byte) 255, (byte) 255, (byte) 255, (byte) 0 });
    }
    public byte[] getAddress() {
        return Arrays.copyOf(address, address.length);
    }
    /**
     * The event's old value is the array just replaced, which this object no longer holds, and its
     * new value is the caller's array, not the stored copy. A null argument throws
     * NullPointerException before anything changes.
     */
    public void setAddress(byte[] address) {
        byte[] oldValue = this.address;
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, address);
    }
    public boolean isDhcp() {
        return dhcp;
    }
    public void setDhcp(boolean dhcp) {
        boolean oldValue = this.dhcp;
        this.dhcp = dhcp;
        firePropertyChange(PROPERTY_DHCP, oldValue, dhcp);
    }
    public byte[] getGateway() {
        return Arrays.copyOf(gateway, gateway.length);
    }
    public void setGateway(byte[] gateway) {
        byte[] oldValue = this.gateway;
        this.gateway = Arrays.copyOf(gateway, gateway.length);
        firePropertyChange(PROPERTY_GATEWAY, oldValue, gateway);
    }
    public byte[] getNetmask() {
        return Arrays.copyOf(netmask, netmask.length);
    }
    public void setNetmask(byte[] netmask) {
        byte[] oldValue = this.netmask;
        this.netmask = Arrays.copyOf(netmask, netmask.length);
        firePropertyChange(PROPERTY_NETMASK, oldValue, netmask);
    }
    @Override
    protected void rollbackImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_ADDRESS.equals(propertyName)) {
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_NETMASK.equals(propertyName)) {
            setNetmask(byte[].class.cast(value));
        } else if (PROPERTY_GATEWAY.equals(propertyName)) {
            setGateway(byte[].class.cast(value));
        }
    }
}
