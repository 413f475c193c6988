/*
 * Declares an enabled flag with a setter and a getter, plus listener registration so observers can
 * follow changes.
 */
package de.welberen.draco.common.feature;

import java.beans.PropertyChangeListener;

public interface ConfigModeFeature {
    
    public void addPropertyChangeListener(final PropertyChangeListener listener);
    
    public void removePropertyChangeListener(final PropertyChangeListener listener);
    
    public void setEnabled(final boolean enabled);
    
    public boolean isEnabled();
    
}
