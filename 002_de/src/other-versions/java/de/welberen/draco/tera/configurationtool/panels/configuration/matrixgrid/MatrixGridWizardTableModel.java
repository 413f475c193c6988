/*
 * Backs a wizard table with one row per grid entry, showing device name, host, port count, a
 * verify button and a status value. setOnlineEnabled picks the mode. setDataCollection then copies
 * the entries and, in online mode, fills name and port count for authenticated entries, either
 * from the local switch model or from a remote model that it reloads after fetching it by host
 * name. Edits to name or ports mark the entry not verified. A shared property-change support
 * refreshes the whole table when an entry's name, port count or grid status changes. The
 * GridWizardData objects themselves are not copied, so views from getDataCollection see every
 * change made here.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online.AccessTableModel;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

import org.openide.util.NbBundle;

public class MatrixGridWizardTableModel extends DefaultCellEnabledTableModel {

    private static final Logger LOG = System.getLogger(MatrixGridWizardTableModel.class.getName());

    /**
     * Bundle keys, resolved on each call by getColumnName; the array order must match the column
     * index constants below.
     */
    private static final String[] COLUMN_NAMES = {"MatrixGridWizardTableModel.column.device.text", "MatrixGridWizardTableModel.column.host.text", "MatrixGridWizardTableModel.column.ports.text", "MatrixGridWizardTableModel.column.verify.text", "MatrixGridWizardTableModel.column.status.text"};
    private static final int DEVICE_COLUMN = 0;
    private static final int HOST_COLUMN = 1;
    private static final int PORTS_COLUMN = 2;
    private static final int VERIFY_COLUMN = 3;
    private static final int STATUS_COLUMN = 4;

    /**
     * Null until setDataCollection runs, and replaced rather than mutated on each call; the row
     * methods index into it directly.
     */
    private List<GridWizardData> list;
    private final TeraConfigDataModel model;

    /**
     * Read by setDataCollection to choose how entries are filled, and by isCellEditable to lock
     * empty rows.
     */
    private boolean isOnline = false;

    public MatrixGridWizardTableModel(LookupModifiable lm, TeraConfigDataModel model) {
        // Starts with one row per matrix from the meta data; setDataCollection later resets the
        // count to the collection size.
        super(model.getConfigMetaData().getMatrixCount(), COLUMN_NAMES.length);
        // The lookup must hold a CustomPropertyChangeSupport; a NetBeans lookup returns null
        // otherwise, and the next call throws.
        CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);
        pcs.addPropertyChangeListener(Arrays.asList(
                "GridWizardData..Devicename",
                "GridWizardData..Portcount",
                "GridWizardData..Gridstatus"),
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // A change to any of the three properties redraws all rows, because the
                        // event is not mapped to a single row.
                        MatrixGridWizardTableModel.this.fireTableDataChanged();
                    }
                });
        this.model = model;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(MatrixGridWizardTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    /**
     * Takes effect on the fill only if called before setDataCollection; isCellEditable reads it on
     * every call.
     */
    public void setOnlineEnabled(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setDataCollection(Collection<GridWizardData> collection) {
        list = new ArrayList<>(collection);
        // The row count follows the copy, so later changes to the caller's collection do not add
        // or drop rows.
        setRowCount(list.size());
        if(isOnline) {
            SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            // Address of the configured system, compared with each entry's host name to tell the
            // local switch from remote ones.
            String hostname = Utilities.getApiNetworkAddress(systemConfigData);
            for (GridWizardData accessData : list) {
                // Entries without valid authentication are left as they are, so in online mode
                // they can stay empty and therefore locked by isCellEditable.
                if (accessData.isAuthenticationStatusValid()) {
                    // Online mode expects the config model to be a TeraSwitchDataModel; otherwise
                    // this cast throws ClassCastException.
                    TeraSwitchDataModel switchModel = (TeraSwitchDataModel) model;
                    accessData.setGridDataStatusEmpty(false);
                    // The flags are set before any remote fetch, so an entry whose fetch fails
                    // still counts as not empty and not verified while keeping its old name and
                    // port count.
                    accessData.setGridDataStatusNotVerified(true);
                    if (hostname.equals(accessData.getHostname())) {
                        accessData.setDevicename(switchModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
                        accessData.setPortCount(getPortNumber(switchModel));
                    } else {
                        try {
                            // A remote switch needs its config and module data reloaded first,
                            // because getPortNumber reads the firmware name of module 0.
                            TeraSwitchDataModel externalModel = TeraSwitchDataModelManager.getInstance().getModel(accessData.getHostname());
                            externalModel.setLevel(12);
                            externalModel.reloadConfigData();
                            externalModel.getSwitchModuleData().reloadModules();

                            accessData.setDevicename(externalModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
                            accessData.setPortCount(getPortNumber(externalModel));
                        } catch (ConfigException ex) {
                            LOG.log(Level.ERROR, "", ex);
                        } catch (BusyException ex) {
                            LOG.log(Level.ERROR, "", ex);
                        }

                    }
                }
            }
        } else {
            for (GridWizardData accessData : list) {
                accessData.setGridDataStatusEmpty(false);
                accessData.setGridDataStatusNotVerified(true);
            }
        }
    }

    /**
     * Maps the firmware name of module 0 to a TeraVersion constant by exact name and returns that
     * constant's port count. A name that matches a constant yields its getPorts value; any other
     * name is logged and yields 0.
     */
    private int getPortNumber(TeraSwitchDataModel model) {
        SwitchModuleData smd = model.getSwitchModuleData();
        ModuleData cpuData = smd.getModuleData(0);
        String name = cpuData.getFirmwareName();
        int ports = 0;
        try {
            TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
            ports = teraVersion.getPorts();
        } catch (IllegalArgumentException ex) {
            LOG.log(Level.ERROR, "", ex);
        }
        return ports;
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case DEVICE_COLUMN:
                return String.class;
            case HOST_COLUMN:
                return String.class;
            case PORTS_COLUMN:
                return Integer.class;
            case VERIFY_COLUMN:
                // Reporting JButton lets the table pick a renderer and editor registered for that
                // class for the verify column.
                return JButton.class;
            case STATUS_COLUMN:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        GridWizardData accessData = list.get(rowIDX);
        switch (columnIDX) {
            case DEVICE_COLUMN:
                return accessData.getDevicename();
            case HOST_COLUMN:
                return accessData.getHostname();
            case PORTS_COLUMN:
                return accessData.getPortCount();
            case VERIFY_COLUMN:
                 // The same label text for every row, taken from AccessTableModel's bundle.
                 return NbBundle.getMessage(AccessTableModel.class, "AccessTableModel.column.verify.text");
            case STATUS_COLUMN:
                return accessData.getGridDataStatus();
        }
        // Column indexes outside the five defined ones yield null.
        return null;
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        GridWizardData accessData = list.get(rowIDX);
        switch (columnIDX) {
            case DEVICE_COLUMN:
                // The value must be a String and is trimmed. Changing the name or the ports resets
                // verification, so the entry has to be verified again.
                final String device = String.class.cast(newValue).trim();
                accessData.setDevicename(device);
                accessData.setGridDataStatusNotVerified(true);
                break;
            case PORTS_COLUMN:
                // The editor supplies a Ports constant, and only its id is stored as the port
                // count.
                final int ports = TeraConstants.Matrix.Ports.class.cast(newValue).getId();
                accessData.setPortCount(ports);
                accessData.setGridDataStatusNotVerified(true);
                break;
            case STATUS_COLUMN:
                // Status is set without touching the verification flag; writes to the host and
                // verify columns fall through to default and are ignored.
                final Integer status = Integer.class.cast(newValue);
                accessData.setGridDataStatus(status);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        GridWizardData accessData = list.get(row);
        // In online mode a row still flagged empty, for example one skipped for invalid
        // authentication, is fully read-only.
        if(isOnline && accessData.isGridDataStatusEmpty()) {
            return false;
        }
        // Host and status are never user-editable; status can only change through a direct
        // setValueAt call.
        return column == DEVICE_COLUMN || column == PORTS_COLUMN || column == VERIFY_COLUMN;
    }

    public Collection<GridWizardData> getDataCollection() {
        // Read-only view backed by the current list. Calling this before setDataCollection throws
        // because the list is still null, and a later setDataCollection leaves earlier views on
        // the old list.
        return Collections.unmodifiableList(list);
    }

}
