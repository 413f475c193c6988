/*
 * Context-menu action that removes the switch shown by one MatrixWidget from the supergrid. It
 * looks up the SuperGridDataModel in the shared lookup and removes the widget's MatrixData from it
 * as a subgrid.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;
import de.welberen.draco.tera.supergrid.widget.MatrixWidget;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public class DeleteMatrixAction extends AbstractConvenienceAction {

    public static final String ID = "action.deletematrix";
    private final LookupModifiable lm;
    private final MatrixWidget widget;

    @NbBundle.Messages({
        "DeleteMatrixAction.title=Delete Switch"
    })
    public DeleteMatrixAction(final LookupModifiable lm, final MatrixWidget widget) {
        super(Bundle.DeleteMatrixAction_title());
        setActionCommand(ID);
        this.lm = lm;
        this.widget = widget;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // There is no null check here, so the lookup must already hold a SuperGridDataModel when
        // the action fires.
        final SuperGridDataModel superGridDataModel = lm.getLookup().lookup(SuperGridDataModel.class);
        superGridDataModel.removeSubGrid(widget.getMatrixData());
    }

}
