package de.welberen.draco.common.feature;

/**
 * Supplies the name used when an instance is shown to the user.
 */
public interface Displayable {
    
    /**
     * Returns the name this instance should be displayed as.
     * @return {@link String} the display name for this instance
     */
    public String getDisplayName(); 
    
}
