/*
 * Presents the extender firmware update log as a six-column Swing table, reading its rows straight
 * from the FirmwareUpdateMessages list that the TeraSwitchDataModel hands out. The constructor
 * registers a change listener on that list, so any reported change refreshes the table through
 * fireTableDataChanged, moved onto the event dispatch thread when the change comes from another
 * thread. Row count and cell values are read live from the list on every call, with no copy kept
 * here. Both clear and destroy empty that same list object.
 */
package de.welberen.draco.tera.firmware.extender;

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

/**
 * AbstractTableModel for the Protocol while updating extender firmware
 */
public class ExtenderFirmwareUpdateProtocolModel extends AbstractTableModel implements ClearableTableModel {

    /**
     * Reference to the data model's message list, not a copy; table rows are its items in list
     * order, and it is assigned only in the constructor.
     */
    private FirmwareUpdateMessages<FirmwareUpdateMessageData> messages;
    /**
     * Renders each message's date for column 0 down to milliseconds, so 9 seconds and 42 ms past
     * 13:05 ends in "13:05:09.042".
     */
    private final DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");


    /**
     * Creates the TableModel
     *
     * @param model the corresponding TeraSwitchDataModel
     */
    public ExtenderFirmwareUpdateProtocolModel(TeraSwitchDataModel model) {
        // The list is taken from the model passed in, so that model must be non-null and must
        // already return its message container.
        messages = model.getExtenderFirmwareUpdateMessageData();
        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Swing expects table model events on the event dispatch thread; a change reported
                // from a background update thread is queued with invokeLater, while one already on
                // that thread fires at once.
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

    /**
     * Empties the shared message list; the change listener reports it to the table.
     */
    @Override
    public void destroy() {
        messages.clear();
    }

    @Override
    public int getRowCount() {
        // The size is read on every call, so an empty list gives zero rows and new messages appear
        // after the next change event.
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount() {
        // The fixed count of 6 must match cases 0 to 5 in getColumnClass, getColumnName and
        // getValueAt.
        return 6;
    }


    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Integer for columns 1 and 3 lets JTable right-align them and sort them as numbers;
        // column 5 is typed as the UpdateState enum so that a renderer registered for that class
        // can draw it; any other index falls back to String.
        Class clazz;
        switch (columnIndex) {
            case 0:
                clazz = String.class;
                break;
            case 1:
                clazz = Integer.class;
                break;
            case 2:
                clazz = String.class;
                break;
            case 3:
                clazz = Integer.class;
                break;
            case 4:
                clazz = String.class;
                break;
            case 5:
                clazz = FirmwareUpdateException.UpdateState.class;
                break;
            default:
                clazz = String.class;
                break;
        }
        return clazz;
    }

    @Override
    public String getColumnName(int column) {
        // Header names are fixed English strings here, not lookups through Bundle.
        String columnName;
        switch (column) {
            case 0:
                columnName = "Date";
                break;
            case 1:
                columnName = "ID";
                break;
            case 2:
                columnName = "Extender";
                break;
            case 3:
                columnName = "Port";
                break;
            case 4:
                columnName = "FW Type";
                break;
            case 5:
                columnName = "Status";
                break;
            default:
                columnName = "";
                break;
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

                // An id of -1 becomes null, which the default renderer draws as an empty cell; an
                // id of 7 is shown as 7.
                value = messages.getItems().get(rowIndex).getId() == -1 ? null : messages.getItems().get(rowIndex).getId();
                break;
            case 2:
                value = messages.getItems().get(rowIndex).getName();
                break;
            case 3:
                // The port index follows the same rule: -1 gives an empty cell, any other value is
                // shown as a number.
                value = messages.getItems().get(rowIndex).getIndex() == -1 ? null : messages.getItems().get(rowIndex).getIndex();
                break;
            case 4:
                value = messages.getItems().get(rowIndex).getType();
                break;
            case 5:
                value = messages.getItems().get(rowIndex).getUpdateState();
                break;
            default:
                // Columns outside 0 to 5 read as an empty string, matching the empty header
                // returned for them.
                value = "";
                break;
        }
        return value;
    }

    @Override
    public synchronized void clear() {
        messages.clear();
        fireTableDataChanged();
    }
}
