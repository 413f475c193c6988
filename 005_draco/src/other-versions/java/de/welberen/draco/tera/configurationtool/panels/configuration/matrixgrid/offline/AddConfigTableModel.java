/*
 * Swing table model listing the matrices of an offline grid setup, one GridWizardData per row,
 * with device name, hostname and delete columns. The constructor seeds row 0 from the
 * configuration model found in the lookup, and addMatrix appends one entry per further model,
 * marked as new. Rows are read from the list by index, so the list and the row count have to
 * change together: addMatrix appends and then sets the row count, and removeRow drops the list
 * entry before the table row. Device name, hostname or authentication status changes reported
 * through the shared CustomPropertyChangeSupport redraw the whole table.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.offline;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridWizardData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.openide.util.NbBundle;

public class AddConfigTableModel extends DefaultCellEnabledTableModel {

    private static final System.Logger LOG = System.getLogger(AddConfigTableModel.class.getName());

    public static final ImageIcon DELETE_ICON = ImageIconLoader.getImageIcon(
            "de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png",
            "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png");

    /**
     * Resource bundle keys, resolved through NbBundle in getColumnName; the array length also
     * fixes the column count passed to the superclass constructor.
     */
    private static final String[] COLUMN_NAMES = {"AddConfigTableModel.column.device.text",
                                                  "AddConfigTableModel.column.hostname.text",
                                                  "AddConfigTableModel.column.delete.text"
    };


    // data collection
    private final List<GridWizardData> list = new ArrayList<>();

    /**
     * Shared change support taken from the lookup; every GridWizardData built here receives this
     * same object, and the listener registered in the constructor is attached to it.
     */
    private final CustomPropertyChangeSupport pcs;

    public AddConfigTableModel(LookupModifiable lm) {
        super(0, COLUMN_NAMES.length);

        // The lookup must hold both a TeraConfigDataModel and a CustomPropertyChangeSupport,
        // because both are dereferenced below without a null check.
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);
        pcs.addPropertyChangeListener(Arrays.asList(
                "GridWizardData..Devicename",
                "GridWizardData..Hostname",
                "GridWizardData..Authenticationstatus"), new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // An event for any of the three properties, from any row, redraws every row rather
                // than only the changed one.
                fireTableDataChanged();
            }
        });

        // first matrix is always the settings of the creator
        final GridWizardData gridWizardData = new GridWizardData(pcs, 0);
        // The device name and the network data of preset 1 decide what the creator row shows.
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        gridWizardData.setDevicename(systemConfigData.getSystemData().getDevice());
        // With DHCP the address is not fixed in the configuration, so a localized placeholder text
        // is shown as the hostname.
        if (systemConfigData.getNetworkDataPreset1().isDhcp()) {
            gridWizardData.setHostname(NbBundle.getMessage(AddConfigTableModel.class, "AddConfigTableModel.dhcp"));
        } else {
            gridWizardData.setHostname(Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataPreset1()));
        }
        // Only demo switch models get a port count here, read from cached firmware; for any other
        // model the GridWizardData default is kept.
        if (model instanceof DemoSwitchDataModel) {
            gridWizardData.setPortCount(getPortNumber((DemoSwitchDataModel) model));
        }
        gridWizardData.setModel(model);
        gridWizardData.setAuthenticationStatusEmpty(false);
        list.add(gridWizardData);

        // One row for the seeded creator entry, matching the single list element.
        setRowCount(1);
    }

    public void addMatrix(TeraConfigDataModel model) {
        // The index is the list size at the time of the call, so with the creator at 0 the first
        // added matrix gets 1 and the next gets 2; indices are not renumbered when rows are
        // removed.
        final GridWizardData gridWizardData = new GridWizardData(pcs, list.size());
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        gridWizardData.setDevicename(systemConfigData.getSystemData().getDevice());
        if (systemConfigData.getNetworkDataPreset1().isDhcp()) {
            gridWizardData.setHostname(NbBundle.getMessage(AddConfigTableModel.class, "AddConfigTableModel.dhcp"));
        } else {
            gridWizardData.setHostname(Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataPreset1()));
        }
        if (model instanceof DemoSwitchDataModel) {
            gridWizardData.setPortCount(getPortNumber((DemoSwitchDataModel) model));
        }
        gridWizardData.setModel(model);
        // Marks the added entry as new, unlike the creator entry seeded in the constructor.
        gridWizardData.setStatusNew(true);
        gridWizardData.setAuthenticationStatusEmpty(false);
        list.add(gridWizardData);
        // The row count follows the list size so that getValueAt can index the list by row.
        setRowCount(list.size());
    }

    /**
     * Reads the cached firmware of module 0,0,0 for the default CPU type and falls back to the
     * master CPU type when that entry is not initialized. The firmware name is parsed into a
     * TeraVersion, whose port count is returned. The result is 0 when neither entry is
     * initialized, when a BusyException occurs, or when the name is not a known version (that case
     * is logged).
     */
    private int getPortNumber(DemoSwitchDataModel model) {
        int ports = 0;
        try {
            ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.ONLY_CACHE);
            if (!mfd.isInitialized()) {
                mfd = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.MASTER, FirmwareData.CacheRule.ONLY_CACHE);
            }
            if (mfd.isInitialized()) {
                final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.fromString(mfd.getName());
                ports = teraVersion.getPorts();
            }
        } catch (BusyException e) {
        } catch (IllegalArgumentException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        return ports;
    }

    @Override
    public void removeRow(int row) {
        // The entry is removed from the list first, then the row itself, with one deletion
        // event for that row.
        list.remove(row);
        super.removeRow(row);
    }

    @Override
    public String getColumnName(int columnIDX) {
        // A column index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return NbBundle.getMessage(AddConfigTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                // The delete column is typed as a button so the table can render it as one.
                return JButton.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The row index is used directly as the list index, which relies on the row count and list
        // size being kept equal.
        final GridWizardData accessData = list.get(row);
        switch (column) {
            case 0:
                return accessData.getDevicename();
            case 1:
                return accessData.getHostname();
            case 4:
                return DELETE_ICON;
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the delete column is editable, and never on row 0, so the creator entry cannot be
        // removed through the table.
        return column == 2 && row > 0;
    }

    public Collection<GridWizardData> getDataCollection() {
        // A read-only view over the live list, so later adds and removals show through it.
        return Collections.unmodifiableList(list);
    }
}
