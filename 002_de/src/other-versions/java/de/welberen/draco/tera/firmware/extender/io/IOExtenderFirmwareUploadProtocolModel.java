/*
 * Shows the switch model's extender firmware upload messages as a five-column Swing table of date,
 * slot, name, firmware type and update state. Unlike the update protocol model, every cell comes
 * straight from the stored message, with no further switch model lookup. A change listener on the
 * shared message list triggers a full redraw on the event dispatch thread. clear() empties that
 * shared list for all of its users.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessages;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.ClearableTableModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class IOExtenderFirmwareUploadProtocolModel extends AbstractTableModel implements ClearableTableModel {
    private FirmwareUpdateMessages<FirmwareUpdateMessageData> messages;
    private TeraSwitchDataModel model;
    /**
     * Only read inside the synchronized getValueAt, which keeps this non-thread-safe formatter to
     * one thread at a time.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Subscribes once to the upload message list. Events from other threads are moved onto the
     * event dispatch thread before the table is told to redraw.
     */
    public IOExtenderFirmwareUploadProtocolModel(TeraSwitchDataModel model) {
        this.model = model;
        messages = model.getExtenderFirmwareUploadMessageData();
        // syncing data over a listener on the model
        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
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
        // Must match the cases 0 to 4 handled in getColumnClass, getColumnName and getValueAt.
        return 5;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0 : return String.class;
            case 1 : return String.class;
            case 2 : return String.class;
            case 3 : return String.class;
            case 4 : return FirmwareUpdateException.UpdateState.class;
            default: return String.class;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0 : return "Date";
            case 1 : return "Slot";
            case 2 : return "Name";
            case 3 : return "FW Type";
            case 4 : return "Status";
            default : return "";
        }
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0 : return df.format(messages.getItems().get(rowIndex).getDate());
            // The stored index is shown as it is, with no 1-based to 0-based shift as in the
            // update model.
            case 1 : return messages.getItems().get(rowIndex).getIndex();
            case 2 : return messages.getItems().get(rowIndex).getName();
            case 3 : return messages.getItems().get(rowIndex).getType();
            case 4 : return messages.getItems().get(rowIndex).getUpdateState();
            default : return "";
        }
    }    
    
    @Override
    public synchronized void clear() {
        // Clearing the shared list removes the messages for every holder of that list; the direct
        // refresh makes this table empty at once.
        messages.clear();
        fireTableDataChanged();
    }

}
