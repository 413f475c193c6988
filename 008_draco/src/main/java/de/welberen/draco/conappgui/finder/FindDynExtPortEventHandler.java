/*
 * Turns incoming server events into property change notifications. event keeps only FinderEvent
 * instances whose parsed type is 1 and republishes their FinderData under PROPERTY_GATEWAY.
 * Registered listeners, such as the finder table model, then add rows from that data.
 */
package de.welberen.draco.conappgui.finder;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.conappgui.datamodel.FinderData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.System.Logger;

public class FindDynExtPortEventHandler implements ServerEventHandler {

    private static final Logger LOG = System.getLogger(FindDynExtPortEventHandler.class.getName());

    public static final String PROPERTY_GATEWAY = "FindDynExtPortEventHandler.gateway"; // NOI18N

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener pl) {
        pcs.addPropertyChangeListener(pl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pl) {
        pcs.removePropertyChangeListener(pl);
    }

    @Override
    public void event(ServerEvent event) {
        if (event instanceof FinderEvent) {
            FinderEvent finderEvent = (FinderEvent) event;

            if (finderEvent.getType() == 1) {
                // Passing null as the old value means PropertyChangeSupport never drops the event
                // as unchanged, so a repeated identical announcement still reaches listeners, and
                // they must filter duplicates themselves.
                firePropertyChange(null, finderEvent.getFinderData());
            }
        }
    }

    private void firePropertyChange(FinderData oldValue, FinderData newValue) {
        pcs.firePropertyChange(FindDynExtPortEventHandler.PROPERTY_GATEWAY, oldValue, newValue);
    }
}
