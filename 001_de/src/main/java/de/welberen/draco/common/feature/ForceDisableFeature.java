/*
 * Declares a boolean force-disabled flag with a matching setter and getter.
 */
package de.welberen.draco.common.feature;

public interface ForceDisableFeature {
    
    public void setForceDisabled(final boolean forceDisable);

    public boolean isForceDisabled();
    
}
