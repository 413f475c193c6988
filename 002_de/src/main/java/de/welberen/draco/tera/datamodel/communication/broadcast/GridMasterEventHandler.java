/*
 * Tracks grid masters announced by SET_GRIDMASTER broadcasts, keeping one GridData per grid name
 * in map. A grid seen for the first time is stored and announced as a PROPERTY_DEVICENAME change
 * from null. A known grid whose device name differs is announced as a change from the stored
 * record and then replaces it. Notification listeners, by contrast, get every SET_GRIDMASTER
 * broadcast, changed or not.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server event handler to manage all available grids
 * 
 */
public class GridMasterEventHandler implements ServerEventHandler {
    public static final String PROPERTY_DEVICENAME = "GridMasterEventHandler.devicename";
    
    private final PropertyChangeSupport pcs;
    /**
     * Latest accepted GridData per grid name; an entry is replaced only when a broadcast brings a
     * different device name.
     */
    private final Map<String, GridData> map;
    private final List<GridMasterNotificationListener> notificationsListeners;

    public GridMasterEventHandler() {
        pcs = new PropertyChangeSupport(this);
        map = new HashMap<>();
        notificationsListeners = new ArrayList<>();
    }
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
        
        // Replays each known grid so a new listener learns the current masters;
        // PropertyChangeSupport sends these to all registered listeners, so earlier listeners
        // receive them again.
        for (GridData gmd : map.values()) {
            firePropertyChange(null, gmd);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }
    
    public void addNotificationListener(GridMasterNotificationListener l) {
        // Nulls and duplicates are ignored, so each listener is called at most once per broadcast.
        if (l == null || notificationsListeners.contains(l)) {
            return;
        }
        
        notificationsListeners.add(l);
    }

    public void removeNotificationListener(GridMasterNotificationListener l) {
        if (l == null) {
            return;
        }
        
        notificationsListeners.remove(l);
    }
    
    @Override
    public void event(ServerEvent event) {
        if (event instanceof BroadcastEvent) {
            BroadcastEvent bce = (BroadcastEvent) event;
            if (bce.getType() == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue()) {
                GridData gmd = bce.getGridData();

                if (!map.containsKey(gmd.getGridname())) {
                    map.put(gmd.getGridname(), gmd);
                    firePropertyChange(null, gmd);
                }
                else {
                    GridData oldValue = map.get(gmd.getGridname());
                    // A repeat with the same device name leaves the map unchanged and fires no
                    // property change, so the stored record for that name is kept.
                    if (!oldValue.getDevicename().equals(gmd.getDevicename())) {
                        firePropertyChange(oldValue, gmd);
                        map.put(gmd.getGridname(), gmd);
                    }
                }
                
                // Placed outside both branches, so notification listeners hear every
                // SET_GRIDMASTER broadcast, including unchanged repeats.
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
    
    /**
     * Receives the GridData of each SET_GRIDMASTER broadcast, whether or not it changed the map.
     */
    public interface GridMasterNotificationListener extends EventListener {
        void notify(GridData gridData);
    }
}
