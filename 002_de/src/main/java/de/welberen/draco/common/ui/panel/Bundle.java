/*
 * Wraps each localized text used by the panels of this package in a static accessor that fetches
 * it through NbBundle.getMessage from the resource bundle beside this class. The key is the
 * accessor's name with underscores turned to dots. Callers use these accessors instead of spelling
 * keys themselves. A missing key surfaces as the lookup's MissingResourceException.
 */
package de.welberen.draco.common.ui.panel;

import de.welberen.draco.common.panel.OptionExtensionPanel;

import org.openide.util.NbBundle;

class Bundle {

    static String AbstractSimpleUpdatePanel_progress() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleUpdatePanel.progress");
    }

    /**
     * The label is passed on as the first message parameter ({0}) of the stored template.
     */
    static String AbstractSimpleUpdatePanel_progress_style_template(final Object label) {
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
     * Private, so the class is only a holder of static lookups and is never instantiated.
     */
    private Bundle() {
    }

    static String AbstractSimpleExecutionPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleExecutionPanel.messages");
    }

    static String AbstractSimpleExecutionPanel_save() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleExecutionPanel.save");
    }
}
