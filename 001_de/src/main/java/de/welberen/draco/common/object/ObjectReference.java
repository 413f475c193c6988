package de.welberen.draco.common.object;

import java.util.Collection;

import javax.swing.event.EventListenerList;

/**
 * Generic class to implement a reference to an object that should notify
 * listeners on a change of the content.
 * 
 * If a melange of objects is needed as result, a {@link Collection} may be used
 * in form of {@code ObjectReference<Collection<MyClass>>}.
 * 
 */
public final class ObjectReference<T> {

    /**
     * Created on the first listener and dropped when the last one is removed, so null means no
     * listeners.
     */
    private EventListenerList listenerList = null;
    private T object = null;
    private Collection<T> objects = null;

    public void addObjectListener(final ObjectListener<T> listener) {
        synchronized (this) {
            if (null == listener) {
                return;
            }
            if (null == listenerList) {
                listenerList = new EventListenerList();
            }
            // Removing before adding means a listener registered twice is still notified only
            // once.
            listenerList.remove(ObjectListener.class, listener);
            listenerList.add(ObjectListener.class, listener);
        }
    }

    public void removeObjectListener(final ObjectListener<T> listener) {
        synchronized (this) {
            if (null == listener) {
                return;
            }
            if (null != listenerList) {
                listenerList.remove(ObjectListener.class, listener);
                if (0 == listenerList.getListenerCount()) {
                    listenerList = null;
                }
            }
        }
    }
    
    /**
     * Access to the current object.
     * 
     * @return the current object.
     */
    public T getObject() {
        synchronized (this) {
            return object;
        }
    }

    /**
     * Access to the current objects.
     * 
     * @return the current objects.
     */
    public Collection<T> getObjects() {
        synchronized (this) {
            return objects;
        }
    }

    public void setObjects(final Collection<T> newObjects) {
        synchronized (this) {
            // Listeners were last told null when the previous collection held several objects.
            final T shownObject = null != this.objects && this.objects.size() > 1 ? null : this.object;
            this.objects = newObjects;
            T newObject = null;
            // A current object exists only when exactly one object is given. Null, empty or
            // several objects give null here. The collection itself is kept as passed.
            if (objects != null && objects.size() == 1) {
                newObject = objects.iterator().next();
            }
            // Listeners fire only when the current object changes by equals. Replacing the
            // collection alone notifies nobody.
            if (null == shownObject ? null == newObject : shownObject.equals(newObject)) {
                // with several objects, the first one becomes current without notification
                if (objects != null && objects.size() > 1) {
                    this.object = objects.iterator().next();
                }
                return;
            }
            // oldObject is what listeners were last told, so null after a multi-object set.
            final T oldObject = shownObject;
            this.object = newObject;

            // notify listeners.
            if (null != listenerList) {
                // Listeners run while this lock is held. Calls back into this reference from the
                // same thread still work, because the lock is reentrant.
                final ObjectListener<T>[] listeners =
                        //CHECKSTYLE:OFF
                (ObjectListener<T>[]) listenerList.getListeners(ObjectListener.class);
                //CHECKSTYLE:ON
                for (final ObjectListener<T> eventListener : listeners) {
                    //CHECKSTYLE:OFF
                    eventListener.objectChanged(oldObject, newObject);
                    //CHECKSTYLE:ON
                }
            }

            // with several objects, the first one becomes current without notification
            if (this.object == null && objects != null && objects.size() > 1) {
                this.object = objects.iterator().next();
            }
        }
    }

    @Override
    public String toString() {
        return "ObjectReference{\n\tobject=" + object + ",\n\tlistenerList=" + listenerList + "\n}";
    }

}
