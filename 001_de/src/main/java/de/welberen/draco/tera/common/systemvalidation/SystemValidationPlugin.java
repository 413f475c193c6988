/*
 * Adapts the SystemValidationFeature contract to a Validator built once from the given lookup, and
 * forwards each validate() call to that same Validator.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.feature.SystemValidationFeature;
import de.welberen.draco.common.lookup.LookupModifiable;

public class SystemValidationPlugin implements SystemValidationFeature {

    private final Validator validator;

    public SystemValidationPlugin(LookupModifiable lookupModifiable) {
        validator = new Validator(lookupModifiable);
    }
    
    @Override
    public void validate() {
        validator.validate();
    }
    
}
