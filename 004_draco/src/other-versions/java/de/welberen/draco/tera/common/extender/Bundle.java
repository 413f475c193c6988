/*
 * Gives typed accessors for the extender package's localized strings. Each static method looks up
 * one fixed key through NbBundle.getMessage, which reads this package's Bundle properties for the
 * current locale and throws if the key is absent.
 */
package de.welberen.draco.tera.common.extender;

import org.openide.util.NbBundle;

/**
 * Provides access to custom string keys
 */
class Bundle {
    /**
     * Private so the class serves only as a holder of static lookups.
     */
    private Bundle() {
    }

    /**
     * The string is not stored here; every call asks NbBundle again.
     */
    static String ExtenderLookup_3g() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.3g");
    }

    static String ExtenderLookup_1g() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.1g");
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

    static String ExtenderLookup_unknown() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.unknown");
    }

    static String ExtenderLookup_vc() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.vc");
    }

    static String ExtenderLookup_vs() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.vs");
    }

    static String ExtenderLookup_tc() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.tc");
    }

    static String ExtenderLookup_ts() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.ts");
    }
}
