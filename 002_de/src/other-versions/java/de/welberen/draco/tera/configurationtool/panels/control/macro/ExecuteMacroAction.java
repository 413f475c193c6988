/*
 * Swing action for running a macro, labelled with the localized execute text. It holds the lookup
 * and the reference to the selected object that it was built with. MacroAssignment creates one per
 * button panel and passes the console or user reference of its own view.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

public class ExecuteMacroAction<T extends BaseObject> extends AbstractConvenienceAction {

    private final LookupModifiable lm;
    private final ObjectReference<T> objectReference;

    public ExecuteMacroAction(final LookupModifiable lm, final ObjectReference<T> objectReference) {
        super(Bundle.ExecuteMacroAction_execute_text());
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (lm != null) {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        }
    }
    
}
