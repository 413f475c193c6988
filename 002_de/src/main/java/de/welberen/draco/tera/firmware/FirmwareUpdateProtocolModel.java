/*
 * Adapts the switch model's shared firmware-update message list to a five-column Swing table
 * showing date, board name, slot index, firmware type and update state. Rows are read live from
 * the list on every call, so nothing is cached here. The table learns of changes through a
 * listener that the constructor registers on the list, which fires a full data-changed event on
 * the event dispatch thread. clear empties the list and fires the event itself, while destroy only
 * empties it.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessages;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class FirmwareUpdateProtocolModel extends AbstractTableModel implements ClearableTableModel {

    /**
     * The same list object that the switch model holds, so any other code that adds to it or
     * clears it also changes this table.
     */
    private FirmwareUpdateMessages<FirmwareUpdateMessageData> messages;
    /**
     * SimpleDateFormat keeps mutable state, and getValueAt is synchronized so that this instance's
     * formatter is used by one thread at a time.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public FirmwareUpdateProtocolModel(final TeraSwitchDataModel model) {
        messages = model.getFirmwareUpdateMessageData();
        // Table events must fire on the EDT. Changes raised off the EDT are reposted there; a
        // change raised on the EDT itself fires directly.
        messages.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (! SwingUtilities.isEventDispatchThread()) {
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
        // The row count follows the list's current size, so callers must ask again after each
        // change event rather than keep the value.
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        Class clazz;
        switch (columnIndex) {
            // Column 0 falls through to column 1, so both report String; the date is already
            // turned into text in getValueAt before it reaches the table.
            case 0:
                // Date
            case 1:
                // Board (Type)
                clazz = String.class;
                break;
            case 2:
                // Index
                clazz = Integer.class;
                break;
            case 3:
                // FW Type
                clazz = String.class;
                break;
            // The status column carries the raw update-state enum, and the column's renderer
            // decides how it is shown.
            case 4:
                // Status
                clazz = FirmwareUpdateException.UpdateState.class;
                break;
            default:
                clazz = String.class;
        }
        return clazz;
    }

    @Override
    public String getColumnName(final int column) {
        String columnName;
        switch (column) {
            case 0:
                columnName = "Date";
                break;
            case 1:
                columnName = "Board (Type)";
                break;
            case 2:
                columnName = "Slot";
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
    public synchronized Object getValueAt(final int rowIndex, final int columnIndex) {
        Object value;
        // Each column fetches the row's item afresh. rowIndex is a model index, so a sorted or
        // filtered view has to convert its view row before calling.
        switch (columnIndex) {
            case 0:
                value = df.format(messages.getItems().get(rowIndex).getDate());
                break;
            case 1:
                value = messages.getItems().get(rowIndex).getName();
                break;
            case 2:
                value = messages.getItems().get(rowIndex).getIndex();
                break;
            case 3:
                value = messages.getItems().get(rowIndex).getType();
                break;
            case 4:
                value = messages.getItems().get(rowIndex).getUpdateState();
                break;
            default:
                value = "";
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

    @Override
    public synchronized void clear() {
        // Fires on whichever thread calls clear; the clear button calls it from the event dispatch
        // thread.
        messages.clear();
        fireTableDataChanged();
    }
}
