/*
 * Declares three independent boolean flags, service mode, verbose and client update mode, each
 * with a setter and a getter. Listener registration lets observers follow changes to them.
 */
package de.welberen.draco.common.feature;

import java.beans.PropertyChangeListener;

public interface ServiceModeFeature {
    
    public void addPropertyChangeListener(final PropertyChangeListener listener);
    
    public void removePropertyChangeListener(final PropertyChangeListener listener);
    
    public boolean isServiceMode();
    
    public void setServiceMode(final boolean serviceMode);
    
    public void setVerbose(final boolean verbose);
    
    public boolean isVerbose();
    
    public void setClientUpdateMode(final boolean updateMode);
    
    public boolean isClientUpdateMode();

}
