/*
 * Backs the extended-switch table, with one row per active console and columns for ID, name, full
 * access, video only and private mode. Edits to columns 2 to 4 go to ExtendedSwitchUtility,
 * passing the apply manager's auto-apply flag. Changes to a set of console and CPU properties on
 * the data model trigger a full refresh. Two hide flags filter rows each time getDataCollection
 * runs, and reset unlinks every console from its CPU where the user's rights allow.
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
 * Table Model for TERA KVM Extended
 *
 *
 */
public class ExtendedSwitchTableModel extends AbstractOverViewTableModel<ConsoleData> {

    private final static Logger LOG = Logger.getLogger(ExtendedSwitchTableModel.class.toString());

    /**
     * The order fixes the column indices used below: 0 ID, 1 name, 2 full access, 3 video only, 4
     * private mode.
     */
    private final static String[] COLUMN_NAMES = {
        Bundle.ExtendedSwitchTableModel_column_console_id(),
        Bundle.ExtendedSwitchTableModel_column_console_name(),
        Bundle.ExtendedSwitchTableModel_column_fullaccess(),
        Bundle.ExtendedSwitchTableModel_column_videoonly(),
        Bundle.ExtendedSwitchTableModel_column_privatemode()
    };

    private TeraConfigDataModel configDataModel;

    private AutoApplyManager applyManager;

    /**
     * Both flags are read on every call to getDataCollection, and their setters fire a refresh.
     */
    private boolean hideDeviceWithoutExtender = false;
    private boolean hideInactiveDevice = false;

    private UserRightsFeature userRightsFeature;

    public ExtendedSwitchTableModel(final LookupModifiable context, final AutoApplyManager applyManager) {
        super();

        if (context != null) {
            this.configDataModel = context.getLookup().lookup(TeraConfigDataModel.class);
            // Any change to one of these properties refreshes the whole table rather than a single
            // cell.
            this.configDataModel.addPropertyChangeListener(Arrays.asList(
                    "ConsoleData.VideoAccess",
                    "ConsoleData.NoAccess",
                    "ConsoleData.CPU",
                    "ConsoleData.Status.Active",
                    "ConsoleData.Name",
                    "ConsoleData.ID",
                    "CpuData.Name",
                    "CpuData.ID",
                    "CpuData.Console",
                    "CpuData.Status.Active"),
                    new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    fireTableDataChanged();
                }
            });

            this.userRightsFeature = context.getLookup().lookup(UserRightsFeature.class);

            this.applyManager = applyManager;

