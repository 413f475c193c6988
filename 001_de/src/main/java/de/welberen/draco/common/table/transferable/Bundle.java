package de.welberen.draco.common.table.transferable;

import org.openide.util.NbBundle;

/* package */ class Bundle {

    /**
     * @return the localized message shown when data cannot be pasted
     */
    static String TableFeature_cannotPaste_text() {
        // Both texts are read from the Bundle properties of this package, so the keys must exist
        // there.
        return NbBundle.getMessage(Bundle.class, "TableFeature.cannotPaste.text");
    }

    /**
     * @return the localized title shown when data cannot be pasted
     */
    static String TableFeature_cannotPaste_title() {
        return NbBundle.getMessage(Bundle.class, "TableFeature.cannotPaste.title");
    }

    private Bundle() {
    }

}
