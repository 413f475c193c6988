/*
 * Context-menu action that deletes one gridline from the supergrid model. It maps its
 * GridLineWidget back to the data object through the owning ObjectScene. If that object is
 * GridLineData and a SuperGridDataModel is present in the lookup, the model is asked to remove it.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.supergrid.data.GridLineData;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;
import de.welberen.draco.tera.supergrid.widget.GridLineWidget;

import java.awt.event.ActionEvent;

import org.netbeans.api.visual.model.ObjectScene;
import org.openide.util.NbBundle;

public class DeleteGridLineAction extends AbstractConvenienceAction {

    public static final String ID = "action.deletegridline";

    private final LookupModifiable lm;
    private final GridLineWidget widget;

    @NbBundle.Messages({
        "DeleteGridLineAction.title=Delete Gridline"
    })
    public DeleteGridLineAction(final LookupModifiable lm, final GridLineWidget widget) {
        super(Bundle.DeleteGridLineAction_title());
        setActionCommand(ID);
        this.lm = lm;
        this.widget = widget;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Each check fails silently: a widget outside an ObjectScene, a widget with no mapped
        // object, or a missing model leaves the model untouched and reports nothing.
        if (widget.getScene() instanceof ObjectScene) {
            final Object obj = ((ObjectScene) widget.getScene()).findObject(widget);
            if (obj instanceof GridLineData) {
                final SuperGridDataModel model = lm.getLookup().lookup(SuperGridDataModel.class);
                if (model != null) {
                    model.removeGridLine((GridLineData) obj);
                }
            }
        }
    }

}
