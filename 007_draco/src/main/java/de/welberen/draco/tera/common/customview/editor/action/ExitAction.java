/*
 * Closes the editor by disposing the editor frame found in the shared lookup when the action
 * fires.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;

import java.awt.event.ActionEvent;

public class ExitAction extends AbstractConvenienceAction {
    
    public static final String ID = "action.exit";
    private final LookupModifiable lm;

    public ExitAction(final LookupModifiable lm) {
        super(Bundle.ExitAction());
        this.lm = lm;
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The frame is resolved at invocation time, so the action disposes whatever frame the
        // lookup holds then.
        final EditorMainFrame editorMainFrame = lm.getLookup().lookup(EditorMainFrame.class);
        editorMainFrame.dispose();
    }
}
