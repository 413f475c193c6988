/*
 * Hands all listener bookkeeping to one PropertyChangeSupport whose source is this bean, so events
 * fired through getChangeSupport name the subclass instance as their source. Subclasses fire
 * events through it. Outside code can only add and remove listeners, either for all properties or
 * for a single named one.
 */
package de.welberen.draco.firmware.nodes;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the beans behind firmware tree nodes: it holds the property change support through
 * which the setters of subclasses report their changes. A {@code BeanNode} registers itself
 * through {@link #addPropertyChangeListener(PropertyChangeListener)} and so refreshes its
 * properties.
 */
public class PropertyChangeNodeData {

    /**
     * PropertyChangeSupport keeps the listener list thread-safe and does not fire when old and new
     * values are equal and non-null.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * A listener added for one property name has to be removed with that same name; the unnamed
     * remove method does not reach it.
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * The change support to fire the changes of this bean with.
     */
    protected final PropertyChangeSupport getChangeSupport() {
        // Final, so a subclass cannot return a different support object that lacks the registered
        // listeners.
        return changeSupport;
    }
}
