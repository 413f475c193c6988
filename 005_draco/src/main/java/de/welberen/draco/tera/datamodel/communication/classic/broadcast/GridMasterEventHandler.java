/*
 * Tracks the announced grid master of each grid from SET_GRIDMASTER broadcasts. Property-change
 * listeners are told when a grid is first seen or its master device name changes. Notification
 * listeners are told about every announcement, changed or not. The map of known grids is replayed
 * whenever a property-change listener is added, so late listeners still learn the current masters.
 */
package de.welberen.draco.tera.datamodel.communication.classic.broadcast;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.SystemInfoData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridMasterEventHandler implements ServerEventHandler {

    public final static String PROPERTY_DEVICENAME = "GridMasterEventHandler.devicename";
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Latest accepted announcement for each grid, keyed by grid name.
     */
    private final Map<String, SystemInfoData> map = new HashMap<>();
    /**
     * Kept free of null entries and duplicates by addNotificationListener.
     */
    private final List<GridMasterNotificationListener> notificationsListeners = new ArrayList<>();

    public GridMasterEventHandler() {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
        // The replay goes through the shared PropertyChangeSupport, so listeners registered
        // earlier receive these events again as well.
        for (SystemInfoData systemInfoData : map.values()) {
            firePropertyChange(null, systemInfoData);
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
    public void event(final ServerEvent event) {
        if (event instanceof BroadcastEvent) {
            BroadcastEvent bce = (BroadcastEvent) event;
            // Only grid-master announcements are handled; grid-info and next-gen events are
            // ignored here.
            if (bce.getType() == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue()) {

                SystemInfoData systemInfoData = bce.getSystemInfoData();

                // For example, grid A first announced by device X fires (null, X) and stores X. A
                // repeat from X fires nothing, while a later Y fires (X, Y) and replaces X.
                if (!map.containsKey(systemInfoData.getGridname())) {
                    map.put(systemInfoData.getGridname(), systemInfoData);
                    firePropertyChange(null, systemInfoData);
                } else {
                    SystemInfoData oldValue = map.get(systemInfoData.getGridname());
                    // Only the device name is compared, so an announcement with the same name but
                    // a different address does not replace the stored entry.
                    if (!oldValue.getDevicename().equals(systemInfoData.getDevicename())) {
                        firePropertyChange(oldValue, systemInfoData);
                        map.put(systemInfoData.getGridname(), systemInfoData);
                    }
                }
                
                // Runs for every announcement, including repeats that changed nothing in the map.
                fireNotification(systemInfoData);
            }
        }
    }

    private void fireNotification(final SystemInfoData systemInfoData) {
        for (GridMasterNotificationListener listener : notificationsListeners) {
            listener.notify(systemInfoData);
        }
    }

    private void firePropertyChange(final SystemInfoData oldValue, final SystemInfoData newValue) {
        pcs.firePropertyChange(PROPERTY_DEVICENAME, oldValue, newValue);
    }

    public interface GridMasterNotificationListener extends EventListener {
        void notify(SystemInfoData systemInfoData);
    }
}
