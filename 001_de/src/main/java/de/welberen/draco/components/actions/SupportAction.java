package de.welberen.draco.components.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.JPanelSupport;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class SupportAction extends AbstractConvenienceAction {

    /**     * action ID for support     */
    public static final String ID = "action.support";

    /**     * Creates a new instance of SupportAction     */
    public SupportAction() {
        super(Bundle.action_support_dialog_title());
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_S);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/support.png", false));
    }

    /** The event handler to process the support action.
     * @param evt Event that caused this call
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The dialog is built and shown later on the event thread, so this method returns before
        // the dialog appears. Document-modal blocks only windows of the same document.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {  // Diese Methode liegt auf dem EventQueue

                BaseDialog dlg = BaseDialog.create(Bundle.action_support_dialog_title(), Dialog.ModalityType.DOCUMENT_MODAL, new JPanelSupport(), BaseDialog.Option.CLOSE);
                dlg.setResizable(false);
                dlg.setVisible(true);
            }
        });
    }
}
