/*
 * Swing panel that shows a scrolling log of severity-colored messages backed by a
 * MessageTableModel, plus an animated progress row. The severity helpers and custom create
 * MessageData rows, which the model inserts on the event thread. startProgress runs a background
 * thread that keeps replacing a single progress row with a growing dot sequence, and stopProgress
 * ends it and removes that row. A message logged through the severity helpers while progress runs
 * stops the animation, adds the message and restarts the animation with the same text, so the
 * progress row stays the newest row. SaveActionListener writes the model's rows to a text file.
 */
package de.welberen.draco.common.panel.message;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.panel.message.Constants.InsertOrder;
import de.welberen.draco.common.panel.message.Constants.Severity;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public final class MessagePanel extends JPanel {

    private final static Logger LOG = Logger.getLogger(MessagePanel.class.getName());

    private ExtTable table;
    private final MessageTableModel tableModel;
    /**
     * Set by the progress thread once it starts and cleared by stopProgress; the thread loops
     * while it is true, and startProgress waits until it becomes true.
     */
    private final AtomicBoolean isProgressRunning = new AtomicBoolean(false);
    private final AtomicBoolean hasProgressFinished = new AtomicBoolean(false);
    /**
     * Current progress thread; stopProgress interrupts it and resets it to null.
     */
    private Thread th;

    /**
     * When false, new severity messages get no timestamp, so their date cell is empty.
     */
    private boolean dateEnabled = true;
    
    private final JScrollPane pane;
    
    public MessagePanel(boolean showTableHeader, boolean showGrid, InsertOrder order) {
        super(new BorderLayout());
        // Only the date and message columns are added, so the model's severity column is never
        // shown; severity appears only through the renderer's colors.
        final TableColumnModel tcm = new DefaultTableColumnModel();
        tableModel = new MessageTableModel(order);
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.DATE, new DefaultCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.MESSAGE, new DefaultCellRenderer()));
        // Setting both min and max to 180 fixes the date column width; setDateColumnVisible uses
        // the same pair to show or collapse the column.
        tcm.getColumn(MessageTableModel.DATE).setMinWidth(180);
        tcm.getColumn(MessageTableModel.DATE).setMaxWidth(180);
        table = CommonTableUtility.createTable(tableModel, tcm);
        // Keeps the table from rebuilding this two-column model from the model's three columns.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowHeight(20);
        if (showTableHeader) {
            // The header renderer's alignment is set again inside updateUI so header text stays
            // left-aligned after a UI update.
            table.setTableHeader(new JTableHeader(table.getColumnModel()) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    if (getDefaultRenderer() instanceof JLabel) {
                        JLabel.class.cast(getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
                    }
                }
            });
        } else {
            table.setTableHeader(null);
        }

        // shows/hides gridlines
        if (!showGrid) {
            table.setShowGrid(false);
            table.setIntercellSpacing(new Dimension(0, 0));
        }

        // Every model change asks ExtTable to scroll toward the event's last row in the date
        // column.
        tableModel.addTableModelListener((final TableModelEvent e) -> {
            ExtTable.scrollToCenter(MessagePanel.this.table, e.getLastRow(), MessageTableModel.DATE);
        });

        pane = new JScrollPane(table);
        pane.getViewport().setBackground(Color.WHITE);
        add(pane, BorderLayout.CENTER);
    }

    @Override
    public void setBorder(Border border) {
        // JPanel's constructor can call setBorder before pane is assigned, hence the null check;
        // the border goes on the scroll pane, not on the panel.
        if (pane != null) {
            pane.setBorder(border);
        }
    }
    
    public boolean isDateEnabled() {
        return dateEnabled;
    }

    public void setDateEnabled(boolean dateEnabled) {
        this.dateEnabled = dateEnabled;
    }

    public void setDateColumnVisible(boolean visible) {
        // Width 0 for both bounds collapses the date column without removing it from the column
        // model.
        table.getColumnModel().getColumn(MessageTableModel.DATE).setMinWidth(visible ? 180 : 0);
        table.getColumnModel().getColumn(MessageTableModel.DATE).setMaxWidth(visible ? 180 : 0);
    }
    
    public void debug(String message) {
        addMessage(Severity.DEBUG, message);
    }

    public void info(String message) {
        addMessage(Severity.INFO, message);
    }

    public void notice(String message) {
        addMessage(Severity.NOTICE, message);
    }

    public void warning(String message) {
        addMessage(Severity.WARNING, message);
    }

    public void error(String message) {
        addMessage(Severity.ERROR, message);
    }

    public void success(String message) {
        addMessage(Severity.SUCCESS, message);
    }

    /**
     * Adds a custom message with a specified title and severity = info. 
     * The user can use the provided title as a separator.
     * 
     * @param title the title (displayed as the date column)
     * @param message the message text
     */
    public void custom(String title, String message) {
        tableModel.addMessage(new MessageData(title, Severity.INFO, message));
    }

    /**
     * Adds a custom message with a specified title and severity. 
     * The user can use the provided title as a separator.
     * 
     * @param title the title (displayed as the date column)
     * @param message the message text
     * @param severity the severity level
     */
    public void custom(String title, String message, Severity severity) {
        tableModel.addMessage(new MessageData(title, severity, message));
    }

    private void addMessage(Severity severity, String message) {
        // A running progress row is removed before the new row goes in and is recreated
        // afterwards, so the animation stays the newest row instead of being buried under the
        // message.
        String oldMessage = "";
        if (isProgressRunning()) {
            oldMessage = stopProgress();
        }

        // When called off the event thread this is queued; the restarted progress thread queues
        // its first frame later, so the message lands before the new progress row.
        tableModel.addMessage(new MessageData(isDateEnabled() ? LocalDateTime.now() : null, severity, message));

        // oldMessage is the stripped progress text: a frame "Loading ..." comes back as "Loading
        // ", so the animation resumes with the same label.
        if (oldMessage != null && !oldMessage.isEmpty()) {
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
        // Each frame is the message followed by zero to twelve dots in steps of three, cycling
        // every five frames; the timestamp d is taken once, so all frames share it.
        th = new Thread(() -> {
                            {
                                MessagePanel.this.isProgressRunning.getAndSet(true);
                                String[] progress = new String[] { "", "...", "......", ".........", "............" };
                                int i = 0;
                                LocalDateTime d = LocalDateTime.now();
                                while (MessagePanel.this.isProgressRunning()) {
                                    MessageData md = new MessageData(d, Severity.INFO, String.format("%s %s", message, progress[i]));
                                    tableModel.addProgressMessage(md);
                                    
                                    if (i == progress.length - 1) {
                                        i = 0;
                                    } else {
                                        i++;
                                    }
                                    // The pause is skipped once progress has stopped, so the loop
                                    // ends right away; stopProgress also interrupts the thread.
                                    if (MessagePanel.this.isProgressRunning()) {
                                        ServerUtilities.sleep(1000);
                                    }
                                }
                                MessagePanel.this.hasProgressFinished.getAndSet(true);
                            }
                        });
        th.start();
        // Waits in 10 ms steps until the thread has set isProgressRunning, so a stopProgress right
        // after this call sees the progress as running; an interruption just retries.
        while (!isProgressRunning()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * @return the isProgressRunning
     */
    private boolean isProgressRunning() {
        return isProgressRunning.get();
    }

    public String stopProgress() {
        String message = "";

        if (isProgressRunning()) {
            // The flag is cleared before the row is removed; removeProgressMessage advances the
            // model's generation, so frames the thread already queued are dropped instead of
            // adding a new progress row.
            isProgressRunning.getAndSet(false);
            if (th != null) {
                th.interrupt();
                th = null;
            }
            MessageData messageData = tableModel.removeProgressMessage();
            if (messageData != null) {
                message = messageData.getMessage();
                // Text from the first "..." onward is cut, turning a frame such as "Saving ......"
                // back into "Saving "; a dotless frame is returned whole.
                int index = message.indexOf("...");
                if (index >= 0) {
                    message = message.substring(0, index);
                }
            }
        }
        return message;
    }

    public void stopProgress(String message, Severity severity) {
        // Ends progress without restarting it, then logs the final message with the given
        // severity; any severity not listed, such as INFO, goes to info.
        stopProgress();
        switch (severity) {
            case ERROR:
                MessagePanel.this.error(message);
                break;
            case WARNING:
                MessagePanel.this.warning(message);
                break;
            case NOTICE:
                MessagePanel.this.notice(message);
                break;
            case SUCCESS:
                MessagePanel.this.success(message);
                break;
            case DEBUG:
                MessagePanel.this.debug(message);
                break;
            default:
                MessagePanel.this.info(message);
                break;
        }
    }

    /**
     * Writes each row's toString form to a user-chosen .txt file, one per line with CRLF endings,
     * encoded with the platform default charset; I/O failures are only logged.
     */
    public final static class SaveActionListener implements ActionListener {

        private final JComponent parent;
        private final MessagePanel messagePanel;

        public SaveActionListener(final JComponent parent, final MessagePanel messagePanel) {
            this.parent = parent;
            this.messagePanel = messagePanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
            if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                final String fileName = FileChooserUtils.setExtension(fc, TxtExtension.TXT);
                // A null or empty name ends the action without writing.
                if (null == fileName || fileName.isEmpty()) {
                    return;
                }

                OutputStream os = null;
                try {
                    os = new FileOutputStream(fileName);
                    for (final String message : messagePanel.getMessages()) {
                        os.write(message.getBytes());
                        os.write("\r\n".getBytes());
                    }
                } catch (final IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                } finally {
                    // Closed in finally so that a failed write still releases the file.
                    if (null != os) {
                        try {
                            os.close();
                        } catch (final IOException ioe) {
                            LOG.log(Level.WARNING, null, ioe);
                        }
                    }
                }
            }
        }

    }
}
