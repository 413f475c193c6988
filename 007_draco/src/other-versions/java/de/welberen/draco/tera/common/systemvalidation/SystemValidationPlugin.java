/*
 * Adapts Validator to SystemValidationFeature: the constructor builds one Validator from the given
 * lookup and every validate call delegates to that same instance.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.feature.SystemValidationFeature;
import de.welberen.draco.common.lookup.LookupModifiable;

public class SystemValidationPlugin implements SystemValidationFeature {

    private Validator validator;

    public SystemValidationPlugin(LookupModifiable lookupModifiable) {
        validator = new Validator(lookupModifiable);
    }

    @Override
    public void validate() {
        validator.validate();
    }
}
