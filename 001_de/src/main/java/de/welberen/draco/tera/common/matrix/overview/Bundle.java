/*
 * Returns the overview package's localized texts from NbBundle, one static accessor per fixed key,
 * so callers never spell the key strings themselves.
 */
package de.welberen.draco.tera.common.matrix.overview;

import org.openide.util.NbBundle;

class Bundle {
    private Bundle() {
    }

    static String JPanelOverview_Master() {
        return NbBundle.getMessage(Bundle.class, "JPanelOverview.Master");
    }

    static String JPanelOverview_Slave() {
        return NbBundle.getMessage(Bundle.class, "JPanelOverview.Slave");
    }

    static String OpenDetailAction_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDetailAction.name");
    }
}
