package de.welberen.draco.common.feature;

/**
 * Feature to handle the display of information to the user.
 */
public interface InfoFeature {

    /**
     * Displays the provided information.
     * @param info the key of the info text to display with localizer
     */
    void info(String info);
    
}
