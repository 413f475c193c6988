/*
 * Action that opens the manual update chooser dialog over the application's main frame. Its label,
 * tooltip and icon come from the bundle and a classpath image, and ID doubles as its action
 * command.
 */
package de.welberen.draco.tera.firmware.manual;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class ManualUpdateAction extends AbstractConvenienceAction {
    public static final String ID = "action.manualupdateaction";

    public ManualUpdateAction() {
        super(Bundle.action_manualupdateaction());
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_update.png", false));
        setShortDescription(NbBundle.getMessage(ManualUpdateAction.class, "action.manualupdateaction.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is created without modality, so setVisible returns at once.
        UpdateChooserDialog dlg = new UpdateChooserDialog(WindowManager.getInstance().getMainFrame());
        dlg.setVisible(true);
    }
}
