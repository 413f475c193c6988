/*
 * Holds the rows for the device finder table, one per distinct MAC address, each wrapping a
 * GridData plus a master flag. Rows are added by a GridInfoEventHandler property listener, which
 * keeps the list sorted by device name. A GridMasterEventHandler notification sets the master flag
 * on rows that share the grid name. Both handlers are taken from the WindowManager lookup; if
 * either is absent its listener is simply not registered. A lock guards the list because events
 * arrive from other threads while Swing reads rows and the panel clears them from a background
 * thread.
 */
package de.welberen.draco.tera.common.devicefinder;

import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.table.model.CellEnabledTableModel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.communication.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

public class DeviceFinderTableModel extends AbstractTableModel implements CellEnabledTableModel {

    private final static Logger LOG = Logger.getLogger(DeviceFinderTableModel.class.getName());

    /**
     * Column indices; they match the order of COLUMN_NAMES and the order in which the panel adds
     * its columns.
     */
    public static final int DEVICE = 0;
    public static final int NAME = 1;
    public static final int ADDRESS = 2;
    public static final int MACADDRESS = 3;
    public static final int TYPE = 4;
    public static final int MASTER = 5;
    public static final int CONNECT = 6;

    /**
     * Header texts indexed by the column constants; the last entry is an empty header for the
     * button column, giving seven columns.
     */
    private final static String[] COLUMN_NAMES = new String[]{
        NbBundle.getMessage(
                SystemConfigData.class,
                "SystemConfigData.SystemData.Device"),
        NbBundle.getMessage(
                SystemConfigData.class,
                "SystemConfigData.SystemData.Name"),
        NbBundle.getMessage(
                NetworkData.class,
                "SystemConfigData.NetworkData.Address"),
        NbBundle.getMessage(
                NetworkData.class,
                "SystemConfigData.NetworkData.MacAddress"),
        Bundle.DeviceSearchTableModel_type(),
        Bundle.DeviceSearchTableModel_master(),
        ""};

    private PropertyChangeListener gridInfoListener;
    /**
     * Guards every read and write of rows; clear, getRowCount, getValueAt and both listeners take
     * it.
     */
    private final Lock lock = new ReentrantLock();
    private List<GridDataWrapper> rows = new ArrayList<>(20);

    /**
     * Stored only through the CellEnabledTableModel setter and getter; this class does not read it
     * itself.
     */
    private JTable table;

    @SuppressWarnings("OverridableMethodCallInConstructor")
    public DeviceFinderTableModel() {

        // Orders rows alphabetically by device name, as compared by String.compareTo, so the
        // visible row order can shift whenever a device is added.
        final Comparator<GridDataWrapper> comparator = new Comparator<GridDataWrapper>() {
            @Override
            public int compare(final GridDataWrapper gd1, final GridDataWrapper gd2) {
                return gd1.getDevicename().compareTo(gd2.getDevicename());
            }
        };

        final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            gmeHandler.addNotificationListener((GridData gridData) -> {
                boolean changed = false;
                try {
                    lock.lock();
                    for (GridDataWrapper gridDataWrapper : rows) {
                        if (gridDataWrapper.getGridname().equals(gridData.getGridname())) {
                            if ((gridDataWrapper.getAddress() != null) && (gridDataWrapper.getAddress().equals(IpUtil.getAddressString(gridData.getAddress())))) {
                                if (!gridDataWrapper.isMaster()) {
                                    gridDataWrapper.setMaster(true);
                                    changed = true;
                                }
                            } else {
                                if (gridDataWrapper.isMaster()) {
                                    gridDataWrapper.setMaster(false);
                                    changed = true;
                                }
                            }
                        }
                    }
                } finally {
                    lock.unlock();
                }
                // The table event is fired only if some flag actually flipped, and only after the
                // lock has been released.
                if (changed) {
                    fireTableDataChanged();
                }
            });
        }
        final GridInfoEventHandler gieHandler = WindowManager.getInstance().getLookup().lookup(GridInfoEventHandler.class);
        if (gieHandler != null) {
            // A reply is ignored if its formatted MAC string already appears in a row, so answers
            // arriving on both ports or from several interfaces give a single row. New rows are
            // inserted, the list is re-sorted, and the change event is queued on the event thread.
            gieHandler.addPropertyChangeListener(gridInfoListener = (PropertyChangeEvent evt) -> {
                try {
                    boolean contains = false;
                    lock.lock();
                    GridData newGridData = (GridData) evt.getNewValue();
                    String newMacAddress = HardwareAddressUtil.getAddressString(newGridData.getMacAddress());
                    for (GridDataWrapper gridDataWrapper : rows) {
                        String macAddress = gridDataWrapper.getMacAddress();
                        if (macAddress.equals(newMacAddress)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        rows.add(new GridDataWrapper((GridData) evt.getNewValue()));
                        Collections.sort(rows, comparator);
                        SwingUtilities.invokeLater(this::fireTableDataChanged);
                    }
                } finally {
                    lock.unlock();
                }
            });
            // Fired once after registration, while rows are still empty.
            fireTableDataChanged();
        }
    }

    /**
     * Called by the panel's background search before requests are sent; the lock is released
     * before the change event is fired.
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
    public String getColumnName(final int columnIDX) {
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
    public Class<?> getColumnClass(final int columnIDX) {
        switch (columnIDX) {
            case DEVICE:
                return String.class;
            case NAME:
                return String.class;
            case ADDRESS:
                return String.class;
            case MACADDRESS:
                return String.class;
            case TYPE:
                return String.class;
            case MASTER:
                return Boolean.class;
            default:
                return JButton.class;
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        try {
            lock.lock();
            // An index outside the list throws IndexOutOfBoundsException. The CONNECT column falls
            // through the switch and yields null, because its cell is drawn entirely by the button
            // renderer.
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
                case TYPE:
                    return gridData.getType();
                case MASTER:
                    return gridData.isMaster();
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the button column is editable; making it editable is what lets clicks reach the
        // ConnectAction through the cell editor.
        if (CONNECT == columnIndex) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCellEnabled(final int rowIndex, final int columnIndex) {
        // Enabled state follows editability exactly, so only the CONNECT cell is enabled.
        return isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public JTable getTable() {
        return this.table;
    }

    @Override
    public void setTable(final JTable table) {
        this.table = table;
    }

    /**
     * Adds a mutable master flag, initially false, to a GridData. The address and MAC strings are
     * formatted from the raw data on every call rather than cached.
     */
    private final static class GridDataWrapper {

        private boolean master;
        private final GridData gridData;

        public GridDataWrapper(final GridData gridData) {
            this.gridData = gridData;
        }

        public boolean isMaster() {
            return master;
        }

        public void setMaster(final boolean master) {
            this.master = master;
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

        /**
         * The version is mapped to a name and then to a TeraVersion constant. MATX21R and MATX6BP
         * show the SNMP label and every other constant shows the matrix label. A null name, or a
         * name with no matching constant (which is logged), shows the unknown label.
         */
        public String getType() {
            String name = ModuleData.getVersionName(gridData.getVersion());
            if (name != null) {
                try {
                    TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                    switch (teraVersion) {
                        case MATX21R:
                        case MATX6BP:
                            return Bundle.DeviceSearchTableModel_type_snmp();
                        default:
                            return Bundle.DeviceSearchTableModel_type_matrix();
                    }
                } catch (final IllegalArgumentException ex) {
                    LOG.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            return Bundle.DeviceSearchTableModel_type_unknown();
        }

    }

}
