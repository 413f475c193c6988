/*
 * Looks up the three localized password-strength captions used by PasswordStrengthPanel from this
 * package's resource bundle through NbBundle, each by a fixed message key.
 */
package de.welberen.draco.common.ui.component;

import org.openide.util.NbBundle;

class Bundle {
    static String PasswordStrengthPanel_medium() {
        return NbBundle.getMessage(Bundle.class,
                "PasswordStrengthPanel.medium");
    }

    static String PasswordStrengthPanel_strong() {
        return NbBundle.getMessage(Bundle.class,
                "PasswordStrengthPanel.strong");
    }

    static String PasswordStrengthPanel_weak() {
        return NbBundle.getMessage(Bundle.class,
                "PasswordStrengthPanel.weak");
    }

    private Bundle() {
    }
}
