/*
 * Closes the switch-preview editor frame the same way the window's own close button does.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

public class ExitAction extends AbstractConvenienceAction {

    /**
     * Used as the action command, so handlers can tell this action apart from the others.
     */
    public static final String ID = "action.exit";

    private final LookupModifiable lm;

    public ExitAction(final LookupModifiable lm) {
        super(Bundle.ExitAction());
        this.lm = lm;
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        final SPEditorMainFrame editorMainFrame = lm.getLookup().lookup(SPEditorMainFrame.class);
        // A WINDOW_CLOSING event is sent to the frame instead of disposing it directly. That way
        // the frame's own close handling, with its window listeners and default close operation,
        // decides what happens.
        final WindowEvent windowClosing = new WindowEvent(editorMainFrame, WindowEvent.WINDOW_CLOSING);
        editorMainFrame.dispatchEvent(windowClosing);
    }
}
