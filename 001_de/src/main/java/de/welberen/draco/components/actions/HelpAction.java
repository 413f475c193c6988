package de.welberen.draco.components.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.help.HelpDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Implementation of the help action.
 */
public class HelpAction extends AbstractConvenienceAction {

    /* == Attribute == */
    /** action ID for help */
    public static final String ID = "action.help"; // NOI18N

    /* == Methoden == */
    /**
     * Creates a new instance of HelpAction
     */
    public HelpAction() {
        super(Bundle.action_help_title());
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_H);
        // F1 without modifiers.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }

    /** The event handler to process the help action.
     * @param evt Event that caused this call
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // A new dialog is built on each invocation, using the window manager's lookup.
        new HelpDialog(Bundle.action_help_title(),
                WindowManager.getInstance().getLookup()).setVisible(true);
    }
}
