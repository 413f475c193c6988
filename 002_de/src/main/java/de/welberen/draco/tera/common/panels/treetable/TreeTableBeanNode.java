/*
 * A BeanNode that shows its bean's ID and keeps that display name current. The constructor records
 * the ID and registers a listener on the TeraConfigDataModel found in lm's lookup. On every model
 * event the listener compares the bean's ID with the recorded one and fires a display-name change.
 * A NodeAdapter calls cleanAfterDestroyed once on destruction, and that method unregisters the
 * model listener.
 */
package de.welberen.draco.tera.common.panels.treetable;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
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
public class TreeTableBeanNode<T extends IDable> extends BeanNode<T> {

    /**
     * Ensures cleanAfterDestroyed runs only once, even if several destroy notifications arrive.
     */
    private final AtomicBoolean cleaned = new AtomicBoolean(false);
    private final TeraConfigDataModel model;
    private final PropertyChangeListener idListener;
    /**
     * The ID the view was last told about. The listener compares against it and then overwrites it
     * on every model event.
     */
    private volatile int shownId;

    public TreeTableBeanNode(LookupModifiable lm, T bean, Children children, Lookup lookup) throws IntrospectionException {
        super(bean, children, lookup);
        shownId = bean.getId();
        // Lookup.lookup returns null when no model is registered. The addPropertyChangeListener
        // call below would then throw, so the node cannot be built without a model.
        model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Any change of the model may be one of the bean's ID: the view is told when it differs.
        idListener = evt -> {
            final int oldId = shownId;
            shownId = getBean().getId();
            if (oldId != shownId) {
                // For example, if the ID changes from 5 to 7, the event carries "5" and "7". A
                // model event that leaves the ID at 5 fires nothing.
                fireDisplayNameChange(String.valueOf(oldId), String.valueOf(shownId));
            }
        };
        model.addPropertyChangeListener(idListener);
        addNodeListener(new NodeAdapter() {
            @Override
            public void nodeDestroyed(NodeEvent ev) {
                // The identity check ignores events about other nodes, and compareAndSet lets only
                // the first notification run the cleanup.
                if (ev.getNode() == TreeTableBeanNode.this && cleaned.compareAndSet(false, true)) {
                    cleanAfterDestroyed();
                }
            }
        });
    }

    /**
     * The tree column of a {@link TreeTableOverview} is headed "ID", so the node shows its bean's ID
     * there.
     */
    @Override
    public String getDisplayName() {
        return String.valueOf(getBean().getId());
    }

    /**
     * Called once after the node was destroyed. Subclasses that override it call super.
     */
    protected void cleanAfterDestroyed() {
        // Without this removal, the model would keep a reference to the listener, and through it
        // to this node, after the node is gone.
        model.removePropertyChangeListener(idListener);
    }
}
