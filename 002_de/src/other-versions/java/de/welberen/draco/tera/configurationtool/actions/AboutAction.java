/*
 * Menu action that opens the about dialog. On click it builds, on the event thread, an info panel
 * backed by the tool's info, version and license bundles. It takes the dialog background from the
 * info bundle's BgColor entry and shows the panel in a fixed-size, document-modal dialog.
 */
package de.welberen.draco.tera.configurationtool.actions;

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

public final class AboutAction extends AbstractConvenienceAction {

    public static final String ID = "action.about";

    public AboutAction() {
        super(NbBundle.getMessage(AboutAction.class, ID));
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_I);
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
            JPanelInfo infoPanel = new JPanelInfo() {

                @Override
                public ResourceBundle getInfoBundle() {
                    return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info");
                }

                @Override
                public ResourceBundle getVersionBundle() {
                    return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.version");
                }

                @Override
                public ResourceBundle getLicenseBundle() {
                    return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.license");
                }
            };
            ResourceBundle bundle = infoPanel.getInfoBundle();
            // Color.decode expects a numeric colour string such as #RRGGBB and throws
            // NumberFormatException otherwise; a missing key throws MissingResourceException.
            Color bgColor = Color.decode(bundle.getString("BgColor"));
            BaseDialog dlg = BaseDialog.create(NbBundle.getMessage(AboutAction.class, "action.about.dialog.title"), Dialog.ModalityType.DOCUMENT_MODAL, infoPanel, bgColor, BaseDialog.Option.CLOSE);
            dlg.setResizable(false);
            dlg.pack();
            dlg.setVisible(true);
        });
    }
}
