/*
 * Holds an old and a new component for a source component and decides whether moving between two
 * components counts as a history step. setComponents replaces both components and notifies
 * PropertyChangeSupport listeners. allowComponentHistory first requires the two components to
 * differ, then asks every registered HistoryValidator, and all of them must agree. Validators live
 * in a shared empty list until the first one is added.
 */
package de.welberen.draco.common.feature;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComponentHistoryFeature {
    
    public static final String PROPERTY_COMPONENT_OLD = "ComponentHistoryFeature.component.old";
    public static final String PROPERTY_COMPONENT_NEW = "ComponentHistoryFeature.component.new";
    public static final String PROPERTY_COMPONENTS = "ComponentHistoryFeature.components";
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final Component source;
    private Component oldComponent = null;
    private Component newComponent = null;
    /**
     * An immutable empty list means no validators; addHistoryValidator swaps in a mutable
     * ArrayList before the first add, and removeHistoryValidator swaps back once the list is empty
     * again.
     */
    private List<HistoryValidator> historyValidators = Collections.emptyList();

    public ComponentHistoryFeature(final Component source) {
        this.source = source;
    }

    public Component getNewComponent() {
        return newComponent;
    }

    public Component getOldComponent() {
        return oldComponent;
    }

    public Component getSource() {
        return source;
    }

    public void setComponents(final Component oldComponent, final Component newComponent) {
        final Component oCmp = this.oldComponent;
        final Component nCmp = this.newComponent;
        this.oldComponent = oldComponent;
        this.newComponent = newComponent;
        // Because both values are null, this event is delivered on every call; the two events that
        // follow are dropped only when their old and new values are non-null and equal.
        pcs.firePropertyChange(PROPERTY_COMPONENTS, null, null);
        pcs.firePropertyChange(PROPERTY_COMPONENT_OLD, oCmp, this.oldComponent);
        pcs.firePropertyChange(PROPERTY_COMPONENT_NEW, nCmp, this.newComponent);
    }

    /**
     * Exactly one null, or components that equals reports as different, give true; two nulls or
     * equal components give false. For example, (null, b) gives true and (a, a) gives false.
     */
    private boolean hasHistoryImpl(final Component cmp1, final Component cmp2) {
        if (null == cmp1) {
            return null != cmp2;
        }
        return !cmp1.equals(cmp2);
    }
    
    public boolean hasHistory() {
        return hasHistoryImpl(oldComponent, newComponent);
    }

    public synchronized void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }
    
    /**
     * Null validators are ignored, while the same validator added twice is kept twice and is then
     * asked twice.
     */
    public void addHistoryValidator(final HistoryValidator historyValidator) {
        if (null == historyValidator) {
            return;
        }
        if (historyValidators.isEmpty()) {
            historyValidators = new ArrayList<>(4);
        }
        historyValidators.add(historyValidator);
    }
    
    public void removeHistoryValidator(final HistoryValidator historyValidator) {
        if (historyValidators.isEmpty()) {
            return;
        }
        // Only the first entry equal to the argument is removed.
        historyValidators.remove(historyValidator);
        if (historyValidators.isEmpty()) {
            historyValidators = Collections.emptyList();
        }
    }
    
    public boolean allowComponentHistory(final Component currentComponent, final Component nextComponent) {
        boolean result = hasHistoryImpl(currentComponent, nextComponent);
        if (result) {
			for (HistoryValidator historyValidator : historyValidators) {
				// The non-short-circuit &= calls every validator even after one has refused. For
				// example, with differing components and validators returning true and then false,
				// the result is false; with equal components no validator is called.
				result &= historyValidator.allowHistoryStep(currentComponent, nextComponent);
			}
		}
        return result;
    }
    
    //<editor-fold defaultstate="collapsed" desc="HistoryValidator Interface">
    //**************************************************************************
    //   HistoryValidator Interface
    //**************************************************************************
    public interface HistoryValidator {
        
        /**
         * Returns if the given history step is allowed.
         * @param currentComponent the current displayed component
         * @param nextComponent the component that should be displayed next
         * @return <code>true</code> if the step is allowed if not <code>false</code>
         */
        public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent);
        
    }
    //</editor-fold>
    
        
}
