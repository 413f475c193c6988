/*
 * Composite view that forwards updates and the forced-disabled flag to the child views a subclass
 * returns from getObjectViews. Children are always updated on the Swing event dispatch thread, and
 * the flag is stored here before it is pushed to each child.
 */
package de.welberen.draco.common.object.view;

import de.welberen.draco.common.object.ObjectReference;

import java.util.Collection;

import javax.swing.SwingUtilities;

/**
 * Eine Ansicht, die aus mehreren Ansichten besteht.
 * Bei der Realisierung kann ein GUI definiert werden, welches aus verschiedenen Objektansichten 
 * besteht. Methoden zum Updaten und zur Festlegung der Enabled-Eigenschaft werden
 * durchgereicht.
 */
public abstract class MultiObjectView<T> extends AbstractObjectView<T> {

    private boolean forceDisabled = false;

    public MultiObjectView() {
        super();
    }

    public MultiObjectView(final ObjectReference<T> objectReference) {
        super(objectReference);
    }

    @Override
    public void updateComponent() {
        // Off the event thread the loop is queued with invokeLater, so updateComponent returns
        // before the children have updated.
        if (SwingUtilities.isEventDispatchThread()) {
            for (ObjectView<T> objectView : getObjectViews()){
                objectView.updateComponent();
            }
        } else {
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public void run() {
                    for (ObjectView<T> objectView : getObjectViews()) {
                        objectView.updateComponent();
                    }
                }
            });
        }
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        // Children added after this call do not receive the flag from here.
        this.forceDisabled = forceDisabled;
        for (ObjectView<T> objectView : getObjectViews()){
            objectView.setForceDisabled(forceDisabled);
        }
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    protected abstract Collection<ObjectView<T>> getObjectViews();
}
