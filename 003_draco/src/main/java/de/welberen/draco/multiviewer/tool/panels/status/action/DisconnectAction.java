/*
 * Swing action whose display name comes from the DisconnectAction.name bundle entry and whose
 * action command key is that same key string. It keeps the lookup and switch model passed to its
 * constructor.
 */
package de.welberen.draco.multiviewer.tool.panels.status.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class DisconnectAction extends AbstractAction {

    /**
     * Equal to the bundle key, so the command key and the name lookup share one identifier.
     */
    private static final String ID = "DisconnectAction.name";
    private final LookupModifiable lm;
    private final MultiviewerSwitchDataModel model;

    public DisconnectAction(final LookupModifiable lm, final MultiviewerSwitchDataModel model) {
        super(Bundle.DisconnectAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getValue("Component");
    }

    @Override
    public boolean isEnabled() {
        getValue("Component");
        return false;
    }
}
