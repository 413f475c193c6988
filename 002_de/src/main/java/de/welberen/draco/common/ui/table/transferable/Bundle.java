package de.welberen.draco.common.ui.table.transferable;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    static String TableFeature_cannotPaste_text() {
        return NbBundle.getMessage(Bundle.class, "TableFeature.cannotPaste.text");
    }

    static String TableFeature_cannotPaste_title() {
        return NbBundle.getMessage(Bundle.class, "TableFeature.cannotPaste.title");
    }

    private Bundle() {
    }
}
