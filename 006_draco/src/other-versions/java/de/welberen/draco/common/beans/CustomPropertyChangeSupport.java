/*
 * Fires property change events that carry an array of indexes, using
 * MultiIndexedPropertyChangeEvent with the bean given at construction as source. The int and
 * boolean overloads skip equal values and box the rest before passing them to the Object overload,
 * which sends the event through PropertyChangeSupport.
 */
package de.welberen.draco.common.beans;

import java.beans.PropertyChangeSupport;

public final class CustomPropertyChangeSupport extends PropertyChangeSupport {

    private static final long serialVersionUID = 98456149362314L;

    /**
     * Kept here because PropertyChangeSupport does not expose its own source, and every event
     * built below needs it.
     */
    private final Object sourceBean;

    public CustomPropertyChangeSupport(Object sourceBean) {
        super(sourceBean);
        this.sourceBean = sourceBean;
    }

    public void fireMultiIndexedPropertyChange(String propertyName, int[] index, Object oldValue, Object newValue) {
        firePropertyChange(
                new MultiIndexedPropertyChangeEvent(sourceBean, propertyName, oldValue, newValue, index));
    }

    public void fireMultiIndexedPropertyChange(String propertyName, int[] indexes, int oldValue, int newValue) {
        // Equal primitives fire nothing; for example, old 3 and new 3 produce no event.
        if (newValue == oldValue) {
            return;
        }

        fireMultiIndexedPropertyChange(propertyName, indexes, Integer.valueOf(oldValue), Integer.valueOf(newValue));
    }

    public void fireMultiIndexedPropertyChange(String propertyName, int[] indexes, boolean oldValue, boolean newValue) {
        if (newValue == oldValue) {
            return;
        }

        fireMultiIndexedPropertyChange(propertyName, indexes, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
    }
}
