/*
 * Supplies localized display strings for the finder panel header and table columns. Each static
 * method looks up one fixed key through NbBundle, which resolves it against the Bundle resource in
 * this package.
 */
package de.welberen.draco.conappgui.finder;

import org.openide.util.NbBundle;

class Bundle {

    static String FinderPanel_gateway() {
        return NbBundle.getMessage(Bundle.class, "FinderPanel.gateway");
    }

    static String FinderTableModel_address() {
        return NbBundle.getMessage(Bundle.class, "FinderTableModel.address");
    }

    static String FinderTableModel_channel() {
        return NbBundle.getMessage(Bundle.class, "FinderTableModel.channel");
    }

    static String FinderTableModel_devicename() {
        return NbBundle.getMessage(Bundle.class, "FinderTableModel.devicename");
    }

    static String FinderTableModel_gatewayhostname() {
        return NbBundle.getMessage(Bundle.class, "FinderTableModel.gatewayhostname");
    }

    static String FinderTableModel_matrixhostname() {
        return NbBundle.getMessage(Bundle.class, "FinderTableModel.matrixhostname");
    }

    static String FinderTableModel_session() {
        return NbBundle.getMessage(Bundle.class, "FinderTableModel.session");
    }

    static String FinderTableModel_slot() {
        return NbBundle.getMessage(Bundle.class, "FinderTableModel.slot");
    }

    /**
     * The private constructor keeps this holder from being instantiated, so only the static
     * accessors are used.
     */
    private Bundle() {
    }
}
