/*
 * Declares a single no-argument validate action that returns nothing.
 */
package de.welberen.draco.common.feature;

public interface SystemValidationFeature {
    
    public void validate();
    
}
