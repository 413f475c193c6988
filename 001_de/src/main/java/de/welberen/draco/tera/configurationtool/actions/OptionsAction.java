/*
 * Shows the options panel in a document-modal dialog with OK and Cancel buttons. Only when OK is
 * chosen does it apply the panel's settings, and it does so on a RequestProcessor background
 * thread so the work stays off the event thread.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractOptionsAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.tera.configurationtool.panels.JPanelTeraOptions;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class OptionsAction extends AbstractOptionsAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is built and shown on the event dispatch thread, whichever thread triggered
        // the action.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final JPanelTeraOptions optionsPanel = new JPanelTeraOptions();
                final BaseDialog dlg = BaseDialog.create(NbBundle.getMessage(AbstractOptionsAction.class, "action.options"), Dialog.ModalityType.DOCUMENT_MODAL, optionsPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setResizable(false);
                dlg.pack();
                // Because the dialog is modal, setVisible blocks until the dialog closes, so
                // getOption below already holds the user's choice.
                dlg.setVisible(true);
                // Comparing from the constant side stays correct if getOption returns null, for
                // example when the window is closed; any non-OK outcome discards the panel's
                // edits.
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            optionsPanel.apply();
                        }
                    });
                }
            }
        });
    }

}
