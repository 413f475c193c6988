package de.welberen.draco.common.object;

import java.util.EventListener;

/**
 * General {@code EventListener} interface to listen on modifications of objects. 
 */
public interface ObjectListener<T> extends EventListener {
    
    /**
     * Called if an object has changed. Whether the objects are in a valid state
     * and what they refer to depends on the modification of the current object
     * container. A typical modification indicates the selection of the global
     * selection interface - to drop a reference instantly, one of the object
     * instances may be given as a {@code null} reference.
     * 
     * @param oldObject value of the object before the modification happened.
     * @param newObject value of the object after the modification has happened.
     */
    void objectChanged(T oldObject, T newObject);
    
}
