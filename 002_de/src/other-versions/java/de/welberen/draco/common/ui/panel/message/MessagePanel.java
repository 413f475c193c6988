/*
 * Wraps a MessageTableModel in a scrollable table with a date column and a message column, and
 * offers one method per severity to append timestamped messages. A background thread can animate a
 * progress line by posting a repeating cycle of dot strings, pausing between frames. stopProgress
 * ends the thread and removes that line. When a severity message arrives during progress, the
 * progress is stopped, the message is added, and progress restarts with the same text so the
 * animated line follows the new message. SaveActionListener writes all messages to a text file.
 */
package de.welberen.draco.common.ui.panel.message;

import de.welberen.draco.common.file.extension.TxtExtension;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.panel.message.Constants.InsertOrder;
import de.welberen.draco.common.ui.panel.message.Constants.Severity;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public final class MessagePanel extends JPanel {

   private static final System.Logger LOG = System.getLogger(MessagePanel.class.getName());
   private ExtTable table;
   private MessageTableModel tableModel;
   /**
    * Set by the progress thread once it is running and cleared by stopProgress. The thread keeps
    * looping while it stays set.
    */
   private final AtomicBoolean isProgressRunning = new AtomicBoolean(false);
   private final AtomicBoolean hasProgressFinished = new AtomicBoolean(false);
   /**
    * Current progress thread. It is null before any start and after stopProgress ends a running
    * one.
    */
   private Thread th;
   /**
    * Read only by addMessage. When false, messages from the severity methods get no date, so their
    * date cell is empty.
    */
   private boolean dateEnabled = true;
   private final JScrollPane pane;

   public MessagePanel(boolean showTableHeader, boolean showGrid, InsertOrder order) {
      this(showTableHeader, showGrid, new MessageTableModel(order));
   }

   public MessagePanel(boolean showTableHeader, boolean showGrid, final MessageTableModel tableModel) {
      super(new BorderLayout());
      final TableColumnModel tcm = new DefaultTableColumnModel();
      this.tableModel = tableModel;

      // Only the date and message columns are shown. Severity appears through the cell colors
      // rather than as a column.
      tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.DATE, new DefaultCellRenderer()));
      tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.MESSAGE, new DefaultCellRenderer()));
      tcm.getColumn(0).setMinWidth(180);
      tcm.getColumn(0).setMaxWidth(180);

      table = CommonTableUtility.createTable(tableModel, tcm);
      // Keeps the column model built here when the model reports structure changes.
      table.setAutoCreateColumnsFromModel(false);
      table.setRowHeight(20);
      if (showTableHeader) {
         table.setTableHeader(new JTableHeader(table.getColumnModel()) {
            @Override
            public void updateUI() {
               super.updateUI();
               if (getDefaultRenderer() instanceof JLabel) {
                  ((JLabel) JLabel.class.cast(getDefaultRenderer())).setHorizontalAlignment(SwingConstants.LEFT);
               }
            }
         });
      } else {
         table.setTableHeader(null);
      }

      if (!showGrid) {
         table.setShowGrid(false);
         table.setIntercellSpacing(new Dimension(0, 0));
      }

      tableModel.addTableModelListener((TableModelEvent e) -> {
         // After each model change the view scrolls to row 0 for FIRST, or otherwise to the row
         // the event reports as last.
         ExtTable.scrollToCenter(table, tableModel.getOrder() == InsertOrder.FIRST ? 0 : e.getLastRow(), 0);
      });

      pane = new JScrollPane(table);
      pane.getViewport().setBackground(UIManager.getColor("metroBackgroundEnabled"));
      add(pane, BorderLayout.CENTER);
   }

   @Override
   public void setBorder(Border border) {
      // View can be null on creation by super constructor.
      if (pane != null) {
         pane.setBorder(border);
      }
   }

   /**
    * @return the dateEnabled
    */
   public boolean isDateEnabled() {
      return dateEnabled;
   }

   /**
    * @param dateEnabled the dateEnabled to set
    */
   public void setDateEnabled(boolean dateEnabled) {
      this.dateEnabled = dateEnabled;
   }

   public void setDateColumnVisible(boolean visible) {
      // Setting the minimum and maximum width to zero hides the date column without removing it
      // from the column model.
      table.getColumnModel().getColumn(0).setMinWidth(visible ? 180 : 0);
      table.getColumnModel().getColumn(0).setMaxWidth(visible ? 180 : 0);
   }

   public void debug(final String message) {
      addMessage(Severity.DEBUG, message);
   }

   public void info(final String message) {
      addMessage(Severity.INFO, message);
   }

   public void notice(final String message) {
      addMessage(Severity.NOTICE, message);
   }

   public void warning(final String message) {
      addMessage(Severity.WARNING, message);
   }

   public void error(final String message) {
      addMessage(Severity.ERROR, message);
   }

   public void success(final String message) {
      addMessage(Severity.SUCCESS, message);
   }

   /**
    * Custom messages carry a title in place of a date, so the date column shows the title. They
    * also bypass the progress handling in addMessage.
    */
   public void custom(final String title, final String message) {
      tableModel.addMessage(new MessageData(title, Severity.INFO, message));
   }

   public void custom(final String title, final String message, Severity severity) {
      tableModel.addMessage(new MessageData(title, severity, message));
   }

   private void addMessage(final Severity severity, final String message) {
      String oldMessage = ""; //NOI18N
      // A running progress line is removed first and its text kept without the dots. For example,
      // "Copy ......" yields "Copy ", and progress restarts with that text after the message is
      // added.
      if (isProgressRunning()) {
         oldMessage = stopProgress();
      }
      tableModel.addMessage(new MessageData(isDateEnabled() ? LocalDateTime.now() : null, severity, message));
      if (null != oldMessage && !oldMessage.isEmpty()) {
         startProgress(oldMessage);
      }
   }

   public Collection<String> getMessages() {
      return tableModel.getRawMessages();
   }

   public MessageTableModel getTableModel() {
      return tableModel;
   }

   public void clear() {
      tableModel.clear();
   }

   public void startProgress(final String message) {
      // Every frame reuses the timestamp d, so the progress row keeps the time it started.
      th = new Thread(() -> {
         isProgressRunning.getAndSet(true);
         // Five frames are cycled in order, from no dots up to twelve, giving texts like "Copy "
         // and then "Copy ...".
         final String[] progress = {"", "...", "......", ".........", "............"};
         int i = 0;
         final LocalDateTime d = LocalDateTime.now();
         while (isProgressRunning()) {
            MessageData md = new MessageData(d, Severity.INFO, String.format("%s %s", message, progress[i]));
            tableModel.addProgressMessage(md);
            if (i == progress.length - 1) {
               i = 0;
            } else {
               i++;
            }
            // Skipping the pause once the flag is cleared lets the loop end without another wait.
            if (isProgressRunning()) {
               ServerUtilities.sleep(1000L);
            }
         }
         hasProgressFinished.getAndSet(true);
      });
      th.start();
      // Blocks the caller, polling every 10 ms, until the new thread has set the flag, so an
      // immediate stopProgress already sees the progress as running.
      while (!isProgressRunning()) {
         try {
            Thread.sleep(10L);
         } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
         }
      }
   }

   private boolean isProgressRunning() {
      return isProgressRunning.get();
   }

   public String stopProgress() {
      String message = ""; //NOI18N
      if (isProgressRunning()) {
         // The flag is cleared before the interrupt, so the loop sees progress as stopped the next
         // time it checks.
         isProgressRunning.getAndSet(false);
         if (th != null) {
            th.interrupt();
            th = null;
         }

         // Blocks until the row is removed on the event dispatch thread. The model's generation
         // counter drops any frames still queued.
         final MessageData messageData = tableModel.removeProgressMessage();
         if (messageData != null) {
            message = messageData.getMessage();

            // Cuts the text at the first "...": "Copy ......" becomes "Copy ", while the zero-dot
            // frame "Copy " stays as it is. When no progress was running, "" is returned.
            int index = message.indexOf("...");
            if (index >= 0) {
               message = message.substring(0, index);
            }
         }
      }

      return message;
   }

   public void stopProgress(final String message, final Severity severity) {
      stopProgress();

      // Any other severity, INFO included, falls through to info. Each branch adds the message
      // with the current date when dates are enabled.
      switch (severity) {
         case ERROR:
            error(message);
            break;
         case WARNING:
            warning(message);
            break;
         case NOTICE:
            notice(message);
            break;
         case SUCCESS:
            success(message);
            break;
         case DEBUG:
            debug(message);
            break;
         default:
            info(message);
            break;
      }
   }

   public static final class SaveActionListener implements ActionListener {

      private final JComponent parent;
      private final MessagePanel messagePanel;

      public SaveActionListener(final JComponent parent, final MessagePanel messagePanel) {
         this.parent = parent;
         this.messagePanel = messagePanel;
      }

      @Override
      public void actionPerformed(final ActionEvent e) {
         final JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
         if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            final String fileName = FileChooserUtils.setExtension(fc);
            // A null or empty file name ends the save without writing anything.
            if (null == fileName || fileName.isEmpty()) {
               return;
            }
            OutputStream os = null;
            try {
               os = new FileOutputStream(fileName);
               for (final String message : messagePanel.getMessages()) {
                  // Each message's toString is written in the model's row order, using the
                  // platform default charset and CRLF line endings.
                  os.write(message.getBytes());
                  os.write("\r\n".getBytes());
               }
            } catch (IOException ioe) {
               // A write failure is logged and reported in an error dialog. The stream is still
               // closed in finally, and a failure to close is only logged.
               LOG.log(System.Logger.Level.WARNING, "", ioe);
               OptionPane.showMessageDialog(parent, Bundle.SaveActionListener_save_failed(),
                       Bundle.SaveActionListener_save_title(), JOptionPane.ERROR_MESSAGE);
            } finally {
               if (null != os) {
                  try {
                     os.close();
                  } catch (IOException ioe) {
                     LOG.log(System.Logger.Level.WARNING, "", ioe);
                  }
               }
            }
         }
      }
   }
}
