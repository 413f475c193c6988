/*
 * Keeps message rows for a Swing table in a list guarded by a lock, inserting each new row at the
 * top or bottom per InsertOrder and dropping the oldest row once the cap is reached. Additions
 * from other threads are handed to the event dispatch thread, and activeProgress is read and
 * written only there, while the lock protects the list for readers on any thread such as
 * getRawMessages. While a progress row is active it stays the most recent row, so plain messages
 * are slotted in just before it. Every change fires a whole-table data-changed event.
 */
package de.welberen.draco.common.panel.message;

import de.welberen.draco.common.panel.message.Constants.InsertOrder;
import de.welberen.draco.common.panel.message.Constants.Severity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openide.util.Exceptions;

public class MessageTableModel extends AbstractTableModel {

    /**
     * addRow checks for equality right after inserting, so the list is trimmed back to 99,999
     * rows: the add that reaches 100,000 removes one.
     */
    private static final int ROW_MAX = 100_000;
    public static final int DATE = 0;
    public static final int SEVERITY = 1;
    public static final int MESSAGE = 2;
    /**
     * Resolved once when the class loads; the order must match DATE, SEVERITY and MESSAGE.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        Bundle.MessageTableModel_column_date_text(),
        Bundle.MessageTableModel_column_severity_text(),
        Bundle.MessageTableModel_column_message_text()
    };
    /**
     * Exposed through getLock so callers can hold it across several reads.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Rows in display order, newest at index 0 for FIRST and at the end otherwise.
     */
    private final List<MessageData> indexes;
    private final InsertOrder order;

    /**
     * True while the most recently inserted row is the progress row.
     */
    private boolean activeProgress = false;

    public MessageTableModel(final InsertOrder order) {
        indexes = new ArrayList<MessageData>(100);
        this.order = order;

    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    /**
     * Indexes beyond MESSAGE fall back to AbstractTableModel, which reports Object.
     */
    @Override
    public final Class getColumnClass(int columnIndex) {
        Class columnClass;
        switch (columnIndex) {
            case DATE:
                columnClass = Date.class;
                break;
            case SEVERITY:
                columnClass = Integer.class;
                break;
            case MESSAGE:
                columnClass = String.class;
                break;
            default:
                columnClass = super.getColumnClass(columnIndex);
                break;
        }
        return columnClass;
    }

    @Override
    public final boolean isCellEditable(final int row, final int col) {
        return false;
    }

    @Override
    public int getRowCount() {
        try {
            lock.lock();
            return indexes.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public void addProgressMessage(final MessageData message) {
        // Re-posts itself so that the flag check and the row change both happen on the event
        // dispatch thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addProgressMessage(message);
                }
            });
            return;
        }
        // The first call adds a normal row through addMessage, which runs at once on this thread,
        // and only then sets the flag; later calls overwrite that row in place.
        if (activeProgress) {
            try {
                lock.lock();
                replaceLastRow(message);
                fireTableDataChanged();
            } finally {
                lock.unlock();
            }
        } else {
            addMessage(message);
            activeProgress = true;
        }
    }

    /**
     * Row removal and the flag reset run together on the event dispatch thread; a caller on
     * another thread blocks until done.
     */
    public void removeProgressMessage() {
        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable so a call with no progress row, or a repeated call,
                // removes nothing.
                if (activeProgress) {
                    try {
                        lock.lock();
                        removeLastRow();
                        activeProgress = false;
                        fireTableDataChanged();
                    } finally {
                        lock.unlock();
                    }
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            remove.run();
        } else {
            try {
                // An interruption or an exception inside the runnable is printed and the caller
                // continues.
                SwingUtilities.invokeAndWait(remove);
            } catch (InterruptedException | InvocationTargetException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * From other threads the row appears later, with queued messages kept in their posting order.
     */
    public void addMessage(final MessageData message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addMessageImpl(message);
                }
            });
        } else {
            addMessageImpl(message);
        }
    }

    private void addMessageImpl(final MessageData message) {
        try {
            lock.lock();
            // The progress row is lifted out and put back after the new row, e.g. for FIRST
            // [progress, a] plus b becomes [progress, b, a], and for any other order [a, progress]
            // becomes [a, b, progress].
            if (activeProgress) {
                final MessageData progress = removeLastRow();
                addRow(message);
                addRow(progress);
            } else {
                addRow(message);
            }
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }

    public Collection<String> getRawMessages() {
        List<String> list = new ArrayList<String>();
        try {
            lock.lock();
            // Each row's toString is the line format used when saving.
            for (MessageData value : indexes) {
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
            indexes.clear();
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }

    /**
     * A null date returns an empty string, which the date renderer passes through as text; an
     * out-of-range row throws from the list.
     */
    @Override
    public Object getValueAt(int rowIndex, final int columnIndex) {
        try {
            lock.lock();
            final MessageData messageData = indexes.get(rowIndex);
            switch (columnIndex) {
                case DATE: {
                    return (messageData.getDate() != null) ? messageData.getDate() : "";
                }
                case SEVERITY: {
                    return messageData.getSeverity();
                }
                case MESSAGE: {
                    return messageData.getMessage();
                }
                default:
                    return null;
            }
        } finally {
            lock.unlock();
        }
    }

    private void addRow(final MessageData message) {
        // FIRST inserts at the top and trims from the bottom, the oldest row; any other order
        // appends and trims index 0.
        if (order == InsertOrder.FIRST) {
            indexes.add(0, message);
            if (indexes.size() == ROW_MAX) {
                indexes.remove(indexes.size() - 1);
            }
        } else {
            indexes.add(message);
            if (indexes.size() == ROW_MAX) {
                indexes.remove(0);
            }
        }
    }

    /**
     * "Last" means most recently inserted: index 0 for FIRST, the end otherwise. Returns the
     * removed row. Throws on an empty list.
     */
    private MessageData removeLastRow() {
        if (order == InsertOrder.FIRST) {
            return indexes.remove(0);
        } else {
            return indexes.remove(indexes.size() - 1);
        }
    }

    /**
     * Uses the same notion of last as removeLastRow and needs a non-empty list, which holds
     * whenever activeProgress is true.
     */
    private void replaceLastRow(final MessageData message) {
        if (order == InsertOrder.FIRST) {
            indexes.set(0, message);
        } else {
            indexes.set(indexes.size() - 1, message);
        }
    }

    public Lock getLock() {
        return lock;
    }

    /**
     * Severity has no view column in MessagePanel; this reads it directly by model row index.
     */
    public Severity getSeverity(int rowIndex) {
        return indexes.get(rowIndex).getSeverity();
    }
}
