/*
 * Shows extender firmware upload messages in a five-column Swing table (Date, Slot, Name, FW Type,
 * Status), one row per message in the switch model's upload message collection. The constructor
 * registers a listener that turns every collection change into a full refresh on the event
 * dispatch thread. The switch model is used only to fetch the collection and is not kept. Every
 * cell is read straight from its message, with no lookups elsewhere.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessages;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.ClearableTableModel;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class IOExtenderFirmwareUploadProtocolModel extends AbstractTableModel implements ClearableTableModel {

    /**
     * Collection taken from the switch model; its items are the rows and its changes trigger
     * refreshes.
     */
    private FirmwareUpdateMessages<FirmwareUpdateMessageData> messages;

    /**
     * Formats the Date column down to milliseconds.
     */
    private final DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public IOExtenderFirmwareUploadProtocolModel(TeraSwitchDataModel model) {
        messages = model.getExtenderFirmwareUploadMessageData();
        // Registered once per instance, so each change to the collection causes one full table
        // refresh.
        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                // Changes reported off the event dispatch thread hand the refresh to that thread.
                if (!SwingUtilities.isEventDispatchThread()) {
                    // Table events must reach listeners on the event dispatch thread, so the
                    // refresh is queued there.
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
        // Only empties the collection; unlike clear it fires no table event itself.
        messages.clear();
    }

    @Override
    public int getRowCount() {
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount() {
        // Fixed at 5, so it must match the cases in getColumnName, getColumnClass and getValueAt.
        return 5;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Every column is declared String except Status, which is typed with the update state
        // enum.
        Class clazz;
        switch (columnIndex) {
            case 0:
                clazz = String.class;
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
            case 4:
                clazz = FirmwareUpdateException.UpdateState.class;
                break;
            default:
                clazz = String.class;
        }
        return clazz;
    }

    @Override
    public String getColumnName(int column) {
        // An index outside 0..4 yields an empty header instead of an exception.
        String columnName;
        switch (column) {
            case 0:
                columnName = "Date";
                break;
            case 1:
                columnName = "Slot";
                break;
            case 2:
                columnName = "Name";
                break;
            case 3:
                columnName = "FW Type";
                break;
            case 4:
                columnName = "Status";
                break;
            default:
                columnName = "";
        }
        return columnName;
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        Object value;
        switch (columnIndex) {
            case 0:
                value = messages.getItems().get(rowIndex).getDate().toString(df);
                break;
            case 1:
                // Slot shows the message's stored index unchanged.
                value = messages.getItems().get(rowIndex).getIndex();
                break;
            case 2:
                value = messages.getItems().get(rowIndex).getName();
                break;
            case 3:
                value = messages.getItems().get(rowIndex).getType();
                break;
            case 4:
                value = messages.getItems().get(rowIndex).getUpdateState();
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
