/*
 * Supplies the localized strings for this package's dialogs, with one static method per key. Each
 * method passes Bundle.class to NbBundle.getMessage, so the key is resolved in this package's
 * resource bundle. The class keeps no state of its own.
 */
package de.welberen.draco.common.dialog;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    /**
     * The key differs from the method name only in that the underscore becomes a dot, as in
     * AuthenticationConfirmDialog.invalid.
     */
    static String AuthenticationConfirmDialog_invalid() {
        return NbBundle.getMessage(Bundle.class, "AuthenticationConfirmDialog.invalid");
    }

    static String AuthenticationConfirmDialog_password() {
        return NbBundle.getMessage(Bundle.class, "AuthenticationConfirmDialog.password");
    }

    static String AuthenticationConfirmDialog_title() {
        return NbBundle.getMessage(Bundle.class, "AuthenticationConfirmDialog.title");
    }

    static String AuthenticationConfirmDialog_user() {
        return NbBundle.getMessage(Bundle.class, "AuthenticationConfirmDialog.user");
    }

    static String BusyDialog_message() {
        return NbBundle.getMessage(Bundle.class, "BusyDialog.message");
    }

    static String BusyDialog_title() {
        return NbBundle.getMessage(Bundle.class, "BusyDialog.title");
    }

    /**
     * The labels from CANCEL to YES use bare keys with no dialog prefix.
     */
    static String CANCEL() {
        return NbBundle.getMessage(Bundle.class, "CANCEL");
    }

    static String CLOSED() {
        return NbBundle.getMessage(Bundle.class, "CLOSED");
    }

    static String NO() {
        return NbBundle.getMessage(Bundle.class, "NO");
    }

    static String OK() {
        return NbBundle.getMessage(Bundle.class, "OK");
    }

    static String YES() {
        return NbBundle.getMessage(Bundle.class, "YES");
    }

    /**
     * Private, so the class is never instantiated and is used only through its static methods.
     */
    private Bundle() {
    }
}
