/*
 * Admin popup action that opens the extender definition panel for the drawn extender's resolved
 * data. It reports itself disabled while no data is resolved.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class OpenExtenderAction extends AbstractAction {
    private static final String ID = "OpenExtenderAction.name";
    private final Extender extender;
    
    public OpenExtenderAction(Extender extender) {
        super(Bundle.OpenExtenderAction_name());
        this.extender = extender;
        putValue(Action.ACTION_COMMAND_KEY, ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (extender != null) {
            // The data is read at click time, so it reflects the latest full update of the
            // Extender.
            ObjectToPanelProvider.showPanel("DEFINITION_EXTENDER", extender.getExtenderData());
        }
    }

    @Override
    public boolean isEnabled() {
        return extender != null && extender.getExtenderData() != null;
    }
}
