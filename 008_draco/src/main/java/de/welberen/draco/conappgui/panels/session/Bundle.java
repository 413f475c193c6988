/*
 * Looks up this package's localized session panel messages by key through NbBundle.
 */
package de.welberen.draco.conappgui.panels.session;

import org.openide.util.NbBundle;

class Bundle {
    static String JPanelSession_empty_name() {
        return NbBundle.getMessage(Bundle.class, "JPanelSession.empty.name");
    }

    static String JPanelSession_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelSession.title");
    }

    private Bundle() {
    }
}
