/*
 * Supplies the localized titles of the copy, cut, delete and paste actions by looking up keys in
 * this package's resource bundle through NbBundle.
 */
package de.welberen.draco.components.designer.actions;

import org.openide.util.NbBundle;

class Bundle {

    static String CopyAction_title() {
        return NbBundle.getMessage(Bundle.class, "CopyAction.title");
    }

    static String CutAction_title() {
        return NbBundle.getMessage(Bundle.class, "CutAction.title");
    }

    static String DeleteAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeleteAction.title");
    }

    static String PasteAction_title() {
        return NbBundle.getMessage(Bundle.class, "PasteAction.title");
    }

    private Bundle() {
    }
}
