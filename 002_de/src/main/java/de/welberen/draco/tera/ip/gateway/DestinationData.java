/*
 * Mutable holder for one selectable free channel. It records the remote device, module, port and
 * channel, with that port's IP and MAC address. It also records the IP and MAC address of the
 * local port that is being assigned. AssignableGridModelProvider sets every field and passes the
 * instances to the combo-box model.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;

public final class DestinationData {
    private String device;
    private int moduleId;
    /**
     * Exposed through getPort and setPort; AssignableGridModelProvider stores 52000 plus the
     * channel id here.
     */
    private int destPort;
    private int portId;
    /**
     * Each byte-array setter stores the array it receives, so a later change to that array shows
     * up through the getter.
     */
    private byte[] ipAddress;
    private String macAddress;
    /**
     * Reference to the remote channel itself, kept alongside the copied address values.
     */
    private IpModuleChannelData ipModuleChannelData;
    private byte[] sourceIpAddress;
    private String sourceMacAddress;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getPort() {
        return destPort;
    }

    public void setPort(int port) {
        this.destPort = port;
    }

    public int getPortId() {
        return portId;
    }

    public void setPortId(int portId) {
        this.portId = portId;
    }

    public byte[] getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(byte[] ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public IpModuleChannelData getIpModuleChannelData() {
        return ipModuleChannelData;
    }

    public void setIpModuleChannelData(IpModuleChannelData ipModuleChannelData) {
        this.ipModuleChannelData = ipModuleChannelData;
    }

    public byte[] getSourceIpAddress() {
        return sourceIpAddress;
    }

    public void setSourceIpAddress(byte[] sourceIpAddress) {
        this.sourceIpAddress = sourceIpAddress;
    }

    public String getSourceMacAddress() {
        return sourceMacAddress;
    }

    public void setSourceMacAddress(String sourceMacAddress) {
        this.sourceMacAddress = sourceMacAddress;
    }
}
