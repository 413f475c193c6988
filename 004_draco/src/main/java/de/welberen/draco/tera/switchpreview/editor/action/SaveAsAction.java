/*
 * Save As variant that reuses SaveAction's confirmation dialog and its static saveAs, but never
 * writes to the current filename. Its posted task validates the layout, lets the user cancel when
 * it is invalid, then always opens the save chooser. It is fixed to the DVL extension.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;
import de.welberen.draco.tera.switchpreview.editor.Validator;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class SaveAsAction extends SaveAction {

    public static final String ID = "action.saveas";
    private final LookupModifiable lm;

    public SaveAsAction(LookupModifiable lm) {
        // DVL decides the chooser's filter and which "current"/"default" folder properties are
        // used.
        super(lm, TeraExtension.DVL);

        setName(Bundle.SaveAsAction_title());
        this.lm = lm;

        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_V);
        // Removes the Ctrl+S accelerator and the small icon set by the SaveAction constructor; the
        // large icon stays.
        setAccelerator(null);
        setSmallIcon(null);
        setShortDescription(Bundle.SaveAsAction_title());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
        TeraRequestProcessor.getDefault(lm).post(() -> {
            
            SPEditorMainFrame mainFrame = lm.getLookup().lookup(SPEditorMainFrame.class);

            // Validate the Layout first
            Validator validator = new Validator(lm);

            // Same check as in SaveAction.save; a NO answer ends the task before any dialog opens.
            if (!validator.validateWithoutGUI(mainFrame.getLayoutsData())) {
                // ask if an invalid layout should be saved anyway
                boolean cancel = showConfirmDialog(mainFrame);
                if (cancel) {
                    return;
                }

            }

            saveAs(lm, getExtension());
        });
    }

}
