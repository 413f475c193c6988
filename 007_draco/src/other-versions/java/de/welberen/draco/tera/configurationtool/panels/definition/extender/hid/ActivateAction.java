/*
 * Asks the user to confirm, then sets the extender's HID state to ACTIVATE and runs a
 * HidUpdatePanel inside a frameless dialog that has a close option. actionPerformed makes sure the
 * work runs on the TeraRequestProcessor thread. It posts the work there when called from any other
 * thread and runs it directly when already on that thread. If the reference is empty after
 * confirmation, only a temporary status-bar message is posted.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.dialog.FramelessDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;

public class ActivateAction extends AbstractConvenienceAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public ActivateAction(LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.ActivateAction_name());
        setShortDescription(Bundle.ActivateAction_description());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_ghost_activate.png", false)); // NOI18N
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Off the processor thread the work is posted and actionPerformed returns at once; on that
        // thread the work runs inline.
        if(!TeraRequestProcessor.getDefault().isRequestProcessorThread()){
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    activateHid();
                }
            });                        
        }
        else{
            activateHid();
        }
    }
    
    private void activateHid(){
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.ActivateAction_activate_question(), Bundle.ActivateAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer other than Yes, including closing the dialog, leaves the HID state unchanged.
        if(state == JOptionPane.YES_OPTION){            
            if(objectReference.getObject() != null){
                // The state is set before the update panel is created for this same extender and
                // started.
                objectReference.getObject().getHidData().setState(HidData.State.ACTIVATE);
                HidUpdatePanel updatePanel = new HidUpdatePanel(lm, objectReference.getObject(), false, false);
                FramelessDialog dlg = FramelessDialog.create(ComponentFactory.createTitledSeparator(Bundle.ActivateAction_description()), updatePanel, BaseDialog.Option.CLOSE);
                // startUpdate gets the dialog before it is shown. setVisible comes last because a
                // modal dialog would block there until it is closed.
                updatePanel.startUpdate(dlg);
                dlg.setVisible(true);
            }
            else{
                // The failure message's placeholder is filled with an empty string.
                lm.addLookupItem(StatusBar.createTemporary(Bundle.ActivateAction_reset_failed(""), lm));
            }
        }        
    }
      
}
