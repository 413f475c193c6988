/*
 * Save As variant of SaveAction. It keeps the parent's large icon but renames itself, uses
 * mnemonic V and drops the Ctrl+S accelerator and the small icon. On action it posts the shared
 * static saveAs to the request processor, so a file chooser appears even when the layout already
 * has a filename.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class SaveAsAction extends SaveAction {

    public static final String ID = "action.saveas";
    private final TeraExtension ext;
    private final LookupModifiable lm;

    public SaveAsAction(final LookupModifiable lm, TeraExtension ext) {
        super(lm, ext);
        setName(Bundle.SaveAsAction_title());
        this.lm = lm;
        this.ext = ext;
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_V);
        setAccelerator(null);
        setSmallIcon(null);
        setShortDescription(Bundle.SaveAsAction_title());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        TeraRequestProcessor.getDefault(lm).post(() -> saveAs(lm, ext));
    }
}
