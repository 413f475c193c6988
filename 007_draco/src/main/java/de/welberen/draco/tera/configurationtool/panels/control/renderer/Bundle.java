package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import org.openide.util.NbBundle;

/**
 * Localized messages of this package, read from Bundle.properties.
 */
class Bundle {
    /**
     * Tooltip text that the full-access and presets full-access renderers both use.
     */
    static String FullAccessTableCellRenderer_shared_tooltip() {
        return NbBundle.getMessage(Bundle.class, "FullAccessTableCellRenderer.shared.tooltip");
    }

    private void Bundle() {}
}
