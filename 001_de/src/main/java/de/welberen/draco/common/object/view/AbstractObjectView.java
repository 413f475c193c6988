/*
 * Base for object views that holds one ObjectReference, fixed at construction, and gets and sets
 * the viewed objects through it.
 */
package de.welberen.draco.common.object.view;

import de.welberen.draco.common.object.ObjectReference;

import java.util.Collection;

public abstract class AbstractObjectView<T> implements ObjectView<T> {

    private final ObjectReference<T> objectReference;
    
    /**
     * Without an argument, the view starts with a new reference that no other view holds.
     */
    public AbstractObjectView() {
        this(new ObjectReference<>());
    }
    
    public AbstractObjectView(final ObjectReference<T> objectReference) {
        super();
        this.objectReference = objectReference;
    }
    
    @Override
    public final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    public final Collection<T> getObjects() {
        return objectReference.getObjects();
    }
    
    protected final void setObjects(final Collection<T> objects) {
        objectReference.setObjects(objects);
    }

}
