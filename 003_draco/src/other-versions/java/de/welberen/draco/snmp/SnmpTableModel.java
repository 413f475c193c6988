/*
 * Holds received SNMP messages as a read-only Swing table with the newest row first, capped in
 * size. Each add is moved onto the Swing event thread, then taken under a shared lock that guards
 * both row lists and the pause flag. While paused, new messages wait in a second list, and on
 * resume they are replayed into the visible rows in the order they arrived.
 */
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

public final class SnmpTableModel extends AbstractTableModel {

    /**
     * The cap is checked after each insert: when the 100000th row is added, the oldest is removed
     * again, so at most 99999 rows stay visible.
     */
    private static final int ROW_MAX = 100000;
    /**
     * Column indexes used by both getColumnClass and getValueAt; their order must match
     * COLUMN_NAMES, which supplies the header text and the column count.
     */
    public final static int DATE = 0;
    public final static int UPTIME = 1;
    public final static int HOST = 2;
    public final static int TYPEOFTRAP = 3;
    public final static int MESSAGE =4;
    public final static int SNMPVERSION = 5;
    public final static int STATUS = 6;

    private final static String[] COLUMN_NAMES = new String[]{
        Bundle.SNMPTableModel_column_date(),
        Bundle.SNMPTableModel_column_uptime(),
        Bundle.SNMPTableModel_column_host(),
        Bundle.SNMPTableModel_column_typeoftrap(),
        Bundle.SNMPTableModel_column_message(),
        Bundle.SNMPTableModel_column_snmpversion(),
        Bundle.SNMPTableModel_column_status()
    };

    /**
     * Guards indexes, pausedIndexes and paused; getLock hands it out so a caller can hold it
     * across several reads and see a stable row list.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Visible rows, newest at index 0; table row numbers index straight into this list.
     */
    private final List<SnmpData> indexes;
    /**
     * Messages received while paused, oldest first, waiting for setPause(false).
     */
    private final List<SnmpData> pausedIndexes;

    private boolean paused = false;

    public SnmpTableModel() {
        indexes = new ArrayList<>(100);
        pausedIndexes = new ArrayList<>(100);
    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // SNMPVERSION has no case here, so the AbstractTableModel default, Object.class, is used
        // for it; STATUS is Integer because getValueAt returns the status ordinal.
        final Class columnClass;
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
                columnClass = Integer.class;
                break;
            default:
                columnClass = super.getColumnClass(columnIndex);
                break;
        }
        return columnClass;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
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
     * From any other thread the insert is only queued, so the row may not exist yet when this
     * returns; on the event thread it happens at once.
     */
    public void addMessage(final SnmpData message) {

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
     * The paused check and the insert happen under one lock, so a message cannot slip between
     * setPause flushing the queue and flipping the flag.
     */
    private void addMessageImpl(SnmpData message) {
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
     * Each message fires its own single-row insert event; the wait cursor covers the whole batch,
     * and the paused branch keeps the batch's order.
     */
    private void addMessagesImpl(List<SnmpData> messages) {
        try {
            lock.lock();
            if (!paused) {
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
     * Runs on the calling thread rather than being moved to the event thread, and empties the
     * paused queue as well as the shown rows.
     */
    public void clear() {
        try {
            lock.lock();
            indexes.clear();
            pausedIndexes.clear();
            fireTableDataChanged();
        } finally {
            lock.unlock();
        }
    }

    public Lock getLock() {
        return lock;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            lock.lock();
            // rowIndex must be below getRowCount, or ArrayList.get throws
            // IndexOutOfBoundsException.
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
                    return message.getStatus().ordinal();
            }
            // A column index outside 0..6 yields null.
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Each replayed message is inserted at index 0, so with A then B queued, B ends on top, the
     * same as if both had arrived unpaused.
     */
    public void setPause(boolean paused) {
        try {
            lock.lock();
            this.paused = paused;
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
     * Callers must already hold the lock; the insert event fires before any trim so row numbers
     * stay consistent for listeners.
     */
    private void addRow(SnmpData message) {
        indexes.add(0, message);
        fireTableRowsInserted(0, 0);
        if (indexes.size() == ROW_MAX) {
            int index = indexes.size() - 1;
            indexes.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }

    public boolean isPaused() {
        return paused;
    }

}
