/*
 * Supplies the renderer's shared-access tooltip text, looked up by key through NetBeans NbBundle
 * for this package.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets.renderer;

import org.openide.util.NbBundle;

class Bundle {
    static String PresetsFullAccessTableCellRenderer_shared_tooltip() {
        return NbBundle.getMessage(Bundle.class, "PresetsFullAccessTableCellRenderer.shared.tooltip");
    }

    private void Bundle() {
    }
}
