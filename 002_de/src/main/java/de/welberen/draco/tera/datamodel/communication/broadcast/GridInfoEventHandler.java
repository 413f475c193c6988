/*
 * Forwards each RET_GRIDINFO BroadcastEvent to property change listeners as a PROPERTY_DEVICENAME
 * change carrying the decoded GridData, and ignores all other events and broadcast types. It keeps
 * no record of grids, so repeated reports of one grid are passed on each time, and a listener
 * added later hears only broadcasts that arrive after it.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A server event handler to manage all available grids
 * 
 */
public class GridInfoEventHandler implements ServerEventHandler {
    public static final String PROPERTY_DEVICENAME = "GridInfoEventHandler.devicename";
    
    private final PropertyChangeSupport pcs;
    
    public GridInfoEventHandler() {
        pcs = new PropertyChangeSupport(this);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    @Override
    public void event(ServerEvent event) {
       if (event instanceof BroadcastEvent) {
           BroadcastEvent bce = (BroadcastEvent) event;
           if (bce.getType() == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue()) {
               // A null old value makes PropertyChangeSupport fire for every report, since it
               // suppresses only pairs of equal non-null values.
               firePropertyChange(null, bce.getGridData());
           }
       }
    }
    
    private void firePropertyChange(GridData oldValue, GridData newValue) {
        pcs.firePropertyChange(PROPERTY_DEVICENAME, oldValue, newValue);
    }
}
