/*
 * Lets an object hand out the LookupModifiable it works with.
 */
package de.welberen.draco.common.feature;

import de.welberen.draco.common.lookup.LookupModifiable;

public interface LookupModifiableFeature {
    public LookupModifiable getLookupModifiable();
}
