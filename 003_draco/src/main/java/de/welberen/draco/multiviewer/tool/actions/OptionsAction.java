/*
 * Shows the multiviewer options panel in a document-modal dialog with OK and Cancel buttons. The
 * dialog is built and shown on the Swing event thread via invokeLater. Only when the user confirms
 * with OK is the panel's apply run, and that happens on the default RequestProcessor, off the
 * event thread.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.ui.action.AbstractOptionsAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.multiviewer.tool.panels.JPanelMultiviewerOptions;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class OptionsAction extends AbstractOptionsAction {

    @Override
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                final JPanelMultiviewerOptions optionsPanel = new JPanelMultiviewerOptions();
                final BaseDialog dlg = BaseDialog.create(NbBundle.getMessage(AbstractOptionsAction.class, "action.options"), Dialog.ModalityType.DOCUMENT_MODAL, optionsPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setResizable(false);
                dlg.pack();
                // For a modal dialog, setVisible(true) blocks until the dialog closes, so
                // getOption below reads the user's final choice.
                dlg.setVisible(true);

                // Any result other than OK, including Cancel, skips apply and discards the panel's
                // edits.
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    RequestProcessor.getDefault().post(
                            new Runnable() {
                        @Override
                        public void run() {
                            // apply runs in the background, so the event thread is already free
                            // when settings are written.
                            optionsPanel.apply();
                        }
                    }
                    );
                }
            }
        });
    }
}
