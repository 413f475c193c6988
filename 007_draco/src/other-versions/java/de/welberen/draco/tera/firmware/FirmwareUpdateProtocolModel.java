/*
 * Table model over the switch model's firmware update messages, with five columns: date, board,
 * slot, firmware type and status. A change listener on the messages fires a full table refresh,
 * moved onto the EDT when needed. Every cell is read from messages.getItems() by row index at the
 * time it is requested. destroy and clear both empty the messages; only clear fires a table event
 * itself.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessages;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FirmwareUpdateProtocolModel extends AbstractTableModel implements ClearableTableModel {

    private FirmwareUpdateMessages<FirmwareUpdateMessageData> messages;
    /**
     * Formats dates as year-month-day, then hours:minutes:seconds with milliseconds, in 24-hour
     * time.
     */
    private final DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public FirmwareUpdateProtocolModel(final TeraSwitchDataModel model) {
        messages = model.getFirmwareUpdateMessageData();

        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Swing table events must fire on the EDT, so a notification from another thread
                // is re-posted with invokeLater.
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
        // Empties the messages but does not itself notify the table.
        messages.clear();
    }

    @Override
    public int getRowCount() {
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declares Integer for the slot column and the update state type for the status column, so
        // the table renderers can handle those values by type. Column indices outside 0 to 4
        // report String.
        return switch (columnIndex) {
            case 0 ->
                String.class;
            case 1 ->
                String.class;
            case 2 ->
                Integer.class;
            case 3 ->
                String.class;
            case 4 ->
                FirmwareUpdateException.UpdateState.class;
            default ->
                String.class;
        };
    }

    @Override
    public String getColumnName(int column) {
        return switch (column) {
            case 0 ->
                "Date";
            case 1 ->
                "Board (Type)";
            case 2 ->
                "Slot";
            case 3 ->
                "FW Type";
            case 4 ->
                "Status";
            default ->
                "";
        };
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        // Every call fetches getItems() again, so rowIndex must stay below the current
        // getRowCount(). Indices outside 0 to 4 return an empty string.
        return switch (columnIndex) {
            case 0 ->
                messages.getItems().get(rowIndex).getDate().toString(df);
            case 1 ->
                messages.getItems().get(rowIndex).getName();
            case 2 ->
                messages.getItems().get(rowIndex).getIndex();
            case 3 ->
                messages.getItems().get(rowIndex).getType();
            case 4 ->
                messages.getItems().get(rowIndex).getUpdateState();
            default ->
                "";
        };
    }

    @Override
    public synchronized void clear() {
        // Fires the table event directly after clearing, so an open table empties at once.
        messages.clear();
        fireTableDataChanged();
    }
}
