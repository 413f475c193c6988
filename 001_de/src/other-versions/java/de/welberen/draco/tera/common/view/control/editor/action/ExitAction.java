/*
 * Closes the editor by dispatching a WINDOW_CLOSING event to the EditorMainFrame from the lookup,
 * so the frame's own window-closing handling runs just as for a close request from the window
 * itself.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

public class ExitAction extends AbstractConvenienceAction {

    public static final String ID = "action.exit";
    private final LookupModifiable lm;

    public ExitAction(LookupModifiable lm) {
        super(Bundle.ExitAction());
        this.lm = lm;
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Throws NullPointerException if no EditorMainFrame is registered in the lookup.
        final EditorMainFrame editorMainFrame = lm.getLookup().lookup(EditorMainFrame.class);
        WindowEvent evt = new WindowEvent(editorMainFrame, WindowEvent.WINDOW_CLOSING);
        editorMainFrame.dispatchEvent(evt);
    }

}
