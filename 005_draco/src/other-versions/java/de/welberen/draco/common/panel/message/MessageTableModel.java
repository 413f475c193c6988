/*
 * Holds message rows in a list guarded by a lock and serves them to a JTable as date, severity and
 * message columns. Adds and progress changes called off the event dispatch thread are moved onto
 * it with invokeLater, then change the list under the lock and fire a full data-changed event. One
 * row at a time can act as a progress row, tracked by object identity, that is replaced in place
 * on each update and removed on request. The order given at construction fixes whether rows go to
 * the top or the bottom, and the list is trimmed to stay below ROW_MAX.
 */
package de.welberen.draco.common.panel.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class MessageTableModel extends AbstractTableModel {

    /**
     * The list never keeps ROW_MAX rows: addRow trims as soon as the size reaches it, so at most
     * 99,999 remain.
     */
    private static final int ROW_MAX = 100000;

    public static final int DATE = 0;
    public static final int SEVERITY = 1;
    public static final int MESSAGE = 2;

    /**
     * Header texts come from Bundle, in the index order DATE, SEVERITY, MESSAGE that getColumnName
     * relies on.
     */
    private final static String[] COLUMN_NAMES = new String[]{
        Bundle.MessageTableModel_column_date_text(),
        Bundle.MessageTableModel_column_severity_text(),
        Bundle.MessageTableModel_column_message_text()
    };
    /**
     * Guards indexes. It is reentrant, so a caller holding it through getLock can still call
     * getRowCount or getValueAt.
     */
    private final Lock lock = new ReentrantLock();

    private final List<MessageData> indexes;

    /**
     * FIRST puts new rows at index 0; any other value appends them.
     */
    private Constants.InsertOrder order;

    /**
     * The row currently shown as the progress row, found by identity; null while none is shown.
     * While set, the progress row is replaced in place instead of added again.
     */
    private MessageData progressMessage;

    public MessageTableModel(Constants.InsertOrder order) {
        indexes = new ArrayList<MessageData>(100);
        this.order = order;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public final Class getColumnClass(final int columnIndex) {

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
     * The first call adds a row; later calls overwrite that progress row until removeProgressMessage
     * is called.
     */
    public void addProgressMessage(final MessageData message) {
       // Off the event dispatch thread the call re-enters itself there, so progressMessage is only
       // read and written on that thread.
       if (!SwingUtilities.isEventDispatchThread()) {
           SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                   addProgressMessage(message);
               }
           });
           return;
       }
       // If the row is no longer in the list, as after clear or trimming at ROW_MAX, nothing is
       // replaced and progressMessage keeps its old object.
       if (progressMessage != null) {
           try {
               lock.lock();
               replaceProgressRow(message);
               fireTableDataChanged();
           } finally {
               lock.unlock();
           }
       } else {
            // Set before addMessage so the next update finds this row by identity. Since this
            // already runs on the event dispatch thread, addMessage inserts the row at once.
            progressMessage = message;
            addMessage(message);
       }
    }
    
    /**
     * Runs on the event dispatch thread, like addProgressMessage, so a call from another thread is
     * queued behind the progress updates sent before it.
     */
    public void removeProgressMessage() {
       if (!SwingUtilities.isEventDispatchThread()) {
           SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                   removeProgressMessage();
               }
           });
           return;
       }
       // Without a progress row this does nothing, so repeated calls have no effect.
       if (progressMessage != null) {
            try {
                lock.lock();
                removeProgressRow();
                fireTableDataChanged();
            } finally {
                lock.unlock();
            }
       }
    }
    
    public void addMessage(final MessageData message) {
        // From the event dispatch thread the row is added at once. From any other thread it
        // appears only when the queued task runs.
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
     * Builds a new list of toString values under the lock, so the caller can iterate it while rows
     * keep changing.
     */
    public Collection<String> getRawMessages() {
        List<String> list = new ArrayList<String>();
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
     * Unlike the add methods, clear runs on the calling thread and leaves progressMessage set.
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
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        try {
            lock.lock();
            // A row index outside the list throws IndexOutOfBoundsException, and an unknown column
            // gives null.
            MessageData data = indexes.get(rowIndex);
            switch (columnIndex) {
                case DATE:
                    return data.getDate();
                case SEVERITY:
                    return data.getSeverity();
                case MESSAGE:
                    return data.getMessage();
                default:
                    return null;
            }
        } finally {
            lock.unlock();
        }
    }

    private void addRow(MessageData message) {
         // With FIRST at 99,999 rows, a new message goes to index 0, the size reaches 100,000 and
         // the last and oldest row is dropped. With the other order the row is appended and the
         // oldest row, at index 0, is dropped.
         if (order == Constants.InsertOrder.FIRST) {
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
     * Clears progressMessage even when the row is not found, so the next addProgressMessage starts
     * a fresh row.
     */
    private void removeProgressRow() {
        int idx = indexOfProgress();
        if (idx >= 0) {
            indexes.remove(idx);
        }
        progressMessage = null;
    }
    
    private void replaceProgressRow(MessageData message) {
        int idx = indexOfProgress();
        if (idx >= 0) {
            indexes.set(idx, message);
            progressMessage = message;
        }
    }

    /**
     * Linear scan with ==, so only the exact object stored as progressMessage matches, never an
     * equal copy.
     */
    private int indexOfProgress() {
        for (int i = 0; i < indexes.size(); i++) {
            if (indexes.get(i) == progressMessage) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Exposes the lock that every list change here takes, so callers can hold it across several
     * reads.
     */
    public Lock getLock() {
        return lock;
    }

    public Constants.Severity getSeverity(int rowIndex) {
        return indexes.get(rowIndex).getSeverity();
    }

}
