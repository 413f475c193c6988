/*
 * Backs a Swing table listing devices announced by a grid-info event handler found in the window
 * manager's lookup. Each announced GridData is wrapped and added only if its formatted hardware
 * address is not already listed, and the list is re-sorted by device name after every insertion.
 * One lock guards the row list, which is shared between the listener thread that adds rows and the
 * table methods that read them, and change notifications from the listener are posted to the Swing
 * event thread. The fifth column holds no value and is the only editable and enabled cell.
 */
package de.welberen.draco.multiviewer.common.devicefinder;

import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.multiviewer.datamodel.communication.GridInfoEventHandler;
import de.welberen.draco.multiviewer.datamodel.datacontainer.GridData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

public class DeviceFinderTableModel extends AbstractTableModel implements CellEnabledTableModel {

    private final static Logger LOG = Logger.getLogger(DeviceFinderTableModel.class.getName());

    /**
     * Column indexes used by getColumnName, getColumnClass and getValueAt; they must match the
     * order of COLUMN_NAMES.
     */
    public final static int DEVICE = 0;
    public final static int NAME = 1;
    public final static int ADDRESS = 2;
    public final static int MACADDRESS = 3;
    public final static int CONNECT = 4;

    /**
     * Header texts are read from resource bundles when the class loads, and the CONNECT header is
     * empty. The array length sets getColumnCount, so a new column needs both a constant and an
     * entry here.
     */
    private static final String[] COLUMN_NAMES = new String[] {
        NbBundle.getMessage(SystemConfigData.class, "SystemConfigData.SystemData.Device"),
        NbBundle.getMessage(SystemConfigData.class, "SystemConfigData.SystemData.Name"),
        NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData.Address"),
        NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData.MacAddress"),
        ""
    };

    /**
     * Holds the lambda registered with the handler in the constructor.
     */
    private PropertyChangeListener gridInfoListener;
    /**
     * Every read and write of rows goes through this lock, because rows are added on the handler's
     * thread and read by the table.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Entries are unique by formatted hardware address and ordered by device name.
     */
    private List<GridDataWrapper> rows = new ArrayList<>(20);
    private JTable table;

    public DeviceFinderTableModel() {
        super();

        // Rows are sorted by device name.
        final Comparator<GridDataWrapper> comparator = new Comparator<GridDataWrapper>() {
            @Override
            public int compare(GridDataWrapper gd1, GridDataWrapper gd2) {
                // Natural String order, which is case-sensitive: "Zeta" sorts before "alpha"
                // because uppercase letters have lower char values. compareTo needs both device
                // names to be non-null.
                return gd1.getDevicename().compareTo(gd2.getDevicename());
            }
        };

        // If no handler is registered, no listener is attached and the model stays empty.
        GridInfoEventHandler gieHandler = WindowManager.getInstance().getLookup().lookup(GridInfoEventHandler.class);

        if (gieHandler != null) {
            // Runs on whatever thread the handler fires on, and holds the lock while it checks,
            // inserts and sorts.
            gieHandler.addPropertyChangeListener(gridInfoListener = evt -> {
                try {
                    lock.lock();

                    boolean contains = false;
                    // The event's new value is expected to be a GridData; a value of any other
                    // type makes this cast throw.
                    final GridData newGridData = (GridData) evt.getNewValue();

                    // Formatted the same way as GridDataWrapper.getMacAddress, so a device
                    // announced twice yields one row. Later announcements do not refresh that
                    // row's name or address.
                    final String newMacAddress = HardwareAddressUtil.getAddressString(newGridData.getMacAddress());

                    for (final GridDataWrapper gridDataWrapper : rows) {
                        final String macAddress = gridDataWrapper.getMacAddress();

                        if (macAddress.equals(newMacAddress)) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        rows.add(new GridDataWrapper((GridData) evt.getNewValue()));

                        // sort again
                        Collections.sort(rows, comparator);

                        // Fired on the Swing event thread, after the list has been sorted.
                        SwingUtilities.invokeLater(this::fireTableDataChanged);
                    }
                } finally {
                    // Released in finally so that an exception from the cast or the formatting
                    // doesn't leave the lock held.
                    lock.unlock();
                }
            });

            // Fired on the constructing thread right after registration, while rows is still
            // empty.
            fireTableDataChanged();
        }
    }

    /**
     * Empties rows under the lock, then fires on the calling thread after releasing it, unlike the
     * listener path. A cleared device returns on its next announcement.
     */
    public void clear() {
        try {
            lock.lock();

            rows.clear();
        } finally {
            lock.unlock();
        }

        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public int getRowCount() {
        try {
            lock.lock();

            return rows.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case DEVICE:
                return String.class;
            case NAME:
                return String.class;
            case ADDRESS:
                return String.class;
            case MACADDRESS:
                return String.class;
            default:
                return JButton.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            lock.lock();

            final GridDataWrapper gridData = rows.get(rowIndex);

            switch (columnIndex) {
                case DEVICE:
                    return gridData.getDevicename();
                case NAME:
                    return gridData.getGridname();
                case ADDRESS:
                    return gridData.getAddress();
                case MACADDRESS:
                    return gridData.getMacAddress();
            }
        } finally {
            lock.unlock();
        }

        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (CONNECT == columnIndex) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCellEnabled(int rowIndex, int columnIndex) {
        return isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public JTable getTable() {
        return table;
    }

    @Override
    public void setTable(JTable table) {
        this.table = table;
    }

    /**
     * Read-only view whose address getters convert the raw GridData values to strings on each
     * call.
     */
    private static final class GridDataWrapper {

        private final GridData gridData;

        GridDataWrapper(final GridData gridData) {
            this.gridData = gridData;
        }

        public String getDevicename() {
            return gridData.getDevicename();
        }

        public String getGridname() {
            return gridData.getGridname();
        }

        public String getAddress() {
            return IpUtil.getAddressString(gridData.getAddress());
        }

        public String getMacAddress() {
            return HardwareAddressUtil.getAddressString(gridData.getMacAddress());
        }

    }

}
