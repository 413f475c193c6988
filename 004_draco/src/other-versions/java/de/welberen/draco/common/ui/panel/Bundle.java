/*
 * Localized text lookups for this package: each static method fetches one key from the package's
 * resource bundle through NbBundle, its name being the key with dots replaced by underscores. A
 * key missing from the bundle makes NbBundle throw MissingResourceException when the method is
 * called.
 */
package de.welberen.draco.common.ui.panel;

import org.openide.util.NbBundle;

class Bundle {

    static String AbstractSimpleExecutionPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleExecutionPanel.messages");
    }

    static String AbstractSimpleExecutionPanel_save() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleExecutionPanel.save");
    }

    static String AbstractSimpleUpdatePanel_progress() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleUpdatePanel.progress");
    }

    /**
     * The label argument is handed to NbBundle as a message parameter and formatted into the
     * template text, which is how AbstractSimpleUpdatePanel builds its progress caption.
     */
    static String AbstractSimpleUpdatePanel_progress_style_template(Object label) {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleUpdatePanel.progress.style.template", label);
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

    static String FontChooser_colorchooser_title() {
        return NbBundle.getMessage(Bundle.class, "FontChooser.colorchooser.title");
    }

    static String OptionExtensionPanel_template_text() {
        return NbBundle.getMessage(Bundle.class, "OptionExtensionPanel.template.text");
    }

    /**
     * Private constructor, since the class only offers static lookups and is never instantiated.
     */
    private Bundle() {
    }
}
