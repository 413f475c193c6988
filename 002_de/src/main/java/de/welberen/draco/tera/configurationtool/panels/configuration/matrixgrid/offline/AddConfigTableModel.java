/*
 * Table model for the grid configurations taking part in the offline wizard step. Row 0 is built
 * from the configuration found in the lookup, and addMatrix appends one row for each loaded file.
 * Each row is a GridWizardData kept in a list whose index matches the table row, so the
 * constructor, addMatrix and removeRow all change the list and the row count together. Changes to
 * device name, hostname or authentication status on the shared property change support refresh the
 * whole table. Only the delete column can be edited, and not in row 0.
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

    /**
     * Two resource paths, one for the default theme and one for the dark theme.
     */
    public final static ImageIcon DELETE_ICON = ImageIconLoader.getImageIcon(
            "de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png",
            "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png");

    /**
     * Bundle keys; their order fixes the column indices 0 to 2 used by the switch statements
     * below.
     */
    private static final String[] COLUMN_NAMES = {
        "AddConfigTableModel.column.device.text",
        "AddConfigTableModel.column.hostname.text",
        "AddConfigTableModel.column.delete.text",
    };

    /**
     * Row data; entry i backs table row i, so the list and the row count must change together.
     */
    private final List<GridWizardData> list = new ArrayList<>();

    /**
     * Support taken from the lookup and handed to every GridWizardData, so their setters notify
     * the listener registered below.
     */
    private final CustomPropertyChangeSupport pcs;

    public AddConfigTableModel(LookupModifiable lm) {
        super(0, COLUMN_NAMES.length);

        // The lookup must hold both a TeraConfigDataModel and a CustomPropertyChangeSupport;
        // neither is checked for null.
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

        pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);
        // A change to any of the three properties, on any row, fires a full data-changed event,
        // which the panel forwards as a wizard change.
        pcs.addPropertyChangeListener(Arrays.asList(
                "GridWizardData..Devicename",
                "GridWizardData..Hostname",
                "GridWizardData..Authenticationstatus"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        });

        // Index 0 marks the configuration that was already open.
        final GridWizardData gridWizardData = new GridWizardData(pcs, 0);
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        gridWizardData.setDevicename(systemConfigData.getSystemData().getDevice());
        // With DHCP on preset 1 the host column shows a localized text instead of an address;
        // otherwise the API address is derived from preset 1.
        if (systemConfigData.getNetworkDataPreset1().isDhcp()) {
            gridWizardData.setHostname(NbBundle.getMessage(AddConfigTableModel.class, "AddConfigTableModel.dhcp"));
        } else {
            gridWizardData.setHostname(Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataPreset1()));
        }
        // Only demo models get a port count; other models keep whatever GridWizardData holds by
        // default.
        if (model instanceof DemoSwitchDataModel) {
            gridWizardData.setPortCount(getPortNumber((DemoSwitchDataModel) model));
        }
        gridWizardData.setModel(model);
        // Unlike addMatrix, this row is not flagged as new.
        gridWizardData.setAuthenticationStatusEmpty(false);
        list.add(gridWizardData);
        setRowCount(1);
    }

    public void addMatrix(final TeraConfigDataModel model) {
        // The index is the list size before the add, so it equals the new row; for example, with 2
        // rows the new entry gets index 2 and the row count becomes 3.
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
        gridWizardData.setStatusNew(true);
        gridWizardData.setAuthenticationStatusEmpty(false);
        list.add(gridWizardData);
        setRowCount(list.size());
    }

    /**
     * Looks up the cached firmware of module 0,0,0 for the default CPU and falls back to the
     * master CPU, then maps the firmware name to a TeraVersion constant to get its port count.
     * Returns 0 when neither entry is initialized, when the data is busy, or when the name matches
     * no constant, which makes valueOf throw and gets logged.
     */
    private int getPortNumber(DemoSwitchDataModel model) {
        int ports = 0;
        try {
            ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.ONLY_CACHE);
            if (!mfd.isInitialized()) {
                mfd = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.MASTER, FirmwareData.CacheRule.ONLY_CACHE);
            }
            if (mfd.isInitialized()) {
                final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(mfd.getName());
                ports = teraVersion.getPorts();
            }
        } catch (BusyException ex) {
            // ignore
        } catch (IllegalArgumentException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        return ports;
    }

    @Override
    public void removeRow(int row) {
        // The list entry is removed first because super.removeRow fires the table event, and
        // listeners that call getValueAt must then see the shortened list.
        list.remove(row);
        super.removeRow(row);
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(AddConfigTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        // The delete column reports JButton so the table treats it as a button column.
        switch (columnIDX) {
            case 0: return String.class; // device
            case 1: return String.class; // hostname
            case 2: return JButton.class; // delete
            default: return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list throws IndexOutOfBoundsException.
        final GridWizardData accessData = list.get(row);
        switch (column) {
            case 0: return accessData.getDevicename();
            case 1: return accessData.getHostname();
            case 4: return DELETE_ICON;
            default: return null;
        }
    }

    /**
     * Only the delete column is editable, which lets the button editor receive clicks; for
     * example, row 1 column 2 is editable, but row 0 column 2 and row 1 column 0 are not.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // don't delete first entry
        return column == 2 && row > 0;
    }

    /**
     * Read-only view backed by the live list, so later adds and removals show through; callers
     * copy it when they need a fixed snapshot.
     */
    public Collection<GridWizardData> getDataCollection() {
        return Collections.unmodifiableList(list);
    }
}
