/*
 * Looks up the expand and collapse labels for the tree table view from this package's NbBundle
 * resources by key.
 */
package de.welberen.draco.common.ui.treetable;

import org.openide.util.NbBundle;

class Bundle {
    static String ExtOutlineView_collapse_text() {
        return NbBundle.getMessage(Bundle.class, "ExtOutlineView.collapse.text");
    }

    static String ExtOutlineView_expand_text() {
        return NbBundle.getMessage(Bundle.class, "ExtOutlineView.expand.text");
    }

    private Bundle() {
    }
    
}
