/*
 * Opens a modal dialog to edit a Screen's device, ratio and orientation. On OK it copies the
 * panel's values back into the Screen and notifies the screen's property listeners under
 * PROPERTY_SCREENSETTINGS. The TeraConfigDataModel and the parent EditorMainFrame both come from
 * the screen's lookup.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;
import de.welberen.draco.tera.common.customview.editor.Screen;
import de.welberen.draco.tera.common.customview.editor.ScreenSettingsPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class ScreenSettingsAction extends AbstractConvenienceAction {
    
    public static final String ID = "action.screensettings";

    /**
     * Event name fired on the screen's PropertyChangeSupport after new settings are applied.
     */
    public static final String PROPERTY_SCREENSETTINGS = "ScreenSettingsAction.screensettings";
    
    private final Screen screen;
    
    public ScreenSettingsAction(Screen screen) {
        super(Bundle.ScreenSettingsAction_title());
        this.screen = screen;
        
        setActionCommand(ID);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a screen, or without a TeraConfigDataModel in its lookup, the action does
        // nothing.
        if (screen != null) {
            TeraConfigDataModel model = screen.getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
            if (model != null) {
                // The dialog is built and shown later on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The panel starts from the screen's current values, so an OK with no
                        // edits writes back the same values.
                        ScreenSettingsPanel panel = new ScreenSettingsPanel(model);
                        panel.setDevice(screen.getDeviceId());
                        panel.setRatio(screen.getRatio());
                        panel.setOrientation(screen.getOrientation());
                        EditorMainFrame parent = screen.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
                        BaseDialog dlg = BaseDialog.create(parent, Bundle.ScreenSettingsAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                        dlg.setDefaultButton(BaseDialog.Option.OK);
                        dlg.setResizable(false);
                        dlg.pack();
                        // For a modal dialog setVisible(true) returns only after it closes, which
                        // is what lets getOption below hold the chosen button.
                        dlg.setVisible(true);
                        // Cancel or closing the dialog leaves the screen untouched and fires
                        // nothing.
                        if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                            screen.setDeviceId(panel.getDeviceId());
                            screen.setRatio(panel.getRatio());
                            screen.setOrientation(panel.getOrientation());
                            // The old value false and the new value true always differ, so the
                            // event reaches listeners even when no setting actually changed.
                            screen.getPropertyChangeSupport().firePropertyChange(PROPERTY_SCREENSETTINGS, false, true);
                        }
                    }
                });
            }
        }
    }
        
}
