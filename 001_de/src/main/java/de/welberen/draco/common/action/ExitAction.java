/*
 * Menu action with id action.exit and mnemonic X that, when fired, asks the WindowManager
 * singleton to exit.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

public final class ExitAction extends AbstractConvenienceAction {

    public static final String ID = "action.exit";

    public ExitAction() {
        super(Bundle.action_exit());
        setActionCommand(ID);
        setMnemonic('X');
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WindowManager.getInstance().exit();
    }

}
