/*
 * Table model that lists the boards a chosen conversion can apply to, with a name column and a
 * selection checkbox. The wizard panel sets the conversion mode first and then calls
 * fireTableDataChanged. That call rebuilds the row list from the switch model on the Swing event
 * thread and notifies listeners. Rows are UpdateData objects whose selected flag is toggled
 * through setValueAt and read back by the panel. For any column past the second, the model returns
 * the module id, and the row header renderer displays that id.
 */
package de.welberen.draco.tera.firmware.conversion;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class IoBoardDataTableModel extends DefaultCellEnabledTableModel {

    private static final System.Logger LOG = System.getLogger(IoBoardDataTableModel.class.getName());

    /**
     * Bundle keys resolved in getColumnName. Their count fixes the two visible columns.
     */
    static final String[] COLUMN_NAMES = {"IoBoardDataTableModel.column.name", "IoBoardDataTableModel.column.update"};

    private final LookupModifiable lm;
    /**
     * Snapshot from the last refresh. It starts empty and is replaced only by
     * fireTableDataChangedImpl or destroy.
     */
    private List<UpdateData> rows;

    /**
     * Must be set before a refresh, because getDataCollection switches on it for every module that
     * passes the filters.
     */
    private ConversionMode conversionMode;

    IoBoardDataTableModel(LookupModifiable lm) {
        super(0, COLUMN_NAMES.length);
        this.rows = Collections.emptyList();
        this.lm = lm;
    }

    @Override
    public void fireTableDataChanged() {
        // Calls from other threads are deferred with invokeLater, so rows is rebuilt and listeners
        // are notified on the event thread. A caller off that thread returns before rows changes.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> fireTableDataChangedImpl());
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // A new list is built on each refresh, so a list returned earlier by getRows keeps its old
        // contents.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    /**
     * Builds fresh rows without touching the rows field. It returns an empty list when no switch
     * model is in the lookup. If a ConfigException or BusyException occurs, it returns whatever
     * was collected so far.
     */
    public Collection<UpdateData> getDataCollection() {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final List<UpdateData> list = new ArrayList<>();

        if (model == null) {
            return list;
        }

        try {
            MatrixDefinitionData mnd = Utilities.getMatrixDefinition(lm);
            final TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd.getAddress(), false);
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                // With an SNMP configuration, the scan stops at the first module whose OId is
                // positive. Only modules visited before that one can be listed.
                if (model.getConfigMetaData().isSnmpVersion() && moduleData.getOId() > 0) {
                    // bei SNMP-Version keine weiteren IO-Boards auflisten
                    return list;
                }

                // A module is considered only when all of these hold: an external model was found
                // for the matrix address, the module's status is non-zero, that address is not
                // deactivated, and its OId lies within the matrix definition's first and last
                // module, inclusive. For example, with first 1 and last 8, OId 9 is skipped.
                if (externalModel != null
                    && moduleData.getStatus() != 0
                    && !IpUtil.isDeactivated(mnd.getAddress())
                    && (moduleData.getOId() >= mnd.getFirstModule() && moduleData.getOId() <= mnd.getLastModule())) {
                    ModuleFirmwareData mfd = externalModel.getFirmwareData().getMFirmware(moduleData.getOId(), 9, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
                    // Only initialized firmware data is compared. Each mode accepts a single
                    // firmware name; for example, CNVRT_BRIDGE_1G lists a module only when the
                    // reported name equals the MATLBDG display name.
                    if (mfd.isInitialized()) {
                        boolean valid = false;
                        switch (conversionMode) {
                            case CNVRT_1G_BRIDGE:
                                if (UpdType.MATLOSD.getDisplayName().equals(mfd.getName())) {
                                    valid = true;
                                }
                                break;
                            case CNVRT_BRIDGE_1G:
                                if (UpdType.MATLBDG.getDisplayName().equals(mfd.getName())) {
                                    valid = true;
                                }
                                break;
                            case CNVRT_GRID_GATEWAY:
                                if (UpdType.MATLLNC.getDisplayName().equals(mfd.getName())) {
                                    valid = true;
                                }
                                break;
                            case CNVRT_GATEWAY_GRID:
                                if (UpdType.MATLETC.getDisplayName().equals(mfd.getName())) {
                                    valid = true;
                                }
                                break;
                        }
                        if (valid) {
                            // New rows start unselected, so every refresh clears earlier
                            // selections.
                            list.add(new UpdateData(moduleData.getId(), moduleData.getName(), false));
                        }
                    }
                }
            }
            return list;
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.INFO, "matrix system is busy");
        }
        return list;
    }

    public void destroy() {
        rows = Collections.emptyList();
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(IoBoardDataTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    public List<UpdateData> getRows() {
        return rows;
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        final UpdateData updateData = rows.get(rowIDX);
        switch (columnIDX) {
            case 0:
                return createName(updateData);
            case 1:
                return updateData.isSelected();
            default:
                // Any column past the second yields the module id. The row header renderer
                // requests the column index equal to the main table's column count to get it.
                return updateData.getId();
        }
    }

    private String createName(final UpdateData updateData) {
        String customName = null;
        UpdType updType = UpdType.valueOf(updateData.getId(), 0, 0, updateData.getName());
        // A name of five or more characters is shown as the type's display name followed by the
        // name without its first four characters. For example, "ABCDxyz" gives "<display name>
        // (xyz)". Shorter or null names give null.
        if (updateData.getName() != null && updateData.getName().length() > 4) {
            customName = updType.getDisplayName() + " (" + updateData.getName().substring(4) + ")";
        }
        return customName;
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        final UpdateData updateData = rows.get(rowIDX);
        switch (columnIDX) {
            case 1:
                // Only the checkbox column is writable. The cast throws for a non-Boolean value.
                // The cell update event reaches the panel's listener and becomes a panel change
                // event.
                updateData.setSelected(Boolean.class.cast(newValue));
                fireTableCellUpdated(rowIDX, columnIDX);
                break;
            default:
                break;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return Boolean.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // Checkboxes are editable only while the switch model reports that online config mode is
        // enabled. The name column never is.
        boolean isConfigModeEnabled = lm.getLookup().lookup(TeraSwitchDataModel.class).isOnlineConfigModeEnabled();
        if (column == 1) {
            return isConfigModeEnabled;
        }
        return false;
    }

    void setConversionMode(ConversionMode conversionMode) {
        this.conversionMode = conversionMode;
    }
}
