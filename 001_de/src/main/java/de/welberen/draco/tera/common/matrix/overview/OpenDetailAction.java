/*
 * Menu action for a symbol widget, labelled with the localized OpenDetailAction.name text, with
 * that same key used as its action command.
 */
package de.welberen.draco.tera.common.matrix.overview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class OpenDetailAction extends AbstractAction {

    private static final String ID = "OpenDetailAction.name";

    public OpenDetailAction() {
        super(Bundle.OpenDetailAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
    }

}
