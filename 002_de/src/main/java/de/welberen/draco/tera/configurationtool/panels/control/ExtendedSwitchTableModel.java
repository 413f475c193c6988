/*
 * Table model that lists active consoles with columns for id, name, and full access, video-only
 * and private-mode CPU assignments. A listener on the config data model refreshes the whole table
 * whenever a console or CPU name, id, active status or assignment changes. Edits in columns 2 to 4
 * arrive as CpuDataStateWrapper values and go to ExtendedSwitchUtility with the auto-apply flag; a
 * wrapper without a CPU means disconnect. The hide flags filter rows each time the row collection
 * is built, and turning on the extender filter also clears the CPU links of consoles without
 * extenders. reset clears assignments while skipping private ones the current user may not touch.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.button.AutoApplyManager;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each row is a ConsoleData.
 */
public class ExtendedSwitchTableModel extends AbstractOverViewTableModel<ConsoleData> {

    private static final Logger LOG = Logger.getLogger(ExtendedSwitchTableModel.class.toString());
    private static final String[] COLUMN_NAMES = new String[]{
        Bundle.ExtendedSwitchTableModel_column_console_id(),
        Bundle.ExtendedSwitchTableModel_column_console_name(),
        Bundle.ExtendedSwitchTableModel_column_fullaccess(),
        Bundle.ExtendedSwitchTableModel_column_videoonly(),
        Bundle.ExtendedSwitchTableModel_column_privatemode(),
    };
    /**
     * Null when the constructor gets no lookup; the other methods then have no data model to work
     * on.
     */
    private final TeraConfigDataModel configDataModel;
    private AutoApplyManager applyManager;
    private boolean hideDeviceWithoutExtender = false;
    private boolean hideInactiveDevice = false;
    /**
     * May be null, and null counts as full rights in isCellEditable and in both reset checks.
     */
    private UserRightsFeature userRightsFeature;

