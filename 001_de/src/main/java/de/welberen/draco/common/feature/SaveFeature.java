/*
 * Declares saving of an opened element, either plainly or with showDialog and force flags. It also
 * covers a settable file name, a suggested file name, change and success queries, and listener
 * registration. PROPERTY_CHANGED is the property name shared by implementations and listeners.
 */
package de.welberen.draco.common.feature;

import java.beans.PropertyChangeListener;

/**
 * Feature to save an opened element.
 */
public interface SaveFeature {
    
    public final String PROPERTY_CHANGED = "changed";
    
    public void setFileName(final String fName);
    
    public String getFileName();
    
    public String getPreselectedFilename();
    
    /**
     * Saves the opened element.
     */
    public void save();
    
    public void save(final boolean showDialog, final boolean force);
    
    public boolean saveSuccessfull();
    
    public boolean hasChanged();
    
    public void addPropertyChangeListener(final PropertyChangeListener list);
    
    public void removePropertyChangeListener(final PropertyChangeListener list);
    
}
