/*
 * Shows an about-style dialog built from a JPanelInfo whose info and version bundles come from the
 * configuration tool's resources. The background colour is read from the info bundle. The dialog
 * is built and shown on the Swing event thread while the shared DialogQueue lock is held.
 */
package de.welberen.draco.major.configurationtool.actions;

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

public final class InfoAction extends AbstractConvenienceAction {

    /**
     * Serves both as the bundle key for the action name and as the action command.
     */
    public static final String ID = "action.info";
    
    public InfoAction() {
        super(NbBundle.getMessage(InfoAction.class, ID));
        
        setActionCommand(ID);
        setMnemonic('I');
        setShortDescription(getName());
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Building and showing the dialog is deferred to the event thread, so actionPerformed
        // returns at once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final JPanelInfo infoPanel = new JPanelInfo() {
                    @Override
                    public ResourceBundle getInfoBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.major.configurationtool.resources.info");
                    }
                    @Override
                    public ResourceBundle getVersionBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.major.configurationtool.resources.version");
                    }
                };
                
                final ResourceBundle bundle = infoPanel.getInfoBundle();
                // BgColor must be a string that Color.decode accepts, such as "#FFFFFF" or
                // "0xFFFFFF". Otherwise a NumberFormatException ends the runnable before any
                // dialog is built.
                final Color bgColor = Color.decode(bundle.getString("BgColor"));
                final BaseDialog dlg = BaseDialog.create(NbBundle.getMessage(InfoAction.class, "action.info.dialog.title"), Dialog.ModalityType.DOCUMENT_MODAL, infoPanel, bgColor, new Object[]{BaseDialog.Option.CLOSE});
                dlg.setResizable(false);
                dlg.pack();
                
                // The lock is held for as long as setVisible runs and is released in finally, even
                // if showing throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                
                try {
                    dlg.setVisible(true);
                }
                finally {
                    lock.unlock();
                }
            }
        });
    }
    
}
