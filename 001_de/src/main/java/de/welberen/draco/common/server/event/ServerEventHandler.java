/*
 * Callback that receives each ServerEvent a server dispatches.
 */
package de.welberen.draco.common.server.event;

import java.io.Serializable;

public interface ServerEventHandler extends Serializable {
  
  public void event(ServerEvent event);
}
