/*
 * Action that opens a fixed-size support dialog holding a JPanelSupport panel with a single Close
 * option, titled from the bundle.
 */
package de.welberen.draco.components.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.miscpanels.JPanelSupport;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

public class SupportAction extends AbstractConvenienceAction {

    public final static String ID = "action.support";

    public SupportAction() {
        super(Bundle.action_support_dialog_title());
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_S);
        // Two icon resource paths are passed to ImageIconLoader, one per theme folder.
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/support.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/support.png"));
    }

    @Override
    public void actionPerformed(final ActionEvent ex) {
        // The dialog is built and shown in a later event-dispatch task, so this handler returns at
        // once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // DOCUMENT_MODAL blocks input to the other windows of the same document while the
                // dialog is open.
                final BaseDialog dlg = BaseDialog.create(Bundle.action_support_dialog_title(), Dialog.ModalityType.DOCUMENT_MODAL, new JPanelSupport(), BaseDialog.Option.CLOSE);
                dlg.setResizable(false);
                dlg.setVisible(true);
            }
        });
    }
}
