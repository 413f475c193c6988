package de.welberen.draco.tera.common.extender;

import org.openide.util.NbBundle;

/**
 * Static accessors for localized messages; each method looks up its key in this package's bundle
 * every time it is called.
 */
class Bundle {

    /**
     * @return the value for the key {@code ExtenderLookup.catx}
     */
    static String ExtenderLookup_catx() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.catx");
    }

    /**
     * @return the value for the key {@code ExtenderLookup.error}
     */
    static String ExtenderLookup_error() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.error");
    }

    /**
     * @return the value for the key {@code ExtenderLookup.singlemode}
     */
    static String ExtenderLookup_singlemode() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.singlemode");
    }

    /**
     * @return the value for the key {@code ExtenderLookup.unknown}
     */
    static String ExtenderLookup_unknown() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.unknown");
    }

    /**
     * @return the value for the key {@code ExtenderLookup.xv}
     */
    static String ExtenderLookup_xv() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.xv");
    }

    /**
     * Not instantiable; only the static accessors are used.
     */
    private Bundle() {
    }
}
