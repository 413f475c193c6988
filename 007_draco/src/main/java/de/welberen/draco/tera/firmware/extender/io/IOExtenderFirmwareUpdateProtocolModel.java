/*
 * Shows extender firmware update messages in a Swing table, one row per message in the switch
 * model's parallel extender update message collection. The constructor subscribes to that
 * collection, and every change is turned into a full table refresh on the event dispatch thread.
 * Date, Port and Status cells are read straight from the message. ID, Extender and FW Type cells
 * use the message's port index to look up configuration or version data in the switch model, which
 * is held only through a weak reference. The destroy method empties the collection and drops that
 * reference.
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

import java.lang.ref.WeakReference;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class IOExtenderFirmwareUpdateProtocolModel extends AbstractTableModel implements ClearableTableModel {

    /**
     * Collection taken from the switch model; its items are the rows and its change events drive
     * table refreshes.
     */
    private FirmwareUpdateMessages<FirmwareUpdateMessageData> messages;
    /**
     * Weak reference, so this table model does not keep the switch model alive; get() returns null
     * once the model is collected or after destroy.
     */
    private WeakReference<TeraSwitchDataModel> refModel;
    /**
     * Formats the Date column down to milliseconds; Joda formatters are immutable, so one instance
     * serves every row.
     */
    private final DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Header texts; column count comes from this array's length, so its order must match the cases
     * in getColumnClass and getValueAt.
     */
    private static final String[] COLUMNNAMES = new String[]{"Date", "ID", "Extender", "Port", "FW Type", "Status"};

    public IOExtenderFirmwareUpdateProtocolModel(TeraSwitchDataModel model) {
        this.refModel = new WeakReference<TeraSwitchDataModel>(model);
        messages = model.getParallelExtenderFirmwareUpdateMessageData();
        messages.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Changes reported off the event dispatch thread hand the refresh to that thread.
                if (!SwingUtilities.isEventDispatchThread()) {
                    // Table listeners expect events on the event dispatch thread, so the refresh
                    // is queued there instead of fired from the notifying thread.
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
        // Empties the message collection first, while the model reference is still set, then
        // releases the weak reference.
        messages.clear();
        if (refModel != null) {
            refModel.clear();
            refModel = null;
        }
    }

    @Override
    public int getRowCount() {
        // Row count follows the collection's size at the time of the call, so a refresh is needed
        // after each change.
        return messages.getItems().size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNNAMES.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // JTable picks default renderers and sorting by these classes; ID and Port are declared
        // Integer.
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
                // The Status column is typed with the update state enum so a renderer registered
                // for that type can draw it.
                clazz = FirmwareUpdateException.UpdateState.class;
                break;
            default:
                clazz = String.class;
        }
        return clazz;
    }

    @Override
    public String getColumnName(int column) {
        // No bounds check: an index outside 0..5 throws ArrayIndexOutOfBoundsException.
        return COLUMNNAMES[column];
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        Object value;
        switch (columnIndex) {
            case 0:
                value = messages.getItems().get(rowIndex).getDate().toString(df);
                break;
            case 1: {
                // The message index is a 1-based port number while port data is looked up 0-based,
                // so index 5 reads port data 4.
                int port = messages.getItems().get(rowIndex).getIndex() - 1;
                // If the port has no extender the cell shows an empty string instead of an id.
                ExtenderData extenderData = refModel.get().getConfigData().getPortData(port).getExtenderData();
                if (extenderData != null) {
                    value = extenderData.getId();
                } else {
                    value = "";
                }
                break;
            }
            case 2: {
                int port = messages.getItems().get(rowIndex).getIndex() - 1;
                ExtenderData extenderData = refModel.get().getConfigData().getPortData(port).getExtenderData();
                if (extenderData != null) {
                    value = extenderData.getName();
                } else {
                    value = "";
                }
                break;
            }
            case 3:
                // The Port column shows the stored 1-based index unchanged.
                value = messages.getItems().get(rowIndex).getIndex();
                break;
            case 4: {
                try {
                    int port = messages.getItems().get(rowIndex).getIndex();
                    int module = messages.getItems().get(rowIndex).getId();
                    // Ids above 127 take the message's own type text; ids 0 to 127 ask the switch
                    // model for a version string.
                    if (module > 127) {
                        value = messages.getItems().get(rowIndex).getType();
                    } else {
                        try {
                            // The 1-based port becomes two values: (port - 1) / 8 + 1 and port % 8
                            // with 0 mapped to 8. Port 9 gives (2, 1) and port 16 gives (2, 8).
                            String versionString = refModel.get().getVersion((byte) ((port - 1) / 8 + 1), (byte) (port % 8 == 0 ? 8 : port % 8), (byte) module, true);
                            value = ModuleData.getVersionName(versionString);
                        } catch (BusyException ex) {
                            // While the switch reports busy, the cell shows "N/A" instead of a
                            // version.
                            value = "N/A";
                        }
                    }
                    break;
                } catch (ConfigException ex) {
                    String type = messages.getItems().get(rowIndex).getType();
                    if (type != null) {
                        value = type;
                    } else {
                        value = "";
                    }
                }
            }
            // Ends case 4 for the ConfigException path; the normal path already left through the
            // break inside the try.
            break;
            case 5:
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
        // Empties the collection, then fires a change so the table rereads and shows zero rows.
        messages.clear();
        fireTableDataChanged();
    }

}
