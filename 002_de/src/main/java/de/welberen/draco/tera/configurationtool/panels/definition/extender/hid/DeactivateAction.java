/*
 * Swing action that, after the user confirms a warning prompt, sets the referenced extender's HID
 * data to DEACTIVATE and opens a frameless dialog holding an HID update panel. The click handler
 * hands the work to the Tera request processor thread. activateHid then reads the shared extender
 * reference. When that reference is empty, activateHid only posts a temporary status bar message.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.dialog.FramelessDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class DeactivateAction extends AbstractConvenienceAction {
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    
    public DeactivateAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(Bundle.DeactivateAction_name());
        setShortDescription(Bundle.DeactivateAction_description());
        // The first path points at the defaultui 16x16 icon and the second at the darkui 18x18
        // icon.
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/ghost-deactivate.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/ghost-deactivate.png"));
        
        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // If the caller is not on the processor thread, the work is posted to it. If it already
        // is, the work runs at once instead of waiting behind the current task.
        if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(lm).post(() -> activateHid());
        } else {
            activateHid();
        }
    }

    private void activateHid() {
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.DeactivateAction_question(), Bundle.DeactivateAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer other than YES, including closing the prompt, leaves the data unchanged.
        if (state == JOptionPane.YES_OPTION) {
           if (objectReference.getObject() != null) {
                // DEACTIVATE is written to the shared HidData before the update panel is built and
                // started from it.
                objectReference.getObject().getHidData().setState(HidData.State.DEACTIVATE);
                HidUpdatePanel updatePanel = new HidUpdatePanel(lm, objectReference.getObject(), false, false);
                FramelessDialog dlg = FramelessDialog.create(ComponentFactory.createTitledSeparator(Bundle.DeactivateAction_description()), updatePanel, BaseDialog.Option.CLOSE);
                // The update starts with the dialog handed over, before the dialog is shown.
                updatePanel.startUpdate(dlg);
                dlg.setVisible(true);
            } else {
                // With no extender in the reference, a temporary status message with an empty name
                // argument is added to the lookup instead.
                lm.addLookupItem(StatusBar.createTemporary(Bundle.ActivateAction_reset_failed(""), lm));
            }
        }
    }
}
