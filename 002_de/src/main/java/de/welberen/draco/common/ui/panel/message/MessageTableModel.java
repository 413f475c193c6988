/*
 * Holds the rows of the message panel's table, with the newest first or last depending on the
 * insert order. It keeps a single progress row that can be replaced in place. Changes made through
 * addMessage and the progress methods run on the Swing event dispatch thread, and every change is
 * made under a ReentrantLock that readers such as getValueAt and the severity renderer also take.
 * A progress run begins with addProgressMessage, which adds a row the first time and afterwards
 * overwrites that same row. It ends with removeProgressMessage, which takes the row out and
 * returns it.
 */
package de.welberen.draco.common.ui.panel.message;

import de.welberen.draco.common.panel.message.MessageData;

import de.welberen.draco.common.panel.message.Constants;

import de.welberen.draco.common.panel.message.Constants.InsertOrder;

import java.lang.reflect.InvocationTargetException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class MessageTableModel extends AbstractTableModel {
    
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * Cap on stored rows. Because the trim runs when the size reaches this value, at most 99999
     * rows remain after each insert.
     */
    private static final int ROW_MAX = 100000;
    
    public static final int DATE = 0;
    public static final int SEVERITY = 1;
    public static final int MESSAGE = 2;
    private static final String[] COLUMN_NAMES = new String[]{
        Bundle.MessageTableModel_column_date_text(),
        Bundle.MessageTableModel_column_severity_text(),
        Bundle.MessageTableModel_column_message_text()
    };
    
    /**
     * The lock is reentrant, so a listener or renderer that runs on the same thread inside
     * fireTableDataChanged can take it again without blocking.
     */
    private final Lock lock = new ReentrantLock();
    
    /**
     * Row list. For FIRST the most recent message sits at index 0; otherwise it sits at the end.
     */
    private final List<MessageData> indexes;
    private final InsertOrder order;
    
    /**
     * Whether the most recent row is the progress row. It is read and written only on the event
     * dispatch thread.
     */
    private boolean activeProgress = false;
    /**
     * Advanced by removeProgressMessage on the event dispatch thread; progress updates requested
     * before it and still queued are dropped.
     */
    private volatile int progressGeneration = 0;
    
    public MessageTableModel(final InsertOrder order) {
        super();
        this.indexes = new ArrayList<>(100);
        this.order = order;
    }
    
    @Override
    public String getColumnName(final int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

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
                break;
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
            return indexes.size();
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }
    
    public InsertOrder getOrder() {
        return order;
    }
    
    public void addProgressMessage(final MessageData message) {
        // Captures the generation current on the calling thread, before any hop to the event
        // dispatch thread, so a later removeProgressMessage can cancel this request.
        addProgressMessage(message, progressGeneration);
    }
    
    private void addProgressMessage(final MessageData message, final int generation) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addProgressMessage(message, generation);
                }
            });
            return;
        }
        if (generation != progressGeneration) {
            return;
        }
        // Later updates overwrite the progress row instead of adding rows, so only one progress
        // line is shown.
        if (activeProgress) {
            try {
                lock.lock();
                replaceLastRow(message);
                fireTableDataChanged();
            } finally {
                lock.unlock();
            }
        } else {
            // The first update adds an ordinary row, which addMessage inserts at once because this
            // is already the event dispatch thread.
            addMessage(message);
            activeProgress = true;
        }
    }
    
    public MessageData removeProgressMessage() {
        if (!SwingUtilities.isEventDispatchThread()) {
            final MessageData[] result = new MessageData[1];
            try {
                // Blocks the calling thread until the removal has run on the event dispatch
                // thread, so the removed row can be returned. If the wait is interrupted, the flag
                // is restored and the result may be null. A failure inside the removal is rethrown
                // as IllegalStateException.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        result[0] = removeProgressMessage();
                    }
                });
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
            return result[0];
        }
        MessageData messageData = null;
        // Advanced before the check below, so queued requests are dropped even when no progress
        // row exists.
        progressGeneration++;
        if (activeProgress) {
            try {
                lock.lock();
                messageData = removeLastRow();
                fireTableDataChanged();
            } finally {
                lock.unlock();
            }
            activeProgress = false;
        }
        return messageData;
    }
    
    public void addMessage(final MessageData message) {
        // Off the event dispatch thread the insert is queued, so getRowCount may not include the
        // new row yet when this returns.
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
            addRow(message);
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }
    
    public Collection<String> getRawMessages() {
        final List<String> list = new ArrayList<>();
        try {
            lock.lock();
            for (final MessageData value : indexes) {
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
    
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        try {
            lock.lock();
            final MessageData data = indexes.get(rowIndex);
            switch (columnIndex) {
                case DATE:
                    // Rows without a date show their title instead, and an empty string when both
                    // are missing. Dates use a year-to-millisecond pattern.
                    if (data.getDate() != null)
                        return data.getDate().format(DF);
                    else if (data.getTitle() != null)
                        return data.getTitle();
                    return "";
                case SEVERITY:
                    return data.getSeverity();
                case MESSAGE:
                    return data.getMessage();
            }
        } finally {
            lock.unlock();
        }
        // Reached only for a column index outside the three known ones.
        return null;
    }
    
    /**
     * For FIRST the new message goes to index 0 and the oldest row at the end is trimmed.
     * Otherwise it is appended and the oldest row at index 0 is trimmed.
     */
    private void addRow(final MessageData message) {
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
     * The "last row" is the most recently inserted one: index 0 for FIRST and the end otherwise.
     * An empty list yields null here and is left unchanged by replaceLastRow.
     */
    private MessageData removeLastRow() {
        if (order == InsertOrder.FIRST) {
            if (indexes.size() > 0) {
                return indexes.remove(0);
            }
        } else {
            if (indexes.size() > 0) {
                return indexes.remove(indexes.size() - 1);
            }
        }
        return null;
    }
    
    private void replaceLastRow(final MessageData message) {
        if (order == InsertOrder.FIRST) {
            if (indexes.size() > 0) {
                indexes.set(0, message);
            }
        } else {
            if (indexes.size() > 0) {
                indexes.set(indexes.size() - 1, message);
            }
        }
    }
    
    public Lock getLock() {
        return lock;
    }
    
    /**
     * Reads without locking, so callers must hold getLock(), as DefaultCellRenderer does.
     */
    public Constants.Severity getSeverity(final int rowIndex) {
        return indexes.get(rowIndex).getSeverity();
    }
    
}
