/*
 * Presents one table row per matrix, with the row count taken once from the configuration
 * metadata. Every cell is read live from the MatrixData of the TeraConfigDataModel found in the
 * lookup. The model is held through a WeakReference. init registers a listener that refreshes the
 * whole table when any of four MatrixData properties changes; for switch models it also registers
 * a grid-master listener that records which row is master. destroy must be called to remove both
 * listeners, and it clears the reference, so the table model must not be read afterwards. Edits go
 * through setValueAt under the UI-local threshold.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import javax.swing.JButton;

import org.openide.util.NbBundle;

public class MatrixGridTableModel extends DefaultCellEnabledTableModel {

    /**
     * The array position of each key is its column index: 5 is the open button and 6 the shutdown
     * button.
     */
    private static final String[] COLUMN_NAMES = {
        "MatrixGridTableModel.column.active.text",
        "MatrixGridTableModel.column.device.text",
        "MatrixGridTableModel.column.host.text",
        "MatrixGridTableModel.column.ports.text",
        "MatrixGridTableModel.column.master.text",
        "MatrixGridTableModel.column.open.text",
        "MatrixGridTableModel.column.shutdown.text"
    };
    /**
     * Shown when a host address has no string form. isCellEnabled also treats it as "no host
     * configured".
     */
    private static final String DEFAULT_HOST_ADDRESS = "0.0.0.0";
    private final WeakReference<TeraConfigDataModel> refModel;
    private final LookupModifiable lm;
    /**
     * -1 until a matching grid-master event arrives. After that it holds a 1-based position that
     * is compared with rowIDX + 1.
     */
    private int masterIndex = -1;
    private PropertyChangeListener matrixDataListener;
    private PropertyChangeListener gridMasterListener;

    public MatrixGridTableModel(final LookupModifiable lm) {
        // The lookup must hold a TeraConfigDataModel; if it does not, refModel.get() returns null
        // and the row count call throws.
        super(0, COLUMN_NAMES.length);
        this.lm = lm;
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraConfigDataModel.class));
        setRowCount(refModel.get().getConfigMetaData().getMatrixCount());
        init();
    }

    protected void init() {
        // Any change to one of the four listed properties refreshes every row. The listener is
        // kept in a field so destroy can remove the same instance.
        refModel.get().addPropertyChangeListener(Arrays.asList("MatrixData.Status.Active", "MatrixData.Device", "MatrixData.HostAddress", "MatrixData.PortCount"), matrixDataListener = new PropertyChangeListener() {                    
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        });
        
        if( refModel.get() instanceof TeraSwitchDataModel ) {
            // The handler comes from the global window lookup. Without it no master index is
            // tracked, and column 4 falls back to the stored status flags.
            final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
            if (gmeHandler != null) {
                gmeHandler.addPropertyChangeListener(gridMasterListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // The event's new value must be a GridData. It is used only when the grid
                        // is enabled and its grid name equals this system's name. For example, an
                        // event with this system's name and index 3 sets masterIndex to 3, so row
                        // 2 is shown as master.
                        final String gridname = ((GridData) evt.getNewValue()).getGridname();
                        final boolean gridEnabled = refModel.get().getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
                        if (gridEnabled && refModel.get().getConfigData().getSystemConfigData().getSystemData().getName().equals(gridname)) {
                            masterIndex = ((GridData) evt.getNewValue()).getIndex();
                            fireTableDataChanged();
                        }
                    }
                });
                fireTableDataChanged();
            }
        }
    }

    public void destroy() {
        // The matrix listener is removed only while the model is still reachable, and the
        // reference is then cleared. The handler is looked up again because it was not stored.
        if(refModel.get() != null && matrixDataListener != null ) {
            refModel.get().removePropertyChangeListener(Arrays.asList("MatrixData.Status.Active", "MatrixData.Device", "MatrixData.HostAddress", "MatrixData.PortCount"),
                    matrixDataListener);
            refModel.clear();
        }
        final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if(gmeHandler != null && gridMasterListener != null) {
            gmeHandler.removePropertyChangeListener(gridMasterListener);
        }
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(MatrixGridTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {

        final MatrixData matrixData = refModel.get().getConfigData().getMatrixData(rowIDX);
        switch (columnIDX) {
            case 0:
                return matrixData.isStatusActive();
            case 1:
                return matrixData.getDevice();
            case 2: {
                final String address = IpUtil.getAddressString(matrixData.getHostAddress());
                return address == null ? DEFAULT_HOST_ADDRESS : address;
            }
            case 3:
                return matrixData.getPortCount();
            case 4:
                // Once a grid-master event has set masterIndex, the row whose rowIDX + 1 equals it
                // is master. Before that, a demo model uses each row's stored master flag. The row
                // naming this system's own device uses the status flag from GridData.
                if( masterIndex == -1 ) {
                    if (refModel.get() instanceof DemoSwitchDataModel) {
                        return matrixData.isStatusMaster();
                    } else {
                        if (!refModel.get().getConfigData().getSystemConfigData().getSystemData().getDevice().equals(matrixData.getDevice())) {
                            return rowIDX + 1 == masterIndex;
                        } else {
                            return refModel.get().getConfigData().getGridData().isStatusMaster();
                        }
                    }
                } else {
                    return rowIDX + 1 == masterIndex;
                }
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        // Only columns 0, 1 and 3 write; the host and master columns ignore edits. The value must
        // have the column's type, or the cast throws ClassCastException. The device name is
        // trimmed, and the chosen Ports constant is stored as its id. The edit is made under the
        // UI-local threshold, the old threshold is restored, and the change is committed only when
        // online config mode is off.
        final MatrixData matrixData = refModel.get().getConfigData().getMatrixData(rowIDX);

        final boolean isConfigModeEnabled = (refModel.get() instanceof SwitchDataModel) ? ((SwitchDataModel) refModel.get()).isOnlineConfigModeEnabled() : false;
        boolean commit = false;

        final Threshold oldThreshold = matrixData.getThreshold();
        matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);

        switch (columnIDX) {
            case 0:
                final boolean active = (Boolean) Boolean.class.cast(newValue);
                matrixData.setStatusActive(active);
                commit = true;
                break;
            case 1:
                final String device = ((String) String.class.cast(newValue)).trim();
                matrixData.setDevice(device);
                commit = true;
                break;
            case 3:
                final int ports = ((TeraConstants.MATRIX.Ports) TeraConstants.MATRIX.Ports.class.cast(newValue)).getId();
                matrixData.setPortCount(ports);
                commit = true;
                break;
            case 4:
                break;
            default:
                break;
        }

        matrixData.setThreshold(oldThreshold);

        if (commit && !isConfigModeEnabled) {
            matrixData.commit(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIDX) {
        switch (columnIDX) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Integer.class;
            case 4:
                return String.class;
            case 5:
                return JButton.class;
            case 6:
                return JButton.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(final int row, final int column) {
        if (column == 2) {
            return false;
        }
        if (column == 5) {
            if (refModel.get() instanceof SwitchDataModel) {
                final String deviceName = refModel.get().getConfigData().getSystemConfigData().getSystemData().getDevice();
                return !DEFAULT_HOST_ADDRESS.equals(getValueAt(row, 2)) && !deviceName.equals(getValueAt(row, 1));
            } else {
                return false;
            }
        }
        if (column == 6 && refModel.get() instanceof SwitchDataModel) {
            return !DEFAULT_HOST_ADDRESS.equals(getValueAt(row, 2));
        }

        final ConfigModeFeature cmf = lm.getLookup().lookup(ConfigModeFeature.class);
        return cmf == null;
    }

}
