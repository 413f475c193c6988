/*
 * Turns broadcast events of the RET_GRIDINFO type into property change events whose new value is
 * the event's GridData and whose old value is null. Every such broadcast therefore reaches the
 * listeners, and all other events are ignored.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GridInfoEventHandler implements ServerEventHandler {
    
    public static final String PROPERTY_DEVICENAME = "GridInfoEventHandler.devicename";
    
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(GridInfoEventHandler.this);
    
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
            if (bce.getType() == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue()) {
                // A null old value keeps PropertyChangeSupport from suppressing the event, which
                // it does when old and new values are equal and non-null.
                firePropertyChange(null, bce.getGridData());
            }
        }
    }
    
    private void firePropertyChange(GridData oldValue, GridData newValue) {
        pcs.firePropertyChange(PROPERTY_DEVICENAME, oldValue, newValue);
    }
    
}
