/*
 * Gives typed static access to this package's localized texts. Each method passes one fixed key to
 * NbBundle, which resolves it from the package's resource bundle on every call, so a missing key
 * shows up only when that method runs. The texts label the extender property sheet, the SNMP view
 * title and the SNMP panel.
 */
package de.welberen.draco.tera.common.snmp;

import org.openide.util.NbBundle;

class Bundle {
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

    static String SnmpPanel_remoteLabelLink1() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.remoteLabelLink1");
    }

    static String SnmpPanel_remoteLabelLink2() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.remoteLabelLink2");
    }

    /**
     * A private constructor stops instantiation, so only the static accessors are used.
     */
    private Bundle() {
    }
}
