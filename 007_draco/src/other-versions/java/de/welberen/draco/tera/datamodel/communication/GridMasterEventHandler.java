/*
 * Keeps the newest GridData per grid name from SET_GRIDMASTER broadcasts and fires
 * PROPERTY_DEVICENAME when a grid first appears or its device name changes. Other event types are
 * ignored.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

public class GridMasterEventHandler implements ServerEventHandler {
  
  public static final String PROPERTY_DEVICENAME = "GridMasterEventHandler.devicename";

  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  private final Map<String, GridData> map = new HashMap<>();

  public GridMasterEventHandler() {
  }

  public void addPropertyChangeListener(final PropertyChangeListener listener) {

    pcs.addPropertyChangeListener(listener);

    // Every known grid is replayed with a null old value, and the replay goes to all registered
    // listeners, not only the new one.
    for (GridData gmd : map.values()) {
      firePropertyChange(null, gmd);
    }
  }

  public void removePropertyChangeListener(final PropertyChangeListener listener) {

    pcs.removePropertyChangeListener(listener);
  }

  @Override
  public void event(final ServerEvent event) {

    if (event instanceof BroadcastEvent) {

      final BroadcastEvent bce = (BroadcastEvent) event;

      if (bce.getType() == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue()) {

        final GridData gmd = bce.getGridData();

        // A first sighting fires with a null old value, which PropertyChangeSupport still
        // delivers.
        if (!map.containsKey(gmd.getGridname())) {
          map.put(gmd.getGridname(), gmd);
          firePropertyChange(null, gmd);
        }
        else {

          final GridData oldValue = map.get(gmd.getGridname());

          // Only the device name is compared. If it is unchanged, the stored entry and its other
          // fields are kept.
          if (!oldValue.getDevicename().equals(gmd.getDevicename())) {

            firePropertyChange(oldValue, gmd);

            map.put(gmd.getGridname(), gmd);
          }
        }
      }
    }
  }

  private void firePropertyChange(final GridData oldValue, final GridData newValue) {

    pcs.firePropertyChange(PROPERTY_DEVICENAME, oldValue, newValue);
  }
}
