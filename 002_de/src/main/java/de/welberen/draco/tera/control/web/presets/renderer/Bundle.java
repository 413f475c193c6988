/*
 * Resolves the shared-access tooltip text by key from this package's NetBeans resource bundle; the
 * class cannot be instantiated.
 */
package de.welberen.draco.tera.control.web.presets.renderer;

import org.openide.util.NbBundle;

class Bundle {

    static String PresetFullAccessTableCellRenderer_shared_tooltip() {
        return NbBundle.getMessage(Bundle.class, "PresetFullAccessTableCellRenderer.shared.tooltip");
    }

    private Bundle() {
    }
}
