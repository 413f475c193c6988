/*
 * Gives typed access to the localized labels of the SNMP view and the extender property sheet.
 * Each static method returns this package's NbBundle message for one fixed key; ExtenderNode uses
 * these methods for its row names and set titles.
 */
package de.welberen.draco.tera.common.snmp;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Keys are resolved only when called, so a key missing from the package's resources fails at
     * runtime rather than at compile time.
     */
    static String ExtenderNode_basic() {
        return NbBundle.getMessage(Bundle.class, "ExtenderNode.basic");
    }

    static String ExtenderNode_datatransfer() {
        return NbBundle.getMessage(Bundle.class, "ExtenderNode.datatransfer");
    }

    static String ExtenderNode_id() {
        return NbBundle.getMessage(Bundle.class, "ExtenderNode.id");
    }

    static String ExtenderNode_name() {
        return NbBundle.getMessage(Bundle.class, "ExtenderNode.name");
    }

    static String ExtenderNode_slot() {
        return NbBundle.getMessage(Bundle.class, "ExtenderNode.slot");
    }

    static String ExtenderNode_type() {
        return NbBundle.getMessage(Bundle.class, "ExtenderNode.type");
    }

    static String ExtenderNode_upgrade() {
        return NbBundle.getMessage(Bundle.class, "ExtenderNode.upgrade");
    }

    static String JPanelSnmpView_title_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpView.title.text");
    }

    static String SnmpPanel_modulelabel_snmp() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.modulelabel.snmp");
    }

    private void Bundle() {
    }
}
