/*
 * Starts a fresh layout in the editor frame held by the lookup, bound to mnemonic N and Ctrl+N.
 * The work is queued with SwingUtilities.invokeLater, so actionPerformed returns at once.
 * newLayout runs later on the event dispatch thread, after any events already queued.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class NewAction extends AbstractConvenienceAction {

    public static final String ID = "action.new";
    private final LookupModifiable lm;

    public NewAction(final LookupModifiable lm) {
        super(Bundle.NewAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_N);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/new-empty.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/new-empty.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
            // The frame is looked up when the queued task runs, not when the action fires, so it
            // must still be in the lookup at that point.
            final EditorMainFrame editorMainFrame = lm.getLookup().lookup(EditorMainFrame.class);
            editorMainFrame.newLayout();
        });
    }
}
