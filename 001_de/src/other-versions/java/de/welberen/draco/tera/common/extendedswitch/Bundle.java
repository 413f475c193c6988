/*
 * Returns the disconnect entry's text from this package's NetBeans resource bundle.
 */
package de.welberen.draco.tera.common.extendedswitch;

import org.openide.util.NbBundle;

class Bundle {

    static String DeleteCpuDataStateWrapper_text() {
        return NbBundle.getMessage(Bundle.class, "DeleteCpuDataStateWrapper.text");
    }

    private Bundle() {
    }
}
