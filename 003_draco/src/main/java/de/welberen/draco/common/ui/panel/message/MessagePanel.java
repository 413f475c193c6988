/*
 * Shows log messages in a two-column table backed by a MessageTableModel, which several panels may
 * share. The severity methods all go through addMessage, which builds a MessageData with the
 * current time (or none when dates are off) and appends it to the model; a model listener then
 * scrolls the table to the newest row. A progress indicator runs on its own thread, rewriting one
 * progress row once a second with a growing run of dots until stopProgress clears the shared flag.
 * Adding a normal message while it runs pauses it and starts it again. SaveActionListener writes
 * the panel's raw message texts to a text file.
 */
package de.welberen.draco.common.ui.panel.message;

import de.welberen.draco.common.panel.message.MessageData;

import de.welberen.draco.common.panel.message.Constants;

import de.welberen.draco.common.file.extension.TxtExtension;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Panel to display messages in text form. Preferably, this is some kind of log
 * output in a panel. By default, this code adds the current time to the output.
 *
 * The visual form is a table with custom renderers.
 */
public final class MessagePanel extends JPanel {

    private final static Logger LOG = Logger.getLogger(MessagePanel.class.getName());
    private ExtTable table;
    private final MessageTableModel tableModel;
    /**
     * Set by the progress thread itself once it starts and cleared by stopProgress; the thread
     * loops while it is true, and addMessage checks it to pause the indicator.
     */
    private final AtomicBoolean isProgressRunning = new AtomicBoolean(false);
    private final AtomicBoolean hasProgressFinished = new AtomicBoolean(false);
    /**
     * The current progress thread; stopProgress interrupts it and sets this back to null.
     */
    private Thread th;
    /**
     * When false, addMessage stores null instead of a timestamp in new messages.
     */
    private boolean dateEnabled = true;
    private final JScrollPane pane;

    public MessagePanel(final boolean showTableHeader, final boolean showGrid, final Constants.InsertOrder order) {
        this(showTableHeader, showGrid, new MessageTableModel(order));
    }

