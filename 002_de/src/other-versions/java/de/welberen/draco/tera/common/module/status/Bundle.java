/*
 * Each accessor resolves one message key with NbBundle.getMessage relative to Bundle.class, so the
 * text comes from the Bundle properties of this package. A missing key surfaces as NbBundle's
 * MissingResourceException at the call site. The private constructor keeps the class from being
 * instantiated.
 */
package de.welberen.draco.tera.common.module.status;

import org.openide.util.NbBundle;

/**
 * Localized messages of the status bar displayers.
 */
class Bundle {
    static String EncodingDisplayer_tooltip() {
        return NbBundle.getMessage(Bundle.class, "EncodingDisplayer.tooltip");
    }

    static String ModuleStatusDisplayer_disconnected() {
        return NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.disconnected");
    }

    /**
     * The three invalid messages are joined by MatrixStatusDisplayer: msg1 first, msg2 before each
     * invalid module id, msg3 last.
     */
    static String ModuleStatusDisplayer_invalid_msg1() {
        return NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.invalid.msg1");
    }

    static String ModuleStatusDisplayer_invalid_msg2() {
        return NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.invalid.msg2");
    }

    static String ModuleStatusDisplayer_invalid_msg3() {
        return NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.invalid.msg3");
    }

    static String ModuleStatusDisplayer_ok() {
        return NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.ok");
    }

    private Bundle() {}
}
