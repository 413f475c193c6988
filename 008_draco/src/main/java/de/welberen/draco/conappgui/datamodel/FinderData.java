/*
 * Mutable bean that one finder result is filled into, field by field, and then handed on whole; no
 * setter validates, and a field never set stays null or 0.
 */
package de.welberen.draco.conappgui.datamodel;

/**
 * One gateway record found by the finder: the matrix and gateway host names, the device name, the
 * gateway address and the slot and channel of the port. The channel is a bit mask as received;
 * the overview splits it into one entry per channel.
 */
public final class FinderData {

    private String matrixHostname;
    private String deviceName;
    private String gatewayHostname;
    /**
     * Stored and returned as the same instance, never copied.
     */
    private byte[] address;
    /**
     * Slot number as received, stored without a range check.
     */
    private int slot;
    /**
     * Kept as the raw mask: a record with 0x05 has two channel bits set and still arrives as one
     * FinderData with channel 0x05.
     */
    private int channel;

    public String getMatrixHostname() {
        return matrixHostname;
    }

    public void setMatrixHostname(final String matrixHostname) {
        this.matrixHostname = matrixHostname;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    public String getGatewayHostname() {
        return gatewayHostname;
    }

    public void setGatewayHostname(final String gatewayHostname) {
        this.gatewayHostname = gatewayHostname;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(final byte[] address) {
        this.address = address;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(final int slot) {
        this.slot = slot;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(final int channel) {
        this.channel = channel;
    }
}
