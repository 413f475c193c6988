/*
 * Matrix children for the update view: the mode is fixed to MATRIX_UPDATE, so every created
 * MatrixNode carries SlotChildren, and this class registers itself as a change listener on each of
 * them. Any slot change is re-fired as a state change of this children object. destroyNodes
 * unregisters before destroying, so a destroyed slot list no longer calls back into this object.
 */
package de.welberen.draco.tera.firmware.nodes.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.slot.SlotChildren;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class Matrix576Children
        extends MatrixChildren
        implements ChangeListener {

    private static final Logger LOG = Logger.getLogger(Matrix576Children.class.getName());

    public Matrix576Children(final LookupModifiable lm, final RefreshNodeService refreshService) {
        super(lm, refreshService, MatrixNode.Mode.MATRIX_UPDATE);
    }

    @Override
    protected Node[] createNodes(MatrixNodeData t) {
        MatrixNode node = null;
        // If the node cannot be built, the error is logged and an empty array is returned, so that
        // key shows no node.
        try {
            node = new MatrixNode(getLookupModifiable(), getRefreshService(), t, MatrixNode.Mode.MATRIX_UPDATE);
            // The cast holds because MATRIX_UPDATE makes MatrixNode build SlotChildren as its
            // children.
            SlotChildren slotChildren = (SlotChildren) node.getChildren();
            slotChildren.addChangeListener(this);
        } catch (IntrospectionException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return new Node[0];
        }
        return new Node[] {node};
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        for (Node node : arr) {
            try {
                Children children = node.getChildren();
                if (children instanceof SlotChildren) {
                    ((SlotChildren) children).removeChangeListener(this);
                }
                node.destroy();
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        super.destroyNodes(arr);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    }

}
