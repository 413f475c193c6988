/*
 * Defines a menu action labelled from the bundle under its ID, which is also used as the action
 * command, with S as the mnemonic.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.openide.util.NbBundle;

public class SaveSessionAction extends AbstractConvenienceAction {

    public final static String ID = "action.savesession";

    public SaveSessionAction() {
        super(NbBundle.getMessage(SaveSessionAction.class, ID));
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_S);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

}
