/*
 * Connects one CPU to every console that currently has no CPU entry, working off the EDT while
 * holding the data model's lock. Free consoles are collected first; each then gets value 1 as a
 * crosspoint, either locally through OnOfflineStatusHelper when offline or sent to the device, and
 * the matrix is downloaded afterwards only when online. A filled status bar progress item reports
 * each console and is removed at the end, and the table model is refreshed.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.panel.ProgressPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTableTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;
import de.welberen.draco.major.datamodel.SwitchMatrixData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.openide.util.NbBundle;

final class SendCpuRunnable extends LockingRunnable<AbstractTableTaskPanePanel<MajorSwitchDataModel>> {

    private final int idCPU;

    public SendCpuRunnable(final AbstractTableTaskPanePanel tableTaskPanePanel, final int idCPU) {
        super(tableTaskPanePanel, LockingRunnable.DispatchMode.OFF_EDT);

        this.idCPU = idCPU;
    }

    @Override
    protected void runImpl() {
        // Console indexes 0 to 15 with no nonzero CPU entry, in ascending order.
        final List<Integer> cons = new ArrayList<Integer>();
        final Lock lock = getBlockingComponent().getSwitchDataModel().getLock();

        try {
            lock.lock();

            final SwitchMatrixData switchMatrixData = getBlockingComponent().getSwitchDataModel().getSwitchMatrixData();

            // Collect the consoles that have no CPU entry yet.
            for (int idxCON = 0; idxCON < 16; idxCON++) {
                boolean conPossible = true;

                // The inner loop stops at the first nonzero entry; a console qualifies only if all
                // 32 CPU entries are 0.
                for (int idxCPU = 0; conPossible && idxCPU < 32; idxCPU++) {
                    if (0 != switchMatrixData.getCPU(idxCPU, idxCON)) {
                        conPossible = false;
                    }
                }

                if (conPossible) {
                    cons.add(idxCON);
                }
            }

            // Check, whether connections are possible.
            if (cons.isEmpty()) {
                // Nothing is changed and no status item is added; the finally still releases the
                // lock.
                return;
            }

            final String nameCPU = getBlockingComponent().getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getName(idCPU);
            final String message = NbBundle.getMessage(SendCpuRunnable.class, "SendCpuRunnable.statusSendMatrixCPU.text", nameCPU);
            final ProgressPanel.TimingProgress progressComponentPanel = new ProgressPanel.TimingProgress(message);
            final StatusBar.ComponentProvider componentProvider = StatusBar.createFilled(progressComponentPanel);
            final OnOfflineStatusHelper onOfflineStatusHelper = getBlockingComponent().getLookupModifiable().getLookup().lookup(OnOfflineStatusHelper.class);

            getBlockingComponent().getLookupModifiable().addLookupItem(componentProvider);
            progressComponentPanel.setMinimum(0);
            // Example: 3 free consoles give a range of 0 to 4, one step per console plus one for
            // the download.
            progressComponentPanel.setMaximum(cons.size() + 1);

            try {
                for (Integer con : cons) {
                    final String nameCON = getBlockingComponent().getSwitchDataModel().getConfigData().getSysConfigData().getSysApData().getName(con);
                    progressComponentPanel.incrementValue(1);
                    progressComponentPanel.setText(NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuConRunnable.statusSendMatrixField.text", nameCPU, nameCON));

                    if (null != onOfflineStatusHelper && !onOfflineStatusHelper.isOnline()) {
                        // With crosspoint true, sendOfflineElement skips its flag-2 cleanup and,
                        // for value 1, clears flag 1 on all CPUs of this console before setting
                        // the entry.
                        onOfflineStatusHelper.sendOfflineElement(idCPU, con, (byte) 1, true);
                    } else {
                        getBlockingComponent().getSwitchDataModel().getSwitchMatrixData().sendElement(idCPU, con, (byte) 1, true);
                    }
                }

                progressComponentPanel.incrementValue(1);
                progressComponentPanel.setText(NbBundle.getMessage(ConCpuStatusLoader.class, "ConCpuStatusLoader.labelLoadingMatrix.text"));

                // Offline edits stay local, so the device matrix is not downloaded over them.
                if (null == onOfflineStatusHelper || onOfflineStatusHelper.isOnline()) {
                    getBlockingComponent().getSwitchDataModel().getSwitchMatrixData().downloadMatrix();
                }

                progressComponentPanel.incrementValue(1);
            } catch (ConfigException ce) {
                CfgError.showError(NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuRunnable.NoServerConnection"), ce);
            }

            getBlockingComponent().getTableModel().fireTableDataChanged();
            getBlockingComponent().getLookupModifiable().removeLookupItem(componentProvider);
        }
        finally {
            lock.unlock();
        }
    }

}
