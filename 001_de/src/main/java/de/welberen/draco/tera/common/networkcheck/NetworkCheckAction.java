/*
 * Opens the network-check window when the action fires. The first call builds a NetworkCheckPanel
 * and wraps it in a modeless, non-resizable dialog. The dialog carries the panel's Save button and
 * a Close option. Later calls show that same dialog again, so earlier check results stay visible.
 */
package de.welberen.draco.tera.common.networkcheck;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class NetworkCheckAction extends AbstractConvenienceAction {

    public static final String ID = "action.networkCheck";

    /**
     * Stays null until the first actionPerformed; after that it holds the dialog, which is reused
     * rather than rebuilt.
     */
    private BaseDialog dlg = null;
    
    public NetworkCheckAction() {
	super(Bundle.NetworkCheckAction_ID());
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        if (dlg != null) {
            dlg.setVisible(true);
        } else {
            final NetworkCheckPanel ncPanel = new NetworkCheckPanel();
            dlg = BaseDialog.create(Bundle.NetworkCheckAction_ID(), Dialog.ModalityType.MODELESS, ncPanel, ncPanel.createSaveButton(), BaseDialog.Option.CLOSE);
            // Runs only after the dialog exists, because the root pane belongs to it; Enter in the
            // dialog then triggers the panel's Check button.
            ncPanel.setDefaultButton(dlg.getRootPane());
            
            dlg.setResizable(false);
            dlg.pack();
            dlg.setVisible(true);
        }

    }

}
