/*
 * Menu action that opens the program's modal information dialog. When triggered, it builds an info
 * panel on the Swing event thread, backed by two fixed resource bundles, and sizes a non-resizable
 * dialog to fit. It then shows the dialog while holding the shared dialog-queue lock.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.JPanelInfo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public final class InfoAction extends AbstractConvenienceAction {

    public static final String ID = "action.info";

    public InfoAction() {
        super(NbBundle.getMessage(InfoAction.class, "action.info"));
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_I);
        setShortDescription(this.getName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Deferred to the event dispatch thread because all dialog construction and display must
        // happen there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                final JPanelInfo infoPanel = new JPanelInfo() {
                    @Override
                    public ResourceBundle getInfoBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info");
                    }

                    @Override
                    public ResourceBundle getVersionBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.version");
                    }
                };
                final ResourceBundle bundle = infoPanel.getInfoBundle();
                // The bundle's BgColor entry must be an integer string that Color.decode accepts,
                // such as a # or 0x hex value. Otherwise a NumberFormatException is thrown and no
                // dialog appears.
                final Color bgColor = Color.decode(bundle.getString("BgColor"));
                final BaseDialog dlg = BaseDialog.create(NbBundle.getMessage(InfoAction.class, "action.info.dialog.title"), Dialog.ModalityType.DOCUMENT_MODAL, infoPanel, bgColor, new Object[]{BaseDialog.Option.CLOSE});

                dlg.setResizable(false);
                dlg.pack();

                // A modal setVisible blocks until the dialog closes. The queue lock is therefore
                // held for the dialog's whole lifetime, and other dialogs using the queue wait.
                // The finally block releases the lock even if showing fails.
                Lock lock = DialogQueue.getInstance().getLock();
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
