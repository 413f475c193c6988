/*
 * Builds matrix nodes in MATRIX_UPDATE mode and passes every change event from each node's
 * SlotChildren on to this object's own listeners through fireStateChanged. A listener on this
 * children set therefore hears about slot changes in any matrix. The subscription is made in
 * createNodes and removed in destroyNodes before the node is destroyed.
 */
package de.welberen.draco.tera.firmware.nodes.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.slot.SlotChildren;

import java.beans.IntrospectionException;
import java.io.IOException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class Matrix576Children extends MatrixChildren implements ChangeListener {

    private static final System.Logger LOG = System.getLogger(Matrix576Children.class.getName());

    public Matrix576Children(LookupModifiable lm, RefreshNodeService rns) {
        super(lm, rns, MatrixNode.Mode.MATRIX_UPDATE);
    }

    @Override
    protected Node[] createNodes(MatrixNodeData t) {
        MatrixNode node = null;
        try {
            node = new MatrixNode(getLookupModifiable(), getRefreshService(), t, MatrixNode.Mode.MATRIX_UPDATE);
            // The cast holds because MATRIX_UPDATE mode always gives a node SlotChildren. If the
            // constructor throws, no node is returned.
            final SlotChildren slotChildren = (SlotChildren) node.getChildren();
            // The listener is added when the node is created, so destroyNodes must remove it or a
            // discarded SlotChildren keeps a reference to this object.
            slotChildren.addChangeListener(this);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return new Node[0];
        }
        return new Node[]{node};
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        for (Node node : arr) {
            try {
                final Children children = node.getChildren();
                if (children instanceof SlotChildren) {
                    ((SlotChildren) children).removeChangeListener(this);
                }
                node.destroy();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        super.destroyNodes(arr);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The incoming event is not passed on; only the fact that something changed is relayed.
        fireStateChanged();
    }
}
