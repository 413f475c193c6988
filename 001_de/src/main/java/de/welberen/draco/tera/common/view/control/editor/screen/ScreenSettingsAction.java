/*
 * Popup menu action that edits a screen's extender, ratio type and orientation in a modal dialog.
 * It acts only when a TeraConfigDataModel is in the screen's lookup. It fills a
 * ScreenSettingsPanel from the screen, and on OK it writes the panel's values back and notifies
 * the screen's listeners.
 */
package de.welberen.draco.tera.common.view.control.editor.screen;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class ScreenSettingsAction extends AbstractConvenienceAction {

    public static final String ID = "action.screensettings";
    public static final String PROPERTY_SETTINGS = "ScreenSettingsAction.settings";

    private final Screen screen;

    public ScreenSettingsAction(Screen screen) {
        super(Bundle.ScreenSettingsAction_title());
        this.screen = screen;
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (screen != null) {
            TeraConfigDataModel model = screen.getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
            if (model != null) {

                // Runs later on the event dispatch thread. The document-modal dialog blocks inside
                // setVisible until it is closed, so getOption afterwards holds the button that was
                // chosen.
                SwingUtilities.invokeLater(() -> {

                    final ScreenSettingsPanel panel = new ScreenSettingsPanel(screen.getLookupModifiable());
                    panel.setExtenderId(screen.getExtenderId());
                    panel.setRatioType(screen.getRatioType());
                    panel.setOrientation(screen.getOrientation());

                    // The dialog's owner is the EditorMainFrame found in the same lookup.
                    final EditorMainFrame parent = screen.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
                    final BaseDialog dlg = BaseDialog.create(parent, Bundle.ScreenSettingsAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                    dlg.setDefaultButton(BaseDialog.Option.OK);
                    dlg.setResizable(false);
                    dlg.pack();
                    dlg.setVisible(true);

                    if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                        // setExtenderId triggers a full update that re-resolves the extender.
                        // Cancel leaves the screen unchanged.
                        screen.setExtenderId(panel.getExtenderId());
                        screen.setRatioType(panel.getRatioType());
                        screen.setOrientation(panel.getOrientation());
                        // Fixed false and true values make sure the event is delivered; listeners
                        // re-read the screen.
                        screen.getPropertyChangeSupport().firePropertyChange(PROPERTY_SETTINGS, false, true);
                    }
                });
            }
        }
    }

}