    public ExtendedSwitchTableModel(LookupModifiable lookupModifiable, final AutoApplyManager applyManager) {
        if (lookupModifiable != null) {
            this.configDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // Any of these property names refreshes the whole table, not only the affected row.
            configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{
                "ConsoleData.VideoAccess",
                "ConsoleData.NoAccess",
                "ConsoleData.CPU",
                "ConsoleData.Status.Active",
                "ConsoleData.Name",
                "ConsoleData.ID",
                "CpuData.Name",
                "CpuData.ID",
                "CpuData.Console",
                "CpuData.Status.Active"}),
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent pce) {
                            ExtendedSwitchTableModel.this.fireTableDataChanged();
                        }
                    });
            userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            this.applyManager = applyManager;
            fireTableDataChanged();
        } else {
            configDataModel = null;
            LOG.severe("LookupModifiable is null");
        }
    }

    @Override
    protected Collection<ConsoleData> getDataCollection() {
        // Rows are filtered by removing them through this collection's iterator.
        Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();
        Iterator<ConsoleData> it = consoles.iterator();
        while (it.hasNext()) {
            ConsoleData consoleData = it.next();
            // A console without extenders is hidden and also loses its CPU link, committed at
            // once; the CPU's back link is cleared only if it points to this console, so another
            // console's link is kept.
            if (hideDeviceWithoutExtender && consoleData.getExtenderDatas().isEmpty()) {
                CpuData cpuData = consoleData.getCpuData();
                if (cpuData != null) {
                    if (consoleData.equals(cpuData.getConsoleData())) {
                        cpuData.setConsoleData(null);
                        cpuData.commit(this.configDataModel.getUIThreshold());
                    }
                    consoleData.setCpuData(null);
                    consoleData.commit(this.configDataModel.getUIThreshold());
                }
                it.remove();
            }

            // Same port rule as the CPU filter: a non-virtual console stays only if some extender
            // has a port above 0. The non-empty check keeps this from removing a console the first
            // filter already removed.
            if (hideInactiveDevice && !consoleData.getExtenderDatas().isEmpty() && !consoleData.isVirtual()) {
                boolean isValid = false;
                for (ExtenderData extenderData : consoleData.getExtenderDatas()) {
                    if (extenderData.getPort() > 0) {
                        isValid = true;
                    }
                }
                if (!isValid) {
                    it.remove();
                }
            }
        }
        return consoles;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Column 4 (private mode) is editable only for admins or super users, or when no rights
        // feature exists; columns 0 and 1 are read-only and columns 2 and 3 editable.
        if (4 == column) {
            return userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser();
        }
        return 0 != column && 1 != column;
    }

    /**
     * Refreshing rebuilds the rows, which with this flag on also clears the CPU links of consoles
     * without extenders.
     */
    public void setHideDeviceWithoutExtender(boolean hide) {
        this.hideDeviceWithoutExtender = hide;
        fireTableDataChanged();
    }

    public void setHideInactiveDevice(boolean hide) {
        this.hideInactiveDevice = hide;
        fireTableDataChanged();
    }

    /**
     * Clears console–CPU assignments in two passes, consoles first and then CPUs, committing each
     * changed object.
     */
    public void reset() {
        Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();
        for (ConsoleData consoleData : consoles) {
            // Private consoles are skipped for a user whose rights feature shows neither admin nor
            // super rights.
            if (consoleData.isStatusPrivate() && userRightsFeature != null && !userRightsFeature.isAdmin() && !userRightsFeature.isSuperUser()) {
                continue;
            }
            CpuData cpuData = consoleData.getCpuData();
            if (cpuData != null) {
                // Only consoles that have a CPU change; their video-only and private flags are
                // cleared with the link.
                consoleData.setStatusVideoOnly(false);
                consoleData.setStatusPrivate(false);
                consoleData.setCpuData(null);
                consoleData.commit(this.configDataModel.getUIThreshold());
            }
        }

        Collection<CpuData> cpus = configDataModel.getConfigDataManager().getActiveCpus();
        for (CpuData cpuData : cpus) {
            // Private CPUs are kept when the user is a power user.
            if (cpuData.isStatusPrivate() && userRightsFeature != null && userRightsFeature.isPowerUser()) {
                continue;
            }
            ConsoleData consoleData = cpuData.getConsoleData();
            if (consoleData != null) {
                cpuData.setConsoleData(null);
                cpuData.setStatusPrivate(false);
                cpuData.commit(this.configDataModel.getUIThreshold());
            }
        }

        // The cleared block is sent and committed only for a switch data model with auto apply on;
        // a busy switch shows the busy dialog instead of logging.
        if (this.configDataModel instanceof TeraSwitchDataModel && applyManager.isAutoApply()) {
            try {
                ((TeraSwitchDataModel) this.configDataModel).sendCpuConsoleBlock();
                ((TeraSwitchDataModel) this.configDataModel).commit();
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, "Failure sendCpuConsoleBlock", ex);
            } catch (BusyException ex) {
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void setValueAt(Object newValue, int row, int column) {
        // Column 0 is left to the superclass.
        if (0 == column) {
            super.setValueAt(newValue, row, column);
            return;
        }
        ConsoleData consoleData = ConsoleData.class.cast(getValueAt(row, 0));
        if (newValue instanceof CpuDataStateWrapper) {
            CpuDataStateWrapper cdsw = (CpuDataStateWrapper) newValue;
            // A wrapper with a CPU is applied in the column's mode: 2 full access, 3 video, 4
            // private. A wrapper without a CPU disconnects only when allowed for this console and
            // user, and any other value changes nothing but still updates the cell.
            if (cdsw.getCpuData() != null) {
                if (column == 2) {
                    ExtendedSwitchUtility.fullAccess(configDataModel, consoleData, cdsw, applyManager.isAutoApply());
                } else if (column == 3) {
                    ExtendedSwitchUtility.videoAccess(configDataModel, consoleData, cdsw, applyManager.isAutoApply());
                } else if (column == 4) {
                    ExtendedSwitchUtility.privateMode(configDataModel, consoleData, cdsw, applyManager.isAutoApply());
                }
            } else if (ExtendedSwitchUtility.isConDisconnectAllowed(consoleData, userRightsFeature)) {
                ExtendedSwitchUtility.disconnect(configDataModel, consoleData, new DisconnectCpuDataStateWrapper(), applyManager.isAutoApply());
            }
        }
        // Only this cell is repainted; other rows are refreshed only through the property
        // listener.
        fireTableCellUpdated(row, column);
    }

    public boolean hasFullSharedAccess(ConsoleData consoleData, CpuData cpuData) {
        return ExtendedSwitchUtility.hasFullSharedAccess(configDataModel, consoleData, cpuData);
    }

}
