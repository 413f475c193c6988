/*
 * Defines the menu action that opens the about dialog. Triggering it queues work on the Swing
 * event thread. That work builds an info panel backed by two resource bundles of this tool,
 * colours the dialog from the info bundle's BgColor entry and shows it document-modal with only a
 * close option.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.JPanelInfo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public final class AboutAction extends AbstractConvenienceAction {
    public static final String ID = "action.about";

    public AboutAction() {
        super(Bundle.AboutAction_action_about());
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_I);
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JPanelInfo panel = new JPanelInfo() {
                    @Override
                    public ResourceBundle getInfoBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.multiviewer.tool.resources.info");
                    }

                    @Override
                    public ResourceBundle getVersionBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.multiviewer.tool.resources.version");
                    }
                };
                ResourceBundle rb = panel.getInfoBundle();
                // Color.decode accepts forms such as "#1E1E1E" or "0x1E1E1E". A missing key throws
                // MissingResourceException and a malformed value throws NumberFormatException,
                // both on the event thread, so no dialog appears.
                final Color bgColor = Color.decode(rb.getString("BgColor"));
                BaseDialog dlg = BaseDialog.create(Bundle.AboutAction_action_about_dialog_title(), 
                    Dialog.ModalityType.DOCUMENT_MODAL, panel, bgColor, BaseDialog.Option.CLOSE);
                dlg.setResizable(false);
                // Packing before showing sizes the fixed-size dialog to the panel's preferred
                // size.
                dlg.pack();
                dlg.setVisible(true);
            }
        });
    }
}
