/*
 * Looks up the localized tooltip text for the shared full-access icon from this package's NetBeans
 * resource bundle.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets.renderer;

import org.openide.util.NbBundle;

class Bundle {

    static String PresetsFullAccessTableCellRenderer_shared_tooltip() {
        return NbBundle.getMessage(Bundle.class, "PresetsFullAccessTableCellRenderer.shared.tooltip");
    }

    private Bundle() {
    }
}
