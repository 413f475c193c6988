/*
 * Immutable record of one connection on a grid line: two port numbers, the extenders at the source
 * and destination ends, and a Type. All fields are final and set only in the constructor. Users
 * branch on getType to tell video from HID.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

/**
 * A connection that runs over a grid line: the extenders at its two ends and whether it carries video (from a
 * console to a CPU) or HID data (from a CPU to a console).
 */
public class ChannelData {

    /**
     * UNKNOWN marks a connection that was given neither of the two directions.
     */
    public enum Type {
        VIDEO,
        HID,
        UNKNOWN
    }

    private final int port1;
    private final int port2;
    private final ExtenderData srcExtenderData;
    private final ExtenderData destExtenderData;
    private final Type type;

    /**
     * Values are stored exactly as given. Null extenders or a null type are not rejected.
     */
    public ChannelData(int port1, int port2, ExtenderData srcExtenderData, ExtenderData destExtenderData, Type type) {
        this.port1 = port1;
        this.port2 = port2;
        this.srcExtenderData = srcExtenderData;
        this.destExtenderData = destExtenderData;
        this.type = type;
    }

    public int getPort1() {
        return port1;
    }

    public int getPort2() {
        return port2;
    }

    public ExtenderData getSrcExtenderData() {
        return srcExtenderData;
    }

    public ExtenderData getDestExtenderData() {
        return destExtenderData;
    }

    public Type getType() {
        return type;
    }
}
