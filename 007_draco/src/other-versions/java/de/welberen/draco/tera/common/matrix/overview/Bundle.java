/*
 * Looks up localized texts for the overview panels from this package's resource bundle through
 * NbBundle, one static accessor per key, returning the message text.
 */
package de.welberen.draco.tera.common.matrix.overview;

 class Bundle {

    static String JPanelOverview_Master() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.Master");
    }

    static String JPanelOverview_Slave() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.Slave");
    }

    static String OpenDetailAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenDetailAction.name");
    }

    private void Bundle() {}
}
