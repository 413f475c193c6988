/*
 * Tracks grid masters announced by SET_GRIDMASTER broadcasts, keyed by grid name. A property
 * change is fired only when a grid is new or its device name has changed. Notification listeners
 * are told on every such broadcast. A newly added property listener is sent all known grids at
 * once, but through pcs, so every listener already registered receives them again.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridMasterEventHandler implements ServerEventHandler {
    
    public static final String PROPERTY_DEVICENAME = "GridMasterEventHandler.devicename"; //NOI18N
    
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Latest GridData per grid name; an entry is replaced when its device name changes and is
     * never removed.
     */
    private final Map<String, GridData> map = new HashMap<>();
    /**
     * addNotificationListener keeps this list free of nulls and duplicates.
     */
    private final List<GridMasterNotificationListener> notificationsListeners = new ArrayList<>();
    
    public GridMasterEventHandler() {
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
        // send initial all known gridmaster devices detected
        for (GridData gmd : map.values()) {
            firePropertyChange(null, gmd);
        }
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
    
    public void addNotificationListener(GridMasterNotificationListener listener) {
        if (listener == null || notificationsListeners.contains(listener)) {
            return;
        }
        notificationsListeners.add(listener);
    }
    
    public void removeNotificationListener(GridMasterNotificationListener listener) {
        if (listener == null) {
            return;
        }
        notificationsListeners.remove(listener);
    }
    
    @Override
    public void event(ServerEvent event) {
        if (event instanceof BroadcastEvent) {
            BroadcastEvent bce = (BroadcastEvent) event;
            if (bce.getType() == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue()) {
                final GridData gmd = bce.getGridData();
                // The first sighting of a grid fires with a null old value.
                if (!map.containsKey(gmd.getGridname())) {
                    map.put(gmd.getGridname(), gmd);
                    firePropertyChange(null, gmd);
                } else {
                    final GridData oldValue = map.get(gmd.getGridname());
                    // An unchanged device name fires no property change and keeps the stored
                    // entry.
                    if (!oldValue.getDevicename().equals(gmd.getDevicename())) {
                        firePropertyChange(oldValue, gmd);
                        map.put(gmd.getGridname(), gmd);
                    }
                }
                // Notification listeners hear every SET_GRIDMASTER broadcast, repeats included.
                fireNotification(gmd);
            }
        }
    }
    
    private void fireNotification(GridData gridData) {
        for (GridMasterNotificationListener listener : notificationsListeners) {
            listener.notify(gridData);
        }
    }
    
    private void firePropertyChange(GridData oldValue, GridData newValue) {
        pcs.firePropertyChange(PROPERTY_DEVICENAME, oldValue, newValue);
    }
    
    public interface GridMasterNotificationListener extends EventListener {
        
        void notify(GridData gridData);
        
    }
    
}
