/*
 * Holds a line between two ports. Once it has the model's change support, it reports its in-use
 * flag and explicit change notices to the model's listeners. Lines are stored as six JSON fields
 * that name each end's matrix and port. Reading looks the ports up in a SuperGridDataModel and
 * lets the model create and register the line through createGridLine.
 */
package de.welberen.draco.tera.supergrid.data;

import java.beans.PropertyChangeSupport;

import org.json.simple.JSONObject;

/**
 * A grid line of the supergrid layout: it runs from a CPU port (source) of one matrix to a console port
 * (target) of another. It is in use while a console is switched over it. It is read by createFromJSON and
 * written by write() using the same FIELD_ keys; the matrices are named by device and grid name.
 */
public class GridLineData {

    public static final String PROPERTY_BASE = "GridLineData.";
    public static final String PROPERTY_IN_USE = PROPERTY_BASE + "InUse";
    public static final String PROPERTY_CHANGED = PROPERTY_BASE + "Changed";

    public static final String FIELD_SOURCE_DEVICENAME = "SourceDeviceName";
    public static final String FIELD_SOURCE_GRIDNAME = "SourceGridName";
    public static final String FIELD_SOURCE_PORT = "SourcePort";
    public static final String FIELD_TARGET_DEVICENAME = "TargetDeviceName";
    public static final String FIELD_TARGET_GRIDNAME = "TargetGridName";
    public static final String FIELD_TARGET_PORT = "TargetPort";

    private final PortData source;
    private final PortData target;
    private boolean inUse = false;
    /**
     * Shared with the model and set back to null when the line is removed, so a removed line fires
     * no more events.
     */
    private PropertyChangeSupport pcs;

    public GridLineData(PortData source, PortData target) {
        this.source = source;
        this.target = target;
    }

    /**
     * May stay null, and then changes fire no events.
     */
    public void setPropertyChangeSupport(PropertyChangeSupport pcs) {
        this.pcs = pcs;
    }

    public PortData getSource() {
        return source;
    }

    public PortData getTarget() {
        return target;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * Fires only when the value changes.
     */
    public void setInUse(boolean inUse) {
        boolean oldValue = this.inUse;
        this.inUse = inUse;
        if (pcs != null) {
            pcs.firePropertyChange(PROPERTY_IN_USE, oldValue, inUse);
        }
    }

    /**
     * Tells the listeners that the switching over this line changed, so views are drawn again.
     */
    public void triggerChange() {
        if (pcs != null) {
            // The old value is null, so this event is always delivered, even when nothing about
            // the line itself changed.
            pcs.firePropertyChange(PROPERTY_CHANGED, null, this);
        }
    }

    /**
     * Creates the line between the ports named in obj and adds it to the model. Returns null, and adds nothing,
     * when one of the matrices or ports is not in the model.
     */
    public static GridLineData createFromJSON(SuperGridDataModel model, JSONObject obj) {
        // A missing name is read as null, which matches no matrix, so the method returns null. A
        // missing port number throws NullPointerException when the Long is converted to int.
        PortData sourcePort = model.findPort(String.class.cast(obj.get(FIELD_SOURCE_DEVICENAME)),
                String.class.cast(obj.get(FIELD_SOURCE_GRIDNAME)),
                (Long.class.cast(obj.get(FIELD_SOURCE_PORT))).intValue());
        PortData targetPort = model.findPort(String.class.cast(obj.get(FIELD_TARGET_DEVICENAME)),
                String.class.cast(obj.get(FIELD_TARGET_GRIDNAME)),
                (Long.class.cast(obj.get(FIELD_TARGET_PORT))).intValue());
        if (sourcePort == null || targetPort == null) {
            return null;
        }
        // There is no check for an existing line between the same ports, so reading the same entry
        // twice adds two lines.
        return model.createGridLine(sourcePort, targetPort);
    }

    public JSONObject write() {
        JSONObject obj = new JSONObject();
        obj.put(FIELD_SOURCE_DEVICENAME, source.getParent().getDeviceName());
        obj.put(FIELD_SOURCE_GRIDNAME, source.getParent().getGridName());
        // The port is written as an int, and once the JSON text is parsed again it comes back as a
        // Long, which is why createFromJSON reads a Long.
        obj.put(FIELD_SOURCE_PORT, source.getPort());
        obj.put(FIELD_TARGET_DEVICENAME, target.getParent().getDeviceName());
        obj.put(FIELD_TARGET_GRIDNAME, target.getParent().getGridName());
        obj.put(FIELD_TARGET_PORT, target.getPort());
        return obj;
    }

    @Override
    public String toString() {
        return source + " -> " + target;
    }
}
