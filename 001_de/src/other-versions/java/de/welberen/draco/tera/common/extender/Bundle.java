/*
 * Supplies localized text for the extender package: each static method returns the message for one
 * fixed ExtenderLookup key, read through NbBundle from this package's Bundle resource file at call
 * time, so a missing key only shows up when its method is invoked.
 */
package de.welberen.draco.tera.common.extender;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Method names mirror the keys with dots turned into underscores, so a new key needs a
     * matching method here.
     */
    static String ExtenderLookup_1g() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.1g");
    }

    static String ExtenderLookup_3g() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.3g");
    }

    static String ExtenderLookup_6g() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.6g");
    }

    static String ExtenderLookup_error() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.error");
    }

    static String ExtenderLookup_opsplus() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.opsplus");
    }

    static String ExtenderLookup_s() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.s");
    }

    static String ExtenderLookup_tc() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.tc");
    }

    static String ExtenderLookup_ts() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.ts");
    }

    static String ExtenderLookup_u() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.u");
    }

    static String ExtenderLookup_unknown() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.unknown");
    }

    static String ExtenderLookup_v() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.v");
    }

    static String ExtenderLookup_x() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.x");
    }

    /**
     * Private so the class is reachable only through its static lookups.
     */
    private Bundle() {
    }
}
