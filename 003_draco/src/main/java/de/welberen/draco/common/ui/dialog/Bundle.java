/*
 * Supplies this package's localized password, authentication and button texts through static
 * accessors. The class is package-private and has only a private constructor, so only code in this
 * package calls it and no instance is made.
 */
package de.welberen.draco.common.ui.dialog;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    /**
     * Method names map to keys by turning underscores into dots:
     * AuthenticationConfirmDialog_invalid reads "AuthenticationConfirmDialog.invalid". A key
     * missing from the bundle makes NbBundle throw MissingResourceException.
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

    /**
     * Single-word keys such as CANCEL map unchanged because they contain no underscore.
     */
    static String CANCEL() {
        return NbBundle.getMessage(Bundle.class, "CANCEL");
    }

    static String CLOSED() {
        return NbBundle.getMessage(Bundle.class, "CLOSED");
    }

    static String DialogPassword_title() {
        return NbBundle.getMessage(Bundle.class, "DialogPassword.title");
    }

    static String LabelNewPassword_text() {
        return NbBundle.getMessage(Bundle.class, "LabelNewPassword.text");
    }

    static String LabelRepeatPassword_text() {
        return NbBundle.getMessage(Bundle.class, "LabelRepeatPassword.text");
    }

    static String NO() {
        return NbBundle.getMessage(Bundle.class, "NO");
    }

    static String OK() {
        return NbBundle.getMessage(Bundle.class, "OK");
    }

    static String WarningEmptyPassword_text() {
        return NbBundle.getMessage(Bundle.class, "WarningEmptyPassword.text");
    }

    static String WarningPasswordContainsSpaces_text() {
        return NbBundle.getMessage(Bundle.class, "WarningPasswordContainsSpaces.text");
    }

    /**
     * This is the only accessor with a placeholder. arg0 is formatted into the message, so the
     * pattern must reference {0} for the value to appear.
     */
    static String WarningPasswordLength_text(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "WarningPasswordLength.text", arg0);
    }

    static String WarningPasswordMismatch_text() {
        return NbBundle.getMessage(Bundle.class, "WarningPasswordMismatch.text");
    }

    static String YES() {
        return NbBundle.getMessage(Bundle.class, "YES");
    }

    /**
     * Private, so the class only holds static accessors.
     */
    private Bundle() {
    }
}
