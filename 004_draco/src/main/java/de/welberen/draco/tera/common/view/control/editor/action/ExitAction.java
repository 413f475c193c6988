package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

public class ExitAction extends AbstractConvenienceAction {

    public final static String ID = "action.exit";
    private final LookupModifiable lm;

    /**
     * Konstruktor für die <code>ExitAction</code> mit dem die Referenz auf die aufrufende Klasse
     * mitgegeben wird.
     * @param lm die Referenz auf die aufrufende Klasse
     */
    public ExitAction(final LookupModifiable lm) {
        super(Bundle.ExitAction());
        this.lm = lm;
        setActionCommand(ID);
    }

    /**
     * Needs an EditorMainFrame in the lookup.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        final EditorMainFrame editorMainFrame = lm.getLookup().lookup(EditorMainFrame.class);
        // Sends WINDOW_CLOSING instead of disposing the frame, so the frame's own close handling
        // runs as if the user had closed the window.
        final WindowEvent windowClosing = new WindowEvent(editorMainFrame, WindowEvent.WINDOW_CLOSING);
        editorMainFrame.dispatchEvent(windowClosing);
    }
}
