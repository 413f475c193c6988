/*
 * Static accessors that each fetch one localized string from this package's resource bundle
 * through NbBundle.getMessage, using the accessor name with underscores replaced by dots as the
 * key. The private constructor keeps the class from being instantiated.
 */
package de.welberen.draco.common.panel;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * A key missing from the bundle makes NbBundle.getMessage throw MissingResourceException
     * instead of returning a default.
     */
    static String AbstractSimpleExecutionPanel_messages() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleExecutionPanel.messages");
    }

    static String AbstractSimpleExecutionPanel_save() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleExecutionPanel.save");
    }

    static String AbstractSimpleUpdatePanel_progress() {
        return NbBundle.getMessage(Bundle.class, "AbstractSimpleUpdatePanel.progress");
    }

    static String AbstractSimpleUpdatePanel_progress_style_template(Object label) {
        // The only accessor with an argument: label becomes parameter {0} of the template message,
        // which AbstractSimpleUpdatePanel wraps around its progress caption.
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

    private Bundle() {
    }
}