            // Runs only after the model, rights and apply manager are set.
            fireTableDataChanged();
        } else {
            // With a null context, no listener is registered and only an error is logged.
            this.configDataModel = null;
            LOG.severe("LookupModifiable is null");
        }
    }

    @Override
    public void destroy() {
        // Drops the references to the apply manager, data model and rights feature.
        super.destroy();
        applyManager = null;
        configDataModel = null;
        userRightsFeature = null;
    }

    @Override
    protected Collection<ConsoleData> getDataCollection() {
        final Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();
        Iterator<ConsoleData> it = consoles.iterator();
        while (it.hasNext()) {
            final ConsoleData consoleData = it.next();
            // Hiding changes the data as well as the view. A console with no extenders loses its
            // CPU link on both sides, committed with the UI threshold, before it is dropped from
            // the rows.
            if (hideDeviceWithoutExtender && consoleData.getExtenderDatas().isEmpty()) {
                final CpuData cpuData = consoleData.getCpuData();
                if (cpuData != null) {
                    // The CPU's back-reference is cleared only if it points at this same console.
                    if (consoleData.equals(cpuData.getConsoleData())) {
                        cpuData.setConsoleData(null);
                        cpuData.commit(configDataModel.getUIThreshold());
                    }
                    consoleData.setCpuData(null);
                    consoleData.commit(configDataModel.getUIThreshold());
                }
                it.remove();
            }

            // A console already removed above has no extenders, so this block never removes it a
            // second time. Virtual consoles are exempt from this filter.
            if (hideInactiveDevice && !consoleData.getExtenderDatas().isEmpty() && !consoleData.isVirtual()) {
                boolean isValid = false;
                for (ExtenderData extenderData : consoleData.getExtenderDatas()) {
                    // The console stays if any one extender has a port or an rdPort above 0. For
                    // example, two extenders that both have port 0 and rdPort 0 cause it to be
                    // removed.
                    if (extenderData.getPort() > 0 || extenderData.getRdPort() > 0) {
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
        // Private mode is editable only for admin, superuser or when no rights feature exists.
        // Columns 2 and 3 are editable for everyone, and columns 0 and 1 never are.
        if (column == 4) {
            return userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser();
        }
        return 0 != column && 1 != column;
    }

    public void setHideDeviceWithoutExtender(final boolean hide) {
        this.hideDeviceWithoutExtender = hide;
        fireTableDataChanged();
    }

    public void setHideInactiveDevice(final boolean hide) {
        this.hideInactiveDevice = hide;
        fireTableDataChanged();
    }

    public void reset() {
        final Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();
        for (ConsoleData consoleData : consoles) {
            // A private console is left alone unless the user is admin or superuser, or no rights
            // feature is present.
            if (consoleData.isStatusPrivate() && userRightsFeature != null && !userRightsFeature.isAdmin() && !userRightsFeature.isSuperUser()) {
                continue;
            }
            final CpuData cpuData = consoleData.getCpuData();
            // Only linked consoles are changed: video-only and private are cleared and the CPU
            // link removed.
            if (cpuData != null) {
                consoleData.setStatusVideoOnly(false);
                consoleData.setStatusPrivate(false);

                consoleData.setCpuData(null);
                consoleData.commit(configDataModel.getUIThreshold());
            }
        }

        final Collection<CpuData> cpus = configDataModel.getConfigDataManager().getActiveCpus();
        for (CpuData cpuData : cpus) {
            // Unlike the console pass, this skip depends on isPowerUser: a private CPU is left
            // alone only when the user is a power user.
            if (cpuData.isStatusPrivate() && userRightsFeature != null && userRightsFeature.isPowerUser()) {
                continue;
            }
            final ConsoleData consoleData = cpuData.getConsoleData();
            if (consoleData != null) {
                cpuData.setConsoleData(null);
                cpuData.setStatusPrivate(false);
                cpuData.commit(configDataModel.getUIThreshold());
            }
        }

        // The CPU-console block is sent and committed only for a switch model in auto-apply mode.
        // Otherwise the changes remain local commits.
        if (configDataModel instanceof TeraSwitchDataModel && applyManager.isAutoApply()) {
            try {
                ((TeraSwitchDataModel) configDataModel).sendCpuConsoleBlock();
                ((TeraSwitchDataModel) configDataModel).commit();
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, "Failure sendCpuConsoleBlock", ex);
            } catch (BusyException ex) {
                // A busy device shows the busy dialog, while a configuration error is only logged.
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void setValueAt(Object newValue, int row, int column) {
        // The ID column is passed to the base class unchanged.
        if (0 == column) {
            super.setValueAt(newValue, row, column);
            return;
        }

        // The row's console is read from column 0.
        final ConsoleData consoleData = ConsoleData.class.cast(getValueAt(row, 0));

        // Only CpuDataStateWrapper values act on the data. Any other value just fires the cell
        // update.
        if (newValue instanceof CpuDataStateWrapper) {
            final CpuDataStateWrapper cdsw = (CpuDataStateWrapper) newValue;
            // A wrapper without a CPU means disconnect, whichever column was edited. It runs only
            // if ExtendedSwitchUtility allows it for this console and user.
            if (cdsw.getCpuData() != null) {
                if (column == 2) { // full access mode
                    ExtendedSwitchUtility.fullAccess(configDataModel, consoleData, cdsw, applyManager.isAutoApply());
                } else if (column == 3) { // video only mode
                    ExtendedSwitchUtility.videoAccess(configDataModel, consoleData, cdsw, applyManager.isAutoApply());
                } else if (column == 4) { // private mode
                    ExtendedSwitchUtility.privateMode(configDataModel, consoleData, cdsw, applyManager.isAutoApply());
                }
            } else if (ExtendedSwitchUtility.isConDisconnectAllowed(consoleData, userRightsFeature)) {
                ExtendedSwitchUtility.disconnect(configDataModel, consoleData, new DisconnectCpuDataStateWrapper(), applyManager.isAutoApply());
            }
        }
        // Fired whether or not anything changed.
        fireTableCellUpdated(row, column);
    }

    /**
     * Delegates to ExtendedSwitchUtility using this table's data model.
     */
    public boolean hasFullSharedAccess(final ConsoleData consoleData, final CpuData cpuData) {
        return ExtendedSwitchUtility.hasFullSharedAccess(configDataModel, consoleData, cpuData);
    }
}
