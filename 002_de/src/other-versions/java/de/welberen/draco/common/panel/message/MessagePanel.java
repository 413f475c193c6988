package de.welberen.draco.common.panel.message;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.TxtExtension;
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
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * MessagePanel for display messages.
 * <pre>
 * MessagePanel messageLog = new MessagePanel(true, true, Constants.InsertOrder.FIRST);
 * messageLog.debug("debug message");
 * messageLog.info("info message");
 * messageLog.notice("notice message");
 * messageLog.warning("warning message");
 * messageLog.error("error message");
 * messageLog.success("success message");
 * </pre>
 */
public final class MessagePanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(MessagePanel.class.getName());

    private ExtTable table;

    private final MessageTableModel tableModel;

    private final AtomicBoolean isProgressRunning = new AtomicBoolean(false);
    private final AtomicBoolean hasProgressFinished = new AtomicBoolean(false);

    private Thread th;

    /**
     * MessagePanel constructor.
     * @param showTableHeader Display table header (true, false)
     * @param showGrid Draw table grid (true, false)
     * @param order Order of messages (InsertOrder.FIRST, InsertOrder.LAST)
     */
    public MessagePanel(boolean showTableHeader, boolean showGrid, Constants.InsertOrder order) {
        super(new BorderLayout());

        final TableColumnModel tcm = new DefaultTableColumnModel();
        tableModel = new MessageTableModel(order);

        // date
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.DATE, new DefaultCellRenderer(new DateRendererAdapter())));
        // message
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.MESSAGE, new DefaultCellRenderer()));

        // MessageTableModel.DATE is 0, and the date column is the first one added, so the model
        // index matches the column-model index here. Min and max are equal, so the date column
        // stays 180 px wide and the message column takes the rest.
        tcm.getColumn(MessageTableModel.DATE).setMinWidth(180);
        tcm.getColumn(MessageTableModel.DATE).setMaxWidth(180);

        table = CommonTableUtility.createTable(tableModel, tcm);

        // The column model holds only date and message, not the model's severity column. Turning
        // this off keeps those two columns, because the table would otherwise rebuild its columns
        // from all three model columns.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowHeight(20);

        if (showTableHeader) {
            // A look-and-feel change calls updateUI, which installs a new default renderer. The
            // left alignment is therefore set again on every call, not once.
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

        if(!showGrid) {
            table.setShowGrid(false);
            // Without the grid, zero spacing leaves no blank gap between cells where the lines
            // would have been.
            table.setIntercellSpacing(new Dimension(0, 0));
        }

        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // This runs on every model change, including each once-per-second progress tick.
                ExtTable.scrollToCenter(table, e.getLastRow(), 0);
            }
        });

        final JScrollPane pane = new JScrollPane(table);
        // This fills the empty area below the last row to match the white rows.
        pane.getViewport().setBackground(Color.WHITE);
        add(pane, BorderLayout.CENTER);
    }

    /**
     * Add debug message.
     * @param message Message
     */
    public void debug(String message) {
        addMessage(Constants.Severity.DEBUG, message);
    }

    /**
     * Add infomessage
     * @param message Message
     */
    public void info(String message) {
        addMessage(Constants.Severity.INFO, message);
    }

    /**
     * Add notice message.
     * @param message Message
     */
    public void notice(String message) {
        addMessage(Constants.Severity.NOTICE, message);
    }

    /**
     * Add warning message.
     * @param message Message
     */
    public void warning(String message) {
        addMessage(Constants.Severity.WARNING, message);
    }

    /**
     * Add error message.
     * @param message Message
     */
    public void error(String message) {
        addMessage(Constants.Severity.ERROR, message);
    }

    /**
     * Add success message.
     * @param message Message
     */
    public void success(String message) {
        addMessage(Constants.Severity.SUCCESS, message);
    }

    /**
     * Add new message
     * @param severity Severity
     * @param message Message
     */
    private void addMessage(Constants.Severity severity, String message) {
        // The timestamp is taken now. If the model defers the insert to the event thread, the
        // shown time is still the call time.
        tableModel.addMessage(new MessageData(new Date(), severity, message));
    }

    /**
     * Returns all messages.
     * @return All messages
     */
    public Collection<String> getMessages() {
        return tableModel.getRawMessages();
    }

    /**
     * Returns the table model.
     * @return Table model
     */
    public MessageTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Clears the list of messages.
     */
    public void clear() {
        tableModel.clear();
    }

    /**
     * Add new progress row, animated until the progress is stopped.
     * @param message Message
     */
    public void startProgress(final String message) {
        // The flag becomes true before this thread starts, so an early stopProgress is not lost.
        isProgressRunning.getAndSet(true);
        th = new Thread(new Runnable() {

            @Override
            public void run() {
                // There are five stages, from no dots up to twelve in steps of three. At one stage
                // per second, the cycle repeats every 5 seconds.
                final String[] progress = new String[]{"", "...", "......", ".........", "............"};
                int i = 0;

                // One date is taken for the whole animation, so the row keeps its start time on
                // every tick.
                final Date d = new Date();
                while (isProgressRunning.get()) {

                    final MessageData md = new MessageData(d, Constants.Severity.INFO
                            , String.format("%s %s", message, progress[i]));
                    // The first tick adds a row, and later ticks replace that same row in place.
                    tableModel.addProgressMessage(md);

                    if (i == progress.length - 1) {
                        i = 0;
                    } else {
                        i++;
                    }
                    // The flag is checked again so that a stop during this tick does not cost
                    // another full second of sleep.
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
     * Add message, set Interrupt to progress thread.
     * @param message Message
     * @param severity Severity
     */
    public void stopProgress(String message, Constants.Severity severity) {
        // If no progress is running, nothing happens, and the given message is not added either.
        if (isProgressRunning.get()) {
            // The flag is cleared before the interrupt so the loop ends at its next check.
            isProgressRunning.getAndSet(false);
            if(th != null) {
                th.interrupt();
                th = null;
            }
            // The model removes the progress row with invokeAndWait. The removal is therefore
            // finished before the final message is queued, so the message does not land next to a
            // stale progress row.
            tableModel.removeProgressMessage();
            // Only ERROR is kept. Every other severity, including WARNING and SUCCESS, is added as
            // info.
            if (severity == Constants.Severity.ERROR) {
                error(message);
            } else {
                info(message);
            }
        }
    }

    /**
     * ActionListener for menu.
     */
    public static final class SaveActionListener implements ActionListener {

        private final JComponent parent;
        private final MessagePanel messagePanel;

        /**
         * ActionListener constructor
         * @param parent Parent component (for modal dialog)
         * @param messagePanel MessagePanel instance for access to messages
         */
        public SaveActionListener(JComponent parent, MessagePanel messagePanel) {
            this.parent = parent;
            this.messagePanel = messagePanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
            if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                String fileName = FileChooserUtils.setExtension(fc, TxtExtension.TXT);
                // A null or empty name ends the action silently, and no file is written.
                if (null == fileName || fileName.isEmpty()) {
                    return;
                }

                OutputStream os = null;
                try {
                    os = new FileOutputStream(fileName);
                    // getMessages returns a copy made under the model lock, so messages added
                    // while writing are not in the file.
                    for (String message : messagePanel.getMessages()) {
                        // The bytes use the platform default charset.
                        os.write(message.getBytes());
                        // Lines always end with CR LF, whatever the platform.
                        os.write("\r\n".getBytes());
                    }
                } catch (IOException ioe) {
                    // A failure is only logged. The user gets no message, and a partly written
                    // file can remain.
                    LOG.log(Level.WARNING, null, ioe);
                } finally {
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
