/*
 * Event listener whose single no-argument callback, reconnected(), signals a reconnection.
 */
package de.welberen.draco.datamodel.communication;

import java.util.EventListener;

public interface ReconnectNotificationListener extends EventListener {
    
    public void reconnected();
    
}
