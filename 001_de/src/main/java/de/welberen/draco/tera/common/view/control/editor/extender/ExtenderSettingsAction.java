/*
 * Editor menu action that chooses which extender a drawn Extender shows. It opens a document-modal
 * dialog around an ExtenderSettingsPanel preselected with the current id. On OK it writes the
 * chosen id back and fires a settings property change on the Extender.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class ExtenderSettingsAction extends AbstractConvenienceAction {

    public static final String ID = "action.extendersettings";
    /**
     * Fired with old value false and new value true; because the values differ,
     * PropertyChangeSupport always delivers it.
     */
    public static final String PROPERTY_SETTINGS = "ExtenderSettingsAction.settings";

    private final Extender extender;

    public ExtenderSettingsAction(Extender extender) {
        super(Bundle.ExtenderSettingsAction_title());
        this.extender = extender;
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // without an extender there is nothing to edit
        if (extender == null) {
            return;
        }
        
        // only show the dialog when a config model is available
        TeraConfigDataModel model = extender.getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            // The dialog is built on the event thread after the current event has finished.
            SwingUtilities.invokeLater(() -> {
                ExtenderSettingsPanel panel = new ExtenderSettingsPanel(extender.getLookupModifiable());

                panel.setExtenderId(extender.getExtenderId());
                EditorMainFrame parent = extender.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
                BaseDialog dlg = BaseDialog.create(parent, Bundle.ExtenderSettingsAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                
                dlg.setDefaultButton(BaseDialog.Option.OK);
                dlg.setResizable(false);
                dlg.pack();
                // For a modal dialog this call blocks until the dialog closes, so the lines below
                // read the user's choice.
                dlg.setVisible(true);
                
                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    // With nothing selected the panel returns -1. The full update then skips
                    // resolving, and the previous ExtenderData stays cached.
                    extender.setExtenderId(panel.getExtenderId());
                    extender.getPropertyChangeSupport().firePropertyChange(PROPERTY_SETTINGS, false, true);
                }
            });

        }
    }

}
