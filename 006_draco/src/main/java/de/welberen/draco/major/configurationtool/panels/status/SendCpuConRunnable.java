/*
 * Handles a user's edit of one CPU/console matrix cell. run hands the work to UserQuestion, which
 * runs against the panel as blocking component with dispatch mode LATER_ON_EDT. UserQuestion
 * optionally checks power rights. Offline it applies the edit locally through
 * OnOfflineStatusHelper; online it temporarily writes the value, asks for confirmation, restores
 * the old value and, on yes, runs Sender. Sender sends the element and downloads the matrix under
 * the data model's lock while a status bar item is shown.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTableTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;
import de.welberen.draco.major.datamodel.SwitchMatrixData;

import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.openide.util.NbBundle;

final class SendCpuConRunnable implements Runnable {

    /**
     * Blocking component for both nested runnables; it supplies the lookup, the switch data model
     * and the table model that is refreshed.
     */
    private final AbstractPortStatusPanel tableTaskPanePanel;
    private final String nameFrom;
    private final String nameTo;
    private final int idCPU;
    private final int idCON;
    private final byte value;
    /**
     * May be null; when present, row and column are used to reselect the edited cell before and
     * after the dialog and after sending.
     */
    private final JTable table;
    private final int row;
    private final int column;
    /**
     * When true, the edit is refused with a message unless a UserRightsFeature reports a power
     * user.
     */
    private final boolean checkPowerRight;
    private final boolean crosspoint;

    public SendCpuConRunnable(AbstractPortStatusPanel tableTaskPanePanel, final String nameFrom, final String nameTo, final int idCPU, final int idCON, final byte value, final JTable table, final int row, final int column, final boolean checkPowerRight, final boolean crosspoint) {
        super();

        this.tableTaskPanePanel = tableTaskPanePanel;
        this.nameFrom = nameFrom;
        this.nameTo = nameTo;
        this.idCPU = idCPU;
        this.idCON = idCON;
        this.value = value;
        this.table = table;
        this.row = row;
        this.column = column;
        this.checkPowerRight = checkPowerRight;
        this.crosspoint = crosspoint;
    }

    @Override
    public void run() {
        // Delegates at once; all checks, dialogs and sending happen inside UserQuestion and
        // Sender.
        new UserQuestion(this).run();
    }

    private static class UserQuestion extends LockingRunnable<AbstractPortStatusPanel> {

        private final SendCpuConRunnable cpuConRunnable;

        public UserQuestion(final SendCpuConRunnable cpuConRunnable) {
            super(cpuConRunnable.tableTaskPanePanel, LockingRunnable.DispatchMode.LATER_ON_EDT);

            this.cpuConRunnable = cpuConRunnable;
        }

        @Override
        protected void runImpl() {

            // User should not be able to change switch-relevant field, if he does not have powerright.
            if (cpuConRunnable.checkPowerRight) {
                final UserRightsFeature userRightsFeature = getBlockingComponent().getLookupModifiable().getLookup().lookup(UserRightsFeature.class);

                // A missing UserRightsFeature is treated the same as a user without power rights.
                if (userRightsFeature == null || !userRightsFeature.isPowerUser()) {
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();

                    try {
                        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuConRunnable.dialogNoPowerRights.text"));
                    } finally {
                        lock.unlock();
                    }

                    return;
                }
            }

            final OnOfflineStatusHelper onOfflineStatusHelper = getBlockingComponent().getLookupModifiable().getLookup().lookup(OnOfflineStatusHelper.class);
            // Offline edits need no confirmation; only the local matrix changes, and the table is
            // refreshed so it shows the result.
            if (null != onOfflineStatusHelper && !onOfflineStatusHelper.isOnline()) {
                onOfflineStatusHelper.sendOfflineElement(cpuConRunnable.idCPU, cpuConRunnable.idCON, cpuConRunnable.value, cpuConRunnable.crosspoint);
                getBlockingComponent().getTableModel().fireTableDataChanged();
            } else {
                final SwitchMatrixData switchMatrixData = getBlockingComponent().getLookupModifiable().getLookup().lookup(MajorSwitchDataModel.class).getSwitchMatrixData();
                // The proposed value is written into the matrix data while the question is open
                // and put back in every case afterwards; the real change reaches the model only
                // through Sender's send and download.
                final byte previousValue = switchMatrixData.getCPU(cpuConRunnable.idCPU, cpuConRunnable.idCON);
                switchMatrixData.setCPU(cpuConRunnable.idCPU, cpuConRunnable.idCON, cpuConRunnable.value);

                if (null != cpuConRunnable.table) {
                    // Clearing before adding the intervals leaves exactly the edited cell selected
                    // instead of extending an old selection.
                    cpuConRunnable.table.clearSelection();
                    cpuConRunnable.table.addColumnSelectionInterval(cpuConRunnable.column, cpuConRunnable.column);
                    cpuConRunnable.table.addRowSelectionInterval(cpuConRunnable.row, cpuConRunnable.row);
                }

                final String question = NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuConRunnable.dialogSendMatrixField.text", cpuConRunnable.nameFrom, cpuConRunnable.nameTo);
                int state;

                // Uses the shared DialogQueue lock so this confirmation is not shown at the same
                // time as other queued dialogs.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();

                try {
                    state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), question,
                            NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuConRunnable.dialogSendMatrixField.title"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                } finally {
                    lock.unlock();
                }

                // Restored before the answer is checked, so a No or a closed dialog leaves the
                // matrix as it was before.
                switchMatrixData.setCPU(cpuConRunnable.idCPU, cpuConRunnable.idCON, previousValue);

                if (null != cpuConRunnable.table) {
                    cpuConRunnable.table.clearSelection();
                    cpuConRunnable.table.addColumnSelectionInterval(cpuConRunnable.column, cpuConRunnable.column);
                    cpuConRunnable.table.addRowSelectionInterval(cpuConRunnable.row, cpuConRunnable.row);
                }

                if (JOptionPane.YES_OPTION == state) {
                    new Sender(cpuConRunnable).run();
                }
            }
        }

    }

    private static class Sender extends LockingRunnable<AbstractTableTaskPanePanel> {

        private final SendCpuConRunnable cpuConRunnable;

        public Sender(final SendCpuConRunnable cpuConRunnable) {
            super(cpuConRunnable.tableTaskPanePanel, LockingRunnable.DispatchMode.LATER_ON_EDT);

            this.cpuConRunnable = cpuConRunnable;
        }

        @Override
        protected void runImpl() {
            // The data model's lock covers the send and the download, so the downloaded matrix
            // reflects this element without interleaving from other locked matrix work.
            final Lock lock = cpuConRunnable.tableTaskPanePanel.getSwitchDataModel().getLock();
            final String message = NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuConRunnable.statusSendMatrixField.text", cpuConRunnable.nameFrom, cpuConRunnable.nameTo);
            final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(message);

            // The indeterminate status item is added before the lock is taken and removed in the
            // outer finally, so it disappears even when sending fails.
            cpuConRunnable.tableTaskPanePanel.getLookupModifiable().addLookupItem(componentProvider);
            lock.lock();

            try {
                try {
                    cpuConRunnable.tableTaskPanePanel.getSwitchDataModel().getSwitchMatrixData().sendElement(cpuConRunnable.idCPU, cpuConRunnable.idCON, cpuConRunnable.value, cpuConRunnable.crosspoint);
                    cpuConRunnable.tableTaskPanePanel.getSwitchDataModel().getSwitchMatrixData().downloadMatrix();
                } catch (ConfigException ce) {
                    CfgError.showError(NbBundle.getMessage(SendCpuConRunnable.class, "SendCpuConRunnable.NoServerConnection"), ce);
                } finally {
                    // The table is refreshed whether the send succeeded or failed.
                    cpuConRunnable.tableTaskPanePanel.getTableModel().fireTableDataChanged();
                }
            } finally {
                lock.unlock();
                cpuConRunnable.tableTaskPanePanel.getLookupModifiable().removeLookupItem(componentProvider);

                // Restores focus and the cell selection only when the table ended up with no
                // selected row and no selected column.
                if (null != cpuConRunnable.table && (-1 == cpuConRunnable.table.getSelectedRow() && -1 == cpuConRunnable.table.getSelectedColumn())) {
                    cpuConRunnable.table.requestFocus();
                    cpuConRunnable.table.clearSelection();
                    cpuConRunnable.table.addColumnSelectionInterval(cpuConRunnable.column, cpuConRunnable.column);
                    cpuConRunnable.table.addRowSelectionInterval(cpuConRunnable.row, cpuConRunnable.row);
                }
            }
        }

    }

}
