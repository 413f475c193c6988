/*
 * Returns the localized text and title of the cannot-paste message from NetBeans resource bundle
 * keys.
 */
package de.welberen.draco.common.ui.table.feature;

import org.openide.util.NbBundle;

class Bundle {
    static String TableCutCopyPasteFeature_cannotPaste_text() {
        return NbBundle.getMessage(Bundle.class, "TableCutCopyPasteFeature.cannotPaste.text");
    }

    static String TableCutCopyPasteFeature_cannotPaste_title() {
        return NbBundle.getMessage(Bundle.class, "TableCutCopyPasteFeature.cannotPaste.title");
    }

    private Bundle() {
    }
}
