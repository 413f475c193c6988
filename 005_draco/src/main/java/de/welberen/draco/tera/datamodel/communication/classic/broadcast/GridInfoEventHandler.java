/*
 * Republishes grid-info broadcasts to property-change listeners. Both classic grid-info replies
 * and next-gen system-info responses are forwarded under PROPERTY_DEVICENAME, with the decoded
 * SystemInfoData as the new value. Nothing is cached, so a listener added later does not see
 * earlier replies.
 */
package de.welberen.draco.tera.datamodel.communication.classic.broadcast;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nextgen.SystemController;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GridInfoEventHandler implements ServerEventHandler {

    public final static String PROPERTY_DEVICENAME = "GridInfoEventHandler.devicename";
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public GridInfoEventHandler() {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public void event(ServerEvent event) {
        if (event instanceof BroadcastEvent) {
            BroadcastEvent bce = (BroadcastEvent) event;
            // Type codes from the classic and next-gen framings are compared against the same
            // field, so either kind of reply is forwarded.
            if (bce.getType() == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue() || bce.getType() == SystemController.Ihse2OpSystem.IHSE2_OP_SYSTEM_INFO.getOpcode()) {
                firePropertyChange(null, bce.getSystemInfoData());
            }
        }
    }

    /**
     * The old value is always null here, and PropertyChangeSupport fires whenever either value is
     * null, so every matching event reaches listeners, even a repeat of the same data.
     */
    private void firePropertyChange(final Object oldValue, final Object newValue) {
        pcs.firePropertyChange(PROPERTY_DEVICENAME, oldValue, newValue);
    }
}
