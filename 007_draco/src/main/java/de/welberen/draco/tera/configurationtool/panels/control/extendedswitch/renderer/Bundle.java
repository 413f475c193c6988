/*
 * Provides localized text for the extended switch renderers by looking up message keys through
 * NetBeans NbBundle.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer;

import org.openide.util.NbBundle;

class Bundle {

    static String FullAccessTableCellRenderer_shared_tooltip() {
        return NbBundle.getMessage(Bundle.class, "FullAccessTableCellRenderer.shared.tooltip");
    }

    private void Bundle() {
    }
}