    /**
     * Shows the given model, so several panels can share one model and its messages.
     */
    public MessagePanel(final boolean showTableHeader, final boolean showGrid, final MessageTableModel tableModel) {
        super(new BorderLayout());

        final TableColumnModel tcm = new DefaultTableColumnModel();

        this.tableModel = tableModel;

        // Only model columns 0 and 2 get view columns, so model column 1 is never shown; column 0
        // is then fixed at 180 pixels.
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 0, new DefaultCellRenderer()));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, 2, new DefaultCellRenderer()));
        tcm.getColumn(0).setMinWidth(180);
        tcm.getColumn(0).setMaxWidth(180);

        table = CommonTableUtility.createTable(tableModel, tcm);
        // Without this, a structure change in the model would replace the two configured columns
        // with one column per model column.
        table.setAutoCreateColumnsFromModel(false);

        table.setRowHeight(20);

        if (showTableHeader) {
            // replace table header by a new one that uses our table's column model.
            table.setTableHeader(new JTableHeader(table.getColumnModel()) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    // the look and feel may set the alignment of the header
                    // renderer in updateUI(), so override it afterwards
                    if (getDefaultRenderer() instanceof JLabel) {
                        JLabel.class.cast(getDefaultRenderer()).setHorizontalAlignment(JLabel.LEFT);
                    }
                }
            });
        } else {
            // no table header
            table.setTableHeader(null);
        }

        if (!showGrid) {
            // no border between the table cells
            table.setShowGrid(false);
            table.setIntercellSpacing(new Dimension(0, 0));
        }

        // Every model change scrolls to the newest row, so new messages and the updated progress
        // row stay in view. For FIRST order the newest row is at the top.
        tableModel.addTableModelListener((e) -> {
            ExtTable.scrollToCenter(table, tableModel.getOrder() == Constants.InsertOrder.FIRST ? 0 : e.getLastRow(), 0);
        });

        pane = new JScrollPane(table);
        pane.getViewport().setBackground(UIManager.getColor("metroBackgroundEnabled"));
        add(pane, BorderLayout.CENTER);
    }

    @Override
    public void setBorder(final Border border) {
        // this must be tested, because the superclass (JPanel) sets
        // a default border in its constructor, so setBorder() is
        // invoked _before_ pane has been initialized. And so, setting
        // of the border would run into NPE.
        if (pane != null) {
            pane.setBorder(border);
        }
    }

    public boolean isDateEnabled() {
        return dateEnabled;
    }

    public void setDateEnabled(final boolean dateEnabled) {
        this.dateEnabled = dateEnabled;
    }

    public void setDateColumnVisible(final boolean visible) {
        // Hiding sets both limits to 0 so the column collapses; showing restores the fixed 180
        // pixels from the constructor.
        table.getColumnModel().getColumn(0).setMinWidth(visible ? 180 : 0);
        table.getColumnModel().getColumn(0).setMaxWidth(visible ? 180 : 0);
    }

    public void debug(String message) {
        addMessage(Constants.Severity.DEBUG, message);
    }

    public void info(String message) {
        addMessage(Constants.Severity.INFO, message);
    }

    public void notice(String message) {
        addMessage(Constants.Severity.NOTICE, message);
    }

    public void warning(String message) {
        addMessage(Constants.Severity.WARNING, message);
    }

    public void error(String message) {
        addMessage(Constants.Severity.ERROR, message);
    }

    public void success(String message) {
        addMessage(Constants.Severity.SUCCESS, message);
    }

    /**
     * Builds the message with a title rather than a time, and unlike addMessage it leaves a
     * running progress row untouched.
     */
    public void custom(final String title, final String message) {
        tableModel.addMessage(new MessageData(title, Constants.Severity.INFO, message));
    }

    public void custom(final String title, final String message, final Constants.Severity severity) {
        tableModel.addMessage(new MessageData(title, severity, message));
    }

    private void addMessage(Constants.Severity severity, String message) {
        // Example: with progress "Loading" running, info("done") stops it and gets back the text
        // before the dots, appends "done", then starts a new progress thread with that text. An
        // empty result means no progress was running, so none is restarted.
        String oldMessage = "";
        if (isProgressRunning()) {
            oldMessage = stopProgress();
        }
        tableModel.addMessage(new MessageData(isDateEnabled() ? LocalDateTime.now() : null, severity, message));
        if (oldMessage != null && !oldMessage.isEmpty()) {
            startProgress(oldMessage);
        }
    }

    /**
     * Returns the model's raw message texts; the save listener writes exactly these.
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
        th = new Thread(() -> {
            // Raised here, inside the new thread, not before start; the wait loop at the end of
            // startProgress depends on that.
            isProgressRunning.getAndSet(true);
            // Each pass shows one entry, so the dots grow by three each second, 0, 3, 6, 9, 12,
            // then start over after five seconds.
            final String[] progress = new String[]{"", "...", "......", ".........", "............"};
            int i = 0;
            // Taken once, so the progress row keeps its start time while only its dots change.
            LocalDateTime d = LocalDateTime.now();
            while (isProgressRunning()) {
                MessageData md = new MessageData(d, Constants.Severity.INFO,
                        String.format("%s %s", message, progress[i]));
                // The model is updated from this background thread, while the repaint notice is
                // queued on the Swing event thread.
                tableModel.addProgressMessage(md);
                SwingUtilities.invokeLater(tableModel::fireTableDataChanged);
                if (i == (progress.length - 1)) {
                    i = 0;
                } else {
                    i++;
                }

                // Skips the one-second wait when a stop came during this pass, so the thread ends
                // sooner.
                if (isProgressRunning()) {
                    ServerUtilities.sleep(1000L);
                }
            }
            hasProgressFinished.getAndSet(true);
        });
        th.start();
        // Blocks the caller until the thread has raised the flag; without this, a stopProgress
        // right after startProgress would still see false and return without stopping the thread.
        // An interrupt here is restored and the wait goes on.
        while (!isProgressRunning()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean isProgressRunning() {
        return isProgressRunning.get();
    }

    public String stopProgress() {
        String message = "";
        if (isProgressRunning()) {
            // Clearing the flag ends the thread's loop at its next check; an interrupt is sent as
            // well.
            isProgressRunning.getAndSet(false);
            if (th != null) {
                th.interrupt();
                th = null;
            }

            // The returned text is cut at the first "...", so "Loading ......" gives "Loading "
            // and a message that itself contains "..." is cut there too. When no progress is
            // running the result is "".
            MessageData messageData = tableModel.removeProgressMessage();
            if (messageData != null) {
                message = messageData.getMessage();
                int index = message.indexOf("...");
                if (index >= 0) {
                    message = message.substring(0, index);
                }
            }
        }
        return message;
    }

    public void stopProgress(final String message, final Constants.Severity severity) {
        // The flag is already cleared when the final message is added, so addMessage does not
        // restart the old progress. Severities not listed, such as INFO, go to info().
        stopProgress();
        switch(severity) {
            case ERROR:
                error(message);
                return;
            case WARNING:
                warning(message);
                return;
            case NOTICE:
                notice(message);
                return;
            case SUCCESS:
                success(message);
                return;
            case DEBUG:
                debug(message);
                return;
            default:
                info(message);
        }
    }

    public static final class SaveActionListener implements ActionListener {

        private final JComponent parent;
        private final MessagePanel messagePanel;

        public SaveActionListener(JComponent parent, MessagePanel messagePanel) {
            this.parent = parent;
            this.messagePanel = messagePanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Nothing is written if the dialog is cancelled or setExtension gives no name.
            final JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
            if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {

                final String fileName = FileChooserUtils.setExtension(fc);
                if (null == fileName || fileName.isEmpty()) {
                    return;
                }

                OutputStream os = null;
                try {
                    os = new FileOutputStream(fileName);
                    for (String message : messagePanel.getMessages()) {
                        // Each message becomes one line ending in CRLF, encoded with the platform
                        // default charset; an existing file is overwritten.
                        os.write(message.getBytes());
                        os.write("\r\n".getBytes());
                    }
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                    // A write failure is logged and reported to the user; lines written before it
                    // stay in the file.
                    OptionPane.showMessageDialog(parent, Bundle.SaveActionListener_save_failed(), Bundle.SaveActionListener_save_title(), JOptionPane.ERROR_MESSAGE);
                } finally {
                    // The stream is closed in every case, and a failing close is only logged.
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
