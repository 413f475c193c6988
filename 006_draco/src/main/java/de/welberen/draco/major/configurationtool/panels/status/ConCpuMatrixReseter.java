/*
 * Runnable behind the reset button. It shows an indeterminate status item, asks the user to
 * confirm, and on yes either resets the consoles through the OnOfflineStatusHelper when offline or
 * resets the matrix on the switch when online. The status item is removed in a finally block
 * however the run ends.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;

import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

final class ConCpuMatrixReseter extends LockingRunnable<AbstractPortStatusPanel> {

    public ConCpuMatrixReseter(final AbstractPortStatusPanel tableTaskPanePanel) {
        super(tableTaskPanePanel, LockingRunnable.DispatchMode.OFF_EDT);
    }

    @Override
    protected void runImpl() {
        final OnOfflineStatusHelper onOfflineStatusHelper = getBlockingComponent().getLookupModifiable().getLookup()
                .lookup(OnOfflineStatusHelper.class);
        final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(
                NbBundle.getMessage(ConCpuMatrixReseter.class, "ConCpuMatrixReseter.labelResetingMatrix.text"));

        try {
            getBlockingComponent().getLookupModifiable().addLookupItem(componentProvider);

            // The DialogQueue lock keeps this confirmation from overlapping other queued dialogs;
            // it is released before any reset work starts.
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            // Assigned inside the try block; if the dialog throws, the exception skips the reset
            // entirely.
            final int state;

            try {
                state
                        = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ConCpuMatrixReseter.class, "ConCpuMatrixReseter.dialogResetMatrix.text"),
                                NbBundle.getMessage(ConCpuMatrixReseter.class, "ConCpuMatrixReseter.dialogResetMatrix.title"),
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            } finally {
                lock.unlock();
            }

            // Any answer other than yes, including closing the dialog, leaves the matrix
            // unchanged.
            if (JOptionPane.YES_OPTION == state) {
                // A missing helper is treated as online, so the reset goes to the switch.
                if ((null != onOfflineStatusHelper) && !onOfflineStatusHelper.isOnline()) {
                    onOfflineStatusHelper.resetConsoles();
                } else {
                    try {
                        getBlockingComponent().getSwitchDataModel().getSwitchMatrixData().resetMatrix();
                    } catch (ConfigException ce) {
                        // A connection failure is reported to the user, and the finally block
                        // still removes the status item.
                        CfgError.showError(NbBundle.getMessage(ConCpuMatrixReseter.class, "ConCpuMatrixReseter.NoServerConnection"), ce);
                    }
                }
            }
        } finally {
            getBlockingComponent().getLookupModifiable().removeLookupItem(componentProvider);
        }
    }
}
