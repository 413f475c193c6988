/*
 * Variant of SaveAction whose trigger always runs the static saveAs chooser path on the
 * TeraRequestProcessor, never reusing the frame's current filename.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;

public class SaveAsAction extends SaveAction {
    
    public static final String ID = "action.saveas";

    /**
     * Own copies of lm and ext, because SaveAction's fields are private.
     */
    private final TeraExtension ext;
    private final LookupModifiable lm;
    
    public SaveAsAction(final LookupModifiable lm, final TeraExtension ext) {
        super(lm, ext);
        setName(Bundle.SaveAsAction_title());
        this.lm = lm;
        this.ext = ext;
        
        setActionCommand(ID);
        setMnemonic('V');
        // Clears the Ctrl+S accelerator and icon that the SaveAction constructor set, so only Save
        // keeps them.
        setAccelerator(null);
        setSmallIcon(null);
        setShortDescription(Bundle.SaveAsAction_title());
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                saveAs(lm, ext);
            }
        });
    }
        
}
