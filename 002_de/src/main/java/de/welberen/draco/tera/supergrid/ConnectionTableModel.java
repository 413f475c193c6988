/*
 * Table model listing supergrid console-to-CPU connections with their timeouts and a delete
 * column. getDataCollection rebuilds the rows from SuperGridSwitchUtilities.findConnections, keeps
 * the wrapper objects of connections already shown, and starts disconnect timers for new ones
 * through the ConnectionTimeoutChangedAction in the lookup. getData, which DisconnectTimerTask
 * calls, shares the connections list and takes the same lock. setEditable turns editing off while
 * a disconnect runs.
 */
package de.welberen.draco.tera.supergrid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.supergrid.action.ConnectionTimeoutChangedAction;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;
import de.welberen.draco.tera.supergrid.gridswitch.ConsoleCpuWrapper;
import de.welberen.draco.tera.supergrid.gridswitch.SuperGridSwitchUtilities;

import java.beans.PropertyChangeEvent;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionTableModel extends AbstractOverViewTableModel {

   /**
    * Resolved once when the class is loaded, so header texts keep the locale active at that time;
    * indexes 8 and 9 must stay in step with the two constants below.
    */
   private static final String[] COLUMN_NAMES = new String[]{
      Bundle.ConnectionTableModel_column_console_gridname(),
      Bundle.ConnectionTableModel_column_console_id(),
      Bundle.ConnectionTableModel_column_console_name(),
      Bundle.ConnectionTableModel_column_route(),
      Bundle.ConnectionTableModel_column_cpu_gridname(),
      Bundle.ConnectionTableModel_column_cpu_id(),
      Bundle.ConnectionTableModel_column_cpu_name(),
      Bundle.ConnectionTableModel_column_connectionstartdate(),
      Bundle.ConnectionTableModel_column_timeout(),
      Bundle.ConnectionTableModel_column_delete()
   };

   private static final int CONNECTION_TIMEOUT_COLUMN_IDX = 8;
   private static final int BUTTON_IDX = 9;

   private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

   private LookupModifiable lm;
   /**
    * Persists across refreshes; because existing wrappers are kept, their edited timeouts and
    * deletable flags survive a reload.
    */
   private final List<ConsoleCpuWrapper> connections = new ArrayList<>();
   private final Lock lock = new ReentrantLock();

   public ConnectionTableModel(LookupModifiable lm) {
      this.lm = lm;
   }

   /**
    * Each call registers another listener on the SuperGridDataModel; with no model in the lookup,
    * nothing is registered.
    */
   public void activateListener() {
      SuperGridDataModel model = lm.getLookup().lookup(SuperGridDataModel.class);
      if (model != null) {
         model.addPropertyChangeListener(
                 (PropertyChangeEvent evt) -> {
                    if ("GridLineData.InUse".equals(evt.getPropertyName())
                            || "GridLineData.Changed".equals(evt.getPropertyName())) {
                       fireTableDataChanged();
                    }
                 }
         );
      }
   }

   @Override
   public void destroy() {
      super.destroy();
      // After destroy, getDataCollection and activateListener can no longer reach the lookup, so
      // they must not be called.
      this.lm = null;
   }

   @Override
   protected Collection getDataCollection() {
      lock.lock();
      try {
         // find all used connections
         final List<ConsoleCpuWrapper> items = SuperGridSwitchUtilities.findConnections(lm);
         final List<ConsoleCpuWrapper> existingConnections = new ArrayList<>();
         ConnectionTimeoutChangedAction ctcAction = lm.getLookup().lookup(ConnectionTimeoutChangedAction.class);

         // remove equal items: search (+ remove) existing items
         final Iterator<ConsoleCpuWrapper> iter = items.iterator();
         while (iter.hasNext()) {
            final ConsoleCpuWrapper ccw = iter.next();
            if (ccw.getCpuData() == null) {
               // remove unassigned cpu
               iter.remove();
               continue;
            }
            // item is connected, check grid names, console and cpu
            for (ConsoleCpuWrapper connection : connections) {
               // Example: shown rows are {A, B} and the found rows are {B', C, D without CPU}. D
               // is dropped. B' matches B, so B is kept and B' discarded. C remains as new.
               // retainAll then yields {B}, and the loop below appends C, giving {B, C}.
               if (connection.getGridSourceName().equals(ccw.getGridSourceName())
                       && connection.getGridTargetName().equals(ccw.getGridTargetName())
                       && connection.getConsoleData().equals(ccw.getConsoleData())
                       && connection.getCpuData().equals(ccw.getCpuData())) {
                  // item found, remove from iterator & keep existing item
                  iter.remove();
                  existingConnections.add(connection);
               }
            }
         }

         connections.retainAll(existingConnections);

         // add new
         for (ConsoleCpuWrapper ccw : items) {
            connections.add(ccw);
            // install timer (if needed)
            if (ctcAction != null && ccw.getConnectionTimeout() > 0) {
               ctcAction.setDisconnectTimerTask(ccw.getIdentifier(), ccw.getConnectionTimeout());
            }
         }

         return connections;
      } finally {
         lock.unlock();
      }
   }

   @Override
   public String getColumnName(final int columnIDX) {
      return COLUMN_NAMES[columnIDX];
   }

   @Override
   public int getColumnCount() {
      return COLUMN_NAMES.length;
   }

   /**
    * Linear search by identifier under the lock; returns null when the connection is gone, which
    * DisconnectTimerTask treats as nothing to disconnect.
    */
   public ConsoleCpuWrapper getData(long identifier) {
      lock.lock();
      try {
         for (ConsoleCpuWrapper ccw : connections) {
            if (ccw.getIdentifier() == identifier) {
               return ccw;
            }
         }
         return null;
      } finally {
         lock.unlock();
      }
   }

   @Override
   public Object getValueAt(final int rowIDX,
           final int columnIDX) {
      final Object o = getRows().get(rowIDX);
      if (o instanceof ConsoleCpuWrapper ccw) {
         // Missing console or CPU data give empty strings. Column 8 returns the timeout value
         // itself, and column 9 or any other index returns the wrapper.
         return switch (columnIDX) {
            case 0 -> ccw.getGridSourceName();
            case 1 ->
               ccw.getConsoleData() != null ? String.valueOf(ccw.getConsoleData().getId()) : "";
            case 2 -> ccw.getConsoleData() != null ? ccw.getConsoleData().getName() : "";
            case 3 -> SuperGridSwitchUtilities.routeToString(ccw.getRoute());
            case 4 -> ccw.getGridTargetName();
            case 5 ->
               ccw.getCpuData() != null ? String.valueOf(ccw.getCpuData().getId()) : "";
            case 6 -> ccw.getCpuData() != null ? ccw.getCpuData().getName() : "";
            case 7 ->
               ccw.getConnectionStartDateTime() != null ? ccw.getConnectionStartDateTime().format(FORMATTER) : "";
            case CONNECTION_TIMEOUT_COLUMN_IDX ->
               ccw.getConnectionTimeout();
            default -> ccw;
         };
      } else {
         return "";
      }
   }

   @Override
   public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
      // Only the timeout column is written. newValue must be an Integer or the cast throws, and no
      // table event or timer update follows.
      if (columnIDX == CONNECTION_TIMEOUT_COLUMN_IDX) {
         final Object o = getRows().get(rowIDX);
         if (o instanceof ConsoleCpuWrapper) {
            final ConsoleCpuWrapper ccw = (ConsoleCpuWrapper) o;
            ccw.setConnectionTimeout(Integer.class.cast(newValue));
         }
      }
   }

   /**
    * Global switch read by isCellEditable, cleared by DisconnectTimerTask during a disconnect.
    */
   private boolean editable = true;

   public void setEditable(boolean editable) {
      this.editable = editable;
      fireTableDataChanged();
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      boolean editable = false;
      if (this.editable && (CONNECTION_TIMEOUT_COLUMN_IDX == column || BUTTON_IDX == column)) {
         editable = true;
         // Only column 9 yields the wrapper. The timeout column therefore stays editable whenever
         // the flag is set, while the delete column locks once its wrapper is marked deletable.
         Object obj = getValueAt(row, column);
         if (obj instanceof ConsoleCpuWrapper) {
            editable = !((ConsoleCpuWrapper) obj).isDeletable();
         }
      }
      return editable;
   }
}
