/*
 * Opens the options panel in a dialog with OK and Cancel buttons when the action fires. On OK, it
 * hands the panel's apply step to a background worker. The dialog is built and shown on the Swing
 * event thread, and apply runs only after the user confirms.
 */
package de.welberen.draco.tera.teraview.actions;

import de.welberen.draco.common.ui.action.AbstractOptionsAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.tera.teraview.JPanelOptions;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class OptionsAction extends AbstractOptionsAction {

    public OptionsAction() {
        super();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dialog creation is deferred to the event thread, because Swing components are built
        // there.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final JPanelOptions optionsPanel = new JPanelOptions();
                final BaseDialog dlg = BaseDialog.create(NbBundle.getMessage(AbstractOptionsAction.class, "action.options"), Dialog.ModalityType.DOCUMENT_MODAL, optionsPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setResizable(false);
                dlg.pack();
                dlg.setVisible(true);
                // The document-modal dialog makes setVisible wait until the dialog closes, so this
                // reads the user's final choice. Cancel, or closing without OK, drops the edits.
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
