/*
 * Maps an integer extender type code to a label string by comparing it for equality against six
 * fixed constants, with a fallback label for any other value.
 */
package de.welberen.draco.tera.common.matrix.ports;

public final class ExtenderTypeUtils {

    private ExtenderTypeUtils() {
    }

    /**
     * Only exact matches count, so a combined code such as 65538 + 32 = 65570 equals none of the
     * constants and returns the undefined label.
     */
    public static String nameForType(final int type) {
        final String ret;

        if (type == 65538) {
            ret = Bundle.ExtenderTypeUtils_extenderType_console();
        } else if (type == 131073) {
            ret = Bundle.ExtenderTypeUtils_extenderType_cpu();
        } else if (type == 32) {
            ret = Bundle.ExtenderTypeUtils_extenderType_usbcon();
        } else if (type == 2097152) {
            ret = Bundle.ExtenderTypeUtils_extenderType_usbcpu();
        } else if (type == 128) {
            ret = Bundle.ExtenderTypeUtils_extenderType_custcon();
        } else if (type == 8388608) {
            ret = Bundle.ExtenderTypeUtils_extenderType_custcpu();
        } else {
            // Reached for zero, negative and every unlisted code.
            ret = Bundle.ExtenderTypeUtils_extenderType_undefined();
        }

        return ret;
    }
}
