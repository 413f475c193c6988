/*
 * Table model that shows the extender firmware update log kept by the switch data model. It has
 * six read-only columns: time stamp, ID, extender name, port index, firmware type and update
 * state. Rows are read straight from the shared message list on each call, so the row count
 * follows that list without a copy. A change listener on the list refreshes the table, and it
 * moves the notification onto the Swing event thread when the change arrives from another thread.
 */
package de.welberen.draco.tera.firmware.extender;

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

public class ExtenderFirmwareUpdateProtocolModel extends AbstractTableModel
        implements ClearableTableModel
{
    private FirmwareUpdateMessages<FirmwareUpdateMessageData> messages;
    /**
     * Millisecond time stamp for the Date column. SimpleDateFormat keeps internal state, and
     * getValueAt, its only user here, is synchronized.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public ExtenderFirmwareUpdateProtocolModel(TeraSwitchDataModel model)
    {
        messages = model.getExtenderFirmwareUpdateMessageData();
        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Table events must be fired on the event dispatch thread, so changes from other
                // threads are queued with invokeLater instead of being fired directly.
                if (!SwingUtilities.isEventDispatchThread())
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fireTableDataChanged();
                        }
                    });
                }
                else
                {
                    fireTableDataChanged();
                }
            }
        });
    }

    @Override
    public int getRowCount()
    {
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount()
    {
        return 6;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        Class clazz;
        switch (columnIndex)
        {
            case 0: clazz = String.class; break;
            case 1: clazz = Integer.class; break; // ID
            case 2: clazz = String.class; break;
            case 3: clazz = Integer.class; break; // Index
            case 4: clazz = String.class; break;
            // The column class is UpdateState, so JTable can pick a renderer for the Status column
            // by this type.
            case 5: clazz = FirmwareUpdateException.UpdateState.class; break;
            default: clazz = String.class;
        }
        return clazz;
    }

    @Override
    public String getColumnName(int column)
    {
        String columnName;
        switch (column)
        {
            case 0: columnName = "Date"; break;
            case 1: columnName = "ID"; break;
            case 2: columnName = "Extender"; break;
            case 3: columnName = "Port"; break;
            case 4: columnName = "FW Type"; break;
            case 5: columnName = "Status"; break;
            default: columnName = "";
        }
        return columnName;
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex)
    {
        Object value;
        switch (columnIndex)
        {
            case 0: value = df.format(messages.getItems().get(rowIndex).getDate()); break;
            // An ID or index of -1 becomes null, which leaves the cell empty; for example, a
            // message with ID -1 and index 3 shows a blank ID and 3 under Port.
            case 1: value = messages.getItems().get(rowIndex).getId() == -1 ? null : messages.getItems().get(rowIndex).getId(); break;
            case 2: value = messages.getItems().get(rowIndex).getName(); break;
            case 3: value = messages.getItems().get(rowIndex).getIndex() == -1 ? null : messages.getItems().get(rowIndex).getIndex(); break;
            case 4: value = messages.getItems().get(rowIndex).getType(); break;
            case 5: value = messages.getItems().get(rowIndex).getUpdateState(); break;
            // Columns outside 0 to 5 yield an empty string, which matches the empty name and the
            // String class given above.
            default: value = "";
        }
        return value;
    }

    /**
     * Empties the shared message list; the change listener reports it to the table.
     */
    @Override
    public void destroy() {
        messages.clear();
    }

    /**
     * Unlike destroy, this fires the table event itself. It holds the model's lock, so no
     * getValueAt call runs while the list is being cleared.
     */
    @Override
    public synchronized void clear()
    {
        messages.clear();
        fireTableDataChanged();
    }
}
