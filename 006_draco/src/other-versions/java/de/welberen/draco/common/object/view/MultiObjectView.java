/*
 * Treats several child ObjectViews as one view: updates and the force-disabled flag are passed to
 * every child returned by getObjectViews.
 */
package de.welberen.draco.common.object.view;

import de.welberen.draco.common.object.ObjectReference;

import java.util.Collection;

public abstract class MultiObjectView<T> extends AbstractObjectView<T> {

    /**
     * Kept here as well, so isForceDisabled reports the last value set on this view without asking
     * the children.
     */
    private boolean forceDisabled = false;

    public MultiObjectView(final ObjectReference<T> objectReference) {
        super(objectReference);
    }

    public MultiObjectView() {
        super();
    }

    @Override
    public void updateComponent() {
        for (final ObjectView<T> objectView : getObjectViews()) {
            objectView.updateComponent();
        }
    }

    /**
     * Called on every update and every setForceDisabled, so it should return the current set of
     * children.
     */
    protected abstract Collection<ObjectView<T>> getObjectViews();

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
        for (final ObjectView<T> objectView : getObjectViews()) {
            objectView.setForceDisabled(forceDisabled);
        }
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }
    
}
