/*
 * The port numbers and channel flags are fixed at construction. The two matrix names are filled in
 * afterwards through setters, so an instance can exist with only the port side known.
 */
package de.welberen.draco.tera.common.view.grid;

/**
 * One grid line between two matrix ports, as read from the port data: the two (1-based) port numbers, whether
 * each of its two channels is in use, and the devices of the matrices the ports belong to.
 */
public class GridLineInformation {

    private final int port1;
    private final int port2;
    private final boolean channel1Used;
    private final boolean channel2Used;
    /**
     * Null until setMatrix1 runs, because the constructor does not set it.
     */
    private String matrix1;
    /**
     * Null until setMatrix2 runs, in the same way as matrix1.
     */
    private String matrix2;

    public GridLineInformation(int port1, int port2, boolean channel1Used, boolean channel2Used) {
        this.port1 = port1;
        this.port2 = port2;
        this.channel1Used = channel1Used;
        this.channel2Used = channel2Used;
    }

    public int getPort1() {
        return port1;
    }

    public int getPort2() {
        return port2;
    }

    public boolean isChannel1Used() {
        return channel1Used;
    }

    public boolean isChannel2Used() {
        return channel2Used;
    }

    /**
     * Null while the port is in no active matrix.
     */
    public String getMatrix1() {
        return matrix1;
    }

    public void setMatrix1(String matrix1) {
        this.matrix1 = matrix1;
    }

    public String getMatrix2() {
        return matrix2;
    }

    public void setMatrix2(String matrix2) {
        this.matrix2 = matrix2;
    }

    @Override
    public String toString() {
        // For example, ports 3 and 17 with no matrix names set give "null:3 -> null:17", because
        // String.format prints null as "null".
        return String.format("%s:%d -> %s:%d", matrix1, port1, matrix2, port2);
    }
}
