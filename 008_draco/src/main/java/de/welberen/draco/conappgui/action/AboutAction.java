/*
 * Shows the about dialog. actionPerformed queues a task on the Swing event thread, and that task
 * builds an info panel from three resource bundles in the conappgui resources package plus a
 * backend version taken from a system property. It then wraps the panel in a fixed-size,
 * document-modal dialog with a single close button.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.JPanelInfo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * The about dialog menu item
 */
public final class AboutAction extends AbstractConvenienceAction {

    public static final String ID = "action.about";

    public AboutAction() {
        super(Bundle.AboutAction_title());
        setActionCommand(ID);
        setMnemonic(java.awt.event.KeyEvent.VK_I);
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // invokeLater defers the build until the current event has finished, so the panel and the
        // dialog are always created on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            final JPanelInfo infoPanel = new JPanelInfo() {
                @Override
                public ResourceBundle getInfoBundle() {
                    return ResourceBundle.getBundle("de.welberen.draco.conappgui.resources.info");
                }
                @Override
                public ResourceBundle getVersionBundle() {
                    return ResourceBundle.getBundle("de.welberen.draco.conappgui.resources.version");
                }

                @Override
                public ResourceBundle getLicenseBundle() {
                    return ResourceBundle.getBundle("de.welberen.draco.conappgui.resources.license");
                }
                
                @Override
                protected String getTitle3() {
                    // Returns null when the BACKEND_VERSION system property is not set.
                    return System.getProperty("BACKEND_VERSION");
                }
            };
            final ResourceBundle bundle = infoPanel.getInfoBundle();
            // A missing BgColor key throws MissingResourceException, and a value Color.decode
            // cannot parse throws NumberFormatException; both are thrown inside the queued task.
            final Color bgColor = Color.decode(bundle.getString("BgColor"));

            final BaseDialog dlg = BaseDialog.create(Bundle.AboutAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, infoPanel, bgColor, new Object[]{BaseDialog.Option.CLOSE});
            dlg.setResizable(false);
            // pack sizes the non-resizable dialog to the panel's preferred size before it is
            // shown.
            dlg.pack();
            dlg.setVisible(true);
        });
    }

}
