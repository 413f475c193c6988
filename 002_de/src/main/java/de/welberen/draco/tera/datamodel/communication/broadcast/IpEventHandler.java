/*
 * A ServerEventHandler that turns IpBroadcastEvent instances into property change events.
 * Listeners register through add/removePropertyChangeListener, and event() fires
 * PROPERTY_IPEXTENDER with the extender configuration as the new value.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A server event handler that passes the configuration of every IP extender reporting itself by broadcast to
 * its listeners.
 */
public class IpEventHandler implements ServerEventHandler {

    /**
     * Property name listeners can check to recognise these events.
     */
    public static final String PROPERTY_IPEXTENDER = "IpEventHandler.ipextender";

    private final PropertyChangeSupport pcs;

    public IpEventHandler() {
        // The handler itself is the source of every fired event.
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
        // Only IP extender broadcasts are forwarded, and nothing is stored.
        if (event instanceof IpBroadcastEvent) {
            final IpExtenderConfigData data = ((IpBroadcastEvent) event).getData();
            // A broadcast without configuration data is dropped, so listeners never receive a null
            // new value.
            if (data != null) {
                // The old value is always null, so listeners get every report, including repeats of
                // the same extender.
                pcs.firePropertyChange(PROPERTY_IPEXTENDER, null, data);
            }
        }
    }
}
