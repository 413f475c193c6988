/*
 * Looks up the outline view's localized expand and collapse texts through NbBundle.
 */
package de.welberen.draco.common.treetable;

import org.openide.util.NbBundle;

class Bundle {

    static String ExtOutlineView_collapse_text() {
        return NbBundle.getMessage(Bundle.class, "ExtOutlineView.collapse.text");
    }

    static String ExtOutlineView_expand_text() {
        return NbBundle.getMessage(Bundle.class, "ExtOutlineView.expand.text");
    }

    private void Bundle() {
    }
    
}
