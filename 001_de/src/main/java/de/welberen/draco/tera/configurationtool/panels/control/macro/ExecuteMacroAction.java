/*
 * A button action labelled with the localized execute text, built with the lookup and the object
 * reference that the macro detail view passes in.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

public class ExecuteMacroAction<T extends BaseObject> extends AbstractConvenienceAction {

    /**
     * May be null, so actionPerformed checks it before it reads the lookup.
     */
    private final LookupModifiable lm;
    /**
     * The same reference the surrounding views share; T must extend BaseObject.
     */
    private final ObjectReference<T> objectReference;

    public ExecuteMacroAction(final LookupModifiable lm, final ObjectReference<T> objectReference) {
        super(Bundle.ExecuteMacroAction_execute_text());
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (lm != null) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        }
    }

}
