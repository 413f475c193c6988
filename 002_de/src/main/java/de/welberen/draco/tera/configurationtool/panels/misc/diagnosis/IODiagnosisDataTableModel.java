/*
 * A Swing table model that lists the switch's I/O modules, each with a diagnosis on/off flag. The
 * rows are a snapshot rebuilt from the TeraSwitchDataModel in the lookup every time
 * fireTableDataChanged runs, and the rebuild always happens on the event dispatch thread. Reads,
 * edits and the row header renderer all work on that snapshot. Column 0 shows a derived name and
 * column 1 an editable Boolean written back into the ModuleData. Any higher column index returns
 * the module id. Cells are editable only while the switch model reports online config mode.
 */
package de.welberen.draco.tera.configurationtool.panels.misc.diagnosis;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

final class IODiagnosisDataTableModel extends DefaultCellEnabledTableModel {

    private final static System.Logger LOG = System.getLogger(IODiagnosisDataTableModel.class.getName());

    /**
     * These entries are bundle keys, not display text. Their count sets the number of visible
     * columns, and getColumnName turns each key into a label.
     */
    public static final String[] COLUMN_NAMES = {
        "IODiagnosisDataTableModel.column.name",
        "IODiagnosisDataTableModel.column.activateDiagnosis"
    };

    private final LookupModifiable lm;

    /**
     * Starts empty so that getRowCount and getValueAt work before the first refresh. The list is
     * replaced as a whole, never changed in place.
     */
    private List<ModuleData> rows = Collections.emptyList();

    IODiagnosisDataTableModel(LookupModifiable lm) {
        // The superclass gets zero rows because getRowCount is overridden to read rows instead.
        super(0, COLUMN_NAMES.length);
        this.lm = lm;
    }

    @Override
    public void fireTableDataChanged() {
        // Off the event dispatch thread, the refresh is queued, so rows is reassigned and
        // listeners are notified only on the EDT. On the EDT it runs at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> {
                fireTableDataChangedImpl();

            });
        }
        else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // The snapshot is rebuilt before listeners are notified, so they already read the new
        // rows.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    /**
     * Returns an empty list when there is no switch model, on ConfigException (logged as a
     * warning) or on BusyException (logged as info). Otherwise it keeps modules that have a
     * nonzero status and an OId inside the matrix definition's inclusive range. For example, with
     * first 1 and last 8, OId 8 is kept and OId 9 is dropped.
     */
    public Collection<ModuleData> getDataCollection() {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        List<ModuleData> list = new ArrayList<>();
        if (model == null) {
            return list;
        }
        try {
            MatrixDefinitionData mnd = Utilities.getMatrixDefinition(lm);
            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd.getAddress(), false);
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                // SNMP systems only list modules up to the first one with an OId
                if (model.getConfigMetaData().isSnmpVersion() && moduleData.getOId() > 0) {
                    return list;
                }
                // The external-model and deactivated-address checks do not depend on the module,
                // so if either fails, every module is skipped and the list comes back empty.
                if(externalModel != null && moduleData.getStatus() != 0 && !IpUtil.isDeactivated(mnd.getAddress())){
                    if(moduleData.getOId() >= mnd.getFirstModule() && moduleData.getOId() <= mnd.getLastModule()){
                        list.add(moduleData);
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

    /**
     * Only clears the snapshot; no change event is fired.
     */
    public void destroy() {
            rows = Collections.emptyList();
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(IODiagnosisDataTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    public List<ModuleData> getRows() {
        return rows;
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        final ModuleData moduleData = rows.get(rowIDX);
        switch (columnIDX) {
            case 0:
                return createName(moduleData);
            case 1:
                return moduleData.isIODiagnosisEnabled();
            // The row header renderer reads this branch by asking for the column just past the two
            // visible ones.
            default:
                return moduleData.getId();
        }
    }

    /**
     * Returns null when the name is null or at most four characters long. Otherwise it combines
     * the UpdType display name with the name from its fifth character on; for example, name
     * "ABCDxyz" gives "<display name> (xyz)".
     */
    private String createName(final ModuleData moduleData) {
        String customName = null;
        final UpdType updType = UpdType.valueOf(moduleData.getOId(), 0, moduleData.getOId(), moduleData.getName());
        if (moduleData.getName() != null && moduleData.getName().length() > 4) {
            customName = updType.getDisplayName() + " (" + moduleData.getName().substring(4) + ")";
        }
        return customName;
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        final ModuleData moduleData = rows.get(rowIDX);
        switch (columnIDX) {
            case 1:
                // The module's threshold is switched to THRESHOLD_UI_LOCAL_CHANGES only while the
                // flag is set, then put back. Boolean.class.cast throws ClassCastException if the
                // editor supplies anything other than a Boolean.
                final Threshold oldThreshold = moduleData.getThreshold();
                moduleData.setThreshold(ModuleData.THRESHOLD_UI_LOCAL_CHANGES);
                moduleData.setIODiagnosisEnabled(Boolean.class.cast(newValue));
                moduleData.setThreshold(oldThreshold);
                fireTableCellUpdated(rowIDX, columnIDX);
                break;
            default:
                break;
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIDX) {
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
        // Editability follows exactly the enabled state, so disabled cells cannot be edited.
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // The config mode is read on every call, so switching online config mode takes effect
        // without a data refresh. Only column 1 can ever be enabled.
        final boolean isConfigModeEnabled = lm.getLookup().lookup(TeraSwitchDataModel.class).isOnlineConfigModeEnabled();
        if (column == 1) {
            return isConfigModeEnabled;
        }
        return false;
    }

}
