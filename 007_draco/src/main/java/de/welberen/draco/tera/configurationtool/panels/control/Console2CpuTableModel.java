/*
 * Table model that pairs each active console with the CPU it is connected to; only the CPU column
 * can be edited. It reloads all rows whenever one of the listed console or CPU properties changes.
 * It can also drop consoles that have no extenders, breaking their CPU links as it does so. Edits
 * to the CPU column arrive as CpuDataStateWrapper values. For a TeraSwitchDataModel with
 * auto-apply on, the local link is committed at once and the switch command is posted to a
 * background RequestProcessor. Otherwise the console and CPU links are rewritten locally,
 * following the switch's connect, watch and disconnect options and any video-only request.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.button.AutoApplyManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.common.panels.Utils;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

@SuppressWarnings("serial")
final class Console2CpuTableModel extends AbstractOverViewTableModel<ConsoleData> {

    private static final Logger LOG = Logger.getLogger(Console2CpuTableModel.class.toString());
    /**
     * Index 0 is the console column and index 1 the CPU column; getColumnName indexes this array
     * directly, so any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] COLUMN_NAMES = new String[] {
        Bundle.Console2CpuTableModel_column_console(),
        Bundle.Console2CpuTableModel_column_cpu()
    };
    private final TeraConfigDataModel configDataModel;
    private AutoApplyManager applyManager;
    /**
     * When true, getDataCollection leaves out consoles with no extenders and commits the removal
     * of their CPU links; it is changed only through setHideDeviceWithoutExtender.
     */
    private boolean hideDeviceWithoutExtender = false;

    public Console2CpuTableModel(final TeraConfigDataModel configDataModel, final AutoApplyManager applyManager) {
        // Any change to one of these named properties refreshes the whole table rather than a
        // single cell, so every row is rebuilt through getDataCollection.
        configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{"ConsoleData.VideoAccess",
                    "ConsoleData.NoAccess", "ConsoleData.CPU", "ConsoleData.Status.Active",
                    "ConsoleData.Name", "ConsoleData.ID", "CpuData.Name", "CpuData.ID", "CpuData.Console", "CpuData.Status.Active"}),
                new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                fireTableDataChanged();
            }
        });
        this.configDataModel = configDataModel;
        this.applyManager = applyManager;
        // Initial refresh, run once both fields are set, so the first rows come from the current
        // data model.
        fireTableDataChanged();
    }

    @Override
    protected Collection<ConsoleData> getDataCollection() {
        // The collection is filtered in place with the iterator's remove, so the returned
        // collection holds only the consoles that stay visible.
        final Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();

        final Iterator<ConsoleData> it = consoles.iterator();
        while (it.hasNext()) {
            final ConsoleData consoleData = it.next();
            // Filtering here also writes to the data model: a hidden console that had a CPU loses
            // that link and the change is committed, so hiding a console disconnects it.
            if (hideDeviceWithoutExtender && consoleData.getExtenderDatas().isEmpty()) {
                final CpuData cpuData = consoleData.getCpuData();
                // The CPU's back-link is cleared only when it points at this console; if the CPU
                // is held by another console, only this console's own reference is dropped.
                if (cpuData != null) {
                    // release the connection of the hidden console
                    if (consoleData.equals(cpuData.getConsoleData())) {
                        cpuData.setConsoleData(null);
                        cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                    }

                    consoleData.setCpuData(null);
                    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                }

                it.remove();
            }
        }

        return consoles;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Column 0 holds the ConsoleData itself, which setValueAt reads back through
        // getValueAt(row, 0); only column 1, the CPU, accepts edits.
        return 1 == column;
    }

    public void setHideDeviceWithoutExtender(final boolean hide) {
        this.hideDeviceWithoutExtender = hide;
        // The full refresh re-runs getDataCollection, so turning hiding on can commit link
        // removals right away.
        fireTableDataChanged();
    }

    /**
     * Remove all connections.
     */
    public void reset() {
        // Links are stored on both sides, so two passes are needed: first every console drops its
        // CPU and video-only flag, then every CPU drops its console.
        final Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();
        for (ConsoleData consoleData : consoles) {
            final CpuData cpuData = consoleData.getCpuData();
            if (cpuData != null) {
                // set Status video only to false, reset was selected
                consoleData.setStatusVideoOnly(false);
                consoleData.setCpuData(null);
                consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
            }
        }
        final Collection<CpuData> cpus = configDataModel.getConfigDataManager().getActiveCpus();
        for (CpuData cpuData : cpus) {
            final ConsoleData consoleData = cpuData.getConsoleData();
            if (consoleData != null) {
                cpuData.setConsoleData(null);
                cpuData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
            }
        }

        // The cleared matrix is sent to the switch only for a TeraSwitchDataModel with auto-apply
        // on; otherwise the changes stay local. A ConfigException is only logged, and the local
        // reset is not undone.
        if (configDataModel instanceof TeraSwitchDataModel && applyManager.isAutoApply()) {
            try {
                ((TeraSwitchDataModel) configDataModel).sendCpuConsoleBlock();
                ((TeraSwitchDataModel) configDataModel).commit();
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, "Failure sendCpuConsoleBlock", ex);
            }
        }
    }

    @Override
    public void setValueAt(final Object newValue, final int row, final int column) {
        // Edits to any column other than the CPU column go to the superclass unchanged.
        if (1 != column) {
            super.setValueAt(newValue, row, column);
            return;
        }
        final SwitchData switchData = configDataModel.getConfigData().getSystemConfigData().getSwitchData();

        // The video-only flag is cleared at the start of every CPU edit; the branches below set it
        // again where the new connection is video-only.
        final ConsoleData consoleData = ConsoleData.class.cast(getValueAt(row, 0));
        consoleData.setStatusVideoOnly(false);
        // Handle Access to memory switch
        if (newValue instanceof CpuDataStateWrapper) {
            final CpuDataStateWrapper cpuDataStateWrapper = CpuDataStateWrapper.class.cast(newValue);
            final CpuData newCpuData = cpuDataStateWrapper.getCpuData();

            // Clearing a console that already has no CPU does nothing and returns before the cell
            // update.
            if (newCpuData == null && consoleData.getCpuData() == null) {
                return;
            }
            // Memory switch - Check for Video Access
            if (!(configDataModel instanceof SwitchDataModel)) {
                // get old cpu Data to see if we've to change just the video access
                final CpuData oldCpuData = consoleData.getCpuData();
                // Shortcut when the model is not a SwitchDataModel and the same CPU is chosen
                // again with only the mode changed. Example: console A is linked to X while X's
                // console is B, and X is picked as video-only; A is flagged video-only, no link
                // changes, and the method returns without a cell update.
                if (newCpuData != null && newCpuData.equals(oldCpuData) && ((cpuDataStateWrapper.isVideoOnly() && !consoleData.equals(oldCpuData.getConsoleData())) || (!cpuDataStateWrapper.isVideoOnly() && consoleData.equals(oldCpuData.getConsoleData())))) {
                    consoleData.setStatusVideoOnly(cpuDataStateWrapper.isVideoOnly());
                    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    return;
                }
            }
        }

        // Auto-apply path: the switch is told about the change right away instead of waiting for a
        // later send.
        if ((configDataModel instanceof SwitchDataModel) && applyManager.isAutoApply()) {
            final CpuDataStateWrapper cpuDataStateWrapper = newValue instanceof CpuDataStateWrapper ? CpuDataStateWrapper.class.cast(newValue) : null;
            if (null != cpuDataStateWrapper && null != cpuDataStateWrapper.getCpuData()) {
                // For a SwitchDataModel that is not a TeraSwitchDataModel, this branch changes
                // nothing, and only the cell update at the end runs.
                if (configDataModel instanceof TeraSwitchDataModel) {
                    // if cpu is selected we have two kinds of requests
                    // 1. A video-only request where the console is only allowed to see the cpus video signal
                    //    but cannot use mouse or keyboard beside another console have allowed by itself.
                    // 2. A kvm connection between the console and the cpu
                    // we have to distinguish both cases as both have another command on the switch.
                    if (isVideoOnly(consoleData, cpuDataStateWrapper)) {
                        // The link and video-only flag are committed before the command, so the
                        // table shows the change immediately. sendConsole and the matrix reload
                        // then run on a RequestProcessor thread. A ConfigException there is only
                        // logged, and the local state stays as set.
                        LOG.log(Level.INFO, MessageFormat.format("Video Connection: {0}, {1}", consoleData.getName(), cpuDataStateWrapper.getCpuData().getName()));
                        // set console to DTCP to be able rebuild matrix after command sendConsole from switch event
                        consoleData.setCpuData(cpuDataStateWrapper.getCpuData());
                        consoleData.setStatusVideoOnly(true);
                        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                        RequestProcessor.getDefault().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((TeraSwitchDataModel) configDataModel).sendConsole(consoleData, cpuDataStateWrapper.getCpuData());
                                    // reload consoleCpu matrix to be sure that everything is set correct
                                    ((TeraSwitchDataModel) configDataModel).reloadCpuConsoleMatrix();
                                } catch (final ConfigException ex) {
                                    LOG.log(Level.SEVERE, "Failure sendConsole", ex);
                                }
                            }
                        });
                    } else {
                        // For a KVM connection, both directions of the link are set before
                        // sendCpuConsole is posted. The matrix reload afterwards replaces the
                        // local guess with what the switch reports.
                        LOG.log(Level.INFO, MessageFormat.format("KVM Connection: {0}, {1}", consoleData.getName(), cpuDataStateWrapper.getCpuData().getName()));
                        // FIXME: just if connect is successfull
                        consoleData.setCpuData(cpuDataStateWrapper.getCpuData());
                        cpuDataStateWrapper.getCpuData().setConsoleData(consoleData);
                        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                        RequestProcessor.getDefault().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((TeraSwitchDataModel) configDataModel).sendCpuConsole(cpuDataStateWrapper.getCpuData(), consoleData);
                                    // reload matrix to be sure that everything is set correct
                                    ((TeraSwitchDataModel) configDataModel).reloadCpuConsoleMatrix();
                                } catch (final ConfigException ex) {
                                    LOG.log(Level.SEVERE, "Failure sendConsole", ex);
                                }
                            }
                        });
                    }
                }
            } else {
                if (configDataModel instanceof TeraSwitchDataModel) {
                    // Reached when the chosen value has no CPU, such as the delete entry, or is
                    // not a wrapper at all; sendCpuConsole with a null CPU asks the switch to
                    // release the console.
                    LOG.log(Level.INFO, MessageFormat.format("Release Connection: {0}, {1}", consoleData.getName(), consoleData.getCpuData() != null ? consoleData.getCpuData().getName() : ""));
                    // interrupt from outside has to set CPU to null
                    consoleData.setCpuData(null);
                    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((TeraSwitchDataModel) configDataModel).sendCpuConsole(null, consoleData);
                                // reload matrix to be sure that everything is set correct
                                ((TeraSwitchDataModel) configDataModel).reloadCpuConsoleMatrix();
                            } catch (final ConfigException ex) {
                                LOG.log(Level.SEVERE, "Failure sendCpuConsole", ex);
                            }
                        }
                    });
                }
            }
        } else {

            // first answer to change-prof: remove connection between cpu and console
            // - check if lock-options are set, otherwise reset not necessary
            if (null != consoleData.getCpuData()) {
                // Local path, step one, releases the old link. With cpu-connect or cpu-watch set
                // and con-disconnect not set, the link is released only if the old CPU points back
                // at this console. A virtual CPU's real CPU is released as well.
                if ((switchData.isCpuConnect() || switchData.isCpuWatch()) && !switchData.isConDisconnect()) {
                    if (consoleData.equals(consoleData.getCpuData().getConsoleData())) {
                        final CpuData removeableCpuData = consoleData.getCpuData();
                        consoleData.setCpuData(null);
                        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                        if (removeableCpuData.isVirtual() && removeableCpuData.getRealCpuData() != null) {
                            removeableCpuData.getRealCpuData().setConsoleData(null);
                            removeableCpuData.getRealCpuData().commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                        }
                        removeableCpuData.setConsoleData(null);
                        removeableCpuData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    }
                } else {
                    // Otherwise only the CPU side, plus a virtual CPU's real CPU, is cleared here;
                    // the console's own reference is overwritten or cleared in step two.
                    final CpuData cpuData = consoleData.getCpuData();
                    if (cpuData.isVirtual()) {
                        if (cpuData.getRealCpuData() != null) {
                            cpuData.getRealCpuData().setConsoleData(null);
                        }
                    }
                    consoleData.getCpuData().setConsoleData(null);
                    consoleData.getCpuData().commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                }
            }

            // now, check if tableModel holds a new CpuData-reference. Otherwise this method was called to process only a release further handled above.
            final CpuDataStateWrapper cpuDataStateWrapper = newValue instanceof CpuDataStateWrapper ? CpuDataStateWrapper.class.cast(newValue) : null;
            // Step two runs only when a wrapper carries a CPU; a plain release ends in the else
            // branch, which clears the console's reference.
            if (null != cpuDataStateWrapper && null != cpuDataStateWrapper.getCpuData()) {
                // Set new CPU
                final CpuData cpuData = cpuDataStateWrapper.getCpuData();
                // if connection is interrupted from inside reset cpu reference to console
                if (switchData.isConDisconnect()) {
                    final Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();
                    for (ConsoleData activeConsoleData : consoles) {
                        if (cpuData.equals(activeConsoleData.getCpuData())) {
                            if (!cpuDataStateWrapper.isVideoOnly()) {
                                activeConsoleData.setCpuData(null);
                                activeConsoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                            }
                        }
                    }

                }
                // Free CPU: the console always links to it. Only a full connection writes the CPU
                // back-link, and for a virtual CPU also its real CPU. A video-only connection just
                // flags the console.
                if (cpuData.getConsoleData() == null) {
                    consoleData.setCpuData(cpuData);
                    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    // Set for CPU 2 Console lock operations.
                    // On empty cpu lock operation is only necessary if
                    // another console is connected to that cpu.
                    if (!isVideoOnly(consoleData, cpuDataStateWrapper)) {
                        if (cpuData.isVirtual()) {
                            if (cpuData.getRealCpuData() != null) {
                                cpuData.getRealCpuData().setConsoleData(consoleData);
                                cpuData.getRealCpuData().commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                            }
                        }
                        cpuData.setConsoleData(consoleData);
                        cpuData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    } else {
                        consoleData.setStatusVideoOnly(true);
                        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    }
                } else {
                    // conDisconnect and cpu connect  or cpu Watch
                    if ((switchData.isCpuConnect() || switchData.isConDisconnect())
                            && !isVideoOnly(consoleData, cpuDataStateWrapper)) {
                        cpuData.setConsoleData(consoleData);
                        cpuData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    }
                    consoleData.setCpuData(cpuData);
                    if (isVideoOnly(consoleData, cpuDataStateWrapper)) {
                        consoleData.setStatusVideoOnly(true);
                    }
                    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                }
            } else {
                // No CPU chosen, so the console is left unconnected.
                consoleData.setCpuData(null);
                consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
            }
        }

        // Every path that does not return early ends here, notifying listeners of the single
        // edited cell.
        fireTableCellUpdated(row, column);
    }

    private boolean isVideoOnly(ConsoleData consoleData, CpuDataStateWrapper cpuDataStateWrapper) {
        // The request counts as video-only when the wrapper asks for it, or when ConLock is on in
        // the access data and the console has video access to that CPU. Example: ConLock on, video
        // access to X, and a full request for X is still treated as video-only.
        return (configDataModel.getConfigData().getSystemConfigData().getAccessData().isConLock() && consoleData.isVideoAccess(cpuDataStateWrapper.getCpuData())) || cpuDataStateWrapper.isVideoOnly();
    }

    /**
     * Returns if the given console data has full shared access to the given
     * cpu data.
     * 
     * @param consoleData
     * @param cpuData
     * @return true, if the given console data has full access to the cpu data;
     *         otherwise, false
     */
    public boolean hasFullSharedAccess(final ConsoleData consoleData, final CpuData cpuData) {
        // Delegates to Utils with this model's configuration, so the shared-access rules are
        // defined in one place.
        return Utils.hasFullSharedAccess(configDataModel, consoleData, cpuData);
    }
}
