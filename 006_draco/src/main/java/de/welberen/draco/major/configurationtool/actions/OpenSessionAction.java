/*
 * Defines a menu action whose label is read from the bundle under its ID, which also serves as the
 * action command, with O as the mnemonic.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.openide.util.NbBundle;

public final class OpenSessionAction extends AbstractConvenienceAction {

    public final static String ID = "action.opensession";

    public OpenSessionAction() {
        super(NbBundle.getMessage(OpenSessionAction.class, ID));
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_O);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

}
