package de.welberen.draco.common.feature;

/**
 * Holds the help ID of the element this feature is bound to.
 */
public interface HelpFeature {

    /**
     * Set the helpID for the opened element.
     * @param helpID the helpID
     */
    void setID(String helpID);
    
    /**
     * Get the helpID.
     * @return the helpID
     */
    String getID();
}
