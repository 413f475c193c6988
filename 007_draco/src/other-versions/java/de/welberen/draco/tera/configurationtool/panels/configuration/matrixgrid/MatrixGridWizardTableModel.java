/*
 * A table model for the grid verification step that wraps a list of GridWizardData rows and
 * exposes device name, host, port count, a verify button label and the grid status as five
 * columns. setDataCollection fills the rows and, for each authenticated row, takes the device name
 * and port count from the local switch model when the host matches the local address, or otherwise
 * loads the remote switch's model. Edits mark a row as not verified, and property changes on the
 * shared change support refresh the whole table.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

import org.openide.util.NbBundle;

public class MatrixGridWizardTableModel extends DefaultCellEnabledTableModel {

    private static final Logger LOG = Logger.getLogger(MatrixGridWizardTableModel.class.getName());
    /**
     * Bundle keys for the column headers; their positions match the column indexes used in
     * getValueAt and setValueAt.
     */
    private static final String[] COLUMN_NAMES = {"MatrixGridWizardTableModel.column.device.text", "MatrixGridWizardTableModel.column.host.text", "MatrixGridWizardTableModel.column.ports.text", "MatrixGridWizardTableModel.column.verify.text", "MatrixGridWizardTableModel.column.status.text"};

    /**
     * Row order here is the display order; getValueAt, setValueAt and the panel's verify action
     * all index into it by row.
     */
    private List<GridWizardData> list;
    private TeraSwitchDataModel model;

    public MatrixGridWizardTableModel(LookupModifiable lm, TeraSwitchDataModel model) {
        super(16, COLUMN_NAMES.length);
        final CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);
        // A change to any row's device name, port count or grid status redraws the entire table,
        // which in turn triggers the panel's validity check.
        pcs.addPropertyChangeListener(Arrays.asList("GridWizardData..Devicename", "GridWizardData..Portcount", "GridWizardData..Gridstatus"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        });
        this.model = model;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(MatrixGridWizardTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    public void setDataCollection(Collection<GridWizardData> collection) {
        // Copies only the references, so status changes made here also show in the collection the
        // caller passed in.
        list = new ArrayList<>(collection);
        // Keeps the base class row count equal to the list size.
        setRowCount(list.size());
        // The local switch's current network address, as a string, is used to recognize which row
        // is the local device.
        final byte[] ipAddress = model.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress();
        final String hostname = IpUtil.getAddressString(ipAddress);
        for (GridWizardData accessData : list) {
            // Rows without valid authentication keep their status and are not queried; if that
            // status is empty, they stay read-only.
            if (accessData.isAuthenticationStatusValid()) {
                accessData.setGridDataStatusEmpty(false);
                accessData.setGridDataStatusNotVerified(true);
                if (hostname.equals(accessData.getHostname())) {
                    accessData.setDevicename(model.getConfigData().getSystemConfigData().getSystemData().getDevice());
                    accessData.setPortCount(getPortNumber(model));
                }
                else {
                    try {

                        // A failed reload is logged and the row keeps its previous name and port
                        // count.
                        TeraSwitchDataModel externalModel = TeraSwitchDataModelManager.getInstance().getModel(accessData.getHostname());
                        externalModel.setLevel(10);
                        externalModel.reloadConfigData();
                        externalModel.getSwitchModuleData().reloadModules();
                        accessData.setDevicename(externalModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
                        accessData.setPortCount(getPortNumber(externalModel));
                        
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    } catch (BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Maps the version name of module 0 to a known switch version and returns its port count; an
     * unknown name is logged and gives 0, which verification later reports as an empty port.
     */
    private int getPortNumber(TeraSwitchDataModel model) {
        SwitchModuleData smd = model.getSwitchModuleData();
        ModuleData cpuData = smd.getModuleData(0);
        String name = cpuData.getVersionName();
        int ports = 0;
        try {
            TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
            ports = teraVersion.getPorts();
        } catch (IllegalArgumentException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return ports;
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return Integer.class;
            case 3:
                return JButton.class;
            case 4:
                return Integer.class;
        }
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        final GridWizardData accessData = list.get(rowIDX);
        switch (columnIDX) {
            case 0:
                return accessData.getDevicename();
            case 1:
                return accessData.getHostname();
            case 2:
                return accessData.getPortCount();
            case 3:
                // The button label comes from AccessTableModel's bundle, not this class's.
                return NbBundle.getMessage(AccessTableModel.class, "AccessTableModel.column.verify.text");
            case 4:
                return accessData.getGridDataStatus();
        }
        return null;
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        final GridWizardData accessData = list.get(rowIDX);
        switch (columnIDX) {
            case 0: {
                // Whitespace is trimmed, so "  Core " is stored as "Core" and compared as such in
                // duplicate checks.
                final String device = String.class.cast(newValue).trim();
                accessData.setDevicename(device);
                // Any edit invalidates an earlier verification, so the row must be verified again
                // before the wizard can continue.
                accessData.setGridDataStatusNotVerified(true);
                break;
            }
            case 2:
                // The combo box supplies a port constant; only its id is stored as the count.
                final int ports = TeraConstants.MATRIX.Ports.class.cast(newValue).getId();
                accessData.setPortCount(ports);
                accessData.setGridDataStatusNotVerified(true);
                break;
            // Columns 1 and 3 are ignored here; only name, port count and status are written back.
            case 4:
                final Integer status = Integer.class.cast(newValue);
                accessData.setGridDataStatus(status);
                break;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        final GridWizardData accessData = list.get(row);
        // rows marked as empty are not editable
        if (accessData.isGridDataStatusEmpty()) {
            // A row whose status is empty cannot be edited at all, including its verify button.
            return false;
        }
        // device name
        // ports to verify
        // verify button
        return column == 0 || column == 2 || column == 3;
    }

    public Collection<GridWizardData> getDataCollection() {
        // Read-only view of the current list; rows are changed only through setValueAt and
        // setDataCollection.
        return Collections.unmodifiableList(list);
    }
}
