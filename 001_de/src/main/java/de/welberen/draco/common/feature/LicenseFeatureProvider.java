/*
 * Declares license checks for a feature given either as a class or by name.
 */
package de.welberen.draco.common.feature;

public interface LicenseFeatureProvider {

    public boolean hasLicense(final Class feature);
    
    public boolean hasLicense(final String feature);
    
}
