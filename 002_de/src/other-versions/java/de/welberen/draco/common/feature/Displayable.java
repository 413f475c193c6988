/*
 * Lets an object give its display name, resolved against a modifiable lookup.
 */
package de.welberen.draco.common.feature;

import de.welberen.draco.common.lookup.LookupModifiable;

/**
 * Interface indicating that objects are displayable.
 * 
 * 
 */
public interface Displayable {

    public String getDisplayName(LookupModifiable lookup);

}
