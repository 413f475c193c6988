/*
 * Static helper that turns an integer extender type code into a localized display name, using the
 * NbBundle messages declared on nameForType. The private constructor prevents instances.
 */
package de.welberen.draco.tera.common.matrix.ports;

import org.openide.util.NbBundle;

public final class ExtenderTypeUtils {
    private ExtenderTypeUtils() {
    }

    @NbBundle.Messages({
        "ExtenderTypeUtils.extenderType.console=Console Extender",
        "ExtenderTypeUtils.extenderType.cpu=CPU Extender",
        "ExtenderTypeUtils.extenderType.usbcon=USB Console Extender",
        "ExtenderTypeUtils.extenderType.usbcpu=USB CPU Extender",
        "ExtenderTypeUtils.extenderType.undefined=unknown type"})
    public static String nameForType(final int extenderType) {
        final String extenderTypeName;

        // These are exact equality tests, not bit masks. A code that differs in any bit falls
        // through to the unknown-type message, so the result is never null.
        if (extenderType == 65538) {
            extenderTypeName = Bundle.ExtenderTypeUtils_extenderType_console();
        } else if (extenderType == 131073) {
            extenderTypeName = Bundle.ExtenderTypeUtils_extenderType_cpu();
        } else if (extenderType == 32) {
            extenderTypeName = Bundle.ExtenderTypeUtils_extenderType_usbcon();
        } else if (extenderType == 2097152) {
            extenderTypeName = Bundle.ExtenderTypeUtils_extenderType_usbcpu();
        } else {
            extenderTypeName = Bundle.ExtenderTypeUtils_extenderType_undefined();
        }

        return extenderTypeName;
    }
}
