/*
 * Looks up localized strings for the status bar displayers through NbBundle, one static method per
 * key in the bundle beside this class. The private constructor leaves the static methods as the
 * only entry points.
 */
package de.welberen.draco.tera.common.module.status;

import org.openide.util.NbBundle;

class Bundle {

    static String ModuleStatusDisplayer_disconnected() {
        return NbBundle.getMessage(Bundle.class, "ModuleStatusDisplayer.disconnected");
    }

    /**
     * MatrixStatusDisplayer joins the three invalid messages into one tooltip: msg1, then msg2
     * followed by an id for each invalid module, then msg3.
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

    private Bundle() {
    }

    static String EncodingDisplayer_tooltip() {
        return NbBundle.getMessage(Bundle.class, "EncodingDisplayer.tooltip");
    }

    static String SslDisplayer_tooltip() {
        return NbBundle.getMessage(Bundle.class, "SslDisplayer.tooltip");
    }
}
