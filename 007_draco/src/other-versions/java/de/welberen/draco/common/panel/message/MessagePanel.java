/*
 * Shows a scrolling, read-only log of messages in a table with only a time column and a text
 * column, backed by a MessageTableModel. The severity helpers wrap each message in a MessageData
 * stamped with the current time, or with no time when dates are disabled, and hand it to the
 * model, which moves the change onto the event dispatch thread. startProgress runs a background
 * thread that rewrites a single animated progress row once a second until stopProgress clears the
 * shared running flag, removes that row and posts a closing message. SaveActionListener writes the
 * text form of every row to a chosen .txt file, one row per line.
 */
package de.welberen.draco.common.panel.message;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.panel.message.Constants.InsertOrder;
import de.welberen.draco.common.panel.message.Constants.Severity;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public final class MessagePanel extends JPanel {

    private final static Logger LOG = Logger.getLogger(MessagePanel.class.getName());

    private ExtTable table;

    private final MessageTableModel tableModel;

    /**
     * Loop condition of the progress thread; set by startProgress and cleared by stopProgress.
     */
    private final AtomicBoolean isProgressRunning = new AtomicBoolean(false);
    /**
     * Set by the progress thread once its loop has exited.
     */
    private final AtomicBoolean hasProgressFinished = new AtomicBoolean(false);
    /**
     * Current progress thread, reset to null by stopProgress.
     */
    private Thread th;

    /**
     * When false, new messages carry no date and their date cell shows an empty string.
     */
    private boolean dateEnabled = true;

    public MessagePanel(final boolean showTableHeader, final boolean showGrid, final InsertOrder order) {
        super(new BorderLayout());
        TableColumnModel tcm = new DefaultTableColumnModel();

        tableModel = new MessageTableModel(order);
        // Only DATE and MESSAGE get view columns, so the model's SEVERITY column is not displayed.
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.DATE, new DefaultCellRenderer(new DateRendererAdapter())));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.MESSAGE, new DefaultCellRenderer()));

        // getColumn takes a view index; it reaches the date column because that column was added
        // first and DATE is 0. Equal min and max pin it at 180 pixels, leaving the rest of the
        // width to the message text.
        tcm.getColumn(MessageTableModel.DATE).setMinWidth(180);
        tcm.getColumn(MessageTableModel.DATE).setMaxWidth(180);

        table = CommonTableUtility.createTable(tableModel, tcm);
        // Keeps the hand-built two-column model so that a structure change on the model does not
        // rebuild all three model columns, severity included.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowHeight(20);

        if (showTableHeader) {
            // updateUI runs again on a look-and-feel change, which installs a fresh default
            // renderer, so the left alignment is reapplied each time.
            table.setTableHeader(new JTableHeader(table.getColumnModel()) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    if (this.getDefaultRenderer() instanceof JLabel) {
                        JLabel.class.cast(this.getDefaultRenderer()).setHorizontalAlignment(JLabel.LEFT);
                    }
                }
            });
        } else {
            table.setTableHeader(null);
        }

        if (!showGrid) {
            table.setShowGrid(false);
            // Zero spacing removes the gaps the hidden grid lines would otherwise leave between
            // cells.
            table.setIntercellSpacing(new Dimension(0, 0));
        }

        // Every change event scrolls toward the event's last row in column 0; the model fires only
        // whole-table data changes, whose last row is TableModelEvent's Integer.MAX_VALUE marker.
        tableModel.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(final TableModelEvent e) {
                ExtTable.scrollToCenter(table, e.getLastRow(), 0);
            }
        });

        JScrollPane pane = new JScrollPane(table);
        // White fills the viewport area below the last row.
        pane.getViewport().setBackground(Color.WHITE);
        add(pane, java.awt.BorderLayout.CENTER);
    }

    public boolean isDateEnabled() {
        return dateEnabled;
    }

    /**
     * Affects only messages added afterwards; existing rows keep their dates, and progress rows
     * always carry a date.
     */
    public void setDateEnabled(final boolean dateEnabled) {
        this.dateEnabled = dateEnabled;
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

    private void addMessage(final Severity severity, final String message) {
        // The date is taken on the caller's thread before the model may queue the row for the
        // event dispatch thread.
        tableModel.addMessage(new MessageData(isDateEnabled() ? new Date() : null, severity, message));
    }

    /**
     * Each row is returned as its MessageData text, in the model's current row order.
     */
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
        // The flag is set before the thread starts, so an early stopProgress is not lost.
        isProgressRunning.getAndSet(true);
        th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Dot strings cycled to animate the row; the index wraps after the fifth, e.g. i=4
                // shows twelve dots and the next pass shows "".
                String[] progress = {"", "...", "......", ".........", "............"};
                int i = 0;
                // Taken once, so every rewrite of the progress row keeps the start time.
                Date d = new Date();
                while (isProgressRunning.get()) {
                    MessageData md = new MessageData(d, Severity.INFO, String.format("%s %s", message, progress[i]));
                    // The model appends the row on the first call and replaces it in place
                    // afterwards.
                    tableModel.addProgressMessage(md);
                    if (i == progress.length - 1) {
                        i = 0;
                    } else {
                        i++;
                    }
                    // Re-checking the flag skips the one-second wait when a stop arrived during
                    // this pass.
                    if (isProgressRunning.get()) {
                        ServerUtilities.sleep(1000L);
                    }
                }
                hasProgressFinished.getAndSet(true);
            }
        });

        th.start();
    }

    /**
     * Does nothing unless a progress is running.
     */
    public void stopProgress(final String message, final Severity severity) {
        if (isProgressRunning.get()) {
            // th is cleared so a later startProgress builds a fresh thread.
            isProgressRunning.getAndSet(false);
            if (th != null) {
                th.interrupt();
                th = null;
            }
            // Blocks until the model has removed the row when called off the event dispatch
            // thread, so the closing message lands after the removal.
            tableModel.removeProgressMessage();
            // Only ERROR is posted as an error; every other severity, WARNING included, is posted
            // as info.
            if (severity == Severity.ERROR) {
                error(message);
            } else {
                info(message);
            }
        }
    }

    /**
     * Saves the panel's messages as a text file chosen in a save dialog.
     */
    public static final class SaveActionListener implements ActionListener {

        private final JComponent parent;
        private final MessagePanel messagePanel;

        public SaveActionListener(final JComponent parent, final MessagePanel messagePanel) {
            this.parent = parent;
            this.messagePanel = messagePanel;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
            if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                // The returned name is used as the output path; null or empty ends the action
                // without writing.
                final String fileName = FileChooserUtils.setExtension(fc, TxtExtension.TXT);
                if (null == fileName || fileName.isEmpty()) {
                    return;
                }

                OutputStream os = null;

                try {
                    os = new FileOutputStream(fileName);
                    // getMessages is a snapshot taken under the model's lock, so rows added while
                    // writing are not included; each line gets CRLF, and getBytes uses the
                    // platform default charset.
                    for (String message : messagePanel.getMessages()) {
                        os.write(message.getBytes());
                        os.write("\r\n".getBytes());
                    }
                } catch (IOException ioe) {
                    // Write failures are only logged at WARNING; a partly written file may remain.
                    LOG.log(Level.WARNING, null, ioe);
                } finally {
                    // Closing in finally releases the stream whether or not writing failed.
                    if (null != os) {
                        try {
                            os.close();
                        } catch (IOException ioe) {
                            LOG.log(Level.WARNING, null, ioe);
                        }
                    }
                }
            }
        }
    }
}
