package de.welberen.draco.common.feature;

/**
 * This interface signs an item as groupable and may not null.
 */
public interface Groupable {

    /**
     * Provides the groups ID assigned
     * @return the ID. May not null.
     */
    public String getGroupID();
    
}
