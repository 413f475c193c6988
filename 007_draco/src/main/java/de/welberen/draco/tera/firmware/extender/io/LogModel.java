/*
 * Shows IO board firmware update log entries in a four-column Swing table (Slot, Date, Type,
 * Message), one row per entry in the switch model's IO board log collection. A listener registered
 * in the constructor turns every collection change into a full refresh on the event dispatch
 * thread. Cells are read straight from each entry, and clear or destroy empty the shared
 * collection.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateIoBoardLogData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessages;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.ClearableTableModel;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LogModel extends AbstractTableModel implements ClearableTableModel {

    /**
     * Formats the Date column down to milliseconds.
     */
    private final DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Log collection from the switch model; its items are the rows and its changes trigger
     * refreshes.
     */
    private FirmwareUpdateMessages<FirmwareUpdateIoBoardLogData> messages;
    
    public LogModel(TeraSwitchDataModel model) {
        messages = model.getFirmwareUpdateIoBoardLogData();
        // Each collection change leads to one full table refresh, queued onto the event dispatch
        // thread when reported from elsewhere.
        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                // Changes reported off the event dispatch thread hand the refresh to that thread.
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
    public void destroy() {
        // Only empties the collection; no table event is fired here, unlike clear.
        messages.clear();
    }

    @Override
    public int getRowCount() {
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount() {
        // Fixed at 4, so it must match the cases in getColumnName, getColumnClass and getValueAt.
        return 4;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Slot is typed Integer, so JTable uses its number renderer for it; the other columns are
        // text.
        Class clazz;
        switch( columnIndex ){
            case 0:
                clazz = Integer.class;
                break;
            case 1:
                clazz = String.class;
                break;
            case 2:
                clazz = String.class;
                break;
            case 3:
                clazz = String.class;
                break;
            default:
                clazz = String.class;
        }
        return clazz;
    }

    @Override
    public String getColumnName(int column) {
        String columnName;
        // Slot comes first here, whereas the protocol tables put Date first; an out-of-range index
        // yields an empty header.
        switch (column) {
            case 0:
                columnName = "Slot";
                break;
            case 1:
                columnName = "Date";
                break;
            case 2:
                columnName = "Type";
                break;
            case 3:
                columnName = "Message";
                break;
            default:
                columnName = "";
        }
        return columnName;
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        Object value;
        switch( columnIndex ){
            case 0:
                value = messages.getItems().get(rowIndex).getSlot();
                break;
            case 1:
                value = messages.getItems().get(rowIndex).getDate().toString(df);
                break;
            case 2:
                value = messages.getItems().get(rowIndex).getType();
                break;
            case 3:
                value = messages.getItems().get(rowIndex).getMessage();
                break;
            default:
                value = "";
                break;
        }
        return value;
    }
    
    @Override
    public synchronized void clear() {
        // Empties the collection, then fires a change so the table shows zero rows.
        messages.clear();
        fireTableDataChanged();
    }

}
