/*
 * Presents the switch model's parallel extender firmware update messages as a six-column Swing
 * table of date, extender id, extender name, port, firmware type and update state. Rows are read
 * live from the shared message list on every getValueAt call, so the table never keeps its own
 * copy. The id, name and type columns go back to the switch model's port and version data for each
 * cell. A change listener on the message list redraws the whole table, moving the redraw onto the
 * event dispatch thread when needed. clear() empties the shared list itself, so every other user
 * of that list loses the messages too.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessages;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.ClearableTableModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class IOExtenderFirmwareUpdateProtocolModel extends AbstractTableModel implements ClearableTableModel {
    private FirmwareUpdateMessages<FirmwareUpdateMessageData> messages;
    private TeraSwitchDataModel model;
    /**
     * Used only inside the synchronized getValueAt, which matters because SimpleDateFormat is not
     * thread-safe; the pattern keeps milliseconds so closely spaced messages stay distinguishable.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Takes the message list from the switch model and registers the listener once; nothing here
     * removes it, so the list keeps a reference to this table model.
     */
    public IOExtenderFirmwareUpdateProtocolModel(TeraSwitchDataModel model) {
        this.model = model;
        messages = model.getParallelExtenderFirmwareUpdateMessageData();
        // syncing data over a listener on the model
        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Change events may come from a worker thread, while Swing table events must be
                // fired on the event dispatch thread. Off that thread the refresh is queued with
                // invokeLater; on it, the refresh fires at once so no extra delay is added.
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
        // Row count follows the live list size, so a row index from the table is only valid as
        // long as the list has not shrunk in the meantime.
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount() {
        // Must stay equal to the number of cases 0 to 5 in getColumnClass, getColumnName and
        // getValueAt.
        return 6;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0 : return String.class;
            case 1 : return Integer.class;
            case 2 : return String.class;
            case 3 : return Integer.class;
            case 4 : return String.class;
            case 5 : return FirmwareUpdateException.UpdateState.class;
            default: return String.class;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0 : return "Date";
            case 1 : return "ID";
            case 2 : return "Extender";
            case 3 : return "Port";
            case 4 : return "FW Type";
            case 5 : return "Status";
            default : return "";
        }
    }

    @Override
    public synchronized Object getValueAt(final int rowIndex, final int columnIndex) {
        switch (columnIndex) {
            case 0 : return df.format(messages.getItems().get(rowIndex).getDate());
            case 1 : 
                // The stored index is 1-based, while getPortData takes a 0-based port, so message
                // index 1 reads port 0. A port without extender data gives an empty cell instead
                // of a null.
                int port = messages.getItems().get(rowIndex).getIndex() - 1;
                ExtenderData extenderData = model.getConfigData().getPortData(port).getExtenderData();
                if (extenderData != null) {
                    return extenderData.getId();
                } else {
                    return "";
                }
            case 2 : 
                port = messages.getItems().get(rowIndex).getIndex() - 1;
                extenderData = model.getConfigData().getPortData(port).getExtenderData();
                if (extenderData != null) {
                    return extenderData.getName();
                } else {
                    return "";
                }
            case 3 : return messages.getItems().get(rowIndex).getIndex();
            case 4 :
                try {
                    port = messages.getItems().get(rowIndex).getIndex();
                    
                    final int module = messages.getItems().get(rowIndex).getId();                
                    // Ids above 0x7F use the type text stored in the message. Smaller ids fit into
                    // a signed byte unchanged and are looked up in the switch model instead.
                    if (module > 0x7F) {                        
                        return messages.getItems().get(rowIndex).getType();
                    } else {
                        try {
                            // Splits the 1-based index into a 1-based group of eight and a 1-based
                            // position within that group. For example, index 9 gives (8/8)+1 = 2
                            // and 9%8 = 1, so (2, 1); index 16 gives (15/8)+1 = 2, and because
                            // 16%8 = 0 the position is 8, so (2, 8).
                            final String versionString = model.getVersion((byte) ((port - 1) / 8 + 1), (byte) (((port % 8) == 0) ? 8 : (port % 8)), (byte) module, true);
                            return ModuleData.getVersionName(versionString);
                        } catch (BusyException ex) {
                            // A busy switch yields the placeholder "N/A" for this cell instead of
                            // failing the whole table repaint.
                            return "N/A";
                        }
                    }
                } catch (ConfigException ex) {
                    final String type = messages.getItems().get(rowIndex).getType();
                    if (type != null) {
                        return type;
                    } else {
                        return "";
                    }
                }
            case 5 : return messages.getItems().get(rowIndex).getUpdateState();
            default : return "";
        }
    }    
    
    @Override
    public synchronized void clear() {
        // Empties the shared message list and then refreshes directly. If the list's own listener
        // also fires, the table just redraws twice.
        messages.clear();
        fireTableDataChanged();
    }

}
