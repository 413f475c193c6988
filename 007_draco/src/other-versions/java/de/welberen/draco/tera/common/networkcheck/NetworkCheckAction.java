/*
 * Opens the network check panel in a dialog, building it on the first invocation and showing the
 * same dialog again afterwards.
 */
package de.welberen.draco.tera.common.networkcheck;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

/**
 * Action to start {@link NetworkCheckPanel}.
 */
public class NetworkCheckAction extends AbstractConvenienceAction {

    public static final String ID = "action.networkCheck";
    /**
     * Created on first use and then kept, so later invocations reuse the same panel instance.
     */
    private BaseDialog dlg = null;
    
    public NetworkCheckAction() {
        super(Bundle.NetworkCheckAction_ID());
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (dlg != null) {
            dlg.setVisible(true);
            return;
        }
        final NetworkCheckPanel ncPanel = new NetworkCheckPanel();
        dlg = BaseDialog.create(Bundle.NetworkCheckAction_ID(), true, ncPanel, ncPanel.createSaveButton(), BaseDialog.Option.CLOSE);
        // Hands the dialog's root pane to the panel for its default button.
        ncPanel.setDefaultButton(dlg.getRootPane());
        dlg.setResizable(false);
        // Set after create, so the dialog does not block other windows, whatever create
        // configured.
        dlg.setModalityType(Dialog.ModalityType.MODELESS);
        // Packing before showing sizes the fixed-size dialog to its content.
        dlg.pack();
        dlg.setVisible(true);
    }
    
}
