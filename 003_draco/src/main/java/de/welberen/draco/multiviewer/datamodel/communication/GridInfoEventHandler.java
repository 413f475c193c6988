/*
 * Watches server events and passes on grid information. A BroadcastEvent whose type is
 * RET_GRIDINFO is turned into a property change carrying its GridData, and that change reaches the
 * listeners registered through the add and remove methods. Every other event is ignored.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.multiviewer.datamodel.datacontainer.GridData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GridInfoEventHandler implements ServerEventHandler {
     
  public static final String PROPERTY_DEVICENAME = "GridInfoEventHandler.devicename";

  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  
  public GridInfoEventHandler() {
  }
  
  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  @Override
  public void event(final ServerEvent event) {
    if (event instanceof BroadcastEvent) {
      final BroadcastEvent bce = (BroadcastEvent) event;
      if (bce.getType() == ControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue()) {
        // The old value is always null, so PropertyChangeSupport does not drop the change as
        // unchanged. It fires once for each matching broadcast, under PROPERTY_DEVICENAME.
        firePropertyChange(null, bce.getGridData());
      }
    }
  }
  
  private void firePropertyChange(final GridData oldValue, final GridData newValue) {
    pcs.firePropertyChange(PROPERTY_DEVICENAME, oldValue, newValue);
  }
}
