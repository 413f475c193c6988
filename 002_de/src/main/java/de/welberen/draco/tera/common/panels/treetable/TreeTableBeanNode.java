package de.welberen.draco.tera.common.panels.treetable;

import java.beans.IntrospectionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Children;
import org.openide.nodes.NodeAdapter;
import org.openide.nodes.NodeEvent;
import org.openide.util.Lookup;

/**
 * Bean node of a {@link TreeTableOverview}. When the node is destroyed, either by destroy() or because it was
 * removed from its parent's children, {@link #cleanAfterDestroyed()} is called once, so subclasses can remove the
 * listeners they registered on the bean.
 *
 * @param <T> type of the bean
 */
public class TreeTableBeanNode<T> extends BeanNode<T> {

    private final AtomicBoolean cleaned = new AtomicBoolean(false);

    public TreeTableBeanNode(T bean, Children children, Lookup lookup) throws IntrospectionException {
        super(bean, children, lookup);
        addNodeListener(new NodeAdapter() {
            @Override
            public void nodeDestroyed(NodeEvent ev) {
                if (ev.getNode() == TreeTableBeanNode.this && cleaned.compareAndSet(false, true)) {
                    cleanAfterDestroyed();
                }
            }
        });
    }

    /**
     * Called once after the node was destroyed. Subclasses that override it call super.
     */
    protected void cleanAfterDestroyed() {
    }
}
