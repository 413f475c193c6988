/*
 * Keeps received syslog events as rows of a read-only Swing table, with the newest first and the
 * row count capped. Events come in through addMessage or addMessages from any thread, and work
 * done off the Swing event thread is passed to it with invokeLater before the lists change. One
 * ReentrantLock guards the row list, the pause buffer and the pause flag, and getLock exposes that
 * lock. While paused, new events are parked in a second list and are added to the table in arrival
 * order once the pause is lifted.
 */
package de.welberen.draco.syslog.panel;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.syslog.server.event.SyslogServerEvent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public final class SyslogTableModel extends AbstractTableModel
{

   /**
    * Rows are trimmed when the list reaches exactly this size after an insert, so at most ROW_MAX
    * - 1 (99,999) rows remain.
    */
   private static final int ROW_MAX = 100000;

   /**
    * Column indexes, which must match the order of COLUMN_NAMES and the switches in getColumnClass
    * and getValueAt.
    */
   public static final int DATE = 0;
   public static final int FACILITY = 1;
   public static final int SEVERITY = 2;
   public static final int HOST = 3;
   public static final int MESSAGE_ID = 4;
   public static final int PROCESS_ID = 5;
   public static final int APPNAME = 6;
   public static final int MESSAGE = 7;

   private static final String[] COLUMN_NAMES = {
      Bundle.SyslogTableModel_column_date_text(),
      Bundle.SyslogTableModel_column_facility_text(),
      Bundle.SyslogTableModel_column_severity_text(),
      Bundle.SyslogTableModel_column_host_text(),
      Bundle.SyslogTableModel_column_messageid_text(),
      Bundle.SyslogTableModel_column_processid_text(),
      Bundle.SyslogTableModel_column_appname_text(),
      Bundle.SyslogTableModel_column_message_text(),};

   private final Lock lock = new ReentrantLock();

   /**
    * Visible rows, where index 0 is the most recently added event.
    */
   private final List<SyslogServerEvent> indexes;
   /**
    * Events received while paused, kept oldest first until setPause(false) replays them.
    */
   private final List<SyslogServerEvent> pausedIndexes;

   private boolean paused = false;

   public SyslogTableModel()
   {
      this.indexes = new ArrayList<>(100);
      pausedIndexes = new ArrayList<>(100);
   }

   @Override
   public String getColumnName(int columnIndex)
   {
      return COLUMN_NAMES[columnIndex];
   }

   @Override
   public final Class getColumnClass(int columnIndex)
   {
      final Class columnClass;

      switch (columnIndex)
      {
         case DATE:
            columnClass = Date.class;
            break;

         case FACILITY:
         case SEVERITY:
            columnClass = Integer.class;
            break;

         case MESSAGE_ID:
         case PROCESS_ID:
         case APPNAME:
         case MESSAGE:
            columnClass = String.class;
            break;

         case HOST:
            columnClass = String.class;
            break;

         // Unknown columns fall back to AbstractTableModel's default, which is Object.class.
         default:
            columnClass = super.getColumnClass(columnIndex);
            break;
      }
      return columnClass;
   }

   @Override
   public final boolean isCellEditable(final int row,
                                       final int col)
   {
      return false;
   }

   @Override
   public int getRowCount()
   {
      try
      {
         lock.lock();
         return indexes.size();
      }
      finally
      {
         lock.unlock();
      }
   }

   @Override
   public int getColumnCount()
   {
      return COLUMN_NAMES.length;
   }

   public void addMessage(ServerEvent evt)
   {
      // Events that are not SyslogServerEvent instances are silently ignored.
      if (evt instanceof SyslogServerEvent)
      {
         final SyslogServerEvent slse = (SyslogServerEvent)evt;
         // Off the event thread, the insert is deferred so that list changes and table events
         // happen on the Swing thread.
         if (!SwingUtilities.isEventDispatchThread())
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               @Override
               public void run()
               {
                  addMessageImpl(slse);
               }
            });
         }
         else addMessageImpl(slse);
      }
   }

   private void addMessageImpl(SyslogServerEvent event)
   {

      try
      {
         lock.lock();
         if (!paused)
         {
            addRow(event);
         }
         else
         {
            pausedIndexes.add(event);
         }
      }
      finally
      {
         lock.unlock();
      }
   }

   public void addMessages(final List<SyslogServerEvent> events)
   {
      if (!SwingUtilities.isEventDispatchThread())
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               addMessagesImpl(events);
            }
         });
      }
      else addMessagesImpl(events);
   }

   private void addMessagesImpl(final List<SyslogServerEvent> messages)
   {
      try
      {
         lock.lock();
         if (!paused)
         {
            // addRows fires no per-row events, so a single fireTableDataChanged refreshes the
            // whole table after the batch.
            SwingHelper.setCursor(Cursor.WAIT_CURSOR);
            addRows(messages);
            SwingHelper.setCursor(Cursor.DEFAULT_CURSOR);
            fireTableDataChanged();
         }
         else
         {
            // While paused, the batch is appended to the buffer in list order, and no table event
            // is fired.
            for (SyslogServerEvent message : messages)
            {
               pausedIndexes.add(message);
            }
         }
      }
      finally
      {
         lock.unlock();
      }
   }

   public Collection<String> getRawMessages()
   {
      final List<String> list = new ArrayList<>();
      try
      {
         lock.lock();
         // The raw texts are copied in table order (newest first) while the lock is held, so the
         // list cannot change during the loop.
         for (SyslogServerEvent v : indexes)
         {
            list.add(v.getRawMessage());
         }
      }
      finally
      {
         lock.unlock();
      }
      return list;
   }

   public void clear()
   {
      try
      {
         lock.lock();
         indexes.clear();
         pausedIndexes.clear();
         fireTableDataChanged();
      }
      finally
      {
         lock.unlock();
      }

   }

   public Lock getLock()
   {
      return lock;
   }

   public int getSeverity(int row)
   {
      // Row 0 is the newest event, and an index outside the list throws IndexOutOfBoundsException.
      return indexes.get(row).getSeverity();
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      try
      {
         lock.lock();
         SyslogServerEvent event = indexes.get(rowIndex);
         switch (columnIndex)
         {
            case DATE:
               return event.getDate();
            case FACILITY:
               return event.getFacility();
            case SEVERITY:
               return event.getSeverity();
            case HOST:
               return event.getHost();
            case MESSAGE_ID:
               return event.getMessageID();
            case PROCESS_ID:
               return event.getProcessID();
            case APPNAME:
               return event.getAppName();
            case MESSAGE:
               return event.getMessage();
            default:
               // A column index outside 0..7 yields an empty cell.
               return null;
         }
      }
      finally
      {
         lock.unlock();
      }
   }

   public void setPause(boolean value)
   {
      try
      {
         lock.lock();
         paused = value;
         // On resume, the parked events are inserted one by one at the top, so the last one parked
         // ends up first. For example, parked A, B, C produce rows C, B, A above the older rows.
         if (!value)
         {
            for (SyslogServerEvent message : pausedIndexes)
            {
               addRow(message);
            }
            // The buffer is emptied only after the replay, so nothing parked is lost or added
            // twice.
            pausedIndexes.clear();
         }
      }
      finally
      {
         lock.unlock();
      }

   }

   // Newest entries go on top; the oldest one is dropped once ROW_MAX is reached.
   private void addRow(SyslogServerEvent event)
   {
      // For example, with 99,999 rows, this insert makes 100,000, which equals ROW_MAX. The row at
      // index 99,999 (the oldest) is then removed and a delete event is fired for that single
      // index.
      indexes.add(0, event);
      fireTableRowsInserted(0, 0);
      if (indexes.size() == ROW_MAX)
      {
         final int idx = indexes.size() - 1;
         indexes.remove(idx);
         fireTableRowsDeleted(idx, idx);
      }
   }

   /**
    * Applies the same insert-and-trim rule as addRow but fires no events, so the caller must
    * notify the table. The last event in the collection ends up at the top.
    */
   private void addRows(Collection<SyslogServerEvent> events)
   {
      for (SyslogServerEvent event : events)
      {
         indexes.add(0, event);
         if (indexes.size() == ROW_MAX)
         {
            final int idx = indexes.size() - 1;
            indexes.remove(idx);
         }
      }
   }

   public boolean isPaused()
   {
      // Reads the flag without taking the lock.
      return paused;
   }

}
