/*
 * Asks the switch-preview editor frame to start a new layout, from the menu, the toolbar or
 * Ctrl+N.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class NewAction extends AbstractConvenienceAction {

    /**
     * Used as the action command, so handlers can tell this action apart from the others.
     */
    public static final String ID = "action.new";

    private final LookupModifiable lm;

    public NewAction(final LookupModifiable lm) {
        super(Bundle.NewAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_N);
        // Ctrl+N fires the action from the keyboard, and N serves as the menu mnemonic.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));

        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/new-empty.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/new-empty.png", false));
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        // The call is deferred to a later event on the Swing event thread, so newLayout runs after
        // the current action event has finished. The frame is looked up only when the task runs.
        SwingUtilities.invokeLater(() -> {
            final SPEditorMainFrame editorMainFrame = lm.getLookup().lookup(SPEditorMainFrame.class);
            editorMainFrame.newLayout();
        });
    }

}
