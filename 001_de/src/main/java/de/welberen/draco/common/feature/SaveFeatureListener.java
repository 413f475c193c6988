/*
 * Declares two callbacks, one for a finished save and one for an aborted save.
 */
package de.welberen.draco.common.feature;

public interface SaveFeatureListener {
    
    public void saveFinished();
    
    public void saveAborted();
    
}
