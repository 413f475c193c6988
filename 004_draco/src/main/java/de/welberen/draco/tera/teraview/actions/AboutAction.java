/*
 * Shows a fixed-size About dialog when the action fires. The label and short description both come
 * from the "action.about" message. On invocation the work is moved onto the Swing event thread.
 * There an info panel is built, with its info and version bundles taken from the teraview
 * resources package. The panel's background colour is read from the info bundle, and the panel is
 * wrapped in a document-modal dialog that offers only a close option.
 */
package de.welberen.draco.tera.teraview.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.JPanelInfo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Opens the About Message Box
 *
 */
public final class AboutAction extends AbstractConvenienceAction {

    public static final String ID = "action.about";

    /**
     * Create a new AboutAction.
     */
    public AboutAction() {
        super(org.openide.util.NbBundle.getMessage(AboutAction.class, "action.about"));
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_I);
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JPanelInfo about = new JPanelInfo() {

                    @Override
                    public ResourceBundle getInfoBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.tera.teraview.resources.info");
                    }

                    @Override
                    public ResourceBundle getVersionBundle() {
                        return ResourceBundle.getBundle("de.welberen.draco.tera.teraview.resources.version");
                    }
                };

                ResourceBundle infoBundle = about.getInfoBundle();
                // "BgColor" must be a string that Color.decode accepts, such as "#FFFFFF" or
                // "0xFFFFFF". Otherwise a NumberFormatException is thrown. A missing key throws a
                // MissingResourceException, and in both cases no dialog appears.
                Color bgColor = Color.decode(infoBundle.getString("BgColor"));

                BaseDialog dlg = BaseDialog.create(NbBundle.getMessage(AboutAction.class, "action.about.dialog.title"), Dialog.ModalityType.DOCUMENT_MODAL, about, bgColor, BaseDialog.Option.CLOSE);
                dlg.setResizable(false);
                // Packing before showing sizes the non-resizable dialog to the panel's preferred
                // size, which is the only size it will ever have.
                dlg.pack();
                dlg.setVisible(true);
            }
        });
    }
}
