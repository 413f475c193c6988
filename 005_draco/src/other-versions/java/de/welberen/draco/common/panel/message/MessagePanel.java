/*
 * Shows timestamped messages in a scrolling two-column table (date and text) backed by a
 * MessageTableModel, with one method per severity that stamps the current time and hands the row
 * to the model. A background thread started by startProgress rewrites a single progress row each
 * second with a cycling dot suffix. stopProgress clears a flag, waits for that thread to leave its
 * loop, removes the row and posts a closing message. Every model change scrolls the view, and
 * SaveActionListener writes the model's rows to a user-chosen text file, one per line.
 */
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

public final class MessagePanel extends JPanel {

    /**
     * Used by SaveActionListener to log write and close failures.
     */
    private static final Logger LOG = Logger.getLogger(MessagePanel.class.getName());

    private ExtTable table;

    private MessageTableModel tableModel;

    /**
     * Handshake between the thread from startProgress and stopProgress: isProgressRunning keeps
     * the loop alive, and hasProgressFinished is set by the thread once it has left the loop.
     */
    private AtomicBoolean isProgressRunning = new AtomicBoolean(false);
    private AtomicBoolean hasProgressFinished = new AtomicBoolean(false);

    /**
     * order decides whether new rows appear at the top or the bottom, as handled by
     * MessageTableModel.addRow. The model has three columns but only DATE and MESSAGE get view
     * columns, so severity is stored without being shown.
     */
    public MessagePanel(boolean showTableHeader, boolean showGrid, Constants.InsertOrder order) {
        super(new BorderLayout());

        final TableColumnModel tcm = new DefaultTableColumnModel();
        tableModel = new MessageTableModel(order);
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.DATE, new DefaultCellRenderer(new DateRendererAdapter())));
        tcm.addColumn(CommonTableUtility.createColumnText(tableModel, MessageTableModel.MESSAGE, new DefaultCellRenderer()));

        // The lookup is by view index, which matches DATE (0) because the date column is added
        // first. Equal min and max widths pin it at 180 px, leaving the rest of the width to the
        // message column.
        tcm.getColumn(MessageTableModel.DATE).setMinWidth(180);
        tcm.getColumn(MessageTableModel.DATE).setMaxWidth(180);

        table = CommonTableUtility.createTable(tableModel, tcm);
        // Keeps the hand-built column model; with automatic creation, a structure change in the
        // model would rebuild columns for all three model columns.
        table.setAutoCreateColumnsFromModel(Boolean.FALSE);
        table.setRowHeight(20);
        if (showTableHeader)
            table.setTableHeader(new JTableHeader(table.getColumnModel()) {

                // updateUI runs again on each look-and-feel change and may install a new default
                // renderer, so the left alignment is reapplied here rather than set once.
                @Override
                public void updateUI() {
                    super.updateUI();
                    if (getDefaultRenderer() instanceof JLabel) {
                        ((JLabel) JLabel.class.cast(getDefaultRenderer())).setHorizontalAlignment(SwingConstants.LEFT);
                    }
                }

            });
        else
            table.setTableHeader(null);
        // Zero spacing also removes the gaps that the default intercell spacing leaves between
        // cells once grid lines are off.
        if (!showGrid) {
            table.setShowGrid(false);
            table.setIntercellSpacing(new Dimension(0, 0));
        }

        // Fires for every add, replace, removal and clear, including each one-second progress
        // update, so the view keeps following the changes.
        tableModel.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                ExtTable.scrollToCenter(table, e.getLastRow(), 0);
            }

        });

        JScrollPane pane = new JScrollPane(table);
        // Paints the empty area below the last row white.
        pane.getViewport().setBackground(Color.WHITE);
        add(pane, BorderLayout.CENTER);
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
     * The timestamp is taken on the calling thread, while the model may queue the insertion to the
     * event dispatch thread, so the row can appear slightly later than its time.
     */
    private void addMessage(Constants.Severity severity, String message) {
        tableModel.addMessage(new MessageData(new Date(), severity, message));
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

    /**
     * Both flags are set before the thread starts, so a stopProgress right after this call already
     * sees a running progress.
     */
    public void startProgress(final String message) {
        hasProgressFinished.set(false);
        isProgressRunning.set(true);
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                // Suffixes of 0, 3, 6, 9 and 12 dots. i walks from 0 to 4 and then wraps to 0, so
                // the text cycles every five seconds.
                String[] progress = new String[]{"", "...", "......", ".........", "............"};
                int i = 0;
                // One date for the whole run, so the progress row keeps showing the start time
                // while only its dots change.
                Date d = new Date();
                while (isProgressRunning.get()) {
                    // Because the sleep comes before each update, the first progress row appears
                    // about one second after the start, and a cleared flag is seen only at the
                    // next loop check.
                    ServerUtilities.sleep(1000);
                    MessageData md = new MessageData(d, Constants.Severity.INFO, String.format("%s %s", message, progress[i]));
                    tableModel.addProgressMessage(md);
                    if (i == (progress.length - 1)) {
                        i = 0;
                    } else {
                        i++;
                    }
                }
                // Tells stopProgress that no further progress update will be queued.
                hasProgressFinished.getAndSet(true);
            }

        });
        th.start();
    }

    /**
     * Does nothing unless a progress is running. Otherwise it blocks the caller, polling once a
     * second, until the progress thread has exited. Any severity other than ERROR is reported as
     * info.
     */
    public void stopProgress(String message, Constants.Severity severity) {
        if (isProgressRunning.get()) {
            isProgressRunning.getAndSet(false);
            while (!hasProgressFinished.get()) {
                ServerUtilities.sleep(1000);
            }
            // The removal is queued on the event dispatch thread after all progress updates
            // already sent, and the thread has stopped sending, so no later update can bring the
            // row back.
            tableModel.removeProgressMessage();
            if (severity == Constants.Severity.ERROR) {
                error(message);
            } else {
                info(message);
            }
        }
    }

    /**
     * Action that asks for a .txt file name and writes the panel's messages into that file.
     */
    public final static class SaveActionListener implements ActionListener {

        private JComponent parent;

        private MessagePanel messagePanel;

        public SaveActionListener(JComponent parent, MessagePanel messagePanel) {
            this.parent = parent;
            this.messagePanel = messagePanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final JFileChooser fc = FileChooserUtils.getFileChooser(TxtExtension.TXT);
            int returnVal = fc.showSaveDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // A null or empty name from setExtension ends the action without writing anything.
                String fileName = FileChooserUtils.setExtension(fc, TxtExtension.TXT);
                if (null == fileName || fileName.isEmpty()) {
                    return;
                }
                OutputStream os = null;
                try {
                    os = new FileOutputStream(fileName);
                    for (String message : messagePanel.getMessages()) {
                         // getBytes uses the platform default charset, and every line ends with
                         // CRLF whatever the platform.
                         os.write(message.getBytes());
                         os.write("\r\n".getBytes());
                     }
                } catch (IOException ioe) {
                    // A write failure is only logged, not shown to the user; the stream is still
                    // closed in finally.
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
