/*
 * Mutable record for one matrix. Only the name is fixed; every other field starts at 0, false or
 * null until its setter runs. No setter checks its value: a first port greater than the last port,
 * or a maxPorts that does not match the port range, is stored as given.
 */
package de.welberen.draco.tera.common.view.grid;

/**
 * One matrix of the grid as a node of the {@link GridViewScene}: its device name, network address, the ranges of
 * its modules and ports, its firmware version name, its number of ports and whether it is the grid master.
 */
public class Vertex {

    private final String name;
    /**
     * The array is stored and returned as the same reference, so later changes to the caller's
     * array show up here.
     */
    private byte[] address;
    /**
     * The module and port ranges are four separate fields, and nothing keeps first at or below
     * last.
     */
    private int firstModule;
    private int lastModule;
    private int firstPort;
    private int lastPort;
    private String versionName;
    /**
     * Kept separately from firstPort and lastPort; nothing here derives one from the other.
     */
    private int maxPorts;
    private boolean master;

    public Vertex(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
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

    public int getFirstPort() {
        return firstPort;
    }

    public void setFirstPort(int firstPort) {
        this.firstPort = firstPort;
    }

    public int getLastPort() {
        return lastPort;
    }

    public void setLastPort(int lastPort) {
        this.lastPort = lastPort;
    }

    /**
     * Null while the firmware version of the matrix is not known.
     */
    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getMaxPorts() {
        return maxPorts;
    }

    public void setMaxPorts(int maxPorts) {
        this.maxPorts = maxPorts;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    @Override
    public String toString() {
        // Returns the name, which is null if the vertex was built with a null name.
        return name;
    }
}
