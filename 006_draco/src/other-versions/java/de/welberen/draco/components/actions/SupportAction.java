/*
 * Swing action that opens a modal, non-resizable support dialog holding a JPanelSupport with only
 * a Close option, labelled and iconed at construction.
 */
package de.welberen.draco.components.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.JPanelSupport;

import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;

import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class SupportAction extends AbstractConvenienceAction {

    /**
     * Also set as the action command, so listeners can identify this action by it.
     */
    public static final String ID = "action.support";

    public SupportAction() {
        super(Bundle.action_support_dialog_title());
        setActionCommand(ID);
        setMnemonic('S');

        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_support.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is built on the Swing event thread, after the current event has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final BaseDialog dlg = BaseDialog.create(Bundle.action_support_dialog_title(),
                        true, new JPanelSupport(), BaseDialog.Option.CLOSE);

                dlg.setResizable(false);

                // setVisible blocks until the modal dialog closes, so the DialogQueue lock is held
                // for its whole lifetime and other dialogs using that lock wait.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    dlg.setVisible(true);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

}
