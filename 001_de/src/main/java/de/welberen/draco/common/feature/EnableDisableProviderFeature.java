/*
 * Declares a single query telling whether a given class is enabled.
 */
package de.welberen.draco.common.feature;

public interface EnableDisableProviderFeature {
    
    public boolean isEnabled(final Class clazz);
    
}
