/*
 * Starts a new layout in the editor frame taken from the lookup. The action is bound to Ctrl+N
 * with mnemonic N. The work is posted with invokeLater, so it runs on the event dispatch thread
 * after the current event finishes.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;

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
        setMnemonic('N');
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_new.png", false));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The frame is looked up only when the runnable runs, so it reflects what the
                // lookup holds at that time, not when the action fired.
                final EditorMainFrame editorMainFrame = lm.getLookup().lookup(EditorMainFrame.class);
                editorMainFrame.newLayout();
            }
        });
    }
}
