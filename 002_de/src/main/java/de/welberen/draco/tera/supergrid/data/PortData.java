/*
 * Immutable port record with JSON reading and writing and value equality. Equality depends on the
 * identity of the parent matrix, so ports of two distinct matrix objects never match, even when
 * those objects are equal. hashCode follows the same rule through identityHashCode.
 */
package de.welberen.draco.tera.supergrid.data;

import java.util.Objects;

import org.json.simple.JSONObject;

/**
 * One port of a matrix of the supergrid layout: the port number and the extender on it, either a CPU extender
 * (the start of grid lines) or a console extender (their end). It is read by createFromJSON and written by
 * write() using the same FIELD_ keys.
 */
public class PortData {

    public static final String FIELD_EXTENDER_ID = "ExtenderId";
    public static final String FIELD_PORT = "Port";
    public static final String FIELD_CPU = "Cpu";

    private final MatrixData parent;
    private final int extenderId;
    private final int port;
    private final boolean cpu;

    public PortData(MatrixData parent, int extenderId, int port, boolean cpu) {
        this.parent = parent;
        this.extenderId = extenderId;
        this.port = port;
        this.cpu = cpu;
    }

    public MatrixData getParent() {
        return parent;
    }

    public int getExtenderId() {
        return extenderId;
    }

    public int getPort() {
        return port;
    }

    public boolean isCpu() {
        return cpu;
    }

    /**
     * json-simple yields numbers as Long, which are narrowed to int. A missing or differently typed field throws
     * NullPointerException or ClassCastException.
     */
    public static PortData createFromJSON(MatrixData parent, JSONObject obj) {
        int extenderId = (Long.class.cast(obj.get(FIELD_EXTENDER_ID))).intValue();
        int port = (Long.class.cast(obj.get(FIELD_PORT))).intValue();
        boolean cpu = (Boolean.class.cast(obj.get(FIELD_CPU)));
        return new PortData(parent, extenderId, port, cpu);
    }

    public JSONObject write() {
        JSONObject obj = new JSONObject();
        // Numbers are written as Integer; once written out as JSON text and parsed again they are
        // Longs, which is what createFromJSON expects.
        obj.put(FIELD_EXTENDER_ID, extenderId);
        obj.put(FIELD_PORT, port);
        obj.put(FIELD_CPU, cpu);
        return obj;
    }

    /**
     * Two ports are equal when they belong to the same matrix object and have the same port, extender and kind.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is used rather than instanceof, so an instance of a subclass is never equal to
        // a PortData.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final PortData other = (PortData) obj;
        return parent == other.parent
                && extenderId == other.extenderId
                && port == other.port
                && cpu == other.cpu;
    }

    @Override
    public int hashCode() {
        // The parent's identity hash keeps this consistent with the == test in equals, whatever
        // equals method the parent class has.
        return Objects.hash(System.identityHashCode(parent), extenderId, port, cpu);
    }

    @Override
    public String toString() {
        // Prints the grid name, port and extender id, for example "G1:5 (7)"; without a parent the
        // name part reads "null".
        return String.format("%s:%d (%d)", parent != null ? parent.getGridName() : null, port, extenderId);
    }
}
