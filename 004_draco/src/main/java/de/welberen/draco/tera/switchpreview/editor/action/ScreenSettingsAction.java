/*
 * Edits one SPScreen's extender id, ratio, title position and orientation through a modal dialog.
 * The screen's lookup must hold a TeraConfigDataModel; otherwise nothing happens. A
 * ScreenSettingsPanel is then filled from the screen on the event thread and shown in a
 * document-modal BaseDialog. Only on OK are the four values copied back, followed by a
 * PROPERTY_SCREENSETTINGS change on the screen's property change support.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.switchpreview.editor.SPScreen;
import de.welberen.draco.tera.switchpreview.editor.ScreenSettingsPanel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Action for showing the screen settings dialog.
 */
public class ScreenSettingsAction extends AbstractConvenienceAction {
    public static final String ID = "action.screensettings";
    /**
     * Fired with old value false and new value true. The values differ, so PropertyChangeSupport
     * always delivers the event to listeners.
     */
    public static final String PROPERTY_SCREENSETTINGS = "ScreenSettingsAction.screensettings";
    private final SPScreen screen;
    
    public ScreenSettingsAction(SPScreen screen) {
        super(Bundle.ScreenSettingsAction_title());
        
        this.screen = screen;
        
        setActionCommand(ID);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        
        // A null screen or a missing model ends the action silently.
        if (screen != null) {
            final TeraConfigDataModel model = screen.getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
            
            if (model != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        boolean hasCpuScanner = false;
                        
                        // An extender id of -1 is treated as a CPU scanner. The panel is then
                        // built in that mode and its device selection is disabled.
                        if (screen.getExtenderId() == -1) {
                            hasCpuScanner = true;
                        }
                        
                        // create ScreenSettings Panel
                        ScreenSettingsPanel panel = new ScreenSettingsPanel(model, hasCpuScanner);
                        
                        if (hasCpuScanner) {
                            panel.setDevicesEnabled(false);
                        }
                        
                        panel.setExtenderId(screen.getExtenderId());
                        panel.setRatio(screen.getRatioType());
                        panel.setTitlePosition(screen.getTitlePosition());
                        panel.setOrientation(screen.getOrientation());
                        
                        EditorMainFrame parent = screen.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
                        
                        final BaseDialog dlg = BaseDialog.create(parent, Bundle.ScreenSettingsAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                        dlg.setDefaultButton(BaseDialog.Option.OK);
                        dlg.setResizable(false);
                        dlg.pack();
                        // The dialog is modal, so setVisible blocks until it closes, and getOption
                        // below reads the user's choice.
                        dlg.setVisible(true);
                        
                        // Cancel or closing the dialog leaves the screen unchanged and fires
                        // nothing.
                        if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                                // The four setters run before the event, so listeners see the new
                                // values.
                                screen.setExtenderId(panel.getExtenderId());
                                screen.setRatioType(panel.getRatio());
                                screen.setTitlePosition(panel.getTitlePosition());
                                screen.setOrientation(panel.getOrientation());
                                screen.getPropertyChangeSupport().firePropertyChange(PROPERTY_SCREENSETTINGS, false, true);
                        }
                    }
                });
                
            }
            
        }
        
    }
}
