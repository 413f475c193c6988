package de.welberen.draco.common.feature;

import java.beans.PropertyChangeListener;

/**
 * Adds the possibility to select a {@link DataObject} from a panel.
 * 
 * @param <T> the type of the {@link DataObject} implementation of concern
 * 
 */
public interface PanelObjectSelectableFeature<T> {

    /**
     * Registers a listener for the property change events the implementing panel fires.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener);
    
    /**
     * Removes a listener that was added through addPropertyChangeListener.
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener);
    
    /**
     * If the panel implementing this feature can be used to select different {@link DataObject}s.
     * @return <code>true</code> if the panel is selectable otherwise <code>false</code>
     */
    public boolean isSelectable();
    
    /**
     * Selects the given {@link DataObject} in the panel. It can be selected
     * within a tab or any other manner. If the {@link DataObject} is an object 
     * not contained in or provided by the panel further measures are needed.
     * 
     * @param dataObject the object to select in the given panel
     */
    public void selectDataObject(final T dataObject);
    
    /**
     * Returns the tab name of this panel as displayed in the panel.
     * @return the display name of the panel
     */
    public String getPanelName();

}
