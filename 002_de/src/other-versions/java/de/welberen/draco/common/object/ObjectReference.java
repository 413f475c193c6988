/*
 * Holds one current object and a collection under the instance lock, and notifies registered
 * listeners when the single object taken from the collection changes. setObjects is the only
 * mutator: a one-element collection yields that element, and anything else yields null for
 * listeners. After a multi-element collection, getObject still returns its first element. Listener
 * storage is created lazily and discarded once empty.
 */
package de.welberen.draco.common.object;

import java.util.Collection;

import javax.swing.event.EventListenerList;

/**
 * A light ObjectOberservable, holding a link to an object.<br>
 *
 */
public final class ObjectReference<T> {

    /**
     * Stays null until the first listener is added, and returns to null when the last one is
     * removed.
     */
    private EventListenerList listenerList = null;

    private T object = null;

    private Collection<T> objects = null;

    public ObjectReference() {
    }

    public void addObjectListener(final ObjectListener<T> aObjectListener) {
        synchronized (this) {
            if (null == aObjectListener) {
                return;
            }
            if (null == listenerList) {
                listenerList = new EventListenerList();
            }
            listenerList.remove(ObjectListener.class, aObjectListener); // avoid duplicate registration
            listenerList.add(ObjectListener.class, aObjectListener);
        }
    }

    public void removeObjectListener(final ObjectListener<T> aObjectListener) {
        synchronized (this) {
            if (null == aObjectListener) {
                return;
            }
            if (null != listenerList) {
                listenerList.remove(ObjectListener.class, aObjectListener);
                // Dropping the empty list lets setObjects skip notification and lets
                // addObjectListener create a fresh list.
                if (0 == listenerList.getListenerCount()) {
                    listenerList = null;
                }
            }
        }
    }

    /**
     * Get the Object.
     */
    public T getObject() {
        synchronized (this) {
            return object;
        }
    }

    /**
     * Get all objects.
     */
    public Collection<T> getObjects() {
        synchronized (this) {
            // Returns the reference passed to setObjects, not a copy.
            return objects;
        }
    }

    /**
     * Change the objects and inform with {@link ObjectListener}.
     */
    public void setObjects(final Collection<T> aObjects) {
        synchronized (this) {
            // Listeners were last told null when the previous collection held several objects.
            final T shownObject = null != this.objects && this.objects.size() > 1 ? null : object;
            this.objects = aObjects;
            // Example: after [a], setting [a,b] gives shownObject a and newObject null, so
            // listeners get (a, null). Setting [c] next gives shownObject null, so listeners get
            // (null, c).
            final T newObject = (objects != null && objects.size() == 1 ? objects.iterator().next() : null);
            // Null-safe equality, so an unchanged value sends no notification.
            if (!(null == shownObject ? null == newObject : shownObject.equals(newObject))) {
                final T oldObject = shownObject;
                object = newObject;
                if (null != listenerList) {
                    final ObjectListener<T>[] listeners = listenerList.getListeners(ObjectListener.class); // THAT's THE copy operation
                    for (final ObjectListener<T> eventListener : listeners) {
                        // Listeners run while this instance's monitor is held.
                        eventListener.objectChanged(oldObject, newObject);
                    }
                }
            }
            // use first object, if multiple objects has been selected...
            if (objects != null && objects.size() > 1) {
                // This runs after notification, so getObject returns the first element even though
                // listeners were told null.
                object = objects.iterator().next();
            }
        }
    }

    @Override
    public String toString() {
        // The objects collection is not included.
        return ("ObjectReference{" + "\n\tobject=" + object
                + ",\n\tlistenerList=" + listenerList + "\n" + '}');
    }

}
