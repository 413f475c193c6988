/*
 * Collects device discovery replies into a sorted, lock-guarded list and presents them as six
 * table columns. Rows are added only by a listener registered on the application's
 * GridInfoEventHandler, which delivers each reply as GridData. The panel empties the list through
 * clear() before each new scan. Swing reads the rows through getRowCount and getValueAt, which map
 * GridData fields to column indices and turn the firmware string into a type label.
 */
package de.welberen.draco.tera.common.devicefinder;

import de.welberen.draco.common.net.HardwareAddressUtil;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridInfoEventHandler;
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

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

/**
 * Holds one row per grid-info reply, kept sorted by device name. Reads, appends and clear() take
 * the lock.
 */
public class DeviceFinderTableModel extends AbstractTableModel {
    private static final Logger LOG = Logger.getLogger(DeviceFinderTableModel.class.getName());
    /**
     * These column indices both index COLUMN_NAMES and select the case in getValueAt, so their
     * order must match the array.
     */
    public static final int DEVICE = 0;
    public static final int NAME = 1;
    public static final int ADDRESS = 2;
    public static final int MACADDRESS = 3;
    public static final int TYPE = 4;
    public static final int CONNECT = 5;
    /**
     * The last header is empty because the CONNECT column only shows a button, and getValueAt
     * returns null for it.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        NbBundle.getMessage(SystemConfigData.class, "SystemConfigData.SystemData.Device"),
        NbBundle.getMessage(SystemConfigData.class, "SystemConfigData.SystemData.Name"),
        NbBundle.getMessage(de.welberen.draco.tera.datamodel.datacontainer.NetworkData.class, "SystemConfigData.NetworkData.Address"),
        NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData.MacAddress"),
        Bundle.DeviceSearchTableModel_type(),
        ""
    };
    /**
     * Holds the registered listener; it stays null when no handler is found in the lookup.
     */
    private PropertyChangeListener gridInfoListener;
    private final Lock lock = new ReentrantLock();
    
    private List<GridData> rows = new ArrayList<GridData>(20);

    public DeviceFinderTableModel() {
        // Orders rows by device name only. Names must be non-null because compareTo is called on
        // them. Collections.sort is stable, so rows with the same name keep their arrival order.
        final Comparator<GridData> comparator = new Comparator<GridData>() {

            @Override
            public int compare(final GridData gd1, final GridData gd2) {
                return gd1.getDevicename().compareTo(gd2.getDevicename());
            }
        };
        final GridInfoEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridInfoEventHandler.class);
        // Without a handler in the lookup, no listener is registered and the table stays empty
        // whatever the scans send.
        if (gmeHandler != null) {
            gmeHandler.addPropertyChangeListener(gridInfoListener = new PropertyChangeListener() {
                
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    try {
                        lock.lock();
                        // Every event adds a row, so a device that answers twice appears twice.
                        // The whole list is re-sorted after each addition.
                        rows.add((GridData) evt.getNewValue());
                        Collections.sort(rows, comparator);
                    } finally {
                        lock.unlock();
                    }
                    // The change is announced later on the event dispatch thread, after the lock
                    // is released, whatever thread delivered the event.
                    SwingUtilities.invokeLater(DeviceFinderTableModel.this::fireTableDataChanged);
                }
            });
            fireTableDataChanged();
        }
    }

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
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        try {
            lock.lock();
            final GridData gridData = rows.get(rowIndex);
            switch (columnIndex) {
                case DEVICE:
                    return gridData.getDevicename();
                case NAME:
                    return gridData.getGridname();
                case ADDRESS:
                    return IpUtil.getAddressString(gridData.getAddress());
                case MACADDRESS:
                    return HardwareAddressUtil.getAddressString(gridData.getMacAddress());
                case TYPE:
                    // A missing firmware name gives the unknown label. A name that is not a
                    // TeraVersion constant makes valueOf throw; the exception is logged and the
                    // result is also unknown. A valid constant gives the SNMP label for MATX21R or
                    // MATX6BP and the matrix label for every other version.
                    String name = ModuleData.getFirmwareName(gridData.getFirmwareString());
                    if (name != null) {
                        try {
                            String s;
                            final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                            switch (teraVersion) {
                                case MATX21R:
                                case MATX6BP:
                                    s = Bundle.DeviceSearchTableModel_type_snmp();
                                    break;
                                default:
                                    s = Bundle.DeviceSearchTableModel_type_matrix();
                                    break;
                            }
                            return s;
                        } catch (IllegalArgumentException ex) {
                            LOG.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }
                    return Bundle.DeviceSearchTableModel_type_unknown();
                default:
                    return null;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the button column is editable, which is what lets its cell editor receive clicks;
        // all data cells are read-only.
        if (CONNECT == columnIndex) {
            return true;
        }
        return false;
    }
}
