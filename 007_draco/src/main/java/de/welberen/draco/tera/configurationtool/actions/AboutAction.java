/*
 * Opens an about dialog when the action fires. The work is deferred onto the Swing event thread,
 * where an info panel is built whose info and version bundles come from this tool's resources. The
 * dialog background is read from the info bundle, and the dialog is shown while the shared dialog
 * queue lock is held, so it never overlaps another queued dialog.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.JPanelInfo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Shows an about-dialog...
 *
 */
public final class AboutAction extends AbstractConvenienceAction {

    /**
     * Serves both as the action command and as the bundle key prefix; the dialog title is looked
     * up under ID + ".dialog.title".
     */
    public final static String ID = "action.about";

    public AboutAction() {
        super(NbBundle.getMessage(AboutAction.class, ID));
        setActionCommand(ID);
        setMnemonic('I');
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JPanelInfo infoPanel = new JPanelInfo() {
                    @Override
                    public ResourceBundle getInfoBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info");
                    }

                    @Override
                    public ResourceBundle getVersionBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.version");
                    }
                };

                ResourceBundle bundle = infoPanel.getInfoBundle();
                // Color.decode needs a numeric color string under BgColor. A malformed value
                // throws NumberFormatException and a missing key throws MissingResourceException,
                // and in either case no dialog appears.
                Color bgColor = Color.decode(bundle.getString("BgColor"));

                final BaseDialog dlg = BaseDialog.create(NbBundle.getMessage(AboutAction.class, ID + ".dialog.title"), Dialog.ModalityType.DOCUMENT_MODAL, infoPanel, bgColor, new Object[] { BaseDialog.Option.CLOSE });
                dlg.setResizable(false);
                dlg.pack();

                // Because the dialog is document modal, setVisible blocks until it closes, so the
                // lock stays held for that whole time; the finally block frees it even if showing
                // throws.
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
