package de.welberen.draco.common.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;

/**
 * Adds two things to PropertyChangeSupport: registering one listener for several properties at
 * once, and firing events that carry more than one index.
 */
public final class CustomPropertyChangeSupport extends PropertyChangeSupport {

    private static final long serialVersionUID = 98456149362314L;
    /**
     * The source is kept here because the superclass does not expose it, and each new event needs
     * it as its source.
     */
    private final Object sourceBean;

    public CustomPropertyChangeSupport(final Object sourceBean) {
        super(sourceBean);
        this.sourceBean = sourceBean;
    }

    /**
     * Registers the listener for all passed properties with {@code addPropertyChangeListener()}.
     * @param propertyNames the properties the listener gets registered to
     * @param listener
     */
    public final synchronized void addPropertyChangeListener(String[] propertyNames, PropertyChangeListener listener) {
        // A null array registers nothing. A name that appears twice registers the listener twice,
        // so it is then notified twice.
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                this.addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    /**
     * Registers the listener for all passed properties with {@code addPropertyChangeListener()}.
     * @param propertyNames the properties the listener gets registered to
     * @param listener
     */
    public final synchronized void addPropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                this.addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    /**
     * Fires a multi index property change.
     * @param propertyName the property name
     * @param indexes the property indexes
     * @param oldValue the old property value
     * @param newValue the new property value
     */
    public void fireMultiIndexedPropertyChange(String propertyName, int[] indexes, Object oldValue, Object newValue) {
        // The indexes must not be null or empty, because the event takes the first entry as its
        // index. The superclass does not fire when old and new values are equal and non-null.
        firePropertyChange(new MultiIndexedPropertyChangeEvent(sourceBean, propertyName, oldValue, newValue, indexes));
    }
	
	/**
	 * Report an int bound indexed property update, if the old and new
	 * values are different.
	 *
	 * @param propertyName the programmatic name of the property that was changed
	 * @param indexes the property indexes
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	public void fireMultiIndexedPropertyChange(String propertyName, int[] indexes, int oldValue, int newValue) {
        // Values are compared before boxing, so equal values create no event.
        if (newValue != oldValue) {
            fireMultiIndexedPropertyChange(propertyName, indexes, Integer.valueOf(oldValue), Integer.valueOf(newValue));
        }
	}

	/**
	 * Report a boolean bound indexed property update, if the old and new
	 * values are different.
	 *
     * @param propertyName the programmatic name of the property that was changed
	 * @param indexes the property indexes
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	public void fireMultiIndexedPropertyChange(String propertyName, int[] indexes, boolean oldValue, boolean newValue) {
	    if (newValue != oldValue) {
		    fireMultiIndexedPropertyChange(propertyName, indexes, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
        }
	}
    
}
