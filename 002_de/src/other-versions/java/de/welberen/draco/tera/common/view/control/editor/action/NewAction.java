/*
 * Swing action that starts a new, empty layout in the editor main frame, bound to Ctrl+N with
 * mnemonic N, with two icon sizes each given as a pair of resource paths.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class NewAction extends AbstractConvenienceAction {

    public static final String ID = "action.new";

    private final LookupModifiable lm;

    public NewAction(LookupModifiable lm) {
        super(Bundle.NewAction_title());
        this.lm = lm;

        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_N);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/new-empty.png", "de/welberen/draco/common/ui/resources/darkui/18x18/new-empty.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/new-empty.png", "de/welberen/draco/common/ui/resources/darkui/24x24/new-empty.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The frame is looked up only when the deferred task runs on the event dispatch thread, so
        // an EditorMainFrame must be in the lookup by then. newLayout does the actual reset.
        SwingUtilities.invokeLater(() -> {
            EditorMainFrame editorMainFrame = lm.getLookup().lookup(EditorMainFrame.class);
            editorMainFrame.newLayout();
        });
    }

}
