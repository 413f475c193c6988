/*
 * Shows the options panel in a document-modal OK/Cancel dialog and applies the panel's settings in
 * the background only when OK was chosen.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractOptionsAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.major.configurationtool.panels.JPanelMajorOptions;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class OptionsAction extends AbstractOptionsAction {

    @Override
    public void actionPerformed(ActionEvent e) {
            // The dialog is built and shown on the event dispatch thread, whatever thread invoked
            // the action.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    final JPanelMajorOptions optionsPanel = new JPanelMajorOptions();

                    final BaseDialog dlg = BaseDialog.create(
                            NbBundle.getMessage(AbstractOptionsAction.class, "action.options"),
                            Dialog.ModalityType.DOCUMENT_MODAL,
                            optionsPanel,
                            BaseDialog.Option.OK,
                            BaseDialog.Option.CANCEL);

                    dlg.setDefaultButton(BaseDialog.Option.OK);
                    dlg.setResizable(false);
                    dlg.pack();

                    // The shared dialog lock is held for as long as the modal dialog is open; the
                    // finally releases it even if showing fails.
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    try {
                        dlg.setVisible(true);
                    } finally {
                        lock.unlock();
                    }

                    // Cancel or any other outcome leaves the settings untouched. apply runs on the
                    // default RequestProcessor, off the event dispatch thread.
                    if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                        RequestProcessor.getDefault().post(new Runnable() {
                            public void run() {
                                optionsPanel.apply();
                            }
                        });
                    }
                }
            });
        }

}
