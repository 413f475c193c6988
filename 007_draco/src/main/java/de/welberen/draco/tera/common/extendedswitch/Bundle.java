package de.welberen.draco.tera.common.extendedswitch;

import org.openide.util.NbBundle;

/**
 * Static accessors for localized messages resolved from this package's bundle.
 */
class Bundle {

    /**
     * @return the value for the key {@code DeleteCpuDataStateWrapper.text}
     */
    static String DeleteCpuDataStateWrapper_text() {
        return NbBundle.getMessage(Bundle.class, "DeleteCpuDataStateWrapper.text");
    }

    private Bundle() {
    }
}
