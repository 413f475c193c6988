/*
 * Timer task that disconnects one supergrid connection when its timeout fires. run only posts the
 * work to the TeraRequestProcessor. That work looks the connection up by key in the
 * ConnectionTableModel from the lookup, then removes the key from the shared task map, whether or
 * not a connection was found.
 */
package de.welberen.draco.tera.supergrid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.supergrid.gridswitch.ConsoleCpuWrapper;
import de.welberen.draco.tera.supergrid.gridswitch.SuperGridSwitchUtilities;

import java.util.Map;
import java.util.TimerTask;

public class DisconnectTimerTask extends TimerTask {

   private final LookupModifiable lm;
   private final long key;
   private final Map<Long, DisconnectTimerTask> taskMap;

   public DisconnectTimerTask(final LookupModifiable lm, final long key, final Map<Long, DisconnectTimerTask> taskMap) {
      this.lm = lm;
      this.key = key;
      this.taskMap = taskMap;
   }

   @Override
   public void run() {
      TeraRequestProcessor.getDefault(lm).post(
              () -> {
                 final ConnectionTableModel tableModel = lm.getLookup().lookup(ConnectionTableModel.class);
                 final ConsoleCpuWrapper ccw = tableModel.getData(key);
                 if (ccw != null) {
                    StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.DisconnectTimerTask_disconnect());
                    lm.addLookupItem(componentProvider);
                    // Editing stays off and the status bar entry stays shown only while the
                    // disconnect runs; the finally block restores both, even on failure.
                    tableModel.setEditable(false);
                    try {
                       // Nothing here clears the deletable flag again, so isCellEditable then
                       // locks the row's delete column.
                       ccw.setDeletable(true);
                       SuperGridSwitchUtilities.gridDisconnect(lm, ccw.getGridSourceName(), ccw.getGridTargetName(), ccw.getConsoleData());
                    } finally {
                       tableModel.setEditable(true);
                       lm.removeLookupItem(componentProvider);
                    }
                 }
                 taskMap.remove(key);
              }
      );
   }
}
