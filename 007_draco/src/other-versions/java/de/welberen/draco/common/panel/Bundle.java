/*
 * Looks up localized UI strings for this package: each static method fetches one fixed key through
 * NetBeans NbBundle.getMessage, which resolves it against the resource bundle tied to the Bundle
 * class's package.
 */
package de.welberen.draco.common.panel;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Keys use dots where the method names use underscores; a key missing from the bundle makes
     * getMessage throw MissingResourceException.
     */
    static String AbstractSimpleUpdatePanel_messages() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleUpdatePanel.messages");
    }
    static String AbstractSimpleUpdatePanel_progress() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleUpdatePanel.progress");
    }
    static String AbstractSimpleUpdatePanel_save() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleUpdatePanel.save");
    }
    static String AbstractSimpleUpdatePanel_update() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleUpdatePanel.update");
    }
    static String CopyPasteResetTableButtonPanel_copyButton_text() {
        return NbBundle.getMessage(Bundle.class, "CopyPasteResetTableButtonPanel.copyButton.text");
    }
    static String CopyPasteResetTableButtonPanel_pasteButton_text() {
        return NbBundle.getMessage(Bundle.class, "CopyPasteResetTableButtonPanel.pasteButton.text");
    }
    static String CopyPasteResetTableButtonPanel_resetButton_text() {
        return NbBundle.getMessage(Bundle.class, "CopyPasteResetTableButtonPanel.resetButton.text");
    }
    private void Bundle() {}
}
