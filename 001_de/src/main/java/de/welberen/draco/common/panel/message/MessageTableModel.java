/*
 * Table model holding the message rows, with an optional single progress row that is replaced in
 * place. The add methods hop to the event thread with invokeLater when needed, and every list
 * access in this class goes through one ReentrantLock, which the renderer also takes through
 * getLock. InsertOrder decides whether the newest row sits at index 0 or at the end, and addRow,
 * removeLastRow and replaceLastRow all treat that position as the "last" row. A generation counter
 * lets removeProgressMessage cancel progress frames that were queued but not yet run.
 */
package de.welberen.draco.common.panel.message;

import static de.welberen.draco.common.panel.message.Constants.DATE_FORMAT_ISO_8601;

import de.welberen.draco.common.panel.message.Constants.InsertOrder;
import de.welberen.draco.common.panel.message.Constants.Severity;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class MessageTableModel extends AbstractTableModel {

    private final static DateTimeFormatter DF = DateTimeFormatter.ofPattern(DATE_FORMAT_ISO_8601);
    /**
     * addRow trims one row once the size reaches this value, so the list holds at most 99,999
     * rows.
     */
    private final static int ROW_MAX = 100000;

    /**
     * Model column indexes; MessagePanel also uses DATE as the date column's index in its own
     * column model.
     */
    public final static int DATE = 0;
    public final static int SEVERITY = 1;
    public final static int MESSAGE = 2;

    /**
     * The headings are read from the bundle once, when the class is initialized.
     */
    private final static String[] COLUMN_NAMES = { Bundle.MessageTableModel_column_date_text(),
                                                   Bundle.MessageTableModel_column_severity_text(),
                                                   Bundle.MessageTableModel_column_message_text() };

    private final Lock lock = new ReentrantLock();
    private final List<MessageData> messages;

    private final InsertOrder order;
    /**
     * True while a progress row is in the list. Guarded by lock.
     */
    private boolean activeProgress = false;
    /**
     * Advanced by removeProgressMessage; queued progress updates from an earlier generation are
     * dropped. Guarded by lock.
     */
    private int progressGeneration = 0;

    public MessageTableModel(InsertOrder order) {
        this.messages = new ArrayList<MessageData>(100);
        this.order = order;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public final Class getColumnClass(int columnIndex) {
        Class columnClass;
        switch (columnIndex) {
            case DATE:
                columnClass = String.class;
                break;
            case SEVERITY:
                columnClass = Integer.class;
                break;
            case MESSAGE:
                columnClass = String.class;
                break;
            default:
                columnClass = super.getColumnClass(columnIndex);
        }
        return columnClass;
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getRowCount() {
        try {
            lock.lock();
            return messages.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public void addProgressMessage(MessageData message) {
        final int generation;
        try {
            lock.lock();
            // The generation is captured on the calling thread, before any queueing, so a
            // removeProgressMessage that runs between this call and the queued task turns the task
            // into a no-op.
            generation = progressGeneration;
        } finally {
            lock.unlock();
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addProgressMessageImpl(message, generation);
                }
            });
        } else {
            addProgressMessageImpl(message, generation);
        }
    }

    private void addProgressMessageImpl(MessageData message, int generation) {
        try {
            lock.lock();
            if (generation != progressGeneration) {
                return;
            }
            // Only the first frame after a stop adds a row; later frames overwrite it, so the
            // table shows one progress row at a time.
            if (activeProgress) {
                replaceLastRow(message);
            } else {
                addRow(message);
                activeProgress = true;
            }
            // Listeners are notified while the lock is held; the lock is reentrant, so a listener
            // that reads the model on this thread does not block.
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }
    
    public MessageData removeProgressMessage() {
        MessageData messageData = null;
        try {
            lock.lock();
            // Incremented even when there is no progress row, so any frame still queued is
            // discarded.
            progressGeneration++;
            if (activeProgress) {
                // Runs on the caller's thread, not the event thread; returns null when there is no
                // progress row.
                messageData = removeLastRow();
                activeProgress = false;
                fireTableDataChanged();
            }
        } finally {
            lock.unlock();
        }
        return messageData;
    }
    
    
    public void addMessage(MessageData message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Off the event thread the row is added later, so getRowCount right after this
                    // call may not include it yet.
                    addMessageImpl(message);
                }
            });
        } else {
            addMessageImpl(message);
        }
    }

    private void addMessageImpl(MessageData message) {
        try {
            lock.lock();
            addRow(message);
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Snapshot of each row's toString, taken under the lock so that it reflects one state of the
     * list.
     */
    public Collection<String> getRawMessages() {
        List<String> list = new ArrayList<String>();
        try {
            lock.lock();
            for (MessageData value : messages) {
                list.add(value.toString());
            }
        } finally {
            lock.unlock();
        }
        return list;
    }

    public void clear() {
        try {
            lock.lock();
            messages.clear();
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            lock.lock();
            MessageData messageData = messages.get(rowIndex);

            // The DATE cell falls back from the formatted timestamp to the title to an empty
            // string; unknown columns give null.
            switch (columnIndex) {
                case DATE:
                    if (messageData.getDate() != null) {
                        return messageData.getDate().format(DF);
                    } else if (messageData.getTitle() != null) {
                        return messageData.getTitle();
                    } else {
                        return "";
                    }
                case SEVERITY:
                    return messageData.getSeverity();
                case MESSAGE:
                    return messageData.getMessage();
                default:
                    return null;
            }
        } finally {
            lock.unlock();
        }
    }

    private void addRow(MessageData message) {
        // With FIRST the newest row goes to index 0 and the oldest is trimmed from the end; with
        // LAST it is appended and the oldest is trimmed from the front.
        if (order == InsertOrder.FIRST) {
            messages.add(0, message);
            if (messages.size() == ROW_MAX) {
                messages.remove(messages.size() - 1);
            }
        } else {
            messages.add(message);
            if (messages.size() == ROW_MAX) {
                messages.remove(0);
            }
        }
    }

    private MessageData removeLastRow() {
        // "Last" means most recently inserted: index 0 for FIRST, the end of the list for LAST;
        // with LAST, an empty list gives null.
        if (order == InsertOrder.FIRST) {
            return messages.remove(0);
        } else if (messages.size() > 0){
            return messages.remove(messages.size() - 1);
        }
        return null;
    }

    private void replaceLastRow(MessageData message) {
        if (order == InsertOrder.FIRST) {
            messages.set(0, message);
        } else if (messages.size() > 0) {
            messages.set(messages.size() - 1, message);
        }
    }

    /**
     * Exposed so callers such as DefaultCellRenderer can hold the lock across several reads, for
     * example around getSeverity.
     */
    public Lock getLock() {
        return lock;
    }

    /**
     * Does not take the lock itself; callers hold getLock() around it, and rowIndex is a model
     * index.
     */
    public Severity getSeverity(int rowIndex) {
        return messages.get(rowIndex).getSeverity();
    }
}
