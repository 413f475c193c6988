/*
 * Plain mutable holder; neither setter checks anything, so an address of another length or a port
 * outside 0 to 65535 is kept as given.
 */
package de.welberen.draco.conappgui.datamodel;

/**
 * Destination (IPv4 address and UDP port) a device sends its stream to, as read from the device's
 * configuration. An unset destination is 0.0.0.0, port 0.
 */
public final class DestinationData {

    /**
     * Stored and returned as the same instance, never copied.
     */
    private byte[] address = new byte[4];
    private int port;

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(final byte[] address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        this.port = port;
    }
}
