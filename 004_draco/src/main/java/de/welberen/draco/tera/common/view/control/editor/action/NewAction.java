/*
 * Starts a fresh layout in the editor main frame, reachable by mnemonic N, the Ctrl+N shortcut, or
 * small and large icons.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class NewAction extends AbstractConvenienceAction {

    public final static String ID = "action.new";
    private final LookupModifiable lm;

    public NewAction(final LookupModifiable lm) {
        super(Bundle.NewAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setMnemonic('N');
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/new-empty.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/new-empty.png", false));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The work is put off to a later turn of the Swing event queue, so the current event
        // finishes before the layout is replaced. The frame is looked up at that moment, not when
        // the action was built, so the lookup must hold an EditorMainFrame by then.
        SwingUtilities.invokeLater(() -> {
            final EditorMainFrame editorMainFrame = lm.getLookup().lookup(EditorMainFrame.class);
            editorMainFrame.newLayout();
        });
    }
}
