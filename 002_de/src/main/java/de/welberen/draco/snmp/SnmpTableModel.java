package de.welberen.draco.snmp;

import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.snmp.data.SnmpData;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The table model for the Trap Table.
 * 
 */
public final class SnmpTableModel extends AbstractTableModel {
    private static final int ROW_MAX = 100000; //max row count
    
    /**
     * These indexes must match the order of COLUMN_NAMES. Filters also refer to columns by these
     * values.
     */
    public static final int DATE = 0;
    public static final int UPTIME = 1;
    public static final int HOST = 2;
    public static final int TYPEOFTRAP = 3;
    public static final int MESSAGE = 4;
    public static final int SNMPVERSION = 5;
    public static final int STATUS = 6;
    
    private static final String[] COLUMN_NAMES = new String[]{
        Bundle.SNMPTableModel_column_date(),
        Bundle.SNMPTableModel_column_uptime(),
        Bundle.SNMPTableModel_column_host(),
        Bundle.SNMPTableModel_column_typeoftrap(),
        Bundle.SNMPTableModel_column_message(),
        Bundle.SNMPTableModel_column_snmpversion(),
        Bundle.SNMPTableModel_column_status()
    };
    
    private final Lock lock = new ReentrantLock();
    private final List<SnmpData> indexes; //the list of snmp data objects
    private final List<SnmpData> pausedIndexes; //the list of snmp data objects when table updates are paused
    private boolean paused = false;
     
    /**
     * Creates a new instance of SnmpTableModel
     */
    public SnmpTableModel() {
        this.indexes = new ArrayList<>(100);
        this.pausedIndexes = new ArrayList<>(100);
    }
    
    /**
     * The name of the column
     *
     * @param columnIDX the index of the column
     * @return the name
     */
    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }
    
    /**
     * A mapping of the columns to their data types
     *
     * @param columnIndex the index of the column
     * @return the data type
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        // SNMPVERSION has no case, so it falls back to the superclass and is typed Object.
        Class columnClass;
        switch (columnIndex) {
            case DATE:
                columnClass = Date.class;
                break;
            case UPTIME:
                columnClass = String.class;
                break;
            case HOST:
                columnClass = String.class;
                break;
            case TYPEOFTRAP:
                columnClass = String.class;
                break;
            case MESSAGE:
                columnClass = String.class;
                break;
            case STATUS:
                columnClass = SnmpData.Status.class;
                break;
            default:
                columnClass = super.getColumnClass(columnIndex);
        }
        return columnClass;
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    /**
     * The Row count
     *
     * @return the row count
     */
    @Override
    public int getRowCount() {
        try {
            lock.lock();
            return indexes.size();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * The column count
     *
     * @return the column count
     */
    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }
    
    /**
     * Add a new message to the table. It is added to the top of the table.
     *
     * @param message the message
     */
    public void addMessage(final SnmpData message) {
        // Adds are always run on the event thread so table events fire there. Called from another
        // thread, this returns before the row exists.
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
    
    private void addMessageImpl(final SnmpData message) {
        try {
            lock.lock();
            if (!paused) {
                addRow(message);
            } else {
                pausedIndexes.add(message);
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Add a list of new rows to the table.
     *
     * @param messages Messages to add
     */
    public void addMessages(final List<SnmpData> messages) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addMessagesImpl(messages);
                }
            });
        } else {
            addMessagesImpl(messages);
        }
    }
    
    /**
     * Add a list of new rows to the table. The EDT has to block until the end of the iteration and the acquired lock has to block all
     * read write access until the end of the iteration as well. That is why we are grouping all of the messages together.
     *
     * @param messages Messages to add
     */
    private void addMessagesImpl(List<SnmpData> messages) {
        try {
            lock.lock();
            if (!paused) {
                // The wait cursor is shown only while rows are inserted, not while they are
                // buffered.
                SwingHelper.setCursor(Cursor.WAIT_CURSOR);
                for (SnmpData message : messages) {
                    addRow(message);
                }
                SwingHelper.setCursor(Cursor.DEFAULT_CURSOR);
            } else {
                for (SnmpData message : messages) {
                    pausedIndexes.add(message);
                }
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Clear all rows
     */
    public void clear() {
        // Buffered paused messages are dropped too. The paused state is left unchanged.
        try {
            lock.lock();
            indexes.clear();
            pausedIndexes.clear();
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Holding this lock across several calls keeps rows from changing between them, for example
     * between getRowCount and getValueAt. The lock is reentrant, so model methods still work while
     * it is held.
     */
    public Lock getLock() {
        return lock;
    }
    
    /**
     * Return a value at a coordinate
     *
     * @param rowIndex    the row
     * @param columnIndex the column
     * @return the value or NULL if the column is unknown
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            lock.lock();
            // An out-of-range row throws IndexOutOfBoundsException.
            final SnmpData message = indexes.get(rowIndex);
            switch (columnIndex) {
                case DATE:
                    return message.getDate();
                case UPTIME:
                    return message.getUptime();
                case HOST:
                    return message.getHost();
                case TYPEOFTRAP:
                    return message.getTypeOfTrap();
                case MESSAGE:
                    return message.getTrapMessage();
                case SNMPVERSION:
                    return message.getSNMPVersion();
                case STATUS:
                    return message.getStatus();
                default:
                    return null;
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Method for changing the Pause - the table is still listening but table is not being updated with new rows.
     * <p>
     * @param paused the paused state
     */
    public void setPause(boolean paused) {
        // Buffered messages are replayed in arrival order, each at the top, so the last one
        // received ends up on row 0, as if the table had never been paused. The row limit is
        // applied only during this replay.
        try {
            lock.lock();
            this.paused = paused;
            //we unpause, add the rows from pausedIndexes and clear it
            if (!paused) {
                for (SnmpData message : pausedIndexes) {
                    addRow(message);
                }
                pausedIndexes.clear();
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * New messages go to index 0, so row 0 is always the newest and the last row the oldest.
     * Callers must hold the lock and be on the event thread, since table events fire from here.
     */
    private void addRow(SnmpData message) {
        indexes.add(0, message);
        fireTableRowsInserted(0, 0);
        //if we reach the max row count, delete the oldest row
        if (indexes.size() == ROW_MAX) {
            final int index = indexes.size() - 1;
            indexes.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }
    
    public boolean isPaused() {
        return this.paused;
    }
}
