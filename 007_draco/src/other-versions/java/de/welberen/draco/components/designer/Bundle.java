/*
 * Static accessors that return localized strings by key through NbBundle, looked up in the
 * resources of this class's package; the private constructor prevents instances.
 */
package de.welberen.draco.components.designer;

import org.openide.util.NbBundle;

class Bundle {

    static String AbstractEditorMainFrame_tab_default() {
        return NbBundle.getMessage(Bundle.class, "AbstractEditorMainFrame.tab.default");
    }

    static String Orientation_Horizontal() {
        return NbBundle.getMessage(Bundle.class, "Orientation.Horizontal");
    }

    static String Orientation_Vertical() {
        return NbBundle.getMessage(Bundle.class, "Orientation.Vertical");
    }

    private Bundle() {
    }
}
