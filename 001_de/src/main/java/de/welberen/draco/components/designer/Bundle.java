package de.welberen.draco.components.designer;

import org.openide.util.NbBundle;

/**
 * Static accessors for this package's localized strings. A missing key makes NbBundle throw
 * MissingResourceException.
 */
class Bundle {
    /**
     * Localized substitute for a title in an editor tab when no file name is set.
     * @return localized default tab title
     */
    static String AbstractEditorMainFrame_tab_default() {
        return NbBundle.getMessage(Bundle.class, "AbstractEditorMainFrame.tab.default");
    }
    /**
     * Localized name of the horizontal {@link Orientation}.
     * @return localized horizontal name
     */
    static String Orientation_Horizontal() {
        return NbBundle.getMessage(Bundle.class, "Orientation.Horizontal");
    }
    /**
     * Localized name of the vertical {@link Orientation}.
     * @return localized vertical name
     */
    static String Orientation_Vertical() {
        return NbBundle.getMessage(Bundle.class, "Orientation.Vertical");
    }
    private Bundle() {
    }
}
