/*
 * Table model of devices found by broadcast, one row per distinct primary MAC address, kept sorted
 * by device name. Two handlers from the window manager lookup feed it. Grid info events add new
 * rows, and grid master notifications set the master flag on every row of the named grid. One lock
 * guards the row list against concurrent use by these listeners and the table's getters. Changes
 * are announced with fireTableDataChanged.
 */
package de.welberen.draco.tera.common.devicefinder;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

public class DeviceFinderTableModel extends AbstractTableModel implements CellEnabledTableModel {

    /**
     * Lookups index Column.values() by the table's column index, so declaration order fixes the
     * column order; ids equal the ordinals. CONNECT has an empty header and holds the connect
     * button.
     */
    enum Column implements IDable, Nameable {

        DEVICE(0, NbBundle.getMessage(SystemConfigData.class, "SystemConfigData.SystemData.Device")),
        NAME(1, NbBundle.getMessage(SystemConfigData.class, "SystemConfigData.SystemData.Name")),
        ADDRESS(2, NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData.Address1")),
        MACADDRESS(3, NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData.MacAddress1")),
        ADDRESS2(4, Bundle.DeviceSearchTableModel_Address2()),
        MACADDRESS2(5, Bundle.DeviceSearchTableModel_MacAddress2()),
        TYPE(6, Bundle.DeviceSearchTableModel_type()),
        MASTER(7, Bundle.DeviceSearchTableModel_master()),
        CONNECT(8, "");
        private final int id;
        private final String name;

        private Column(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

    }

    private static final System.Logger LOG = System.getLogger(DeviceFinderTableModel.class.getName());
    /**
     * Keeps the listener registered on the grid info handler.
     */
    private PropertyChangeListener gridInfoListener;
    private final Lock lock = new ReentrantLock();
    /**
     * Unique by primary MAC string and re-sorted by device name after each addition.
     */
    private List<GridDataWrapper> rows;
    private JTable table;

    public DeviceFinderTableModel() {
        this.rows = new ArrayList<>(20);
        // Uses String.compareTo, so the order is case-sensitive ("Zeta" sorts before "alpha"), and
        // a null device name would throw.
        final Comparator<GridDataWrapper> comparator = new Comparator<GridDataWrapper>() {
            @Override
            public int compare(GridDataWrapper gd1, GridDataWrapper gd2) {
                return gd1.getDevicename().compareTo(gd2.getDevicename());
            }
        };

        // When no handler is in the lookup, master flags are never set and stay false.
        final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            // Only rows whose grid name equals the notified grid are touched. The row with the
            // matching device name becomes master, and the others in that grid lose it. Example:
            // rows A and B in grid G, notification for B: A becomes false and B becomes true. The
            // changed flag avoids firing when nothing flipped.
            gmeHandler.addNotificationListener(gridData -> {
                boolean changed = false;
                try {
                    lock.lock();
                    for (final GridDataWrapper gridDataWrapper : rows) {
                        final String GridName = gridData.getGridname();
                        final String entryName = gridDataWrapper.getGridname();
                        if (entryName.equals(GridName)) {
                            if (gridDataWrapper.getDevicename().equals(gridData.getDevicename())) {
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
                // The event is fired after the lock is released, so table callbacks that take the
                // lock do not run inside this section.
                if (changed) {
                    fireTableDataChanged();
                }
            });
        }

        final GridInfoEventHandler gieHandler = WindowManager.getInstance().getLookup().lookup(GridInfoEventHandler.class);
        if (gieHandler != null) {
            // The new value is cast to GridData. A device already listed under the same primary
            // MAC is ignored, so repeated broadcasts do not add duplicate rows.
            gieHandler.addPropertyChangeListener(gridInfoListener = evt -> {
                try {
                    lock.lock();
                    boolean contains = false;
                    final GridData newGridData = (GridData) evt.getNewValue();
                    String newMacAddress = HardwareAddressUtil.getAddressString(newGridData.getMacAddress());
                    for (final GridDataWrapper gridDataWrapper : rows) {
                        final String macAddress = gridDataWrapper.getMacAddress();
                        if (macAddress.equals(newMacAddress)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        rows.add(new GridDataWrapper((GridData) evt.getNewValue()));
                        // Sorting after each add shifts row indices, so an index held from earlier
                        // may now refer to a different device.
                        Collections.sort(rows, comparator);
                        // The event is queued on the Swing event thread instead of being fired
                        // while the lock is held.
                        SwingUtilities.invokeLater(this::fireTableDataChanged);
                    }
                } finally {
                    lock.unlock();
                }
            });
            // One initial event after the listener is registered, while the list is still empty.
            fireTableDataChanged();
        }
    }

    /**
     * Only the rows are dropped. Listeners stay registered, so later broadcasts add devices again.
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
        // The index must lie within the Column values (0 to 8); any other index throws.
        return Column.values()[columnIDX].getName();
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
        return Column.values().length;
    }

    /**
     * MASTER is Boolean so the table can show a check box, and CONNECT falls to JButton through
     * the default branch.
     */
    @Override
    public Class<?> getColumnClass(final int columnIDX) {
        final Column column = Column.values()[columnIDX];
        switch (column) {
            case DEVICE:
                return String.class;
            case NAME:
                return String.class;
            case ADDRESS:
                return String.class;
            case MACADDRESS:
                return String.class;
            case ADDRESS2:
                return String.class;
            case MACADDRESS2:
                return String.class;
            case TYPE:
                return String.class;
            case MASTER:
                return Boolean.class;
            default:
                return JButton.class;
        }
    }

    /**
     * The row is read under the lock. A row index at or beyond the row count throws. CONNECT
     * yields null, since the button has no model value.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            lock.lock();
            final Column column = Column.values()[columnIndex];
            GridDataWrapper gridData = rows.get(rowIndex);
            switch (column) {
                case DEVICE:
                    return gridData.getDevicename();
                case NAME:
                    return gridData.getGridname();
                case ADDRESS:
                    return gridData.getAddress();
                case MACADDRESS:
                    return gridData.getMacAddress();
                case ADDRESS2:
                    return gridData.getAddress2();
                case MACADDRESS2:
                    return gridData.getMacAddress2();
                case TYPE:
                    return gridData.getTypeString();
                case MASTER:
                    return gridData.isMaster();
                default:
                    return null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the firmware-derived version of the row, or null when the firmware name is absent or
     * not a known TeraVersion.
     */
    public TeraConstants.TeraVersion getType(int rowIndex) {
        GridDataWrapper gridData = rows.get(rowIndex);
        return gridData.getType();
    }

    /**
     * Only the CONNECT column is editable, and isCellEnabled reports the same, so the button is
     * the one interactive cell.
     */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        final Column column = Column.values()[columnIndex];
        if (Column.CONNECT == column) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCellEnabled(final int rowIndex, final int columnIndex) {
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
     * Adds the master flag to a GridData. The flag starts false and changes only through master
     * notifications. Each address getter formats the raw value on every call.
     */
    private final static class GridDataWrapper {

        private boolean master;
        private final GridData gridData;

        GridDataWrapper(GridData gridData) {
            this.gridData = gridData;
        }

        public boolean isMaster() {
            return master;
        }

        public void setMaster(boolean master) {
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

        public String getAddress2() {
            return IpUtil.getAddressString(gridData.getAddress2());
        }

        public String getMacAddress2() {
            return HardwareAddressUtil.getAddressString(gridData.getMacAddress2());
        }

        /**
         * ModuleData.getFirmwareName extracts the name. A name that is not a TeraVersion constant
         * makes valueOf throw, which is logged, and the method returns null.
         */
        public TeraConstants.TeraVersion getType() {
            String name = ModuleData.getFirmwareName(gridData.getFirmwareString());
            if (name != null) {
                try {
                    TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                    return teraVersion;
                } catch (IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
                }
            }
            return null;
        }

        /**
         * DPSWITCH maps to the mv label and the listed models to the snmp label. Any other known
         * version maps to the matrix label. A missing or unrecognized firmware name ends in the
         * unknown label, and an unrecognized one is also logged on each call.
         */
        public String getTypeString() {
            String name = ModuleData.getFirmwareName(gridData.getFirmwareString());
            if (name != null) {
                try {
                    TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                    switch (teraVersion) {
                        case DPSWITCH:
                            return Bundle.DeviceSearchTableModel_type_mv();
                        case MATX6BP:
                        case MATX21R:
                        case MATL6BP:
                        case MATL21R:
                        case MATL21E:
                        case MATP21RM:
                        case MATP21EM:
                        case MATP2BP:
                        case MATP6BP:
                        case MATP6BPM:
                        case MATC2BP:
                        case MATC6BP:
                        case MATH2BP:
                        case MATH6BP:
                            return Bundle.DeviceSearchTableModel_type_snmp();
                        default:
                            return Bundle.DeviceSearchTableModel_type_matrix();
                    }
                } catch (IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
                }
            }
            return Bundle.DeviceSearchTableModel_type_unknown();
        }
    };
}
