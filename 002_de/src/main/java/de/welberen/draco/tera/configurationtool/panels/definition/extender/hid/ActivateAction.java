/*
 * Swing action that, after the user confirms a warning prompt, marks the referenced extender's HID
 * data for activation and opens a frameless dialog holding an HID update panel. The click handler
 * moves the work onto the Tera request processor thread. activateHid then reads the shared
 * extender reference. When that reference holds nothing, activateHid only posts a temporary status
 * bar message.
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

public class ActivateAction extends AbstractConvenienceAction {
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    
    public ActivateAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(Bundle.ActivateAction_name());
        setShortDescription(Bundle.ActivateAction_description());
        // Two icon paths are given, one from the defaultui resources at 16x16 and one from the
        // darkui resources at 18x18.
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/ghost-activate.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/ghost-activate.png"));

        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The work is posted when the caller is on another thread and run directly when already on
        // the processor thread, so a call made from a processor task does not queue behind the
        // task that issued it.
        if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(lm).post(() -> activateHid());
        } else {
            activateHid();
        }
    }

    private void activateHid() {
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.ActivateAction_activate_question(), Bundle.ActivateAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (state == JOptionPane.YES_OPTION) {
            if (objectReference.getObject() != null) {
                // The state is set on the shared HidData before the update panel is created and
                // started.
                objectReference.getObject().getHidData().setState(HidData.State.ACTIVATE);
                HidUpdatePanel updatePanel = new HidUpdatePanel(lm, objectReference.getObject(), false, false);
                FramelessDialog dlg = FramelessDialog.create(ComponentFactory.createTitledSeparator(Bundle.ActivateAction_description()), updatePanel, BaseDialog.Option.CLOSE);
                // The update is started with the dialog passed in, before the dialog is made
                // visible.
                updatePanel.startUpdate(dlg);
                dlg.setVisible(true);
            } else {
                // With no extender referenced, only a temporary status message is added to the
                // lookup, with an empty name argument.
                lm.addLookupItem(StatusBar.createTemporary(Bundle.ActivateAction_reset_failed(""), lm));
            }
        }
    }
}
