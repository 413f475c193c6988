/*
 * Shows the configuration tool's about dialog. The constructor takes the action's name and tooltip
 * from the message bundle. When fired, the action builds an info panel backed by an info bundle
 * and a version bundle. It shows that panel in a document-modal dialog with a close button, using
 * a background colour read from the info bundle.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.JPanelInfo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public final class AboutAction extends AbstractConvenienceAction {
    
    public static final String ID = "action.about";  //NOI18N

    public AboutAction() {
        // The localised text stored under ID serves both as the displayed name and, via getName(),
        // as the tooltip.
        super(NbBundle.getMessage(AboutAction.class, ID));
        
        // set cmd as action command
        setActionCommand(ID);
        
        setShortDescription(getName());
        setMnemonic('I');  //NOI18N
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Building the dialog is posted to the Swing event thread, so actionPerformed returns
        // before the dialog appears.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JPanelInfo infoPanel = new JPanelInfo() {
                    @Override
                    public ResourceBundle getInfoBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info"); //NOI18N
                    }
                    
                    @Override
                    public ResourceBundle getVersionBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.version"); //NOI18N
                    }
                };
                
                ResourceBundle bundle = infoPanel.getInfoBundle();
                // The BgColor entry must be a string that Color.decode accepts, such as "#FFFFFF".
                // A missing key or an unparseable value throws inside the Runnable, so no dialog
                // is built.
                Color bgColor = Color.decode(bundle.getString("BgColor"));  //NOI18N
                BaseDialog dlg = BaseDialog.create(
                        NbBundle.getMessage(AboutAction.class, ID+".dialog.title"),  //NOI18N
                        Dialog.ModalityType.DOCUMENT_MODAL,
                        infoPanel,
                        bgColor,
                        BaseDialog.Option.CLOSE);
                dlg.setResizable(false);
                dlg.pack();
                dlg.setVisible(true);
            }
        });
    }

}
