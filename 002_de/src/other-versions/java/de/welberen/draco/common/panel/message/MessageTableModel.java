/*
 * Keeps a capped list of timestamped severity messages as a read-only three-column Swing table
 * model, plus at most one progress row that is overwritten in place instead of growing. The
 * row-changing entry points addMessage and addProgressMessage move themselves onto the event
 * dispatch thread, and removeProgressMessage waits there for its removal, so activeProgress is
 * only tested and set on that thread by them. Most reads and writes of the row list run under one
 * reentrant lock, which getLock exposes. The progress row always sits at the newest end: index 0
 * for FIRST order, the last index otherwise.
 */
package de.welberen.draco.common.panel.message;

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
     * addRow drops the oldest row once the size reaches this cap, so after any add at most 99,999
     * rows remain; for example 99,999 rows plus one makes 100,000, and one is removed again.
     */
    private static final int ROW_MAX = 100000;

    public static final int DATE = 0;
    /**
     * Column indices shared by getColumnClass and getValueAt; COLUMN_NAMES must list its names in
     * this same order.
     */
    public static final int SEVERITY = DATE + 1;
    public static final int MESSAGE = SEVERITY + 1;
    private static final String[] COLUMN_NAMES = new String[]{Bundle.MessageTableModel_column_date_text(),
        Bundle.MessageTableModel_column_severity_text(), Bundle.MessageTableModel_column_message_text()};

    private final Lock lock = new ReentrantLock();
    private final List<MessageData> indexes;
    private final Constants.InsertOrder order;
    /**
     * True while a progress row sits at the newest end of the list; addMessageImpl and
     * removeLastRow rely on it to know which row to move or drop.
     */
    private boolean activeProgress = false;

    /**
     * Constructor.
     *
     * @param order Specifies where to add new messages.
     */
    public MessageTableModel(Constants.InsertOrder order) {
        indexes = new ArrayList<>(100);
        this.order = order;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        final Class columnClass;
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

    /**
     * Adding new progrss message to the model.
     *
     * @param message Message instance.
     */
    public void addProgressMessage(final MessageData message) {
        // Off the event dispatch thread the call re-posts itself and returns, so the progress rows
        // posted by one thread are applied in the order they were posted.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    addProgressMessage(message);
                }
            });
            return;
        }
        // The first call adds the row as a normal message; later calls replace it, so repeated
        // ticks animate one row instead of adding rows.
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
            // Set only after addMessage, so addMessageImpl does not treat the new row as a message
            // to slot behind an earlier progress row.
            activeProgress = true;
        }
    }

    /**
     * Delete last midified message from model.
     */
    public void removeProgressMessage() {
        final Runnable remove = new Runnable() {

            @Override
            public void run() {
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
        // invokeAndWait cannot be called from the event dispatch thread itself, hence the direct
        // run there; elsewhere the caller waits until the row is gone, so messages it posts next
        // are queued after the removal, and an interrupt or an exception from the runnable is only
        // printed.
        if (SwingUtilities.isEventDispatchThread()) {
            remove.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(remove);
            } catch (InterruptedException | InvocationTargetException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Adding new Message.
     *
     * @param message MessageData instance.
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

    /**
     * Adding new Message implementation.
     *
     * @param message Message
     */
    private void addMessageImpl(final MessageData message) {
        try {
            lock.lock();
            // A new message goes behind the progress row so that row stays newest; with FIRST
            // order [P, A] becomes [A], then [M, A], then [P, M, A].
            if (activeProgress) {
                final MessageData progress = removeLastRow();
                addRow(message);
                addRow(progress);
            } else {
                addRow(message);
            }
            // A full data-changed event is fired because rows may shift at both ends, including
            // the trim done by addRow.
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a list of all messages.
     *
     * @return Messages
     */
    public Collection<String> getRawMessages() {
        // The strings are built under the lock, so the caller gets a separate list that later
        // changes to the model do not touch.
        final List<String> list = new ArrayList<>();
        try {
            lock.lock();
            for (MessageData value : indexes) {
                list.add(value.toString());
            }
        } finally {
            lock.unlock();
        }
        return list;
    }

    /**
     * Clear messages.
     */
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
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            lock.lock();
            // An out-of-range rowIndex throws from the list, and the finally block still releases
            // the lock.
            MessageData message = indexes.get(rowIndex);

            switch (columnIndex) {
                case DATE:
                    return message.getDate();
                case SEVERITY:
                    return message.getSeverity();
                case MESSAGE:
                    return message.getMessage();
                default:
                    return null;
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * Adding message to model.
     *
     * @param message Message
     */
    private void addRow(final MessageData message) {
        // Either way the oldest row is dropped: FIRST inserts at index 0 and trims the tail, LAST
        // appends and trims index 0.
        if (order == Constants.InsertOrder.FIRST) {
            /* add message at the first row
             * and remove last row if max is reached */
            indexes.add(0, message);
            if (indexes.size() == ROW_MAX) {
                indexes.remove(indexes.size() - 1);
            }
        } else {
            /* add message as the last row
             * and remove first row if max is reached */
            indexes.add(message);
            if (indexes.size() == ROW_MAX) {
                indexes.remove(0);
            }
        }
    }

    /**
     * Removes last modified message from the model.
     *
     * @return The removed message
     */
    private MessageData removeLastRow() {
        // Mirrors addRow's insert position, removing the newest row; on an empty list the remove
        // throws.
        if (order == Constants.InsertOrder.FIRST) {
            return indexes.remove(0);
        } else {
            return indexes.remove(indexes.size() - 1);
        }
    }

    /**
     * Modify last message.
     *
     * @param message Message
     */
    private void replaceLastRow(MessageData message) {
        // Overwrites the same newest position that removeLastRow takes, leaving the size unchanged
        // so no trimming is needed.
        if (order == Constants.InsertOrder.FIRST) {
            indexes.set(0, message);
        } else {
            indexes.set(indexes.size() - 1, message);
        }
    }

    /**
     * Returns the used lock.
     *
     * @return Lock
     */
    public Lock getLock() {
        // The lock is reentrant, so a caller holding it across several model calls does not block
        // those calls.
        return lock;
    }

    /**
     * Returns the severity of the specified message.
     *
     * @param rowIndex Row index
     * @return Severity
     */
    public Constants.Severity getSeverity(int rowIndex) {
        // Returns the same severity value that getValueAt gives for the SEVERITY column of this
        // model row.
        return indexes.get(rowIndex).getSeverity();
    }
}
