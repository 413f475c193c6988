/*
 * Context-menu action that deletes a single port. It climbs from the PortWidget through its parent
 * widgets to the nearest enclosing MatrixWidget and removes the port's PortData from that matrix's
 * data. If no such ancestor exists, it only logs a warning.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.supergrid.widget.MatrixWidget;
import de.welberen.draco.tera.supergrid.widget.PortWidget;

import java.awt.event.ActionEvent;

import org.netbeans.api.visual.widget.Widget;
import org.openide.util.NbBundle;

public class DeletePortAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(DeletePortAction.class.getName());

    public static final String ID = "action.deleteport";

    private final PortWidget widget;

    @NbBundle.Messages({
        "DeletePortAction.title=Delete Port"
    })
    public DeletePortAction(final PortWidget widget) {
        super(Bundle.DeletePortAction_title());
        setActionCommand(ID);
        this.widget = widget;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        Widget parent = widget.getParentWidget();
        // The loop stops at the first MatrixWidget or at the top of the tree, so any non-matrix
        // container widgets between the port and its matrix are skipped.
        while (parent != null && !(parent instanceof MatrixWidget)) {
            parent = parent.getParentWidget();
        }

        if (parent instanceof MatrixWidget) {
            ((MatrixWidget) parent).getMatrixData().removePort(widget.getPortData());
        } else {
            LOG.log(System.Logger.Level.WARNING, "Wrong class type {0}", (parent == null ? "null" :parent.getClass().toString()));
        }
    }

}
