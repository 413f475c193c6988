package de.welberen.draco.tera.firmware.nodes.slot;

import org.openide.util.NbBundle;

/**
 * Message lookups resolved from this package's resource bundle by key; the key text must match
 * exactly.
 */
class Bundle {

    /**
     * @return the value for SlotItemChildren.Invalid
     */
    static String SlotItemChildren_Invalid() {
        return NbBundle.getMessage(Bundle.class, "SlotItemChildren.Invalid");
    }

    /**
     * @return the value for SlotItemChildren.OSD
     */
    static String SlotItemChildren_OSD() {
        return NbBundle.getMessage(Bundle.class, "SlotItemChildren.OSD");
    }

    private void Bundle() {
    }
}
