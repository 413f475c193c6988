/*
 * Returns localized text for the slot node lists, looked up by key through NbBundle.
 */
package de.welberen.draco.multiviewer.firmware.nodes.slot;

import org.openide.util.NbBundle;

class Bundle {

    static String SlotItemChildren_Invalid() {
        return NbBundle.getMessage(Bundle.class, "SlotItemChildren.Invalid");
    }

    private Bundle() {
    }
}
