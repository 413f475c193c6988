/*
 * Shows the I/O board firmware update log entries held by the switch data model as a four-column
 * Swing table of slot, timestamp, type and message. The constructor subscribes to the log
 * container's change events and refreshes every attached view on the event dispatch thread. When
 * an event arrives on another thread, the refresh is queued there with invokeLater. Row count and
 * cell values are read from the container's item list on each call, so they always show its
 * current contents. clear empties the container and fires the refresh itself.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateIoBoardLogData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessages;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.ClearableTableModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class LogModel extends AbstractTableModel implements ClearableTableModel {

    /**
     * SimpleDateFormat keeps mutable state, so this single instance is only used inside
     * getValueAt, which is synchronized on the model.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private FirmwareUpdateMessages<FirmwareUpdateIoBoardLogData> messages;


    public LogModel(TeraSwitchDataModel model) {
        messages = model.getFirmwareUpdateIoBoardLogData();
        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Swing listeners such as JTable must be notified on the event dispatch thread,
                // but the container may fire from whatever thread changed it.
                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fireTableDataChanged();
                        }
                    });
                } else {
                    fireTableDataChanged();
                }
            }
        });
    }

    @Override
    public int getRowCount() {
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount() {
        // Fixed at four, matching the cases 0 to 3 handled by getColumnName and getValueAt.
        return 4;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only column 0 is reported as Integer. Every other index, including out-of-range ones,
        // falls back to String.
        Class c;
        switch (columnIndex) {
            case 0:
                c = Integer.class;
                break;
            case 1:
                c = String.class;
                break;
            case 2:
                c = String.class;
                break;
            case 3:
                c = String.class;
                break;
            default:
                c = String.class;
                break;
        }
        return c;
    }

    @Override
    public String getColumnName(int column) {
        String n;
        switch (column) {
            case 0:
                n = "Slot";
                break;
            case 1:
                n = "Date";
                break;
            case 2:
                n = "Type";
                break;
            case 3:
                n = "Message";
                break;
            default:
                // An index outside 0 to 3 gets an empty header rather than an exception.
                n = "";
                break;
        }
        return n;
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        Object result;
        switch(columnIndex) {
            case 0:
                // rowIndex is a model index into the live item list, so it must be below the
                // current getRowCount or the list lookup fails.
                result = messages.getItems().get(rowIndex).getSlot();
                break;
            case 1:
                // The pattern keeps millisecond precision, so entries logged within the same
                // second can still be told apart.
                result = df.format(messages.getItems().get(rowIndex).getDate());
                break;
            case 2:
                result = messages.getItems().get(rowIndex).getType();
                break;
            case 3:
                result = messages.getItems().get(rowIndex).getMessage();
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    @Override
    public synchronized void clear() {
        messages.clear();
        // Fired directly on the caller's thread, unlike the listener path, so clear is meant to be
        // called from the event dispatch thread.
        fireTableDataChanged();
    }
}
