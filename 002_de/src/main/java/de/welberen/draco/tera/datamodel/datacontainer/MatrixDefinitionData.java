/*
 * Mutable holder of a matrix description. The constructor sets every field except the CPU role,
 * which starts at CpuType.DEFAULT, and each field can later be replaced through its setter. No
 * field is checked, so a null device or address, or a last module below the first module, is
 * stored as given.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;

/**
 * Describes one matrix of a system (the local matrix or an active matrix of the grid): its id, device name,
 * network address, port count, the range of its I/O modules and the role of the CPU that is addressed.
 */
public class MatrixDefinitionData {

    private int id;
    private String device;
    private String address;
    private int ports;
    private int firstModule;
    private int lastModule;
    /**
     * This is not a constructor argument, so it must be set separately when the addressed CPU has
     * another role.
     */
    private CpuType cpuType = CpuType.DEFAULT;

    public MatrixDefinitionData(int id, String device, String address, int ports, int firstModule, int lastModule) {
        this.id = id;
        this.device = device;
        this.address = address;
        this.ports = ports;
        this.firstModule = firstModule;
        this.lastModule = lastModule;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPorts() {
        return ports;
    }

    public void setPorts(int ports) {
        this.ports = ports;
    }

    public int getFirstModule() {
        return firstModule;
    }

    public void setFirstModule(int firstModule) {
        this.firstModule = firstModule;
    }

    public int getLastModule() {
        return lastModule;
    }

    public void setLastModule(int lastModule) {
        this.lastModule = lastModule;
    }

    public CpuType getCpuType() {
        return cpuType;
    }

    public void setCpuType(CpuType cpuType) {
        this.cpuType = cpuType;
    }

    @Override
    public String toString() {
        // A matrix with id 2, device M2, 64 ports and modules 1 to 8 prints as "2 M2 <address>
        // (ports: 64, modules: 1-8)", and a null name prints as "null".
        return String.format("%d %s %s (ports: %d, modules: %d-%d)", id, device, address, ports, firstModule, lastModule);
    }
}
