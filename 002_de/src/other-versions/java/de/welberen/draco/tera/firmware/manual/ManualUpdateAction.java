/*
 * A UI action that opens the update chooser dialog, but only when the os.name system property
 * contains "windows" in any letter case. On any other platform, or when the property is missing,
 * it shows an information message instead. Its label and tooltip come from the resource bundles.
 */
package de.welberen.draco.tera.firmware.manual;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

public class ManualUpdateAction extends AbstractConvenienceAction {
    
    public final static String ID = "action.manualupdateaction";
    
    /**
     * Compared against the lowercased os.name; for example, "Windows 10" becomes "windows 10",
     * which matches.
     */
    private final static String SUPPORTED_OS = "windows";
    
    public ManualUpdateAction() {
        super(Bundle.action_manualupdateaction());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/flash-update.png", "de/welberen/draco/common/ui/resources/darkui/18x18/flash-update.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/flash-update.png", "de/welberen/draco/common/ui/resources/darkui/24x24/flash-update.png"));
        setShortDescription(NbBundle.getMessage(ManualUpdateAction.class, "action.manualupdateaction.tooltip"));
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        final String os = System.getProperty("os.name");
        // A null os.name falls through to the not-supported message instead of causing an error.
        if (os != null && os.toLowerCase().contains(SUPPORTED_OS)) {
            // The dialog is document-modal, so setVisible blocks here until it is closed.
            final UpdateChooserDialog dlg = new UpdateChooserDialog(WindowManager.getInstance().getMainFrame());
            dlg.setVisible(true);
        } else {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.action_notsupported_message(),
                    Bundle.action_manualupdateaction(), JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
}
