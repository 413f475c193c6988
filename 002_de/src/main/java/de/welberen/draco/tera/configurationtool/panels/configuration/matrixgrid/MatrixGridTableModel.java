/*
 * Shows one table row per matrix from the configuration data model, with fixed columns for status,
 * device name, two host addresses with their grid/API/SSL flags, port count, master state and an
 * open button. The constructor finds the TeraConfigDataModel in the lookup, sets the row count
 * from the meta data's matrix count, and then calls init. init registers a listener for selected
 * matrix properties and, for a TeraSwitchDataModel, a listener on the grid master event handler
 * that records the reported master index; both redraw the whole table. getValueAt reads the matrix
 * data on every call, setValueAt writes edits back, and isCellEnabled reads other cells to decide
 * whether the open button is usable. destroy removes the listeners that init added.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JButton;

import org.openide.util.NbBundle;

public class MatrixGridTableModel extends DefaultCellEnabledTableModel {
    
    /**
     * Each id equals the constant's position in the declaration, because every method turns a
     * column index into a constant with Column.values()[index], and isCellEnabled uses getId() to
     * read other columns. HOST2, GRID2, API2 and SSL2 reuse the bundle texts of the first group,
     * so both address groups have the same headers.
     */
    public static enum Column implements IDable, Nameable {
        ACTIVE(0, NbBundle.getMessage(MatrixData.class, "MatrixData.Status.Active")),
        ONLINE(1, NbBundle.getMessage(MatrixData.class, "MatrixData.Status.Online")),
        DEVICE(2, NbBundle.getMessage(MatrixData.class, "MatrixData.Device")),
        HOST(3, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.host.text")),
        GRID(4, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.grid.text")),
        API(5, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.api.text")),
        SSL(6, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.ssl.text")),
        HOST2(7, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.host.text")),
        GRID2(8, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.grid.text")),
        API2(9, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.api.text")),
        SSL2(10, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.ssl.text")),
        PORTS(11, NbBundle.getMessage(MatrixData.class, "MatrixData.PortCount")),
        MASTER(12, NbBundle.getMessage(MatrixData.class, "MatrixData.Status.GetMaster")),
        OPEN(13, NbBundle.getMessage(MatrixGridTableModel.class, "MatrixGridTableModel.column.open.text"));
        
        private final int id;
        private final String name;

        Column(int id, String name) {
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
    
    /**
     * Only change events for these property names trigger a full refresh; ONLINE, GRID, API and
     * SSL are not listed, so a change to one of them alone does not redraw the table through this
     * listener.
     */
    private static final Collection<String> MATRIX_DATA_LISTENER_PROPERTIES =  Arrays.asList(new String[]{
        "MatrixData.Status.Active",
        "MatrixData.NetworkBits",
        "MatrixData.Device",
        "MatrixData.HostAddress",
        "MatrixData.HostAddress2",
        "MatrixData.PortCount",
    });
    
    /**
     * Shown in the host columns when formatting the address gives null; isCellEnabled compares
     * against it to treat a host as unset.
     */
    private static final String EMPTY_HOST_ADDRESS = "0.0.0.0"; // NOI18N
    
    /**
     * Held weakly so that this table model does not keep the data model alive; destroy clears it.
     */
    private final WeakReference<TeraConfigDataModel> refModel;
    private final LookupModifiable lm;
    /**
     * 1-based row index of the grid master from the last matching grid master event; -1 until such
     * an event arrives, which makes getValueAt fall back to locally stored master status.
     */
    private int masterIndex = -1;
    
    private PropertyChangeListener matrixDataListener;
    private PropertyChangeListener gridMasterListener;
    
    public MatrixGridTableModel(final LookupModifiable lm) {
        // Starts with zero rows and one column per Column constant; the real row count is set on
        // the next line.
        super(0, Column.values().length);
        this.lm = lm;
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraConfigDataModel.class));
        // The row count is fixed here; the listeners only fire data-changed events and never
        // change the number of rows.
        setRowCount(refModel.get().getConfigMetaData().getMatrixCount());
        init();
    }
    
    protected void init() {
        // listener for matrix data changes
        refModel.get().addPropertyChangeListener(
            MATRIX_DATA_LISTENER_PROPERTIES,
            matrixDataListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    fireTableDataChanged();
                }
        });
        
        // Grid master events are only subscribed for a TeraSwitchDataModel whose handler is
        // present in the window manager's lookup; in every other case masterIndex stays -1.
        if (refModel.get() instanceof TeraSwitchDataModel) {
            final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
            if (gmeHandler != null) {
                // listener for internal grid handling
                gmeHandler.addPropertyChangeListener(gridMasterListener = new PropertyChangeListener() {
                    @Override
                    @SuppressWarnings("synthetic-access")
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The new value is cast to GridData; a value of any other type throws
                        // ClassCastException.
                        final String gridname = ((GridData) evt.getNewValue()).getGridname();
                        boolean gridEnabled = refModel.get().getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
                        // The event is ignored when matrix grid is disabled or the grid name
                        // differs from this system's name. For example, a system named "A" ignores
                        // an event for grid "B", so masterIndex only reflects the system's own
                        // grid.
                        if (gridEnabled && refModel.get().getConfigData().getSystemConfigData().getSystemData().getName().equals(gridname)) {
                            masterIndex = ((GridData) evt.getNewValue()).getIndex();
                            fireTableDataChanged();
                        }
                    }
                });
                // One refresh right after registering, so the MASTER column is redrawn once the
                // listener is in place.
                fireTableDataChanged();
            }
        }
    }

    /** unregister all listeners */
    public void destroy() {
        // The reference is cleared inside this block, so a second call to destroy skips it.
        if (refModel.get() != null && matrixDataListener != null) {
            refModel.get().removePropertyChangeListener(MATRIX_DATA_LISTENER_PROPERTIES, matrixDataListener);
            refModel.clear();
        }
        // The handler is looked up again instead of being kept; when init registered no grid
        // listener, gridMasterListener is null and nothing is removed.
        final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null && gridMasterListener != null) {
            gmeHandler.removePropertyChangeListener(gridMasterListener);
        }
    }

    @Override
    public String getColumnName(int columnIDX) {
        // columnIDX must lie between 0 and 13; any other value throws
        // ArrayIndexOutOfBoundsException.
        return Column.values()[columnIDX].getName();
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // The row index is used directly as the matrix index in the config data.
        final MatrixData matrixData = refModel.get().getConfigData().getMatrixData(rowIDX);
        final Column column = Column.values()[columnIDX];
        switch (column) {
            case ACTIVE:
                return matrixData.isStatusActive();
            case ONLINE:
                return matrixData.isStatusOnline();
            case DEVICE:
                return matrixData.getDevice();
            case HOST:
                final String address = IpUtil.getAddressString(matrixData.getHostAddress());
                return address == null ? EMPTY_HOST_ADDRESS : address;
            case GRID:
                return matrixData.isGrid();
            case API:
                return matrixData.isApi();
            case SSL:
                return matrixData.isSsl();
            case HOST2:
                final String address2 = IpUtil.getAddressString(matrixData.getHostAddress2());
                return address2 == null ? EMPTY_HOST_ADDRESS : address2;
            case GRID2:
                return matrixData.isGrid2();
            case API2:
                return matrixData.isApi2();
            case SSL2:
                return matrixData.isSsl2();
            case PORTS: 
                return matrixData.getPortCount();
            case MASTER:
                // no master index received yet
                if (masterIndex == -1) {
                    // While no index has arrived, a demo model reports the matrix's own flag, and
                    // the row whose device equals this system's device uses the system's grid
                    // data. Every other row reaches the comparison below, which is then false
                    // because rowIDX + 1 is at least 1. With an index, row 2 and masterIndex 3
                    // give 2 + 1 == 3, which is true.
                    if (refModel.get() instanceof DemoSwitchDataModel) {
                        // DemoSwitchDataModel
                        return matrixData.isStatusMaster();
                    } else if (refModel.get().getConfigData().getSystemConfigData().getSystemData().getDevice().equals(matrixData.getDevice())) {
                        // the own matrix uses its grid data
                        return refModel.get().getConfigData().getGridData().isStatusMaster();
                    }
                }
                // master index is 1-based
                return rowIDX + 1 == masterIndex;
            // The open column carries no value; only its enabled state matters.
            case OPEN:
                return null;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        final MatrixData matrixData = refModel.get().getConfigData().getMatrixData(rowIDX);
        // Only true for a SwitchDataModel in online config mode; in that case edits are set on the
        // matrix data but not committed here.
        final boolean isConfigModeEnabled = refModel.get() instanceof SwitchDataModel && ((SwitchDataModel) refModel.get()).isOnlineConfigModeEnabled();
        boolean commit = false;
        
        // The setters run under THRESHOLD_UI_LOCAL_CHANGES, and the previous threshold is restored
        // afterwards, so only these writes use it; the commit below uses the same threshold.
        final Threshold oldThreshold = matrixData.getThreshold();
        matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
        
        final Column column = Column.values()[columnIDX];
        switch (column) {
            case ACTIVE: 
                // newValue must be a Boolean; another type throws ClassCastException and null
                // throws NullPointerException on unboxing.
                boolean active = Boolean.class.cast(newValue).booleanValue();
                matrixData.setStatusActive(active);
                commit = true;
                break;
            case DEVICE:
                // Surrounding blanks are removed before storing, so " M1 " is stored as "M1".
                String device = String.class.cast(newValue).trim();
                matrixData.setDevice(device);
                commit = true;
                break;
            case PORTS: 
                // The combo box delivers a Ports constant; its id is the port count that gets
                // stored.
                int ports = TeraConstants.Matrix.Ports.class.cast(newValue).getId();
                matrixData.setPortCount(ports);
                commit = true;
                break;
            // Any other column is ignored and commit stays false, so nothing is written.
            default:
                break;
        }
        matrixData.setThreshold(oldThreshold);
        
        // Commits only when ACTIVE, DEVICE or PORTS was written and online config mode is off.
        if (commit && !isConfigModeEnabled) {
            matrixData.commit(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        final Column column = Column.values()[columnIDX];
        switch (column) {
            case ACTIVE:
                return Boolean.class;
            case ONLINE:
                return Boolean.class;
            case DEVICE:
                return String.class;
            case HOST:
                return String.class;
            case GRID:
                return Boolean.class;
            case API:
                return Boolean.class;
            case SSL:
                return Boolean.class;
            case HOST2:
                return String.class;
            case GRID2:
                return Boolean.class;
            case API2:
                return Boolean.class;
            case SSL2:
                return Boolean.class;
            case PORTS:
                return Integer.class;
            case MASTER:
                return String.class;
            case OPEN:
                return JButton.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int columnIDX) {
        // A cell can be edited exactly when it is enabled.
        return isCellEnabled(row, columnIDX);
    }

    @Override
    public boolean isCellEnabled(int row, int columnIDX) {
        // ACTIVE, DEVICE and PORTS can be edited only when the lookup holds no ConfigModeFeature.
        final ConfigModeFeature cmf = lm.getLookup().lookup(ConfigModeFeature.class);
        final Column column = Column.values()[columnIDX];
        switch (column) {
            // editable only without config mode feature
            case ACTIVE:
            case DEVICE:
            case PORTS: 
                return cmf == null;
            /** 
             * When no host or address is 0.0.0.0 ---> disabled
             * When this matrix name is equal system name ---> disabled (this matrix should not access itself)
             * When the API of the usable address is disabled ---> disabled
             */
            case OPEN:
                // The open button can only be enabled for a SwitchDataModel; for any other model
                // the code below returns false.
                if (refModel.get() instanceof SwitchDataModel) {
                    final SystemConfigData systemConfigData = refModel.get().getConfigData().getSystemConfigData();
                    final String deviceName = systemConfigData.getSystemData().getDevice();
                    // support for old cubes
                    if (refModel.get().getConfigMetaData().getVersion() < Version.V0400) {
                        // Before V0400 only the first host address and the device name are
                        // checked; the API flags are ignored.
                        return !EMPTY_HOST_ADDRESS.equals(getValueAt(row, Column.HOST.getId())) && !deviceName.equals(getValueAt(row, Column.DEVICE.getId()));
                    }

                    final NetworkData networkData;
                    // Uses the current network data of the secondary CPU when this system runs on
                    // it, and of the first CPU otherwise.
                    if (systemConfigData.isSecondaryCpu()) {
                        networkData = systemConfigData.getNetworkDataCurrent2();
                    } else {
                        networkData = systemConfigData.getNetworkDataCurrent1();
                    }
                    boolean isAddress1 = true;
                    // When the current host address equals the second address of the network data,
                    // isAddress1 becomes false, and only HOST2 with API2 can enable the button.
                    // When isAddress1 is true, either address pair is enough, because the HOST2
                    // branch does not check it.
                    if (Arrays.equals(networkData.getAddress2(), networkData.getHostAddress())) {
                        isAddress1 = false;
                    }
                    // check if any HOST address is not default and then check if API is enabled
                    return (
                            (isAddress1 && !EMPTY_HOST_ADDRESS.equals(getValueAt(row, Column.HOST.getId())) && getValueAt(row, Column.API.getId()).equals(Boolean.TRUE)) 
                            || (!EMPTY_HOST_ADDRESS.equals(getValueAt(row, Column.HOST2.getId())) 
                                && getValueAt(row, Column.API2.getId()).equals(Boolean.TRUE)))
                            && !deviceName.equals(getValueAt(row, Column.DEVICE.getId()));
                }
                // Models other than SwitchDataModel never enable the open button.
                return false;
            default:
                return false;
        }
    }
    
}
