/*
 * Extends PropertyChangeSupport in two ways: one listener can be registered under several property
 * names at once, and it fires MultiIndexedPropertyChangeEvent instances that carry an array of
 * indices. The int and boolean fire overloads drop equal values, box the rest and pass them to the
 * Object overload. That overload builds the event with the stored source bean and hands it to
 * firePropertyChange.
 */
package de.welberen.draco.common.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;

public final class CustomPropertyChangeSupport extends PropertyChangeSupport {

    private static final long serialVersionUID = 98456149362314L;

    /**
     * Used as the source of every event that the fire methods build, matching the source given to
     * the superclass.
     */
    private final Object sourceBean;

    /**
     * Constructs a <code>CustomPropertyChangeSupport</code> object.
     *
     * @param sourceBean The bean to be given as the source for any events.
     */
    public CustomPropertyChangeSupport(Object sourceBean) {
        super(sourceBean);
        this.sourceBean = sourceBean;
    }

    /**
     * A null array is ignored; otherwise each name is registered separately through the
     * single-name overload.
     */
    public synchronized void addPropertyChangeListener(String[] propertyNames, PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    public synchronized void addPropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    public void fireMultiIndexedPropertyChange(String propertyName, int[] index,
            Object oldValue, Object newValue) {
        // No equality check here, but firePropertyChange(PropertyChangeEvent) skips events whose
        // old and new values are equal and non-null.
        firePropertyChange(new MultiIndexedPropertyChangeEvent(sourceBean, propertyName, oldValue, newValue, index));
    }

    public void fireMultiIndexedPropertyChange(String propertyName, int[] index,
            int oldValue, int newValue) {
        // Equal values return before boxing, so no event object is built.
        if (newValue == oldValue) {
            return;
        }
        fireMultiIndexedPropertyChange(propertyName, index, Integer.valueOf(oldValue),
                Integer.valueOf(newValue));
    }

    public void fireMultiIndexedPropertyChange(String propertyName, int[] index,
            boolean oldValue, boolean newValue) {
        if (newValue == oldValue) {
            return;
        }
        fireMultiIndexedPropertyChange(propertyName, index, Boolean.valueOf(oldValue),
                Boolean.valueOf(newValue));
    }
}
