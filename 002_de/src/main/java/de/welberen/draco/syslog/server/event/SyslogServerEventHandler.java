/*
 * Declares a serializable callback interface whose single method receives one syslog server event.
 */
package de.welberen.draco.syslog.server.event;

import java.io.Serializable;

public interface SyslogServerEventHandler extends Serializable {
    public void event(SyslogServerEvent event);
}
